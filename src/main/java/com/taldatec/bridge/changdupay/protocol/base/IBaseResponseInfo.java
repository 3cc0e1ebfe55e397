package com.taldatec.bridge.changdupay.protocol.base;

import org.json.JSONObject;

/**
 * A reply of the pay protocol, read from its JSON.
 */
public interface IBaseResponseInfo {
    IBaseResponseInfo createResponseInfoFromJson(JSONObject json);

    /**
     * The sign the reply should carry, to compare with the one it does.
     */
    String getSignString();
}
