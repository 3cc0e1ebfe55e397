/*
 * Shows, hides and queries the soft keyboard through the InputMethodManager of a view's or
 * activity's context. Each method returns quietly when the view, activity or manager is null.
 */
package com.solrovia.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class SystemUtil {

    private static InputMethodManager getImm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The keyboard attaches to the focused view, so the view takes focus first.
        view.requestFocus();
        InputMethodManager imm = getImm(view);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = getImm(view);
        if (imm != null) {
            // Hiding works through the window token, so any attached view of that window will do;
            // a detached view has no token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the input method is active for this view.
     */
    public static boolean isActive(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = getImm(view);
        return imm != null && imm.isActive(view);
    }

    /**
     * Hides the keyboard of whatever view holds the focus in the activity.
     */
    public static void createHideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view stands in, since it carries the same window
            // token.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
