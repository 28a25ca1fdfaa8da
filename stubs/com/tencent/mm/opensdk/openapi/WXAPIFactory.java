/*
 * Stand-in for the WeChat open SDK (payment and sharing, not served): WeChat is not installed here,
 * so the handle reports it missing and sends nothing.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WeChat", "not installed: " + req.getClass().getSimpleName() + " " + req.transaction + " for " + appId + " not sent");
                return false;
            }
        };
    }
}
