package com.tormelin.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.dravonia.lib.R;
import com.tormelin.AdaptConfig;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLEmender;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the reader library: sizes, keyboard, strings and URLs, the shared account, the
 * purchase prompts' settings.
 */
public class Utils {
	/**
	 * The marker an encrypted archive starts with (its first three bytes in hex). The build has
	 * none, so no archive is taken for encrypted.
	 */
	public static final String DES_STRING = "";

	/** reading fewer chapters than this asks, on leaving, to add the book to the shelf; 0 never */
	public static int chapterCntAddToShelf = 0;

	private static final String PREFS = "changdu_setting";
	private static final String PREFS_SYSTEM = "SYSTEM_SETTING";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_ST = "st";
	private static final String KEY_SESSION_ID = "sessionid";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_CM_PURCHASE_NO_HINT = "cm_purchasenohint";
	private static final String KEY_CM_AUTO_BUY = "cm_autobuy_";
	private static final String KEY_CHAPTER_REWARD_SHOW = "chapter_reward_show";

	/** the choice of the purchase prompt before it is confirmed */
	private static boolean purchaseNoHintTmp = false;

	private static final HashMap<Integer, Long> actionTimes = new HashMap<Integer, Long>();

	private Utils() {
	}

	private static Context context() {
		return ApplicationInit.baseContext;
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ---- sizes

	private static DisplayMetrics metrics() {
		return context().getResources().getDisplayMetrics();
	}

	public static float getRawSize(int unit, float size) {
		return TypedValue.applyDimension(unit, size, metrics());
	}

	public static float dipDimensionFloat(float dip) {
		return getRawSize(TypedValue.COMPLEX_UNIT_DIP, dip);
	}

	/** dp to whole pixels, rounded */
	public static int dipDimensionInteger(float dip) {
		return (int) (dipDimensionFloat(dip) + 0.5f);
	}

	public static float spDimension(float sp) {
		return getRawSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public static int dp2px(int dp) {
		return dipDimensionInteger(dp);
	}

	public static int dp2px(Context context, int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** the screen's width and height in pixels */
	public static int[] getScreenWH() {
		DisplayMetrics dm = metrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** the array itself when it holds size values, else a larger copy of it */
	public static float[] ensureCapacity(float[] array, int size) {
		if (array == null) {
			return new float[size];
		}
		if (array.length >= size) {
			return array;
		}
		float[] larger = new float[Math.max(size, array.length * 2)];
		System.arraycopy(array, 0, larger, 0, array.length);
		return larger;
	}

	public static Bitmap createScaleRoundBitmap(Bitmap bitmap, int width, int height) {
		return BitmapHelper.roundedCorner(bitmap, new Rect(0, 0, width, height), dipDimensionInteger(4),
				Bitmap.Config.ARGB_8888);
	}

	public static void setLayerType(View view, int layerType) {
		view.setLayerType(layerType, null);
	}

	public static boolean isViewHardwareAccelerated(View view) {
		return view.isHardwareAccelerated();
	}

	/** sets an int field of the seek bar (e.g. mMinHeight) that has no setter */
	public static void setSeekBarField(SeekBar seekBar, String fieldName, int value) {
		try {
			Field field = ProgressBar.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.setInt(seekBar, value);
			seekBar.requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** dims the system navigation bar of the window */
	public static void navigationProcess(View decorView) {
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	// ---- keyboard and window

	public static void hiddenKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null && activity.getWindow() != null) {
			view = activity.getWindow().getDecorView();
		}
		if (view != null) {
			hiddenKeyboard(view);
		}
	}

	public static void hiddenKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(EditText editText) {
		showKeyboard(editText, 0L);
	}

	/** shows the keyboard for the text field after delay ms */
	public static void showKeyboard(final EditText editText, long delay) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delay);
	}

	public static void setSoftInputMode(Activity activity, int mode) {
		activity.getWindow().setSoftInputMode(mode);
	}

	/** whether the window's soft input adjustment is the given SOFT_INPUT_ADJUST_ value */
	public static boolean isSoftInputModeAdjustmentOptions(Activity activity, int adjustment) {
		int mode = activity.getWindow().getAttributes().softInputMode;
		return (mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == adjustment;
	}

	// ---- state of the app

	public static boolean isRunningInMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Against quick repeats: true when the action of this id did not happen in the last
	 * interval ms (it then counts as happening now).
	 */
	public static boolean isActionEnable(int actionId, int interval) {
		long now = System.currentTimeMillis();
		synchronized (actionTimes) {
			Long last = actionTimes.get(actionId);
			if (last != null && now - last < interval && now >= last) {
				return false;
			}
			actionTimes.put(actionId, now);
			return true;
		}
	}

	public static boolean isScreenLocked() {
		return isScreenLocked(context());
	}

	/** the screen is off or the lock screen shows */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return (km != null && km.isKeyguardLocked()) || (pm != null && !pm.isInteractive());
	}

	public static boolean canBeFinish(BaseActivity activity) {
		return activity != null && !activity.isFinishing();
	}

	/** whether the open text reader can take the new chapter itself instead of a new screen */
	public static boolean isAllowNewStart(Activity activity, int autoPlayBook) {
		return activity instanceof TextViewerActivity && !activity.isFinishing();
	}

	/**
	 * After a reader opened from outside closes: when no screen of the library is left, the
	 * app's start screen opens.
	 */
	public static void checkStartChangdu(Activity activity, boolean isFinishing) {
		int left = ActivityManager.getInstance().getStackCount() - (isFinishing ? 1 : 0);
		if (left > 0) {
			return;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	/** whether there are at least size KB free where the books are kept; else the message shows */
	public static boolean checkMemoryAvailable(long size, int messageId) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		try {
			StatFs stat = new StatFs(dir.getPath());
			if (stat.getAvailableBytes() / 1024 >= size) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		ToastHelper.shortToastText(messageId);
		return false;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** loads a native library; without it the parts that need it stay unusable */
	public static void loadLib(String name) {
		try {
			System.loadLibrary(name);
		} catch (Throwable e) {
			Log.w("Utils", "native library " + name + " not loaded: " + e);
		}
	}

	public static boolean hasDefaultFont() {
		try {
			InputStream in = context().getAssets().open("font/FZLTH.ZIP");
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	/** opens a link of a page: an ndaction runs, any other address opens in the browser screen */
	public static void metaAction(Activity activity, String url, boolean isKuangXiangZhuShou) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (url.startsWith("ndaction:")) {
			NdActionExecutor.createNdActionExecutor(activity).dispatch(null, url, null, null, false);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("code_visit_url", URLEmender.appendParams(url));
			AbstractActivityGroup.ActivityGroupHelper.showContentView(activity, ShowInfoBrowserActivity.class, bundle,
					Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		}
	}

	// ---- strings

	/** whether the name ends with one of the endings of the string array resource */
	public static boolean checkEndsWithInStringArray(String str, int arrayId) {
		return com.tormelin.changdulib.util.Utils.checkEndsWithInStringArray(str,
				context().getResources().getStringArray(arrayId));
	}

	public static String cutExtension(String name) {
		if (name == null) {
			return null;
		}
		int pos = name.lastIndexOf('.');
		return pos > 0 ? name.substring(0, pos) : name;
	}

	/** a chapter file's name without the number the online reader puts before it ("12_name") */
	public static String filterROChapterName(String name) {
		return name == null ? null : name.replaceFirst("^\\d+_", "");
	}

	public static String fileNameFilter(String str) {
		return com.tormelin.changdulib.util.Utils.fileNameFilter(str);
	}

	public static String trim(String str) {
		return com.tormelin.changdulib.util.Utils.trim(str);
	}

	public static String md5(String str) {
		return com.tormelin.changdulib.util.Utils.md5(str);
	}

	public static int getInteger(String str, int defaultValue) {
		return com.tormelin.changdulib.util.Utils.getInteger(str, defaultValue);
	}

	public static long getLong(String str, long defaultValue) {
		return com.tormelin.changdulib.util.Utils.getLong(str, defaultValue);
	}

	public static int getRandomNumberBetween0To8() {
		return com.tormelin.changdulib.util.Utils.getRandomNumberBetween0To8();
	}

	public static String formatFileSize(long size) {
		return com.tormelin.changdulib.util.Utils.parseLong(size);
	}

	/** marks the reading history as changed (it needs syncing) */
	public static void setHistoryChangedState(boolean state, Context context) {
		com.tormelin.changdulib.util.Utils.setHistoryChangedState(state, context);
	}

	public static void copyFromAssets(Context context, String assetPath, String targetPath) throws IOException {
		com.tormelin.changdulib.util.Utils.copyFromAssets(context, assetPath, targetPath);
	}

	public static String getDateFromMills(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** a stored time ("yyyy-MM-dd HH:mm:ss") shown to the minute */
	public static String dateFormat(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** whether the picture of a page is one shown for paid (VIP) content */
	public static boolean isVipImg(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ENGLISH);
		return name.contains("vip");
	}

	// ---- URLs

	public static String deleteParams(String url) {
		return URLEmender.deleteParams(url);
	}

	/** the value of a URL parameter (name matched in any case), null when it has none */
	private static String getParam(String url, String name) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = pair.substring(eq + 1);
				try {
					return URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					return value;
				}
			}
		}
		return null;
	}

	public static String getBookIdFromUrl(String url) {
		return getParam(url, "bookid");
	}

	public static String getBookNameFromUrl(String url) {
		return getParam(url, "bookname");
	}

	/** the chapter list's record md5 a readonline link carries */
	public static String getReadOnlineExtData(String url) {
		return getParam(url, "recordmd5");
	}

	/** the URL with the session id appended */
	public static String getSessionUrl(String url) {
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "sessionid=" + getSessionId();
	}

	/** whether the URL's host is one that must be replaced (see SystemConst.DEFAULT_UMENG_HOST) */
	public static boolean isNeedChangeUrl(String url) {
		return !TextUtils.isEmpty(url) && !url.equals(NetWriter.replaceUrlHost(url));
	}

	/** records that a request went to a replaced host */
	public static void onUrlChangeEvent(String host, String newUrl) {
		Log.i("Utils", "url changed: " + host + " -> " + newUrl);
	}

	// ---- account shared with the app

	public static String getAccount() {
		return prefs(PREFS).getString(KEY_ACCOUNT, "");
	}

	public static void saveAccount(String account) {
		prefs(PREFS).edit().putString(KEY_ACCOUNT, account).commit();
	}

	public static String getSt() {
		return prefs(PREFS).getString(KEY_ST, "");
	}

	public static void saveSt(String st) {
		prefs(PREFS).edit().putString(KEY_ST, st).commit();
	}

	public static String getSessionId() {
		return prefs(PREFS).getString(KEY_SESSION_ID, "");
	}

	public static void saveSessionID(String sessionId) {
		prefs(PREFS).edit().putString(KEY_SESSION_ID, sessionId).commit();
	}

	/** an id of this installation, made once */
	public static synchronized String getUUID() {
		SharedPreferences sp = prefs(PREFS);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	// ---- scheme names

	/** the custom colour scheme's name of the mode in use */
	public static String getSchemeName() {
		return getSchemeName(SettingContent.getInstance().getDayMode());
	}

	public static String getSchemeName(boolean dayMode) {
		return (dayMode ? "day" : "night") + "_" + context().getString(R.string.custom_color);
	}

	public static boolean isCustomScheme(String name) {
		return name != null && name.endsWith("_" + context().getString(R.string.custom_color));
	}

	// ---- purchases: whether to ask before buying a chapter

	/** true: a paid chapter is bought only after the user confirms (the default); false: auto-buy */
	public static boolean isPurchaseNoHint() {
		return prefs(PREFS_SYSTEM).getBoolean(com.tormelin.changdulib.util.Utils.CODE_RO_PURCHASE_NO_HINT, true);
	}

	public static void setPurchaseNoHint(boolean noHint) {
		prefs(PREFS_SYSTEM).edit().putBoolean(com.tormelin.changdulib.util.Utils.CODE_RO_PURCHASE_NO_HINT, noHint).commit();
	}

	public static boolean isPurchaseNoHintTmp() {
		return purchaseNoHintTmp;
	}

	public static void setPurchaseNoHintTmp(boolean noHint) {
		purchaseNoHintTmp = noHint;
	}

	public static boolean isCMPurchaseNoHint() {
		return prefs(PREFS_SYSTEM).getBoolean(KEY_CM_PURCHASE_NO_HINT, true);
	}

	public static void setCMPurchaseNoHint(boolean noHint) {
		prefs(PREFS_SYSTEM).edit().putBoolean(KEY_CM_PURCHASE_NO_HINT, noHint).commit();
	}

	/** a book of China Mobile's reading service; only the China Mobile build has them */
	public static boolean isCMBookByBookIDSiteID(String bookId, String siteId) {
		return AdaptConfig.getInstance().isChinaMobileMM() && !TextUtils.isEmpty(bookId);
	}

	public static boolean getCMBookChapterAutoBuy(String bookId) {
		return prefs(PREFS_SYSTEM).getBoolean(KEY_CM_AUTO_BUY + bookId, false);
	}

	/** whether the reward window shows before a reward is sent */
	public static boolean getChapterRewardShow() {
		return prefs(PREFS_SYSTEM).getBoolean(KEY_CHAPTER_REWARD_SHOW, true);
	}

	public static void setChapterRewardShow(boolean show) {
		prefs(PREFS_SYSTEM).edit().putBoolean(KEY_CHAPTER_REWARD_SHOW, show).commit();
	}

	public static void setDefaultChapterRewardShow() {
		setChapterRewardShow(true);
	}
}
