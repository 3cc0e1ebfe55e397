/*
 * Integer view-type codes compared against CardListData's JSON Type value; positive codes select a
 * card holder, while the negative ones fall to the empty layout in CardHolderFactory.
 */
package com.taldatec.changduvoice.card;

/**
 * 首页卡片类型枚举
 */
public class CardType {

    public static final int CARD_TYPE_FOOT = -1;        //底部
    public static final int CARD_TYPE_EMPTY = -99;      //空布局样式

    public static final int CARD_TYPE_BANNER = 1;       //banner
    public static final int CARD_TYPE_CATEGORIES = 2;   //分类导航
    public static final int CARD_TYPE_TWO_PIC = 3;      //两个图片
    public static final int CARD_TYPE_BOOK_LIST = 4;    //多条书籍列表
    public static final int CARD_TYPE_TIME_FREE = 5;    //限免
    public static final int CARD_TYPE_RECOMMEND = 6;    //今日推荐列表


}
