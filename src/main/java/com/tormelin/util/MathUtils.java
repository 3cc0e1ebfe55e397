package com.tormelin.util;

import android.text.TextUtils;

import java.util.Random;

/**
 * Numbers read from texts, and random numbers.
 */
public class MathUtils {
	private static final Random random = new Random();

	/** a random number from min to max, both included */
	public static int getRandomNumber(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min + 1);
	}

	/** whether the text is a whole number (digits, maybe with a leading minus) */
	public static boolean isNumeric(String str) {
		return !TextUtils.isEmpty(str) && str.trim().matches("-?\\d+");
	}

	public static int valueOfInteger(String str) {
		return valueOfInteger(str, 0);
	}

	public static int valueOfInteger(String str, int defaultValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** a hexadecimal number, with or without "#" or "0x" before it (e.g. a colour "#FF112233") */
	public static int valueOfHexInteger(String str, int defaultValue) {
		if (TextUtils.isEmpty(str)) {
			return defaultValue;
		}
		String hex = str.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		} else if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		try {
			return (int) Long.parseLong(hex, 16);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double valueOfDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
