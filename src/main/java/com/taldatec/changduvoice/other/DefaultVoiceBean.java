/*
 * Serializable holder for a book id, a cover string and an integer place id, each read and written
 * through a plain getter and setter with no checks, so any value, null included, is stored as
 * given.
 */
package com.taldatec.changduvoice.other;

import java.io.Serializable;

public class DefaultVoiceBean implements Serializable{

    private String BookId;
    private String Cover;
    private int PlaceId;

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String BookId) {
        this.BookId = BookId;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String Cover) {
        this.Cover = Cover;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int PlaceId) {
        this.PlaceId = PlaceId;
    }
}
