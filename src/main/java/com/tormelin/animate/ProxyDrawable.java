/*
 * Wraps another drawable and forwards drawing, bounds, intrinsic size, opacity and every paint
 * setting to it, so callers can hold this object while the wrapped one stays reachable through
 * getProxy. With a null target, draw and the setters do nothing, both intrinsic sizes report -1
 * and opacity reports transparent.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that hands drawing, bounds and state on to another drawable.
 */
public class ProxyDrawable extends Drawable {
	private Drawable mProxy;

	public ProxyDrawable(Drawable target) {
		mProxy = target;
	}

	public Drawable getProxy() {
		return mProxy;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mProxy != null) {
			mProxy.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 is Drawable's value for having no intrinsic size, so a null target makes the host
		// view use its own size.
		return mProxy != null ? mProxy.getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mProxy != null ? mProxy.getIntrinsicHeight() : -1;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (mProxy != null) {
			// The target draws within its own bounds, so without copying them here it would keep
			// drawing at its old bounds.
			mProxy.setBounds(bounds);
		}
	}

	@Override
	public int getOpacity() {
		return mProxy != null ? mProxy.getOpacity() : PixelFormat.TRANSPARENT;
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		if (mProxy != null) {
			mProxy.setFilterBitmap(filter);
		}
	}

	@Override
	public void setDither(boolean dither) {
		if (mProxy != null) {
			mProxy.setDither(dither);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (mProxy != null) {
			mProxy.setColorFilter(colorFilter);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		if (mProxy != null) {
			mProxy.setAlpha(alpha);
		}
	}
}
