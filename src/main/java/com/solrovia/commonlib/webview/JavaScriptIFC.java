/*
 * Holds the global names under which bridge objects are exposed to page script.
 */
package com.solrovia.commonlib.webview;

/**
 * 供js调用的接口
 */
public interface JavaScriptIFC {

    String JS_INTERFACE_OBJECT = "android";
    String JS_BOOKSTORE_OBJECT = "bookstore";
}
