package com.taldatec.net.core.exception;

/**
 * The server answered with an error status and its description.
 */
public class ServerException extends RuntimeException {
    public int code;
    public String message;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
