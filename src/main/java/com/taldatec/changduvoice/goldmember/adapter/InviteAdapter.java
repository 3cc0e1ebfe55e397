/*
 * Lists invite summaries, one row per InviteBean with its date and count. Tapping a row's detail
 * text opens DayInviteActivity for that row's date. addAll replaces all rows, and each holder
 * binds from the adapter's list by position.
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
import com.taldatec.changduvoice.goldmember.DayInviteActivity;
import com.taldatec.changduvoice.goldmember.bean.InviteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请列表
 */
public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<InviteBean> mInviteBeanList = new ArrayList<>();

    private Context mContext;

    public InviteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InviteHolder) holder).bindHolder(position);
    }

    /**
     * 添加邀请
     * @param beanList
     */
    public void addAll(List<InviteBean> beanList) {
        // Null or empty input leaves the current rows and sends no notification; otherwise the
        // list is replaced.
        if(beanList != null && beanList.size() > 0) {
            mInviteBeanList.clear();
            notifyDataSetChanged();
            mInviteBeanList.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mInviteBeanList.size();
    }

    /**
     * 邀请viewHolder
     */
     class InviteHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private TextView tvCount;
        private TextView tvDetail;

        public InviteHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        }

        public void bindHolder(int position) {
            // Final so the click listener below can capture this row's bean. The listener is set
            // again on every bind, so a recycled holder opens the date of the row it now shows.
            final InviteBean inviteBean = mInviteBeanList.get(position);
            if(inviteBean != null) {
                tvTime.setText(StringUtil.nullToString(inviteBean.getDate()));
                tvCount.setText(StringUtil.nullToString(inviteBean.getNum()));
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, DayInviteActivity.class);
                        // The date travels under the extra key "date"; a change here has to be
                        // matched where DayInviteActivity reads its extras.
                        intent.putExtra("date", inviteBean.getDate());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}
