/*
 * Integer codes for page types, which choose the settings WebViewManager applies.
 */
package com.solrovia.commonlib.webview;

/**
 * 声明WebView类型，来适配不同应用场景设置
 */

public class WebViewModel {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BOOK_STORE = 1;
}
