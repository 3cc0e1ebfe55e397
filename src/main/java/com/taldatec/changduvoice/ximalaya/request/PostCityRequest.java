/*
 * Describes a GET request through DefaultGetRequestor whose only custom parameter is the city
 * given to the constructor; the response is typed as ResponseObjects.PostCityResponseObject.
 */
package com.taldatec.changduvoice.ximalaya.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class PostCityRequest extends DefaultGetRequestor<ResponseObjects.PostCityResponseObject> {
    private String mCity;

    /**
     * @param city 地点
     */
    public PostCityRequest(String city) {
        mCity = city;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The city is URL-encoded first, so it must not be null.
        params.put("city", URLEncoder.encode(mCity));
        return params;
    }

    @Override
    public int getActionId() {
        return 12029;
    }
}
