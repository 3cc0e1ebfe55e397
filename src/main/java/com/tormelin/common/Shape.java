package com.tormelin.common;

import android.util.DisplayMetrics;

import com.tormelin.ApplicationInit;

/**
 * A width and height in pixels.
 */
public class Shape {
	public int width;

	public int height;

	/** wider than high */
	public boolean isLandscape;

	private static final Shape screen = new Shape(0, 0);

	public Shape(int width, int height) {
		this.width = width;
		this.height = height;
		this.isLandscape = width > height;
	}

	public double getDiagonal() {
		return Math.sqrt((double) width * width + (double) height * height);
	}

	/** the screen's size as it is held now */
	public static Shape getShape() {
		DisplayMetrics dm = ApplicationInit.baseContext.getResources().getDisplayMetrics();
		synchronized (screen) {
			screen.width = dm.widthPixels;
			screen.height = dm.heightPixels;
			screen.isLandscape = dm.widthPixels > dm.heightPixels;
		}
		return screen;
	}
}
