/*
 * Holds one reading-history entry: the book's path, reading position (percentage, section,
 * chapter, offsets), network identifiers and update and delete flags. It also serves as an NdData
 * entry for a list. The displayed title, text and cover path are worked out from the extension of
 * bookName, and the cover drawable is handed in through setPic. Apart from these derived values
 * and a check that the file exists, every member simply stores and returns a field. Category,
 * action and priority are constants.
 */
package com.tormelin.favorite.data;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.common.data.NdData;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;

public class HistoryData implements NdData {
	private String bookName;// 书籍绝对路径
	private int percentum; // 百分比
	private long time;// 建立书签的日期
	private Drawable cover;
	private String summary; // 摘要--书名或 字符
	private String readNum; // 阅读人数
	private String shortPath;      //缩减原始路径
	private String contentMd5;
	private String siteID; //网络SiteID
	private String bookID; // 网络BookID
	private String chapterURL; // 网络ChapterURL
	private String lastReadTime;  // 网络最后阅读时间
	private int siteFlag; // 网络站点类型	
	/**
	 * Starts at 1 here, whereas BookNoteData starts its newUpdate at 0.
	 */
	private int newUpdate = 1;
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
		// A null field and the literal text "null" both come back as null. Anything else is
		// returned trimmed, e.g. " Part 2 " gives "Part 2".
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
	 * Hits the file system on each call, and needs bookName to be non-null.
	 */
	public boolean isExist() {
		return new File(bookName).exists();
	}

	public String getPicRes() {
		// The extension test runs on a lowercased copy, so "Photo.BMP" counts as an image. The
		// path that is returned keeps the original case.
		String path = bookName.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".bmp")
				|| path.endsWith(".gif")) {
			return bookName;
		} else if (path.endsWith(".ndb")) {
			// A .ndb book maps to a cover named after its base name, e.g. "/books/Saga.ndb"
			// resolves "/temp/covers/Saga.jpg" through StorageUtils.getAbsolutePath.
			return StorageUtils.getAbsolutePath(
					"/temp/covers/"+bookName
							.substring(bookName.lastIndexOf("/") + 1,
									bookName.lastIndexOf("."))
							+ ".jpg");
		}
		return null;
	}

	/**
	 * Image entries are labelled by their bare file name, e.g. "/pics/Sea.jpg" gives "Sea". Other
	 * entries fall back to the untrimmed summary field.
	 */
	public String getText() {
		String path = bookName.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".gif")
				|| path.endsWith(".bmp")) {
			return bookName.substring(bookName.lastIndexOf("/") + 1,
					bookName.lastIndexOf("."));
		}
		return summary;
	}

	public String getTitle() {
		// A .zip book shows the stored chapter name, which may be null. Any other book shows the
		// part after the last '/', or the whole name if there is none.
		if (bookName.toLowerCase().endsWith(".zip")) {
			return ChapterName;
		}
		return bookName.substring(bookName.lastIndexOf('/') + 1);
	}

	public void setPic(Drawable pic) {
		cover = pic;
	}

	/**
	 * Returns true even before setPic supplies a cover, so getPic can still return null.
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
	 * Category, action and priority are fixed values matching those in BookNoteData.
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
