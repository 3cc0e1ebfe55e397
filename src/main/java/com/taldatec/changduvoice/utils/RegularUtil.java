/*
 * Input checks and countdown text: a password pattern, an 11-digit mobile pattern with a wrapper
 * that shows a toast with the reason for a rejection, and two formatters that turn milliseconds
 * into whole SystemConst.SECOND units.
 */
package com.taldatec.changduvoice.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrovia.commonlib.utils.SystemConst;
import com.taldatec.changduvoice.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {

	public static boolean isValidPassword(String pass) {
		// The whole string must be 6 to 12 letters, digits or underscores: "abc_123" passes,
		// "abc12" is too short and "abc-123" fails on the hyphen.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]{6,12}$");
		Matcher m = p.matcher(pass);
		return m.matches();
	}
	
	/**
	 * 手机号：1开头的11位数字
	 */
	public static final String REGEX_MOBILE_NUMBER = "[1]\\d{10}";

	/**
	 * 验证手机号
	 *
	 * @param context
	 * @param phoneNum
	 * @return 手机号是否合法
	 */
	public static boolean isMobileValidatorPass(Context context, String phoneNum) {
		// The empty check comes first, so an empty number gets the phone_is_null message rather
		// than the format error.
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(context, R.string.phone_is_null, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!isMobile(phoneNum)) {
			Toast.makeText(context, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 毫秒转换秒
	 *
	 * @param millis
	 * @return 秒数： 1000毫秒：1s
	 */
	public static String getSecondsText(long millis) {
		// Integer division drops the remainder, so any value below one SECOND gives "0s".
		return millis / SystemConst.SECOND + "s";
	}

	/**
	 * 毫秒转换秒
	 *
	 * @param millis
	 * @return 秒数： 1000毫秒：(1)
	 */
	public static String getBracketedSecondsText(long millis) {
		return "(" + millis / SystemConst.SECOND + ")";
	}

	/**
	 * 验证是否是手机号
	 *
	 * @param phoneNum
	 * @return
	 */
	public static boolean isMobile(String phoneNum) {
		// Pattern.matches needs the whole string to match, so "13812345678" passes while twelve
		// digits or a leading 2 fail.
		return Pattern.matches(REGEX_MOBILE_NUMBER, phoneNum);
	}
}
