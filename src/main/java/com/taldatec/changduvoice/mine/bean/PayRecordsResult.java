/*
 * Holds one page of the user's purchase records as fastjson fills it from a response. The outer
 * object carries the page count and the total purchase count, both as strings, and a list of
 * PayRecord entries. Each entry names a book and chapter, with a numeric book id and index, an
 * integer pay type, and the coin amount and pay time as strings. Both classes fix their
 * serialVersionUID.
 */
package com.taldatec.changduvoice.mine.bean;

import java.io.Serializable;

public class PayRecordsResult implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after the class is recompiled, provided the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 2995478948545256616L;
	private String PageCount;
    /**
     * A count kept as a string, separate from the number of entries in BuyList, which holds only
     * the current page.
     */
    private String BuyNum;
    /**
     * Stays null when the response has no BuyList key.
     */
    private java.util.List<PayRecord> BuyList;

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public java.util.List<PayRecord> getBuyList() {
        return BuyList;
    }

    public void setBuyList(java.util.List<PayRecord> buyList) {
        BuyList = buyList;
    }

    public String getBuyNum() {
        return BuyNum;
    }

    public void setBuyNum(String buyNum) {
        BuyNum = buyNum;
    }

    public static class PayRecord implements Serializable {
		/**
		 * Fixed for the same reason as the outer class; the nested class is serialized along with
		 * it.
		 */
		private static final long serialVersionUID = -7628029814765361674L;
		/**
		 * Unlike the history and subscription entries, which use a string book id, this id is a
		 * long.
		 */
		private long BookId;
        private String BookName;
        private String ChapterName;
        /**
         * Plain int code from the response; this class gives it no meaning.
         */
        private int PayType;
        private String Coin;
        private String PayTime;
        /**
         * A long taken from the response, with Url alongside it, to locate the purchased item.
         */
        private long Index;
        private String Url;

        public long getBookId() {
            return BookId;
        }

        public void setBookId(long bookId) {
            BookId = bookId;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String bookName) {
            BookName = bookName;
        }

        public String getChapterName() {
            return ChapterName;
        }

        public void setChapterName(String chapterName) {
            ChapterName = chapterName;
        }

        public int getPayType() {
            return PayType;
        }

        public void setPayType(int payType) {
            PayType = payType;
        }

        public String getCoin() {
            return Coin;
        }

        public void setCoin(String coin) {
            Coin = coin;
        }

        public String getPayTime() {
            return PayTime;
        }

        public void setPayTime(String payTime) {
            PayTime = payTime;
        }


        public long getIndex() {
            return Index;
        }

        public void setIndex(long index) {
            Index = index;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
