/*
 * Carries a book id, an int resource type and one comma-separated string of purchased indexes,
 * which getIndexList splits into a list on demand.
 */
package com.solrovia.commonlib.eventbus;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**********************************************
 * 描    述 ：购买成功事件
 **********************************************/
public class BuySucessEvent {
    public String bookId;

    /**
     * 资源类型
     */
    public int bookPayType;

    /**
     * 购买成功的索引，以逗号分隔
     */
    public String indexs;

    public BuySucessEvent(String bookId, String indexs, int bookPayType) {
        this.bookId = bookId;
        this.bookPayType = bookPayType;
        this.indexs = indexs;
    }

    /**
     * Builds a new list on each call; null or empty indexs gives an empty list, "3,4" gives ["3",
     * "4"], and items are not trimmed.
     */
    public List<String> getIndexList() {
        List<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(indexs)) {
            return result;
        }

        String[] arr = indexs.split(",");
        for (int i = 0; i < arr.length; i++) {
            result.add(arr[i]);
        }

        return result;
    }
}
