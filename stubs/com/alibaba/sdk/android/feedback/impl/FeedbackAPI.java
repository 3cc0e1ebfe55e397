// A plain stand-in for the Alibaba feedback SDK (not rebuilt): its feedback service cannot be
// reached, so opening the feedback screen only logs that it is unavailable.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static Application sApplication;
    private static int sBackIcon;
    private static boolean sTranslucent;

    public static void init(Application application, String appKey, String appSecret) {
        sApplication = application;
    }

    public static void setBackIcon(int resId) {
        sBackIcon = resId;
    }

    public static void setTranslucent(boolean translucent) {
        sTranslucent = translucent;
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback service not available");
    }
}
