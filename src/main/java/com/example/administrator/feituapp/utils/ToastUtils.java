/*
 * Shows the given text as a short Toast; call it from the main thread.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 显示短时提示
     * @param mess 提示内容
     */
    public static void toastMessage(Context context, String mess) {
        Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
    }
}
