/*
 * Plain data for one recommended book, built through either constructor, where only the second
 * sets extMsg. getResType turns the text caption into a numeric resource type.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.download.DownloadData;

public class RecommendData{
    public String bookid = null;
    public String bookname = null;
    public String restypecaption = null;
    public String imgurl = null;
    public String readOnlineHref = null;
    public String extMsg = null;	// 外部参数 

    /**
     * An empty or null caption gives 5. A digit-only caption is parsed directly, so "3" gives 3,
     * but digits too long for an int throw NumberFormatException. Any other caption is mapped by
     * DownloadData.getFileType.
     */
    public int getResType(){
    	int ret = 5;
    	if(!TextUtils.isEmpty(restypecaption)){
    		if (TextUtils.isDigitsOnly(restypecaption)) {
    			ret = Integer.parseInt(restypecaption);
    		} else {
    			ret = DownloadData.getFileType(restypecaption);
    		}
    	}
    	return ret;
    }
	public String author;
	public String introduction;
	public int sameAuthor;
	
	public RecommendData(String author,String bookname, String bookid, String restypecaption, String imgurl, String readOnlineHref, String introduction, int sameAuthor){
		this.author = author;
		this.bookname = bookname;
		this.bookid = bookid;
		this.restypecaption = restypecaption;
		this.imgurl = imgurl;
		this.readOnlineHref  = readOnlineHref;
		this.introduction = introduction;
		this.sameAuthor = sameAuthor;
	}
	
	public RecommendData(String author,String bookname, String bookid, String restypecaption, String imgurl, String readOnlineHref, String introduction, int sameAuthor, String extMsg){
		this.author = author;
		this.bookname = bookname;
		this.bookid = bookid;
		this.restypecaption = restypecaption;
		this.imgurl = imgurl;
		this.readOnlineHref  = readOnlineHref;
		this.introduction = introduction;
		this.sameAuthor = sameAuthor;
		this.extMsg = extMsg;
	}
	/**
	 * Lists only the id, name, caption, image URL and online link. It leaves out author,
	 * introduction, sameAuthor and extMsg.
	 */
	@Override
	public String toString() {
		return "RecommendData [bookid=" + bookid + ", bookname=" + bookname
				+ ", restypecaption=" + restypecaption + ", imgurl=" + imgurl
				+ ", readOnlineHref=" + readOnlineHref + "]";
	}
}
