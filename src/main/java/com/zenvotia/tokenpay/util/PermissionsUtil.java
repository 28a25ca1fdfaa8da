/*
 * Runtime permission requests built fluently: with takes an Activity that is also the callback,
 * requestCode, isDebug and permissions store state, and request must be called last. request
 * narrows the listed permissions to those not yet granted. If none remain, it calls
 * onPermissionsGranted at once with the whole list; otherwise it asks the system for only the
 * missing ones. onPermissionsDenied is not called anywhere here; the outcome of a system request
 * reaches the Activity's own result handling.
 */
package com.zenvotia.tokenpay.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：只向系统申请尚未获得的权限；全部已获得时立即回调 onPermissionsGranted
 */
public class PermissionsUtil {

    private final Activity mActivity;
    private final IPermissionsCallback mCallback;
    private int mRequestCode;
    private boolean mDebug;
    /**
     * Starting empty means a request with no permissions set counts as all granted and reports an
     * empty array.
     */
    private String[] mPermissions = new String[0];

    public interface IPermissionsCallback {
        void onPermissionsGranted(int requestCode, String... permission);

        void onPermissionsDenied(int requestCode, String... permission);
    }

    /**
     * The intersection bound makes one object serve as both the Activity and the callback, so both
     * fields hold the same instance.
     */
    private <T extends Activity & IPermissionsCallback> PermissionsUtil(T activity) {
        mActivity = activity;
        mCallback = activity;
    }

    public static <T extends Activity & IPermissionsCallback> PermissionsUtil with(T activity) {
        return new PermissionsUtil(activity);
    }

    public PermissionsUtil requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionsUtil isDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public PermissionsUtil permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionsUtil request() {
        List<String> missing = new ArrayList<>();
        // Before Android 6.0 every permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            log("已获得全部权限");
            // Passes mPermissions rather than the filtered list, so the callback sees every
            // permission that was asked for.
            mCallback.onPermissionsGranted(mRequestCode, mPermissions);
        } else {
            log("申请权限 " + missing);
            // requestPermissions exists only from API 23. It runs only there, because on older
            // versions missing stays empty.
            mActivity.requestPermissions(missing.toArray(new String[0]), mRequestCode);
        }
        return this;
    }

    private void log(String msg) {
        // Logging happens only after isDebug(true) has been called.
        if (mDebug) {
            Log.d("PermissionsUtil", msg);
        }
    }
}
