/*
 * Opens MetroErrorActivity as a page would, through AppNavigatorModule with a metaData JSON
 * object, and checks the page params. These must be the metaData fields plus a platform entry of
 * Android, and the container must show the Weex page. A refreshData global event must be logged
 * once per resume, counted from the weex log tag. The second test covers metaData that is missing,
 * is not JSON, or is a JSON array: each leaves only the platform entry. A platform key inside
 * metaData replaces the default value.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.ModuleTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** MetroErrorActivity's page params from metaData; refreshData fired on each resume. */
@RunWith(RobolectricTestRunner.class)
public class MetroErrorTest {

    /** A page opens the screen through AppNavigatorModule with its metaData. */
    @Test
    public void metaDataBecomesParamsAndResumeRefreshes() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ((AppNavigatorModule) ModuleTestBase.module("AppNavigatorModule", page)).openNativePage(
                "{\"nativeName\":\"MetroErrorActivity\",\"metaData\":{\"orderid\":\"M7\",\"station\":\"S1\"}}", null);
        // The page's recorded start must target MetroErrorActivity; the screen is then built from
        // that same intent, extras included.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MetroErrorActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MetroErrorActivity> c = Robolectric.buildActivity(MetroErrorActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> expected = new HashMap<>();
        expected.put("platform", "Android");
        expected.put("orderid", "M7");
        expected.put("station", "S1");
        assertEquals(expected, c.get().getPageParams());
        // The container's text must name the page together with its script path.
        assertTrue(MainActivityTest.texts(c.get().findViewById(R.id.container)).contains("MetroError weex/js/metroError.js"));
        // setup includes one resume, so one refresh. A pause and resume adds exactly one more.
        assertEquals(1, refreshes());
        c.pause().resume();
        assertEquals(2, refreshes());
    }

    @Test
    public void missingOrBadMetaDataLeavesThePlatformOnly() {
        Map<String, String> platformOnly = Collections.singletonMap("platform", "Android");
        // Each case is also used as the assertion message, so a failure names the metaData that
        // broke it.
        for (String meta : new String[]{null, "not json", "[1,2]"}) {
            // Only create is run, so the params must already be built there, before any resume.
            assertEquals(meta, platformOnly, open(meta).create().get().getPageParams());
        }
        assertEquals("iOS", open("{\"platform\":\"iOS\"}").create().get().getPageParams().get("platform"));
    }

    private static ActivityController<MetroErrorActivity> open(String metaData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MetroErrorActivity.class);
        // For null the extra is left out entirely, rather than put with a null value.
        return Robolectric.buildActivity(MetroErrorActivity.class, metaData == null ? intent : intent.putExtra("metaData", metaData));
    }

    private static int refreshes() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("weex")) {
            // Counts messages by prefix, so any text after the event name does not matter.
            if (item.msg.startsWith("global event refreshData")) n++;
        }
        return n;
    }
}
