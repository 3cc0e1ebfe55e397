/*
 * Shows a web page in a WebView under a navigation bar. The bar title and the page URL come from
 * the "code_text_search" and "code_visit_url" intent extras. Both bar buttons finish the activity,
 * and the right one hides the keyboard first. Links clicked in the page open in the same WebView.
 */
package com.tormelin.zone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravonia.lib.R;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.util.Utils;

public class ShowInfoBrowserActivity extends BaseBrowserActivity{
	public static final String FLAG_SUBSCRIBE_CHAPTER = "subscribe_chapter";
	private NavigationBar navigationBar;
	private WebView webView;
	private View.OnClickListener onLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};

	private View.OnClickListener onRightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			Utils.hiddenKeyboard(webView);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_layout);
		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		webView = (WebView)findViewById(R.id.search_webview);
		
		String viewTitle = getIntent().getStringExtra("code_text_search");
		String url = getIntent().getStringExtra("code_visit_url");
		
		navigationBar.setUpLeftListener(onLeftListener);
		navigationBar.setTitle(viewTitle);
		// The right button shows the localized close label, coloured by the top bar text selector.
		navigationBar.setUpRightView(null, mContext.getResources().getString(R.string.close), null, R.color.btn_topbar_text_selector, onRightListener);
		
		
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
