/*
 * Checks the smaller modules with one or two calls each. CardPayModule keeps the wallet JSON in a
 * static field, empties the token table and reports NFC. CleanModule reports and clears the cache
 * size and reports network state. HebNativeFunctionModule dials, answers the version and
 * broadcasts. JPushModule is checked only through its log lines.
 */
package com.zenvotia.tokenpay.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zenvotia.tokenpay.MainActivity;
import com.zenvotia.tokenpay.bean.TokenBean;
import com.zenvotia.tokenpay.bean.TokenBeanDao;
import com.zenvotia.tokenpay.util.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class NativeModulesTest extends ModuleTestBase {

    @Test
    public void cardPayKeepsTheWalletDataClearsTheTokensAndTellsWhetherThereIsNfc() throws Exception {
        CardPayModule cardPay = module("CardPayModule");
        cardPay.setData("{\"type\":\"1\",\"txnamt\":\"100\"}");
        // The JSON is kept verbatim in a static field, not parsed.
        assertEquals("{\"type\":\"1\",\"txnamt\":\"100\"}", CardPayModule.data);

        TokenBeanDao tokens = DBUtils.getTokenBeanDao();
        // One token row is inserted so that cleanHCEToken has something to delete.
        tokens.insert(new TokenBean(null, "m1", "A000000333010101", "01", "01", "6230000000000001", "20240101120000"));
        cardPay.cleanHCEToken();
        assertEquals(0, tokens.count());

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // an installed app is signed; MainActivity logs its certificate's MD5
        shadowOf(pm).getInternalMutablePackageInfo("com.zenvotia.tokenpay").signatures =
                new Signature[]{new Signature("3082")};
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // MainActivity is built again after each feature change before isNfc is asked; the answers
        // are "1" with the feature and "0" without it.
        Robolectric.buildActivity(MainActivity.class).setup();
        cardPay.isNfc(callback);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        cardPay.isNfc(callback);
        assertEquals("1", answers.get(0));
        assertEquals("0", answers.get(1));
    }

    @Test
    public void cleanQueriesAndClearsTheCacheAndIsNetWrokTellsWhetherOnline() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
        // 1536 bytes is 1.5 KB when a KB is 1024 bytes, which gives the "1.5KB" answer.
        Files.write(junk.toPath(), new byte[1536]);
        CleanModule clean = module("CleanModule");

        // Argument "1" only reports the cache size; "2" deletes the cache and answers the size
        // left, "0B".
        clean.Clean("1", callback);
        clean.Clean("2", callback);
        assertFalse(junk.exists());
        assertEquals("1.5KB", answers.get(0));
        assertEquals("0B", answers.get(1));

        // The default shadow has an active network, and that call answers "0"; with no active
        // network the answer is "1". "0" therefore means online.
        clean.isNetWrok(callback);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        clean.isNetWrok(callback);
        assertEquals("0", answers.get(2));
        assertEquals("1", answers.get(3));
    }

    @Test
    public void callPhoneDialsTheNumberAndFailsWithoutOne() throws Exception {
        HebNativeFunctionModule function = module("HebNativeFunctionModule");
        // The number becomes a tel: URI in an ACTION_DIAL intent. Success sends no answer, while
        // an empty argument or an empty phone answers WX_FAILED.
        function.callPhone("{\"phone\":\"95588\"}", callback);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:95588"), dial.getData());
        assertTrue(answers.isEmpty());

        function.callPhone("", callback);
        function.callPhone("{\"phone\":\"\"}", callback);
        assertEquals("WX_FAILED", answers.get(0));
        assertEquals("WX_FAILED", answers.get(1));
    }

    @Test
    public void getVersionDescAnswersTheInstalledVersionAndSendBroadcastSendsWithinTheApp() throws Exception {
        HebNativeFunctionModule function = module("HebNativeFunctionModule");
        function.getVersionDesc("", callback);
        assertEquals("1.0", answers.get(0));

        // toWhite is copied as a string extra, and the intent is limited to the app's own package.
        function.sendBroadcast("{\"intent\":\"com.zenvotia.tokenpay.REFRESH\",\"toWhite\":\"1\"}", callback);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.zenvotia.tokenpay.REFRESH", broadcast.getAction());
        assertEquals("com.zenvotia.tokenpay", broadcast.getPackage());
        assertEquals("1", broadcast.getStringExtra("toWhite"));
    }

    @Test
    public void jPushSetsAndRemovesTheAlias() throws Exception {
        JPushModule jPush = module("JPushModule");
        // Each call writes one JPush log line. The two lines are checked as the last two entries,
        // so the order of these calls matters.
        jPush.setAlias("{\"alias\":\"m0001\"}", callback);
        jPush.removeAlias("{}", callback);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPush");
        assertTrue(logs.get(logs.size() - 2).msg.contains("setAlias 1 m0001"));
        assertTrue(logs.get(logs.size() - 1).msg.contains("deleteAlias 1"));
    }
}
