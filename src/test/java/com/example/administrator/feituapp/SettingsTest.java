/*
 * Drives the settings screens of a signed-in doctor through Robolectric, against the stub server
 * that TestSupport.server() starts before each test. Each test reaches SettingActivity through
 * settings(), which signs in and walks the home screen's mine tab. The tests first check what the
 * user sees, such as dialog texts, toasts and started activities. They then check what was stored
 * or what the server now answers: files left on disk, stored preferences, and whether the old
 * token still gets a result. tap() returns its activity, so a tap can sit inside a
 * TestSupport.next call.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.example.administrator.feituapp.activitys.AboutUSActivity;
import com.example.administrator.feituapp.activitys.FunctionIntroduceActivity;
import com.example.administrator.feituapp.activitys.SettingActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.UpdateApkActivity;
import com.example.administrator.feituapp.callback.ApiService;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.pacs.PacsServer;

/** Settings: clearing the cache, about and update, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Emptying the Constants.SDJSon directory keeps files from earlier tests out of the size
        // the cache dialog reports.
        TestSupport.delete(new File(Constants.SDJSon));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws IOException {
        SettingActivity setting = settings();
        // The two files add up to 2048 + 1024 = 3072 bytes, which the dialog must show as 3.00KB.
        // One is in the app cache directory and one is under Constants.SDJSon, so both places
        // count toward the size and are cleared.
        File cached = fill(new File(setting.getCacheDir(), "cached.dat"), 2048);
        File extracted = fill(new File(Constants.SDJSon + "ST3001", "1.dcm"), 1024);
        TestSupport.tap(setting.findViewById(R.id.clean_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3.00KB", TestSupport.text(dialog.findViewById(R.id.textdz)));
        TestSupport.tap(dialog.findViewById(R.id.dialog_sure));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists() || extracted.exists());
        // Opening the dialog again after clearing reads the size anew, and it must now be zero.
        TestSupport.tap(setting.findViewById(R.id.clean_tv));
        assertEquals("0K", TestSupport.text(ShadowDialog.getLatestDialog().findViewById(R.id.textdz)));
    }

    /** The release names the user by the id the login stored; the token is refused afterwards. */
    @Test
    public void logoutReleasesTheTokenAndReturnsToLogin() throws IOException {
        SettingActivity setting = settings();
        // The token is read before logout, so the server can be asked with it afterwards.
        String token = CommonUtils.getToken();
        SharedPreferences pictures = setting.getSharedPreferences("caimageInfo", Context.MODE_PRIVATE);
        // A stored picture path gives the emptiness check below something that logout has to
        // remove.
        pictures.edit().putString("cardPath1", "/sdcard/front.jpg").commit();
        TestSupport.tap(setting.findViewById(R.id.exit_login_btn));
        TestSupport.settle();
        assertTrue(pictures.getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // The default passed here is true, so false can only come from a value that logout stored.
        assertFalse((Boolean) SPUtils.get("isRember", true));
        ApiService api = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(ApiService.class);
        // An update query made with the old token must come back with no result.
        assertNull(api.getUpdateInfo("V2.2", token).execute().body().getResult());
    }

    @Test
    public void updateScreenOffersOnlyANewerVersion() {
        // The about screen stays open and is tapped again below for the second update check.
        AboutUSActivity about = TestSupport.next(tap(settings(), R.id.about_us_tv), AboutUSActivity.class);
        FunctionIntroduceActivity function = TestSupport.next(tap(about, R.id.function_rl), FunctionIntroduceActivity.class);
        assertFalse(TestSupport.text(function.findViewById(R.id.function_context_tv)).isEmpty());

        UpdateApkActivity update = TestSupport.next(tap(about, R.id.appupdate_rl), UpdateApkActivity.class);
        TestSupport.settle();
        assertEquals("最新版本：V 2.3.0", TestSupport.text(update.findViewById(R.id.server_version_tv)));
        assertEquals("发现新版本", TestSupport.text(update.findViewById(R.id.update_state_tv)));
        tap(update, R.id.update_apk_btn);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("立即更新", TestSupport.text(offer.findViewById(R.id.dialog_sure)));

        // Lowering the version the stub server reports means the second update screen finds
        // nothing newer and hides its update button.
        PacsServer.control("version 2.1.5");
        update = TestSupport.next(tap(about, R.id.appupdate_rl), UpdateApkActivity.class);
        TestSupport.settle();
        assertEquals("当前已是最新版本", TestSupport.text(update.findViewById(R.id.update_state_tv)));
        assertEquals(View.GONE, update.findViewById(R.id.update_apk_btn).getVisibility());
    }

    /** Signs in, opens the mine tab and its settings entry. */
    private static SettingActivity settings() {
        // The intent from TestSupport.login starts the home screen as it would after a real
        // sign-in.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        ((RadioButton) show.findViewById(R.id.main_btn)).setChecked(true);
        // Running the main looper's pending work lets the tab switch take effect before
        // set_continer is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.next(tap(show, R.id.set_continer), SettingActivity.class);
    }

    private static File fill(File file, int size) throws IOException {
        // Creates any missing parent directories, such as the study directory under
        // Constants.SDJSon.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length is exactly size.
            out.write(new byte[size]);
        }
        return file;
    }

    private static <T extends Activity> T tap(T activity, int id) {
        TestSupport.tap(activity.findViewById(id));
        return activity;
    }
}
