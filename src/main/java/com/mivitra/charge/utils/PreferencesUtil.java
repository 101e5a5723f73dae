/*
 * Static SharedPreferences wrappers that work like PreferencesH5Util but are bound to a file named
 * without the _H5 suffix. Values saved here are not visible through PreferencesH5Util, and
 * clearing one file leaves the other intact. Writes use synchronous commit() and ignore its
 * result.
 */
package com.mivitra.charge.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private final static String TAG = "PreferencesUtil";

    /**
     * Computed once from the first Context's package name, then shared by all calls.
     */
    private static String sSharedName = null;

    private static String getSharedName(Context context) {
        if (sSharedName == null) {
            // Example: package com.example.app gives COM_EXAMPLE_APP.
            sSharedName = context.getPackageName().replace(".", "_").toUpperCase();
        }

        return sSharedName;
    }

    /**
     * Empties only this file; PreferencesH5Util data, such as PermissionUtil's prompt timestamps,
     * stays.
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
     * The Boolean default is unboxed, so null throws NullPointerException; reading a key saved as
     * another type throws ClassCastException.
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

    public static void saveLong(Context context, String key, Long value) {
        SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
