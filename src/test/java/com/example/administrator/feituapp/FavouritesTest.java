/*
 * Robolectric tests of the favourites list, run against the stub server. Studies are followed
 * through the same request the study page sends (follow), then openFavourites opens the list from
 * the home screen's menu, so each list starts from server state. Rows are read from the adapter
 * behind the pull-to-refresh header, and waits poll until an asynchronous answer has changed them.
 * The tests cover the order and hospital of the rows, pull-down reload and pull-up paging, the
 * hospital picker, unfollowing from an opened study, and a follow event posted before the screen
 * exists.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.FavActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.adapter.HospitalListAdapter;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.IntnetSeetingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        // Only the server starts here; signing in happens inside openFavourites, which needs the
        // intent login returns.
        TestSupport.server();
    }

    @Test
    public void favouritesAddedOnTheStudyPageAreListed() throws Exception {
        // ST3101 is followed too but is not among the rows shown for the doctor's own hospital.
        FavActivity fav = openFavourites("ST3001", "ST3004", "ST3101");
        // only the own hospital's, latest followed first
        assertEquals(Arrays.asList("ST3004", "ST3001"), shown(fav));
        // The header names the hospital the rows belong to.
        assertEquals("示范市第一人民医院", ((TextView) fav.findViewById(R.id.fav_hos_tv)).getText().toString());
    }

    @Test
    public void pullDownShowsNewFavouritesAndPullUpPastTheEndKeepsTheList() throws Exception {
        FavActivity fav = openFavourites("ST3001");
        // This follow comes after the list is open, so it can only show after the pull-down
        // reload.
        follow("ST3004");
        pull(fav, 400);
        TestSupport.await(() -> shown(fav).size() == 2);
        assertEquals(Arrays.asList("ST3004", "ST3001"), shown(fav));
        // Waiting for the loading dialog to close first lets the dialog check below tell a new
        // dialog from this one.
        settle();
        Dialog before = ShadowDialog.getLatestDialog();
        list(fav).setSelection(list(fav).getCount() - 2); // scrolled to the last row, above the footer
        // Idling applies the selection before the drag, so the pull-up starts at the end of the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        pull(fav, -400);
        // A new dialog is the only sign that the pull-up asked for another page; the rows after it
        // must be unchanged.
        assertNotSame("pull-up loads the next page", before, ShadowDialog.getLatestDialog());
        settle();
        assertEquals(Arrays.asList("ST3004", "ST3001"), shown(fav));
    }

    @Test
    public void theHospitalFilterNarrowsTheList() throws Exception {
        FavActivity fav = openFavourites("ST3001", "ST3101", "ST3102");
        TextView hospital = (TextView) fav.findViewById(R.id.fav_hos_tv);
        // Picking the first related hospital reloads the list with that hospital's favourites and
        // names it in the header.
        ListView related = openPicker(fav).findViewById(R.id.affiliated_hospital_lv);
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        TestSupport.await(() -> shown(fav).size() == 2);
        assertEquals(Arrays.asList("ST3102", "ST3101"), shown(fav));
        assertEquals("示范市中医院", hospital.getText().toString());
        // back to the hospital the doctor works at
        openPicker(fav).findViewById(R.id.inaugural_hospital_tv).performClick();
        TestSupport.await(() -> shown(fav).size() == 1);
        assertEquals(Arrays.asList("ST3001"), shown(fav));
        assertEquals("示范市第一人民医院", hospital.getText().toString());
    }

    @Test
    public void cancellingOnTheOpenedStudyRemovesItFromListAndServer() throws Exception {
        FavActivity fav = openFavourites("ST3001", "ST3004");
        ListView lv = list(fav);
        // Position 1 is the first row after the list's header, ST3004 as the newest follow.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent intent = shadowOf(fav).getNextStartedActivity();
        CheckInfoActivity study = Robolectric.buildActivity(CheckInfoActivity.class, intent).setup().get();
        assertEquals("陈静", ((TextView) study.findViewById(R.id.name_chech_tv)).getText().toString());
        TextView series = (TextView) study.findViewById(R.id.info_came_head).findViewById(R.id.textView7);
        // Waiting for the series count makes sure the study page has finished loading before its
        // star is tapped.
        TestSupport.await(() -> series.getText().toString().startsWith("1 序列"));
        CheckBox star = (CheckBox) study.findViewById(R.id.share_iv);
        // The star starts checked because the study is followed.
        assertTrue(star.isChecked());
        star.performClick();
        // Unchecking it must also remove the row from the favourites list that is still open.
        TestSupport.await(() -> shown(fav).size() == 1);
        assertEquals(Arrays.asList("ST3001"), shown(fav));
        // Asking the server directly shows that the unfollow reached it and did not only change
        // the screen.
        String onServer = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(FavoriteCallBack.class)
                .getFavListData(query("10001301"), CommonUtils.getToken()).execute().body().string();
        assertTrue(onServer, onServer.contains("ST3001") && !onServer.contains("ST3004"));
        // a second tap on the star follows it again
        star.performClick();
        TestSupport.await(() -> shown(fav).size() == 2);
        assertEquals(Arrays.asList("ST3004", "ST3001"), shown(fav));
    }

    /** A follow posted (sticky) before the screen opens makes no load of its own, so none fails for want of the hospital. */
    @Test
    public void followPostedBeforeOpeningLoadsOnlyTheOwnHospital() throws Exception {
        FavActivity first = openFavourites("ST3001");
        // The sticky event is posted before the second instance is built, so it is delivered while
        // that screen is being created.
        EventBus.getDefault().postSticky(new TestBean("添加关注"));
        FavActivity fav = Robolectric.buildActivity(FavActivity.class, first.getIntent()).setup().get();
        // It is removed straight away so it reaches no later screen or test.
        EventBus.getDefault().removeStickyEvent(TestBean.class);
        TestSupport.await(() -> !shown(fav).isEmpty());
        TestSupport.settle();
        // No network-settings dialog may be left showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof IntnetSeetingDialog && dialog.isShowing());
        }
        assertEquals(Arrays.asList("ST3001"), shown(fav));
    }

    // ---- steps

    /** Follows the studies as the study page does, then opens favourites from the study list's menu. */
    private FavActivity openFavourites(String... studyIds) throws Exception {
        // login returns the intent that opens the home screen signed in.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD)).setup().get();
        // Following in the given order makes the last id the newest follow, which the list shows
        // first.
        for (String studyId : studyIds) {
            follow(studyId);
        }
        // The menu icon in the study list's header opens a popup whose favourites entry starts
        // FavActivity.
        show.findViewById(R.id.pacs_frahead).findViewById(R.id.cloudPackIv).performClick();
        latestPopup().getContentView().findViewById(R.id.mine_continer).performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        FavActivity fav = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        // Returns once rows arrive or the screen is finishing, so a screen that closes fails on
        // the test's own assertions rather than in this wait.
        TestSupport.await(() -> fav.isFinishing() || !shown(fav).isEmpty());
        return fav;
    }

    /** Taps the hospital above the list and waits for the picker the answer brings. */
    private static View openPicker(FavActivity fav) {
        // The popup shown before the tap is kept so the wait can tell a new picker from an old
        // one, since the picker opens only after the server answers.
        PopupWindow before = latestPopup();
        fav.findViewById(R.id.fav_hos_tv).performClick();
        TestSupport.await(() -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    /** Drags the list by dy pixels (down when positive) and lets go. */
    private static void pull(FavActivity fav, float dy) {
        View v = fav.findViewById(R.id.fav_list);
        // All events share one down time t and are spaced 10 ms apart, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        float y = 300;
        // For dy 400 the finger goes 300, 340, 700 and is lifted at 700; a negative dy drags up by
        // the same steps.
        float[] ys = {y, y + dy / 10, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
    }

    /** Lets the answers in and the loading indicators close (they close on timers). */
    private static void settle() {
        // The main looper is advanced 200 ms per poll because the indicators close on timers that
        // would not run otherwise; the wait ends when no dialog was ever shown or the latest one
        // is hidden.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog wait = ShadowDialog.getLatestDialog();
            return wait == null || !wait.isShowing();
        });
    }

    private static Map<String, String> query(String hospitalId) {
        // The request the favourites list makes for the first page (start 0) of one hospital,
        // under the user id that login stored.
        Map<String, String> params = new HashMap<>();
        params.put("userId", (String) SPUtils.get("id", ""));
        params.put("flag", "1");
        params.put("connectType", "hospital");
        params.put("hospitalId", hospitalId);
        params.put("version", "V2.2");
        params.put("start", "0");
        return params;
    }

    /** The call CheckInfoActivity makes when its star is checked. */
    private void follow(String studyId) throws Exception {
        // The same request CheckInfoActivity sends; it runs synchronously and its success code is
        // asserted, so a failed follow shows here rather than as a missing row later.
        Map<String, String> params = new HashMap<>();
        params.put("userId", (String) SPUtils.get("id", ""));
        params.put("studyId", studyId);
        params.put("connectType", "hospital");
        params.put("version", "V2.2");
        Response<TokenBean> response = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(FavoriteCallBack.class)
                .getAddFavorData(params, CommonUtils.getToken()).execute();
        assertEquals("N0000", response.body().getCode());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView list(FavActivity fav) {
        // The inner ListView of the pull-to-refresh view, whose adapter is wrapped together with
        // its header and footer.
        return ((PullToRefreshListView) fav.findViewById(R.id.fav_list)).getRefreshableView();
    }

    /** The studyIds of the rows shown. */
    private static List<String> shown(FavActivity fav) {
        // Unwrapping the header adapter means only study rows are counted, never the header or
        // footer.
        HospitalListAdapter adapter = (HospitalListAdapter) ((HeaderViewListAdapter) list(fav).getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItem(i).getStudyId());
        }
        return ids;
    }
}
