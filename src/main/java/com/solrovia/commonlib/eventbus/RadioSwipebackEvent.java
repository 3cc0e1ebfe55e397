/*
 * Carries one int position, set at construction in a public field.
 */
package com.solrovia.commonlib.eventbus;

public class RadioSwipebackEvent {
	public int position;

	public RadioSwipebackEvent(int position) {
		this.position = position;
	}

}
