/*
 * Each test starts a BackendServer and points the app at it through the tokenpay.hceUrl property.
 * A plain Activity acts as the calling page: CardPayModule is given member m-100, then
 * AppNavigatorModule opens CardEmulatorActivity. The tests build that activity from the intent the
 * page started, wait for its closing toast, and check the token table. A full token list replaces
 * the stored row, while an empty list leaves it as it was.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvotia.tokenpay.bean.TokenBean;
import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.ModuleTestBase;
import com.zenvotia.tokenpay.util.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.BackendServer;

/** CardEmulatorActivity fetches an auth code, then a token list, into the token table. */
@RunWith(RobolectricTestRunner.class)
public class CardEmulatorTest {
    private BackendServer backend;
    private Activity page;

    @Before
    public void startBackend() throws Exception {
        // Built first so the modules have a page to act on and to start activities from.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        backend = BackendServer.start();
        System.setProperty("tokenpay.hceUrl", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared so the next test's setUp installs its own backend URL.
        System.clearProperty("tokenpay.hceUrl");
    }

    /** Member m-100 holds one old token; the page opens the emulator; waits for its closing toast. */
    private void openWithOldToken(String toast) throws Exception {
        ((CardPayModule) ModuleTestBase.module("CardPayModule", page)).setData("m-100");
        // One row whose token is OLD, so each test can tell whether the stored tokens were
        // replaced.
        DBUtils.getTokenBeanDao().insert(new TokenBean(null, "m-100", "5748542E576174657244726F70", "16", "2", "OLD", "1544074670"));
        ((AppNavigatorModule) ModuleTestBase.module("AppNavigatorModule", page))
                .openNativePage("{\"nativeName\":\"CardEmulatorActivity\"}", null);
        // Robolectric records the page's startActivity without launching anything, so the emulator
        // is built from that recorded intent.
        Robolectric.buildActivity(CardEmulatorActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // Returns only once the latest toast equals the expected text, which marks the end of the
        // fetch.
        NfcPayTest.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void authCodeThenTokenListReplacesTheStoredTokens() throws Exception {
        openWithOldToken("刷新HEC消费码成功");
        List<TokenBean> tokens = DBUtils.getTokenBeanDao().loadAll();
        Set<String> distinct = new HashSet<>();
        for (TokenBean t : tokens) {
            assertEquals("m-100", t.getMemopenid());
            distinct.add(t.getToken());
        }
        // Ten rows with ten distinct tokens, all for m-100 and none of them OLD, means the old row
        // was removed rather than kept alongside.
        assertEquals(10, tokens.size());
        assertEquals(10, distinct.size());
        assertFalse(distinct.contains("OLD"));
    }

    @Test
    public void anEmptyTokenListKeepsTheOldTokens() throws Exception {
        // A stock of zero makes the token list empty, which must end with the failure toast and
        // leave the single OLD row in place.
        backend.setTokenStock(0);
        openWithOldToken("刷新HEC消费码失败");
        List<TokenBean> tokens = DBUtils.getTokenBeanDao().loadAll();
        assertEquals(1, tokens.size());
        assertEquals("OLD", tokens.get(0).getToken());
    }
}
