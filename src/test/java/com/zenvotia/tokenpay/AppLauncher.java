/*
 * Runs the app under Robolectric as a plain program. main executes the single launch test through
 * JUnitCore, prints the trace of each failure, and exits with 0 on success or 1 otherwise, so
 * scripts can check the exit code. launch finds the manifest's launcher activity, takes it through
 * setup, drains the main looper, and prints the application and activity class names followed by
 * the visible view tree.
 */
package com.zenvotia.tokenpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: the application named in the manifest is created, the
 * launcher activity is opened, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed: its certificate stands in here
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(app.getPackageName().getBytes())};
        // The launch intent comes from the manifest's launcher entry. Its class name is loaded
        // reflectively, which is why the cast is unchecked.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs work the activity posted to the main thread, so the printed tree reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("screen: " + activity.getClass().getName());
        // Starts at the content root, so the window decor above it is left out.
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids in the app's resource package (top byte 0x7f) are named. Framework ids and
        // generated ids are never looked up.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The alpha byte is masked off, so opaque black 0xFF000000 prints as #000000.
            line += " \"" + text.getText() + "\" " + String.format("#%06X", text.getCurrentTextColor() & 0xFFFFFF);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level is indented by two more spaces, so the nesting shows in the output.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
