/*
 * Stand-in for the support library's android.support.v4.app.FragmentActivity. Glide 3 names this class in an
 * instanceof, so it must exist; the app's activities do not extend it.
 */
package android.support.v4.app;

/**
 * This stays empty, unlike the support library's FragmentActivity, which offers
 * getSupportFragmentManager() and its own fragment life cycle.
 */
public class FragmentActivity extends android.app.Activity {
}
