/*
 * Stand-in for the QQ open SDK (sign-in and sharing, not served): QQ is not installed here, so a
 * share ends in an error through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed",
                "app " + appId + " cannot share \"" + params.getString("title") + "\" (" + params.getString("targetUrl") + ")"));
    }
}
