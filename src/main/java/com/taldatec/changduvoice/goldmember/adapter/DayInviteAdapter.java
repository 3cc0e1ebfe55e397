/*
 * Lists the friends invited on one day, one row per DayInviteBean with avatar, nickname, invite
 * source and time. addAll replaces the rows as a whole, and each holder reads the adapter's list
 * by position when bound. The source is shown wrapped by a format string only when it has content.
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
import com.taldatec.changduvoice.goldmember.bean.DayInviteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 某天邀请列表
 */
public class DayInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DayInviteBean> mDayInviteBeanList = new ArrayList<>();

    private Context mContext;

    public DayInviteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayInviteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_day_invite_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DayInviteHolder) holder).bindHolder(position);
    }

    /**
     * 添加某天邀请
     *
     * @param beanList
     */
    public void addAll(List<DayInviteBean> beanList) {
        // Null or empty input leaves the current rows and sends no notification; otherwise the
        // list is replaced, not appended.
        if (beanList != null && beanList.size() > 0) {
            mDayInviteBeanList.clear();
            notifyDataSetChanged();
            mDayInviteBeanList.addAll(beanList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mDayInviteBeanList.size();
    }

    /**
     * 某天邀请ViewHolder
     */
     class DayInviteHolder extends RecyclerView.ViewHolder {

        private TextView tvFrindNickName;
        private TextView tvInviteChannels;
        private TextView tvInviteTime;
        private CircleTextImageView ivFriendHeader;

        public DayInviteHolder(View itemView) {
            super(itemView);
            ivFriendHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_friend_header);
            tvFrindNickName = (TextView) itemView.findViewById(R.id.tv_frind_nick_name);
            tvInviteChannels = (TextView) itemView.findViewById(R.id.tv_invite_channels);
            tvInviteTime = (TextView) itemView.findViewById(R.id.tv_invite_time);
        }

        public void bindHolder(int position) {
            // The holder reads the adapter's list directly, so rows must only change through
            // addAll, which notifies.
            DayInviteBean dayInviteBean = mDayInviteBeanList.get(position);
            if (dayInviteBean != null) {
                GlideImageLoader.getInstance().loadImage(mContext, ivFriendHeader, dayInviteBean.getHead(), R.drawable.default_header);
                tvFrindNickName.setText(StringUtil.nullToString(dayInviteBean.getName()));
                // A non-empty source is wrapped by the quotation_marks format string. An empty or
                // null source clears the field, so a recycled holder does not keep the previous
                // row's source.
                if (!TextUtils.isEmpty(dayInviteBean.getSource())) {
                    tvInviteChannels.setText(mContext.getString(R.string.quotation_marks, StringUtil.nullToString(dayInviteBean.getSource())));
                } else {
                    tvInviteChannels.setText("");
                }
                tvInviteTime.setText(StringUtil.nullToString(dayInviteBean.getTime()));
            }
        }
    }
}
