/*
 * Applies the settings shared by every page type to a WebView and registers the script bridge.
 * Subclasses such as BookStoreWebSettings can override the protected steps. The constructor calls
 * initData, which runs setWebSettings and then addJsObject. Later, release frees and destroys the
 * same WebView.
 */
package com.solrovia.commonlib.webview;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;

public class BaseWebSettings {

    protected X5WebView mWebView;
    protected Context mContext;
    protected WebSettings mWebSettings;

    public BaseWebSettings(Context context, X5WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        // Runs from the constructor, so an overriding subclass method executes before that
        // subclass's own field initializers have run.
        initData();
    }

    /**
     * 开始初始化 webview
     */
    protected void initData() {
        // A null WebView leaves the object unconfigured, and mWebSettings stays null.
        if (mWebView != null) {
            setWebSettings();
            addJsObject();
        }
    }

    /**
     * webview设置
     */
    protected void setWebSettings() {
        mWebSettings = mWebView.getSettings();
        // 让WebView支持JS
        mWebSettings.setJavaScriptEnabled(true);
        // 设置编码格式
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // 是否支持缩放
        mWebSettings.setBuiltInZoomControls(false);
        // 设置允许js弹窗
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置不允许访问文件数据
        mWebSettings.setAllowFileAccess(false);
        // 设置布局算法
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置可支持缩放
        mWebSettings.setSupportZoom(false);
        //设置出现缩放工具
        mWebSettings.setBuiltInZoomControls(true);
        //扩大比例的缩放
        mWebSettings.setUseWideViewPort(true);
        //启用应用缓存
        mWebSettings.setAppCacheEnabled(true);
        //告诉WebView启用DOM storage API功能
        mWebSettings.setDomStorageEnabled(true);
        //告诉WebView启用地理定位
        mWebSettings.setGeolocationEnabled(true);
        //设置应用缓存最大容量
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置插件状态
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Each storage path is a private app directory from getDir with mode 0, which creates the
        // directory if it does not exist.
        mWebSettings.setAppCachePath(mContext.getDir("appcache", 0).getPath());
        mWebSettings.setDatabasePath(mContext.getDir("databases", 0).getPath());
        mWebSettings.setGeolocationDatabasePath(mContext.getDir("geolocation", 0).getPath());
        mWebSettings.setDisplayZoomControls(false);
        // 滚动条风格，滚动条不占用空间，直接覆盖在网页上
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 设置可以接收键盘事件
        mWebView.requestFocus();
    }

    /**
     * 添加js接口
     */
    protected void addJsObject() {
        // The bridge gets the same context, so its finishWebView can close the activity that owns
        // this WebView only when that context is an Activity.
        mWebView.addJavascriptInterface(
                new BaseJsObject(mContext), JavaScriptIFC.JS_INTERFACE_OBJECT);
    }

    public void release() {
        // Called through WebViewManager.release when the activity is destroyed. After destroy, the
        // WebView must not be used again.
        if (mWebView != null) {
            mWebView.freeMemory();
            //释放资源
            mWebView.destroy();
        }
    }
}
