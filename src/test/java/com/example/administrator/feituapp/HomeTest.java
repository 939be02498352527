/*
 * Robolectric tests of the home screen and of what it starts: the study list with its pull
 * gestures, the tabs, the embedded web page and its JavaScript bridge, QR scanning, the update
 * offer and install, sharing, and the network receiver. Most tests sign in through home(), which
 * waits for study rows from the stub server. Activities the app starts are read back from
 * Robolectric's recorded intents, and where a test goes further it builds that activity from the
 * intent. PacsServer.control sets the stub's answer to the version check and is called before the
 * home screen is built.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.CloudSmartActivity;
import com.example.administrator.feituapp.activitys.FavActivity;
import com.example.administrator.feituapp.activitys.SelectActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.fragments.CloudHospitalFragment;
import com.example.administrator.feituapp.fragments.CloudPacsFragment;
import com.example.administrator.feituapp.fragments.MainFragment;
import com.example.administrator.feituapp.update.MyCenterDialog;
import com.example.administrator.feituapp.update.UpdateApkUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.webview.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;

import io.github.xudaojie.qrcodelib.CaptureActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.pacs.PacsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * MIME type of the update package, registered for the fake installer and expected on each
     * install intent.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void setUp() {
        // Every test needs the stub server; signing in is left to each test.
        TestSupport.server();
    }

    @Test
    public void listShowsTodaysStudiesOfOwnHospitalAndPullDownReloadsThem() throws Exception {
        ShowActivity show = home();
        // The pull-to-refresh wrapper takes the gestures, and its inner ListView holds the rows.
        PullToRefreshListView pacs = (PullToRefreshListView) show.findViewById(R.id.cloud_pacs_lv);
        ListView list = pacs.getRefreshableView();
        // 10001301 has one study checked today (the default range of the own hospital)
        assertEquals("[ST3001]", TestSupport.ids(list).toString());
        // getFouce is 0 while the study is not followed.
        assertEquals(0, row(list, "ST3001").getFouce());

        // followed elsewhere meanwhile; pulling the list down shows the server's rows again
        assertEquals(200, api("studies/addfavor?studyId=ST3001&patId=3001&userId=1001").code());
        // The follow is made outside the screen, so only the reload can show it; the wait polls
        // until the refreshed row reports 1.
        pull(pacs, true);
        TestSupport.await(() -> row(list, "ST3001").getFouce() == 1);
        // pulling up at the end (an empty page) adds nothing
        pull(pacs, false);
        // The loading row shows as soon as the pull-up is released and must go away once the empty
        // page is answered.
        assertTrue(loading(pacs));
        TestSupport.await(() -> !loading(pacs));
        assertEquals("[ST3001]", TestSupport.ids(list).toString());

        // Position 1 is the first study row after the header; the click starts CheckInfoActivity
        // with the row as its patient extra.
        list.performItemClick(null, 1, 1);
        Intent study = shadowOf(show).getNextStartedActivity();
        assertEquals(CheckInfoActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("ST3001", ((HosPitalList.ResultBean.ObjListBean) study.getSerializableExtra("patient")).getStudyId());
        // The filter icon in the list header opens SelectActivity.
        show.findViewById(R.id.pacs_frahead).findViewById(R.id.moreSelector).performClick();
        assertEquals(SelectActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fixed: a reload posted (sticky) before the home screen came reached its study list before it had views. */
    @Test
    public void reloadPostedBeforeTheHomeScreenLoadsTheList() {
        // A sticky event with empty text is posted before the screen exists, so it is delivered
        // while the home screen is being created.
        EventBus.getDefault().postSticky(new TestBean(""));
        try {
            home();
            // EventBus logs, and does not throw, what its subscriber throws
            assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
        } finally {
            // Removing it in finally keeps it from reaching later tests.
            EventBus.getDefault().removeStickyEvent(TestBean.class);
        }
    }

    @Test
    public void tabsSwitchBetweenStudiesHospitalAndMine() {
        ShowActivity show = home();
        // select() idles the main looper, so the fragment change has run before visibility is
        // checked.
        select(show, R.id.clound_hospital_rb);
        assertTrue(tab(show, CloudHospitalFragment.class).isVisible());
        assertFalse(tab(show, CloudPacsFragment.class).isVisible());
        // The hospital tab's first entry starts CloudSmartActivity, and its second starts the web
        // view with the list page's address.
        tab(show, CloudHospitalFragment.class).getView().findViewById(R.id.cloud_smart_rb).performClick();
        assertEquals(CloudSmartActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        tab(show, CloudHospitalFragment.class).getView().findViewById(R.id.cloud_pass_rb).performClick();
        Intent web = shadowOf(show).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.imaging-host.example/pacs/list.html", web.getStringExtra("url"));

        select(show, R.id.main_btn);
        assertTrue(tab(show, MainFragment.class).isVisible());
        assertFalse(tab(show, CloudHospitalFragment.class).isVisible());
        // The mine tab fills in the signed-in doctor's name, hospital and certification state.
        assertEquals("李明", text(show, R.id.mine_person_name));
        assertEquals("示范市第一人民医院", text(show, R.id.city_doctor_hourse));
        assertEquals("已认证", text(show, R.id.certifict_flag_tv));

        select(show, R.id.clound_pacs_rb);
        assertTrue(tab(show, CloudPacsFragment.class).isVisible());
        assertFalse(tab(show, MainFragment.class).isVisible());
    }

    @Test
    public void webListLoadsTheServersPageAndItsBridgeOpensASeries() throws Exception {
        ShowActivity show = home();
        select(show, R.id.clound_hospital_rb);
        tab(show, CloudHospitalFragment.class).getView().findViewById(R.id.cloud_pass_rb).performClick();
        // The web activity is built from the intent the hospital tab recorded.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.my_webview);
        // The page the web view was asked to load is fetched with a separate OkHttp client to
        // check that its script calls the bridge.
        String url = shadowOf(view).getLastLoadedUrl();
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("AndroidApp.androidSendAppInfo()"));
        }

        // what the page asks the bridge for, and then the server with
        com.example.administrator.feituapp.utils.AndroidToHtml bridge =
                (com.example.administrator.feituapp.utils.AndroidToHtml) shadowOf(view).getJavascriptInterface("AndroidApp");
        // The app info it returns holds the user id and version that the server's list request
        // needs.
        JSONObject info = new JSONObject(bridge.androidSendAppInfo());
        try (Response studies = api("pat/list?userId=" + info.getString("id") + "&version=" + info.getString("version"))) {
            assertTrue(studies.body().string().contains("\"studyId\":\"ST3101\""));
        }
        // A series request from the page must start the image viewer with the series and image ids
        // it named.
        bridge.androidCheckImage("{\"seriesId\":\"SE3101-1\",\"id\":\"4101\",\"hospitalId\":\"10001302\",\"studyId\":\"ST3101\",\"cloudType\":\"ctyun\"}");
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(CaremaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("SE3101-1", viewer.getStringExtra("seriesId"));
        assertEquals("4101", viewer.getStringExtra("iD"));
    }

    /** Only the app's own pages load in the web view, and only they are given the doctor's id and token. */
    @Test
    public void webViewLoadsAndTellsTheSessionOnlyToTheAppsOwnPages() {
        String own = "https://app.imaging-host.example/pacs/list.html", outside = "https://outside.example/pacs/list.html";
        // A page outside the app's own host is never loaded.
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", outside)).setup().get();
        assertNull(shadowOf((android.webkit.WebView) other.findViewById(R.id.my_webview)).getLastLoadedUrl());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", own)).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.my_webview);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // A followed outside link and its finished event must neither change the loaded page nor
        // run any script.
        client.shouldOverrideUrlLoading(view, outside); // a followed link
        client.onPageFinished(view, outside);
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        // Only the own page's finish hands the session to the page through sendInfoFromApp.
        client.onPageFinished(view, own);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("sendInfoFromApp("));
    }

    @Test
    public void scannedStudyCodeOpensThatStudy() {
        ShowActivity show = home();
        // The header menu's scan entry starts the QR capture screen for a result.
        show.findViewById(R.id.pacs_frahead).findViewById(R.id.cloudPackIv).performClick();
        shadowOf(show.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The key ends in the month of a day two days back, as four-digit year then two-digit
        // month, so month 3 is written 03.
        LocalDate checked = LocalDate.now().minusDays(2);
        String code = "https://app.qrhost.example/QR/index.html?key=HS3002@10001301@"
                + String.format("%04d%02d", checked.getYear(), checked.getMonthValue());
        // The capture screen is built with the scanned text as its result extra, and its result is
        // fed back to the home screen as if the camera had returned.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan.intent).putExtra("result", code))
                .setup().get();
        shadowOf(show).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found; intents without a
        // patient extra do not end the wait.
        TestSupport.await(() -> (opened[0] = shadowOf(show).getNextStartedActivity()) != null && opened[0].hasExtra("patient"));
        assertEquals(CheckInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        HosPitalList.ResultBean.ObjListBean patient = (HosPitalList.ResultBean.ObjListBean) opened[0].getSerializableExtra("patient");
        assertEquals("ST3002", patient.getStudyId());
        assertEquals("10001301", patient.getHospitalId());

        // a code of no study says so and opens nothing
        shadowOf(show).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "https://app.qrhost.example/QR/index.html?key=HS9999@10001301"));
        TestSupport.await(() -> "无效二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(show).getNextStartedActivity());

        // The same menu's favourites entry starts FavActivity.
        show.findViewById(R.id.pacs_frahead).findViewById(R.id.cloudPackIv).performClick();
        shadowOf(show.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mine_continer).performClick();
        assertEquals(FavActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsTheDownload() throws Exception {
        // Signing in comes before the version is set.
        Intent home = TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        PacsServer.control("version 12.2.0"); // higher than the app's 2.2.0, though it holds it
        // The home screen is built after the version is set, so its version check gets that
        // answer.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, home).setup().get();
        MyCenterDialog offer = updateOffer(show);
        // the device's package installer
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("file");
        apk.addDataType(APK);
        shadowOf(show.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(show.getPackageManager()).addIntentFilterForActivity(installer, apk);

        // Confirming the offer downloads the package; the started intent points at the saved file,
        // which must not be empty.
        offer.findViewById(R.id.dialog_sure).performClick();
        Intent[] install = new Intent[1];
        TestSupport.await(() -> (install[0] = shadowOf(show).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(APK, install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);

        // a package at a plain http address
        new UpdateApkUtils(show).showDownloadDialog("http://update.example/apk/app-12.2.0.apk");
        TestSupport.await(() -> (install[0] = shadowOf(show).getNextStartedActivity()) != null);
        assertEquals(APK, install[0].getType());
    }

    @Test
    public void equalVersionOffersNoUpdate() {
        Intent home = TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        // A version equal to the app's must open no dialog.
        PacsServer.control("version 2.2.0");
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, home).setup().get();
        assertNull(updateOffer(show));
    }

    @Test
    public void shareSendsAWeChatRequestWithTheAppLink() throws Exception {
        ShowActivity show = home();
        // The share goes out only when the messaging app's package is installed with the signature
        // its SDK checks.
        installWeChat(show);
        select(show, R.id.main_btn);
        // This entry of the mine tab opens the share popup, and the friend choice sends the
        // request.
        show.findViewById(R.id.second_scancontiner).performClick();
        TestSupport.clickInPopup(R.id.text_share_to_wechatfriend);
        Intent request = shadowOf(show).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request carries the app's download page as its link.
        assertEquals("http://www.imaging-host.example/app/download.html", request.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(0, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // a friend, not the moments
    }

    /** Fixed: the receiver kept the activity of the time it was made (none) and told nobody of a lost network. */
    @Test
    public void lostNetworkIsToldToTheScreenAndStopsOpeningStudies() {
        ShowActivity show = home();
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.cloud_pacs_lv)).getRefreshableView();
        // Robolectric's connectivity shadow stands in for the device network.
        ConnectivityManager network = (ConnectivityManager) show.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, then the connectivity broadcast; idling lets the receiver run on the
        // main looper.
        shadowOf(network).setActiveNetworkInfo(null);
        show.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the network lost a study row opens nothing and a dialog is shown instead.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(show).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.example.administrator.feituapp.widget.MyCenterDialog);

        // A connected Wi-Fi network and a fresh broadcast must let the same row open the study
        // again.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        show.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.performItemClick(null, 1, 1);
        assertEquals(CheckInfoActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs the doctor in and waits for the home screen's study list. */
    private static ShowActivity home() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        ListView list = ((PullToRefreshListView) show.findViewById(R.id.cloud_pacs_lv)).getRefreshableView();
        // Waiting for study rows makes each test start after the list's first answer.
        TestSupport.await(() -> !TestSupport.ids(list).isEmpty());
        return show;
    }

    /** Taps a tab of the bottom bar; the fragment is shown once the main looper has run. */
    private static void select(ShowActivity show, int tab) {
        show.findViewById(tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The update dialog once the version check has been answered, or null. */
    private static MyCenterDialog updateOffer(ShowActivity show) {
        // A log under the tag appVersion marks the version check as answered; only then is an
        // offer, or its absence, known.
        TestSupport.await(() -> !ShadowLog.getLogsForTag("appVersion").isEmpty());
        // The first update dialog still showing is returned; null means no offer was made.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MyCenterDialog && dialog.isShowing()) {
                return (MyCenterDialog) dialog;
            }
        }
        return null;
    }

    /** WeChat on the device: the SDK sends only to a package signed as WeChat. */
    private static void installWeChat(Activity activity) throws Exception {
        // The SDK's private constant holding the signature it expects is read through reflection,
        // so the fake package carries exactly that signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Installing through the shadow package manager makes the package visible to the app's
        // lookups.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** The signed-in user's own call to the server, as another screen of the app makes it. */
    private static Response api(String pathAndQuery) throws Exception {
        // pathAndQuery must already contain a query, since the token is appended with "&"; the
        // call is a POST with an empty body.
        String url = "https://app.cloudpacs.example/api/" + pathAndQuery + "&token=" + CommonUtils.getToken();
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build()).execute();
    }

    /** Drags the list down from its top (or up from its bottom) and lets go. */
    private static void pull(PullToRefreshListView view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts 50 px inside the top or bottom edge and moves 600 px in ten 60 px steps,
        // 10 ms apart, released at 200 ms; on a view 1000 px high a pull-up goes from 950 to 350.
        float from = down ? 50 : view.getHeight() - 50;
        float to = down ? from + 600 : from - 600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** True while a loading row ("正在…") of the pull-to-refresh list is shown. */
    private static boolean loading(android.view.View view) {
        // Searches the view tree depth-first for a shown TextView whose text starts with the
        // loading prefix.
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().toString().startsWith("正在");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (loading(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static HosPitalList.ResultBean.ObjListBean row(ListView list, String studyId) {
        // Header and footer entries are passed over because they are not study beans; a study not
        // found fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HosPitalList.ResultBean.ObjListBean
                    && studyId.equals(((HosPitalList.ResultBean.ObjListBean) item).getStudyId())) {
                return (HosPitalList.ResultBean.ObjListBean) item;
            }
        }
        throw new AssertionError(studyId + " not listed");
    }

    private static Fragment tab(ShowActivity show, Class<? extends Fragment> type) {
        // Looks through the platform FragmentManager's added fragments and returns the first of
        // the given type.
        for (Fragment fragment : show.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static String text(ShowActivity show, int id) {
        // Reads from the mine tab's view, so that tab must already have been added.
        return ((TextView) tab(show, MainFragment.class).getView().findViewById(id)).getText().toString();
    }
}
