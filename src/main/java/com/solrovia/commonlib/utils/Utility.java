/*
 * Mixed app helpers: build and channel checks, a global click throttle, version and telephony ids,
 * network state, storage and system bar sizes, task and process state, keyword highlighting and a
 * soft keyboard observer. The only state kept here is lastClickTime, shared by every caller of
 * isClickAllowed. Several helpers use CommonLib.mCtx as the application context. While it is null
 * they fall back to system resources, false or an unstyled result.
 */
package com.solrovia.commonlib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.constants.NetworkStateConstants;

import java.util.List;

public class Utility {

    public static final String GOOGLEPLAY_CHANNEL = "googleplay";
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private static final long FAST_CLICK_INTERVAL = 1000;
    /**
     * Static, so one throttle covers every button in the process; 0 at start lets the first click
     * through.
     */
    private static long lastClickTime;

    public interface OnSoftKeyboardChangeListener {
        /**
         * softKeybardHeight is the covered height in pixels; visible is true only when it exceeds
         * a quarter of the root view's height.
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    /**
     * The Google Play build is the one whose channel is "googleplay".
     */
    public static boolean isGoogleplay() {
        // equalsIgnoreCase gives false for a null channel, so an unset SystemVal.channel means not
        // Google Play.
        return GOOGLEPLAY_CHANNEL.equalsIgnoreCase(SystemVal.channel);
    }

    public static boolean isDebug() {
        // Reads the debuggable flag from the app's manifest; false before CommonLib.mCtx is set.
        return CommonLib.mCtx != null
                && (CommonLib.mCtx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when a second or more has passed since the last accepted click (the caller acts only
     * then); a repeat within that second returns false.
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // The gap is measured from the last accepted click. With last 5000 ms, a click at 5600 is
        // refused and leaves lastClickTime as is, while one at 6000 passes.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // The permission is checked first, so the TelephonyManager is only returned when its id
        // calls can work; callers turn null into "".
        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Device id, or "" without the phone permission or where the system withholds it.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the system, also gives "".
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Network type as NetworkStateConstants: "0" none, "1" mobile, "2" wifi.
     */
    public static String getNT(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return String.valueOf(NetworkStateConstants.NETWORK_NONE);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return String.valueOf(NetworkStateConstants.NETWORK_WIFI);
        }
        // Any other connected type, not only cellular, is reported as mobile.
        return String.valueOf(NetworkStateConstants.NETWORK_MOBILE);
    }

    public static boolean isNetWorkEnabled(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Stricter than getNT: only TYPE_MOBILE counts here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Free space of the external storage, formatted (e.g. "1.20 GB").
     */
    public static String getSDAvailableSize(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // getAvailableBytes counts bytes usable by the app; formatFileSize scales them to the
            // largest fitting unit.
            return Formatter.formatFileSize(context, stat.getAvailableBytes());
        } catch (Exception e) {
            // Any failure, such as unmounted storage, is shown as zero in the same format.
            return Formatter.formatFileSize(context, 0);
        }
    }

    public static boolean checkDeviceHasNavigationBar() {
        Resources res = CommonLib.mCtx != null ? CommonLib.mCtx.getResources() : Resources.getSystem();
        // getIdentifier returns 0 when the framework has no such resource, which reads as no
        // navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Same lookup for the status bar height; 0 when the dimension is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the top activity of the first maxTasks running tasks belongs to packageName.
     */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String packageName, int maxTasks) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first task is compared; maxTasks just caps how many the system returns, and
            // any failure gives false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(maxTasks);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return packageName.equals(tasks.get(0).topActivity.getPackageName());
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * True when this app's process is not in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The app's main process is the one named after its package; other processes of the
            // app are not looked at.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A missing list or a process not found both count as foreground.
        return false;
    }

    /**
     * text with every occurrence of keyword (ignoring case) coloured with colorRes.
     */
    public static SpannableString setWordLight(String text, String keyword, int colorRes) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || CommonLib.mCtx == null) {
            return span;
        }
        int color = CommonLib.mCtx.getResources().getColor(colorRes);
        // Matching runs on lower-cased copies while spans go on the original text, at the same
        // offsets.
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search restarts after each match, so matches don't overlap. "Apple apple" with
            // "app" marks [0,3) and [6,9), and "aaa" with "aa" marks only [0,2).
            start = lowerText.indexOf(lowerKey, start + keyword.length());
        }
        return span;
    }

    /**
     * Reports the soft keyboard's height and visibility whenever the visible part of the
     * activity's window changes. A covered part over a quarter of the screen counts as keyboard.
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 matches no real bottom edge, so the first layout always reports.
            private int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom;
                // Layouts that leave the visible bottom unchanged are not reported again.
                if (displayHeight == previousHeight) {
                    return;
                }
                previousHeight = displayHeight;
                int rootHeight = decorView.getHeight();
                // Covered height is the root height minus the visible bottom. Root 1920 with
                // bottom 1200 gives 720, which is above 1920 / 4 = 480, so visible is true.
                int keyboardHeight = rootHeight - displayHeight;
                if (listener != null) {
                    listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > rootHeight / 4);
                }
            }
        });
    }
}
