package com.taldatec.bridge.changdupay.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The text without its double quotes; "" for null.
     */
    public static String filterQuotationmarks(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\"", "");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether a pay configuration from the server has been saved.
     */
    public static boolean isConfigFileExist() {
        Context context = ContextUtil.getContext();
        return context != null && PayConfigReader.getConfigFile(context).exists();
    }
}
