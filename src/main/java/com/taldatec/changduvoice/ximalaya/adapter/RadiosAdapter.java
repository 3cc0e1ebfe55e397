/*
 * Lists live radios and plays or pauses one through the shared VoiceManager when its row or switch
 * icon is tapped. The constructor registers a play-state listener keyed by this class's name and
 * the tag name. Each of its four callbacks redraws every row, so the highlight follows playback.
 * bindHolder highlights a row only when the current VoiceData has play type 1, its book id equals
 * the radio's dataId as a string, and the manager is playing. togglePlay first logs an analytics
 * event, then either toggles the radio already loaded or builds a new VoiceData and starts it
 * through VoiceBusiness.
 */
package com.taldatec.changduvoice.ximalaya.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Radio> mRadioList = new ArrayList<>();
    /**
     * Used both as the analytics value and as part of the key the play-state listener is
     * registered under.
     */
    private String mTagName;
    /**
     * Compared with the lmly_type string to choose which analytics event togglePlay sends.
     */
    private String mFrom;

    public RadiosAdapter(Context context, String tagName, String from) {
        this.mContext = context;
        mTagName = tagName;
        mFrom = from;
        // Registered once when the adapter is built, so rows restyle whenever the manager's play
        // state changes, not only after taps in this list.
        OnPlayStateChangeListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadiosViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_radios_list, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RadiosViewHolder) holder).bindHolder(position);
    }

    private void togglePlay(Radio radio) {
        Map<String, String> data = new HashMap<String, String>();
        // When the adapter was opened from the lmly_type source, a type-play event is sent with
        // the tag under "TypePlay". Otherwise a content-play event is sent with the tag under
        // "CategoryPlay".
        if (TextUtils.equals(mFrom, mContext.getString(R.string.lmly_type))) {
            data.put("TypePlay", mTagName);
            UmengEvent.onEvent(mContext, ActionEvent.RADIO_TYPE_PLAY, data);
        } else {
            data.put("CategoryPlay", mTagName);
            UmengEvent.onEvent(mContext, ActionEvent.RADIO_CONTENT_PLAY, data);
        }

        VoiceData mVoiceData = VoiceManager.getInstance().getCurrentVoiceData();
        // Play type 1 marks radio playback here, and a match needs both that type and the string
        // id. For example, a radio with dataId 123 matches book id "123".
        if (mVoiceData != null && mVoiceData.getPlayType() == 1
                && TextUtils.equals(mVoiceData.getBookId(), String.valueOf(radio.getDataId()))) {
            // Tapping the radio that is already loaded pauses or resumes it instead of starting it
            // again.
            if (VoiceManager.getInstance().isPlaying()) {
                VoiceManager.getInstance().pause();
            } else {
                VoiceManager.getInstance().play();
            }
        } else {
            VoiceData voiceData = new VoiceData();
            // This string form of dataId is what togglePlay and bindHolder later compare against to
            // recognise the current radio.
            voiceData.setBookId(String.valueOf(radio.getDataId()));
            voiceData.setBookName(radio.getRadioName());
            voiceData.setCover(radio.getCoverUrlSmall());
            voiceData.setVoice_name(radio.getProgramName());
            voiceData.setVoice_url(radio.getRate64AacUrl());
            // The schedule id is stored as the voice index, in string form like the book id.
            voiceData.setVoice_index(String.valueOf(radio.getScheduleID()));
            // Type 1 is the value that bindHolder and the matching above check to recognise radio
            // playback.
            voiceData.setPlayType(1);
            // No redraw is triggered here; rows restyle when the listener reports the new play
            // state.
            VoiceBusiness.playVoice(voiceData);
        }
    }

    private void OnPlayStateChangeListener() {
        VoiceManager.getInstance().addOnPlayStateChangeListener(RadiosAdapter.class.getName(), mTagName,
                new VoicePlayer.OnPlayStateChangeListener() {

                    @Override
                    public void onPlaying() {
                        // The whole list is redrawn because both the previously playing row and
                        // the new one need restyling, and their positions are not tracked.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onPause() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        notifyDataSetChanged();
                    }
                });
    }

    public void addAll(List<Radio> list) {
        // Null or empty input is ignored, so a load that returns nothing keeps the current rows
        // instead of clearing them.
        if (list != null && list.size() > 0) {
            mRadioList.clear();
            notifyDataSetChanged();
            mRadioList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addMore(List<Radio> list) {
        if (list != null && list.size() > 0) {
            // Appends after the existing rows, with the same guard against null or empty input.
            mRadioList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    class RadiosViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRadio;
        ImageView ivRadioCover;
        TextView tvRadioName;
        TextView tvProgramName;
        TextView tvRadioPlayCount;
        TextView radio_play_divider;
        ImageView ivSwich;

        public RadiosViewHolder(View itemView) {
            super(itemView);
            llRadio = (LinearLayout) itemView.findViewById(R.id.ll_radio);
            ivRadioCover = (ImageView) itemView.findViewById(R.id.iv_radio_cover);
            tvRadioName = (TextView) itemView.findViewById(R.id.tv_radio_name);
            tvProgramName = (TextView) itemView.findViewById(R.id.tv_program_name);
            tvRadioPlayCount = (TextView) itemView.findViewById(R.id.tv_radio_play_count);
            ivSwich = (ImageView) itemView.findViewById(R.id.iv_swich);
            radio_play_divider = (TextView) itemView.findViewById(R.id.radio_play_divider);
        }

        public void bindHolder(int position) {
            final Radio radio = mRadioList.get(position);
            // Binding is skipped for a null radio entry or a missing context.
            if (radio == null || mContext == null) {
                return;
            }
            GlideImageLoader.getInstance().loadImage(mContext, ivRadioCover, radio.getCoverUrlLarge(), R.drawable.icon_xmly_radio_default);
            tvRadioName.setText(radio.getRadioName());

            // TextUtils.isEmpty covers both null and empty names, and either one shows the
            // no_program text inside the radio_playing format.
            if (TextUtils.isEmpty(radio.getProgramName())) {
                tvProgramName.setText(mContext.getString(R.string.radio_playing, mContext.getString(R.string.no_program)));
            } else {
                tvProgramName.setText(mContext.getString(R.string.radio_playing, radio.getProgramName()));
            }

            tvRadioPlayCount.setText(StringUtil.formatCount(radio.getRadioPlayCount()));

            VoiceData currentVoiceData = VoiceManager.getInstance().getCurrentVoiceData();
            // Only a playing current radio gets the blue name, the play icon and a visible
            // divider. Every other case resets to a black name, the stop icon and an invisible
            // divider, which a recycled holder needs.
            if (currentVoiceData != null && currentVoiceData.getPlayType() == 1) {
                if (TextUtils.equals(currentVoiceData.getBookId(), String.valueOf(radio.getDataId()))) {
                    if (VoiceManager.getInstance().isPlaying()) {
                        tvRadioName.setTextColor(mContext.getResources().getColor(R.color.color_32a6ff));
                        ivSwich.setImageResource(R.drawable.icon_radio_paly);
                        radio_play_divider.setVisibility(View.VISIBLE);
                    } else {
                        tvRadioName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                        ivSwich.setImageResource(R.drawable.icon_radio_stop);
                        radio_play_divider.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tvRadioName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                    ivSwich.setImageResource(R.drawable.icon_radio_stop);
                    radio_play_divider.setVisibility(View.INVISIBLE);
                }
            } else {
                tvRadioName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                ivSwich.setImageResource(R.drawable.icon_radio_stop);
                radio_play_divider.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again at each bind so they capture this row's radio. The switch
            // icon and the whole row both run the same toggle.
            ivSwich.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlay(radio);
                }
            });

            llRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay(radio);
                }
            });

        }
    }

}
