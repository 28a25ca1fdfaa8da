package com.zenvotia.tokenpay;

/**
 * Holds the app's custom push message permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenvotia.tokenpay.permission.JPUSH_MESSAGE";
    }
}
