/*
 * Extends the smtt SDK WebView with one optional listener. After the superclass has handled a
 * scroll, the listener is told of the new and old positions. The constructors only pass their
 * arguments through.
 */
package com.solrovia.commonlib.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class X5WebView extends WebView {
    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
        super.onScrollChanged(scrollX, scrollY, oldx, oldy);
        // With no listener set, scrolling behaves exactly as in the superclass.
        if (scrollListener != null) {
            scrollListener.ScrollChanged(scrollX, scrollY, oldx, oldy);
        }
    }

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void ScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is kept: a second call replaces the first, and null removes it.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
