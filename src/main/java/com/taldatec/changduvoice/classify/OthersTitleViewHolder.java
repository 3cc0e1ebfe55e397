/*
 * Holds the title row shown above the other categories; setVisibility only switches the view's
 * visibility and leaves its layout size alone.
 */
package com.taldatec.changduvoice.classify;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OthersTitleViewHolder extends  RecyclerView.ViewHolder {
    View itemView;
    public OthersTitleViewHolder(View view) {
        super(view);
        itemView=view;

    }
    public void setVisibility(int isVisibility){
        itemView.setVisibility(isVisibility);
    }
}
