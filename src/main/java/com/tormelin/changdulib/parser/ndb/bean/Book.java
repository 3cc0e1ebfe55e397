package com.tormelin.changdulib.parser.ndb.bean;

/**
 * Plain holder of book metadata and reading state. Nothing is parsed or checked; fields stay null
 * or 0 until set.
 */
public class Book {
	
	private String id;
	private String name;
	private String type;
	private String date;
	private String desc;
	private String face;
	private String filePath;
	/**
	 * totalPage and readPage are stored as given, with no range check between them.
	 */
	private int totalPage;
	private String ezineOrder;
	private String rootTag;
	private String readTime;
	private int readPage;
	private int bookState ;
	private int downLoadTime ; 
	private String size;
	private String pageDesc;
	/**
	 * @return the downLoadTime
	 */
	public int getDownLoadTime() {
		return downLoadTime;
	}
	/**
	 * @param downLoadTime the downLoadTime to set
	 */
	public void setDownLoadTime(int downLoadTime) {
		this.downLoadTime = downLoadTime;
	}
	/**
	 * @return the bookState
	 */
	public int getBookState() {
		return bookState;
	}
	/**
	 * @param bookState the bookState to set
	 */
	public void setBookState(int bookState) {
		this.bookState = bookState;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * @return the ezineOrder
	 */
	public String getEzineOrder() {
		return ezineOrder;
	}
	/**
	 * @param ezineOrder the ezineOrder to set
	 */
	public void setEzineOrder(String ezineOrder) {
		this.ezineOrder = ezineOrder;
	}
	/**
	 * @return the rootTag
	 */
	public String getRootTag() {
		return rootTag;
	}
	/**
	 * @param rootTag the rootTag to set
	 */
	public void setRootTag(String rootTag) {
		this.rootTag = rootTag;
	}
	/**
	 * @return the readTime
	 */
	public String getReadTime() {
		return readTime;
	}
	/**
	 * @param readTime the readTime to set
	 */
	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}
	/**
	 * @return the readPage
	 */
	public int getReadPage() {
		return readPage;
	}
	/**
	 * @param readPage the readPage to set
	 */
	public void setReadPage(int readPage) {
		this.readPage = readPage;
	}
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}
	public String getPageDesc() {
		return pageDesc;
	}
	public void setPageDesc(String pageDesc) {
		this.pageDesc = pageDesc;
	}
	
}
