/*
 * Callbacks a tip dialog fires for confirm, cancel and key events.
 */
package com.tormelin.tips;

import android.view.KeyEvent;

public interface OnTipsListener {
	public void onConfirm();

	public void onCancel();

	public void onKey(int keyCode, KeyEvent event);
}
