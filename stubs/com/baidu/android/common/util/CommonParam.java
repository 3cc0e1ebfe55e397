// A plain stand-in for the Baidu common SDK's device id: a CUID made from the Android id.
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class CommonParam {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("cuid:" + (androidId == null ? "" : androidId)).getBytes("UTF-8"));
            StringBuilder cuid = new StringBuilder();
            for (byte b : digest) {
                cuid.append(String.format("%02X", b));
            }
            return cuid.toString();
        } catch (Exception e) {
            return androidId;
        }
    }
}
