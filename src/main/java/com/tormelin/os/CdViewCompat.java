package com.tormelin.os;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls that differ between Android versions.
 */
public class CdViewCompat {
	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
