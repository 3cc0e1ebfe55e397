/*
 * Keeps a process-wide, in-memory map of reading history loaded from the history database, so
 * last-read times can be looked up without a query. createCache must run before any lookup,
 * because the map is created only there.
 */
package com.tormelin.favorite;

import android.text.TextUtils;

import com.tormelin.database.DataBaseManager;

import java.util.HashMap;

public class HistoryCache {
	
	private static HistoryCache historyCache;
	
	private boolean hasCache;
	private HashMap<String, HistoryCacheData> historyCacheMap = null;
	
	private HistoryCache(){
		
	}
	
	public static HistoryCache getInstance(){
		if (historyCache == null) {
			historyCache = new HistoryCache();
		}
		return historyCache;
	}
	
	public long getLastReadTimeByBookId(String bookId) {
		long time = 0;
		// Returns 0 for an empty id, -1 when the id is not cached, and otherwise the cached time.
		if (TextUtils.isEmpty(bookId)) {
			return time;
		}
		HistoryCacheData hcData = historyCacheMap.get(bookId);
		if (hcData != null){
			time = hcData.lastReadTime;
		}else{
			time = -1;
		}
		return time;
	}
	
	public long getLastReadTimeByPath(String path){
		long time = 0;
		if (TextUtils.isEmpty(path)) {
			return time;
		}
		// Looks in the same map as the id lookup, so ids and paths share one key space.
		HistoryCacheData hcData = historyCacheMap.get(path);
		if (hcData != null){
			time = hcData.lastReadTime;
		}else{
			time = -1;
		}
		return time;
	}
	
	public void createCache(){
		if (historyCacheMap == null) {
			historyCacheMap = new HashMap<String, HistoryCacheData>();
		}
		historyCacheMap.clear();
		try {
			hasCache = DataBaseManager.getHistoryDB().loadHistoryCache(historyCacheMap);
		} catch (Exception e) {
			e.printStackTrace();
			historyCacheMap.clear();
			hasCache = false;
		}
	}
	
	/**
	 * Clearing keeps the map object, so later lookups return -1 until createCache reloads it.
	 */
	public void destroyCache(){
		if (historyCacheMap != null) {
			historyCacheMap.clear();
		}
		hasCache = false;
	}
	
	public boolean hasCache(){
		return hasCache;
	}
}
