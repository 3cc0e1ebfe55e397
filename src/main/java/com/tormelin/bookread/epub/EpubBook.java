package com.tormelin.bookread.epub;

import java.util.List;

/**
 * A parsed EPUB book: its file and its table of contents as a flat pre-order list.
 */
public class EpubBook {
	private String path;
	private List<EpubChapter> chapters;

	public EpubBook(String path, List<EpubChapter> chapters) {
		this.path = path;
		this.chapters = chapters;
	}

	public String getPath() {
		return path;
	}

	public List<EpubChapter> getChapters() {
		return chapters;
	}
}
