package com.tormelin.favorite.data;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.common.data.NdData;

/**
 * Bookmark record. All NdData display methods here are fixed stubs: no picture, null title, text,
 * picture path and obj, and 0 for category, action and priority. List code built on NdData
 * therefore shows nothing for a bookmark unless it reads the getters directly.
 */
public class BookMarkData implements NdData{
	/**
	 * Starts as an empty string rather than null, unlike shortPath, bookID and chapterURL. The
	 * setter still accepts null.
	 */
	private String bookName="";// 书籍绝对路径
	private int percentum = 0; // 百分比
	private long time = 0;// 建立书签的日期
	private String summary = ""; // 摘要--书名或 字符。
	private int bookRecordCount = 0; // 书总字符--
	private String lastReadTime = "";
	private String shortPath;      //缩减原始路径
	private String contentMd5;
	private String bookID;
	/**
	 * Starts at 1 (new chapters present) here and in HistoryData, but at 0 in BookNoteData.
	 */
	private int newUpdate = 1;//标识是否有新章节。Yes1 ,No 0
	private int deleteFlag = 0;
	private long markExcursion=0;   //段落内偏移量
	private String chapterURL;
	private int sectOffset=0; // 章在本地号
	private String ChapterName="";
	private int offset ;
	/**
	 * -1 means no chapter has been set. No setter range-checks its value.
	 */
	private int chapterIndex=-1; // 章在本地id
	private int type ;
	private String showName;
	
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
	/**
	 * The capital S is part of the name callers use. Tools that look for the usual lowercase "set"
	 * prefix will not treat this as a setter.
	 */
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
	
	public String getChapterURL()
	{
		return chapterURL;		
	}
	public void setChapterURL(String url)
	{
		chapterURL = url;
	}
	/**
	 * @return the bookName
	 */
	public String getBookName() {
		return bookName;
	}
	/**
	 * @param Name the bookName to set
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
	 * @param percentum the percentum to set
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
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}
	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	
	public long getMarkExcursion() {
		return markExcursion;
	}
	/**
	 * @param markExcursion the markExcursion to set
	 */
	public void setMarkExcursion(long markExcursion) {
		this.markExcursion = markExcursion;
	}
		/**
	 * @return the sectOffset
	 */
	public int getSectOffset() {
		return sectOffset;
	}
	/**
	 * @param sectOffset the sectOffset to set
	 */
	public void setSectOffset(int sectOffset) {
		this.sectOffset = sectOffset;
	}
	/**
	 * @return the chapterName
	 */
	public String getChapterName() {
		return ChapterName;
	}
	/**
	 * @param chapterName the chapterName to set
	 */
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}
	/**
	 * @return the chapterIndex
	 */
	public int getChapterIndex() {
		return chapterIndex;
	}
	/**
	 * @param chapterIndex the chapterIndex to set
	 */
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	
	public int getBookRecordCount() {
		return bookRecordCount;
	}
	/**
	 * @param count the bookRecordCount to set
	 */
	public void setBookRecordCount(int count) {
		this.bookRecordCount = count;
	}
	/**
	 * @return the lastReadTime
	 */
	public String getLastReadTime() {
		return lastReadTime;
	}
	/**
	 * @param ReadTime the lastReadTime to set
	 */
	public void setLastReadTime(String ReadTime) {
		this.lastReadTime = ReadTime;
	}
	
	public String getBookID(){return this.bookID;}
	public void setBookID(String id){this.bookID = id;}
	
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	@Override
	public boolean isHasPic() {
		return false;
	}

	@Override
	public Drawable getPic() {
		return null;
	}

	@Override
	public void setPic(Drawable pic) {
		
	}

	@Override
	public String getPicRes() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int getCategory() {
		// Other NdData types in this package return 10001, 7 and 101 for category, action and
		// priority. Bookmarks return 0 for all three.
		return 0;
	}

	@Override
	public int getAction() {
		return 0;
	}

	@Override
	public String getObj() {
		return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}
	
}
