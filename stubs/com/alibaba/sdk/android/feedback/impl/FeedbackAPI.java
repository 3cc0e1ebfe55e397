// A small working replacement for the Alibaba feedback SDK (not rebuilt): it keeps the app key and
// the screen's settings, and openFeedbackActivity opens its feedback screen (FeedbackActivity).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

public class FeedbackAPI {
    static Application sApplication;
    static String sAppKey;
    static int sBackIcon;
    static boolean sTranslucent;

    public static void init(Application application, String appKey, String appSecret) {
        sApplication = application;
        sAppKey = appKey;
    }

    public static void setBackIcon(int resId) {
        sBackIcon = resId;
    }

    public static void setTranslucent(boolean translucent) {
        sTranslucent = translucent;
    }

    public static void openFeedbackActivity() {
        sApplication.startActivity(new Intent(sApplication, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
