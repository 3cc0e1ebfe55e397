/*
 * Carries one suggestion result: a single book plus a list of name strings. The explicit
 * serialVersionUID fixes the serialized version instead of letting Java compute it from the class.
 */
package com.taldatec.changduvoice.search.bean;

import com.taldatec.changduvoice.card.bean.BooksBean;

import java.io.Serializable;
import java.util.List;

public class AssociativeWord implements Serializable {
    private BooksBean Book;
    private List<String> Names;

    public List<String> getNames() {
        return Names;
    }

    public void setNames(List<String> names) {
        Names = names;
    }

    public BooksBean getBook() {
        return Book;
    }

    public void setBook(BooksBean book) {
        Book = book;
    }

    private static final long serialVersionUID = 3571959539166093466L;
}
