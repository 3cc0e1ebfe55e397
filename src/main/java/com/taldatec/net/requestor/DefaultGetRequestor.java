/*
 * GET requestor, defaulting to Constants.API_URL, whose query parameters are ActionID, then the
 * subclass's custom parameters, then the signed common parameters from CommonParamUtils.
 */
package com.taldatec.net.requestor;

import android.text.TextUtils;

import com.taldatec.net.core.requestor.AbsGetRequestor;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.data.response.newsapi.BaseResponse;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.CommonParamUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DefaultGetRequestor<O extends BaseResponse> extends AbsGetRequestor<DefaultHttpListener<O>> {

    public DefaultGetRequestor() {
        super(Constants.API_URL);
    }

    public DefaultGetRequestor(String url) {
        super(url);
    }

    @Override
    public LinkedHashMap<String, String> getRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // ActionID goes first so it leads the signed string; a custom entry with the same key
        // replaces its value but keeps this first position.
        map.put("ActionID", String.valueOf(getActionId()));
        LinkedHashMap<String, String> customRequestParams = getCustomRequestParams();
        if (customRequestParams != null) {
            for (Map.Entry<String, String> entry : customRequestParams.entrySet()) {
                // Entries with a null or empty key are dropped, and a null custom map adds
                // nothing.
                if (!TextUtils.isEmpty(entry.getKey())) {
                    map.put(entry.getKey(),entry.getValue());
                }
            }
        }
        // Must come last, because the signature covers only entries already in the map.
        CommonParamUtils.addCommonParam(map);
        return map;
    }

    abstract public int getActionId();

    abstract public LinkedHashMap<String, String> getCustomRequestParams();

}
