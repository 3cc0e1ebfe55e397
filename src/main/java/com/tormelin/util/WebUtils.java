/*
 * Builds reader request URLs by appending paging and screen size query parameters to a given URL,
 * and holds private helpers that sign strings with MD5, URL-encode values and DES-encode passwords
 * using the class constants.
 */
package com.tormelin.util;

import com.taldatec.changduvoice.utils.DESAlgorithm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebUtils {
	private static final int PRODUCT_ID = 1;
	public static final String DES_KEY = "YOUR_DES_KEY";
	public static final int MOBILE_TYPE = 4;

	public static final String getEBookUrl(String url, long bookId, int ps,
			int pi, int width, int height) {

		StringBuilder buff = new StringBuilder(url);

		// Parameters start with '&', so url is expected to already hold a query part.
		buff.append("&ps=").append(ps).append("&pi=").append(pi);

		buff.append("&width=").append(width).append("&height=").append(height);

		return buff.toString();
	}

	public static String getMagazineUrl(String url, long bookId, int width,
			int height) {
		StringBuilder buff = new StringBuilder(url);

		// Example: x?a=1 with 480 by 800 gives x?a=1&ps=20&width=480&height=800; a URL already
		// ending in '&' gets no second one.
		if (!url.endsWith("&")) {
			buff.append("&");
		}

		buff.append("ps=").append(20);
		buff.append("&width=").append(width).append("&height=").append(height);

		return buff.toString();
	}

	public static String getCartoonUrl(String url, long bookId, String sub,
			int width, int height) {
		StringBuilder buff = new StringBuilder(url);
		buff.append("&width=").append(width).append("&height=").append(height)
				.append("&ps=").append(10000);

		return buff.toString();
	}

	private static String getSign(String url) {
		// The salt is appended after the input before hashing, so the same input always yields the
		// same signature.
		return Utils.md5(url + "YOUR_SIGN_SALT");
	}

	private static String getSign(long bookId) {
		return Utils.md5(bookId + "YOUR_SIGN_SALT");
	}

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to encoding with the platform default charset.
			return URLEncoder.encode(value);
		}
	}

	private static final String[] PAYMENT_MD5_ARRAY = { "YOUR_PAYMENT_MD5_1",
			"YOUR_PAYMENT_MD5_2",
			"YOUR_PAYMENT_MD5_3",
			"YOUR_PAYMENT_MD5_4",
			"YOUR_PAYMENT_MD5_5",
			"YOUR_PAYMENT_MD5_6",
			"YOUR_PAYMENT_MD5_7",
			"YOUR_PAYMENT_MD5_8",
			"YOUR_PAYMENT_MD5_9"
	};

	private static String encodePassword(String password) {
		String s = DESAlgorithm.getInstance().encode(DES_KEY, password);
		// URL-encoded so the encrypted text can be sent as a query value.
		return urlEncode(s);
	}

	/**
	 * Parts are joined in order with no separator, so ("a","bc") and ("ab","c") produce the same
	 * digest.
	 */
	private static String getSign(String... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			sb.append(params[i]);
		}
		return Utils.md5(sb.toString());
	}

}
