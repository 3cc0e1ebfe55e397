/*
 * Shows the chapter name as a standalone header, with its own text paint and a line paint for the
 * rules beside it. On each onDraw it truncates the stored name to the view width with
 * StatePanelHelper and passes it, with the view's size and construction-time padding, to the
 * explicit draw. That draw skips the paging-mode check. Colour, text size and line colour setters
 * change the paints and invalidate. Height comes from StatePanelHelper.measureHeight.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Pad;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class StatePanelView extends View
{
    private Paint paint;
    /**
     * Starts empty, so nothing is drawn until a non-empty name is set.
     */
    private String chapterName = "";
    private float percent;
    private Paint linePaint;
    
    private Pad pad;
    
    public StatePanelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Taken once from the view's padding and used for drawing. measureHeight reads the padding
        // fresh instead.
        pad = new Pad(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        init();
    }
    
    public StatePanelView(Context context)
    {
        this(context, null);
    }
    
    public StatePanelView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Utils.getRawSize(TypedValue.COMPLEX_UNIT_SP,
                10));
        
        linePaint = new Paint();
        // The line colour is read from settings only here. setLinePaintColor is the way to change
        // it later.
        linePaint.setColor(SettingContent.getInstance().getTitleLineColor());
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        int viewWidth = getWidth();
        int height = getHeight();
        
        // Truncation is repeated on every draw, so a width change shortens or restores the name
        // automatically.
        String buildDrawCapterName = StatePanelHelper.buildDrawChapterName(paint, viewWidth,
                pad, chapterName);
        
        StatePanelHelper.drawChapterName(canvas, paint, viewWidth, height, pad,
                buildDrawCapterName, linePaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
    
    private int measureWidth(int measureSpec)
    {
        return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
    }
    
    private int measureHeight(int measureSpec)
    {
        Pad pad = new Pad(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom());
        return StatePanelHelper.measureHeight(measureSpec, paint, pad);
    }
    
    public float getPercent()
    {
        return percent;
    }
    
    public void setPercent(float percent)
    {
        this.percent = percent;
        invalidate();
    }
    
    public String getChapterName()
    {
        return chapterName;
    }
    
    /**
     * Null or empty input is ignored and the previous name stays. No invalidate is called, so the
     * new name appears at the next redraw caused elsewhere.
     */
    public void setChapterName(String chapterName)
    {
        if (!TextUtils.isEmpty(chapterName))
        {
            this.chapterName = chapterName;
        }
    }
    
    public void setColor(int color)
    {
        this.paint.setColor(color);
        invalidate();
    }
    
    public void setTextSize(float textSize)
    {
        this.paint.setTextSize(textSize);
        invalidate();
    }
    
    public Paint getLinePaint()
    {
        // Returns the live paint, so changes made through it affect the next draw.
        return linePaint;
    }
    
    public void setLinePaintColor(int color)
    {
        this.linePaint.setColor(color);
        invalidate();
    }
}
