/*
 * Holds the views of one playback control row (elapsed and total time, seek bar, play button, back
 * and forward buttons) in public fields for other code to update.
 */
package com.solrovia.commonlib.voice;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class VoiceHolder{
    public TextView playingTime;
    public TextView durationTime;
    public SeekBar seekBar;
    public View playingBtn;
    public ImageView ivBackPlay,ivForwardPlay;

    /**
     * The constructor takes the back button first and the forward button last, which is not the
     * order in which the fields are declared.
     */
    public VoiceHolder(ImageView ivBackPlay,TextView playingTime, TextView durationTime,
                       SeekBar seekBar, View playingBtn, ImageView ivForwardPlay) {
        this.playingTime = playingTime;
        this.durationTime = durationTime;
        this.seekBar = seekBar;
        this.playingBtn = playingBtn;
        this.ivBackPlay = ivBackPlay;
        this.ivForwardPlay = ivForwardPlay;
    }

}
