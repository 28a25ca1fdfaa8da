/*
 * Weex screen for the PaySuccess page. Its page parameters are the JSON object in the intent's
 * "data" extra, parsed with fastjson.
 */
package com.zenvotia.tokenpay;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果页，页面参数取自推送消息（"data"）
 */
public class PaySuccessActivity extends JyWxBaseActivity {

    @Override
    public String getPageName() {
        return "PaySuccess";
    }

    @Override
    public String getJSPath() {
        return "weex/js/paySuccess.js";
    }

    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // If parsing throws, the empty map created above is returned instead.
            params = (Map<String, String>) JSON.parse(getIntent().getStringExtra("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
