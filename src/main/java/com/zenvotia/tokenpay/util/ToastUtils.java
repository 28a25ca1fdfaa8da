/*
 * Shows a short toast using the context held in WXApplication.mContext.
 */
package com.zenvotia.tokenpay.util;

import android.widget.Toast;

import com.zenvotia.tokenpay.WXApplication;

public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(WXApplication.mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
