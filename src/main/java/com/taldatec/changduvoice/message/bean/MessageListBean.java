/*
 * Holds a single list of MessageRecord objects; the setter stores and the getter returns the same
 * reference, which is null until set.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;
import java.util.List;

public class MessageListBean implements Serializable {

    private List<MessageRecord> MsgList;

    public List<MessageRecord> getMsgList() {
        return MsgList;
    }

    public void setMsgList(List<MessageRecord> msgList) {
        MsgList = msgList;
    }
}
