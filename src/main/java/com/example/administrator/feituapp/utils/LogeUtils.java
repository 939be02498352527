/*
 * Thin wrappers over Log.e with the fixed app tag or a given one. Prefixing "" turns a null msg
 * into the text "null".
 */
package com.example.administrator.feituapp.utils;

import android.util.Log;

/**
 * 打印日志的工具类
 */
public class LogeUtils {
    private static final String TAG = "feituapp";

    public static void e(String msg) {
        Log.e(TAG, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
