/*
 * Renders a live preview of the reader's text settings: two short paragraphs drawn glyph by glyph
 * with the configured size, spacing, colour, bold, italic, underline and background. init() must
 * run before loadToScheme() or onDraw(), because it fetches the SettingContent singleton; the
 * one-argument constructor does not call it. loadToScheme() copies the background bitmap or colour
 * and the text colour from the settings into fields that onDraw() reads. onDraw() takes one of two
 * paths. DRAW_MODE_NORMAL fills the background and hands off to drawNormalMode(). Any other mode
 * lays each paragraph out with TXTtypeset, wraps and clips lines against the page height, and can
 * draw a book frame.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;

public class TextDemoPanel extends View {
	/**
	 * Any drawMode other than DRAW_MODE_NORMAL takes the typeset path in onDraw(), not just
	 * DRAW_MODE_REALY.
	 */
	public static final int DRAW_MODE_NORMAL = 0;
	public static final int DRAW_MODE_REALY = 1;
	private Context context;

	private SettingContent setting;

	private int textsize = 20;
	private int v_spacing = 10;
	private int h_spacing = 0;
	private int padding = 20;
	
	private int color;
	private boolean isBold = false;
	private boolean isUnderLine = false;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Pen position shared by the draw methods. drawNormalMode() resets x to padding after each
	 * paragraph, and each draw pass sets y afresh.
	 */
	private float x = 0;
	private float y = 0;

	/**
	 * Demo paragraphs drawn one char at a time. They come from string resources in init() or from
	 * setParagraphData(). drawNormalMode() indexes the last char, so neither may be empty.
	 */
	private char[] ch1 = null;
	private char[] ch2 = null;

	private int backgroundcolor = 0;
	private int drawMode = DRAW_MODE_NORMAL;
	private Bitmap drawBitmap = null;
	
	private boolean drawPadding = false;
	private boolean isDrawBackground = true;
	
	/**
	 * Insets of the book frame. They stay all zero unless drawPadding is on and a typeset-mode
	 * draw has fetched them from PageTurnHelper.
	 */
	private Rect bookboxRect = new Rect(0,0,0,0);
	
	private Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextDemoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public TextDemoPanel(Context context){
		super(context);
		this.context = context;
	}

	public void setDrawMode(int drawMode){
		this.drawMode = drawMode;
	}
	
	public void setDrawPaddingEnable(boolean enable){
		this.drawPadding = enable;
	}

	public void setDrawBackground(boolean isDrawBackground){
		this.isDrawBackground = isDrawBackground;
	}
	public void setParagraphData(String str1, String str2){
		ch1 = str1.toCharArray();
		ch2 = str2.toCharArray();
	}
	
	/**
	 * Drops any previous bitmap first, so a scheme without a bitmap background falls back to the
	 * colour fill. A bitmap is kept only when background type is 1 and the drawable is a
	 * BitmapDrawable.
	 */
	public void loadToScheme() {
		this.clear();
		
		if(this.isDrawBackground){
			if(setting.getBackgroundType() == 1 && setting.getBackground(this.context) != null && setting.getBackground(this.context) instanceof BitmapDrawable)
				this.drawBitmap = ((BitmapDrawable)setting.getBackground(this.context)).getBitmap();
		}
		
		if(this.isDrawBackground)
			this.backgroundcolor = setting.getBackgroundColor();
		
		this.setColor(setting.getTextColor());
	}
	
	/**
	 * Settings flags count as enabled when the returned object is non-null. Italic is a -0.3
	 * horizontal skew, not a separate typeface.
	 */
	public void init(){
		setting = SettingContent.getInstance();
		if (setting.isReadSettingChange()) {
			TXTtypeset.clearTypeset();
		}
		ch1 = getResources().
		getString(R.string.changdu_app_name)
				.toCharArray();
		ch2 = getResources().
				getString(R.string.demo_line2)
				.toCharArray();
		
		if(setting.getUnderLineFlag() != null){
			this.isUnderLine = true;
		}else{
			this.isUnderLine = false;
		}
		
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		// The setting is an offset from 12sp. For example, setting 8 at scaledDensity 2.0 gives
		// (20 * 2.0 + 0.5) = 40.5, truncated to 40 px.
		textsize = new Float((12 + setting.getTextSize()) * scale + 0.5f).intValue(); // convert sp to pixels
				
		mPaint.setTextSize(textsize);
		v_spacing = setting.getVSpacing();
		h_spacing = setting.getHSpacing();
		
		if (setting.getBoldFlag() != null) {
			mPaint.setFakeBoldText(true);
		} else {
			mPaint.setFakeBoldText(false);
		}
		if (setting.getItalicFlag() != null) {
			mPaint.setTextSkewX(-0.3f);
		} else {
			mPaint.setTextSkewX(0f);
		}

		x = padding;
	}
	
	public void setTextSize(int textsize){
		this.textsize = textsize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Adding 0.5 before the int cast rounds the dimension to the nearest pixel.
		int chapterNameHeight = (int) (ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
		int bottomPanelHeight = (int) (ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		
		int pageturningMode = setting.getPageturningMode();
		// page turning mode 0 has no chapter name header, no bottom panel and no line limit
		boolean b = pageturningMode != 0;
		
		mPaint.setTypeface(TypefaceHelper.getTypeface(setting.getTextStyleName()));
		
		int width = getMeasuredWidth();
		// Outside mode 0 the bottom panel height is subtracted, so text stops above that panel.
		int height = getMeasuredHeight() - (b ? bottomPanelHeight : 0);
		
		// Baseline limit for the paged modes. For example, height 800, PADDING_BOTTOM 20 and
		// v_spacing 10 give 770, and a line whose baseline passes it stops that paragraph.
		float mMaxLineY = height - TextDraw.PADDING_BOTTOM;
		if (b) {
			mMaxLineY -= v_spacing;
		}
		
		if (drawMode == DRAW_MODE_NORMAL) {
			if (isDrawBackground) {
				if (setting.getBackgroundType() == 2
						|| drawBitmap == null || drawBitmap.isRecycled()) {
					// Fills fully opaque with the colour's RGB, so any alpha in backgroundcolor is
					// ignored. This branch is used for background type 2 or when no usable bitmap
					// is held.
					canvas.drawARGB(255, Color.red(backgroundcolor),
							Color.green(backgroundcolor),
							Color.blue(backgroundcolor));
				} else {
					try {
						// A copy of the bitmap is handed to the background manager. If the copy or
						// the draw throws anything, including an Error, the catch draws from the
						// original bitmap instead.
						Bitmap bitmap = drawBitmap.copy(drawBitmap.getConfig(), false);
						TextDrawBackgroundManager.getInstance().drawBackground(context, canvas, bitmap, canvas.getWidth(), canvas.getHeight(), null);
					} catch (Throwable t) {
						t.printStackTrace();
						TextDrawBackgroundManager.getInstance().drawBackground(context, canvas, drawBitmap, canvas.getWidth(), canvas.getHeight(), null);
					}
				}
			}
			drawNormalMode(canvas);
			return;
		}else{
			if(isDrawBackground && (drawBitmap == null || drawBitmap.isRecycled())){
				mDrawPaint.setColor(setting.getBackgroundColor());
				// The rectangle is inset by the frame insets held from an earlier draw, since
				// bookboxRect is only refreshed further down.
				canvas.drawRect(new Rect(bookboxRect.left+TextDraw.PADDING_LEFT, height-bookboxRect.bottom-TextDraw.PADDING_BOTTOM, width-bookboxRect.right-TextDraw.PADDING_RIGHT, height), mDrawPaint);
			}else if(isDrawBackground){
				try {
					Bitmap bitmap = drawBitmap.copy(drawBitmap.getConfig(), false);
					TextDrawBackgroundManager.getInstance().drawBackground(context,canvas,
							bitmap,
							canvas.getWidth(),
							canvas.getHeight(),
							mPaint);
				} catch (Throwable t) {
					t.printStackTrace();
					TextDrawBackgroundManager.getInstance().drawBackground(context,canvas,
							drawBitmap,
							canvas.getWidth(),
							canvas.getHeight(),
							mPaint);
				}
			}
			
			if(this.drawPadding){
				this.bookboxRect = PageTurnHelper.getBookBoxRect();
				PageTurnHelper.drawBookFrame(canvas, getMeasuredWidth(), getMeasuredHeight());
			}
		}
		// Starts the first baseline below the top padding, plus the chapter-name header when b is
		// set, then moves down one text height.
		y = TextDraw.PADDING_TOP + (b ? chapterNameHeight : 0);

		y += textsize;

		int[] intStatus = new int[ch1.length];

		for (int i = 0; i < intStatus.length; i++) {
			intStatus[i] = -1;
		}

		// The typeset width is the view width minus the left and right frame insets. With padding
		// drawing off these insets are zero, so the full width is used.
		TXTtypeset tt = new TXTtypeset(mPaint, width - (bookboxRect.left + bookboxRect.right), h_spacing);
		tt.setMeasureDirect(true);
		float[] pos = tt.typeset(new StringBuffer(new String(ch1)),
				intStatus,
				0);
		for (int i = 0; i < ch1.length; i++) {
			// A new line starts when the typeset x for a char is not greater than the previous
			// one, unless the previous entry is TYPESET_FLAG. The finished line is underlined
			// first, then y advances one line.
			if (i != 0 && pos[i] <= pos[i - 1]
					&& pos[i - 1] != TXTtypeset.TYPESET_FLAG) {
				if (isUnderLine) {
					canvas.drawLine(TextDraw.PADDING_LEFT, y + 3, pos[i-1] + textsize, y + 3, mPaint);
				}
				y += textsize + v_spacing;
				if (b && y > mMaxLineY)
					break;
			}
			// The last line has no following wrap, so its underline is drawn here.
			if (isUnderLine && i == ch1.length - 1) {
				canvas.drawLine(TextDraw.PADDING_LEFT, y + 3,
						pos[i] + textsize, y + 3, mPaint);
			}
			canvas.drawText(ch1[i] + "", pos[i] + bookboxRect.left, y, mPaint);
		}
		
		// Space between the paragraphs: type 0 adds two extra line heights and type 1 adds one.
		// Then one more line height and the paragraph distance are always added. For example, with
		// textsize 40, v_spacing 10 and type 0: 100 + 50 + distance.
		int paragraphArrangeType = setting.getSettingSpaceType();
		if (paragraphArrangeType == 0)
			y += (textsize + v_spacing) << 1;
		else if (paragraphArrangeType == 1)
			y += (textsize + v_spacing);

		y += (textsize + v_spacing);
		y += setting.getParagraphDistance();

		intStatus = new int[ch2.length];

		for (int i = 0; i < intStatus.length; i++) {
			intStatus[i] = -1;
		}

		pos = tt.typeset(new StringBuffer(new String(ch2)), intStatus, 0);
		// If the gap already pushed y past the limit in a paged mode, the second paragraph is
		// skipped entirely.
		if (y > mMaxLineY && b)
			return;

		for (int i = 0; i < ch2.length; i++) {
			if (i != 0 && pos[i] <= pos[i - 1]
					&& pos[i - 1] != TXTtypeset.TYPESET_FLAG) {
				if (isUnderLine) {
					canvas.drawLine(TextDraw.PADDING_LEFT, y + 3, pos[i-1] + textsize, y + 3, mPaint);
				}
				y += textsize + v_spacing;
				if (b && y > mMaxLineY)
					break;
			}
			if (isUnderLine && i == ch2.length - 1) {
				canvas.drawLine(TextDraw.PADDING_LEFT, y + 3,
						pos[i] + textsize, y + 3, mPaint);
			}
			canvas.drawText(ch2[i] + "", pos[i] + bookboxRect.left, y, mPaint);
		}

	}

	/**
	 * Lays out each paragraph on one line with no wrapping, and does not use TXTtypeset. h_spacing
	 * is added after every char except between two ASCII letters or digits, so "ab12" stays tight
	 * while CJK chars and punctuation are spaced.
	 */
	public void drawNormalMode(Canvas canvas) {
		// v_spacing / 2 is integer division. For example, textsize 40 and v_spacing 10 give a
		// first baseline of 45.
		y = textsize + v_spacing / 2;

		for (int i = 0; i < ch1.length - 1; i++) {
			canvas.drawText(ch1[i] + "", x, y, mPaint);
			if (((ch1[i] >= 97 && ch1[i] <= 122)
					|| (ch1[i] >= 65 && ch1[i] <= 90) || (ch1[i] >= 48 && ch1[i] <= 57))
					&& ((ch1[i + 1] >= 97 && ch1[i + 1] <= 122)
							|| (ch1[i + 1] >= 65 && ch1[i + 1] <= 90) || (ch1[i + 1] >= 48 && ch1[i + 1] <= 57))) {
				x += mPaint.measureText(ch1[i] + "");
			} else
				x += mPaint.measureText(ch1[i] + "") + h_spacing;

		}
		canvas.drawText(ch1[ch1.length - 1] + "", x, y, mPaint);
		if (isUnderLine) {
			// The underline runs from padding to the end of the last glyph, a sixth of the text
			// size below the baseline.
			canvas.drawLine(padding, y + textsize / 6, x
					+ mPaint.measureText(ch1[ch1.length - 1] + ""), y
					+ textsize / 6, mPaint);
		}
		x = padding;
		y += textsize + v_spacing;
		for (int i = 0; i < ch2.length - 1; i++) {
			canvas.drawText(ch2[i] + "", x, y, mPaint);
			if (((ch2[i] >= 97 && ch2[i] <= 122)
					|| (ch2[i] >= 65 && ch2[i] <= 90) || (ch2[i] >= 48 && ch2[i] <= 57))
					&& ((ch2[i + 1] >= 97 && ch2[i + 1] <= 122)
							|| (ch2[i + 1] >= 65 && ch2[i + 1] <= 90) || (ch2[i + 1] >= 48 && ch2[i + 1] <= 57))) {
				x += mPaint.measureText(ch2[i] + "");
			} else
				x += mPaint.measureText(ch2[i] + "") + h_spacing;
		}
		canvas.drawText(ch2[ch2.length - 1] + "", x, y, mPaint);
		if (isUnderLine) {
			canvas.drawLine(padding, y + textsize / 6, x
					+ mPaint.measureText(ch2[ch2.length - 1] + ""), y
					+ textsize / 6, mPaint);
		}
		x = padding;

	}

	/**
	 * AT_MOST and EXACTLY both take the offered size. Only UNSPECIFIED falls back to 500 px wide
	 * by 80 dp high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int defaultHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
						.getDisplayMetrics());

		if (specMode == MeasureSpec.AT_MOST
				|| specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultHeight;
		}
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int defaultwidth = 500;

		if (specMode == MeasureSpec.AT_MOST
				|| specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultwidth;
		}
	}

	/**
	 * Unlike setTextSize(), this converts from dp with density rather than scaledDensity and
	 * updates the paint. For example, 15 at density 1.5 gives 23 px.
	 */
	public void setTextsize(int textsize) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		this.textsize = new Float(textsize * scale + 0.5f).intValue(); // convert dp to pixels
		mPaint.setTextSize(this.textsize);
	}
	
	public void setColor(int color) {
		this.color = color;
		mPaint.setColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setV_spacing(int v_spacing) {
		this.v_spacing = v_spacing;
	}

	public void setH_spacing(int h_spacing) {
		this.h_spacing = h_spacing;
	}

	public void setItalic(boolean isItaly) {
		if (!isItaly) {
			mPaint.setTextSkewX(0f);
		} else {
			mPaint.setTextSkewX(-0.3f);
		}
	}

	/**
	 * Only stores the colour that onDraw() fills with. setBackgroundColor() below also sets the
	 * View's own background.
	 */
	public void setBackground(int backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}
	
	@Override
	public void setBackgroundColor(int backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
		super.setBackgroundColor(backgroundcolor);
	}
	
	public int getBackgroundColor() {
		return this.backgroundcolor;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
		mPaint.setFakeBoldText(this.isBold);
	}

	public void setUnderLine(boolean isUnderLine) {
		this.isUnderLine = isUnderLine;
	}
	
	/**
	 * Only drops the reference. The bitmap itself is not recycled here.
	 */
	public void clear() {
		if (this.drawBitmap != null) {
			drawBitmap = null;
		}
	}
	public void setBitmap(Bitmap bitmap){
		this.drawBitmap = bitmap;
	}

}
