package com.example.administrator.feituapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.administrator.feituapp.activitys.ShowActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.pacs.PacsServer;

/** What the job tests share: the stand-in server, waiting for its answers, and signing in as the app does. */
public final class TestSupport {
    public static final String DOCTOR = "13800000001";
    public static final String UNAUTHENTICATED = "13800000002";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and brings it back to its seed. */
    public static void server() {
        PacsServer.start();
        PacsServer.reset();
    }

    /** Runs the main looper until the condition holds; the server's answers arrive from OkHttp's threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the login screen as a user would; returns the intent that opens the home screen. */
    public static Intent login(String mobile, String password) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) main.findViewById(R.id.pass_word)).setText(password);
        main.findViewById(R.id.login_ll).performClick();
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        if (!ShowActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            fail("login opened " + started[0].getComponent());
        }
        return started[0];
    }
}
