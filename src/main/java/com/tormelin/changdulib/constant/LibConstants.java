/*
 * Holds process-wide settings in static fields behind plain getters and setters: a Context, the
 * shelf and memory root paths, the package name, the relative path head and the
 * broadcastStartCleanup string. Each field starts as null and stays null until its setter is
 * called, so the setters must run before any code reads them. setNewHost writes into
 * SystemConst.API_URL_HEAD instead of a field of this class.
 */
package com.tormelin.changdulib.constant;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.SystemConst;

public class LibConstants {

	/** 上下文 */
	private static Context mCtx;
	
	public static Context getCtx() {
		return mCtx;
	}

	public static void setCtx(Context mCtx) {
		LibConstants.mCtx = mCtx;
	}

	private static String shelfRootPath;

	public static String getShelfRootPath() {
		return shelfRootPath;
	}

	public static void setShelfRootPath(String shelfRootPath) {
		LibConstants.shelfRootPath = shelfRootPath;
	}
	
	
	private static String packageName;
	
	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String packageName) {
		LibConstants.packageName = packageName;
	}	
	
	private static String memoryRootPath;

	public static String getMemoryRootPath() {
		return memoryRootPath;
	}

	public static void setMemoryRootPath(String memoryRootPath) {
		LibConstants.memoryRootPath = memoryRootPath;
	}	

	private static String relativePathHead;
	
	public static String getRelativePathHead() {
		return relativePathHead;
	}

	public static void setRelativePathHead(String relativePathHead) {
		LibConstants.relativePathHead = relativePathHead;
	}
		
	private static String broadcastStartCleanup;
	
	public static String getBroadcastStartCleanup() {
		return broadcastStartCleanup;
	}

	public static void setBroadcastStartCleanup(String broadcastStartCleanup) {
		LibConstants.broadcastStartCleanup = broadcastStartCleanup;
	}
	
	public static void setNewHost(String host){
		// A null or empty host leaves the current API_URL_HEAD unchanged.
		if (!TextUtils.isEmpty(host)) {
			SystemConst.API_URL_HEAD = host;
		}
	}
}
