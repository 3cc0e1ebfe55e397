/*
 * Posts one chat message to one friend. The friend's uid goes into the request parameters and the
 * message text into the form fields of the POST body. Both values are fixed when the object is
 * built, and the base requestor reads them through the two overridden methods.
 */
package com.taldatec.changduvoice.message;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.data.constants.ActionConstants;
import com.taldatec.net.requestor.DefaultPostRequestor;

import java.util.LinkedHashMap;

/**
 * POST that sends one chat message to a friend; the text goes as a form field.
 */
public class ChatSendRequestor extends DefaultPostRequestor<ResponseObjects.ChatSendResponseObject> {

    private long mFriendUid;
    private String mContent;

    public ChatSendRequestor(long friendUid, String content) {
        mFriendUid = friendUid;
        mContent = content;
    }

    @Override
    public int getActionId() {
        return ActionConstants.ACTION_CHAT_SEND;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The recipient's uid is sent as a decimal string in the request parameters.
        params.put("touid", String.valueOf(mFriendUid));
        return params;
    }

    @Override
    public LinkedHashMap<String, String> getCustomFieldParams() {
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        // The text goes as the form field "content", separate from the recipient parameter.
        fields.put("content", mContent);
        return fields;
    }
}
