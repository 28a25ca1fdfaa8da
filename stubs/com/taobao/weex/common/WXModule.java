/*
 * Stand-in for the Weex SDK (a renderer, not served): base of the native modules a page calls;
 * mWXSDKInstance is the page the module serves.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
