package com.taldatec.bridge.changdupay.protocol.base;

import org.json.JSONObject;

/**
 * The fields every pay reply has. mJSONContent is the reply's content.
 */
public abstract class BaseResponseInfo implements IBaseResponseInfo {
    public int mActionID = 0;
    public int ResultCode = 0;
    public String ResultMsg = "";
    public long MerchantID = 0;
    public long AppID = 0;
    public int SignType = 0;
    public String Sign = "";
    public JSONObject mJSONContent;

    @Override
    public String getSignString() {
        return "";
    }

}
