/*
 * Process-wide setup, run once when the app process starts. It initialises the Weex engine and
 * registers nine JS modules, then creates and registers the WeChat API object, creates the QQ
 * Tencent instance and starts JPush. The resulting handles are kept in static fields, so
 * activities and modules can reach them without being passed a Context.
 */
package com.zenvotia.tokenpay;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.CleanModule;
import com.zenvotia.tokenpay.module.HebNativeFunctionModule;
import com.zenvotia.tokenpay.module.HebStreamModule;
import com.zenvotia.tokenpay.module.ImageDownloadModule;
import com.zenvotia.tokenpay.module.JPushModule;
import com.zenvotia.tokenpay.module.JYWeiXinPayModule;
import com.zenvotia.tokenpay.module.JyWxThirdModule;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts Weex with the app's modules (registered under their class names), WeChat, QQ and JPush.
 */
public class WXApplication extends Application {
    /**
     * Application context, set first in onCreate; unlike an activity it lives as long as the
     * process.
     */
    public static Context mContext;
    // 原生页面及支付结果回调给 js 时使用
    public static JSCallback mJSCallback;
    public static IWXAPI iwxapi;
    public static Tencent mTencent;
    public static final String WxPayApp_Id = "wx0000000000000000";
    public static final String QQ_App_Id = "1000000000";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The engine is initialised before any module is registered with it.
        WXSDKEngine.initialize(this);
        // Each string is the name JS uses to require the module, so changing one breaks every page
        // that asks for the old name.
        WXSDKEngine.registerModule("AppNavigatorModule", AppNavigatorModule.class);
        WXSDKEngine.registerModule("CardPayModule", CardPayModule.class);
        WXSDKEngine.registerModule("CleanModule", CleanModule.class);
        WXSDKEngine.registerModule("HebNativeFunctionModule", HebNativeFunctionModule.class);
        WXSDKEngine.registerModule("HebStreamModule", HebStreamModule.class);
        WXSDKEngine.registerModule("ImageDownloadModule", ImageDownloadModule.class);
        WXSDKEngine.registerModule("JPushModule", JPushModule.class);
        WXSDKEngine.registerModule("JYWeiXinPayModule", JYWeiXinPayModule.class);
        WXSDKEngine.registerModule("JyWxThirdModule", JyWxThirdModule.class);
        // The third argument turns on the WeChat signature check; registerApp then enrols the same
        // app id, so later WeChat calls can be sent through iwxapi.
        iwxapi = WXAPIFactory.createWXAPI(this, WxPayApp_Id, true);
        iwxapi.registerApp(WxPayApp_Id);
        mTencent = Tencent.createInstance(QQ_App_Id, this);
        JPushInterface.init(this);
    }
}
