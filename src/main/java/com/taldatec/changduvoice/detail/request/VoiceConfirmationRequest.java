/*
 * Sends a voice confirmation under action id 12011. The book id, index, op code and place id are
 * stored at construction, and all four are always sent, with the ints converted to decimal
 * strings.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class VoiceConfirmationRequest extends DefaultGetRequestor<ResponseObjects.VoiceConfirmationResponseObject> {
    private String bookid;
    private String index;
    private int op;
    private int placeId;

    public VoiceConfirmationRequest(String bookid, String index, int op, int placeId) {
        this.bookid = bookid;
        this.index = index;
        this.op = op;
        this.placeId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("bookid", bookid);
        // The index goes into the map even when it is null, because there is no guard here.
        params.put("index", index);
        // Ints are stringified, e.g. op 1 and placeId 7 give "1" and "7".
        params.put("op", String.valueOf(op));
        params.put("placeid", String.valueOf(placeId));
        return params;
    }

    @Override
    public int getActionId() {
        return 12011;
    }
}
