/*
 * Carries one int, visible, set at construction and kept in a public field.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：书城分类页面历史标签显示隐藏事件
 **********************************************/
public class ClassifyHistoryEvent {
	
	public int visible;

	public ClassifyHistoryEvent(int visible) {
		this.visible = visible;
	}
}
