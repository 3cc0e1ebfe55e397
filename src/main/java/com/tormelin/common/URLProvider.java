/*
 * Holds the string codes used as request or result tags, the state strings, and a payment type
 * constant. It also holds message-related URL getters that return null, and a static recharge web
 * URL that any code can reassign. TAG_SUM_COIN and TAG_PASSWORD_SUBMIT have the same value, so a
 * comparison by value treats them as one tag.
 */
package com.tormelin.common;

public class URLProvider {

	/** String value of the result tag or the request's type */
	public static final String TAG_DOWNLOAD_RESOUCE = "1001";

	/** The Constant TAG_COIN_CONFIRM. */
	public static final String TAG_COIN_CONFIRM = "1002";

	public static final String TAG_COIN_CONVERSION = "1004";

	public static final String TAG_SUM_COIN = "1003";
	
	public static final String TAG_PASSWORD_SUBMIT="1003";
	public static final String TAG_FGETC_BALANCE="1005";
	public static final String TAG_ONLINE_FREE_CHAPTER="3007";
	
	public static final String STATE_SUCCESS="0";
	public static final String STATE_ND_RECHARGE="10";
	/** 支付类型 */
	public static final int PAY_TYPE_COIN_PAYMENT =5;

	public static String getRemoveMyMessageListUrl() {
		return null;
	}

	public static String getSendMessageUrl() {
		return null;
	}

	public static String getUpdateMessageStateUrl() {
		return null;
	}

	public static String getRemoveMyMessageUrl() {
		return null;
	}

	public static String getRemoveAllMessagesUrl() {
		return null;
	}

	public static String s_RechargeWebUrl = "";

}
