package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * The overlay OutKeepService keeps on screen: a view filled with one ARGB colour.
 */
public class OutKeepLayer extends View {

	private int color = Color.TRANSPARENT;

	public OutKeepLayer(Context context) {
		super(context);
	}

	public void setColor(int alpha, int red, int green, int blue) {
		color = Color.argb(alpha, red, green, blue);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(color);
	}
}
