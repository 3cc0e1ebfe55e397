// A stand-in for the Ximalaya open SDK's PostResponse: the answer to a posted record.
package com.ximalaya.ting.android.opensdk.model;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class PostResponse extends XimalayaResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
