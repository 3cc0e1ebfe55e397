package com.taldatec.bridge.changdupay.protocol.base;

import android.util.Base64;

import java.io.Serializable;

/**
 * A request's content. Subclasses give it as JSON text in toString(); it travels Base64 coded.
 */
public abstract class BaseContent implements Serializable {

    public String toBase64String() {
        String content = toString();
        if (content == null) {
            return "";
        }
        try {
            return Base64.encodeToString(content.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
