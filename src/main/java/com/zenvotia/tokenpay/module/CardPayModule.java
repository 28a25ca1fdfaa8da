/*
 * Stores wallet data from JS in a static field shared by all instances, deletes every stored token
 * row, and reports NFC support as "1" or "0" from MainActivity.isNfc.
 */
package com.zenvotia.tokenpay.module;

import android.util.Log;

import com.zenvotia.tokenpay.MainActivity;
import com.zenvotia.tokenpay.util.DBUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 账户信息
 */
public class CardPayModule extends WXModule {
    public static String data;

    /**
     * 钱包信息
     *
     * @param data
     */
    @JSMethod
    public void setData(String data) {
        CardPayModule.data = data;
    }

    @JSMethod
    public void cleanHCEToken() {
        Log.e("清除数据", "1111");
        // Removes all rows through the token DAO; the method has no callback, so JS gets no
        // confirmation.
        DBUtils.getTokenBeanDao().deleteAll();
    }

    @JSMethod
    public void isNfc(JSCallback callback) {
        if (MainActivity.isNfc) {
            callback.invoke("1");
        } else {
            callback.invoke("0");
        }

    }
}
