/*
 * Weex screen for the NFCResult page. Its only page parameter is the card JSON last stored by
 * NFCReadWxActivity, which is null if no card has been read in this process.
 */
package com.zenvotia.tokenpay;

import com.android.lanvavik.nfc.form.CardBaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * NFC 读卡结果页：最近一次读到的卡片 JSON 放在页面参数 CARDBASEINFOJSONSTR 下
 */
public class NFCResultWxActivity extends JyWxBaseActivity {

    @Override
    public String getPageName() {
        return "NFCResult";
    }

    @Override
    public String getJSPath() {
        return "weex/js/nfcResult.js";
    }

    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        params.put(CardBaseInfo.CARDBASEINFOJSONSTR, NFCReadWxActivity.cardBaseInfoJsonStr);
        return params;
    }
}
