package com.taldatec.changduvoice.message.chatcard;

/**
 * 聊天卡片类型
 */
public class ChatCardType {
    /**
     * Negative, so it stays apart from the non-negative friend card types.
     */
    public static final int CARD_TYPE_MINE_TEXT = -1; // 我的纯文字
    public static final int CARD_TYPE_TEXT = 0;
    public static final int CARD_TYPE_TEXT_PICTURE = 1;
    public static final int CARD_TYPE_BOOK = 2; // 作品卡片
}
