// A plain stand-in for the ad plugin's load callback.
package com.taldatec.plugin.core;

import android.view.View;

import com.solrovia.commonlib.requestor.AbstractRequestor;

public interface ISdkListener {
    void noSupport(int adType);

    void onAdLoaded(int adType, View view);

    void onAdFailed(int adType, int adErrorCode);

    void onAdClicked(int adType);

    void onAdClosed(int adType);

    /** The ad request itself failed. */
    default void onFailed(AbstractRequestor requestor, int errorCode, String error) {
    }
}
