/*
 * Static wrappers over one private SharedPreferences file, kept apart from PreferencesUtil's file
 * by an _H5 suffix on the name. Each call looks the file up again by name. Each write goes through
 * commit(), which writes synchronously on the calling thread, and its success result is discarded.
 */
package com.mivitra.charge.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * H5 Activity使用的保存信息的工具类
 */
public class PreferencesH5Util {

    private final static String TAG = "PreferencesH5Util";

    /**
     * Cached file name, computed from the first Context passed in and reused for the life of the
     * process.
     */
    private static String sSharedName = null;

    private static String getSharedName(Context context) {
        if (sSharedName == null) {
            // Example: package com.example.app becomes COM_EXAMPLE_APP_H5.
            sSharedName = context.getPackageName().replace(".", "_").toUpperCase() + "_H5";
        }

        return sSharedName;
    }

    /**
     * Removes every key in this file, including the prompt timestamps PermissionUtil stores here,
     * so throttled permission prompts can appear again at once.
     */
    public static void clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }


    public static void saveString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String readString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    /**
     * value is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * defValue is unboxed, so a null default throws NullPointerException; reading a key that was
     * saved as another type throws ClassCastException.
     */
    public static boolean readBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int readInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * Returns a boxed Long, but the default is unboxed for getLong, so a null default throws
     * instead of being returned.
     */
    public static Long readLong(Context context, String key, Long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    /**
     * PermissionUtil records its last prompt time through this method; value is unboxed and must
     * not be null.
     */
    public static void saveLong(Context context, String key, Long value) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /***
     * 检测是否包含key值
     * @param context
     * @param key
     * @return
     */
    public static boolean containKey(Context context, String key) {
        // True when the key exists with a value of any type, whichever save method wrote it.
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * 删除指定的key
     *
     * @param context
     * @param key
     */
    public static void removeByKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
