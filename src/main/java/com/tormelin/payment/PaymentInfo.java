/*
 * Keeps an in-memory map from book id to bought chapter ids, each stamped with its store time and
 * treated as current for four hours. getBookPayInfo returns the stored set itself, not a copy, so
 * PaymentFlowHelper can add chapters in place. hasPaymentInfo inserts an empty, freshly stamped
 * entry for an unknown book, and expired entries stay until they are replaced or removed.
 */
package com.tormelin.payment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PaymentInfo {

	private static final long _4_HOURS_MS = 4 * 60 * 60 * 1000; // 4个小时

	private static HashMap<String, BuyInfo> payInfoHashMap = new HashMap<String, BuyInfo>(
			0);

	// 保存信息
	public static void setBookPayInfo(String bookId, Set<String> purgedIdsSet,
			boolean writeCache) {
		BuyInfo buyInfo = new BuyInfo(purgedIdsSet);
		payInfoHashMap.put(bookId, buyInfo);
	}

	public static class BuyInfo {
		public long saveTime;
		public Set<String> chapterSet;

		public BuyInfo(Set<String> chapterSet) {
			this.saveTime = System.currentTimeMillis();
			this.chapterSet = chapterSet;
		}

		// 获取缓存信息
		public Set<String> getPayInfo() {
			return this.chapterSet;
		}

		// 判断是够失效
		public boolean isValid() {
			// Valid while elapsed time is at most 14,400,000 ms: exactly that is still valid, one
			// ms more is not.
			long currentTime = System.currentTimeMillis();
			long dValue = (currentTime - saveTime);
			if (dValue > _4_HOURS_MS) {
				return false;
			}
			return true;
		}
	}

	public static Set<String> getBookPayInfo(String bookId) {

		Set<String> buyInfo = null;

		BuyInfo info = payInfoHashMap.get(bookId);
		if (info != null && info.isValid()) { // 有信息
			buyInfo = info.getPayInfo();
		}

		return buyInfo;
	}

	// 检测是否是有效缓存
	public static boolean hasPaymentInfo(String bookId) {

		BuyInfo info = payInfoHashMap.get(bookId);
		if (info != null) { // 有信息
			if (info.isValid()) {
				return true;
			}
		} else {
			info = new BuyInfo(new HashSet<String>());
			payInfoHashMap.put(bookId, info);
		}
		return false;
	}

	public static void removePaymentInfoByBookId(String bookId) {
		if (payInfoHashMap.containsKey(bookId)) {
			payInfoHashMap.remove(bookId);
		}
	}
}
