/*
 * TextView with two helpers over its current Layout. getCharNum turns a line index into the number
 * of characters up to the end of that line. getLineNum finds the last line that fits in the view's
 * height.
 */
package com.solrovia.commonlib.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadTextView extends TextView {

    public ReadTextView(Context context) {
        super(context);
    }

    public ReadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 返回前N行一共有多少个字符。
     *
     * @param lineNum 第几行，从0开始
     * @return 返回到这行末尾为止的字符数
     */
    public int getCharNum(int lineNum) {
        Layout layout = getLayout();
        // The view must already be laid out. getLineEnd gives the offset just past the line, which
        // equals the character count from the start of the text.
        return layout.getLineEnd(lineNum);
    }

    /**
     * 根据控件高度返回控件内最后一行文字是第几行。
     *
     * @return 返回控件内最后一行文字是第几行，从0开始。
     */
    public int getLineNum() {
        Layout layout = getLayout();
        int textViewHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - this.getLineHeight();

        if (layout != null) {
            return layout.getLineForVertical(textViewHeight);
        }
        // Before layout there is no Layout object, so 0 is returned.
        return 0;
    }
}
