/*
 * Public-field holder for one pay-type option, defaulting to empty strings, false and zero.
 */
package com.taldatec.bridge.changdupay.app;

public class ChoosePayTypeDataWrapper {

	public String Name = "";

	public String ResKey = "";
	
	public Boolean KeyFlag = false;
	
	public Boolean isHot = false;
	
	public String chargeMessage = "";
	
	public int giftType = 0;
	
}
