package com.solrovia.commonlib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread. init() is called once from CommonLib.init.
 */
public class RunOnUiThreadUtils {

    private static Handler sHandler;

    public static void init() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs at once when already on the main thread, otherwise posts it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    private static Handler getHandler() {
        init();
        return sHandler;
    }
}
