/*
 * Sets or deletes the JPush alias for this device on request from JS; neither method invokes its
 * callback.
 */
package com.zenvotia.tokenpay.module;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class JPushModule extends WXModule {
    /**
     * 设置推送别名
     *
     * @param data
     * @param callback
     */
    @JSMethod
    public void setAlias(String data, JSCallback callback) {
        JSONObject object = JSON.parseObject(data);
        String alias = object.getString("alias");
        Log.e("alias: ",alias);
        // 1 is the sequence number JPush returns with the result of the operation, and removeAlias
        // uses the same value.
        JPushInterface.setAlias(mWXSDKInstance.getContext().getApplicationContext(), 1, alias);
    }

    /** 删除推送别名 */
    @JSMethod
    public void removeAlias(String data, JSCallback callback) {
        JPushInterface.deleteAlias(mWXSDKInstance.getContext().getApplicationContext(), 1);
    }
}
