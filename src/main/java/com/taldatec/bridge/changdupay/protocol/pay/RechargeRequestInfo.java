package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

import org.json.JSONObject;

public class RechargeRequestInfo extends BaseRequestInfo {
	 
    public RechargeRequestInfo() {
    	Content = new RechargeRequestContent();
	    ActionID = 120007;
	    // The header action mirrors ActionID 120007.
	    RequestHeader.mActionID = ActionID;
	}
    
    public class RechargeRequestContent extends RequestContent{
    	private static final long serialVersionUID = 1L;
    	
    	/**
    	 * Stays 50 unless the caller sets another amount.
    	 */
    	public double Amount=50;		/** 金额*/
    	
    	@Override
    	public String toString(){
    		try {
				 // String fields are joined as they are, with the ',' separator passed to
				 // string2JSON; null is returned if conversion throws.
				 String Str = "PayType:" + PayType + ","
						+ "PayId:" + PayId + ","
						+ "UserID:" + UserID + ","
						+ "UserName:" + UserName + ","
						+ "Amount:" + Amount + ","
						+ "CardNumber:" + CardNumber + ","
						+ "CardPassword:" + CardPassword + ","
						+ "PhoneNumber:" + PhoneNumber + ","
						+ "BankCode:" + BankCode
						;
					JSONObject jsstr= JsonUtils.string2JSON(Str, ",");
					return jsstr.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
    	}
    }

}
