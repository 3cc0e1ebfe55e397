/*
 * Holds one page of search results: the matched books and the page count. The page count is kept
 * as text, so callers must parse it before doing arithmetic with it.
 */
package com.taldatec.changduvoice.search.bean;

import com.taldatec.changduvoice.card.bean.BooksBean;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable{
    private String PageCount;
    private List<BooksBean> Books;

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public List<BooksBean> getBooks() {
        return Books;
    }

    public void setBooks(List<BooksBean> books) {
        Books = books;
    }
}
