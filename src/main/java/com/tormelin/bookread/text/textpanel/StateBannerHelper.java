/*
 * Draws the reader's bottom status banner onto a Canvas: a clock at the left, a centred reading
 * percentage, and a battery gauge with its percentage at the right. It also measures the banner's
 * height. Each drawing method has two forms. The settings-driven form returns early unless paging
 * mode is 1, sets the paint to the settings text colour, and looks up width, height, padding and a
 * shared vertical offset before delegating. The explicit form takes all geometry as arguments, and
 * StateBannerView calls it directly with offset 0. The explicit forms set the caller's paint to
 * left alignment and alpha 125, and that change stays on the paint.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.view.Pad;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.text.DecimalFormat;

public class StateBannerHelper
{
    private StateBannerHelper()
    {
    }
    
    /**
     * Rounds the detail-height dimension to the nearest pixel by adding 0.5 before truncating, so
     * 23.6px becomes 24. When detail control is off, it returns 2 dip in paging mode 1 and 0 in
     * any other mode.
     */
    public static final int getStateBannerHeight()
    {
        if (SettingContent.getInstance().isReadDetailControl())
        {
            return (int) (ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        }
        else if (SettingContent.getInstance().getPageturningMode() == 1)
        {
            return Utils.dipDimensionInteger(2);
        }
        return 0;
    }
    
    /**
     * The result comes only from DisplayInfoHelper and is added to every baseline or top computed
     * by the settings-driven draws.
     */
    public static final int getyOffect(Canvas canvas)
    {
        return DisplayInfoHelper.getInstance().getDrawBottomInfoYoffset();
    }
    
    public static void drawTime(Canvas canvas, Paint paint, String time)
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
        // Paging mode is already known to be 1 here, so the height is either the detail height or
        // 2 dip. drawPercent and drawBattery instead always use the detail-height resource.
        int height = StateBannerHelper.getStateBannerHeight();
        Pad pad = StateBarHelper.createStateBannerLRPad();
        setAlphaStatu(paint);
        drawTime(canvas, paint, height, pad, time, getyOffect(canvas));
    }
    
    public static void drawTime(Canvas canvas, Paint paint, int height, Pad pad,
            String time, int offect)
    {
        if (canvas == null)
        {
            return;
        }
        if (paint == null)
        {
            return;
        }
        paint.setTextAlign(Paint.Align.LEFT);
        int left = pad != null ? pad.left : 0;
        int top = pad != null ? pad.top : 0;
        int bottom = pad != null ? pad.bottom : 0;
        // The clock's x position is fixed at TextDraw.PADDING_LEFT, so only the pad's top and
        // bottom move it.
        float x = TextDraw.PADDING_LEFT;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = -fm.ascent;
        // Centres the ascent inside the band left after removing top and bottom padding, then
        // lifts the baseline by the leading. For example, with height 40, top 4, bottom 4, ascent
        // 12 and leading 0: y = 4 + 12 + (40-4-4-12)/2 = 26.
        float y = top + (h + (height - top - bottom - h) / 2.0f) - fm.leading;
        y += offect;
        setAlphaStatu(paint);
        canvas.drawText(time, x, y, paint);
    }
    
    public static void drawPercent(Canvas canvas, Paint paint, String percent,
            boolean shouldOffset)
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
        // Narrows the width used for centring by the book box's left margin, as mapped by
        // getBookBoxRectLeft. With right-side control on, it also removes the box's right value.
        // This moves the centre point to the left.
        if (shouldOffset)
        {
            viewWidth = viewWidth - PageTurnHelper.getBookBoxRectLeft(PageTurnHelper
                    .getBookBoxRect().left);
            if (SettingContent.getInstance().isReadRightSideControl())
            {
                viewWidth = viewWidth - PageTurnHelper.getBookBoxRect().right;
            }
        }
        // Always uses the full detail-height resource, whatever getStateBannerHeight would return.
        int height = (int) (ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        Pad pad = StateBarHelper.createStateBannerLRPad();
        setAlphaStatu(paint);
        drawPercent(canvas, paint, viewWidth, height, pad, percent, getyOffect(canvas));
    }
    
    public static void drawPercent(Canvas canvas, Paint paint, int viewWidth,
            int height, Pad pad, String percent, int offect)
    {
        if (canvas == null)
        {
            return;
        }
        if (paint == null)
        {
            return;
        }
        
        paint.setTextAlign(Paint.Align.LEFT);
        int left = pad != null ? pad.left : 0;
        int top = pad != null ? pad.top : 0;
        int right = pad != null ? pad.right : 0;
        int bottom = pad != null ? pad.bottom : 0;
        float w = paint.measureText(percent);
        // Centres the measured text between the left and right padding. For example, width 400,
        // left 10, right 20 and text 50 give x = 10 + (400-10-20-50)/2 = 170.
        float x = left + ((viewWidth - left - right - w) / 2.0f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = -fm.ascent;
        float y = top + (h + (height - top - bottom - h) / 2.0f) - fm.leading;
        y += offect;
        setAlphaStatu(paint);
        canvas.drawText(percent, x, y, paint);
    }
    
    public static void drawBattery(Canvas canvas, Paint paint, float battery,
            boolean shouldOffset)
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
        int height = (int) (ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        Pad pad = StateBarHelper.createStateBannerLRPad();
        // Gauge body size of 17 by 9 dip, the same values StateBannerView uses for its own gauge.
        float resWidth = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP,
                17);
        float resHeight = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        drawBattery(canvas, paint, viewWidth, height, pad, resWidth, resHeight,
                battery, getyOffect(canvas));
    }
    
    public static void drawBattery(Canvas canvas, Paint paint, int viewWidth,
            int height, Pad pad, float resWidth, float resHeight, float batteryNum,
            int offect)
    {
        if (canvas == null)
        {
            return;
        }
        if (paint == null)
        {
            return;
        }
        
        paint.setTextAlign(Paint.Align.LEFT);
        setAlphaStatu(paint);
        int right = pad != null ? pad.right : 0;
        int top = pad != null ? pad.top : 0;
        int bottom = pad != null ? pad.bottom : 0;
        
        // batteryNum is a 0..1 fraction. DecimalFormat rounds half-even to a whole number, so
        // 0.456 becomes 45.6 and prints as "46%".
        String batteryValue = new DecimalFormat("###0").format(batteryNum * 100) + "%";
        // Every outline and fill rectangle below is shifted left by this text width, leaving room
        // for the label to sit just right of the gauge.
        float wc = paint.measureText(batteryValue);
        
        Rect viewRect = PageTurnHelper.getBookBoxRect();
        float x = 0;
        // In mode 1 the right inset subtracts the box's right value unless right-side control is
        // on. In other modes it subtracts left+right with right-side control, and otherwise
        // left+right-left, which reduces to just the right value.
        if (SettingContent.getInstance().getPageturningMode() == 1)
        {
            x = viewWidth - resWidth - Utils.dipDimensionFloat(2.8f)
                    - TextDraw.PADDING_RIGHT
                    - (!SettingContent.getInstance().isReadRightSideControl ? viewRect.right
                            : 0);
        }
        else
        {
            x = viewWidth - resWidth - Utils.dipDimensionFloat(2.8f)
                    - TextDraw.PADDING_RIGHT
                    - (SettingContent.getInstance().isReadRightSideControl ? (viewRect.left + viewRect.right)
                            : (viewRect.left + viewRect.right - viewRect.left));
        }
        // Top of the gauge: the gauge height is centred in the padded band, then moved down 2 dip.
        float y = top + ((height - top - bottom - resHeight) / 2.0f)
                + Utils.dipDimensionFloat(2);
        y += offect;
        // s is the 1 dip border thickness and w is the 4 dip height of the head drawn past the
        // right border.
        float s = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 1);
        float w = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 4);
        //battery head
        canvas.drawRect(x + resWidth - s - wc, y + (resHeight - w) / 2.0f, x + resWidth - wc, y
                + (resHeight - w) / 2.0f + w, paint);
        //left border
        canvas.drawRect(x - wc, y, x + s - wc, y + resHeight, paint);
        //top border
        canvas.drawRect(x - wc, y, x + resWidth - s - wc, y + s, paint);
        //right border
        canvas.drawRect(x + resWidth - s - s - wc, y, x + resWidth - s - s + s - wc, y
                + resHeight, paint);
        //bottom border
        canvas.drawRect(x - wc, y + resHeight - s, x + resWidth - s - wc, y
                + resHeight - s + s, paint);
        //inner battery
        float insetLeft = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        float insetTop = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        float insetRight = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2.5f);
        float insetBottom = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        // The fill is inset 1.5 dip on the left, top and bottom and 2.5 dip on the right. Its
        // width scales with batteryNum: 0 gives an empty rectangle, and 0.5 on a 17 dip body fills
        // half of the 13 dip inner width.
        float left2 = x + insetLeft;
        float top2 = y + insetTop;
        float right2 = left2 + (resWidth - insetLeft - insetRight) * batteryNum;
        float bottom2 = top2 + (resHeight - insetTop - insetBottom);
        
        // Uses the unshifted gauge edge, so the label ends near x + resWidth + 2 dip. Its baseline
        // sits 1 dip below the bottom of the fill.
        canvas.drawText(batteryValue, x + resWidth - wc + Utils.dipDimensionInteger(2),
                bottom2 + Utils.dipDimensionInteger(1), paint);
        // The fill gets the same leftward shift as the outline, applied only after the label
        // position has been taken from the unshifted values.
        right2 = right2 - wc;
        left2 = left2 - wc;
        canvas.drawRect(left2, top2, right2, bottom2, paint);
    }
    
    /**
     * A null paint gives 0. An EXACTLY spec returns its size. Otherwise the height is the padding
     * plus the larger of the full font height (bottom-top) and resHeight, rounded; AT_MOST then
     * clamps it. For example, pad 4+4 with a 14.3 font height gives 8+14 = 22, which becomes 20
     * under AT_MOST 20.
     */
    public static int measureHeight(int measureSpec, Paint paint, Pad pad, float resHeight)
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
                
                if (resHeight > realFontHeight)
                {
                    realFontHeight = resHeight;
                }
                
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
    
    /*
     * 修改顏色
     */
    public static void setAlphaStatu(Paint paint)
    {
        // 125 out of 255 is about half opacity. It overwrites any alpha the caller set and stays
        // on the paint for later draws.
        paint.setAlpha(125);
    }
}
