/*
 * Image span that draws its picture shifted upward by a fixed 3 dp to line it up with the
 * surrounding text.
 */
package com.tormelin.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.tormelin.util.Utils;

public class ImageSpanEx extends ImageSpan {

	public ImageSpanEx(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	@Override 
	public void draw(Canvas canvas,CharSequence text, int start, int end,float x, int top, int y, int bottom, Paint paint) {
		// Saving and restoring the canvas keeps the shift from leaking into later text drawing.
		canvas.save();

		float transformY = -Utils.dipDimensionFloat(3);
		canvas.translate(0, transformY);//让图片向上偏移3个dp像素，解决图文不居中的问题
		super.draw(canvas, text, start, end, x,top, y, bottom, paint);

		canvas.restore(); 
	}

}
