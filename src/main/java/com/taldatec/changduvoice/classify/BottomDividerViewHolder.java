/*
 * Plain holder for the spacer row that ClassifyAdapter puts at the last position; it binds no
 * data.
 */
package com.taldatec.changduvoice.classify;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomDividerViewHolder extends  RecyclerView.ViewHolder {
    public BottomDividerViewHolder(View itemView) {
        super(itemView);
    }
}
