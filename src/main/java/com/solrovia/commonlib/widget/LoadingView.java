/*
 * Overlay that shows one of three things over content: an animated loading image, a panel with
 * icon, tip and button for network errors and several empty cases, or nothing. Callers drive it
 * only through setState with a STATE_CODE constant, and the code is remembered so that isLoading
 * can report it. The network-error button calls the listener set by setOnRetryListener. The
 * generic empty button asks the app-wide CommonLib callback to open the recommendation list.
 * setState touches views and is marked for the UI thread.
 */
package com.solrovia.commonlib.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.utils.GlideImageLoader;

public class LoadingView extends LinearLayout {

    /**
     * These are the codes setState accepts. A code outside 1 to 7 is stored but leaves every view
     * as it was.
     */
    public static final int STATE_CODE_LOADING = 1;
    public static final int STATE_CODE_NET_ERROR = 2;
    public static final int STATE_CODE_EMPTY = 3;
    public static final int STATE_CODE_FINISH = 4;
    public static final int STATE_CODE_EMPTY_FOR_LETTER = 5;
    public static final int STATE_CODE_EMPTY_FOR_COMMENT = 6;
    public static final int STATE_CODE_EMPTY_FOR_GOLD_MEMBER = 7;

    ImageView state;
    TextView tip;
    Button btn;
    View mContainer;
    View loadingLayout;
    View stateLayout;
    ImageView loadingImg;
    Context mContext;
    private OnRetryListener mOnRetryListener;
    /**
     * Starts at finish, so isLoading stays false until setState receives STATE_CODE_LOADING,
     * whatever the view currently shows.
     */
    private int loadingState = STATE_CODE_FINISH;
    /**
     * Animated image from the app assets; init requests it into loadingImg once per construction.
     */
    String loadingUrl ="file:///android_asset/loading.gif";

    public interface OnRetryListener {
        void OnRetry();
    }

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated without a parent and then added as the single child, so it takes this layout's
        // default layout params.
        mContainer = View.inflate(mContext, R.layout.loading_view, null);
        stateLayout = mContainer.findViewById(R.id.lv_state_ayout);
        loadingLayout = mContainer.findViewById(R.id.lv_loading_layout);
        state = (ImageView) mContainer.findViewById(R.id.lv_state);
        tip = (TextView) mContainer.findViewById(R.id.lv_tip);
        btn = (Button) mContainer.findViewById(R.id.lv_btn);
        loadingImg = (ImageView) mContainer.findViewById(R.id.loading_img);
        addView(mContainer);
        // swallow clicks so they don't reach views underneath
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The image is requested only here; setState afterwards just toggles the visibility of the
        // layout that holds it.
        GlideImageLoader.getInstance().loadImage(mContext,loadingImg,loadingUrl,true);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener){
        mOnRetryListener=onRetryListener;
    }


    public boolean isLoading() {
        return loadingState == STATE_CODE_LOADING;
    }

    @UiThread
    public void setState(int code) {
        loadingState = code;
        switch (code) {
            case STATE_CODE_LOADING:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.transparent);
                loadingLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
                break;
            case STATE_CODE_NET_ERROR:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.common_bg);
                loadingLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.common_loading_error);
                tip.setText(R.string.common_loading_error);
                btn.setText(R.string.common_loading_refresh);
                btn.setVisibility(VISIBLE);
                // A new listener object is attached on each call. A click with no retry listener
                // set does nothing.
                btn.setOnClickListener(new InnerOnRetryClickListener());
                break;
            case STATE_CODE_EMPTY:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.common_bg);
                loadingLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.common_loading_no_content);
                tip.setText(R.string.common_loading_empty);
                // Of the empty states, only this one shows a button. It leads to the
                // recommendation list through CommonLib.callBack and does nothing when that is
                // null.
                btn.setText(R.string.go_to_recommend);
                btn.setVisibility(VISIBLE);
                btn.setOnClickListener(new InnerOnEmptyClickListener());
                break;
            case STATE_CODE_FINISH:
                // Only the outer visibility changes here, so the inner layouts keep whatever the
                // previous state set.
                setVisibility(View.GONE);
                break;
            case STATE_CODE_EMPTY_FOR_LETTER:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.common_bg);
                loadingLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.icon_no_recently_chat);
                tip.setText(R.string.unmanned_send_message);
                // The button is hidden but still gets the recommendation listener. Its text stays
                // as set by whichever state last changed it.
                btn.setVisibility(GONE);
                btn.setOnClickListener(new InnerOnEmptyClickListener());
                break;
            case STATE_CODE_EMPTY_FOR_GOLD_MEMBER:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.common_bg);
                loadingLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.common_loading_no_content);
                tip.setText(R.string.common_loading_empty);
                // Unlike the letter and comment cases, no listener is assigned here, so the hidden
                // button keeps any listener left from an earlier state.
                btn.setVisibility(GONE);
                break;
            case STATE_CODE_EMPTY_FOR_COMMENT:
                setVisibility(View.VISIBLE);
                setBackgroundResource(R.color.common_bg);
                loadingLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.icon_no_comment);
                tip.setText(R.string.unmanned_comment);
                btn.setVisibility(GONE);
                btn.setOnClickListener(new InnerOnEmptyClickListener());
                break;
        }
    }

    /**
     * The retry listener is looked up at click time, so one set after the error state is shown is
     * still used.
     */
    private class InnerOnRetryClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (mOnRetryListener != null) {
                mOnRetryListener.OnRetry();
            }
        }
    }

    /**
     * CommonLib.callBack is read at click time, so the callback may be registered after this view
     * is built.
     */
    private class InnerOnEmptyClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (CommonLib.callBack != null)
                CommonLib.callBack.jumpToRecommendList(getContext());
        }
    }

}
