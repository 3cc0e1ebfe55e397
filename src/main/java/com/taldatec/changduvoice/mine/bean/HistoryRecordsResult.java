/*
 * Holds one page of the user's history as fastjson fills it from a response whose keys start with
 * capitals. The outer object carries the page count, kept as a string, and a list of History
 * entries. Each entry describes one book: id, cover, name, description, last played item, progress
 * and a link, all as strings. Its read-book flag takes the JSON key IsReadBook.
 */
package com.taldatec.changduvoice.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HistoryRecordsResult implements Serializable {
    /**
     * Kept as the raw string from the response; callers that need a number must parse it
     * themselves.
     */
    private String PageCount;
    /**
     * Stays null when the response has no History key.
     */
    private java.util.List<History> History;

    public java.util.List<History> getHistory() {
        return History;
    }

    public void setHistory(java.util.List<History> history) {
        History = history;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public static class History implements Serializable {
        private String BookId;
        private String Cover;
        private String BookName;
        private String Desc;
        private String LastPlay;
        private String Progress;
        /**
         * Binds the JSON key IsReadBook to this field; when the key is absent the flag stays
         * false.
         */
        @JSONField(name = "IsReadBook")
        private boolean readBook;
        private String Url;

        public String getBookId() {
            return BookId;
        }

        public void setBookId(String bookId) {
            BookId = bookId;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String cover) {
            Cover = cover;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String bookName) {
            BookName = bookName;
        }

        public String getDesc() {
            return Desc;
        }

        public void setDesc(String desc) {
            Desc = desc;
        }

        public String getLastPlay() {
            return LastPlay;
        }

        public void setLastPlay(String lastPlay) {
            LastPlay = lastPlay;
        }

        public String getProgress() {
            return Progress;
        }

        public void setProgress(String progress) {
            Progress = progress;
        }

        public boolean isReadBook() {
            return readBook;
        }

        public void setReadBook(boolean readBook) {
            this.readBook = readBook;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
