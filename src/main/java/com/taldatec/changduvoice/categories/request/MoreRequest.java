/*
 * Builds the GET request for action 12003 by turning the constructor's id, type, page index, place
 * id and optional rank settings into ordered query parameters. The response is typed as
 * MoreResponseObject.
 */
package com.taldatec.changduvoice.categories.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class MoreRequest extends DefaultGetRequestor<ResponseObjects.MoreResponseObject> {

    private String mId;
    private String mType;
    private int mPageIndex;
    private int placeId,mRankType,mRankClass;

    public MoreRequest(String mId, String mType, int mPageIndex,int placeId,int mRankType,int mRankClass) {
        this.mPageIndex = mPageIndex;
        this.mType = mType;
        this.mId = mId;
        this.placeId=placeId;
        this.mRankType=mRankType;
        this.mRankClass=mRankClass;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // A LinkedHashMap keeps insertion order: id, type, pi, placeid, then ranktype and
        // rankclass when present.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", mId);
        params.put("type", mType);
        params.put("pi", String.valueOf(mPageIndex));
        params.put("placeid", String.valueOf(placeId));
        // Zero means unset, so either rank value is left out when it is zero, while placeid is
        // sent even at zero; for example MoreRequest("5","2",1,0,0,3) sends id, type, pi, placeid
        // and rankclass=3 only.
        if (mRankType!=0){
            params.put("ranktype", String.valueOf(mRankType));
        }
        if (mRankClass!=0){
            params.put("rankclass", String.valueOf(mRankClass));
        }
        return params;
    }

    @Override
    public int getActionId() {
        return 12003;
    }

}
