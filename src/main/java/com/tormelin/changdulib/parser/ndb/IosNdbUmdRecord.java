package com.tormelin.changdulib.parser.ndb;

/**
 * A reading position as the iOS reader keeps it: a chapter index, an offset inside that chapter
 * (or, for comics, the comic index) and the percent read.
 */
public class IosNdbUmdRecord {
	private String filePath;
	private int chapterIndex;
	private long offset;
	private int percent;

	public IosNdbUmdRecord(String filePath, int chapterIndex, long offset, int percent) {
		this.filePath = filePath;
		this.chapterIndex = chapterIndex;
		this.offset = offset;
		this.percent = percent;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public long getOffset() {
		return offset;
	}

	public int getPercent() {
		return percent;
	}
}
