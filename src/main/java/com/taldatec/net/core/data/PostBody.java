/*
 * Holds raw request bytes and an encrypt flag; the body starts as an empty array, so a PostBody
 * whose body was never set sends zero bytes.
 */
package com.taldatec.net.core.data;

public class PostBody {

    private byte[] body = new byte[0];
    private boolean encrypt = false;

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public byte[] getBody() {
        return body;
    }
}
