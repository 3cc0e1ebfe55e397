/*
 * Gathers facts about the device and app for requests: connection state, locale, primary CPU ABI,
 * screen size, API level, version code and distribution channel. Each helper reads the system on
 * every call and keeps no state.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.channel.ChannelReader;

import java.util.Locale;

/**
 * Device, network and package facts sent with requests.
 */
public class TelephoneUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager there is no network info, which callers treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only a connected network of type WIFI counts; mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Language and country of the default locale, e.g. "zh-CN", "zh-TW"; the language alone
     * when there is no country.
     */
    public static String getLocalLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale with no country, such as plain English, gives just "en".
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getCPUABI() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            // SUPPORTED_ABIS lists ABIs in order of preference, so the first is the one the device
            // prefers.
            return Build.SUPPORTED_ABIS[0];
        }
        return "";
    }

    /**
     * "width*height" in pixels, the shorter side first.
     */
    public static String getScreenResolution(Context context) {
        int[] xy = getScreenResolutionXY(context);
        return xy[0] + "*" + xy[1];
    }

    public static int[] getScreenResolutionXY(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Sorting the two sides makes the value the same in portrait and landscape, e.g. 1080 by
        // 1920 either way.
        return new int[]{Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels)};
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * The channel id written with the app (ChannelReader); else the manifest meta-data defKey;
     * else "".
     */
    public static String getChannel(Context context, String defKey) {
        String channel = null;
        try {
            // Any failure reading the channel is ignored, so the manifest value is tried next.
            channel = ChannelReader.read(context);
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object value = info.metaData.get(defKey);
                    // meta-data values may be numbers or booleans; String.valueOf turns, e.g., an
                    // integer 100 into "100".
                    channel = value == null ? null : String.valueOf(value);
                }
            } catch (Exception ignore) {
            }
        }
        // Never returns null, so callers can send the value as is.
        return channel == null ? "" : channel;
    }
}
