/*
 * Implements all three tag callbacks as empty methods, so a subclass overrides only the ones it
 * needs.
 */
package com.taldatec.changduvoice.search;

import co.lujun.androidtagview.TagView;

public class OnTagClickAdapter implements TagView.OnTagClickListener{
    @Override
    public void onTagClick(int position, String text) {

    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    @Override
    public void onTagCrossClick(int position) {

    }
}
