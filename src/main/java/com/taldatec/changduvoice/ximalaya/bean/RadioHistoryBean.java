/*
 * Keeps a most-recent-first list of played radio ids and turns it into a comma-separated string of
 * distinct ids, capped at a requested count.
 */
package com.taldatec.changduvoice.ximalaya.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 电台播放历史记录
 */

public class RadioHistoryBean implements Serializable {

    /**
     * The newest id sits at index 0; repeats are kept here and are only removed when getBookIds
     * reads the list.
     */
    private List<String> list = new ArrayList<>();

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * 添加id 到历史list中
     */
    public void addBookId(String id){
        if(!TextUtils.isEmpty(id)){
            // Inserting at the front keeps the newest id first.
            list.add(0,id);
        }
    }

    /**
     * 获取  指定历史个数的bookId ,list 去重
     * @param num 历史指定个数
     */
    public String getBookIds(int num){
        String bookIds ="";
        if(!list.isEmpty()){
            Set<String> set = new HashSet<>();
            List<String> newList = new ArrayList<>();
            for (String id:list){
                // HashSet.add returns false for a repeat, so the first and newest occurrence wins:
                // [b, a, b, c] with num 2 gives "b,a", while an empty list or a num of 0 or less
                // gives "".
                if(set.add(id)){
                    newList.add(id);
                }
            }
            StringBuffer bookIdsBuffer = new StringBuffer();
            if(!newList.isEmpty()){
                if(newList.size()<=num){
                    num = newList.size();
                }
                for (int i = 0;i<num;i++){
                    bookIdsBuffer.append(newList.get(i));
                    if(i !=(num-1)){
                        bookIdsBuffer.append(",");
                    }
                }
                bookIds =  bookIdsBuffer.toString();
            }
        }
        return bookIds;
    }
}
