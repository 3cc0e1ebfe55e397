package com.tormelin.changdulib.parser.ndb.bean;

/**
 * One entry of a type-1 NDB book's chapter list: its title and the offset stored beside it.
 */
public class Chapter {
	private String title;
	private int offset;

	public Chapter(String title, int offset) {
		this.title = title;
		this.offset = offset;
	}

	public String getTitle() {
		return title;
	}
}
