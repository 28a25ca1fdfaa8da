/*
 * Stand-in for the Weex SDK (a renderer, not served): its error log.
 */
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void e(String msg) {
        Log.e("weex", msg);
    }
}
