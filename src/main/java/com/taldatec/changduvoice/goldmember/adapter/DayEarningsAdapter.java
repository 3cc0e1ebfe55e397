/*
 * Lists one day's earnings, one row per DayEarningsBean with avatar, name, amount, award and time,
 * and shows the day's total under the last row. Callers give the rows to addAll and the total to
 * setTotalAward, in either order. Each call notifies the list, so the last row is re-bound with
 * whatever total is current. The inner holder reads the adapter's list and total directly when
 * bound by position.
 */
package com.taldatec.changduvoice.goldmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.goldmember.bean.DayEarningsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 某天收益列表
 */
public class DayEarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DayEarningsBean> mDayEarningsBeanLst = new ArrayList<>();

    private Context mContext;
    /**
     * Day total shown under the last row; starts as "0" and is reset to "0" when setTotalAward
     * receives null or an empty string.
     */
    private String mTotalAward = "0";

    public DayEarningsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayEarningsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_day_earnings_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DayEarningsHolder) holder).bindHolder(position);
    }

    /**
     * 添加某天收益
     * @param beanList
     */
    public void addAll(List<DayEarningsBean> beanList) {
        // Null or empty input leaves the current rows and sends no notification; otherwise the
        // whole list is replaced, not appended.
        if(beanList != null && beanList.size() > 0) {
            mDayEarningsBeanLst.clear();
            notifyDataSetChanged();
            mDayEarningsBeanLst.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    public void setTotalAward(String totalAward) {
        mTotalAward = TextUtils.isEmpty(totalAward) ? "0" : totalAward;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDayEarningsBeanLst.size();
    }

    /**
     * 某天收益ViewHolder
     */
     class DayEarningsHolder extends RecyclerView.ViewHolder {

        private TextView tvFrindNickName;
        private TextView tvFriendRecharge;
        private TextView tvReapThieBenefits;
        private TextView tvRechargeTime;
        private CircleTextImageView ivFriendHeader;
        private TextView tvDayAmount;

        public DayEarningsHolder(View itemView) {
            super(itemView);
            ivFriendHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_friend_header);
            tvFrindNickName = (TextView) itemView.findViewById(R.id.tv_frind_nick_name);
            tvFriendRecharge = (TextView) itemView.findViewById(R.id.tv_friend_recharge);
            tvReapThieBenefits = (TextView) itemView.findViewById(R.id.tv_reap_thie_benefits);
            tvRechargeTime = (TextView) itemView.findViewById(R.id.tv_recharge_time);
            tvDayAmount = (TextView) itemView.findViewById(R.id.tv_day_amount);
        }

        public void bindHolder(int position) {
            // Rows are read from the adapter's list by position, so the list must not change
            // without a matching notification.
            DayEarningsBean dayEarningsBean = mDayEarningsBeanLst.get(position);
            if(dayEarningsBean != null) {
                GlideImageLoader.getInstance().loadImage(mContext, ivFriendHeader, dayEarningsBean.getHead(), R.drawable.default_header);
                tvFrindNickName.setText(StringUtil.nullToString(dayEarningsBean.getName()));
                tvFriendRecharge.setText(StringUtil.nullToString(dayEarningsBean.getAmount()));
                tvReapThieBenefits.setText(StringUtil.nullToString(dayEarningsBean.getAward()));
                tvRechargeTime.setText(StringUtil.nullToString(dayEarningsBean.getTime()));
            }
            // Only the last row shows the total: with 3 rows, position 2 gets the day_amount text
            // filled with mTotalAward. Other rows are set to GONE explicitly because holders are
            // recycled and could still show the total from an earlier bind.
            if(mDayEarningsBeanLst.size() - 1 == position) {
                tvDayAmount.setVisibility(View.VISIBLE);
                tvDayAmount.setText(mContext.getString(R.string.day_amount, mTotalAward));
            } else {
                tvDayAmount.setVisibility(View.GONE);
            }
        }
    }
}
