/*
 * Declares one hook that takes a source Bitmap and returns a processed Bitmap.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

public interface BitmapProcessor {

	public Bitmap process(Bitmap source);

}
