/*
 * GET request with no parameters of its own, defined only by its fixed action id.
 */
package com.taldatec.changduvoice.goldmember.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**
 * 提现查询的请求
 */

public class WithdrawalInfoRequest extends DefaultGetRequestor<ResponseObjects.WithdrawalInfoResponseObject> {
    @Override
    public int getActionId() {
        return 9048;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // The map is null rather than empty, so a reader of it must allow for null.
        return null;
    }
}
