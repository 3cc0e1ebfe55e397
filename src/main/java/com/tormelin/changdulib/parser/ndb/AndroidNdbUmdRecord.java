package com.tormelin.changdulib.parser.ndb;

/**
 * A reading position as the Android reader keeps it: the file, an offset (a byte offset for
 * type-1 books, a page/chapter index for the others) and the percent read.
 */
public class AndroidNdbUmdRecord {
	private String filePath;
	private long offset;
	private int percent;

	public AndroidNdbUmdRecord(String filePath, long offset, int percent) {
		this.filePath = filePath;
		this.offset = offset;
		this.percent = percent;
	}

}
