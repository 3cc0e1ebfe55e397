/*
 * Declares the callback interface for the end of the recharge guide and a lazily created shared
 * instance. showGuideDialog uses none of its arguments, so a listener passed to it is never called
 * from here.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.IDrawablePullover;

public class RechargeGuideHelper {
	/**
	 * The on end click listener.
	 */
	public interface OnEndClickListener{
		@Deprecated
		void onToRecharge(Intent intent);

		void onEndClicked();

	}	
	private static RechargeGuideHelper rechargeGuideHelper = null;

	public static RechargeGuideHelper getInstance() {
		// Created on the first call and reused after that.
		if(rechargeGuideHelper == null)
			rechargeGuideHelper = new RechargeGuideHelper();
		
		return rechargeGuideHelper;
	}
	/**
	 * 引导弹窗不再显示，始终返回null.
	*/
	 public PopupWindow showGuideDialog(Activity activity, IDrawablePullover drawablePullover, ResultMessage message, OnEndClickListener onCancelGuide, boolean isshow) {
		return null;	
	}
	 
	
}
