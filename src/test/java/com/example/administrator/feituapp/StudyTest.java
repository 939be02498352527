/*
 * Robolectric tests of the study details screen, reached the way a doctor reaches it. Each test
 * signs in, waits for the home screen's study list and taps a study row through open, then drives
 * CheckInfoActivity against the server that setUp resets before every test. Answers come in on
 * OkHttp's threads, so every check on loaded data polls through TestSupport.await, which idles the
 * main looper between tries. Screens that a tap starts are read back as intents and, where the
 * test goes on, built from that intent. Follow state is checked against the server itself through
 * followed, as well as on screen.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.CheckDetalActivity;
import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.SmartFilmActivity;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @Before
    public void setUp() {
        // Bringing the server back to its seed keeps follows made by an earlier test from leaking
        // into this one.
        TestSupport.server();
    }

    /** On a phone-sized screen: on Robolectric's default 320x470dp the page leaves the series list no height. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void detailsShowSeriesIconsAndReport() {
        // open signs in again and builds a fresh home screen, so each test starts from the login
        // step.
        CheckInfoActivity info = open("ST3001");
        assertEquals("王芳", TestSupport.text(info, R.id.name_chech_tv));
        assertEquals("CT3001", TestSupport.text(info, R.id.check_infocon_tv));
        ListView series = (ListView) info.findViewById(R.id.screen_lv);
        ListView reports = (ListView) info.findViewById(R.id.check_report_lv);
        // frames pass while the answers come, as on a device: the rows are laid out before their icons
        // arrive (the icon of a row not laid out is dropped)
        TestSupport.await(() -> {
            // idleFor moves the clock 20 ms on each try, so posted frames and delayed tasks run as
            // well as ready messages; a plain idle would leave them waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return series.getAdapter() != null && reports.getAdapter() != null;
        });
        assertEquals("2 序列 共 8张", TestSupport.text(info.findViewById(R.id.info_came_head), R.id.textView7));
        // A null convertView makes the adapter build a fresh row, separate from the rows the list
        // has laid out.
        View row = series.getAdapter().getView(0, null, series);
        assertEquals("胸部平扫 5mm", TestSupport.text(row, R.id.textView10));
        assertEquals("共5张", TestSupport.text(row, R.id.textView13));
        // The fresh row holds the placeholder, while the icon lands on the laid-out row tagged
        // "ICON" plus its seriesId. The wait below therefore compares bitmap identity with this
        // placeholder.
        Bitmap placeholder = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView6)).getDrawable()).getBitmap();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ImageView icon = (ImageView) series.findViewWithTag("ICONSE3001-1");
            return icon != null && ((BitmapDrawable) icon.getDrawable()).getBitmap() != placeholder;
        });
        // Position 1 is the second series, so the started viewer intent must carry SE3001-2 and
        // the ossKey built from it.
        series.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(CaremaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("SE3001-2", viewer.getStringExtra("seriesId"));
        assertEquals("ICONSE3001-2", viewer.getStringExtra("ossKey"));

        // the film row opens both PDFs once their addresses have come
        View films = info.findViewById(R.id.smart_film_rl_1);
        // The list is cleared on every try, so a repeated click replaces the URLs instead of
        // appending them twice.
        ArrayList<String> pdfs = new ArrayList<>();
        TestSupport.await(() -> {
            // While the row is visible, each try clicks it and reads the SmartFilmActivity intent
            // again. The wait ends only once that intent lists two PDF URLs.
            if (films.getVisibility() == View.VISIBLE) {
                films.performClick();
                Intent intent = shadowOf(info).getNextStartedActivity();
                assertEquals(SmartFilmActivity.class.getName(), intent.getComponent().getClassName());
                pdfs.clear();
                pdfs.addAll(intent.getStringArrayListExtra("pdfUrl"));
            }
            return pdfs.size() == 2;
        });

        assertEquals("1 份报告", TestSupport.text(info.findViewById(R.id.check_report_header), R.id.textView7));
        assertEquals("检查的部位:胸部", TestSupport.text(reports.getAdapter().getView(0, null, reports), R.id.textView8));
        reports.performItemClick(null, 0, 0);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(CheckDetalActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is built from the exact intent the report row started.
        Activity detail = Robolectric.buildActivity(CheckDetalActivity.class, intent).setup().get();
        // The wait compares against the layout's placeholder text, so it ends on the first text
        // that comes from the answer.
        TestSupport.await(() -> !"无".equals(TestSupport.text(detail, R.id.iv_inforem))); // the layout's text until the answer
        assertEquals("右肺上叶磨玻璃结节，建议3个月后复查。", TestSupport.text(detail, R.id.iv_inforem));
        assertTrue(TestSupport.text(detail, R.id.iv_infoSee).startsWith("双肺纹理清晰"));
    }

    /** Fixed: a "check" extra left the study unread, and a series without a report crashed its detail screen. */
    @Test
    public void checkExtraStillLoadsTheStudyAndAReportlessSeriesSaysSo() {
        // This copies the intent that open used for the study and adds the "check" extra, then
        // builds a second details screen from the copy.
        CheckInfoActivity info = Robolectric.buildActivity(CheckInfoActivity.class,
                new Intent(open("ST3001").getIntent()).putExtra("check", "1")).setup().get();
        ListView reports = (ListView) info.findViewById(R.id.check_report_lv);
        // An adapter on the report list shows that the study was loaded despite the extra.
        TestSupport.await(() -> reports.getAdapter() != null);
        reports.performItemClick(null, 0, 0);
        // the second series of ST3001 has no report
        Robolectric.buildActivity(CheckDetalActivity.class,
                TestSupport.started(info, CheckDetalActivity.class).putExtra("seriesId", "SE3001-2")).setup();
        // Passing needs a toast rather than a crash while the screen loads.
        TestSupport.await(() -> "暂无检查数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followingAndUnfollowing() {
        CheckInfoActivity info = open("ST3001");
        // The follow control is a CheckBox, so each click flips it and the label must follow
        // without waiting for the server.
        CheckBox follow = (CheckBox) info.findViewById(R.id.share_iv);
        follow.performClick();
        assertEquals("已关注", TestSupport.text(info, R.id.fav_text_tv));
        // followed returns the raw JSON answer, so a substring test on the studyId pair is enough
        // to see the study listed or gone.
        TestSupport.await(() -> followed().contains("\"studyId\":\"ST3001\""));
        follow.performClick();
        assertEquals("未关注", TestSupport.text(info, R.id.fav_text_tv));
        TestSupport.await(() -> !followed().contains("\"studyId\":\"ST3001\""));
    }

    @Test
    public void qrCodeAndCopiedLinkAreTheStudyLink() throws Exception {
        CheckInfoActivity info = open("ST3001");
        // The QR image is read back from the ImageView's bitmap and decoded with ZXing,
        // independently of how the app made it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.seond_iv)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // hsStudyId@hospitalId@year and month of the check
        String month = TestSupport.text(info, R.id.check_content_timetv).substring(0, 7).replace("-", "");
        assertEquals("http://app.filmshare.example/QR/index.html?key=HS3001@10001301@" + month, link);

        info.findViewById(R.id.share_bt).performClick();
        // The share popup is the latest PopupWindow of the application, not of the activity.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.text_copy_the_link).performClick();
        // Copying the link has to close the popup as well as fill the clipboard.
        assertFalse(share.isShowing());
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }

    // ---- steps

    /** Signs in, waits for the study list of the home screen and opens the study from its row. */
    private static CheckInfoActivity open(String studyId) {
        // login returns the intent that opens ShowActivity; building it from that intent carries
        // whatever the login screen put in.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        // PullToRefreshListView wraps the ListView that holds the adapter, so rows are read and
        // tapped through getRefreshableView.
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.cloud_pacs_lv)).getRefreshableView();
        TestSupport.tapStudy(list, studyId);
        Intent intent = shadowOf(show).getNextStartedActivity();
        // Anything other than CheckInfoActivity fails here, before the caller touches the screen.
        assertEquals(CheckInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckInfoActivity.class, intent).setup().get();
    }

    /** The signed-in doctor's followed studies of the own hospital, as studies/queryfavor answers. */
    private static String followed() throws Exception {
        // The user and hospital ids come from SPUtils as sign-in stored them; an empty string
        // stands in if either is missing.
        Map<String, String> query = new HashMap<>();
        query.put("userId", (String) SPUtils.get("id", ""));
        query.put("hospitalId", (String) SPUtils.get("ownHospitalId", ""));
        query.put("version", "V2.2");
        query.put("start", "0");
        // The call runs synchronously on the test thread with the signed-in token, and the body's
        // text is returned unparsed.
        return RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(FavoriteCallBack.class)
                .getFavListData(query, CommonUtils.getToken()).execute().body().string();
    }
}
