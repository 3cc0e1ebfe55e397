/*
 * Holds one page of the user's subscriptions as fastjson fills it from a response with capitalized
 * keys. The outer object carries the page count, kept as a string, and the Subscrib list. Each
 * Subscribes entry describes one book, with its id, cover, name, description, newest chapter and
 * progress as strings. It also carries a has-new flag, a read-book flag taken from IsReadBook, an
 * integer PlaceId, and a local isSub flag that starts true.
 */
package com.taldatec.changduvoice.mine.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SubscribesResult implements Serializable {
    private String PageCount;
    /**
     * Stays null when the response has no Subscrib key.
     */
    private java.util.List<Subscribes> Subscrib;

    public java.util.List<Subscribes> getSubscrib() {
        return Subscrib;
    }

    public void setSubscrib(java.util.List<Subscribes> subscrib) {
        Subscrib = subscrib;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public static class Subscribes implements Serializable {
        private String Url;
        private String BookId;
        private String Cover;
        private String BookName;
        private String Desc;
        private String NewChapter;
        /**
         * Kept next to NewChapter; both are copied from the response as they are.
         */
        private boolean HasNew;
        private String Progress;
        /**
         * Binds the JSON key IsReadBook to this field; when the key is absent the flag stays
         * false.
         */
        @JSONField(name = "IsReadBook")
        private boolean readBook;

        /**
         * Starts true for every new entry, including one built from JSON that sets no value for
         * it; setSub changes it afterwards.
         */
        private boolean isSub = true;
        /**
         * Plain int from the response; when it is absent it stays 0.
         */
        private int PlaceId;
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

        public String getNewChapter() {
            return NewChapter;
        }

        public void setNewChapter(String newChapter) {
            NewChapter = newChapter;
        }

        public boolean isHasNew() {
            return HasNew;
        }

        public void setHasNew(boolean hasNew) {
            HasNew = hasNew;
        }

        public String getProgress() {
            return Progress;
        }

        public void setProgress(String progress) {
            Progress = progress;
        }

        public boolean isSub() {
            return isSub;
        }

        public void setSub(boolean sub) {
            isSub = sub;
        }

        public int getPlaceId() {
            return PlaceId;
        }

        public void setPlaceId(int placeId) {
            PlaceId = placeId;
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
