/*
 * Parses the JSON reply to action 110007 into the inherited result, merchant, app and signature
 * fields, and computes the expected MD5 signature. The signing text joins the action number,
 * merchant, app, result code, optional JSON content and the dynamic key from PayConfigReader, with
 * no separators.
 */
package com.taldatec.bridge.changdupay.protocol.login;

import com.taldatec.bridge.changdupay.encrypt.MD5Utils;
import com.taldatec.bridge.changdupay.protocol.base.BaseResponseInfo;
import com.taldatec.bridge.changdupay.protocol.base.IBaseResponseInfo;
import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.bridge.changdupay.util.Utils;

import org.json.JSONObject;

/**
 * 110007 手机注册请求响应
 */
public class MobilePhoneRegisterResponseInfo extends BaseResponseInfo {

    @Override
    public IBaseResponseInfo createResponseInfoFromJson(JSONObject json) {
        try {
            // The six reads run in order, and the first failure stops the rest. ResultCode is then
            // set to 2, and the method still returns this object.
            ResultCode = json.getInt("ResultCode");
            ResultMsg = Utils.filterQuotationmarks(json.getString("ResultMsg"));
            MerchantID = json.getLong("MerchantID");
            AppID = json.getLong("AppID");
            SignType = json.getInt("SignType");
            Sign = Utils.filterQuotationmarks(json.getString("Sign"));
        } catch (Exception e) {
            ResultCode = 2;
            e.printStackTrace();
        }
        return this;
    }


    @Override
    public String getSignString() {
        MD5Utils md5 = new MD5Utils();

        StringBuilder strSign = new StringBuilder();
        // Example: MerchantID 2, AppID 3, ResultCode 1 and null content give "110007231" plus the
        // key before MD5_Encode.
        strSign.append(110007);
        strSign.append(MerchantID);
        strSign.append(AppID);
        strSign.append(ResultCode);
        if (mJSONContent != null) {
            strSign.append(mJSONContent.toString());
        }
        strSign.append(PayConfigReader.getInstance().getPayConfigs().DynamicKey);

        String strMD5Sign = md5.MD5_Encode(strSign.toString());

        return strMD5Sign;
    }

}
