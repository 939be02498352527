/*
 * Stand-in for the support library's android.support.v4.app.Fragment (the only served support-v4 lacks
 * getContext()). It is the framework fragment, so the framework's fragment manager runs its life cycle.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
