/*
 * Shared helpers. They read the saved login token through SPUtils, read device and app
 * identifiers, and lazily create one DicomOperator for the image viewer. They also round bitmap
 * corners, convert dp to px, produce yyyyMMdd date strings used as query bounds, and serialize
 * maps to JSON. Only dicomOperator holds state; the other methods keep none.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.quaderex.libdop.DefaultDicomOperator;
import cn.quaderex.libdop.DicomOperator;

/**
 * 公共的工具方法
 */
public class CommonUtils {
    //看图界面共用的dicom图像处理
    private static DicomOperator dicomOperator;

    /**
     * @return 登录时保存的token
     */
    public static String getToken() {
        // The String default makes SPUtils.get read with getString, so the cast holds as long as
        // "token" was stored as a String. Returns "" before login.
        return (String) SPUtils.get("token", "");
    }

    /**
     * @return 设备的标识(ANDROID_ID)
     */
    public static String phone_EIMI(Context context) {
        // Returns Settings.Secure.ANDROID_ID, which needs no runtime permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return 当前应用的版本名，取不到时为""
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 共用的DicomOperator，第一次使用时创建
     */
    public static synchronized DicomOperator getDicomOperator() {
        // synchronized so that two threads calling at once cannot create two operators; every
        // caller then shares the same instance.
        if (dicomOperator == null) {
            dicomOperator = new DefaultDicomOperator();
        }
        return dicomOperator;
    }

    /**
     * 把图片的四个角变成圆角
     *
     * @param bitmap 图片
     * @param pixels 圆角的半径
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the area outside the rounded rect stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rect was drawn; the gray paint
        // color only marks coverage and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5, while a plain cast would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return 今天的日期，格式yyyyMMdd
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * @return 三年前的今天，格式yyyyMMdd
     */
    public static String threeYearAgo() {
        Calendar calendar = Calendar.getInstance();
        // When today is a leap day, Calendar.add clamps the result to the last day of February of
        // the earlier year.
        calendar.add(Calendar.YEAR, -3);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 取检查时间那一天的结束时间，用于下次加载的截止时间
     *
     * @param chkTime 检查时间，格式yyyy-MM-dd HH:mm:ss(只用到日期部分)
     * @return yyyyMMdd235959，解析不了时为""
     */
    public static String getEndTime(String chkTime) {
        try {
            // Only the text before the first space is parsed, so "yyyy-MM-dd HH:mm:ss" keeps
            // "yyyy-MM-dd". The parser is lenient by default, so an out-of-range day rolls into
            // the next month instead of failing. Only text that does not fit the pattern at all
            // yields "".
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(chkTime.trim().split(" ")[0]);
            // Appending 235959 gives the last second of that day in the compact yyyyMMddHHmmss
            // form.
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date) + "235959";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * map转成json字符串
     */
    public static String changeMapToJson(Map<String, Object> map) {
        // A new Gson per call; Gson skips null map values by default, so those keys are left out
        // of the JSON.
        return new Gson().toJson(map);
    }
}
