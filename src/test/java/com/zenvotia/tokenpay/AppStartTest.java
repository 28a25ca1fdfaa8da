/*
 * Checks what the app looks like right after starting. Each of the nine Weex modules must be
 * registered under its simple class name. MainActivity is opened with a fake signing certificate,
 * the main looper is drained, and the frame container must show the home tab's text but not the
 * profile tab's. The tab bar must mark home as selected through its label colour and icon, and
 * profile as not selected. texts flattens the text of a view tree for these checks.
 */
package com.zenvotia.tokenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.zenvotia.tokenpay.module.AppNavigatorModule;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.CleanModule;
import com.zenvotia.tokenpay.module.HebNativeFunctionModule;
import com.zenvotia.tokenpay.module.HebStreamModule;
import com.zenvotia.tokenpay.module.ImageDownloadModule;
import com.zenvotia.tokenpay.module.JPushModule;
import com.zenvotia.tokenpay.module.JYWeiXinPayModule;
import com.zenvotia.tokenpay.module.JyWxThirdModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheHomeTab() {
        for (Class<?> module : new Class<?>[]{AppNavigatorModule.class, CardPayModule.class, CleanModule.class,
                HebNativeFunctionModule.class, HebStreamModule.class, ImageDownloadModule.class, JPushModule.class,
                JYWeiXinPayModule.class, JyWxThirdModule.class}) {
            // WXSDKEngine must map each module's simple class name to exactly that class. A
            // missing or differently named registration fails here.
            assertEquals(module, WXSDKEngine.getModule(module.getSimpleName()));
        }

        // an installed app is signed; MainActivity logs its certificate's MD5
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zenvotia.tokenpay")
                .signatures = new Signature[]{new Signature("3082")};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread work the activity posted during startup, so the tab content is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup frame = activity.findViewById(R.id.frame_container);
        String shown = texts(frame);
        assertTrue(shown, shown.contains(MainActivity.HOME));
        // Checks both ways, so a container showing both tabs' text would fail.
        assertTrue(shown, !shown.contains(MainActivity.PROFILE));

        // The selected colour is read from the resource, so changing that resource does not break
        // the test.
        int selected = activity.getResources().getColor(R.color.tab_selected_textColor);
        assertEquals(selected, ((TextView) activity.findViewById(R.id.home_label)).getCurrentTextColor());
        assertTrue(selected != ((TextView) activity.findViewById(R.id.profile_label)).getCurrentTextColor());
        // getCreatedFromResId tells which drawable resource the ImageView was given. Home must use
        // the selected icon and profile the normal one.
        assertEquals(R.drawable.ico_home_selected,
                shadowOf(((ImageView) activity.findViewById(R.id.home_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_profile_normal,
                shadowOf(((ImageView) activity.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
    }

    private static String texts(View view) {
        // Any TextView subclass, such as a Button, counts. Invisible views are included too, so
        // hidden text still shows up.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // Views that are neither text nor group add nothing. Each child's text is appended in
        // child order, one line per TextView.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
