/*
 * Tip kind that asks the user to permit SMS use. It uses the shared "important" title and
 * permit/refuse buttons. Its texts come from the application-wide context. Its key separates its
 * stored don't-show choice from the other tips.
 */
package com.tormelin.tips;

import android.content.Context;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

class SMSTips extends SuperTips {
	public SMSTips(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return ApplicationInit.baseContext.getString(R.string.tip_title_important);
	}

	@Override
	public String getWord() {
		// Only the wording and the key below distinguish this class from the other permission
		// tips.
		return ApplicationInit.baseContext.getString(R.string.tip_word_sms);
	}

	@Override
	public String getPosBtnText() {
		return ApplicationInit.baseContext.getString(R.string.tip_pos_btn_permit);
	}

	@Override
	public String getNegBtnText() {
		return ApplicationInit.baseContext.getString(R.string.tip_neg_btn_refuse);
	}

	@Override
	public String getKey() {
		return TIPS_KEY_SMS;
	}
}
