/*
 * Two protocol constants: a data key string and an integer error code.
 */
package com.tormelin.util.netprotocol;

public class ProtocolDataUtils {
	   
	public static final String KEY_ACTION_DATA = "action_data";
	
	public static final int ERROR_CODE_RELOGIN = 10003;
	
}
