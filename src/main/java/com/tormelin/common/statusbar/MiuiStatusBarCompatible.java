/*
 * Switches status bar text dark or light by reflectively reading a vendor flag constant and
 * passing it to the window's setExtraFlags method.
 */
package com.tormelin.common.statusbar;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBarCompatible extends TranslucentStatusBarCompatible {

	@Override
	public void setTextMode(Window window, int mode) {
		Class clazz = window.getClass();
		try {
			Class layoutParams = Class
					.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
					int.class);
			// The flag doubles as the mask, so passing 0 clears only that bit for any non-dark
			// mode.
			extraFlagField.invoke(window, mode == BAR_MODE_DARK ? darkModeFlag : 0,
					darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
