// A stand-in for iFlytek's InitListener: told once the speech engine is ready (code 0) or failed (an iFlytek error code).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
