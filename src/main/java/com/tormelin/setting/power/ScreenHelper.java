/*
 * Stores the chosen screen-timeout option as an index in the private setting preferences and maps
 * it to a system timeout in milliseconds. Index 1 (five minutes) is the default and index 2 is
 * fifteen minutes. Indexes 0 and 3 fall back to the system timeout passed in, and index 3
 * additionally makes redirectKeepScreenOn force the screen on, which ScreenOffManager relies on.
 */
package com.tormelin.setting.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tormelin.ApplicationInit;

public final class ScreenHelper {
    private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private static final String NAME_CONFIG = "setting";

    private static final int INDEX_SYSTEM = 0;
    private static final int INDEX_FIVE_MINUTES = 1;
    private static final int INDEX_FIFTEEN_MINUTES = 2;

    private static final int INDEX_KEEP_SCREEN_ON = 3;

    private ScreenHelper() {
    }

    public static void setDefaultSelectedIndex() {
        setSelectedIndex(getDefaultSelectedIndex());
    }

    public static int getSelectedIndex() {
        // A missing key yields the default index 1, the same value that setDefaultSelectedIndex
        // stores.
        return ApplicationInit.baseContext.getSharedPreferences(NAME_CONFIG, Context
                .MODE_PRIVATE).getInt(KEY_KEEP_SCREEN_ON, getDefaultSelectedIndex());
    }

    public static void setSelectedIndex(int selectedIndex) {
        SharedPreferences.Editor editor = ApplicationInit.baseContext.getSharedPreferences(NAME_CONFIG, Context
                .MODE_PRIVATE)
                .edit();
        editor.putInt(KEY_KEEP_SCREEN_ON, selectedIndex);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void updateSystemScreenTimeout(Context context, final int selectedIndex, final
    int systemScreenTimeout) {
        if (context != null) {
            setSystemScreenTimeout(context, getTimeOutMillisByIndex(selectedIndex,
                    systemScreenTimeout));
        }
    }

    public static boolean redirectKeepScreenOn(boolean keepScreenOn) {
        // True whenever the stored choice is index 3, whatever the caller passed; otherwise the
        // caller's flag decides.
        return getSelectedIndex() == INDEX_KEEP_SCREEN_ON || keepScreenOn;
    }

    /**
     * Throws when the setting is absent, leaving the caller to handle it, whereas
     * setSystemScreenTimeout swallows its failures.
     */
    public static int getSystemScreenTimeout(Context context) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), Settings.System
                .SCREEN_OFF_TIMEOUT);
    }

    public static void setSystemScreenTimeout(Context context, int timeout) {
        try {
            // Writing system settings needs the write-settings permission; any failure, including
            // a missing permission, is printed and ignored.
            Settings.System.putInt(context.getContentResolver(), Settings.System
                    .SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDefaultSelectedIndex() {
        return INDEX_FIVE_MINUTES;
    }

    /**
     * Index 1 gives 5 × 60 × 1000 = 300000 and index 2 gives 900000; 0, 3 and any unknown index
     * return systemScreenTimeout unchanged.
     */
    public static int getTimeOutMillisByIndex(int selectedIndex, int systemScreenTimeout) {
        int result;
        switch (selectedIndex) {
            case INDEX_FIVE_MINUTES:
                result = 5 * 60 * 1000;
                break;
            case INDEX_FIFTEEN_MINUTES:
                result = 15 * 60 * 1000;
                break;
            default:
                result = systemScreenTimeout;
                break;
        }

        return result;
    }
}
