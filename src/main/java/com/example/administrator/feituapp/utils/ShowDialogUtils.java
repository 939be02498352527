/*
 * Shows a CenterDialog from the tankuang layout with three clickable ids and numebr passed in. The
 * listener doubles as the dialog's Context, so it must be a Context.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.widget.CenterDialog;

public class ShowDialogUtils {

    public static void showDialog(CenterDialog.OnCenterItemClickListener listener,String numebr) {

        CenterDialog centerDialog = new CenterDialog((Context) listener,
                R.layout.tankuang_layout, new int[]{R.id.textdz, R.id.dialog_cancel,R.id.dialog_sure},"",numebr);
        centerDialog.setOnCenterItemClickListener(listener);
        centerDialog.show();

    }


}
