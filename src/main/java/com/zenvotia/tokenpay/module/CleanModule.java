/*
 * Reports the app's total cache size, optionally after clearing the cache, and reports whether an
 * active connected network exists.
 */
package com.zenvotia.tokenpay.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotia.tokenpay.WXApplication;
import com.zenvotia.tokenpay.util.CleanMessageUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * desc   : 清理缓存以及所有文件转化为M大小
 */

public class CleanModule extends WXModule {
    @JSMethod
    public void Clean(String type, JSCallback callback) {
        try {

            // A null type throws here and is caught below, so the callback is never invoked.
            if (type.equals("1")) {//1为查询  其余为清理
                callback.invoke(CleanMessageUtil.getTotalCacheSize(WXApplication.mContext));//返回缓存的对象已经转化为MB
            } else {

                CleanMessageUtil.clearAllCache(WXApplication.mContext);

                // The size is read again after clearing, so JS receives whatever total remains.
                callback.invoke(CleanMessageUtil.getTotalCacheSize(WXApplication.mContext));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void isNetWrok(JSCallback callback){
        //获取当前网络可用状态
        ConnectivityManager connectivityManager = (ConnectivityManager) WXApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The coding is the reverse of isNfc: "1" is sent when there is no active connected
        // network, and "0" when there is one.
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        //判断是否连接网络
        if(activeInfo == null || !activeInfo.isConnected()){
            //不可用
            callback.invoke("1");

        } else{
            //可用
            callback.invoke("0");

        }
    }
}
