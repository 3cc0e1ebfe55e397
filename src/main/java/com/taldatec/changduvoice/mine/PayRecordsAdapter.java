/*
 * Backs the payment-record list with a flat list of PayRecord rows. setPayRecordsResult replaces
 * the list with the first page's buy list, and addPayRecordsResult appends later pages. Each row
 * shows the book name, chapter, coin cost and pay time, and opens the record's URL through
 * JumpUtil when tapped.
 */
package com.taldatec.changduvoice.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.bean.PayRecordsResult;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付记录
 */
public class PayRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty. setPayRecordsResult swaps in a result's buy list, and addPayRecordsResult
     * appends into whichever list is current.
     */
    private List<PayRecordsResult.PayRecord> mPayRecordList = new ArrayList<>();
    private PayRecordsResult mPayRecordsResult;
    private Context mContext;

    public PayRecordsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
        return new PayRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.payrecords_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((PayRecordViewHolder) holder).bindHolder(position);
    }

    class PayRecordViewHolder extends RecyclerView.ViewHolder {
        LinearLayout pay_layout;
        TextView name;
        TextView pay_chapter;
        TextView pay_time;
        TextView pay_coin;

        public PayRecordViewHolder(View view) {
            super(view);

            pay_layout = (LinearLayout) view.findViewById(R.id.pay_layout);
            name = (TextView) view.findViewById(R.id.name);
            pay_chapter = (TextView) view.findViewById(R.id.pay_chapter);
            pay_time = (TextView) view.findViewById(R.id.pay_time);
            pay_coin = (TextView) view.findViewById(R.id.pay_coin);
        }

        public void bindHolder(final int position) {
            // A null entry skips binding, so the reused view keeps the text and click listener of
            // the row it last showed.
            final PayRecordsResult.PayRecord payRecord = mPayRecordList.get(position);
            if (payRecord != null) {
                name.setText(StringUtil.nullToString(payRecord.getBookName()));
                // Chapter and coin are inserted into formatted string resources; null fields
                // become whatever StringUtil.nullToString returns.
                pay_chapter.setText(mContext.getString(R.string.pay_chaptername,StringUtil.nullToString(payRecord.getChapterName())));
                pay_coin.setText(mContext.getString(R.string.pay_coin,StringUtil.nullToString(payRecord.getCoin())));
                pay_time.setText(StringUtil.nullToString(payRecord.getPayTime()));

                //设置点击事件
                pay_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtil.jumpByParseUrl(mContext, payRecord.getUrl());

                    }
                });
            }

        }
    }

    public void setPayRecordsResult(PayRecordsResult payRecordsResult) {
        mPayRecordsResult = payRecordsResult;
        // A null result keeps the current list but still notifies the view.
        if (payRecordsResult != null) {
            mPayRecordList = payRecordsResult.getBuyList();
        }
        notifyDataSetChanged();
    }

    public void addPayRecordsResult(PayRecordsResult payRecordsResult) {
        // A page that is null or has no rows adds nothing, though the list is still refreshed.
        if (payRecordsResult != null && payRecordsResult.getBuyList() != null && payRecordsResult.getBuyList().size() != 0) {
            mPayRecordList.addAll(payRecordsResult.getBuyList());
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Guards against a null buy list set by setPayRecordsResult, so the list shows no rows
        // instead of failing.
        if (mPayRecordList != null) {
            return mPayRecordList.size();
        }
        return 0;
    }
}
