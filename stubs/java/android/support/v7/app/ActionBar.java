/*
 * Stand-in for the support library's android.support.v7.app.ActionBar (appcompat-v7 is not served here).
 * It wraps the framework action bar of the activity's theme; only the members the app calls.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public boolean isShowing() {
        return bar.isShowing();
    }

    public void hide() {
        bar.hide();
    }
}
