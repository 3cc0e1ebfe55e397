/*
 * Push-service request carrying a user ID and paging values, whose content turns itself into JSON
 * text through JsonUtils; the constructor sets the action ID and copies it into the request
 * header.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;

import org.json.JSONObject;

/**     
 * request push Service
 *
 */
public class PushServiceRequestInfo extends BaseRequestInfo {

	public PushServiceRequestInfo() {
		Content = new PushServiceContent();
		ActionID = 130001;
		RequestHeader.mActionID = ActionID;
	}
	
	public class PushServiceContent extends BaseContent {
		/** 用户ID	 */
		public long UserID = 0;
		/** 每页数量 */
		public int PageSize = 0;
		/** 页码 */
		public int PageIndex = 0;
		/**
		 * 重写原接口
		 */
		@Override
		public String toString(){
			try {
				// Builds comma-separated key:value text such as UserID:7,PageSize:20,PageIndex:1,
				// which is passed to JsonUtils.string2JSON with a comma separator.
				String Str = "UserID:" + UserID + ","
						+ "PageSize:" + PageSize + ","
						+ "PageIndex:" + PageIndex
						;
				JSONObject jsstr=JsonUtils.string2JSON(Str, ",");
				return jsstr.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when building or converting the text throws, so callers can get null.
			return null;
		};
	}
}
