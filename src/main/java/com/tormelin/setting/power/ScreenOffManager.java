/*
 * Sets or clears the keep-screen-on flag on one activity's window from two inputs: the stored
 * timeout choice from ScreenHelper and an extra flag supplied by the caller. The window stays on
 * when either input asks for it, and the flag is reapplied only when one of the inputs actually
 * changes.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenOffManager {
    private Activity activity;
    /**
     * The caller's own keep-on request, false until updateExtra changes it.
     */
    private AtomicBoolean extra;

    public ScreenOffManager(Activity ctx) {
        activity = ctx;
        init();
    }

    /**
     * Last index seen; notifyDataSetChanged compares against it to skip redundant window updates.
     */
    private int index;

    private void init() {
        index = ScreenHelper.getSelectedIndex();
        extra = new AtomicBoolean(false);
        updateKeepScreenOn();
    }

    public void updateExtra(boolean newValue) {
        if (extra == null) {
            return;
        }
        // compareAndSet from the opposite value succeeds only on a real change. With extra false,
        // updateExtra(false) tries true to false, fails, and leaves the window alone.
        boolean oldVal = !newValue;
        if (extra.compareAndSet(oldVal, newValue)) {
            updateKeepScreenOn();
        }
    }

    public void notifyDataSetChanged() {
        if (index != ScreenHelper.getSelectedIndex()) {
            index = ScreenHelper.getSelectedIndex();
            updateKeepScreenOn();
        }
    }


    private synchronized void updateKeepScreenOn() {
        if (activity == null) {
            return;
        }
        // ScreenHelper returns true for index 3 or when extra is set, so either source can keep
        // the screen on.
        boolean keepScreenOn = extra != null && extra.get();
        if (ScreenHelper.redirectKeepScreenOn(keepScreenOn)) {
            Window window = activity.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
