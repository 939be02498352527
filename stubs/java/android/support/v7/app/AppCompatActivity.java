/*
 * Stand-in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7 is not served here).
 * It stands on the framework Activity: the support action bar wraps the theme's action bar (null when the
 * theme has none, as the support library answers), and the support fragment manager wraps the framework one.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /**
     * This makes a new wrapper on each call, unlike the support library, which returns the same
     * manager every time.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
