/*
 * POST counterpart of DefaultGetRequestor: getRequestParams builds the same ActionID, custom and
 * signed common parameters, while getFieldParams returns only the subclass's custom fields. Those
 * fields get no ActionID or common parameters and are not part of the signature built in
 * getRequestParams.
 */
package com.taldatec.net.requestor;

import android.text.TextUtils;

import com.taldatec.net.core.requestor.AbsPostRequestor;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.data.response.newsapi.BaseResponse;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.CommonParamUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DefaultPostRequestor<O extends BaseResponse> extends AbsPostRequestor<DefaultHttpListener<O>> {
    public DefaultPostRequestor() {
        super(Constants.API_URL);
    }

    public DefaultPostRequestor(String url) {
        super(url);
    }

    @Override
    public LinkedHashMap<String, String> getRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Put first so it leads the signed string; addCommonParam must run last because the
        // signature covers only entries already present.
        map.put("ActionID", String.valueOf(getActionId()));
        LinkedHashMap<String, String> customRequestParams = getCustomRequestParams();
        if (customRequestParams != null) {
            for (Map.Entry<String, String> entry : customRequestParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }

        CommonParamUtils.addCommonParam(map);
        return map;
    }

    @Override
    public LinkedHashMap<String, String> getFieldParams() {
        // Copies into a fresh map, skipping null or empty keys, and returns an empty map rather
        // than null when getCustomFieldParams gives null.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        LinkedHashMap<String, String> customFieldParams = getCustomFieldParams();
        if (customFieldParams != null) {
            for (Map.Entry<String, String> entry : customFieldParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return map;
    }

    abstract public int getActionId();

    abstract public LinkedHashMap<String, String> getCustomRequestParams();

    abstract public LinkedHashMap<String, String> getCustomFieldParams();

}
