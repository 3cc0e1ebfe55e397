package com.tormelin.bookread.epub;

/**
 * One entry of an EPUB book's table of contents: its title, the book file it points at (the path
 * inside the book, without "#anchor") and its depth (1 for the top level).
 */
public class EpubChapter {
	private String text;
	private String src;
	private int pri;
	private boolean hasChild;
	private boolean expanded;

	public EpubChapter(String text, String src, int pri) {
		this.text = text;
		this.src = src;
		this.pri = pri;
	}

	public String getText() {
		return text;
	}

	public String getSrc() {
		return src;
	}

	public int getPri() {
		return pri;
	}

	public boolean hasChild() {
		return hasChild;
	}

	void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
