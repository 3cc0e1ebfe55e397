/*
 * Keeps a 1x1 system overlay view attached to the window manager while the service runs. onCreate
 * creates the view, sets its color through setAlpha and adds it with flags that make it neither
 * focusable nor touchable. onDestroy removes it. The static state flag reports whether the service
 * is alive, and the static view lets setAlpha be called without an instance.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

public class OutKeepService extends Service {
	public static boolean state = false;
	private static OutKeepLayer viewAlpha = null;
	public static final int alpha = 90;
	static WindowManager.LayoutParams params;
	static WindowManager manager;

	/**
	 * Does nothing until onCreate has created the view or after onDestroy has cleared it.
	 */
	public static void setAlpha() {
		if (null == viewAlpha)
			return;

		if(viewAlpha != null){
			viewAlpha.setColor(1, 0, 0, 0);
			viewAlpha.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	    state=true;
		viewAlpha = new OutKeepLayer(this);   
		try {
			setAlpha();
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// If addView throws, the error is only logged and viewAlpha stays set. onDestroy then
			// catches the failure of its removeView in the same way.
			windowManager.addView(viewAlpha, params);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onDestroy() {
		state=false;
		try {
			if (viewAlpha != null) {
				WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				windowManager.removeView(viewAlpha);
				viewAlpha = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
