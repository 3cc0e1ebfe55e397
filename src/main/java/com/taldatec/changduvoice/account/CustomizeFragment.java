/*
 * Onboarding screen where the user picks boy or girl and then taps start. A tap on either choice
 * row logs an analytics event and calls changeBg, which swaps icons and labels, animates the
 * chosen picture larger and the other smaller, and records the choice in mSex. The start row does
 * nothing until a choice exists. Then submitCustomize saves the choice in preferences and asks the
 * host, which onAttach requires to implement CustomizeListener, to close the screen.
 */
package com.taldatec.changduvoice.account;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.taldatec.changduvoice.R;

@SuppressWarnings("all")
public class CustomizeFragment extends BaseFragment implements View.OnClickListener {

    private int mSex=-1;//mSex为-1，性别未选择；1：男，2：女


    private ImageView imgBoy;
    private TextView tvBoy;
    private ImageView imgGirl;
    private TextView tvGirl;
    private LinearLayout llStart;

    private LinearLayout llBoy;
    private LinearLayout llGirl;
    private Context mContext;
    /**
     * Set from the host in onAttach; submitCustomize does nothing while it is null.
     */
    private CustomizeListener customizeListener;

    public interface CustomizeListener{
        void closeCustomize();
    }

    public void setCustomizeListener(CustomizeListener customizeListener) {
        this.customizeListener = customizeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CustomizeListener fails at attach time with a
        // RuntimeException, not later on the start tap.
        if (context instanceof CustomizeListener){
            setCustomizeListener((CustomizeListener) context);
        }else {
            throw new RuntimeException(context.toString()+" must implement CustomizeListener");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.customize_fragment_main_layout;
    }

    @Override
    public void init(View view) {
        // Kept for the resource, preference and analytics calls made in later click handlers.
        mContext=getContext();
        imgBoy= (ImageView) view.findViewById(R.id.img_boy);
        tvBoy= (TextView) view.findViewById(R.id.tv_boy);

        imgGirl= (ImageView) view.findViewById(R.id.img_girl);
        tvGirl= (TextView) view.findViewById(R.id.tv_girl);

        llStart= (LinearLayout) view.findViewById(R.id.ll_start);

        llBoy= (LinearLayout) view.findViewById(R.id.ll_boy);
        llGirl= (LinearLayout) view.findViewById(R.id.ll_girl);

        setListener();

    }

    private void setListener() {
        llStart.setOnClickListener(this);
        llBoy.setOnClickListener(this);
        llGirl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_boy:
                UmengEvent.onEvent(mContext, ActionEvent.CUSTOMIZE_SEX_BOY);
                changeBg(1);
                break;
            case R.id.ll_girl:
                UmengEvent.onEvent(mContext, ActionEvent.CUSTOMIZE_SEX_GIRL);
                changeBg(2);
                break;
            case R.id.ll_start:
                submitCustomize();
                break;
        }
    }

    private void submitCustomize(){
        if (customizeListener!=null){
            // Tapping start with nothing chosen (mSex still -1) is ignored.
            if (mSex!=-1){
                // Preferences are written before closeCustomize, so the saved choice is already in
                // place when the host reacts.
                PreferenceUtil.putBoolean(mContext, "IS_SHOW_CUSTOMIZE_VIEW",false);
                PreferenceUtil.putInteger(mContext,"CUSTOMIZE_SEX_INFO",mSex);
                UmengEvent.onEvent(mContext, ActionEvent.CUSTOMIZE_START_APP);
                customizeListener.closeCustomize();
            }
        }
    }

    private void changeBg(int sex){
        // The start button switches to its active look on every choice tap, even a repeat of the
        // current choice, because this runs before the early return.
        llStart.setBackgroundResource(R.drawable.selector_customize_btn);
        llStart.setSelected(true);
        // Choosing boy animates the boy picture to 120dp and the girl to 62dp, both converted to
        // pixels; choosing girl swaps the two targets.
        switch (sex){
            case 1:
                // Tapping the option already chosen returns here, so no animation restarts and
                // mSex is unchanged.
                if (mSex==sex){
                    return;
                }
                //选择男
                addAnimator(imgBoy, ScreenUtil.dip2px(120.0F),imgGirl,ScreenUtil.dip2px(62.0F));

                imgBoy.setImageResource(R.drawable.customize_boy_selected_icon);
                imgGirl.setImageResource(R.drawable.customize_girl_not_selected_icon);

                tvBoy.setSelected(true);
                tvGirl.setSelected(false);

                tvBoy.setVisibility(View.VISIBLE);
                tvBoy.setText(mContext.getResources().getString(R.string.customize_i_am) + mContext.getResources().getString(R.string.customize_boy));

                tvGirl.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (mSex==sex){
                    return;
                }
                //选择女孩
                addAnimator(imgBoy, ScreenUtil.dip2px(62.0F),imgGirl,ScreenUtil.dip2px(120.0F));

                imgGirl.setImageResource(R.drawable.customize_girl_selected_icon);
                imgBoy.setImageResource(R.drawable.customize_boy_not_selected_icon);

                tvBoy.setSelected(false);
                tvGirl.setSelected(true);

                tvBoy.setVisibility(View.INVISIBLE);
                tvGirl.setVisibility(View.VISIBLE);
                tvGirl.setText(mContext.getResources().getString(R.string.customize_i_am)+mContext.getResources().getString(R.string.customize_girl));

                break;
        }
        // Reached only after a real change, since both cases return early on a repeat.
        mSex=sex;
    }

    private void addAnimator(final ImageView img1, final int w1, final ImageView img2, final int w2){

        // Without both views there is nothing to animate, so neither size changes.
        if (img1==null||img2==null) {
            return;
        }

        // Each animation starts from the view's current width, so a tap during a running resize
        // continues from the size already reached.
        ValueAnimator animator1 = ValueAnimator.ofInt(img1.getWidth(), w1);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curValue = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = img1.getLayoutParams();

                layoutParams.width = curValue;
                // Height follows width at 180:210, and multiplying first keeps integer precision:
                // 120 px gives 120*210/180 = 140 px, and 62 px gives 13020/180 = 72 px.
                layoutParams.height = curValue * 210/180;

                img1.setLayoutParams(layoutParams);
            }
        });

        ValueAnimator animator2= ValueAnimator.ofInt(img2.getWidth(), w2);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curValue = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = img2.getLayoutParams();

                layoutParams.width = curValue;
                layoutParams.height = curValue * 210/180;

                img2.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        // Both resizes run together over the same 300 ms, so one picture grows while the other
        // shrinks.
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
    }

}
