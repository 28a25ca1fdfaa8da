/*
 * Stand-in for the Weex SDK (a renderer, not served): a module's answer to the page.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
