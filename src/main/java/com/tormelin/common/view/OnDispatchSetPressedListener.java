/*
 * Callback told which view's pressed state was dispatched and its new value.
 */
package com.tormelin.common.view;

import android.view.View;

public interface OnDispatchSetPressedListener {
	void onDispatchSetPressed(View v, boolean pressed);
}
