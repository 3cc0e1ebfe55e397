package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items can be moved: a long press picks an item up, and lifting the finger over
 * another item reports the move to the listener (which reorders the data).
 */
public class DragGridView extends GridView {
	public interface OnChanageListener {
		/** the item at from was dropped on the place of the item at to */
		void onChange(int from, int to);
	}

	private OnChanageListener onChanageListener;

	private int dragPosition = INVALID_POSITION;

	private View dragView;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragView = view;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChanageListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				int from = dragPosition;
				endDrag();
				if (to != INVALID_POSITION && to != from && onChanageListener != null) {
					onChanageListener.onChange(from, to);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setAlpha(1f);
		}
		dragView = null;
		dragPosition = INVALID_POSITION;
	}
}
