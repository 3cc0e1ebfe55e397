package com.tormelin.bookshelf;

/**
 * The cover a bookshelf book shows: its type and its path or index.
 */
public class CoverInfo {
	public int coverType;
	public String coverIndex;
}
