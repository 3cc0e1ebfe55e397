/*
 * Gives page script a bridge object whose methods open a new WebViewActivity for a URL or close
 * the hosting activity. BaseWebSettings registers it on the WebView under the name
 * JavaScriptIFC.JS_INTERFACE_OBJECT.
 */
package com.solrovia.commonlib.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * 通用js 接口
 */
public class BaseJsObject implements JavaScriptIFC {

    /**
     * Used as the start context for new pages, and in finishWebView as the activity to close.
     */
    protected Context mContext;

    public BaseJsObject(Context context) {
        this.mContext = context;
    }

    /**
     * 跳转H5页面
     *
     * @param url 地址
     * @param showHeader 显示头部
     */
    @JavascriptInterface
    public void startWebViewActivity(String url, boolean showHeader) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEBVIEW_URL, url);
        intent.putExtra(WebViewActivity.SHOW_HEADER, showHeader);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void startWebViewActivity(String url) {
        // Without the SHOW_HEADER extra, the new activity falls back to its default and shows the
        // header.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEBVIEW_URL, url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void finishWebView() {
        try {
            // If the context is not an Activity, this cast throws and the empty catch turns the
            // call into a no-op.
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
        }
    }
}
