// A small stand-in for the SwipeBackHelper library: keeps one SwipeBackPage per activity between
// onCreate and onDestroy; the window is left as it is (no swipe gesture).
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> PAGES = new HashMap<>();

    public static void onCreate(Activity activity) {
        synchronized (PAGES) {
            if (!PAGES.containsKey(activity)) {
                PAGES.put(activity, new SwipeBackPage(activity));
            }
        }
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity);
    }

    public static void onDestroy(Activity activity) {
        synchronized (PAGES) {
            PAGES.remove(activity);
        }
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        synchronized (PAGES) {
            SwipeBackPage page = PAGES.get(activity);
            if (page == null) {
                throw new RuntimeException("SwipeBackHelper.onCreate was not called for " + activity);
            }
            return page;
        }
    }
}
