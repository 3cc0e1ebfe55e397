/*
 * Thin typed getters and setters over one private SharedPreferences file. Getters without a
 * default fall back to "" or false, and each setter saves in the background.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's shared preferences file PREF_NAME.
 */
public class PreferenceUtil {

    public static final String PREF_NAME = "commonlib_pref";

    private static SharedPreferences getPref(Context context) {
        // Looked up on every call. Android keeps one SharedPreferences object per file name, so
        // this is cheap after the first read.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk later. A read right after
        // sees the new value, but a crash before the write can lose it.
        getPref(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    public static int getInteger(Context context, String key, int defValue) {
        // Reading a key stored under another type, such as a string read as an int, throws
        // ClassCastException; the default only covers a missing key.
        return getPref(context).getInt(key, defValue);
    }

    public static void putInteger(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPref(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getPref(context).edit().putFloat(key, value).apply();
    }
}
