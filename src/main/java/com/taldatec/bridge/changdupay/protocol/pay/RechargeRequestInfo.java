/*
 * Recharge request whose content writes payment, user and card fields into a JSON object of string
 * values; the constructor sets action ID 120007 and copies it into the request header.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

import org.json.JSONObject;

public class RechargeRequestInfo extends BaseRequestInfo {
	 
    public RechargeRequestInfo() {
    	Content = new RechargeRequestContent();
	    ActionID = 120007;
	    // The header keeps its own action ID field, so it is set here once to the same value as
	    // ActionID.
	    RequestHeader.mActionID = ActionID;
	}
    
    public class RechargeRequestContent extends RequestContent{
    	private static final long serialVersionUID = 1L;
    	
    	/**
    	 * Defaults to 50 when not changed and is written as text, so 50 appears in the JSON as
    	 * "50.0".
    	 */
    	public double Amount=50;		/** 金额*/
    	
    	@Override
    	public String toString(){
    		try {
				 // Each field is put as its own string value; null is returned if
				 // conversion throws.
					JSONObject jsstr= new JSONObject();
					jsstr.put("PayType", String.valueOf(PayType));
					jsstr.put("PayId", String.valueOf(PayId));
					jsstr.put("UserID", String.valueOf(UserID));
					jsstr.put("UserName", String.valueOf(UserName));
					jsstr.put("Amount", String.valueOf(Amount));
					jsstr.put("CardNumber", String.valueOf(CardNumber));
					jsstr.put("CardPassword", String.valueOf(CardPassword));
					jsstr.put("PhoneNumber", String.valueOf(PhoneNumber));
					jsstr.put("BankCode", String.valueOf(BankCode));
					return jsstr.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
    	}
    }

}
