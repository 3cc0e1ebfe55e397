/*
 * GET request with no parameters of its own, defined only by its fixed action id.
 */
package com.taldatec.changduvoice.goldmember.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**分享内容的查询
 */

public class ShareInfoRequest extends DefaultGetRequestor<ResponseObjects.ShareInfoResponseObject> {

    @Override
    public int getActionId() {
        return 22008;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // The map is null rather than empty, so a reader of it must allow for null.
        return null;
    }
}
