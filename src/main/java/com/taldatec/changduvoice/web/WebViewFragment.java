package com.taldatec.changduvoice.web;

import android.view.View;

import com.solrovia.commonlib.base.BaseMainFragment;
import com.solrovia.commonlib.webview.WebViewManager;
import com.solrovia.commonlib.webview.WebViewModel;
import com.solrovia.commonlib.webview.X5WebView;
import com.solrovia.commonlib.webview.X5WebViewSwipeRefreshLayout;
import com.taldatec.changduvoice.R;

/**
 * A home top tab that shows a web page: the tab's URL (argument URL) in the app's web view.
 */
public class WebViewFragment extends BaseMainFragment {

    public static final String URL = "URL";
    private WebViewManager mWebViewManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_webview;
    }

    @Override
    public void init(View view) {
        X5WebView webView = (X5WebView) view.findViewById(R.id.webview);
        X5WebViewSwipeRefreshLayout refreshLayout = (X5WebViewSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mWebViewManager = new WebViewManager(getActivity(), webView, null, refreshLayout, WebViewModel.TYPE_NORMAL);
        mWebViewManager.setPullDownRefresh(true);
        webView.loadUrl(getArguments() == null ? null : getArguments().getString(URL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebViewManager != null) {
            mWebViewManager.release();
        }
    }
}
