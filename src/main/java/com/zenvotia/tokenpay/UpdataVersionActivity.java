/*
 * Weex screen for the UpdataVersion page. Its one page parameter comes from the package manager's
 * entry for this app's own package.
 */
package com.zenvotia.tokenpay;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测更新页，页面参数带当前安装的版本名（"versionName"）
 */
public class UpdataVersionActivity extends JyWxBaseActivity {

    @Override
    public String getPageName() {
        return "UpdataVersion";
    }

    @Override
    public String getJSPath() {
        return "weex/js/updataVersion.js";
    }

    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // On NameNotFoundException the map is returned without this entry.
            params.put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }
}
