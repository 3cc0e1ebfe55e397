package com.tormelin.bookread.text.localviewcache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a text reader showed when it closed (the chapter, the laid-out pages and the display
 * values), saved so the next open can show it at once.
 */
public class LocalViewCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String bookID;
	private String url;
	private int chapterIndex;
	private String chapterName;
	private ArrayList<SerPageDrawHelper> pageDrawHelpers;
	private SerDisplayInfoHelper serDisplayInfoHelper;

	public LocalViewCache(String path, String bookID, String url, int chapterIndex, String chapterName) {
		this.path = path;
		this.bookID = bookID;
		this.url = url;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
	}

	public String getPath() {
		return path;
	}

	public String getBookID() {
		return bookID;
	}

	public String getUrl() {
		return url;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public String getChapterName() {
		return chapterName;
	}

	public ArrayList<SerPageDrawHelper> getPageDrawHelpers() {
		return pageDrawHelpers;
	}

	public void setPageDrawHelpers(ArrayList<SerPageDrawHelper> pageDrawHelpers) {
		this.pageDrawHelpers = pageDrawHelpers;
	}

	public SerDisplayInfoHelper getSerDisplayInfoHelper() {
		return serDisplayInfoHelper;
	}

	public void setSerDisplayInfoHelper(SerDisplayInfoHelper serDisplayInfoHelper) {
		this.serDisplayInfoHelper = serDisplayInfoHelper;
	}

	/** Lets go of the pages and display values once they were handed on. */
	public void release() {
		pageDrawHelpers = null;
		serDisplayInfoHelper = null;
	}
}
