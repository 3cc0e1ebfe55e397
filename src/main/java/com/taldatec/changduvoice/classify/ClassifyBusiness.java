/*
 * Keeps a most-recent-first list of at most three visited categories under one key through
 * DbBusiness. It also opens a category's screen from its URL and records the category in that
 * history only when an intent was resolved.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.content.Intent;

import com.taldatec.changduvoice.classify.bean.ClassifyBean;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifyBusiness {

    public static void addHistory(ClassifyBean item) {
        if (item != null) {
            List<ClassifyBean> historyList = getHistory();
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
            // An equal entry is removed before inserting at the front, so a revisited category
            // moves to the top instead of being listed twice.
            if (historyList.contains(item)) {
                historyList.remove(item);
            }
            historyList.add(0, item);


            List<ClassifyBean> historyToSave = historyList;
            // Only the first three entries are saved, so a fourth distinct visit drops the oldest.
            // The sublist is copied into a new ArrayList, which is Serializable, rather than
            // stored as a subList view.
            if (historyList.size() > 3) {
                historyToSave = new ArrayList<>(historyList.subList(0, 3));
            }
            String key = "CLASSIFY_PREVIEW_HISTORY";
            DbBusiness.getInstance().insertObject(key, (Serializable) historyToSave);
        }
    }

    public static List<ClassifyBean> getHistory() {
        String key = "CLASSIFY_PREVIEW_HISTORY";
        return DbBusiness.getInstance().getArray(key, ClassifyBean.class);
    }
    //跳转
    public static void onStartActivity(Context context, ClassifyBean bean){
        if (bean!=null&&context!=null){
            // JumpUtil turns the category URL into an intent. History is written only after
            // startActivity, so a URL with no matching intent leaves history unchanged.
            Intent intent=JumpUtil.getJumpIntent(context,bean.getUrl());
            if (intent!=null){
                context.startActivity(intent);
                ClassifyBusiness.addHistory(bean);
            }
        }
    }
}
