/*
 * Checks AppNavigatorModule against ModuleTestBase's page. openNativePage maps each nativeName to
 * its screen, keeps the callback in WXApplication.mJSCallback and finishes an open read screen
 * when the result page opens. toast centres its text, and loadingShow and loadingHide manage a
 * dialog that cannot be cancelled.
 */
package com.zenvotia.tokenpay.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;

import com.zenvotia.tokenpay.CardEmulatorActivity;
import com.zenvotia.tokenpay.NFCPayActivity;
import com.zenvotia.tokenpay.NFCReadWxActivity;
import com.zenvotia.tokenpay.NFCResultWxActivity;
import com.zenvotia.tokenpay.ScanWxActivity;
import com.zenvotia.tokenpay.UpdataVersionActivity;
import com.zenvotia.tokenpay.WXApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppNavigatorModuleTest extends ModuleTestBase {

    /**
     * Builds the JSON argument that openNativePage expects.
     */
    private static String page(String nativeName) {
        return "{\"nativeName\":\"" + nativeName + "\"}";
    }

    @Test
    public void openNativePageOpensTheScreenOfEachNameAndNothingForAnUnknownName() throws Exception {
        AppNavigatorModule navigator = module("AppNavigatorModule");
        // Each nativeName paired with the activity it must start; busQRCode is the one name that
        // differs from its class.
        Object[][] screens = {
                {"busQRCode", ScanWxActivity.class}, {"NFCReadWxActivity", NFCReadWxActivity.class},
                {"NFCResultWxActivity", NFCResultWxActivity.class}, {"NFCPayActivity", NFCPayActivity.class},
                {"UpdataVersionActivity", UpdataVersionActivity.class},
                {"CardEmulatorActivity", CardEmulatorActivity.class}};
        for (Object[] screen : screens) {
            // The next started intent is consumed on each pass, so every name is checked against a
            // fresh intent.
            navigator.openNativePage(page((String) screen[0]), callback);
            assertEquals(((Class<?>) screen[1]).getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        // The callback from the most recent call is kept in a static field.
        assertSame(callback, WXApplication.mJSCallback);

        navigator.openNativePage(page("NoSuchPage"), callback);
        // An unknown name starts nothing and does not throw.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void openingTheResultPageFinishesTheReadPage() throws Exception {
        // The read screen is built directly, yet opening the result page still finishes it.
        Activity read = Robolectric.buildActivity(NFCReadWxActivity.class).setup().get();
        AppNavigatorModule navigator = module("AppNavigatorModule");

        assertFalse(read.isFinishing());
        navigator.openNativePage(page("NFCResultWxActivity"), callback);
        assertTrue(read.isFinishing());
    }

    @Test
    public void toastShowsTheTextCentred() throws Exception {
        AppNavigatorModule navigator = module("AppNavigatorModule");
        navigator.toast("已复制", callback);
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void loadingShowsADialogOnThePageAndLoadingHideDismissesIt() throws Exception {
        AppNavigatorModule navigator = module("AppNavigatorModule");
        navigator.loadingShow(callback);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog cannot be dismissed by the user.
        assertFalse(shadowOf(loading).isCancelable());
        navigator.loadingHide(callback);
        assertFalse(loading.isShowing());

        // shown twice, one hide leaves no dialog up
        navigator.loadingShow(callback);
        Dialog first = ShadowDialog.getLatestDialog();
        navigator.loadingShow(callback);
        // A single hide after two shows leaves both dialogs closed.
        navigator.loadingHide(callback);
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
