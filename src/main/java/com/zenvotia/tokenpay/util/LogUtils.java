package com.zenvotia.tokenpay.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        // Log refuses a null message; callers pass e.getMessage(), which may be null.
        Log.e(tag, String.valueOf(msg));
    }
}
