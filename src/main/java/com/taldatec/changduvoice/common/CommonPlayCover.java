/*
 * Drives the circular cover image that reflects the shared voice player on an activity.
 * addPlayCover looks up the voice_cover and home_voice_status views, registers with EventBus and
 * adds a play-state listener keyed by mClassName. It then loads a cover from stored voice data, or
 * else from a default-voice request. While playing, the status icon is hidden and the cover spins;
 * pause and completion show the icon and stop the spin. onRecovery undoes the registrations, so
 * each addPlayCover call needs a matching onRecovery before it is called again, because EventBus
 * rejects registering the same subscriber twice.
 */
package com.taldatec.changduvoice.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.VoiceStateChangeEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.VoiceApp;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.other.DefaultVoiceBean;
import com.taldatec.changduvoice.other.DefaultVoiceRequest;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面上的播放封面
 */
public class CommonPlayCover implements View.OnClickListener {

    private Activity mActivity;

    private CircleImageView voiceCover;
    private ImageView homeVoiceStatus;
    private RotateAnimation mRotateAnimation;
    private String mClassName;

    private DefaultVoiceBean defaultVoiceBean;

    public CommonPlayCover(Activity activity, String className) {
        mActivity = activity;
        mClassName = className;
    }

    public void addPlayCover() {
        // Without an activity or a listener key nothing is set up, and no view, listener or
        // subscription exists.
        if (mActivity == null || TextUtils.isEmpty(mClassName)) {
            return;
        }

        // initView must run first: initListener and initData both dereference the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        EventBus.getDefault().register(this);
        voiceCover = (CircleImageView) mActivity.findViewById(R.id.voice_cover);
        homeVoiceStatus = (ImageView) mActivity.findViewById(R.id.home_voice_status);
    }

    private void initListener() {
        voiceCover.setOnClickListener(this);
        // mClassName is passed for both keys, and onRecovery passes the same name to releaseView.
        VoiceManager.getInstance().addOnPlayStateChangeListener(mClassName, mClassName, new VoicePlayer.OnPlayStateChangeListener() {
            @Override
            public void onPlaying() {
                homeVoiceStatus.setVisibility(View.GONE);
                rotateAnim();
            }

            @Override
            public void onPause() {
                homeVoiceStatus.setVisibility(View.VISIBLE);
                // Null check because a pause can arrive before rotateAnim has ever created the
                // animation.
                if (mRotateAnimation != null) mRotateAnimation.cancel();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
                homeVoiceStatus.setVisibility(View.VISIBLE);
                if (mRotateAnimation != null) mRotateAnimation.cancel();
            }
        });
    }

    private void initData() {
        // Stored voice data under "KEY_VOICE_DATA" takes priority. The default voice is fetched
        // only when none is stored, and its result is kept in defaultVoiceBean as a fallback for
        // clicks.
        VoiceData voiceData = DbBusiness.getInstance().getObject("KEY_VOICE_DATA", VoiceData.class);
        if (voiceData != null) {
            GlideImageLoader.getInstance().loadImage(mActivity, voiceCover, voiceData.getCover(), R.drawable.default_detail);
        } else {
            new DefaultVoiceRequest().request(new DefaultHttpListener<ResponseObjects.DefaultVoiceResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.DefaultVoiceResponseObject responseObject) {
                    if (!ResponseObjectUtil.isEmpty(responseObject)) {
                        // Only the first entry of the response list is used; it is loaded with the
                        // application context rather than the activity.
                        defaultVoiceBean = responseObject.getResponseObject().get(0);
                        if (voiceCover != null) {
                            GlideImageLoader.getInstance().loadImage(VoiceApp.mCtx, voiceCover, defaultVoiceBean.getCover(), R.drawable.default_detail);
                        }
                    }
                }

                @Override
                public void onError(ResponseThrowable responseThrowable) {

                }
            });
        }
        // Brings the view in line with a player that is already playing when the cover is
        // attached.
        if (VoiceManager.getInstance().isPlaying()) {
            homeVoiceStatus.setVisibility(View.GONE);
            rotateAnim();
        }
    }

    public void rotateAnim() {
        // Built once: one full turn about the view's centre every 5000 ms, repeating forever at
        // constant speed. Later calls cancel it first, so startAnimation restarts it from 0
        // degrees.
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(5000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        } else {
            mRotateAnimation.cancel();
        }
        voiceCover.startAnimation(mRotateAnimation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceState(VoiceStateChangeEvent voiceStateChangeEvent) {
        // Reloads the cover from the player on each state event; an empty cover falls back to the
        // default_detail drawable.
        if (!TextUtils.isEmpty(VoiceManager.getInstance().getVoiceCover())) {
            GlideImageLoader.getInstance().loadImage(mActivity, voiceCover, VoiceManager.getInstance().getVoiceCover(), R.drawable.default_detail);
        } else {
            voiceCover.setImageResource(R.drawable.default_detail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_cover:
                //播放
                UmengEvent.onEvent(mActivity, ActionEvent.GLOBAL_PLAY_KEY);
                // Fallback order: the player's current data, then the stored data, then the
                // default voice bean, then the more-list screen.
                VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
                if (voiceData != null) {
                    //书籍播放
                    if (voiceData.getPlayType() == 0) {
                        JumpUtil.startBookDetail(mActivity, voiceData.getBookId(), voiceData.getVoice_index(), true, voiceData.getPlaceId());
                    } else  {
                        if (VoiceManager.getInstance().isPlaying()) {
                            VoiceManager.getInstance().pause();
                        } else {
                            VoiceManager.getInstance().play();
                        }
                    }
                } else {
                    VoiceData object = DbBusiness.getInstance().getObject("KEY_VOICE_DATA", VoiceData.class);
                    if (object != null) {
                        //书籍播放
                        if (object.getPlayType() == 0) {
                            JumpUtil.startBookDetail(mActivity, object.getBookId(), object.getVoice_index(), true, object.getPlaceId());
                        } else {
                            // Stored data of a non-book type starts playing directly.
                            VoiceBusiness.playVoice(object);
                        }
                    } else {
                        // defaultVoiceBean is set only if the default-voice request succeeded
                        // before this click.
                        if (defaultVoiceBean != null){
                            JumpUtil.startBookDetail(mActivity, defaultVoiceBean.getBookId(), true, defaultVoiceBean.getPlaceId());
                        } else {
                            JumpUtil.jumpToMoreList(mActivity, "0", "2", 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 恢复的时候需要处理的内容
     */
    public void onRecovery() {
        // Releases the listener added under mClassName, stops event delivery and stops the spin;
        // after this, addPlayCover may be called again.
        VoiceManager.getInstance().releaseView(mClassName);
        EventBus.getDefault().unregister(this);
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }
    }
}
