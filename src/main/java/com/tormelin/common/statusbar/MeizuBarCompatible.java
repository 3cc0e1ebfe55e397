/*
 * Switches status bar icons dark or light by reflectively flipping a vendor flag bit in the
 * window's layout params, then reapplying those params to the window.
 */
package com.tormelin.common.statusbar;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class MeizuBarCompatible extends TranslucentStatusBarCompatible {

	@Override
	public void setTextMode(Window window, int mode) {
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int darkFlagValue = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);

				// Dark mode ORs the flag bit in; any other mode clears just that bit, leaving the
				// other bits of the field intact.
				meizuFlags.setInt(lp, mode == BAR_MODE_DARK ? (value | darkFlagValue)
						: (value & (~darkFlagValue)));
				window.setAttributes(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
