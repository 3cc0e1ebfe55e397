/*
 * Gives device identifiers, always as "" rather than null. The MAC address comes from the Wi-Fi
 * connection info, while IMEI and IMSI are read from fields that SystemVal already holds.
 */
package com.taldatec.bridge.changdupay.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrovia.commonlib.utils.SystemVal;

/**
 * Device identifiers sent with orders; "" when unknown.
 */
public class Deviceinfo {

    public static String getPhoneMac() {
        // Any exception gives "", including the one thrown when ContextUtil has no context yet.
        try {
            Context context = ContextUtil.getContext();
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneIMEI() {
        // Reads a cached value only; no device API is called here.
        return SystemVal.imei == null ? "" : SystemVal.imei;
    }

    public static String getPhoneIMSI() {
        return SystemVal.imsi == null ? "" : SystemVal.imsi;
    }
}
