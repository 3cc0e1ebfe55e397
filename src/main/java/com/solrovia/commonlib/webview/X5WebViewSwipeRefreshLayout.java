/*
 * A pull-to-refresh layout that starts a refresh only when the WebView it wraps is scrolled to the
 * top of its content.
 */
package com.solrovia.commonlib.webview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public class X5WebViewSwipeRefreshLayout extends SwipeRefreshLayout {
    public X5WebViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public X5WebViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // WebView内容未滚动到顶部时返回true，此时不会触发下拉刷新
    @Override
    public boolean canChildScrollUp() {
        View view = this.getChildAt(0);
        if (view != null && view instanceof WebView) {
            // The scroll is read from the WebView's first child view. A scrollY of 0 allows a
            // refresh, and any other value, such as 120, blocks it. Without such a child, the
            // standard check applies.
            View firstView = ((WebView)view).getChildAt(0);
            if (firstView != null) {
                return firstView.getScrollY() != 0;
            }
        }
        return super.canChildScrollUp();
    }
}
