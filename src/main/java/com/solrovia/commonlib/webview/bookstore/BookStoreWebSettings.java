/*
 * Extends the base web settings so that page scripts can also reach a BookstoreJsObject under the
 * name "bookstore", alongside the objects the base class registers.
 */
package com.solrovia.commonlib.webview.bookstore;

import android.content.Context;

import com.solrovia.commonlib.webview.BaseWebSettings;
import com.solrovia.commonlib.webview.X5WebView;

public class BookStoreWebSettings extends BaseWebSettings {
    public BookStoreWebSettings(Context context, X5WebView webView) {
        super(context, webView);
    }

    @Override
    protected void addJsObject() {
        // The base class's objects are registered first, before this one is added.
        super.addJsObject();
        mWebView.addJavascriptInterface(new BookstoreJsObject(mContext), "bookstore");
    }
}
