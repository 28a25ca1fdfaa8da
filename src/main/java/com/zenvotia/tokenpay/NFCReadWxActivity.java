/*
 * Weex screen that holds NFC foreground dispatch while resumed. For each IsoDep tag it receives,
 * it reads the card through CardManager, keeps the result as JSON in a static field and passes
 * that JSON to the shared JS callback. The static field is how NFCResultWxActivity gets the latest
 * read. The connection is closed after every attempt, whether the read worked or threw.
 */
package com.zenvotia.tokenpay;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.alibaba.fastjson.JSON;
import com.android.lanvavik.nfc.CardManager;
import com.zenvotia.tokenpay.module.NavigatorActivityManager;

/**
 * NFC 读卡页：贴卡后读出卡片信息，以 JSON 回调给打开本页的 js（WXApplication.mJSCallback）
 */
public class NFCReadWxActivity extends JyAbsWxActivity {
    // 最近一次读到的卡片信息，NFCResultWxActivity 展示
    public static String cardBaseInfoJsonStr;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "weex/js/nfcRead.js", MainActivity.class);
        NavigatorActivityManager.addActivity("NFCReadWxActivity", this);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a dispatched tag reach this running screen through onNewIntent instead
        // of starting a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Foreground dispatch may only be enabled while the activity is in the foreground, so
            // it is turned on here and turned off again in onPause.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(tag);
        // A tag that does not support IsoDep is dropped without any feedback to the page.
        if (isoDep == null) {
            return;
        }
        try {
            isoDep.connect();
            // The static field is assigned before the callback, so the result page sees this read
            // even if invoking the callback throws.
            cardBaseInfoJsonStr = JSON.toJSONString(CardManager.readCard(isoDep));
            WXApplication.mJSCallback.invoke(cardBaseInfoJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                isoDep.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
