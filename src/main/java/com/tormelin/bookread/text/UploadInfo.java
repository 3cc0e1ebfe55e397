/*
 * Plain holder grouping a book id, chapter id, chapter name and read URL, all set by the
 * constructor and exposed as public mutable fields.
 */
package com.tormelin.bookread.text;

public class UploadInfo {
    public String bookId;
    public String chapterId;
    public String chapterName;
    public String readUrl;


    public UploadInfo(String bookId, String chapterId, String chapterName, String readUrl) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.readUrl = readUrl;
    }
}
