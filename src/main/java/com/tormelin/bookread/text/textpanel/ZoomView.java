/*
 * Draws a magnifier. The content bitmap is painted first, clipped to a rounded rectangle inside
 * the frame, and then the frame bitmap is drawn over it at alpha 220. setZoomBitmap() must be
 * called before setMagnifierDown(), because both read the frame bitmap's size to build the clip
 * path. Until then the clip path is empty, so no content shows. On attach, reflection turns off
 * the hardware-accelerated state in the view's attach info.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.tormelin.util.Utils;

import java.lang.reflect.Field;

public class ZoomView extends View{

	public ZoomView(Context context) {
		super(context);
		zoomPaint.setAntiAlias(true);
		zoomPaint.setColor(0xff008000);
		zoomPaint.setStyle(Paint.Style.STROKE);
		// Empty until setZoomBitmap() or setMagnifierDown() adds a rounded rectangle. Shapes are
		// appended to the path, never reset.
		clip = new Path();
	}
	
	private Bitmap zoomBitmap;
	public void setZoomBitmap(Bitmap zoomBitmap) {
		this.zoomBitmap = zoomBitmap;
		
		// The clip rectangle is inset from the frame's edges (3 left and top, 5 right, 13 bottom)
		// with a corner radius of 5.
		clip.addRoundRect(
				new RectF(Utils.dipDimensionInteger(3), Utils.dipDimensionInteger(3),
						this.zoomBitmap.getWidth()-Utils.dipDimensionInteger(5),
						this.zoomBitmap.getHeight()-Utils.dipDimensionInteger(13)),
				5, 5, Path.Direction.CW);
	}

	private Bitmap contentBitmap;
	private Paint zoomPaint = new Paint();
	private Path clip;
	
	public void setContentBitmap(Bitmap contentBitmap) {
		this.contentBitmap = contentBitmap;
	}
	
	private boolean mMagnifierDown = true;

	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			// save/restore confines the clip to the content bitmap, so the frame drawn afterwards
			// is not clipped.
			canvas.save();
			canvas.clipPath(clip);
			zoomPaint.setAlpha(255);
			if (contentBitmap != null && !contentBitmap.isRecycled()) {
				// The flag only changes the content's vertical offset: 5 when down, 16 otherwise.
				if (mMagnifierDown) {
					canvas.drawBitmap(contentBitmap, Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(5), zoomPaint);
				} else {
					canvas.drawBitmap(contentBitmap, Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(16), zoomPaint);
				}
			}
			canvas.restore();
			
			zoomPaint.setAlpha(220);
			
			if (zoomBitmap != null && !zoomBitmap.isRecycled())
				canvas.drawBitmap(zoomBitmap, 0, 0, zoomPaint);

		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Utils.setLayerType(this, 1);
		
		try {

			// -----------------------------禁止硬件加速-------
			{
				// Reflection sets mHardwareAccelerated false and mHardwareRenderer null on the
				// view's AttachInfo. If a field is absent or inaccessible, the exception is
				// printed and attaching continues unchanged.
				Field attachInfoField = View.class
						.getDeclaredField("mAttachInfo");
				attachInfoField.setAccessible(true);
				Object attachInfo = attachInfoField.get(this);
				Class attachInfoClass = Class
						.forName("android.view.View$AttachInfo");
				Field mHardwareAcceleratedField = attachInfoClass
						.getDeclaredField("mHardwareAccelerated");
				mHardwareAcceleratedField.setAccessible(true);
				mHardwareAcceleratedField.setBoolean(attachInfo, false);

				Field mHardwareRendererField = attachInfoClass
						.getDeclaredField("mHardwareRenderer");
				mHardwareRendererField.setAccessible(true);
				mHardwareRendererField.set(attachInfo, null);
			} 
			// ----------------------------禁止硬件加速(end)-------
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Throws if zoomBitmap has not been set, since its width and height are read here.
	 */
	public void setMagnifierDown(boolean down) {
		mMagnifierDown = down;
		if (down) {
			clip.addRoundRect(
					new RectF(Utils.dipDimensionInteger(3), Utils.dipDimensionInteger(3),
					zoomBitmap.getWidth() - Utils.dipDimensionInteger(3),
					zoomBitmap.getHeight()-Utils.dipDimensionInteger(9)),
					5, 5, Path.Direction.CW);
		} else {
			clip.addRoundRect(
					new RectF(Utils.dipDimensionInteger(3), Utils.dipDimensionInteger(3),
							zoomBitmap.getWidth()-Utils.dipDimensionInteger(3),
							zoomBitmap.getHeight()-Utils.dipDimensionInteger(9)),
					5, 5, Path.Direction.CW);
		}
	}

}
