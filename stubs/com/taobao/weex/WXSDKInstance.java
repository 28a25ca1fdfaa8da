/*
 * Stand-in for the Weex SDK (a renderer, not served): no JavaScript runs; rendering a bundle gives
 * the listener a plain view that names the page (in the render container when one is set), and no
 * bundle gives an exception.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private RenderContainer renderContainer;
    private IWXRenderListener listener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setRenderContainer(RenderContainer renderContainer) {
        this.renderContainer = renderContainer;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Weex, which runs the bundle's JavaScript to build the page, this stub posts a
     * TextView naming the page and any bundleUrl option to the main thread. A null template is its
     * only failure.
     */
    public void render(final String pageName, final String template, final Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (template == null) {
                    listener.onException(WXSDKInstance.this, "-1002", "no bundle for page " + pageName);
                    return;
                }
                TextView page = new TextView(context);
                Object bundleUrl = options == null ? null : options.get("bundleUrl");
                page.setText(bundleUrl == null ? pageName : pageName + " " + bundleUrl);
                View view = page;
                if (renderContainer != null) {
                    renderContainer.removeAllViews();
                    renderContainer.addView(page);
                    view = renderContainer;
                }
                listener.onViewCreated(WXSDKInstance.this, view);
                listener.onRenderSuccess(WXSDKInstance.this, view.getWidth(), view.getHeight());
            }
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // No page script runs here to listen for it.
        Log.d("weex", "global event " + eventName + " " + params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        listener = null;
    }
}
