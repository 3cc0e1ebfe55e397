/*
 * Classifies a theme by the numeric type code given in the theme XML.
 */
package com.tormelin.setting.theme;

import com.tormelin.util.MathUtils;

public enum ThemeType {

	// 未知
	unknown,

	// 滤镜矩阵
	matrix,

	// 图片
	drawable,

	// 自定义
	custom;

	public static ThemeType toThemeType(String type) {
		ThemeType themeType = unknown;
		// Codes map as 1 to custom, 2 to drawable and 3 to matrix, which is not the declaration
		// order; any other value stays unknown.
		switch (MathUtils.valueOfInteger(type, 0)) {
		case 1:
			themeType = custom;
			break;
		case 2:
			themeType = drawable;
			break;
		case 3:
			themeType = matrix;
			break;
		}

		return themeType;
	}

}
