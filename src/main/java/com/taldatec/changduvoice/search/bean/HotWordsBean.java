/*
 * Holds the list of hot-word strings as a serializable bean with a plain getter and setter.
 */
package com.taldatec.changduvoice.search.bean;

import java.io.Serializable;
import java.util.List;

public class HotWordsBean implements Serializable {
    private List<String> HotWords;

    public List<String> getHotWords() {
        return HotWords;
    }

    public void setHotWords(List<String> hotWords) {
        HotWords = hotWords;
    }

}
