package com.tormelin.webbook.pojo;

/** A row of the web book shelf table (WebBookNdlInfo). */
public class WebBookChapterInfo {
	public String AbsoluteFileName;
	public String BookId;
	public String SiteId;
	public String BookName;
	public int chapternum;
	public int NewChapterCount;
}
