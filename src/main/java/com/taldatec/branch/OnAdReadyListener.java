package com.taldatec.branch;

/**
 * Told once the ad plugin has its ads ready.
 */
public interface OnAdReadyListener {
	void onAdReady();
}
