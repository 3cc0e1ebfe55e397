/*
 * Converts dp to pixels and reads the display size in pixels.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.solrovia.commonlib.CommonLib;

public class ScreenUtil {

    /**
     * dp to px with the app's density (the system's before CommonLib.init), rounded.
     */
    public static int dip2px(float dpValue) {
        Resources res = CommonLib.mCtx != null ? CommonLib.mCtx.getResources() : Resources.getSystem();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, so they swap when the device turns.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
