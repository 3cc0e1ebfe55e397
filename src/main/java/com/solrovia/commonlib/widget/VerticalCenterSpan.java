/*
 * ReplacementSpan that redraws its characters at a fixed text size. It shifts them so their
 * vertical center lines up with the center of the line, instead of sharing the surrounding
 * baseline. getSize and draw both use a copy of the line's paint with only the size changed, so
 * the measured width matches the drawn text.
 */
package com.solrovia.commonlib.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * 设置span内容的属性：SpannableString spanString = new SpannableString("¥人名币");
        VerticalCenterSpan span = new VerticalCenterSpan(150);
        spanString.setSpan(span, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //注意第一个参数，也就是content。每个字符都会占用一位。
 *
 */
public class VerticalCenterSpan extends ReplacementSpan {
    private int mFontSize;

    public VerticalCenterSpan(int fontSize) {
        mFontSize = fontSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        CharSequence subText = text.subSequence(start, end);      //需要显示特殊样式文字的部分，在这里分割出来，用于计算宽度，并在draw时显示。

        // The font metrics argument is left untouched, so the line height comes from the
        // surrounding text rather than from mFontSize.
        return (int) getCustomTextPaint(paint).measureText(subText.toString());
    }
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence subText = text.subSequence(start, end);      //需要显示特殊样式文字的部分，在这里分割出来，用于计算宽度，并在draw时显示。

        TextPaint customTextPaint = getCustomTextPaint(paint);
        final Paint.FontMetricsInt fmi = customTextPaint.getFontMetricsInt();
        // centerY is the middle of the span's glyph box: the baseline plus the average of ascent
        // and descent. Example: y 100, ascent -80 and descent 20 give 70. With top 40 and bottom
        // 120 the line center is 80 and transY is -10. The text is therefore drawn at baseline
        // 110, and its center lands on 80.
        int centerY = (fmi.descent + y + y + fmi.ascent) / 2;
        int transY = centerY - (top + bottom) / 2;

        canvas.drawText(subText.toString(), x, y - transY, customTextPaint);
    }

    private TextPaint getCustomTextPaint(Paint srcPaint) {
        // setTextSize takes pixels, so mFontSize is in pixels. Working on a copy leaves the
        // caller's paint unchanged.
        TextPaint paint = new TextPaint(srcPaint);                //引入一个新的画笔
        paint.setTextSize(mFontSize);
        return paint;
    }

}
