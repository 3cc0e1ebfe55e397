/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：tab选中事件
 **********************************************/
public class TabResultEvent {
	public TabResultEvent() {
	}

}
