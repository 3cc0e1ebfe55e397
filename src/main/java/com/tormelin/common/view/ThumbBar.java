/*
 * A SeekBar that drags only when the press starts on the thumb. Once attached, it reads the thumb
 * drawable's bounds by reflection. Each ACTION_DOWN tests the touch against those bounds shifted
 * into view coordinates, and that result decides for the whole gesture whether events reach the
 * stock SeekBar handling or are swallowed.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.dravonia.lib.R;
import com.tormelin.common.BitmapHelper;

import java.lang.reflect.Field;

public class ThumbBar extends SeekBar {
	private Rect rect;
	private boolean isScroll;
	private int mTouchExcursion;
	
	public ThumbBar(Context context) {
		super(context);
		// This is half the thumb bitmap's width. Touches closer than this to either end of the bar
		// fall in the edge zones.
		mTouchExcursion = BitmapHelper.getBitmapShape(R.drawable.changdu_thumb).width >> 1;
	}

	public ThumbBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchExcursion = (BitmapHelper.getBitmapShape(R.drawable.changdu_thumb).width >> 1);
	}

	public ThumbBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchExcursion = (BitmapHelper.getBitmapShape(R.drawable.changdu_thumb).width >> 1);
	}
	
	private void init() {
		try {
			// Reads AbsSeekBar's private mThumb field. If this fails, rect stays null, isScroll
			// never becomes true, and every touch is consumed without moving the bar.
			Field field = AbsSeekBar.class.getDeclaredField("mThumb");
			field.setAccessible(true);
			Object obj = field.get(this);
			if (obj != null && obj instanceof Drawable) {
				rect = ((Drawable)obj).getBounds();
			}
		} catch (Exception e) {
			Log.e("View", e.getMessage(), e);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		action = (action & MotionEvent.ACTION_MASK);
		if (action == MotionEvent.ACTION_DOWN && rect != null) {
			Rect bounds = new Rect(rect);
			// The thumb bounds are relative to the padded track, so they are shifted by the left
			// padding minus the thumb offset before the raw touch point is tested.
			int thumbOffset = getPaddingLeft() - getThumbOffset();
			bounds.left = rect.left + thumbOffset;
			bounds.right = rect.right + thumbOffset;
			isScroll = bounds.contains((int) event.getX(), (int) event.getY());
		}
		if (isScroll) {
			int x = (int) event.getX();
			int end = this.getWidth() - mTouchExcursion;
			// 按上下区域不滑动
			if (x < mTouchExcursion || x > end) {
				// In an edge zone before the bar is pressed, the event is consumed without
				// reaching the SeekBar. For example, a 40px thumb on a 300px bar leaves only x
				// 20..280 active.
				if (!isPressed()) {
					return true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				setPressed(true);
				ViewHelper.forceRefreshProgress(this);
			} else if (action == MotionEvent.ACTION_MOVE) {
				// 防止开始时候的不是按的是进度条
				if (!isPressed()) {
					setPressed(true);
					ViewHelper.forceRefreshProgress(this);
				}

			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (isPressed()) {
					setPressed(false);
					ViewHelper.forceRefreshProgress(this);
				}
			}
		}
		// For a gesture that started off the thumb, true is returned so the SeekBar never sees it.
		return isScroll ? super.onTouchEvent(event) : true;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
