/*
 * Checks the card-read flow. NFCReadWxActivity is opened from MainActivity through
 * AppNavigatorModule; it reads a tapped ISO-DEP card from the Card shadow's queued replies and
 * gives the page callback one JSON string. NFCResultWxActivity, opened from the read screen,
 * receives that same string as a page parameter. UpdataVersionActivity is checked for the
 * installed version.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.lanvavik.nfc.form.CardBaseInfo;
import com.lanvavik.hcykt.Cards.Card;
import com.taobao.weex.bridge.JSCallback;
import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.ModuleTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NFCReadWxActivity reads a tapped card for the page, NFCResultWxActivity shows it; UpdataVersionActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Card.class)
public class NfcReadTest {
    /**
     * Every value a screen sends to the page callback is collected here, in the order sent.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Both invoke variants record their value, so the tests do not depend on which one a screen
     * uses.
     */
    private final JSCallback page = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };
    private MainActivity main;

    @Before
    public void open() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // MainActivity reads the app's signing certificate when it starts, so a signature is set
        // before it is built.
        shadowOf(pm).getInternalMutablePackageInfo("com.zenvotia.tokenpay").signatures = new Signature[]{new Signature("3082")};
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Card.replies.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void readsACardAndShowsIt() throws Exception {
        ActivityController<NFCReadWxActivity> read = openNative(main, "NFCReadWxActivity", NFCReadWxActivity.class);
        // Opening the read screen enables NFC foreground dispatch for it.
        assertSame(read.get(), shadowOf(NfcAdapter.getDefaultAdapter(read.get())).getEnabledActivity());

        // The expected card number joins two fields: 31500000 followed by 000004D2 (0x4D2 = 1234)
        // gives 3150000000001234.
        String file15 = "0000000000000000" + "01" + "000000" + "31500000" + "000004D2" + "9000";
        // The trade amount 000001F4 is 0x1F4 = 500, which matches the asserted tradeAmount; the
        // balance reply 000003E8 is 0x3E8 = 1000, which matches cardSrc.
        String record = "0012" + "000000" + "000001F4" + "06" + "000000000001" + "20240102" + "030405" + "9000";
        // The remaining record reads get 6A83, the ISO 7816 record-not-found status, so the trade
        // list begins with the one record above.
        Card.replies.addAll(Arrays.asList("9000", "059000", "9000", file15, "000003E89000", record,
                "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83", "6A83"));
        // The read finishes inside newIntent, so the answer can be checked without waiting.
        read.newIntent(tapped(TagTechnology.ISO_DEP));

        assertEquals(1, answers.size());
        JSONObject card = JSON.parseObject((String) answers.get(0));
        assertEquals("3150000000001234", card.getString("cardNo"));
        assertEquals("1000", card.getString("cardSrc"));
        assertEquals("500", card.getJSONArray("cardTradeDtls").getJSONObject(0).getString("tradeAmount"));

        // Opening the result page from the read screen also finishes the read screen.
        NFCResultWxActivity result = openNative(read.get(), "NFCResultWxActivity", NFCResultWxActivity.class).get();
        assertTrue(read.get().isFinishing());
        assertEquals(answers.get(0), result.getPageParams().get(CardBaseInfo.CARDBASEINFOJSONSTR));
    }

    @Test
    public void otherTagOrCardGoneGivesThePageNothing() {
        ActivityController<NFCReadWxActivity> read = openNative(main, "NFCReadWxActivity", NFCReadWxActivity.class);
        // A tag without ISO-DEP is ignored. The ISO-DEP tap that follows runs out of replies after
        // two, so the read fails, the page gets nothing and the screen stays open.
        read.newIntent(tapped(TagTechnology.NFC_A));
        Card.replies.addAll(Arrays.asList("9000", "059000"));
        read.newIntent(tapped(TagTechnology.ISO_DEP));
        assertEquals(0, answers.size());
        assertFalse(read.get().isFinishing());
    }

    @Test
    public void updataVersionHasTheInstalledVersion() throws Exception {
        UpdataVersionActivity update = openNative(main, "UpdataVersionActivity", UpdataVersionActivity.class).get();
        String installed = update.getPackageManager().getPackageInfo(update.getPackageName(), 0).versionName;
        // "1.0" is the versionName installed in this test environment.
        assertEquals("1.0", installed);
        assertEquals(installed, update.getPageParams().get("versionName"));
    }

    /** The page on from calls AppNavigatorModule.openNativePage; the screen it starts is opened. */
    private <T extends Activity> ActivityController<T> openNative(Activity from, String name, Class<T> screen) {
        try {
            ((AppNavigatorModule) ModuleTestBase.module("AppNavigatorModule", from)).openNativePage("{\"nativeName\":\"" + name + "\"}", page);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * The mock tag lists only the given technology, which lets a test choose between ISO-DEP and
     * another kind of tag.
     */
    private static Intent tapped(int tech) {
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
