/*
 * Wraps a list of recommended books, each a RecommendBean with an id, cover, name, an int PlaceId,
 * ChapterNum, PalyNum and introduction text. All accessors assign or return fields directly, and
 * Recoms stays null until set.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description 推荐返回结果
 * <p>
 */
public class RecommendResult implements Serializable {

    private List<RecommendBean> Recoms;

    public List<RecommendBean> getRecoms() {
        return Recoms;
    }

    public void setRecoms(List<RecommendBean> recoms) {
        Recoms = recoms;
    }

    /**
     * Each item describes one recommended book. Unlike in DetailBean, ChapterNum here is a String,
     * so code comparing the two must convert one side.
     */
    public static class RecommendBean implements Serializable {
        private String BookId;
        private String Cover;
        private String BookName;
        /**
         * PlaceId is the only int field, and it reads 0 when unset.
         */
        private int PlaceId;
        private String ChapterNum;
        /**
         * PalyNum is stored as a String and is not parsed here.
         */
        private String PalyNum;
        private String Introduction;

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

        public int getPlaceId() {
            return PlaceId;
        }

        public void setPlaceId(int placeId) {
            PlaceId = placeId;
        }

        public String getChapterNum() {
            return ChapterNum;
        }

        public void setChapterNum(String chapterNum) {
            ChapterNum = chapterNum;
        }

        public String getPalyNum() {
            return PalyNum;
        }

        public void setPalyNum(String palyNum) {
            PalyNum = palyNum;
        }

        public String getIntroduction() {
            return Introduction;
        }

        public void setIntroduction(String introduction) {
            Introduction = introduction;
        }
    }

}
