/*
 * Walks the sign-in, sign-up, password recovery, SMS sign-in and password-change screens as a user
 * would, against the stub server that setUp starts. Each test then checks stored preferences,
 * started activities, toasts or dialogs. The helpers chain into each other: sendCode follows a
 * link of the login screen, types the mobile and confirms the send dialog. codeScreen then opens
 * the code screen, and passwordScreen types the code read through sms() and opens the password
 * screen, where setPassword finishes. changeScreen and changePassword cover the settings route.
 * PacsServer.control both reads the stub server's state (the code sent to a mobile, reported
 * crashes) and sets it (a version, an audit result).
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.administrator.feituapp.activitys.FillPhoneNumberActivity;
import com.example.administrator.feituapp.activitys.InPutMessCodeActivity;
import com.example.administrator.feituapp.activitys.PersonActivity;
import com.example.administrator.feituapp.activitys.SetPassWordActivity;
import com.example.administrator.feituapp.activitys.SettingActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.UpdatePassWordActivity;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.callback.MyFastLoginPwd;
import com.example.administrator.feituapp.callback.SmsLoginCallBack;
import com.example.administrator.feituapp.callback.UserChangCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.RetrofitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.Request;
import okio.Buffer;
import retrofit2.Retrofit;
import stub.pacs.PacsServer;

/** Sign-in, registration, password recovery, SMS sign-in and password change, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A mobile other than TestSupport.DOCTOR, used where a new number is needed: for sign-up, and
     * as the first number typed in codeGoesToTheNumberShown, which must be sent no code.
     */
    private static final String NEW_MOBILE = "13912345678";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void signInStoresProfileAndOpensHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.login_ll);
        type(main, R.id.user_name, TestSupport.DOCTOR);
        // A five-character password must leave the login button unclickable; the full password
        // typed next is what enables it.
        type(main, R.id.pass_word, "12345");
        assertFalse(login.isClickable());
        type(main, R.id.pass_word, TestSupport.PASSWORD);
        TestSupport.tap(login);
        TestSupport.settle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), home.getComponent().getClassName());
        // The default given is 1, so reading 0 shows the extra was really set to 0.
        assertEquals(0, home.getIntExtra("fragmemt", 1));
        SharedPreferences sp = main.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The profile values the stub server returns for the doctor must be kept under share_data
        // after sign-in.
        assertEquals("1001", sp.getString("id", ""));
        assertEquals("10001301", sp.getString("ownHospitalId", ""));
        assertEquals("10001302@10001301", sp.getString("ContainId", ""));
        assertFalse(sp.getString("token", "").isEmpty());
        assertEquals(TestSupport.DOCTOR, main.getSharedPreferences("autologin", Context.MODE_PRIVATE).getString("mobile", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly built screen has nothing typed, so the empty user name is refused first.
        TestSupport.tap(fresh.findViewById(R.id.login_ll));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Signing in once leaves the mobile stored. The next login screen is expected to start
        // with it filled in, so only the password is missing there.
        TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.tap(main.findViewById(R.id.login_ll));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A password other than TestSupport.PASSWORD reaches the server, which refuses it, and no
        // screen may start.
        type(main, R.id.pass_word, "654321");
        TestSupport.tap(main.findViewById(R.id.login_ll));
        TestSupport.settle();
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void register() {
        SetPassWordActivity set = passwordScreen(R.id.fast_login, NEW_MOBILE);
        // The header title tells the sign-up screen apart from the recovery screen, whose title
        // forgotPassword checks.
        assertEquals("设置密码", TestSupport.text(set.findViewById(R.id.set_message_head).findViewById(R.id.textView)));
        setPassword(set, "abcdef", "abcdef");
        assertEquals(ShowActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // After sign-up, the new mobile is stored as the user's mobile.
        assertEquals(NEW_MOBILE, set.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("mobile", ""));
    }

    @Test
    public void forgotPassword() {
        SetPassWordActivity set = passwordScreen(R.id.forget_pwd, TestSupport.DOCTOR);
        assertEquals("重新设置登录密码", TestSupport.text(set.findViewById(R.id.set_message_head).findViewById(R.id.textView)));
        setPassword(set, "abcdef", "abcdef");
        assertEquals(ShowActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // the home screen opens once, when the sign-in has answered
        assertNull(shadowOf(set).getNextStartedActivity());
        // Signing in with the new password checks that the server took the change.
        TestSupport.login(TestSupport.DOCTOR, "abcdef");
    }

    /** Passwords go in the POST body, not in the address that servers and proxies log. */
    @Test
    public void passwordsStayOutOfTheAddress() throws Exception {
        Retrofit retrofit = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        // Each call is only built and never sent: request() returns the OkHttp request that
        // Retrofit would send, with its URL and body.
        for (Request request : Arrays.asList(
                retrofit.create(LoginCallBack.class).getLoginData(TestSupport.DOCTOR, "secret", "1", "d", "V2.2").request(),
                retrofit.create(LoginCallBack.class).getLoginResponbody(TestSupport.DOCTOR, "secret", "1", "d", "V2.2").request(),
                retrofit.create(SmsLoginCallBack.class).getSmsLoginCallData(TestSupport.DOCTOR, "secret", "1", "V2.2").request(),
                retrofit.create(MyFastLoginPwd.class).getFastLoginPwdData(NEW_MOBILE, "secret", "V2.2", "").request(),
                retrofit.create(UserChangCallBack.class).getUserChangeData(TestSupport.DOCTOR, "secret", "secret", "V2.2", "").request())) {
            // The URL doubles as the failure message, so a leak shows exactly where it went.
            assertFalse(request.url().toString(), request.url().toString().contains("secret"));
            Buffer body = new Buffer();
            // Copying the body into an Okio buffer lets it be read as text; a form-encoded body
            // carries the password as pwd=secret.
            request.body().writeTo(body);
            assertTrue(body.readUtf8().contains("pwd=secret"));
        }
    }

    @Test
    public void smsLogin() throws Exception {
        // the server checks the code too: another phone with the mobile alone is not signed in
        assertFalse(RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(LoginCallBack.class)
                .getLoginResponbody(TestSupport.DOCTOR, "", "3", "other-phone", "V2.2").execute().isSuccessful());
        // The same mobile, with the code it was really sent, does sign in through the code screen.
        InPutMessCodeActivity code = codeScreen(R.id.message_login, TestSupport.DOCTOR);
        type(code, R.id.textView4, sms(TestSupport.DOCTOR));
        TestSupport.tap(code.findViewById(R.id.button2));
        TestSupport.settle();
        assertEquals(ShowActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        // The stored id is the doctor's, so the SMS sign-in loaded the same profile as a password
        // sign-in.
        assertEquals("1001", code.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("id", ""));
    }

    @Test
    public void changePasswordFromSettings() {
        UpdatePassWordActivity update = changeScreen();
        // TestSupport.PASSWORD is the current password, so the change is accepted.
        changePassword(update, TestSupport.PASSWORD, "abcdef");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
        // Signing in with the new password shows the server stored it.
        TestSupport.login(TestSupport.DOCTOR, "abcdef");
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        InPutMessCodeActivity code = codeScreen(R.id.message_login, TestSupport.DOCTOR);
        // Picks a code that cannot match the real one: 111111 when the real code is 000000,
        // otherwise 000000. The sms call also asserts that a code was sent at all.
        type(code, R.id.textView4, "000000".equals(sms(TestSupport.DOCTOR)) ? "111111" : "000000");
        TestSupport.tap(code.findViewById(R.id.button2));
        assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void mismatchedSecondPasswordIsRefused() {
        SetPassWordActivity set = passwordScreen(R.id.fast_login, NEW_MOBILE);
        // The two entries differ only in their last letter, which is enough to be refused.
        setPassword(set, "abcdef", "abcdeg");
        assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    /** The answer with the code may come before the code screen has started. */
    @Test
    public void codeAnsweredBeforeCodeScreenOpensArrives() {
        // sendCode returns before the code screen exists, so settling here lets the server's
        // answer arrive first.
        FillPhoneNumberActivity fill = sendCode(R.id.message_login, TestSupport.DOCTOR);
        TestSupport.settle();
        InPutMessCodeActivity code = TestSupport.next(fill, InPutMessCodeActivity.class);
        type(code, R.id.textView4, sms(TestSupport.DOCTOR));
        TestSupport.tap(code.findViewById(R.id.button2));
        TestSupport.settle();
        assertEquals(ShowActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code goes to the number the dialog and the code screen show, also after the field was edited. */
    @Test
    public void codeGoesToTheNumberShown() {
        // The field is typed twice and the second number replaces the first, so the code must go
        // to 12912345678.
        FillPhoneNumberActivity fill = sendCode(R.id.fast_login, NEW_MOBILE, "12912345678");
        TestSupport.settle();
        // The code screen receives the number it shows through the number extra.
        assertEquals("12912345678", TestSupport.started(fill, InPutMessCodeActivity.class).getStringExtra("number"));
        // The sms call asserts that the edited number got a code.
        sms("12912345678");
        // A null answer means the number typed first was sent nothing.
        assertNull(PacsServer.control("sms " + NEW_MOBILE));
    }

    /** An exception no code catches is reported to the server. */
    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        Thread thread = new Thread(() -> {
            // Nothing catches this exception, so the thread ends through the uncaught-exception
            // handler.
            throw new IllegalStateException("uncaught in a test");
        });
        thread.start();
        // join waits until the thread has died, so the handler has run before the server is asked
        // for the report.
        thread.join();
        TestSupport.settle();
        // String.valueOf turns a missing report into the text null, so the assertion fails instead
        // of throwing.
        assertTrue(String.valueOf(PacsServer.control("crash")).contains("uncaught in a test"));
    }

    /** After the code has run out, a new one is sent for the same purpose (here password recovery). */
    @Test
    public void resentCodeServesRecovery() {
        InPutMessCodeActivity code = codeScreen(R.id.forget_pwd, TestSupport.DOCTOR);
        // Moving the main looper's clock on by 60 seconds lets the code's countdown run out, so
        // even the correct code is refused as expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(code, R.id.textView4, sms(TestSupport.DOCTOR));
        TestSupport.tap(code.findViewById(R.id.button2));
        assertEquals("验证码失效请重新获取", ShadowToast.getTextOfLatestToast());
        // The countdown button asks for a new code, and its dialog must be confirmed before the
        // code is sent.
        TestSupport.tap(code.findViewById(R.id.count_down_btn));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure));
        TestSupport.settle();
        // The sms call now returns the newer code, which the server accepts for recovery.
        type(code, R.id.textView4, sms(TestSupport.DOCTOR));
        TestSupport.tap(code.findViewById(R.id.button2));
        // The extra defaults to false, so true shows the password screen was opened with again
        // set.
        assertTrue(TestSupport.next(code, SetPassWordActivity.class).getIntent().getBooleanExtra("again", false));
    }

    /** A change answered 601 (signed in on another phone) or 603 (real-name review refused) opens its dialog. */
    @Test
    public void answerCodesOpenTheirDialogs() throws Exception {
        UpdatePassWordActivity update = changeScreen();
        // Signing in again from another device with the MD5 of the password replaces the app's
        // session, so the change that follows is expected to be answered 601.
        RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(LoginCallBack.class)
                .getLoginResponbody(TestSupport.DOCTOR, MD5utils.getMD5(TestSupport.PASSWORD), "1", "other-phone", "V2.2").execute();
        changePassword(update, TestSupport.PASSWORD, "abcdef");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号在其他设备登录请重新登录", TestSupport.text(dialog.findViewById(R.id.textdz)));
        TestSupport.tap(dialog.findViewById(R.id.dialog_sure));
        // Confirming sends the user back to the login screen, and the stored token is cleared to
        // the empty string.
        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CommonUtils.getToken());

        // A fresh sign-in gives the app a valid session again before the audit case.
        update = changeScreen();
        // Marks the doctor's real-name review as failed on the stub server, so the next change is
        // answered 603.
        PacsServer.control("audit " + TestSupport.DOCTOR + " fail");
        changePassword(update, TestSupport.PASSWORD, "abcdef");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("实名认证未通过审核，请核对信息后，重新实名认证", TestSupport.text(dialog.findViewById(R.id.textdz)));
        TestSupport.tap(dialog.findViewById(R.id.dialog_sure));
        TestSupport.settle();
        // Confirming this dialog opens the personal-details screen, not the login screen.
        assertEquals(PersonActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in, opens the mine tab, Settings and its change-password entry. */
    private static UpdatePassWordActivity changeScreen() {
        // The login intent starts the home screen; the mine tab is checked and the looper is run
        // so that set_continer can be found.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        ((RadioButton) show.findViewById(R.id.main_btn)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(show.findViewById(R.id.set_continer));
        SettingActivity setting = TestSupport.next(show, SettingActivity.class);
        TestSupport.tap(setting.findViewById(R.id.update_pasaword_tv));
        return TestSupport.next(setting, UpdatePassWordActivity.class);
    }

    /**
     * The new password goes into both the new and the confirm field, so only the old password
     * decides the answer; settling afterwards lets the caller check what the answer did.
     */
    private static void changePassword(UpdatePassWordActivity update, String old, String password) {
        type(update, R.id.old_pwd_et, old);
        type(update, R.id.new_pwd_et, password);
        type(update, R.id.again_pwd_et, password);
        TestSupport.tap(update.findViewById(R.id.update_pwd_btn));
        TestSupport.settle();
    }

    /** Up to the password screen of sign-up or recovery, with the code the mobile was sent. */
    private static SetPassWordActivity passwordScreen(int link, String mobile) {
        // link picks the flow: the tests pass fast_login for sign-up and forget_pwd for recovery.
        InPutMessCodeActivity code = codeScreen(link, mobile);
        // The code typed is the one the stub server recorded for that mobile.
        type(code, R.id.textView4, sms(mobile));
        TestSupport.tap(code.findViewById(R.id.button2));
        return TestSupport.next(code, SetPassWordActivity.class);
    }

    private static void setPassword(SetPassWordActivity set, String password, String again) {
        type(set, R.id.et_set_pwd, password);
        type(set, R.id.textView5, again);
        TestSupport.tap(set.findViewById(R.id.btn_complete));
        TestSupport.settle();
    }

    /** From the login screen through the link, the mobile and the confirm dialog to the code screen. */
    private static InPutMessCodeActivity codeScreen(int link, String mobile) {
        // Settling after the code screen is built lets the answer to the send reach it.
        InPutMessCodeActivity code = TestSupport.next(sendCode(link, mobile), InPutMessCodeActivity.class);
        TestSupport.settle();
        return code;
    }

    /** Follows the link of the login screen, types the mobile (each given, in turn) and confirms it: the code is being sent. */
    private static FillPhoneNumberActivity sendCode(int link, String... mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.tap(main.findViewById(link));
        FillPhoneNumberActivity fill = TestSupport.next(main, FillPhoneNumberActivity.class);
        // Each mobile overwrites the field, so only the last one is confirmed; passing several
        // stands for a field the user edited.
        for (String typed : mobile) {
            type(fill, R.id.fill_number, typed);
        }
        TestSupport.tap(fill.findViewById(R.id.next_btn));
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the confirm dialog that is showing before its sure button is
        // tapped.
        assertTrue(dialog.isShowing());
        TestSupport.tap(dialog.findViewById(R.id.dialog_sure));
        // Returning before the code screen is built lets each caller choose whether the answer
        // arrives before or after that screen starts.
        return fill;
    }

    /** The SMS code the server sent to the mobile, as the user reads it on the phone. */
    private static String sms(String mobile) {
        // control returns an Object; the cast expects the code as text, and a mobile that got no
        // code fails the assertNotNull.
        String sms = (String) PacsServer.control("sms " + mobile);
        assertNotNull(sms);
        return sms;
    }

    /**
     * setText runs the field's text watchers as typing would, so checks after typing, such as the
     * login button's state, see the new text.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
