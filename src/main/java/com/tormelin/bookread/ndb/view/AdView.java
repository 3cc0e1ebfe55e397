/*
 * Shows a locally stored HTML ad page in a WebView that slides in from the right each time the
 * layer is shown. The WebView is not built at creation: onCreate posts MSG_INIT, and handleMessage
 * builds the view 3 seconds later. Until then show() does nothing and available() returns false,
 * and removeMsg() or detaching cancels that pending step. Each showing picks one .html or .htm
 * file at random from the ad content folder, and horizontal flips are reported through callback
 * codes. AdPreference keeps the ad version and update time in shared preferences.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormelin.bookread.ndb.util.MotionUtil;
import com.tormelin.changdulib.parser.ndb.bean.BaseLayer;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.zone.AdManager;

import java.io.File;
import java.io.FileFilter;

/**
 * 广告页。负责加载显示广告页
 */
public class AdView extends BaseLayerView {
	private static final int MSG_INIT = 4;

	/* 广告目录 */
	public static final String AD_PATH = File.separator + "download"
			+ File.separator + "magazineAd" + File.separator;
	public static final String ZIP_PATH = AD_PATH + "ad.zip";
	public static final String CONTENT_PATH = AD_PATH + "content" + File.separator;
	private WebView webView;
	private String newVersion;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdView(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResource() {
		return 0;
	}
	
	@Override
	protected boolean isSupportHandler() {
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the page and dropping any pending MSG_INIT keeps init() from running after the
		// view is detached.
		release();
		removeMessages(MSG_INIT);
		super.onDetachedFromWindow();
	}

	/**
	 * 取消延迟的初始化消息
	 */
	public void removeMsg() {
		removeMessages(MSG_INIT);
	}
	
	@Override
	protected void onCreate(ViewGroup parent) {
		// 延迟3秒后初始化WebView
		sendMessageDelayed(MSG_INIT, 3000);
		AdManager.notifyAdStart();
	}
	
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		try {
			// Any exception from the focus dispatch is printed instead of propagated.
			super.dispatchWindowFocusChanged(hasFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		FrameLayout container = new FrameLayout(getContext());
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Nearly opaque white backing (alpha 240 of 255) behind the page.
		container.setBackgroundColor(Color.argb(240, 255, 255, 255));
		addView(container, params1);
		
		webView = new WebView(getContext().getApplicationContext());
		container.addView(webView, params1);
		
		initWebSettings();
	}

	@Override
	public void setBaseLayer(BaseLayer layer, Object ...args) {
		show();
	}

	/**
	 * 每次显示时
	 */
	public void show() {
		// Before the delayed init has run there is no WebView, so nothing is loaded or shown.
		if (webView == null) {
			return;
		}
		
		File rawFile = getAd();
		if (rawFile != null) {
			// Loads the chosen file as a file URI. With no ad the old page is cleared, but the
			// view is still made visible.
			String path = Uri.fromFile(rawFile).toString();
			webView.loadUrl(path);			
		} else {
			webView.clearView();
		}
		
		setVisibility(VISIBLE);
		
		// The container from init() is animated, so the backing slides in along with the page.
		View container = (View) webView.getParent();
		Animation animation = getFadeInAnimation();
		container.startAnimation(animation);
	}
	
	private File getAd() {
		File dir = null;
		StorageTarget st = StorageUtils.buildStoragePath(CONTENT_PATH, 0);
		// The storage path is used when the lookup reports enough room; otherwise the bare
		// relative CONTENT_PATH is listed.
		if (st.isEnoughToCreate()) {
			String path = st.getEnoughPath();
			dir = new File(path);
		}
		
		if (dir == null) {
			dir = new File(CONTENT_PATH);
		}
		
		File[] files = dir.listFiles(new AdFileFilter());
		if (files == null || files.length == 0) {
			// With no matching files the method returns null, which show() treats as having no ad.
			dir = null;
		} else {
			// 随机显示一份广告
			double random = Math.random();
			int length = files.length;
			// Math.random() is below 1, so the index stays within 0..length-1; with 3 files, 0.7
			// gives index 2.
			int index = (int) (length * random);
			return files[index];
		}
		return dir;
	}
	
	private Animation getFadeInAnimation() {
		// Starts one full view width to the right and ends in place; fill is disabled, so no
		// transform remains after 300 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setFillEnabled(false);
		animation.setDuration(300);
		return animation;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// MotionUtil must see every event first so the checks below read current gesture state.
		MotionUtil.onTouch(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A right flip (17) resets and sends 1, a left flip (66) sends 2, and any move that is
			// not a flip sends 0. A flip in neither direction sends nothing. After the reset,
			// later moves of the same gesture send 0 rather than a second flip.
			if (MotionUtil.flip()) {
				if (MotionUtil.isDirection(17)) {
					MotionUtil.reset();
					callback(1);
				} else if (MotionUtil.isDirection(66)) {
					MotionUtil.reset();
					callback(2);
				}
			} else {
				callback(0);
			}
			super.dispatchTouchEvent(event);
			// Moves always count as handled; other events still reach the children, but the method
			// returns false.
			return true;
		default: super.dispatchTouchEvent(event);
		}
		return false;
	}
	
	/**
	 * 是否存在有效的广告
	 * @return
	 */
	public boolean available() {
		// Uses the same folder lookup as getAd(), but only checks that at least one ad file
		// exists.
		if (webView == null) {
			return false;
		}
		File dir = null;
		StorageTarget st = StorageUtils.buildStoragePath(CONTENT_PATH, 0);
		if (st.isEnoughToCreate()) {
			String path = st.getEnoughPath();
			dir = new File(path);
		}
		
		if (dir == null) {
			dir = new File(CONTENT_PATH);
		}

		File[] files = dir.listFiles(new AdFileFilter());
		return files != null && files.length > 0;
	}

	public static class AdFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Only regular files whose text after the last dot is html or htm, in any case, pass;
			// a name with no dot is compared whole.
			if (!pathname.isFile()) {
				return false;
			}
			
			boolean result = false;
			String fileName = pathname.getName();
			int index = fileName.lastIndexOf('.');
			String suffix = fileName.substring(index + 1).toLowerCase();// html页面的后缀名
			if ("html".equals(suffix) || "htm".equals(suffix)) {
				result = true;
			}
			return result;
		}
		
	}
	
	@Override
	public void release() {
		// Keeps the WebView for reuse, unlike destroy().
		if (webView != null) {
			webView.clearView();
		}
	}
	
	public void destroy() {
		// Afterwards webView is null, so show() and available() do nothing until another MSG_INIT
		// builds a new one.
		if (webView != null) {
			webView.clearView();
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		// Builds the WebView when the delayed MSG_INIT from onCreate arrives.
		if (msg.what == MSG_INIT) {
			init();
		}
	}
	
	public static class AdPreference {
		private static final String PREFERENCE_NAME = "magazine_ad";
		private static final String KEY_AD_VERSION = "ad_version";
		private static final String KEY_AD_UPDATE_TIME = "ad_update_time";
		
		public static String getAdVersion(Context context) {
			// Defaults to "0" before any version has been stored.
			return getPreference(context).getString(KEY_AD_VERSION, "0");
		}
		
		public static void setAdVersion(Context context, String adVersion) {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString(KEY_AD_VERSION, adVersion);
			// commit() writes synchronously, so the caller waits until the value is stored.
			editor.commit();
		}
		
		public static long getUpdateTime(Context context) {
			// Returns 0 until an update time has first been stored.
			return getPreference(context).getLong(KEY_AD_UPDATE_TIME, 0);
		}
		
		public static void setUpdateTime(Context context, long updateTime) {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putLong(KEY_AD_UPDATE_TIME, updateTime);
			editor.commit();
		}
		
		private static SharedPreferences getPreference(Context context) {
			// Mode 0 is Context.MODE_PRIVATE.
			return context.getSharedPreferences(PREFERENCE_NAME, 0);
		}
		
		private static SharedPreferences.Editor getEditor(Context context) {
			return getPreference(context).edit();
		}
	}
	
	private void initWebSettings() {
		try {
		// The page runs offline: the network is reported unavailable, network images are blocked
		// and JavaScript is off.
		webView.setNetworkAvailable(false);
		webView.setSaveEnabled(false);
		WebSettings s = webView.getSettings();
		s.setBuiltInZoomControls(false);
		s.setSupportZoom(false);

		// 禁用javascript
		s.setJavaScriptEnabled(false);
		s.setDefaultFixedFontSize(15);
		s.setDefaultFontSize(15);
		s.setMinimumFontSize(15);
		
		// GBK is used for pages that declare no encoding.
		s.setDefaultTextEncodingName("GBK");
		
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		s.setSavePassword(false);
		s.setSaveFormData(false);
		
		s.setBlockNetworkImage(true);
		// LOAD_CACHE_ELSE_NETWORK uses cached copies even when they are stale.
		s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} catch (Exception e) {
			// A failure partway leaves the remaining settings unapplied.
			e.printStackTrace();
		}
	}
}
