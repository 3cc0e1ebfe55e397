/*
 * Sends a state change for one comment under action id 30002. The constructor takes the comment id
 * first and the state type second, and both are sent as decimal strings.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class PriseRequest extends DefaultGetRequestor<ResponseObjects.PriseResponseObject> {
    private int mStateType;
    private long mCommentId;

    public PriseRequest(long commentId, int stateType) {
        mStateType = stateType;
        mCommentId = commentId;
    }

    @Override
    public int getActionId() {
        return 30002;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        // These keys are camelCase ("commentId", "stateType"), unlike the lowercase keys of the
        // read requests.
        maps.put("commentId", String.valueOf(mCommentId));
        maps.put("stateType", String.valueOf(mStateType));
        return maps;
    }
}
