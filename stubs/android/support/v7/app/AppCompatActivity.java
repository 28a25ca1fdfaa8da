/*
 * Stand-in for the support library's AppCompatActivity (served only as an AAR, which Maven can't put
 * on a class path): the framework's Activity, with the support FragmentManager over the framework's one.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
