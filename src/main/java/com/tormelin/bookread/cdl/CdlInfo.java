/*
 * Plain record of a locally saved book's path, reading position and update state, with public
 * fields read and written directly.
 */
package com.tormelin.bookread.cdl;

/**
 * 本地化书籍保存的信息
 *
 */
public class CdlInfo {
    public String absoluteFileName = null;// 绝对路径
    public String bookId = null;// bookID
    public String bookName = null;// 书名
    public int resType; //书籍类型
    public int chapterIndex;// 读取到第几章
    public long latestUpdateTime;// 最后更新时间
    public String readUrl = null;//最新读取的书籍阅读url
    public String latestChapterName;//最新的章节名

    /**
     * 新的更新标识
     */
    public boolean isNewUpdate = false;

    /**
     *
     * 书籍的章节数
     */
    public int chapternum = 0;

    /**
     * 书籍的新章节数目
     */
    public int newChapterCount = 0;
    
    /**
     * Defaults: bookshelf notification on and isFull true, while isNotifyChapterPush and
     * needToJumpNext start false.
     */
    public boolean isNotifyBookShelf = true;
    
    public boolean isNotifyChapterPush;
    
    public boolean needToJumpNext = false;
    
    public boolean isFull = true;

    public CdlInfo() {

    }

    /**
     * Fills ten fields, storing updateTime in latestUpdateTime; chapterIndex and the four flags
     * declared after newChapterCount keep their field defaults.
     */
    public CdlInfo(String absoluteFileName, String bookId, String bookName, int resType, long updateTime, String readUrl, boolean isNewUpdate, int chapterNum, int newChapterCount, String latestChapterName) {
        this.absoluteFileName = absoluteFileName;
        this.bookId = bookId;
        this.bookName = bookName;
        this.resType = resType;
        this.latestUpdateTime = updateTime;
        this.readUrl = readUrl;
        this.isNewUpdate = isNewUpdate;
        this.chapternum = chapterNum;
        this.newChapterCount = newChapterCount;
        this.latestChapterName = latestChapterName;
    }
}
