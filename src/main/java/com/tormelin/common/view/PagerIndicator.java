/*
 * Draws a page indicator: one dot per page with the current page highlighted, or a rounded
 * "current/total" text badge once the page count exceeds maxCount. Colors are read first from
 * plain XML attributes and then from styled attributes. initData then resets count, index, radius
 * and space to fixed dp values, so radius and space always end up at 2dp and 4dp. onLayout
 * recomputes maxCount from the width on each changed layout, replacing any value from setMaxCount.
 * Callers set the count, which does not redraw, and then the index, which does.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.util.Utils;

/**
 * 功能描述 翻页的圆圈点点
 */
public class PagerIndicator extends View
{
	/** 指示器显示在左边 */
	public final static int LEFT = 0;

	/** 指示器显示在中间 */
	public final static int CENTER = 1;

	/** 指示器显示在右边 */
	public final static int RIGHT = 2;

	private int count = 4;
	private int index;
	// 圆点颜色
	private int hintSelColor;
	private int hintUnSelColor;
	private int textColor;
	private int textBgColor;

	private float radius = 10;
	private float space = 10;
	private Paint paint;
	private int indicatorLocation = CENTER;
	private int mHeight;
	private int mWidth;

	// 当圆点大于此数字时就变为文字
	private int maxCount = 10;

	RectF rectF = new RectF();
	private int defaultHeight = 26;

	public PagerIndicator(Context context)
	{
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		if (attrs != null)
		{
			// These attributes have no namespace and are read as raw ints. Styled colors read
			// below replace them when present.
			hintSelColor = attrs.getAttributeIntValue(null, "sel", getResources().getColor(R.color.hintSel));
			hintUnSelColor = attrs.getAttributeIntValue(null, "unsel", getResources().getColor(R.color.hintUnSel));
			// Field initializers run before this body, so isNew stays true without attrs but
			// defaults to false when attrs exist.
			isNew = attrs.getAttributeBooleanValue(null, "new", false);
		}
		else
		{
			hintSelColor = getResources().getColor(R.color.hintSel);
			hintUnSelColor = getResources().getColor(R.color.hintUnSel);
		}

		if (attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyleAttr, 0);

			space = a.getDimension(R.styleable.PagerIndicator_indicator_space, 10);
			radius = a.getDimension(R.styleable.PagerIndicator_indicator_radius, 10);
			hintUnSelColor = a.getColor(R.styleable.PagerIndicator_hintUnSelColor, hintUnSelColor);
			hintSelColor = a.getColor(R.styleable.PagerIndicator_hintSelColor, hintSelColor);
			a.recycle();
		}

		this.initData();
	}

	private void initData()
	{

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		index = 0;
		// A count of zero means draw() paints nothing until setCount is called.
		count = 0;
		radius = Utils.dp2px(getContext(), 2);
		space = Utils.dp2px(getContext(), 4);

		// The badge inverts the dot colors: the selected color fills the background and the
		// unselected color draws the text.
		textColor = hintUnSelColor;
		textBgColor = hintSelColor;
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if (count > 0)
		{
			// For example, with maxCount 12, a count of 12 still draws dots, but 13 switches to
			// the text badge.
			if (count > maxCount)
				drawText(canvas);
			else
				drawCircle(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (changed)
		{
			this.mWidth = right - left;
			this.mHeight = bottom - top;
			// This is how many dots of diameter 2*radius fit, each preceded by one gap, plus a
			// trailing gap. With width 100, radius 2 and space 4: (100 - 4) / (4 + 4) = 12.
			maxCount = (int) ((mWidth - space) / (radius * 2 + space));
		}
	}

	private boolean isNew = true;

	private final float YFACTOR = 1f;
	private final float XFACTOR = 2f;
	private final float RADIUSFACTOR = 1f;

	private void drawCircle(Canvas canvas)
	{
		// 中心对称
		float startEnd = mWidth - 2 * count * radius - (count + 1) * space;

		// startEnd starts as the width left over after count dots and count+1 gaps. LEFT uses 0,
		// CENTER half of it, and RIGHT all of it. With width 100, count 3, radius 2 and space 4:
		// 100 - 12 - 16 = 72, so CENTER gives 36.
		switch (indicatorLocation)
		{
		case LEFT:
			startEnd = 0;
			break;
		case CENTER:
			startEnd /= 2;
			break;
		case RIGHT:
			break;
		default:
			break;
		}

		for (int a = 0; a < count; a++)
		{
			// x is the dot center and advances by 2*radius+space per dot. With startEnd 36, the
			// centers are 40, 48 and 56.
			float x = startEnd + 2 * a * radius + space * (a + 1);
			float y = mHeight / 2;

			paint.setColor(a == index ? hintSelColor : hintUnSelColor);

			if (!isNew)
				canvas.drawCircle(x, y, radius, paint);
			else if (a != index)
				canvas.drawCircle(x, y, radius, paint);
			else
			{
				// The selected item becomes a pill 4*radius wide and 2*radius tall with corner
				// radius equal to radius. It reaches one radius past the dot's edge on each side.
				rectF.set(x - XFACTOR * radius, y - radius / YFACTOR, x + XFACTOR * radius, y + radius / YFACTOR);
				canvas.drawRoundRect(rectF, RADIUSFACTOR * radius, RADIUSFACTOR * radius, paint);
			}
		}
	}

	private void drawText(Canvas canvas)
	{
		// For example, index 4 with count 20 gives "5/20".
		String text = (index + 1) + "/" + count;
		float textHeight = Utils.sp2px(getContext(), 14);
		paint.setTextSize(textHeight);
		float textWidth = paint.measureText(text);

		// Draw text背景
		float padding = Utils.dp2px(getContext(), 2); // 字体padding,更加美观
		// The centered badge is textWidth plus a padding on each side wide.
		float left = getWidth() / 2 - (padding + textWidth + padding) / 2;
		float right = getWidth() / 2 + (padding + textWidth + padding) / 2;
		float textleft = (mWidth - textWidth) / 2;

		switch (indicatorLocation)
		{
		case LEFT:
			// 左下角
			left = padding;
			right = padding + textWidth + padding + padding * 2;
			textleft = padding * 2;
			break;
		case CENTER:
			break;
		case RIGHT:
			// 右下角
			left = getWidth() - (padding + textWidth + padding) - padding * 2;
			right = getWidth() - padding;
			textleft = mWidth - textWidth - padding * 2;
			break;
		default:
			break;
		}

		// The badge sits one radius above the bottom edge and is textHeight plus two paddings
		// tall.
		float top = getHeight() - radius - padding * 2 - textHeight;
		float bottom = getHeight() - radius;

		RectF rectF = new RectF(left, top, right, bottom);

		float rx = Utils.dp2px(getContext(), 5);
		float ry = Utils.dp2px(getContext(), 5);

		paint.setColor(textBgColor);
		canvas.drawRoundRect(rectF, rx, ry, paint);

		// Draw Text
		float textX = textleft;
		// The text baseline sits two paddings above the badge bottom.
		float textY = getHeight() - radius - 2 * padding;

		paint.setColor(textColor);
		canvas.drawText(text, textX, textY, paint);
	}

	public void setIndex(int index)
	{
		this.index = index;
		invalidate();
	}

	public void setCount(int count)
	{
		// There is no invalidate here, so the new count shows on the next redraw, for example one
		// triggered by setIndex.
		this.count = count;
	}

	public void setIndicatorLocation(int mPagerIndicatorPosition)
	{
		// Values other than LEFT, CENTER and RIGHT hit the default branches. The dots then behave
		// as RIGHT and the badge as CENTER.
		this.indicatorLocation = mPagerIndicatorPosition;
	}

	public void setMaxCount(int max)
	{
		maxCount = max;
	}

	public int getMaxCount()
	{
		return maxCount;
	}

	public void setColorFilter(ColorFilter cf)
	{
		// The filter stays on the shared paint and applies to every dot, badge and text drawn
		// afterwards.
		if (paint != null)
			paint.setColorFilter(cf);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Measure Height
		int height;
		if (heightMode == MeasureSpec.EXACTLY)
		{
			height = heightSize;
		}
		else
		{
			// Both max operands equal 2*radius because YFACTOR is 1, so the wrapped height is one
			// dot diameter plus vertical padding.
			height = (int) (getPaddingBottom() + getPaddingTop() + Math.max(radius * 2, radius * 2 / YFACTOR));
		}

		int width;
		if (widthMode == MeasureSpec.EXACTLY)
		{
			width = widthSize;
		}
		else
		{
			// The estimate reserves 4*radius plus one space per item and subtracts RADIUSFACTOR.
			width = (int) (2 * XFACTOR * radius * count + space * count - RADIUSFACTOR) + getPaddingLeft() + getPaddingRight();
		}

		// MUST CALL THIS
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
