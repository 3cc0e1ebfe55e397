package com.taldatec.bridge.changdupay.widget;

import android.widget.EditText;

/**
 * Pairs an EditText with a callback that also reports the item's list position.
 */
public interface ITextChanged {

    /**
     * 需要监听的View，这里为EditView
     * @return
     */
    public EditText getEditView();
    /**
     * TextChange回调
     * @param view   即EditView
     * @param s   内容
     * @param position  所在位置
     */
    public void textChanged(EditText view, String s , int position);
}
