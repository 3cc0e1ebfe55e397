/*
 * Contract for changing a window's status bar text mode and background color.
 */
package com.tormelin.common.statusbar;

import android.view.Window;

public interface BarCompatible {

	public int BAR_MODE_LIGHT = 1;
	public int BAR_MODE_DARK = 2;
	void setTextMode(Window window, int mode);

	void setBackgroundColor(Window window, int color);
}
