/*
 * Shows the clock, reading percentage and battery gauge as a standalone view. It holds the
 * formatted strings and the battery fraction in fields and hands them, with its own width, height
 * and padding, to StateBannerHelper's explicit draw methods on each onDraw. Each setter updates a
 * field and calls invalidate, so the next frame redraws. Drawing here skips the paging-mode check
 * and uses a zero vertical offset.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Pad;
import com.tormelin.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateBannerView extends View
{
    private Paint paint;
    private String time;
    private String percent;
    private float battery;
    private float resWidth;
    private float resHeight;
    
    /**
     * Taken from the view's padding once at construction, so later padding changes do not affect
     * drawing. measureHeight reads the padding fresh each time.
     */
    private Pad pad;
    
    public StateBannerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        pad = new Pad(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        init();
    }
    
    public StateBannerView(Context context)
    {
        this(context, null);
    }
    
    public StateBannerView(Context context, AttributeSet attrs)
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
        resWidth = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP,
                17);
        // Gauge body of 17 by 9 dip, which is also used by measureHeight so the view is at least
        // tall enough for the gauge.
        resHeight = Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        // Starts with the current time, "0.0%" and an empty gauge, so the first draw has non-null
        // strings.
        setToNow();
        setPercent(0);
        setBattery(0);
    }
    
    public void setToNow()
    {
        // The time changes only when this is called again. The pattern gives a 24-hour hour and
        // minute.
        SimpleDateFormat text = new SimpleDateFormat("HH:mm");
        time = text.format(new Date());
        invalidate();
    }
    
    public void setPercent(float value)
    {
        // value is a 0..1 fraction shown with one decimal. 0.1234 becomes 12.34, which rounds
        // half-even to "12.3%".
        DecimalFormat formater = new DecimalFormat("###0.0");
        percent = formater.format(value * 100);
        percent = percent + "%";
        invalidate();
    }
    
    public void setBattery(float battery)
    {
        this.battery = battery;
        invalidate();
    }
    
    public float getBattery()
    {
        return battery;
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
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        int viewWidth = getWidth();
        int height = getHeight();
        
        // All three draws share one paint and each leaves it at left alignment and alpha 125. The
        // explicit forms never set the colour, so the colour stays whatever setColor chose.
        StateBannerHelper.drawTime(canvas, paint, height, pad, time, 0);
        
        StateBannerHelper.drawPercent(canvas, paint, viewWidth, height, pad, percent, 0);
        
        StateBannerHelper.drawBattery(canvas, paint, viewWidth, height, pad, resWidth,
                resHeight, battery, 0);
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
        return StateBannerHelper.measureHeight(measureSpec, paint, pad, resHeight);
    }
}
