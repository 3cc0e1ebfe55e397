/*
 * Tip kind that asks the user to permit something tied to power use. It shares the "important"
 * title and permit/refuse buttons with the location and SMS tips. Only its wording and key differ,
 * and its texts come from the application-wide context.
 */
package com.tormelin.tips;

import android.content.Context;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

class PowerTips extends SuperTips {
	public PowerTips(Context context) {
		super(context);
	}

	@Override
	public String getTitle() {
		return ApplicationInit.baseContext.getString(R.string.tip_title_important);
	}

	@Override
	public String getWord() {
		return ApplicationInit.baseContext.getString(R.string.tip_word_power);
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
		// Key naming the preference entry for this tip's don't-show choice.
		return TIPS_KEY_POWER;
	}
}
