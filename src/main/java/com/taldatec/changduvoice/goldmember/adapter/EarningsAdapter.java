/*
 * Lists earnings summaries, one row per EarningsBean with its date, count and award. Tapping a
 * row's detail text opens DayEarningsActivity for that row's date. addAll replaces all rows, and
 * each holder binds from the adapter's list by position.
 */
package com.taldatec.changduvoice.goldmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.goldmember.DayEarningsActivity;
import com.taldatec.changduvoice.goldmember.bean.EarningsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益列表
 */
public class EarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<EarningsBean> mEarningsBeanList = new ArrayList<>();

    private Context mContext;

    public EarningsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EarningsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_earnings_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EarningsHolder) holder).bindHolder(position);
    }

    /**
     * 添加收益
     * @param beanList
     */
    public void addAll(List<EarningsBean> beanList) {
        // Null or empty input leaves the current rows and sends no notification; otherwise the
        // list is replaced.
        if(beanList != null && beanList.size() > 0) {
            mEarningsBeanList.clear();
            notifyDataSetChanged();
            mEarningsBeanList.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mEarningsBeanList.size();
    }

    /**
     * 收益viewHolder
     */
     class EarningsHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private TextView tvCount;
        private TextView tvAmount;
        private TextView tvDetail;

        public EarningsHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        }

        public void bindHolder(int position) {
            // Final so the click listener below can capture this row's bean. The listener is set
            // again on every bind, so a recycled holder opens the date of the row it now shows.
            final EarningsBean earningsBean = mEarningsBeanList.get(position);
            if(earningsBean != null) {
                tvTime.setText(StringUtil.nullToString(earningsBean.getDate()));
                tvCount.setText(StringUtil.nullToString(earningsBean.getNum()));
                tvAmount.setText(StringUtil.nullToString(earningsBean.getAward()));
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, DayEarningsActivity.class);
                        // The date travels under the extra key "date"; a change here has to be
                        // matched where DayEarningsActivity reads its extras.
                        intent.putExtra("date", earningsBean.getDate());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}
