/*
 * Holds the methods that page scripts call through the "bookstore" JavaScript interface. They open
 * a link through NdActionExecutor, hand recharge to the app-wide CommonLib callback, open a new
 * WebViewActivity, or post a CloseWebViewEvent on the default EventBus. Each method acts on the
 * Context given at construction.
 */
package com.solrovia.commonlib.webview.bookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tormelin.zone.ndaction.NdActionExecutor;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.eventbus.CloseWebViewEvent;
import com.solrovia.commonlib.webview.BaseJsObject;
import com.solrovia.commonlib.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class BookstoreJsObject extends BaseJsObject {
    public BookstoreJsObject(Context context) {
        super(context);
    }


    @JavascriptInterface
    public void read(String url) {
        try {
            // The context is cast to Activity. If it is not one, or if dispatch throws, the
            // exception is printed and the call has no effect.
            NdActionExecutor.createNdActionExecutor((Activity) mContext).dispatch(null, url, null, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void startRechargeActivity() {
        // With no CommonLib.callBack registered, this call does nothing.
        if (CommonLib.callBack != null)
            CommonLib.callBack.startRechargeActivity(mContext);
    }

    @JavascriptInterface
    public void startWebView(String url) {
        // The URL goes to a new WebViewActivity along with fixed extras: no header, no pull-down
        // refresh, and SHOW_MODEL set to 1.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        intent.putExtra("SHOW_HEADER", false);
        intent.putExtra("PULLDOWN_FRFRESH", false);
        intent.putExtra("SHOW_MODEL", 1);
        mContext.startActivity(intent);

    }

    @JavascriptInterface
    public void closeWebView() {
        // This method only posts the event; which screens react depends on the subscribers to
        // CloseWebViewEvent.
        EventBus.getDefault().post(new CloseWebViewEvent());
    }
}
