/*
 * Groups int and long constants for chapter navigation (current, previous, next), a default book
 * index, pay types and content sources.
 */
package com.taldatec.changduvoice.detail.bean;

public class DetailConstants {
    public static final int OP_CURRENT = 0;
    public static final int OP_PREV = 1;
    public static final int OP_NEXT = 2;

    public static final long BOOK_INDEX_DEFAULT = 0;

    //支付方式
    public static final int BOOK_PAY_TYPE_SINGLE = 1; //单章购买
    public static final int BOOK_PAY_TYPE_TOTAL = 2; //全本购买
    /**
     * 3 marks both purchase options at once; numerically it equals 1 | 2.
     */
    public static final int BOOK_PAY_TYPE_BOTH = 3; //单章购买和全本购买


    //来源
    public static final int BOOK_SOURCE_CHANGDU = 1; //畅读
    public static final int BOOK_SOURCE_XIMALAYA = 2; //喜马拉雅
}
