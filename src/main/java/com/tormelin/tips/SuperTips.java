/*
 * Shared dialog behavior for every tip kind; subclasses supply only the title, wording, button
 * labels and key. show builds an AlertDialog from a layout with a message view and a toggleable
 * check view. It wires the buttons and key events to an OnTipsListener and keeps the dialog in a
 * field. isShow and hide act on that field. Confirming writes the check state into the "tips"
 * preferences under the subclass key.
 */
package com.tormelin.tips;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.common.widget.dialog.AlertDialog;

abstract class SuperTips implements Tips {

	// 上下文
	private Context context;

	private AlertDialog dialog;

	public SuperTips(Context context) {
		this.context = context;
	}

	@Override
	public final void setTipAgain(boolean again) {
		// Does nothing without a context or with an empty key, so nothing is stored.
		if (context != null && !TextUtils.isEmpty(getKey())) {
			SharedPreferences.Editor editor = context.getSharedPreferences(TIPS_NAME, 0).edit();
			editor.putBoolean(getKey(), again);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	@Override
	public final boolean getTipAgain() {
		return false;
	}

	@Override
	public final boolean isShow() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	@Override
	public final void show(final OnTipsListener listener) {
		// With no context, or an empty title or wording, no dialog is built and the dialog field
		// keeps any earlier value.
		if (context != null && !TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(getWord())) {
			View view = View.inflate(context, R.layout.changdu_layout_tips, null);
			((TextView) view.findViewById(R.id.word)).setText(getWord());
			final View check = view.findViewById(R.id.check);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check view works as a toggle through its selected state. A selected
					// check means "don't show again".
					v.setSelected(!v.isSelected());
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getTitle());
			builder.setView(view);
			// A button is added only when its label is non-empty. A subclass can omit either
			// button by returning an empty string.
			if (!TextUtils.isEmpty(getPosBtnText())) {
				builder.setPositiveButton(getPosBtnText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A selected check stores false and an unselected one stores true. Only
						// the positive button records the choice.
						boolean dontTipAgain = check != null && check.isSelected();
						setTipAgain(!dontTipAgain);
						if (listener != null) {
							listener.onConfirm();
						}
					}
				});
			}
			if (!TextUtils.isEmpty(getNegBtnText())) {
				builder.setNegativeButton(getNegBtnText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
			}
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (listener != null) {
						listener.onKey(keyCode, event);
					}
					// Returning false leaves the key unconsumed, so the dialog's normal handling,
					// such as back, still runs after the listener.
					return false;
				}
			});

			// Each show replaces the field, so isShow and hide see only the most recent dialog.
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public final void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
