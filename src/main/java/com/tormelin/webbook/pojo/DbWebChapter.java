package com.tormelin.webbook.pojo;

/** A web book chapter as kept in the history database: its book, site, file and chapter. */
public class DbWebChapter {
	public String siteId;
	public String bookId;
	public String filePath;
	public WebChapter webChp;
}
