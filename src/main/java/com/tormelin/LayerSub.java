package com.tormelin;

/**
 * A Layer with the further ways of showing the waiting layer.
 */
public interface LayerSub extends Layer {
	void showWaiting(Runnable thread);

	void showWaiting(int id, boolean showLoadingCircle);

	void showWaiting(boolean blur, boolean isSpecial, int id);
}
