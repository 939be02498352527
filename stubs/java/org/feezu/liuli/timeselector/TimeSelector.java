/*
 * Stand-in for org.feezu.liuli.timeselector.TimeSelector (wheel date picker, not served here). show()
 * opens a plain dialog with year, month and day NumberPickers kept between the start and end dates
 * given as "yyyy-MM-dd HH:mm"; its "确定" button hands the picked date to the ResultHandler in that
 * same format (the time of day is 00:00, since only YMD mode is used).
 */
package org.feezu.liuli.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    /** YMD: year, month and day only. */
    public enum MODE {
        YMD
    }

    private static final String FORMAT_STR = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar startCalendar;
    private final Calendar endCalendar;
    private final Calendar selectedCalendar;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        startCalendar = parseDay(startDate);
        endCalendar = parseDay(endDate);
        selectedCalendar = (Calendar) startCalendar.clone();
    }

    /** YMD is the only mode, so there is nothing to switch. */
    public void setMode(MODE mode) {
    }

    public void show() {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = newWheel(wheels);
        monthPicker = newWheel(wheels);
        dayPicker = newWheel(wheels);
        updatePickers();
        new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                        handler.handle(new SimpleDateFormat(FORMAT_STR, Locale.CHINA).format(selectedCalendar.getTime()));
                    }
                })
                .show();
    }

    /** Selects the given date (month 1-based, as text), kept between start and end. */
    public void setDefaultDate(String year, String month, String day) {
        setSelected(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()), Integer.parseInt(day.trim()));
        if (yearPicker != null) {
            updatePickers();
        }
    }

    private NumberPicker newWheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        });
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                updatePickers();
            }
        });
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Sets the selection to year-month-day (month 1-based), the day cut to the month's length, kept in range. */
    private void setSelected(int year, int month, int day) {
        selectedCalendar.clear();
        selectedCalendar.set(year, month - 1, 1);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
        }
    }

    /** Gives each wheel the range the start and end dates allow for the selected date, and its value. */
    private void updatePickers() {
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        setRange(yearPicker, startYear, endYear, year);
        setRange(monthPicker, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month);
        int dayMin = year == startYear && month == startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        int dayMax = year == endYear && month == endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH)
                : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayPicker, dayMin, dayMax, selectedCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }

    /** The date part of a "yyyy-MM-dd HH:mm" text, at 00:00. */
    private static Calendar parseDay(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT_STR, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("date must be " + FORMAT_STR + ": " + date, e);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
