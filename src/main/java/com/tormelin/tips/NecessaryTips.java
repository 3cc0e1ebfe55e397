/*
 * Tip kind using the "necessary" wording, with confirm and exit buttons. Its key selects where
 * SuperTips stores the don't-show choice. Texts are read from the application-wide context, while
 * the constructor's context builds the dialog.
 */
package com.tormelin.tips;

import android.content.Context;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

class NecessaryTips extends SuperTips {
	public NecessaryTips(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return ApplicationInit.baseContext.getString(R.string.tip_title_humoral);
	}

	@Override
	public String getWord() {
		return ApplicationInit.baseContext.getString(R.string.tip_word_necessary);
	}

	@Override
	public String getPosBtnText() {
		return ApplicationInit.baseContext.getString(R.string.common_btn_confirm);
	}

	@Override
	public String getNegBtnText() {
		// The negative button reads "exit", unlike the refuse label used by the permission tips.
		return ApplicationInit.baseContext.getString(R.string.button_exit);
	}

	@Override
	public String getKey() {
		return TIPS_KEY_NECESSARY;
	}
}
