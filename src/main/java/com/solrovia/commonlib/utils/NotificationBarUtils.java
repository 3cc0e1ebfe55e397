package com.solrovia.commonlib.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class NotificationBarUtils {

    /**
     * Closes the notification panel through the hidden StatusBarManager.collapsePanels; where the
     * system refuses it nothing happens.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            if (service == null) {
                return;
            }
            Method collapse = service.getClass().getMethod("collapsePanels");
            collapse.invoke(service);
        } catch (Throwable ignore) {
        }
    }
}
