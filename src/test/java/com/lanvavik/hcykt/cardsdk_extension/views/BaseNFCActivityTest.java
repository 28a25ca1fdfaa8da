/*
 * Exercises BaseNFCActivity through Screen, a minimal subclass whose hooks only record which
 * outcome fired. Robolectric's ShadowNfcAdapter stands for NFC hardware and its enabled state, and
 * tags built by Cards.tag arrive as ACTION_TECH_DISCOVERED intents through newIntent. The tests
 * check that the screen takes foreground dispatch on resume and gives it up on pause, that missing
 * hardware, disabled NFC and a MIFARE Classic tag are each reported, and that an IsoDep already
 * connected elsewhere is taken up on resume.
 */
package com.lanvavik.hcykt.cardsdk_extension.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;

import com.lanvavik.hcykt.Cards;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseNFCActivityTest {
    /** The smallest card screen: it notes which outcome it was told. */
    public static class Screen extends BaseNFCActivity {
        /**
         * Static because Robolectric creates the Screen instance, so a test can only reach it
         * before setup through a shared field.
         */
        static IsoDep globe;
        final List<String> events = new ArrayList<>();

        @Override protected Class<? extends Activity> getSubClazz() { return Screen.class; }
        @Override protected void onUnSupportNFC() { events.add("noNfc"); }
        @Override protected void onUnEnable() { events.add("nfcOff"); }
        @Override protected void onUnSupportM1() { events.add("m1"); }
        @Override protected void onNFCConnected(IsoDep d) { events.add("connected"); }
        @Override protected IsoDep getGlobeIsodep() { return globe; }
    }

    @After
    public void clearGlobe() {
        // Reset after each test so an IsoDep from one test is not handed to the next test's
        // Screen.
        Screen.globe = null;
    }

    static ShadowNfcAdapter adapter(boolean on) {
        // FEATURE_NFC has to be declared before the default adapter is looked up, otherwise
        // getDefaultAdapter returns null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter a = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        a.setEnabled(on);
        return a;
    }

    static Intent tagIntent(int tech) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, Cards.tag(tech));
    }

    @Test
    public void cardTappedIsConnectedAndHandedToTheScreen() {
        ShadowNfcAdapter a = adapter(true);
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        // setup runs through onResume, which must register this screen as the enabled
        // foreground-dispatch activity.
        assertSame(c.get(), a.getEnabledActivity());
        c.newIntent(tagIntent(TagTechnology.ISO_DEP));
        assertEquals(Arrays.asList("connected"), c.get().events);
        // Beyond the connected hook, the screen's own isodep field must hold an open connection to
        // the tapped tag.
        assertTrue(c.get().isodep.isConnected());
        c.pause();
        // Pausing must hand foreground dispatch back.
        assertSame(c.get(), a.getDisabledActivity());
    }

    @Test
    public void noNfcNfcOffAndMifareOnlyTagAreReported() {
        // Without hardware, only noNfc is reported. Hardware is turned back on so the rest of the
        // test has an adapter.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals(Arrays.asList("noNfc"), Robolectric.buildActivity(Screen.class).setup().get().events);
        ShadowNfcAdapter.setNfcHardwareExists(true);

        ShadowNfcAdapter a = adapter(false);
        assertEquals(Arrays.asList("nfcOff"), Robolectric.buildActivity(Screen.class).setup().get().events);
        // With NFC off, the screen reports nfcOff and never takes foreground dispatch.
        assertNull(a.getEnabledActivity());

        a.setEnabled(true);
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        c.newIntent(tagIntent(TagTechnology.MIFARE_CLASSIC));
        assertEquals(Arrays.asList("m1"), c.get().events);
        // A MIFARE Classic tag only triggers the m1 hook, and no IsoDep is kept.
        assertNull(c.get().isodep);
    }

    @Test
    public void cardConnectedElsewhereIsUsedOnResume() throws Exception {
        adapter(true);
        // Set before setup, so the resume step finds a connected IsoDep without any tag intent and
        // uses that same instance.
        Screen.globe = Cards.card();
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(Arrays.asList("connected"), s.events);
        assertSame(Screen.globe, s.isodep);
    }
}
