package com.lanvavik.hcykt.cardsdk_extension.views;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import com.android.lanvavik.nfc.CardManager;
import com.lanvavik.hcykt.cardsdk.utils.Logger;

import java.io.IOException;
import java.util.Arrays;

/**
 * A screen that reads cards. While resumed it holds NFC foreground dispatch for getSubClazz(), and
 * turns each tag it receives into onNFCConnected (IsoDep card, connected) or onUnSupportM1 (a tag
 * that is MIFARE Classic only). No NFC on the device gives onUnSupportNFC, NFC switched off gives
 * onUnEnable on each resume.
 */
public abstract class BaseNFCActivity extends Activity {
    protected IsoDep isodep;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    protected abstract Class<? extends Activity> getSubClazz();

    protected abstract void onUnSupportNFC();

    protected abstract void onUnEnable();

    protected abstract void onUnSupportM1();

    protected abstract void onNFCConnected(IsoDep isodep);

    /** A card already connected elsewhere, used when this screen resumes without one; or null. */
    protected abstract IsoDep getGlobeIsodep();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            onUnSupportNFC();
            return;
        }
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getSubClazz()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null) {
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            onUnEnable();
            return;
        }
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        if (isodep == null) {
            IsoDep globe = getGlobeIsodep();
            if (globe != null) {
                isodep = globe;
                onNFCConnected(globe);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        IsoDep dep = IsoDep.get(tag);
        if (dep == null) {
            if (Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName())) {
                onUnSupportM1();
            }
            return;
        }
        try {
            dep.connect();
        } catch (IOException e) {
            Logger.e("[onNewIntent]:" + e.getMessage());
            return;
        }
        isodep = dep;
        onNFCConnected(dep);
    }
}
