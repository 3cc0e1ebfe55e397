package com.tormelin;

/**
 * An activity whose window can be darkened, e.g. while a popup covers it.
 */
public interface ActivityAlphaable {
	/** alpha 0 to 255 of a black cover: 0 clears it, 255 covers the window fully */
	void setAlpha(int alpha);
}
