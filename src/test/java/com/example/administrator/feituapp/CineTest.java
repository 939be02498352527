/*
 * Robolectric tests of the multi-frame player, run against the stub server that
 * TestSupport.server() starts, signed in as the test doctor. Each test reaches the player as a
 * user would. open() builds the image viewer, waits for its image, taps the multi-frame button and
 * builds the player from the intent the viewer recorded. Pixel assertions fetch the same frame
 * from the server through frame(), unpack it and compare it with the shown bitmap, allowing a
 * difference of 1 per pixel. The label reads "Im:n/4" with n counted from 1, while frame indices
 * passed to frame() start at 0.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.MultiFramePlayActivity;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.RetrofitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

/** Cine play of a multi-frame image (MultiFramePlayActivity), opened from the viewer as a doctor does. */
@RunWith(RobolectricTestRunner.class)
public class CineTest {

    /**
     * Sent to the viewer as its hospital extra and again in every frame() request, so the app and
     * the assertions ask the server for the same hospital's data.
     */
    private static final String HOSPITAL = "10001301";
    /** the 4-frame ultrasound image of the seed */
    private static final String RAW_KEY = "RAWSE3003-1-1";

    @Before
    public void setUp() {
        // The server must run before login, which calls it for the token that frame() and the
        // app's requests use.
        TestSupport.server();
        TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        // Deleting the unpacked-json folder makes every test rely on the viewer creating it
        // afresh, which open() waits for, rather than on a folder left by an earlier test.
        TestSupport.delete(new File(Constants.SDJSon));
    }

    @Test
    public void playsTheFramesInTurn() throws Exception {
        MultiFramePlayActivity a = open();
        // Opening shows the first of four frames, which is index 0 for assertShows.
        assertEquals("Im:1/4", TestSupport.text(a, R.id.detectortilt_tv));
        assertShows(0, TestSupport.shown(a));
        // The play button starts the cine; each awaitFrame then waits for the next frame to be
        // labelled and its loading spinner to close.
        a.findViewById(R.id.pay_rb).performClick();
        awaitFrame(a, 2);
        assertShows(1, TestSupport.shown(a));
        awaitFrame(a, 3);
        assertShows(2, TestSupport.shown(a));
        // while playing, paging stays locked also after a frame that had to be downloaded
        assertFalse(a.findViewById(R.id.nextpage_iv).isClickable());
        a.findViewById(R.id.pay_rb).performClick(); // stop
        // Stopping may come while a frame is still loading, so the test waits for the spinner to
        // close before checking that paging is unlocked again.
        TestSupport.await(() -> a.findViewById(R.id.progress_photo).getVisibility() == View.GONE);
        assertTrue(a.findViewById(R.id.nextpage_iv).isClickable());
    }

    @Test
    public void seekingShowsTheChosenFrame() throws Exception {
        MultiFramePlayActivity a = open();
        SeekBar bar = a.findViewById(R.id.progress_bar);
        // A touch at the last pixel of the bar, pressed and then released, moves the progress to
        // its end and so selects frame 4 (index 3); the touch at x 0 below selects frame 1.
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        awaitFrame(a, 4);
        assertShows(3, TestSupport.shown(a));
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f);
        awaitFrame(a, 1);
        assertShows(0, TestSupport.shown(a));
    }

    @Test
    public void inverseInvertsTheShownFrame() throws Exception {
        MultiFramePlayActivity a = open();
        // The preset button opens a popup in which the inverse entry is chosen.
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_inverse);
        // Choosing from the presets must leave the label and rotate tools usable.
        assertTrue(a.findViewById(R.id.tv_label).isClickable() && a.findViewById(R.id.tv_conver).isClickable());
        byte[] stored = frame(0);
        for (int i = 0; i < stored.length; i++) {
            // In a 64-pixel-wide frame the flat index i lies at x = i % 64, y = i / 64, so i 130
            // is pixel (2, 2); a stored 16 must show as 255 - 16 = 239, give or take 1.
            assertEquals("pixel " + i, 255 - (stored[i] & 0xff), TestSupport.shown(a).getPixel(i % 64, i / 64) & 0xff, 1);
        }
        // Cancel in the same popup must also leave both tools usable.
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_cancel);
        assertTrue(a.findViewById(R.id.tv_label).isClickable() && a.findViewById(R.id.tv_conver).isClickable());
    }

    @Test
    public void presetsSetTheWindowAndATapKeepsItForTheNextFrame() throws Exception {
        MultiFramePlayActivity a = open();
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_80); // 80/160
        // For the first preset only the level label is checked.
        assertEquals("WL: 80", TestSupport.text(a, R.id.windowcenter_tv));
        // after 80/160 the presets open again at once
        a.findViewById(R.id.tv_preinstall).performClick();
        // The presets popup must be showing straight after this one tap.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        TestSupport.clickInPopup(R.id.tv_1280); // 1280/2560
        assertEquals("WL: 1280", TestSupport.text(a, R.id.windowcenter_tv));
        assertEquals("WW: 2560", TestSupport.text(a, R.id.window_width_tv));
        // The shown pixels, not just the labels, must follow the 1280/2560 window.
        assertWindowed(0, 1280, 2560, TestSupport.shown(a));

        // A tap on the image, then paging on: the chosen window must carry over to frame 2 (index
        // 1), in its labels and in its pixels.
        View image = a.findViewById(R.id.graffiti_container_float);
        TestSupport.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        TestSupport.touch(image, MotionEvent.ACTION_UP, 100, 100);
        a.findViewById(R.id.nextpage_iv).performClick();
        awaitFrame(a, 2);
        assertEquals("WL: 1280", TestSupport.text(a, R.id.windowcenter_tv));
        assertWindowed(1, 1280, 2560, TestSupport.shown(a));
    }

    @Test
    public void optionButtonOpensAndClosesAgainAfterCancel() {
        MultiFramePlayActivity a = open();
        // tv_option acts as a toggle, so two taps leave it unchecked; after a tap and the cancel
        // button, one more tap must check it again and show cancel, so cancel has to leave the
        // button ready to open.
        RadioButton option = a.findViewById(R.id.tv_option);
        option.performClick();
        option.performClick();
        assertFalse(option.isChecked());
        option.performClick();
        a.findViewById(R.id.tv_camea_cancel).performClick();
        option.performClick();
        assertTrue(option.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_camea_cancel).getVisibility());
    }

    @Test
    public void rotationIsKeptOnTheNextFrameAndUndoneByReset() {
        MultiFramePlayActivity a = open();
        // Clockwise in the rotate popup turns the shown bitmap 90 degrees, and paging keeps that
        // turn on frame 2.
        a.findViewById(R.id.tv_conver).performClick();
        TestSupport.clickInPopup(R.id.clockwise_ll);
        assertEquals(90, TestSupport.turned(TestSupport.shown(a)));
        a.findViewById(R.id.nextpage_iv).performClick();
        awaitFrame(a, 2);
        assertEquals(90, TestSupport.turned(TestSupport.shown(a)));

        // Cancel closes the tool; reset must then go back to frame 1 and clear the rotation both
        // on the drawing view and on the bitmap.
        a.findViewById(R.id.tv_camea_cancel).performClick();
        a.findViewById(R.id.imageView15).performClick(); // 复位
        assertEquals("Im:1/4", TestSupport.text(a, R.id.detectortilt_tv));
        assertEquals(0, TestSupport.graffiti(a).getRotateDegree());
        assertEquals(0, TestSupport.turned(TestSupport.shown(a)));
    }

    @Test
    public void aToolOpenedAgainAfterCancelKeepsOnePopup() {
        MultiFramePlayActivity a = open();
        // 旋转, 取消, 旋转: the choice closes the popup of the first tap
        TestSupport.tap(a.findViewById(R.id.tv_conver));
        // The popup of the first tap is kept so it can be checked after the choice made in the
        // second tap's popup.
        PopupWindow turn = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.tap(a.findViewById(R.id.tv_camea_cancel));
        TestSupport.tap(a.findViewById(R.id.tv_conver));
        TestSupport.clickInPopup(R.id.clockwise_ll);
        assertFalse(turn.isShowing());
        // 选项, 预设, 取消, 预设: so does the preset chosen
        TestSupport.tap(a.findViewById(R.id.tv_option));
        TestSupport.tap(a.findViewById(R.id.tv_preinstall));
        // The presets popup of the first tap is kept for the same check.
        PopupWindow presets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.tap(a.findViewById(R.id.tv_camea_cancel));
        TestSupport.tap(a.findViewById(R.id.tv_preinstall));
        TestSupport.clickInPopup(R.id.tv_80);
        assertFalse(presets.isShowing());
    }

    @Test
    public void aFailedDownloadIsToldAndPlaybackGoesOn() {
        MultiFramePlayActivity a = open();
        // the address of frame 2 cannot be asked for: nothing listens on port 1
        String api = Contanst.basMsesUrl;
        // Inserting port 1 after the host makes the frame-address request fail to connect while
        // the rest of the URL stays as it was.
        Contanst.basMsesUrl = api.replace(".example/", ".example:1/");
        try {
            a.findViewById(R.id.nextpage_iv).performClick();
            TestSupport.await(() -> "网络异常，请重新加载".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // basMsesUrl is static and read by frame() and by later tests, so it is put back even
            // when the wait fails.
            Contanst.basMsesUrl = api;
        }
        // After the failure the spinner is closed and paging is unlocked, so the user can try
        // again.
        assertEquals(View.GONE, a.findViewById(R.id.progress_photo).getVisibility());
        assertTrue(a.findViewById(R.id.nextpage_iv).isClickable());

        // playing, the file of frame 2 cannot be fetched: no host is found
        OkHttpClient http = ReflectionHelpers.getField(a, "httpClient");
        ReflectionHelpers.setField(a, "httpClient", new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build());
        // The toast count taken before playing lets the wait spot any new toast, whatever its
        // text.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.pay_rb).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
        // The original client is restored before waiting, so frame 3 can load and show that
        // playback went on past the frame that failed.
        ReflectionHelpers.setField(a, "httpClient", http);
        awaitFrame(a, 3);
    }

    // ---- steps

    /** Opens the ultrasound series in the viewer and taps 多帧播放; waits for the first frame. */
    private static MultiFramePlayActivity open() {
        // The extras name the series, image and study of the 4-frame ultrasound, so the viewer
        // loads that seed image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaremaActivity.class);
        intent.putExtra("seriesId", "SE3003-1");
        intent.putExtra("iD", "4004");
        intent.putExtra("studyId", "ST3003");
        intent.putExtra("hospitalId", HOSPITAL);
        intent.putExtra("ossKey", "ICONSE3003-1");
        // setup() takes the viewer through create, start and resume.
        CaremaActivity viewer = Robolectric.buildActivity(CaremaActivity.class, intent).setup().get();
        // as a doctor does, tap 多帧播放 once the viewer shows its image: unpacking that image makes the
        // folder (Constants.SDJSon, emptied by setUp) the cine screen writes its unpacked json to
        TestSupport.await(() -> viewer.findViewById(R.id.multiframe_play_rl).getVisibility() == View.VISIBLE
                && ((ViewGroup) viewer.findViewById(R.id.graffiti_container)).getChildCount() > 0
                && viewer.findViewById(R.id.progress_photo).getVisibility() == View.GONE);
        viewer.findViewById(R.id.multiframe_play_iv).performClick();
        // Robolectric records, but does not start, the activity the viewer asks for, so the player
        // is built from that intent here.
        Intent cine = shadowOf(viewer).getNextStartedActivity();
        MultiFramePlayActivity a = Robolectric.buildActivity(MultiFramePlayActivity.class, cine).setup().get();
        // Returning only once frame 1 is fully shown gives each test a settled starting state.
        awaitFrame(a, 1);
        return a;
    }

    private static void awaitFrame(MultiFramePlayActivity a, int frame) {
        // All three conditions are needed, because the label can change before the drawing view
        // holds the new bitmap or while the spinner is still up.
        TestSupport.await(() -> TestSupport.graffiti(a) != null && TestSupport.text(a, R.id.detectortilt_tv).equals("Im:" + frame + "/4")
                && a.findViewById(R.id.progress_photo).getVisibility() == View.GONE);
    }

    /** Frame n windowed at c/w: DICOM's linear VOI function (the ultrasound has no rescale). */
    private static void assertWindowed(int frame, double c, double w, Bitmap shown) throws IOException {
        byte[] stored = frame(frame);
        for (int i = 0; i < stored.length; i++) {
            int x = stored[i] & 0xff;
            // Worked for 1280/2560: the lower edge c - 0.5 - (w - 1) / 2 is 0, so only a stored 0
            // is forced to black; a stored 128 gives ((128 - 1279.5) / 2559 + 0.5) * 255 ≈ 12.76,
            // rounded 13, and 255 gives about 25.41, rounded 25.
            int grey = x <= c - 0.5 - (w - 1) / 2 ? 0 : x > c - 0.5 + (w - 1) / 2 ? 255
                    : (int) Math.round(((x - (c - 0.5)) / (w - 1) + 0.5) * 255);
            assertEquals("frame " + frame + " pixel " + i, grey, shown.getPixel(i % 64, i / 64) & 0xff, 1);
        }
    }

    /** The ultrasound frames are 8 bit, windowed 128/256: the grey of a pixel is its stored value. */
    private static void assertShows(int frame, Bitmap shown) throws IOException {
        byte[] stored = frame(frame);
        // The width check guards the i % 64 indexing of the loop below.
        assertEquals(64, shown.getWidth());
        for (int i = 0; i < stored.length; i++) {
            assertEquals("frame " + frame + " pixel " + i, stored[i] & 0xff, shown.getPixel(i % 64, i / 64) & 0xff, 1);
        }
    }

    /** Frame n as the server has it: the address instance/multiple gives, and its 7z pack. */
    private static byte[] frame(int n) throws IOException {
        // The address of frame n is asked for with RAW_KEY plus "." and n and the current login's
        // token, and the call runs synchronously on the test thread.
        String url = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(ReportCallBacK.class)
                .getMultRawData(RAW_KEY, RAW_KEY + "." + n, HOSPITAL, "V2.2", CommonUtils.getToken()).execute().body().getResult();
        // The bytes at that address are downloaded and unpacked into the raw pixels the assertions
        // compare against, so expected values come from the server and not from the app.
        return TestSupport.unpack(TestSupport.bytes(url));
    }
}
