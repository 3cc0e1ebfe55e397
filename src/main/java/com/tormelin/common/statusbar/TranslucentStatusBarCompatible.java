/*
 * Base for status bar variants: setting the background only adds the translucent-status flag to
 * the window, without reading the color argument.
 */
package com.tormelin.common.statusbar;

import android.view.Window;
import android.view.WindowManager;

public abstract class TranslucentStatusBarCompatible implements BarCompatible {

	@Override
	public void setBackgroundColor(Window window, int color) {
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		window.setAttributes(layoutParams);
	}

}
