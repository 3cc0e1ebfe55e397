/*
 * Keeps app state in the private SharedPreferences file "pandareader_init": the version last
 * marked as initialized, a network usage mode, two network flags and a loading count.
 * getLastVersionString caches the stored version in mLastVersion, and both isInitialized and
 * checkNeedToScanFiles decide from that cache. Each setter opens an editor, puts one key and
 * commits it synchronously.
 */
package com.tormelin.changdulib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.changdulib.constant.LibConstants;

/**
 * 共享参数设定类
 *
 */
public class PreferenceUtils {

    /*是否首次扫描本地文件*/
    public final static int SCAN_ALL = 1;
    public final static int SCAN_FOLDER_ONLY = 2;
    public final static int SCAN_NONE = 0;

    private final static String KEY_PANDAREADER_INITIAL = "pandareader_initial";
    //上次版本号低于此值时，只扫描文件夹
	public final static int VERSION_BY_FOLDER_NEW_FLAG = 5 ;

	/**
	 * Filled lazily by getLastVersionString. It stays null while nothing is stored, so each call
	 * reads the preference again until a value exists.
	 */
	public static String mLastVersion;
	
    /*设定网络实用状态*/

    /**
     * 网络状态,取0,1,2三个值
     */
    public static final int NETWORK_ASK = 0;
    public static final int NETWORK_DISABLE = 1;
    public static final int NETWORK_ENABLE = 2;

    /*网络变化监听*/
    public final static boolean NETWORK_LISTENER = true;
    private final static String KEY_NETWORK_ENABLE = "network_enable";
    private final static String KEY_ENABLE_NETWORK_LISTENING = "enable_network_listening";
    private final static String KEY_SHOW_NETWORK_STATUS = "show_network_status";

    private static SharedPreferences getPreference(Context ctx) {
        return ctx.getSharedPreferences("pandareader_init", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context ctx) {
        return ctx.getSharedPreferences("pandareader_init", Context.MODE_PRIVATE).edit();
    }

    /**
     * 判断是否已做初始化的工作
     */
    public static boolean isInitialized(String verName) {
    	// A null or empty verName is never initialized. Otherwise it must equal the stored version
    	// exactly, and a null stored version never matches.
    	if(!TextUtils.isEmpty(verName))
    	    return verName.equals(getLastVersionString());
    	else
    		return false;
        	
     }
    
    /**
     * 获取上次保存的版本
     */
    public static String getLastVersionString(){
    	if(mLastVersion == null){
    		// Reads through the context from LibConstants.getCtx rather than a passed-in one.
    		mLastVersion = getPreference(LibConstants.getCtx()).getString(KEY_PANDAREADER_INITIAL, null);
    	}
    	return mLastVersion;
    }

    /**
     * 判断是否需要重新扫描
     */
    public static int checkNeedToScanFiles() {

    	// mLastVersion is read directly and not loaded here. Before getLastVersionString or
    	// isInitialized has run, it is null and the result is SCAN_ALL.
    	if (TextUtils.isEmpty(mLastVersion)){
    		return SCAN_ALL;
    	}
    		
		// The leading digits after an optional leading 'v' are compared. "v4.9" gives 4, which
		// means SCAN_FOLDER_ONLY, and "12.0" gives 12. A non-digit there throws
		// NumberFormatException.
		int offset = mLastVersion.substring(0,1).equalsIgnoreCase("v")?1:0;
		int start = 0 + offset;
		int end = start;
		while (end < mLastVersion.length() && Character.isDigit(mLastVersion.charAt(end))) {
			end++;
		}
		String ver = mLastVersion.subSequence(start, end).toString();
		// The boundary is inclusive on the new side: "5.0" gives 5, which is not below
		// VERSION_BY_FOLDER_NEW_FLAG, so the result is SCAN_NONE. A digit run too long for an int
		// also throws NumberFormatException.
		if (Integer.parseInt(ver) < VERSION_BY_FOLDER_NEW_FLAG){
			return SCAN_FOLDER_ONLY;
		}
    	return SCAN_NONE;
    }

    /**
     * 记录初始化完成信息
     */
    public static void setInitialized(Context ctx, String verName) {
        SharedPreferences.Editor editor = getEditor(ctx);
        // Only the preference changes. A value already cached in mLastVersion is not replaced, so
        // later checks in this process still compare against it.
        editor.putString(KEY_PANDAREADER_INITIAL, verName);
        editor.commit();
    }

    /**
     * 返回当前网络使用状态
     */
    public static int getNetworkEnable(Context ctx) {
        // Falls back to NETWORK_ASK when nothing is stored. setNetworkEnable stores any int
        // without checking it against the three modes.
        return getPreference(ctx).getInt(KEY_NETWORK_ENABLE, NETWORK_ASK);
    }

    // 设置当前网络使用状态
    public static void setNetworkEnable(Context ctx, int flag) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putInt(KEY_NETWORK_ENABLE, flag);
        editor.commit();
    }

    /**
     * 判断是否启用网络变化监听
     */
    public static boolean isEnableNetworkListening(Context ctx) {
        return getPreference(ctx).getBoolean(KEY_ENABLE_NETWORK_LISTENING, false);
    }

    /**
     * 设置网络变化监听
     */
    public static void setEnableNetworkListening(Context ctx, boolean enable) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putBoolean(KEY_ENABLE_NETWORK_LISTENING, enable);
        editor.commit();
    }

    public static boolean isShowNetworkStatus(Context ctx) {
        return getPreference(ctx).getBoolean(KEY_SHOW_NETWORK_STATUS, false);
    }

    public static void setShowNetworkStatus(Context ctx, boolean enable) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putBoolean(KEY_SHOW_NETWORK_STATUS, enable);
        editor.commit();
    }

    public static void setLoadingTimes(Context ctx, int loadingTimes) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putInt("loadingtimes", loadingTimes);
        editor.commit();
    }

    public static int getLoadingTimes(Context ctx) {
        // Returns 0 until setLoadingTimes has stored a count.
        return getPreference(ctx).getInt("loadingtimes", 0);
    }
}
