/*
 * Reads a pay-result reply from JSON into the inherited result fields plus a result date, and
 * marks any read failure with the exception result code instead of throwing.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.protocol.base.BaseResponseInfo;
import com.taldatec.bridge.changdupay.protocol.base.IBaseResponseInfo;
import com.taldatec.bridge.changdupay.util.Utils;

import org.json.JSONObject;

/**     
 * protocol pay result response
 *
 */
public class PayResultResponseInfo extends BaseResponseInfo {
	
	public String ResultDate = "";
	/**
     * Create PayResultResponse from JSONObject.
     * 
     * @param object response JSON
     * @return  PayResultResponse
     */
	@Override
	public IBaseResponseInfo createResponseInfoFromJson(JSONObject object) {
		try {
			ResultCode = object.getInt("ResultCode");
			ResultMsg = Utils.filterQuotationmarks(object.getString("ResultMsg"));
			// ResultDate is optional and becomes empty when absent, while a missing ResultCode or
			// ResultMsg throws and lands in the catch.
			ResultDate =Utils.filterQuotationmarks(object.optString("ResultDate", ""));
			Sign = "";
		} catch (Exception e) {
			// Fields read before the failure keep their values, and the same object is still
			// returned to the caller.
			ResultCode =PayResponseResultCode.EXCEPTIONTHROW;
			e.printStackTrace();
		}
		return this;
	}


}
