/*
 * Base activity that renders one Weex page per subclass. The subclass supplies the page name, the
 * JS asset path and any extra page parameters. onCreate builds a WXSDKInstance with its own
 * RenderContainer and renders once the container is laid out. The rendered root view is added into
 * the layout's container instead of replacing the content view, and the lifecycle callbacks
 * forward to the same instance.
 */
package com.zenvotia.tokenpay;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class JyWxBaseActivity extends AppCompatActivity implements IWXRenderListener {
    public WXSDKInstance mWXSDKInstance;
    /**
     * Refers to this same activity; the posted Runnable uses it as the window source and the
     * asset-loading context.
     */
    public Activity mActivity;
    private ViewGroup mContainer;

    public abstract String getPageName();

    public abstract String getJSPath();

    /**
     * May return null or an empty map, in which case getPageParams sends only the platform entry.
     */
    public abstract Map<String, String> getExtraParams();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_wx_base);
        mContainer = (ViewGroup) findViewById(R.id.container);

        // render posts to mContainer, so it has to come after the container is looked up.
        render();
    }

    private void render() {
        mWXSDKInstance = new WXSDKInstance(this);
        RenderContainer renderContainer = new RenderContainer(this);
        mWXSDKInstance.setRenderContainer(renderContainer);
        mWXSDKInstance.registerRenderListener(this);
        // Work is deferred until the container is laid out. getJSPath is called twice inside: once
        // for bundleUrl and once to load the asset.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                Rect outRect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                Map<String, Object> jsParams = new HashMap<>();
                Map<String, String> params = getPageParams();
                jsParams.put("params", params);
                jsParams.put("bundleUrl", getJSPath());
                mWXSDKInstance.render(getPageName(), WXFileUtils.loadAsset(getJSPath(), mActivity), jsParams, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });
    }


    /**
     * 获取页面参数
     *
     * @return 含平台标识及子类参数的页面参数
     */
    public Map<String, String> getPageParams() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> extraParams = getExtraParams();
        params.put("platform", "Android");
        // putAll runs after platform is set, so a subclass key named platform overrides it. For
        // example, extras {platform: X, id: 7} yield {platform: X, id: 7}.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        return params;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A view that already has a parent is not added again, because addView rejects a child
        // that is already attached elsewhere.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }

        // Layout is requested and the container made visible even when no view was added.
        mContainer.requestLayout();
        mContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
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
