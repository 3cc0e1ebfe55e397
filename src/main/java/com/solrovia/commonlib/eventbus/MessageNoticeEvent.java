/*
 * Holds an unread count, set by the constructor and changeable later through setUnRead.
 */
package com.solrovia.commonlib.eventbus;

public class MessageNoticeEvent {
	private int unRead = 0;
	
	public MessageNoticeEvent(int unRead) {
		this.unRead = unRead;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
	
	
}
