/*
 * One history row held by HistoryCache; its lookups read only lastReadTime.
 */
package com.tormelin.favorite;

public class HistoryCacheData {
	public String bookId;
	public long lastReadTime;
	public String fileAbsolutePath;
}
