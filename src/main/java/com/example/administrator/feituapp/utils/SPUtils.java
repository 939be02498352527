/*
 * Typed read and write over one private SharedPreferences file, reached through MyApplication so
 * callers pass no Context. put picks the editor method from the value's runtime type, and get
 * picks the getter from the default's type. A key must therefore be read with a default of the
 * same type it was written with.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用全局的SharedPreferences存取工具，所有数据都存放在同一个文件中
 */
public class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * Looked up on each call; the framework caches the instance per file name, so repeated lookups
     * are cheap.
     */
    private static SharedPreferences getSp() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，根据值的类型(String、Integer、Boolean、Float、Long)调用对应的方法
     *
     * @param key    键
     * @param object 值，为null时删除该键
     */
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        // A null value removes the key, so a later get returns the default.
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, e.g. Double, is stored as its toString text and can be read back
            // only as a String.
            editor.putString(key, object.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // already sees the new value.
        editor.apply();
    }

    /**
     * 取出数据，按默认值的类型读取；没有保存过时返回默认值
     *
     * @param key           键
     * @param defaultObject 默认值
     * @return 保存的值或默认值
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        // A mismatched default makes the getter throw ClassCastException, e.g. a value put as
        // Integer 5 and read with default "".
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // 默认值为null时，返回保存的值(任意类型)，没有则为null
        return sp.getAll().get(key);
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        // Removes every key, including the login token read by CommonUtils.getToken.
        getSp().edit().clear().apply();
    }
}
