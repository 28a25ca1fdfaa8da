/*
 * Hosts a Weex page inside an activity. A subclass calls the three-argument onCreate with an asset
 * path. That method builds a WXSDKInstance, registers this activity as its render listener and,
 * once the container has been laid out, renders the asset's JavaScript with a platform parameter.
 * When the instance reports its root view, that view replaces the whole content view. The
 * lifecycle overrides forward resume, pause, stop and destroy to the same instance.
 */
package com.aldatra.weex.views;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.aldatra.weex.module.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class JyAbsWxActivity extends AppCompatActivity implements IWXRenderListener {
    /**
     * Shared by the render callback and the lifecycle forwards. It stays null if a subclass never
     * calls the three-argument onCreate, which is why each forward checks it first.
     */
    WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;

    /**
     * This is an overload, not an override of Activity.onCreate, so nothing here runs unless a
     * subclass calls it from its own onCreate.
     */
    protected void onCreate(Bundle savedInstanceState, final String jsPath, Class<? extends Activity> mainCls) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
        mContainer = (ViewGroup) findViewById(R.id.container);
        // Posting to the container defers rendering until the view has been attached and laid out.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                JyAbsWxActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                Map<String, Object> options = new HashMap<>();
                Map<String, String> pageParams = new HashMap<>();
                pageParams.put("platform", "Android");
                //添加参数
                options.put("params", pageParams);
                options.put("bundleUrl", jsPath);
                // The asset text is loaded on the UI thread and rendered under the page name
                // WXSample. bundleUrl in the options repeats jsPath so the page receives its own
                // location.
                mWXSDKInstance.render("WXSample", WXFileUtils.loadAsset(jsPath, JyAbsWxActivity.this), options, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The rendered root replaces the whole content view, so the inflated layout and its
        // container are dropped once Weex delivers its view.
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only printed to standard output, and the screen gets no change or
        // message.
        System.out.println("errCode:" + errCode);
        System.out.println("msg:" + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }
}
