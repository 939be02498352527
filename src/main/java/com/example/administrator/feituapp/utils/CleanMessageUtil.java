/*
 * Measures and clears cached files. getTotalCacheSize sums the internal cache, the external cache
 * (only while storage is mounted) and the Constants.SDJSon folder, then formats the byte count as
 * K/KB/MB/GB. clearAllCache empties only the two cache folders; SDJSon is emptied separately
 * through deleteDir1. deleteDir and getFolderSize both recurse into subfolders and treat a null or
 * missing path as empty.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的计算与清除
 */
public class CleanMessageUtil {

    /**
     * 缓存的总大小：内部缓存、外部缓存以及看图时解压出的文件(Constants.SDJSon)
     *
     * @return 格式化后的大小，不足1KB时为"0K"
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        // SDJSon is counted here but is emptied only by deleteDir1, not by clearAllCache.
        cacheSize += getFolderSize(new File(Constants.SDJSon));
        return getFormatSize(cacheSize);
    }

    /**
     * 清除内部缓存和外部缓存
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 清除看图时解压出的文件
     *
     * @param name Constants.SDJSon下的文件或目录名，为""时清除整个目录下的文件
     */
    public static void deleteDir1(String name) {
        // Plain string concatenation, so name is appended directly to Constants.SDJSon with no
        // separator added here.
        deleteDir(new File(Constants.SDJSon + name));
    }

    /**
     * @return 外部存储剩余的空间，单位MB
     */
    public static long getAvailableSize() {
        // getUsableSpace is in bytes and integer division truncates, e.g. 1,572,864,000 bytes
        // gives 1500.
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }

    /**
     * 删除目录下所有的文件(保留目录本身)，传入文件时删除该文件
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error or missing permission, which is treated as an
            // empty folder.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child is emptied first so that a child folder is empty when it is
                    // deleted; a file child is already removed by the recursive call. The top
                    // folder itself is kept.
                    deleteDir(child);
                    child.delete();
                }
            }
        } else {
            dir.delete();
        }
    }

    /**
     * Sum of file lengths under a folder, recursively, or the length of a single file; folder
     * entries themselves add nothing.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File child : fileList) {
                    size += getFolderSize(child);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    private static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit where the value is at least 1,
        // rounding half-up to two places. Example: 1,536,000 bytes is 1500 KB, then 1.4648 MB,
        // which is under 1 GB, so "1.46MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
