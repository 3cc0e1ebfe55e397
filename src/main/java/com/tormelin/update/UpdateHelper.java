/*
 * Keeps the update-check state in the private "setting" SharedPreferences: the time of the last
 * check, a no-hint flag and an assist flag, and the details of the last update found. checkUpdate
 * combines the stored time and the no-hint flag with an interval that depends on the network type
 * to decide whether a new check is due. It only returns false for later calls once
 * setLastCheckTime has recorded a recent check. Every accessor opens the preferences through
 * ApplicationInit.baseContext, so that field must be set before any call.
 */
package com.tormelin.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadHelper;

public class UpdateHelper {
	private static final String TAG_LAST_CHECK_TIME = "lastCheckTime";  //上次检测的时间
	private static final String TAG_LAST_CHECK_VERSION = "lastCheckVersion"; //上次检测到的版本
	private static final String TAG_LAST_CHECK_FILEURL = "lastCheckFileUrl"; //上次检测到的文件地址
	private static final String TAG_LAST_CHECK_CONTENT = "lastCheckContent"; //上次检测到的更新内容
	private static final String TAG_LAST_CHECK_ID = "lastCheckId"; //上次检测到的ID
	private static final String TAG_LAST_CHECK_LINK = "lastCheckLink"; //上次检测到的链接
	private static final String TAG_LAST_CHECK_PACKAGEID = "lastCheckPackageid"; //上次检测到的包ID
	private static final String TAG_CHECK_ASSIST = "checkUpdateAssist"; //是否开启辅助通道
	private static final String TAG_CHECK_NO_HINT = "checkUpdateNoHint";      //是否不通知升级
	
	/**
	 * A stored time of 0 means no check has been recorded, so currTime - 0 exceeds either interval
	 * and the first checkUpdate call returns true.
	 */
	private static final long DEFAULT_LAST_CHECK_TIME = 0;		//默认上次检测的时间
	private static final boolean DEFAULT_CHECK_ASSIST = false;	//默认
	private static final boolean DEFAULT_CHECK_NO_HINT = false;	//默认
	
	/**
	 * 24 hours in milliseconds is 86,400,000 and 48 hours is 172,800,000; both fit in int
	 * arithmetic before widening to long.
	 */
	public static final long CHECK_TIME_WIFI = 24 * 60 * 60 * 1000;
	public static final long CHECK_TIME_WAP = 48 * 60 * 60 * 1000;
	/**
	 * 获取上次检测的时间 
	 */
	public static long getLastCheckTime(){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getLong(TAG_LAST_CHECK_TIME, DEFAULT_LAST_CHECK_TIME);
	}
	
	/**
	 * 设置上次检测的时间 
	 */
	public static void setLastCheckTime(long time){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);		
		Editor edit = sp.edit();
		edit.putLong(TAG_LAST_CHECK_TIME, time);
		// commit() writes synchronously, so a following getLastCheckTime sees the new value; its
		// boolean result is ignored.
		edit.commit();	
	}
	
	/**
	 * 获取是否开启辅助通道 
	 */
	public static boolean getCheckAssist(){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(TAG_CHECK_ASSIST, DEFAULT_CHECK_ASSIST);
	}
	
	/**
	 * 设置是否进行辅助通道 
	 */
	public static void setCheckAssist(boolean isAssist){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);		
		Editor edit = sp.edit();
		edit.putBoolean(TAG_CHECK_ASSIST, isAssist);
		edit.commit();	
	}
		
	
	/**
	 * 获取是否不通知升级 
	 */
	public static boolean getCheckNoHint(){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(TAG_CHECK_NO_HINT, DEFAULT_CHECK_NO_HINT);
	}
	
	/**
	 * 设置是否不通知升级 
	 */
	public static void setCheckNoHint(boolean isNoHint){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);		
		Editor edit = sp.edit();
		edit.putBoolean(TAG_CHECK_NO_HINT, isNoHint);
		edit.commit();	
	}
	
	/**
	 * 根据状态获取检测的默认时间间隔 
	 */
	public static long getDefaultCheckTime(){
		// Returns the 24-hour interval when DownloadHelper.isWifiConnected() is true and the
		// 48-hour interval in every other case.
		if (DownloadHelper.isWifiConnected()) {
			return CHECK_TIME_WIFI;
		} else {
			return CHECK_TIME_WAP;
		}		
	}
	
	/**
	 * 恢复所有升级信息为默认
	 */
	public static void restoreCheckUpdate(){
		// Each setter commits on its own, so this is three separate writes rather than one atomic
		// reset.
		setLastCheckTime(DEFAULT_LAST_CHECK_TIME);
		setCheckAssist(DEFAULT_CHECK_ASSIST);
		setCheckNoHint(DEFAULT_CHECK_NO_HINT);
	}
	
	/**
	 * 判断是否需要升级检测
	 * @param  currTime   当前时间 
	 */
	public static boolean checkUpdate(long currTime){
		boolean ret = false;
		long oldTime = getDefaultCheckTime();
		
		// The comparison is strict: last check at 1,000 on wifi gives true only from currTime
		// 86,401,001 onward. A stored time later than currTime gives a negative difference and
		// therefore false. When the no-hint flag is set, the result is always false.
		if (!getCheckNoHint() && ((currTime - getLastCheckTime())) > oldTime) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Private constructor: the class has only static members.
	 */
	private UpdateHelper(){
	}
	
	/**
	 * All six fields go through one editor and one commit, so they are saved together; info must
	 * not be null.
	 */
	public static void setLastCheckUpdateInfo(UpdateInfo info){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);		
		Editor edit = sp.edit();
		edit.putString(TAG_LAST_CHECK_VERSION, info.getRetVersion());
		edit.putString(TAG_LAST_CHECK_FILEURL, info.getFileUrl());
		edit.putString(TAG_LAST_CHECK_CONTENT, info.getContent());
		edit.putInt(TAG_LAST_CHECK_ID, info.getId());
		edit.putString(TAG_LAST_CHECK_LINK, info.getLink());
		edit.putString(TAG_LAST_CHECK_PACKAGEID, info.getPackageid());
		edit.commit();
	}
	
	public static UpdateInfo getLastCheckUpdateInfo(){
		// Keys that were never saved read back as "" or 0, so this never returns null, even when
		// no update has been stored.
		UpdateInfo result = new UpdateInfo();
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		result.setRetVersion(sp.getString(TAG_LAST_CHECK_VERSION, ""));
		result.setFileUrl(sp.getString(TAG_LAST_CHECK_FILEURL, ""));
		result.setContent(sp.getString(TAG_LAST_CHECK_CONTENT, ""));
		result.setId(sp.getInt(TAG_LAST_CHECK_ID, 0));
		result.setLink(sp.getString(TAG_LAST_CHECK_LINK, ""));
		result.setPackageid(sp.getString(TAG_LAST_CHECK_PACKAGEID, ""));
		return result;
	}

}
