/*
 * Keeps the session id under preference key sid; saveSid ignores empty input so the last id
 * survives, and getSid passes an empty string as the default.
 */
package com.taldatec.net.utils;

import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.utils.PreferenceUtil;

public class SidUtils {

    public static void saveSid(String sid) {
        if (!TextUtils.isEmpty(sid)) {
            PreferenceUtil.putString(CommonLib.mCtx, "sid", sid);
        }
    }

    public static String getSid() {
        return PreferenceUtil.getString(CommonLib.mCtx, "sid", "");
    }
}
