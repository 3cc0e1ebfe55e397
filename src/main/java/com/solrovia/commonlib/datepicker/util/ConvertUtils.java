package com.solrovia.commonlib.datepicker.util;

import android.content.Context;

public class ConvertUtils {

    /**
     * dp to pixels with the context's screen density, rounded.
     */
    public static int toPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
