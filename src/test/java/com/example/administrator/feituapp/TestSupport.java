package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.RetrofitUtils;

import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.pacs.PacsServer;

/**
 * What the job tests share: the stand-in server, waiting for its answers, signing in as the app does,
 * and the steps and readings of screens that several tests take.
 */
public final class TestSupport {
    /**
     * The phone numbers and the password match the seeded accounts; UNAUTHENTICATED signs in to
     * something other than the home screen.
     */
    public static final String DOCTOR = "13800000001";
    public static final String UNAUTHENTICATED = "13800000002";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and brings it back to its seed. */
    public static void server() {
        // Calling start() again does nothing new; reset() is what gives each test a fresh seed.
        PacsServer.start();
        PacsServer.reset();
    }

    /** Runs the main looper until the condition holds; the server's answers arrive from OkHttp's threads. */
    public static void await(Callable<Boolean> condition) {
        // A 20 s deadline; in between, the main looper is drained and the thread sleeps 20 ms so
        // OkHttp's threads can deliver.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Boolean.TRUE.equals also treats a null result as "not yet".
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only checked exceptions of the condition are wrapped; an assertion failing inside it
            // is an Error and passes straight through.
            throw new AssertionError(e);
        }
        // The latest toast is usually the app's own reason for not getting there, such as a login
        // message.
        fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the login screen as a user would; returns the intent that opens the home screen. */
    public static Intent login(String mobile, String password) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) main.findViewById(R.id.pass_word)).setText(password);
        main.findViewById(R.id.login_ll).performClick();
        final Intent[] started = new Intent[1];
        // A one-slot array, because a lambda can only assign through an effectively final
        // reference.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        if (!ShowActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            fail("login opened " + started[0].getComponent());
        }
        return started[0];
    }

    /** Waits until no request is open and every answer (and the requests it made) has been handled. */
    public static void settle() {
        // The app's client is used because its dispatcher counts the app's own requests.
        OkHttpClient client = (OkHttpClient) RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).callFactory();
        do {
            // Handling an answer on the main looper can start new requests, so the loop repeats
            // until draining starts no more.
            await(() -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (client.dispatcher().runningCallsCount() > 0);
    }

    /** A tap reaches only a view that takes clicks. */
    public static void tap(View view) {
        // performClick alone would also fire on a hidden or disabled view; this keeps such a tap
        // from passing.
        assertTrue(view.isClickable() && view.isEnabled() && view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    /** The intent of the screen the activity has just started, which must be of the type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the activity has just started, with the intent it started it with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The text a view shows. */
    public static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** The text the view of the id shows on the screen. */
    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The text the view of the id shows within the parent (a list row, a header). */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The studyIds of the study rows a list shows. */
    public static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // With header rows, ListView.getAdapter() returns the wrapped adapter, so i counts them as
        // list positions do.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header and footer entries are not study beans and are skipped.
            if (item instanceof HosPitalList.ResultBean.ObjListBean) {
                ids.add(((HosPitalList.ResultBean.ObjListBean) item).getStudyId());
            }
        }
        return ids;
    }

    /** Waits until a study list shows the study and taps its row. */
    public static void tapStudy(ListView list, String studyId) {
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof HosPitalList.ResultBean.ObjListBean
                        && studyId.equals(((HosPitalList.ResultBean.ObjListBean) item).getStudyId())) {
                    // If the same study appears twice, the last matching row is the one tapped.
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // The index from the wrapped adapter is the position performItemClick expects; the id
        // passed is the same number.
        list.performItemClick(null, row[0], row[0]);
    }

    /** Taps the view of the id in the latest popup. */
    public static void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** One finger's touch event at x, y of the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer with metaState 0; the down time equals the event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events come from a pool and go back to it once dispatched.
        event.recycle();
    }

    /** The image view of a viewer or cine screen, or null before its image is shown. */
    public static GraffitiView graffiti(Activity a) {
        ViewGroup container = a.findViewById(R.id.graffiti_container);
        // The viewer puts its GraffitiView in as the only child once the first image is ready.
        return container.getChildCount() == 0 ? null : (GraffitiView) container.getChildAt(0);
    }

    /** The picture a viewer or cine screen shows now. */
    public static Bitmap shown(Activity a) {
        // Read from GraffitiView's private field, so renaming mBitmap breaks this.
        return ReflectionHelpers.getField(graffiti(a), "mBitmap");
    }

    /**
     * How far a bitmap is turned from the decoded image: the sum of the rotations it was made through.
     * Robolectric's bitmaps keep the source and matrix they were made from, not turned pixels.
     */
    public static int turned(Bitmap bitmap) {
        int degrees = 0;
        // Walks back along the bitmaps each was made from, adding one rotation for every matrix
        // found.
        for (Bitmap b = bitmap; b != null; b = shadowOf(b).getCreatedFromBitmap()) {
            Matrix matrix = shadowOf(b).getCreatedFromMatrix();
            if (matrix != null) {
                float[] v = {1, 0};
                // The unit x vector shows the matrix's rotation: 90° maps (1,0) to (0,1) and atan2
                // gives 90.
                matrix.mapVectors(v);
                degrees += Math.round(Math.toDegrees(Math.atan2(v[1], v[0])));
            }
        }
        // Brings the sum into 0..359: -90 becomes 270, and 450 becomes 90.
        return (degrees % 360 + 360) % 360;
    }

    /** What the server serves at the address, fetched without the app. */
    public static byte[] bytes(String url) throws IOException {
        // A fresh client, so none of the app's settings, interceptors or dispatcher are involved.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** The first file of a 7z pack. */
    public static byte[] unpack(byte[] archive) throws IOException {
        try (SevenZFile file = SevenZFile.builder().setSeekableByteChannel(new SeekableInMemoryByteChannel(archive)).get()) {
            // Only the first entry is read; any further entries in the pack are ignored.
            file.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read() returns -1 at the end of the entry; an empty entry yields an empty array.
            while ((n = file.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles() is null for a plain file or a missing path, so both simply fall through to
        // the delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, because File.delete leaves a directory that still has
                // contents.
                delete(child);
            }
        }
        // The result is ignored, so a file that cannot be deleted stays without any error.
        file.delete();
    }
}
