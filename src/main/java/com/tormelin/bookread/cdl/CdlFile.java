/*
 * Holds a book link file's data as plain fields: every setter stores its value as given and every
 * getter returns it, with no checks or conversion. resType stays text, and the update time is kept
 * as a long count of seconds.
 */
package com.tormelin.bookread.cdl;

/**
 * What an NDL (a book link file) says of its book: the BookInfo.xml inside it.
 */
public class CdlFile {
	private String bookName;
	private String author;
	private String bookId;
	private String resType;
	private String imgUrl;
	private String readUrl;
	private String introduction;
	/** seconds since 1970 */
	private long updatetime;
	private int chapternum;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	/**
	 * The value is stored unchanged, so a millisecond clock value must be divided by 1000 first:
	 * 1000000000000 ms becomes 1000000000 s.
	 */
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getChapternum() {
		return chapternum;
	}

	/**
	 * No range check is made; a zero or negative count is stored as given.
	 */
	public void setChapternum(int chapternum) {
		this.chapternum = chapternum;
	}
}
