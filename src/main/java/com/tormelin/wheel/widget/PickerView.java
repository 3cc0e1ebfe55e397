package com.tormelin.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the chosen one in the middle, its neighbours smaller and fainter above and
 * below. Dragging turns the wheel; on release it settles on the nearest text and tells the
 * listener.
 */
public class PickerView extends View {
	public interface onSelectListener {
		void onSelect(String text, int index);
	}

	/** how many texts show above and below the chosen one */
	private static final int SIDE_COUNT = 2;

	private final List<String> data = new ArrayList<String>();

	private int selected;

	/** how far the wheel is dragged off the chosen text, in pixels */
	private float moveLength;

	private float lastY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float maxTextSize;

	private final float minTextSize;

	private onSelectListener listener;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(moveLength) < 2) {
				moveLength = 0;
				invalidate();
				performSelect();
			} else {
				moveLength -= moveLength / 3;
				invalidate();
				postDelayed(this, 16);
			}
		}
	};

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		minTextSize = maxTextSize / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> texts) {
		data.clear();
		if (texts != null) {
			data.addAll(texts);
		}
		selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
		moveLength = 0;
		invalidate();
	}

	/** chooses the text at the index without telling the listener */
	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			moveLength = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/** stops the wheel; call when the screen closes */
	public void ondestroy() {
		removeCallbacks(settle);
		listener = null;
	}

	private float itemHeight() {
		return maxTextSize * 2f;
	}

	private void performSelect() {
		if (listener != null && selected < data.size()) {
			listener.onSelect(data.get(selected), selected);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(settle);
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			moveLength += event.getY() - lastY;
			lastY = event.getY();
			float step = itemHeight();
			// a drag of a whole text moves the choice by one, as far as the list goes
			while (moveLength > step / 2 && selected > 0) {
				selected--;
				moveLength -= step;
			}
			while (moveLength < -step / 2 && selected < data.size() - 1) {
				selected++;
				moveLength += step;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			post(settle);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float step = itemHeight();
		for (int i = -SIDE_COUNT; i <= SIDE_COUNT; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * step + moveLength;
			// texts shrink and fade with their distance from the middle
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (step * (SIDE_COUNT + 1)));
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(data.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
