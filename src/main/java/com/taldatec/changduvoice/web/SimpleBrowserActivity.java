package com.taldatec.changduvoice.web;

import android.content.Context;
import android.content.Intent;

import com.solrovia.commonlib.webview.WebViewActivity;

/**
 * The app's in-app browser for a plain page (privacy policy, user protocol).
 */
public class SimpleBrowserActivity extends WebViewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.putExtra(WEBVIEW_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
