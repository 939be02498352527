/*
 * Robolectric tests of CaremaActivity, the image viewer, opened directly with the extras the
 * details screen sends once setUp has signed in and removed the unpacked image cache. Expected
 * pictures are worked out independently of the app's decoder. raw fetches an image's header JSON
 * and 7z-packed pixels with the app's Retrofit services and a plain OkHttp client, Raw.grey
 * applies the DICOM linear window, and assertWindowed compares every shown pixel within one grey
 * level. Tests drive the viewer by clicks, popups and built touch events. ReflectionHelpers
 * reaches into its private httpClient and GraffitiView fields, either to cut the network, to hold
 * and reorder downloads, or to read drawn shapes.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.bean.CloudSmartBean;
import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.callback.ApiService;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.MyBitmap;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.IntnetSeetingDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The image viewer (CaremaActivity) on the seeded series, as a doctor uses it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The hospital of the ST3001 and ST3002 series; raw always asks under this id, and the AI test
     * passes its own.
     */
    private static final String HOSPITAL = "10001301";

    @Before
    public void setUp() {
        TestSupport.server();
        // Signing in stores the token and ids in SPUtils, which both the viewer and raw read; the
        // returned intent is not needed here.
        TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        // the unpacked images of earlier tests would otherwise be shown from the cache
        TestSupport.delete(new File(Constants.SDJSon));
    }

    @Test
    public void ctImageOpensWithTheHeadersWindow() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        assertEquals("WW: 400", TestSupport.text(a, R.id.window_width_tv));
        assertEquals("WL: 40", TestSupport.text(a, R.id.windowcenter_tv));
        assertEquals("Im:1/5", TestSupport.text(a, R.id.detectortilt_tv));
        assertEquals("王芳", TestSupport.text(a, R.id.name_camer_tv));
        // The zoom the viewer first shows for this series; the pinch test expects it to double.
        assertEquals("Zoom 500 %", TestSupport.text(a, R.id.zoom_photo_tv));
        Raw raw = raw("SE3001-1", "4001", "ST3001", 0);
        // With no preset chosen, the shown image must be windowed by the center and width from the
        // image's own header.
        assertWindowed(raw, raw.center, raw.width, TestSupport.shown(a));
        // The shown image is also written to target/viewer-ct.png; nothing in the test reads the
        // file back.
        try (FileOutputStream out = new FileOutputStream("target/viewer-ct.png")) {
            TestSupport.shown(a).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void presetAndDragChangeTheWindow() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        Raw raw = raw("SE3001-1", "4001", "ST3001", 0);
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_80); // 骨窗
        assertEquals("WW: 1500", TestSupport.text(a, R.id.window_width_tv));
        assertEquals("WL: 300", TestSupport.text(a, R.id.windowcenter_tv));
        // The preset alone must redraw the image, with center 300 and width 1500 applied to the
        // same stored pixels.
        assertWindowed(raw, 300, 1500, TestSupport.shown(a));

        // after 骨窗 the presets open again at once
        a.findViewById(R.id.tv_preinstall).performClick();
        // The popup must open again on the first click after a preset was picked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        TestSupport.clickInPopup(R.id.tv_640); // 肺窗
        assertWindowed(raw, -400, 1500, TestSupport.shown(a));

        // a drag of 250 px right and 125 px down moves the window by 20 and 10 steps
        int step = (raw.largest - raw.smallest) / a.getResources().getDisplayMetrics().heightPixels;
        View image = a.findViewById(R.id.graffiti_container_float);
        // From (50, 100) to (300, 225) is 250 px right and 125 px down, reached in two moves.
        TestSupport.touch(image, MotionEvent.ACTION_DOWN, 50, 100);
        TestSupport.touch(image, MotionEvent.ACTION_MOVE, 150, 150);
        TestSupport.touch(image, MotionEvent.ACTION_MOVE, 300, 225);
        TestSupport.touch(image, MotionEvent.ACTION_UP, 300, 225);
        assertEquals("WW: " + (1500 + 20 * step), TestSupport.text(a, R.id.window_width_tv));
        assertEquals("WL: " + (-400 + 10 * step), TestSupport.text(a, R.id.windowcenter_tv));
        assertWindowed(raw, -400 + 10 * step, 1500 + 20 * step, TestSupport.shown(a));
        // The dragged width is also saved in SPUtils under "WW".
        assertEquals(1500 + 20 * step, SPUtils.get("WW", 0));
    }

    @Test
    public void monochrome1IsShownInverted() throws Exception {
        CaremaActivity a = open("SE3002-1", "4003", "ST3002", HOSPITAL, null);
        // This MONOCHROME1 image opens with its header's width of 4096.
        assertEquals("WW: 4096", TestSupport.text(a, R.id.window_width_tv));
        Raw raw = raw("SE3002-1", "4003", "ST3002", 0);
        assertEquals("MONOCHROME1", raw.photometric);
        // assertWindowed inverts the expected grey itself for MONOCHROME1, so this checks that the
        // viewer shows low values bright.
        assertWindowed(raw, raw.center, raw.width, TestSupport.shown(a));
    }

    @Test
    public void pagesToTheNextAndPreviousImageAndReopensFromTheCache() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        a.findViewById(R.id.nextpage_iv).performClick();
        awaitImage(a, "Im:2/5");
        Raw second = raw("SE3001-1", "4001", "ST3001", 1);
        assertWindowed(second, second.center, second.width, TestSupport.shown(a));
        a.findViewById(R.id.previous_iv).performClick();
        awaitImage(a, "Im:1/5");
        Raw first = raw("SE3001-1", "4001", "ST3001", 0);
        assertWindowed(first, first.center, first.width, TestSupport.shown(a));

        // both images are unpacked now: the series opens again from them, without a progress bar left over
        CaremaActivity again = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        assertWindowed(first, first.center, first.width, TestSupport.shown(again));
    }

    @Test
    public void aTapKeepsThePresetForTheNextImage() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_20); // 腹窗
        View image = a.findViewById(R.id.graffiti_container_float);
        // A down and an up at one point, with no move, is a tap that must leave the preset window
        // unchanged.
        TestSupport.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        TestSupport.touch(image, MotionEvent.ACTION_UP, 100, 100);
        a.findViewById(R.id.nextpage_iv).performClick();
        awaitImage(a, "Im:2/5");
        assertEquals("WL: 60", TestSupport.text(a, R.id.windowcenter_tv));
        // The kept preset must be applied to image 2's own stored pixels, with center 60 and width
        // 400.
        assertWindowed(raw("SE3001-1", "4001", "ST3001", 1), 60, 400, TestSupport.shown(a));
    }

    @Test
    public void aDownloadThatFailsIsToldAndLoadsAgainOnSure() {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        // The working client is kept so the retry after the dialog can reach the server again.
        OkHttpClient working = ReflectionHelpers.getField(a, "httpClient");
        // A DNS that always throws makes every call fail before it connects.
        OkHttpClient offline = new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build();
        ReflectionHelpers.setField(a, "httpClient", offline);
        a.findViewById(R.id.nextpage_iv).performClick();
        // the header json and the pixels both fail; the second failure is handled too
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof IntnetSeetingDialog
                && offline.dispatcher().runningCallsCount() == 0);
        // Idling runs whatever that second failure posted before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.progress_photo).getVisibility());
        assertTrue(a.findViewById(R.id.nextpage_iv).isClickable() && a.findViewById(R.id.previous_iv).isClickable());

        // The client is restored before the dialog's confirm button is pressed, so the reload it
        // starts can succeed.
        ReflectionHelpers.setField(a, "httpClient", working);
        told.findViewById(R.id.dialog_sure).performClick();
        awaitImage(a, "Im:2/5");
    }

    @Test
    public void aSeekWhileAnImageDownloadsShowsTheChosenImage() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        // the viewer's downloads wait here and run when and in the order the test says
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // execute only records a call and never runs it, so nothing reaches the server until the
        // test runs an entry by index.
        ExecutorService holding = new AbstractExecutorService() {
            public void execute(Runnable command) { held.add(command); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return held; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        };
        ReflectionHelpers.setField(a, "httpClient", new OkHttpClient.Builder().dispatcher(new Dispatcher(holding)).build());
        a.findViewById(R.id.nextpage_iv).performClick();
        // Index 0 is image 2's header JSON and index 1 its pixels, in the order the viewer queues
        // them.
        TestSupport.await(() -> held.size() == 2); // image 2's header json, then its pixels
        held.get(1).run();
        // Idling delivers what the pixel callback posted before the seek.
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar bar = a.findViewById(R.id.progress_bar);
        bar.setProgress(60); // image 3
        // setProgress does not call the listener's stop callback, so the test calls it directly,
        // as a released thumb would.
        a.onStopTrackingTouch(bar);
        TestSupport.await(() -> held.size() == 4);
        held.get(3).run(); // image 3's pixels
        // Image 2's header answers after image 3's pixels; the viewer must still end up showing
        // image 3, windowed by image 3's own header.
        held.get(0).run(); // image 2's header json, late
        held.get(2).run(); // image 3's header json
        awaitImage(a, "Im:3/5");
        Raw third = raw("SE3001-1", "4001", "ST3001", 2);
        assertWindowed(third, third.center, third.width, TestSupport.shown(a));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rgb24DataMakesAnOpaqueBitmap() {
        // Six bytes make two pixels of three bytes each, one row two wide; both pixels must come
        // out fully opaque.
        Bitmap bitmap = MyBitmap.createMyBitmap(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 2, 1);
        assertEquals(0xFF, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0xFF, Color.alpha(bitmap.getPixel(1, 0)));
    }

    @Test
    public void inverseInvertsTheShownImage() throws Exception {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        Raw raw = raw("SE3001-1", "4001", "ST3001", 0);
        a.findViewById(R.id.tv_preinstall).performClick();
        TestSupport.clickInPopup(R.id.tv_inverse);
        // After the inverse preset, the label and rotate buttons must still take clicks.
        assertTrue(a.findViewById(R.id.tv_label).isClickable() && a.findViewById(R.id.tv_conver).isClickable());
        Bitmap shown = TestSupport.shown(a);
        for (int i = 0; i < raw.stored.length; i++) {
            // Each shown blue channel must be 255 minus the header-windowed grey, allowing one
            // level for rounding.
            assertEquals("pixel " + i, 255 - raw.grey(i, raw.center, raw.width), shown.getPixel(i % raw.cols, i / raw.cols) & 0xff, 1);
        }
    }

    @Test
    public void rotatesBothWaysAndKeepsTheTurnOnTheNextImage() {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        // The view is kept so its rotation can be read after paging and reset.
        GraffitiView view = TestSupport.graffiti(a);
        a.findViewById(R.id.tv_conver).performClick();
        TestSupport.clickInPopup(R.id.clockwise_ll);
        assertEquals(90, view.getRotateDegree());
        // turned sums the rotation matrices the bitmap was made through, since Robolectric keeps
        // those rather than turned pixels.
        assertEquals(90, TestSupport.turned(TestSupport.shown(a)));

        a.findViewById(R.id.nextpage_iv).performClick();
        awaitImage(a, "Im:2/5");
        // The turn made on image 1 must also apply to image 2's bitmap.
        assertEquals(90, TestSupport.turned(TestSupport.shown(a)));

        // 复位 shows the image unturned again
        a.findViewById(R.id.tv_camea_cancel).performClick();
        a.findViewById(R.id.imageView15).performClick();
        assertEquals(0, view.getRotateDegree());
        assertEquals(0, TestSupport.turned(TestSupport.shown(a)));

        a.findViewById(R.id.tv_conver).performClick();
        TestSupport.clickInPopup(R.id.unclockwise_ll);
        // One counterclockwise turn from 0 reads 270, since both the view and turned report
        // degrees from 0 to 359.
        assertEquals(270, view.getRotateDegree());
        assertEquals(270, TestSupport.turned(TestSupport.shown(a)));
    }

    @Test
    public void optionButtonOpensAndCloses() {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        RadioButton option = a.findViewById(R.id.tv_option);
        option.performClick();
        assertTrue(option.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_camea_cancel).getVisibility());
        option.performClick();
        assertFalse(option.isChecked());
    }

    @Test
    public void pinchZoomsAndDrawnShapesAreClearedByReset() {
        CaremaActivity a = open("SE3001-1", "4001", "ST3001", HOSPITAL, null);
        View image = a.findViewById(R.id.graffiti_container_float);
        // Fingers 100 px apart at x 100 and 200 spread to 200 px apart at x 50 and 250, twice the
        // distance. That gives scale 2, so the zoom text goes from 500 to 1000.
        pinch(image, 100, 200, 50, 250);
        assertEquals(2f, TestSupport.graffiti(a).getScale(), 0.01f);
        assertEquals("Zoom 1000 %", TestSupport.text(a, R.id.zoom_photo_tv));

        // in the measuring tool a drag draws a line instead of changing the window
        a.findViewById(R.id.tv_label).performClick();
        a.findViewById(R.id.paint_length).performClick();
        TestSupport.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        TestSupport.touch(image, MotionEvent.ACTION_MOVE, 200, 150);
        TestSupport.touch(image, MotionEvent.ACTION_UP, 200, 150);
        // In the measuring tool the drag leaves the window width at its opening 400.
        assertEquals("WW: 400", TestSupport.text(a, R.id.window_width_tv));
        // A single drag must leave exactly one shape on GraffitiView's item stack.
        assertEquals(1, shapes(a).size());

        a.findViewById(R.id.tv_camea_cancel).performClick();
        a.findViewById(R.id.imageView15).performClick();
        assertEquals(0, shapes(a).size());
        // The zoom text expected after reset has no space before the percent sign.
        assertEquals("Zoom 500%", TestSupport.text(a, R.id.zoom_photo_tv));
    }

    @Test
    public void aiFindingsAreToldAndMarkedOnTheirImages() throws Exception {
        // the extras CheckInfoActivity sends for a series with AI findings
        String url = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(ApiService.class)
                .getCloudSmartJson("ST3301", "V2.2", CommonUtils.getToken()).execute().body().getResult();
        CloudSmartBean.SeriesBean smart = new Gson().fromJson(get(url), CloudSmartBean.class).getSeries().get(0);
        String conclusion = smart.getInstance().get(0).getFinding().get(0).getConclusion();
        // The conclusion is stored under "yunzhiinfo" before the viewer opens; the text checked
        // below is this same string.
        SPUtils.put("yunzhiinfo", conclusion);
        // The AI study belongs to another hospital, so its id is passed instead of HOSPITAL.
        CaremaActivity a = open("SE3301-1", "4301", "ST3301", "10001212", smart);

        // Four seconds of looper time let the analysis display run before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(conclusion, TestSupport.text(a, R.id.cTextView));
        // the first image has no finding: 查看结果 closes the analysis without marking anything
        a.findViewById(R.id.look_ai_photo_bt).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.cls_anim_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cls_ai_tv).getVisibility());

        a.findViewById(R.id.nextpage_iv).performClick();
        awaitImage(a, "Im:2/5");
        a.findViewById(R.id.cls_ai_tv).performClick();
        // The findings text is the conclusion followed by "\n\r".
        assertEquals(conclusion + "\n\r", TestSupport.text(a, R.id.cls_info_tv));
        // A set mSmartPath on the GraffitiView means a finding was marked on image 2.
        assertNotNull(ReflectionHelpers.getField(TestSupport.graffiti(a), "mSmartPath"));

        // hiding the findings of a turned image keeps it turned
        a.findViewById(R.id.tv_conver).performClick();
        TestSupport.clickInPopup(R.id.clockwise_ll);
        a.findViewById(R.id.cls_ai_tv).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.cls_info_tv).getVisibility());
        // Hiding the findings redraws the image, and it must still be turned 90 degrees.
        assertEquals(90, TestSupport.turned(TestSupport.shown(a)));
    }

    // ---- steps

    /** Opens a series with the extras CheckInfoActivity puts in for a tapped series row, and waits for the image. */
    private static CaremaActivity open(String seriesId, String id, String studyId, String hospitalId, CloudSmartBean.SeriesBean smart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaremaActivity.class);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("iD", id);
        intent.putExtra("studyId", studyId);
        intent.putExtra("hospitalId", hospitalId);
        // The ossKey is "ICON" plus the seriesId, the same form the details screen's icon tags
        // use.
        intent.putExtra("ossKey", "ICON" + seriesId);
        if (smart != null) {
            intent.putExtra("cloudsmart", smart);
        }
        CaremaActivity a = Robolectric.buildActivity(CaremaActivity.class, intent).setup().get();
        // Matching "Im:1/" without a count works for a series of any length.
        awaitImage(a, "Im:1/");
        return a;
    }

    private static void awaitImage(CaremaActivity a, String label) {
        // All three must hold: a GraffitiView in the container, the counter showing the label, and
        // the progress bar gone.
        TestSupport.await(() -> TestSupport.graffiti(a) != null && TestSupport.text(a, R.id.detectortilt_tv).startsWith(label)
                && a.findViewById(R.id.progress_photo).getVisibility() == View.GONE);
    }

    private static List<?> shapes(CaremaActivity a) {
        // mItemStack is the GraffitiView's list of drawn shapes.
        return ReflectionHelpers.getField(TestSupport.graffiti(a), "mItemStack");
    }

    /** Two fingers at y 160, from x1 and x2 apart to x1' and x2'. */
    private static void pinch(View view, float x1, float x2, float toX1, float toX2) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids are 0 and 1; PointerProperties starts with id 0, so only the second needs
        // setting.
        ids[1].id = 1;
        at[0].x = x1;
        at[1].x = x2;
        at[0].y = at[1].y = 160;
        // The pointer index 1, shifted into the action, marks the second finger going down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // One finger down, a second down, both move, the second up, then the first up: a full
        // pinch.
        fingers(view, MotionEvent.ACTION_DOWN, 1, ids, at);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at);
        at[0].x = toX1;
        at[1].x = toX2;
        fingers(view, MotionEvent.ACTION_MOVE, 2, ids, at);
        fingers(view, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at);
        fingers(view, MotionEvent.ACTION_UP, 1, ids, at);
    }

    private static void fingers(View view, int action, int count, MotionEvent.PointerProperties[] ids, MotionEvent.PointerCoords[] at) {
        long now = SystemClock.uptimeMillis();
        // Besides the pointer arrays, the call passes zero meta and button state, precision 1 on
        // both axes, and zero device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertWindowed(Raw raw, double center, double width, Bitmap shown) {
        assertEquals(raw.cols, shown.getWidth());
        assertEquals(raw.rows, shown.getHeight());
        // Every pixel's blue channel must lie within one level of the expected grey.
        for (int i = 0; i < raw.stored.length; i++) {
            int grey = raw.grey(i, center, width);
            if ("MONOCHROME1".equals(raw.photometric)) {
                grey = 255 - grey;
            }
            int pixel = shown.getPixel(i % raw.cols, i / raw.cols);
            assertEquals("pixel " + i, grey, pixel & 0xff, 1);
            // Red must equal blue, so the shown pixel is grey rather than tinted.
            assertEquals("pixel " + i + " is grey", pixel & 0xff, (pixel >> 16) & 0xff);
        }
    }

    // ---- the image as the server has it, read here without the app's decoder

    /** Pixel data and the header values that window it. */
    private static class Raw {
        /**
         * smallest and largest are read from the header and used by the drag test to size one
         * window step.
         */
        int rows, cols, smallest, largest;
        /**
         * slope starts at 1 and intercept at 0, so a header without rescale tags leaves stored
         * values unchanged.
         */
        double center, width, slope = 1, intercept;
        String photometric;
        int[] stored;

        /** DICOM's linear VOI function on the modality value of pixel i. */
        int grey(int i, double c, double w) {
            double x = stored[i] * slope + intercept;
            // For c = 40 and w = 400, values at or below 40 − 0.5 − 199.5 = −160 give 0, and
            // values above 239 give 255.
            if (x <= c - 0.5 - (w - 1) / 2) {
                return 0;
            }
            if (x > c - 0.5 + (w - 1) / 2) {
                return 255;
            }
            // For c = 40, w = 400 and x = 40: ((40 − 39.5) / 399 + 0.5) × 255 ≈ 127.8, rounded to
            // 128.
            return (int) Math.round(((x - (c - 0.5)) / (w - 1) + 0.5) * 255);
        }
    }

    /** Image {@code index} of a series: the addresses instance/new gives, the header json and the 7z-packed pixels. */
    private static Raw raw(String seriesId, String id, String studyId, int index) throws IOException {
        String token = CommonUtils.getToken();
        ImaBean.ResultBean.ObjListBean image = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(PatSeriesCallBack.class)
                .getImageInfoData(seriesId, id, HOSPITAL, "V2.2", token).execute().body().getResult().getObjList().get(index);
        // The address call yields two URLs for the image: the header JSON and the packed pixel
        // data.
        ImageUrl.ResultBean.ObjListBean urls = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(ReportCallBacK.class)
                .getImageUrl(image.getImageId(), "2,3", studyId, seriesId, Contanst.cloudFlag, image.getRawKey(), HOSPITAL, "V2.2", token)
                .execute().body().getResult().getObjList().get(0);
        Raw raw = new Raw();
        // The header JSON is a list whose first entry's data-set holds elements, each with its tag
        // under "@tag" and its value under "#text".
        for (Object o : JSON.parseObject(get(urls.getJson())).getJSONArray("list").getJSONObject(0)
                .getJSONObject("data-set").getJSONArray("element")) {
            JSONObject e = (JSONObject) o;
            String value = e.getString("#text");
            switch (e.getString("@tag")) {
                case "00280010": raw.rows = Integer.parseInt(value); break;
                case "00280011": raw.cols = Integer.parseInt(value); break;
                case "00280004": raw.photometric = value; break;
                case "00280106": raw.smallest = Integer.parseInt(value); break;
                case "00280107": raw.largest = Integer.parseInt(value); break;
                // Multi-valued DICOM strings are split on a backslash (the regex escapes a single
                // one), and only the first value is used.
                case "00281050": raw.center = Double.parseDouble(value.split("\\\\")[0]); break;
                case "00281051": raw.width = Double.parseDouble(value.split("\\\\")[0]); break;
                case "00281052": raw.intercept = Double.parseDouble(value); break;
                case "00281053": raw.slope = Double.parseDouble(value); break;
                default: break;
            }
        }
        // The pixel data is downloaded without the app and the first entry of the 7z pack is
        // taken.
        byte[] pixels = TestSupport.unpack(TestSupport.bytes(urls.getRaw()));
        raw.stored = new int[raw.rows * raw.cols];
        for (int i = 0; i < raw.stored.length; i++) {
            // Each stored value is two unsigned bytes, low byte first; for example, bytes 0x2C and
            // 0x01 give 300.
            raw.stored[i] = (pixels[2 * i] & 0xff) | (pixels[2 * i + 1] & 0xff) << 8;
        }
        return raw;
    }

    private static String get(String url) throws IOException {
        // The body is decoded as UTF-8 text, the form both header JSON and AI JSON are parsed
        // from.
        return new String(TestSupport.bytes(url), "UTF-8");
    }
}
