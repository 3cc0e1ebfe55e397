/*
 * Holds one album's detail as a serializable bean: book identity and display text, play count and
 * status as strings, paging figures, outbound links, share and category URLs, pay type and a
 * whole-book purchase flag. Each member is a plain getter or setter over its field, except
 * getDesc, which returns a processed form of the stored description.
 */
package com.taldatec.changduvoice.album.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.solrovia.commonlib.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑对象
 */
public class AlbumDetailBean implements Serializable {
    private String BookId;
    private String Cover;
    private String BookName;
    private String Author;
    private String Sounder;
    private String PlayNum;
    private String Category;
    private String Desc;
    private String Status;
    /**
     * fastjson fills this lower-case field from the JSON key "IsSubscribe", so the key stays bound
     * even though the field name differs from it; isSubscribe and setSubscribe read and write this
     * same field.
     */
    @JSONField(name = "IsSubscribe")
    private boolean subscribe;
    /**
     * Number of chapters per page; with RecordCount it gives the page ranges built elsewhere, e.g.
     * 45 records at 20 per page make three pages.
     */
    private int PageSize;
    /**
     * Total chapter count of the album; it is shown as the collection count and ends the last page
     * range.
     */
    private int RecordCount;
    private List<OutLinkBean> OutLink;
    private String ShareUrl;
    private String CategoryUrl;
    private String SmallShareUrl;
    private int PayType;
    /**
     * CatelogFragment sets this to true after a buy event with pay type 2 for this book.
     */
    private boolean FullBuy;//是否全本购买，true已经全本购买，false没有被全票购买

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

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getSounder() {
        return Sounder;
    }

    public void setSounder(String sounder) {
        Sounder = sounder;
    }

    public String getPlayNum() {
        return PlayNum;
    }

    public void setPlayNum(String playNum) {
        PlayNum = playNum;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Returns the description passed through StringUtil.getHtmlWrap rather than the raw field, so
     * every caller sees the processed text while setDesc stores exactly what it is given.
     */
    public String getDesc() {
        return StringUtil.getHtmlWrap(Desc);
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int recordCount) {
        RecordCount = recordCount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public List<OutLinkBean> getOutLink() {
        return OutLink;
    }

    public void setOutLink(List<OutLinkBean> outLink) {
        OutLink = outLink;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getCategoryUrl() {
        return CategoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        CategoryUrl = categoryUrl;
    }

    public String getSmallShareUrl() {
        return SmallShareUrl;
    }

    public void setSmallShareUrl(String smallShareUrl) {
        SmallShareUrl = smallShareUrl;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }

    public boolean isFullBuy() {
        return FullBuy;
    }

    public void setFullBuy(boolean fullBuy) {
        FullBuy = fullBuy;
    }
}
