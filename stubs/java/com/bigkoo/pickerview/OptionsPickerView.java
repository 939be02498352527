/*
 * Stand-in for com.bigkoo.pickerview.OptionsPickerView (wheel option picker, not served here). show()
 * opens a plain dialog with a NumberPicker over the first option list; its "确定" button reports the
 * picked index to the OnOptionsSelectListener. This app passes only a first list, so the second and
 * third lists (always null here) are not shown and their indexes are reported as 0.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items = new ArrayList<>();
    private boolean cyclic1;
    /** The first wheel's position; kept between shows, as the wheel keeps it. */
    private int selected1;
    private OnOptionsSelectListener optionsSelectListener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    /**
     * The second and third lists and linkage are ignored here, unlike the library, which fills its
     * other wheels from them.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items != null ? options1Items : new ArrayList<T>();
    }

    /**
     * Only the first flag is kept; the library applies all three to their wheels.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected1 = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] values = new String[options1Items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(options1Items.get(i));
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, values.length - 1));
        if (values.length > 0) {
            wheel.setDisplayedValues(values);
        }
        wheel.setWrapSelectorWheel(cyclic1);
        wheel.setValue(selected1);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected1 = newVal;
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        returnData(wheel.getValue());
                    }
                })
                .create();
        dialog.show();
    }

    /** Reports the first wheel's position (the other two are not shown) to the listener. */
    private void returnData(int option1) {
        selected1 = option1;
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(option1, 0, 0);
        }
    }
}
