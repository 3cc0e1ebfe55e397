/*
 * Renders a limited-time-free card: a title row, an hour:minute:second countdown, and a window of
 * up to three books taken from the card's list. setContentCard fills the views and, on the first
 * bind with a countdown value, loads the hours, minutes and seconds into mHour, mMin and mSecond
 * and starts MyThread. That thread sleeps one second at a time and posts a message to timeHandler,
 * which calls computeTime to count down one second and writes the padded values to the text views.
 * recovery stops the thread, and no countdown can start again until init makes a new thread.
 */
package com.taldatec.changduvoice.card.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.TimeUtils;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.Card;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.HashMap;
import java.util.Map;

public class TimeFreeHolder extends BaseCardHolder{


    private RelativeLayout rlTimeFree;
    private TextView tvHour,tvMinute,tvSecond,tvTitle,tvMore,tvLine;
    /**
     * Must be an Activity, since the constructor casts the context to one. It is used for
     * inflating, image loading, analytics and navigation.
     */
    private Activity mActivity;
    /**
     * The countdown state. The background thread reads these to decide when to stop, and only
     * handler-driven computeTime changes them.
     */
    private long mHour = 0l;// 时
    private long mMin = 0l;
    private long mSecond = 0l;// 秒
    private boolean isRunning = false;//防止重复开启线程
    /**
     * Created in init. A Thread can be started only once, so the check before start also tests
     * that it is not alive, and recovery sets it to null.
     */
    private MyThread myThread;

    public TimeFreeHolder(View itemView, int cardType,Context context) {
        super(itemView, cardType);
        mActivity = (Activity) context;
    }

    public static TimeFreeHolder createCardHolder(Context mContext, ViewGroup view, int cardType) {
        // Inflated against the parent for its layout params but not attached to it.
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.card_time_free_layout, view, false);
        return new TimeFreeHolder(itemView, cardType,mContext);
    }


    @Override
    public void init(View view) {
        // A fresh, unstarted thread is made here, so each call to init allows one more countdown.
        myThread = new MyThread();
        llCountDown = (LinearLayout) view.findViewById(R.id.ll_count_down);
        llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
        tvLine = (TextView)view.findViewById(R.id.tv_line);
        tvHour=(TextView)view.findViewById(R.id.tv_hour);
        tvMinute=(TextView)view.findViewById(R.id.tv_minute);
        tvSecond=(TextView)view.findViewById(R.id.tv_second);
        tvTitle=(TextView)view.findViewById(R.id.tv_title);
        tvMore=(TextView)view.findViewById(R.id.tv_more);
        rlTimeFree=(RelativeLayout)view.findViewById(R.id.rl_time_free);
    }

    /**
     * Declared after init but assigned inside it, like the other view fields.
     */
    private LinearLayout llCountDown;
    private LinearLayout llTitle;
    @Override
    public void setContentCard(Context context, final CardListData cardListData, int position) {
        // The bottom line starts hidden on each bind and is shown again only when this window
        // reaches the end of the list.
        tvLine.setVisibility(View.GONE);
        // Only the bind at position 0 shows the title row, so the header appears once across
        // consecutive windows.
        if(position!=0)
            llTitle.setVisibility(View.GONE);
        else
            llTitle.setVisibility(View.VISIBLE);
        if(cardListData != null){
            tvTitle.setText(StringUtil.nullToString(cardListData.getTitle()));
            tvMore.setVisibility(cardListData.isShowMore()?View.VISIBLE:View.GONE);
            tvMore.setText(StringUtil.nullToString(cardListData.getMoreText()));

            // The countdown is hidden only when the left-seconds string is empty (an empty string
            // is never equal to "0"). Any other value, "0" included, shows it.
            if (TextUtils.isEmpty(cardListData.getLeftSeconds()) && !TextUtils.equals("0", cardListData.getLeftSeconds())) {
                llCountDown.setVisibility(View.INVISIBLE);
            } else {
                llCountDown.setVisibility(View.VISIBLE);
                // The value is loaded and the thread started only once per thread. Later binds
                // leave the running countdown alone instead of resetting it.
                if(!isRunning && myThread != null && !myThread.isAlive()){

                    // secondToTime returns three strings that are used as hours, minutes and
                    // seconds, in that order. They are shown directly and also parsed into the
                    // counters.
                    String[] times = TimeUtils.secondToTime(Integer.valueOf(cardListData.getLeftSeconds()));
                    mHour = Long.valueOf(times[0]);
                    tvHour.setText(times[0]);
                    mMin = Long.valueOf(times[1]);
                    tvMinute.setText(times[1]);
                    mSecond = Long.valueOf(times[2]);
                    tvSecond.setText(times[2]);
                    myThread.start();
                    isRunning = true;

                }
            }

            if(cardListData.getData()!=null && cardListData.getData().size()>0){
                rlTimeFree.removeAllViews();
                // position is used as the starting index into the list, and the window holds up to
                // three entries. For example, with 5 entries and position 3, i takes 3 and 4, and
                // since 4 is the last index the bottom line is shown.
                for(int i=position;i<cardListData.getData().size() && i<position+3;i++){
                    if(i==cardListData.getData().size()-1)
                        tvLine.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    final Card timeFree=cardListData.getData().get(i);
                        // Slot number within the window: 0 is left-aligned, 1 centred and 2
                        // right-aligned.
                        switch (i-position){
                        case 0:
                            itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case 1:
                            itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            break;
                        case 2:
                            itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                    }
                        // Inflated with no parent, so the params built above are set before the
                        // view is added.
                        View itemView=mActivity.getLayoutInflater().inflate(R.layout.item_time_free_layout,null);
                        RelativeLayout rlPic=(RelativeLayout)itemView.findViewById(R.id.rl_pic);
                        ImageView ivBook = (ImageView)itemView.findViewById(R.id.iv_book);
                        ImageView ivBookType = (ImageView)itemView.findViewById(R.id.icon_booktype);
                        // With an empty image URL nothing is loaded and the freshly inflated view
                        // shows its layout's own image.
                        if(!TextUtils.isEmpty(timeFree.getImg()))
                            GlideImageLoader.getInstance().loadImage(mActivity, ivBook, timeFree.getImg(), R.drawable.default_list);
                        TextView tvName=(TextView)itemView.findViewById(R.id.tv_name);
                        tvName.setText(StringUtil.nullToString(timeFree.getName()));
                        if(timeFree.isReadBook()){
                            ivBookType.setVisibility(View.VISIBLE);
                        }else{
                            ivBookType.setVisibility(View.GONE);
                        }
                        rlPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("title", cardListData.getTitle());
                                UmengEvent.onEvent(mActivity, ActionEvent.TIME_FREE_CLICK_COUNT, map);
                                JumpUtil.jumpByParseUrl(mActivity,timeFree.getUrl());
                            }
                        });

                        itemView.setLayoutParams(itemParams);
                        rlTimeFree.addView(itemView);
                }
            }

            // Set on every non-null bind, it opens the card's more URL after recording the
            // TIME_FREE_MORE event.
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", cardListData.getTitle());
                    UmengEvent.onEvent(mActivity, ActionEvent.TIME_FREE_MORE, map);
                    JumpUtil.jumpByParseUrl(mActivity,cardListData.getMoreUrl());
                }
            });
        }
    }
    /**
     * Ticks once a second on its own thread and posts to timeHandler, which changes the counters
     * and the views on the handler's looper.
     */
    class MyThread extends Thread {

        /**
         * Cleared by recovery. Together with interrupt, this lets the loop end even while it is
         * sleeping.
         */
        boolean isRun = true;

        @Override
        public void run() {
            while (isRun) {
                try {
                    // tick once per second until the countdown reaches zero
                    Thread.sleep(1000);
                    // The message is obtained before the zero check, so on the last pass it is
                    // made but never sent.
                    Message message = Message.obtain();
                    message.what = 1;
                    // The thread stops by itself once the counters reach 0:00:00. That check runs
                    // after each one-second sleep, so the value 00:00:00 is shown for a full tick
                    // before the loop ends.
                    if (mHour == 0 && mMin == 0
                            && mSecond == 0) {

                        break;
                    }
                    // An interrupt during sleep is caught below, and the loop then checks isRun
                    // again, which recovery has already set to false.
                    timeHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // handler to refresh UI
    private Handler timeHandler = new Handler() {
        // The no-argument Handler is bound to the Looper of the thread that constructs the holder,
        // and that is where these UI updates run.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The counters are decremented first, so the text shows the value after this tick.
                computeTime();
                // Each field is padded to two digits: 0 shows "00", 7 shows "07", and 12 or more
                // is shown as it is.
                if (mHour < 10)
                    if (mHour == 0) {
                        tvHour.setText("00");
                    } else {
                        tvHour.setText("0" + mHour);
                    }
                else {
                    tvHour.setText(String.valueOf(mHour));
                }
                if (mMin < 10)
                    if (mMin == 0) {
                        tvMinute.setText("00");
                    } else {
                        tvMinute.setText("0" + mMin);
                    }
                else {
                    tvMinute.setText(String.valueOf(mMin));
                }
                if (mSecond < 10)
                    if (mSecond == 0) {
                        tvSecond.setText("00");
                    } else {
                        tvSecond.setText("0" + mSecond);
                    }
                else {
                    tvSecond.setText(String.valueOf(mSecond));
                }

            }
        }
    };

    /**
     * Counts down one second with borrow. For example, 1:00:00 becomes 1:00:-1, then the seconds
     * reset to 59 and the minutes become -1, then the minutes reset to 59 and the hours drop to 0,
     * giving 0:59:59.
     */
    private void computeTime() {
        // At zero the counters stay put, so a message that arrives late cannot take the time
        // negative.
        if (mHour <= 0 && mMin <= 0 && mSecond <= 0) {
            return;
        }
        mSecond--;
        if (mSecond < 0) {

            mMin--;
            mSecond = 59;
            if (mMin < 0) {

                mMin = 59;
                mHour--;
            }
        }

    }

    /**
     * release does nothing. Stopping the countdown thread is done only by recovery.
     */
    @Override
    public void release() {

    }

    /**
     * After this, myThread is null, so the start check in setContentCard fails until init creates
     * a new thread.
     */
    public void recovery(){
        if(myThread!=null){
            myThread.isRun = false;
            myThread.interrupt();
            myThread = null;
            isRunning = false;
        }
    }

}
