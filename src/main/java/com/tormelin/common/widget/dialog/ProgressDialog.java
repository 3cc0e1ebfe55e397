package com.tormelin.common.widget.dialog;

import android.content.Context;

/**
 * The library's waiting dialog: a message with a progress circle or bar.
 */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
	}
}
