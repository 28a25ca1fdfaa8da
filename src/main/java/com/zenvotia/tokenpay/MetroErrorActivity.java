/*
 * Weex page for metroError.js whose page parameters come from the JSON in the metaData extra. Each
 * resume fires a refreshData global event to the page.
 */
package com.zenvotia.tokenpay;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class MetroErrorActivity extends JyWxBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object>data = new HashMap<>();
        // mWXSDKInstance is already set here, because the base onCreate creates it before the
        // first onResume.
        mWXSDKInstance.fireGlobalEventCallback("refreshData", data);
    }

    @Override
    public String getPageName() {
        return "MetroError";
    }

    @Override
    public String getJSPath() {
        return "weex/js/metroError.js";
    }

    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        try{
            // If parsing throws, the empty map created above is returned instead.
            params = (Map<String, String>) JSON.parse(getIntent().getStringExtra("metaData"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
