/*
 * A dialog that shows the user's seven-day sign-in progress and lets them sign in for the day.
 * setSignInfo reads the stored user and, from mSignDay and today's sign-in flag, builds either the
 * day strip (setSignBeforeSeventh, then addSignView) or the single seventh-day gift view. The sign
 * button calls sign(). When the request succeeds, it updates the stored user, posts
 * LoginSuccessEvent(1), records the gift count, advances mSignDay up to 7, redraws with
 * setSignInfo and notifies OnSignListener. giftNum stays -1 until a sign-in succeeds inside this
 * dialog, so a dialog opened when the user has already signed in shows the plain success text
 * instead of a gift count.
 */
package com.taldatec.changduvoice.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.VerticalCenterSpan;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.bean.SignResult;
import com.taldatec.changduvoice.mine.request.SignRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;

public class SignDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvSignStutas, tvSignDesc, tvSign, tvDaysDesc;
    private LinearLayout llSignDay, llClose;
    /**
     * Asset GIF that plays on the seventh-day gift once a sign-in has returned a gift count.
     */
    private final String immediatelySignUrl = "file:///android_asset/immediately_sign.gif";

    private OnSignListener mOnSignListener;

    private UserData mUserData;
    /**
     * Length of the sign-in cycle; the last day is drawn with the crown and the gift icon.
     */
    private final int days = 7;
    /**
     * Number of days signed so far, passed in by the caller and increased by one after each
     * successful sign-in.
     */
    private int mSignDay;

    /**
     * -1 means no gift count has been received yet; sign() sets it from the server result.
     */
    private int giftNum = -1;

    public SignDialog(@NonNull Context context, int signDay) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mSignDay = signDay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        // Replaces the context saved in the constructor with the one getContext() returns for the
        // dialog.
        mContext = getContext();
        initView();
        initListener();
        setSignInfo();
    }


    private void initView() {
        setCanceledOnTouchOutside(false);

        tvSignStutas = (TextView) findViewById(R.id.tv_sign_stutas);
        tvSignDesc = (TextView) findViewById(R.id.tv_sign_desc);
        llSignDay = (LinearLayout) findViewById(R.id.ll_sign_day);

        llClose = (LinearLayout) findViewById(R.id.ll_close);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvDaysDesc = (TextView) findViewById(R.id.tv_days_desc);
    }

    private void initListener() {
        tvSign.setOnClickListener(this);
        llClose.setOnClickListener(this);
    }

    /**
     * 设置签到信息
     */
    private void setSignInfo() {
        mUserData = DbBusiness.getInstance().getUserData();
        if (mUserData != null) {
            int normalSignDay = days;
            // Picks the threshold between the day strip and the seventh-day view. If the user
            // signed in today and mSignDay is 6, the threshold is 7, so 6 < 7 shows the strip.
            // Otherwise the threshold is 6: a user who has not signed in and has mSignDay 6 sees
            // the seventh-day view, and so does a signed-in user with mSignDay 7.
            if (mUserData.getSignIn() && mSignDay == (days - 1)) {
                normalSignDay = days;
            } else {
                normalSignDay = days - 1;
            }
            if (mSignDay < normalSignDay) {
                setSignBeforeSeventh();
            } else {
                addSeventhSignView();
            }
        }
    }

    /**
     * 设置每签到前6天的信息
     */
    private void setSignBeforeSeventh() {
        // The signed-in branch disables the button and shows the gift count only if this dialog
        // received one.
        if (mUserData.getSignIn()) {
            //获取礼券数量，如果有则显示，否则显示签到成功
            if (giftNum != -1) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_sign_success);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvSignStutas.setCompoundDrawables(drawable, null, null, null);//设置左图标
                tvSignStutas.setCompoundDrawablePadding(ScreenUtil.dip2px(8));
                tvSignStutas.setText(mContext.getString(R.string.sign_success2));

                String signTips = String.valueOf(giftNum);
                String tips = String.format(mContext.getString(R.string.signed_desc), signTips);
                // The enlarged, vertically centred span covers the first place in the formatted
                // text where the gift number appears.
                int position = tips.indexOf(signTips);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
                spannableStringBuilder.setSpan(new VerticalCenterSpan(ScreenUtil.dip2px(42)), position, position + signTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSignDesc.setText(spannableStringBuilder);
            } else {
                tvSignStutas.setCompoundDrawables(null, null, null, null);
                tvSignStutas.setCompoundDrawablePadding(ScreenUtil.dip2px(0));
                tvSignStutas.setText(mContext.getString(R.string.dialog_sign_success));
                tvSignDesc.setText(mContext.getString(R.string.tomorrow_sign_desc));
            }
            tvSign.setClickable(false);
            tvSign.setText(mContext.getString(R.string.mine_signed));
            tvSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_sign_unselect));
        } else {
            tvSignStutas.setCompoundDrawables(null, null, null, null);
            tvSignStutas.setCompoundDrawablePadding(ScreenUtil.dip2px(0));
            tvSignStutas.setText(mContext.getString(R.string.unsigned));
            tvSignDesc.setText(mContext.getString(R.string.unsign_desc));
            tvSign.setClickable(true);
            tvSign.setText(mContext.getString(R.string.immediately_sign));
            tvSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_sign_selected));
        }

        //设置签到天数
        String days = String.valueOf(mSignDay);
        String daysDesc = mContext.getString(R.string.days_desc, days);
        // fromHtml followed by toString drops the template's markup. The number is then recoloured
        // with a span. On this path mSignDay is below 7, so a single character covers it.
        Spanned spanned = Html.fromHtml(daysDesc);
        String daysDescStr = spanned.toString();
        int position = daysDescStr.indexOf(days);
        // If the number is not found, tvDaysDesc keeps whatever text it had before.
        if (position != -1) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(daysDescStr);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_32a6fd)), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDaysDesc.setText(spannableStringBuilder);
        }

        addSignView();
    }

    /**
     * 添加签到布局
     */
    private void addSignView() {
        if (llSignDay == null) {
            return;
        }
        llSignDay.removeAllViews();
        // Chooses the first day shown. mSignDay 0 or 1 starts at 1, values 2 to 4 start at
        // mSignDay - 1, and 5 or more start at 4. For example, mSignDay 3 starts at 2.
        int start = 1;
        if (mSignDay <= 1) {
            start = 1;
        } else if (mSignDay < 5) {
            start = mSignDay - 1;
        } else {
            start = 4;
        }
        int index = 0;
        boolean isAddSpot = false;
        for (int i = start; i <= days; i++) {
            index++;
            //此处需要判定线是否存在（spot）
            if (start >= 4) {
                addDaysView(i);
            } else {
                if (index <= 3) {
                    addDaysView(i);
                } else {
                    if (i < days) {
                        //添加点（···）
                        addSpotView(isAddSpot);
                        // After the first skipped day has added the dot, later skipped days add
                        // nothing, so only one dot appears.
                        isAddSpot = true;
                    } else {
                        addDaysView(i);
                    }
                }
            }
        }
    }

    /**
     * 添加签到布局
     *
     * @param i
     */
    private void addDaysView(int i) {
        View view = getLayoutInflater().inflate(R.layout.item_sign_day, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);

        TextView tvSignDay = (TextView) view.findViewById(R.id.tv_sign_day);
        ImageView ivSignHat = (ImageView) view.findViewById(R.id.iv_sign_crown);
        ImageView ivSignBg = (ImageView) view.findViewById(R.id.iv_sign_bg);
        ImageView ivSign = (ImageView) view.findViewById(R.id.iv_sign_content);
        // Days up to mSignDay show the signed coupon. An unsigned last day shows the gift, and
        // other unsigned days show an empty coupon.
        if (i <= mSignDay) {
            ivSignBg.setImageResource(R.drawable.icon_signed_bg);
            ivSign.setImageResource(R.drawable.icon_signed_coupon);
        } else {
            ivSignBg.setImageResource(R.drawable.icon_unsign_bg);
            if (i == days) {
                ivSign.setImageResource(R.drawable.icon_unsign_gift);
            } else {
                ivSign.setImageResource(R.drawable.icon_unsign_coupon);
            }
        }

        // INVISIBLE still takes up space, which keeps the crowned and uncrowned cells the same
        // height.
        ivSignHat.setVisibility(i == days ? View.VISIBLE : View.INVISIBLE);
        tvSignDay.setText(String.format(getContext().getString(R.string.sign_day), i));
        llSignDay.addView(view);
    }

    /**
     * 添加点
     *
     * @param isAddSpot
     */
    private void addSpotView(boolean isAddSpot) {
        if (llSignDay != null) {
            if (!isAddSpot) {
                View view = getLayoutInflater().inflate(R.layout.item_sign_day_spot, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A bottom margin lifts the dots off the baseline of the day cells.
                layoutParams.setMargins(0, 0, 0, ScreenUtil.dip2px(7.5f));
                view.setLayoutParams(layoutParams);
                llSignDay.addView(view);
            }
        }
    }

    /**
     * 添加签到七天布局
     */
    private void addSeventhSignView() {
        if (llSignDay != null) {
            // Replaces any day strip with the single seventh-day view.
            llSignDay.removeAllViews();
            View view = getLayoutInflater().inflate(R.layout.item_seventh_day, null);
            final ImageView ivSeventh = (ImageView) view.findViewById(R.id.iv_seventh_day);
            if (mUserData.getSignIn()) {
                tvDaysDesc.setText(mContext.getString(R.string.seventh_days_sign));
                tvSign.setClickable(false);
                tvSign.setText(mContext.getString(R.string.receiving_success));
                tvSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_sign_unselect));

                //礼券存在
                if (giftNum != -1) {
                    // Plays the GIF once, with the closed-gift drawable as fallback. One second
                    // later, the runnable posted on tvSign swaps in the open-gift image.
                    GlideImageLoader.getInstance().loadGifMaxCount(mContext, ivSeventh, immediatelySignUrl, R.drawable.icon_sign_gift, 1);

                    String signTips = String.valueOf(giftNum);
                    tvSignStutas.setVisibility(View.GONE);
                    String tips = String.format(mContext.getString(R.string.signed_desc), signTips);
                    int position = tips.indexOf(signTips);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
                    spannableStringBuilder.setSpan(new VerticalCenterSpan(ScreenUtil.dip2px(42)), position, position + signTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSignDesc.setText(spannableStringBuilder);
                    tvSign.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivSeventh.setImageResource(R.drawable.icon_sign_gift_open);
                        }
                    }, 1000);
                }else{
                    ivSeventh.setImageResource(R.drawable.icon_sign_gift_open);
                    tvSignStutas.setVisibility(View.VISIBLE);
                    tvSignStutas.setCompoundDrawables(null, null, null, null);
                    tvSignStutas.setCompoundDrawablePadding(ScreenUtil.dip2px(0));
                    tvSignStutas.setText(mContext.getString(R.string.dialog_sign_success));
                    tvSignDesc.setText(mContext.getString(R.string.tomorrow_sign_desc));
                }
            } else {
                tvDaysDesc.setText(mContext.getString(R.string.seventh_days));
                ivSeventh.setImageResource(R.drawable.icon_sign_gift);
                tvSign.setClickable(true);
                tvSign.setText(mContext.getString(R.string.receiving));
                tvSign.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_sign_selected));
                tvSignStutas.setVisibility(View.VISIBLE);
                tvSignStutas.setCompoundDrawables(null, null, null, null);
                tvSignStutas.setCompoundDrawablePadding(ScreenUtil.dip2px(0));
                tvSignStutas.setText(mContext.getString(R.string.unsigned));
                tvSignDesc.setText(mContext.getString(R.string.seventh_unsign_desc));
            }
            llSignDay.addView(view);
        }
    }

    /**
     * 签到
     */
    private void sign() {
        // Disabled so repeated taps cannot send more requests while one is in flight; both
        // callbacks enable it again.
        tvSign.setClickable(false);
        new SignRequest().request(new DefaultHttpListener<ResponseObjects.SignResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SignResponseObject response) {
                // Enabled before the response is checked. The setSignInfo call below disables it
                // again once the user has signed in.
                tvSign.setClickable(true);
                if (ResponseObjectUtil.isEmpty(response)) {
                    return;
                }
                // Only the first result in the response is used.
                SignResult signResult = response.getResponseObject().get(0);
                UserData userData = DbBusiness.getInstance().getUserData();
                if (signResult == null || userData == null) {
                    return;
                }
                userData.setSignIn(true);
                userData.setGiftMoney(signResult.getGiftMoney());
                DbBusiness.getInstance().insertOrReplaceUserData(userData);
                // Type 1 tells other screens that sign-in data changed; SetPasswardActivity
                // finishes only on type 0.
                EventBus.getDefault().post(new LoginSuccessEvent(1));

                giftNum = signResult.getGetGiftNum();

                // Capped at days, so the counter never goes past 7.
                if (mSignDay < days) {
                    mSignDay += 1;
                }
                // Redraws from the new state. For example, a user with mSignDay 6 moves to 7 after
                // signing in, and the seventh-day gift view is shown.
                setSignInfo();

                // Called only on the success path, after the stored user and the views have been
                // updated.
                if (mOnSignListener != null) {
                    mOnSignListener.signSuccess();
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                tvSign.setClickable(true);
                // The dialog stays open after an error, with the sign button enabled for another
                // try.
                showServerErrorMessage(SignDialog.this.getContext(), throwable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign://立即领取；已领取
                UmengEvent.onEvent(mContext, ActionEvent.IMMEDIATELY_SIGN);
                sign();
                break;
            case R.id.ll_close://关闭
                UmengEvent.onEvent(mContext, ActionEvent.CLOSE_SIGN);
                dismiss();
                break;
        }
    }

    /**
     * Optional; when no listener is set, a successful sign-in only updates the dialog and the
     * stored user.
     */
    public void setmOnSignListener(OnSignListener onSignListener) {
        mOnSignListener = onSignListener;
    }

    public interface OnSignListener {

        /**
         * 签到成功
         */
        void signSuccess();

    }
}
