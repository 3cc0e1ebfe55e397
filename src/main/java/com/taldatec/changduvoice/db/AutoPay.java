/*
 * Per-book automatic-payment flag. DbBusiness saves it with insertOrReplaceAutoPay and loads it by
 * key with getAutoPay.
 */
package com.taldatec.changduvoice.db;

public class AutoPay {
    private String bookId;
    private boolean autoPay;

    public AutoPay(String bookId, boolean autoPay) {
        this.bookId = bookId;
        this.autoPay = autoPay;
    }

    public AutoPay() {
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean getAutoPay() {
        return this.autoPay;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

}
