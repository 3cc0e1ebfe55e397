package com.nd.analytics.internal;

/**
 * The settings NdAnalytics.initialize was given, shared by the protocol classes.
 */
public class Constant {

	/** Lets the host app decide the platform sent in the packet header. */
	public interface CustomParamBuilder {
		/** 4: phone, 9: tablet, 10: TV, -1: decide by screen size. */
		public int getPlatformType();
	}

	public static int appId;
	public static String appKey;
	public static String channel;
	public static String startupUrl;
	public static String reportUrl;
	public static CustomParamBuilder customParamBuilder;
}
