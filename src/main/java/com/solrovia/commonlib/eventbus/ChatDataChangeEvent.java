package com.solrovia.commonlib.eventbus;

/**
 * Chat data changed. Type 1: new messages were loaded, type 2: a friend's messages were marked
 * read.
 */
public class ChatDataChangeEvent {
	private int type;

	public ChatDataChangeEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
