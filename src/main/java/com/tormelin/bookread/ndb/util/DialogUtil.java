/*
 * Shows ready-made dialogs: exit prompts whose only button finishes the given Activity,
 * single-choice pickers that report the pick through a Callback and then close, and a network
 * confirmation that reports true or false. The network check reads a stored preference and can
 * write it, so once the user picks the always option, later calls answer at once without a dialog.
 */
package com.tormelin.bookread.ndb.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.util.PreferenceUtils;
import com.tormelin.common.widget.dialog.AlertDialog;

/**
 * 通用对话框
 */
public class DialogUtil {
	
	/**
	 * The only button is a negative one labelled with the exit string; it finishes the activity,
	 * and no other listener is set.
	 */
	public static void exitDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
		.setMessage(message)
				.setTitle(R.string.menu_exit)
				.setNegativeButton(R.string.menu_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).show();
	}
	
	public static void exitDialog(final Activity activity, String title, String message) {
		// Uses a custom TextView instead of setMessage so the body text can be 4 pixels larger
		// than the TextView default.
		TextView r = new TextView(activity);
		r.setText(message);
		// getTextSize is in pixels, so the new size is also given in pixels.
		r.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getTextSize() + 4);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(r)
				.setNegativeButton(R.string.menu_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).show();
	}

	/**
	 * selectedIndex starts checked. On a pick, the callback first gets the position as the extra
	 * "index", then the item's name, and the dialog is cancelled after onSuccess returns.
	 */
	public static void selectDialog(Context context, final String[] names,
			int selectedIndex, final Callback<String> callback) {
		new AlertDialog.Builder(context).setSingleChoiceItems(names,
				selectedIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						callback.addExtra("index", which);
						callback.onSuccess(names[which]);
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * Same as selectDialog, except that onSuccess receives the position itself instead of the
	 * name.
	 */
	public static void selectDialog2(Context context, final String[] names,
			int selectedIndex, final Callback<Integer> callback) {
		new AlertDialog.Builder(context).setSingleChoiceItems(names,
				selectedIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						callback.addExtra("index", which);
						callback.onSuccess(which);
						dialog.cancel();
					}
				}).show();
	}
	
	public static void confirmNetwork(Context context, final Callback<Boolean> callback) {
		// 已设置总是使用网络
		final Context c = context;
		// A stored value of 2 means the user chose always; any other value shows the dialog.
		int networkEnable = PreferenceUtils.getNetworkEnable(c);
		if (networkEnable == 2) {
			callback.onSuccess(true);
			return;
		}
		
		AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(context);
		loadingBuilder.setTitle(R.string.label_confirm);
		loadingBuilder.setMessage(R.string.label_confirm_network);
		
		// Backing out of the dialog counts as a refusal and reports false.
		loadingBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onSuccess(false);
			}
		});

		DialogInterface.OnClickListener loadingOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {				
				boolean connected = true;
				// Negative reports false and stops here; positive also saves 2 so later calls skip
				// the dialog.
				if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
					connected = false;					
					callback.onSuccess(connected);
					return;
				} else if (whichButton == DialogInterface.BUTTON_POSITIVE){
					// 总是使用网络
					PreferenceUtils.setNetworkEnable(c, 2);
				}
				// Positive and neutral both reach this point with connected still true, so each
				// reports true; neutral changes no setting.
				onConnecting();
				callback.onSuccess(connected);
			}
		};

		loadingBuilder.setPositiveButton(R.string.label_enable_network,
				loadingOnClickListener);
		loadingBuilder.setNeutralButton(R.string.label_continue,
				loadingOnClickListener);
		loadingBuilder.setNegativeButton(R.string.changdu_cancel,
				loadingOnClickListener);
		loadingBuilder.show();
	}
	
	private static void onConnecting() {
	}
}
