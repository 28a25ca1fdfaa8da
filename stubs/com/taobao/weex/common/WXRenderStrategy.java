/*
 * Stand-in for the Weex SDK (a renderer, not served): how a page is rendered.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
