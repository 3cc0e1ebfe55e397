/*
 * Holds one chapter of an online book as a plain bean whose fields are filled one by one through
 * setters and read back through getters, with no checks or conversions between the two. The only
 * derived value is isCharge, which turns the stored int charge into a flag. Fields left unset keep
 * Java defaults: null for the strings and 0 for the ints, so an unset chapter reads as free.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.bookread.book.BookChapter;

/**
 * A chapter of an online book, as listed by ROChapterLoader from GetChaptersResponse: where it
 * sits (book, site, page and index), what it costs and where its text and voice are.
 */
public class ROBookChapter extends BookChapter {
	private String bookId;
	private String bookName;
	private String siteId;
	private String chapterId;
	private String itemId;
	/**
	 * Position of the chapter, stored as given. Nothing here checks that it is non-negative or
	 * matches pageIndex.
	 */
	private int chapterIndex;
	private int pageIndex;
	/**
	 * Kept as an int and never returned as a number. isCharge reduces it to a flag, so 1 and -1
	 * both read as true, and only 0 reads as false.
	 */
	private int charge;
	private int chapterPrice;
	private String coin_original;
	/**
	 * Stored and returned unchanged. Like the other int fields it reads 0 until set.
	 */
	private int coinimg;
	private String buymessagevalue;
	private String voice_url;
	/**
	 * Stored as given, with no link to voice_url. A chapter with a URL but no length still reads
	 * 0.
	 */
	private int voice_length;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/** True for a chapter that must be paid for (license other than 0). */
	public boolean isCharge() {
		return charge != 0;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getChapterPrice() {
		return chapterPrice;
	}

	public void setChapterPrice(int chapterPrice) {
		this.chapterPrice = chapterPrice;
	}

	public String getCoin_original() {
		return coin_original;
	}

	public void setCoin_original(String coin_original) {
		this.coin_original = coin_original;
	}

	public int getCoinimg() {
		return coinimg;
	}

	public void setCoinimg(int coinimg) {
		this.coinimg = coinimg;
	}

	public String getBuymessagevalue() {
		return buymessagevalue;
	}

	public void setBuymessagevalue(String buymessagevalue) {
		this.buymessagevalue = buymessagevalue;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public int getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(int voice_length) {
		this.voice_length = voice_length;
	}
}
