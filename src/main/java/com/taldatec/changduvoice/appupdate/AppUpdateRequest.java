/*
 * Builds the GET request that checks for an app update at Constants.APP_SELF_URL. It defines no
 * custom parameters, so only the shared update parameters are sent.
 */
package com.taldatec.changduvoice.appupdate;

import android.text.TextUtils;

import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.requestor.DefaultGetRequestor;
import com.taldatec.net.utils.CommonParamUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppUpdateRequest extends DefaultGetRequestor<AppUpdateRespone> {

    public AppUpdateRequest() {
        super(Constants.APP_SELF_URL);
    }

    @Override
    public LinkedHashMap<String, String> getRequestParams() {
        // Custom entries with an empty or null key are dropped, then the common update parameters
        // are appended. The LinkedHashMap keeps insertion order, so any custom entries come before
        // the common ones.
        LinkedHashMap<String, String> mRequestParams = new LinkedHashMap<String, String>();
        String key;
        String value;
        LinkedHashMap<String, String> customRequestParams = getCustomRequestParams();
        if (customRequestParams != null) {
            for (Map.Entry<String, String> entry : customRequestParams.entrySet()) {
                key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    value = entry.getValue();
                    mRequestParams.put(entry.getKey(), value);
                }
            }
        }//封装请求参数
        CommonParamUtils.addAppUpdateCommonParam(mRequestParams);
        return mRequestParams;
    }

    @Override
    public int getActionId() {
        return 0;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
