/*
 * Covers the cloud-smart study list and the smart-film viewer of a signed-in doctor, against the
 * stub server. cloudSmart walks from the home screen to CloudSmartActivity. film then opens a
 * study from that list and polls CheckInfoActivity until its film row starts SmartFilmActivity
 * with the expected number of film URLs, and builds that viewer. Downloaded films are checked
 * under Constants.PDf as 0.pdf, 1.pdf and so on by position, which content reads back. Lists and
 * downloads fill in asynchronously, so waits go through TestSupport.await with a condition.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.CloudSmartActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.SmartFilmActivity;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.pdfview.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmartFilmTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void listShowsTheSmartHospitalsStudiesAndOpensOneAsSmart() {
        CloudSmartActivity smart = cloudSmart();
        // The pull-to-refresh wrapper holds the actual ListView, whose adapter also counts the
        // header and footer rows.
        ListView list = ((PullToRefreshListView) smart.findViewById(R.id.cloudsmart_head_list)).getRefreshableView();
        // header row, the two studies of the smart hospital, footer row
        TestSupport.await(() -> list.getAdapter().getCount() == 4);
        // Position 1 is the first study, because position 0 is the header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("冯雪", TestSupport.text(first, R.id.name_tv));
        // Only the age's format is fixed, not the number of years, so it is matched by pattern;
        // the text itself is the failure message.
        assertTrue(TestSupport.text(first, R.id.age_tv), TestSupport.text(first, R.id.age_tv).matches("女 / \\d+岁"));
        assertEquals("CT3301", TestSupport.text(first, R.id.checkNoFin_tv));
        assertEquals("云智影像示范中心", TestSupport.text(first, R.id.hospitalName_tv));
        assertEquals("韩冬", TestSupport.text(list.getAdapter().getView(2, null, list), R.id.name_tv));

        // Clicks position 1, the first study, as a user's tap would.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(smart).getNextStartedActivity();
        assertEquals(CheckInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("smart", intent.getStringExtra("smart"));
        // The default is -1, so reading 0 shows the extra was set.
        assertEquals(0, intent.getIntExtra("fouce", -1));
        // The study travels as the Serializable list bean, and its ids name the study and its
        // hospital.
        HosPitalList.ResultBean.ObjListBean patient = (HosPitalList.ResultBean.ObjListBean) intent.getSerializableExtra("patient");
        assertEquals("ST3301", patient.getStudyId());
        assertEquals("10001212", patient.getHospitalId());
    }

    @Test
    public void filmDownloadsAndTheButtonsTurnItsPages() throws Exception {
        // a film of an earlier visit is not shown in place of this study's
        new File(Constants.PDf).mkdirs();
        // An older 1.pdf is written first; if the viewer showed it, the check on the second film
        // below would fail.
        Files.write(new File(Constants.PDf + "1.pdf").toPath(), "%PDF earlier".getBytes(StandardCharsets.ISO_8859_1));
        SmartFilmActivity film = film("ST3301", 2);
        PDFView pdf = (PDFView) film.findViewById(R.id.pdfview);
        // The first film counts as ready once the view reports three pages.
        TestSupport.await(() -> pdf.getPageCount() == 3);
        // The first film is the one written to 0.pdf.
        assertTrue(content(0).startsWith("%PDF"));
        // the label reads current/total
        assertEquals("1/2", TestSupport.text(film, R.id.smart_num_tv));
        // a tap with no film before (or after, below) must leave the buttons working
        film.findViewById(R.id.up_smart_iv).performClick();
        // Up on the first film leaves the label unchanged.
        assertEquals("1/2", TestSupport.text(film, R.id.smart_num_tv));

        // Moving off the first page lets the test show that the next film starts again at page 0.
        pdf.jumpTo(3);
        film.findViewById(R.id.next_smart_iv).performClick();
        assertEquals("2/2", TestSupport.text(film, R.id.smart_num_tv));
        // the next film is shown from its first page once downloaded; the films' URLs come in either order
        TestSupport.await(() -> pdf.getCurrentPage() == 0);
        assertEquals(3, pdf.getPageCount());
        // The two films hold the texts Smart film 6 and Smart film 7 in either order, so the
        // second file must hold whichever one the first does not.
        assertTrue(content(1).contains("Smart film " + (content(0).contains("Smart film 6") ? 7 : 6)));

        // Next on the last film keeps 2/2, and up then goes back to 1/2.
        film.findViewById(R.id.next_smart_iv).performClick();
        assertEquals("2/2", TestSupport.text(film, R.id.smart_num_tv));
        film.findViewById(R.id.up_smart_iv).performClick();
        assertEquals("1/2", TestSupport.text(film, R.id.smart_num_tv));
    }

    @Test
    public void aPageThatFailsIsToldNotKeptAndLeavesTheButtonsWorking() throws Exception {
        // The URLs the real flow passes are taken from the intent and changed before a viewer is
        // built with them.
        ArrayList<String> urls = film("ST3301", 2).getIntent().getStringArrayListExtra("pdfUrl");
        URL first = new URL(urls.get(0));
        // the second page is one the server does not have, the third a server that cannot be reached
        urls.set(1, urls.get(0).replace(".pdf", "-missing.pdf"));
        // Same host and file, but on port 1, where no server is expected to listen.
        urls.add(new URL(first.getProtocol(), first.getHost(), 1, first.getFile()).toString());
        SmartFilmActivity film = Robolectric.buildActivity(SmartFilmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartFilmActivity.class).putStringArrayListExtra("pdfUrl", urls))
                .setup().get();
        PDFView pdf = (PDFView) film.findViewById(R.id.pdfview);
        TestSupport.await(() -> pdf.getPageCount() == 3);
        // Toasts are counted from here, so each failure below must add exactly one.
        int toasts = ShadowToast.shownToastCount();

        film.findViewById(R.id.next_smart_iv).performClick();
        TestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("网络异常，请重新加载", ShadowToast.getTextOfLatestToast());
        // The failed download leaves no file at the second film's position.
        assertFalse(new File(Constants.PDf + "1.pdf").exists());

        film.findViewById(R.id.next_smart_iv).performClick();
        // The label moves to the third film at once, before its download fails.
        assertEquals("3/3", TestSupport.text(film, R.id.smart_num_tv));
        TestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 2);
        // Going back requests the missing film again, which fails once more with a third toast.
        film.findViewById(R.id.up_smart_iv).performClick();
        assertEquals("2/3", TestSupport.text(film, R.id.smart_num_tv));
        TestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 3);
    }

    /** The home screen's cloud-hospital tab, its smart button, and the screen that button opens. */
    private static CloudSmartActivity cloudSmart() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        show.findViewById(R.id.clound_hospital_rb).performClick();
        // The smart button appears only after the cloud-hospital tab has loaded, so the test waits
        // for it.
        TestSupport.await(() -> show.findViewById(R.id.cloud_smart_rb) != null);
        show.findViewById(R.id.cloud_smart_rb).performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(CloudSmartActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent starts the smart screen with whatever extras the home screen put in.
        return Robolectric.buildActivity(CloudSmartActivity.class, intent).setup().get();
    }

    /** Opens the study from the smart list, waits for its film row, taps it and opens the films. */
    private static SmartFilmActivity film(String studyId, int films) {
        CloudSmartActivity smart = cloudSmart();
        ListView list = ((PullToRefreshListView) smart.findViewById(R.id.cloudsmart_head_list)).getRefreshableView();
        TestSupport.tapStudy(list, studyId);
        // The intent that the study tap started is what builds the study-details screen.
        CheckInfoActivity info = Robolectric.buildActivity(CheckInfoActivity.class, shadowOf(smart).getNextStartedActivity())
                .setup().get();
        View filmRow = info.findViewById(R.id.smart_film_rl_1);
        // The one-element array lets the lambda keep the last intent it saw between polls.
        Intent[] intent = new Intent[1];
        TestSupport.await(() -> {
            if (filmRow.getVisibility() == View.VISIBLE) {
                // While the row is visible it is clicked on every poll, because an earlier intent
                // may not yet carry all film URLs.
                filmRow.performClick();
                Intent next = shadowOf(info).getNextStartedActivity();
                // A poll that starts nothing keeps the intent found earlier.
                intent[0] = next == null ? intent[0] : next;
            }
            // Polling ends once the intent lists exactly films URLs.
            return intent[0] != null && intent[0].getStringArrayListExtra("pdfUrl").size() == films;
        });
        assertEquals(SmartFilmActivity.class.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(SmartFilmActivity.class, intent[0]).setup().get();
    }

    private static String content(int index) throws Exception {
        // ISO-8859-1 maps every byte to one character, so binary PDF data reads back without
        // decoding errors.
        return new String(Files.readAllBytes(new File(Constants.PDf + index + ".pdf").toPath()), StandardCharsets.ISO_8859_1);
    }
}
