package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.example.administrator.feituapp.activitys.AssosiActicvity;
import com.example.administrator.feituapp.activitys.GoodActivity;
import com.example.administrator.feituapp.activitys.PersonActivity;
import com.example.administrator.feituapp.activitys.PersonalActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The personal centre: the profile from the server, editing skill and introduction, changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * The colour the test photo is filled with, fully opaque. assertAvatar compares the avatar's
     * middle pixel against it.
     */
    private static final int PHOTO = 0xffcc3322;

    @Before
    public void setUp() {
        // Every test needs the test server from TestSupport running before any screen is built or
        // any sign-in is made.
        TestSupport.server();
    }

    @Test
    public void profileShowsServerData() throws IOException {
        PersonalActivity personal = personal().get();
        assertEquals(TestSupport.DOCTOR, TestSupport.text(personal, R.id.city_et));
        assertEquals("示范市第一人民医院", TestSupport.text(personal, R.id.card_info_set));
        assertEquals("放射科", TestSupport.text(personal, R.id.local_hospital_info));
        assertEquals("胸部及腹部影像诊断", TestSupport.text(personal, R.id.mine_see));
        assertEquals("从事放射诊断工作十年。", TestSupport.text(personal, R.id.et_mine_show));
        assertEquals("已选择关联医院", TestSupport.text(personal.findViewById(R.id.assoit_hospi), R.id.city_et));
        // The expected colour is read from whatever the server serves for the stored key, so this
        // holds for any picture the profile already has.
        assertAvatar(personal, served((String) SPUtils.get("photoKey", "")));

        personal.findViewById(R.id.assoit_hospi).performClick();
        assertEquals("personal", TestSupport.started(personal, AssosiActicvity.class).getStringExtra("personal"));

        // an id the server does not know is answered with an error code and no profile
        personal.getSharedPreferences("autologin", Context.MODE_PRIVATE).edit().putString("id", "9999").commit();
        // A new screen is built so that it reads the changed id when it starts. The open screen
        // keeps its earlier answer.
        PersonalActivity unknown = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TestSupport.settle();
        // The name is set only from a profile answer, so it stays empty when the server sends an
        // error code.
        assertEquals("", TestSupport.text(unknown, R.id.tv_name_personal));
    }

    /** The editor starts from the profile, and saving one field keeps the other. */
    @Test
    public void newSkillAndIntroductionAreSavedAndShownOnReturn() {
        PersonalActivity personal = personal().get();
        personal.findViewById(R.id.good_person).performClick();
        GoodActivity good = TestSupport.next(personal, GoodActivity.class);
        assertEquals("胸部及腹部影像诊断", TestSupport.text(good, R.id.et_content));
        personal = save(good, "神经系统影像诊断");
        assertEquals("神经系统影像诊断", TestSupport.text(personal, R.id.mine_see));
        assertEquals("从事放射诊断工作十年。", TestSupport.text(personal, R.id.et_mine_show));

        personal.findViewById(R.id.mine_show).performClick();
        good = TestSupport.next(personal, GoodActivity.class);
        assertEquals("自我介绍", TestSupport.text(good.findViewById(R.id.defule_header), R.id.textView11));
        assertEquals("从事放射诊断工作十年。", TestSupport.text(good, R.id.et_content));
        personal = save(good, "放射科主治医师，擅长疑难病例会诊。");
        assertEquals("神经系统影像诊断", TestSupport.text(personal, R.id.mine_see));
        assertEquals("放射科主治医师，擅长疑难病例会诊。", TestSupport.text(personal, R.id.et_mine_show));
    }

    /** A photo taken on the authentication form shows on return; saving the profile makes it the server's. */
    @Test
    public void avatarUploadChangesTheAvatarTheServerServes() {
        ActivityController<PersonalActivity> controller = personal();
        PersonalActivity personal = controller.get();
        personal.findViewById(R.id.personal_head_info).findViewById(R.id.head_fragment_ivmenu).performClick();
        TestSupport.clickInPopup(R.id.begin_btn);
        // The profile is paused and stopped as when the form covers it. The restart and resume
        // further down replay the return to it.
        controller.pause().stop();
        PersonActivity person = TestSupport.next(personal, PersonActivity.class);
        String key = photo(person);
        person.findViewById(R.id.defule_header).findViewById(R.id.imageView7).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(person.isFinishing());
        // The avatar must refresh on this return alone. No new profile answer is awaited before
        // the check.
        controller.restart().resume();
        assertAvatar(personal, PHOTO);

        // Saving the skill sends the profile with the new avatar. Signing in again then reads back
        // the key the server now holds, which must be the uploaded one.
        personal.findViewById(R.id.good_person).performClick();
        save(TestSupport.next(personal, GoodActivity.class), "神经系统影像诊断");
        TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD);
        assertEquals(key, SPUtils.get("photoKey", ""));
    }

    /** Signs in and opens the personal centre from the mine tab; returns once the profile has been answered. */
    private static ActivityController<PersonalActivity> personal() {
        // The mine tab's header is the only way in that is used, so the profile opens with the
        // intent the app itself builds.
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD))
                .setup().get();
        ((RadioButton) show.findViewById(R.id.main_btn)).setChecked(true);
        // Switching tabs is posted to the main looper. Idling lets the tab's views exist before
        // the header is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        show.findViewById(R.id.reahead_continer).performClick();
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class,
                TestSupport.started(show, PersonalActivity.class)).setup();
        answered(controller.get());
        return controller;
    }

    /** Types the text into the editor and saves; returns the profile the editor opens again. */
    private static PersonalActivity save(GoodActivity good, String text) {
        ((EditText) good.findViewById(R.id.et_content)).setText(text);
        good.findViewById(R.id.defule_header).findViewById(R.id.imageView8).performClick();
        // A one-element array, because the lambda may only assign into an effectively final
        // holder.
        Intent[] next = new Intent[1];
        // The editor starts the profile only after the server answers the save, so this is polled
        // rather than read once.
        TestSupport.await(() -> (next[0] = shadowOf(good).getNextStartedActivity()) != null);
        assertEquals(PersonalActivity.class.getName(), next[0].getComponent().getClassName());
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, next[0]).setup().get();
        answered(personal);
        return personal;
    }

    /** The name is shown only from the server's answer. */
    private static void answered(PersonalActivity personal) {
        TestSupport.await(() -> "李明".equals(TestSupport.text(personal, R.id.tv_name_personal)));
    }

    /** Takes a picture with the device's camera (which writes the file the form asked for); returns its upload's key. */
    private static String photo(PersonActivity person) {
        SharedPreferences cardinfo = person.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        // the form's own sign-in has answered with the current key
        TestSupport.await(() -> !cardinfo.getString("photoKey", "").isEmpty());
        // The sign-in key. The wait below ends only when it changes, so the key returned is the
        // upload's.
        String before = cardinfo.getString("photoKey", "");
        person.findViewById(R.id.imageView10).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camea_tv).performClick();
        // taken off the started list too, or a later wait for a started screen would find it
        Intent request = shadowOf(person).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // A 64×48 picture in a single colour, so the middle pixel of any scaled or recompressed
        // copy is still close to PHOTO.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO);
        // Plays the camera's part by writing a JPEG to the file the form named in EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Rethrown unchecked so the helper needs no throws clause and a failed write fails the
            // test.
            throw new AssertionError(e);
        }
        // The data is null because, with EXTRA_OUTPUT, the picture comes back through the file and
        // not through the intent.
        shadowOf(person).receiveResult(request, Activity.RESULT_OK, null);
        TestSupport.await(() -> !before.equals(cardinfo.getString("photoKey", "")));
        return cardinfo.getString("photoKey", "");
    }

    /**
     * Waits until the avatar Picasso has put in place shows the colour (to within JPEG's error) in its middle.
     * Picasso hands decoded pictures to the screen in batches 200 ms apart, so the clock is moved on each time.
     */
    private static void assertAvatar(PersonalActivity personal, int colour) {
        ImageView avatar = (ImageView) personal.findViewById(R.id.personal_default_icon);
        TestSupport.await(() -> {
            // Each poll moves the main looper's clock on by 200 ms, so a pending batch is
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Drawable d = avatar.getDrawable();
            // Only a drawable Picasso has set counts. A placeholder or an earlier picture still in
            // the view must not pass.
            if (!d.getClass().getSimpleName().equals("PicassoDrawable")) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // The channel differences are summed. For example, 5+6+7 = 18 passes, while 10 in each
            // channel gives 30 and fails.
            return Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                    + Math.abs(Color.blue(c) - Color.blue(colour)) < 24;
        });
    }

    /** The middle colour of the picture the server serves for an avatar key, asked for as the app asks. */
    private static int served(String key) throws IOException {
        // Asks for the image address with the same endpoint, version code and token the app uses.
        String url = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(PatSeriesCallBack.class)
                .getImageUrl(key, Contanst.VERSION_CODE, CommonUtils.getToken()).execute().body().getResult();
        // The download goes through the Retrofit instance's own client, so it is made with the
        // same client setup as the app's calls.
        OkHttpClient client = (OkHttpClient) RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).callFactory();
        byte[] jpeg = client.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }
}
