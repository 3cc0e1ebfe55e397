// A stand-in for iFlytek's SpeechError: a speech synthesis failure with its error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
