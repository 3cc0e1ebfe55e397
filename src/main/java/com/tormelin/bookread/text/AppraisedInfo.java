package com.tormelin.bookread.text;

/**
 * Record that a book (a file of a given size) was appraised, and when.
 */
public class AppraisedInfo {
	public String absoluteFileName;
	public long size;
	public String bookId;
	public String bookName;
	public int resType;
	public long appraiseTime;

	public AppraisedInfo(String absoluteFileName, long size, String bookId, String bookName, int resType,
			long appraiseTime) {
		this.absoluteFileName = absoluteFileName;
		this.size = size;
		this.bookId = bookId;
		this.bookName = bookName;
		this.resType = resType;
		this.appraiseTime = appraiseTime;
	}
}
