package com.tormelin.changdulib.readfile;

import java.io.UnsupportedEncodingException;

/**
 * One paragraph of a text file: its characters and the file offset of each of them. When no
 * offsets were recorded (a paragraph made from a string), they are counted from the start offset
 * in the paragraph's encoding.
 */
public class ParagraghData {

	/** Kind of author's-note part this paragraph belongs to; negative for plain text. */
	public int mAuthorType = -1;

	private String content;
	private long[] locations;
	private long startParagrag;
	private int code;
	private String authHead;

	public ParagraghData() {
	}

	ParagraghData(String content, long[] locations) {
		this.content = content;
		this.locations = locations;
		this.startParagrag = locations.length > 0 ? locations[0] : 0;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		this.locations = null;
	}

	public int getContentCount() {
		return content == null ? 0 : content.length();
	}

	public void setStartParagrag(long start) {
		this.startParagrag = start;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/** Path of the author's head image shown beside an author's-note name. */
	public String getAuthHead() {
		return authHead;
	}

	/**
	 * File offset of the character at index; index at or past the end gives the offset just
	 * after the paragraph.
	 */
	public long getCharLocation(int index) {
		int count = getContentCount();
		if (index < 0) {
			index = 0;
		}
		if (locations != null) {
			return locations[Math.min(index, count)];
		}
		if (index > count) {
			index = count;
		}
		try {
			return startParagrag + content.substring(0, index).getBytes(TXTReader.getEncoding(code)).length;
		} catch (UnsupportedEncodingException e) {
			return startParagrag + index;
		}
	}
}
