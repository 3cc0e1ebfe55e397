/*
 * ImageSpan subclass that passes drawable, source text and alignment straight to the superclass;
 * used for each emoticon span.
 */
package com.tormelin.chat.smiley;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SmileyImageSpan extends ImageSpan {


    public SmileyImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

}
