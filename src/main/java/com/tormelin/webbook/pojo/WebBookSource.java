package com.tormelin.webbook.pojo;

/** A site a web book can be read from (source_list of the book details). */
public class WebBookSource {
	private String id;
	private String siteid;
	private String source;
	private int chaptercount;

	public void setId(String id) {
		this.id = id;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setChaptercount(int chaptercount) {
		this.chaptercount = chaptercount;
	}
}
