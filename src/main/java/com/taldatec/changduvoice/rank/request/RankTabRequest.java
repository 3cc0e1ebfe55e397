/*
 * GET requestor typed to RankTabResponseObject for action id 12035. It sends the rank type given
 * to the constructor as its single "ranktype" parameter, in a LinkedHashMap so parameter order is
 * kept.
 */
package com.taldatec.changduvoice.rank.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class RankTabRequest extends DefaultGetRequestor<ResponseObjects.RankTabResponseObject> {

    private String rankType;

    public RankTabRequest(String rankType) {
        this.rankType = rankType;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ranktype", rankType);
        return params;
    }

    @Override
    public int getActionId() {
        return 12035;
    }
}
