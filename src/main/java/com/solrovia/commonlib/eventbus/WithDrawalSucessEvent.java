/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

public class WithDrawalSucessEvent {
	public WithDrawalSucessEvent() {

	}
}
