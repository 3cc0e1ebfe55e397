/*
 * Lists the clock choices from the clock_array string resource, one row per position, and a row's
 * position is the clock type passed to ClockManager. Each bind reads ClockManager's current type
 * to mark the chosen row and show its time view. A tap sets a new clock task, redraws every row
 * and posts a ClockStateChangeEvent.
 */
package com.taldatec.changduvoice.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.eventbus.ClockStateChangeEvent;
import com.solrovia.commonlib.voice.ClockManager;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;

import org.greenrobot.eventbus.EventBus;

public class ClockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String[] clockArray;

    public ClockAdapter(Context context) {
        this.mContext = context;
        // Loaded once; getItemCount and the row titles both come from this array, so positions
        // follow its order.
        clockArray = mContext.getResources().getStringArray(R.array.clock_array);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_clock_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindHolder(position);
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of failing.
        return clockArray == null ? 0 : clockArray.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout llClock;
        private View mark;
        private TextView tvTime;
        private TextView tvTitle;
        private View divider;
        /**
         * Stored at bind time so that a tap sends the position this view currently shows.
         */
        private int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            divider = itemView.findViewById(R.id.divider);
            llClock = (RelativeLayout) itemView.findViewById(R.id.ll_clock);
            mark = itemView.findViewById(R.id.mark);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            llClock.setOnClickListener(this);
        }

        public void bindHolder(int position) {
            // 播放类型为 1 时隐藏第二项
            boolean isLocal = false;
            // Only position 1 can be hidden, and its divider hides with it. Hidden rows still
            // count in getItemCount and are collapsed with GONE, so positions keep matching
            // clockArray.
            if (position == 1) {
                VoiceData currentVoiceData = VoiceManager.getInstance().getCurrentVoiceData();
                if (currentVoiceData != null && currentVoiceData.getPlayType() == 1) {
                    isLocal = true;
                }
            }
            if (isLocal) {
                llClock.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                llClock.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            mPosition = position;
            // Only the row matching ClockManager's clock type shows the mark and time, and its
            // time view is handed to ClockManager. Every other row hides both, which also clears
            // state left over from recycling.
            if (position == ClockManager.getInstance().getClockType()) {
                mark.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvTitle.setSelected(true);
                ClockManager.getInstance().setClockTextView(tvTime);
            } else {
                mark.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                tvTitle.setSelected(false);
            }
            tvTitle.setText(clockArray[position]);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_clock:
                    // Positions double as clock types. notifyDataSetChanged rebinds all rows, so
                    // the old mark clears and the new row's time view reaches ClockManager; the
                    // event then reports the change to other listeners.
                    ClockManager.getInstance().setClockTask(mPosition);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new ClockStateChangeEvent());
                    break;
            }
        }

        public void release() {
        }
    }
}
