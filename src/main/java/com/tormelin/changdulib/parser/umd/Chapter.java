package com.tormelin.changdulib.parser.umd;

/**
 * One chapter title of a UMD book.
 */
public class Chapter {
	private String title;

	public Chapter(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
