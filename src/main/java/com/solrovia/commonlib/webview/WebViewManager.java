/*
 * Picks the settings class for a page type and attaches the shared page and chrome clients to the
 * WebView, all inside the constructor. Both types use the same clients and differ only in the
 * settings object. That object is kept so release can destroy the WebView through it.
 */
package com.solrovia.commonlib.webview;

import android.content.Context;
import android.widget.TextView;

import com.solrovia.commonlib.webview.bookstore.BookStoreWebSettings;

public class WebViewManager {

    private int mType = WebViewModel.TYPE_NORMAL;

    private Context mContext;
    private X5WebView mWebView;
    private BaseWebSettings mBaseWebSettings;
    private TextView commonTitle;
    private X5WebViewSwipeRefreshLayout x5WebViewSwipeRefreshLayout;


    public WebViewManager(Context context, X5WebView webView, TextView title,
                          X5WebViewSwipeRefreshLayout swipeRefreshLayout, int type) {
        this.mContext = context;
        this.mWebView = webView;
        this.commonTitle = title;
        this.x5WebViewSwipeRefreshLayout = swipeRefreshLayout;
        this.mType = type;
        initConfig();
    }

    private void initConfig() {
        // For example, type 1 selects BookStoreWebSettings, while 0 or any other value, such as 5,
        // gets the normal settings.
        switch (mType) {
            case WebViewModel.TYPE_NORMAL:
                settingsForNormal();
                break;
            case WebViewModel.TYPE_BOOK_STORE:
                settingsForBookstore();
                break;
            default:
                settingsForNormal();
                break;
        }
    }

    private void settingsForNormal() {
        mBaseWebSettings = new BaseWebSettings(mContext, mWebView);
        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new BaseWebChromeClient(mContext, commonTitle, x5WebViewSwipeRefreshLayout, mWebView));
    }

    /**
     * 书城H5类型
     */
    private void settingsForBookstore() {
        mBaseWebSettings = new BookStoreWebSettings(mContext, mWebView);
        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new BaseWebChromeClient(mContext, commonTitle, x5WebViewSwipeRefreshLayout, mWebView));
    }

    public void release() {
        if (mBaseWebSettings != null) {
            mBaseWebSettings.release();
        }
    }

    /**
     * 设置下拉刷新
     */
    public void setPullDownRefresh(boolean pullDownRefresh) {
        // Disabling the layout blocks the pull-down gesture that triggers the reload wired in
        // BaseWebChromeClient.
        x5WebViewSwipeRefreshLayout.setEnabled(pullDownRefresh);
    }

    /**
     * 刷新h5界面
     */
    public void refreshWebView() {
        if (mWebView != null) {
            // Runs the page's own global mainViewRefreshPage function, so the page must define
            // that function for anything to happen.
            mWebView.loadUrl("javascript:mainViewRefreshPage()");
        }
    }
}
