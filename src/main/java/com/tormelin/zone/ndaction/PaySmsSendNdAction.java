/*
 * Handles the paysmssend command: both URL-loading hooks run the NdAction base behaviour and then
 * report 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public class PaySmsSendNdAction extends NdAction {
	
	@Override
	protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler handler) {
		super.shouldUrlLoading(view, entity, handler);
		return 0;
	}
	
	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler handler, boolean offlineMode) {
		super.shouldUrlLoading(entity, handler, offlineMode);
		// The offline hook then calls the WebView hook with a null view and a null handler, which
		// runs the base hook again.
		return shouldUrlLoading(null, entity, null);
	}
	
	private String null2Empty(String value) {
		if(value == null)
			return "";
		return value;
	}
	
	@Override
	public String getActionType() {
		return "paysmssend";
	}
}
