package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.parser.ndb.bean.BaseLayer;

/**
 * A view that shows one layer of an NDB page. On creation it inflates its layout (none when
 * getLayoutResource gives 0), gets a main-thread handler if it asks for one, then calls onCreate.
 */
public abstract class BaseLayerView extends FrameLayout {

	private Handler handler;
	private Callback<Integer> callback;

	public BaseLayerView(Context context) {
		super(context);
		create();
	}

	public BaseLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}

	private void create() {
		int layout = getLayoutResource();
		if (layout != 0) {
			LayoutInflater.from(getContext()).inflate(layout, this, true);
		}
		if (isSupportHandler()) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					BaseLayerView.this.handleMessage(msg);
				}
			};
		}
		onCreate(this);
	}

	/** Layout to inflate into this view; 0 for none. */
	protected abstract int getLayoutResource();

	/** True when the view receives messages through handleMessage. */
	protected boolean isSupportHandler() {
		return false;
	}

	protected void onCreate(ViewGroup parent) {
	}

	protected void handleMessage(Message msg) {
	}

	protected void sendMessageDelayed(int what, long delayMillis) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	protected void removeMessages(int what) {
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	/** Who hears of the view's gestures (for a page view: 1 flip right, 2 flip left, 0 move). */
	public void setCallback(Callback<Integer> callback) {
		this.callback = callback;
	}

	protected void callback(int what) {
		if (callback != null) {
			callback.onSuccess(what);
		}
	}

	/** Shows the layer. */
	public abstract void setBaseLayer(BaseLayer layer, Object... args);

	/** Lets go of what the view holds while it is not shown. */
	public void release() {
	}
}
