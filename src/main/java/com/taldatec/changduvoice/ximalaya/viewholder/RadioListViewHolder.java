/*
 * Binds one row of a radio list made of a "recently played" section followed by a "rank" section,
 * split by recentlyNum. bindView fills the row from the shared radio list, highlights it when
 * VoiceManager is playing that radio, and shows a section header on the first row of each section.
 * Tapping the row or its switch icon records an ActionEvent for the section and then either pauses
 * or resumes the current radio, or starts the tapped one through VoiceBusiness.
 */
package com.taldatec.changduvoice.ximalaya.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioListViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private LinearLayout radio_top_layout;
    private TextView radioTypeTv;
    private LinearLayout llRadio;
    private ImageView ivRadioCover;
    private TextView tvRadioName;
    private TextView tvProgramName;
    private TextView tvRadioPlayCount;
    private ImageView ivSwich;
    private TextView divider;
    private TextView radio_play_divider;
    /**
     * The constructor replaces this default with the caller's list reference, and bindView reads
     * rows from it by adapter position.
     */
    private List<Radio> mRadioList = new ArrayList<>();
    /**
     * Positions 0 to recentlyNum - 1 belong to the recently-played section, and positions from
     * recentlyNum onward belong to the rank section.
     */
    private int recentlyNum = 0;

    public RadioListViewHolder(View itemView, Context context, List<Radio> mRadioList, int recentlyNum) {
        super(itemView);
        this.mContext = context;
        this.mRadioList = mRadioList;
        this.recentlyNum = recentlyNum;

        initView();
    }

    private void initView() {
        radio_top_layout = itemView.findViewById(R.id.radio_top_layout);
        radioTypeTv = itemView.findViewById(R.id.radio_type_tv);
        llRadio = itemView.findViewById(R.id.ll_radio);
        ivRadioCover = itemView.findViewById(R.id.iv_radio_cover);
        tvRadioName = itemView.findViewById(R.id.tv_radio_name);
        tvProgramName = itemView.findViewById(R.id.tv_program_name);
        tvRadioPlayCount = itemView.findViewById(R.id.tv_radio_play_count);
        ivSwich = itemView.findViewById(R.id.iv_swich);
        divider = itemView.findViewById(R.id.divider);
        radio_play_divider = itemView.findViewById(R.id.radio_play_divider);

    }

    /**
     * The position must be a valid index into mRadioList, because get throws otherwise. It also
     * decides the section header, the divider and the event recorded on click.
     */
    public void bindView(final int position) {
        final Radio radio = mRadioList.get(position);
        if (radio != null && mContext != null) {
            // The default radio icon is shown until the large cover loads.
            GlideImageLoader.getInstance().loadImage(mContext, ivRadioCover, radio.getCoverUrlLarge(), R.drawable.icon_xmly_radio_default);
            tvRadioName.setText(radio.getRadioName());
            // With no program name, the "playing" template is filled with the no-program string
            // instead of being left blank.
            if (TextUtils.isEmpty(radio.getProgramName())) {
                tvProgramName.setText(mContext.getString(R.string.radio_playing, mContext.getString(R.string.no_program)));
            } else {
                tvProgramName.setText(mContext.getString(R.string.radio_playing, radio.getProgramName()));
            }
            tvRadioPlayCount.setText(StringUtil.formatCount(radio.getRadioPlayCount()));

            // Play type 1 is what togglePlay sets for radios. A row is highlighted only when the
            // current data is this radio and it is playing.
            VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
            if (voiceData != null && voiceData.getPlayType() == 1) {
                // The book id holds the radio's data id as a string, matching what togglePlay stores.
                if (TextUtils.equals(voiceData.getBookId(), String.valueOf(radio.getDataId())) && VoiceManager.getInstance().isPlaying()) {
                    tvRadioName.setTextColor(mContext.getResources().getColor(R.color.color_32a6ff));
                    ivSwich.setImageResource(R.drawable.icon_radio_paly);
                    radio_play_divider.setVisibility(View.VISIBLE);
                } else {
                    tvRadioName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                    ivSwich.setImageResource(R.drawable.icon_radio_stop);
                    radio_play_divider.setVisibility(View.INVISIBLE);
                }
            } else {
                // Reached when nothing is loaded or the current item is not a radio (play type
                // other than 1), so the row gets the idle style.
                tvRadioName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                ivSwich.setImageResource(R.drawable.icon_radio_stop);
                radio_play_divider.setVisibility(View.INVISIBLE);
            }

            // Both listeners are set again on every bind so that the captured radio and position
            // match the row being shown.
            ivSwich.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // recentlyNum is read when the tap happens. For example, with recentlyNum 3,
                    // position 2 records BROADCAST_LATELY and position 3 records BROADCAST_RANK.
                    UmengEvent.onEvent(mContext, position < recentlyNum ? ActionEvent.BROADCAST_LATELY : ActionEvent.BROADCAST_RANK);
                    togglePlay(radio);
                }
            });
            llRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, position < recentlyNum ? ActionEvent.BROADCAST_LATELY : ActionEvent.BROADCAST_RANK);
                    togglePlay(radio);
                }
            });
        }
        // Reset on every bind because a recycled view may still have the divider hidden from an
        // earlier position.
        divider.setVisibility(View.VISIBLE);

        // Example with recentlyNum 3: position 0 shows the "recently" header, position 3 shows the
        // "rank" header, position 2 hides its divider as the last recent row, and positions 1, 2
        // and 4 onward show no header.
        if (recentlyNum > 0) {
            if (position == 0) {
                radio_top_layout.setVisibility(View.VISIBLE);
                radioTypeTv.setText(mContext.getResources().getString(R.string.radio_recently));
            } else if (position == recentlyNum) {
                radio_top_layout.setVisibility(View.VISIBLE);
                radioTypeTv.setText(mContext.getResources().getString(R.string.radio_rank));
            } else {
                radio_top_layout.setVisibility(View.GONE);
            }
            if (position == recentlyNum - 1) {
                divider.setVisibility(View.GONE);
            }
        } else {
            // When there are no recent rows, only position 0 gets the "rank" header.
            if (position == recentlyNum) {
                radio_top_layout.setVisibility(View.VISIBLE);
                radioTypeTv.setText(mContext.getResources().getString(R.string.radio_rank));
            } else {
                radio_top_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping the radio that is already loaded toggles pause and resume. Any other radio replaces
     * the current item with a new VoiceData.
     */
    private void togglePlay(Radio radio) {
        VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
        if (voiceData != null && voiceData.getPlayType() == 1 && TextUtils.equals(voiceData.getBookId(), String.valueOf(radio.getDataId()))) {
            if (VoiceManager.getInstance().isPlaying()) {
                VoiceManager.getInstance().pause();
            } else {
                VoiceManager.getInstance().play();
            }
        } else {
            // The new item takes the radio's small cover, its 64 kbps AAC stream URL and its
            // schedule id as the voice index.
            VoiceData data = new VoiceData();
            data.setBookId(String.valueOf(radio.getDataId()));
            data.setBookName(radio.getRadioName());
            data.setCover(radio.getCoverUrlSmall());
            data.setVoice_name(radio.getProgramName());
            data.setVoice_url(radio.getRate64AacUrl());
            data.setVoice_index(String.valueOf(radio.getScheduleID()));
            // Play type 1 and a book id made from the data id are what bindView and the branch
            // above use to recognise this radio later.
            data.setPlayType(1);
            VoiceBusiness.playVoice(data);
        }
    }

    /**
     * Changes only later binds and clicks. Rows that are already bound keep their headers and
     * dividers until they are bound again.
     */
    public void setRecentlyNum(int recentlyNum) {
        this.recentlyNum = recentlyNum;
    }
}
