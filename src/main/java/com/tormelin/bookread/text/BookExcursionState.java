package com.tormelin.bookread.text;

/**
 * A reading position kept for the "go back" of a jump: the page's start offset, the character
 * index inside its paragraph and the exact offset.
 */
public class BookExcursionState {
	private long offset;
	private int index;
	private long actualOffset;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getActualOffset() {
		return actualOffset;
	}

	public void setActualOffset(long actualOffset) {
		this.actualOffset = actualOffset;
	}
}
