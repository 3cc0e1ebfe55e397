/*
 * EditText that reruns EmojiBusiness.addEmojis over its whole editable text after every change,
 * using the current text size in pixels, so codes that are typed, pasted or put in by
 * EmojiFragment.input show as images, and codes that are edited apart lose them.
 */
package com.solrovia.commonlib.utils.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows the emoji codes typed or inserted into it as their images.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The span pass is skipped whenever there is no editable text yet.
        if (getText() != null) {
            EmojiBusiness.addEmojis(getContext(), getText(), (int) getTextSize());
        }
    }
}
