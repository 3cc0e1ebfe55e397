/*
 * Shows one web page in an activity configured by intent extras: the start URL, a WebViewModel
 * page type, whether pull-down refresh is enabled and whether the header is shown. onCreate reads
 * the extras, finds the views, hands them to WebViewManager and only then loads the URL, so the
 * WebView is configured before its first load. The activity also closes on a CloseWebViewEvent
 * posted through EventBus, and it asks book-store pages to refresh when it comes back to the
 * front.
 */
package com.solrovia.commonlib.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.R;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.CloseWebViewEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类 WebView，适用所有h5页面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One of the WebViewModel types. WebViewManager handles unknown values as TYPE_NORMAL.
     */
    private int mType;
    public static final String WEBVIEW_URL = "WEBVIEW_URL";
    public static final String SHOW_MODEL = "SHOW_MODEL";
    public static final String PULLDOWN_FRFRESH = "PULLDOWN_FRFRESH";
    /**
     * The start URL. Once the WebView is on this URL, the back key finishes the activity instead
     * of going back.
     */
    private String URL;
    private ImageView commonBack;
    private ImageView commonSearch;
    private TextView commonTitle;
    private X5WebView mWebView;
    private X5WebViewSwipeRefreshLayout swipeRefreshLayout;
    private boolean pulldownRefresh = false;
    private WebViewManager webViewManager;

    public static final String SHOW_HEADER = "SHOW_HEADER";
    private boolean showHeader;

    private RelativeLayout header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x5webview_main_layout);
        // initData must run before initView, because setHeader and the manager use showHeader,
        // mType and pulldownRefresh read from the intent.
        initData();
        initView();
        startLoading();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            URL = intent.getStringExtra(WEBVIEW_URL);
            mType = intent.getIntExtra(SHOW_MODEL, 0);
            pulldownRefresh = intent.getBooleanExtra(PULLDOWN_FRFRESH, false);
            // The header defaults to shown, while pull-down refresh defaults to off.
            showHeader = intent.getBooleanExtra(SHOW_HEADER, true);
        }
        // This registration is paired with the unregister in onDestroy. It relies on the
        // @Subscribe method below being present.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        header = findViewById(R.id.webview_header);
        setHeader();
        commonBack = findViewById(R.id.common_back);
        commonTitle = findViewById(R.id.common_title);
        commonSearch = findViewById(R.id.common_search);
        mWebView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        commonBack.setOnClickListener(this);
        initWebViewConfig();
    }

    /**
     * webview配置
     */
    private void initWebViewConfig() {
        webViewManager = new WebViewManager(this, mWebView, commonTitle, swipeRefreshLayout, mType);
        webViewManager.setPullDownRefresh(pulldownRefresh);
    }

    /**
     * 开始加载网络数据
     */
    private void startLoading() {
        mWebView.loadUrl(URL);
    }

    private void setHeader() {
        if (!showHeader) {
            header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webViewManager != null) {
            webViewManager.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the start URL the activity finishes even when history exists. Returning true for
            // the back key stops the default handling.
            if (mWebView.canGoBack() && !mWebView.getUrl().equals(URL)) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 接收页面关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCloseEvent(CloseWebViewEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each time the activity returns from being stopped, book-store pages are asked through a
        // script call to refresh themselves.
        if (mType == WebViewModel.TYPE_BOOK_STORE && webViewManager != null) {
            webViewManager.refreshWebView();
        }
    }
}
