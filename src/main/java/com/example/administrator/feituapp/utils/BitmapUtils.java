/*
 * Image helpers. replaceBitmapColor swaps one exact ARGB color for another across every pixel,
 * then runs the result through a GPUImage color-invert filter. saveImg writes a bitmap as a JPEG
 * into the folder chosen by getPictureDir, which falls back to internal storage and creates the
 * folder when needed. getPictureDir is package-visible and is also used by TakePictureUtils for
 * camera output.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;

/**
 * 图片处理的工具类
 */
public class BitmapUtils {

    /**
     * 黑白颠倒：先把颜色为oldColor的像素换成newColor，再用GPUImage的反色滤镜处理
     *
     * @param oldBitmap 当前显示的图片
     * @param oldColor  要替换的颜色
     * @param newColor  替换成的颜色
     * @param gpuImage  用来加滤镜的GPUImage
     * @return 新的图片
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor, GPUImage gpuImage) {
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are read row by row with a stride equal to width, so index i is x = i % width, y
        // = i / width. Only exact matches of oldColor, alpha included, are replaced.
        oldBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == oldColor) {
                pixels[i] = newColor;
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The filter is set on the caller's gpuImage and replaces any filter it held before.
        gpuImage.setFilter(new GPUImageColorInvertFilter());
        return gpuImage.getBitmapWithFilterApplied(newBitmap);
    }

    /**
     * 把图片保存成jpg文件，用于上传
     *
     * @param bitmap 图片
     * @param name   文件名(不含后缀)
     * @return 文件的路径
     */
    public static String saveImg(Bitmap bitmap, String name) throws IOException {
        File file = new File(getPictureDir(MyApplication.getInstance()), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 of 100. FileOutputStream truncates, so an existing file with the same
            // name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 应用的图片目录(外部存储不可用时为内部目录)，没有时先创建
     */
    static File getPictureDir(Context context) {
        // Returns null when external storage is not available, hence the fallback to
        // getFilesDir().
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
