/*
 * Carries one show-or-hide flag fixed at construction; isShow returns it and no setter exists.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：分享弹窗的显示与隐藏
 **********************************************/
public class ShareDialogShowEvent {
	
	private boolean isShow;

	public ShareDialogShowEvent(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isShow() {
		return isShow;
	}
}
