package com.example.administrator.feituapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.SelectActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The search screen: hospital, dates, modality boxes and patient fields narrow the study list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ActivityController<ShowActivity> home;

    @Before
    public void setUp() {
        TestSupport.server();
        home = Robolectric.buildActivity(ShowActivity.class, TestSupport.login(TestSupport.DOCTOR, TestSupport.PASSWORD)).setup();
        // Waits for the first list so that each test starts from loaded results and not from a
        // list that is still empty.
        TestSupport.await(() -> !ids().isEmpty());
    }

    @Test
    public void modalitiesAndDatesOfTheOwnHospitalListOnlyTheMatchingStudies() {
        SelectActivity select = open();
        tap(select.findViewById(R.id.hosNameT));
        pick(2); // 飞图影像中心, 示范市中医院, then the own hospital
        assertEquals("示范市第一人民医院", ((TextView) select.findViewById(R.id.hosNameT)).getText().toString());
        tap(select.findViewById(R.id.allBox)); // clears every box
        tap(select.findViewById(R.id.mrBox));
        tap(select.findViewById(R.id.drcrdxbox));
        LocalDate from = LocalDate.now().minusDays(40);
        LocalDate to = LocalDate.now().minusDays(5);
        tap(select.findViewById(R.id.tv_timeConS));
        // Dates are counted back from today, so the studies the server dates relative to today
        // fall in or out of range on any run day.
        pick(from.getYear(), from.getMonthValue(), from.getDayOfMonth());
        tap(select.findViewById(R.id.tv_timeConE));
        pick(to.getYear(), to.getMonthValue(), to.getDayOfMonth());
        search(select);
        // MR 9 and 21 days ago, CR 30 days ago; not DR 2 or DX 60 days ago, CT, nor the DR of the other hospitals
        TestSupport.await(() -> ids().toString().equals("[ST3004, ST3006, ST3007]"));
    }

    @Test
    public void nameWithoutMatchShowsTheEmptyList() {
        SelectActivity select = open();
        ((EditText) select.findViewById(R.id.personName)).setText("无此人");
        search(select);
        View empty = home.get().findViewById(R.id.clopacs_continer);
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(ids().isEmpty());
    }

    /** All boxes (the default) and none both send no modality. */
    @Test
    public void allAndNoneOfTheBoxesListEveryModality() {
        SelectActivity select = open();
        assertTrue(((CheckBox) select.findViewById(R.id.allBox)).isChecked());
        search(select);
        TestSupport.await(() -> ids().toString().equals("[ST3001]")); // today's CT
        select = open();
        assertTrue(((CheckBox) select.findViewById(R.id.ctBox)).isChecked()); // "all" is restored
        tap(select.findViewById(R.id.allBox));
        search(select);
        TestSupport.await(() -> ids().toString().equals("[ST3001]"));
        assertFalse(((CheckBox) open().findViewById(R.id.ctBox)).isChecked()); // "none" is restored
    }

    /** A box cleared after select-all is left out of the search, and stays cleared. */
    @Test
    public void boxClearedAfterSelectAllIsLeftOut() {
        SelectActivity select = open();
        tap(select.findViewById(R.id.ctBox));
        search(select);
        View empty = home.get().findViewById(R.id.clopacs_continer);
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE); // today's study is a CT
        assertTrue(ids().isEmpty());
        select = open();
        assertFalse(((CheckBox) select.findViewById(R.id.ctBox)).isChecked());
        assertTrue(((CheckBox) select.findViewById(R.id.mrBox)).isChecked());
    }

    /** Opens the search screen from the study list's header, as the user does. */
    private SelectActivity open() {
        home.get().findViewById(R.id.pacs_frahead).findViewById(R.id.moreSelector).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Paused and stopped as when the search screen covers it. search() brings it back.
        home.pause().stop();
        return Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
    }

    /** Taps "search": the home screen (single task) gets the intent and comes back to the front. */
    private void search(SelectActivity select) {
        tap(select.findViewById(R.id.btnSelect));
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("select", false));
        // newIntent hands the search to the existing home screen, as a single-task screen receives
        // it, and then returns it to the front.
        home.newIntent(intent).restart().resume();
    }

    private static void tap(View view) {
        view.performClick();
        // Runs the work the click posted, such as showing a dialog or updating the boxes, before
        // the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Turns the wheels of the open picker (option or date) as a user would, then confirms. */
    private static void pick(int... values) {
        // The picker is shown through the main looper. Polling waits until it is both the latest
        // dialog and showing.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        // values needs one entry per wheel, in layout order. For the date picker that is year,
        // month, then day.
        for (int i = 0; i < wheels.size(); i++) {
            // With notify set to true, the change listener fires as it does for a user's turn.
            // setValue would not call it.
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        }
        // Depth-first, so wheels are collected in the order they appear in the layout.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private List<String> ids() {
        // The ids come from the inner ListView the pull-to-refresh wrapper holds, not from the
        // wrapper itself.
        return TestSupport.ids(((PullToRefreshListView) home.get().findViewById(R.id.cloud_pacs_lv)).getRefreshableView());
    }
}
