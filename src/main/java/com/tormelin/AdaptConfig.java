package com.tormelin;

/**
 * Build adaptations of the reader library. This build is no China Mobile MM build and its
 * databases carry no name prefix.
 */
public class AdaptConfig {
	private static final AdaptConfig instance = new AdaptConfig();

	private AdaptConfig() {
	}

	public static AdaptConfig getInstance() {
		return instance;
	}

	public boolean isChinaMobileMM() {
		return false;
	}

	public String getDbPrefix() {
		return "";
	}
}
