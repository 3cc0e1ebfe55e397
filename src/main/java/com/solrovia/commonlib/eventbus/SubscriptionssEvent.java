/*
 * Pairs a subscribe flag with a book id, both private, fixed at construction and read through
 * getters, so each event reports the outcome for a single book.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：            订阅成功或失败用event
 **********************************************/
public class SubscriptionssEvent {
    private boolean isSubscribe;
    private String bookId;

    public SubscriptionssEvent(boolean isSubscribe, String bookId) {
        this.isSubscribe=isSubscribe;
        this.bookId=bookId;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public String getBookId() {
        return bookId;
    }
}
