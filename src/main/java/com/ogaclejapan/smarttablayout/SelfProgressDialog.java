/*
 * Shows a progress dialog whose content is only a spinner. After the base dialog is created, it
 * builds a centered vertical LinearLayout with a background from the transparent color resource,
 * adds a ProgressBar, and makes that layout the whole content view.
 */
package com.ogaclejapan.smarttablayout;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.solrovia.commonlib.R;

public class SelfProgressDialog extends ProgressDialog {
   private Context mContext;
	public SelfProgressDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup runs first, so the setContentView call below replaces its layout.
		super.onCreate(savedInstanceState);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout lay = new LinearLayout(mContext);
		lay.setLayoutParams(params);
		lay.setGravity(Gravity.CENTER);
		// These padding values are raw pixels, so the visible margin changes with screen density.
		lay.setPadding(35, 20, 35, 20);
		lay.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		lay.setOrientation(LinearLayout.VERTICAL);

		ProgressBar progress = new ProgressBar(mContext);
		lay.addView(progress);
		this.setContentView(lay);
	}

}
