package com.solrovia.commonlib.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Web pages load in the view itself. A link carrying "voicetype=" is an app link and goes
 * through CommonLib.callBack.getJumpIntent; a link of another scheme (tel:, mailto:, market:...)
 * goes to whatever app handles it.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context context = webView.getContext();
        boolean isWeb = url.startsWith("http://") || url.startsWith("https://");
        if (isWeb && !url.contains("voicetype=")) {
            return false;
        }
        Intent intent = null;
        if (isWeb && CommonLib.callBack != null) {
            intent = CommonLib.callBack.getJumpIntent(context, url);
        }
        if (intent == null && !isWeb) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
        return true;
    }
}
