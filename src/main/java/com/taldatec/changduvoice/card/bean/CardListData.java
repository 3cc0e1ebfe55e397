/*
 * Describes one home-page card parsed from JSON: its style code, header and more-button settings,
 * and the Card items it shows. Besides plain accessors, it works out layout. getLineNum gives how
 * many items fill one row for the style, and getSize gives how many RecyclerView rows the card
 * takes. CardsAdapter sums and walks getSize to map positions and passes row times getLineNum as
 * the start offset, so the two methods must stay consistent.
 */
package com.taldatec.changduvoice.card.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.taldatec.changduvoice.card.CardType;

import java.io.Serializable;
import java.util.List;

/**
 * 卡片bean数据
 */
public class CardListData implements Serializable {

    /**
     * Values expected in MoreStyle.
     */
    public static final int MORE_STYLE_RIGHT_TOP = 0; //右上角更多按钮
    public static final int MORE_STYLE_BUTTOM = 1;    //底部听更多有声书按钮


    /**
     * Public and read directly by CardsAdapter; the annotation binds it to the JSON key Type, and
     * it is compared against CardType codes.
     */
    @JSONField(name = "Type")
    public int style;                       //卡片类型

    private boolean footNoMore;//底部是否显示 >辑里更多 (用户有声书）

    private String Title;                       //	标题

    private boolean ShowMore;

    private String MoreText;                    //更多按钮文本

    private String MoreUrl;                    //更多按钮跳转地址

    private List<Card> Data;                    //二级列表数据

    private int DetailBookNum;                  //该分类细分有声书总数

    private String LeftSeconds;//还有多少时间

    private boolean ShowRank;                   //是否显示排行榜

    private int MoreStyle;                      //更多按钮样式 0：右上角的按钮 1：底部的更多按钮

    public int getDetailBookNum() {
        return DetailBookNum;
    }

    public void setDetailBookNum(int value) {
        this.DetailBookNum = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        Title = value;
    }

    public String getMoreText() {
        return MoreText;
    }

    public void setMoreText(String value) {
        this.MoreText = value;
    }

    public String getMoreUrl() {
        return MoreUrl;
    }

    public void setMoreUrl(String value) {
        this.MoreUrl = value;
    }

    public boolean isShowMore() {
        return ShowMore;
    }

    public void setShowMore(boolean value) {
        this.ShowMore = value;
    }

    public List<Card> getData() {
        return Data;
    }

    public void setData(List<Card> value) {
        this.Data = value;
    }

    public boolean isFootNoMore() {
        return footNoMore;
    }

    public void setFootNoMore(boolean footNoMore) {
        this.footNoMore = footNoMore;
    }

    public String getLeftSeconds() {
        return LeftSeconds;
    }

    public void setLeftSeconds(String value) {
        this.LeftSeconds = value;
    }

    public boolean isShowRank() {
        return ShowRank;
    }

    public void setShowRank(boolean value) {
        this.ShowRank = value;
    }

    public int getMoreStyle() {
        return MoreStyle;
    }

    public void setMoreStyle(int value) {
        this.MoreStyle = value;
    }


    /**
     * Rows this card takes. Null Data gives 0, and CardsAdapter then gives the card no rows, so it
     * is not shown.
     */
    public int getSize() {
        if (Data == null) {
            return 0;
        }
        // A banner puts all its images in one row, but only when there is at least one.
        if (style == CardType.CARD_TYPE_BANNER) {      //只有当banner图不为空，加载banner数据
            if (Data.size() == 0) {
                return 0;
            }
            return 1;
        } else if (style == CardType.CARD_TYPE_TWO_PIC) {
            // A two-picture card is always one row, even when Data is empty but not null.
            return 1;
        } else if (style == CardType.CARD_TYPE_CATEGORIES || style == CardType.CARD_TYPE_RECOMMEND || style == CardType.CARD_TYPE_TIME_FREE) {
            // Grid styles round up: 10 categories at 4 per row give ceil(10, 4) = 3 rows.
            return ceil(Data.size(), getLineNum());
        }
        // Book lists and any other style take one row per item.
        return Data.size();
    }

    /**
     * 获取每一行需要加载的项数。 默认每一行加载一项
     *
     * @return 返回每一行显示item项数
     */
    public int getLineNum() {
        // Null Data falls back to one per row, which is also the value for banner, book list and
        // unlisted styles.
        if (Data == null) {
            return 1;
        }
        if (style == CardType.CARD_TYPE_CATEGORIES) {
            return 4;
        } else if (style == CardType.CARD_TYPE_RECOMMEND) {
            return 4;
        } else if (style == CardType.CARD_TYPE_TIME_FREE) {
            return 3;
        }
        //banner 和 书籍列表 每行显示一个
        return 1;
    }

    /**
     * Integer ceiling division: 7 and 3 give 2 with a remainder, so 3. denom must not be 0;
     * getLineNum only returns 1, 3 or 4.
     */
    private int ceil(int num, int denom) {
        return num % denom == 0 ? num / denom : num / denom + 1;
    }
}
