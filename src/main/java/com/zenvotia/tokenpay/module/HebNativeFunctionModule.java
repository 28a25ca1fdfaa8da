/*
 * Runs three native actions from JSON input: opening the dialer with a number, returning the app's
 * versionName, and sending a broadcast limited to this app's own package. callPhone and
 * getVersionDesc check their callback for null before using it.
 */
package com.zenvotia.tokenpay.module;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 常用的一些原生功能
 */

public class HebNativeFunctionModule extends WXModule {

    /** 拨打电话 */
    @JSMethod
    public void callPhone(String data, JSCallback callback) {
        String MSG_FAILED = "WX_FAILED";
        if (TextUtils.isEmpty(data)) {
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        String PHONE = "phone";
        String phoneNumber = JSON.parseObject(data).getString(PHONE);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_DIAL only fills in the dialer and the user still places the call. A
            // successful start sends nothing back to JS.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            // NEW_TASK lets the activity start even when the instance context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
        }
    }

    @JSMethod
    public void getVersionDesc(String data, JSCallback callback) {
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
            final String versionName = packageInfo.versionName;
            if (callback != null) {
                callback.invoke(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                // Fallback used when the package lookup fails, so JS always receives a version
                // string.
                callback.invoke("1.0.0");
            }
        }
    }

    @JSMethod
    public void sendBroadcast(String data, JSCallback callback){
        JSONObject object = JSON.parseObject(data);
        String action = object.getString("intent");
        String toWhite = object.getString("toWhite");
        Intent intent =new Intent(action);
        // setPackage keeps the broadcast inside this app, so only this app's receivers get it.
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        intent.putExtra("toWhite",toWhite);
        mWXSDKInstance.getContext().sendBroadcast(intent);


    }

}
