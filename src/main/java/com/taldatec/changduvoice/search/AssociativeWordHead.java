/*
 * Holds the suggestion list's header row; it binds no data, so the inflated layout shows
 * unchanged.
 */
package com.taldatec.changduvoice.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AssociativeWordHead extends RecyclerView.ViewHolder {
    public AssociativeWordHead(View itemView) {
        super(itemView);
    }
}
