/*
 * Holds one theme entry parsed from the theme XML and turns its text fields into a color matrix or
 * an icon drawable.
 */
package com.tormelin.setting.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.util.MathUtils;

public class ThemeData {

	public static final int COUNT_COLOR_MATRIX = 20;

	public ThemeType type;
	public String code;
	public String title;
	public String icon;
	public String preview;
	public String data;
	public String description;

	public float[] getColorMatrix() {
		if ((type != ThemeType.matrix) || TextUtils.isEmpty(data))
			return null;

		// split drops trailing empty strings, so "1,2," counts as two values. Anything other than
		// exactly 20 values gives null.
		String[] temp = data.split(",");
		if (temp.length != COUNT_COLOR_MATRIX)
			return null;

		float[] colors = new float[COUNT_COLOR_MATRIX];
		for (int i = 0; i < COUNT_COLOR_MATRIX; i++) {
			colors[i] = (float) MathUtils.valueOfDouble(temp[i]);
		}

		return colors;
	}

	public Drawable getIcon() {
		Drawable dr = null;
		// Only matrix themes produce an icon, parsed from a color string by Color.parseColor. type
		// must be non-null here.
		switch (type) {
		case matrix:
			dr = new ColorDrawable(Color.parseColor(icon));
			break;
		}

		return dr;
	}
}
