/*
 * Holds two values named ts and ts2, one as a String and one as a long, each with a plain getter
 * and setter; ts2 reads 0 until set.
 */
package com.taldatec.changduvoice.message.bean;

import java.io.Serializable;

public class SendResponse implements Serializable{

    private String ts;
    private long ts2;

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public long getTs2() {
        return ts2;
    }

    public void setTs2(long ts2) {
        this.ts2 = ts2;
    }
}
