/*
 * Draws the chapter-name header, with optional rule lines on either side of the name.
 * buildDrawChapterName first shortens the name with "..." to fit the padded width. The
 * settings-driven drawChapterName returns unless paging mode is 1, then sets colour, width
 * offsets, the chapter-name height resource and the panel pad before calling the explicit form.
 * StatePanelView calls the truncation and explicit draw directly. measureHeight sizes the panel
 * from font metrics and padding.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.view.Pad;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class StatePanelHelper
{
    private StatePanelHelper()
    {
    }
    
    /**
     * Returns the name unchanged when paint is null, the name is empty, or its width is strictly
     * below the padded width. Otherwise it keeps one character fewer than the first prefix whose
     * "..."-suffixed width reaches the limit. For example, if 8 characters plus "..." is the first
     * to reach it, 7 characters plus "..." are kept. If even "..." alone reaches the limit, the
     * result is just "...". If no prefix shorter than the full name reaches it, the name comes
     * back unchanged.
     */
    public static String buildDrawChapterName(Paint paint, int viewWidth, Pad pad,
            String chapterName)
    {
        if (paint == null || TextUtils.isEmpty(chapterName))
        {
            return chapterName;
        }
        
        int left = pad != null ? pad.left : 0;
        int right = pad != null ? pad.right : 0;
        float allowDrawWidth = viewWidth - left - right;
        float width = paint.measureText(chapterName);
        if (width < allowDrawWidth)
        {
            return chapterName;
        }
        
        int num = 0;
        int length = chapterName.length();
        for (int i = 0; i < length; i++)
        {
            String name = chapterName.substring(0, i) + "...";
            float wc = paint.measureText(name);
            if (wc >= allowDrawWidth)
            {
                num = i - 1;
                if (num >= 0)
                {
                    int end = num;
                    chapterName = chapterName.substring(0, end) + "...";
                    break;
                }
            }
        }
        
        return chapterName;
    }
    
    public static void drawChapterName(Canvas canvas, Paint paint, String chapterName,
            Paint linePaint)
    {
        // Same as the five-argument form with no width offset.
        drawChapterName(canvas, paint, chapterName, linePaint, false);
    }
    
    public static void drawChapterName(Canvas canvas, Paint paint, String chapterName,
            Paint linePaint, boolean shouldOffset)
    {
        if (canvas == null || paint == null)
        {
            return;
        }
        if (!StateBarHelper.checkPagingMode())
        {
            return;
        }
        
        paint.setColor(SettingContent.getInstance().getTextColor());
        
        int viewWidth = canvas.getWidth();
        if (shouldOffset)
        {
            viewWidth = viewWidth - PageTurnHelper.getBookBoxRectLeft(PageTurnHelper
                    .getBookBoxRect().left);
            if (SettingContent.getInstance().isReadRightSideControl())
            {
                viewWidth = viewWidth - PageTurnHelper.getBookBoxRect().right;
            }
        }
        // Rounded to the nearest pixel, then used as the band height in which the baseline is
        // centred.
        int height = (int) (ApplicationInit.baseContext.getResources()
                .getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
        Pad pad = StateBarHelper.createStatePanelLRPad();
        // Truncation uses the panel pad, whose left edge may already be reduced by the book box
        // left.
        String buildDrawCapterName = buildDrawChapterName(paint, viewWidth, pad, chapterName);
        drawChapterName(canvas, paint, viewWidth, height, pad, buildDrawCapterName,
                linePaint);
    }
    
    private static void setAlphaStatu(Paint paint)
    {
        // 125 out of 255 is about half opacity, and it stays on the caller's paint.
        paint.setAlpha(125);
    }
    
    public static void drawChapterName(Canvas canvas, Paint paint, int viewWidth,
            int height, Pad pad, String chapterName, Paint linePaint)
    {
        if (canvas == null || paint == null)
        {
            return;
        }
        // The explicit form does no truncation of its own. An empty name draws nothing, not even
        // rule lines.
        if (TextUtils.isEmpty(chapterName))
        {
            return;
        }
        
        setAlphaStatu(paint);
        int top = pad != null ? pad.top : 0;
        int bottom = pad != null ? pad.bottom : 0;
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = -fm.ascent;//baseline距离顶部的距离
        // Same centring as the banner: the ascent is centred inside the height minus top and
        // bottom padding, then lifted by the leading.
        float y = top + (h + (height - top - bottom - h) / 2.0f) - fm.leading;
        
        float x = 0;
        // Without a line paint, the name starts at PADDING_LEFT and no rules are drawn.
        if (null == linePaint)
        {
            x = TextDraw.PADDING_LEFT;
        }
        else
        {
            Rect drawViewRect = PageTurnHelper.getBookBoxRect();
            x = TextDraw.PADDING_LEFT;
            
            // With a line paint, the name moves 40 dip right. A leading rule runs from
            // PADDING_LEFT to 2 dip before the text, at mid-ascent height (y - h/2).
            x = x + Utils.dipDimensionFloat(40);
            canvas.drawLine(TextDraw.PADDING_LEFT, y - (h) / 2, x
                    - Utils.dipDimensionFloat(2), y - (h) / 2, linePaint);
            // A trailing rule starting 2 dip after the text is drawn only if the text plus padding
            // and box margins fit. Its end point depends on the branch. With right-side control in
            // mode 1 it ends at viewWidth - PADDING_RIGHT. With right-side control in other modes
            // it subtracts the box's left and right. Without right-side control it subtracts left
            // + (right - left), which is just right.
            if (SettingContent.getInstance().isReadRightSideControl)
            {
                if (SettingContent.getInstance().getPageturningMode() == 1)
                {
                    if (x + paint.measureText(chapterName) + TextDraw.PADDING_RIGHT
                            + drawViewRect.left + drawViewRect.right < viewWidth)
                    {
                        canvas.drawLine(
                                x + paint.measureText(chapterName)
                                        + Utils.dipDimensionFloat(2), y - (h) / 2,
                                viewWidth - TextDraw.PADDING_RIGHT, y - (h)
                                        / 2, linePaint);
                    }
                    else
                    {
                        // When the fit test fails, names longer than 20 characters are cut to 17
                        // characters plus "..." and get a trailing rule. Names of 20 or fewer
                        // characters get no trailing rule and are drawn in full.
                        if (chapterName.length() > 20)
                        {
                            chapterName = chapterName.substring(0, 17) + "...";
                            canvas.drawLine(x + paint.measureText(chapterName)
                                    + Utils.dipDimensionFloat(2),
                                    y - (h) / 2, viewWidth - TextDraw.PADDING_RIGHT
                                            - drawViewRect.left - drawViewRect.right, y
                                            - (h) / 2, linePaint);
                        }
                    }
                }
                else
                {
                    if (x + paint.measureText(chapterName) + TextDraw.PADDING_RIGHT
                            + drawViewRect.left + drawViewRect.right < viewWidth)
                    {
                        canvas.drawLine(
                                x + paint.measureText(chapterName)
                                        + Utils.dipDimensionFloat(2), y - (h) / 2,
                                viewWidth - TextDraw.PADDING_RIGHT - drawViewRect.left
                                        - drawViewRect.right, y - (h) / 2, linePaint);
                    }
                    else
                    {
                        if (chapterName.length() > 20)
                        {
                            chapterName = chapterName.substring(0, 17) + "...";
                            canvas.drawLine(x + paint.measureText(chapterName)
                                    + Utils.dipDimensionFloat(2),
                                    y - (h) / 2, viewWidth - TextDraw.PADDING_RIGHT
                                            - drawViewRect.left - drawViewRect.right, y
                                            - (h) / 2, linePaint);
                        }
                    }
                }
            }
            else
            {
                if (x + paint.measureText(chapterName) + TextDraw.PADDING_RIGHT
                        + drawViewRect.left < viewWidth)
                {
                    canvas.drawLine(
                            x + paint.measureText(chapterName)
                                    + Utils.dipDimensionFloat(2), y - (h) / 2,
                            viewWidth - TextDraw.PADDING_RIGHT - drawViewRect.left
                                    - (drawViewRect.right - drawViewRect.left),
                            y - (h) / 2, linePaint);
                }
                else
                {
                    if (chapterName.length() > 20)
                    {
                        chapterName = chapterName.substring(0, 17) + "...";
                        canvas.drawLine(x + paint.measureText(chapterName)
                                + Utils.dipDimensionFloat(2),
                                y - (h) / 2,
                                viewWidth - TextDraw.PADDING_RIGHT
                                        - drawViewRect.left
                                        - (drawViewRect.right - drawViewRect.left),
                                y - (h) / 2, linePaint);
                    }
                }
            }
        }
        
        // Draws the possibly cut name, which may differ from what buildDrawChapterName returned.
        canvas.drawText(chapterName, x, y, paint);
    }
    
    /**
     * Same sizing as the banner's measureHeight but without a gauge, so only the full font height
     * plus top and bottom padding counts. A null paint gives 0.
     */
    public static int measureHeight(int measureSpec, Paint paint, Pad pad)
    {
        int result = 0;
        
        if (paint != null)
        {
            int specMode = View.MeasureSpec.getMode(measureSpec);
            
            int height = 0;
            
            int specSize = View.MeasureSpec.getSize(measureSpec);
            
            if (specMode == View.MeasureSpec.EXACTLY)
            {
                height = specSize;
            }
            else
            {
                int top = pad != null ? pad.top : 0;
                int bottom = pad != null ? pad.bottom : 0;
                Paint.FontMetrics fm = paint.getFontMetrics();
                float realFontHeight = fm.bottom - fm.top;
                
                height = top + bottom + (int) (realFontHeight + 0.5f);
                
                if (specMode == View.MeasureSpec.AT_MOST)
                {
                    height = Math.min(height, specSize);
                }
            }
            
            result = height;
        }
        
        return result;
    }
    
}
