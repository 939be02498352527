/*
 * Robolectric tests that drive the real-name form through the app's own screens against the
 * PacsServer stub, steered by its control commands. openForm signs in as the unauthenticated user
 * and follows the home tab's prompt. choose, chooseHospital and addRelatedHospital walk the list
 * screens the form starts. photo answers a camera or gallery request with a generated JPEG and
 * waits for the upload's key, and pick turns the option wheel of the latest AlertDialog. Results
 * are checked through toasts, started intents, views and the saved SPUtils and SharedPreferences
 * values.
 */
package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.AssosiActicvity;
import com.example.administrator.feituapp.activitys.LocationHosActivity;
import com.example.administrator.feituapp.activitys.PersonActivity;
import com.example.administrator.feituapp.activitys.PictureSelectActivity;
import com.example.administrator.feituapp.activitys.SeeDoctorActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.widget.CodeCenterDialog;

import org.greenrobot.eventbus.EventBus;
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
import java.time.Duration;
import java.util.Arrays;

import stub.pacs.PacsServer;

/** Real-name authentication: the form, its pickers, the certificate photos and the submission for review. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // the pickers post sticky events, which would otherwise outlive a test
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void completeFormIsSubmittedForReview() {
        PersonActivity person = openForm();
        // The portrait slot is filled from the camera; its upload key must come back as photoKey
        // after the later sign-in.
        String photoKey = photo(person, person.findViewById(R.id.imageView10), true, "photoKey");
        ((EditText) person.findViewById(R.id.et_name)).setText("王五");
        // The city row opens the option wheel that pick turns.
        person.findViewById(R.id.iv_select_city).performClick();
        // The country picked here reaches the picture screen as the code in the nation extra
        // checked below.
        pick("韩国");
        // A valid number: the next test shows that one with a different last digit is refused.
        typeIdNumber(person, "330102198506120036");
        chooseHospital(person, "示范市第一人民医院");
        choose(person, R.id.set_athos_house, "放射科");
        choose(person, R.id.techi_post, "主治医师");
        addRelatedHospital(person, "示范市中医院");
        // With the form complete, this button starts the picture screen instead of showing a
        // toast.
        person.findViewById(R.id.imageView8).performClick();

        // The same intent is reused to build that screen, as the system would.
        Intent form = TestSupport.started(person, PictureSelectActivity.class);
        assertEquals("410", form.getStringExtra("nation"));
        PictureSelectActivity pictures = Robolectric.buildActivity(PictureSelectActivity.class, form).setup().get();
        View card = pictures.findViewById(R.id.card_layout);
        // The ID sides come from the camera and the certificate slots from the gallery, so both
        // result paths are covered.
        photo(pictures, card.findViewById(R.id.id_Card_Front), true, "idKeyA");
        photo(pictures, card.findViewById(R.id.id_Card_Back), true, "idKeyB");
        photo(pictures, pictures.findViewById(R.id.take_doctor_lay).findViewById(R.id.card_iniv_fron), false, "certificateKeyA");
        photo(pictures, pictures.findViewById(R.id.take_doctor_lay_two).findViewById(R.id.add_icon), false, "certificateKeyB");
        // This submits; the confirmation dialog has to be awaited before its sure button can be
        // pressed.
        pictures.findViewById(R.id.person_head).findViewById(R.id.imageView8).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CodeCenterDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();

        // the app signs in again; its answer is what the server recorded
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so each poll sees only new starts.
        TestSupport.await(() -> (next[0] = shadowOf(pictures).getNextStartedActivity()) != null);
        assertEquals(ShowActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("3", SPUtils.get("auditingStatus", ""));
        assertEquals("1", SPUtils.get("authenticationFlag", ""));
        assertEquals("王五", SPUtils.get("usename", ""));
        assertEquals("330102198506120036", SPUtils.get("idNo", ""));
        assertEquals("示范市第一人民医院", SPUtils.get("ownHospital", ""));
        assertEquals("放射科", SPUtils.get("ownSection", ""));
        assertEquals("3", SPUtils.get("positionalTitleId", ""));
        // Related hospitals are saved as ids joined by @: the one listed from the start and the
        // one added.
        assertEquals("528@532", SPUtils.get("releHospital", ""));
        assertEquals(photoKey, SPUtils.get("photoKey", ""));

        // the front alone taken again: the form's next visit shows the other slots from their keys
        PictureSelectActivity again = Robolectric.buildActivity(PictureSelectActivity.class, form).setup().get();
        photo(again, again.findViewById(R.id.card_layout).findViewById(R.id.id_Card_Front), true, "idKeyA");
        again.findViewById(R.id.person_head).findViewById(R.id.imageView8).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CodeCenterDialog);
        // A new form runs its own sign-in; the wait below holds until idKey is stored.
        Robolectric.buildActivity(PersonActivity.class).setup();
        TestSupport.await(() -> !((String) SPUtils.get("idKey", "")).isEmpty());
        ImageView back = Robolectric.buildActivity(PictureSelectActivity.class, form).setup().get()
                .findViewById(R.id.card_layout).findViewById(R.id.card_iniv_front);
        // Each poll lets the main looper run for 200 ms so the image loader's delivery is
        // processed. A PicassoDrawable shows the slot was loaded from its stored key rather than
        // left with the layout's image.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return back.getDrawable() != null && back.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void invalidIdNumberAndMissingHospitalAreRefused() {
        PersonActivity person = openForm();
        ((EditText) person.findViewById(R.id.et_name)).setText("王五");
        // Counting toasts shows that the invalid number adds exactly one and the valid one none.
        int toasts = ShadowToast.shownToastCount();
        typeIdNumber(person, "330102198506120037");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("身份证号输入不正确", ShadowToast.getTextOfLatestToast());
        typeIdNumber(person, "330102198506120036");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Submitting without a hospital is refused with a toast and starts no screen.
        person.findViewById(R.id.imageView8).performClick();
        assertEquals("请选择就职医院", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(person).getNextStartedActivity());
    }

    /** Also: a row checked before narrowing by province stays the own hospital, not a related one. */
    @Test
    public void provinceThenHospitalFillsHospitalField() {
        PersonActivity person = openForm();
        person.findViewById(R.id.set_hospi_locaincl).performClick();
        SeeDoctorActivity hospitals = TestSupport.next(person, SeeDoctorActivity.class);
        ListView list = (ListView) hospitals.findViewById(R.id.select_hos_lv);
        // The list fills asynchronously, so the row is awaited before clicking.
        TestSupport.await(() -> row(list, "示范市第一人民医院") >= 0);
        click(list, "示范市第一人民医院");
        hospitals.findViewById(R.id.select_header_item).findViewById(R.id.provice_continer).performClick();
        // The other hospital disappearing marks the province's list as loaded.
        pick("浙江省");
        TestSupport.await(() -> row(list, "示范省人民医院") < 0);
        // The first hospital is still listed and is clicked again before confirming.
        click(list, "示范市第一人民医院");
        hospitals.findViewById(R.id.textView16).performClick();
        assertEquals("示范市第一人民医院", text(person, R.id.set_hospi_locaincl));
    }

    /** The first list is answered by the refused review's notice; a province picked then lists its hospitals. */
    @Test
    public void provinceAfterTheFirstListFailedListsItsHospitals() {
        PersonActivity person = openForm();
        PacsServer.control("audit " + TestSupport.UNAUTHENTICATED + " fail");
        person.findViewById(R.id.set_hospi_locaincl).performClick();
        SeeDoctorActivity hospitals = TestSupport.next(person, SeeDoctorActivity.class);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CodeCenterDialog);
        ListView list = (ListView) hospitals.findViewById(R.id.select_hos_lv);
        // Nothing was listed before a province was chosen.
        assertEquals(0, list.getCount());
        hospitals.findViewById(R.id.select_header_item).findViewById(R.id.provice_continer).performClick();
        pick("江苏省");
        TestSupport.await(() -> row(list, "示范省人民医院") >= 0);
        // Only the province's one hospital is listed.
        assertEquals(1, list.getCount());
    }

    /** Related hospitals checked in two provinces are all saved, not only the last province's. */
    @Test
    public void relatedHospitalsCheckedInTwoProvincesAreAllSaved() {
        PersonActivity person = openForm();
        person.findViewById(R.id.associated_hospital).performClick();
        AssosiActicvity related = TestSupport.next(person, AssosiActicvity.class);
        related.findViewById(R.id.ass_more).performClick();
        SeeDoctorActivity more = TestSupport.next(related, SeeDoctorActivity.class);
        ListView list = (ListView) more.findViewById(R.id.select_hos_lv);
        TestSupport.await(() -> row(list, "示范市中医院") >= 0);
        click(list, "示范市中医院");
        more.findViewById(R.id.select_header_item).findViewById(R.id.provice_continer).performClick();
        pick("江苏省");
        // Waiting for one row to appear and the other to go ensures the list is the new
        // province's.
        TestSupport.await(() -> row(list, "示范省人民医院") >= 0 && row(list, "示范市中医院") < 0);
        click(list, "示范省人民医院");
        more.findViewById(R.id.textView16).performClick();
        SharedPreferences names = more.getSharedPreferences("assList", Context.MODE_PRIVATE);
        SharedPreferences ids = more.getSharedPreferences("idinfo", Context.MODE_PRIVATE);
        StringBuilder saved = new StringBuilder();
        // Names and ids are stored as name0, id0 and onward up to count, in two preference files.
        for (int i = 0; i < names.getInt("count", 0); i++) {
            saved.append(names.getString("name" + i, "")).append(ids.getString("id" + i, "")).append(' ');
        }
        // Three entries: the one listed before, plus one from each province in the order checked.
        assertEquals("飞图影像中心528 示范市中医院532 示范省人民医院533 ", saved.toString());
    }

    @Test
    public void refusedReviewIsShownOnTheHomeTab() {
        PacsServer.control("audit " + TestSupport.UNAUTHENTICATED + " fail");
        ShowActivity show = home();
        assertEquals("认证不通过", ((TextView) show.findViewById(R.id.certifict_flag_tv)).getText().toString());
    }

    private static ShowActivity home() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class,
                TestSupport.login(TestSupport.UNAUTHENTICATED, TestSupport.PASSWORD)).setup().get();
        // This switches to the home tab; idling the looper runs the work the switch posts.
        show.findViewById(R.id.main_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return show;
    }

    /** Signs in as the unauthenticated user and follows the home tab's prompt to the form. */
    private static PersonActivity openForm() {
        ShowActivity show = home();
        // Every CenterDialog shown so far is confirmed, which is how the home tab's prompt opens
        // the form.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CenterDialog) {
                dialog.findViewById(R.id.dialog_sure).performClick();
            }
        }
        PersonActivity person = TestSupport.next(show, PersonActivity.class);
        // the form's own sign-in has answered
        TestSupport.await(() -> "未选择关联医院".equals(text(person, R.id.associated_hospital)));
        return person;
    }

    /** Types over the ID number as the keyboard does, editing the field's text in place. */
    private static void typeIdNumber(PersonActivity person, String number) {
        EditText field = (EditText) person.findViewById(R.id.card_info_set);
        field.getText().replace(0, field.getText().length(), number);
    }

    private static void chooseHospital(PersonActivity person, String name) {
        person.findViewById(R.id.set_hospi_locaincl).performClick();
        SeeDoctorActivity hospitals = TestSupport.next(person, SeeDoctorActivity.class);
        ListView list = (ListView) hospitals.findViewById(R.id.select_hos_lv);
        // The row is awaited because the hospital list arrives from the server after the screen
        // opens.
        TestSupport.await(() -> row(list, name) >= 0);
        click(list, name);
        hospitals.findViewById(R.id.textView16).performClick();
    }

    /** The section or title row: its list screen, the row named, confirm. */
    private static void choose(PersonActivity person, int field, String name) {
        person.findViewById(field).performClick();
        LocationHosActivity screen = TestSupport.next(person, LocationHosActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.location_lv);
        // The adapter is awaited since clicking a row needs one.
        TestSupport.await(() -> list.getAdapter() != null);
        click(list, name);
        screen.findViewById(R.id.sure_local).performClick();
        assertEquals(name, text(person, field));
    }

    private static void addRelatedHospital(PersonActivity person, String name) {
        person.findViewById(R.id.associated_hospital).performClick();
        AssosiActicvity related = TestSupport.next(person, AssosiActicvity.class);
        // The related screen's more button opens the same hospital list used for the own hospital.
        related.findViewById(R.id.ass_more).performClick();
        SeeDoctorActivity more = TestSupport.next(related, SeeDoctorActivity.class);
        ListView list = (ListView) more.findViewById(R.id.select_hos_lv);
        TestSupport.await(() -> row(list, name) >= 0);
        click(list, name);
        more.findViewById(R.id.textView16).performClick();
        // Back from the related screen to the form, whose row then reports a selection.
        related.findViewById(R.id.ass_back_iv).performClick();
        assertEquals("已选择关联医院", text(person, R.id.associated_hospital));
    }

    /**
     * Fills a photo slot from the device's camera (which writes the file the activity asked for) or
     * gallery (which answers a picture's Uri); returns the key its upload stored under key in "cardinfo".
     */
    private static String photo(Activity activity, View slot, boolean camera, String key) {
        slot.performClick();
        // The slot opens a choice dialog; its camera or gallery item starts the request.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.camea_tv : R.id.photo_tv).performClick();
        // taken off the started list too, or the later wait for a started screen would find it
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The camera writes to the Uri the activity put in EXTRA_OUTPUT; a gallery pick is made
        // with a file in the cache named after key.
        File file = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(activity.getCacheDir(), key + ".jpg");
        // A 64x48 solid-colour bitmap saved as JPEG at quality 90 is the picture returned.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The camera result carries no data, since the file is the result; the gallery result
        // carries the file's Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        SharedPreferences cardinfo = activity.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        // The upload is done once its key is stored in cardinfo.
        TestSupport.await(() -> !cardinfo.getString(key, "").isEmpty());
        return cardinfo.getString(key, "");
    }

    /** Turns the open option picker to value and confirms. */
    private static void pick(String value) {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = wheel(dialog.getWindow().getDecorView());
        // The wheel's index is found from its displayed labels, as a user would read them.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static NumberPicker wheel(View view) {
        // Depth-first search of the dialog's views: the first NumberPicker in child order is
        // returned, or null if there is none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list showing text, as the user reads it; -1 when none does. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with no recycled view and must be a TextView; the first exact
            // match wins.
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, String text) {
        int row = row(list, text);
        assertTrue(text + " is not listed", row >= 0);
        // No row view is passed, only the row's position and the adapter's item id.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
    }

    /** The value shown in one of the form's rows. */
    private static String text(PersonActivity person, int field) {
        // Each form row holds its value in a city_et TextView.
        return ((TextView) person.findViewById(field).findViewById(R.id.city_et)).getText().toString();
    }
}
