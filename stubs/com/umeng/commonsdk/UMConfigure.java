/*
 * Stand-in for the Umeng common SDK's UMConfigure (an analytics service, not rebuilt): the served
 * jar fails bytecode verification under Robolectric. It keeps the settings and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
