package com.tormelin.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.ApplicationInit;

/**
 * Toasts of the reader library, shown with the library's context. They may be asked for from any
 * thread: the toast is shown on the main thread.
 */
public class ToastHelper {
	private static Handler handler;

	public static void shortToastText(int resId) {
		toastView(ApplicationInit.baseContext.getString(resId), 0, Toast.LENGTH_SHORT);
	}

	public static void shortToastText(String text) {
		toastView(text, 0, Toast.LENGTH_SHORT);
	}

	public static void longToastText(int resId) {
		toastView(ApplicationInit.baseContext.getString(resId), 0, Toast.LENGTH_LONG);
	}

	public static void longToastText(String text) {
		toastView(text, 0, Toast.LENGTH_LONG);
	}

	/** a short toast of the string resource formatted with the arguments */
	public static void shortToastFormatText(int resId, Object... args) {
		toastView(ApplicationInit.baseContext.getString(resId, args), 0, Toast.LENGTH_SHORT);
	}

	public static void toastView(int resId, int gravity, int duration) {
		toastView(ApplicationInit.baseContext.getString(resId), gravity, duration);
	}

	/**
	 * @param gravity where the toast shows; 0 keeps the system's place
	 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public static void toastView(final String text, final int gravity, final int duration) {
		if (TextUtils.isEmpty(text) || ApplicationInit.baseContext == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(ApplicationInit.baseContext, text, duration);
				if (gravity != 0) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			synchronized (ToastHelper.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
			handler.post(show);
		}
	}
}
