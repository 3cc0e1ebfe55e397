package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.dravonia.lib.R;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.PageTurnner;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * View that pages and draws the text of one chapter read through a LineReader. It is also its own
 * GestureDetector listener, so gesture callbacks arrive here.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {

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

	public class PageInfo {
		public int pageIndex = 0;
		public float yOffset = 0.0f;
	}
	
	/**
	 * Empty array used only as a lock object; its contents never matter.
	 */
	private final byte[] LOCK_BITMAP = new byte[0];

	//false为菜单未显示
	private boolean isMenuShow = false;
    private boolean isEnd;
	/**
	 * 隐藏控制块的延时（毫秒）
	 */
	private static final int CONTROLL_DELAY = 5000;
	private static final int TURN_NEXT_PAGE_DELAY = 1000;
	private static final int MSG_ZERO = 0;
	private static final int MSG_ONE = 1;
	/** 启动自动滚动标志 */
	private boolean isScollFiling = false;
	
	private boolean isTouchSide=false;
	
	private boolean isListenSettingShow;
	
	//阅读界面用缺省值
	public static int	CHAPTER_TITLE_FONTSIZE=25;
	public static int CHAPTER_TITLE_FONTSIZE_FIRST = 34;
	public static int STATEBAR_HEIGHT = StateBannerHelper.getStateBannerHeight();
	/**控制是否开放Log调试*/
	private static boolean DEBUG = false;
	/**
	 * Slot indices into the five-entry pageBitmaps cache. The current page sits in slot 2, with
	 * two cached pages on each side.
	 */
	private static final int INDEX_LEFT_PAGE_2 = 0;
	private static final int INDEX_LEFT_PAGE = 1;
	/**缓存PageBitmap数组中心图片索引位置*/
	public static final int INDEX_CENTER_PAGE = 2;
	private static final int INDEX_RIGHT_PAGE = 3;
	private static final int INDEX_RIGHT_PAGE_2 = 4;
	private static final int DIRECTION_FORWARD = 1;
	private static final int DIRECTION_BACK = -1;
	private static final int MAXPAGEBITMAP = 5;
	private static final int COUNT_DRAW_LR = 3;
	/**
	 * Static, so one lock is shared by every TextDraw instance, not one per view.
	 */
	public static ReentrantLock lockonDraw = new ReentrantLock();
	// 章节之间是否发生跳转状态
	public static int CHAPTER_SWITCH_STATE_NONE = 0;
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
	public static final int CLICK_TOLANCE = Utils.dipDimensionInteger(8.0f);

	// 每次上下翻页键翻动的行数
	public static int UD_NEXT_CNT = 1;

	private static final int CLOSE_WAIT_DIALOG = 0;
	private boolean mIsInitFinish = false;
	/**
	 * Flag 1 is Paint.ANTI_ALIAS_FLAG.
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
	
	private  int index_draw_begin = 0; // 第一页有多条数据段时，设置其中段落的起始位置
	/**TextDraw层次绘制起始位置*/
	private  float yOffset = 0;
	private  String pasePath;
	private  LineReader lineReader = null;
	
    private  long recordTimes;
	
	/** 慢速翻页 top y轴停留位置（在canvas上的位置）*/
	private  float drawYStart = 0;

	private int screenWidth = -1;
	private  int screenHeight = -1;
	private int height;
	private int h;
	private int width;
	
	private Rect paddingTopBarRect;
	private Rect stateBarRect;
	private float speed;
	private int turnMoveDirection;
	
	private boolean isInv = true;
	
	private Handler drawFinish = null;
	private Handler toolControler = null;
	private Handler initFinish = null;
	private Handler adjustScrollHandler = null;
	private int pageHeight = -1;

	/**缓存PageBitmap数组，五个为一组*/
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(MAXPAGEBITMAP);

	private TXTtypeset typeSet = null;
	
	private boolean isHead =false;

	private boolean isPercentInvalidate = false;

	private String keywords = null;
	
	private HandRollRunnable handRollRunnable = new HandRollRunnable();
	
	private PagingRunnable pageingRunnable = new PagingRunnable();
	
	private boolean isfling = false;
	
	private volatile boolean isLoading = false;
	
	/**阅读设置Panel显示标志位*/
	private boolean isAction = true;
	
	private boolean isShowingHeadOrEnd = false;
	
    private boolean isNoneNextToShow = false;
	
    private boolean isWaiting = false;
	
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

	private boolean isSanpping = false;
	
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
    private boolean isRollingPanelVisable = false;
    
	private boolean isSettingPanelShow = false;
	
	private int curPageBitmapIndex1 = -1;
	
	private int curPageBitmapIndex2 = -1;
	
	private float highLightStartX = 0.0f;
	private float highLightStartY = 0.0f;
	private float highLightEndX = 0.0f;
	private float highLightEndY = 0.0f;
	
	private float currentPlayChar_Y = 0.0f;
	
	private boolean isPlayBookMode = false;
	
	private int mTouchSlop;
	
	private NoteProcessHelper noteProcessHelper;
	
    private int skipFlag = 0 ;
	
    private long mInitTime = 0;

	private JumpState jumpState;
	/**
	 * 章节之间是否发生跳转状态
	 */
	private int chapterSwiterState = CHAPTER_SWITCH_STATE_NONE;
	
	private boolean jumpEnable = true;
	
	private boolean isKeyEvent;
	
    private boolean isKeyWorkRequest; 
	
	private ArrayList<PageBitmap> animationPageBitmapList=null;
	
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;

	/**是否通过触屏设置屏幕亮度*/
	private boolean mIsTouch2SetBright = false;
	private boolean mIsNewBrightActive = false;
	
	private Handler historyHandler = null;

	//是否使用Drawable缓存读取Bitmap
	private boolean mIsDrawableCache = false;
	
	
	private final int ParaTitleStartPosition = -2;
	
	private ArrayList<SerPageDrawHelper> serPageDrawHelpers = null;
	
	private float rollY = 0.0f;
	private float recordX = 0.0f;
	private float recordY = 0.0f;
	private float moveY = 0.0f;
	private float moveX = 0.0f;
	private boolean onRoll = false;
	private int MIN_TIME = 4;
	private int MAX_TIME = 24;
	private Bitmap bb = null;
	private volatile boolean rollSupport = false;
	private boolean isShowPrise = false;
	private int lastIndex = -1;
	private long lastLong = -1L;
	private float titleHeight = -1.0f;
	private boolean firstScroll = true;
	
	Handler inHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// what 0 only redraws; what 1 calls setPercentInvalidate first. isInv is cleared only
			// while this application is in front.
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
				// Drops the oldest cached page and clears it, then drawHNext(1, null) refills the
				// cache in the forward direction.
				PageBitmap bitmap = TextDraw.this.pageBitmaps.removeFirst();
				bitmap.setIsInScreen(false);
				bitmap.clear();
				TextDraw.this.drawHNext(1, null);
			} else if (message.what == 3) {
				TextDraw.this.snapToScreen(-1);
			} else if (message.what == 4) {
				TextDraw.this.snapToScreen(1);
			} else if (message.what == 5) {
				// obj must be a String holding an int, or the cast or parseInt throws. The number
				// is passed straight to snapToScreen, as 3 (-1) and 4 (1) do.
				int parseInt = Integer.parseInt((String) message.obj);
				TextDraw.this.snapToScreen(parseInt);
			}
		}
	};
	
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
			// Line height is font size plus line spacing, e.g. textsize 36 and vSpacing 10 give
			// 46.
			return TextDraw.this.textsize + TextDraw.this.vSpacing;
		}

		@Override
		public CircularArray<PageBitmap> getPageBitmaps() {
			return TextDraw.this.pageBitmaps;
		}

		@Override
		public PageInfo getPageBitmapsInfo(float f, boolean z) {
			return TextDraw.this.getPageBitmapsInfo(f, z);
		}

		@Override
		public float getPageBitmapsOffset(int i) {
			return TextDraw.this.getPageBitmapsOffset(i);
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
		public BitmapParaInfo getParaBitmapInfo(float f) {
			return TextDraw.this.getParaBitmapInfo(f);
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
		public boolean isRote() {
			// Landscape is inferred purely from width exceeding height.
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
		public void sendMessage(int i) {
			// With no toolControler the message is silently dropped.
			if (TextDraw.this.toolControler != null) {
				TextDraw.this.toolControler.sendEmptyMessage(i);
			}
		}

		@Override
		public void setCurNoteBean(BookNoteBean bean) {
			TextDraw.this.setCurNoteBean(bean);
		}

		@Override
		public void setLongPressState(boolean z) {
			TextDraw.this.isLongPress = z;
		}
	};
	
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
		
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		bb = BitmapFactory.decodeResource(context.getResources(), R.drawable.changdu_text_roll_line);
		this.realPath = realpath;
		this.bookId = bookId;
		this.url = url;
		this.chapterIndex = chapterIndex;
		// The modulo is only reached when SHOW_PRISE_DIS is positive, so it never divides by zero.
		// With a value of 5, chapters 0, 5, 10 … show it, and only for books with a non-empty
		// bookId.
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
		disableHightLight();
		
		this.jumpEnable = true;
		this.jumpState = new JumpState(context);
		this.mWindowWidth = windowWidth;
		this.mWindowHeight = windowHeight;
		// Static field, so creating any instance overwrites the value seen by all others.
		STATEBAR_HEIGHT = (int) DisplayInfoHelper.getInstance().getBottomInfoHeight();
		
		noteProcessHelper = new NoteProcessHelper(interfaceForNote);
		// Runs after setting is assigned, because it reads text size, spacing, colour and typeface
		// from it.
		initPaint();
	}
    
    /**
     * 重用对象，以reset的方式重新初始化
     */
    public void reset(LineReader lineReader, String realpath, String bookId,
    		String url, int chapterIndex, String chapterName,String assistantPath, 
    		int windowWidth,int windowHeight){
    	// Reuses this view for another chapter. Paint, scrollers and cached pages are left
    	// untouched; openfile must run afterwards to lay out the new reader.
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
		// chapterTitle must not be null; trim() on null throws NullPointerException.
		this.chapterTitle = chapterTitle.trim();
	}

	private String chapterTitle2;

	public void setChapterTitle2(String chapterTitle2) {
		this.chapterTitle2 = chapterTitle2.trim();
	}
	
	public void enableJump(){
		// Enabling also clears any pending chapter switch state; disableJump leaves that state as
		// it is.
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
	public void setEmptyView(boolean isEmptyView){
		this.isEmptyView = isEmptyView;
	}
 	public boolean getEmptyView(){
		return this.isEmptyView;
	}
	
	public void openfile(long pos, int size, int index_draw_begin) throws FileNotFoundException, UnsupportedEncodingException 
	{
		long off = 0;
		// In page-turning mode 1 the drawing area follows the window size, or the display size
		// when none was given. The status bar is excluded unless screen control is on.
		if (setting.getPageturningMode() == 1) {
			width = (mWindowWidth == -1 ? context.getResources().getDisplayMetrics().widthPixels
					: mWindowWidth);
			height = (mWindowHeight == -1 ? context.getResources().getDisplayMetrics().heightPixels
					: mWindowHeight);

			if (!setting.isScreenControl()) {
				// Requires context to be an Activity in this mode, or the cast throws.
				height -= StateBarDimensionMeadurer
						.getSolidStatusBarHeight((Activity) context);
			}
			if (pageTurnner == null)
				pageTurnner = new PageTurnner(width, height );
			else
				pageTurnner.setShape(width, height);
		}
		// Undo any horizontal snap scroll left over from the previous content before laying out
		// again.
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
				// pos == -1 means open at the chapter end: position 60 bytes before the end, or at
				// 0 when the file holds 60 bytes or fewer.
				if (pos == -1) {
					if(this.lineReader.getSize() > 60){
						this.lineReader.setOffset(this.lineReader.getSize() - 60, false); // 到本章结尾60个字节
					}else{
						this.lineReader.setOffset(0, true);
					}
				} else {
					this.lineReader.setOffset(pos, true);
				}
			} else {

				// Moves back to the start of the line that contains index_draw_begin. The reader
				// steps to the previous line, reads forward one line, and steps back again if it
				// overshot. off keeps that line start for the line-index calculation below.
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
			// On any failure the reader is dropped and the method returns before resetBitmap.
			// Later calls then return early at the null check.
			this.lineReader = null;
			return;

		}
		resetBitmap();
		
		try {
			// The branch order matters: the end-of-chapter case wins even when index_draw_begin is
			// non-zero. The field this.index_draw_begin is distinct from the parameter of the same
			// name.
			if (pos == -1 && this.lineReader.getSize() > 60) {
				// The reader must be a TXTReader here; only IOException is caught.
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

	private void initPaint() {
		
		// yOffset must take drawYStart before it is reset to 0 below, or the old scroll position
		// is lost.
		yOffset = drawYStart;
		
		   	vSpacing = setting.getVSpacing();
	        hSpacing=setting.getHSpacing();
	        drawYStart = 0;
	        float fontScale =getContext().getResources().getDisplayMetrics().scaledDensity;
	        // Adding 0.5 before truncating rounds to the nearest pixel. With setting size 6 and
	        // scaledDensity 2.0: (6 + 12) × 2.0 + 0.5 = 36.5, which gives 36.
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
		long off = 0;
		// This uses lineReader2 but writes the same pasePath, index_draw_begin and isEnd fields as
		// openfile. It skips resetBitmap, initPaint and the total-size update.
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
			// On failure the preload reader is closed and dropped, so a later preload returns at
			// the null check.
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
		// In page-turning mode 1 the top margin is ignored and drawing starts at y = 0.
		if (setting.getPageturningMode() == 1) {
			return 0;
		}
		return PADDING_TOP;
	}
	
	public boolean isHead(){
		return isReaderHead();
	}
	
}
