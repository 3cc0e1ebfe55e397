package com.taldatec.bridge.changdupay.util;

import android.content.Context;

import com.solrovia.commonlib.CommonLib;

/**
 * The context the pay code works with: the one set here, else the app's.
 */
public class ContextUtil {
    private static Context mContext;

    public static void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return mContext != null ? mContext : CommonLib.mCtx;
    }
}
