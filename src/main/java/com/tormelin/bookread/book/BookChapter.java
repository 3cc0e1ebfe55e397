/*
 * Holds a chapter's display name and download URL, both null until set through the two-argument
 * constructor or the setters.
 */
package com.tormelin.bookread.book;

public class BookChapter {
    private String chapterName = null;

    private String downloadURL = null;
    
    public BookChapter(){
    	
    }
    
    public BookChapter(String chapterName,String downloadURL){
    	this.chapterName = chapterName;
    	this.downloadURL = downloadURL;
    }
    
    /**
     * 获取章节的名称
     * @return 章节名称
     */
    public String getChapterName(){
    	return chapterName;
    }
    
    /**
     * 设置章节的名称
     */
    public void setChapterName(String chapterName){
    	this.chapterName = chapterName;
    }
    
    public String getDownloadURL(){
    	return downloadURL;
    }
    
    public void setDownloadURL(String downloadURL){
    	this.downloadURL = downloadURL;
    }

    /**
     * The same extension is returned for every chapter, whatever its download URL.
     */
    public String getFileEnding() {
        return ".zip";
    }
}
