/*
 * Finds the status bar height in pixels and keeps it in one static field shared by every caller.
 * The listener entry point uses that cached value first, then the value saved in the "setting"
 * preferences. If neither is known, it posts a delayed message on a main-thread Handler, which
 * measures and then calls back. The Activity overload tries the cache, the preferences, the decor
 * view's visible frame, a reflected internal dimension resource, and finally a fixed value picked
 * by screen density. Only a frame-based result is written back to preferences.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.tormelin.util.Utils;

import java.lang.reflect.Field;

/**
 * 关于状态栏尺寸测量的工具类
 * 
 */
public class StateBarDimensionMeadurer {

	public interface OnMeasureStateBarListener {
		public void onDimensionMeasured(int statusBarHeight);
	}

	public static final int DENSITY_XHIGH = 320;

	private static final int DELAY_MILLIS = 100;

	/**
	 * Fallback heights in pixels that getSolidStatusBarHeight returns for each density bucket.
	 */
	private static final int STATUS_BAR_HEIGHT_HIGH_DPI = 38;
	private static final int STATUS_BAR_HEIGHT_XHIGH_DPI = 50;
	private static final int STATUS_BAR_HEIGHT_MEDIUM_DPI = 25;
	private static final int STATUS_BAR_HEIGHT_LOW_DPI = 19;

	private static final int MSG_MEADURE_DIMENSION = 4100;

	/**
	 * Zero means unknown, and only positive values count as known. Reflection and density results
	 * are returned without being stored here, so they are worked out again on each call.
	 */
	private static int statusBarHeight = 0;

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	/**
	 * 测量状态栏高度，结果存放于静态变量：statusBarHeight，并通过listener回调.
	 * <p>
	 * 注意：此方法必须运行于主线程.若尚无已知高度，将延时测量后再回调.
	 * 
	 * @param activity
	 * @param listener
	 *            测量完成后的回调，可为null.
	 * @throws NullPointerException
	 *             if activity is null.
	 * @throws RuntimeException
	 *             if running in non-main thread.
	 */
	public static void measureStatusBarDimension(final Activity activity,
			OnMeasureStateBarListener listener) {

		if (activity == null) {
			throw new NullPointerException("activity is null.");
		}

		if (!Utils.isRunningInMainThread()) {
			throw new RuntimeException("the function runned a thread.");
		}

		// The do/while(false) lets each break jump to the immediate listener call at the end. The
		// return inside skips that call when measurement is deferred.
		do {
			if (statusBarHeight > 0)
				break;
			statusBarHeight = getStoredStatusBarHeight(activity);
			if (statusBarHeight > 0)
				break;
			// The no-argument Handler binds to the current thread's Looper, so the main-thread
			// check above must come first. The listener then fires once, DELAY_MILLIS later.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_MEADURE_DIMENSION) {
						// This calls the Activity overload, which checks the cache and preferences
						// again before measuring.
						statusBarHeight = measureStatusBarDimension(activity);
						if (listener != null)
							listener.onDimensionMeasured(statusBarHeight);
					} else
						super.handleMessage(msg);
				}

			}.sendEmptyMessageDelayed(MSG_MEADURE_DIMENSION, DELAY_MILLIS);
			return;
		} while (false);
		if (listener != null) {
			listener.onDimensionMeasured(statusBarHeight);
		}
	}

	/**
	 * 获取存储的状态栏高度，未存储时返回0.
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStoredStatusBarHeight(Activity activity) {
		// This reads the same file and key that measureStatusBarDimension(Activity) writes; a
		// missing entry yields 0.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		int height = sharedPreferences.getInt(
				"StatusBarHeight", 0);
		return height;
	}

	/**
	 * 测量状态栏高度.
	 * <p>
	 * 依次尝试存储的高度、窗口可见区域、系统资源反射，最后按屏幕密度返回固定值.
	 * 仅在通过窗口可见区域测得高度时保存该结果.
	 * 
	 * @param activity
	 * @return 状态栏的高度.
	 */
	public static int measureStatusBarDimension(Activity activity) {

		do {

			// A cached value or a null activity returns the cache as it stands, which may still be
			// 0.
			if (statusBarHeight > 0 || activity == null)
				break;

			SharedPreferences sharedPreferences = activity
					.getSharedPreferences("setting",
							Context.MODE_PRIVATE);
			int height = sharedPreferences.getInt(
					"StatusBarHeight", 0);
			if (height > 0) {
				statusBarHeight = height;
				break;
			}

			// A result of 0 counts as a failed measurement and falls through to the next source.
			statusBarHeight = getStatusBarHeightByWindow(activity);
			if (statusBarHeight > 0) {
				// commit() writes synchronously, so a later getStoredStatusBarHeight sees the
				// value.
				sharedPreferences.edit()
						.putInt("StatusBarHeight",
								statusBarHeight).commit();
				break;
			}

			// A positive reflected height is returned directly and is not cached or saved.
			height = getStatusBarHeightByReflect(activity);
			if (height > 0)
				return height;

			height = getSolidStatusBarHeight(activity);
			return height;
		} while (false);
		return statusBarHeight;
	}

	private static int getStatusBarHeightByWindow(Activity activity) {
		int statusHeight = 0;
		if (activity != null) {
			Rect rect = new Rect();
			Window window = activity.getWindow();
			// The visible display frame starts below the status bar, so its top edge equals the
			// bar height in pixels.
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			statusHeight = rect.top;
		}

		return statusHeight;
	}

	private static int getStatusBarHeightByReflect(Activity activity) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;

		try {
			// This reads the integer id of the internal status_bar_height dimension by reflection
			// and resolves it to pixels. Any failure along the way is caught, and the method
			// returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sbar;
	}

	/**
	 * 系统不提供返回状态高度的接口时，本方法将按屏幕密度固定返回状态栏高度。
	 * 
	 * @param activity
	 * @return
	 */
	public static int getSolidStatusBarHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int sbar = 0;

		int density = dm.densityDpi;

		// Exact buckets map to fixed heights; for example, 240 dpi (DENSITY_HIGH) gives 38. In the
		// default branch, densities below 120 give 19, above 320 give 50, and anything in between,
		// such as 213, gives 25.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			sbar = STATUS_BAR_HEIGHT_LOW_DPI;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			sbar = STATUS_BAR_HEIGHT_MEDIUM_DPI;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			sbar = STATUS_BAR_HEIGHT_HIGH_DPI;
			break;
		case DENSITY_XHIGH:
			sbar = STATUS_BAR_HEIGHT_XHIGH_DPI;
			break;
		default:
			if (dm.densityDpi < DisplayMetrics.DENSITY_LOW) {
				sbar = STATUS_BAR_HEIGHT_LOW_DPI;
			} else if (dm.densityDpi > DENSITY_XHIGH) {
				sbar = STATUS_BAR_HEIGHT_XHIGH_DPI;
			} else {
				sbar = STATUS_BAR_HEIGHT_MEDIUM_DPI;
			}
			break;
		}

		return sbar;
	}

}
