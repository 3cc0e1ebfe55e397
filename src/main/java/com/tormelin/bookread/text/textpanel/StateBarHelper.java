/*
 * Builds the paints and padding shared by the status banner and the chapter-name panel, taking
 * colours from the settings singleton and sizes from the app context's dimension resources.
 * checkPagingMode is the gate every settings-driven draw tests, so those draws happen only in
 * paging mode 1. The LR pad variants shift the left edge by the book box's left value and widen
 * the right edge by 4 dip.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.view.Pad;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class StateBarHelper
{
    public static boolean checkPagingMode()
    {
        return SettingContent.getInstance().getPageturningMode() == 1;
    }
    
    public static Paint createStateBarPaint()
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(SettingContent.getInstance().getTextColor());
        float textSize = ApplicationInit.baseContext.getResources().getDimension(
                R.dimen.read_ui_real_textsize);
        paint.setTextSize(textSize);
        return paint;
    }
    
    public static Paint createStateBarLinePaint()
    {
        Paint paint = new Paint();
        paint.setColor(SettingContent.getInstance().getTitleLineColor());
        return paint;
    }
    
    public static Pad createStateBannerPad()
    {
        // Dimensions are rounded to the nearest pixel by adding 0.5 before truncating. The same
        // value is used for left and right, and another for top and bottom.
        int padLr = (int) (ApplicationInit.baseContext.getResources().getDimension(
                R.dimen.read_ui_real_padding_lr) + 0.5f);
        int padTb = (int) (ApplicationInit.baseContext.getResources().getDimension(
                R.dimen.read_ui_real_read_detail_padding_tb) + 0.5f);
        return new Pad(padLr, padTb, padLr, padTb);
    }
    
    public static Pad createStateBannerLRPad()
    {
        Pad pad = createStateBannerPad();
        // For example, padding 16 with a book box left of 6 gives a left pad of 10. A box left
        // larger than the padding makes the pad negative.
        pad.left = pad.left - PageTurnHelper.getBookBoxRect().left;
        pad.right = pad.right + Utils.dipDimensionInteger(4);
        return pad;
    }
    
    public static Pad createStatePanelPad()
    {
        int padLr = 0;
        int padTb = 0;
        // If resource lookup throws an Error, it is printed and both paddings stay 0 instead of
        // propagating.
        try
        {
            padLr = (int) (ApplicationInit.baseContext.getResources()
                    .getDimension(R.dimen.read_ui_real_padding_lr) + 0.5f);
            padTb = (int) (ApplicationInit.baseContext.getResources()
                    .getDimension(R.dimen.read_ui_real_chapter_name_padding_tb) + 0.5f);
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        // The bottom padding is always 0 for the panel.
        return new Pad(padLr, padTb, padLr, 0);
    }
    
    public static Pad createStatePanelLRPad()
    {
        Pad pad = createStatePanelPad();
        pad.left = pad.left - PageTurnHelper.getBookBoxRect().left;
        pad.right = pad.right + Utils.dipDimensionInteger(4);
        return pad;
    }
}
