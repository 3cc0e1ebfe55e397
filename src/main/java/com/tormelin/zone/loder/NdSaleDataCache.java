/*
 * A process-wide singleton, created lazily with double-checked locking on a volatile field. It
 * keeps the latest Response_10111 and auto-pay states keyed by current account, book id and
 * chapter number. clear drops both.
 */
package com.tormelin.zone.loder;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.Utils;

import java.util.HashMap;

/**
 * 阅读界面用到的数据的缓存类 注：并未持久化
 */
public class NdSaleDataCache {
	public void clear() {
		bookAutoPayState.clear();
		ndData = null;
	}

	public static NdSaleDataCache getNdSaleDataCache() {
		if (ndSaleDataCache == null) {
			synchronized (NdSaleDataCache.class) {
				if (ndSaleDataCache == null)
					ndSaleDataCache = new NdSaleDataCache();
			}
		}
		return ndSaleDataCache;
	}

	public boolean hasData() {
		return ndData != null;
	}

	public ProtocolData.Response_10111 getNdSaleData() {
		return ndData;
	}

	public void setNdSaleData(ProtocolData.Response_10111 ndData) {
		this.ndData = ndData;
	}

	private HashMap<String, Integer> bookAutoPayState = new HashMap<String, Integer>();

	private ProtocolData.Response_10111 ndData = null;

	private static volatile NdSaleDataCache ndSaleDataCache = null;

	private NdSaleDataCache() {
	}

	private String buildKey(String bookId, int chapterNO) {
		// The account is part of the key, so states stored under one account are not found under
		// another. For example, account "u", book "b", chapter 3 gives "u_b_3".
		return Utils.getAccount() + "_" + bookId + "_" + chapterNO;
	}

	public boolean hasBookAutoPayInfo(String bookId, int chapterNO) {
		return (bookAutoPayState.get(buildKey(bookId, chapterNO)) != null);
	}

	public int getBookAutoPayState(String bookId, int chapterNO) {
		// Unboxing a missing key throws NullPointerException, so check hasBookAutoPayInfo first.
		return bookAutoPayState.get(buildKey(bookId, chapterNO));
	}

	public void setBookAutoPayState(String bookId, int chapterNO, int bookAutoPayState) {
		this.bookAutoPayState.put(buildKey(bookId, chapterNO), bookAutoPayState);
	}
}
