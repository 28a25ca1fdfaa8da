/*
 * Static wrappers that pass a message to android.util.Log at error or info level.
 */
package com.lanvavik.hcykt.cardsdk.utils;

import android.util.Log;

/** 卡SDK日志，统一使用一个TAG */
public final class Logger {
    private static final String TAG = "CardSdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
