// A small replacement for iFlytek's SpeechUtility: speech runs on the platform's text-to-speech service, which
// comes with Android, so there is no separate component to install or download.
package com.iflytek.cloud;

public class SpeechUtility {
    private static final SpeechUtility UTILITY = new SpeechUtility();

    public static SpeechUtility getUtility() {
        return UTILITY;
    }

    /** Always true: a device without a speech engine reports it when the synthesizer starts (code 21001). */
    public boolean checkServiceInstalled() {
        return true;
    }

    /** The platform service has no component to download, so there is no URL. */
    public String getComponentUrl() {
        return "";
    }
}
