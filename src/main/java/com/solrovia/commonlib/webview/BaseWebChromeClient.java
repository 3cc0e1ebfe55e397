/*
 * Ties page loading to the header title and the pull-to-refresh spinner. The constructor stores
 * the views and wires the refresh gesture so that it reloads the current URL. Titles received from
 * the page are copied into the header text. Progress callbacks turn the spinner on while a page
 * loads and off when progress reaches 100.
 */
package com.solrovia.commonlib.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.TextView;

import com.solrovia.commonlib.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BaseWebChromeClient extends WebChromeClient {

    protected Context mContext;
    protected TextView title;
    protected X5WebViewSwipeRefreshLayout x5WebViewSwipeRefreshLayout;
    protected X5WebView mWebView;

    public BaseWebChromeClient(Context mContext, TextView title,
                               X5WebViewSwipeRefreshLayout x5WebViewSwipeRefreshLayout, X5WebView webView) {
        this.mContext = mContext;
        this.title = title;
        this.x5WebViewSwipeRefreshLayout = x5WebViewSwipeRefreshLayout;
        this.mWebView = webView;
        // Runs from the constructor, so the swipe layout and WebView passed in must already be
        // non-null.
        initConfig();
    }

    /**
     * 初始化配置
     */
    @SuppressLint("ResourceAsColor")
    public void initConfig() {
        x5WebViewSwipeRefreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        x5WebViewSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //有url时，刷新重新加载当前url
                if (!TextUtils.isEmpty(mWebView.getUrl())) {
                    mWebView.loadUrl(mWebView.getUrl());
                } else {
                    if (x5WebViewSwipeRefreshLayout.isRefreshing()) {
                        x5WebViewSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Empty titles are skipped, so the header keeps its previous text. A null title view means
        // there is no header to update.
        if (!TextUtils.isEmpty(title) && this.title != null) {
            this.title.setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // Any value below 100 shows the spinner, so every load displays it until progress reaches
        // 100, not only a load started by a swipe.
        if (progress == 100) {
            x5WebViewSwipeRefreshLayout.setRefreshing(false);
        } else {
            if (!x5WebViewSwipeRefreshLayout.isRefreshing()) {
                x5WebViewSwipeRefreshLayout.setRefreshing(true);
            }
        }
        super.onProgressChanged(webView, progress);
    }
}
