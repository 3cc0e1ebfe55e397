/*
 * Shows the gold member rules as a plain list of strings, one text row per rule, filled by
 * setRulesList.
 */
package com.taldatec.changduvoice.goldmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 黄金会员规则
 */
public class GoldRulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> mGoldRules = new ArrayList<>();

    public GoldRulesAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoldRuleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gold_member_rule, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GoldRuleViewHolder) holder).bindHolder(position);
    }

    /**
     * 设置listData
     */
    public void setRulesList(List<String> listData) {
        // A null or empty list keeps the existing rules, but the list is still notified and
        // re-bound.
        if (listData != null && listData.size() > 0) {
            mGoldRules.clear();
            mGoldRules.addAll(listData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mGoldRules.size();
    }

    /**
     * 黄金会员规则viewHolder
     */
    private class GoldRuleViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public GoldRuleViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void bindHolder(int position) {
            // Rows are read by position from the adapter's own list, which only setRulesList
            // changes.
            String ruleContent = mGoldRules.get(position);
            tvName.setText(StringUtil.nullToString(ruleContent));
        }
    }
}
