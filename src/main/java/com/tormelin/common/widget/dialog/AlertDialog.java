/*
 * Builds platform alert dialogs through a Builder that only records settings; create() then makes
 * a new dialog and applies just what was set, and show() creates and shows it. An item list takes
 * the place of any custom view. The list's click handler reads the builder's item listener and
 * choice mode when an item is clicked, not when the dialog is created.
 */
package com.tormelin.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The library's dialog: a title, a message or a view, a list of items and up to three buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	protected AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/** lays the dialog out again, e.g. after its view's content changed while it shows */
	public void requestLayout() {
		// Does nothing when the dialog has no window; otherwise it lays out the whole decor view,
		// which holds the title, the content and the buttons.
		if (getWindow() != null) {
			getWindow().getDecorView().requestLayout();
		}
	}

	public static class Builder {
		private final Context context;
		private final int themeResId;
		private final boolean canceledOnTouchOutside;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence positiveText, negativeText, neutralText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
		private CharSequence[] items;
		/**
		 * -1 means no item starts checked; only single-choice lists use this value.
		 */
		private int checkedItem = -1;
		private boolean singleChoice;
		private DialogInterface.OnClickListener itemsListener;
		/**
		 * Dialogs can be cancelled unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;
		private DialogInterface.OnCancelListener onCancelListener;
		private DialogInterface.OnKeyListener onKeyListener;

		public Builder(Context context) {
			this(context, 0, false);
		}

		/**
		 * @param themeResId the dialog's style, 0 for the default one
		 * @param canceledOnTouchOutside a touch outside the dialog closes it
		 */
		public Builder(Context context, int themeResId, boolean canceledOnTouchOutside) {
			this.context = context;
			this.themeResId = themeResId;
			this.canceledOnTouchOutside = canceledOnTouchOutside;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			neutralText = context.getText(textId);
			neutralListener = listener;
			return this;
		}

		/** a list of items; choosing one calls the listener and closes the dialog */
		public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			items = context.getResources().getTextArray(itemsId);
			itemsListener = listener;
			// Items share one array with setSingleChoiceItems, so whichever of the two was called
			// last decides both the list and its mode.
			singleChoice = false;
			return this;
		}

		/** a list with one item checked; choosing one checks it and calls the listener */
		public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.checkedItem = checkedItem;
			itemsListener = listener;
			singleChoice = true;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			onCancelListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			onKeyListener = listener;
			return this;
		}

		public AlertDialog create() {
			// A theme of 0 falls back to the one-argument constructor and so to the default dialog
			// theme.
			final AlertDialog dialog = themeResId != 0 ? new AlertDialog(context, themeResId) : new AlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			// When items are set, a list view is built and becomes the dialog's view, so any view
			// given by setView is ignored.
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<CharSequence>(context, singleChoice
						? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
				if (singleChoice) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// Checks the starting item and scrolls the list to it; a negative index leaves
					// nothing checked. For example, checkedItem 3 checks the fourth row.
					if (checkedItem >= 0) {
						list.setItemChecked(checkedItem, true);
						list.setSelection(checkedItem);
					}
				}
				// The anonymous listener reads the builder's itemsListener and singleChoice fields
				// at click time, so changing the builder after create() changes what clicks do.
				// Plain lists close after a click; single-choice lists stay open while the list
				// moves the check.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						if (!singleChoice) {
							dialog.dismiss();
						}
					}
				});
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			// Each button is added only when its text was set; its listener may be null.
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			if (neutralText != null) {
				dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
			}
			dialog.setCancelable(cancelable);
			// Only a true value is applied, so false leaves the dialog's own default for touches
			// outside it.
			if (canceledOnTouchOutside) {
				dialog.setCanceledOnTouchOutside(true);
			}
			// This is set every time, so a null listener clears any cancel listener; the key
			// listener is set only when one was given.
			dialog.setOnCancelListener(onCancelListener);
			if (onKeyListener != null) {
				dialog.setOnKeyListener(onKeyListener);
			}
			return dialog;
		}

		public AlertDialog show() {
			// Each call builds a new dialog from the builder's current settings.
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
