/*
 * Shows recently visited categories as clickable tags and hides its own row when there are none.
 * setData reloads the saved history from ClassifyBusiness and rebuilds the tag texts and colours
 * in the same order, so a tag's position indexes the same entry in historyList. Clicking a tag
 * reads the parentid parameter from the category URL to choose the first- or second-level
 * analytics event, then opens the category through ClassifyBusiness, which also records it in
 * history.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.lujun.androidtagview.TagContainerLayout;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;
import com.taldatec.changduvoice.search.OnTagClickAdapter;
import com.taldatec.net.utils.UrlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private View itemView;
    private TagContainerLayout history_tag;
    /**
     * hotList and tagColor are parallel lists rebuilt together, with one text and one colour
     * triple per history entry.
     */
    private List<String> hotList = new ArrayList<>();
    private List<int[]> tagColor = new ArrayList<>();
    /**
     * Replaced on each setData, so clicks resolve against the history as of the last setData.
     */
    private List<ClassifyBean> historyList;

    public HistoryViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        itemView = view;
        history_tag = (TagContainerLayout) itemView.findViewById(R.id.history_tag);

        history_tag.setOnTagClickListener(new OnTagClickAdapter() {
            @Override
            public void onTagClick(int position, String text) {
                super.onTagClick(position, text);
                // The tag position is used as an index into historyList, which works because
                // setData built the tags from that same list in order.
                if (historyList != null) {
                    ClassifyBean bean = historyList.get(position);
                    if (bean != null) {
                        //事件
                        //从url中拿出parentid
                        UrlParse urlParse=new UrlParse();
                        urlParse.initUrl(bean.getUrl());
                        String  parentid=urlParse.getValue("parentid");
                        Map<String, String> params = new HashMap<>();
                        params.put("className",bean.getName());
                        int value=0;
                        // The values are compared as text, so only the exact value "0" selects
                        // first level, and a missing parentid counts as second level.
                        if (TextUtils.equals("0",parentid)){ //一级分类
                           value=ActionEvent.CLASS_A;
                        }else { //二级分类
                            value=ActionEvent.CLASS_B;
                        }
                        UmengEvent.onEvent(mContext,value,params);
                        //跳转，保存历史
                        ClassifyBusiness.onStartActivity(mContext,bean);
                    }
                }
            }
        });

    }

    /**
     * Collapses the row with height 0 as well as GONE so the parent list leaves no gap, and
     * restores wrap-content height when the row is shown. Missing LayoutParams are replaced with
     * match-parent width.
     */
    private void setVisibility(int isVisibility) {
        itemView.setVisibility(isVisibility);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isVisibility == View.GONE) {
            params.height = 0;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        itemView.setLayoutParams(params);
    }

    //数据填充
    public void setData() {
        historyList = ClassifyBusiness.getHistory();
        // A missing or empty history hides the row; the old tags stay in the container but are not
        // shown.
        boolean isVisible = historyList != null && historyList.size() > 0;
        if (isVisible) {
            // Both lists are cleared before refilling so that repeated calls do not append
            // duplicates.
            hotList.clear();
            tagColor.clear();
            setVisibility(View.VISIBLE);
            for (int i = 0; i < historyList.size(); i++) {
                hotList.add(historyList.get(i).getName());
                tagColor.add(onTagColor());
            }
            history_tag.setTags(hotList, tagColor);

        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh {background, border, text} array on each call, with the same three colours
     * every time.
     */
    public int[] onTagColor() {
        //*************默认颜色*****************
        //背景颜色
        int backgroundColor = mContext.getResources().getColor(R.color.color_f8f8f8);
        //边框颜色
        int borderColor = mContext.getResources().getColor(R.color.classify_history_bd);
        //字体颜色
        int textColor = mContext.getResources().getColor(R.color.common_default_textcolor);
        //***************************************
        return new int[]{backgroundColor, borderColor, textColor};
    }

}
