/*
 * Caches device, app and channel parameters as static fields, which init fills from the Context
 * and helper utilities for other code to read. It also tracks whether requests may use the master
 * and when that was last decided, so isNeedRequestConfig asks for a fresh config at most about
 * once an hour. Fields keep their defaults until init runs through.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.android.common.util.CommonParam;
import com.solrovia.commonlib.constants.ConfigParameter;

public class SystemVal {


    public static final String CHANNEL_DEFAULT_KEY = "UMENG_CHANNEL";
    public static final String MT = "4";

    public static String pid = ConfigParameter.APP_ID;
    public static String nt = "0";
    public static String language = "zh";

    /**
     * Both fields are reset by init and set together by setCanUseMaster. A zero timestamp makes
     * isNeedRequestConfig return true.
     */
    private static boolean canUseMaster = false;
    private static long lastRequestConfig = 0;

    public static float sysDensity = 0;
    public static String imei;
    public static String imsi;
    public static String cuid = "";
    public static String advertising_id = "";
    public static String channel = "";

    public static String firmwareVersion;
    public static String model;
    public static String abi = "";


    public static String versionName;
    public static String resolution = "";
    public static int[] resolutionXY = new int[2];
    public static int sdk = 9;
    public static int versionCode = 1;
    public static int sysDensityDpi = 0;
    public static int sysWidth = 0;
    public static int sysHeight = 0;
    public static String packageName = "";


    public static String supportAd = "";
    public static boolean isInstallAtOnce = false;

    public static void init(Context context, String pid) {

        if (context == null) {
            return;
        }

        // One try covers every step, so an exception stops all later assignments. For example, if
        // the CUID lookup throws, channel, abi, pid and the rest keep their previous values.
        try {
            canUseMaster = false;
            lastRequestConfig = 0;
            versionName = Utility.getVersionName(context);
            imei = Utility.getIMEI(context);
            imsi = Utility.getIMSI(context);
            firmwareVersion = Build.VERSION.RELEASE;
            model = Build.MODEL;
            nt = Utility.getNT(context);
            language = TelephoneUtil.getLocalLanguage();
            if(context.getResources()!=null && context.getResources().getDisplayMetrics()!=null){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                sysDensity = dm.density;
                sysDensityDpi = dm.densityDpi;
                // Taking the min and max makes the values independent of orientation: a 1920x1080
                // landscape display still gives sysWidth 1080 and sysHeight 1920.
                sysWidth = Math.min(dm.widthPixels, dm.heightPixels);
                sysHeight = Math.max(dm.widthPixels, dm.heightPixels);
            }
            cuid = CommonParam.getCUID(context);
            setChannel(context, CHANNEL_DEFAULT_KEY);
            abi = TelephoneUtil.getCPUABI();
            resolution = TelephoneUtil.getScreenResolution(context);
            resolutionXY = TelephoneUtil.getScreenResolutionXY(context);
            sdk = TelephoneUtil.getApiLevel();
            // The parameter shadows the field, so the class name is needed to assign the static.
            SystemVal.pid = pid;
            versionCode = TelephoneUtil.getVersionCode(context);
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isNeedRequestConfig() {
        // Math.abs also treats a clock set back by more than an hour as expired. While
        // lastRequestConfig is zero, after init, this returns true.
        return Math.abs(System.currentTimeMillis() - lastRequestConfig) > SystemConst.HOUR;
    }

    public static boolean canRequestByMaster() {
        return canUseMaster;
    }

    public static void setCanUseMaster(boolean canUseMaster) {
        SystemVal.canUseMaster = canUseMaster;
        // Recording the time here is what keeps isNeedRequestConfig false for the next hour.
        lastRequestConfig = System.currentTimeMillis();
    }


    public static void setChannel(Context context, String defKey) {
        channel = TelephoneUtil.getChannel(context, defKey);
    }

    /**
     * 重新读取imei和imsi
     * @param context
     */
    public static void requestReadPhoneStateValues(Context context) {
        // Unlike init, there is no null check or try here, so any exception from these calls
        // reaches the caller.
        imei = Utility.getIMEI(context);
        imsi = Utility.getIMSI(context);
    }

}
