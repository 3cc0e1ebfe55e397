/*
 * Lists withdrawal records, each row with its time, status description and an amount shown through
 * the pay_yuan format string. Unlike the other list adapters here, addWithdrawalRecord appends to
 * the existing rows rather than replacing them, so repeated calls add up. Each holder binds from
 * the adapter's list by position.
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
import com.taldatec.changduvoice.goldmember.bean.WithdrawalRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表
 */
public class WithdrawalRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WithdrawalRecord> mWithdrawalRecordList = new ArrayList<>();

    private Context mContext;

    public WithdrawalRecordAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithDrawalRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WithDrawalRecordHolder) holder).bindHolder(position);
    }

    /**
     * 添加提现记录
     * @param beanList
     */
    public void addWithdrawalRecord(List<WithdrawalRecord> beanList) {
        // Null or empty input is ignored and sends no notification.
        if(beanList != null && beanList.size() > 0) {
            // Appended, not replaced: calling twice with the same records lists them twice.
            mWithdrawalRecordList.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mWithdrawalRecordList.size();
    }

    /**
     * 提现记录viewHolder
     */
     class WithDrawalRecordHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private TextView tvStatus;
        private TextView tvAmount;

        public WithDrawalRecordHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
        }

        public void bindHolder(int position) {
            WithdrawalRecord withdrawalRecord = mWithdrawalRecordList.get(position);
            if(withdrawalRecord != null) {
                tvTime.setText(StringUtil.nullToString(withdrawalRecord.getTime()));
                tvStatus.setText(StringUtil.nullToString(withdrawalRecord.getDesc()));
                // The amount is placed into the pay_yuan format string, so the currency wording
                // comes from resources.
                String yuan = mContext.getString(R.string.pay_yuan, StringUtil.nullToString(withdrawalRecord.getAmount()));
                tvAmount.setText(yuan);
            }
        }
    }
}
