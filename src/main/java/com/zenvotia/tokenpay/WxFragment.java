/*
 * Hosts one Weex page inside a Fragment. newInstance stores the asset path in the arguments, and
 * onCreateView inflates the shared layout and starts rendering that bundle. Weex then hands back
 * the root view in onViewCreated, which adds it to the container. Render success, refresh and
 * exception callbacks do nothing, so a failed render leaves the tab empty.
 */
package com.zenvotia.tokenpay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A MainActivity tab: renders the Weex bundle at jsPath (an asset path) in its view, as
 * JyWxBaseActivity does in a screen; the instance follows the fragment's lifecycle.
 */
public class WxFragment extends Fragment implements IWXRenderListener {
    /**
     * Argument key: newInstance stores the path under it and onCreateView reads it back.
     */
    private static final String JS_PATH = "jsPath";
    public WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;

    /**
     * The path goes into the arguments, which Android restores when it re-creates the fragment; a
     * plain field would be lost then.
     */
    public static WxFragment newInstance(String jsPath) {
        WxFragment fragment = new WxFragment();
        Bundle args = new Bundle();
        args.putString(JS_PATH, jsPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_wx_base, container, false);
        mContainer = (ViewGroup) view.findViewById(R.id.container);
        // mContainer has to be assigned before this call. The view returns before Weex has built
        // anything, and the page shows up later through onViewCreated.
        render(getArguments().getString(JS_PATH));
        return view;
    }

    private void render(final String jsPath) {
        mWXSDKInstance = new WXSDKInstance(getActivity());
        mWXSDKInstance.setRenderContainer(new RenderContainer(getActivity()));
        mWXSDKInstance.registerRenderListener(this);
        // Rendered once the container is attached, as in JyWxBaseActivity.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                // The page gets a "params" map holding platform "Android", and the asset path as
                // bundleUrl.
                Map<String, Object> jsParams = new HashMap<>();
                Map<String, String> params = new HashMap<>();
                params.put("platform", "Android");
                jsParams.put("params", params);
                jsParams.put("bundleUrl", jsPath);
                // The bundle text is read from assets here, on the UI thread. APPEND_ASYNC lets
                // Weex add the view tree in steps instead of all at once.
                mWXSDKInstance.render("WxFragment", WXFileUtils.loadAsset(jsPath, getActivity()), jsParams, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A view can have only one parent, so adding the root a second time would throw
        // IllegalStateException.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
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
    public void onResume() {
        super.onResume();
        // Each lifecycle forward is null-checked because it can arrive before onCreateView has
        // created the instance.
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }
}
