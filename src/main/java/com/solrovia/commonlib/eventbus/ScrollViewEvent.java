/*
 * Carries one flag fixed at construction and read through isChangeBarBg; the private field has no
 * setter.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：滚动监听事件
 **********************************************/
public class ScrollViewEvent {
	
	private boolean isChangeBarBg;

	public ScrollViewEvent(boolean isChangeBarBg) {
		this.isChangeBarBg = isChangeBarBg;
	}
	
	public boolean isChangeBarBg(){
		return isChangeBarBg;
	}
}
