/*
 * Converts Chinese text between simplified and traditional forms inside a StringBuffer. It scans
 * left to right and at each position prefers a three-character, then a two-character phrase from a
 * custom map, then a single-character entry; the maps come from the WordConver singleton.
 * Replacements overwrite characters in place and never change the buffer length. The String
 * overloads wrap the text in a buffer and return its contents.
 */
package com.tormelin.util;

import android.text.TextUtils;

import java.util.HashMap;

public class Conver {

	public void release() {
		WordConver.release();
	}

	/**
	 * 将简体文字转换为繁体
	 */
	public String convertToTraditional(String oldValue) {
		// Null or empty input is returned as is.
		if (TextUtils.isEmpty(oldValue))
			return oldValue;
		StringBuffer temp = new StringBuffer(oldValue);
		convertToTraditional(temp);
		return temp.toString();
	}

	public void convertToTraditional(StringBuffer oldValue) {
		HashMap<String, String> customMap = WordConver.getInstance()
				.getSimplifiedCustom();
		HashMap<String, String> map = WordConver.getInstance()
				.getsimplified();
		// If either map is missing, the buffer is left unchanged.
		if (customMap == null || map == null)
			return;
		int length = oldValue.length();
		for (int i = 0; i < length; i++) {
			// 三字替换
			if (i + 2 < length
					&& customMap.get(oldValue.substring(i, i + 3)) != null) {
				replace(oldValue, customMap.get(oldValue.substring(i, i + 3)),
						i,map);
				// Together with the loop's i++, i moves to the first character after the matched
				// three-character phrase; for example, a match at 0 continues at 3.
				i += 2; // 替换的是三字，i 跳过2
			}
			// 双字替换
			else if (i + 1 < length
					&& customMap.get(oldValue.substring(i, i + 2)) != null) {
				replace(oldValue, customMap.get(oldValue.substring(i, i + 2)),
						i,map);
				i++; // 替换的是双字，下面还有一个i++，这里不用考虑
			}
			// 单字替换
			else if (map.get(oldValue.substring(i, i + 1)) != null) {
				replace(oldValue, map.get(oldValue.substring(i, i + 1)), i,map);
			}
			// 本身就是繁体字
			else {
				// Writes the character back onto itself, so the position stays unchanged.
				replace(oldValue, oldValue.substring(i, i + 1), i,map);
			}
		}
	}

	/**
	 * 将繁体文字转换为简体
	 */
	public String ConverToSimplified(String oldValue) {
		if (TextUtils.isEmpty(oldValue))
			return oldValue;
		StringBuffer temp = new StringBuffer(oldValue);
		ConverToSimplified(temp);
		return temp.toString();
	}

	public void ConverToSimplified(StringBuffer oldValue) {
		HashMap<String, String> customMap = WordConver.getInstance()
				.getTraditionalCustom();
		HashMap<String, String> map = WordConver.getInstance()
				.gettraditional();
		// These maps are not null-checked; a null map raises the NullPointerException caught
		// below.
		int length = oldValue.length();
		for (int i = 0; i < length; i++) {
			try{
			// 三字替换
			if (i + 2 < length
					&& customMap.get(oldValue.substring(i, i + 3)) != null) {
				replace(oldValue, customMap.get(oldValue.substring(i, i + 3)),
						i,map);
				i += 2; // 替换的是三字，i 跳过2
			}
			// 双字替换
			else if (i + 1 < length
					&& customMap.get(oldValue.substring(i, i + 2)) != null) {
				replace(oldValue, customMap.get(oldValue.substring(i, i + 2)),
						i,map);
				i++; // 替换的是双字，下面还有一个i++，这里不用考虑
			}
			// 单字替换
			else if (map.get(oldValue.substring(i, i + 1)) != null) {
				replace(oldValue, map.get(oldValue.substring(i, i + 1)), i,map);
			}
			// 本身就是简体字
			else {
				replace(oldValue, oldValue.substring(i, i + 1), i,map);
			}
			}catch(NullPointerException e){
				e.printStackTrace();
				// Returning here keeps any replacements already made earlier in the buffer.
				return;
			}
		}
	}

	/**
	 * Copies str over sb starting at iBegin. A str shorter than the matched span leaves the rest
	 * of the span as it was. One that runs past the end of the buffer makes setCharAt throw.
	 */
	private void replace(StringBuffer sb, String str, int iBegin,
			HashMap<String, String> map) {
		int iRHS = str.length();
		for (int i = 0; i < iRHS; i++)
			sb.setCharAt(iBegin + i, str.charAt(i));
	}
}
