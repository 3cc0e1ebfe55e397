/*
 * Holds broadcast action names, a search key, a debug switch and a thread name prefix on top of
 * CommonConstants; the private constructor blocks instantiation.
 */
package com.tormelin.zone.adapter;

public final class Constants extends CommonConstants{

	private Constants(){}
	private static final String TAG = "Constants";
	
	public static final boolean DEBUG = false;

	public static final String HOMEPAGE_READY = "action.HOMEREADY";
	public static final String ACTION_SCREEN_ON = "action.SCREEN_ON";
	public static final String ACTION_SCREEN_OFF = "action.SCREEN_OFF";
	public static final String SEARCH_KEY = "searchkey";

	public static final String CHANGDU_THREAD_PRENAME = "changdu_thread_";
}
