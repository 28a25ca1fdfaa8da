/*
 * Opens MainActivity fresh for each test with a fake signing certificate, drains the main looper,
 * and discards the permission request made at start, so getNextStartedActivity only sees starts
 * the test causes. tabsScanBackAndPush walks one session: only the home fragment at first, then
 * switching to profile adds a second fragment and changes label colours, container padding and
 * status bar, switching back reverses these, scan starts ScanWxActivity, the first back press only
 * warns, and a JPush custom message opens PaySuccessActivity with its fields as page params. The
 * second test checks that clicking the current tab and posting an unhandled EventBus event change
 * nothing.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** MainActivity's tabs, scan button, back press and push message. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // an installed app is signed; MainActivity logs its certificate's MD5
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("3082")};
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities(); // the start's permission request
    }

    @After
    public void close() {
        // Each test opens its own MainActivity, so the one from the previous test is taken through
        // destroy.
        controller.destroy();
    }

    @Test
    public void tabsScanBackAndPush() {
        List<Fragment> tabs = main.getFragmentManager().getFragments();
        // Only the home fragment exists at start; the profile fragment is first added on the
        // switch.
        assertEquals(1, tabs.size());
        WxFragment home = (WxFragment) tabs.get(0);
        assertTrue(text(home).contains(MainActivity.HOME));

        main.findViewById(R.id.profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 because the profile fragment is added after home.
        WxFragment profile = (WxFragment) main.getFragmentManager().getFragments().get(1);
        assertTrue(home.isHidden());
        assertTrue(text(profile).contains(MainActivity.PROFILE));
        assertLabels(R.color.tab_normal_textColor, R.color.tab_selected_textColor);
        // On the profile tab the container has no top padding and the status bar is transparent.
        assertEquals(0, main.findViewById(R.id.frame_container).getPaddingTop());
        assertEquals(Color.TRANSPARENT, main.getWindow().getStatusBarColor());

        main.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isHidden());
        assertTrue(profile.isHidden());
        assertLabels(R.color.tab_selected_textColor, R.color.tab_normal_textColor);
        // The platform's status_bar_height dimension is the padding the home tab must apply. The
        // check that it is positive keeps the equality from passing trivially at zero.
        int statusBar = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, main.findViewById(R.id.frame_container).getPaddingTop());

        main.findViewById(R.id.scan).performClick();
        assertEquals(ScanWxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        // A first back press only shows the toast; the activity must not be finishing.
        assertEquals("再按一次退出一卡通", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // a custom message as the JPush service delivers it
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"orderNo\":\"A1\",\"amount\":\"200\"}"));
        // Delivers the broadcast and runs whatever work it posts, so the started activity can be
        // read right after.
        shadowOf(Looper.getMainLooper()).idle();
        Intent paid = shadowOf(main).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        // The recorded intent is opened to check that orderNo and amount came through from the
        // message JSON.
        PaySuccessActivity page = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
        assertEquals("A1", page.getPageParams().get("orderNo"));
        assertEquals("200", page.getPageParams().get("amount"));
    }

    @Test
    public void currentTabAgainAndOtherEventsChangeNothing() {
        main.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the padding is first set on a tab switch
        assertEquals(0, main.findViewById(R.id.frame_container).getPaddingTop());
        // Clicking the current tab adds no fragment.
        assertEquals(1, main.getFragmentManager().getFragments().size());

        // An event of type Other must not start any activity.
        EventBus.getDefault().post(new EventbusBean("Other", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void assertLabels(int homeColor, int profileColor) {
        // Colours are resolved through the activity, so the resource colour is compared with the
        // label's current colour.
        assertEquals(main.getColor(homeColor), ((TextView) main.findViewById(R.id.home_label)).getCurrentTextColor());
        assertEquals(main.getColor(profileColor), ((TextView) main.findViewById(R.id.profile_label)).getCurrentTextColor());
    }

    private static String text(Fragment tab) {
        return texts(tab.getView());
    }

    /**
     * Package-private so MetroErrorTest can reuse it. The loop condition checks instanceof before
     * the cast, so a view that is neither text nor group runs zero iterations and gives an empty
     * string.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
