/*
 * Weex screen that loads the scan.js bundle as page "Scan" and returns null for its extra page
 * parameters.
 */
package com.zenvotia.tokenpay;

import java.util.Map;

/**
 * 电子二维码（乘车码）页
 */
public class ScanWxActivity extends JyWxBaseActivity {

    @Override
    public String getPageName() {
        return "Scan";
    }

    @Override
    public String getJSPath() {
        return "weex/js/scan.js";
    }

    @Override
    public Map<String, String> getExtraParams() {
        return null;
    }
}
