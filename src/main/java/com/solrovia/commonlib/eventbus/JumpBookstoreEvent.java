/*
 * Carries one int, placeid, given at construction and kept in a public field.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：跳转书城消息
 **********************************************/
public class JumpBookstoreEvent {
	public int placeid;

	public JumpBookstoreEvent(int placeid) {
		this.placeid = placeid;
	}
}
