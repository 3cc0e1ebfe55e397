/*
 * Holds one note made in a book: where the book lives and where the reader was (path, percentage,
 * section, chapter, offsets), the note's start and end positions, colour and text, and whether the
 * note is selected on the management page. It also serves as an NdData entry for a list. The
 * title, text and picture path are all worked out from the extension of bookName. The cover
 * drawable is supplied from outside through setPic. Category, action and priority are fixed.
 * Because bookName drives getPicRes, getText, getTitle and isExist, it must be set before any of
 * them is called.
 */
package com.tormelin.favorite.data;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.common.data.NdData;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;

public class BookNoteData implements NdData {
	private String bookName;// 书籍绝对路径
	private int percentum; // 百分比
	private long time;// 建立书签的日期
	private Drawable cover;
	private String summary; // 摘要--书名或 字符
	private String readNum; // 阅读人数
	/**
	 * This string is a separate field from the int newUpdate below. Each has its own accessors, so
	 * setting one leaves the other unchanged.
	 */
	private String newUpDate; // 网络书籍---是否更新
	private String shortPath;      //缩减原始路径
	private String contentMd5;
	private String siteID; //网络SiteID
	private String bookID; // 网络BookID
	private String chapterURL; // 网络ChapterURL
	private String lastReadTime;  // 网络最后阅读时间
	private int siteFlag; // 网络站点类型	
	/**
	 * Starts at 0 here, while HistoryData starts the same field at 1.
	 */
	private int newUpdate = 0;
	
	/** 笔记id **/
	private int id;
	/** 笔记开始位移 **/
	private long noteBeginLocation;
	/** 笔记结束位移 **/
	private long noteEndLocation;
	/** 备注文字颜色 **/
	private int color;
	/** 备注文字内容 **/
	private String noteContent;
	/** 是否在管理页面被选中 **/
	private boolean isSelected = false;
	/**
	 * Starts at 0 and is stored and returned unchanged; no value of it is interpreted in this
	 * class.
	 */
	private int deleteFlag = 0;

	
	/**
	 * @return the deleteFlag
	 */
	public int getDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * @param deleteFlag the deleteFlag to set
	 */
	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	public String getBookShortPath()
	{
		return shortPath;
	}
	
	public void SetBookShortPath(String path)
	{
		shortPath = path;
	}	
	
	public String getBookContentMd5()
	{
		return contentMd5;
	}
	
	public void setBookContentMd5(String Md5)
	{
		contentMd5 = Md5;
	}	
	
	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getNewUpDate() {
		return newUpDate;
	}

	public void setNewUpDate(String newUpDate) {
		this.newUpDate = newUpDate;
	}

	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * @param Name
	 *            the bookName to set
	 */
	public void setBookName(String Name) {
		this.bookName = Name;
	}

	/**
	 * @return the percentum
	 */
	public int getPercentum() {
		return percentum;
	}

	/**
	 * @param percentum
	 *            the percentum to set
	 */
	public void setPercentum(int percentum) {
		this.percentum = percentum;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		// Turns both a null field and the literal text "null" into null, so callers only need a
		// null check. Any other value is returned trimmed, e.g. "  Ch 1 " gives "Ch 1".
		if (summary == null || summary.equals("null") ) {
			return null;
		} else
			return summary.trim();
	}

	/**
	 * @param summary
	 *            the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	private long MarkExcursion;
	private int SectOffset; // 本地小节序号
	private String ChapterName; // 本地章节名

	public long getMarkExcursion() {
		return MarkExcursion;
	}

	/**
	 * @param markExcursion
	 *            the markExcursion to set
	 */
	public void setMarkExcursion(long markExcursion) {
		MarkExcursion = markExcursion;
	}

	/**
	 * @return the sectOffset
	 */
	public int getSectOffset() {
		return SectOffset;
	}

	/**
	 * @param sectOffset
	 *            the sectOffset to set
	 */
	public void setSectOffset(int sectOffset) {
		SectOffset = sectOffset;
	}

	/**
	 * @return the chapterName
	 */
	public String getChapterName() {
		return ChapterName;
	}

	/**
	 * @param chapterName
	 *            the chapterName to set
	 */
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public Drawable getPic() {
		return cover;
	}

	/**
	 * Checks the file system on every call instead of caching the answer. new File(null) throws,
	 * so bookName must already be set.
	 */
	public boolean isExist() {
		return new File(bookName).exists();
	}

	public String getPicRes() {
		// Only the lowercased copy is used for the extension test, so "Cover.JPG" matches. The
		// returned or sliced text keeps the original case of bookName.
		String path = bookName.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".bmp")
				|| path.endsWith(".gif")) {
			return bookName;
		} else if (path.endsWith(".ndb")) {
			// For a .ndb book the cover is found by the book's base name: "/books/Tale.ndb" slices
			// to "Tale", and StorageUtils.getAbsolutePath resolves "/temp/covers/Tale.jpg". If
			// there is no '/', the slice starts at index 0.
			return StorageUtils.getAbsolutePath(
					"/temp/covers/"+bookName
							.substring(bookName.lastIndexOf("/") + 1,
									bookName.lastIndexOf("."))
							+ ".jpg");
		}
		// Any extension other than the image and .ndb cases has no picture path.
		return null;
	}

	public String getText() {
		String path = bookName.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".gif")
				|| path.endsWith(".bmp")) {
			// For an image entry the text is the file name without its directory or extension,
			// e.g. "/pics/Sea.gif" gives "Sea".
			return bookName.substring(bookName.lastIndexOf("/") + 1,
					bookName.lastIndexOf("."));
		}
		// Returns the raw field, so unlike getSummary it is not trimmed and a literal "null"
		// string is passed through as is.
		return summary;
	}

	public String getTitle() {
		// A .zip book shows its stored chapter name instead of the file name. That name is null if
		// setChapterName was never called.
		if (bookName.toLowerCase().endsWith(".zip")) {
			return ChapterName;
		}
		// Keeps everything after the last '/', e.g. "/books/Tale.txt" gives "Tale.txt". A name
		// without '/' comes back whole, because lastIndexOf returns -1.
		return bookName.substring(bookName.lastIndexOf('/') + 1);
	}

	public void setPic(Drawable pic) {
		cover = pic;
	}

	/**
	 * Always reports a picture, even while cover is still null, so callers must handle a null from
	 * getPic.
	 */
	public boolean isHasPic() {
		return true;
	}

	private int chapterIndex; // 章在本地id
	public int getChapterIndex() {
		return chapterIndex;
	}
	/**
	 * @param chapterIndex the chapterIndex to set
	 */
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	
	public String getBookID(){return this.bookID;}
	public void setBookID(String id){this.bookID = id;}
	
	public String getSiteID(){return this.siteID;}
	public void setSiteID(String id){this.siteID = id;}
	
	public int getSiteFlag() {
		return siteFlag;
	}
	public void setSiteFlag(int siteFlag) {
		this.siteFlag = siteFlag;
	}
	
	public String getChapterURL() {
		return chapterURL;
	}
	public void setChapterURL(String chapterUrl) {
		this.chapterURL = chapterUrl;
	}
	
	public String getLastReadTime() {
		return lastReadTime;
	}
	public void setLastReadTime(String lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	
	private int offset;
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public long getNoteBeginLocation() {
		return noteBeginLocation;
	}

	public void setNoteBeginLocation(long noteBeginLocation) {
		this.noteBeginLocation = noteBeginLocation;
	}

	public long getNoteEndLocation() {
		return noteEndLocation;
	}

	public void setNoteEndLocation(long noteEndLocation) {
		this.noteEndLocation = noteEndLocation;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getNewUpdate() {
		return newUpdate;
	}

	public void setNewUpdate(int newUpdate) {
		this.newUpdate = newUpdate;
	}
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Category, action and priority are the same for every instance, and HistoryData returns the
	 * same three values.
	 */
	private final int category = 10001;

	@Override
	public int getCategory() {
		return category;
	}

	private final int action = 7;

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public String getObj() {
		return null;
	}

	@Override
	public int getPriority() {
		return 101;
	}
}
