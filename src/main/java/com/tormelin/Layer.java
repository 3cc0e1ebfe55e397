package com.tormelin;

/**
 * A screen that can show and hide a waiting layer over its content.
 */
public interface Layer {
	void showWaiting(int id);

	void showWaiting(boolean blur, int id);

	void showWaiting(boolean blur, int id, boolean isInterruptOperation);

	void hideWaiting();

	boolean isWaiting();
}
