/*
 * Outcome codes for actions: success is 0, failure is 1.
 */
package com.solrovia.commonlib.requestor;

public class ActionResult {

	public static final int ACTION_SUCCESS = 0;
	public static final int ACTION_FAILURE = 1;
}
