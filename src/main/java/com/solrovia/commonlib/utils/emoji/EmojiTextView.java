/*
 * TextView that copies any non-empty text into a SpannableStringBuilder, covers its emoji codes
 * with image spans at the text size current when setText runs, and shows that copy; the caller's
 * CharSequence is left unchanged. Null or empty text passes straight through with its own buffer
 * type.
 */
package com.solrovia.commonlib.utils.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows the emoji codes in its text as their images.
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is replaced by SPANNABLE so the spans are kept; images keep
        // the size from this call even if the text size changes later.
        if (text != null && text.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiBusiness.addEmojis(getContext(), builder, (int) getTextSize());
            super.setText(builder, BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }
}
