/*
 * Shows message-center notices and remembers for each notice whether it was tapped, using a
 * boolean preference keyed by "isReadNotice" plus the notice id. Notices already read draw their
 * name and content in a lighter color. Tapping a notice records it as read and recolors the row at
 * once. If the notice has a url the tap navigates there, and if it has none the tap plays a short
 * horizontal shake from one Animation shared by all rows. addNotice replaces the list and
 * addMoreNotice appends to it.
 */
package com.taldatec.changduvoice.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.bean.MessageNoticeBean;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

//消息中心通知
public class MessageNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageNoticeBean> mNoticeBeanList = new ArrayList<MessageNoticeBean>();
    private Context mContext;
    /**
     * Built once in the constructor and shared by every row, so only one shake runs at a time
     * across the list.
     */
    private Animation mAnimation;
    /**
     * Set and cleared by the animation listener; the click handler checks it so a tap during a
     * running shake does not restart it.
     */
    private Boolean isAnimationStart=false;

    public MessageNoticeAdapter(Context mContext) {
        this.mContext = mContext;
        setAnimation();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row is a NoticeHolder from the same layout.
        return new NoticeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_center_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeHolder noticeHolder = (NoticeHolder)holder;
        noticeHolder.bindHolder(position);
    }

    /**
     * The parameter shadows the field, so this. targets the adapter's list; a null argument keeps
     * the current rows but still notifies.
     */
    public void addNotice(List<MessageNoticeBean> mNoticeBeanList) {
        if (mNoticeBeanList != null){
            this.mNoticeBeanList.clear();
            notifyDataSetChanged();
            this.mNoticeBeanList.addAll(mNoticeBeanList);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a further page after the rows already shown; a null argument adds nothing.
     */
    public void addMoreNotice(List<MessageNoticeBean> mNoticeBeanList) {
        if (mNoticeBeanList != null){
            notifyDataSetChanged();
            this.mNoticeBeanList.addAll(mNoticeBeanList);
        }
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so the holder can reach the adapter's list, context, shared
     * animation and its flag.
     */
    class NoticeHolder extends RecyclerView.ViewHolder {
        private LinearLayout llNotice;
        private TextView tvTime;
        private TextView tvName;
        private ImageView ivNoticeNew;
        private ImageView ivNoticeWebpage;
        private TextView tvContent;

        public NoticeHolder(View itemView) {
            super(itemView);
            llNotice = (LinearLayout) itemView.findViewById(R.id.ll_notice);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivNoticeNew = (ImageView) itemView.findViewById(R.id.iv_notice_new);
            // The new-notice badge is hidden as soon as the row is created.
            ivNoticeNew.setVisibility(View.GONE);
            ivNoticeWebpage = (ImageView) itemView.findViewById(R.id.iv_notice_webpage);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        }

        public void bindHolder(int position){
            // A null entry skips binding, so the recycled row keeps its previous text, colors and
            // listener.
            final MessageNoticeBean noticeBean = mNoticeBeanList.get(position);
            if (noticeBean != null) {

                //判断是否点击过
                if (PreferenceUtil.getBoolean(mContext, "isReadNotice"+noticeBean.getId(), false)) {
                    // With id 42 the key is "isReadNotice42"; the default false means a notice
                    // never tapped takes the darker unread colors below.
                    tvName.setTextColor(mContext.getResources().getColor(R.color.color_c1c1c1));
                    tvContent.setTextColor(mContext.getResources().getColor(R.color.color_c1c1c1));
                } else {
                    tvName.setTextColor(mContext.getResources().getColor(R.color.color_141414));
                    tvContent.setTextColor(mContext.getResources().getColor(R.color.color_888888));
                }

                //时间
                tvTime.setText(StringUtil.nullToString(noticeBean.getCreateTime()));

                //名字
                tvName.setText(StringUtil.nullToString(noticeBean.getTitle()));

                //详情
                tvContent.setText(StringUtil.nullToString(noticeBean.getContent()));

                //是否是网页跳转
                ivNoticeWebpage.setVisibility(TextUtils.isEmpty(noticeBean.getUrl()) ? View.GONE : View.VISIBLE);

                llNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_NOTICE_CLICK);
                        // The flag is stored and the colors are changed directly because the
                        // adapter is not notified, so without this the row would keep its unread
                        // colors until it is bound again.
                        PreferenceUtil.putBoolean(mContext, "isReadNotice" +noticeBean.getId(), true);
                        tvName.setTextColor(mContext.getResources().getColor(R.color.color_c1c1c1));
                        tvContent.setTextColor(mContext.getResources().getColor(R.color.color_c1c1c1));

                        // A null or empty url means the notice leads nowhere, so the shake serves
                        // as the only feedback to the tap.
                        if(!TextUtils.isEmpty(noticeBean.getUrl())) {
                            JumpUtil.jumpByParseUrl(mContext,noticeBean.getUrl());
                        }else {
                            // Both checks are needed: the animation may not exist yet, and
                            // starting it mid-run would cut off the running shake.
                            if (mAnimation != null &&  !isAnimationStart) {
                                llNotice.startAnimation(mAnimation);
                            }
                        }
                    }
                });
            }
        }
        }


    @Override
    public int getItemCount() {
        // Returns 0 when there is no list, so an empty adapter draws no rows.
        if(mNoticeBeanList != null){
            return  mNoticeBeanList.size();
        }else{
            return 0;
        }
    }

    /**
     * Public and called from the constructor; calling it again replaces the shared instance with a
     * new one and a fresh listener.
     */
    public void setAnimation() {
        // Moves the view from 0 to 20 on the x axis with no vertical change.
        mAnimation = new TranslateAnimation(0.0f, 20.0f, 0.0f, 0.0f);

        mAnimation.setDuration(50);
        // Five repeats in reverse mode give six 50 ms runs (0 to 20, 20 to 0, and so on), about
        // 300 ms in all, and the even count ends the view back at its start.
        mAnimation.setRepeatCount(5);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Raised here rather than in the click handler, so the flag follows the
                // animation's real start.
                isAnimationStart=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared at the end so the next tap on a notice without a url can shake again.
                isAnimationStart=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
