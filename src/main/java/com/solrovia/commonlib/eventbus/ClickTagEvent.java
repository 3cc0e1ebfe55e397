package com.solrovia.commonlib.eventbus;

/**
 * A tag (entry) of the main screen was clicked.
 */
public class ClickTagEvent {
	public static final int HOME = 1;

	private int mType;

	public ClickTagEvent(int type) {
		this.mType = type;
	}

	public int getmType() {
		return mType;
	}
}
