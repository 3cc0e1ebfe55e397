package com.tormelin.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar, title bar ("navigation bar" here: the library's top bar) and system navigation
 * bar sizes and modes. With a translucent status bar (API 19 and later) the top bar reaches
 * under the status bar and is padded by its height.
 */
public class SmartBarUtils {
	/** height of the top bar's content, in dp */
	private static final int NAVIGATION_BAR_DP = 48;

	public static boolean isTranslucentApply() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static void setTranslucentStatus(Activity activity, boolean on) {
		if (!isTranslucentApply()) {
			return;
		}
		Window win = activity.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		if (on) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(params);
	}

	/** dark status bar icons over the light top bar (API 23 and later) */
	public static void setStatusBarDarkMode(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getWindow() == null) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void hideActionBarByActivity(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	public static int getStatusBarHeight(Context context) {
		return getSystemDimension(context.getResources(), "status_bar_height");
	}

	/** height of the system navigation bar at the screen's bottom, 0 when there is none */
	public static int getSystemNavigationBarHeight(Activity activity) {
		Resources res = activity.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0 && !res.getBoolean(id)) {
			return 0;
		}
		return getSystemDimension(res, "navigation_bar_height");
	}

	/** the top bar's top padding: the status bar's height when the top bar reaches under it */
	public static int getNavigationBarPaddingTop(Context context) {
		return isTranslucentApply() ? getStatusBarHeight(context) : 0;
	}

	/** the top bar's whole height, its padding included */
	public static int getNavigationBarHeight(Context context) {
		int content = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NAVIGATION_BAR_DP,
				context.getResources().getDisplayMetrics());
		return content + getNavigationBarPaddingTop(context);
	}

	private static int getSystemDimension(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
