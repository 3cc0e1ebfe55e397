/*
 * Percent-encodes text for URL queries. ASCII letters, digits and ".-*_" pass through, a space
 * becomes '+', and any other character becomes %XX for each byte of its encoding. encode(text)
 * works character by character in the platform default charset. encode(text, charset) gathers runs
 * of such characters and gives each run to convert.
 */
package com.tormelin.changdulib.util;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
	static final String digits = "0123456789ABCDEF";

	private URLEncoder() {

	}

	public static String encode(String text) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			char j = text.charAt(i);
			if (((j >= 97) && (j <= 122)) || ((j >= 65) && (j <= 90))
					|| ((j >= 48) && (j <= 57))
					|| (".-*_".indexOf(j) > -1)) {
				buffer.append(j);
			} else if (j == 32) {
				buffer.append('+');
			} else {
				String str = new String(new char[] { j });
				byte[] bytes = str.getBytes();
				for (int k = 0; k < bytes.length; k++) {
					buffer.append('%');
					// The high nibble and then the low nibble index the hex digits, so byte 0x2F,
					// a '/', gives "%2F".
					buffer.append("0123456789ABCDEF"
							.charAt((bytes[k] & 0xF0) >> 4));
					buffer.append("0123456789ABCDEF"
							.charAt(bytes[k] & 0xF));
				}
			}
		}
		return buffer.toString();
	}

	public static String encode(String text, String charset)
			throws UnsupportedEncodingException {
		if ((text == null) || (charset == null)) {
			throw new NullPointerException();
		}
		// 校验编码是否受支持
		"".getBytes(charset);

		StringBuffer buffer = new StringBuffer();
		// i marks the start of the pending run to encode, or is -1 when no run is open. For "a/b
		// c", the run "/" is flushed on reaching 'b', which gives "a%2Fb+c".
		int i = -1;
		for (int j = 0; j < text.length(); j++) {
			char k = text.charAt(j);
			if (((k >= 97) && (k <= 122)) || ((k >= 65) && (k <= 90))
					|| ((k >= 48) && (k <= 57))
					|| (" .-*_".indexOf(k) > -1)) {
				if (i >= 0) {
					convert(text.substring(i, j), buffer,
							charset);

					i = -1;
				}
				if (k == 32) {
					buffer.append('+');
				} else {
					buffer.append(k);
				}
			} else if (i < 0) {
				i = j;
			}
		}
		if (i >= 0) {
			convert(text.substring(i, text.length()),
					buffer, charset);
		}
		return buffer.toString();
	}

	private static void convert(String text, StringBuffer buffer, String charset) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(charset);
		for (int i = 0; i < bytes.length; i++) {
			buffer.append('%');
			buffer.append("0123456789ABCDEF"
					.charAt((bytes[i] & 0xF0) >> 4));
			buffer.append("0123456789ABCDEF"
					.charAt(bytes[i] & 0xF));
		}
	}
}
