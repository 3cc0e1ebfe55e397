package com.taldatec.bridge.changdupay.protocol;

import com.taldatec.bridge.changdupay.protocol.base.ResponseHandler;

/**
 * Owns the one ResponseHandler that the login and pay requests report to.
 */
public class LoginResponseManager {
    private static LoginResponseManager instance;
    private final ResponseHandler mResponseHandler = new ResponseHandler();

    public static synchronized LoginResponseManager getInstance() {
        if (instance == null) {
            instance = new LoginResponseManager();
        }
        return instance;
    }

    public ResponseHandler getResponseHandler() {
        return mResponseHandler;
    }
}
