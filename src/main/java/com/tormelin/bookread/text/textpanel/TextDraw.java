/*
 * Renders one text chapter as a custom Android View and turns touch, fling, trackball and timer
 * input into page movement. Paragraphs are read one at a time from a LineReader, laid out with
 * TXTtypeset and painted into PageBitmap pages held in the five-entry pageBitmaps buffer. In
 * page-turning mode 0 the pages are stacked vertically: the buffer is an ordered list, and
 * drawYStart is the scroll offset into it. In mode 1 the buffer is five fixed slots, slot 2 is the
 * visible page with its neighbours on either side, and a PageTurnner draws turn, slide or
 * line-rolling animations. Background threads extend the buffer while the UI thread draws; they
 * coordinate through the isLoading flag, synchronized methods and locks on TXTtypeset.class and
 * LOCK_BITMAP, and report state to the hosting activity as message codes sent to toolControler.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view is its own GestureDetector listener. onTouchEvent first does the mode-specific
 * bookkeeping and filtering, then forwards the event to gestureDetector, which calls back onDown,
 * onScroll, onFling, onSingleTapUp and onLongPress below. The view has no internal layout: every
 * page is painted into PageBitmap objects ahead of time and onDraw only composes them.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {

	/**
	 * Result type of getParaBitmapInfo. The tap handlers read it to find out whether the paragraph
	 * under a tap is an image paragraph, and which path to send with the SHOW_PIC message when it
	 * is.
	 */
	public class BitmapParaInfo {
		public boolean hasBitmap = false;
		public float paraHeight = 0.0f;
		public String bitmapPath;

		public BitmapParaInfo(boolean hasBitmap, float paraHeight, String bitmapPath) {
			this.hasBitmap = hasBitmap;
			this.paraHeight = paraHeight;
			this.bitmapPath = bitmapPath;
		}
	}

	/**
	 * A position inside the vertical page stack, produced by getPageBitmapsInfo. pageIndex is the
	 * list index of the page that contains a stack offset, and yOffset is the distance in pixels
	 * from that page's top edge down to the offset.
	 */
	public class PageInfo {
		public int pageIndex = 0;
		public float yOffset = 0.0f;
	}
	
	/**
	 * Used only as a monitor object, so an empty array is enough. checkTurnPage, the threaded
	 * drawHPrev and drawHNext, and the mode-1 slot shifting in PagingRunnable.startPaging all
	 * synchronize on it, so a page turn never reads slots 1 and 3 while they are being rotated.
	 */
	private final byte[] LOCK_BITMAP = new byte[0];

	//false为菜单未显示
	private boolean isMenuShow = false;
    /**
     * Set when TXTParagraph.createParagraph returns null during forward layout, meaning the reader
     * has run off the end of the chapter. While it is set, startDrawNext, startPreDrawNext,
     * startDrawHNext and startPreDrawHNext read nothing more. openfile, setOffset, startDrawPrev
     * and directionBack clear it again.
     */
    private boolean isEnd;
	/**
	 * 隐藏控制块的延时（毫秒）
	 */
	private static final int CONTROLL_DELAY = 5000;
	private static final int TURN_NEXT_PAGE_DELAY = 1000;
	private static final int MSG_ZERO = 0;
	private static final int MSG_ONE = 1;
	/** 启动自动滚动标志 */
	private boolean isScrollFling = false;
	
	/**
	 * True once the current horizontal gesture counts as a page drag rather than a tap. That
	 * happens when it starts outside the central menu area or moves past the touch slop.
	 * onTouchEventUpLR only opens the menu on release when this is false.
	 */
	private boolean isTouchSide=false;
	
	private boolean isListenSettingShow;
	
	//阅读界面用缺省值
	public static int	CHAPTER_TITLE_FONTSIZE=25;
	/**
	 * Sizes in sp for the chapter-title paints. Utils.spDimension converts them at paint time:
	 * CHAPTER_TITLE_FONTSIZE is used for the title paragraph paint, and
	 * CHAPTER_TITLE_FONTSIZE_FIRST for the background and title paints handed to
	 * DisplayInfoHelper.
	 */
	public static int CHAPTER_TITLE_FONTSIZE_FIRST = 34;
	/**
	 * Only the starting value. The constructor replaces it with DisplayInfoHelper's bottom info
	 * height, and initData, getPageHeight and createStateBarRect subtract it from the window
	 * height to leave room for the bottom status strip.
	 */
	public static int STATEBAR_HEIGHT = StateBannerHelper.getStateBannerHeight();
	/**控制是否开放Log调试*/
	private static boolean DEBUG = false;
	/**
	 * Slot numbers of the horizontal five-slot buffer. directionForward moves slot i+1 into slot
	 * i, so a higher number lies further ahead in the text: two pages back, one back, the current
	 * page in the middle, one ahead, two ahead.
	 */
	private static final int INDEX_LEFT_PAGE_2 = 0;
	private static final int INDEX_LEFT_PAGE = 1;
	/**缓存PageBitmap数组中心图片索引位置*/
	public static final int INDEX_CENTER_PAGE = 2;
	private static final int INDEX_RIGHT_PAGE = 3;
	private static final int INDEX_RIGHT_PAGE_2 = 4;
	private static final int DIRECTION_FORWARD = 1;
	private static final int DIRECTION_BACK = -1;
	/**
	 * Capacity of pageBitmaps. In scroll mode startDrawNext and startPreDrawNext recycle the first
	 * page once this many are held, and startDrawPrev recycles the last one.
	 */
	private static final int MAXPAGEBITMAP = 5;
	private static final int COUNT_DRAW_LR = 3;
	/**
	 * Static lock taken only by turnPageBitmap. If another caller already holds it, turnPageBitmap
	 * returns at once instead of waiting, so a touch event never blocks while the animation pages
	 * are being chosen.
	 */
	public static ReentrantLock lockonDraw = new ReentrantLock();
	// 章节之间是否发生跳转状态
	public static int CHAPTER_SWITCH_STATE_NONE = 0;
	/**
	 * NONE lets touches through. SWICHING_NEXT and SWICHING_PREV are set by showTurnAnimation;
	 * while either is set, onDraw animates even without page data and onTouchEvent swallows input.
	 * computeScroll moves the state to END and notifies the activity once the animation passes a
	 * third of its travel.
	 */
	public static int CHAPTER_SWITCH_STATE_SWICHING_NEXT = 1;
	public static int CHAPTER_SWITCH_STATE_SWICHING_PREV = 2;
	public static int CHAPTER_SWITCH_STATE_END = 3;
	/** 上边距 */
	public static int PADDING_TOP = Utils.dipDimensionInteger(SettingContent
			.getInstance().getMarginTop());
	/** 左边距 */
	public static int PADDING_LEFT = Utils.dipDimensionInteger(SettingContent
			.getInstance().getMarginLeft());
	/** 右边距 */
	public static int PADDING_RIGHT = Utils.dipDimensionInteger(SettingContent
			.getInstance().getMarginRight());
	/** 底边距 */
	public static int PADDING_BOTTOM = Utils.dipDimensionInteger(SettingContent
			.getInstance().getMarginBottom());
	/** 点击容差 */
	public static final int CLICK_TOLERANCE = Utils.dipDimensionInteger(8.0f);

	// 每次上下翻页键翻动的行数
	public static int UD_NEXT_CNT = 1;

	private static final int CLOSE_WAIT_DIALOG = 0;
	private boolean mIsInitFinish = false;
	/**
	 * The constructor flag 1 is Paint.ANTI_ALIAS_FLAG. This single paint carries the body text
	 * size, colour and typeface set by initPaint and updatePaint. Every page's drawText and the
	 * highlight geometry use it, so changing its size without laying the pages out again leaves
	 * their stored line positions wrong.
	 */
	private Paint mPaint = new Paint(1);
	/**底层绘制PageBitmap*/
	private volatile PageBitmap pageBitmapUnderside = null;
	/**当前绘制PageBitmap*/
	private volatile PageBitmap pageBitmapCurrent = null;
	private  String realPath=null;//文件绝对路径
	private  String bookId; //书籍ID
	private  String url; //在线书籍url
	private  int chapterIndex;
	private  String chapterName;
	private  String assistantPath;
	private  String chapterTitle;
	/**书籍设置参数*/
	private  SettingContent setting;
	/**字体大小*/
	private  int textsize;
	/**行间距*/
	private  int vSpacing;
	/**字间距*/
	private  int hSpacing;
	
	/**
	 * Line index within the first paragraph at which drawing starts. Layout consumes it once:
	 * initPageBitmaps calls findLine with it and then sets it back to 0, and startDrawNext uses it
	 * when the buffer is empty. openfile, preLoadOpenfile and setOffset set it.
	 */
	private  int index_draw_begin = 0; // 第一页有多条数据段时，设置其中段落的起始位置
	/**TextDraw层次绘制起始位置*/
	private  float yOffset = 0;
	private  String pasePath;
	private  LineReader lineReader = null;
	
    private  long recordTimes;
	
	/** 慢速翻页 top y轴停留位置（在canvas上的位置）*/
	private  float drawYStart = 0;

	/**
	 * Both stay -1 until initData runs; onDraw calls initData whenever screenHeight is still -1.
	 * screenHeight is the text area height after the bars and margins are removed, not the window
	 * height.
	 */
	private int screenWidth = -1;
	private  int screenHeight = -1;
	private int height;
	private int h;
	private int width;
	
	private Rect paddingTopBarRect;
	private Rect stateBarRect;
	private float speed;
	private int turnMoveDirection;
	
	/**
	 * False means a redraw has been requested but not drawn yet. move and skipPels return at once
	 * while it is false and nothing is loading, so scrolling advances at most one step per frame.
	 * onDraw sets it back to true at the end of each pass.
	 */
	private boolean isInv = true;
	
	/**
	 * Handlers supplied by the activity. drawFinish gets a delayed message after a percent refresh
	 * and when rolling starts; toolControler receives every UI command code; initFinish is told
	 * when the first page is ready; adjustScrollHandler receives taps while the rolling adjuster
	 * is shown. Any of them may be null, and most call sites check.
	 */
	private Handler drawFinish = null;
	private Handler toolControler = null;
	private Handler initFinish = null;
	private Handler adjustScrollHandler = null;
	/**
	 * Height in pixels available for text on one page. initData sets it to screenHeight - 2 in
	 * scroll mode and to screenHeight in horizontal mode; the layout loops stop a page once their
	 * running y reaches it.
	 */
	private int pageHeight = -1;

	/**缓存PageBitmap数组，五个为一组*/
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(MAXPAGEBITMAP);

	/**
	 * Line breaker shared by all layout paths. initData creates it or resets it to the current
	 * paint and width, and clearTypeset drops it, which makes the next onDraw rebuild it.
	 */
	private TXTtypeset typeSet = null;
	
	private boolean isHead =false;

	private boolean isPercentInvalidate = false;

	private String keywords = null;
	
	private HandRollRunnable handRollRunnable = new HandRollRunnable();
	
	private PagingRunnable pageingRunnable = new PagingRunnable();
	
	/**
	 * Set by onFling and by PagingRunnable.startPaging in scroll mode, and cleared by endFling.
	 * isStop reads it, so no highlight is shown while it is set, and onDown stops a running fling.
	 */
	private boolean isfling = false;
	
	/**
	 * Guards against overlapping layout passes. The threaded loaders return at once if it is set,
	 * and setOffset, nextPage, prevPage and PagingRunnable refuse to start while it is true. The
	 * layout methods themselves clear it on several exit paths.
	 */
	private volatile boolean isLoading = false;
	
	/**阅读设置Panel显示标志位*/
	private boolean isAction = true;
	
	private boolean isShowingHeadOrEnd = false;
	
    private boolean isNoneNextToShow = false;
	
    private boolean isWaiting = false;
	
	/**
	 * Target drawYStart for the current PagingRunnable move. startDrawNext and startPreDrawNext
	 * add the height of a recycled top page, and startDrawPrev subtracts the height of a page
	 * inserted above, so the target keeps pointing at the same text while the buffer changes.
	 */
	private int scrollFinal = 0;
	
	private boolean isPaging = false;
	
	private  Context context = null;
	
	/**snap标志位*/
	private int snapFlag = 0;
	
	private boolean isHeadShow = false;
	
	private boolean isEndShow = false;
	/**是否为长按状态*/
	private boolean isLongPress = false;
	
	private boolean isShowNote = false;
	
	private boolean isNoteEnable = true;
	/**是否处于想法编辑状态*/
	private boolean isNoteEditing = false;
	/**是否处于弹出菜单显示状态*/
	private boolean isPopWndShowing = false;
	
	private boolean isOnTouch = false;

	private boolean isSnapping = false;
	
	private boolean isJumping = false;
	
	private boolean isPreLoad = false;
	
	private LineReader lineReader2 = null;
	
	private BookNoteBean curNoteBean = null;
	
	private BookExcursionStateList stateList = new BookExcursionStateList();

	private boolean isListenSettingHide = false;

	private Scroller scroller;
	
	private Scroller lineScroller;
	
	private PointF lastTouch = new PointF();
	private PointF firstTouch = new PointF();

	private int lastTurn = 0;
	
	private PageTurnner pageTurnner = null;

	private boolean isBrightShow = false;
	private boolean isRollingShow = false;
	
	private boolean isSearchPanelShow = false;
	
    private GestureDetector gestureDetector;

    /**滚动面板是否可见*/
    private boolean isRollingPanelVisible = false;
    
	private boolean isSettingPanelShow = false;
	
	/**
	 * Indexes of the first and second pages that onDrawUD actually painted in its last pass, or -1
	 * when fewer were drawn. onDrawUD resets both at the start of every pass.
	 */
	private int curPageBitmapIndex1 = -1;
	
	private int curPageBitmapIndex2 = -1;
	
	/**
	 * Corners of the reading highlight in view coordinates. A value of -1 means no highlight;
	 * isHighLightEnable needs all four set. updateHighLightInfo fills them and disableHighLight
	 * clears them.
	 */
	private float highLightStartX = 0.0f;
	private float highLightStartY = 0.0f;
	private float highLightEndX = 0.0f;
	private float highLightEndY = 0.0f;
	
	/**
	 * y of the line that holds the highlighted offset. isNeedTurnNexPage compares it with the
	 * bottom of the text area to decide that the player has read past the visible page.
	 */
	private float currentPlayChar_Y = 0.0f;
	
	private boolean isPlayBookMode = false;
	
	private int mTouchSlop;
	
	private NoteProcessHelper noteProcessHelper;
	
    private int skipFlag = 0 ;
	
    /**
     * Time of the last initPageBitmaps call. onLongPress ignores presses within 1000 ms of it, so
     * a press that started before the page appeared does not open note selection.
     */
    private long mInitTime = 0;

	/**
	 * Tracks a pull past the head or end in scroll mode. scrollHeadEndProcess stores the pulled
	 * distance and the message to fire in it, and onTouchEvent applies both on release.
	 */
	private JumpState jumpState;
	/**
	 * 章节之间是否发生跳转状态
	 */
	private int chapterSwiterState = CHAPTER_SWITCH_STATE_NONE;
	
	private boolean jumpEnable = true;
	
	private boolean isKeyEvent;
	
    private boolean isKeyWorkRequest; 
	
	private ArrayList<PageBitmap> animationPageBitmapList=null;
	
	/**
	 * Window size given by the caller, or -1 to use the display metrics. openfile, initData and
	 * onTouchEventUpUD fall back to the display width and height when these are -1.
	 */
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;

	/**是否通过触屏设置屏幕亮度*/
	private boolean mIsTouch2SetBright = false;
	/**
	 * Set once a brightness swipe has applied its single change. checkSettingBrightness changes
	 * brightness at most once per gesture; onTouchEvent clears this flag on each new down in the
	 * top strip.
	 */
	private boolean mIsNewBrightActive = false;
	
	private Handler historyHandler = null;

	//是否使用Drawable缓存读取Bitmap
	private boolean mIsDrawableCache = false;
	
	
	/**
	 * Start position that title paragraphs are matched by. The code below writes the same -2
	 * directly, for example in loadContentData and updateHighLightInfo, where a title paragraph's
	 * start is replaced by -2.
	 */
	private final int ParaTitleStartPosition = -2;
	
	private ArrayList<SerPageDrawHelper> serPageDrawHelpers = null;
	
	/**
	 * State of the line-rolling mode. rollY is the current y of the reading line, recordX and
	 * recordY the down point, moveX and moveY the last move point, and onRoll marks a gesture that
	 * began in rolling mode so the brightness swipe is skipped.
	 */
	private float rollY = 0.0f;
	private float recordX = 0.0f;
	private float recordY = 0.0f;
	private float moveY = 0.0f;
	private float moveX = 0.0f;
	private boolean onRoll = false;
	/**
	 * Seconds for the reading line to cross a full screen in startRolling, at the fastest
	 * (MIN_TIME) and slowest (MAX_TIME) speed setting.
	 */
	private int MIN_TIME = 4;
	private int MAX_TIME = 24;
	/**
	 * Drawn by PageTurnner.onTurnRolling as the moving line in rolling mode; decoded once in the
	 * constructor.
	 */
	private Bitmap rollLineBitmap = null;
	private volatile boolean rollSupport = false;
	private boolean isShowPrise = false;
	/**
	 * The offset and paragraph start of the last highlight that updateHighLightInfo accepted. A
	 * repeat call with the same pair returns false without work; disableHighLight sets the offset
	 * to -1 so the next call goes through.
	 */
	private int lastHighLightOffset = -1;
	private long lastHighLightStartPos = -1L;
	/**
	 * Height of the drawn chapter title, cached by drawChapterTitle. getChapterTitleHeight returns
	 * it once it is positive and only estimates the height before the first title has been drawn.
	 */
	private float titleHeight = -1.0f;
	/**
	 * True until the first onScroll of a gesture. onTouchEvent sets it on ACTION_DOWN, and
	 * onScroll consults headEndProcess only on that first scroll event.
	 */
	private boolean firstScroll = true;
	
	/**
	 * Lets the background layout threads request a redraw through the handler's thread. what 0
	 * only invalidates; what 1 also flags a percent refresh, so the next onDraw pings drawFinish.
	 * isInv is cleared only while this app is on top, which keeps move and skipPels waiting for a
	 * real frame.
	 */
	Handler inHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				if (ActivityManager.isTopApplication()) {
					TextDraw.this.isInv = false;
				}
				TextDraw.this.invalidate();
			} else if (message.what == 1) {
				if (ActivityManager.isTopApplication()) {
					TextDraw.this.isInv = false;
				}
				TextDraw.this.setPercentInvalidate();
				TextDraw.this.invalidate();
			}
		}
	};
	
	/**
	 * Snap and page messages. what 2 drops the first page, marks it off screen and clears it, then
	 * lays out the page after slot 1 on a worker thread. what 3 and 4 snap backwards and forwards,
	 * and what 5 snaps by an integer carried as text in obj.
	 */
	Handler snapHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				TextDraw.this.isInv = false;
				TextDraw.this.invalidate();
			} else if (message.what == 1) {
				TextDraw.this.setPercentInvalidate();
				TextDraw.this.invalidate();
			} else if (message.what == 2) {
				TextDraw.this.setPercentInvalidate();
				TextDraw.this.invalidate();
				PageBitmap bitmap = TextDraw.this.pageBitmaps.removeFirst();
				bitmap.setIsInScreen(false);
				bitmap.clear();
				TextDraw.this.drawHNext(1, null);
			} else if (message.what == 3) {
				TextDraw.this.snapToScreen(-1);
			} else if (message.what == 4) {
				TextDraw.this.snapToScreen(1);
			} else if (message.what == 5) {
				// obj has to be a String that holds an integer; any other value makes the cast or
				// Integer.parseInt throw on the handler's thread.
				int parseInt = Integer.parseInt((String) message.obj);
				TextDraw.this.snapToScreen(parseInt);
			}
		}
	};
	
	/**
	 * Adapter that lets NoteProcessHelper read this view's geometry, page buffer and flags through
	 * calls rather than stored values, so it sees each change as it happens. It also lets the
	 * helper trigger redraws, clear the long-press flag and post messages to toolControler.
	 */
	private NoteProcessHelper.InterfaceForNote interfaceForNote = new NoteProcessHelper.InterfaceForNote() {
		@Override
		public Context getContext() {
			return TextDraw.this.context;
		}

		@Override
		public View getCurrentView() {
			return TextDraw.this;
		}

		@Override
		public float getDrawYStart() {
			return TextDraw.this.drawYStart;
		}

		@Override
		public long getFileEnd() throws IOException {
			return TextDraw.this.lineReader.getFileEndPos();
		}

		@Override
		public int getHSpacing() {
			return TextDraw.this.hSpacing;
		}

		@Override
		public int getHeight() {
			return TextDraw.this.getHeight();
		}

		@Override
		public float getLineHeight() {
			// One text line's pitch in pixels: the text size plus the line spacing. The same sum
			// is passed as the line height to every PageBitmap lookup in this class.
			return TextDraw.this.textsize + TextDraw.this.vSpacing;
		}

		@Override
		public CircularArray<PageBitmap> getPageBitmaps() {
			return TextDraw.this.pageBitmaps;
		}

		@Override
		public PageInfo getPageBitmapsInfo(float pageY, boolean clickPageEnd) {
			return TextDraw.this.getPageBitmapsInfo(pageY, clickPageEnd);
		}

		@Override
		public float getPageBitmapsOffset(int pageAbsoluteIndex) {
			return TextDraw.this.getPageBitmapsOffset(pageAbsoluteIndex);
		}

		@Override
		public int getPageHeight() {
			return TextDraw.this.pageHeight;
		}

		@Override
		public Paint getPaint() {
			return TextDraw.this.mPaint;
		}

		@Override
		public BitmapParaInfo getParaBitmapInfo(float pageY) {
			return TextDraw.this.getParaBitmapInfo(pageY);
		}

		@Override
		public int getScreenHeight() {
			return TextDraw.this.screenHeight;
		}

		@Override
		public int getScreenWidth() {
			return TextDraw.this.screenWidth;
		}

		@Override
		public int getTextsize() {
			return TextDraw.this.textsize;
		}

		@Override
		public int getVSpacing() {
			return TextDraw.this.vSpacing;
		}

		@Override
		public void invalidate() {
			TextDraw.this.invalidate();
		}

		@Override
		public boolean isOnTouch() {
			return TextDraw.this.isOnTouch;
		}

		@Override
		public boolean isRotate() {
			// Treated as rotated when the text area is wider than it is tall, that is, in
			// landscape.
			return TextDraw.this.screenWidth > TextDraw.this.screenHeight;
		}

		@Override
		public void redrawCurPage() {
			TextDraw.this.redrawCurPage();
		}

		@Override
		public void removeCallbacks(Runnable runnable) {
			TextDraw.this.removeCallBack(runnable);
		}

		@Override
		public void sendMessage(int what) {
			if (TextDraw.this.toolControler != null) {
				TextDraw.this.toolControler.sendEmptyMessage(what);
			}
		}

		@Override
		public void setCurNoteBean(BookNoteBean bean) {
			TextDraw.this.setCurNoteBean(bean);
		}

		@Override
		public void setLongPressState(boolean state) {
			TextDraw.this.isLongPress = state;
		}
	};
	
    /**
     * Builds the view for one chapter. No LineReader is given here, so reset or
     * setChangeTONextChaptLoad must supply one before openfile can read anything. isShowPrise is
     * set for every SHOW_PRISE_DIS-th chapter of a book that has an id: with a distance of 5,
     * chapters 0, 5 and 10 get it, and chapter 7 does not.
     */
    public TextDraw(Context context, String realpath, String bookId, String url, int chapterIndex,
			String chapterName, String assistantPath, int windowWidth,
			int windowHeight) {
		super(context);

		this.setting = SettingContent.getInstance();
        gestureDetector=new GestureDetector(context, this); 
        gestureDetector.setIsLongpressEnabled(true);
		//设置控件可长按时进行监听
        setLongClickable(true);
		this.context = context;
		
		scroller = new Scroller(getContext());
		lineScroller = new Scroller(getContext(), new LinearInterpolator());
		
		// The platform touch slop is kept for rolling mode, where a move counts as a drag only
		// after it exceeds this distance from the down point.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		rollLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.changdu_text_roll_line);
		this.realPath = realpath;
		this.bookId = bookId;
		this.url = url;
		this.chapterIndex = chapterIndex;
		if(SystemConst.SHOW_PRISE_DIS > 0 && !TextUtils.isEmpty(bookId)){
			if(chapterIndex % SystemConst.SHOW_PRISE_DIS == 0){
				isShowPrise = true;
			}else{
				isShowPrise = false;
			}
		}else{
			isShowPrise = false;
		}
		this.chapterName = chapterName;
		this.assistantPath = assistantPath;
		disableHighLight();
		
		this.jumpEnable = true;
		this.jumpState = new JumpState(context);
		this.mWindowWidth = windowWidth;
		this.mWindowHeight = windowHeight;
		// Replaces the class-load value with the bottom info height now that DisplayInfoHelper is
		// available. Every later geometry computation uses this value.
		STATEBAR_HEIGHT = (int) DisplayInfoHelper.getInstance().getBottomInfoHeight();
		
		// The note helper gets the adapter above rather than this view, so it reaches state only
		// through those calls.
		noteProcessHelper = new NoteProcessHelper(interfaceForNote);
		initPaint();
	}
    
    /**
     * 重用对象，以reset的方式重新初始化
     */
    public void reset(LineReader lineReader, String realpath, String bookId,
    		String url, int chapterIndex, String chapterName,String assistantPath, 
    		int windowWidth,int windowHeight){
    	// Reuses this view for another chapter without rebuilding its gestures, scrollers or
    	// paints. Only the reader, the identity fields and the window size change, and the prise
    	// flag is worked out again by the same rule as in the constructor; openfile later clears
    	// the page buffer.
    	this.lineReader = lineReader;
    	this.realPath=realpath;
    	this.bookId = bookId;
    	this.url = url;
    	this.chapterIndex = chapterIndex;
    	this.chapterName = chapterName;
    	this.assistantPath= assistantPath;
    	this.mWindowWidth = windowWidth;
    	this.mWindowHeight = windowHeight;
    	if(SystemConst.SHOW_PRISE_DIS > 0 && !TextUtils.isEmpty(bookId)){
			if(chapterIndex % SystemConst.SHOW_PRISE_DIS == 0){
				isShowPrise = true;
			}else{
				isShowPrise = false;
			}
		}else{
			isShowPrise = false;
		}
    }
	
    
    public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		// Trims the title before storing it; a null title throws from trim. isNeedDrawChapterTitle
		// tests the stored value, so an empty or all-space title draws no title block.
		this.chapterTitle = chapterTitle.trim();
	}

	private String nextChapterTitle;

	public void setNextChapterTitle(String nextChapterTitle) {
		this.nextChapterTitle = nextChapterTitle.trim();
	}
	
	public void enableJump(){
		// Allows head and end messages again, and puts the chapter-switch state back to NONE so
		// onTouchEvent stops swallowing touches after a switch animation.
		this.chapterSwiterState = CHAPTER_SWITCH_STATE_NONE;
		this.jumpEnable = true;
	}
	
	//禁止跳转
	public void disableJump(){
		this.jumpEnable = false;
	}
	
	public int getChapterSwiterState() {
		return chapterSwiterState;
	}
	
	//是否为空视图
 	private boolean isEmptyView = false;
	/**
	 * An empty view ignores all touches in onTouchEvent.
	 */
	public void setEmptyView(boolean isEmptyView){
		this.isEmptyView = isEmptyView;
	}
 	public boolean getEmptyView(){
		return this.isEmptyView;
	}
	
	/**
	 * Puts the reader at the first page of a chapter and clears the buffer; the layout itself
	 * happens when onDraw then calls initPageBitmaps. pos -1 means open near the chapter end,
	 * otherwise pos is a byte offset. A non-zero index_draw_begin instead names an offset that is
	 * pulled back to the start of its line. On return this.index_draw_begin holds the line index
	 * inside the first paragraph.
	 */
	public void openfile(long pos, int size, int index_draw_begin) throws FileNotFoundException, UnsupportedEncodingException 
	{
		long off = 0;
		// In horizontal mode the page turner is sized to the window, minus the status bar when the
		// app does not control the full screen; it is created on first use and only reshaped after
		// that.
		if (setting.getPageturningMode() == 1) {
			width = (mWindowWidth == -1 ? context.getResources().getDisplayMetrics().widthPixels
					: mWindowWidth);
			height = (mWindowHeight == -1 ? context.getResources().getDisplayMetrics().heightPixels
					: mWindowHeight);

			if (!setting.isScreenControl()) {
				height -= StateBarDimensionMeadurer
						.getSolidStatusBarHeight((Activity) context);
			}
			if (pageTurnner == null)
				pageTurnner = new PageTurnner(width, height );
			else
				pageTurnner.setShape(width, height);
		}
		// A previous horizontal turn may have left the view scrolled, so the scroll is put back
		// before new content is shown.
		if(snapFlag != 0){
			scrollTo(0, 0);
			snapFlag = 0;
		}
		if (this.lineReader == null) {
			return;
		}else if (this.lineReader.getFileName() == null)
			return;
		try {
			pasePath = this.lineReader.openfile();
			if (index_draw_begin == 0) {
				if (pos == -1) {
					// With pos -1 reading starts 60 bytes before the end so that the last lines
					// are on screen: a chapter of 5000 bytes opens at 4940. A chapter of 60 bytes
					// or less opens at 0.
					if(this.lineReader.getSize() > 60){
						this.lineReader.setOffset(this.lineReader.getSize() - 60, false); // 到本章结尾60个字节
					}else{
						this.lineReader.setOffset(0, true);
					}
				} else {
					this.lineReader.setOffset(pos, true);
				}
			} else {

				// The reader moves to the offset, steps back to a line start, reads forward one
				// line unless it is at the file start, and steps back again if that overshot the
				// offset. off records the line start it settles on, which getLineIndex below
				// measures from.
				this.lineReader.setOffset(index_draw_begin, true);
				this.lineReader.findLastLine();
				if (!(this.lineReader.getLocation() == 0))
				{
					this.lineReader.m_readline();
				}
				if (this.lineReader.getLocation() > index_draw_begin)
					this.lineReader.findLastLine();

				off = this.lineReader.getLocation();
			}
			DisplayInfoHelper.getInstance().setTotalSize(
					this.lineReader.getSize());
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the reader is dropped, so later calls to openfile, setOffset and
			// onDraw see a null reader and return without drawing.
			this.lineReader = null;
			return;

		}
		// Sends every buffered page back to the cache before the new position is drawn, so no page
		// from the old position stays visible.
		resetBitmap();
		
		try {
			// Works out which line of the first paragraph to start on. For an open near the end it
			// is the line holding size - 60 relative to the reader position; for a plain open it
			// is the size argument itself; otherwise it is the line holding index_draw_begin
			// relative to off.
			if (pos == -1 && this.lineReader.getSize() > 60) {
				this.index_draw_begin = ((TXTReader) this.lineReader)
						.getLineIndex(this.lineReader.getLocation(), this.lineReader.getSize() - 60);
			} else if (index_draw_begin == 0) {
				this.index_draw_begin = size;
			}
			else
			{
				this.index_draw_begin = ((TXTReader) this.lineReader).getLineIndex(off,
						index_draw_begin);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		isEnd = false;
		initPaint();
	}

	/**
	 * Reloads spacing, text size, colour and typeface from the settings. The text size is (setting
	 * + 12) sp rounded to pixels: a setting of 6 with scaledDensity 2.0 gives 18 × 2 + 0.5 = 36.5,
	 * truncated to 36. yOffset takes the old drawYStart before drawYStart goes back to 0.
	 */
	private void initPaint() {
		
		yOffset = drawYStart;
		
		   	vSpacing = setting.getVSpacing();
	        hSpacing=setting.getHSpacing();
	        drawYStart = 0;
	        float fontScale =getContext().getResources().getDisplayMetrics().scaledDensity;
	        textsize =  Float.valueOf((setting.getTextSize()+12)*fontScale+0.5f).intValue();
	        drawYStart = 0;
	        mPaint.setTextSize(textsize);
	        mPaint.setSubpixelText(true);
	        mPaint.setStrokeWidth(1.0f);
	        mPaint.setColor(setting.getTextColor());
	        mPaint.setTypeface(TypefaceHelper.getTypeface(setting.getTextStyleName()));
	}

	/**
	 * 用于获取当前章节文本,进行预加载 
	 * @param pos
	 * @param size
	 * @param index_draw_begin
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public void preLoadOpenfile(long pos, int size, int index_draw_begin) throws FileNotFoundException, UnsupportedEncodingException 
	{
		// Same positioning as openfile, but on the preloaded next-chapter reader lineReader2 and
		// without touching the page buffer or the page turner. It does overwrite index_draw_begin,
		// pasePath and isEnd, so it has to run before that shared state is needed for the current
		// chapter.
		long off = 0;
		if (this.lineReader2 == null) {
			return;
		}else if (this.lineReader2.getFileName() == null)
			return;
		try {
			pasePath = this.lineReader2.openfile();
			if (index_draw_begin == 0) {
				if (pos == -1) {
					if(this.lineReader2.getSize() > 60){
						this.lineReader2.setOffset(this.lineReader2.getSize() - 60, false); // 到本章结尾60个字节
					}else{
						this.lineReader2.setOffset(0, true);
					}
				} else {
					this.lineReader2.setOffset(pos, true);
				}
			} else {

				this.lineReader2.setOffset(index_draw_begin, true);
				this.lineReader2.findLastLine();
				if (!(this.lineReader2.getLocation() == 0))
				{
					this.lineReader2.m_readline();
				}
				if (this.lineReader2.getLocation() > index_draw_begin)
					this.lineReader2.findLastLine();

				off = this.lineReader2.getLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the second reader is closed and dropped, so startPreDrawNext and
			// startPreDrawHNext find nothing to preload.
			this.lineReader2.closefile();
			this.lineReader2 = null;
			return;

		}
		try {
			if (pos == -1 && this.lineReader2.getSize() > 60) {
				this.index_draw_begin = ((TXTReader) this.lineReader2)
						.getLineIndex(this.lineReader2.getLocation(), this.lineReader2.getSize() - 60);
			} else if (index_draw_begin == 0) {
				this.index_draw_begin = size;
			}
			else
			{
				this.index_draw_begin = ((TXTReader) this.lineReader2).getLineIndex(off,
						index_draw_begin);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		isEnd = false;
	}
	
	@Override
	public int getPaddingTop() {
		// In horizontal mode pages are placed inside the PageTurnHelper book box, which carries
		// the offset itself, so no top padding is added.
		if (setting.getPageturningMode() == 1) {
			return 0;
		}
		return PADDING_TOP;
	}
	
	public boolean isHead(){
		// Public form of isReaderHead, reporting whether layout has reached the start of the
		// chapter.
		return isReaderHead();
	}

    
    /**
     * Distance from the current scroll position to the top of the first full text line on the page
     * at the top of the view. getPageBitmapsInfo finds the page and the offset inside it, and the
     * page reports where its next line begins. A NullPointerException from a missing page yields
     * 0.
     */
    public float getFirstLineOffset() {// 获取第一行字符的偏移
        try {
            PageInfo info = getPageBitmapsInfo(drawYStart, true);
            return pageBitmaps.get(info.pageIndex).getLineOffset(info.yOffset, setting.getParagraphDistance(), textsize + vSpacing, textsize) - info.yOffset;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Finds where the next text line starts, in view coordinates. It steps back one line height
     * from drawYStart, finds the page holding that point, asks the page for its line offset and
     * adds small corrections for tight line spacing. Returns -1 when the buffer is empty or
     * anything throws.
     */
    public float getNextLineOffset() {// 获取下一行字符的偏移（用于预留出空白行）
        try {
            if (pageBitmaps == null || pageBitmaps.size() == 0) {
                return -1;
            } else {
                float height = 0;
                int index = 0;
                // Walks down the stack, adding up the heights of pages that lie fully above the
                // probe point; index ends at the page that contains it.
                float offset_temp = drawYStart - textsize - vSpacing - 1;
                while (index < pageBitmaps.size()) {
                    if (!(-(pageBitmaps.get(index).getDrawHeight(textsize) + height) < offset_temp)) {
                        height += pageBitmaps.get(index).getDrawHeight(textsize);
                        index++;
                    } else {
                        break;
                    }
                }
                // When the probe falls on the last line of a paragraph, the paragraph gap comes
                // before the next line, so the probe is moved further by that gap.
                if (pageBitmaps.get(index).isParagraphLastLine((drawYStart - vSpacing + height) * (-1), setting.getParagraphDistance(), textsize + vSpacing)) {
                    offset_temp -= setting.getParagraphDistance();
                }
                float off = pageBitmaps.get(index).getLineOffset((offset_temp + height) * (-1), setting.getParagraphDistance(), textsize
                        + vSpacing, textsize) + height + drawYStart;
                // At 3 px of spacing or less the text sits too close, so the result is moved down
                // by 4 - vSpacing pixels, and by 2 more at a text size of 50 or above: vSpacing 1
                // and textsize 52 add 3 + 2 = 5.
                if (vSpacing <= 3) {
                    off = off + (4 - vSpacing);
                    if (textsize >= 50) {
                        off += 2;
                    }
                }
                // A result closer to the top than three quarters of a text line means that line
                // would be cut off, so the offset is worked out again one paragraph gap further
                // on. With textsize 40 the limit is 30 px.
                if (off < textsize * 3 / 4) {
                    offset_temp -= setting.getParagraphDistance();
                    return pageBitmaps.get(index).getLineOffset((offset_temp + height) * (-1), setting.getParagraphDistance(), textsize + vSpacing, textsize)
                            + height + drawYStart;
                }
                return off;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public int getLineHeight() {// 行高
        return textsize + vSpacing;
    }
    
    /**
     * Every corner goes to -1, which isHighLightEnable treats as off. lastHighLightOffset is reset
     * as well, so the next updateHighLightInfo call is not dropped as a repeat of the last one.
     */
    public void disableHighLight() {
        highLightStartX = -1.0F;
        highLightStartY = -1.0F;
        highLightEndX = -1.0F;
        highLightEndY = -1.0F;
        lastHighLightOffset =  -1;
    }
    
    public boolean isHighLightEnable() {// 判断当前是否可见字符选中效果
        // A highlight is shown only while nothing is moving, because its stored coordinates stop
        // matching the text as soon as the pages move.
        return isStop()
                && (highLightStartX != -1.0F && highLightStartY != -1.0F && highLightEndX != -1.0F && highLightEndY != -1.0F);
    }
    
    public boolean isStop() {
        // Still means no animated page move, no fling and no horizontal drag is in progress.
        return !isPaging && !isfling && !isScrollFling;
    }
    
    public boolean isNeedTurnNexPage() {
        // True when the line being read aloud lies below the bottom of the text area; the player
        // uses that to turn the page.
        return isHighLightEnable() && currentPlayChar_Y >= screenHeight + getPaddingTop();
    }
    
    /**
     * Finds the paragraph whose start equals startPos in the buffered pages and sets the highlight
     * corners from the sentence around character offset. Title paragraphs are skipped. Returns
     * true only when the corners were set, and false while moving, for a repeated request, for an
     * offset beyond the text, or when no paragraph matches.
     */
    public boolean updateHighLightInfo(long startPos, int offset) {// 更新高亮窗口位置
        if (!isStop()) {
            return false;
        }
        // The same position as the last call returns false without recomputing. disableHighLight
        // sets lastHighLightOffset to -1 so the next call goes through.
        if (lastHighLightOffset == offset && lastHighLightStartPos == startPos) {
            return false;
        }
        // At the head of the chapter in scroll mode one blank line is kept above the text;
        // removing it here lines the highlight up with the text.
        if (isReaderHead() && setting.getPageturningMode() == 0 && startPos != -2) {// 当滚动到头部的时候增加预留了一行的空白，所需要把这一行的空白减去
            drawYStart -= getFirstLineOffset();
        }
        lastHighLightOffset = offset;
        lastHighLightStartPos = startPos;
        PageBitmap pb = null;
        // 获取高亮渲染的Y坐标
        int beginIndex = 0;
        int endIndex = 0;
        float offsetY = drawYStart;
        // Scroll mode searches every stacked page and adds each page's stacked offset to
        // drawYStart. Horizontal mode searches slots 2 to 4 measured from the top of the book box,
        // so text on the two pages ahead is found as well.
        if (setting.getPageturningMode() == 0) {
            beginIndex = 0;
            endIndex = pageBitmaps.size();
        } else {
            beginIndex = 2;
            endIndex = 5;
            offsetY = PageTurnHelper.getBookBoxRect().top + getPaddingTop();
        }
        long laststart = -1;
        for (int i = beginIndex; i < endIndex; i++) {
            if (pageBitmaps != null) {
                pb = (setting.getPageturningMode() == 0) ? pageBitmaps.get(i) : pageBitmaps.peek(i);
            }
            if (pb == null || !pb.hasData()) {
                break;
            }
            int size = pb.getData().size();
            for (int j = 0; j < size; j++) {
                TXTParagraph para = pb.getData().get(j);
                // 章节标题的start标识为-2，匹配的时候要用-2匹配
                if (laststart != para.getEnd()) {
                    laststart = para.getEnd();
                    if (para.getLastline() == 0) {// 在段的极限位置，行数为0（最后一段+1）
                        laststart = -1;
                    }
                    // 找到高亮位置
                    if (para.getStart() == startPos && !para.isTitleParaph()) {
                        if (offset > para.getData().length()) {
                            return false;// 大于数据长度，误
                        }
                        float realDrawYStart = offsetY;
                        if (setting.getPageturningMode() == 0) {
                            realDrawYStart = offsetY + getPageBitmapsOffset(i);
                        }
                        // As used here, the two elements returned by getSentence are the first and
                        // last character indexes of the sentence that contains offset; the
                        // highlight spans that sentence, not one character.
                        int lineOffset[] = para.getSentence(offset);
                        highLightStartX = para.getChaxPosX(lineOffset[0]);
                        highLightStartY = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(lineOffset[0]), setting.getParagraphDistance(), textsize + vSpacing);
                        currentPlayChar_Y = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(offset), setting.getParagraphDistance(), textsize + vSpacing);
                        // 如果当前朗读的是第三页之后的内容，那就不用进行第三页以前的翻页判断
                        if (setting.getPageturningMode() == 1
                                && i > 2) {
                            // A match past the current page in horizontal mode means the voice has
                            // moved on, so the y is pushed below the view to make
                            // isNeedTurnNexPage report a turn.
                            currentPlayChar_Y = screenHeight + getPaddingTop() + 1;
                        }
                        highLightEndX = para.getChaxPosX(lineOffset[1] + 1);
                        // When the character after the sentence has no x position, or wraps to a
                        // smaller x on the next line, the right edge is estimated as the last
                        // character's x plus its measured width, capped at screenWidth.
                        if (highLightEndX == -1 || highLightEndX < para.getChaxPosX(lineOffset[1])) {// 末尾字符，先用一个欺骗的方法，取当前字符的宽
                            highLightEndX = para.getChaxPosX(lineOffset[1]) + mPaint.measureText(para.getData().charAt(lineOffset[1]) + "");
                            if (highLightEndX >= screenWidth) {// 行末尾字符，认为是行的宽度
                                highLightEndX = screenWidth;
                            }
                        }
                        highLightEndY = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(lineOffset[1]), setting.getParagraphDistance(), textsize + vSpacing) + textsize
                                + vSpacing;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Empty when there is no buffer, when scroll mode holds no pages, or when horizontal slot 2 is
     * missing or has no paragraphs.
     */
    public boolean isEmptyNow() {
        return pageBitmaps == null
                || ((setting.getPageturningMode() != 1 && pageBitmaps.size() == 0) || (setting.getPageturningMode() == 1 && (pageBitmaps
                        .peek(2) == null
                        || pageBitmaps.peek(2).getData() == null || pageBitmaps.peek(2).getData().size() == 0)));
    }
    
    // 收集待朗读的段落数据，最多256个字
    public boolean loadContentData(PlayData playData) {
        // Fills playData with up to about 256 characters of text for the speech player, paragraph
        // by paragraph. With no prior data it starts at the first visible line; otherwise it
        // carries on from the paragraph and character index stored in playData, which is then
        // reset. Paragraphs with mAuthorType of 0 or more, paragraphs containing U+001E, and those
        // starting before the resume point are left out. Returns whether anything was added.
        if (playData == null || pageBitmaps == null || ((setting.getPageturningMode() != 1 && pageBitmaps.size() == 0))) {
            return false;
        }
        long start_long = 0;
        int start_offset = -1;
        int curBitmapsIndexTemp = 0;
        // 如果参数中为空，则通过变量添加，否则添加scroll中获取到的参数
        if (!playData.hasData()) {
            if (setting.getPageturningMode() == 0) {
                // One pixel above drawYStart puts the probe inside the top visible line rather
                // than on the edge of the line above it.
                PageInfo info = getPageBitmapsInfo(drawYStart - 1, true);
                curBitmapsIndexTemp = info.pageIndex;
                PageBitmap.ParaInfo paraInfo = pageBitmaps.get(curBitmapsIndexTemp).findParaInfo(info.yOffset, setting.getParagraphDistance(), textsize + vSpacing);
                TXTParagraph para = pageBitmaps.get(curBitmapsIndexTemp).getData().get(paraInfo.paraIndex);
                start_long = para.isTitleParaph() ? -2 : para.getStart();
                start_offset = para.getlineHead(paraInfo.lineIndex);
            } else {
                TXTParagraph para = pageBitmaps.peek(2).getData().get(0);
                start_long = para.isTitleParaph() ? -2 : para.getStart();
                start_offset = pageBitmaps.peek(2).getData().get(0).getFirstLineHead();
            }
        } else {
            start_long = playData.getLastParaPosition();
            start_offset = playData.getLastParaEndCharIndex();
            playData.reset();
        }
        int contentfinish = 0;
        int totalData = 0;// 最多取256个字
        PageBitmap pb = null;
        int count = 0;
        if (setting.getPageturningMode() == 0) {
            count = pageBitmaps.size();
        } else {
            // Horizontal mode reads from the current slot onward through slot 4 and stops at a
            // missing page or at a page that begins the next chapter.
            curBitmapsIndexTemp = 2;
            count = 5;
        }
        long laststart = 0;
        int lastline = 0;
        for (int j = curBitmapsIndexTemp; contentfinish == 0 && j < count; j++) {
            if (setting.getPageturningMode() == 0) {
                pb = pageBitmaps.get(j);
            } else {
                pb = pageBitmaps.peek(j);
                if (pb == null || !pb.hasData()) {
                    break;
                } else if (j > curBitmapsIndexTemp) {
                    PageBitmap pb_temp = pageBitmaps.peek(j);
                    if (pb_temp != null && pb_temp.mIsHeadPage) {
                        break;
                    }
                }
            }
            int size = pb.getData().size();
            for (int i = 0; contentfinish == 0 && i < size; i++) {
                TXTParagraph para = pb.getData().get(i);
                if (para.getParagraghData().mAuthorType < 0) {
                    boolean isForEnds = false;
                    // With keep-one-line in horizontal mode, a page repeats the last line of the
                    // page before it. When a later page's first paragraph carries on from the
                    // previous page (same start, consecutive lines), isForEnds skips the repeated
                    // line so it is not read twice.
                    if (setting.getPageturningMode() == 1 && setting.isKeepOneLine() && j != curBitmapsIndexTemp) {
                        if (i == 0 && laststart == para.getStart() && (lastline - 1 == para.getFirstLine() || lastline == -1)) {// 第一段的时候，需要判断是否与上一页连续，如果连续则跳过首行
                            isForEnds = true;
                        }
                    }
                    long para_start = para.isTitleParaph() ? -2 : para.getStart();
                    if (para_start >= start_long && para.getData().indexOf("\u001e") == -1
                            && para.getLineCount() - para.getFirstLine() > 0 + (isForEnds ? 1 : 0)) {
                        if (i == size - 1) {
                            laststart = para.getStart();
                            lastline = para.getLastline();
                        }
                        int lineHead;
                        if (start_offset == -1) {
                            lineHead = para.getlineHead(para.getFirstLine() + (isForEnds ? 1 : 0));
                        } else {
                            lineHead = start_offset;
                        }
                        // A resume offset that is at or past the head of this entry's last drawn
                        // line belongs to a later copy of the paragraph, so the offset is carried
                        // forward and this copy is skipped.
                        if (para.getLastline() != -1 && lineHead >= para.getlineHead(para.getLastline())) {
                            start_offset = lineHead;
                            continue;
                        }
                        start_offset = -1;
                        
                        int offset_end = 0;
                        // Stops at about 256 characters. With 200 characters collected and
                        // lineHead 10 the cut is at 66, then pulled back to the start of the
                        // sentence containing 66 when that start lies after lineHead.
                        // contentfinish ends both loops after this paragraph.
                        if (para.getDisplayCharCount(lineHead) + totalData > 256) {// 增加判断，防止一个段中数据太多，造成数据量过大
                            offset_end = lineHead + 256 - totalData;
                            int data[] = para.getSentence(offset_end);
                            if (data[0] > lineHead) {
                                offset_end = data[0];
                            }
                            contentfinish = 1;
                        } else {
                            if (para.getLastline() == -1) {
                                offset_end = para.getData().length();
                            } else {
                                offset_end = para.getlineHead(para.getLastline());
                            }
                        }
                        totalData += offset_end - lineHead;
                        if (lineHead >= offset_end) {
                            continue;
                        }
                        // An out-of-range pair falls back to the whole paragraph minus its last
                        // character rather than letting substring throw.
                        if (lineHead < 0 || offset_end > para.getData().length()) {
                            offset_end = para.getData().length() - 1;
                            lineHead = 0;
                        }
                        playData.addParagData(para.isTitleParaph() ? -2 : para.getStart(), para.getData().substring(lineHead, offset_end), lineHead, offset_end);
                    }
                }
            }
        }
        return playData.hasData();
    }
    
    public void setOffset(long offset, int index_draw_begin, boolean updateReaderLastPos, boolean needUpdateIndex) {
        // Moves the reader to a new byte offset and empties the buffer; the next onDraw lays out
        // from there. Ignored while loading, so a jump requested during layout is lost rather than
        // mixed into it. With needUpdateIndex the starting line is worked out from the offset.
        if (lineReader == null || isLoading) {
            return;
        }
        try {
            // A jump to the very start always records the reader's last position, whatever
            // updateReaderLastPos says.
            if (offset == 0 && index_draw_begin == 0) {
                lineReader.setOffset(offset, true);
            } else {
                lineReader.setOffset(offset, updateReaderLastPos);
            }
            resetBitmap();
            if (snapFlag != 0) {
                scrollTo(0, 0);
                snapFlag = 0;
            }
            this.index_draw_begin = index_draw_begin;
            if (needUpdateIndex) {
                if (offset == 0 && index_draw_begin == 0) {
                    this.index_draw_begin = 0;
                } else {
                    this.index_draw_begin = ((TXTReader) lineReader).getLineIndex(lineReader.getLocation(), offset);
                }
            }
            isEnd = false;
            this.drawYStart = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean isInitCompleted() {
        if (lineReader == null || isLoading) {
            return false;
        }
        try {
            // Reports not ready only when the buffer is gone and the file is longer than 4 bytes,
            // or when the reader is missing, loading or throws.
            return !(pageBitmaps == null && lineReader.getFileEndPos() > 4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public void reSetTypeSet() {
        // Recomputes only the text size and paint size with the same (setting + 12) sp rule as
        // initPaint; spacing and typeface are left alone, and pages already drawn are not laid out
        // again.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float textScale = displayMetrics.scaledDensity;
        textsize = Float.valueOf((float) (setting.getTextSize() + 12) * textScale + 0.5F).intValue();
        mPaint.setTextSize(textsize);
    }
    
    public void setKeywords(String key) {
        // Stores the search terms and passes them to every buffered page. Scroll mode walks the
        // list; horizontal mode walks slots 0 to 4, because pages off screen on either side are
        // kept as well.
        keywords = key;
        if (setting.getPageturningMode() == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                if (pageBitmaps.get(i) != null) {
                    pageBitmaps.get(i).setKeyWords(keywords);
                }
            }
        } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
            for (int i = 0; i <= 4; i++) {
                PageBitmap pb = pageBitmaps.peek(i);
                if (pb != null) {
                    pb.setKeyWords(keywords);
                }
            }
        }
    }
    
    public void cancelKeywords() {
        if (keywords != null) {
            keywords = null;
            if (setting.getPageturningMode() == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).cancelKeyWords();
                    }
                }
            } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.peek(i);
                    if (pb != null) {
                        pb.cancelKeyWords();
                    }
                }
            }
        }
    }
    
    public void redraw() {
        // Repaints every buffered page in place with the current paint, drawing the chapter title
        // first on pages that had one. The last-page flag is read before eraseBitmap and set again
        // after redrawCur.
        if (setting.getPageturningMode() == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                boolean islast = pageBitmaps.get(i).isLastestPage();
                pageBitmaps.get(i).eraseBitmap();
                if (pageBitmaps.get(i).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(i), lineReader, chapterTitle);
                }
                pageBitmaps.get(i).redrawCur(mPaint);
                pageBitmaps.get(i).setLastestPageState(islast);
            }
        } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
            for (int i = 0; i <= 4; i++) {
                PageBitmap pb = pageBitmaps.peek(i);
                if (pb != null) {
                    boolean islast = pb.isLastestPage();
                    pb.eraseBitmap();
                    if (pb.hasDrawChapterTitle()) {
                        drawChapterTitle(pb, lineReader, chapterTitle);
                    }
                    pb.redrawCur(mPaint);
                    pb.setLastestPageState(islast);
                }
            }
        }
    }
    
    public void redrawCurPage() {
        if (setting.getPageturningMode() == 1) {
            redraw();
        } else {
            int beginIndex = getCurPageIndex();
            // The neighbours wrap around the list: at index 0 the previous page is the last page,
            // and at the last index the next page is index 0.
            int prev = beginIndex - 1 < 0 ? pageBitmaps.size() - 1 : beginIndex - 1;
            int next = beginIndex + 1 > pageBitmaps.size() - 1 ? 0 : beginIndex + 1;
            if (pageBitmaps.get(beginIndex) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(beginIndex).eraseBitmap();
                if (pageBitmaps.get(beginIndex).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(beginIndex), lineReader, chapterTitle);
                }
                pageBitmaps.get(beginIndex).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
            if (pageBitmaps.get(prev) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(prev).eraseBitmap();
                if (pageBitmaps.get(prev).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(prev), lineReader, chapterTitle);
                }
                pageBitmaps.get(prev).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
            if (pageBitmaps.get(next) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(next).eraseBitmap();
                if (pageBitmaps.get(next).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(next), lineReader, chapterTitle);
                }
                pageBitmaps.get(next).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
        }
    }

	
	/**
	 * Lays out the first three pages from the reader's current position. Each pass takes a cached
	 * or new PageBitmap, draws the chapter title when at the file start, then draws paragraphs
	 * until the y reaches pageHeight. A paragraph cut by the bottom stays in paragraphList with
	 * its first line moved, so the next page carries on with it. Mode 0 appends pages and mode 1
	 * fills slots 2 to 4; then pages before them are built, and a normal finish clears isLoading,
	 * marks init finished and starts the next-chapter download.
	 */
	public void initPageBitmaps() {
		mIsInitFinish = false;
		mInitTime = System.currentTimeMillis();
		noteProcessHelper.reset();
		isLongPress = false;
		try{
			// Counts as the head only when the reader is at the head and no line offset was asked
			// for. A failed cast ends init at once with nothing drawn.
			isHead= ((TXTReader)lineReader).isHead()&&index_draw_begin == 0;
		} catch(Exception e) {
			e.printStackTrace();
			mIsInitFinish = true;
			return;
		}
		// A layout already running owns the buffer, so this call only releases whoever is waiting
		// on initFinish and returns.
		if(isLoading)
		{
			if(initFinish != null)
				initFinish.sendEmptyMessage(0);
			return;
		}
		isLoading = true;
		setBookNotes(chapterIndex,chapterName);
		LinkedList<TXTParagraph> paragraphList=new LinkedList<TXTParagraph>();
		setting.getPageturningMode();
		initData();
		int i = 0;
		// 段落下标在各页之间延续，不随换页重置
		int paragraphIndex = 0;
		// Blank-line state of the last paragraph read, passed into the next createParagraph call
		// so blank runs carry across paragraphs.
		int emptyNum=0;
		while (i < 3) {

			// When i reaches 1 the first page is done; the wait flag is dropped, a redraw is
			// posted and initFinish is told, so the first page shows while the next two are laid
			// out.
			if(i==1)
			{
				isWaiting = false;
				postInvalidate();
				if(initFinish != null)
					initFinish.sendEmptyMessage(0);
			}
			// Baseline of the first text line: one text height below the top of the page.
			yOffset = textsize; // 第一行文字的高度修正为字符大小

			PageBitmap bitmap;
			try {
				bitmap = PageBitmapCacheSingleton.getInstance().get();
				if (null == bitmap) {
					bitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					bitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
			} catch (Throwable ex) {
				System.gc();
				if(initFinish != null)
					initFinish.sendEmptyMessage(0);
				inHandler.sendEmptyMessage(0);
				isLoading = false;
				mIsInitFinish = true;
				initOnlineNextChapter();

				ex.printStackTrace();
				return;
			}
			try {
				// The title goes only on a page that starts at offset 0 with no line offset
				// (index_draw_begin 0 or 1); any other page records its starting byte offset.
				if (lineReader.getLocation() == 0 && index_draw_begin <= 1) {
					yOffset = drawChapterTitle(bitmap, lineReader, chapterTitle);
					bitmap.setStartOffset(0);
				} else {
					bitmap.setStartOffset(lineReader.getOffset());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// draw one page
			while (true) {
				// A new paragraph is read only after all parsed ones have been used, so a
				// paragraph cut at the bottom of one page is continued on the next before reading
				// goes on.
				if (paragraphIndex >= paragraphList.size()) {
					TXTParagraph newParagraph = null;
					try{
						newParagraph = TXTParagraph.createParagraph(
								lineReader, typeSet, setting,lineReader.getFileName(),assistantPath, emptyNum, -1);

						if (newParagraph != null && newParagraph.getLineCount() != 0) {
							emptyNum = newParagraph.getLastLineEmptyState();
						}
					} catch(Exception e) {
						e.printStackTrace();
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						inHandler.sendEmptyMessage(0);
						isLoading = false;
						mIsInitFinish = true;
						initOnlineNextChapter();
						return;
					}

					// No paragraph left: the chapter ends on this page. The page is marked last
					// and kept if it has text, then the earlier pages are built and the end is
					// announced. An empty first page gets one more read attempt, and an empty
					// later page is closed.
					if (newParagraph == null) {
						isEnd = true;
						isInv = true;
						bitmap.setLastestPageState(true);
						if (pageBitmaps == null) {
							if(initFinish != null)
								initFinish.sendEmptyMessage(0);
							inHandler.sendEmptyMessage(0);
							isLoading = false;
							mIsInitFinish = true;
							initOnlineNextChapter();
							return;
						}
						if (bitmap.getData().size() > 0) {
							if (setting.getPageturningMode() == 0)
								pageBitmaps.add(bitmap);
							else {
								pageBitmaps.set(bitmap,i+2);
							}
							if(setting.getPageturningMode()==0)
								startDrawPrev();
							else
							{
								// Horizontal mode builds slot 1 from slot 2 and slot 0 from slot
								// 1. When slot 3 is empty, the activity is asked to preload the
								// next chapter.
								startDrawHPrev(2);
								startDrawHPrev(1);
								isEnd = true;
								PageBitmap pb = pageBitmaps!=null? pageBitmaps.peek(3):null;
								if(pb == null&&toolControler!= null)
									toolControler.sendEmptyMessage(TextViewerActivity.END_PRELOAD);
							}
						} else if (pageBitmaps.size() == 0) {
							// it's the first page ,there is no words on it.
							// must draw the next page
							try {
								newParagraph = TXTParagraph
										.createParagraph(lineReader,
												typeSet, setting,pasePath,assistantPath, emptyNum, -1);
								if (newParagraph != null
										&& newParagraph.getLineCount() != 0) {
									emptyNum = newParagraph.getLastLineEmptyState();
								}
								if (newParagraph == null) {
									if(initFinish != null)
										initFinish.sendEmptyMessage(0);
									inHandler.sendEmptyMessage(0);
									isLoading = false;
									mIsInitFinish = true;
									initOnlineNextChapter();
									return;
								}
								bitmap.drawText(newParagraph, yOffset, mPaint);
								bitmap.addParagraph(newParagraph);
								if (setting.getPageturningMode() != 0) {
									pageBitmaps.set(bitmap,i+2);
									if(initFinish != null)
										initFinish.sendEmptyMessage(0);
									inHandler.sendEmptyMessage(0);
									isLoading = false;
									mIsInitFinish = true;
									initOnlineNextChapter();
									return;
								} else
									pageBitmaps.add(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
								if(initFinish != null)
									initFinish.sendEmptyMessage(0);
								inHandler.sendEmptyMessage(0);
								isLoading = false;
								mIsInitFinish = true;
								initOnlineNextChapter();
								return;
							}

						} else
							bitmap.close();
						inHandler.sendEmptyMessage(0);
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						isLoading = false;
						mIsInitFinish = true;
						initOnlineNextChapter();
						return;
					}
					if (this.keywords != null)
						newParagraph.setKeyword(keywords);
					paragraphList.add(newParagraph);
					continue;
				}
				TXTParagraph paragraph = paragraphList.get(paragraphIndex);
				// The requested starting line applies only to the first paragraph; it is cleared
				// so that later pages start paragraphs at their first line.
				if (index_draw_begin != 0) {
					paragraph.findLine(index_draw_begin);
					index_draw_begin = 0;
				}
				yOffset = bitmap.drawText(paragraph, yOffset, mPaint);
				// The page keeps its own TXTParagraph built from the shared one, while the shared
				// one in paragraphList has its first line moved below for the next page.
				bitmap.addParagraph(new TXTParagraph(paragraph));
				if (yOffset >= pageHeight) {
					// lastline -1 means the whole paragraph fitted, so the next page starts with
					// the next paragraph. In horizontal mode with keep-one-line, a text paragraph
					// instead restarts at its last line so the next page repeats it.
					if (paragraph.getLastline() == -1) {
						if ((setting.getPageturningMode() == 1) && setting.isKeepOneLine() && !paragraph.hasBitmap()) {
							paragraph.setFirstLine(paragraph.getLineCount()>1?(paragraph.getLineCount()-1):0);
						}else{
							paragraphIndex++;
						}
					} else {
						// Otherwise lastline is the first line that did not fit; the next page
						// starts there, or one line earlier with keep-one-line in horizontal mode
						// so the last line appears on both pages.
						int lastStart = paragraph.getLastline();
						if ((setting.getPageturningMode() == 1) && setting.isKeepOneLine() && !paragraph.hasBitmap()) lastStart--;
						paragraph.setFirstLine(lastStart);
					}

					if(pageBitmaps != null)
					{
						if(setting.getPageturningMode()==0)
							pageBitmaps.add(bitmap);
						else
						{
							pageBitmaps.set(bitmap,i+2);
						}
						// The view is redrawn once the third scroll page exists or the third
						// horizontal page has been stored.
						if(((setting.getPageturningMode()==1)&&(i==2))||((setting.getPageturningMode()==0)&&(pageBitmaps.size()==3)))
							inHandler.sendEmptyMessage(0);
					}
					else{
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						initOnlineNextChapter();
						return;
					}
					yOffset = (yOffset - (textsize+hSpacing))
							- screenHeight;
					i++;
					break;
				}
				paragraphIndex++;
			}
		}
		// Pages before the start are built last, so the first screen appears before the backward
		// layout work is done.
		if(setting.getPageturningMode()==0)
		{
			startDrawPrev();
			startDrawPrev();
		}
		else
		{
			startDrawHPrev(2);
			startDrawHPrev(1);
		}
		isLoading = false;
		mIsInitFinish = true;
		paragraphList.clear();
		initOnlineNextChapter();
	}

	/**
	 * Asks ChapterDownloadUtil on a new thread to fetch the chapter after its own current index.
	 * With no util instance it returns without starting a thread.
	 */
	private void initOnlineNextChapter() {
		ChapterDownloadUtil chapterDownloadUtil = ChapterDownloadUtil.getInstance(context);
		if(chapterDownloadUtil == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChapterDownloadUtil chapterDownloadUtil = ChapterDownloadUtil.getInstance(context);
				if(chapterDownloadUtil != null) {
					chapterDownloadUtil.loadChapter(chapterDownloadUtil.getChapterIndex()+1,true);
				}
			}
		}).start();
	}

	private boolean isNeedDrawChapterTitle() {
		// A null or empty title draws no title block; a title of spaces is trimmed to empty by
		// setChapterTitle.
		return !TextUtils.isEmpty(chapterTitle);
	}

	/**
	 * Counts how many title lines fit: the screen height minus the top and bottom info bars, both
	 * margins, 10 dp extra in scroll mode, the 1.8 and 0.9 title gaps and one body line, divided
	 * by the title line pitch and capped at 3. For example, 1000 px left with textsize 40, scale
	 * 1.2 and vSpacing 12 gives 1000 / 60 = 16 lines, capped to 3.
	 */
	private int caculateChapterTitleLineCountMax() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		float titleTextScale = getTitleTextScale();

		int textSize = textsize;

		int heightNeed = (int) (dm.heightPixels
				- DisplayInfoHelper.getInstance().getTopInfoHeight()
				- DisplayInfoHelper.getInstance().getBottomInfoHeight()
				- PADDING_TOP - (setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0)
				- PADDING_BOTTOM - textSize * titleTextScale * 1.8f - textSize
				* titleTextScale * 0.9f) - textsize;
		if (!setting.isScreenControl()) {
			heightNeed = heightNeed
					- StateBarDimensionMeadurer
							.getSolidStatusBarHeight((Activity) context);
		}
		int lineCount = (int) (heightNeed / ((textsize * titleTextScale) + vSpacing));

		lineCount = lineCount > 3 ? 3 : lineCount;
		return lineCount;
	}

	/**
	 * Returns the cached title height once drawChapterTitle has measured one; before that it
	 * typesets the title and estimates the height from the top margin, the 1.8 and 0.9 gaps and
	 * the line count. Nothing is drawn.
	 */
	private float getChapterTitleHeight() {
		if (titleHeight > 0)
			return titleHeight;
		float result = 0;
		if (!isNeedDrawChapterTitle())
			return result;
		int fontSize = setting.getTextSize();

		try {
			float titleTextScale = getTitleTextScale();
			// re-typeset the title
			// 设置标题的独有字体
			Paint paint = new Paint(mPaint);
			paint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE));
			TXTtypeset typeset = new TXTtypeset(paint, screenWidth,
					setting.getHSpacing());
			// Title typesetting reads the text size from the settings, so that value is scaled up
			// for the call, and the finally block puts it back even when parsing throws.
			setting.setTextSize((int) (fontSize * titleTextScale), false);
			// 章节标题的背景、文字与分隔线画笔
			Paint bgPaint = new Paint();
			bgPaint.setColor(setting.getChapterBgColor());
			bgPaint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			Paint titlePaint = new Paint();
			titlePaint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			titlePaint.setColor(setting.getChapterTextColor());
			Paint linePaint = new Paint();
			linePaint.setColor(setting.getChapterLineColor());
			DisplayInfoHelper.getInstance().setChapterTitlePaint(bgPaint, titlePaint, linePaint,
					screenWidth);

			TXTParagraph paragraph = TXTParagraph.createTitleParagraph(
					new StringBuffer(chapterTitle), typeset, setting,
					lineReader.getFileName(), assistantPath, 0, -1);

			result = result
					+ PADDING_TOP
					+ (setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0)
					+ textsize * titleTextScale * 1.8f
					+ paragraph.getLineCount()
					* ((textsize * titleTextScale) + setting.getVSpacing())
					+ textsize * titleTextScale * 0.90f;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setting.setTextSize(fontSize, false);
		}

		return result;

	}

	/**
	 * Draws the title block at the top of bitmap, records titleHeight and gives DisplayInfoHelper
	 * the title paints. Body text starts at titleHeight + textsize + top info height, which is
	 * returned. Without a title, or after an exception, it returns textsize, the normal first
	 * baseline.
	 */
	private float drawChapterTitle(PageBitmap bitmap, LineReader textDrawObj,
			String title) {
		if (!isNeedDrawChapterTitle())
			return textsize;
		int fontSize = setting.getTextSize();
		try {
			bitmap.setFirstDraw(true);
			float titleTextScale = getTitleTextScale();
			bitmap.setStartY(0.1f); // a small value bigger than 0
			int str_begin = setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0;
			// The first title line is placed 2.8 title-text heights down, plus 10 dp in scroll
			// mode.
			yOffset = str_begin + textsize * titleTextScale * 2.8f; // 预留2.8个标准字符高度放置标题

			// re-typeset the title
			// 设置标题的独有字体
			Paint paint = new Paint(mPaint);
			paint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE));
			DisplayInfoHelper.getInstance().setChapterTitleParagraphDrawPaint(
					paint);
			// 章节标题的背景、文字与分隔线画笔
			Paint bgPaint = new Paint();
			bgPaint.setColor(setting.getChapterBgColor());
			bgPaint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			Paint titlePaint = new Paint();
			titlePaint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			titlePaint.setColor(setting.getChapterTextColor());
			Paint linePaint = new Paint();
			linePaint.setColor(setting.getChapterLineColor());
			DisplayInfoHelper.getInstance().setChapterTitlePaint(bgPaint, titlePaint, linePaint,
					screenWidth);

			TXTtypeset typeset = new TXTtypeset(paint, screenWidth,
					setting.getHSpacing());
			setting.setTextSize((int) (fontSize * titleTextScale), false);
			TXTParagraph paragraph = TXTParagraph.createTitleParagraph(
					new StringBuffer(title.trim()), typeset, setting,
					textDrawObj.getFileName(), assistantPath, 0, -1);
			// Title height as the bottom of the drawn title, less the top info height, less a
			// tenth of a title line.
			titleHeight = bitmap.drawText(paragraph, yOffset, paint)
					- DisplayInfoHelper.getInstance().getTopInfoHeight()
					- textsize * titleTextScale * 0.100000024f;

			// Only this second paragraph is added to the page's data, and it is not drawn here. It
			// gives lookups a title entry whose text is the title with spaces turned into commas,
			// followed by " 。 " and a line break.
			paragraph = TXTParagraph
					.createTitleParagraph(
							new StringBuffer(title.replace(" ", ",")
									+ " \u3002 \r\n"), typeset, setting,
							textDrawObj.getFileName(), assistantPath, 0, -1);
			bitmap.addParagraph(paragraph);

			DisplayInfoHelper.getInstance().setTitleParagraphHeight(titleHeight);
			return titleHeight + textsize
					+ DisplayInfoHelper.getInstance().getTopInfoHeight();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setting.setTextSize(fontSize, false);
		}
		return textsize;
	}

	/**
	 * 1.2 for normal sizes. Once (setting + 12) × 1.2 passes 60, that is for settings above 38,
	 * the scale becomes int(60 sp + 0.5) / textsize, an integer division: with density 2 and
	 * textsize 100 it is 120 / 100 = 1. A zero text size is recomputed, and 10 is used if it is
	 * still 0, so the division never divides by zero.
	 */
	private float getTitleTextScale() {
		float textScale = 1.2f;
		if ((setting.getTextSize() + 12) * 1.2 > 60) {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

			if (0 == textsize) {
				textsize = ((Float) ((setting.getTextSize() + 12) * dm.scaledDensity + 0.5f))
						.intValue();
				if (0 == textsize) {
					textsize = 10;
				}
			}

			textScale = ((Float) (60 * dm.scaledDensity + 0.5f)).intValue()
					/ textsize;
		}
		return textScale;
	}


	/**
	 * Chooses the pages that PageTurnner animates. Direction 1 (back) puts slot 1 underneath,
	 * direction 2 (forward) puts slot 3 underneath, and slot 2 is always the page being turned. If
	 * another caller holds lockonDraw, nothing changes.
	 */
	private void turnPageBitmap() {
		if (lockonDraw.isLocked())
			return;
		lockonDraw.lock();
		try {

			if (turnMoveDirection == 1) {
				pageBitmapUnderside = pageBitmaps.peek(1);
			} else if (turnMoveDirection == 2) {
				pageBitmapUnderside = pageBitmaps.peek(3);
			}
			pageBitmapCurrent = pageBitmaps.peek(2);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lockonDraw.unlock();
		}
	}

	/**
	 * Paints translucent rectangles over the highlighted lines in scroll mode. The first row
	 * starts at highLightStartX, the middle rows run to the right margin and the last row ends at
	 * highLightEndX. Rows above the top margin are skipped, a row less than 5 px above it is
	 * snapped to it, and drawing stops at the bottom of the text area.
	 */
	private void onDrawHighLightUD(Canvas canvas) {
		if(!isHighLightEnable())return;
		Paint highlightPaint = new Paint();
		highlightPaint.setColor(ApplicationInit.getNoteColors()[SettingContent.getInstance().getDefaultNoteColor()]);
		highlightPaint.setAlpha(150);
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;

		int lheight = textsize+vSpacing;
		// Number of highlighted rows, for example start 100, end 250 and a 50 px pitch give 3.
		// Each row is drawn textsize + vSpacing / 2 tall, which leaves a gap between rows.
		int hlineNo = (int)(highLightEndY - highLightStartY)/lheight ;
		float drawTop = highLightStartY + getPaddingTop() + (fontHeight -textsize)/2;
		float drawTo = screenWidth - PADDING_RIGHT;
		
		float itemlineheight = textsize+vSpacing/2;
		float drawleft = highLightStartX;
		
		for (int i = 0; i < hlineNo; i++) {
			if(drawTop < getPaddingTop() && drawTop > getPaddingTop() - 5 )
				drawTop = getPaddingTop();
			else {
				if(drawTop < getPaddingTop()){
					drawTop = drawTop + (textsize+vSpacing);
					drawleft = PADDING_LEFT;
					continue;
				}
				if (drawTop >= screenHeight+getPaddingTop())
					return;
				else if (drawTop + itemlineheight > screenHeight+getPaddingTop()) {
					itemlineheight = screenHeight + getPaddingTop() - drawTop;
				}
			}
			if (i == hlineNo-1)
				drawTo = highLightEndX;
			else
				drawTo = screenWidth - PADDING_RIGHT;

			if (drawTo > screenWidth - PADDING_RIGHT)
				drawTo = screenWidth - PADDING_RIGHT;
			canvas.drawRect(drawleft - 2, drawTop, drawTo, drawTop
					+ itemlineheight, highlightPaint);
			drawleft = PADDING_LEFT ;
			drawTop = drawTop + (textsize+vSpacing);
		}
	}

	/**
	 * Horizontal version of the highlight painter. x is shifted by the book box left edge and y is
	 * checked against the current page's top. Rows start one letter space before the text and stop
	 * at the page bottom.
	 */
	private void onDrawHighLightLR(Canvas canvas) {
		if(!isHighLightEnable())return;
		Paint highlightPaint = new Paint();
		highlightPaint.setColor(ApplicationInit.getNoteColors()[SettingContent.getInstance().getDefaultNoteColor()]);
		highlightPaint.setAlpha(150);
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;

		int hlineNo = (int) (highLightEndY - highLightStartY)
				/ (textsize + vSpacing);
		float hlineNo1 = (highLightEndY - highLightStartY)
				/ (textsize + vSpacing);
		// Float error can leave the quotient just under a whole number, so a fraction above 0.999
		// rounds the row count up: 2.9995 gives 3 rather than 2.
		hlineNo = hlineNo1 % 1.f > 0.999 ? hlineNo + 1 : hlineNo;
		int lineheight = textsize;
		float itemlineheight = lineheight + vSpacing/2;

		float drawTop = highLightStartY
				+ (fontHeight - textsize) / 2;
		float drawleft = highLightStartX - hSpacing;
		float drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
				- PADDING_RIGHT;
		float tempTop = getPaddingTop();
		
		// The first allowed row top includes the current page's start y and the top info height,
		// so rows hidden under the page header are skipped.
		if (setting.getPageturningMode() == 1 && pageBitmaps.peek(2) != null) {
			tempTop = tempTop + (pageBitmaps.peek(2).getStartY()
					+ DisplayInfoHelper.getInstance().getTopInfoHeight());
		}
		for (int i = 0; i < hlineNo; i++) {
			itemlineheight = textsize+vSpacing/2;
			if (drawTop < tempTop && drawTop > tempTop - 5)
				drawTop = 0;
			else {
				if (drawTop < tempTop) {
					drawTop = drawTop + (textsize+vSpacing);
					drawleft = 0;
					continue;
				}
				if (drawTop >= screenHeight || drawTop+textsize > pageHeight+PageTurnHelper.getBookBoxRect().top) {
					return;
				}
			}
			if (i == hlineNo - 1) {
				drawTo = highLightEndX + PageTurnHelper.getBookBoxRect().left;
			} else {
				drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
						- PADDING_RIGHT;
			}
			if (drawTo > screenWidth + PageTurnHelper.getBookBoxRect().left
					- PADDING_RIGHT)
				drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
						- PADDING_RIGHT;
			if (drawleft < PADDING_LEFT + PageTurnHelper.getBookBoxRect().left
					- 2) {
				drawleft = PADDING_LEFT + PageTurnHelper.getBookBoxRect().left
						- 2;
			}
			canvas.drawRect(drawleft, drawTop, drawTo, drawTop
					+ itemlineheight, highlightPaint);
			drawleft = PADDING_LEFT + PageTurnHelper.getBookBoxRect().left - 2;
			if(drawleft > hSpacing){
				drawleft = drawleft - hSpacing;
			}
			drawTop = drawTop + (textsize+vSpacing);
		}
	}

	/**
	 * downX is a vertical position: in scroll mode a stack offset as passed by onTouchEventUpUD,
	 * in horizontal mode a screen y. Returns the image flag, height and path of the paragraph at
	 * that position, or null when there is no page or paragraph.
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
				// A tap on an empty page at the end of the stack is looked up in the page before
				// it.
				if (bitmap.getData().size() == 0 && pageInfo.pageIndex != 0) {
					pageIdx = pageIdx - 1;
					bitmap = pageBitmaps.get(pageIdx);
				}

				pageIdx = bitmap.findParaInfo(pageInfo.yOffset,
						setting.getParagraphDistance(), textsize + vSpacing).paraIndex;

				// The paragraph index is clamped into the page's data, so a tap in a margin picks
				// the nearest paragraph.
				if (pageIdx < 0) {
					pageIdx = 0;
				}
				if (pageIdx >= bitmap.getData().size()) {
					pageIdx = bitmap.getData().size() - 1;
				}

				para = bitmap.getData().get(pageIdx);
			}
		} else {
			float startY = downX - this.getPaddingTop();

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
				para = bitmap.getData().get(paraIndex);
			} catch (Exception e) {
			}
		}

		if (para == null) {
			return null;
		}

		return new BitmapParaInfo(para.hasBitmap(), para.getHeight(),
				para.getImagePath());
	}

	/**
	 * Works out the text area from the window and settings: screenHeight is the window height
	 * minus the bottom strip, top and bottom padding and the battery bar, for example 1920 - 60 -
	 * 30 - 30 - 75 = 1725. Scroll mode uses the full width and pageHeight = screenHeight - 2;
	 * horizontal mode takes off the book box left edge, and the right edge too when right-side
	 * control is on.
	 */
	private void initData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		DisplayInfoHelper.getInstance().setDisplayMetrics(dm);

		Rect r = PageTurnHelper.getBookBoxRect();

		screenHeight = (mWindowHeight == -1 ? dm.heightPixels : mWindowHeight)
				- STATEBAR_HEIGHT - getPaddingTop() - PADDING_BOTTOM;
		screenHeight -= getBatteryBarHeight();

		if (setting.getPageturningMode() == 0) {
			screenWidth = (mWindowWidth == -1 ? dm.widthPixels : mWindowWidth);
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

		// An existing typesetter is reset rather than replaced, so later layout uses the new paint
		// and width.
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

	/**
	 * Height taken off for the system status bar, measured when the app does not control the full
	 * screen. One specific device model gets a fixed extra allowance in both cases.
	 */
	private int getBatteryBarHeight() {
		int barHeight = 0;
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
		// Run at the start of every onDraw, so the body paint keeps subpixel text and
		// anti-aliasing whatever other code set on it.
		this.mPaint.setSubpixelText(true); // 设置文本经过亚像素初始化来获得更平滑的显示效果

		this.mPaint.setAntiAlias(true); // 设置抗锯齿
	}

	/**
	 * Pushes the settings into the body paint and rebuilds the title paints in DisplayInfoHelper.
	 * Nothing is redrawn here; pages laid out before keep their old look until redraw runs.
	 */
	public void updatePaint() {
		this.mPaint.setTextSize(textsize);

		this.mPaint.setSubpixelText(true); // 设置文本经过亚像素初始化来获得更平滑的显示效果

		this.mPaint.setStrokeWidth(1);
		this.mPaint.setColor(setting.getTextColor());

		mPaint.setTypeface(TypefaceHelper.getTypeface(setting.getTextStyleName())); // 文字字型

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

	/**
	 * Draws one frame: background, then pages for the current mode, note overlay, highlight and
	 * bar masks. An empty buffer is laid out on the UI thread through initPageBitmaps, unless
	 * another layout is running, in which case a redraw is retried 100 ms later.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		refreshPaint();

		// In cache mode pages come from serialized draw helpers instead of the buffer, and nothing
		// else is drawn.
		if (mIsDrawableCache) {
			initData();
			drawCacheView(canvas);
			return;
		}

		TextDrawBackgroundManager.getInstance().drawBackground(canvas);

		boolean isAnim = false;

		// Without a chapter-switch animation, a missing buffer or reader means nothing to draw.
		// During the animation the two turn pages are enough.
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

		// Drawing holds the TXTtypeset.class lock that startDrawNext, startDrawPrev and
		// startDrawHPrev also take while adding or removing pages, so pages are not swapped in the
		// middle of a frame.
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

		if (this.isHighLightEnable()) {
			if (setting.getPageturningMode() == 0) {
				this.onDrawHighLightUD(canvas);
			} else {
				this.onDrawHighLightLR(canvas);
			}
		}

		if (isNotting()) {
			noteProcessHelper.drawNoting(canvas);
		}

		// In scroll mode text that slides under the top margin or the bottom status strip is
		// painted over with the background, so it looks cut off at the edges.
		if (setting.getPageturningMode() == 0) {
			if (PADDING_TOP != 0) {
				TextDrawBackgroundManager.getInstance().drawBackground(canvas,
						getPaddingTopBarRect());
			}
			TextDrawBackgroundManager.getInstance().drawBackground(canvas,
					getStateBarRect());
		}
		this.isInv = true;

		// A pending percent refresh is reported to drawFinish 50 ms after the frame, once per
		// request, and never during an animated page move.
		if (isPercentInvalidate && !isPaging && drawFinish != null) {
			drawFinish.sendEmptyMessageDelayed(0, 50);
			isPercentInvalidate = false;
		}
	}

	/**
	 * Draws the serialized pages once and then drops the list, so a later call draws only the
	 * background.
	 */
	private void drawCacheView(Canvas canvas) {
		TextDrawBackgroundManager.getInstance().drawBackground(canvas);
		try {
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

	/**
	 * The bottom strip rectangle, spanning the screen width just above the battery bar; onDraw
	 * paints the background into it in scroll mode.
	 */
	private void createStateBarRect() {
		int barHeight = getBatteryBarHeight();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		stateBarRect = new Rect(0, dm.heightPixels - STATEBAR_HEIGHT
				- PADDING_BOTTOM - barHeight, dm.widthPixels, dm.heightPixels
				- barHeight);
	}

	private void createPaddingTopBarRect() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		paddingTopBarRect = new Rect(0, 0, dm.widthPixels, PADDING_TOP);
	}

	/**
	 * Draws the stacked pages top to bottom from drawYStart, skipping pages fully above the view,
	 * until the visible height reaches screenHeight. A page whose top lies within twice the
	 * screen-plus-strip height is flagged as in screen; startDrawPrev checks that flag before
	 * reusing the last page.
	 */
	private void onDrawUD(Canvas canvas) {
		canvas.save();
		float currentHeight = 0;
		float tmpHeight = 0;
		// visible height drawn so far
		float visibleHeight = 0;
		// The in-screen window is twice the screen plus strip height, so pages just below the view
		// also count as in screen and are not reused.
		int screenMaxHeight = (screenHeight + STATEBAR_HEIGHT) * 2;

		curPageBitmapIndex1 = -1;
		curPageBitmapIndex2 = -1;

		for (int i = 0; i < 5; i++) {
			// A gap in the list ends drawing; the pages after it are only flagged in or out of
			// screen.
			if (this.pageBitmaps.get(i) == null) {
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

			// A page is visible when its bottom lies below the view top. With drawYStart -1500 and
			// pages 1000 px tall, page 0 has its bottom at 1000 and is skipped because -1500 is
			// not above -1000; page 1 ends at 2000 and is drawn at -500 plus the top padding.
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
				// For a page that starts above the view only the part left on screen counts: a
				// 1000 px page drawn at -500 adds 500 px.
				if (this.drawYStart + currentHeight < 0.01) {
					visibleHeight += this.pageBitmaps.get(i).getDrawHeight(textsize)
							+ (this.drawYStart + currentHeight);
				} else {
					visibleHeight += this.pageBitmaps.get(i).getDrawHeight(textsize);
				}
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

	/**
	 * Rolling-mode drawing: the page turner paints the current page with the next one showing
	 * under the moving line. An empty current or underside page is replaced by its neighbour slot.
	 * On any error the rolling scroller is stopped and slot 2 is drawn still.
	 */
	private void onDrawRolling(Canvas canvas) {
		Rect r = PageTurnHelper.getBookBoxRect();

		try {
			try {

				pageTurnner.setPaint(mPaint);

				canvas.translate(0, r.top);

				if (pageBitmapCurrent != null && !pageBitmapCurrent.hasData()) {
					pageBitmapUnderside = pageBitmaps.peek(1);
				} else if (pageBitmapUnderside != null
						&& !pageBitmapUnderside.hasData()) {
					pageBitmapUnderside = pageBitmaps.peek(3);
				}

				if (pageBitmapCurrent != null) {
					pageTurnner
					.onTurnRolling(rollLineBitmap, canvas, pageBitmapCurrent,
							pageBitmapUnderside, turnMoveDirection);
				} else {
					pageBitmaps.peek(2).drawHPage(canvas,
							PageTurnHelper.getBookBoxRectLeft(r.left), r.top,
							mPaint);
				}

			} catch (UnsupportedOperationException e) {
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

	/**
	 * Horizontal drawing. The turner animates only during a chapter switch, or while a page is
	 * moving or being dragged with no overlay open (isForbid). Animation mode 0 uses onTurn and
	 * other modes onTurnSlide; otherwise slot 2 is drawn still. A failed animation stops the
	 * animation and falls back to a still page.
	 */
	private void onDrawLR(Canvas canvas) {
		Rect r = PageTurnHelper.getBookBoxRect();
		if (setting.isPageTurningAnimation()) {
			if (setting.getPageturningAnimationMode() == 0) {
				if ((chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT || chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV)
						|| ((isPaging || (isScrollFling && isTouchSide)) && isForbid())) {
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
						|| ((isPaging || (isScrollFling && isTouchSide)) && isForbid())) {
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
		// In horizontal mode the visible page is always slot 2.
		return pageBitmaps.peek(2);
	}

	/**
	 * The buffered pages at list positions 0 to 4, leaving out missing ones and any whose
	 * getyOffset() is -100.
	 */
	public ArrayList<PageBitmap> getCurrentPages() {
		ArrayList<PageBitmap> current = new ArrayList<PageBitmap>();
		PageBitmap temp = null;
		for (int i = 0; i < 5; i++) {
			temp = this.pageBitmaps.get(i);
			if (temp != null && temp.getyOffset() != -100) {
				current.add(temp);
			}
		}

		return current;
	}

	/**
	 * True when nothing has been laid out for the current mode: no stacked pages in scroll mode,
	 * or no paragraphs in slot 2 in horizontal mode. onDraw then runs initPageBitmaps.
	 */
	private boolean isInitPageBitmap() {
		PageBitmap pb = this.pageBitmaps.peek(2);
		return setting.getPageturningMode() == 0
				&& this.pageBitmaps.size() == 0

				|| setting.getPageturningMode() == 1
				&& (pb == null || pb.getData() == null || pb.getData().size() <= 0);
	}

	// Lays out the next pages on a background thread, then redraws.
	private void drawNext(final int count, final Handler handler) {
		// The isLoading check at the start of the thread means a request made while another load
		// runs is dropped, not queued. Each added page clears isNoneNextToShow so scrolling may
		// continue past the old last page.
		new Thread() {

			@Override
			public void run() {
				if (isLoading) {
					return;
				}

				isLoading = true;
				for (int i = 0; i < count; i++) {
					startDrawNext();
					isNoneNextToShow = false;
				}
				isLoading = false;

				postInvalidate();

				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	/**
	 * Pixel height of a page bitmap, which is larger than the text height: it adds the bottom
	 * strip, the top padding (scroll mode only), the bottom padding and, when the app does not
	 * control the screen, the status bar.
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

	/**
	 * Appends one page after the last buffered page in scroll mode. With a full buffer the first
	 * page is reused and its height is added to drawYStart and scrollFinal, so the text on screen
	 * does not move. Layout carries on from the last page's final paragraph, at its cut line if it
	 * was cut, after moving the reader to that paragraph's end. Returns the page, or null at the
	 * end or on error.
	 */
	private synchronized PageBitmap startDrawNext() {  //获得新的一页
		if (isEnd || pageBitmaps == null) {
			return null;
		}
		PageBitmap pageBitmap = null;
		boolean isNewCreate = false;
		TXTParagraph tmpParagraph = null;
		int emptyState = 0;
		try {
			if (pageBitmaps.size() >= 5) {
				synchronized (TXTtypeset.class) {
					pageBitmap = pageBitmaps.removeFirst();
					pageBitmap.setIsInScreen(false);
					pageBitmap.mIsHeadPage = false;
					pageBitmap.setDrawHeight(pageHeight);
					// For example, drawYStart -2100 with a reused 1000 px page becomes -1100; the
					// stack lost 1000 px above the view, so the same text stays on screen.
					drawYStart += pageBitmap.getDrawHeight(textsize);
					scrollFinal += pageBitmap.getDrawHeight(textsize);
				}
			} else {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null) {
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				isNewCreate = true;
			}
			pageBitmap.clear();

			if (pageBitmaps.getLast() != null) {
				LinkedList<TXTParagraph> lastPageData = pageBitmaps
						.getLast().getData();
				// A last page without paragraphs means there is nothing to continue from, so the
				// end panel is requested and no page is added.
				if (lastPageData == null || lastPageData.size() == 0) {
					toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
					return null;
				} else {
					TXTParagraph tmpP = lastPageData.getLast();
					if (tmpP == null) {
						toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
						return null;
					}
					// When a next-chapter reader has been preloaded and the last page is that
					// chapter's head, the current reader is closed and replaced, so layout carries
					// on in the new chapter; the activity is told with END_TO_NEW_UD. Listen mode
					// keeps the old reader.
					boolean flag = (lineReader2 != null && pageBitmaps != null
							&& isPreLoad) ? pageBitmaps.getLast().mIsHeadPage
							: false;
					if (flag && !isPlayBookMode) {
						lineReader.closefile();
						lineReader = lineReader2;
						if (toolControler != null)
							toolControler
									.sendEmptyMessage(TextViewerActivity.END_TO_NEW_UD);
						isHead = true;
					} else {
						isHead = false;
					}
					if (tmpP.getLineCount() != 0)
						emptyState = tmpP.getLastLineEmptyState();
					if (tmpP.getLastline() != -1) {
						tmpParagraph = new TXTParagraph(tmpP);
						tmpParagraph.setFirstLine(tmpP.getLastline());
					}
					lineReader.setOffset(tmpP.getEnd(), true);
				}
			} else {
				// An empty buffer starts from the reader's position, at the requested line of its
				// first paragraph.
				if (index_draw_begin != 0) {
					tmpParagraph = TXTParagraph.createParagraph(lineReader, typeSet,
							setting, lineReader.getFileName(), assistantPath, 0,
							-1);
					tmpParagraph.findLine(index_draw_begin);
				}
			}
			pageBitmap.setStartOffset(lineReader.getOffset());
		} catch (Exception ex) {
			if (isNewCreate && pageBitmap != null) {
				pageBitmap.close();
			}
			ex.printStackTrace();
			return null;
		}
		boolean isFirstParagraph = true; //当前绘制段落，是否页首在当前绘制段落的第一行
		float point = textsize;
		TXTParagraph tmpParagraph2 = null;
		while (true) {
			try {
				tmpParagraph2 = (isFirstParagraph && tmpParagraph != null) ? tmpParagraph
						: (TXTParagraph.createParagraph(lineReader, typeSet,
								setting, lineReader.getFileName(), assistantPath,
								emptyState, -1));

				if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
					emptyState = tmpParagraph2.getLastLineEmptyState();
				}

				if (tmpParagraph2 != null) {
					if (keywords != null) {
						tmpParagraph2.setKeyword(keywords);
					}
					if (isFirstParagraph) {
						pageBitmap.setFirstDraw(isFirstParagraph);
						isFirstParagraph = false;
					}
					point = pageBitmap.drawText(tmpParagraph2, point, mPaint);
					pageBitmap.addParagraph(tmpParagraph2);
					// Two pixels of slack, matching pageHeight = screenHeight - 2 in scroll mode,
					// so a page that is full to within 2 px counts as full.
					if (point >= pageHeight - 2) {
						break;
					}
				} else {
					// End of chapter: a page with text is kept as the last page, the percent is
					// refreshed and, outside listen mode, the next chapter's preload is requested.
					isEnd = true;
					isInv = true;
					if (pageBitmaps != null) {
						pageBitmap.setLastestPageState(true);
						if (pageBitmap.getData().size() > 0) {
							pageBitmaps.addLast(pageBitmap);
						}
						isLoading = false;
						inHandler.sendEmptyMessage(1);
						if (toolControler != null && !isPlayBookMode)
							toolControler
									.sendEmptyMessage(TextViewerActivity.END_PRELOAD);
						return pageBitmap;
					} else {
						return pageBitmap;
					}
				}
			} catch (Exception ex) {
				if (isNewCreate && pageBitmap != null) {
					pageBitmap.close();
				}
				ex.printStackTrace();
				return null;
			}
		}
		if (pageBitmaps != null) {
			pageBitmaps.addLast(pageBitmap);
		}
		return pageBitmap;
	}


	/**
	 * Same as startDrawNext but reads from the preloaded next-chapter reader lineReader2, starting
	 * a new page instead of continuing a cut paragraph. A page laid out while that reader reports
	 * location 0 gets the next chapter's title and is marked as a head page, which startDrawNext
	 * and nextPage later detect.
	 */
	private synchronized PageBitmap startPreDrawNext() {
		if (isEnd || pageBitmaps == null) {
			return null;
		}
		PageBitmap pageBitmap = null;
		boolean isNewCreate = false;
		int wordcount = 0;
		try {
			if (pageBitmaps.size() >= 5) {
				synchronized (TXTtypeset.class) {
					pageBitmap = pageBitmaps.removeFirst();
					pageBitmap.setIsInScreen(false);
					pageBitmap.setDrawHeight(pageHeight);
					drawYStart += pageBitmap.getDrawHeight(textsize);
					scrollFinal += pageBitmap.getDrawHeight(textsize);
				}
			} else {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null) {
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				isNewCreate = true;
			}
			pageBitmap.clear();
			isHead = true;
		} catch (Exception ex) {
			if (isNewCreate && pageBitmap != null) {
				pageBitmap.close();
			}
			ex.printStackTrace();
			return null;
		}
		boolean isFirstParagraph = true; //当前绘制段落，是否页首在当前绘制段落的第一行
		float point = textsize;
		TXTParagraph tmpParagraph2 = null;
		while (true) {
			try {
				if (lineReader2.getLocation() == 0) {
					point = drawChapterTitle(pageBitmap, lineReader2, nextChapterTitle);
					pageBitmap.mIsHeadPage = true;
				}
				tmpParagraph2 = (isFirstParagraph && tmpParagraph2 != null) ? tmpParagraph2
						: (TXTParagraph.createParagraph(lineReader2, typeSet,
						setting, lineReader2.getFileName(), assistantPath,
						wordcount, -1));
				if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
					wordcount = tmpParagraph2.getLastLineEmptyState();
				}
				// The next chapter is empty: the page is returned without being stored and the end
				// panel is requested.
				if (tmpParagraph2 == null) {
					isEnd = true;
					isInv = true;
					if (toolControler != null)
						toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
					return pageBitmap;
				}
				if (keywords != null) {
					tmpParagraph2.setKeyword(keywords);
				}
				if (isFirstParagraph) {
					pageBitmap.setFirstDraw(isFirstParagraph);
					isFirstParagraph = false;
				}
				point = pageBitmap.drawText(tmpParagraph2, point, mPaint);
				pageBitmap.addParagraph(tmpParagraph2);

				if (point >= pageHeight - 2) {
					break;
				}
			} catch (Exception ex) {
				if (isNewCreate && pageBitmap != null) {
					pageBitmap.close();
				}
				ex.printStackTrace();
				return null;
			}
		}
		if (pageBitmaps != null) {
			pageBitmaps.addLast(pageBitmap);
		}
		return pageBitmap;
	}

	/**
	 * Builds count pages before the first one on a new thread, then redraws and sends what 0 to
	 * handler; dropped if a load is already running.
	 */
	private void drawPrev(final int count, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (isLoading)
					return;
				isLoading = true;
				for (int i = 0; i < count; ++i) {
					startDrawPrev();
				}
				postInvalidate();
				isLoading = false;
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Builds the page above the first buffered page by reading paragraphs backwards. bottom_value
	 * adds up the height of the collected text, measured upward from the next page's top, until
	 * another line no longer fits. The first collected paragraph is then trimmed at its top so the
	 * page ends exactly where the next one begins. The page is drawn top-down, inserted first, and
	 * drawYStart moves up by its height.
	 */
	private synchronized void startDrawPrev() {
		if (isReaderHead() || pageBitmaps == null) {
			return;
		}

		LinkedList<TXTParagraph> readerP = new LinkedList<TXTParagraph>();
		TXTParagraph tmpParagraph = null;
		float bottom_value = -vSpacing; //段首需要加间距
		float pagingIndent = SettingContent.getInstance().getParagraphDistance();
		float page = pageHeight;
		int newheight = 0;
		PageBitmap pagebitmap = null;
		boolean isnewCreate = false;
		TXTParagraph tmpParagraph2 = null;
		long point;
		int paragrph_start_line;
		try {
			// With a full buffer the last page is reused, unless it is still in screen or the page
			// before it starts the next chapter; in that case nothing is built, and the head panel
			// may be shown.
			if (pageBitmaps.size() >= 5) {
				if (pageBitmaps.getLast().isInScreen()) {
					if (pageBitmaps.getPreLast().mIsHeadPage) {
						if (toolControler != null) {
							toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
						}
					}
					return;
				} else if (pageBitmaps.getPreLast().mIsHeadPage) { //加载完
					if (toolControler != null)
						toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
					return;
				}

				isEnd = false;
				pagebitmap = pageBitmaps.removeLast();
				pagebitmap.clear();
				pagebitmap.setDrawHeight(pageHeight);
			} else {
				pagebitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pagebitmap == null) {
					pagebitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pagebitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				isnewCreate = true;
			}

			tmpParagraph2 = pageBitmaps.getFirst().getData().getFirst();
			point = tmpParagraph2.getStart();
			paragrph_start_line = tmpParagraph2.getFirstLine();
			readerP.clear();
		} catch (Exception ex) {
			if (isnewCreate && pagebitmap != null) {
				pagebitmap.close();
			}
			ex.printStackTrace();
			return;
		}
		boolean first_draw = true;
		if (paragrph_start_line != 0 || tmpParagraph2.isDrawBitmapFail()) {   //段首被分页，需分拆首个段落
			if (tmpParagraph2.isDrawBitmapFail()) {
				bottom_value += tmpParagraph2.getHeight();
			} else {
				bottom_value += (textsize + vSpacing) * paragrph_start_line;
			}

			TXTParagraph tmpParag = new TXTParagraph(tmpParagraph2);
			if (keywords != null) {
				tmpParag.setKeyword(keywords);
			}
			readerP.addFirst(tmpParag);
			tmpParag.setFirstLine(0);
		}

		int emptyState = 0;
		if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
			// The blank-line state comes from the first line of the following text, because
			// reading runs backwards.
			emptyState = tmpParagraph2.getFirstLineEmptyState();
		}
		// Keeps reading earlier paragraphs while another line plus a paragraph gap still fits on
		// the page.
		while (bottom_value + textsize + vSpacing + pagingIndent < page) {
			if (isReaderHead()) {
				break;
			}
			if (point == 0) {
				break;
			}
			try {
				// The reader goes to the current start and steps back line by line until it is
				// before it, then reads the preceding paragraph, which ends at point.
				lineReader.setOffset(point, true);
				lineReader.findLastLine();

				while (lineReader.getLocation() >= point) {
					lineReader.findLastLine();
				}
				if (lineReader.getLocation() == 0) {
					isHead = true;
					pagebitmap.setStartOffset(0);
				} else {
					pagebitmap.setStartOffset(lineReader.getOffset());
				}

				tmpParagraph = TXTParagraph.createParagraph(lineReader, typeSet,
						setting, lineReader.getFileName(), assistantPath,
						emptyState, point);
				if (tmpParagraph != null) {
					if (tmpParagraph.getLineCount() != 0) {
						emptyState = tmpParagraph.getFirstLineEmptyState();
					}
				}

				if (tmpParagraph != null) {
					if (readerP.size() == 0
							|| (tmpParagraph.getEnd() != readerP.getFirst().getEnd())) {

						int count = 0;
						// Two blank paragraphs in a row count as one, matching how forward layout
						// collapses them.
						if (!(readerP.size() != 0
								&& PageBitmap.isBlankLine(tmpParagraph) && PageBitmap
								.isBlankLine(readerP.getFirst()))) {
							count = tmpParagraph.getLineCount();
							paragrph_start_line += count;
							if (count != 0)
								bottom_value += (textsize + vSpacing) * count
										+ pagingIndent;
						}

						readerP.addFirst(tmpParagraph);   //组装需绘制段落
						point = tmpParagraph.getStart();
						if (keywords != null) {
							tmpParagraph.setKeyword(keywords);
						}
						// An image paragraph takes as many lines as its bitmap needs; the
						// difference from its text line count is added to the height.
						newheight = tmpParagraph.getBitmapLineCount(textsize, lineReader.getFileName());
						if (newheight != 0) {
							paragrph_start_line += newheight - count;
							bottom_value += (newheight - count) * (textsize + vSpacing);
						}
					} else {
						break;
					}
				}
				if (point == 0) {
					isHead = true;
				}
			} catch (Exception ex) {
				if (isnewCreate && pagebitmap != null) {
					pagebitmap.close();
				}
				ex.printStackTrace();
				return;
			}
		}

		yOffset = textsize;
		float cha_yOffset_chapTiHeight = 0;

		//章首绘制章节标题，剩余高度不足时缩短本页高度
		if (point == 0 && bottom_value < page && isNeedDrawChapterTitle()) {
			float tmpPageHeight = getChapterTitleHeight() + DisplayInfoHelper.getInstance().getTopInfoHeight();
			// The title fits in the space left above the text, so it is drawn and the text starts
			// below it. Otherwise the page is shortened to the collected text: with a 1700 px
			// page, 1500 px of text and a 250 px title, 250 exceeds the 200 px left.
			if (!(tmpPageHeight > page - bottom_value)) {
				cha_yOffset_chapTiHeight = tmpPageHeight;
				yOffset = drawChapterTitle(pagebitmap, lineReader, chapterTitle);
			} else {
				page = bottom_value - 1;
				pagebitmap.setDrawHeight((int) bottom_value + 1 - (textsize + vSpacing));
			}
		}

		//计算页底剩余段落数目及高度
		if (bottom_value >= page) {
			// The text overflows the page, so this page is not the head. An image paragraph at the
			// top is dropped if enough text lines remain below it, otherwise it fills the page.
			isHead = false;
			if (!readerP.isEmpty()) {
				TXTParagraph p_first = readerP.getFirst();
				if (p_first != null) {
					if (p_first.hasBitmap()) {
						if (paragrph_start_line - newheight > 0) {
							readerP.removeFirst();
							point = readerP.getFirst().getStart();
							readerP.getFirst().setFirstLine(0);
						} else {
							pagebitmap.setDrawHeight((int) page);
						}
					} else {
						// Overflow in pixels becomes lines hidden at the top, rounded up: 130 px
						// with a 50 px pitch gives 2.6, so the first 3 lines are dropped.
						float tmpHeight = (bottom_value - page);
						if (tmpHeight % (textsize + vSpacing) == 0) {
							readerP.getFirst().setFirstLine((int) (tmpHeight / (textsize + vSpacing)));
						} else {
							readerP.getFirst().setFirstLine((int) (tmpHeight / (textsize + vSpacing)) + 1);
						}
					}
				}
			}
		}

		// A page that is not full is cut to the collected text plus any title, so no empty space
		// is left above the next page.
		if (bottom_value + (textsize + vSpacing) < page) {
			if (!readerP.isEmpty()) {
				pagebitmap.setDrawHeight((int) bottom_value + 1 + (int) cha_yOffset_chapTiHeight);
			}
		}

		//从上往下绘制
		while (readerP.size() != 0) {  //绘制到Bitmap
			if (first_draw) {
				pagebitmap.setFirstDraw(first_draw);
				first_draw = false;
			}
			yOffset = pagebitmap.drawText(readerP.getFirst(), yOffset, mPaint, true);
			pagebitmap.addParagraph(readerP.getFirst());
			readerP.remove();
		}

		synchronized (TXTtypeset.class) {
			if (pageBitmaps == null) {
				return;
			}
			// Keeps the page when it holds more than the title, or when it is not at the file
			// start; an empty head page is closed and the head flag set instead.
			if (pagebitmap.getData().size() - (tmpParagraph2.isTitleParaph() ? 1 : 0) > 0 || point != 0) {//避免空白页
				pageBitmaps.addFirst(pagebitmap);
				drawYStart -= pagebitmap.getDrawHeight(textsize);
				scrollFinal -= pagebitmap.getDrawHeight(textsize);
			} else {
				isHead = true;
				pagebitmap.close();
				return;
			}
		}

		// Reached the file start with room to spare: this is the head, and the view refreshes its
		// percent.
		if (bottom_value + (textsize + vSpacing) + pagingIndent < page
				&& point == 0) {
			isHead = true;
			isLoading = false;
			inHandler.sendEmptyMessage(1);
		}
	}

	// 点击下一页
	public boolean nextPageRoll() {
		// Rolling-mode version of the next-page step. It asks for the end panel and returns true
		// when slot 3 has no text, and otherwise starts a page move if nothing is moving, loading
		// or snapping.
		if (pageBitmaps == null)
			return false;
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1000);
		}
		boolean isempty = false;
		PageBitmap tmpPageBitmap = null;
		tmpPageBitmap = pageBitmaps.peek(3);
		isempty = (tmpPageBitmap != null && tmpPageBitmap.getData() != null && tmpPageBitmap
				.getData().size() > 0) ? false : true;
		if (isempty) {
			isTouchSide = false;
			isScrollFling = false;
			if (toolControler != null)
				toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
			return true;
		}
		if (isEnd && snapFlag == 0 && isempty) {
			isTouchSide = false;
			isScrollFling = false;
			if (toolControler != null)
				toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
			return false;
		}
		if (!isPaging && !isLoading) {
			if (!isSnapping) {
				pageingRunnable.startPaging(1);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 点击下一页
	public boolean nextPage() {
		// Starts a move to the next page. Scroll mode only needs a non-empty buffer. Horizontal
		// mode stops at a chapter boundary: an empty next slot asks for END_SHOW and returns
		// false, while a pending preload or a next-chapter head page asks for END_SHOW_NEW and
		// returns true. The history handler is re-armed for 1 s on each call.
		if (pageBitmaps == null) {
			return false;
		}
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1000);
		}
		switch (setting.getPageturningMode()) {
			case 0:

				if (pageBitmaps.size() == 0) {
					if (toolControler != null)
						toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
					return false;
				}
				pageingRunnable.startPaging(1);
				break;

			case 1:
				boolean isempty = false;
				PageBitmap tmpPageBitmap = null;
				tmpPageBitmap = pageBitmaps.peek(3);
				isempty = (tmpPageBitmap != null && tmpPageBitmap.getData() != null && tmpPageBitmap
						.getData().size() > 0) ? false : true;
				if (isempty || isPreLoad || tmpPageBitmap.mIsHeadPage) {
					isTouchSide = false;
					isScrollFling = false;
					if (isPreLoad == true || (tmpPageBitmap != null && tmpPageBitmap.mIsHeadPage == true)) {
						if (toolControler != null)
							toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW_NEW);
						isPreLoad = false;
						return true;
					} else {
						if (toolControler != null)
							toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
						isPreLoad = false;
						return false;
					}

				}

				if (isEnd && snapFlag == 0 && isempty) {
					isTouchSide = false;
					isScrollFling = false;
					if (toolControler != null)
						toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
					return false;
				}
				PageBitmap bitmap2 = null;
				bitmap2 = pageBitmaps.peek(4);
				isempty = (bitmap2 != null && bitmap2.getData() != null && bitmap2
						.getData().size() > 0) ? false : true;
				if (isempty) {
					// With slot 4 empty the next chapter is requested 300 ms later.
					// Utils.isActionEnable gates this by an action key and a 2000 ms window; when
					// it refuses, the method returns true without moving.
					if (Utils.isActionEnable(999999, 2000)) {   //快速翻页效率点击次数过快，阻断
						if (toolControler != null)
							toolControler.sendEmptyMessageDelayed(TextViewerActivity.END_PRELOAD, 300);
					} else {
						return true;
					}
				}
				if (!isPaging && !isLoading) {
					if (!isSnapping) {
						pageingRunnable.startPaging(1);
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
		}
		return true;

	}

	/**
	 * Moves one page forward with no boundary checks.
	 */
	public void tmpChgtoNextPage() {
		if (pageBitmaps == null) {
			return;
		}
		pageingRunnable.startPaging(1);
	}

    /**
     * Starts a move to the previous page. Horizontal mode shows the head panel and returns false
     * when slot 1 is empty or the current page is a chapter head, and refuses while anything is
     * moving. Scroll mode only needs a non-empty buffer.
     */
    public boolean prevPage() throws IOException {
        if (pageBitmaps == null) return false;
        if (historyHandler != null) {
            historyHandler.removeMessages(0);
            historyHandler.sendEmptyMessageDelayed(0, 1000);
        }
        if (setting.getPageturningMode() == 1) {
            boolean isNoPrev = pageBitmaps.peek(1) == null
                || pageBitmaps.peek(1).getData() == null
                || pageBitmaps.peek(1).getData().size() <= 0;
            PageBitmap pre  = pageBitmaps.peek(2);
            if (isNoPrev || (pre != null && pre.mIsHeadPage)) {
                isTouchSide = false;
                isScrollFling = false;
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
                }
                return false;
            } else {
                pre = pageBitmaps.peek(3);
                // When the page ahead is the next chapter's head, slot 4 goes back to the cache so
                // the turn back does not keep it.
                if (pre != null && pre.mIsHeadPage) clearEndPageBit();
                if (isReaderHead() && snapFlag == 0 && isNoPrev) {
                    isTouchSide = false;
                    isScrollFling = false;
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
                    }
                    return false;
                }
            }
            if (isPaging || isLoading || isSnapping) {

                return false;
            }
        } else {
            if (pageBitmaps.size() == 0) {
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
                }
                return false;
            }
        }
        pageingRunnable.startPaging(-1);
        return true;
    }

    /**
     * Scrolls by addy pixels without loading pages. It reports true but does nothing while a
     * previous redraw is still pending, and returns false when the head or end blocks the move.
     */
    public boolean move(float addy) {
        if (isInv == false && isLoading == false) {
            return true;
        }
        if (headEndProcess(addy, true)) {
            return false;
        }
        drawYStart -= addy;
        postInvalidate();
        return true;
    }

    /**
     * Scrolls by yAdd pixels in scroll mode; a positive value moves the text up towards later
     * pages. Loads a page ahead or behind when the view nears the end of the buffer, pins at the
     * head and at the last page, and updates the head and end panels.
     */
    public boolean skipPels(float yAdd) {
        if (isInv == false && isLoading == false) {
            return true;
        }
        if (headEndProcess(yAdd, true)) {
            return false;
        }
        if (this.isSearchPanelShow) {
            Message msg = new Message();
            msg.what = TextViewerActivity.MSG_SEARCH_CHANGE;
            if (toolControler != null) {
                toolControler.sendMessage(msg);
            }
        }
        if (yAdd > 0) {
            // Already pinned to the last page with nothing more to load, so the move is ignored.
            if (isNoneNextToShow && (int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 2)) {
                return true;
            }
            if (yAdd > 4 && isReaderHead() && toolControler != null) {
                toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE);
            }
            if (isEnd()) {
                if (yAdd > 4
                    || SettingContent.getInstance().getRollStyle() == 0) {
                    if (toolControler != null) toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
                    inHandler.sendEmptyMessage(1);
                }
                return false;
            }
            // skipFlag counts same-direction steps, capped at 2, and a page is loaded only from
            // the second step or a large step. After a backward scroll at -2, one small forward
            // step brings it to -1 and loads nothing, so a change of direction does not start
            // loading at once.
            skipFlag++;
            if (skipFlag > 2
                || yAdd > 30
                || (drawYStart + getPageBitmapsOffset(pageBitmaps.size() - 3) < -50)) {
                skipFlag = 2;
            }
            drawYStart -= yAdd;
            if (isEnd) {
                inHandler.sendEmptyMessage(0);
                return true;
            }
            // Loads one more page once the top of the view passes the start of the third-last
            // page.
            if ((int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 3)
                && skipFlag > 1
                && isLoading == false) {
                drawNext(UD_NEXT_CNT, null);
            }
            // The view reached the last page: it is pinned to that page's top, isNoneNextToShow
            // stops further forward steps, and the fling ends.
            if (getCurPageIndex() == pageBitmaps.size() - 1) {
                drawYStart = -getPageBitmapsOffset(pageBitmaps.size() - 1);
                isPaging = false;
                isNoneNextToShow = true;
                endFling();
                inHandler.sendEmptyMessage(0);
                return true;
            } else {
                inHandler.sendEmptyMessage(0);
                return true;
            }
        } else if (yAdd < 0) {
            isNoneNextToShow = false;
            if (yAdd < -4 && isEnd && toolControler != null) {
                toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
            }
            // At the head the view is held at the first page's start y, so the text cannot scroll
            // below its top margin.
            if (drawYStart >= -pageBitmaps.getFirst().getStartY() && isReaderHead()) {
                drawYStart = -pageBitmaps.getFirst().getStartY();
                isPaging = false;
                endFling();
                inHandler.sendEmptyMessage(0);
                return true;
            }
            skipFlag--;
            if (skipFlag < -2
                || yAdd < -30
                || (drawYStart + getPageBitmapsOffset(2)) > 50) {
                skipFlag = -2;
            }
            drawYStart -= yAdd;
            // Within the first two pages the page above is built, after two backward steps or one
            // large step.
            if (drawYStart >= -getPageBitmapsOffset(2) && skipFlag < -1 && isLoading == false) {
                if (isReaderHead()) {
                    inHandler.sendEmptyMessage(0);
                    return true;
                }
                drawPrev(UD_NEXT_CNT, null);
            } else if (drawYStart >= -getPageBitmapsOffset(1)) {
                if (isReaderHead()) {
                    inHandler.sendEmptyMessage(0);
                    return true;
                }
                return true;
            }
            inHandler.sendEmptyMessage(0);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sum of the heights of the first index_ pages, clamped to the buffer size: heights 1000, 980
     * and 1000 with index 2 give 1980. This is the stack offset where page index_ begins.
     */
    private final float getPageBitmapsOffset(int index_) {
        if (pageBitmaps == null)
            return 0;
        float ret = 0;
        for (int i = 0; i < index_ && i < pageBitmaps.size(); i++) {
            ret += pageBitmaps.get(i).getDrawHeight(textsize);
        }
        return ret;
    }

    /**
     * Maps a stack offset (zero or negative, like drawYStart) to the page that contains it and the
     * distance down into that page. With pages 1000 px tall and addY -1500, page 0 is passed (tmp
     * becomes 1000) and page 1 contains it, at yOffset 500. With isRead, an offset past every page
     * gives the last page at yOffset 0.
     */
    private final PageInfo getPageBitmapsInfo(float addY, boolean isRead) {
        PageInfo info = new PageInfo();
        float tmp = 0;
        int i = 0;
        for (; i < pageBitmaps.size(); i++) {
            if (pageBitmaps.get(i) == null) {
                break;
            }

            if (addY > -(tmp + pageBitmaps.get(i).getDrawHeight(textsize))) break;
            tmp += pageBitmaps.get(i).getDrawHeight(textsize);
        }

        if (isRead && i == pageBitmaps.size()) {
            info.pageIndex = i - 1;
            info.yOffset = 0;
            return info;
        }

        info.pageIndex = i;
        info.yOffset = -1 * (addY + tmp);
        // The float offset can land a hair under a whole pixel; 49.995 is nudged to 50.005 so it
        // truncates to the intended line.
        if ((info.yOffset - (int) info.yOffset + 0.01f) > 1) {//浮点数 不精确
            info.yOffset += 0.01f;
        }
        return info;
    }

    /**
     * Returns true when the move has to stop at the head or end in scroll mode, pinning the view,
     * ending any fling and, when aformercalled and jumps are allowed, showing the head panel or
     * requesting the end preload at most once per 5000 ms. Horizontal mode with a buffer never
     * blocks here. Moves of 4 px or less do not show panels.
     */
    private boolean headEndProcess(float add, boolean aformercalled) {

        if (pageBitmaps != null
            && setting.getPageturningMode() == 1) {
            return false;
        }
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            if (add < -4) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
                }
            }
            if (add > 4) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
                }
            }
            return true;
        }

        if (add < 0 && isReaderHead() && drawYStart >= -pageBitmaps.getFirst().getStartY()) {
            drawYStart = -pageBitmaps.getFirst().getStartY();
            isPaging = false;
            endFling();
            if (add < -4
                && this.jumpEnable
                && aformercalled
                && toolControler != null) {
                if (Utils.isActionEnable(-15794171, 5000))
                    toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
            }
            return true;
        }
        if (add > 0 && isEnd()) {
            if (add > 4
                || SettingContent.getInstance().getRollStyle() == 0) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    if (Utils.isActionEnable(-15794175, 5000)) {
                        if (this.setting.getPageturningMode() == 0) {
                            toolControler.sendEmptyMessage(TextViewerActivity.END_PRELOAD_UD);
                        } else {
                            toolControler.sendEmptyMessage(TextViewerActivity.END_PRELOAD);
                        }
                    }
                }
                inHandler.sendEmptyMessage(1);
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the chapter end has been read and the bottom of the view lies past the last
     * page or inside an empty last page. Scroll mode with no buffer also counts as the end.
     */
    public final boolean isEnd() {
        if (setting.getPageturningMode() != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) return true;
        }

        PageInfo info = getPageBitmapsInfo(drawYStart - screenHeight, false);

        if (isEnd == false) return false;
        if (info.pageIndex >= pageBitmaps.size()
            || (info.pageIndex == pageBitmaps.size() - 1 && pageBitmaps.get(pageBitmaps.size() - 1).getData().size() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Like isEnd, but also true in horizontal terms when slot 3 is empty, a preload is pending or
     * slot 3 begins the next chapter; the player uses it to know it has nothing more to read.
     */
    public final boolean isEndPlay() {
        if (setting.getPageturningMode() != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) return true;
        }

        PageInfo info = getPageBitmapsInfo(drawYStart - screenHeight, false);
        if (isEnd && (info.pageIndex >= pageBitmaps.size()
            || (info.pageIndex == pageBitmaps.size() - 1 && pageBitmaps.get(pageBitmaps.size() - 1).getData().size() == 0))) {
            return true;
        }

        PageBitmap end = pageBitmaps.peek(3);
        if ((end == null || end.getData() == null || end.getData().size() <= 0)
            || isPreLoad
            || end.mIsHeadPage) {
            return true;
        }

        return false;
    }

    /**
     * Byte offset of the paragraph at the top of the view, or of the last paragraph of the page
     * before when the top lands on an empty page. 0 when there is nothing to read from.
     */
    public long getReadLocation() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) return 0;
        PageInfo info = getPageBitmapsInfo(drawYStart, true);
        int i = info.pageIndex;
        if (pageBitmaps.get(i).getData().size() == 0) {
            try {
                Object data = pageBitmaps.get(i - 1).getData().getLast();
                if (data == null) return 0;
            } catch (Exception e) {
                return 0;
            }
            return pageBitmaps.get(i - 1).getData().getLast().getStart();
        }
        PageBitmap.ParaInfo parainfo = pageBitmaps.get(i).findParaInfo(info.yOffset,
            setting.getParagraphDistance(),
            textsize + vSpacing);
        return pageBitmaps.get(i).findParaLocation(parainfo.paraIndex);
    }

    /**
     * Like getReadLocation, but an image paragraph at the top gives its end offset, so reading
     * resumes after the image.
     */
    public long getNextLineLocation() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) return 0;
        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        PageBitmap page = pageBitmaps.get(i);
        if (info.pageIndex > pageBitmaps.size() || page == null) {
            return 0;
        } else {
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(i)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);
            TXTParagraph data = pageBitmaps.get(i).getData().get(parainfo.paraIndex);
            if (data.hasBitmap()) return data.getEnd();
            if (pageBitmaps.get(i).getData().size() == 0) {
                return pageBitmaps.get(i - 1).getData().getLast().getStart();
            }
            return pageBitmaps.get(i).findParaLocation(parainfo.paraIndex);
        }
    }

    public long getShowLocation_h() {
        // Start offset of the first paragraph in slot 2; 0 on any failure.
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return pageBitmaps.peek(2).getData().getFirst().getStart();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getLineLocation_h(int pos) {
        if (pageBitmaps == null) {
            return 0;
        }
        try {
            if (pageBitmaps.peek(2).getData().size() == 0) {
                return pageBitmaps.peek(2).getData().getFirst().getStart();
            } else {
                int i = pageBitmaps.peek(2).findPara(pos);
                return pageBitmaps.peek(2).findParaLocation(i);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reading progress from 0 to 1: the offset of the top line divided by the chapter size, for
     * example 2500 / 10000 = 0.25. It reports 1 at the end: in horizontal mode when slot 3 is
     * empty and nothing is loading, in scroll mode when isEnd is true.
     */
    public float getShowPercent() {
        try {
            long read = getActualOffset();
            long total = this.lineReader != null ? lineReader.getSize() : 0;
            if (total == 0 || pageBitmaps == null) {
                return 0;
            }

            if (setting.getPageturningMode() == 1) {
                PageBitmap end = pageBitmaps.peek(3);
                if (!isLoading
                    && (end == null || end.getData() == null || end.getData().size() == 0)) {
                    return 1;
                }
            } else {
                if (pageBitmaps.getLast() != null && isEnd()) return 1;
            }

            return (float) read / total;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Character index within its paragraph of the line at the top of the view, or of the last line
     * on the page before when the top page is empty.
     */
    public int getIndex() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return 0;
        }

        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        if (i < 0 || i >= pageBitmaps.size()) {
            return 0;
        } else {
            if (pageBitmaps.get(i).getData().size() == 0) {
                TXTParagraph para = pageBitmaps.get(i - 1).getData().getLast();
                return para.getlineHead(para.getLineCount() - 1);
            }
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(i)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);

            TXTParagraph paragraph = pageBitmaps.get(i).getData().get(parainfo.paraIndex);
            return paragraph.getlineHead(parainfo.lineIndex);
        }

    }

    /**
     * 获取下一行头索引位置
     */
    public int getNextLineIndex() {
        // Character index of the line after the top line. It tries the same paragraph, then the
        // next paragraph on the page, then the first paragraph of the next page, and gives 0 when
        // none exists.
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return 0;
        }
        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int pageIndex = info.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageBitmaps.size()) {
            return 0;
        } else {
            if (pageBitmaps.get(pageIndex).getData().size() == 0) {
                TXTParagraph paragraph = pageBitmaps.get(pageIndex - 1)
                    .getData()
                    .getLast();
                return paragraph.getlineHead(paragraph.getLineCount() - 1);
            }
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(pageIndex)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);

            TXTParagraph paragraph = pageBitmaps.get(pageIndex)
                .getData()
                .get(parainfo.paraIndex);
            if (parainfo.lineIndex + 1 < paragraph.getLineCount()) {
                return paragraph.getlineHead(parainfo.lineIndex + 1);
            } else if (parainfo.paraIndex + 1 < pageBitmaps.get(pageIndex).getData().size()) {
                return pageBitmaps.get(pageIndex).getData().get(parainfo.paraIndex + 1).getlineHead(0);
            } else {
                if (pageIndex + 1 < pageBitmaps.size()) {
                    PageBitmap page = pageBitmaps.get(pageIndex + 1);
                    if (page != null) {
                        LinkedList<TXTParagraph> data = page.getData();
                        if (data != null && data.size() > 0) {
                            TXTParagraph txtParagraph = data.get(0);
                            if (null != txtParagraph) {
                                return txtParagraph.getlineHead(0);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public int getIndex_h() {//缓存的前一页
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return pageBitmaps.peek(2).findParaLineHead(1);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The head of the given line on the current horizontal page, as worked out by
     * PageBitmap.findParaLineHead; 0 on any failure.
     */
    public int getLineIndex_h(int line) {
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return pageBitmaps.peek(2).findParaLineHead(line);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Text of the first line of the current horizontal page, cut to 30 characters, used as a short
     * label.
     */
    public String getHeadString_h() {
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap paheBitmap = pageBitmaps.peek(2);
        if (paheBitmap != null) {
            try {
                TXTParagraph txtPara = paheBitmap.getData().get(0);
                String text = txtPara.getData(txtPara.getFirstLine());
                return text.length() > 30 ? text.substring(0, 30) : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Same as getHeadString_h, but an empty first paragraph with no lines is skipped in favour of
     * the second, so a bookmark is not labelled with a blank line.
     */
    public String getHeadString_h_bookmark() {
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap paheBitmap = pageBitmaps.peek(2);
        if (paheBitmap != null) {
            try {
                TXTParagraph txtPara = paheBitmap.getData().get(0);
                String text = txtPara.getData(txtPara.getFirstLine());
                if (TextUtils.isEmpty(text) && txtPara.getLineCount() == 0) {
                    try {
                        TXTParagraph secondTxtPara = paheBitmap.getData()
                            .get(1);
                        text = secondTxtPara.getData(secondTxtPara.getFirstLine());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                return text.length() > 30 ? text.substring(0, 30) : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Up to 30 characters from the line at the top of the view in scroll mode, read from that
     * line's head.
     */
    public String getHeadString() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return "";
        }

        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        if (i < 0 || i >= pageBitmaps.size()) {
            return "";
        } else {
            PageBitmap page = pageBitmaps.get(i);
            if (page != null) {
                if (page.getData() == null || page.getData().size() == 0) {
                    return "";
                }
                PageBitmap.ParaInfo parainfo = page.findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);
                int c = page.getData().get(parainfo.paraIndex).getlineHead(parainfo.lineIndex);
                return page.getHeadData(parainfo.paraIndex, c, 30);
            } else {
                return "";
            }
        }
    }

    public void clearBookExcursionStateList() {
        // Drops the list of recorded position states and starts a new empty one.
        stateList = null;
        stateList = new BookExcursionStateList();
    }

    /**
     * Closes the reader and every buffered page and drops the buffer and page turner. Afterwards
     * the many methods that check pageBitmaps for null return early; openfile and setOffset cannot
     * restore the buffer, since resetBitmap expects a non-null one.
     */
    public void clear() {
        if (lineReader != null) lineReader.closefile();

        if (pageBitmaps != null) {

            if (setting.getPageturningMode() == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).close();
                    }
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.peek(i);
                    if (pb != null) {
                        pb.close();
                    }
                }
            }

            pageBitmaps.clear();
            pageBitmaps = null;
        }

        if (pageTurnner != null) {
            pageTurnner.release();
            pageTurnner = null;
        }

        pageBitmapCurrent = null;
        pageBitmapUnderside = null;
        clearBookExcursionStateList();
        clearTypeset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean isPlayBookMode() {
        return isPlayBookMode;
    }

    public void setPlayBookMode(boolean isPlayBookMode) {
        this.isPlayBookMode = isPlayBookMode;
    }

    /**
     * Filters touches in priority order: ignored during a chapter switch or for an empty view; a
     * brightness swipe; on release, apply a pending head or end pull and fire its jump; overlays
     * close on touch; listen mode reacts only to taps; notes take their gestures. Then the mode-1
     * drag is handled, and the event goes to gestureDetector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmptyView || chapterSwiterState != CHAPTER_SWITCH_STATE_NONE) {
            return true;
        }
        // The brightness swipe applies only when not rolling and the setting is on; while
        // checkSettingBrightness returns true it consumes the whole gesture.
        if (onRoll || !SettingContent.getInstance().isBrightTouchChg() || !checkSettingBrightness(event)) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP) {// 点中菜单弹窗功能
                // Release after pulling past the head or end: the pulled distance is taken back
                // off drawYStart so the text springs back, and the stored jump message is sent. At
                // the head with nothing to show below, an upward pull is dropped.
                if (jumpState != null && jumpState.getOffset() != 0) {
                    if (isReaderHead() && !isEnd && jumpState.getOffset() < 0) {
                        jumpState.setOffset(0);
                    }
                    if (jumpState.getOffset() != 0) {
                        drawYStart -= jumpState.getOffset();
                        if (drawYStart < 1.0f && drawYStart > -1.0f) {
                            drawYStart = 0.0f;
                        }
                        postInvalidate();
                        jumpState.setOffset(0);
                    }
                    if (jumpState.getJumpMsg() != -1001) {

                        // The jump message is combined into the throttle key, so each kind of jump
                        // is limited separately to once per 5000 ms.
                        if (toolControler != null && Utils.isActionEnable(0xff0f0000 | jumpState.getJumpMsg(), 5000)) {// 防止菜单连续点击
                            toolControler.sendEmptyMessage(jumpState.getJumpMsg());
                        }
                        return true;
                    }
                }

                if (isMenuShow) {// 响应顶部菜单
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);
                    }
                    return true;
                }

                if (isSettingPanelShow) {// 设置面板隐藏
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);
                    }
                    return true;
                }
            }
            if (isMenuShow) {
                return true;
            }
            if (isSettingPanelShow) {
                return true;
            }

            // While listening, a tap toggles the listening settings panel; every other event is
            // swallowed.
            if (isPlayBookMode) {// 听书模式，只响应单击消息
                if (action == MotionEvent.ACTION_UP) {
                    if (!isListenSettingShow()) {
                        if (toolControler != null) {
                            toolControler.sendEmptyMessage(TextViewerActivity.LISTEN_SETTING_SHOW);
                        }
                    } else {
                        if (isListenSettingShow() && isListenSettingHide()) {
                            if (toolControler != null) {
                                toolControler.sendEmptyMessage(TextViewerActivity.LISTEN_SETTING_HIDE);
                            }
                        }
                    }
                }
                return true;
            }
            if (isJumping()) {
                if (action == MotionEvent.ACTION_UP && toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE);
                }
                return true;
            }
            if (isOnTouch || isJumping || isWaiting) {
                return true;
            }
            if (isSearchPanelShow && isKeyWorkRequest) {
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.MSG_CLEAR_SEARCH_REQUEST);
                }
            }
            // 取消笔记后等待抬起，之后再响应其他操作
            if (noteProcessHelper.isCancelNote()) {
                if (action == MotionEvent.ACTION_UP) {
                    noteProcessHelper.setCancelNoteState(false);
                }
                return true;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                noteProcessHelper.setCancelNoteState(false);
            }

            // 进入笔记模式
            if (isNotting()) {
                // While a note is being made, the note helper may take the event completely.
                if (noteProcessHelper.noteProcess(event)) {
                    return true;
                }
            }

            if (action == MotionEvent.ACTION_DOWN) {
                firstScroll = true;
                firstTouch.x = event.getX();
                firstTouch.y = event.getY();
                if (isPopWndShowing) { // 关闭弹层
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(TextViewerActivity.MSG_CLOSE_NOTE_EDIT_WINDOW);
                    }
                    return true;
                }
                if (isBrightShow) { // 关闭亮度调整
                    if (toolControler != null) {
                        toolControler.sendMessage(toolControler.obtainMessage(TextViewerActivity.MSG_HIDE_BRIGHT_PANEL, event));
                    }
                    return false;
                }
                if (support() && isRollingPanelVisible) {
                    if (adjustScrollHandler != null) {
                        adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                    }
                    return false;
                }
                // 初始化触摸参数
                if (setting.getPageturningMode() == 1) {
                    // Rolling mode records the down point and time so release can tell a quick tap
                    // from a drag, and stops the line from moving while the finger is down.
                    if (support()) {
                        pageTurnner.setMotionEvent(0);
                        onRoll = true;
                        lineScroller.forceFinished(true);
                        isTouchSide = false;
                        recordY = event.getY();
                        moveY = event.getY();
                        moveX = event.getX();
                        recordX = event.getX();
                        recordTimes = System.currentTimeMillis();
                        if (!isInMenuTouchArea(event)) {
                            isTouchSide = true;
                        }
                    } else if (setting.isPageTurningAnimation()) {
                        // Down events less than 250 ms apart are refused while turn animation is
                        // on, so quick taps do not start overlapping turns.
                        if (!Utils.isActionEnable(100991, 250)) {
                            return false;
                        }
                        if (setting.getPageturningAnimationMode() == 0) {
                            abortAnimation();
                            if (!isScrollFling && pageTurnner != null) {
                                isScrollFling = false;
                                isTouchSide = false;
                                float x = event.getX();
                                float y = event.getY();
                                lastTouch.x = x;
                                lastTouch.y = y;
                                pageTurnner.setTouchDown(x, y, true);

                                // A touch outside the menu area is a page drag. The turn starts at
                                // the down point only when the neighbour in that direction has
                                // text and no overlay is open.
                                if (!isInMenuTouchArea(event)) {
                                    if (checkTurnPage(x, y, action) && isForbid()) {
                                        pageTurnner.setTouch(x, y, true);
                                        turnPageBitmap();
                                    }
                                    isTouchSide = true;
                                }
                            }
                        } else {
                            abortAnimation();
                            if (!isScrollFling && pageTurnner != null) {
                                isScrollFling = false;
                                isTouchSide = false;
                                float x = event.getX();
                                float y = event.getY();
                                lastTouch.x = x;
                                lastTouch.y = y;
                                pageTurnner.setTouchDownSlide(x, y);
                                if (!isInMenuTouchArea(event)) {
                                    if (checkTurnPage(x, y, action) && isForbid()) {
                                        pageTurnner.setTouchSlide(x, y);
                                        turnPageBitmap();
                                    }
                                    isTouchSide = true;
                                }
                            }
                        }
                    } else {
                        if (!isInMenuTouchArea(event)) {
                            isTouchSide = true;
                        }
                    }

                    // In portrait, a touch in the top 60 dp starts a brightness swipe, and the
                    // following events go to checkSettingBrightness.
                    if ((SettingContent.getInstance().isBrightTouchChg())
                            && (event.getY() < Utils.dipDimensionFloat(60))&&( screenWidth < screenHeight)) {
                        mIsTouch2SetBright = true;
                        mIsNewBrightActive=false;
                        return true;
                    }
                }
                // 笔记
                noteProcessHelper.onTouchDown(event, isNotting());
                if (isNotting() && toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.MSG_CLOSE_NOTE_ADD_WINDOW);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                // 抖动解决
                if (!isScrollFling && !isNotting()) {
                    // A long press is dropped once the finger moves more than CLICK_TOLERANCE on
                    // either axis from where it started.
                    if (isLongPress && (Math.abs(noteProcessHelper.getLongPressEven().getX() - event.getX()) > CLICK_TOLERANCE
                            || Math.abs(noteProcessHelper.getLongPressEven().getY() - event.getY()) > CLICK_TOLERANCE)) {
                        noteProcessHelper.reset();
                    }
                }

                // While a note is being edited or shown, moves do nothing else.
                if (isNoteEditing) {
                    return true;
                }
                if (isShowNote) {
                    return true;
                }

                if (setting.getPageturningMode() == 1) {
                    if (event.getPointerCount() == 1 && isForbid() && pageTurnner != null) {

                        if (support()) {
                            pageTurnner.setMotionEvent(2);
                            if (!isTouchSide) {
                                // A move counts as a drag only once it goes past the touch slop
                                // from the down point.
                                float moveY = event.getY() - recordY;
                                if (Math.abs(event.getX() - recordX) > mTouchSlop || Math.abs(moveY) > mTouchSlop) {
                                    isTouchSide = true;
                                }
                            } else {
                                // The line follows the finger's vertical movement and is held by
                                // limit at least 10 px inside the top and bottom.
                                float rollY = pageTurnner.getTouchMoveY();
                                rollY = rollY + event.getY() - moveY;
                                rollY = limit(rollY);
                                moveY = event.getY();
                                moveX = event.getX();
                                float rollX = event.getX();
                                pageTurnner.setTouchRolling(rollX, rollY);
                                invalidate();
                            }
                            return true;
                        } else if (setting.isPageTurningAnimation()) {
                            if (setting.getPageturningAnimationMode() == 0) {
                                float slopValue;
                                // While a note timer is pending, the move threshold is
                                // CLICK_TOLERANCE instead of the turner's own slop.
                                if (noteProcessHelper.isNoteTimerNull()) {
                                    slopValue = pageTurnner.getMoveSlop();
                                } else {
                                    slopValue = CLICK_TOLERANCE;
                                }
                                // The turn drag starts after the move passes the slop; any pending
                                // note is cancelled so the turn does not also select text.
                                if ((Math.abs(lastTouch.x - x) > slopValue
                                        || Math.abs(lastTouch.y - y) > slopValue)) {
                                    if (checkTurnPage(x, y, action)) {
                                        pageTurnner.setMotionEvent(2);
                                        lastTouch.x = x;
                                        lastTouch.y = y;
                                        cancelNote();
                                        pageTurnner.setTouch(x, y, true);
                                        turnPageBitmap();
                                        isScrollFling = true;
                                        isTouchSide = true;
                                        invalidate();
                                        return true;
                                    }
                                }
                                isScrollFling = false;
                            } else {
                                // Slide turns start on the first move with no slop, using only the
                                // x position.
                                if (checkTurnPage(x, y, action)) {
                                    pageTurnner.setMotionEvent(2);
                                    lastTouch.x = x;
                                    pageTurnner.setTouchSlide(lastTouch.x, 1.0f);
                                    cancelNote();
                                    turnPageBitmap();
                                    isScrollFling = true;
                                    isTouchSide = true;
                                    invalidate();
                                    return true;
                                } else {
                                    isScrollFling = false;
                                }
                            }
                        }
                    }
                }
                // 笔记
                if (isNotting()) {
                    return noteProcessHelper.noteMoveProcess(event);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // 笔记
                noteReset();
                // Releasing a note selection with a non-empty range opens the add-note window
                // instead of turning.
                if (isNotting() && !isLongPress) {
                    BookNoteBean bookNoteBean = ApplicationInit.getTempBookNoteBean();
                    if (bookNoteBean != null) {
                        if (bookNoteBean.getNoteBeginLocation() < bookNoteBean.getNoteEndLocation()) {
                            if (toolControler != null) {
                                toolControler.sendEmptyMessage(TextViewerActivity.MSG_OPEN_NOTE_ADD_WINDOW);
                            }
                            invalidate();
                        }
                    }
                    return false;
                }

                isLongPress = false;
                if (isNoteEditing) {
                    if (!isPopWndShowing) {
                        isNoteEditing = false;
                    }
                    return true;
                }
                if (isShowNote) {
                    if (!isPopWndShowing) {
                        isShowNote = false;
                    }
                    return true;
                }

                if (setting.getPageturningMode() == 1) {
                    if (support()) {
                        pageTurnner.setMotionEvent(1);
                        // A quick tap, under 200 ms and within the slop, moves the rolling line to
                        // the tap y; otherwise it stays where it was dragged. nextPageLR then
                        // starts rolling again from there.
                        if (isTouchSide && System.currentTimeMillis() - recordTimes < 200
                                && Math.abs(recordY - moveY) < mTouchSlop && Math.abs(recordX - moveX) < mTouchSlop) {
                            rollY = event.getY();
                        } else {
                            rollY = pageTurnner.getTouchMoveY();
                        }
                        nextPageLR(false);
                    } else if (setting.isPageTurningAnimation()) {// 增加动画处理
                        if (isForbid() && pageTurnner != null) {
                            if (setting.getPageturningAnimationMode() == 0) {
                                // 离开书页滑动动画效果
                                float x = event.getX();
                                float y = event.getY();
                                if (isTouchSide) {
                                    pageTurnner.setTouch(x, y, true);
                                }
                                pageTurnner.setTouchUp(x, y, true);
                            } else {
                                float x = event.getX();
                                float y = event.getY();
                                if (isTouchSide) {
                                    pageTurnner.setTouchSlide(x, y);
                                }
                                pageTurnner.setTouchUpSlide(x, y);
                            }
                        }
                    }
                    // Every horizontal release also goes through tap and turn handling.
                    onTouchEventUpLR(event);
                }
            }
            // Events reaching this point also go to gestureDetector, even when handled above, so
            // scroll, fling and long-press detection keep seeing the full event stream.
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Handles a brightness swipe begun in the top strip, in horizontal portrait only. A move more
     * than an eighth of the width left or right of the down point changes brightness by 50, kept
     * within 20 to 255, once per gesture: at 1080 px wide the move must exceed 135 px. Release or
     * cancel ends the swipe, and every event is consumed.
     */
    private boolean checkSettingBrightness(MotionEvent event) {
        if (!mIsTouch2SetBright || (setting.getPageturningMode() == 0)
                ||( screenWidth > screenHeight)) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (action == MotionEvent.ACTION_UP && !mIsNewBrightActive) {
                    if (setting.getPageturningMode() == 0) {
                        return onTouchEventUpUD(event);
                    }
                    mIsTouch2SetBright = false;
                    return true;
                }
                mIsTouch2SetBright = false;
                return true;

            case MotionEvent.ACTION_MOVE:
            	if (!mIsNewBrightActive) {
                    int brightness = setting.getScreenBrightness();
                    if (event.getX() < firstTouch.x - screenWidth / 8) {
                        brightness -= 50;
                        if (brightness < 20)
                            brightness = 20;
					} else if (event.getX() > firstTouch.x + screenWidth / 8) {
						brightness += 50;
                        if (brightness > 0xff)
                            brightness = 0xff;
                    } else {
                        // 移动距离不足，不调整亮度
                        return true;
					}
                    setting.setScreenBrightness(brightness);
                    // 设置屏幕亮度
                    WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                    // Window brightness is a fraction from 0 to 1, so the stored 0 to 255 value is
                    // divided by 255.
                    params.screenBrightness = brightness / 255f;
                    ((Activity) context).getWindow().setAttributes(params);
                    mIsNewBrightActive = true;

                    if (toolControler != null) {
                        toolControler.sendMessage(toolControler.obtainMessage(TextViewerActivity.MSG_BRIGHTNESS_CHANGE, event));
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 点击范围过滤，必须在点击范围内消息才有响应
     */
    private boolean isInMenuTouchArea(MotionEvent event) {
        // The menu area is the central third of the width and the top two thirds of the text
        // height; with always-turn-next it is only the middle third of the height. At 1080 by 1800
        // that is x from 360 to 720 and y below 1200, or y from 600 to 1200.
        if (event.getX() > screenWidth / 3 && event.getX() < screenWidth * 2 / 3 && event.getY() < screenHeight * 2 / 3) {
            if (setting.isAlwaysTurnNext() == true) {
                if (event.getY() > screenHeight / 3 && event.getY() < screenHeight * 2 / 3) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    private void noteReset() {
        noteProcessHelper.noteReset();
    }

	/**
     * 检查某个方向是否能翻页
     */
    private boolean checkTurnPage(float x, float y, int action) {
        // Asks the page turner for the drag direction at this point and stores it for
        // turnPageBitmap before checking that a page exists that way.
        turnMoveDirection = pageTurnner.getTurnMoveDirection(x, y, action);
        return checkTurnPage(turnMoveDirection);
    }

    /**
     * Direction 1 (back) needs text in slot 1 and direction 2 (forward) needs text in slot 3; any
     * other direction or a missing buffer gives false.
     */
    private boolean checkTurnPage(int turnDirection) {
        if (pageBitmaps != null) {
            PageBitmap bitmap = null;
            PageBitmap mInvalitePageBitmap = null;

            synchronized (LOCK_BITMAP) {
                bitmap = pageBitmaps.peek(1);
                mInvalitePageBitmap = pageBitmaps.peek(3);

                if (turnDirection == 1) {
                    if (bitmap != null && bitmap.getData() != null && bitmap.getData().size() > 0) {
                        return true;
                    }
                } else if (turnDirection == 2) {
                    if (mInvalitePageBitmap != null && mInvalitePageBitmap.getData() != null
                            && mInvalitePageBitmap.getData().size() > 0) {
                        return true;
                    }
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Trackball rolls scroll the page in scroll mode: on a move event (action 2) that is more
     * vertical than horizontal, the y delta times 15 goes to skipPels.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (isNotting() || isPopWndShowing) {
            return true;
        }
        if (!isAction) {
            return super.onTrackballEvent(event);
        }
        if (isWaiting) {
            return true;
        }
        if (event.getAction() == 2 && setting.getPageturningMode() == 0 && !isLoading && !isMenuShow) {
            float x = event.getX();
            float y = event.getY();
            if (Math.abs(y) > Math.abs(x)) {
                float _Y = y * 15;
                skipPels(_Y);
            }
        }
        return super.onTrackballEvent(event);
    }

    /**
     * 设置绘图完成消息句柄
     */
    public void setDrawFinishHandler(Handler drawFinish) {
        this.drawFinish = drawFinish;
    }

    /**
     * 设置初始化完成消息句柄
     */
    public void setinitFinishHandler(Handler init) {
        this.initFinish = init;
    }

    /**
     * 书页过界调节时消息句柄
     */
    public void setAdjustScrollHandler(Handler handler) {
        this.adjustScrollHandler = handler;
    }

    /**
     * 设置鼠标点击响应消息句柄，如打开菜单
     */
    public void setToolControlHandler(Handler toolcontroler) {
        this.toolControler = toolcontroler;
    }

    /**
     * 刷新百分比显示
     */
    public void setPercentInvalidate() {
        isPercentInvalidate = true;
    }

    /**
     * Stops a fling or page move unless a snap animation still owns the scroller, then refreshes
     * the percent.
     */
    public void endFling() {
        if (!isSnapping) {
            isPaging = false;
            isfling = false;
            scroller.forceFinished(true);
            inHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 向后翻页
     */
    public void directionForward() {
        // Shifts the slots one step forward: the page in slot 0 goes back to the cache, each slot
        // takes the page from the slot after it, and slot 4 is emptied for drawHNext(3) to fill.
        // [A,B,C,D,E] becomes [B,C,D,E,empty].
        PageBitmap bitmap = pageBitmaps.peek(0);
        if (bitmap != null) {
            isHead = false;
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 0);

        for (int i = 0; i < 4; i++) {
            pageBitmaps.set(pageBitmaps.peek(i + 1), i);
        }

        pageBitmaps.set(null, 4);
    }

    /**
     * 向前翻页
     */
    public void directionBack() {
        // Shifts the slots one step back: the slot 4 page goes to the cache and clears the end
        // flag, each slot takes the page before it, and slot 0 is emptied for drawHPrev(1) to
        // fill.
        PageBitmap bitmap = pageBitmaps.peek(4);
        if (bitmap != null) {
            isEnd = false;
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 4);

        for (int i = 4; i > 0; i--) {
            pageBitmaps.set(pageBitmaps.peek(i - 1), i);
        }

        pageBitmaps.set(null, 0);
    }

    /**
     * 清除尾页缓存（如果存在）
     */
    private void clearEndPageBit() {
        // Returns the slot 4 page to the cache and empties the slot.
        PageBitmap bitmap = pageBitmaps.peek(4);
        if (bitmap != null) {
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 4);
    }

    /**
     * Ignored while the scroller is still running. Setting isSnapping makes endFling do nothing.
     */
    public void snapToScreen(int which) {
        if (!scroller.isFinished())
            return;
        isSnapping = true;
        if (setting.isPageTurningAnimation()) {
            setting.getPageturningAnimationMode();
        } else {
            // Without turn animation the scroll step is applied right away instead of through a
            // frame callback.
            computeScroll();
            invalidate();
        }
    }

    /**
     * In scroll mode a fling starts momentum scrolling after the overlays and head and end panels
     * have been dismissed. The y velocity is negated so that positive means towards later text, as
     * in skipPels. Horizontal mode marks the fling but lets the touch handling turn the page.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isJumping()) {
            if (toolControler != null) {
                toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE);
            }
            return true;
        }
        if (isMenuShow) {// 响应顶部菜单
            if (toolControler != null) {
                toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);
            }
            return true;
        }
        if (isSettingPanelShow) {// 设置面板隐藏
            if (toolControler != null) {
                toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);
            }
            return true;
        }
        if (isNotting() || isPopWndShowing) {
            return true;
        }
        if (isWaiting) {
            return true;
        }
        // Set before the mode check, so horizontal flings are also marked; the next onDown clears
        // the flag.
        isfling = true;
        if (setting.getPageturningMode() != 0) {
            return false;
        }

        if (isHeadShow) {
            showOrHideHead();
        }
        if (isEndShow) {
            showOrHideEnd();
        }

        velocityY = -velocityY;
        if (headEndProcess(velocityY, true)) {
            return true;
        }
        handRollRunnable.startUsingVelocity((int) velocityY);
        return true;
    }

    /**
     * A new touch during a fling stops it at once and consumes the down event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (isfling) {
            endFling();
            isPaging = false;
            return true;
        }
        return true;
    }

    public void cancelNote(boolean isKill) {
        noteProcessHelper.cancelNote(isKill);
    }

    public void cancelNote() {
        cancelNote(false);
    }

    /**
     * 不允许笔记
     */
    public void disableNote() {
        isNoteEnable = false;
    }

    /**
     * 允许笔记
     */
    public void enableNote() {
        isNoteEnable = true;
    }

    /**
     * Starts note selection at the press point, or opens the note editor when the press lands on
     * an existing note block. Presses are ignored while overlays are open, while anything moves or
     * loads, or within 1 s of opening. The press y is clamped to the text area, and presses on the
     * chapter title start no note.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (isOnTouch) {
            return;
        }

        // 如果听书界面正在显示
        if (isListenSettingShow()) {
            if (null != this.toolControler) {
                this.toolControler.sendEmptyMessage(TextViewerActivity.LISTEN_SETTING_HIDE);
            }
            return;
        }

        if (isJumping()) {
            if (null != toolControler)
                toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE); // 隐藏进度框
            return;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            return;
        }

        if (isShowingHeadOrEnd) {

            if (this.toolControler != null) {

                this.toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
                this.toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
                this.toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);// 隐藏设置面板(SettingLayout)
            }

            isShowingHeadOrEnd = false;
            return;
        }

        //滑动中直接不弹窗
        boolean scrolling = (isScrollFling && isTouchSide);
        if (isNoteEnable && !isNotting() && !isPopWndShowing && !isSnapping
                && !isLoading && !isPaging && !isJumping && !isOnTouch
                && !isMenuShow && !isSettingPanelShow && !scrolling) { // 不显示菜单时才能添加书签

            if (System.currentTimeMillis() - mInitTime < 1000) {// 打开书籍后立即长按不弹出笔记
                return;
            }

            float noteY = event.getY();
            if (noteY < this.getPaddingTop()) {
                noteY = this.getPaddingTop();
            }
            if (noteY > screenHeight + this.getPaddingTop()) {
                noteY = screenHeight + this.getPaddingTop();
            }

            if (!noteProcessHelper.isNoteBlock(event.getX(), noteY)) {
                // 当标章栏完全显示出来时，为了防止误触发标章，取消此类型的标章
                if (!isInChapterTitle(noteY))
                    noteProcessHelper.startNote(event);
            }

            if (noteProcessHelper.isNoteBlock(event.getX(), noteY) && (!isScrollFling || !isTouchSide)) {

                noteProcessHelper.setNoteEndY(noteY);

                Message message = new Message();
                message.what = TextViewerActivity.MSG_OPEN_NOTE_EDIT_WINDOW;
                message.obj = noteY;
                if (toolControler != null) {
                    toolControler.sendMessage(message);
                }
                isNoteEditing = true;
            }
        }
    }

    // 滚动模式下处理书首下拉与书尾上拉
    private boolean scrollHeadEndProcess (float distanceY){
        // Scroll-mode pull past the head or end. At the head the view follows the finger and the
        // offset is recorded, with HEAD_SHOW set as the jump once the pull exceeds
        // getCheckJumpDistance. At the end the offset becomes more negative, is kept at 0 or
        // below, and sets END_SHOW (listen mode) or END_PRELOAD_UD once far enough. onTouchEvent
        // applies the result on release.
        if(null == pageBitmaps){
            return false;
        }
        PageBitmap firstPage = pageBitmaps.getFirst();
        if (null == firstPage) {
            return false;
        }
        if(setting.getPageturningMode() == 0) {
            if(drawYStart >= -firstPage.getStartY() &&  isReaderHead()) {

                drawYStart -= distanceY;

                if(drawYStart + firstPage.getStartY() > jumpState.getCheckJumpDistance())
                    jumpState.setJumpMsg(TextViewerActivity.HEAD_SHOW);
                else jumpState.setJumpMsg(TextViewerActivity.MSG_NONE);

                jumpState.setOffset((int) (drawYStart - firstPage.getStartY()));
                postInvalidate();
                return true;
            } else if(isEnd()){
                //上划
                int offset = (int) (jumpState.getOffset() - distanceY);
                if(offset>0){
                    offset = 0;
                }
                jumpState.setOffset(offset);
                if (offset <= 0 - jumpState.getCheckJumpDistance()) {
                    if (isPlayBookMode)
                        jumpState.setJumpMsg(TextViewerActivity.END_SHOW);
                    else jumpState.setJumpMsg(TextViewerActivity.END_PRELOAD_UD);
                } else jumpState.setJumpMsg(TextViewerActivity.MSG_NONE);
                drawYStart -= distanceY;
                postInvalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * Scroll moves go first to the head and end pull handling, and only the first scroll event of
     * a gesture is checked against headEndProcess. Overlays close on scroll, and in scroll mode
     * the distance goes to skipPels.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(scrollHeadEndProcess(distanceY) || (firstScroll && headEndProcess(distanceY,false))) {
            firstScroll = false;
            return true;
        }
        firstScroll = false;
        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE); // 隐藏进度框
            }
            return true;
        }
        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
            }
            return true;
        }
        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            return true;
        }
        if(setting.getPageturningMode() == 0) {
            skipPels(distanceY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if(setting.getPageturningMode() == 0) {
            return onTouchEventUpUD(event);
        }
        return true;
    }

    /**
     * Tap handling in scroll mode: overlays close first, a tap on a note opens its list, a tap on
     * a picture opens it. The middle third of the window height opens the menu, the top third goes
     * back (unless always-turn-next) and the rest goes forward. At 1800 px, y from 600 to 1200 is
     * the menu band.
     */
    private boolean onTouchEventUpUD(MotionEvent event) {
        float curY = event.getY();

        float mActualWindowHeight = mWindowHeight == -1 ? this.getResources().getDisplayMetrics().heightPixels : mWindowHeight;

        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE); // 隐藏进度框
            }
            return true;
        }

        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
            }
            return true;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            return true;
        }

        if (isShowingHeadOrEnd) {
            if (this.toolControler != null) {

                this.toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
                this.toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
                this.toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            }
            isShowingHeadOrEnd = false;
            return true;
        }

        if (!isSnapping && !isLoading && !isPaging) {
            if (ApplicationInit.getBookNotes() != null) {
                String noteIDs = getLineNoteIds(event.getX(), event.getY());
                if (null != noteIDs && !noteIDs.equals("")) {
                    Message message = new Message();
                    message.obj = noteIDs;
                    message.what = TextViewerActivity.MSG_OPEN_NOTE_LIST;
                    if (toolControler != null) {
                        toolControler.sendMessage(message);
                    }

                    return true;
                }
            }
        }

        if (isHeadShow) {
            showOrHideHead();
        }

        if (isEndShow) {

            showOrHideEnd();
        }

        // drawYStart - curY turns the tap y into the stack offset that getParaBitmapInfo expects.
        BitmapParaInfo paraBitmap = this.getParaBitmapInfo(drawYStart - curY);
        if (paraBitmap != null && paraBitmap.hasBitmap && Utils.isVipImg(paraBitmap.bitmapPath)) {
            Message message = new Message();
            message.obj = paraBitmap.bitmapPath;
            message.what = TextViewerActivity.SHOW_PIC;
            if (toolControler != null) {
                toolControler.sendMessage(message);
            }
            return true;
        }
        if (curY > mActualWindowHeight / 3 && curY < mActualWindowHeight * 2 / 3 && !isfling) {
            if (this.isRollingShow) {
                // 如果有回弹框存在，则隐藏回弹框
                if (null != adjustScrollHandler)
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
            } else {
                if (toolControler != null)
                    toolControler.sendEmptyMessage(TextViewerActivity.MENU_SHOW);
            }

        } else {
            stateList.clear();
            if (curY < mActualWindowHeight / 3 && !setting.isAlwaysTurnNext()) {
                try {
                    prevPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                nextPage();
            }
        }
        return true;
    }

    /**
     * Horizontal release handling: overlays close, a tap on a note opens the editor, a tap on a
     * prise image opens its window, a central tap opens the menu or a picture. Any other release
     * turns the page, animated according to the setting, or by getDragTag when there is no
     * animation.
     */
    private boolean onTouchEventUpLR(MotionEvent event) {

        float x = event.getX();
        // 当跳转框显示时，触屏点击后隐藏跳转框
        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE); // 隐藏进度框
            }

            return true;
        }

        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
            }
            return true;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            return true;
        }

        if (isShowingHeadOrEnd) {
            if (this.toolControler != null) {
                this.toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE); // 隐藏菜单
                this.toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
                this.toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE); // 隐藏设置面板
            }
            isShowingHeadOrEnd = false;
            return true;
        }

        boolean isScroll = (isScrollFling && isTouchSide);
        if (!isSnapping && !isLoading && !isPaging && !isScroll) {
            if (ApplicationInit.getBookNotes() != null) {
                String noteIDs = getLineNoteIds(event.getX(), event.getY());
                if (null != noteIDs && !noteIDs.equals("")) {
                    float curY = event.getY();
                    if (curY < this.getPaddingTop()) {
                        curY = this.getPaddingTop();
                    }
                    if (curY > screenHeight + this.getPaddingTop()) {
                        curY = screenHeight + this.getPaddingTop();
                    }
                    // Primes the note helper with the tapped point, offset slightly up and left,
                    // before the editor opens at curY.
                    noteProcessHelper.isNoteBlock(event.getX() - 40, curY - 15);

                    Message message = new Message();
                    message.what = TextViewerActivity.MSG_OPEN_NOTE_EDIT_WINDOW;
                    message.obj = curY;
                    if (toolControler != null) {
                        toolControler.sendMessage(message);
                    }
                    isNoteEditing = true;
                    return true;
                }
            }

            boolean isOnPriseImg = false;

            if (setting.getPageturningMode() == 1) {
                try {
                    if (pageBitmaps != null) {
                        PageBitmap pageBitmap = pageBitmaps.peek(2);
                        if (pageBitmap != null) {
                            // The y is measured from the top of the book box so it matches the
                            // current page's own coordinates.
                            float curY = event.getY() - (this.getPaddingTop() + PageTurnHelper.getBookBoxRect().top);
                            isOnPriseImg = pageBitmap.isOnPriseImg(pageBitmap.findParaInfo(curY,
                                    setting.getParagraphDistance(), textsize + vSpacing).paraIndex, event.getX(), curY);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isOnPriseImg) {
                Message message = new Message();
                message.what = TextViewerActivity.MSG_PRISE_NOTE_WINDOW;
                if (toolControler != null) {
                    toolControler.sendMessage(message);
                }

                return true;
            }
        }

        if(isHeadShow)
        {
            showOrHideHead();
            return true;
        }
        else if(isEndShow)
        {
            showOrHideEnd();
            return true;
        }


        if (isInMenuTouchArea(event) && !isTouchSide) {
            BitmapParaInfo paraBitmap = this.getParaBitmapInfo(event.getY());
            if (paraBitmap != null && paraBitmap.hasBitmap && Utils.isVipImg(paraBitmap.bitmapPath)) {
                Message message = new Message();
                message.obj = paraBitmap.bitmapPath;
                message.what = TextViewerActivity.SHOW_PIC;
                if (null != toolControler) {
                    toolControler.sendMessage(message);
                }
                return true;
            }

            isPaging = false;
            isTouchSide = false;
            isScrollFling = false;
            if (this.isRollingShow) {
                // 如果有回弹框存在，则隐藏回弹框
                if (null != adjustScrollHandler)
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
            } else {

                if (toolControler != null) {
                    toolControler.sendEmptyMessage(TextViewerActivity.MENU_SHOW);
                }
            }

        } else {

            if (support()) {
                return true;
            }
            try {
                stateList.clear();
                if (setting.isPageTurningAnimation()) {
                    if(setting.getPageturningAnimationMode() == 0) {
                        // Direction comes from the page turner's drag tag: 1 turns back and 2
                        // turns forward. 65 and 66 start the animation without moving pages.
                        if (pageTurnner != null)
                            turnMoveDirection = pageTurnner.getDragTag();
                        else {
                            pageTurnner = new PageTurnner(width, height);
                            turnMoveDirection = pageTurnner.getDragTag();
                        }
                        boolean isNext;
                        if (turnMoveDirection == 1) {
                            isNext = prevPage();

                        } else if (turnMoveDirection == 2) {
                            isNext = nextPage();

                        } else {
                            isNext = turnMoveDirection == 65 || turnMoveDirection == 66;
                        }
                        // A key-driven turn is not animated here, because nextPageLR and prePageLR
                        // already run their own animation.
                        if (isNext && !isKeyEvent) {
                            isPaging = true;

                            startAnimation(turnMoveDirection);
                        }
                    }
                    else
                    {
                        turnMoveDirection = pageTurnner.getDragTag();
                        boolean isNext;
                        if (turnMoveDirection == 1) {
                            isNext = prevPage();

                        } else if (turnMoveDirection == 2) {
                            isNext = nextPage();

                        } else {
                            isNext = turnMoveDirection == 65 || turnMoveDirection == 66;
                        }
                        if (isNext && !isKeyEvent) {
                            isPaging = true;
                            startAnimationSlide(turnMoveDirection);
                        }

                    }

                } else {
                    lastTurn = this.getDragTag(x, firstTouch.x, lastTurn);
                    switch (lastTurn) {
                        case 1:
                            prevPage();
                            break;
                        case 2:
                            nextPage();
                            break;

                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Direction of a release: 1 back, 2 forward, 0 none. dX is down x minus up x, so a positive dX
     * is a leftward swipe. A previous tag keeps its direction while the drag continues that way
     * and flips when it reverses past PAGGING_SLOP. With no tag a drag past the slop decides, and
     * otherwise the down x third does: 800 to 300 gives dX 500, which is forward.
     */
    public int getDragTag(float X1, float X2, int nTag) {
        int nWidth = this.getWidth();
        float dX = X2 - X1;
        if (nTag == 0x01 && dX < -nWidth / 24) {
            nTag = 0x01;
        } else if (nTag == 0x01 && dX > PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x02;
        } else if (nTag == 0x02 && dX > nWidth / 24) {
            nTag = 0x02;
        } else if (nTag == 0x02 && dX < -PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x01;
        } else if (nTag == 0x01 && X1 < nWidth >> 1) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (nTag == 0x01 && X1 > nWidth >> 1) {
            nTag = 0x02;
        } else if (nTag == 0x02 && X1 > nWidth >> 1) {
            nTag = 0x02;
        } else if (nTag == 0x02 && X1 < nWidth >> 1) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (dX < -PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x01;
        } else if (dX > PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x02;
        } else if (X2 < (nWidth / 3)) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (X2 > (nWidth * 2 / 3)) {
            nTag = 0x02;
        } else {
            nTag = 0x00;
        }
        return nTag;
    }

    /**
     * Picks a paragraph text as a summary: one longer than 20 characters if any, otherwise any
     * non-empty one. The break only leaves the paragraph loop, so each later page that has such a
     * paragraph replaces the pick, and the last such page wins. Returns null when no text is
     * buffered.
     */
    public String pickSummary() {
        String pickPiece = null;

        if(setting.getPageturningMode() == 0){
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap pageBitmap = pageBitmaps.get(i);
                if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                    for (int j = 0; j < pageBitmap.getData().size(); j++) {
                        StringBuffer buffer = pageBitmap.getData().get(j).getData();
                        if (buffer != null && buffer.length() > 20) {
                            pickPiece = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (pickPiece == null) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    PageBitmap pageBitmap = pageBitmaps.get(i);
                    if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                        for (int j = 0; j < pageBitmap.getData().size(); j++) {
                            StringBuffer buffer = pageBitmap.getData().get(j).getData();
                            if (buffer != null && buffer.length() > 0) {
                                pickPiece = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            for (int num = 0; num <= 4; num++) {
                PageBitmap pageBitmap = pageBitmaps.peek(num);
                if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                    for (int j = 0; j < pageBitmap.getData().size(); j++) {
                        StringBuffer buffer = pageBitmap.getData().get(j).getData();
                        if (buffer != null && buffer.length() > 20) {
                            pickPiece = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (pickPiece == null) {
                for (int num = 0; num <= 4; num++) {
                    PageBitmap pageBitmap = pageBitmaps.peek(num);
                    if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                        for (int j = 0; j < pageBitmap.getData().size(); j++) {
                            StringBuffer buffer = pageBitmap.getData().get(j).getData();
                            if (buffer != null && buffer.length() > 0) {

                                pickPiece = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        }


        return pickPiece;
    }

    public BookExcursionStateList getStateList() {
        return stateList;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    public void setHEshow(boolean show) {
        // Hiding the head and end panels also clears their separate show flags, so the next tap
        // does not try to hide them again.
        this.isShowingHeadOrEnd = show;
        if (!isShowingHeadOrEnd) {
            isHeadShow = false;
            isEndShow = false;
        }
    }

    public void setWaiting (boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void clearTypeset() {
        typeSet = null;
    }

	/**
	 * Drives the turn and rolling animations each frame. The scroller position is fed to the page
	 * turner as a touch; during a chapter switch the activity is notified once the animation
	 * passes a third of its travel; the flags clear when it finishes. In rolling mode the line
	 * follows lineScroller and at the end starts the next screen.
	 */
	@Override
	public void computeScroll() {
		if (!support()) {
			if (setting.getPageturningMode() == 1
					&& setting.isPageTurningAnimation()) {
				if (setting.getPageturningAnimationMode() == 0) {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();
						pageTurnner.setTouch(x, y, false);
						postInvalidate();
						// For example, a finalX of -900 triggers once x reaches -300 or less while
						// switching forward.
						if (x <= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						} else if (x >= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						}
						boolean isFinished = scroller.isFinished();
						// Reaching the final point ends the animation at once, without waiting for
						// the scroller to report finished.
						if (x == scroller.getFinalX()
								&& y == scroller.getFinalY()) {
							scroller.abortAnimation();
							isFinished = true;
						}
						if (isFinished) {
							isSnapping = false;
							isPaging = false;
							pageTurnner.setSpeedUpState(false);
						}
					}
				} else {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();
						pageTurnner.setTouchSlide(x, y);
						postInvalidate();
						if (x <= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						} else if (x >= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						}
						boolean isFinished = scroller.isFinished();
						if (x == scroller.getFinalX()
								&& y == scroller.getFinalY()) {
							scroller.abortAnimation();
							isFinished = true;
						}
						if (isFinished) {
							isSnapping = false;
							isPaging = false;
							pageTurnner.setSpeedUpState(false);
						}
					}
				}
			}
		} else {
			if (lineScroller.computeScrollOffset()) {
				int x = lineScroller.getCurrX();
				rollY = lineScroller.getCurrY();
				pageTurnner.setTouchRolling(x, (int) rollY);
				// The integer division comes first: with a final y of 1000 the trigger is 1000 / 3
				// × 2 = 666.
				if (rollY >= lineScroller.getFinalY()/3*2
						&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
					if (toolControler != null) {
						toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
					}
					chapterSwiterState = CHAPTER_SWITCH_STATE_END;
				}
				if (rollY != lineScroller.getFinalY()) {
					postInvalidate();
				} else {
					// At the end of a screen the line goes back to the top and, if the next page
					// can be shown, rolling starts again through nextPageLR.
					isPaging = false;
					rollY = 0;
					pageTurnner.setTouchRolling(0, rollY);
					isSnapping = false;
					if(nextPageRoll()){
						nextPageLR(false);
					}
					pageTurnner.setSpeedUpState(false);
				}
			}
		}
	}

	/**
	 * Builds the page before slot index on a new thread while holding LOCK_BITMAP; dropped if a
	 * load is already running.
	 */
	public void drawHPrev(final int index, final Handler handler) {
		new Thread() {
			public void run() {
				if (isLoading) {
					return;
				}

				synchronized (LOCK_BITMAP) {
					isLoading = true;
					startDrawHPrev(index);
					isLoading = false;
				}
			}
		}.start();
	}

	/**
	 * Synchronous form, for callers that already hold LOCK_BITMAP, such as PagingRunnable.
	 */
	public void drawHPrev(final int index) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		startDrawHPrev(index);
		isLoading = false;
	}

	/**
	 * 开始绘制上一页
	 * 
	 * @param index
	 */
	private void startDrawHPrev(int index) {
		// Builds the page before slot index and stores it in slot index - 1, reading paragraphs
		// backwards as startDrawPrev does. With keep-one-line, the top line of the later page is
		// repeated at the bottom of this one. At the file start the page is laid out again
		// top-down with the title through startDrawRefactPage.
		if (isReaderHead() || pageBitmaps == null) {
			return;
		}

		LinkedList<TXTParagraph> p_List = new LinkedList<TXTParagraph>();

		int beginDrawPercent = 0;
		float y = -vSpacing;// 每一页的绘制是从上到下，这个是下一段的偏移量
		int pr_lineNumInPage = 0;
		float beginY = y;
		float paragraph_distance = SettingContent.getInstance().getParagraphDistance();

		PageBitmap pageBitmap2 = pageBitmaps.peek(index);
		if (pageBitmap2 == null) {
			return;
		}

		PageBitmap pageBitmap3 = pageBitmaps.peek(index + 1);
		// Nothing is built before a next-chapter head page.
		if (pageBitmap3 != null && pageBitmap3.mIsHeadPage) {
			return;
		}

		TXTParagraph tp;
		try {
			tp = pageBitmap2.getData().getFirst();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchElementException e2) {
			e2.printStackTrace();
			return;
		}

		long start = tp.getStart();

		// The later page already starts at the beginning of the file, so there is nothing before
		// it.
		if (start == 0 && tp.getFirstLine() == 0) {
			return;
		}
		PageBitmap pageBitmap = null;

		try {
			p_List.clear();
			pageBitmap = PageBitmapCacheSingleton.getInstance().get();
			if (pageBitmap == null)
				pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
			else
				pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
		} catch (Exception e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}

			e.printStackTrace();
			return;
		}

		int lineCount = tp.getFirstLine();

		if(DEBUG) Log.e("startDrawHPrev", " lineCount = " + lineCount);	
		
		// With keep-one-line and a text paragraph starting at the page top, this page must also
		// hold the line shown at the top of the later page, so one more line is counted;
		// pr_lineNumInPage records that two lines are shared.
		if (setting.isKeepOneLine() && !tp.hasBitmap()
				&& pageBitmap2.getStartY() < 0.1) {//是离屏幕上边缘没有边距或者在屏幕下面
			lineCount++;
			pr_lineNumInPage = 2;
		} else {
			pr_lineNumInPage = 1;
		}

		if (lineCount != 0) {
			TXTParagraph tempParagraph = new TXTParagraph(tp);
			if (keywords != null) {
				tempParagraph.setKeyword(keywords);
			}
			tempParagraph.setDrawLine(tempParagraph.getFirstLine());
			p_List.addFirst(tempParagraph);
			tempParagraph.setFirstLine(0);
		}

		if (tp != null && tp.getLineCount() != 0) {
			beginDrawPercent = tp.getFirstLineEmptyState();
		}

		if (lineCount > 0) {
			beginY += paragraph_distance;
		}

		beginY += (textsize + vSpacing) * lineCount;
		int lineNum = lineCount;
		boolean isHasBitmap = false;
		int imageLinecount = 0;

		// Keeps reading earlier paragraphs while another line plus a paragraph gap fits, stopping
		// at the head or at offset 0.
		while (!(beginY + textsize + vSpacing + paragraph_distance > pageHeight)// 画满
				&& !isReaderHead() && start != 0l) {
			try {
				lineReader.setOffset(start, true);

				lineReader.findLastLine();
				while (lineReader.getLocation() >= start) {
					lineReader.findLastLine();
				}

				tp = TXTParagraph.createParagraph(lineReader, typeSet, setting, lineReader.getFileName(),assistantPath,beginDrawPercent,start);

				if (tp != null) {
					if (tp.getLineCount() != 0) {
						beginDrawPercent = tp.getFirstLineEmptyState();
					}

					// A blank paragraph right above another blank one adds no height, matching
					// forward layout.
					if (p_List.size() == 0 || !PageBitmap.isBlankLine(tp)
							|| !PageBitmap.isBlankLine(p_List.getFirst())) {
						lineCount = tp.getLineCount();
						if (lineCount != 0) {
							beginY += (textsize + vSpacing) * lineCount
									+ paragraph_distance;
						}
						lineNum += lineCount;

					} else {
						lineCount = 0;
					}

					imageLinecount = tp.getBitmapLineCount(textsize,lineReader.getFileName());

					// An image paragraph takes its bitmap line count; the lines beyond its text
					// count are added to the height.
					if(imageLinecount!=0){
						int Hascount = (imageLinecount - lineCount);
						lineNum+=Hascount;
						beginY+=(Hascount)*(textsize + vSpacing);
						isHasBitmap=true;
					}						
					
					p_List.addFirst(tp);
					start = tp.getStart();
					if (keywords != null) {
						tp.setKeyword(keywords);
					}

				}

			} catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}

				e.printStackTrace();
				return;
			}

			if (start == 0l) {
				break;
			}
		}

		// Nothing was collected at the file start, so the new page is closed.
		if (lineNum == 0 && start == 0L) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}
			return;
		}

		yOffset = textsize;

		// 如果超出了的话
		if (beginY > pageHeight) {
			if (!p_List.isEmpty()) {
				TXTParagraph tp0 = p_List.getFirst();

				if (tp0 != null) {
					if (tp0.hasBitmap()) {
						// An image paragraph that overflows the top is dropped when at least the
						// shared lines of text remain, and the text is placed so that it ends at
						// the page bottom.
						int tmpNum = lineNum - imageLinecount;

						if (tmpNum >= pr_lineNumInPage) {
							p_List.removeFirst();
							TXTParagraph tp1 = p_List.getFirst();
							start = tp1.getStart();

							yOffset = textsize + pageHeight - (tmpNum)
									* (textsize + vSpacing);								
						}
						p_List.getFirst().setFirstLine(0);
					} else {
						// Overflow in pixels becomes lines hidden at the top, rounded up: 130 px
						// with a 50 px pitch drops 3 lines.
						if ((beginY - pageHeight) % (textsize + vSpacing) == 0) {
							p_List.getFirst().setFirstLine(
									(int) ((beginY - pageHeight) / (textsize + vSpacing)));
						} else {
							p_List.getFirst().setFirstLine(
									(int) ((beginY - pageHeight) / (textsize + vSpacing)) + 1);
						}
					}
				}
			}
		} else {
			// A page that is not full is pushed down so its text ends at the bottom, next to the
			// following page: pageHeight 1700, beginY 900 and textsize 40 give a first baseline of
			// 839.
			if (beginY + textsize + vSpacing + paragraph_distance < pageHeight) {
								
				if (isHasBitmap) {
					yOffset = pageHeight - beginY - 1;
				} else {
					yOffset = (pageHeight - beginY - 1) + textsize;
				}
				
			}
		}

		boolean isfirstdraw = true;

		while (p_List.size() != 0) {
			pageBitmap.setStartOffset(lineReader.getOffset());
			if (isfirstdraw) {
				pageBitmap.setFirstDraw(isfirstdraw);
				isfirstdraw = false;
			}
			if (yOffset <= pageHeight) {
				yOffset = pageBitmap.drawText(p_List.getFirst(), yOffset,mPaint, true);
				pageBitmap.addParagraph(p_List.getFirst());
			}
			p_List.remove();
		}

		synchronized (TXTtypeset.class) {
			if (pageBitmaps != null && pageBitmap.getData().size() > 0) {
				pageBitmaps.set(pageBitmap, index - 1);
			} else {
				pageBitmap.close();
				return;
			}
		}

		if(DEBUG) Log.e("startDrawHPrev", "pageBitmap-drawhelper-content = " + pageBitmap.getPageDrawHelper().getContent(-1));
		
		TXTParagraph tps = pageBitmap.getData().getFirst();

		// At the file start with whole paragraphs, the page is laid out again from offset 0 with
		// the chapter title, so the first page matches forward layout.
		if (start == 0L && (tps == null || tps.getFirstLine() == 0)) {
			pageBitmap.clear();
			startDrawRefactPage(pageBitmap);
			isHead = true;
			isLoading = false;
		} else {
			isHead = false;
		}
	}


	private boolean isReaderHead() {
		// In scroll mode the isHead flag decides alone; in horizontal mode the reader must also
		// report the head.
		try {
			if (isHead) {
				if (setting.getPageturningMode() == 0
						|| ((TXTReader) lineReader).isHead()) {
					return true;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return false;
	}

	

	/**
	 * Synchronous next-page build with the loading guard, for callers that already hold
	 * LOCK_BITMAP.
	 */
	public void drawHNext(int index) {
		if (isLoading) {
			return;
		}

		isLoading = true;

		startDrawHNext(index);

		isLoading = false;
	}

	/**
	 * Lays out next-chapter pages from lineReader2: in horizontal mode and in listen mode into
	 * slots 3 and 4, otherwise as one appended scroll page.
	 */
	public void drawPreLoadNextBit() {
		if (isLoading) {
			return;
		}
		isLoading = true;

		if (setting.getPageturningMode() == 0) {
			if(isPlayBookMode)
			{
				startPreDrawHNext(2);
				startPreDrawHNext(3);
			}else{
				startPreDrawNext();
			}
		} else {
			startPreDrawHNext(2);
			startPreDrawHNext(3);
		}

		isLoading = false;
	}

	/**
	 * Builds the page after slot index on a new thread while holding LOCK_BITMAP, then sends what
	 * 1 to handler.
	 */
	private void drawHNext(final int index, final Handler handler) {
		new Thread() {
			public void run() {
				if (isLoading) {
					return;
				}

				synchronized (LOCK_BITMAP) {
					isLoading = true;
					startDrawHNext(index);
					isLoading = false;
				}

				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 从文件开头重新绘制首页
	 */
	private boolean startDrawRefactPage(PageBitmap pageBitmap) {
		 // Lays pageBitmap out again from offset 0 with the chapter title. Returns true when the
		 // chapter ran out before the page filled, false when the page filled or on error.
		 pageBitmap.setStartOffset(0);
		try {
			lineReader.setOffset(0L, true);
		} catch (IOException e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}
			
			e.printStackTrace();
			return false;
		}

     	float y = 0;
		TXTParagraph tp = null;
		float beginY = drawChapterTitle(pageBitmap, lineReader, chapterTitle);
		int emptyState = 0;
		try {
			while (true) {
				
				if (tp != null&&tp.getLineCount()!=0){
					emptyState = tp.getLastLineEmptyState();
				}
				
				tp = TXTParagraph.createParagraph(lineReader,
						typeSet, setting, lineReader.getFileName(),assistantPath,emptyState,-1);

				if (tp == null) {
					isEnd = true;
					isInv = true;
					if (pageBitmaps != null) {
				            // When the chapter ran out but the reader is not at the file end, the
				            // page is closed.
				            if (pageBitmap != null&&lineReader.getOffset() != lineReader.getFileEndPos()){
			            		pageBitmap.close();
			            		pageBitmap = null;
				            }
						isLoading = false;
					}
					return true;
				}

				if (keywords != null) {
					tp.setKeyword(keywords);
				}

	            y = pageBitmap.drawText(tp, beginY, mPaint);
				beginY = y;
				pageBitmap.addParagraph(tp);
				if(y >= pageHeight){
					break;
				}
			}
		} catch (Exception e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}

			e.printStackTrace();
			return false;
		}

		
		return false;
	}

	
	
	
    /**
     * Builds the page after slot index from the preloaded next-chapter reader and stores it in
     * slot index + 1. A reader at offset 0 makes a head page with the next chapter's title;
     * otherwise a cut last paragraph of the earlier page is continued, one line earlier with
     * keep-one-line.
     */
    private void startPreDrawHNext(int index) {
    	if(pageBitmaps==null)
    		return;
    	
    	PageBitmap pageBitmap1 = pageBitmaps.peek(index);
			if (isEnd || pageBitmap1 == null) {
			 return;
			 }
    
			float beginY = textsize;
			boolean isfirstdraw = true;
			boolean ballon_loop = true;
			TXTParagraph tp = pageBitmap1.getData().getLast();
			
			if (tp == null) {
				Log.e("TextDraw", "startDrawHNext tp null");
				return;
			}

			PageBitmap pageBitmap = null;

			try {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null)
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(),
							pageHeight, isShowPrise);
				else
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight,
							isShowPrise);

			isHead = ((TXTReader) lineReader2).isHead() && index_draw_begin == 0;
			} catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}
				e.printStackTrace();
				return;
			}

			try {
				if (lineReader2.getLocation() == 0 && index_draw_begin <= 1) {
					beginY = drawChapterTitle(pageBitmap, lineReader2,nextChapterTitle);
					isfirstdraw = false;
					pageBitmap.mIsHeadPage = true;
					pageBitmap.setStartOffset(0);
				} else {
					pageBitmap.setStartOffset(lineReader2.getOffset());
					isfirstdraw = false;
					if (tp != null && tp.getLastline() != -1) {
						int last = tp.getLastline();

						if (setting.isKeepOneLine() && last > 0
								&& !tp.hasBitmap()) {
							last--;
						} else if (setting.isKeepOneLine() && !tp.hasBitmap()) {
							last = tp.getLineCount() - 1;
						}

						TXTParagraph tempParagraph = new TXTParagraph(tp);
						tempParagraph.setFirstLine(last);
						
						 lineReader2.setOffset(tp.getEnd(),
						 true);

						beginY = pageBitmap.drawText(tempParagraph, beginY, mPaint);
						pageBitmap.addParagraph(tempParagraph);
						
						// 已画满一页，不再继续读取段落
						if(beginY >= pageHeight){
							ballon_loop = false;
						}
					}
				}
			} catch (Exception e) {
				ballon_loop = true;
				e.printStackTrace();
			}

		int emptyState = 0;
		while (ballon_loop) {
				try {
				tp = TXTParagraph.createParagraph(lineReader2,
							typeSet, setting, lineReader2.getFileName(),assistantPath,emptyState,-1);

					if (tp != null && tp.getLineCount() != 0) {
						emptyState = tp.getLastLineEmptyState();
					}

					// The next chapter ran out: a page with text is kept as its last page and an
					// empty one is closed.
					if (tp == null) {
						isEnd = true;
						isInv = true;

						if (pageBitmaps != null) {
							pageBitmap.setLastestPageState(true);
							if (pageBitmap.getData().size() > 0) {
			                    pageBitmaps.set(pageBitmap, index + 1);
							} else if (pageBitmap != null) {
								pageBitmap.close();
								pageBitmap = null;
							}
							isLoading = false;
						}
						return;
					}
				
				if (keywords != null) {
				tp.setKeyword(keywords);
				    }
				if (isfirstdraw) {
					pageBitmap.setFirstDraw(isfirstdraw);
					isfirstdraw = false;
				} else if (tp.getLastline() != -1) {
					int last = tp.getLastline();
					if (setting.isKeepOneLine() && last > 0
							&& !tp.hasBitmap()) {
					} else if (setting.isKeepOneLine() && !tp.hasBitmap()) {
						last = tp.getLineCount() - 1;
					}
					 lineReader2.setOffset(tp.getEnd(), true);
				}
				beginY = pageBitmap.drawText(tp, beginY, mPaint);
				pageBitmap.addParagraph(tp);
			}  catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}

				e.printStackTrace();
				return;
			}
   
			/*
			 * 为了处理 恰好充满一页所准备的。
			 */
			if (beginY >= pageHeight) {
				break;
			}
		}

		if (pageBitmaps != null) {
			if(pageBitmap.getData().size() > 0) {
				pageBitmaps.set(pageBitmap, index + 1);
			} else{
				// An empty page is still stored when the continued paragraph filled it; otherwise
				// it is closed.
				if(!ballon_loop){
			       pageBitmaps.set(pageBitmap, index + 1);
				} else {
					if (pageBitmap != null) {
						pageBitmap.close();
					}
				}
			}						
		}
	
	}

	
	/**
	 * 绘制下一页的缓存
	 */
	private PageBitmap startDrawHNext(int drawIndex) {
        if(pageBitmaps == null){
            return null;
        }
        PageBitmap p = null;
        PageBitmap pc = pageBitmaps.peek(drawIndex);
        TXTParagraph tp = null;
        if (isEnd||pc==null) {// 加载下面的
            return p;
        }
		try {
			p = PageBitmapCacheSingleton.getInstance().get();//取得缓存的页面
			if(p==null){
				p = new PageBitmap(screenWidth, getPageHeight(), pageHeight,isShowPrise);
			}else{
				p.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
			}
			
			isHead = false;
			tp=pc.getData().getLast();
			
			if (tp == null) {
				Log.e("TextDraw", "startDrawHNext tp null");
				return null;
			}
			
			int drawL = -1;
			int emptyState = 0;
			
			if(tp.getLineCount() != 0){
				emptyState = tp.getLastLineEmptyState();
			}
			
			if (tp.getLastline() != -1) {// 已经切割了
				drawL = tp.getLastline();
                if(setting.isKeepOneLine() != false && drawL > 0 && !tp.hasBitmap()){
                    drawL -= 1;
                }
			} else {// 切割失败没有换行过
                // An uncut last paragraph repeats its final line under keep-one-line; without that
                // setting drawL stays -1 and the new page starts with a new paragraph.
                if(setting.isKeepOneLine() != false && !tp.hasBitmap()){
                    drawL = tp.getLineCount() -1 ;
                }
            }
			// The reader is moved to the end of that paragraph, so the next createParagraph reads
			// the paragraph after it.
			lineReader.setOffset(tp.getEnd(), true);
			
			int paraIndex = drawIndex + 1;
			
			TXTParagraph firstTp = null;
			if (drawL >= 0) {// 如果最后的段有行需要绘制
				TXTParagraph retTp = new TXTParagraph(tp);
				retTp.setFirstLine(drawL);
				firstTp = retTp;
			}
			p.setStartOffset(lineReader.getOffset());//从头开始绘制，所以此页的优先绘制offset也正常
			float y = textsize;
			boolean isFirst = true;
			TXTParagraph mTp = null;
			do {
				if(firstTp != null && isFirst){
					mTp = firstTp;
				}else{
					mTp = TXTParagraph.createParagraph(lineReader, typeSet,
							setting,lineReader.getFileName(),assistantPath,emptyState,-1L);
				}
				
				if(mTp != null && mTp.getLineCount() != 0){
					emptyState = mTp.getLastLineEmptyState();
				}
				
				// End of chapter: a page with text is kept as the last page, and an empty one is
				// closed and null returned.
				if (mTp == null) {// 已经到文件尾部了,不用往下弄了
					isEnd = true;
					isInv = true;
					if(pageBitmaps != null){
						p.setLastestPageState(true);
						if(p.getData().size() > 0){
							pageBitmaps.set(p, paraIndex);
						}else{
							if(p != null){
								p.close();
								p = null;
							}
						}
						isLoading = false;
					}
					return p;// 最后一个绘制完成了
				}
				if (keywords != null) {// 关键字搜索的要绘制关键字
					mTp.setKeyword(keywords);
				}
				if(isFirst){
					p.setFirstDraw(isFirst);
					isFirst = false;

				}
				y = p.drawText(mTp, y, mPaint);

				p.addParagraph(mTp);

			} while (!(y >= pageHeight));
			
			if(pageBitmaps != null){
				if(p.getData().size() > 0){
					pageBitmaps.set(p, paraIndex);
				}else{
					if(p != null){
						p.close();
						p = null;
					}
				}
			}
			return p;
		} catch (Exception e) {
			if(p != null){
				p.close();
			}
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Each call flips the head panel and sends the matching show or hide message.
     */
    private void showOrHideHead(){
        if(!isHeadShow){
            isHeadShow = true;
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
            }
        }else{
            isHeadShow = false;
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE);
            }
        }
    }
    private void showOrHideEnd(){
        if(!isEndShow){
            isEndShow = true;
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
            }
        }else{
            isEndShow = false;
            if(toolControler != null){
                toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
            }
        }
    }

	/**
	 * Whether the tap y lies on the title paragraph of the page under it. Horizontal mode checks
	 * slot 2 within its drawn bounds; scroll mode converts the tap to a stack offset first and
	 * falls back to the previous page when the page found is empty.
	 */
	public boolean isInChapterTitle(float currentTapY){
		
		if(pageBitmaps == null)
			return false;
		
		if(setting.getPageturningMode() == 1){
			PageBitmap pageBitm = pageBitmaps.peek(2);
			if(pageBitm != null){
				if (currentTapY < pageBitm.getStartY()
						|| currentTapY > pageBitm.getEndY()) {
					return false;
				}
				return pageBitm.isInTitlePara(currentTapY);
			}
			return false;
		}else{
			if(pageBitmaps.size()==0)
			{
				return false;
			}
			
			float pageY;
			if(drawYStart <= 0 ){
				// drawYStart is normally zero or negative; the tap distance below the top padding
				// is subtracted from it to give the stack offset.
				pageY = drawYStart-currentTapY +getPaddingTop();
			}
			else{
				pageY = drawYStart+currentTapY-getPaddingTop();
			}
			
			PageInfo pageInfo = getPageBitmapsInfo(pageY,false);
			PageBitmap pageBitmap = pageBitmaps.get(pageInfo.pageIndex);
			if(pageInfo.pageIndex > pageBitmaps.size() || pageBitmap == null){
				return false;
			}
			if(pageBitmap.getData().size() == 0 && pageInfo.pageIndex != 0){
				pageBitmap = pageBitmaps.get(pageInfo.pageIndex - 1);
			}
			return pageBitmap.isInTitlePara(currentTapY); 
		}
	}

	public void removeCallBack(Runnable runnable){
		removeCallbacks(runnable);
	}

    public void setNoting(boolean noting){
        noteProcessHelper.setNoting(noting);
    }

    public void clearTempNote(){
        noteProcessHelper.clearTempNote();
    }

    public boolean isShowNote() {
        return isShowNote;
    }

    public void setShowNote(boolean showNote) {
        isShowNote = showNote;
    }

    public void setNoteEditing(boolean noteEditing) {
        isNoteEditing = noteEditing;
    }

    public float getNoteStartY(){
        return noteProcessHelper.getNoteStartY();
    }

    /**
     * Top y of the first line of a note: starting from the given y, or the note end y when that is
     * negative, it steps up one line at a time until the location at the left margin is at or
     * before the note's begin location.
     */
    public float getPopWndStartY(BookNoteBean bookNoteBean,float startY){
        float rightStart = startY;
        if(startY < 0){
            rightStart = getNoteEndY();
        }
        float topS = noteProcessHelper.getNoteStartY(rightStart);
        int topBegin = PADDING_LEFT + 1;
        long topLength = noteProcessHelper.getNoteBeginLocation(topBegin,topBegin,rightStart,rightStart);
        if(bookNoteBean != null ) {
            while (topS >= 0) {
                if (topLength <= bookNoteBean.getNoteBeginLocation()) {
                    break;
                } else {
                    topS = topS - textsize - vSpacing;
                    topLength = noteProcessHelper.getNoteBeginLocation(topBegin, topBegin, topS, topS);
                }
            }
        }
        return topS;
    }

    /**
     * Bottom of a note's last line: starting at the note end line, it steps down until the
     * location reaches the note's end location or passes screenHeight, then returns that line's
     * top.
     */
    public float getPopWndEndY(BookNoteBean bookNoteBean){
        float upStartY = noteProcessHelper.getNoteStartY(noteProcessHelper.getNoteEndY());
        int upBegin = PADDING_LEFT + 1;
        long upLength = noteProcessHelper.getNoteBeginLocation(upBegin,upBegin,upStartY,upStartY);
        int maxY = screenHeight;
        if(bookNoteBean != null ) {
            while (upStartY <= maxY) {
                if (upLength >= bookNoteBean.getNoteEndLocation()) {
                    break;
                } else {
                    upStartY = upStartY + textsize + vSpacing;
                    upLength = noteProcessHelper.getNoteBeginLocation(upBegin, upBegin, upStartY, upStartY);
                }
            }
        }
        return upStartY - textsize;
    }

    public float getNoteEndY(){
        return noteProcessHelper.getNoteEndY();
    }

    public int getCurPageIndex(){
        // Horizontal mode always reports slot 2 as current.
        if(setting.getPageturningMode() == 0) {
            if (pageBitmaps == null || pageBitmaps.size() == 0)
                return 0;
            PageInfo pageInfo = getPageBitmapsInfo(drawYStart, true);
            return pageInfo.pageIndex;
        }else{
            return 2;
        }
    }

    /**
     * Loads the notes for a chapter from the history database into ApplicationInit. The global
     * list is cleared first, so a failed query leaves no notes rather than the previous chapter's.
     * Columns 0 and 17 to 20 hold id, begin, end, colour and note text, and the cursor is closed
     * in finally.
     */
    public void setBookNotes(int start,String content){
        ApplicationInit.setBookNotes(null);
        HistoryDB db = DataBaseManager.getHistoryDB();
        Cursor c = null;
        try {
            c = db.getBookNotes(realPath,bookId,url,start,content);
            if(c!=null&&c.getCount()>0){
                ArrayList<BookNoteBean> array = new ArrayList<BookNoteBean>();
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    BookNoteBean bookInfo = new BookNoteBean();
                    bookInfo.setId(c.getInt(0));
                    bookInfo.setNoteBeginLocation(c.getLong(17));
                    bookInfo.setNoteEndLocation(c.getLong(18));
                    bookInfo.setColor(c.getInt(19));
                    bookInfo.setNoteContent(c.getString(20));
                    array.add(bookInfo);
                    c.moveToNext();
                }
                ApplicationInit.setBookNotes(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }
    /**
     * Ids of the notes under a tap, as a string. Horizontal mode reads slot 2 relative to the book
     * box; scroll mode converts the tap y to a stack offset and asks the page under it. null or ""
     * means there is no note.
     */
    private String getLineNoteIds(float eventX,float eventY){
        if(setting.getPageturningMode() == 1) {
            try {
                return getLineNoteIds_LR(eventX,eventY);
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        if(pageBitmaps != null && pageBitmaps.size() == 0){
            return null;
        }
        eventY = eventY - getPaddingTop();
        if(drawYStart <= 0 ){
            eventY = drawYStart-eventY;
        }
        else{
            eventY = drawYStart+eventY;
        }
        PageInfo pageInfo = getPageBitmapsInfo(eventY, false);
        int index = pageInfo.pageIndex;
        if(index < pageBitmaps.size() && pageBitmaps.get(index) != null){
            PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
            return pageBitmaps.get(index).getLineNoteIds(paraInfo.paraIndex,eventX,pageInfo.yOffset);
        }

        return null;
    }

    private String getLineNoteIds_LR(float eventX,float eventY) {
        if(pageBitmaps == null)
            return "";
        PageBitmap pageBitm = pageBitmaps.peek(2);
        if(pageBitm != null){
            float top = getPaddingTop()+PageTurnHelper.getBookBoxRect().top;
            eventY -= top;
            PageBitmap.ParaInfo paraInfo = pageBitm.findParaInfo(eventY,setting.getParagraphDistance(),textsize + vSpacing);
            return pageBitm.getLineNoteIds(paraInfo.paraIndex,eventX,eventY);
        }
        return "";
    }

    public BookNoteBean getCurNoteBean() {
        return curNoteBean;
    }

    public void setCurNoteBean(BookNoteBean curNoteBean) {
        this.curNoteBean = curNoteBean;
    }

    public boolean isPopWndShowing() {
        return isPopWndShowing;
    }

    public void setPopWndShowing(boolean popWndShowing) {
        isPopWndShowing = popWndShowing;
    }

    public boolean isOnTouch() {
        return isOnTouch;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getPasePath() {
        return pasePath;
    }

    /**
     * Byte offset of the line at the top of the view: in scroll mode through the page and
     * paragraph under drawYStart, in horizontal mode the first drawn line of slot 2.
     */
    public long getActualOffset(){
        if(setting.getPageturningMode() == 1){
            return getActualOffset_LR();
        }
        if(pageBitmaps == null || pageBitmaps.size() == 0)
            return 0;
        PageInfo pageInfo = getPageBitmapsInfo(drawYStart,false);
        int index = pageInfo.pageIndex;
        if(index < 0 || index >= pageBitmaps.size() ||  pageBitmaps.get(index) == null)
            return 0;
        if(pageBitmaps.get(index).getData().size() == 0){
            TXTParagraph para = pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(para.getLineCount()-1);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
        return pageBitmaps.get(index).getData().get(paraInfo.paraIndex).getlineHeadLocation(paraInfo.lineIndex);
    }

    public long getCurrentParagraphOffset(){
        // Byte offset of the first line of the paragraph at the top of the view, even when the
        // view starts partway through it.
        if (pageBitmaps == null) {
            return 0;
        }

        if (setting.getPageturningMode() == 1) {
            PageBitmap current = pageBitmaps.peek(2);
            if (current != null) {
                TXTParagraph p = current.getData().getFirst();
                return p.getlineHeadLocation(0);
            }

            return 0;
        }


        if (pageBitmaps.size() == 0) {
            return 0;
        }

        PageInfo pageInfo = getPageBitmapsInfo(drawYStart, false);
        int index = pageInfo.pageIndex;

        if (index < 0 || index >= pageBitmaps.size() || pageBitmaps.get(index) == null)
            return 0;
        if (pageBitmaps.get(index).getData().size() == 0) {
            TXTParagraph para = pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(0);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), textsize + vSpacing);
        TXTParagraph p = pageBitmaps.get(index).getData().get(paraInfo.paraIndex);
        return p.getlineHeadLocation(0);
    }
    
    public long getActualOffset_LR(){
    	if(pageBitmaps == null)
    		return 0;
    	PageBitmap pageBitm = pageBitmaps.peek(2);
    	
    	if(pageBitm == null||pageBitm.getData() == null||pageBitm.getData().size() <=0){
    		return 0;
    	}
    	//取得第一段，第一行的位置
    	TXTParagraph firstPara = pageBitm.getData().getFirst();
    	return firstPara.getlineHeadLocation(firstPara.getFirstLine());
    }

    /**
     * Byte offset of the line after the top line, or the paragraph end when the top paragraph is
     * an image or this is its last line.
     */
    public long getNextLineActualOffset(){
        if(setting.getPageturningMode() == 1){
            return getNextLineActualOffset_LR();
        }

        if(pageBitmaps == null || pageBitmaps.size() == 0)
            return 0;

        PageInfo pageInfo = getPageBitmapsInfo(drawYStart, false);
        int index = pageInfo.pageIndex;
        if(index < 0 || index >= pageBitmaps.size() )
            return 0;
        if(pageBitmaps.get(index).getData().size() == 0){
            TXTParagraph para = pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(para.getLineCount()-1);
        }

        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
        TXTParagraph tp =pageBitmaps.get(index).getData().get(paraInfo.paraIndex);

        if(tp.hasBitmap()){
            return tp.getEnd();
        }
        if(paraInfo.lineIndex+1<tp.getLineCount()){
            return tp.getlineHeadLocation(paraInfo.lineIndex+1);
        }
        return tp.getEnd();

    }

    /**
     * Horizontal version: the line after the first drawn line of slot 2, the first drawn line of
     * its next paragraph, or 0.
     */
    public long getNextLineActualOffset_LR(){
        if(pageBitmaps == null)
            return 0;
        PageBitmap pageBitm = pageBitmaps.peek(2);
        //取得第一段，第一行的位置
        if(pageBitm != null){
            TXTParagraph firstPara = pageBitm.getData().getFirst();
            if(firstPara.hasBitmap()){
                return firstPara.getEnd();
            }
            if(firstPara.getLineCount() - firstPara.getFirstLine() > 1){
                return firstPara.getlineHeadLocation(firstPara.getFirstLine() + 1);
            }else{
                if(pageBitm.getData().size() > 1) {
                    TXTParagraph nextPara = pageBitm.getData().get(1);
                    return nextPara.getlineHeadLocation(nextPara.getFirstLine());
                }
            }

        }

        return 0;
    }

    public boolean isInitFinish(){
	    return mIsInitFinish;
    }

	public boolean isLoading() {
		return isLoading;
	}

    public boolean isJumping() {
        return isJumping;
    }

    public void setJumping(boolean jumping) {
        isJumping = jumping;
    }

    /**
     * Runs the turn from the release point to the end the page turner chooses for the direction:
     * directions 1 and 2 complete the turn and 65 and 66 use getNoDistancePoint. computeScroll
     * feeds the scroller back to the turner each frame, and invalidate is posted when off the main
     * thread.
     */
    private void startAnimation(int dir) {
        try {
            if(pageTurnner != null){
                isTouchSide = false;
                isScrollFling = false;
                PointF pointUp = pageTurnner.getTouchUp();
                pageTurnner.setMotionEvent(255);
                pageTurnner.setSpeedUpState(true);
                int duration = pageTurnner.getPaggingDelayMillis(dir);
                switch (dir){

                    case 1:
                    case 2:{
                        Point p = pageTurnner.getDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, (int)pointUp.y, p.x, p.y,duration);
                        break;
                    }
                    case 65:
                    case 66:{
                        Point p = pageTurnner.getNoDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, (int)pointUp.y, p.x, p.y,duration);
                        break;
                    }
                }
                if(Utils.isRunningInMainThread()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slide version of startAnimation; only x moves, so y stays 0.
     */
    private void startAnimationSlide(int dir) {
        try {
            if(pageTurnner != null){
                isTouchSide = false;
                isScrollFling = false;
                PointF pointUp = pageTurnner.getTouchUp();
                pageTurnner.setMotionEvent(255);
                pageTurnner.setSpeedUpState(true);
                int duration = pageTurnner.getPaggingDelayMillisSlide(dir);
                switch (dir){

                    case 1:
                    case 2:{
                        Point p = pageTurnner.getDistancePointSlide(dir);
                        scroller.startScroll((int)pointUp.x, 0, p.x, 0,duration);
                        break;
                    }
                    case 65:
                    case 66:{
                        Point p = pageTurnner.getNoDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, 0, p.x, 0,duration);
                        break;
                    }
                }
                if(Utils.isRunningInMainThread()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * A height change while rolling stops the line, puts it back at the top and starts rolling
	 * again so the timing matches the new height.
	 */
	@Override
	protected void onSizeChanged(int w, int height, int oldw, int oldh) {
		super.onSizeChanged(w, height, oldw, oldh);
		if (height != h) {
			h = height;
			if(support()&&setting.getPageturningMode()!=0){
				lineScroller.forceFinished(true);
				rollY = 0;
				nextPageLR(true);
			}
		}
	}
	
	public void setSpeed(float speed){
		this.speed = speed;
	}
	
	
	//开始滚动
	public void startRolling(){
		// Starts or restarts the reading line moving down one screen. The duration scales with the
		// distance left and the speed: (MAX_TIME - (MAX_TIME - MIN_TIME) × speed / 100) × percent
		// seconds. With no next page it asks to preload and, when the page after is empty, shows
		// the end panel after 1 s. drawFinish must be set before this runs.
		int endY, startY;
		drawFinish.sendEmptyMessage(0);
		lineScroller.forceFinished(true);
		isKeyEvent = false;
		isPaging = true;
		setPercentInvalidate();

		turnMoveDirection = 2;
		PageBitmap bitmap=pageBitmaps.peek(3);
		
		if(bitmap==null||bitmap.getData()==null||bitmap.getData().size()<=0){
			//  手机界面能容下所有的buffer的情况，要界面上乘一个
			//要处理尾，从第二张切到第三张图
			if(toolControler!=null){
				toolControler.sendEmptyMessage(TextViewerActivity.END_PRELOAD);
			}
			pageBitmapCurrent=pageBitmaps.peek(2);
			
			if(((TextViewerActivity)context).isNewEndRecommend()){
			}else{
				PageBitmap bitmapNext=pageBitmaps.peek(3);
				
				
				if (bitmapNext == null || bitmapNext.getData() == null || bitmapNext.getData().size() <= 0) {
					// 尾加free屏的情况，进入尾前要关闭
					isTouchSide = false;
					isScrollFling = false;

					if (toolControler != null)
						toolControler.sendEmptyMessageDelayed(TextViewerActivity.END_SHOW, 1000);
				}
			}
			
			return;
		}else{
			//滚动换bitmap
			turnPageBitmap();
			PointF point =new PointF(0, 0);

			pageTurnner.setTouchDownRolling(point.x+pageTurnner.getRollingMinDistance(), point.y);
			pageTurnner.setLastTurnDirection(turnMoveDirection);
			pageTurnner.setTouchUpRolling(point.x,point.y);
		}
		startY = (int) rollY;
		endY = h - (int) rollY;
		float percent = endY /(float)h;
		float speedRatio = speed/(float)100;
		//按照速度来算耗时
		int time = (int) ((MAX_TIME-(MAX_TIME - MIN_TIME)*speedRatio)*percent*1000);
		// At speed 50 from the top: (24 - 20 × 0.5) × 1.0 = 14 s. From rollY 300 of h 1200 the
		// percent is 900 / 1200 = 0.75, giving 10.5 s.
		lineScroller.startScroll(0, startY, 0, endY, time);//滚动到下一屏
		postInvalidate();
	}
	
	/**
	 * Keeps the rolling line at least 10 px inside the view: with h 1200 the range is 10 to 1190.
	 */
	public float limit(float rollY2) {
		if(rollY2 < 10.0f) {
			rollY2 = 10.0f;
		} 
		if(rollY2 > h - 10) {
			rollY2 = h - 10;
		}
		return rollY2;
	}
	
	
	
	/**
	 * 取消弹簧效果
	 */
	public void abortAnimation() {
		// Stops a running turn animation and clears the paging and snap flags, refreshing the view
		// if the scroller was still moving.
		try {
			isSnapping = false;
			isPaging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				setPercentInvalidate();
				if (Utils.isRunningInMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}

			}
			
			if (pageTurnner != null) {
				pageTurnner.setSpeedUpState(false);
			}
		} catch (NullPointerException e) {
		}
	}

	//确定页面已经滑到最终位置，弹簧效果处理
	public boolean checkPagingFinished() {
		// In horizontal mode a finished scroller whose page move is still marked as running is
		// closed out here. Returns whether a move is still in progress.
		if(setting.getPageturningMode()==1){
			if (scroller.isFinished() == true && isPaging == true) {
				scroller.abortAnimation();
				isTouchSide = false;
				isSnapping = false;
				isPaging = false;
				setPercentInvalidate();
			}
		}
		return isPaging;
	}
	
	/**
	 * 菜单、面板、头尾、跳转及笔记都未显示时返回true
	 * 
	 * @return
	 */
	private boolean isForbid() {
		// No overlay, jump, note, edit or note display is open. Drag turns and their animation
		// need this to be true.
		if (!isMenuShow && !isSettingPanelShow && !isShowingHeadOrEnd && !isJumping && !isNotting() && !isNoteEditing && !isShowNote) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 在onStop的时候为配件buffer，onResume的时候需要刷新成自己要的bitmap
	 */
	public void resetBitmap(){
		// Returns every buffered page to the cache and resets the bitmap pool, leaving an empty
		// buffer for the next layout. pageBitmaps must not be null.
		if(setting.getPageturningMode()==0){
			if (pageBitmaps.size() != 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        PageBitmapCacheSingleton.getInstance().put(pageBitmaps.get(i));
                    }
                }
            }
        }else{
            for (int i = 0; i <= 4; i++) {
                PageBitmap pBitmap = pageBitmaps.peek(i);
                if (pBitmap != null) {
                    PageBitmapCacheSingleton.getInstance().put(pBitmap);
                }
            }
        }

        BitmapPool.getPool().reset();
        pageBitmaps.clear();

    }
	
	/**
	 * 判断是否在翻页中
	 * 
	 * @return
	 */
	public boolean isPaging() {
		return isPaging;
	}
	
	public boolean isFling() {
		return isfling;
	}
	
	public boolean isTurnMove() {
		return isScrollFling;
	}
	
	/**
	 * 设置菜单为显示状态
	 * 
	 * @param menuShow
	 */
	public void setMenuShow(boolean menuShow) {
		this.isMenuShow = menuShow;
	}
	
	/**
	 * 获取菜单显示标志
	 * 
	 * @return
	 */
	public boolean isMenuShow() {
		return isMenuShow;
	}

	
	/**
	 * 翻到下一页
	 * @param isFresh 为true时关闭面板后仍继续翻页
	 * @return
	 */
	public boolean nextPageLR(boolean isFresh){
		// Turns forward from a key or button. Each open overlay is closed first, and with isFresh
		// the turn goes on after closing a jump, menu, head or end panel; the setting panel always
		// ends the call. Then the turn is animated, rolled or done at once according to the
		// settings.
		if (isJumping()) 
		{
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE);

			if(!isFresh)
				return true;
		}
		
		if (isMenuShow) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);

			if(!isFresh)
				return true;
		}
		
		if(isSettingPanelShow){
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);
			return true;
		}
		

		if (isShowingHeadOrEnd) {
			if(toolControler!=null){
				toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);
			}
			isShowingHeadOrEnd = false;
			if(!isFresh)
				return true;
		}

		if (isHeadShow) {
			showOrHideHead();
			if(!isFresh)
				return true;
		}
		if (isEndShow) {
			showOrHideEnd();
			if(!isFresh)
				return true;
		}

		try {
			// Animation also needs the hosting activity to report itself enabled through
			// BaseActivity.isEnable; otherwise the turn happens without it.
			if (setting.isPageTurningAnimation() && ((BaseActivity)context).isEnable()) {
				if (!support()) {
					if (setting.getPageturningAnimationMode() == 0) {
						simulation(2);

						if (nextPage()) {
							isPaging = true;
							startAnimation(2);
						}
					} else {
						simulationSlide(2);
						if (nextPage()) {
							isPaging = true;
							startAnimationSlide(2);
						}
					} 

				}else{
					startRolling();
				}
			} else {
				if(support()){
					startRolling();
				}else{
					// isKeyEvent makes PagingRunnable.startPaging shift slots by snapFlag instead
					// of by the turner's drag tag.
					isKeyEvent = true;
					nextPage();
					isKeyEvent = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean isNeedShowAnimation(){
		return chapterSwiterState==CHAPTER_SWITCH_STATE_NONE&&setting.getPageturningMode()==1&&setting.isPageTurningAnimation();
	}
	
	/**
	 * 当进入下一章的时候，产生翻页的动画
	 * 
	 * @param chapterSwitchDirection
	 */
	public void showTurnAnimation(int chapterSwitchDirection) {

		// Chapter-switch turn: slot 0 or a blank page is used underneath and slot 2 or a blank
		// page on top. Blank pages made here are kept in animationPageBitmapList for
		// releaseAnimBitmap. The turn is simulated from the turner's start point and the switch
		// state set, which onDraw and computeScroll read.
		if (animationPageBitmapList == null) {
			animationPageBitmapList = new ArrayList<PageBitmap>();
		}
		if (pageBitmaps.peek(0) != null) {
			this.pageBitmapUnderside = pageBitmaps.peek((0));
		} else {
			this.pageBitmapUnderside =PageBitmapCacheSingleton.getInstance().get();
			if(this.pageBitmapUnderside ==null){
				this.pageBitmapUnderside = new PageBitmap(this.screenWidth, getPageHeight(), this.pageHeight, isShowPrise);
			}else {
                pageBitmapUnderside.reset(this.screenWidth, getPageHeight(), this.pageHeight, this.isShowPrise);
            }

			animationPageBitmapList.add(this.pageBitmapUnderside);
		}
		this.pageBitmapUnderside.clear();

		this.pageBitmapCurrent =pageBitmaps.peek(2);
		
		if (this.pageBitmapCurrent == null) {
			this.pageBitmapCurrent =PageBitmapCacheSingleton.getInstance().get();
			if(this.pageBitmapCurrent ==null){
				this.pageBitmapCurrent = new PageBitmap(this.screenWidth, getPageHeight(), this.pageHeight, isShowPrise);
			}else {
                pageBitmapCurrent.reset(this.screenWidth, getPageHeight(), this.pageHeight, this.isShowPrise);

            }
			this.pageBitmapCurrent.clear();
			animationPageBitmapList.add(this.pageBitmapCurrent);
		}

		abortAnimation();
		isKeyEvent = false;
		if(pageTurnner!=null){

			PointF point =pageTurnner.onSimulation(chapterSwitchDirection);
			pageTurnner.setTouchDown(point.x, point.y, false);

			this.turnMoveDirection = chapterSwitchDirection;
			pageTurnner.setLastTurnDirection(this.turnMoveDirection);
			pageTurnner.setTouch(point.x, point.y, false);
			pageTurnner.setTouchUp(point.x, point.y, false);
		}
		
		if (chapterSwitchDirection == 2) {
			chapterSwiterState=CHAPTER_SWITCH_STATE_SWICHING_NEXT;
		} else {
			chapterSwiterState=CHAPTER_SWITCH_STATE_SWICHING_PREV;
		}
		
		
		startAnimation(chapterSwitchDirection);
	}
	
	/**
	 * Turns back from a key or button; unlike nextPageLR, any open overlay is closed and ends the
	 * call.
	 */
	public boolean prePageLR() {
		if (isJumping()) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.JUMP_HIDE);

			return true;
		}

		if (isMenuShow) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);
			return true;
		}
		if(isSettingPanelShow){
			if(toolControler!=null)
				toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);

			return true;
		}
		if (isShowingHeadOrEnd) {
			if(toolControler!=null){
				toolControler.sendEmptyMessage(TextViewerActivity.MENU_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE);
				toolControler.sendEmptyMessage(TextViewerActivity.SETTING_PANEL_HIDE);

			}
			isShowingHeadOrEnd = false;
			return true;
		}

		if (isHeadShow) {
			showOrHideHead();
			return true;
		}
		if (isEndShow) {
			showOrHideEnd();
			return true;
		}
		try {
			if (setting.isPageTurningAnimation()) {
				if (setting.getPageturningAnimationMode() == 0) {
					simulation(1);
					if (prevPage()) {
						isPaging = true;
						startAnimation(1);
					}
				} else {
					simulationSlide(1);
					if (prevPage()) {
						isPaging = true;
						startAnimationSlide(1);
					}
				} 
			} else {
				isKeyEvent = true;
				prevPage();
				isKeyEvent = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	/**
	 * 模拟实际
	 * 
	 * @param direction
	 */
	public void simulation(int direction) {
		// Feeds the page turner a full down, move and up at its start point for the direction, as
		// if the user had dragged, so the following startAnimation runs from there.
		abortAnimation();
		if(pageTurnner==null)
			return;

		isKeyEvent = false;
		PointF point=pageTurnner.onSimulation(direction);

		pageTurnner.setTouchDown(point.x, point.y, false);

		this.turnMoveDirection = direction;
		pageTurnner.setLastTurnDirection(this.turnMoveDirection);

		pageTurnner.setTouch(point.x, point.y, false);

		turnPageBitmap();
		pageTurnner.setTouchUp(point.x, point.y, false);

	}
	/**
	 * Slide version of simulation; pageTurnner must be set.
	 */
	public void simulationSlide(int turnMoveDirection) {
		abortAnimation();
		isKeyEvent = false;
		PointF point ;
		point = pageTurnner.onSimulationSlide(turnMoveDirection);

		pageTurnner.setTouchDownSlide(point.x, point.y);

		this.turnMoveDirection = turnMoveDirection;
		pageTurnner.setLastTurnDirection(this.turnMoveDirection);

		pageTurnner.setTouchSlide(point.x, point.y);

		turnPageBitmap();
		pageTurnner.setTouchUpSlide(point.x, point.y);
	}
	
	
	public boolean isPercentInvalidate() {
		return isPercentInvalidate;
	}
	
	public void setBrightShow(boolean isBrightShow) {
		this.isBrightShow = isBrightShow;
	}
	
	
	public boolean isLR() {
		return setting.getPageturningMode() == 1;
	}
	
	/**
	 * 滚动条显示标志
	 * 
	 * @return
	 */
	public boolean isRollingShow() {
		return isRollingShow;
	}
	
	/**
	 * 设置搜索面板显示标志
	 * 
	 * @param isShow
	 */
	public void setSearchPanelShow(boolean isShow) {
		isSearchPanelShow = isShow;
	}

	/**
	 * 获取搜索面板显示标志
	 * 
	 * @return
	 */
	public boolean isSearchPanelShow() {
		return isSearchPanelShow;
	}
	/**
	 * 设置按键工作标记
	 * 
	 * @param isKeyWorkRequest
	 */
	public void setKeywordRequest(boolean isKeyWorkRequest) {
		this.isKeyWorkRequest = isKeyWorkRequest;
	}
	
	public boolean isListenSettingShow() {
		return isListenSettingShow;
	}
	public void setListenSettingShow(boolean isListenSettingShow) {
		this.isListenSettingShow = isListenSettingShow;
	}
	
	
	public boolean isListenSettingHide() {
		return isListenSettingHide;
	}

	public void setListenSettingHide(boolean isListenSettingHide) {
		this.isListenSettingHide = isListenSettingHide;
	}
	
	public void releaseAnimBitmap() {
		// Closes every page in the animation list; the list itself is kept.
		if (animationPageBitmapList != null) {
			int num = animationPageBitmapList.size();
			for (int i = 0; i < num; i++) {
				animationPageBitmapList.get(i).close();
			}
		}
	}
	
	/**
	 * Releases note resources, animation pages and the shared page cache; the buffer is left for
	 * clear.
	 */
	public void recycle() {
		noteProcessHelper.recycle();
		releaseAnimBitmap();
		PageBitmapCacheSingleton.getInstance().clear();
		System.gc();
	}

	/**
	 * 判断当前页的Bitmap是否为空
	 * 
	 * @return
	 */
	public boolean isBitmapEmpty() {
		// Scroll mode is empty with no pages; horizontal mode is empty when slot 2 is missing.
		boolean flag = true;
		if(SettingContent.getInstance().getPageturningMode()==0){
			if (pageBitmaps == null || pageBitmaps.size() == 0) {
				flag = true;
			}else {
				flag = false;
			}
		}else{
			if (pageBitmaps.peek(2) != null) {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 判断当前页是否是纯图片，如果是，则不开放 标点符号调整。
	 * @return
	 */
	public boolean isAllImage(){
		// Treated as all images when the buffered pages hold fewer than 10 characters of non-image
		// text in total.
		boolean isAll=true;
		
		int nLength=0;
		LinkedList<TXTParagraph> data = null;

		if (pageBitmaps != null) {
			if (setting.getPageturningMode() == 1) {
				for (int i = 0; i <= 4; i++) {
					PageBitmap bitmap = pageBitmaps.peek(i);
					if (bitmap != null) {
						
						data = bitmap.getData();
						if (data != null) {

							final int size = data.size();
							for (int j = 0; j < size; j++) {
								if (!data.get(j).hasBitmap()) {
									nLength+=data.get(j).getData().length();
								}
							}

						}
					}
				}
			} else {// 滚动模式

				for (int i = 0; i < pageBitmaps.size(); i++) {
					PageBitmap bitmap = pageBitmaps.get(i);
					if (bitmap != null) {
						
						data = bitmap.getData();
						if (data != null) {

							final int size = data.size();
							for (int j = 0; j < size; j++) {
								if (!data.get(j).hasBitmap()) {
									nLength+=data.get(j).getData().length();
								}
							}

						}
					}
				}
			}
		}

		if(nLength>=10)
			isAll=false;
		
		return isAll;
	}
	
	
	/**
	 * 清空各页缓存的bitmap
	 */
	public void clearCachedBitmap() {
		
		// Drops the cached bitmaps of every buffered page's draw helper, then those of the shared
		// cache.
		if(pageBitmaps != null){
			if(setting.getPageturningMode()==1){
				for (int i = 0; i <= 4; i++) {
					PageBitmap bitmap = pageBitmaps.peek(i);
					if (bitmap != null) {
						bitmap.getPageDrawHelper().clearCachedBitmap();
					}
				}
			}else{//滚动模式
				for (int i = 0; i < pageBitmaps.size(); i++) {
					PageBitmap bitmap =pageBitmaps.get(i);
					if (bitmap != null) {
						bitmap.getPageDrawHelper().clearCachedBitmap();
					}
				}
			}
		}

		PageBitmapCacheSingleton.getInstance().clearCachedBitmap();
	}

	
	public final boolean isNoting() {
		return noteProcessHelper.isNoting();
	}
	
	
	public float  getNoteStartY(float startLocY){
		return noteProcessHelper.getNoteStartY(startLocY);
	}
	
	/**
	 * 获取笔记的起始位置
	 * 
	 * @param startY
	 * @param x
	 * @param y
	 * @param totalTextHeight
	 * @return
	 */
	public long getNoteBeginLocation(float startY, float x,float y, float totalTextHeight) {
		return noteProcessHelper.getNoteBeginLocation(startY,x, y, totalTextHeight);
	}

	public void setNextChaptLoad(LineReader lineReader, final String str,
			String realName, int size, final String charset) {
		lineReader2 = lineReader;
		isPreLoad = true;
		setBookNotes(size, charset);
	}

	public void setPreLoadFinish(boolean isPreLoad) {
		this.isPreLoad = isPreLoad;
	}

	public void setChangeTONextChaptLoad(LineReader lineReader, String realPath,
			int chapterIndex, String chapterName) {
		if (lineReader != null) {
			if(this.lineReader!=null)
				this.lineReader.closefile();
			
			this.lineReader = lineReader;
			lineReader2 = null;
		}
		this.realPath = realPath;
		this.chapterName = chapterName;

		this.chapterIndex = chapterIndex;
		
		if(SystemConst.SHOW_PRISE_DIS>0){
			if(this.chapterIndex%SystemConst.SHOW_PRISE_DIS==0){
				isShowPrise=true;
			}else{
				isShowPrise=false;
			}
		}else{
			isShowPrise=false;
		}

		isPreLoad = false;

		if(lineReader!=null){ 
			try {
				DisplayInfoHelper.getInstance().setTotalSize(this.lineReader.getSize());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSettingPanelShow() {
		return isSettingPanelShow;
	}
	
	public void setSettingPanelShow(boolean isShow) {
		isSettingPanelShow = isShow;
	}
	public void setIsDrawableCache(boolean mIsDrawableCache) {
		this.mIsDrawableCache=mIsDrawableCache;
	}

	public void setPageDrawHelper(
			ArrayList<SerPageDrawHelper> pageDrawHelper) {
		this.serPageDrawHelpers = pageDrawHelper;
	}
	
	public void setHistoryHandler(Handler hisHandler){
		historyHandler = hisHandler;
	}

	public void setPaging(boolean flag) {
		isPaging = flag;
	}
	
	
	public boolean isNextPageBitmapHead() {
		// True when the next page is missing or starts the next chapter: in scroll mode only with
		// an empty buffer, in horizontal mode by slot 3.
		if (setting.getPageturningMode() != 1
				&& (pageBitmaps == null || pageBitmaps.size() == 0))
			return true;
		if (setting.getPageturningMode() == 1) {
			PageBitmap bitmap = pageBitmaps.peek(3);
			if (bitmap == null || bitmap.getData() == null
					|| bitmap.getData().size() <= 0
					|| bitmap.mIsHeadPage)
				return true;
		} 
		return false;
	}
	
	
	public void setRollingShow(boolean isRollingShow) {
		// Showing or hiding the rolling adjuster stops the line, puts it at the top and ends the
		// paging and rolling-gesture flags.
		this.isRollingShow = isRollingShow;
		lineScroller.forceFinished(true);
		rollY = 0;
		isPaging = false;
		onRoll = false;
		if(!isRollingShow){
			postInvalidate();
		}
	}
		
	public void setRollingPanelVisable(boolean visable) {
		// In rolling mode, showing the panel stops the line and hiding it starts rolling again.
		isRollingPanelVisible = visable;
		if(support()){
			if (visable) {
				lineScroller.forceFinished(true);
			} else {
				this.nextPageLR(false);
			}
		}
	}
	
	public void setSupport(boolean support) {
		// 实时变换
		this.rollSupport = support;
	}	
	
	
	/**
	 * 获取是否要滚动
	 * @return
	 */
	public boolean support(){
		// Rolling is active only when it is supported and the rolling display is shown.
		if(!rollSupport){
			return false;
		}
		return this.isRollingShow && this.rollSupport;
	}

	
	public void checkLineRollHead(){
		// When slot 3 begins the next chapter, the new-chapter end panel is requested.
		PageBitmap bitmap = pageBitmaps.peek(3);
		if (bitmap != null && bitmap.mIsHeadPage && toolControler != null ) {
			toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW_NEW);
		}
	}
	
	/**
	 * 当前所有的bitmap中有没有首章
	 * @return
	 */
	 public boolean isCurrentHasHeadPage(){
		// Whether an on-screen buffered page begins a chapter.
		if(pageBitmaps==null||pageBitmaps.size()==0){
			return false;
		}
		for(int i=0;i<pageBitmaps.size();i++){
			PageBitmap bitmap =pageBitmaps.get(i);
			if(bitmap!=null&&bitmap.isInScreen()&&bitmap.mIsHeadPage){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/********************* PagingRunnable **************************/
	private class PagingRunnable implements Runnable {

		/**
		 * Runs one page move. startPaging sets the target and, in scroll mode, posts this
		 * runnable, which each frame moves perTimeMoveDistance through checkPagingEdge until the
		 * total is covered, then sets drawYStart to scrollFinal and loads pages. In horizontal
		 * mode startPaging only shifts the slots and lays out the new neighbour.
		 */
		int direction;
		private static final int MOVE_TIMES = 5;
		private static final int MOVE_TIMES_NONE = 1;

		private int totalMoveDistance;
		private int perTimeMoveDistance;
		private int movedDistance;

		/**
		 * Signed distance from drawYStart to scrollFinal, set by startPaging in scroll mode.
		 */
		int scrollLength = Integer.MAX_VALUE;

		/**
		 * Target drawYStart one screen away. With keep-one-line the move is one line short, so a
		 * line stays on screen. Forward targets are aligned to a line start on the page they land
		 * in: drawYStart -500, screen 1600 and a 50 px line give -2050, then the alignment
		 * correction.
		 */
		private int getPageScrollFinal(boolean toNext) {
			int finalY = pageHeight;
			float scrollTo = 0;

			if (pageBitmaps == null) {
				return finalY;
			}

			if (toNext) {
				scrollTo = drawYStart - screenHeight;
				if (setting.isKeepOneLine()) {
					scrollTo += (textsize + vSpacing);
				}
			}
			else {
				scrollTo = drawYStart + screenHeight;
				if (setting.isKeepOneLine()) {
					scrollTo -= (textsize + vSpacing);
				}
			}

			if (toNext || screenHeight < -drawYStart) {
				PageInfo pageinfo2 = getPageBitmapsInfo(scrollTo, false);
				if (pageinfo2.pageIndex < pageBitmaps.size()) {
					PageBitmap pagebmp = pageBitmaps.get(pageinfo2.pageIndex);
					finalY = (int) (scrollTo - (pagebmp.getLineOffset(pageinfo2.yOffset,
							setting.getParagraphDistance(), textsize + vSpacing, textsize) - pageinfo2.yOffset));
				}
			}
			else {
				if (isHead) {
					finalY = (int) (-drawYStart);
				}
				else {
					finalY = (int) (scrollTo);
				}

			}

			return finalY;
		}

		// 开始滚动
		private void startPaging(int direction) {

			// A page move that hits the head or end stops before starting.
			if (direction == -1 && headEndProcess(-5, true)) {
				return;
			}
			else if (direction == 1 && headEndProcess(5, true)) {
				return;
			}

			this.direction = direction; // 设置方向 -1表示上滚

			int count = 0;

			// Waits for at most one 100 ms sleep on the calling thread for a fling, load or snap
			// to finish, then goes on.
			while (isfling || isLoading || isSnapping) {// 阻塞循环
				if (count++ >= 1) { // 计数
					break;
				}
				try {
					Thread.sleep(100);// 阻塞100ms
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (setting.getPageturningMode() == 0) {// 滚屏模式
				isfling = true;
				if (this.direction == 1) { // 向下滚动
					scrollFinal = getPageScrollFinal(true);
					// Forward: drawYStart 0 with scrollFinal -1550 gives scrollLength -1550 and a
					// total of +1550, which checkPagingEdge subtracts from drawYStart.
					scrollLength = scrollFinal - (int) drawYStart;
				}
				else {
					scrollFinal = getPageScrollFinal(false);
					scrollLength = scrollFinal - (int) drawYStart;
				}
			}

			isPaging = true;
			removeCallbacks(this);// 删除滚动线程

			switch (setting.getPageturningMode()) {
			case 0:// 滚屏

				totalMoveDistance = -scrollLength; // 总距离
				if (setting.isPageTurningAnimation()) {
					if (setting.getPageturningAnimationMode() == 0) {
						// Animated moves take five steps, 1550 becoming 310 per frame; a total
						// under five is moved in one step.
						perTimeMoveDistance = totalMoveDistance / MOVE_TIMES; // 单次间隔（速度）
						if (perTimeMoveDistance == 0) {
							perTimeMoveDistance = totalMoveDistance;
						}
					}
					else {
						perTimeMoveDistance = totalMoveDistance / MOVE_TIMES;
						if (perTimeMoveDistance == 0) {
							perTimeMoveDistance = totalMoveDistance;
						}
					}
				}
				else {
					// Without animation the move is one step, overshot by one pixel in the
					// direction of travel; run caps the final step at the remaining distance.
					perTimeMoveDistance = totalMoveDistance / MOVE_TIMES_NONE - direction;
				}
				movedDistance = 0;

				post(this); // 推进线程

				break;
			case 1:// 仿真

				// In horizontal mode the slots are shifted under LOCK_BITMAP. With animation and a
				// touch turn the turner's drag tag chooses the direction, and the animation's own
				// path returns early; otherwise snapFlag chooses.
				snapFlag = direction;
				synchronized (LOCK_BITMAP) {
					if (pageTurnner != null && setting != null && setting.isPageTurningAnimation() && !isKeyEvent) {

						int flag = pageTurnner.getDragTag();

						// Back: slots shift towards the end, slot 0 is laid out from slot 1, and
						// slot 4 is dropped when it begins the next chapter.
						if (flag == 1) {

							if (isPreLoad = true) {
								isPreLoad = false;
								setBookNotes(chapterIndex, chapterName);
							}

							directionBack();
							drawHPrev(1);

							PageBitmap bmp = pageBitmaps.peek(4);
							if (bmp != null && bmp.mIsHeadPage) {
								clearEndPageBit();
							}
						}
						else if (flag == 2) {
							directionForward();
							drawHNext(3);
						}

						return;
					}

					switch (snapFlag) {
					case -1:
						directionBack();
						drawHPrev(1);
						break;
					case 1:
						directionForward();
						drawHNext(3);
						break;
					default:
						break;
					}

				}

				isTouchSide = false;

				isScrollFling = false;
				isSnapping = false;
				isPaging = false;

				setPercentInvalidate();
				postInvalidate();
				break;
			default:
				break;

			}
		}

		/**
		 * One frame of a scroll-mode move, posted again until the total distance is covered; then
		 * the view is set to the target, pages are loaded as needed and the fling ends.
		 */
		@Override
		public void run() {

			if (Math.abs(movedDistance) < Math.abs(totalMoveDistance)) { // 距离未到终点
				// The last step is shortened so that the sum lands exactly on the total.
				if (Math.abs(movedDistance + perTimeMoveDistance) > Math.abs(totalMoveDistance)) {
					perTimeMoveDistance = totalMoveDistance - movedDistance;
				}

				checkPagingEdge(perTimeMoveDistance);

				movedDistance += perTimeMoveDistance;
				if (0 != perTimeMoveDistance) {
					post(this); // 推动线程
				}
			}
			else {// 走到终点

				if (isPaging) {

					PageInfo pageinfo2;

					try {
						pageinfo2 = getPageBitmapsInfo(drawYStart, false);
					}
					catch (Exception e) {
						endFling();
						return;
					}

					// Past the end of the buffer at the chapter end, the move stops without
					// snapping to a target that no page covers.
					if (isEnd && pageinfo2.pageIndex > pageBitmaps.size()) {
						endFling();
						return;

					}
					drawYStart = scrollFinal;// 最后同步计算的结束位置
					isPaging = false;
				}

				if (pageBitmaps == null) {
					endFling();
					return;
				}

				// After the move a page is loaded ahead or behind when the view sits within the
				// first two pages of the buffer's far end.
				if (direction == 1) {
					if (drawYStart < -getPageBitmapsOffset(2)) {
						drawNext(UD_NEXT_CNT, inHandler); // 产生节点文本信息
					}
				}
				else if (direction == -1) {

					if (drawYStart > -getPageBitmapsOffset(2)) { // 前向添加节点文本信息
						drawPrev(UD_NEXT_CNT, inHandler); // 进行推动方向向前的的逻辑处理
					}
				}

				if (ActivityManager.isTopApplication()) {

					isInv = false;

				}
				// 结束fling
				endFling();
				inHandler.sendEmptyMessage(1);

			}
		}

		/**
		 * 检测是否到达页面的边缘
		 */
		private boolean checkPagingEdge(int distance) {
			// One movement step with the same head, end and loading rules as skipPels, without its
			// step counter. With no buffer, steps over 4 px only show the head or end panel.
			if (pageBitmaps == null || pageBitmaps.size() == 0) {

				if (distance < -4 && toolControler != null) {
					toolControler.sendEmptyMessage(TextViewerActivity.HEAD_SHOW);
				}
				if (distance > 4 && toolControler != null) {
					toolControler.sendEmptyMessage(TextViewerActivity.END_SHOW);
				}
				return false;
			}

			if (distance > 0) {
				// Already pinned to the last page, so forward steps do nothing.
				if (isNoneNextToShow)
					return true;

				if (distance > 4 && toolControler != null) {
					toolControler.sendEmptyMessage(TextViewerActivity.HEAD_HIDE);
				}

				if (isEnd()) {
					if (distance > 4) {
						inHandler.sendEmptyMessage(1);
					}
					return true;
				}

				drawYStart -= distance;

				if (isEnd) {
					inHandler.sendEmptyMessage(0);
					return true;
				}

				if ((int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 2) && (!isLoading)) {
					drawNext(UD_NEXT_CNT, null);
				}

				// Reaching the last page pins the view to its top and ends the move.
				if (getCurPageIndex() == pageBitmaps.size() - 1) {
					drawYStart = -getPageBitmapsOffset(pageBitmaps.size() - 1);
					isPaging = false;
					isNoneNextToShow = true;

					return true;
				}

				inHandler.sendEmptyMessage(0);

				return true;

			}
			else if (distance < 0) {
				isNoneNextToShow = false;
				if (distance < -4 && toolControler != null) {
					toolControler.sendEmptyMessage(TextViewerActivity.END_HIDE);
				}

				// At the head the view is held at the first page's start and the move ends.
				if (drawYStart >= -pageBitmaps.getFirst().getStartY() && isHead) {

					drawYStart = -pageBitmaps.getFirst().getStartY();
					isPaging = false;
					return true;
				}

				drawYStart -= distance;

				if ((drawYStart >= -getPageBitmapsOffset(2)) && (!isLoading)) {
					if (isHead) {
						inHandler.sendEmptyMessage(0);
						return true;
					}

					drawPrev(UD_NEXT_CNT, null);

				}
				else if (drawYStart >= -getPageBitmapsOffset(1) && isHead) {
					inHandler.sendEmptyMessage(0);
					return true;
				}
				else if (drawYStart >= -getPageBitmapsOffset(1)) {

					return true;
				}

				inHandler.sendEmptyMessage(0);
				return true;

			}

			return true;

		}

	}

	/********************************************* PagingRunnable end ***********************/

	/********************* HandRollRunnable **************************/
	private class HandRollRunnable implements Runnable {

		/**
		 * Momentum scroll for a fling in scroll mode. The scroller is flung from a base chosen by
		 * direction (the maximum int when moving back, so its y can go down), and every 50 ms the
		 * change in y goes to skipPels until it stops. Then pages are loaded near the buffer edge
		 * and the fling ends.
		 */
		private int mLastFlingY;
		int direction;
		private boolean isFirst = true;

		/**
		 * A zero velocity starts nothing. The scroller's y range is from 0 to the maximum int.
		 */
		public void startUsingVelocity(int velocityY) {
			if (velocityY == 0) {
				return;
			}

			direction = velocityY <= 0 ? -1 : 1;

			removeCallbacks(this);

			mLastFlingY = (velocityY < 0) ? Integer.MAX_VALUE : 0;

			scroller.fling(0, mLastFlingY, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);

			post(this);
			isFirst = true;
		}

		/**
		 * Each run moves by the scroller's change since the last run and posts itself again; it
		 * stops early if the fling was cancelled or a head or end blocks the move.
		 */
		@Override
		public void run() {
			if (!isfling) {
				return;
			}

			// 率先计算每次移动的位移位置，然后进行操作

			scroller.computeScrollOffset();
			int y = scroller.getCurrY();

			// On the first frame the scroller may not have moved yet; y is nudged by one pixel so
			// dy is not zero and the fling is not taken as finished before it starts.
			if ((0 == y || mLastFlingY == y) && isFirst) {
				isFirst = false;
				if (0 == y) {
					y = 1;
				}
				else {
					--y;
				}
			}
			isFirst = false;

			int dy = mLastFlingY - y;

			if (dy != 0) {
				if (headEndProcess(-dy, false)) {
					return;
				}

				skipPels(-dy);
				mLastFlingY = y;
				postDelayed(this, 50);

			}
			else {

				// Once the fling stops, one page is loaded ahead or behind if the view is within
				// the first two pages of that end.
				if (direction == 1) {
					if (drawYStart < -getPageBitmapsOffset(2)) {
						drawNext(UD_NEXT_CNT, inHandler); // 产生节点文本信息
					}
				}
				else if (direction == -1) {

					if (drawYStart > -getPageBitmapsOffset(2)) { // 前向添加节点文本信息
						drawPrev(UD_NEXT_CNT, inHandler); // 进行推动方向向前的的逻辑处理

					}
				}
				isInv = false;
				endFling();
				inHandler.sendEmptyMessage(1);

			}

		}
	}
	/********************************************* HandRollRunnable end ***********************/
}
