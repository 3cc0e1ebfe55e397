/*
 * Sends a reward for one book under action id 12015, using the capitalised keys "BookId" and
 * "RewardNum" built from the constructor arguments.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class RewardBookRequest extends DefaultGetRequestor<ResponseObjects.RewardBookResponseObject> {
    private String BookId;
    private long RewardNum;

    public RewardBookRequest(String bookId, long rewardNum) {
        this.BookId = bookId;
        this.RewardNum = rewardNum;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("BookId", BookId);
        // The long amount is sent as a decimal string, e.g. 500 becomes "500".
        maps.put("RewardNum", String.valueOf(RewardNum));
        return maps;
    }

    @Override
    public int getActionId() {
        return 12015;
    }
}
