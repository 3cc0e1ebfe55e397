package com.taldatec.bridge.changdupay.protocol;

import android.content.Context;

import com.taldatec.bridge.changdupay.encrypt.JsonUtils;
import com.taldatec.bridge.changdupay.protocol.base.BaseContent;
import com.taldatec.bridge.changdupay.protocol.base.BaseRequestInfo;
import com.taldatec.bridge.changdupay.protocol.base.ResponseHandler;

/**
 * Sends the login-side requests of the pay protocol; replies go to LoginResponseManager's handler.
 */
public class LoginRequestManager {
    private static LoginRequestManager instance;

    public static synchronized LoginRequestManager getInstance() {
        if (instance == null) {
            instance = new LoginRequestManager();
        }
        return instance;
    }

    /**
     * Asks for the dynamic key and the pay configuration of the given version; the reply reaches
     * the OnGetDynamicKeyListener.
     */
    public void requestGetDynamicKey(Context context, final long merchantId, final String version) {
        BaseRequestInfo info = new BaseRequestInfo();
        info.ActionID = ResponseHandler.ACTION_GET_DYNAMIC_KEY;
        info.RequestHeader.mActionID = info.ActionID;
        info.Content = new BaseContent() {
            @Override
            public String toString() {
                try {
                    return JsonUtils.string2JSON("MerchantID:" + merchantId + ",Ver:" + version, ",").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        info.post(LoginResponseManager.getInstance().getResponseHandler());
    }
}
