/*
 * Pairs a text with an icon drawable for list rows and orders items by their text.
 */
package com.tormelin.browser.iconifiedText;

import android.graphics.drawable.Drawable;

public class IconifiedText implements Comparable<IconifiedText> {
	private String mText = "";
	private Drawable mIcon;
	/*是否可选*/
	private boolean mSelectable = false;

	public IconifiedText(String text, Drawable bullet) {
		mIcon = bullet;
		mText = text;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Uses String.compareTo on the texts, so the order is case-sensitive by char code; a null own
	 * text throws IllegalArgumentException.
	 */
	public int compareTo(IconifiedText other) {
		if (this.mText != null)
			return this.mText.compareTo(other.getText());
		else
			throw new IllegalArgumentException();
	}	
}
