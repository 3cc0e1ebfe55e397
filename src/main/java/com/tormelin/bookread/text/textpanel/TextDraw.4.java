package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;
import java.util.ArrayList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	public static int STATEBAR_HEIGHT = StateBannerHelper
			.getStateBannerHeight();

	public static int CHAPTER_SWITCH_STATE_SWICHING_NEXT = 1;
	public static int CHAPTER_SWITCH_STATE_SWICHING_PREV = 2;

	public static int CHAPTER_TITLE_FONTSIZE = 25;
	public static int CHAPTER_TITLE_FONTSIZE_FIRST = 34;

	public static int PADDING_TOP = Utils.dipDimensionInteger(SettingContent
			.getInstance().getMarginTop());
	public static int PADDING_BOTTOM = Utils
			.dipDimensionInteger(SettingContent.getInstance().getMarginBottom());

	public class PageInfo {
		public int pageIndex = 0;
		public float yOffset = 0;
	}

	public class BitmapParaInfo {
		public boolean hasBitmap = false;
		public float paraHeight = 0;
		public String bitmapPath;

		public BitmapParaInfo(boolean _hasBitampHeight, float _paraHeight,
				String _bitmapPath) {
			this.hasBitmap = _hasBitampHeight;
			this.paraHeight = _paraHeight;
			this.bitmapPath = _bitmapPath;
		}
	}

	/**
	 * In mode 0, downX is treated as a vertical position within the scrolling page stack and
	 * resolved through getPageBitmapsInfo. In other modes it is measured from the top padding of
	 * slot 2 only.
	 */
	private BitmapParaInfo getParaBitmapInfo(float downX) {
		if (pageBitmaps == null) {
			return null;
		}

		TXTParagraph para = null;
		if (SettingContent.getInstance().getPageturningMode() == 0) {
			PageInfo pageInfo = getPageBitmapsInfo(downX, false);

			int pageIdx = pageInfo.pageIndex;

			PageBitmap bitmap = pageBitmaps.get(pageIdx);

			if (pageInfo.pageIndex <= pageBitmaps.size() && bitmap != null
					&& bitmap.getData() != null) {
				// An empty page other than the first falls back to the page before it, so a tap on
				// a blank trailing page still resolves to a paragraph.
				if (bitmap.getData().size() == 0 && pageInfo.pageIndex != 0) {
					pageIdx = pageIdx - 1;
					bitmap = pageBitmaps.get(pageIdx);
				}

				pageIdx = bitmap.findParaInfo(pageInfo.yOffset,
						setting.getParagraphDistance(), textsize + vSpacing).paraIndex;

				// The paragraph index is clamped into [0, size - 1] so a tap above the first line
				// or below the last line picks the nearest paragraph.
				if (pageIdx < 0) {
					pageIdx = 0;
				}
				if (pageIdx >= bitmap.getData().size()) {
					pageIdx = bitmap.getData().size() - 1;
				}

				para = (TXTParagraph) bitmap.getData().get(pageIdx);
			}
		} else {
			float startY = downX - this.getPaddingTop();

			// Slot 2 of the circular array is the page on screen. getCurrentPage and the
			// left/right draw paths use the same slot.
			PageBitmap bitmap = pageBitmaps.peek(2);

			if (bitmap == null) {
				return null;
			}

			int paraIndex = bitmap.findParaInfo(startY,
					setting.getParagraphDistance(), textsize + vSpacing).paraIndex;

			if (paraIndex < 0) {
				paraIndex = 0;
			}
			if (paraIndex >= bitmap.getData().size()) {
				paraIndex = bitmap.getData().size() - 1;
			}
			try {
				para = (TXTParagraph) bitmap.getData().get(paraIndex);
			} catch (Exception e) {
			}
		}

		if (para == null) {
			return null;
		}

		return new BitmapParaInfo(para.hasBitmap(), para.getHeight(),
				para.getImagePath());
	}

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
	private LineReader lineReader = null;
	private float drawYStart = 0;
	private int screenWidth = -1;
	private int screenHeight = -1;
	private int textsize;
	private int vSpacing;

	private boolean isInv = true;

	private Handler drawFinish = null;

	private int pageHeight = -1;
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(
			5);

	private volatile PageBitmap pageBitmapCurrent;
	private volatile PageBitmap pageBitmapUnderside;

	private TXTtypeset typeSet = null;
	private boolean isPercentInvalidate = false;
	private boolean isEnd;

	private volatile boolean isLoading = false;

	/**
	 * 后面没有可以布局的字符串了
	 */
	private boolean isNoneNextToShow = false;

	private boolean isPaging = false;
	private boolean isScollFiling;
	private Context context = null;
	private int curPageBitmapIndex1 = -1;
	private int curPageBitmapIndex2 = -1;

	// 是否点击了左右侧按钮
	private boolean isTouchSide;

	private int chapterSwiterState = CHAPTER_SWITCH_STATE_NONE;

	private int mWindowWidth = -1;
	private int mWindowHeight = -1;

	private boolean mIsDrawableCache = false;

	private ArrayList<SerPageDrawHelper> serPageDrawHelpers;

	private NoteProcessHelper noteProcessHelper;

	private SettingContent setting;

	private Rect stateBarRect;
	private Rect paddingTopBarRect;

	private PageTurnner pageTurnner;

	private Scroller lineScroller;

	private Bitmap bb;

	private int turnMoveDirection;

	private void initData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		DisplayInfoHelper.getInstance().setDisplayMetrics(dm);

		Rect r = PageTurnHelper.getBookBoxRect();

		// The usable text height is the window height minus the state bar, top padding, bottom
		// padding and battery bar. For example, 1920 - 40 - 30 - 20 - 60 = 1770.
		screenHeight = (mWindowHeight == -1 ? dm.heightPixels : mWindowHeight)
				- STATEBAR_HEIGHT - getPaddingTop() - PADDING_BOTTOM;
		screenHeight -= getBatteryBarHeight();

		if (setting.getPageturningMode() == 0) {
			screenWidth = (mWindowWidth == -1 ? dm.widthPixels : mWindowWidth);
			// Mode 0 keeps the page two pixels shorter than the text area. Horizontal modes use
			// the full height, but their width loses the book box left inset, and also the right
			// inset when right side control is on.
			this.pageHeight = this.screenHeight - 2;
		} else {
			if (setting.isReadRightSideControl()) {
				screenWidth = (mWindowWidth == -1 ? dm.widthPixels
						: mWindowWidth)
						- r.left - r.right;
			} else {
				screenWidth = (mWindowWidth == -1 ? dm.widthPixels
						: mWindowWidth)
						- r.left;
			}
			this.pageHeight = this.screenHeight;
		}

		// An existing typesetter is reset rather than replaced, so anything that already holds it
		// sees the new width and spacing.
		if (typeSet != null) {
			typeSet.reset(mPaint, screenWidth, setting.getHSpacing());
		} else {
			typeSet = new TXTtypeset(mPaint, screenWidth, setting.getHSpacing());
		}
		DisplayInfoHelper.getInstance().setChapterLineCountMax(
				caculateChapterTitleLineCountMax());
		createStateBarRect();
		createPaddingTopBarRect();
	}

	private int getBatteryBarHeight() {
		int barHeight = 0;
		// Without screen control the real status bar height is measured. On a device whose model
		// is "Kindle Fire", 60 is added. With screen control only that model reserves a bar of 29,
		// and every other model reserves 0.
		if (!setting.isScreenControl()) {
			barHeight = StateBarDimensionMeadurer
					.measureStatusBarDimension((Activity) context);
			if (android.os.Build.MODEL.equals("Kindle Fire")) {
				barHeight += 60;
			}
		} else {
			if (android.os.Build.MODEL.equals("Kindle Fire")) {
				barHeight = 29;
			}
		}

		return barHeight;
	}

	private void refreshPaint() {
		this.mPaint.setSubpixelText(true); // 设置文本经过亚像素初始化来获得更平滑的显示效果

		this.mPaint.setAntiAlias(true); // 设置抗锯齿
	}

	public void updatePaint() {
		this.mPaint.setTextSize(textsize);

		this.mPaint.setSubpixelText(true); // 设置文本经过亚像素初始化来获得更平滑的显示效果

		this.mPaint.setStrokeWidth(1);
		this.mPaint.setColor(setting.getTextColor());

		mPaint.setTypeface(TypefaceHelper.getTypeface(setting.getTextStyleName())); // 文字字型

		// This paint copies mPaint, so it keeps the typeface, color and subpixel setting and only
		// changes the size. The paints built below start from defaults.
		Paint chapterTitleNormal = new Paint(this.mPaint);
		chapterTitleNormal.setTextSize(Utils
				.spDimension(CHAPTER_TITLE_FONTSIZE));

		DisplayInfoHelper.getInstance().setChapterTitleParagraphDrawPaint(
				chapterTitleNormal);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(setting.getChapterBgColor());
		backgroundPaint.setTextSize(Utils
				.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));

		Paint chapterTitle = new Paint();
		chapterTitle.setTextSize(Utils
				.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
		chapterTitle.setColor(setting.getChapterTextColor());

		Paint chapterLine = new Paint();
		chapterLine.setColor(setting.getChapterLineColor());

		DisplayInfoHelper.getInstance().setChapterTitlePaint(backgroundPaint,
				chapterTitle, chapterLine, this.screenWidth);
	}

	public final boolean isNotting() {
		return noteProcessHelper.isNoting();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		refreshPaint();

		if (mIsDrawableCache) {
			initData();
			drawCacheView(canvas);
			return;
		}

		TextDrawBackgroundManager.getInstance().drawBackground(canvas);

		boolean isAnim = false;

		// A frame counts as an animation only while a chapter switch is running and both the
		// current and underside pages exist. Only then may it continue without pageBitmaps or
		// lineReader.
		if ((chapterSwiterState != CHAPTER_SWITCH_STATE_SWICHING_NEXT && chapterSwiterState != CHAPTER_SWITCH_STATE_SWICHING_PREV)
				|| pageBitmapCurrent == null || pageBitmapUnderside == null) {
			if (!mIsDrawableCache && (pageBitmaps == null || lineReader == null)) {
				return;
			}
		} else {
			isAnim = true;
		}

		if (screenHeight == -1 || typeSet == null) {
			initData();
		}

		// While a background load is running, the view polls every 100 ms instead of starting a
		// second layout.
		if (isInitPageBitmap() && !isEnd) {
			this.isInv = true;
			if (this.isLoading) {
				this.postInvalidateDelayed(100);
				return;
			} else {
				initPageBitmaps();
			}
		}
		if (!isAnim && isInitPageBitmap()) {
			this.isInv = true;
			return;
		}

		// Drawing holds the TXTtypeset class lock, so it never overlaps other code that locks the
		// same class.
		synchronized (TXTtypeset.class) {
			if (setting.getPageturningMode() == 0) {
				onDrawUD(canvas);
			} else {
				if (TextDraw.this.support()) {
					this.onDrawRolling(canvas);
				} else {
					this.onDrawLR(canvas);
				}
			}
		}

		if (isNotting()) {
			if (setting.getPageturningMode() == 0) {
				noteProcessHelper.onDrawNotingUD(canvas);
			} else {
				noteProcessHelper.onDrawNotingLR(canvas);
			}
		}

		if (this.isHightLightEnable()) {
			if (setting.getPageturningMode() == 0) {
				this.onDrawHighLightUD(canvas);
			} else {
				this.onDrawHighLightLR(canvas);
			}
		}

		if (isNotting()) {
			noteProcessHelper.drawNoting(canvas);
		}

		// The padding band and the state bar band are painted after the text, so lines scrolled
		// into those areas are covered.
		if (setting.getPageturningMode() == 0) {
			if (PADDING_TOP != 0) {
				TextDrawBackgroundManager.getInstance().drawBackground(canvas,
						getPaddingTopBarRect());
			}
			TextDrawBackgroundManager.getInstance().drawBackground(canvas,
					getStateBarRect());
		}
		this.isInv = true;

		// The 50 ms message is sent once per percent jump, and only when no page turn is in
		// progress.
		if (isPercentInvalidate && !isPaging && drawFinish != null) {
			drawFinish.sendEmptyMessageDelayed(0, 50);
			isPercentInvalidate = false;
		}
	}

	private void drawCacheView(Canvas canvas) {
		TextDrawBackgroundManager.getInstance().drawBackground(canvas);
		try {
			// Each helper is cleared after drawing and the list is dropped, so cached pages are
			// drawn once.
			for (SerPageDrawHelper spdh : serPageDrawHelpers) {
				spdh.drawCacheViewPage(canvas, mPaint);
				spdh.clear();
			}
			serPageDrawHelpers = null;
		} catch (Exception e) {
		}
	}

	private Rect getStateBarRect() {
		if (stateBarRect == null) {
			createStateBarRect();
		}

		return stateBarRect;
	}

	private Rect getPaddingTopBarRect() {
		if (paddingTopBarRect == null) {
			createPaddingTopBarRect();
		}
		return paddingTopBarRect;
	}

	private void createStateBarRect() {
		int barHeight = getBatteryBarHeight();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, with heightPixels 1920, state bar 40, bottom padding 20 and battery bar 60,
		// the rect spans y from 1800 to 1860.
		stateBarRect = new Rect(0, dm.heightPixels - STATEBAR_HEIGHT
				- PADDING_BOTTOM - barHeight, dm.widthPixels, dm.heightPixels
				- barHeight);
	}

	private void createPaddingTopBarRect() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		paddingTopBarRect = new Rect(0, 0, dm.widthPixels, PADDING_TOP);
	}

	private void onDrawUD(Canvas canvas) {
		canvas.save();
		float currentHeight = 0;
		float tmpHeight = 0;
		// visible height drawn so far
		float visibleHeight = 0;
		// Pages whose top lies within twice the text area plus the state bar are flagged as on
		// screen. For example, (1770 + 40) * 2 = 3620.
		int screenMaxHeight = (screenHeight + STATEBAR_HEIGHT) * 2;

		curPageBitmapIndex1 = -1;
		curPageBitmapIndex2 = -1;

		// The five slots are stacked top to bottom starting at drawYStart. A slot is drawn only
		// while its bottom edge, drawYStart + nextHeight, is still below the top of the view.
		for (int i = 0; i < 5; i++) {
			if (this.pageBitmaps.get(i) == null) {
				// At the first empty slot, the slots after it are only flagged, using the running
				// height. Then the walk stops.
				for (int m = i + 1; m < 5; m++) {
					if (this.pageBitmaps.get(m) != null) {
						float tempY = this.pageBitmaps.get(m).getDrawHeight(
								textsize);
						if (this.drawYStart + currentHeight >= 0
								&& this.drawYStart + currentHeight <= screenMaxHeight) {
							this.pageBitmaps.get(m).setIsInScreen(true);
						} else {
							this.pageBitmaps.get(m).setIsInScreen(false);
						}

						currentHeight += tempY;
					}
				}
				break;
			}
			tmpHeight = this.pageBitmaps.get(i).getDrawHeight(textsize);
			float nextHeight = tmpHeight + currentHeight;

			if (this.drawYStart > -nextHeight) {

				this.pageBitmaps.get(i).drawPage(
						canvas,
						this.drawYStart + currentHeight
								+ PADDING_TOP, mPaint);
				if (this.drawYStart + currentHeight >= 0
						&& this.drawYStart + currentHeight <= screenMaxHeight) {
					this.pageBitmaps.get(i).setIsInScreen(true);
				} else {
					this.pageBitmaps.get(i).setIsInScreen(false);
				}
				// A page cut off at the top counts only its visible part. For example, a 1000 px
				// page starting at -300 adds 700.
				if (this.drawYStart + currentHeight < 0.01) {
					visibleHeight += this.pageBitmaps.get(i).getDrawHeight(textsize)
							+ (this.drawYStart + currentHeight);
				} else {
					visibleHeight += this.pageBitmaps.get(i).getDrawHeight(textsize);
				}
				// These indices record the first two slots actually drawn.
				if (curPageBitmapIndex1 == -1) {
					curPageBitmapIndex1 = i;
				} else if (curPageBitmapIndex2 == -1) {
					curPageBitmapIndex2 = i;
				}

			} else {
				if (this.drawYStart + currentHeight >= 0
						&& this.drawYStart + currentHeight <= screenMaxHeight) {
					this.pageBitmaps.get(i).setIsInScreen(true);
				} else {
					this.pageBitmaps.get(i).setIsInScreen(false);
				}
			}
			// Once a screen's worth of text is visible, later slots are only flagged. The 0.01
			// allows for float error.
			if (visibleHeight > screenHeight - 0.01) {
				for (int m = i + 1; m < 5; m++) {
					if (this.pageBitmaps.get(m) != null) {
						float tempY = this.pageBitmaps.get(m).getDrawHeight(
								textsize);
						if (this.drawYStart + nextHeight >= 0
								&& this.drawYStart + nextHeight <= screenMaxHeight) {
							this.pageBitmaps.get(m).setIsInScreen(true);
						} else {
							this.pageBitmaps.get(m).setIsInScreen(false);
						}
						nextHeight += tempY;
					}
				}
				break;
			}
			currentHeight = nextHeight;
		}

		canvas.restore();
	}

	private void onDrawRolling(Canvas canvas) {
		Rect r = PageTurnHelper.getBookBoxRect();

		try {
			try {

				pageTurnner.setPaint(mPaint);

				canvas.translate(0, r.top);

				// If the current page is empty, the underside becomes slot 1. Otherwise, if the
				// underside is empty, it becomes slot 3.
				if (pageBitmapCurrent != null && !pageBitmapCurrent.hasData()) {
					pageBitmapUnderside = pageBitmaps.peek(1);
				} else if (pageBitmapUnderside != null
						&& !pageBitmapUnderside.hasData()) {
					pageBitmapUnderside = pageBitmaps.peek(3);
				}

				if (pageBitmapCurrent != null) {
					pageTurnner
					.onTurnRolling(bb, canvas, pageBitmapCurrent,
							pageBitmapUnderside, turnMoveDirection);
				} else {
					pageBitmaps.peek(2).drawHPage(canvas,
							PageTurnHelper.getBookBoxRectLeft(r.left), r.top,
							mPaint);
				}

			} catch (UnsupportedOperationException e) {
				// When the turn animation fails, the scroller stops and slot 2 is drawn without
				// animation.
				lineScroller.forceFinished(true);
				pageBitmaps.peek(2).drawHPage(canvas,
						PageTurnHelper.getBookBoxRectLeft(r.left), r.top, mPaint);

				e.printStackTrace();
			} catch (Throwable e1) {
				lineScroller.forceFinished(true);
				pageBitmaps.peek(2).drawHPage(canvas,
						PageTurnHelper.getBookBoxRectLeft(r.left), r.top, mPaint);
				e1.printStackTrace();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void onDrawLR(Canvas canvas) {
		Rect r = PageTurnHelper.getBookBoxRect();
		if (setting.isPageTurnningAnimation()) {
			if (setting.getPageturningAnimationMode() == 0) {
				// The turn animation runs only while a chapter is switching, or while paging or a
				// side-tap fling is active and isForbid() holds. Otherwise slot 2 is drawn as a
				// static page.
				if ((chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT || chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV)
						|| ((isPaging || (isScollFiling && isTouchSide)) && isForbid())) {
					try {
						try {

							pageTurnner.setPaint(mPaint);

							canvas.translate(0, r.top);

							pageTurnner.onTurn(canvas,
									pageBitmapCurrent, pageBitmapUnderside,
									turnMoveDirection);

						} catch (UnsupportedOperationException e) {
							abortAnimation();
							pageBitmaps.peek(2)
									.drawHPage(canvas, PageTurnHelper
									.getBookBoxRectLeft(r.left),
									r.top, mPaint);

							e.printStackTrace();
						} catch (Throwable e1) {
							abortAnimation();
							pageBitmaps.peek(2)
									.drawHPage(canvas, PageTurnHelper
									.getBookBoxRectLeft(r.left),
									r.top, mPaint);

							e1.printStackTrace();
						}

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					this.pageBitmaps
							.peek(2)
							.drawHPage(canvas,
									PageTurnHelper.getBookBoxRectLeft(r.left),
									r.top, mPaint);
				}

			} else {
				if ((chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT || chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV)
						|| ((isPaging || (isScollFiling && isTouchSide)) && isForbid())) {
					try {
						try {

							pageTurnner.setPaint(mPaint);

							canvas.translate(0, r.top);

							pageTurnner.onTurnSlide(canvas,
									pageBitmapCurrent, pageBitmapUnderside,
									turnMoveDirection);
						} catch (UnsupportedOperationException e) {
							abortAnimation();
							pageBitmaps.peek(2)
									.drawHPage(canvas, PageTurnHelper
									.getBookBoxRectLeft(r.left),
									r.top, mPaint);
							e.printStackTrace();
						} catch (Throwable e1) {
							abortAnimation();
							pageBitmaps.peek(2)
									.drawHPage(canvas, PageTurnHelper
									.getBookBoxRectLeft(r.left),
									r.top, mPaint);
							e1.printStackTrace();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					this.pageBitmaps
							.peek(2)
							.drawHPage(canvas,
									PageTurnHelper.getBookBoxRectLeft(r.left),
									r.top, mPaint);
				}
			}
		} else {
			if (this.pageBitmaps.peek(2) != null) {
				this.pageBitmaps
						.peek(2)
						.drawHPage(canvas,
								PageTurnHelper.getBookBoxRectLeft(r.left),
								r.top, mPaint);
			}
		}
	}

	public PageBitmap getCurrentPage() {
		return pageBitmaps.peek(2);
	}

	public ArrayList<PageBitmap> getCurrentPages() {
		ArrayList<PageBitmap> current = new ArrayList<PageBitmap>();
		PageBitmap temp = null;
		for (int i = 0; i < 5; i++) {
			temp = this.pageBitmaps.get(i);
			// Pages whose yOffset equals -100 are left out.
			if (temp != null && temp.getyOffset() != -100) {
				current.add(temp);
			}
		}

		return current;
	}

	private boolean isInitPageBitmap() {
		PageBitmap pb = this.pageBitmaps.peek(2);
		// Mode 0 needs layout when the array is empty. Mode 1 needs it when slot 2 is missing or
		// has no data.
		return setting.getPageturningMode() == 0
				&& this.pageBitmaps.size() == 0

				|| setting.getPageturningMode() == 1
				&& (pb == null || pb.getData() == null || pb.getData().size() <= 0);
	}

	// Lays out the next pages on a background thread, then redraws.
	private void drawNext(final int count, final Handler handler) {
		new Thread() {

			@Override
			public void run() {
				// Only one load runs at a time. onDraw polls isLoading until this finishes.
				if (isLoading) {
					return;
				}

				isLoading = true;
				for (int i = 0; i < count; i++) {
					startDrawNext();
					isNoneNextToShow = false;
				}
				isLoading = false;

				// postInvalidate is used because this code runs off the UI thread. Message 1 tells
				// the caller the pages are ready.
				postInvalidate();

				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	/**
	 * This adds back what initData subtracted. Mode 1 leaves out the top padding, and without
	 * screen control the solid status bar height is added as well.
	 */
	private final int getPageHeight() {
		int paddingTop;
		if (setting.getPageturningMode() == 1) {
			paddingTop = 0;
		} else {
			paddingTop = this.getPaddingTop();
		}

		if (!setting.isScreenControl()) {
			return screenHeight
					+ STATEBAR_HEIGHT
					+ paddingTop
					+ PADDING_BOTTOM
					+ StateBarDimensionMeadurer
							.getSolidStatusBarHeight((Activity) context);
		} else {
			return screenHeight + STATEBAR_HEIGHT + paddingTop + PADDING_BOTTOM;
		}
	}
}
