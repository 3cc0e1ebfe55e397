package com.solrovia.commonlib.utils;

import android.util.Log;

/**
 * Log helper of the common library; messages without a tag go under TAG.
 */
public class LogUtil {

    public static final String TAG = "commonlib";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
