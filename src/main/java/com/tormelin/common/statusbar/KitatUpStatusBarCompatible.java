/*
 * Status bar variant whose text mode call does nothing, keeping only the inherited translucent
 * background behaviour.
 */
package com.tormelin.common.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;

public class KitatUpStatusBarCompatible extends TranslucentStatusBarCompatible {
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setTextMode(Window window, int mode) {
	}
}
