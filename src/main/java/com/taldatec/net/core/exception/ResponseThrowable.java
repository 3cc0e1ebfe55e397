package com.taldatec.net.core.exception;

/**
 * An error as the listeners see it: the cause, an error code (HTTP status, server status or one of
 * ErrorCode) and a message fit to show the user.
 */
public class ResponseThrowable extends Exception {
    public int code;
    public String message;

    public ResponseThrowable(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
