/*
 * GET request for splash data under action id 12036 with no custom parameters;
 * SplashBusiness.getSplashData reads the reply as a list of SplashBean.
 */
package com.taldatec.changduvoice.splash;

import com.taldatec.net.data.response.newsapi.BaseResponse;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class SplashRequestor extends DefaultGetRequestor<BaseResponse<SplashBean>> {

    @Override
    public int getActionId() {
        return 12036;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
