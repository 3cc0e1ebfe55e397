package com.solrovia.commonlib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.commonlib.widget.SystemBarTintManager;

/**
 * Status bar look of the screens, which run with a translucent status bar (BaseActivity.immersive).
 */
public class TiniManagerUtils {

    /**
     * Dark status bar text (dark true) or light text. Returns whether the system could change it
     * (Android 6 and up).
     */
    public static boolean setStatusBarTextColor(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return true;
    }

    public static boolean setStatusBarTextColor(Activity activity) {
        return setStatusBarTextColor(activity, true);
    }

    /**
     * The plain screen look: content kept below the status bar, which gets a white tint with dark
     * text where the text colour can change, and a black one otherwise.
     */
    public static void myStatusBar(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
        boolean changed = setStatusBarTextColor(activity, dark);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(changed && dark ? android.R.color.white : android.R.color.black);
    }
}
