/*
 * Keeps a static registry that maps names to Activities, so that other code can finish a page by
 * the name it was registered under. Every member is static. newInstance returns a lazily created
 * singleton that holds no state of its own. Registering a name again replaces the earlier
 * Activity.
 */
package com.zenvotia.tokenpay.module;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class NavigatorActivityManager {

    private static NavigatorActivityManager mInstance;
    private static Map<String, Activity> mActivityMap;

    public static NavigatorActivityManager newInstance() {
        synchronized (NavigatorActivityManager.class) {
            if (mInstance == null) mInstance = new NavigatorActivityManager();
        }
        return mInstance;
    }

    public static void addActivity(String activityName, Activity activity) {
        if (mActivityMap == null)
            mActivityMap = new HashMap<>();
        mActivityMap.put(activityName, activity);
    }

    public static void finishActivity(String activityName) {
        // 尚未登记任何页面
        if (mActivityMap == null) return;
        Activity activity = mActivityMap.get(activityName);
        // Finishing an Activity does not remove its entry, so the map keeps the reference until
        // the name is registered again.
        if (activity != null) activity.finish();
    }
}
