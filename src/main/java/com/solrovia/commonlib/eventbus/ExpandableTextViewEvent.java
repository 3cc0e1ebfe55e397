/*
 * Wraps one int text state with a getter and a setter, so the value can be changed after
 * construction.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：扩展TextView状态事件
 **********************************************/
public class ExpandableTextViewEvent {

	private int textState;
	
	public ExpandableTextViewEvent(int textState) {
		this.textState = textState;
	}

	public int getTextState() {
		return textState;
	}

	public void setTextState(int textState) {
		this.textState = textState;
	}
	
	
}
