/*
 * Holds the data a parser fills in through its setters and the reader queries through its getters;
 * it does no parsing itself. The cover starts at position 0 with length 0 until setCover replaces
 * it, so getCover never returns null.
 */
package com.tormelin.changdulib.parser.ndb.bean;

/**
 * A type-1 (text) NDB book: its descriptive sections, chapter list and offsets, where its cover
 * image lies in the file, and the text file its compressed content was unpacked to.
 */
public class NdbType1File {
	private String title;
	private String author;
	private String publisher;
	private String year;
	private String month;
	private String day;
	private String gender;
	private String introduce;
	private String id;
	private String absolutePath;
	private String coverPath;
	/**
	 * The array passed to setChapOff is stored as it is, so later changes that the caller makes to
	 * it show through getChapOff.
	 */
	private int[] chapOff;
	private ChapterCollection chapters;
	private Cover cover = new Cover(0, 0);

	/** Position and length of the cover image inside the NDB file. */
	public static class Cover {
		private int pos;
		private int length;

		public Cover(int pos, int length) {
			this.pos = pos;
			this.length = length;
		}

		public int getPos() {
			return pos;
		}

		public int getLength() {
			return length;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public int[] getChapOff() {
		return chapOff;
	}

	public void setChapOff(int[] chapOff) {
		this.chapOff = chapOff;
	}

	public ChapterCollection getChapters() {
		return chapters;
	}

	public void setChapters(ChapterCollection chapters) {
		this.chapters = chapters;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(int pos, int length) {
		// A new Cover is built instead of changing the old one, so a Cover already returned by
		// getCover keeps its old position and length.
		this.cover = new Cover(pos, length);
	}
}
