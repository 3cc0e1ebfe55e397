/*
 * Load-more footer at the end of the card list, made of a spinning progress image and a status
 * text. init remembers the layout's initial text as the loading text and starts the spin.
 * setContentCard switches between the loading state and the end-of-list state according to
 * isFootNoMore.
 */
package com.taldatec.changduvoice.card.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.CardListData;

public class FootHolder extends BaseCardHolder {

    TextView footTV;
    View footView;
    ImageView foot_progress;
    private CharSequence loadingText;

    public static FootHolder createCardHolder(Context context, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false);
        return new FootHolder(view, type);
    }

    public FootHolder(View itemView, int type) {
        super(itemView, type);

    }

    @Override
    public void init(View itemView) {
        footView = itemView.findViewById(R.id.foot_layout);
        this.footTV = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
        this.foot_progress = (ImageView) itemView.findViewById(R.id.foot_progress);
        // Captured before any change, so the loading text can be restored after the end text has
        // been shown.
        loadingText = footTV.getText();
        startAnimate();
    }

    public void setContentCard(Context context, CardListData card,
                               int position) {
        // A null card keeps the current state.
        if(card != null){
            // setContentCard restarts the spinner and loading text while more items remain.
            if(card.isFootNoMore()){
                // The image is hidden as well as its animation stopped; INVISIBLE keeps its space
                // in the footer.
                clearAnimate();
                footTV.setText(R.string.pull_to_load_more_end);
            } else {
                // Visibility has to be restored here because clearAnimate hid the image.
                foot_progress.setVisibility(View.VISIBLE);
                startAnimate();
                footTV.setText(loadingText);
            }
        }
    }

    /**
     * Loads the animation anew on each call and forces a linear interpolator, so the spin runs at
     * constant speed.
     */
    private void startAnimate(){
        Animation footer_progress_loading_ainm = AnimationUtils
                .loadAnimation(foot_progress.getContext(),
                        R.anim.footer_progress_loading_anim);
        footer_progress_loading_ainm.setInterpolator(new LinearInterpolator());
        foot_progress.startAnimation(footer_progress_loading_ainm);
    }
    private void clearAnimate(){
        if(foot_progress != null){
            foot_progress.setVisibility(View.INVISIBLE);
            foot_progress.clearAnimation();
        }
    }

    @Override
    public void release() {

    }


}
