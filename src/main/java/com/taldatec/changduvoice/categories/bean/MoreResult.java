/*
 * Carries a book listing made of a title, record and page counts held as strings, and a list of
 * BooksBean items.
 */
package com.taldatec.changduvoice.categories.bean;

import com.taldatec.changduvoice.card.bean.BooksBean;

import java.io.Serializable;
import java.util.List;

public class MoreResult implements Serializable {

    private String Title;
    /**
     * Both counts are strings, so callers must parse them before doing arithmetic; a malformed
     * value fails at parse time, not here.
     */
    private String RecordCount;
    private String PageCount;
    private List<BooksBean> Items;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(String RecordCount) {
        this.RecordCount = RecordCount;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String PageCount) {
        this.PageCount = PageCount;
    }

    public List<BooksBean> getItems() {
        return Items;
    }

    public void setItems(List<BooksBean> Items) {
        this.Items = Items;
    }


}
