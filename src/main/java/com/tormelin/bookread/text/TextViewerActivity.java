package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.iflytek.cloud.SpeechUtility;
import com.tormelin.AdaptConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.ChangduLib;
import com.tormelin.CostTimes;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.BookPlayerHelper;
import com.tormelin.bookplayer.PlayListener;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.EyestrainHelper;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.bookread.chm.CHMIndex2Activity;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.StateBannerManager;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StateBarHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.DayNight;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.Shape;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.exception.LogManager;
import com.tormelin.common.guide.WizardHelper;
import com.tormelin.common.view.DragGridView;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.Pad;
import com.tormelin.common.view.SuperTextWatcher;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.common.widget.dialog.ProgressDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.favorite.BookNoteEditListActivity;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.payment.PaymentInfo;
import com.tormelin.setting.BackgroundChooseActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.setting.SettingSchemeLoader;
import com.tormelin.tips.OnTipsListener;
import com.tormelin.tips.Tips;
import com.tormelin.tips.TipsBuilder;
import com.tormelin.tips.TipsType;
import com.tormelin.util.Conver;
import com.tormelin.util.TelephoneUtil;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.utils.dialog.DialogUtil;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.BookType;
import com.tormelin.zone.ChapterManager;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.loder.ChapterAdvancer;
import com.tormelin.zone.loder.ChapterMenuHelper;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.loder.SaleChapterAdvancer;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 小说阅读界面
 *
 * 文本显示界面
 *
 * Text reader screen. It handles day/night, brightness, font, search, gift, ad and read-aloud
 * controls.
 *
 * Text reader screen. It builds the chapter-name and status banners over the text layout, wires
 * the menu and jump panels, and routes hardware keys through layered checks in which the first
 * matching layer consumes the key.
 *
 * Reader screen for text books. The methods here move between online chapters, fetch chapters from
 * local history or the network, and show the purchase prompt for paid chapters.
 *
 * 文本阅读界面
 */
public class TextViewerActivity extends ViewerActivity{
	// 章节打赏
	private PopupWindow chapterRewardWindow;
	private PopupWindow noteEditWindow;
	// 笔记编辑
	private PopupWindow noteAddWindow;
	
	private DataPullover mDataPullover;	
	private DragGridView mDragGridView;
	private View mRecommendPage;
	
	/** 语音播放菜单*/
	private boolean isListenScreen = false;// 听书状态不准横竖屏切换

	//Handler 定义需使用代号
	public static final int END_SHOW = 1;
	/**
	 * Each panel's hide code is the negative of its show code, for example MENU_SHOW 2 and
	 * MENU_HIDE -2. JUMP_HIDE has no matching show code here.
	 */
	public static final int MENU_SHOW = 2;
	public static final int SEEKBAR_SHOW = 3;
	public static final int SEARCHBAR_SHOW = 4;
	public static final int HEAD_SHOW = 5;
	public static final int LISTEN_SETTING_SHOW = 6;
	public static final int END_PRELOAD = 11;
	public static final int END_SHOW_NEW = 10;
	public static final int SHOW_PIC = 9;
	public static final int SETTING_PANEL_SHOW = 12;
	public static final int END_TO_NEW_UD = 111;
	public static final int END_PRELOAD_UD = 112;
	public static final int JUMP_HIDE = -8;
	public static final int END_HIDE = -1;
	public static final int MENU_HIDE = -2;
	public static final int SEEKBAR_HIDE = -3;
	public static final int SEARCHBAR_HIDE = -4;
	public static final int HEAD_HIDE = -5;
	public static final int LISTEN_SETTING_HIDE = -6;
	public static final int SETTING_PANEL_HIDE = -12;
	private static final int SHOW_CHAPTER = 0;
	private static final int PAGE_COUNT = 2;
	public static final int REQUEST_VIP_PIC_SHWO = 1237;
	public static final int TIME_OUT_DISABLE = 2;
	
	public static final int REQUEST_READ_DBWEBBOOK = 1238;
	public static final int REQUEST_WEBBOOK_CHANGE_FROM = 1239;

	//Handler 定义Message
	public static final int MSG_NONE = -1001;
	/**
	 * Message codes sit in a high range so they do not clash with the small panel codes.
	 * MSG_ADD_LAST_STATE and the charge messages use their own lower values.
	 */
	private static final int MSG_INVALIDATE = 100001;
	private static final int MSG_SEARCH_FOUND = 100002;
	private static final int MSG_SEARCH_NOT_FOUND = 100003;
	private static final int MSG_SEARCH_CANCEL = 100004;
	private static final int MSG_INITTEXT = 100005;
	public static final int MSG_CLOSE_NOTE_EDIT_WINDOW = 100006;
	public static final int MSG_CLOSE_NOTE_ADD_WINDOW = 100007;
	public static final int MSG_OPEN_NOTE_ADD_WINDOW = 100008;
	public static final int MSG_OPEN_NOTE_EDIT_WINDOW = 100009;
	public static final int MSG_OPEN_NOTE_LIST = 100010;
	public static final int MSG_HIDE_BRIGHT_PANEL = 100011;
	private static final int MSG_ADD_LAST_STATE = 3326;
	private static final int MSG_CHARGE_CHAPTER_LOADING = 4301;
	private static final int MSG_CHARGE_DISPATCH_MESSAGE = 4302;
	private static final int MSG_PRELOAD_INITTEXT = 100016;
	public static final int MSG_CLEAR_SEARCH_REQUEST = 100012;
	private static final int MSG_JUMP_STATE = 100013;
	public static final int MSG_SEARCH_CHANGE = 100014;
	
	public static final int MSG_BRIGHTNESS_CHANGE=100015;
	
	public static final int MSG_PRISE_NOTE_WINDOW=100017;

	/**
	 * These values overlap with END_SHOW and the panel codes, and the online-handler codes below
	 * also start again at 1. Each group only means something to its own handler.
	 */
	public static final int MSG_MENUHANDLER_SHOWMENU = 1;
	public static final int MSG_MENUHANDLER_HIDEBAR = 2;

	public static final int MSG_ONLINEHANDLER_SUCCESS = 1;
	public static final int MSG_ONLINEHANDLER_DIALOG = 2;
	public static final int MSG_ONLINEHANDLER_FAIL = 3;
	public static final int MSG_ONLINEHANDLER_UNLOGIN = 4;
	public static final int MSG_ONLINEHANDLER_LAST = 5;
	public static final int MSG_ONLINEHANDLER_NETWORK_ERROR = 6;
	public static final int MSG_ONLINEHANDLER_PAY_FAIL = 7;
	public static final int MSG_ONLINEHANDLER_SUCCESS_PAY_SUCCESS = 8;
	public static final int MSG_ONLINEHANDLER_SUCCESS_NEW = 9;
	public static final int MSG_ONLINEHANDLER_SUCCESS_PAY_SUCCESS_NEW = 10;
	public static final int MSG_ONLINEHANDLER_CMBOOK_PAY = 11;
	public static final int MSG_ONLINEHANDLER_CMBOOK_DOWN_CONTINUE = 12;
	public static final int MSG_ONLINEHANDLER_CMBOOK_DOWN_WAITING = 13;
	public static final int MSG_ONLINEHANDLER_CMBOOK_DOWN_FAIL = 14;

	private static final int TEXTDRAW = 0;
	
	//视图区域
	/** 主文件读取接口 */
	private LineReader mLineReader=null;
	/** 预加载下一章时保存的原文件读取接口 */
	private LineReader mBakLineReader = null; // 备份的文档
	/**
	 * 文本绘制类
	 */
	// 文本操作对象
	private TextDraw td = null;
	/** 文本阅读界面布局 */
	private RelativeLayout mTextBrowerLayout = null;
	
	// 记录读到的文件开始的地方
	private int index_draw_begin = 0;// 记录下缓冲区索引值
	// 记录始文字读到的地方
	private long offset = 0L;
	/**
	 * volatile so a change made on one thread is seen by others without locking.
	 * Volatile so a change made on another thread is seen when the handler reads it.
	 * Volatile because the scroll thread reads this flag while the UI thread clears it.
	 */
	// 界面正在自动滚屏
	private volatile boolean isScroll = false;
	private SeekBar seekbar = null;
	private EditText jumpPercent = null;// 跳转百分比输入框
	private Dialog jumpAD = null;// 跳转对话框
	/**
	 * Fetched when the object is constructed, before any lifecycle callback runs.
	 */
	private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB(); // 付费章节数据库
	private View jumpPanel = null;
	private TextView tv_percent = null;
	private View tool = null;
	private View tool_top = null;
	/** 搜索页 */
	private View search_panel = null;// 搜索面板
	/** 搜索按钮 */
	private Button btn_search_start = null;
	private EditText keyword_text = null;
	private Button button_revoke = null;
	private ImageView btn_listen = null;
	private TextView topBarTitleEnd;
	private TextView common_back_end;
	private ImageView font_num_max = null;
	private ImageView font_num_min = null;
	private ImageView lightness_num_max = null;
	private ImageView lightness_num_min = null;
	private SeekBar font_seekBar = null;
	/*** 滑动条,2背景块,2按钮方形,数字 */
	private SeekBar light_seekBar = null;
	private String mCMUrl;
	private Button btn_Backward;
	private Button btn_Forward;
	private Button btn_font;
	private Button btn_lighting;
	private Button more_setting;
	private FrameLayout frame;
	private BrightnessRegulator brightnessRegulator;
   
	/**
	 * Static, so one value is shared by every instance and kept across activity recreation within
	 * the process.
	 */
	public static boolean isLANDSCAPE=true;
	private float thumbOffset = 0.0F;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation showLeftAnim = null;
	private Animation hideLeftAnim = null;
	
	private File jumpFile=null;
	private Animation showRightAnim = null;
	private Animation hideRightAnim = null;
	
	private BroadcastReceiver screenChangeIntentReceiver;
	// 广播接收者
	private EarphoneChangeBroadcastReceiver earphoneChangeIntentReceiver;
	private boolean mJumpWaitEnd = true;
	/** 跳转提示浮层布局 */
	private View jumpLayout_head = null;
	private View jumpLayout_end = null;
	private String jumpChapter = null;
	private boolean isInit = true;
	/** 搜索标识 */
	private boolean searching = false;
	/** 搜索关键字 */
	private String keywords = null;
	private TXTReader searcher = null;
	private boolean isHintShow = false;
	/** 搜索总数 */
	private int searchNum = 0;
	/** 搜索结束标识 */
	private boolean searchEnd = false;
	private boolean searchOffsetChanged = false;
	/** 是否自动分章 */
	private boolean isAutoSplitChapter = false;
	private boolean isShowFirstMenu = false;

	private long searchStartPosition = 0L;
	private Bundle savedBundle = null;
	/**
	 * One-shot saved state, consumed by the next init_text.
	 */
	private Bundle tempOutStateOnActivityRange=null;
	/**
	 * Static, so it outlives this activity instance and is shared with any new one.
	 * Static, so it outlives this activity instance and is shared by every instance.
	 */
	public static Bundle tempOutState = null; // 将bundle保存为静态变量，以便横竖屏切换时使用
	public static final String DESCRIPTOR = "com.umeng.share";
	private long searchOffset = 0;
	// 查询结果
	private String searchData = null;
	private int searchIndex = 0;
	private int rollSelectIndex = 0;
	private int popupWindowHeight = -1;
	private boolean mIsNeedUpdateBookMark=false;
	 // 复用图片
	 private long mBitmapOperationCount =0;
	 private boolean mActivityResult=false;
	 NavigationBar navigationBar;
	 private LinearLayout.LayoutParams menuItemLayoutParams=null;
	 
		public boolean isAutoRolling = false; // 滚屏的当前状态。true为滚屏中，false为未滚屏
	 
		public static final String ACTION_LISTEN_BOOK="listen_book";
	    // 电话监听
	    public ReadPhoneReceiver phoneReceiver;
		private PlayerUiController bookPlayUiController = null;// 朗读控制器
		public ButtonBroadcastReceiver bReceiver;
		public int autoPlayBookState;
		private RollingBooster rollingBooster;
		private int rollTypeLast;
		private int playTime;
		private float lastSpacing;
	    /** 阅读位置跳转 */
	    public int jumpState=0;
	    /**
	     * Boxed Boolean, so it compares by value only through equals or unboxing.
	     * 是否绘制完成
	     */
	    private Boolean displayComplete = false;
	    private boolean mIsRecommendClick = false;//标示是否是点击推荐页进入阅读页
	    
		/**=======================隐藏顶部，底部状态栏，状态栏拖管者==================**/
		private StateBarTrusteer stateBarTrusteer; 
	    private View layout_endRecommend = null;// 书尾推荐按钮界面
	    private JumpState jumpTempState=null;
	    private boolean speedUpdated;
	    private long lastContentClickTime = 0;
	    
	    /**
	     * -1 until init_text reads the display size.
	     */
	    private int mWindowWidth=-1;
		private int mWindowHeight = -1;
	    private boolean menulock = false;
	    private boolean historyFlag = false;   

	    private LinearLayout now_read;
	    private HorizontalScrollView scrollView;
	    private boolean isSystemLighting;

	    /**
	     * A set, so reading the same chapter again adds no second entry.
	     * 已阅读过的章节Index
	     */
	    // 已阅读的章节Id
	    private HashSet<Integer> mReadChapterIndex = new HashSet<Integer>();
	    /****** 音量键翻书 *****/
	    public long lastKeyPagging;
	    private static final int JUMP_PRE = -1;
	    private static final long KEY_SLOP = 200;
	    private static final long IDLE_TIME = 2000;
	    private static final int JUMP_NEXT = 1;
	    private Conver conver = new Conver();

		private boolean mNeedToJumpNext;
		
	    public boolean isReading = false;

		private boolean mIsFromRabbitMq =false;
		private static String WEB_BOOK_TIMER = "web_book_timer";

		private Timer hideTimer;

		private Timer hideSeekTimer;
		
		private View panelNotifyMeByNewChapter;
	    
		private static final int READ_TIME_START = 0;

		private static final int READ_TIME_CANCEL = 1;

		private StatePanelView mChapterNameBanner;

		private StateBannerView mReaderStateBanner;

		private StateBannerManager mStateBannerManager;
	    
		private static final int DIALOG_ID_SCREEN_ORIENTATION = 456;
		private static final int DIALOG_ID_AUDIO_HINT_START = 457;
		private static final int DIALOG_ID_AUDIO_HINT_RESUME = 458;
		
		private static final int DIALOG_ID_HINT_EXIT = 460;
		private static final int DIALOG_ID_EXIT_TIP= 462;
		private boolean needShowExitTip=true;
		private static final int REQUEST_GUIDE=5698;
		private boolean isNotifyChapterPush;
		private TextTopMenu textTopMenu;
		
		private String mShareContent;
		private String shareUrl;
		private boolean isClickJumper = false;
	    /**
	     * Takes two %s arguments in order: the target first, then the book id.
	     */
	    public static final String PRESENT_SEND_NDACTION = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
	
		private List<Map<String, Object>> dataSourceList;
		private int itemSelect;
		private LinearLayout view_gray;

		private TextViewerMenuUsher textViewerMenuUsher;

	    private View settingPanel;
	    
	    private AlertDialog dialog;
	    
		/**是否需要缓存**/
	    private boolean isViewNeedCache = true;
	    
		private String realVoiceUrl = null;
		
		private String realVoicePath = null;
		private boolean mCMChapterAutoBuy = false;
		
	    private String share_book_img = null;
	    private String share_book_title = "分享";
	    private String share_book_info = null;

		private String commentUrl = null;

		private String sendAuthorUrl = null;
		private String presentUrl = null;
		public static final String CODE_CHAPTER_INDEX="chapterIndex";
		public static final String CODE_FILEPATH="filepath"; 
		public static final String CODE_CHAPTER_NAME="chapterName";
		public static final String CODE_BOOKID="markBookId";
	
		private static final int ADDBOOKMARK=100;
		
		private static final int EDIT_BOOKNOTE=101;
		/**
		 * 3 × 1000 = 3000 milliseconds.
		 */
		public static final long AUTO_SCROLL_DELAY_TIME=3*1000;//单位millSeconds
		
		public static final int CHAPTERREQUEST=989;
		
		public static final int LISTEN_NOTIFY_ID=123321;
		public static final String INTENT_BUTTONID_TAG = "ButtonId";
		public static final int BUTTON_PALY_ID = 2;
		public static final String ACTION_BUTTON = "com.tormelin.notifications.intent.action.ButtonClick";
		public static final int BUTTON_CANCEL_ID = 3;
		private static final int REQUEST_READ_ONLINE = 1236;
		/**
		 * Delay in milliseconds between tries to apply a queued jump while the text is loading.
		 */
		private static final int DELAY_MILLIS_JUMP_STATE = 500;
	   private static final int BROWSEBM = 231;

		private static final int CMREAD_BUY = 232;
		private String readUrl = null;
		// 笔记内容显示弹窗界面
		private AlertDialog noteContentDialog;

		private StateBannerManager.OnStateChangedListener mOnStateChangedListener = new StateBannerManager.OnStateChangedListener() {

			@Override
			public void OnTimeChanged() {
				// Updates are dropped until the state banner exists. The battery value reaches
				// DisplayInfoHelper only when the banner is present.
				if (mReaderStateBanner != null) {
					mReaderStateBanner.setToNow();
				}
			}

			@Override
			public void OnBatteryChanged(float battery) {
				if (mReaderStateBanner != null) {
					mReaderStateBanner.setBattery(battery);
					DisplayInfoHelper.getInstance().setBattery(battery);
				}
			}
		};
		
	    ServiceConnection connChild = new ServiceConnection() {

	        public void onServiceConnected(ComponentName name, IBinder service) {
	            // The client is registered before startIdentify so the service has somewhere to
	            // report progress and the finish result.
	            smartSplitChapterService = SmartSplitChapterService.Stub.asInterface(service);
	            try {
	            	smartSplitChapterService.setClient(client);
	            	smartSplitChapterService.startIdentify();
	            } catch (Exception e) {
	                    e.printStackTrace();
	            }
	        }

	        public void onServiceDisconnected(ComponentName name) {
	        		try {
	        			// The binder may already be gone here. Any exception is swallowed so the
	        			// reference is still cleared below.
	        			smartSplitChapterService.stopSplitChapter();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        	
	            smartSplitChapterService = null;

	        }
	    };
	    
		SmartSplitChapterClient client= new SmartSplitChapterClient(){
		
				@Override
				public void setProgress(int percent) throws RemoteException {

				}
			
				@Override
				public void showFinishMessage(int result) throws RemoteException {
				
					// When splitting ends, the binding is released and the service stopped, and
					// the reference is cleared. After that, the next connect sets it again.
					TextViewerActivity.this.unbindService(connChild);
					smartSplitChapterService.stopSplitChapter();
					
					smartSplitChapterService = null;
	
				}
			
			
				@Override
				public android.os.IBinder asBinder() {
				
					// Returns null instead of a binder.
					return null;
				}
			 
		   };
	    
		private SmartSplitChapterService smartSplitChapterService;
				
		private View.OnClickListener btnBackwardOnClickListener = new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(td!=null){
					if (TextViewerActivity.this.jumpHandler != null){
						// Drops any jump still queued from an earlier click, so repeated presses
						// while loading keep only the newest target.
						TextViewerActivity.this.jumpHandler.removeMessages(MSG_JUMP_STATE);
					}
					// While td is loading, the page is not moved here. The target goes to
					// jumpHandler after DELAY_MILLIS_JUMP_STATE, and only the seek bar and percent
					// text update now.
					if(td.isLoading()){
						try {
							BookExcursionState state = td.getStateList().preState();
						   
							if (state != null) {
								// 正在加载时延迟跳转
								if (TextViewerActivity.this.jumpHandler != null){
									TextViewerActivity.this.jumpHandler.sendMessageDelayed(jumpHandler.obtainMessage(MSG_JUMP_STATE, state), DELAY_MILLIS_JUMP_STATE);
								}
								// The offset is turned into a percent with two decimals, and the
								// seek bar gets it in tenths of a percent. For example, offset
								// 25000 in a file of size 100000 gives 0.25 × 10000 = 2500, so ff
								// = 25.0 and the progress is 250.
								float ff = Math.round((float)state.getActualOffset()/mLineReader.getSize()*100*100)/(float)100;
								seekbar.setProgress(Math.round(ff*10));
								if (jumpPercent != null) {
									jumpPercent.setText((ff)+"");
								}
								setJumpStateVisible();
						    }
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					try {
						 BookExcursionState state = td.getStateList().preState();
						   
						    if (state != null) {
						    	long actualOffest = state.getActualOffset();
						    	// Not loading, so the previous state is applied at once and the
						    	// view is redrawn straight after.
						    	td.setOffset(actualOffest, 0, false, true);
						    	float ff = Math.round((float)actualOffest/mLineReader.getSize()*100*100)/(float)100;
								seekbar.setProgress(Math.round(ff*10));
								if (jumpPercent != null) {
									jumpPercent.setText((ff)+"");
								}
								setJumpStateVisible();
						    	invalidate();
						    }
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
			    }
			}else{
				// td is null before the text is ready, so the user only gets the loading toast.
				ToastHelper.shortToastText(R.string.common_message_isLoading);
			}
			}
		};
		
		private View.OnClickListener btnSkipOnClickListener = new View.OnClickListener() {
			
			@Override   
			public void onClick(View v) {
				if(v.getId()==R.id.button_forware){
					// The first-level menu is closed before turning the page only when it is
					// visible and was not opened as the first menu. isShowFirstMenu is then reset
					// for the next click.
					if(tool.getVisibility()==View.VISIBLE){
						if(!isShowFirstMenu){
							hideFirstMenu(false);
						}
					}
					jumpToNext(false, false, 0, false, true);
					isShowFirstMenu = false;
				}else if(v.getId()==R.id.button_backwark){
				 if(tool.getVisibility()==View.VISIBLE){
					if(!isShowFirstMenu){
						hideFirstMenu(false);
					}
					}
					jumpToPrev(false, false,  false,true);
					isShowFirstMenu = false;
				}
				// Set for every click on this listener, including ids other than the two page
				// buttons.
				isClickJumper = true;
			}
		};
	
		private Handler jumpHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A queued jump is never applied while td is loading. removeMessages first leaves
				// at most one message of this what in the queue.
				if(td!=null&&td.isLoading()){
					// 仍在加载，稍后重试
					try {
						 removeMessages(msg.what);
						 sendMessageDelayed(msg,DELAY_MILLIS_JUMP_STATE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Only MSG_JUMP_STATE carrying a BookExcursionState moves the page. instanceof
					// already rejects a null obj, and every other message goes to the default
					// handling.
					if(msg.what == MSG_JUMP_STATE&&msg.obj!=null&&msg.obj instanceof BookExcursionState){
						try {
							BookExcursionState obj = (BookExcursionState)msg.obj;
							if(obj != null){
								long actualOffest = obj.getActualOffset();
								td.setOffset(actualOffest, 0, false, true);
								invalidate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						super.handleMessage(msg);
					}
				}
			}
		};

	
	// 跳转到指定百分比的处理函数
	private DialogInterface.OnClickListener onJumpDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (isWaiting())
				return;
			if(td!=null&&td.getStateList()!=null){
				BookExcursionStateList list = td.getStateList();
				// The position before the jump is recorded only when the list is empty or
				// hasNextState is true.
				if(list.isEmpty() || list.hasNextState()){
					BookExcursionState state = new BookExcursionState();
					setBookExcursionStateOffset(state);
					list.addState(state);
					setJumpStateVisible();
				}
			}
			float percent;
			String str = jumpPercent.getText().toString();
			try {
				// Unparsable text, including an empty field, closes the bar and keyboard and
				// returns before the dialog is dismissed.
				percent = Float.valueOf(str);
			} catch (Exception e) {
				e.printStackTrace();
				hideSeekBar();
				invalidate();
				Utils.hiddenKeyboard(jumpPercent);
				return;
			}

			// Values outside 0 to 100 make no jump but still dismiss the dialog.
			if (percent <= 100 && percent >= 0) {
				// Seek bar progress is in tenths of a percent, so 37.5 becomes 375; a value equal
				// to the current progress skips the jump and only closes the bar.
				int progress = Math.round(percent * 10);
				if (progress != seekbar.getProgress()) {
					if (str != null && str.length() > 0) {
						seekbar.setProgress(progress);
						handler.sendEmptyMessage(4);
						if (td != null)
							td.setWaiting(true);
						float percentfloat = percent / 100;
						long movePos = 0;
						try {
							// The byte offset is size times fraction, e.g. 25% of 200000 is 50000;
							// an IOException leaves it 0, the start of the file.
							movePos = (long) (mLineReader.getSize() * percentfloat);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (td != null) {
							td.setOffset(movePos, 0, false, true);
						}
						hideSeekBar();
						invalidate();
						// Waiting is cleared here only at exactly 100; for any other value it
						// stays set after setOffset.
						if (percent == 100) {
							if (td != null)
								td.setWaiting(false);
						}
					}
				} else {
					hideSeekBar();
					invalidate();
				}
			}
			if(td!=null&&td.getStateList()!=null){
				// The delayed 3326 message appends the position after the jump; it is posted only
				// when td and its state list exist, because stateHandler uses them without checks.
				stateHandler.sendEmptyMessageDelayed(MSG_ADD_LAST_STATE, 300);
			}
			Utils.hiddenKeyboard(jumpPercent);
			arg0.dismiss();
		}
	};
	
	/**
	 * Runs exitTextViewer for any message. The back key posts to it with a 50 ms delay on one
	 * device model instead of exiting at once.
	 */
	Handler exithHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			exitTextViewer();
		}
	};
	View.OnClickListener toolTopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	// 处理下载的监听器
	private View.OnClickListener onLoadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(getNdactionURL())) {
				// The last chapter is index total minus 1, so no download is offered there.
				if (chapterIndex >= downloadUtil.getTotalChapterNum() - 1)
					Toast.makeText(getApplicationContext(),
							getString(R.string.last_chapter),
							Toast.LENGTH_SHORT).show();
				else {
					addHistory();
					showDownLoadChapter(getNdactionURL(), getResources()
							.getString(R.string.text_button_pay));
				}
			}
		}
	};
	private View.OnClickListener onCatalogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(textTopMenu.isMenuShow()) {
				textTopMenu.hideMenu(TextViewerActivity.this);
			}else {
				textTopMenu.showMenu(TextViewerActivity.this);
				int statusBarHeight = 0;
				// The status bar height is measured only with screen control on; otherwise 0 is
				// used.
				if(SettingContent.getInstance().isScreenControl()) {
					statusBarHeight = StateBarDimensionMeadurer.measureStatusBarDimension(TextViewerActivity.this);
				}
				textTopMenu.setTextHeight(statusBarHeight);
			}
		}
	};
	private View.OnClickListener onBookmarkOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isBookMarkLocation()){
				if(deleteLineBookMark()){
					ToastHelper.toastView(R.string.textBrowser_label_deleteSuccess, Gravity.CENTER, 0);
					hideBookMarkIcon();
				}
			}else{
				String head_string = "";

				// Page-turning mode 0 uses the plain getters; any other mode takes offset and
				// index from the _h variants.
				switch(settingContent.getPageturningMode()) {
				case 0:
					head_string = td.getHeadString();
					break;
				case 1:
					head_string = td.getHeadString_h_bookmark();
					break;
				default:
					head_string = td.getHeadString();
					break;
				}
				
				actualOffset = (int)td.getActualOffset();
				// Newlines become spaces so the bookmark title stays on one line.
				head_string = head_string.trim().replace('\n', ' ');
				long offset = 0;
				if(settingContent.getPageturningMode() == 0)
					offset = td.getReadLocation();
				else
					offset = td.getShowLocation_h();
				
				float percent = td.getShowPercent();

				int index = 0;
				if(settingContent.getPageturningMode() == 0)
					index = td.getIndex();
				else
					index = td.getIndex_h();
				if(addBookMark(head_string, offset, percent, index)){
					showBookMarkIcon();
				}
			}
		}
	};
	
	/**
	 * mMaxPixel and mDrawScreenMinTime set the range used by getPixelMoldeScrollState.
	 */
	int mMaxPixel=3;
	int mDrawScreenMinTime = 30;
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress over 1000 gives a fraction, e.g. 375 becomes 0.375.
			stopTracking((float) seekBar.getProgress() / 1000);
			if(td!=null&&td.getStateList()!=null){
				stateHandler.sendEmptyMessageDelayed(MSG_ADD_LAST_STATE, 300);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
				if(td!=null&&td.getStateList()!=null){
					BookExcursionStateList list = td.getStateList();
					if(list.isEmpty() || list.hasNextState()){
						BookExcursionState state = new BookExcursionState();
						setBookExcursionStateOffset(state);
						list.addState(state);
						setJumpStateVisible();
					}
				}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			float percent = (float) seekBar.getProgress() / 10;
			// Appending "0%" to the float text makes 375 show as "37.50%" and 370 as "37.00%".
			tv_percent.setText(percent + "0%");
		}
	};
	private Handler stateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ADD_LAST_STATE){
				BookExcursionState state = new BookExcursionState();
				setBookExcursionStateOffset(state);
				td.getStateList().addStateLast(state);
				setJumpStateVisible();
			}
		};
	};
	
	private TextWatcher percentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String s = arg0.toString();
			if (s == null || s.length() == 0)
				return;
			
			float percent = 0;
			try{
				percent = Float.valueOf(arg0.toString());
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			if(percent > 100 || arg0.length() > 5){
				// Removing the last character re-enters this watcher, so "1050" is cut to "105"
				// and then to "10" until the value is at most 100 and at most 5 characters long.
				arg0.delete(arg0.length() - 1, arg0.length());
			}
			//如果是Spanable，需要重新设置焦点
            if(jumpPercent.getText() instanceof Spannable){
            	Spannable sp = (Spannable)jumpPercent.getText();
            	Selection.setSelection(sp, jumpPercent.getText().toString().length());
            }
		}

	};
	//关键字的检索
	private View.OnClickListener searchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Taps are ignored while td is loading.
			if (td.isLoading())
				return;
				//如果已经搜索结束了，点击重新搜索,清除掉所有标志位
				if (searchEnd) {
					keywords = null;
					td.cancelKeywords();
					td.redraw();
					td.invalidate();
					searchNum = 0;
				}

			Utils.hiddenKeyboard(keyword_text);
				String key = keyword_text.getText().toString();
				if(!checkKeyword(key)) return;
                // A new search starts when the offset changed, no keyword is stored, or the text
                // differs; otherwise the existing searcher continues from where it stopped.
                if(searchOffsetChanged || keywords == null || !keywords.equals(key)){
                    searchOffsetChanged = false;
                    searchEnd = false;
                    // A search that has found matches is cancelled before restarting.
                    if(searchNum != 0){
                        cancelSearch();
                        searchNum = 0;
                    }
					keywords = key.trim();
					searchStartPosition = td.getCurrentParagraphOffset();
					// searchIndex is taken from td only while it is still 0.
					if(searchIndex==0)
					    searchIndex = td.getIndex();
					// The searcher is created once and then only repositioned to the current
					// paragraph.
					if(searcher == null){
						searcher = new TXTReader(realPath,searchStartPosition);
						try {
							searcher.openfile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}else {
						try {
							searcher.setOffset(searchStartPosition, true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (!keywords.equals("")) {
						searching = true;
						startSearch();
					}
				}
                else{
                	searching = true;
					startSearch();
				}
				clearKeywordTextRequest();
		}
		
		// ASCII characters other than letters and digits are rejected; non-ASCII characters are allowed
		private boolean checkKeyword(String k){
			// Keywords must be 1 to 10 characters, e.g. "abc中" passes and "a-b" fails.
			if(k==null||k.length()==0)
				return false;
			if(k.length()>10){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.keywordLone), Toast.LENGTH_SHORT).show();
				return false;
			}
			int len = k.length();
			for(int i=0;i<len;i++){
				char ch = k.charAt(i);
				if(!(ch>='0'&&ch<='9')&&!(ch>='a'&&ch<='z')&&!(ch>='A'&&ch<='Z')&&(ch<128)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.keywordError), Toast.LENGTH_SHORT).show();
					return false;
				}
			}   
			return true;
		}
	};

	// 跳转到上一本书或下一本书
	private View.OnClickListener otherBookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isFromZoneChapter()){
	        	finish();
	        	return;
	        } 
			// Zone chapters, ".chm" and ".epub" books and the "ro" extra all close without
			// logging.
			if(isType(".chm")){
	         	finish();
	         	return;
	        }else if(isType(".epub")){
	           	finish();
	           	return;
	        }else{
				if (getIntent().getBooleanExtra("ro", false)) {
					finish();
					return;
				} else {
					// jumpFile is compared by reference with prevFile to choose the log entry.
					if (jumpFile == prevFile) {
						LogManager.writeLog(39, 0);
					} else {
						LogManager.writeLog(41, 0);
					}
				}
	        }
			finish();
		}
	};
	// 跳转页面的提前章节的监听器

	private View.OnClickListener jumpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			hideEndJump();
			hideHeadJump();
			// Only jumpi_end goes forward; every other view goes to the previous chapter.
			if(v.getId()==R.id.jumpi_end){
				jumpToNext(false, false, 0, true, false);
			}else{
				jumpToPrev(true, true, true, false);
			}
		}
	};
	
	private View.OnClickListener onClickBackListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// While a chapter is loading, dialog 460 is shown instead of exiting.
			if (ChapterMenuUserHelper.isChapterLoading()) {
				showDialog(DIALOG_ID_HINT_EXIT);
			} else {
				exitTextViewer();
			}
		}
	};

	public Handler onlineChapterHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message except 11 clears the waiting state at once. Message 11 opens a
			// purchase prompt, so waiting stays on until that dialog is dismissed or cancelled.
			if (msg.what != 11) {
				hideWaiting();
				if (td != null) {
					td.setWaiting(false);
				}
			}
			// a message held back while the turn animation ran is handled instead
			if (jumpTempState != null
					&& jumpTempState.getMsgOnlineMessage() != null) {
				msg = jumpTempState.getMsgOnlineMessage();
			}
			switch (msg.what) {
			case 1: {
				OnlineHanderObject onlineHanderObject = (OnlineHanderObject) msg.obj;
				int savedAutoPlayBook = onlineHanderObject.getAutoPlayBookState();
				if (!Utils.isActionEnable(123456789, 1000)) return;
				if(onlineHanderObject.isCMRead()){
					if (onlineHanderObject.isJumpToNext()) {
						// For this kind of read, chapterIndex moves one step in the jump direction
						// before currentChapterIndex copies it.
						++chapterIndex;
					} else {
						--chapterIndex;
					}
					
				}
				currentChapterIndex = chapterIndex;
				String path = onlineHanderObject.getPath();
				boolean isAutoScroll = onlineHanderObject.isAutoScroll();
				String key_primeval_url = getIntent()
						.getStringExtra("key_primeval_url");
				if (key_primeval_url != null) {
					if (onlineHanderObject.isJumpToNext()) {
						// The direction code passed on is -2 for a jump to the next chapter, -1
						// for the previous one and 0 for neither. loginToBuy takes the same codes.
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path, chapterIndex,
								siteID, bookID, from, key_primeval_url,
								isAutoScroll, -2, savedAutoPlayBook, false);
					} else if (onlineHanderObject.isJumpToPrev()) {
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path, chapterIndex,
								siteID, bookID, from, key_primeval_url,
								isAutoScroll, -1, savedAutoPlayBook, false);
					} else {
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path, chapterIndex,
								siteID, bookID, from, key_primeval_url,
								isAutoScroll, 0, savedAutoPlayBook, false);
					}
				} else {
					ROChapterDownloadUtil.readChapter(TextViewerActivity.this,
							path, chapterIndex, siteID, bookID, from,
							webBookName);
				}

				// The activity finishes unless all three hold: key_primeval_url is present, the
				// path ends in ".txt" or ".NDE" (case-sensitive), and Utils.isAllowNewStart allows
				// it.
				boolean condition = key_primeval_url != null
						&& (path.endsWith(".txt") || path.endsWith(".NDE"))
						&& Utils.isAllowNewStart(TextViewerActivity.this, savedAutoPlayBook);
				if (!condition)
					finish();
				break;
			}
			case 2:
				NovelChargeInfo chargeInfo = (NovelChargeInfo) msg.obj;
				try {
					BaseCommonStruct commonStruct = new BaseCommonStruct();
					commonStruct.obj1 = TextViewerActivity.this;
					commonStruct.iPara = -1;
					CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001,
							commonStruct);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				showWaiting(0);
				if (td != null) {
					td.setWaiting(true);
				}
				break;
			case 12:
				if (td != null) {
					td.setWaiting(false);
					td.enableJump();
				}
				break;
			case 11:
				mCMHandleObj = (OnlineHanderObject) msg.obj;
				final NovelChargeInfo chargeInfos = mCMHandleObj
						.getNovelChargeInfo();
				final String bookId = chargeInfos.getBookId();
				if (!TextUtils.isEmpty(bookId) && bookId.length() > 3) {
					bookId.substring(0, bookId.length() - 3);
				}

				// The buy prompt appears only while isCMPurchaseNoHint is true. Otherwise the
				// purchase goes ahead directly, but only when mCMChapterAutoBuy is set.
				if (Utils.isCMPurchaseNoHint()) {
					ChapterMenuHelper.OnCheckClickListener onCheckClickListener = new ChapterMenuHelper.OnCheckClickListener() {

						@Override
						public void onCheckClick(View v, boolean isCheck) {
							// The temporary flag holds the inverse of the checkbox. It is copied
							// into the stored setting only on confirm. Cancel sets both flags to
							// true.
							Utils.setPurchaseNoHintTmp(!isCheck);
						}
					};

					ChapterMenuHelper.OnConfirmClickListener onBtnCancleClickListener = new ChapterMenuHelper.OnConfirmClickListener() {

						@Override
						public void onConfirmClick(View v) {
							if (!Utils.isActionEnable(v.hashCode(), 1000))
								return;
							if (dialog != null)
								dialog.dismiss();
							Utils.setCMPurchaseNoHint(Utils
									.isPurchaseNoHintTmp());
							if(mCMChapterAutoBuy){
								try {
									subscribeInBackground();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							
						}
					};
					ChapterMenuHelper.OnCancelClickListener onCancelClickListener = new ChapterMenuHelper.OnCancelClickListener() {

						@Override
						public void onCancelClick(View v) {
							if (dialog != null)
								dialog.dismiss();
							
							hideWaiting();
							if (td != null) {
								td.setWaiting(false);
								td.enableJump();
							}
							Utils.setCMPurchaseNoHint(true);
							Utils.setPurchaseNoHintTmp(true);
						}
					};

					// The temporary flag is reset before each prompt so a tick left over from an
					// earlier prompt is not carried over. Any open dialog is closed first, so only
					// one prompt shows at a time.
					Utils.setPurchaseNoHintTmp(false);
					if (dialog != null)
						dialog.dismiss();
					dialog = ChapterMenuHelper.showHintCMBookBuyTip(
							TextViewerActivity.this, chargeInfos.getHintMessage(),
							onCheckClickListener, onBtnCancleClickListener,
							onCancelClickListener);
					// However the dialog closes, the reader leaves waiting and page jumps are
					// enabled again.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							hideWaiting();
							if (td != null) {
								td.setWaiting(false);
								td.enableJump();
							}
						}
					});
				}else{
					if(mCMChapterAutoBuy){
						try {
							subscribeInBackground();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 10:
			case 8:
				OnlineHanderObject onlineHanderObject1 = (OnlineHanderObject) msg.obj;
				NovelChargeInfo cInfo = onlineHanderObject1
						.getNovelChargeInfo();
				if (!isListenOnBackground(onlineHanderObject1
						.getAutoPlayBookState())
						&& td != null
						&& td.isNeedShowAnimation()
						&& onlineHanderObject1.isNeedAnim()) {

					// With animation, the load is put off. The index for this message
					// (chapterIndex for 8, chapterIndex2 for 10) is stepped back by one, and a
					// copy of the message is kept for replay. Turn animation 2 goes forward and 1
					// goes back, the same as in case -2.
					jumpTempState = new JumpState(null);
					// A copy is needed because the Handler framework recycles msg once
					// handleMessage returns.
					Message message = new Message();
					message.what = msg.what;
					message.obj = msg.obj;
					jumpTempState.setMsgOnlineMessage(message);

					if (onlineHanderObject1.isJumpToNext()) {
						if (msg.what == 8) {
							--chapterIndex;
						} else {
							--chapterIndex2;
						}
						td.showTurnAnimation(2);
					} else {
						if (msg.what == 8) {
							++chapterIndex;
						} else {
							++chapterIndex2;
						}
						td.showTurnAnimation(1);
					}
				} else {

					if (msg.what == 8) {
						currentChapterIndex = chapterIndex;
					}
					 boolean isAutoScroll = onlineHanderObject1.isAutoScroll();
					 int savedAutoPlayBook = onlineHanderObject1.getAutoPlayBookState();
					 String key_primeval_url = getIntent()
								.getStringExtra("key_primeval_url");
					 if(key_primeval_url != null){
						
					 	// -1 is used only for an animated jump to the previous chapter. Every
					 	// other case uses 0.
					 	int endOfBuffer = -1;
						if (onlineHanderObject1.isJumpToPrev()
								&& onlineHanderObject1.isNeedAnim()) {
							 endOfBuffer = -1; 
						}else{
							endOfBuffer = 0;
						}
						// Message 10 reaches this point but opens nothing. Only 8 reads a chapter.
						if (msg.what == 8) {
							ROChapterDownloadUtil.readChapter(
									TextViewerActivity.this,
									cInfo.getChapterFilePath(),
									chapterIndex, siteID, bookID, from, key_primeval_url,
									cInfo.getReturnMsg(), isAutoScroll,
									savedAutoPlayBook, endOfBuffer, false);
						}
					 }else{
						if (msg.what == 8) {
								ROChapterDownloadUtil.readChapter(
										TextViewerActivity.this,
										cInfo.getChapterFilePath(),
										chapterIndex, siteID, bookID, from, webBookName);
						}
					 }
				}
				break;
			case 9:
				OnlineHanderObject onlineHanderObject2 = (OnlineHanderObject) msg.obj;
				int savedAutoPlayBook1 = onlineHanderObject2
						.getAutoPlayBookState();
				String path1 = onlineHanderObject2.getPath();
				boolean isAutoScroll1 = onlineHanderObject2.isAutoScroll();
				String key_primeval_url1 = getIntent().getStringExtra(
						"key_primeval_url");
				if (key_primeval_url1 != null) {
					if (onlineHanderObject2.isJumpToNext()) {
						// With key_primeval_url, the next chapter is preloaded only when
						// webBookName is empty. Without it, preloading needs a non-empty
						// webBookName.
						if (TextUtils.isEmpty(webBookName)) {
							ROChapterDownloadUtil.preLoadChapter(
									TextViewerActivity.this, path1,
									chapterIndex2, savedAutoPlayBook1);
						}
					} else if (onlineHanderObject2.isJumpToPrev()
							&& onlineHanderObject2.isNeedAnim()) {
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path1,
								chapterIndex, siteID, bookID, from,
								key_primeval_url1, isAutoScroll1, -1,
								savedAutoPlayBook1, false);
					} else {
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path1, chapterIndex,
								siteID, bookID, from, key_primeval_url1,
								isAutoScroll1, 0, savedAutoPlayBook1, false);
					}
				} else {
					if (!TextUtils.isEmpty(webBookName)
							&& onlineHanderObject2.isJumpToNext()) {
						ROChapterDownloadUtil.preLoadChapter(
								TextViewerActivity.this, path1, chapterIndex2,
								savedAutoPlayBook1);
					} else {
						ROChapterDownloadUtil.readChapter(
								TextViewerActivity.this, path1, chapterIndex2,
								siteID, bookID, from, webBookName);
					}
				}
				break;
			case 7:
				String str = (String) msg.obj;
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				ToastHelper.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error : R.string.common_message_netConnectFail);
				break;

			case 5:
				hideSeekBar();
				showEndRecommend(-1);
				break;

			case 4:
				OnlineHanderObject onlineHanderObject3 = (OnlineHanderObject) msg.obj;
				String jumpIndex = onlineHanderObject3.getJumpFlag();
				if (onlineHanderObject3.isJumpToNext()) {
					// The jump flag must be a decimal integer, or parseInt throws on the main
					// thread. A message that is neither next nor previous does nothing.
					loginToBuy(Integer.parseInt(jumpIndex),
							onlineHanderObject3.isAutoScroll(), -2,
							onlineHanderObject3.getAutoPlayBookState());
				} else if (onlineHanderObject3.isJumpToPrev()) {
					loginToBuy(Integer.parseInt(jumpIndex),
							onlineHanderObject3.isAutoScroll(), -1,
							onlineHanderObject3.getAutoPlayBookState());
				}
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_msg_download_index_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				jumpPrev(0);
			case -2:
				// The animated turn is used only when a next page exists and animation is
				// supported. Otherwise the slide transition plays only if jumpNext succeeded.
				if (canJumpNext() && td != null
						&& td.isNeedShowAnimation()) {
					td.showTurnAnimation(2);
				} else {
					if (jumpNext(false, 0))
						pageTurnAnim(R.anim.changdu_in_from_right,
								R.anim.changdu_out_to_left);
				}
				break;
			}
		}
	};
	private Handler percentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (td == null)
				return;
			float percent = td.getShowPercent();
			// For zone chapters the index must be below the last one. With 10 chapters, index 8
			// has a next chapter and index 9 does not. EPUB and CHM files check nextFile. RAR
			// entries check the position in compressFilePathList.
			boolean hasNextChapter = (isFromZoneChapter())?
					((downloadUtil != null && chapterIndex < downloadUtil
					.getTotalChapterNum() - 1)):
					   	(isType(".epub")?(nextFile != null)
		            	:(isType(".chm")?(nextFile != null)
		            	:(from != null && from.equals("RARBrowser") 
		            	&& compressFilePathList != null && currentPosition < compressFilePathList.size() - 1)));
			// full progress is only shown when nothing follows
			if (percent >= 1 && hasNextChapter) {
				percent = 0.999f;
			}
			if (mChapterNameBanner != null) {
				mChapterNameBanner.setPercent(percent);
			}
			if (mReaderStateBanner != null) {
				mReaderStateBanner.setPercent(percent);
			}
			if (tool != null && tool.getVisibility() == View.VISIBLE) {
				if (mIsNeedUpdateBookMark) {
					mIsNeedUpdateBookMark = false;
				}
				if (isBookMarkLocation()) {
					showBookMarkIcon();
				} else {
					hideBookMarkIcon();
				}
			}
		}

	};

	private Handler historyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// History is saved only after initialisation is finished on both sides. The offset
			// read and the save run off the main thread.
			if (td == null || isInit || !td.isInitCompleted()) {
				return;
			}
			new Thread() {

				@Override
				public void run() {
					// td is checked again because the field can change before the thread runs.
					if(td != null)
						actualOffset = (int) td.getActualOffset();
					addHistory();
				}

			}.start();
		}

	};

	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (td != null) {
				if (td.getStateList() != null) {
					td.getStateList().clear();
				}
			}
			// isScroll makes startScroll run once per scroll. It is volatile because other threads
			// may read it.
			if (!isScroll) {
				isScroll = true;
				startScroll();
			}

		}

	};

	private Handler autoPlayBookHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			autoPlayBook(false);
		}

	};
	
	private Handler initFinishHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// The saved state is dropped once the first display completes.
			tempOutState = null;
			displayComplete = true;

			hideWaiting();
			if (td != null) {
				td.setWaiting(false);
			}
			
			if (isListenScreen) {
				isListenScreen = false;
				autoPlayBook(false);
			} else if(autoPlayBookState != 0){
				autoPlayBookState = 0;
				mNeedPlay = false;
				autoPlayBookHandler.sendEmptyMessageDelayed(0, 500);
			}
			
			// Auto-rolling starts 3000 ms after display, and only if no scroll is already running.
			if (isEnable && isAutoRolling && !isScroll ) {
				if (rollingBooster != null) {
					rollingBooster.startRolling(true);
				}
				autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
			}
			
			// A pending next-page jump runs 100 ms later, and the flag is cleared so it runs once.
			// The guide wizard shows only when no jump is pending.
			if (mNeedToJumpNext) {
				Handler jumpHandler = new Handler() {
					public void handleMessage(Message msg) {
						turnOnlineNextPage(true, false, 
								0, false, false);
					}
				};
				jumpHandler.sendEmptyMessageDelayed(0, 100);
				mNeedToJumpNext = false;
			} else {
				try {
					WizardHelper.showWizard(TextViewerActivity.this,
							WizardHelper.Wizard.text_viewer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The seek bar is refreshed once after a jump made by clicking.
			if(isClickJumper){
				updateSeekBar();
				isClickJumper = false;
			}
		
		};
	};

	private Handler adjustScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (rollingBooster != null) {
				PointF pt = null;
				// pt stays null when the message carries no MotionEvent. msg.what of 0 marks a
				// press on the state bar.
				if (msg.obj != null && msg.obj instanceof MotionEvent) {
					MotionEvent event = (MotionEvent) msg.obj;
					pt = new PointF(event.getRawX(), event.getRawY());
				}
				rollingBooster.adjustRolling(pt, msg.what == 0);
				td.setRollingPanelVisable(rollingBooster
						.isRollingPanelVisible());
			}

		};

	};
	
	private View.OnTouchListener stateBarTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && td != null && td.support()){
				adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
				return true;
			}else{
				return false;
			}
		}
	};

	/**
	 * Dispatches reader UI commands by msg.what. Negative codes mostly hide what the matching
	 * positive code shows. Every message is dropped while isEnable is false.
	 */
	private Handler toolControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isEnable)
				return;
			float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			switch (msg.what) {
			case SETTING_PANEL_HIDE: // hide setting panel
				hideSettingPanel();
				break;
			case SETTING_PANEL_SHOW: // show setting panel
				showSettingPanel();
				break;
			case SEEKBAR_SHOW: // show seek bar
				if (jumpPanel.getVisibility() != View.VISIBLE)
					showSeekBar();
				break;
			case SEEKBAR_HIDE: // hide seek bar if visible
				if (jumpPanel.getVisibility() == View.VISIBLE)
					hideSeekBar();
				break;
			case JUMP_HIDE: // hide seek bar
				hideSeekBar();
				break;

			case SEARCHBAR_SHOW: // show search panel
				if (isSearchPanelHide())
					showSearchPanel();
				break;
			case SEARCHBAR_HIDE: // hide search panel
				if (isSearchPanelShow())
					hideSearchPanel();
				break;

			// Each tap closes only the topmost layer, checked in this order: seek bar, search
			// panel, brightness panel. Only when none of these is open does it toggle the first
			// menu.
			case MENU_SHOW: // toggle panels
				if (jumpPanel.getVisibility() == View.VISIBLE) {
					hideSeekBar();
				} else {
					if (isSearchPanelShow()) {
						hideSearchPanel();
					} else {
						if (brightnessRegulator != null && brightnessRegulator.isBrightnessShow()) {
							brightnessRegulator.hideBrightnessPanel();
						} else {
							if (tool.getVisibility() == View.VISIBLE)
								hideFirstMenu();
							else
								showFirstMenu();
						}
					}
				}
				break;
			case MENU_HIDE: // hide brightness panel or first menu
				if (brightnessRegulator != null && brightnessRegulator.isBrightnessShow()) {
					brightnessRegulator.hideBrightnessPanel();
				} else {
					if (tool.getVisibility() == View.VISIBLE)
						hideFirstMenu();
				}
				break;
			// In scroll mode the end panel is shown at once. Otherwise it is shown only when
			// proLoadNext reports it could not go on.
			case END_PRELOAD_UD: // load next chapter
				if (isScroll) {
					endShow();
				} else {
					if (!proLoadNext()) {
						endShow();
					}
				}
				break;
			case END_PRELOAD: // preload next chapter
				proLoadNext();
				break;
			case END_TO_NEW_UD: // change chapter
				// Cleared before UdNewChapter so the chapter switch does not reuse the cached
				// view.
				isViewNeedCache = false;
				UdNewChapter(chapterIndex2);
				break;
			// Jumping stays disabled on td until its panel is hidden, so every hide case
			// re-enables it.
			case HEAD_HIDE: // hide head jump panel
				hideHeadJump();
				td.enableJump();
				break;

			case END_HIDE: // hide end jump panel
				hideEndJump();
				td.enableJump();
				break;

			case HEAD_SHOW: // show head jump panel
				headShow();
				break;

			case END_SHOW: // show end jump panel
				endShow();
				break;
			
			case END_SHOW_NEW:
				endShowNew();
				break;
			
			case SHOW_PIC:
				if (msg.obj != null) {
					boolean isString = msg.obj instanceof String;
				}
				break;
			// Any open note popup is closed first, so only one note popup shows at a time. Closing
			// the edit popup must also clear td's popup flag.
			case MSG_OPEN_NOTE_ADD_WINDOW: // add note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}

				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}

				final View addView = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.changdu_add_note,
						null);
				noteAddWindow = new PopupWindow(addView, ViewGroup.LayoutParams.WRAP_CONTENT, getPopupWindowHeight());
				addView.findViewById(R.id.btn_note).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveNote();
						td.setNoting(false);
						td.clearTempNote();
						td.setBookNotes(chapterIndex, mChapterName);
						td.redrawCurPage();
						td.invalidate();
						noteAddWindow.dismiss();
						System.gc();
					}
				});
				addView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If there is no temp note, an empty string goes to the clipboard.
							// Windows line breaks are turned into "\n" before copying.
							String text = "";
							BookNoteBean note = ApplicationInit.getTempBookNoteBean();
							if (note != null) {
								text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),
										note.getNoteEndLocation());
								if (text != null && !text.equals("")) {
									text = text.replaceAll("\r\n", "\n");
								}
							}
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(text);
							Toast.makeText(getApplicationContext(), getString(R.string.hint_copy_success),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.gc();
					}
				});

				addView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = "";
						final BookNoteBean note = ApplicationInit.getTempBookNoteBean();
						if (note != null) {
							text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),
									note.getNoteEndLocation());
							if (text != null && !text.equals("")) {
								text = text.replaceAll("\r\n", "\n");
							}
						}
						// The selected text is appended to the query unchanged.
						String url_s = "http://baidu.mobi/s?from=1429b&word=" + text;
						final Intent it = new Intent(TextViewerActivity.this, ShowInfoBrowserActivity.class);
						it.putExtra("code_text_search", true);
						it.putExtra("code_visit_url", url_s);
						startActivity(it);
						hideNoteAdWindow();
					}
				});
				// One text line in pixels, rounded. For example, text size 18 at scaledDensity 2
				// gives (18 + 12) * 2 + 0.5 = 60.5, which becomes 60.
				int heightScale = new Float((settingContent.getTextSize() + 12) * scaledDensity + 0.5f).intValue();
				int defPopStartY = (int) td.getNoteStartY(td.getNoteStartY());
				// 逻辑坐标转屏幕坐标
				int popStartY = defPopStartY;

				int popWndHeight = noteAddWindow.getHeight();

				// First try to place the popup above the note's start line, with a 35dp gap.
				int mY = popStartY - popWndHeight - Utils.dipDimensionInteger(35.0F); // 初步判断窗口是否显示在notestartY的上方

				// The status bar counts as zero height when isScreenControl is on.
				int mtopDPI = SettingContent.getInstance().isScreenControl() ? 0 : StateBarDimensionMeadurer
						.measureStatusBarDimension(TextViewerActivity.this);
				// If the popup would end more than 10dp into the status bar, it flips below the
				// note's end. The offset is the end line plus top margin, one text line and 15dp,
				// then 60dp more. The button then takes the up-left background.
				if (mY < (mtopDPI - Utils.dipDimensionInteger(10.0F))) {
					defPopStartY = (int) td.getNoteStartY(td.getNoteEndY()) + Utils
							.dipDimensionInteger(SettingContent.getInstance().getMarginTop());
					defPopStartY += heightScale;
					defPopStartY += Utils.dipDimensionInteger(15.0F);
					mY = defPopStartY + Utils.dipDimensionInteger(60.0F);
					addView.findViewById(R.id.btn_note).setBackgroundResource(
							R.drawable.changdu_note_btn_selector_leftup);
				} else {
					// When not flipped this is 0, so the lower-bound test below only needs limitY
					// + 15dp to be positive.
					defPopStartY = 0;
				}

				// The popup's bottom, less the top margin, would pass the screen bottom. In
				// landscape it is pinned to the bottom of the shape height. It is placed there
				// only if it stays below the flipped start minus 15dp and fits on screen;
				// otherwise it is centred with the down-left background.
				if (mY + popWndHeight - Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop()) > td
						.getScreenHeight()) {
					int limitY = mY; // 窗口显示在窗口内部
					if (Shape.getShape().isLandscape) {
						limitY = Shape.getShape().height - popWndHeight;
					}
					if ((limitY - (defPopStartY - Utils.dipDimensionInteger(15.0F)) > 0)
							&& ((td.getScreenHeight() - limitY) > popWndHeight)) {
						noteAddWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, limitY);
					}else{
						noteAddWindow.showAtLocation(td.getRootView(), Gravity.CENTER, 0, 0);
						addView.findViewById(R.id.btn_note).setBackgroundResource(
								R.drawable.changdu_note_btn_selector_leftdown);
					}
				} else {
					noteAddWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, mY);
				}

				// 点击屏幕其它地方消失
				noteAddWindow.setFocusable(true);
				break;
			case MSG_CLOSE_NOTE_ADD_WINDOW: // hide add note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}
				break;
			case MSG_OPEN_NOTE_EDIT_WINDOW: // edit note popup
				if (noteAddWindow != null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
				}
				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}

				final View editView = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.changdu_edit_note,
						null);
				noteEditWindow = new PopupWindow(editView, ViewGroup.LayoutParams.WRAP_CONTENT, getPopupWindowHeight());
				editView.findViewById(R.id.btn_color).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						noteEditWindow.dismiss();
						// Preselects the note's current color index, or index 0 when no note is
						// being edited.
						int sel = td.getCurNoteBean() != null ? td.getCurNoteBean()
								.getColor() : 0;
						new AlertDialog.Builder(TextViewerActivity.this)
								.setTitle(R.string.note_color)
								.setSingleChoiceItems(com.dravonia.lib.R.array.list_note_color_label, sel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The chosen index becomes both this note's color
												// and the default for new notes. The temp note is
												// then cleared and the page redrawn from the
												// reloaded notes.
												BookNoteBean note = td.getCurNoteBean();
												if (note != null) {
													note.setColor(which);
													updateBookNoteColor(note);
												}
												settingContent.setDefaultNoteColor(which);
												td.setNoteEditing(false);
												ApplicationInit.setTempBookNoteBean(null);
												td.setBookNotes(chapterIndex, mChapterName);
												td.redrawCurPage();
												td.invalidate();
												dialog.dismiss();
												td.setPopWndShowing(false);
												System.gc();
											}

										}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// Cancelling ends editing and clears the temp note, but
										// leaves the color unchanged.
										td.setNoteEditing(false);
										ApplicationInit.setTempBookNoteBean(null);
										dialog.dismiss();
										td.setPopWndShowing(false);
										System.gc();
									}
								}).setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										td.setNoteEditing(false);
										ApplicationInit.setTempBookNoteBean(null);
										dialog.dismiss();
										td.setPopWndShowing(false);
										System.gc();
									}
								}).create().show();
					}
				});
				editView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String text = "";
							BookNoteBean note = td.getCurNoteBean();
							if (note != null) {
								text = ((TXTReader) mLineReader).readFragment(note.getNoteBeginLocation(),note.getNoteEndLocation());
								if (text != null && !text.equals("")) {
									text = text.replaceAll("\r\n", "\n");
								}
							}
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(text);
							Toast.makeText(getApplicationContext(), getString(R.string.hint_copy_success),
									Toast.LENGTH_LONG).show();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				editView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HistoryDB dbObj = DataBaseManager.getHistoryDB();
						// A failed delete is only logged. Editing still ends, the notes reload and
						// the popup closes.
						try {
							dbObj.deleteNoteById(td.getCurNoteBean().getId());
						} catch (Exception e) {
							e.printStackTrace();
						}

						td.setNoteEditing(false);
						td.setBookNotes(chapterIndex, mChapterName);
						td.redrawCurPage();
						td.invalidate();

						noteEditWindow.dismiss();
						td.setPopWndShowing(false);
						System.gc();
					}
				});
				int heightScale2 = new Float((settingContent.getTextSize() + 12) * scaledDensity + 0.5f).intValue();
				// -1 is passed when the message carries no Float touch position.
				float touchY = -1.0F;

				if (msg.obj != null && msg.obj instanceof Float) {

					touchY = ((Float) msg.obj).floatValue();
				}
				int defPopStartY2 = (int) td.getPopWndStartY(td.getCurNoteBean(), touchY);
				// 逻辑坐标转屏幕坐标
				int popWndHeight2 = noteEditWindow.getHeight();
				int mY2 = defPopStartY2 - popWndHeight2 - Utils.dipDimensionInteger(35.0F); // 初步判断窗口是否显示在notestartY的上方
				// Stays 0 unless the popup flips below the note, as in the add-note case.
				int nY = 0;
				int mtopDPI2 = SettingContent.getInstance().isScreenControl() ? 0 : StateBarDimensionMeadurer
						.measureStatusBarDimension(TextViewerActivity.this);
				if (mY2 < (mtopDPI2 - Utils.dipDimensionInteger(10.0F))) {
					int touchEndY2 = (int) td.getPopWndEndY(td.getCurNoteBean());
					nY = touchEndY2 + Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop());
					mY2 = nY + Utils.dipDimensionInteger(60.0F);
					editView.findViewById(R.id.btn_color).setBackgroundResource(
							R.drawable.changdu_note_btn_selector_leftup);
				}
				if (mY2 + popWndHeight2 - Utils.dipDimensionInteger(SettingContent.getInstance().getMarginTop()) > td
						.getScreenHeight()) {
					int limitY2 = mY2; // 窗口显示在窗口内部
					if (Shape.getShape().isLandscape) {
						limitY2 = Shape.getShape().height - popWndHeight2;
					}

					if (limitY2 - (nY - Utils.dipDimensionInteger(15.0F)) > 0
							&& td.getScreenHeight() - limitY2 > popWndHeight2) {
						
						noteEditWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, limitY2);
					} else {
						editView.findViewById(R.id.btn_color).setBackgroundResource(
								R.drawable.changdu_note_btn_selector_leftdown);
						noteEditWindow.showAtLocation(td.getRootView(), Gravity.CENTER, 0, 0);
					}
				} else {
					noteEditWindow.showAtLocation(td.getRootView(), Gravity.TOP, 0, mY2);
				}

				// 点击屏幕其它地方消失
				noteEditWindow.setFocusable(true);
				// Every path that dismisses the edit popup resets this flag to false.
				td.setPopWndShowing(true);
				break;
			case MSG_CLOSE_NOTE_EDIT_WINDOW: // hide edit note popup
				if (noteEditWindow != null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
				}
				break;

			case MSG_OPEN_NOTE_LIST: // show notes by ids
				// msg.obj is a comma-separated id list. More than one id opens the note list
				// activity with request code 101.
				String strIds = (String) msg.obj;
				String[] ids = strIds.split(",");
				if (ids.length > 1) { // 显示笔记列表
					final Intent intent = new Intent(TextViewerActivity.this, BookNoteEditListActivity.class);
					final Bundle bundle = new Bundle();
					bundle.putString("booknoteids", strIds);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				} else {
					BookNoteData bookNote = new BookNoteData();
					Cursor cursor = null;
					try {
						cursor = DataBaseManager.getHistoryDB().selectBookNotesByIds(strIds);
						if (cursor != null && cursor.getCount() > 0) {
							// The column positions are fixed by the query in selectBookNotesByIds.
							// Only the first row is read.
							cursor.moveToFirst();
							bookNote.setId(cursor.getInt(0));
							bookNote.setBookName(cursor.getString(1));
							bookNote.setPercentum(cursor.getInt(8));
							bookNote.setTime(cursor.getLong(6));
							bookNote.setMarkExcursion(cursor.getLong(3));
							bookNote.setSummary(cursor.getString(2));
							bookNote.setSectOffset(cursor.getInt(4));
							bookNote.setChapterName(cursor.getString(9));
							bookNote.setChapterIndex(cursor.getInt(10));
							bookNote.setLastReadTime(cursor.getString(14));
							bookNote.setNoteBeginLocation(cursor.getLong(17));
							bookNote.setNoteEndLocation(cursor.getLong(18));
							bookNote.setColor(cursor.getInt(19));
							bookNote.setNoteContent(cursor.getString(20));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The cursor is closed even when reading a column throws.
						if (cursor != null)
							cursor.close();
					}
					if (noteAddWindow != null && noteAddWindow.isShowing()) {
						noteAddWindow.dismiss();
					}
					if (noteEditWindow != null && noteEditWindow.isShowing()) {
						noteEditWindow.dismiss();
						td.setPopWndShowing(false);
					}
				}
				break;

			case MSG_HIDE_BRIGHT_PANEL: // hide brightness panel
				if (brightnessRegulator != null) {
					// Passing the raw touch point lets the regulator judge the tap against the
					// panel. With no event it hides the panel outright.
					if (msg.obj != null && msg.obj instanceof MotionEvent) {
						MotionEvent event = (MotionEvent) msg.obj;
						brightnessRegulator.hideBrightnessPanel(new PointF(event.getRawX(), event.getRawY()));
					} else {
						brightnessRegulator.hideBrightnessPanel();
					}
				}
				break;
			case MSG_CLEAR_SEARCH_REQUEST:
				clearKeywordTextRequest();
				break;

			case MSG_SEARCH_CHANGE: // reset search state
				searchEnd = false;
				searchIndex = 0;
				// A reset also marks the offset changed, so the next search starts over from index
				// 0.
				searchOffsetChanged = true;
				break;

			case MSG_BRIGHTNESS_CHANGE: // stop following system brightness
				settingContent.setFollowSystemBright(false);
				if (brightnessRegulator != null)
					brightnessRegulator.setAutoBrightnessOutside(false);

				// The light button is updated only when the follow-system flag was actually on.
				if (isSystemLighting) {
					isSystemLighting = !isSystemLighting;
					updateLightBtnBg(isSystemLighting);
				}
				break;

			case LISTEN_SETTING_SHOW: // start listening
				if (isReading) {
					showListenSetting(true);
				}
				break;
			case LISTEN_SETTING_HIDE: // hide listen setting
				// The listen settings are hidden first, then the listen notification is sent.
				if (bookPlayUiController != null) {
					bookPlayUiController.hideListenSetting(false);
					sendListenNotification();
				}
				break;
			case MSG_PRISE_NOTE_WINDOW: // chapter reward popup
				// Rewards need a real book id; an empty id or "0" shows nothing. Any open reward
				// popup is dismissed before the new one replaces it.
				if (!TextUtils.isEmpty(bookID) && !"0".equals(bookID)) {

					if (chapterRewardWindow != null && chapterRewardWindow.isShowing()) {
						chapterRewardWindow.dismiss();
					}

					chapterRewardWindow = new ChapterRewardPopupWindow(TextViewerActivity.this, bookID);

					chapterRewardWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
		         break;
			default:
				break;
			}
		}
	};

	
	private ChapterAdvancer.OnAdvanceListener chargeLoadListener = new ChapterAdvancer.OnAdvanceListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onFinish(int requestChapterIndex) {
		}
		
		@Override
		public void onLoading(int progress, String text) {
			
		}
		
		@Override
		public void onPreLoading(ResultMessage result) {
			super.onPreLoading(result);
			// The handler field is assigned after this listener is created, so the check covers a
			// callback that arrives before it exists. The result goes to the handler as message
			// 4302.
			if(listenerHandler != null){
				listenerHandler.sendMessage(listenerHandler.obtainMessage(4302, result));
			}
		}
		
		@Override
		public void onPayed(ChapterAdvancer sender, boolean success, String message) {
			if (!TextUtils.isEmpty(message)) {
				ToastHelper.shortToastText(message);
			}
		}
		
		@Override
		public void onCancel(String text) {
			
		}
	};
	
	// 提示用户是否同意下载
	private Handler listenerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 4301 asks the user to confirm a batch download. The checkbox starts selected, and
			// its state at confirm time is passed to setShowBatchPurchase before loading restarts.
			if (msg.what == 4301 && 
				msg.obj !=null && msg.obj instanceof ResultMessage) {
				final ResultMessage result = (ResultMessage) msg.obj;
				final View bulkDownView = View.inflate(TextViewerActivity.this,
						R.layout.changdu_dialog_hit_download, null);
				if (bulkDownView != null) {
					TextView bulkDownText = (TextView) bulkDownView.findViewById(R.id.txt_batch_download);
					bulkDownText.setText(result.getDescription());
					final View chkPayment = bulkDownView.findViewById(R.id.chk_batch_payment);
					chkPayment.setSelected(true);
					chkPayment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							v.setSelected(!v.isSelected());
						}
					});
					
					final DialogViewUtil dialog = new DialogViewUtil(TextViewerActivity.this,
							R.string.hite_humoral,
							bulkDownView,
							R.string.changdu_cancel,
							R.string.common_btn_confirm);
					dialog.show();
					dialog.setClicklistener(new DialogViewUtil.ClickListenerInterface() {

						@Override
						public void doButton2(int tag)
						{
							ChapterMenuUserHelper.setShowBatchPurchase(chkPayment != null && chkPayment.isSelected());
							ChapterMenuUserHelper.startChapterLoder();
						}

						@Override
						public void doButton1(int tag)
						{
							// Cancel closes the dialog and also stops every pending chapter
							// download.
							dialog.cancel();
							// 停止下载
							ChapterMenuUserHelper.cancelAllChapterDownload(false, false);
						}
					});
				}
			}else if (msg.what == 4302 && 
					msg.obj!=null && msg.obj instanceof ResultMessage) {
				final ResultMessage result = (ResultMessage) msg.obj;
				if (result != null) {
					// A result of 0 restarts loading, 10000 is sent back through this handler as
					// 4301 to show the confirm dialog, and -9 only hides the waiting view. Any
					// other code goes to dispatchMessage.
					if (result.getResult() == 0) {
						//从新开始下载
						ChapterMenuUserHelper.startChapterLoder();
						return ;
					}else if (result.getResult() == 10000) {
						sendMessage(obtainMessage(4301, result));
						return ;
					}else if (result.getResult() == -9) {
						//取消
						hideWaiting();
						return ;
					}
					ChapterMenuUserHelper.dispatchMessage(TextViewerActivity.this, result, 
							new ChapterMenuUserHelper.OnDispatchListener() {
								
								@Override
								public void onRechargeCancel() {
									
								}
							});
				}
			}else {
				super.handleMessage(msg);
			}
		}
	};
	
	/** 亮度监听 */
	private BrightnessRegulator.OnBrightnessListener brightnessListener = new BrightnessRegulator.OnBrightnessListener() {

		@Override
		public void onBrightChange(View v, int brightness) {
		}

		@Override
		public void onStartBrightnessTracking() {
		}

		@Override
		public void onStopBrightnessTracking(View v) {

		}

		@Override
		public void onShowBrightness(View v) {
			// The first menu is hidden before the brightness panel is drawn, so the two never show
			// together.
			hideFirstMenu();
			if(td != null){
				td.setBrightShow(true);
			}
		}

		@Override
		public void onHideBrightness(View v) {
			if(td != null){
				td.setBrightShow(false);
			}
		}
	};
	
	/**状态栏动作监听器*/
	// 状态栏显隐回调，这里不做处理
	private StateBarTrusteer.OnStateBarListener stateBarListener = new StateBarTrusteer.OnStateBarListener() {
		
		@Override
		public void onBarShow(View v) {
			
		}
		
		@Override
		public void onBarHide(View v) {
			
		}
	};
	/**滚屏抽象监听类*/
	private RollingBooster.OnRollingListener rollingListener = new RollingBooster.OnRollingListener() {
		
		@Override
		public void onStopRolled(View v, boolean isAuto) {
			// Stopping clears queued auto-scroll ticks and turns off keep-screen-on. In
			// page-turning mode 1 it also restores the roll style saved in rollTypeLast.
			setStopRollValue();
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(0);
			}
			if (isAuto) {
				showScrollToast(false);
			}
			// runOnUiThread makes the keep-screen-on change on the UI thread, whichever thread
			// reports the stop.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateKeepScreenOn(false);
				}
			});
			
			// 滚屏翻页模式下，恢复之前的滚动方式
			if (settingContent.getPageturningMode() == 1) {
				settingContent.setRollStyle(rollTypeLast);
			}
		}
		
		@Override
		public void onStartRolled(View v, boolean isReading, boolean isChangeSpeed) {
			
			if(td != null){
				td.setRollingShow(true);
			}
			// A speed change keeps the queued auto-scroll ticks; only a real start clears them.
			if(!isChangeSpeed){
				if(autoScrollHandler != null){
					autoScrollHandler.removeMessages(0);
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateKeepScreenOn(true);
				}
			});
		}
		
		@Override
		public void onStartRollingSpeedChange() {
			
		}

		@Override
		public void onRollingSpeedChanged(int speed) {
			td.setSpeed(speed);
			updateScrollSpeed();
		}
		
		@Override
		public void onStopRollingSpeedChange() {
			
		}
	};
	
	PlayListener playListener = new PlayListener() {
		
		@Override
		public void onPercentChange(float percent) {
			stopTracking(percent);
		}
		
		@Override
		public void onPlayEnd(boolean isAuto) {
			// Nothing happens when the play UI is shown over an all-image page.
			if (bookPlayUiController != null && bookPlayUiController.isUiShow() &&
					null != td && td.isAllImage()) {
				return;
			}
			if (isAuto) {
				// The web chapter load runs on its own thread, and jumpToNext does not wait for
				// it.
				if (isWebBook()) {
					new Thread() {
						@Override
						public void run() {
							ROChapterDownloadUtil.loadWebChapter(TextViewerActivity.this, 
									webBookId, webBookSiteId, chapterIndex);
						}
					}.start();
				}
				
				// With the light off the next chapter opens with mode 2, otherwise with mode 1;
				// both keep auto play on.
				if(bookPlayUiController != null && bookPlayUiController.isLightOff()){
					//下一章并自动播放
					jumpToNext(false, false, 2, true, false);
				}else{
					//下一章自动播放
					jumpToNext(false, false, 1, true, false);
				}
			}
		}
		
		@Override
		public void onExitPlayMode() {
			// While menulock is set, the play state survives leaving play mode.
			if (!menulock) {
				autoPlayBookState = 0;
				isListenScreen = false;
			}
		}
		
		@Override
		public void onQuitPlayMode() {
			if (bookPlayUiController != null) {
				// The controller is nulled after destroy, so the null checks elsewhere skip it
				// from then on.
				bookPlayUiController.onDestroy(false);
				bookPlayUiController = null;
			}
		}
		
		@Override
		public void oncloseListenNotification() {
			closeListenNotification();
		}
		
		@Override
		public void onShowAudiStartDialog() {
			showDialog(DIALOG_ID_AUDIO_HINT_START);
		}
		
		@Override
		public void onShowAudiResumeDialog() {
			showDialog(DIALOG_ID_AUDIO_HINT_RESUME);
		}
		
		@Override
		public void onSendListenNotification() {
			sendListenNotification();
		}

		@Override
		public void setScreenOrientation(int orientation) {
			setScreen(orientation);
		}

		@Override
		public void onDownloadFinish() {
			if (downloadUtil != null && downloadUtil.getBookChapter() != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// This runs off the UI thread and prefetches audio for the chapter whose
						// index is currentChapterIndex + 1. If no chapter has that index, nothing
						// is fetched.
						int nextIndex = currentChapterIndex + 1;
						ROBookChapter[] chapters = downloadUtil.getBookChapter();
						ROBookChapter chapter = null;
						for (ROBookChapter roBookChapter : chapters) {
							if (roBookChapter.getChapterIndex() == nextIndex) {
								chapter = roBookChapter;
								break;
							}
						}

						if (chapter == null)
							return;
						
						// Files go to /download/<book name>/<chapter name>, as .mp3 when complete
						// or .dat for the partial prefetch.
						String fileName = "/download/" + chapter.getBookName() + File.separator + chapter .getChapterName();
						String mp3Path = StorageUtils.getAbsolutePathIgnoreExist(fileName + ".mp3");
						File mp3File = new File(mp3Path);
						// An mp3 of at least 200 * 1024 = 204800 bytes counts as already fetched.
						// A smaller one is fetched again.
						if (mp3File.exists() && mp3File.length() >= 200 * 1024) {
							return;
						}
						
						String datPath = StorageUtils.getAbsolutePathIgnoreExist(fileName+".dat");
						File datFile = new File(datPath);
						if (datFile.exists()) {
							// A .dat under 204800 bytes is deleted so the ranged request writes a
							// fresh file.
							if (datFile.length() >= 200 * 1024)
								return;
							
							datFile.delete();
						}

						HashMap<String, Object> propetyMap = new HashMap<String, Object>();
						// HTTP ranges are inclusive, so "bytes=0-204800" asks for the first 204801
						// bytes.
						propetyMap.put("Range", "bytes=0-" + 200 * 1024);
						// These properties sit on the shared GET downloader. They are cleared at
						// the end so later downloads do not inherit the Range header.
						DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
								.setHttpProperties(propetyMap);

						fileName += ".dat";
						String voiceUrl = "";
						if (!TextUtils.isEmpty(chapter.getVoice_url())) {
							voiceUrl = chapter.getVoice_url();

							// Only the file name between the last '/' and the last '.' is encoded,
							// and each '+' from the encoder becomes %20. The host, path and
							// extension stay as they are.
							int poi = voiceUrl.lastIndexOf("/");
							int ext = voiceUrl.lastIndexOf(".");

							if (poi > 0 && ext > poi) {
								String fileOnly = voiceUrl.substring(poi + 1,
										ext);

								try {
									fileOnly = URLEncoder.encode(fileOnly, "utf-8").replace(
											"+", "%20");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								voiceUrl = new StringBuilder(voiceUrl
										.substring(0, poi + 1)).append(fileOnly)
										.append(voiceUrl.substring(ext)).toString();
							} else {
								try {
									voiceUrl = downloadUtil.getLoader().getVoiceBase()
											+ URLEncoder.encode(chapter.getVoice_url(), "utf-8").replace("+", "%20");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							if (!TextUtils.isEmpty(voiceUrl)) {
								DownloadHelper
										.getDownloadUtils(DownloadFactory.HttpType.get).download(
												voiceUrl, fileName, -1);
							}
						}else {
							// Without a voice_url, a buy request is sent only for purchased or
							// auto-pay chapters.
							if (!downloadUtil.isPurchasedChapter(chapter) && !ChapterManager.isChapterAutoPay(chapter.getChapterIndex())) {
								return;
							}
							
							// 该类书籍不下载章节音频
							if (Utils.isCMBookByBookIDSiteID(chapter.getBookId() ,"")) {
								return;
							}
							
							NetWriter netWriter = new NetWriter();
							netWriter.append("BookId", chapter.getBookId());
							netWriter.append("ChapterId", chapter.getChapterId());
							String url = netWriter .url(20002);
							ProtocolData.BuyResponse dataRes = mDataPullover.getNdData(
									DataPullover.Protocol.ACT,
									20002, url,
									ProtocolData.BuyResponse.class);

							// The voice URL is taken only when resultState is 10000; otherwise
							// voiceUrl stays empty and nothing downloads.
							if (dataRes != null
									&& dataRes.resultState == 10000) {
								voiceUrl = dataRes.voiceDownloadUrl;
							}

							if (!TextUtils.isEmpty(voiceUrl)) {
								int poi = voiceUrl.lastIndexOf("/");
								int ext = voiceUrl.lastIndexOf(".");

								// Here a URL that fails the '/' and '.' test is used unchanged,
								// with no base prepended.
								if (poi > 0 && ext > poi) {
									String fileOnly = voiceUrl.substring(poi + 1, ext);

									try {
										fileOnly = URLEncoder.encode(fileOnly, "utf-8").replace("+", "%20");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									voiceUrl = new StringBuilder(voiceUrl .substring(0, poi + 1))
											.append(fileOnly)
											.append(voiceUrl.substring(ext))
											.toString();
								} 

								if (!TextUtils.isEmpty(voiceUrl)) {
									DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(voiceUrl, fileName, -1);
								}
							}
						}
						
						propetyMap.clear();
						DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).setHttpProperties(propetyMap);
					}
				}).start();
			}
		}
	};
	
		private View.OnClickListener OnToToWebBookOrgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if(!Utils.isActionEnable(v.hashCode(), 1000)){
					// 1000毫秒内，不可重复点击
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
		
		private View.OnClickListener OnChatClickListener  = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
		
		private int timeCount = 0;
		private boolean isSetTiming = false;
		private boolean isPauseTimer = false;
		private int timeInit = 0;
		Handler readTimingHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Pending messages with the same what are dropped, so only one countdown tick is
				// ever queued.
				this.removeMessages(msg.what);
				switch (msg.what) {
				case READ_TIME_START:
					// One tick per second. From 3, the ticks show 2 and 1, and the third reaches 0
					// and quits read mode. A count already below zero does nothing.
					timeCount--;
					if (timeCount > 0) {
						if (bookPlayUiController != null && bookPlayUiController.isUiShow()) {
							bookPlayUiController.updateTimeText(timeCount);
						}
						this.sendEmptyMessageDelayed(READ_TIME_START, 1000);
					} else {
						if (timeCount == 0) {
							if(bookPlayUiController != null){
								bookPlayUiController.updateTimeText(0);
								bookPlayUiController.quitReadMode();
							}
							isSetTiming = false;
						}
					}
					break;
				case READ_TIME_CANCEL:
					// This halts the countdown without resetting timeCount, so sending 0 again
					// resumes it.
					this.removeMessages(READ_TIME_START);
					break;
				}
			}
		};
		
		private GridView schemeGridView = null;
		private int dataNum = 0;
		private File[] files = null;
		private SettingScheme[] settingSchemes = null;
		private SettingScheme[] dayModeSettingSchemes = null;
		private SettingScheme[] nightModeSettingSchemes = null;
		private Drawable[] drawables = null;
		private Drawable[] drawablesDayMode = null;
		private Drawable[] drawablesNightMode = null;
		private DataAdapter _adapter = null;
		
		private boolean _isDayMode = true;
		
		private SettingScheme[] _localSettingSchemes = null;
		private SettingScheme[] _assetsSettingSchemes = null;
		
		private boolean isCurrentActi = false;
		private boolean isFirstScroll = true; 

		private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A view with no tag is treated as position 0.
			int position = 0;
			if (v.getTag() != null) {
				position = ((Integer) v.getTag()).intValue();
			}

			// A tap on the background image is forwarded as a click on that grid item, with id 0.
			onItemClickListener.onItemClick(schemeGridView, v, position, 0);
		}
	};

		private View.OnLongClickListener colorLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int position = 0;
				if (v.getTag() != null) {
					position = ((Integer) v.getTag()).intValue();
				}

				return onItemLongClickListener.onItemLongClick(schemeGridView,
						v, position, 0);
			}
		};

		private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last item opens the background picker, with mode 5 and the window size.
				// Other positions return false, so the long click is not consumed.
				if (isLastSelected(position)) {
					clickFromLongClick(true, position);
					SettingContent.getInstance().setPickerColorchanged(1);
					Intent intent = new Intent(TextViewerActivity.this,
							BackgroundChooseActivity.class);
					intent.putExtra("mode_setting", 5);
					intent.putExtra("width", mWindowWidth);
					intent.putExtra("height", mWindowHeight);
					startActivity(intent);
					return true;
				}
					return false;
			}
		};
		
		private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickFromLongClick(false, position);
			}
		};
		
		private View.OnClickListener changeFontClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = font_seekBar.getProgress();
			
				int viewId = v.getId();
				if (viewId == R.id.font_num_min) {
					// Font progress steps by 1 within 0..48. onResume is called directly to apply
					// the new size, with isCurrentActi set first.
					if (value <= 0) {
						ToastHelper.shortToastText(getResources().getString(R.string.font_min_tip));
					} else {
						value = value-1;
						font_seekBar.setProgress(value);
						SettingContent.getInstance().setTextSize(value, true);
						isCurrentActi = true;
						onResume();
					}
				} else if (viewId == R.id.font_num_max) {
					if (value >= 48) {
						ToastHelper.shortToastText(getResources().getString(R.string.font_max_tip));
					} else {
						font_seekBar.setProgress(value+1);
						SettingContent.getInstance().setTextSize(value+1, true);
						isCurrentActi = true;
						onResume();
					}
				}
			}
		};

	private View.OnClickListener changeLightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (brightnessRegulator == null)
				return;
			// Any manual step leaves system lighting first, so the button background matches the
			// manual value.
			if (isSystemLighting) {
				isSystemLighting = !isSystemLighting;
				updateLightBtnBg(isSystemLighting);
			}
			int nowLightNum = brightnessRegulator.getBrightData();
			int light_span = 5;
			int id = view.getId();
			if (id == R.id.lightness_num_min) {
				if (nowLightNum <= 0) {// 当前亮度达到了最低
					String light_min_tip = getResources().getString(
							R.string.light_min_tip);
					ToastHelper.shortToastText(light_min_tip);
				} else {
					int pro = 0;//亮度
					// Steps down by light_span and clamps at 0, e.g. 100 becomes 95 and 3 becomes
					// 0.
					pro = nowLightNum > light_span ? nowLightNum - light_span : 0 ;
					brightnessRegulator.setProgressData(pro);
					light_seekBar.setProgress(pro);
					brightnessRegulator.saveProgressData(pro);
				}
			} else if (id == R.id.lightness_num_max) {
				if (nowLightNum >= 255) {// 当前亮度达到了最亮
					String light_max_tip = getResources().getString(
							R.string.light_max_tip);
					ToastHelper.shortToastText(light_max_tip);
				} else {
					int pro = 255;
					// Steps up by 5 but snaps to the 255 ceiling from 250 on, e.g. 100 becomes 105
					// and 252 becomes 255.
					pro = nowLightNum >= 250 ? pro : (nowLightNum + 5); 
					brightnessRegulator.setProgressData(pro);
					light_seekBar.setProgress(pro);
					brightnessRegulator.saveProgressData(pro);
				}
			}
		}
	};

	private View.OnClickListener leftSideBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//如果是翻不动了
			if(td != null && td.isLoading()){
				return;
			}
			
			if(showPowerTips(v.getId())){
				return;
			}
			
			final TextView dnBtn = (TextView) findViewById(R.id.btn_left);
			final Animation outAni = AnimationUtils.loadAnimation(mContext,R.anim.changdu_scale_out_from_center);
			final Animation inAni = AnimationUtils.loadAnimation(mContext,R.anim.changdu_scale_in_from_center);
			if (settingContent.getDayMode()) {
				settingContent.setDayMode(false);
				dnBtn.startAnimation(outAni);
				// The button hides at once and comes back with its new background only when the
				// out animation ends. That background is for the mode a next tap would switch to:
				// day art after switching to night.
				dnBtn.setVisibility(View.GONE);
				outAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dnBtn.setBackgroundResource(R.drawable.changdu_text_bg_day);
						dnBtn.startAnimation(inAni);
						dnBtn.setVisibility(View.VISIBLE);
					}
				});

				findViewById(R.id.main_menu2).requestLayout();

				redrawTextDraw();
				_isDayMode = false;
			} else {
				settingContent.setDayMode(true);
				dnBtn.startAnimation(outAni);
				dnBtn.setVisibility(View.GONE);
				outAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dnBtn.setBackgroundResource(R.drawable.changdu_text_bg_night);
						dnBtn.startAnimation(inAni);
						dnBtn.setVisibility(View.VISIBLE);
					}
				});

				redrawTextDraw();
				_isDayMode = true;
			}
			
			// Brightness is reapplied after the mode change, and the slider is synced to the
			// stored value.
			BrightnessRegulator.resumeBrightness(TextViewerActivity.this);
			
			
			if(brightnessRegulator != null){
				light_seekBar.setProgress(brightnessRegulator
						.getBrightData());
			}
			
			// Resets scroll state and the page cover layer, then reloads, so the page is drawn
			// again in the new mode.
			isFirstScroll = true;
			PageTurnHelper.getCoverLayer(true);
			resetLoadData();
			updateDayOrNightMenuBg();
		}
	};

	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.more_setting) {
				LogManager.writeLog(34, 0);
				showSetting(false);
			} else if (id == R.id.btn_font) {
				LogManager.writeLog(34, 0);
				showSetting(true);
			} else if (id == R.id.btn_lighting) {
				isSystemLighting = !isSystemLighting;
				updateLightBtnBg(isSystemLighting);
			}
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isActionEnable(v.hashCode(), 1000))
				return;
			// 朗读中且处于等待时不响应点击
			if (bookPlayUiController != null
					&& bookPlayUiController.getPlayState() == 1) {
				if (isWaiting()) {
					return;
				}
			}
			if (isSearchPanelShow()) {// 搜索面板显示
				search_panel.setVisibility(View.GONE);
			}
			if (layout_endRecommend != null && layout_endRecommend.getVisibility() == View.VISIBLE) {
				layout_endRecommend.setVisibility(View.GONE);
			}
			hideFirstMenu();// 隐藏工具条
			
			// In landscape this only records isListenScreen, switches the screen and returns
			// without starting playback. In portrait it clears the setting and plays at once.
			if (settingContent.getRead_screen_set() != 0) {
				int screenOrient = getResources().getConfiguration().orientation;

				if (screenOrient != Configuration.ORIENTATION_PORTRAIT) {
					isListenScreen = true;
					setScreen(0);
					return;
				} else {
					settingContent.setRead_screen_set(0);
					setScreen(0);
				}
			}
			autoPlayBook(true);
		}
	};

	/** 改变文字大小事件 */
	private SeekBar.OnSeekBarChangeListener seekFontChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The flag is set before onResume() is called directly, so the resume path already
			// sees it when it reapplies the new text size.
			isCurrentActi = true;
			onResume();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every progress tick stores the text size, not only the final value.
			SettingContent.getInstance().setTextSize(progress, true);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekLightChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (brightnessRegulator != null) {
				// The value is saved only on release. onProgressChanged only applies it.
				brightnessRegulator.saveProgressData(seekBar.getProgress());
			}
			// Dragging the slider also leaves system lighting.
			if (isSystemLighting) {
				isSystemLighting = false;
				updateLightBtnBg(isSystemLighting);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (brightnessRegulator != null) {
				brightnessRegulator.setProgressData(progress);
				seekBar.setProgress(progress);
			}
		}
	};

	/*** 搜索 */
	private View.OnClickListener searchTextLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogManager.writeLog(32, 0);
			hideFirstMenu();
			showSearchPanel();
		}
	};

	// 赠送
	private View.OnClickListener presentSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String url = getIntent().getStringExtra("key_primeval_url");
				String bookIdinner = bookID;
				// Falls back to a book id parsed from the launch URL. With neither, nothing opens,
				// but the menu is still hidden.
				if (TextUtils.isEmpty(bookIdinner))
					bookIdinner = getBookId(url);
				if (!TextUtils.isEmpty(bookIdinner)) {
					String ndUrl = String.format("ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)",SystemConst.API_URL_HEAD,bookIdinner);
					NdActionExecutor.executeReaduserdo(TextViewerActivity.this, ndUrl, "", null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideFirstMenu();
		}
	};

	private ReadPhoneReceiver.DoTelePhonyWorkListener onReaderListener = new ReadPhoneReceiver.DoTelePhonyWorkListener() {
		@Override
		public void callStateIdle() {
			// Playback resumes when a call ends and pauses while ringing or off hook. The
			// notification is refreshed each time.
			if (bookPlayUiController != null) {
				bookPlayUiController.resumePlay();
				sendListenNotification();
			}
		}

		@Override
		public void callStateRinging() {
			if (bookPlayUiController != null) {
				bookPlayUiController.pausePlay();
				sendListenNotification();
			}
		}

		@Override
		public void callStateOffHook() {
			if (bookPlayUiController != null) {
				bookPlayUiController.pausePlay();
				sendListenNotification();
			}
		}
	};
	
	View.OnClickListener adOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an ad tag with a non-empty jump URL opens anything.
			if(v.getTag() != null && v.getTag() instanceof ProtocolData.Response_40026_AdInfo){
				ProtocolData.Response_40026_AdInfo adInfo = (ProtocolData.Response_40026_AdInfo)v.getTag();
				if(!TextUtils.isEmpty(adInfo.jumpUrl))
					jumpEndAd(adInfo.jumpUrl);
			}
		}
	};

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return ActivityType.text_view;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window this activity
		// creates.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		isReading = true;
		ApplicationInit.isReadBook = true;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		FrameLayout rl = null;
		// Inflating the reader layout can fail under memory pressure. It is retried once after a
		// GC.
		try{
			rl = (FrameLayout) FrameLayout.inflate(this, R.layout.changdu_textbrowser, null);
		}catch (Exception localException){
			localException.printStackTrace();
			System.gc();
			try{
				rl = (FrameLayout) FrameLayout.inflate(this, R.layout.changdu_textbrowser, null);
			}catch (Exception e){
				// super.onCreate must still run before finish(), because Android rejects an
				// activity that returns from onCreate without calling it.
				super.onCreate(savedInstanceState);
				System.gc();
				finish();
				return;
			}
		}
		SmartSplitChapter.resetChapterIdentify();
		if(savedInstanceState!=null){
			savedBundle = savedInstanceState;
		}
		if(tempOutState!=null){
			tempOutStateOnActivityRange = tempOutState;
		}
				
		settingContent = SettingContent.getInstance();
		screen_set = settingContent.getRead_screen_set();
		// When the saved state was listening to screen changes, orientation is left alone.
		// Otherwise the stored screen setting is applied before the window is built.
		if(savedInstanceState!=null&&savedInstanceState.getBoolean("isListenScreen", false)){
			isListenScreen = true;
		}else{
			setScreen(screen_set);
		}// 完成横竖屏的切换
		super.onCreate(savedInstanceState);
		setContentView(rl);
		
		initView();// 完成本地的初始化
		rl.setFocusable(true);
		
		mDataPullover = new DataPullover();
				
		popSynopsis();// 加载简介
		if (path == null) {
			finish();
			return;
		}
		if (settingContent.isReadSettingChange()) {
			// 阅读设置有变化时清除排版缓存
			TXTtypeset.clearTypeset();
		}
		mWindowWidth = getResources().getDisplayMetrics().widthPixels;
		mWindowHeight = getResources().getDisplayMetrics().heightPixels;
		// Chapter and book identity come from the launch bundle, from the history record of the
		// source URL, or from the bundle's chapter key. Web books use "web_chapter_index" instead
		// of "chapterIndex".
		if ((mBundle != null && mBundle.getBoolean("ro", false))
				|| (from != null && (from.equals("chapteractivity") || from.equals("online")))) {
			if (mBundle != null) {
				chapterIndex = mBundle.getInt("chapterIndex");
				siteID = mBundle.getString("siteID");
				bookID = mBundle.getString("bookID");
				siteFlag = mBundle.getInt("siteFlag");
			}
			checkBookId();
		}else if(!TextUtils.isEmpty(getIntent().getStringExtra("key_primeval_url"))){
			// History columns are read by position: 0 chapter index, 1 site ID, 2 book ID, 3 site
			// flag.
			Cursor bookCursor = DataBaseManager.getHistoryDB().selectOneRecord(path);
			if (bookCursor != null&&bookCursor.getCount()>0) {
				bookCursor.moveToFirst();
				chapterIndex = bookCursor.getInt(0);
				siteID = bookCursor.getString(1);
				bookID = bookCursor.getString(2);
				checkBookId();
				siteFlag = bookCursor.getInt(3);
			}
			if (bookCursor != null)
				bookCursor.close();
		}
		else if (from != null && (from.equals("RARBrowser") || from.equals("history"))) {
			if(TextUtils.isEmpty(webBookName)){
				chapterIndex = mBundle.getInt("chapterIndex");
			}else{
				chapterIndex = mBundle.getInt("web_chapter_index");
			}
		}
		// The cache key is chosen in priority order: a book ID that is not empty and not "0", then
		// the web book name, then the file path. deleteLocalViewCache picks its key in the same
		// order.
		String readBookMd5Key = null;
		if(!TextUtils.isEmpty(bookID)&&!"0".equals(bookID)){
			readBookMd5Key = BookShelfUtil.md5AfterLower(bookID);
		}else if(!TextUtils.isEmpty(webBookName)){
			readBookMd5Key = BookShelfUtil.md5AfterLower(webBookName);
		}else if(!TextUtils.isEmpty(path)){
			readBookMd5Key = BookShelfUtil.md5AfterLower(path);
		}
		
		LocalViewCache localViewCache = null;
		if(!TextUtils.isEmpty(readBookMd5Key)){
			// The in-memory soft reference is tried first and the stored cache second. The map
			// entry is removed either way, so a cached page view is used by one open only.
			HashMap<String, SoftReference<LocalViewCache>> map = ApplicationInit.getLocalViewCacheMap();
			SoftReference<LocalViewCache> localViewCacheSoftReference = map.get(readBookMd5Key);
			if(localViewCacheSoftReference!=null&&localViewCacheSoftReference.get()!=null){
				localViewCache = localViewCacheSoftReference.get();
			}else{
				localViewCache = LocalViewCacheUtils.getCache(readBookMd5Key);
			}
			map.remove(readBookMd5Key);
		}
		if(localViewCache!=null&&!TextUtils.isEmpty(localViewCache.getPath())){
			// A cached view rebuilds the page from its own path, book, URL and chapter. Its draw
			// helpers and display info are handed over before it is released.
			td = new TextDraw(this,localViewCache.getPath(), localViewCache.getBookID(), localViewCache.getUrl(),
					localViewCache.getChapterIndex(), localViewCache.getChapterName(), getAssistantPath(),mWindowWidth, mWindowHeight);
			td.setPageDrawHelper(localViewCache.getPageDrawHelpers());
			td.setIsDrawableCache(true);
			DisplayInfoHelper.getInstance().recoveryFromCache(localViewCache.getSerDisplayInfoHelper());
			localViewCache.release();
		}else{
			// This falls back to the field when the intent carries no extras, because the failed
			// lookup is caught.
			int chapterIndex = this.chapterIndex;
			try{
				chapterIndex = getIntent().getExtras().getInt("chapterIndex");
			}catch (Exception e) {
				e.printStackTrace();
			}
			td = new TextDraw(this,path, null, null,
					chapterIndex, mChapterName, getAssistantPath(),mWindowWidth, mWindowHeight);
			td.setEmptyView(true);
		}
		mTextBrowerLayout = (RelativeLayout) findViewById(R.id.textbrowseview);
		addTextDraw();
	
		initChapterNameBanner();
		initReaderStateBanner();
		
		mStateBannerManager = new StateBannerManager(this);
		mStateBannerManager.setOnStateChangedListener(mOnStateChangedListener);
		
		// 启动智能分章服务
		Intent intent = new Intent(getApplicationContext(),SmartSplitChapter.class);
		getApplicationContext().startService(intent);
		setTextBrowseViewBackground();
		// All three controllers share one try block. If an earlier one throws, the later ones stay
		// null, and onNewStart creates only the ones that are null.
		try {
			stateBarTrusteer = StateBarTrusteer.createStateBarController(this);
			stateBarTrusteer.setOnStateBarListener(stateBarListener);
			stateBarTrusteer.bindView(tool_top);
			
			brightnessRegulator = BrightnessRegulator.createBrightnessRegulator(this, frame);
			brightnessRegulator.setOnBrightnessListener(brightnessListener);
			
			rollingBooster = RollingBooster.createRollingBooster(this, frame);
			rollingBooster.setOnRollingListener(rollingListener);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		readUrl = getIntent().getStringExtra("key_primeval_url");
		// The flag is cleared when the stored chapter record for the URL, with its parameters
		// removed, has its hint value set to 1.
		if(readUrl!=null&&Utils.isPurchaseNoHint()){
			String dbUrl = Utils.deleteParams(readUrl);
			String bookId = getBookId(dbUrl);
			int isHint = bookChapterDB.getRoIsHint(dbUrl, bookId);
			if(isHint == 1){
				Utils.setPurchaseNoHint(false);
			}
		}
		
		registerScreenChangeIntentReceiver();
		if(mBundle!=null){
			mIsFromRabbitMq = mBundle.getBoolean("isFromRabbitMq",false);
		}
		mReadChapterIndex.add(chapterIndex);
		if(siteID == null && !TextUtils.isEmpty(path)){
			// Book info is read from a file named "info" in the directory of the book. For
			// example, "/sd/books/a.txt" becomes "/sd/books/info", and a path without '/' becomes
			// just "info".
			Book book = Book.getDownLoadBookInfo(new File(path.substring(0, path.lastIndexOf('/')+1)+"info"));
			if(book!=null)siteID = book.getSiteID();
		}
		currentChapterIndex = chapterIndex;
		
		isAutoRolling = savedInstanceState==null?getIntent().getBooleanExtra("key_auto_scroll", false):savedInstanceState.getBoolean("key_auto_scroll");
		// Auto scrolling is turned off when the screen is locked, or when the pending state says
		// scrolling was off.
		if((isAutoRolling&&tempOutState!=null&&!tempOutState.getBoolean("key_auto_scroll",false))||Utils.isScreenLocked(this)){
			isAutoRolling = false;
			if(tempOutState!=null)
				tempOutState.putBoolean("key_auto_scroll", true);
		}
		// A restored state that has mNoJumpAdjust set ignores the jump request in the intent.
		if((savedInstanceState != null || tempOutState!=null) && mNoJumpAdjust ){
			jumpState = 0;
		}else{
			jumpState = getIntent().getIntExtra("key_jump_state", 0);
		}
		
		// jumpState has already been read by this point, so a state dropped here does not change
		// it.
		if(tempOutState!=null&&!isEnableSaveState(tempOutState)){
			tempOutState = null;
		}
		if(jumpState != 0){
			mNoJumpAdjust = false;
		}
		
		if((savedInstanceState != null || tempOutState!=null)  && !mNeedPlay){
			autoPlayBookState = 0;
		}else{
			autoPlayBookState = getIntent().getIntExtra("key_auto_playbook", 0);
			// Play state 2 starts with the black cover layer shown.
			if(autoPlayBookState == 2){
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		}

		// A non-zero play request from the bookshop replaces the normal auto-play value.
		if (getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) != 0) {
			if ((savedInstanceState != null || tempOutState!=null)  && !mNeedPlay){
				autoPlayBookState = 0;
			} else {
				autoPlayBookState = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0);
			}
		}
		
		// Any auto-play mode locks the menu and marks playback as needed.
		if(autoPlayBookState != 0){
			mNeedPlay = true;
			menulock = true;
		}
		
		if(jumpState != 0){
			// When jumping, the transition animation is suppressed.
			overridePendingTransition(0, 0);
		}
		Utils.setSoftInputMode(this, 34);
	
		mNeedToJumpNext = getIntent().getBooleanExtra("need_to_jump_next", false);
		
		Utils.navigationProcess(this.getWindow().getDecorView());
		SmartBarUtils.hideActionBarByActivity(this);
		
		if(getPlayState() == 3 && (isWebBook() || isEpubChm())  && getWebBookTimer() > 0){
			handleReadTimeCount(getWebBookTimer());
		}
		
		startService(new Intent(getBaseContext(), OutKeepService.class));
		
		initButtonReceiver();
		
		/* 注册Phone状态监听器*/
		IntentFilter phoneIntentFilter = new IntentFilter();
		phoneIntentFilter.addAction("android.intent.action.PHONE_STATE");
		phoneReceiver = new ReadPhoneReceiver();
		phoneReceiver.setTelePhonyWorkListener(onReaderListener);
		registerReceiver(phoneReceiver, phoneIntentFilter);
		// siteID is never null past this point, so the check that follows always receives a
		// string.
		if(siteID == null){
			siteID = "";
		}
		if(Utils.isCMBookByBookIDSiteID(bookID,siteID)){
			mCMChapterAutoBuy = Utils.getCMBookChapterAutoBuy(bookID);
		}
		if(isNewEndRecommend()){
			initUment();
		}
		// This records the milliseconds elapsed since CostTimes.OpenFile_Start.
		CostTimes.OpenFile_Cost = System.currentTimeMillis() - CostTimes.OpenFile_Start;
		
		registerEarphoneChangePlugReceiver();

		
	}

	/**
	 * bookID is filled from the source URL only when it is still null, so a value taken from the
	 * bundle or from history is kept.
	 */
	private void checkBookId(){
		if(bookID == null){
			String purl = getIntent().getStringExtra("key_primeval_url");
			if(!TextUtils.isEmpty(purl)){
				bookID = getBookId(purl);
			}
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		
		if (mStateBannerManager != null) {
			mStateBannerManager.registerReceiver();
		}
		isReading = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mStateBannerManager != null) {
			mStateBannerManager.unregisterReceiver();
		}
		isReading = false;
		// While playback state is 1, this activity stays reachable through
		// SystemConst.mReadTextBak after it stops.
		if(bookPlayUiController!=null&&bookPlayUiController.getPlayState() == 1){
			SystemConst.mReadTextBak = this;
		}
	}
	
	/**
	 * With the China Mobile MM configuration, the panel state comes from the text view, and a null
	 * view counts as hidden.
	 */
	private boolean isSearchPanelShow(){
		if(AdaptConfig.getInstance().isChinaMobileMM()){
			return td!= null&&td.isSearchPanelShow();
		}
		return search_panel!=null&&search_panel.getVisibility() == View.VISIBLE;
	}

	private boolean isSearchPanelHide(){
		if(AdaptConfig.getInstance().isChinaMobileMM()){
			return td == null||!td.isSearchPanelShow();
		}
		return search_panel==null||search_panel.getVisibility() != View.VISIBLE;
	}
	
	/**
	 * This tears down everything onNewStart rebuilds. Each field is set to null so that the later
	 * null checks create fresh instances. The static pending state is also cleared.
	 */
	private void onNewDestroy(){
		if(td!=null){
			try{
				td.clear();
				td.recycle();
				((RelativeLayout) findViewById(R.id.textbrowseview)).removeView(td);
			}catch (Exception e) {
				e.printStackTrace();
			}
			td = null;
		}
		if (mLineReader != null) {
			mLineReader.closefile();
			mLineReader = null;
		}
		if (mBakLineReader != null) {
			mBakLineReader.closefile();
			mBakLineReader = null;
		}
		
		if(bookPlayUiController!=null){
			bookPlayUiController.onDestroy(false);
			bookPlayUiController = null;
		}
		
		closeListenNotification();
		if(rollingBooster!=null){
			rollingBooster.release();
			rollingBooster = null;
		}
		if(brightnessRegulator!=null){
			brightnessRegulator.release();
			brightnessRegulator = null;
		}
		if(stateBarTrusteer!=null){
			stateBarTrusteer.release();
			stateBarTrusteer = null;
		}
		if(isSearchPanelShow()){
			hideSearchPanel();
		}
		tempOutState = null;
		savedBundle = null;
		tempOutStateOnActivityRange = null;
		jumpTempState = null;
		
		unbindSmartSplitService();
		if (handler != null) {
			handler.removeMessages(4);
		}
		if(downloadUtil!=null){
			downloadUtil.releaseClose();
			downloadUtil = null;
		}
		System.gc();
	}
	
	private void deleteLocalViewCache(){
		if(!TextUtils.isEmpty(bookID)&&!"0".equals(bookID)){
			LocalViewCacheUtils.deleteCache(bookID);
		}else if(!TextUtils.isEmpty(webBookName)){
			LocalViewCacheUtils.deleteCache(webBookName);
		}else{
			LocalViewCacheUtils.deleteCache(path);
		}
	}
	
	@Override
	public void onNewStart(Bundle savedInstanceState, Intent newIntent) {
		// Teardown must run before super.onNewStart, because the new intent fields read below come
		// from that call.
		onNewDestroy();
		super.onNewStart(savedInstanceState, newIntent);
		displayComplete = false;
      	int chapterTag;
      	//网络书籍中onNewStart中没有chapterIndex信息，兼容处理
      	if(TextUtils.isEmpty(webBookName)){
	      	chapterTag = getIntent().getExtras().getInt("chapterIndex");
      	}else{
      		chapterTag = getIntent().getExtras().getInt("web_chapter_index");
			if (!TextUtils.isEmpty(getIntent().getExtras().getString("web_book_id"))) {
				webBookId = getIntent().getExtras().getString("web_book_id");
			}
			if (!TextUtils.isEmpty(getIntent().getExtras().getString("web_book_siteid"))) {
				webBookSiteId = getIntent().getExtras().getString("web_book_siteid");
			}
			// The chapter name is taken from the first history record for that chapter. It
			// replaces the current name only when it is not empty.
			List<DbWebChapter> chapters = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterTag, 1);
			String chapterName = null;
			if(chapters!=null&&chapters.size()>0){
				chapterName = chapters.get(0).webChp.getName();
			}
			if(!TextUtils.isEmpty(chapterName)){
				mChapterName = chapterName;
				DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
			}
      	}
      	
		mWindowWidth = getResources().getDisplayMetrics().widthPixels;
		mWindowHeight = getResources().getDisplayMetrics().heightPixels;
		td = new TextDraw(this,path, null, null,
				chapterTag, mChapterName, getAssistantPath(),mWindowWidth, mWindowHeight);
		td.setEmptyView(true);
		td.setHistoryHandler(historyHandler);
		td.setDrawFinishHandler(percentHandler);
		td.setToolControlHandler(toolControlHandler);
		td.setinitFinishHandler(initFinishHandler);
		td.setAdjustScrollHandler(adjustScrollHandler);
		addTextDraw();
	
		initChapterNameBanner();
		initReaderStateBanner();
		
		if(!TextUtils.isEmpty(webBookName)){
			mChapterNameBanner.setChapterName(mChapterName);
			mChapterNameBanner.invalidate();
		}
		
		if(mBundle.getBoolean("ro", false)||(from != null && (from.equals("chapteractivity") || from.equals("online")))){
			chapterIndex = mBundle.getInt("chapterIndex");
			siteID = mBundle.getString("siteID");
			bookID = mBundle.getString("bookID");
			checkBookId();
			siteFlag = mBundle.getInt("siteFlag");
		}
		setTextBrowseViewBackground();
		if(siteID == null){
			Book book = Book.getDownLoadBookInfo(new File(path.substring(0, path.lastIndexOf('/')+1)+"info"));
			if(book!=null)siteID = book.getSiteID();
		}
		if (from != null && (from.equals("RARBrowser") || from.equals("history"))){
			if(TextUtils.isEmpty(webBookName)){
				chapterIndex = mBundle.getInt("chapterIndex");
			}else{
				chapterIndex = mBundle.getInt("web_chapter_index");
			}
		}			
		currentChapterIndex = chapterIndex;
		mReadChapterIndex.add(chapterIndex);
		
		// 保存的状态与当前打开的章节不一致时丢弃
		if(tempOutState!=null){
			String statePath = tempOutState.getString("statePath");
			int stateChapterIndex = tempOutState.getInt("stateChapterIndex", -100);
			String stateChapterName = tempOutState.getString("stateChapterName");
			if((TextUtils.isEmpty(statePath)||statePath.equals(getIntent().getStringExtra("absolutePath")))
					&&(TextUtils.isEmpty(stateChapterName)||stateChapterName.equals(mChapterName))&&stateChapterIndex==chapterIndex){
			}else{
				tempOutState = null;
			}
		}
		
		jumpState = getIntent().getIntExtra("key_jump_state", 0);
		
		try {
			if (stateBarTrusteer == null) {
				stateBarTrusteer = StateBarTrusteer.createStateBarController(this);
				stateBarTrusteer.setOnStateBarListener(stateBarListener);
				stateBarTrusteer.bindView(tool_top);
			}
			if (brightnessRegulator == null) {
				brightnessRegulator = BrightnessRegulator.createBrightnessRegulator(this, frame);
				brightnessRegulator.setOnBrightnessListener(brightnessListener);
			}
            
			if (rollingBooster == null) {
				rollingBooster = RollingBooster.createRollingBooster(this, frame);
				rollingBooster.setOnRollingListener(rollingListener);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		isAutoRolling = savedInstanceState==null?getIntent().getBooleanExtra("key_auto_scroll", false):savedInstanceState.getBoolean("key_auto_scroll");
		if(savedInstanceState == null && tempOutState ==null){
			autoPlayBookState = getIntent().getIntExtra("key_auto_playbook", 0);
			if(autoPlayBookState == 2){
				findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
			}
		}else{
			autoPlayBookState = 0;
		}
		// menulock is reset on every new start, so a previous auto-play lock does not carry over.
		if(autoPlayBookState != 0){
			menulock = true;
		}else{
			menulock = false;
		}
		hideFirstMenu(false);
		// History is added only while historyFlag is false.
		if(!historyFlag){
			addHistory();
		}
	}
	
	/**
	 * When no path is given, the path of the intent data is used instead.
	 */
	public void onPreLoadChapter(String realPath, int downloadFlag) {
		this.realPath2 = realPath;
		String lowerUrl = null;
		if (this.realPath2 == null && getIntent().getData() != null) {
			this.realPath2 = getIntent().getData().getPath();
			lowerUrl = getIntent().getData().getPath().toLowerCase();
		}
		if(!TextUtils.isEmpty(this.realPath2)){
			// The extension keeps its leading dot and is lower-cased. For example, "/a/b.TXT"
			// gives ".txt". A path without '.' leaves the extension unchanged.
			int index = this.realPath2.lastIndexOf('.');
			if (index >= 0) {
				if(lowerUrl==null)
					lowerUrl = this.realPath2.toLowerCase();
				extension = lowerUrl.substring(index);
			}
		}
		// Message 5 is sent only after the path and extension are set.
		handler.sendEmptyMessage(5);
		if (td != null) {
			td.enableJump();
		}
	}

	
	private void displayChapterInfo() {
		String text = "";
		int tmpState = jumpState;

		if (!TextUtils.isEmpty(text)) {
			text += "\n";
		}
		String msg = mBundle.getString("returnMsg");
		if (!TextUtils.isEmpty(msg)) {
			text += msg;
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			// Removed after showing, so the message is shown only once.
			mBundle.remove("returnMsg");
		}

		if (td != null) {
			td.setChapterTitle(getChapterTitle());
		}

		DisplayInfoHelper.getInstance().setCurrentChapterName(getChapterTitle());
		DisplayInfoHelper.getInstance().setCurrentBookName(getCurrentBookName());
	}

	private String getChapterTitle() {
		String resultName = mChapterName;
		if (TextUtils.isEmpty(resultName)) {
			resultName = mChapterNameBanner.getChapterName();
		}
		// Strips the file extension, ignoring case, so "Chapter 1.TXT" becomes "Chapter 1". Other
		// extensions are kept.
		if (resultName.lastIndexOf('.') != -1 && (resultName.toLowerCase().endsWith(".txt") || resultName.toLowerCase().endsWith(".zip"))) {
			resultName = resultName.substring(0, resultName.lastIndexOf('.'));
		}
		return Utils.trim(resultName.trim());
	}

	@Override
	protected Position getPosition() {
		// Null until both the TextDraw and the banner exist.
		if (td == null || mChapterNameBanner == null){
			return null;
		}
		// Page-turning mode 0 and mode 1 ask the TextDraw for their own location and index. Any
		// other mode uses the offset and index_draw_begin fields.
		switch (settingContent.getPageturningMode()) {
		case 0:
			return new Position(td.getHeadString(), td.getReadLocation(),mChapterNameBanner.getPercent(), td.getIndex());
		case 1:
			return new Position(td.getHeadString_h(), td.getShowLocation_h(),mChapterNameBanner.getPercent(), td.getIndex_h());
		default:
			return new Position(td.getHeadString(), offset,mChapterNameBanner.getPercent(), index_draw_begin);
		}
	}

	@Override
	protected void handlerMessage(int msgID, Object msgName, Bundle data_handler) {

		switch (msgID) {
		case 4:
			if(msgName ==  null || !isEnable){
				break;
			}
		    
			// A local file at realPath needs no waiting indicator.
			if (!TextUtils.isEmpty(realPath) && new File(realPath).exists()) {
				break;
			}
			// msgName is expected to be an Integer. Type 1 asks for the online chapter-turn wait,
			// and other types show it until the first text is drawn.
			Integer type = (Integer) msgName;
			if (isNeedShowOnlineChapterTurnWait(type) || 
					type != 1 && (td == null || !displayComplete)) {
				showWaiting(false, 0);
			}
			break;
        case MSG_PRELOAD_INITTEXT:
			try {
				preInitText();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_INVALIDATE:
			invalidate();
			break;
		// 搜索结果更新
		case MSG_SEARCH_FOUND:
			long currentOffset = data_handler.getLong("location");
			int currentId = data_handler.getInt("index");
			// A stopped search sets keywords to null, so a result arriving afterwards is dropped.
			if (keywords == null) {
				searching = false;
				return;
			}

			td.setKeywords(keywords);
			td.setOffset(currentOffset, currentId, true, false);
			invalidate();
			td.setWaiting(false);
			searching = false;
			btn_search_start.setEnabled(true);
			break;
		// 搜索结束
		case MSG_SEARCH_NOT_FOUND:
			hideWaiting();
			if (td != null) {
				td.setWaiting(false);
			}
			searching = false;
			btn_search_start.setEnabled(true);
			searchEnd = true;
			if (searchNum != 0) {
				Toast.makeText(getApplicationContext(), R.string.textBrowser_hint_searchEnd, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.noFound, Toast.LENGTH_LONG).show();
			}
			break;
		// 停止搜索
		case MSG_SEARCH_CANCEL:
			if (searching) {
				hideWaiting();
				if (td != null) {
					td.setWaiting(false);
				}
				btn_search_start.setEnabled(true);
				// cancelSearch is called only if at least one match was found.
				if (searchNum > 0) {
					cancelSearch();
				}
				keywords = null;
			}
			break;
		case MSG_INITTEXT:
			try {
				init_text();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only for type 1 while a chapter switch is in progress, or when the page is already
	 * drawn but still waiting with no switch under way.
	 */
	private boolean isNeedShowOnlineChapterTurnWait(Integer msgName) {
		return msgName != null && msgName == 1
				&& td != null && (td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_SWICHING_NEXT
										|| td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_SWICHING_PREV 
										|| displayComplete && td.isWaiting() && td.getChapterSwiterState() == TextDraw.CHAPTER_SWITCH_STATE_NONE);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	private void startSmartSplitChapterService(boolean isForeground, int state) {

		String pasePath;
		// HTML is split from the TextDraw's parsed file, and other types from the raw path. Any
		// mode other than 0 reports the _h location and index.
		if (isType(R.array.fileEndingHTML)) {
			pasePath = td.getPasePath();
		} else {
			pasePath = path;
		}
		Intent intent = new Intent(TextViewerActivity.this, ChapterIdentify.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", pasePath);
		if (mChapterName!=null) {
			bundle.putString("chapterName", mChapterName);
		}
		bundle.putInt("code", TXTReader.regCode(pasePath));
		
		intent.putExtras(bundle);		
		intent.putExtra("filepath", path);
		String bookId = getBookId(getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("markBookId", bookId);
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("chapterName", mChapterName);
		intent.putExtra("read_location", settingContent.getPageturningMode() == 0 ?td.getReadLocation() : td.getShowLocation_h());
		intent.putExtra("percent",  mChapterNameBanner.getPercent());
		intent.putExtra("_index", settingContent.getPageturningMode() == 0 ? td.getIndex() : td.getIndex_h());
		// Request code 989 identifies this result in onActivityResult.
		startActivityForResult(intent, 989);
	}
	
	/**
	 * Returns early unless there is something new to open: either no current path or a live reader
	 * with a non-empty view, and also no preload request for realPath2. The paths are copied into
	 * finals because the background task reads them later, after the fields may have changed.
	 */
	@Override
	protected void initialize(boolean isPreLoad) {
		if ((TextUtils.isEmpty(realPath) || mLineReader != null && !td.getEmptyView())
				&& (TextUtils.isEmpty(realPath2) || !isPreLoad)) {
			return;
		}

		final String bakRealPath = realPath;
		final String bakRealPath2 = realPath2;
		AsyncTask<Void, Void, Boolean> linerTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				if (isPreLoad) {
					// Keeps only the first reader set aside, so repeated preloads still keep the
					// reader from before the first preload. newChapter closes it once the switch
					// is made.
					if (mBakLineReader == null) {
						mBakLineReader = mLineReader;
					}
					mLineReader = new TXTReader(bakRealPath2, 0L);
					// The reader is opened off the UI thread. The text setup is then handed back
					// through the handler: 100016 runs preInitText and 100005 runs init_text.
					if (handler != null)
						handler.sendEmptyMessage(MSG_PRELOAD_INITTEXT);
				} else {
					mLineReader = new TXTReader(bakRealPath, 0L);
					if (handler != null)
						handler.sendEmptyMessage(MSG_INITTEXT);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The result is always true here, so message 1 is sent once for each held
				// messageLock, and the lock is cleared first.
				if (result && messageLock) {
					messageLock = false;
					if (handler != null)
						handler.sendEmptyMessage(1);
				}
			}
		};
		linerTask.execute();
	}
	
	private boolean isEnableSaveState(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		String statePath = bundle.getString("statePath");
		int stateChapterIndex = bundle.getInt("stateChapterIndex", -100);
		String stateChapterName = bundle.getString("stateChapterName");
		// Saved state applies only if its path and chapter name are blank or match, and its
		// chapter index equals chapterIndex exactly. A missing index reads as -100, which fails
		// that check unless chapterIndex is also -100.
		return (TextUtils.isEmpty(statePath) || statePath.equals(getIntent().getStringExtra("absolutePath"))) && 
				(TextUtils.isEmpty(stateChapterName) || stateChapterName.equals(mChapterName)) &&
				(stateChapterIndex == chapterIndex);
	}

	protected boolean init_text() throws Exception {
		long offset;
		int minOffset;
		// The start position comes from the first source present: the one-shot range state
		// (cleared after use so it applies once), then savedBundle, then the launch bundle's
		// "location"/"sectOffset".
		if (tempOutStateOnActivityRange != null && isEnableSaveState(tempOutStateOnActivityRange)) {
			if (tempOutStateOnActivityRange.getBoolean("mNoJumpAdjust",false)) {
				jumpState = 0;
			}
			offset = tempOutStateOnActivityRange.getLong("offset");
			minOffset = tempOutStateOnActivityRange.getInt("index");
			actualOffset = tempOutStateOnActivityRange.getInt("actualoffset", actualOffset);
			tempOutStateOnActivityRange = null;
		}else if (savedBundle != null) {
			offset = savedBundle.getLong("offset");
			minOffset = savedBundle.getInt("index");
			actualOffset = savedBundle.getInt("actualoffset", actualOffset);	
		} else {
			offset = mBundle.getLong("location");
			minOffset = mBundle.getInt("sectOffset");
		}

		isAutoSplitChapter = settingContent.isAutoSplitChapter();
		// 网络书分章节控制
		if (isType(path, R.array.fileEndingWebText) || ratainSaveData != null && ratainSaveData.isFromRetain()) {
			isAutoSplitChapter = false;
		}
		
		if (isType(".chm") || isType(".epub")) {
			isAutoSplitChapter = false;
		}
		// 网络小说不需要自动分章|文件为原生结构文件才自动分章|设置界面设置为自动分章
		if (isAutoSplitChapter && TextUtils.isEmpty(webBookName) && (isType(".txt") || isType(".htm") || isType(".html"))) {
			isAutoSplitChapter = true;
			// 启用自动分章
			startSmartSplitChapter();
		} else {
			isAutoSplitChapter = false;
		}
		// The old TextDraw is cleared and removed before a new one is added, so the layout never
		// holds two.
		if (td != null) {
			td.clear();
			mTextBrowerLayout.removeView(td);
			td = null;
		}
		try {
			mWindowWidth = getResources().getDisplayMetrics().widthPixels;
			mWindowHeight = getResources().getDisplayMetrics().heightPixels;
			td = new TextDraw(this, path, null, null, chapterIndex, mChapterName, getAssistantPath(), mWindowWidth, mWindowHeight);
			
			td.reset(mLineReader, path, bookID, getIntent().getStringExtra("key_primeval_url"), chapterIndex, mChapterName,
					getAssistantPath(), mWindowWidth, mWindowHeight);
			
			addTextDraw();
			
			isViewNeedCache = true;
			// 上报阅读历史
			ROBookChapter chapter = null;
			if (!TextUtils.isEmpty(bookID) && downloadUtil != null
					&& (chapter = downloadUtil.getBookChapterByIndex(chapterIndex)) != null) {
				NetWriter netWriter = new NetWriter();
				netWriter.append("BookId", bookID);
				netWriter.append("ReadGuid", Utils.getAccount());
				netWriter.append("Chapterid", chapter.getChapterId());
				netWriter.append("ChapterName", chapter.getChapterName());
				netWriter.append("ReadTime", System.currentTimeMillis());
				mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0 , netWriter.url(70016), ProtocolData.BaseResponse.class, null,
						null, new OnPullDataListener<ProtocolData.BaseResponse>(){

							@Override
							public void onPulled(int protocolType, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
								// 10000 is taken as success. Any other code, or an error, is only
								// logged and never retried.
								if (data != null && data.resultState != 10000) {
									Log.e("TextViewActivity", "bookID:" + bookID + "update history result:" + data.resultState);
								}
							}

							@Override
							public void onError(int protocolType, int pullType, DataPullover.PullFlag flag) {
								Log.e("TextViewActivity", "bookID:" + bookID + "update history error:" + pullType);								
							}
					
						}, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return false;
		}

		// Jump states override any saved position. -1 opens at offset -1, or at 0 if the jump came
		// from a click. -2 opens at the chapter start.
		if (jumpState == -1) {
			offset = isClickJumper ? 0L : -1L;
			minOffset = 0;
			actualOffset=0;
		} else if (jumpState == -2) {
			offset = 0;
			minOffset = 0;
			actualOffset=0;
		}
		mNoJumpAdjust = true;
		td.openfile(offset,minOffset,actualOffset);
		td.setId(0);
		td.setHistoryHandler(historyHandler);
		td.setDrawFinishHandler(percentHandler);
		td.setToolControlHandler(toolControlHandler);
		td.setinitFinishHandler(initFinishHandler);
		td.setAdjustScrollHandler(adjustScrollHandler);
		td.invalidate();
		findViewById(R.id.jumpi_head).setOnClickListener(jumpClickListener);
		findViewById(R.id.jumpi_end).setOnClickListener(jumpClickListener);
		findViewById(R.id.jumpother_head).setOnClickListener(otherBookClickListener);
		findViewById(R.id.jumpother_end).setOnClickListener(otherBookClickListener);

		jumpLayout_head = findViewById(R.id.hintbar_head);
		jumpLayout_end = findViewById(R.id.hintbar_end);
		if (td != null) {
			td.setWaiting(false);
		}
		isInit = false;
		// The banners are set up before displayChapterInfo, because getChapterTitle falls back to
		// the banner's name.
		initChapterNameBanner();
		initReaderStateBanner();
        displayChapterInfo();
		// In the background only the page bitmaps are prepared. A redraw happens only while the
		// app is on top.
		if (ActivityManager.isTopApplication() && !isListenOnBackground(actualOffset)) {
			invalidate();
		} else if (td != null) {
			td.initPageBitmaps();

		}
		return true;
	}
	
	protected boolean preInitText() throws Exception {
		deleteLocalViewCache();
		
		String nextChapterName = "";
		try {

			if (TextUtils.isEmpty(webBookName)) {
				int tpos = realPath2.lastIndexOf('/');
				nextChapterName = realPath2.substring(tpos + 1).trim();
	
				nextChapterName = Utils.filterROChapterName(nextChapterName);
				// Only the last suffix is cut, and only if the dot is not the first character. "12
				// Title.txt" becomes "12 Title", while ".txt" stays unchanged.
				int pos = nextChapterName.lastIndexOf(".");
				if (pos > 0) {
					nextChapterName = nextChapterName.substring(0, pos);
				}
			} else {
				nextChapterName = chapterName2;
			}

			if (mChapterNameBanner != null) {
				mChapterNameBanner.setChapterName(nextChapterName);
			}
			isViewNeedCache = true;
			// mLineReader here is the reader that initialize just opened on realPath2. The next
			// chapter always opens at offset 0.
			td.setNextChaptLoad(mLineReader, realPath2, getIntent().getStringExtra("key_primeval_url"),chapterIndex2 , nextChapterName);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return false;
		}
		
		int minOffset = 0;
		long offset = 0;
		
		actualOffset = 0;

		mNoJumpAdjust = true;
		td.preLoadOpenfile(offset,minOffset,actualOffset);
		td.setId(0);
		td.setNextChapterTitle(nextChapterName);
		td.drawPreLoadNextBit();
		td.setPreLoadFinish(true);
		if (td.support()) {
			newChapterRoll();
		}


		return true;
	}
	
	

	public boolean newChapter(int index) {
		chapterIndex2 = index;
		chapterIndex = index;
		currentChapterIndex = chapterIndex;
		realPath = realPath2;
		path = realPath2;
		String chaptName = "";
		// 章节名
		if (TextUtils.isEmpty(webBookName)) {
			int tpos = path.lastIndexOf('/');
			mChapterName = path.substring(tpos + 1).trim();
			mChapterName = Utils.filterROChapterName(mChapterName);
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
			String tName = mChapterName;
			// Cuts at the first dot, so "1.2 Title.txt" shows as "1" on the banner.
			int pos = tName.indexOf('.');
			if (pos > 0) {
				tName = tName.substring(0, pos);
			}
			chaptName = tName;
		} else {
			// 在数据库中查询章节名称
			try {
				// The database is asked only when the current name matches chapterName2, ignoring
				// case. A failed lookup keeps the previous name.
				if ((mChapterName).equalsIgnoreCase(chapterName2)) {
					List<DbWebChapter> dbWebChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId,
							chapterIndex, 1);
					if (dbWebChapter != null && dbWebChapter.size() > 0)
						mChapterName = dbWebChapter.get(0).webChp.getName();
				} else {
					mChapterName = chapterName2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
			chaptName = mChapterName;
			DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
		}
		if (mChapterNameBanner != null) {
			mChapterNameBanner.setChapterName(chaptName);
		}

		// The reader set aside during preload is released only after the new chapter has become
		// current.
		if (mBakLineReader != null) {
			mBakLineReader.closefile();
			mBakLineReader = null;
		}

		ROBookChapter chapter = null;
		if (!TextUtils.isEmpty(bookID) && downloadUtil != null
				&& (chapter = downloadUtil.getBookChapterByIndex(chapterIndex)) != null) {
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", bookID);
			netWriter.append("ReadGuid", Utils.getAccount());
			netWriter.append("Chapterid", chapter.getChapterId());
			netWriter.append("ChapterName", chapter.getChapterName());
			netWriter.append("ReadTime", System.currentTimeMillis());
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0 , netWriter.url(70016), ProtocolData.BaseResponse.class, null, null,
					new OnPullDataListener<ProtocolData.BaseResponse>() {

						@Override
						public void onPulled(int protocolType, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
							if (data != null && data.resultState != 10000) {
								Log.e("TextViewActivity", "1-bookID:" + bookID + "update history result:" + data.resultState);
							}
						}

						@Override
						public void onError(int protocolType, int pullType, DataPullover.PullFlag flag) {
							Log.e("TextViewActivity", "1-bookID:" + bookID + "update history error:" + pullType);
						}

					}, true);
		}

		displayChapterInfo();
		td.tmpChgtoNextPage();

		// This is a set, so a chapter read more than once is recorded once.
		mReadChapterIndex.add(chapterIndex);
		invalidate();

		return true;
	}
	
	public void UdNewChapter(int index){
		chapterIndex2 = index;
		chapterIndex = index;
		currentChapterIndex = chapterIndex;
		realPath = realPath2;
		path = realPath2;
		String chaptName = "";
		// 章节名
		if (TextUtils.isEmpty(webBookName)) {
			int tpos = path.lastIndexOf('/');
			mChapterName = path.substring(tpos + 1).trim();
			mChapterName = Utils.filterROChapterName(mChapterName);
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(null, path, chapterIndex, mChapterName);
			String tName = mChapterName;
			int pos = tName.indexOf('.');
			if (pos > 0) {
				tName = tName.substring(0, pos);
			}
			chaptName = tName;
		} else {
			// 在数据库中查询章节名称
			try {
				if ((mChapterName).equalsIgnoreCase(chapterName2)) {
					List<DbWebChapter> dbWebChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId,
							chapterIndex, 1);
					if (dbWebChapter != null && dbWebChapter.size() > 0)
						mChapterName = dbWebChapter.get(0).webChp.getName();
				} else {
					mChapterName = chapterName2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 重置TextDraw的chapterIndex 章节名等对象
			td.setChangeTONextChaptLoad(null, path, chapterIndex, mChapterName);
			chaptName = mChapterName;
			DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
		}
		if (mChapterNameBanner != null) {
			mChapterNameBanner.setChapterName(chaptName);
		}

		displayChapterInfo();
		mReadChapterIndex.add(chapterIndex);
	}

	/**
	 * Rebuilds the top banner. The old one is removed first so only one banner sits in the layout.
	 * The banner is always added hidden.
	 */
	private void initChapterNameBanner() {
		if (mTextBrowerLayout == null)
			return;

		if (mChapterNameBanner != null) {
			mTextBrowerLayout.removeView(mChapterNameBanner);
			mChapterNameBanner = null;
		}

		Pad pad = StateBarHelper.createStatePanelPad();

		mChapterNameBanner = new StatePanelView(this);
		mChapterNameBanner.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		mChapterNameBanner.setColor(SettingContent.getInstance().getTextColor());
		mChapterNameBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
		mChapterNameBanner.setOnTouchListener(stateBarTouchListener);
	
		// The name comes from the archive file name, the online read or listen path, the web book
		// chapter name, or else the last path segment, in that order.
		if(isType(".zip") || isType(".rar")){
			// Keeps only the text after the last '/', e.g. "/books/abc.zip" gives "abc.zip" before
			// cutExtension.
			mChapterNameBanner.setChapterName(Utils.cutExtension(realPath.substring(realPath.lastIndexOf('/') + 1)));
		}else{
			// Missing extras or a null path are caught, so the banner is still added, just without
			// a name.
			try{
				if (getIntent().getExtras().getString("key_primeval_url") != null
						&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline")
							|| getIntent().getExtras().getString("key_primeval_url")
								.contains("ndaction:listenonline"))) {
	
					String apath = path.substring(path.lastIndexOf('/') + 1);
					apath = Utils.filterROChapterName(apath.trim());
					mChapterNameBanner.setChapterName(Utils.cutExtension(apath));
				} else {
					try{
						if (!TextUtils.isEmpty(webBookName)) {
							mChapterNameBanner.setChapterName(mChapterName);
						} else {
							mChapterNameBanner.setChapterName(Utils.cutExtension(path.substring(path.lastIndexOf('/') + 1)));
						}
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTextBrowerLayout.addView(mChapterNameBanner, params);
		mChapterNameBanner.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the bottom banner and carries the battery value over from the previous instance. On
	 * first creation it starts at 0.
	 */
	private void initReaderStateBanner() {
		if (mTextBrowerLayout == null)
			return;

		float battery = 0;

		if (mReaderStateBanner != null) {
			battery = mReaderStateBanner.getBattery();
			mTextBrowerLayout.removeView(mReaderStateBanner);
			mReaderStateBanner = null;
		}

		Pad pad = StateBarHelper.createStateBannerPad();

		mReaderStateBanner = new StateBannerView(this);
		mReaderStateBanner.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		mReaderStateBanner.setColor(SettingContent.getInstance().getTextColor());
		mReaderStateBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
		mReaderStateBanner.setBattery(battery);
		DisplayInfoHelper.getInstance().setBattery(battery);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTextBrowerLayout.addView(mReaderStateBanner, params);

		// Shown only in page-turning mode 0 with detail control enabled. The same rule is
		// reapplied in reInitStateBar.
		boolean showDetailState = false;
		if (SettingContent.getInstance().getPageturningMode() == 0
				&& SettingContent.getInstance().isReadDetailControl()) {
			showDetailState = true;
		}

		mReaderStateBanner.setVisibility(showDetailState ? View.VISIBLE : View.GONE);
	}

	private void reInitStateBar() {
		if (mReaderStateBanner != null) {
			boolean showDetailState = false;
			if (SettingContent.getInstance().getPageturningMode() == 0
					&& SettingContent.getInstance().isReadDetailControl()) {
				showDetailState = true;
			}

			mReaderStateBanner.setVisibility(showDetailState ? View.VISIBLE : View.GONE);
		}
		
		// In page-turning mode 1 the text view is redrawn instead.
		if(SettingContent.getInstance().getPageturningMode() == 1 && td != null){
			td.invalidate();
		}
	}

	private void initView() {
		frame = (FrameLayout) findViewById(R.id.main);
		tool = findViewById(R.id.tool);
		tool_top = findViewById(R.id.tool_top);
		btn_Forward = (Button) findViewById(R.id.button_forware);
		btn_Backward = (Button) findViewById(R.id.button_backwark);
		btn_Forward.setOnClickListener(btnSkipOnClickListener);
		btn_Backward.setOnClickListener(btnSkipOnClickListener);
		
		View btnRightChat = findViewById(R.id.btn_right_chat);
		btnRightChat.setOnClickListener(OnChatClickListener);
		
		button_revoke = (Button) findViewById(R.id.button_revoke);
		button_revoke.setOnClickListener(btnBackwardOnClickListener);

		findViewById(R.id.ib_webbook_toorg).setOnClickListener(OnToToWebBookOrgClickListener);

		textViewerMenuUsher = new TextViewerMenuUsher(this);
		findViewById(R.id.btn_left).setOnClickListener(leftSideBarListener);
		updateDayOrNightBg();
	}

	/**
	 * The revoke button is enabled only when a previous jump state exists. Its selected flag is
	 * always the inverse.
	 */
	private void setJumpStateVisible() {
		if (td == null || td.getStateList() == null) {
			return;
		}
		BookExcursionStateList stateList = td.getStateList();
		if (button_revoke != null) {
			boolean hasPreState = stateList.hasPreState();
			button_revoke.setEnabled(hasPreState);
			button_revoke.setSelected(!hasPreState);
		}
	}

	private void initMenu() {
		seekbar = (SeekBar) findViewById(R.id.seek);
		findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);
		jumpPanel = findViewById(R.id.jump_panel);
		tv_percent = (TextView) findViewById(R.id.tv_percent);

		jumpPanel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;// 拦截跳转面板区域内的触摸，不传递到下层
			}
		});
		tv_percent.setText(thumbOffset + "%");

		tv_percent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.changdu_jump_percent, null);
				jumpPercent = (EditText) view.findViewById(R.id.input_percent);
				String s = tv_percent.getText().toString();
				// Drops the last character, the '%' appended above, so "37.5%" gives the hint
				// "37.5". This needs non-empty text.
				jumpPercent.setHint(s.substring(0, s.length() - 1));
				jumpPercent.setHintTextColor(getResources().getColor(R.color.alpha_gray));
				jumpPercent.setSelection(0);
				if (jumpPercent.getText() instanceof Spannable) {
					// Puts the cursor at the end of whatever text the field holds.
					Selection.setSelection(jumpPercent.getText(), jumpPercent.getText().toString().length());
				}

				jumpPercent.addTextChangedListener(percentWatcher);
				// Editor actions only hide the keyboard. The jump itself happens through the
				// dialog's confirm button.
				jumpPercent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						switch (actionId) {
						case EditorInfo.IME_ACTION_NEXT:
						case EditorInfo.IME_ACTION_DONE:
						case EditorInfo.IME_NULL:
						case EditorInfo.IME_ACTION_GO:
							Utils.hiddenKeyboard(jumpPercent);
							return true;
						default:
							return false;
						}
					}
				});

				final DialogViewUtil d = new DialogViewUtil(TextViewerActivity.this, R.string.jump, view, R.string.changdu_cancel, R.string.common_btn_confirm);
				d.setClicklistener(new DialogViewUtil.ClickListenerInterface() {

					@Override
					public void doButton1(int dialogId) {
						Utils.hiddenKeyboard(jumpPercent);
						d.dismiss();
					}

					@Override
					public void doButton2(int dialogId) {
						onJumpDialogClickListener.onClick(d, 0);
					}
				});
				jumpAD = d;
				jumpAD.show();
				Utils.showKeyboard(jumpPercent, 300L);
			}
		});

		// Progress is kept in tenths of a percent: thumbOffset 37.46 gives round(374.6) = 375.
		seekbar.setProgress(Math.round(thumbOffset * 10));
		seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
		ViewHelper.reviseSeekBarThumbPressed(seekbar, seekBarChangeListener);

		search_panel = findViewById(R.id.search_panel);
		btn_search_start = (Button) findViewById(R.id.search_start_button);
		btn_search_start.setOnClickListener(searchButtonListener);
		keyword_text = (EditText) findViewById(R.id.keyword_text);
		if (AdaptConfig.getInstance().isChinaMobileMM()) {
			keyword_text.addTextChangedListener(new SuperTextWatcher(keyword_text, 100));
		}
		keyword_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus on the keyword box flags a keyword request on the text view.
				if (hasFocus) {
					if (td != null)
						td.setKeywordRequest(true);
				}
			}
		});

		findViewById(R.id.top_title_back).setOnClickListener(onClickBackListener);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_anim);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_show_anim);
		hideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_left_anim);
		showLeftAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_show_left_anim);

		// All six animations are forced to 200 ms, overriding whatever the resources declare.
		hideAnim.setDuration(200);
		showAnim.setDuration(200);
		hideLeftAnim.setDuration(200);
		showLeftAnim.setDuration(200);

		showRightAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_show_right_anim);
		hideRightAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_right_anim);
		showRightAnim.setDuration(200);
		hideRightAnim.setDuration(200);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true; // 返回true才能监听到音量键
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is locked the menu key is swallowed before anything else sees it.
		if (keyCode == KeyEvent.KEYCODE_MENU && menulock) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {// 不处理耳机键
			return false;
		}
		// The player UI controller gets the first chance at every other key.
		if (bookPlayUiController != null && bookPlayUiController.onKeyDown(keyCode, event)) 
			return true;
		
		// Any non-volume key during auto play, before display completes, stops auto play. The key
		// still goes on to the checks below.
		if(keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && !displayComplete && autoPlayBookState != 0){
			Toast.makeText(getApplicationContext(), R.string.display_end_listening, Toast.LENGTH_SHORT).show();
			autoPlayBookState = 0;
			mNeedPlay = false;
		}
		
		// While waiting, every key is consumed. During a search it also posts 100004 to the
		// handler.
		if (isWaiting()) {
			if (searching) {
				handler.sendEmptyMessage(MSG_SEARCH_CANCEL);
			}
			return true;
		}
		// Until initialisation finishes, all keys are swallowed.
		if (isInit) {
			return true;
		}

		// With a jump prompt showing, only the matching direction key triggers the jump and is
		// consumed. Any other key just hides the prompt and carries on.
		if (jumpLayout_head.getVisibility() == View.VISIBLE) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_DPAD_UP:
				View viewH = findViewById(R.id.jumpi_head);
				if (viewH != null) {
					viewH.performClick();
				}
				hideHeadJump();
				return true;

			default:
				hideHeadJump();
				break;
			}
		} else if (jumpLayout_end.getVisibility() == View.VISIBLE) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				View viewE = findViewById(R.id.jumpi_end);
				if (viewE != null) {
					viewE.performClick();
				}
				hideEndJump();
				return true;

			default:
				hideEndJump();
				break;
			}
		} else if ((isScroll || isAutoRolling) && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			stopScroll(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			if (layout_endRecommend != null && layout_endRecommend.getVisibility() == View.VISIBLE) {
				hideEndRecommend();
				return true;
			}

			if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
				return true;
			}
			
			// Hiding the brightness panel does not consume the key. The note and panel checks
			// below still run.
			if(brightnessRegulator != null && brightnessRegulator.isBrightnessShow()){
				brightnessRegulator.hideBrightnessPanel();
			}else if (noteEditWindow !=null && noteEditWindow.isShowing()) {
				noteEditWindow.dismiss();
				td.setPopWndShowing(false);
				return true;
			}
			
			if (noteAddWindow !=null && noteAddWindow.isShowing()) {
				noteAddWindow.dismiss();
				td.setNoting(false);
				td.clearTempNote();
				td.redrawCurPage();
				td.invalidate();
				return true;
			}

			// At most one panel is closed per press. The first menu opens only when nothing else
			// is visible.
			if (tool.getVisibility() == View.VISIBLE || tool_top.getVisibility() == View.VISIBLE) {
				hideFirstMenu();
			} else if (isSearchPanelShow()) {
				hideSearchPanel();
			} else if (jumpPanel.getVisibility() == View.VISIBLE) {
				hideSeekBar();
			} else if (settingPanel.getVisibility() == View.VISIBLE) {
				hideSettingPanel();
			} else if (findViewById(R.id.LinearLayoutListener) != null
					&& findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
				hideListenSetting();
			} else {
				showFirstMenu();
			}
			return true;

		}

		// In listen mode, volume keys go to the system so they still change the volume.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && td != null && td.isPlayBookMode()) { // 听书模式下音量键交给系统处理
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!SettingContent.getInstance().isTurnBySoundKey()) {
				return false; // 如果未开启音量键翻页，则用于调节音量
			}

			// Paging is suppressed until display completes, while waiting, or while a play is
			// pending. The key is still consumed.
			if ((td != null && td.isPlayBookMode()) || !displayComplete || isWaiting() || mNeedPlay) {
				return true;
			}

			if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
				return true;
			}

			if (noteEditWindow != null && noteEditWindow.isShowing()) {
				noteEditWindow.dismiss();
				td.setPopWndShowing(false);
				return true;
			}

			if (noteAddWindow != null && noteAddWindow.isShowing()) {
				noteAddWindow.dismiss();
				td.setNoting(false);
				td.clearTempNote();
				td.redrawCurPage();
				td.invalidate();
				return true;
			}

			// With the toolbar visible, volume keys are passed to the default handling rather than
			// turning pages.
			if (tool.getVisibility() == View.VISIBLE) {
				return super.onKeyDown(keyCode, event);
			}

			try {
				long currentTime = System.currentTimeMillis();

				// Keys closer than 200 ms apart are ignored, and only an accepted press moves the
				// timestamp. Presses at 1000, 1150 and 1250 ms turn pages at 1000 and 1250 only.
				if ((currentTime - lastKeyPagging) > 200) {
					lastKeyPagging = currentTime;

					if (settingContent.getPageturningMode() == 0) {
						td.prevPage();
					} else {
						// In the other page-turning modes, paging back is skipped when
						// td.support() is true.
						if (!td.support()) {
							td.prePageLR();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (!SettingContent.getInstance().isTurnBySoundKey()) {
				return false; // 如果未开启音量键翻页，则用于调节音量
			}

			if ((td != null && td.isPlayBookMode()) || !displayComplete || isWaiting() || mNeedPlay) {
				return true;
			}

			if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
				return true;
			}

			if (noteEditWindow !=null && noteEditWindow.isShowing()) {
				noteEditWindow.dismiss();
				td.setPopWndShowing(false);
				return true;
			}

			if (noteAddWindow != null && noteAddWindow.isShowing()) {
				noteAddWindow.dismiss();
				td.setNoting(false);
				td.clearTempNote();
				td.redrawCurPage();
				td.invalidate();
				return true;
			}

			if (tool.getVisibility() == View.VISIBLE) {
				return super.onKeyDown(keyCode, event);
			}

			try {
				long currentTime = System.currentTimeMillis();

				if ((currentTime - lastKeyPagging) > 200) {
					lastKeyPagging = currentTime;

					if (settingContent.getPageturningMode() == 0) {
						td.nextPage();
					} else {
						// Forward paging is skipped while a rolling animation is showing.
						if (!td.isRollingShow())
							td.nextPageLR(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && tool.getVisibility() != View.VISIBLE) {
			// Arrow-key paging clears the jump history first.
			td.getStateList().clear();
			if (settingContent.getPageturningMode() == 0) {
				td.nextPage();
			} else {
				td.nextPageLR(false); // 箭头键翻前后左右页
			}
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && tool.getVisibility() != View.VISIBLE) {
			td.getStateList().clear();
			try {
				if (settingContent.getPageturningMode() == 0) {
					td.prevPage();
				} else {
					td.prePageLR();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The do/while(false) lets each layer break out after handling one thing. BACK is
			// always consumed.
			do {
				if (layout_endRecommend != null && layout_endRecommend.getVisibility() == View.VISIBLE) {
					hideEndRecommend();
					break;
				}

				if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
					break;
				}

				if (noteEditWindow !=null && noteEditWindow.isShowing()) {
					noteEditWindow.dismiss();
					td.setPopWndShowing(false);
					break;
				}

				if (noteAddWindow !=null && noteAddWindow.isShowing()) {
					noteAddWindow.dismiss();
					td.setNoting(false);
					td.clearTempNote();
					td.redrawCurPage();
					td.invalidate();
					break;
				}

				if(brightnessRegulator != null && brightnessRegulator.isBrightnessShow()){
					brightnessRegulator.hideBrightnessPanel();
					break;
				}
				
				if (tool.getVisibility() == View.VISIBLE) {
					hideFirstMenu();
				} else if (isSearchPanelShow()) {
					hideSearchPanel();
				} else if (jumpPanel.getVisibility() == View.VISIBLE) {
					hideSeekBar();
				} else if (settingPanel.getVisibility() == View.VISIBLE) {
					hideSettingPanel();
				} else if (findViewById(R.id.LinearLayoutListener) != null
						&& findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
					hideListenSetting();
				} else {
					// A chapter still loading blocks the exit and shows dialog 460 instead.
					if (ChapterMenuUserHelper.isChapterLoading()) {
						showDialog(DIALOG_ID_HINT_EXIT);// 等待加载完毕后再执行返回书架动作
					} else if (canClickBack(800L)) {
						// On this model a window flag is added and the exit is posted 50 ms later
						// rather than run at once.
						if (Build.MODEL.equals("HTC One X")) {
							getWindow().addFlags(2048);
							exithHandler.sendEmptyMessageDelayed(0, 50);
						} else {
							exitTextViewer();
						}
					}
					break;
				}
			} while (false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void exitTextViewer() {
		// The exit dialog shows only on the first such read, when a positive shelf chapter count
		// exists, the current chapter is below it, and the tip is still enabled. Otherwise the
		// viewer exits directly.
		if (getIsFirstNdl() && Utils.chapterCntAddToShelf > 0 && chapterIndex < Utils.chapterCntAddToShelf && needShowExitTip) {
			showDialog(DIALOG_ID_EXIT_TIP);
		} else {
			exitTextViewerOrigin();
		}
	}

	// 读取并清除该书的"新在线书"标记，书号优先取自章节地址
	private boolean getIsFirstNdl() {
		boolean result = false;
		String bookid ="";
		if (!TextUtils.isEmpty(chapterURL)) {
				NdAction.Entity entity = NdAction.Entity.parse(chapterURL);
				// If the URL is not an NdAction, it is scanned as is. The "bookid=" prefix is
				// matched case-insensitively, but the value keeps its case. Only the first match
				// is used.
				String url = entity == null ? chapterURL : entity.getUrl();
				String[] array = url.split("&");
				for (int i = 0; i < array.length; i++){
					if (array[i].toLowerCase().startsWith("bookid=")){
						bookid = array[i].substring("bookid=".length());
						break;
					}
				}
		}
		
		// Falls back to the bookID field when chapterURL is empty or has no bookid parameter.
		if (TextUtils.isEmpty(bookid)) bookid = bookID;
		
		if (!TextUtils.isEmpty(bookid)) {
			SharedPreferences config = getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
			result = config.getBoolean(bookid, false);
			// This is a one-shot flag. The key is reset to false only if it already exists, so
			// books that were never flagged get no entry.
			if (config.contains(bookid)) {
				SharedPreferences.Editor edit = ApplicationInit.baseContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE).edit();
				edit.putBoolean(bookid, false);
				edit.commit();
			}
		} else {
			Log.e("getIsFirstNdl", "bookid = null");
		}
		return result;
	}

	private void exitTextViewerOrigin() {
		// Clears the saved state and releases the EPUB parser before finishing, then stops chapter
		// downloads if a downloader instance exists.
		tempOutState = null;
		EpubParser.releaseEpubParser();
		finish();
		ChapterDownloadUtil cdutil = ChapterDownloadUtil.getInstance(TextViewerActivity.this);
		if (cdutil!=null) 
			cdutil.stopDownload();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private int getTxtSizeFormFloat(float progress) {
		int textSize = Math.round(progress);
		// Clamps the size to the range 12..60. For example, 61.4 gives 60 and 11.5 rounds to 12.
		textSize = textSize > 60 ? 60 : textSize;
		textSize = textSize < 12 ? 12 : textSize;
		return textSize;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the menu is locked, every touch is consumed before any view sees it.
		if (menulock) {
			return true;
		}
		if (bookPlayUiController != null
				&& bookPlayUiController.setTdNeedHideListenSetting(ev)) {
			return true;
		}
		// The result of super is ignored. Whenever the events below are not consumed, this method
		// reports false.
		super.dispatchTouchEvent(ev);

		// 若等待窗已显示，不予setAction
		if (isWaiting())
			return true;

		// 在分页拖动/滚动/点击分页时不执行其他操作
		if (td == null
				|| (td.isPaging() || td.isFling() || td
						.isTurnMove()))
			return false;

		// Masking strips the pointer index bits, so the action is compared without them. When a
		// gesture ends, the read-setting-change flag is reset.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			settingContent.setReadSettingChange(false);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// Trackball events are ignored while td is paging.
		if (td != null && !td.isPaging())
			return td.onTrackballEvent(ev);
		return false;
	}

	private void jumpToOnlineBookCatalog() {
		checkBookId();
		java.util.Set<String> paymentInfo = PaymentInfo.getBookPayInfo(bookID);
		if (paymentInfo == null) {
			// Without payment info for the book, the catalog is opened under the waiting dialog.
			// Exceptions there are only printed.
			showWaiting(new Runnable() {

				public void run() {
					try {
						turnOnlineChapterList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			turnOnlineChapterList();
		}
	}

	private void showFirstMenu() {
		if(menulock){
			return;
		}
		// The menu opens only after td has finished initialising, with no pending auto-scroll
		// message 0, and only when getPlayState() returns 3. Otherwise, while reading aloud, the
		// listen settings are shown instead.
		if (td != null && !td.isInitFinish()) {
			return;
		} else if (autoScrollHandler.hasMessages(0)) {
			return;
		} else if (getPlayState() != 3) {
			if (isReading) {
				showListenSetting(true);
			}
			return;
		}

		View leftView = findViewById(R.id.btn_left);
		if (leftView != null) {
			leftView.setVisibility(View.VISIBLE);
			if (showRightAnim != null)
				leftView.startAnimation(showRightAnim);
		}
		View viewWebToOrg = findViewById(R.id.ib_webbook_toorg);
		if (viewWebToOrg != null && !TextUtils.isEmpty(webBookName)) {
			viewWebToOrg.setVisibility(View.VISIBLE);
			if (showLeftAnim != null)
				viewWebToOrg.startAnimation(showLeftAnim);
		}

		findViewById(R.id.txt_content).setOnClickListener(onCatalogClickListener); 
		findViewById(R.id.txt_bookmark).setOnClickListener(onBookmarkOnClickListener);
		if (!TextUtils.isEmpty(getNdactionURL()) && !Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
			findViewById(R.id.txt_download).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.txt_download).setVisibility(View.GONE);
		}
		findViewById(R.id.txt_download).setOnClickListener(onLoadClickListener);
		
		tool_top.setOnClickListener(toolTopClickListener);

		String bookName = mChapterNameBanner.getChapterName();
		if(SystemConst.ISTRADITIONAL && conver!=null){
			bookName = conver.convertToTraditional(bookName);
		}
		((TextView)tool_top.findViewById(R.id.name_label)).setText(bookName);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideFirstMenu(false);
				if (ChapterMenuUserHelper.isChapterLoading()) {
					// While chapters are still loading, dialog 460 is shown instead of exiting.
					showDialog(DIALOG_ID_HINT_EXIT);
				} else {
					exitTextViewer();
				}
			}
		});

		tool.setVisibility(View.VISIBLE);
		tool.startAnimation(showAnim);
		
		if (isBookMarkLocation()) {
			showBookMarkIcon();
		} else {
			hideBookMarkIcon();
		}
		
		td.setMenuShow(true);
		if (stateBarTrusteer != null){
			stateBarTrusteer.showBar(settingContent.isScreenControl());
		}
		
		//初始化底部菜单的向导
		if(getBottomMenuWizardshow()){
			//向导界面的底部菜单
			WizardHelper.showWizard(this, WizardHelper.Wizard.menu_reader, 0);
			// Clears the flag so the bottom-menu wizard is shown only once.
			setBottomMenuWizardshow(false);
		}
	}

	private void hideFirstMenu() {
		hideFirstMenu(true);
	}

	private void hideFirstMenu(boolean isAnimal) {
		View menuLeft = findViewById(R.id.btn_left);
		if (menuLeft != null) {
			menuLeft.setVisibility(View.GONE);
			if (isAnimal && hideRightAnim != null)
				menuLeft.startAnimation(hideRightAnim);
		}
		View viewWebToOrg = findViewById(R.id.ib_webbook_toorg);
		if (viewWebToOrg != null && !TextUtils.isEmpty(webBookName)) {
			viewWebToOrg.setVisibility(View.GONE);
			if (isAnimal && hideLeftAnim != null)
				viewWebToOrg.startAnimation(hideLeftAnim);
		}
		tool.clearFocus();

		// Listeners are detached on hide and reattached by showFirstMenu each time it opens.
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null); 
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		findViewById(R.id.txt_download).setOnClickListener(null);
		frame.requestLayout();

		tool.setVisibility(View.INVISIBLE);
		if (td != null) {
			td.setAction(true);
		}
		if (isAnimal && hideAnim != null)
			tool.startAnimation(hideAnim);

		if (td != null) {
			td.setMenuShow(false);
		}
		
		if (stateBarTrusteer != null) {
			// The status bar is kept when the LinearLayoutListener view is visible.
			boolean isHideState = findViewById(R.id.LinearLayoutListener) != null
					&& findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE ? false
					: true;
			stateBarTrusteer.hideBar(isHideState,settingContent.isScreenControl(),isAnimal);
		}
		
		// textTopMenu is created lazily before its state is checked.
		if(textTopMenu==null){
			initTextTopMenu();
		}
		if(textTopMenu.isMenuShow()){
			textTopMenu.hideMenu(this);
		}
	}

	private void showSearchPanel() {
		if (getPlayState() != 3) {
			return;
		}
		if (btn_search_start != null) {
			btn_search_start.setEnabled(true);
		} else
			return;
		if (search_panel != null) {
			search_panel.setVisibility(View.VISIBLE);
			search_panel.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}

			});
		}
		if (keyword_text != null) {
			keyword_text.requestFocus();
			Utils.showKeyboard(keyword_text);
		}

		if (td != null) {
			td.setSearchPanelShow(true);
		}
	}

	private void hideSearchPanel() {
		search_panel.setVisibility(View.GONE);
		search_panel.setOnTouchListener(null);
		cancelSearch();

		if (td != null) {
			td.setSearchPanelShow(false);
		}
	}

	private void showSeekBar() {

		jumpPanel.setVisibility(View.VISIBLE);
		tv_percent.setVisibility(View.VISIBLE);

		if (textViewerMenuUsher != null) {
			textViewerMenuUsher.skinJumpPanel();
		}

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.changdu_show_anim);
		anim.setDuration(150);
		jumpPanel.startAnimation(anim);

		if (td != null) {
			try {
				switch (settingContent.getPageturningMode()) {
				case 0:
					offset = td.getReadLocation();
					index_draw_begin = td.getIndex();
					break;
				case 1:
					offset = td.getShowLocation_h();
					index_draw_begin = td.getIndex_h();
					break;
				default:
					break;
				}
				// The location values are captured per paging mode: mode 0 uses
				// getReadLocation/getIndex and mode 1 uses the _h getters. Other modes keep the
				// previous values. The percentage is rounded to two decimals and capped at 100.
				thumbOffset = ((float) td.getActualOffset()
						/ (float) mLineReader.getSize()) * 100;
				thumbOffset = Math.round(thumbOffset * 100) / 100f;
				if (thumbOffset > 100) {
					thumbOffset = 100;
				}
				// The seekbar works in tenths of a percent. For example, an actual offset of 12345
				// in a 100000-byte file gives 12.345%, stored as 12.35, so the progress is
				// Math.round(123.5) = 124.
				seekbar.setProgress(Math.round(thumbOffset * 10));
				tv_percent.setText(thumbOffset + "%");
				
				// Undo is enabled only when td has a previous state. The selected state is its
				// inverse.
				button_revoke.setEnabled(td.getStateList().hasPreState());
				button_revoke.setSelected(!td.getStateList().hasPreState());
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideFirstMenu();
			td.setAction(false);
			td.setJumping(true);
		}
	}

	private void hideSeekBar() {
		if (jumpPanel.getVisibility() == View.VISIBLE) {
			jumpPanel.setVisibility(View.INVISIBLE);
			tv_percent.setVisibility(View.INVISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.changdu_hide_anim);
			anim.setDuration(150);
			jumpPanel.startAnimation(anim);
		}
		if (td != null) {
			td.setAction(true);
			td.setJumping(false);
		}
		
		if(hideSeekTimer!=null){
			// A cancelled java.util.Timer cannot schedule again, so a new Timer is needed before
			// the next scheduling.
			hideSeekTimer.cancel();
		}
	}

	private void showSettingPanel() {
		if (settingPanel != null) {
			findViewById(R.id.panel_setting).setVisibility(View.VISIBLE);
			settingPanel.setVisibility(View.VISIBLE);
			if (brightnessRegulator != null) {
				light_seekBar.setProgress(brightnessRegulator.getBrightData());
			}

			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.changdu_show_anim);
			anim.setDuration(300);
			settingPanel.startAnimation(anim);
			hideFirstMenu();
			if (td != null) {
				td.setAction(false);
				td.setSettingPanelShow(true);
			}

			if (td != null && !isInit && td.isInitCompleted()) {
				// Ends any fling first so the location snapshot is stable. These values are what
				// onResume passes to td.openfile when the read settings have changed.
				td.endFling();
				switch (settingContent.getPageturningMode()) {
				case 0:
					offset = td.getReadLocation();
					index_draw_begin = td.getIndex();
					break;
				case 1:
					offset = td.getShowLocation_h();
					index_draw_begin = td.getIndex_h();
					break;
				default:
					break;
				}
				actualOffset = (int) td.getActualOffset();
				isScroll = false;
				// historyFlag suppresses adding a history entry here.
				if(!historyFlag){
					addHistory();
				}
			}
		}
	}

	private void hideSettingPanel() {
		if (settingPanel != null && settingPanel.getVisibility() == View.VISIBLE) {
			findViewById(R.id.panel_setting).setVisibility(View.GONE);
			settingPanel.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_anim);
			anim.setDuration(200);
			settingPanel.startAnimation(anim);

			if (td != null) {
				td.setAction(true);
				td.setSettingPanelShow(false);
			}
		}
		
		if(hideTimer !=null){
			hideTimer.cancel();
		}
	}

	private void addTextDraw() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (td != null) {
			mTextBrowerLayout.addView(td, layoutParams);
			tdHardwareAccelerateProcess();
		}
	}

	private void tdHardwareAccelerateProcess() {
		 // A hardware-accelerated td is forced to a software layer only for paging mode 1 with the
		 // page-turn animation on.
		 if (td != null
				 && SettingContent.getInstance().getPageturningMode() == 1
				 && SettingContent.getInstance().isPageTurningAnimation()
				 && Utils.isViewHardwareAccelerated(td)) {
		 Utils.setLayerType(td, View.LAYER_TYPE_SOFTWARE);
		 }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemConst.mReadTextBak = null;
		SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Records lastVisitPage 3 unless returning from the browser. In that case only a stored
		// value of 2 is reset to 0.
		if (!isFromBrowser) {
			setting.edit().putInt("lastVisitPage", 3).commit();
		} else {
			isFromBrowser = false;
			if (setting.getInt("lastVisitPage", 0) == 2) {
				setting.edit().putInt("lastVisitPage", 0).commit();
			}
		}
		
		initSettingMenu();
		bindSmartSplitChapter();

		if (bookPlayUiController != null
				&& bookPlayUiController.onResume()) {
			td.setListenSettingShow(true);
		}
		updateStateBar();
		reInitStateBar();
		updateDayOrNightBg();
		if (tool.getVisibility() == View.VISIBLE) {
			hideFirstMenu(false);
		}

		// isCurrentActi is reset on every resume, so it protects the open settings panel for one
		// resume only.
		if (!isCurrentActi) {
			if (settingPanel != null && settingPanel.getVisibility() == View.VISIBLE) {
				hideSettingPanel();
				resetLoadData();
			}
		}
		isCurrentActi = false;

		if (jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE)
			hideSeekBar();

		if (!isListenScreen) {
			if (settingContent.getRead_screen_set() == 2) {
				Configuration c = getResources().getConfiguration();
				if (c.orientation == Configuration.ORIENTATION_PORTRAIT
						&& screen_set == 1
						|| c.orientation == Configuration.ORIENTATION_LANDSCAPE
						&& screen_set == 0) {
					screen_set = 2;
					setScreen(2);
					// The orientation does not match the stored screen_set, so setScreen(2) is
					// applied and the rest of onResume is skipped. When it already matches,
					// screen_set is still set to 2 and the resume continues.
					return;
				} else {
					screen_set = 2;
					setScreen(2);
				}
			} else if (screen_set != settingContent.getRead_screen_set()) {
				// Applies the saved orientation and skips the rest of this resume.
				setScreen(settingContent.getRead_screen_set());
				return;
			}
		}

		if (!isInit) {
			if (settingContent.isReadSettingChange()) {

				try {
					PageTurnHelper.getCoverLayer(true);
					if (mChapterNameBanner != null)
						mChapterNameBanner.bringToFront();
					if (mReaderStateBanner != null)
						mReaderStateBanner.bringToFront();

					TXTtypeset.clearTypeset();
					setTextBrowseViewBackground();
					// Reopens the book at the position captured when the settings panel was shown
					// (offset, index_draw_begin, actualOffset), so a typeset change keeps the
					// reader in place. Any exception is swallowed, so the change flag below is
					// still cleared and td still redrawn.
					td.openfile(offset, index_draw_begin, actualOffset);
					td.clearTypeset();
					
					td.clearCachedBitmap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mChapterNameBanner != null) {
					mChapterNameBanner.setColor(SettingContent.getInstance().getTextColor());
				}
				if (mReaderStateBanner != null) {
					mReaderStateBanner.setColor(SettingContent.getInstance().getTextColor());
				}
				System.gc();
				settingContent.setReadSettingChange(false);
				td.invalidate();
				
				td.setWaiting(false);
			} else if (td == null) {
				// td does not exist yet, so handler message 1 is sent instead of a redraw.
				handler.sendEmptyMessage(1);
			} else if (mBitmapOperationCount != 0
					&& mBitmapOperationCount != BitmapPool.getPool()
							.getOperationCount()) {
				mBitmapOperationCount = BitmapPool.getPool()
						.getOperationCount();
				if (mActivityResult) {
					mActivityResult = false;
				} else {
					try {
						td.redraw();
						invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		try{
			initMenu();
		}catch (NullPointerException e){
			e.printStackTrace();
		}

		if (mIsNeedUpdateBookMark && !td.isPercentInvalidate()) {
			if (!isBookMarkLocation()) {
				if (tool_top != null) {
					hideBookMarkIcon();
				}
			}
		}

		// The flag is cleared at the end, so the overlays are dismissed and the listen button is
		// clicked once per request.
		if (EyestrainHelper.isEyestrainGoto()) {
			
			if(td != null && td.isNoting()){
				td.cancelNote();
				td.cancelKeywords();
			}
			
			if (noteAddWindow != null && noteAddWindow.isShowing()) {
				noteAddWindow.dismiss();
			}
			if (jumpAD != null && jumpAD.isShowing()) {
				Utils.hiddenKeyboard(jumpPercent);
				jumpAD.dismiss();
			}
			if (jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE) {
				jumpPanel.setVisibility(View.GONE);
			}
			if (brightnessRegulator != null
					&& brightnessRegulator.isBrightnessShow()) {
				brightnessRegulator.hideBrightnessPanel();
			}
			if (btn_listen != null) {
				btn_listen.performClick();
			}
			EyestrainHelper.setEyestrainGoto(false);
		}

		if (mActivityResult) {
			mActivityResult = false;
		}
		
		// If td is still initialising, handler message 4 is sent.
		if(td != null && !td.isInitFinish()){
			handler.sendEmptyMessage(4);
		}
		
		loadCompelte();
	}

	public void updateStateBar() {
		// 全屏
		if (settingContent.isScreenControl()) {
			android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// The window flags are written only when the fullscreen state actually differs from
			// the setting.
			if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
			}
			findViewById(R.id.textbrowseview).setPadding(0, 0, 0, 0);
		} 
		else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			int statusbarPaddingTop = SmartBarUtils.getNavigationBarPaddingTop(this);
			// Outside fullscreen, the reading view is padded at the top by the value from
			// SmartBarUtils.
			findViewById(R.id.textbrowseview).setPadding(0, statusbarPaddingTop, 0, 0);
		}
	}

    /** 关屏 事件监听 */
    private class ScreenChangeIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Of the registered actions, only screen-off causes any work here.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }
        }
    }

    /**
     * The same receiver instance is reused across calls. A failure to register is only logged.
     */
    private void registerScreenChangeIntentReceiver() {
        try {
            if (screenChangeIntentReceiver == null) {
                screenChangeIntentReceiver = new ScreenChangeIntentReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.registerReceiver(screenChangeIntentReceiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final void onScreenOff() {
        // 当自动滚屏时处于锁屏状态应停止自动滚动
        if (rollingBooster != null && !isScroll) {
            isAutoRolling = false;
            rollingBooster.stopRolling(false);
            if (tempOutState != null) {
                tempOutState.putBoolean("key_auto_scroll", false);
            }
        }
    }

    private void setTextBrowseViewBackground() {
        // Release comes before init so the background is rebuilt for the current mWindowWidth and
        // mWindowHeight.
        TextDrawBackgroundManager.getInstance().release(this);
        TextDrawBackgroundManager.getInstance().init(this, mWindowWidth, mWindowHeight);
    }

    @Override
    protected void onPause() {

        if (handler != null)
            handler.sendEmptyMessage(MSG_SEARCH_CANCEL);

        if (this.textTopMenu.isMenuShow()) {
            this.textTopMenu.hideMenu(this);
        }

        hideWaiting();

        if (td != null) {
            td.setWaiting(false);
        }
        if (jumpHandler != null) {
            jumpHandler.removeMessages(MSG_JUMP_STATE);
        }

        if (bookPlayUiController != null) {
            bookPlayUiController.hideListenSetting(true);
        }

        stopScroll(false);

        super.onPause();

        if (isPhoneCallIn && bookPlayUiController != null) {
            bookPlayUiController.pausePlay();
        }

        // Positions are captured only after initialisation has completed. Otherwise the values
        // from the previous pause or from the launch bundle are kept.
        if (td != null && !isInit && td.isInitCompleted()) {
            td.endFling();
            // The saved position depends on the page-turning mode. Mode 0 reads the vertical
            // location and index, mode 1 the horizontal ones. Any other mode leaves offset,
            // actualOffset and index_draw_begin unchanged.
            switch (settingContent.getPageturningMode()) {
                case 0:
                    // A visible head page resets all three positions to zero, so reading restarts
                    // at the beginning rather than at an offset inside that page.
                    if (td.isCurrentHasHeadPage()) {
                        offset = 0;
                        actualOffset = 0;
                        index_draw_begin = 0;
                    } else {
                        offset = td.getReadLocation();
                        actualOffset = (int) td.getActualOffset();
                        index_draw_begin = td.getIndex();
                    }

                    break;
                case 1:
                    offset = td.getShowLocation_h();
                    index_draw_begin = td.getIndex_h();
                    actualOffset = (int) td.getActualOffset();
                    break;
            }
            isScroll = false;
            if (historyFlag == false) {
                addHistory();
            }

        }

        // Only when the pause is not caused by a configuration change: a sensor-driven orientation
        // (screen_set 2) is pinned to what the screen shows now. screen_set then becomes 0 for
        // portrait or 1 for landscape, so the reader returns in the same orientation. Any other
        // orientation value leaves screen_set at 2.
        if (getChangingConfigurations() == 0) {
            if (screen_set == 2) {
                int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    screen_set = 0;
                } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    screen_set = 1;
                }
            }
        }
        // The pool's operation count is saved at pause time.
        mBitmapOperationCount = BitmapPool.getPool().getOperationCount();
        if (brightnessRegulator != null)
            brightnessRegulator.pause();

        // 页面暂停的时候发送在线阅读上传书籍请求
        sendReadOneChapter();

        Utils.hiddenKeyboard(keyword_text);
    }

    @Override
    protected void onDestroy() {

        // 获取章节内容（上传用户阅读了书）
        if (TextUtils.isEmpty(bookID) == false && downloadUtil != null) {
            // The upload is made only for the chapter at chapterIndex and skipped when none is
            // found. The link has the form "ndaction:readonline(<url>,<chapter index>)", with the
            // url taken from readUrl.
            ROBookChapter currentBookChapter = downloadUtil.getBookChapterByIndex(chapterIndex);
            if (currentBookChapter != null) {
                BaseCommonStruct commonStruct = new BaseCommonStruct();
                commonStruct.obj1 = this;
                NdAction.Entity entity = NdAction.Entity.parse(readUrl);
                commonStruct.obj2 = new UploadInfo(bookID, currentBookChapter.getChapterId(), currentBookChapter.getChapterName(), "ndaction:readonline(" + entity.getUrl() + "," + currentBookChapter.getChapterIndex() + ")");
                commonStruct.iPara = -1;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, commonStruct);
            }
        }

        ApplicationInit.isReadBook = false;

        SystemConst.mReadTextBak = null;

        try {
            // lastVisitPage is reset to 0 with a synchronous commit. Unregistering shares this try
            // block, so a failure there is only logged.
            SharedPreferences sp = this.getSharedPreferences("setting", MODE_PRIVATE);
            Editor e = sp.edit();
            e.putInt("lastVisitPage", 0);
            e.commit();

            if (screenChangeIntentReceiver != null) {
                this.unregisterReceiver(screenChangeIntentReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        unRegisterEarphoneChangePlugReceiver();
        // 解绑智能分章
        unbindSmartSplitService();
        // 清除临时书签
        ApplicationInit.setTempBookNoteBean(null);
        // 结束智能分章进程
        ServiceManager.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);

        if (handler != null) {
            handler.removeMessages(MSG_SEARCH_NOT_FOUND);
        }

        if (initFinishHandler != null) {
            initFinishHandler.removeMessages(0);
        }

        if (bookPlayUiController != null)
            bookPlayUiController.cancelPlay(true, false);

        closeListenNotification();
        if (chapterRewardWindow != null && chapterRewardWindow.isShowing()) {
            chapterRewardWindow.dismiss();
        }
        // The cache is built only when isViewNeedCache is set. Any exception while building or
        // saving it is only logged, so the rest of the teardown still runs. Both branches end by
        // clearing and recycling td and setting it to null.
        if (td != null && isViewNeedCache) {
            try {
                LocalViewCache localViewCache = new LocalViewCache(path, bookID,
                        this.getIntent().getExtras().getString("key_primeval_url"), chapterIndex,
                        getChapterTitle());

                localViewCache.setSerDisplayInfoHelper(new SerDisplayInfoHelper(DisplayInfoHelper.getInstance()));
                // In mode 0 every page currently shown is stored with UD true and its own y
                // offset. In other modes only the current page is stored, with UD false and the
                // head location of the first line of its first paragraph. An empty data list
                // leaves that offset unset.
                if (settingContent.getPageturningMode() == 0) {
                    ArrayList<PageBitmap> currentPageBitmaps = td.getCurrentPages();
                    ArrayList<SerPageDrawHelper> serPageDrawHelpers = new ArrayList<SerPageDrawHelper>(currentPageBitmaps.size());
                    for (PageBitmap pageBitmap : currentPageBitmaps) {
                        SerPageDrawHelper serPageDrawHelper = LocalViewCacheUtils.changeToSerializable(pageBitmap.getPageDrawHelper());
                        serPageDrawHelper.setUD(true);
                        serPageDrawHelper.setHasDrawChapterTitle(pageBitmap.hasDrawChapterTitle());
                        serPageDrawHelper.setyOffset(pageBitmap.getyOffset());

                        serPageDrawHelpers.add(serPageDrawHelper);
                    }
                    localViewCache.setPageDrawHelpers(serPageDrawHelpers);
                } else {
                    PageBitmap currentPageBitmap = td.getCurrentPage();
                    SerPageDrawHelper serPageDrawHelper = LocalViewCacheUtils.changeToSerializable(currentPageBitmap.getPageDrawHelper());
                    serPageDrawHelper.setUD(false);
                    serPageDrawHelper.setHasDrawChapterTitle(currentPageBitmap.hasDrawChapterTitle());
                    LinkedList<TXTParagraph> data = currentPageBitmap.getData();
                    if (data != null && data.size() > 0) {
                        TXTParagraph txtParagraph = data.get(0);
                        int firstLine = txtParagraph.getFirstLine();
                        long yOff = txtParagraph.getlineHeadLocation(firstLine);
                        serPageDrawHelper.setOffset(yOff);
                    }
                    ArrayList<SerPageDrawHelper> serPageDrawHelpers = new ArrayList<SerPageDrawHelper>(1);
                    serPageDrawHelpers.add(serPageDrawHelper);
                    localViewCache.setPageDrawHelpers(serPageDrawHelpers);
                }

                String key;
                // Cache key preference: a book id that is non-empty and not "0", then the web book
                // name, then the file path, each passed through md5AfterLower. The same book
                // therefore lands under the same key every time.
                if (!TextUtils.isEmpty(bookID) && !"0".equals(bookID)) {
                     key = BookShelfUtil.md5AfterLower(bookID);
                } else if (!TextUtils.isEmpty(webBookName)) {
                     key = BookShelfUtil.md5AfterLower(webBookName);
                } else {
                     key = BookShelfUtil.md5AfterLower(path);
                }
                // 缓存显示页到本地
                LocalViewCacheUtils.saveCache(key, localViewCache);
                // 内存中缓存保存
                ApplicationInit.putLocalViewCacheMap(key, localViewCache);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (td != null) {
                td.clear();
                td.recycle();
                td = null;
            }
            searchData = null;

            mChapterNameBanner = null;

            searcher = null;
        } else {
            if (td != null) {
                td.clear();
                td.recycle();
                td = null;
            }
            searchData = null;
            if (mTextBrowerLayout != null)
                mTextBrowerLayout.setBackgroundDrawable(null);
            mChapterNameBanner = null;

            searcher = null;
        }


        if (noteAddWindow != null && noteAddWindow.isShowing()) {
            noteAddWindow.dismiss();
        }
        if (noteContentDialog != null) {
            noteContentDialog.dismiss();
        }

        CHMParser.releaseChmParser();

        if (brightnessRegulator != null)
            brightnessRegulator.release();

        if (stateBarTrusteer != null)
            stateBarTrusteer.release();

        if (bookPlayUiController != null) {
            bookPlayUiController.onDestroy(true);
            bookPlayUiController = null;
        }

        if (jumpPercent != null) {
            Utils.hiddenKeyboard(jumpPercent);
        }


        TextDrawBackgroundManager.getInstance().release(this);

        this.closeTimer();

        if (drawables != null) {
            bitmapRecycle(drawables);
        }
        if (drawablesDayMode != null) {
            bitmapRecycle(drawablesDayMode);
        }
        if (drawablesNightMode != null) {
            bitmapRecycle(drawablesNightMode);
        }
        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }

        if (mDrawablePullover != null) {
            mDrawablePullover.releaseResource();
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }

        if (bReceiver != null) {
            this.unregisterReceiver(bReceiver);
        }

        if (phoneReceiver != null) {
            this.unregisterReceiver(phoneReceiver);
        }

        if (readTimingHandler != null) {
            readTimingHandler.removeMessages(READ_TIME_START);
            readTimingHandler.removeMessages(READ_TIME_CANCEL);
            readTimingHandler = null;
        }

        try {
            Intent keepIntent = new Intent(getBaseContext(), OutKeepService.class);
            stopService(keepIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadUtil != null) {
            downloadUtil.releaseClose();
            downloadUtil = null;
        }

        super.onDestroy();

        if (mLineReader != null) {
            mLineReader.closefile();
            mLineReader = null;
        }

        if (mBakLineReader != null) {
            mBakLineReader.closefile();
            mBakLineReader = null;
        }
        TextDrawBackgroundManager.getInstance().destroy(this);
        System.gc();
    }

    /**
     * 发送数据，记录阅读
     */
    private void sendReadOneChapter() {
        // Nothing is sent without a book id or recorded chapters. mDataPullover is used without a
        // null check, so it must be set before the first pause.
        if (TextUtils.isEmpty(bookID) == false && mReadChapterIndex.size() > 0) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", bookID);

            StringBuffer sb = new StringBuffer();

            // Ids are joined with a trailing comma, e.g. {3, 7} gives "3,7,". HashSet gives no
            // ordering guarantee, so the order of the ids can vary.
            for (Integer index : mReadChapterIndex) {
                sb.append(index.intValue());
                sb.append(",");
            }
            netWriter.append("ChapterIds", sb.toString());
            mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0, netWriter.url(40002), ProtocolData.BaseResponse.class, null, null, new OnPullDataListener<ProtocolData.BaseResponse>() {

                @Override
                public void onPulled(int dataType, ProtocolData.BaseResponse response, DataPullover.PullFlag pullFlag) {
                    if (response != null) {
                        // The recorded chapters are cleared only on result state 10000. Any other
                        // reply, or an error, keeps them, so they are sent again on the next pause
                        // together with newly read chapters.
                        if (response.resultState == 10000) {
                            if (mReadChapterIndex != null) {
                                mReadChapterIndex.clear();
                            }
                        }
                    }
                }

                @Override
                public void onError(int dataType, int errorCode, DataPullover.PullFlag pullFlag) {

                }
            }, true);

        }
    }

    public void pageTurnAnim(int pageIntoAnim, int pageExitAnim) {
        if (td != null) {
            td.releaseAnimBitmap();
        }
        // The animation bitmap is released first in every mode. In mode 0 a right-slide entry
        // becomes a bottom-to-top transition and any other entry becomes top-to-bottom. Other
        // modes stop playback and use no transition.
        if (settingContent.getPageturningMode() == 0) {
            if (pageIntoAnim == R.anim.changdu_in_from_right) {
                this.overridePendingTransition(R.anim.changdu_in_from_bottom, R.anim.changdu_out_to_top);
            } else {
                this.overridePendingTransition(R.anim.changdu_in_from_top, R.anim.changdu_out_to_bottom);
            }
        } else {
            if (bookPlayUiController != null) {
                bookPlayUiController.cancelPlay(true, false);
                bookPlayUiController.stopPlayer();
            }
            this.overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (bookPlayUiController != null) {
            bookPlayUiController.onActivityResult(requestCode, resultCode, data);
        }

        // Request 1654 finishes the activity whatever the result, but the checks below still run.
        if (requestCode == 1654) {
            this.finish();
        }
        if (requestCode == 101) {
            if (td != null) {
                td.setBookNotes(chapterIndex, mChapterName);
                td.redraw();
                invalidate();
            }
        }
        if (requestCode == 232 && resultCode == RESULT_OK) {
            OnlineHanderObject obj = (OnlineHanderObject) data.getExtras().getSerializable("cm_chapter_handerobj");
            if (this.onlineChapterHandler != null && obj != null) {
                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1, obj));
            }
        }
        if (requestCode == BROWSEBM) {
            switch (resultCode) {
                case 0:
                case 3:
                    if (data != null) {
                        final String absolutePath = data.getExtras().getString("absolutePath");
                        String chapterName = data.getExtras().getString("chapterName");
                        mBundle = data.getExtras();
                        // Same file and either no known chapter or the same chapter: jump in place
                        // to the returned location and return without reopening the book.
                        if (path.equals(absolutePath) && td != null && (mChapterName == null || mChapterName.equals(chapterName))) {
                            td.getStateList().clear();
                            long offset = mBundle.getLong("location");
                            int index = mBundle.getInt("sectOffset");
                            handler.sendEmptyMessage(4);
                            if (td != null) {
                                td.setWaiting(true);
                                td.setOffset(offset, index, true, false);
                            }
                            this.invalidate();
                            return;
                        }
                        // Otherwise switch to the returned file and let the handler reload it.
                        path = data.getExtras().getString("absolutePath");
                        mChapterName = data.getExtras().getString("chapterName");
                        // 46 is the character code of '.', so "/sd/Book.TXT" gives the extension
                        // ".txt". A path without a dot keeps the previous extension.
                        int i = path.lastIndexOf(46);
                        if (i >= 0)
                            extension = path.toLowerCase().substring(i);
                        mBundle = data.getExtras();
                        handler.sendEmptyMessage(4);
                        if (td != null)
                            td.setWaiting(true);
                        if (td != null)
                            td.setWaiting(true);
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                case 5:
                case 8:
                case 4:
                case 6:
                case 7:
                    // These result codes hand over to the returned intent and close this reader.
                    startActivity(data);
                    finish();
                    break;
            }

        }

        if (requestCode == 1236 &&
                resultCode == RESULT_OK) {
            onNewStart(null, data);
        }

        if (requestCode == REQUEST_WEBBOOK_CHANGE_FROM && resultCode == RESULT_OK) {
            onNewStart(null, data);
        }

        if (requestCode == 9990 &&
                resultCode == RESULT_OK &&
                data != null) {
            hideFirstMenu();
            startActivity(data);
            finish();
            return;
        }

        // Returns here, so the checks below are never reached for this request code.
        if (requestCode == 1655) {
            if (settingContent.isReadSettingChange()) {
                handler.sendEmptyMessage(4);
                if (td != null) {
                    td.setWaiting(true);
                }
            }
            return;
        }

        // chm文件章节跳转
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                // The chapter index defaults to 0 when the extra is missing. Result -1430 closes
                // the reader instead.
                openChm(data.getIntExtra("chapterIndex", 0), false, 0, 0);
            } else if (resultCode == -1430) {
                this.finish();
            }
            return;
        }
        // epub文件
        if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                openEpub(data.getIntExtra("chapterIndex", 0), false, 0, 0);
            } else if (resultCode == -1430) {
                this.finish();
            }
            return;
        }
        if (requestCode == 5698) {
            handler.sendEmptyMessage(4);
            if (td != null) {
                td.setWaiting(true);
            }
            handler.sendEmptyMessage(1);
            return;
        }

        // With result 45 the new position is applied at once when td exists. Otherwise it is
        // stored in savedBundle, or in mBundle when savedBundle is null. Exceptions from opening
        // are only logged.
        if (requestCode == 989) {
            if (resultCode == 45) {
                Bundle bundle = data.getExtras();
                long offset = bundle.getLong("location");
                int index = bundle.getInt("sectOffset");
                int actualOffset = bundle.getInt("actualOffset");
                this.offset = offset;
                this.index_draw_begin = index;
                try {
                    if (td != null) {
                        mActivityResult = true;
                        td.openfile(offset, index, actualOffset);
                        this.invalidate();
                    } else {
                        if (savedBundle != null) {
                            savedBundle.putLong("offset", offset);
                            savedBundle.putInt("index", index);
                            savedBundle.putInt("actualOffset", actualOffset);
                        } else {
                            mBundle.putLong("location", offset);
                            mBundle.putInt("sectOffset", index);
                            mBundle.putInt("actualOffset", actualOffset);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Result 0 from request 1 or -1 moves to the next or previous online chapter. This happens
        // only when the launch URL is a readonline or listenonline action. Without data there is
        // no auto scroll and the play value is 0.
        if (1 == requestCode && 0 == resultCode) {
            if (getIntent().getExtras().getString("key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") ||
                    getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
                boolean autoScroll = false;
                int autoPlayBook = 0;
                if (data != null) {
                    autoScroll = data.getBooleanExtra("key_auto_scroll", false);
                    autoPlayBook = data.getIntExtra("key_auto_playbook", 0);
                }
                turnOnlineNextPage(autoScroll, autoPlayBook, false, false);
            }
        }

        if (-1 == requestCode && 0 == resultCode) {
            if (getIntent().getExtras().getString("key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") ||
                    getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
                turnOnlinePrePage(false, false);
            }
        }

        if (requestCode == 1237) {
            // This only flags the settings as changed. The reload is triggered later, when a 1655
            // result finds the flag set.
            settingContent.setReadSettingChange(true);
            return;
        }
    }

    @Override
    public boolean onSearchRequested() {

        // Returns true in both cases, so the default search is never started. When the panel is
        // already open, the key press runs the search.
        if (isSearchPanelHide()) {
            hideFirstMenu();
            showSearchPanel();
        } else if (btn_search_start != null) {
            btn_search_start.performClick();
        }

        return true;
    }

    private void updateScrollSpeed() {
        // This only marks the speed as changed; nothing is recomputed here.
        speedUpdated = true;
    }

    /**
     * 翻下一行
     */
    private void rollNextLineLR() {
        // td must be non-null here; there is no check.
        td.nextPageLR(true);
        td.checkLineRollHead();
    }

	/**
	 * 自动滚屏线程
	 */
	private void startAutoScrollUD() {
		new Thread() {
			public void run() {
				if (td != null) {
					offset = (int) td.getNextLineOffset();
				}
				// Outside page-turning mode 1, an offset of -1 means there is no next line. The
				// thread returns before keep-screen-on is turned on.
				if (settingContent.getPageturningMode() != 1
						&& offset == -1) {
					toolControlHandler
							.sendEmptyMessage(END_SHOW);
					return;
				}
				try {
					int moveTime = settingContent.getRollTime();
					int moveBase = 1;
					int mScrollType = settingContent.getRollStyle();
					speedUpdated = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateKeepScreenOn(true);
						}
					});
					while (isScroll) {
						// speedUpdated makes the loop re-read the roll time on its next pass, so
						// speed changes take effect without restarting the thread.
						if (speedUpdated) {
							moveTime = settingContent.getRollTime();
							if (mScrollType == 0) {
								int[] values = getPixelMoldeScrollState(moveTime);
								moveTime = values[1];
								moveBase = values[0];
							} else {
								moveBase = 1;
							}
							speedUpdated = false;
						}
						// Sleeps in 100 ms slices so a stop request or a cleared td is seen within
						// about 100 ms. For example, 250 ms gives two 100 ms slices and then a 50
						// ms remainder.
						int i = moveTime / 100;
						boolean jump = false;
						for (int j = 0; j < i; j++) {
							Thread.sleep(100);
							if (td == null) {
								return;
							}
							if (!isScroll) {
								return;
							}
						}

						if (moveTime % 100 != 0)
							Thread.sleep(moveTime % 100);

						if (td == null) {
							break;
						}

						if (!isScroll) {
							break;
						}

						percentHandler
								.sendEmptyMessage(0);
						switch (mScrollType) {
						// 像素滚屏
						case 0:
							jump = td.skipPels(moveBase);
							break;
						// 行滚屏
						case 1:
							int lineHeights = (int) td
									.getNextLineOffset();
							if (lineHeights != 0) {
								moveBase = lineHeights;
							}
							// A next-line offset of -1 is passed through as moveBase. In that case
							// break only leaves the switch, but jump stays false, so the loop
							// below also stops.
							if (moveBase == -1) {
								toolControlHandler
										.sendEmptyMessage(END_SHOW);
								break;
							}
							/*
							 * 先移动一定距离，增加逼真性。
							 */
							int dist = moveBase * 20 / 45;
							// Short lines still get a visible first step of at least 5 px.
							if (dist < 5) {
								dist = 5;
							}
							/*
							 * 剩下的距离
							 */
							int leftDist = moveBase - dist - moveBase * 20 / 45;
							if (td.move(dist)) {
								Thread.sleep(120);
								if (td.move(moveBase * 20 / 45)) {
									Thread.sleep(100);
									jump = td.skipPels(leftDist);
								}
							}
							break;
						// 覆盖
						case 2:
							jump = td.nextPage();
							Thread.sleep(100);
							break;
						// 左右
						case 3:
							jump = td.nextPageLR(false);
							Thread.sleep(100);
							break;
						default:
							isScroll = false;
							break;
						}
						// The loop ends as soon as a step reports that it could not move further.
						if (!jump) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isAutoRolling = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateKeepScreenOn(false);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 开始滚屏
	 */
	private synchronized void startScroll() {
		if (td != null) {
			td.enableJump();
		}
		// Saves the roll style before page-turning mode 1 forces style 3 (left-right), so the
		// user's choice can be restored later.
		rollTypeLast = settingContent.getRollStyle();
		if (settingContent.getPageturningMode() == 1) {
			settingContent.setRollStyle(3);
		}
		int uRollSpeed = settingContent.getRollSpeed();
		td.setSpeed(uRollSpeed);
		td.setSupport(isSupportLine() ? SettingContent.getInstance().isLine : false);
		// Mode 1 uses rollNextLineLR() only when td reports support. Every other case scrolls with
		// the startAutoScrollUD() thread.
		if (settingContent.getPageturningMode() != 1) {
			startAutoScrollUD();
		} else {
			if (td.support()) {
				rollNextLineLR();
			} else {
				startAutoScrollUD();
			}
		}

	}

	/**
	 * 返回 {每次移动的像素, 每次移动的间隔时间}
	 */
	private int[] getPixelMoldeScrollState(int moveTime) {

		int minTime = mDrawScreenMinTime;
		int maxPixel = mMaxPixel;
		int[] values = new int[] { 0, 0 };
		values[0] = 1;
		double m;
		if (moveTime == 100)
			m = 1;
		else {
			// For moveTime between 0 and 100, pixels rise linearly from 1 to maxPixel and are
			// rounded to the nearest whole number. The Math.min below caps the result at maxPixel.
			double result = (100 - moveTime);
			result = result * 0.01 * (double) (maxPixel - 1) + 1;
			m = Math.rint(result);
		}
		values[0] = (int) m;
		values[0] = Math.min(values[0], maxPixel);
		double n = (double) moveTime;
		// The delay grows linearly from minTime to 2 * minTime as moveTime goes from 0 to 100.
		double result = minTime * (n * 0.01 + 1);
		values[1] = (int) result;
		return values;
	}

	private void stopScroll(boolean thumb) {
		// The startAutoScrollUD() thread polls isScroll, so clearing it ends that thread within
		// about one 100 ms slice.
		isScroll = false;
		if (rollingBooster != null) {
			rollingBooster.stopRolling(thumb);
		}
	}

	private void stopTracking(float tempPercent) {
		if (td == null) {
			return;
		}
		if (td.isLoading()) {
			if (!mJumpWaitEnd) {
				return;
			}
			// mJumpWaitEnd blocks a second call from also waiting while the first call is still
			// polling.
			mJumpWaitEnd = false;
			int i = 0;
			// Polls at most 17 times (about 1.7 s) for loading to finish. If more than 12 polls
			// were needed, the jump is dropped, even when loading ended during the last few polls.
			while (i <= 16 && td.isLoading()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
			mJumpWaitEnd = true;
			if (i > 12) {
				return;
			}
		}

		long newOffset = 0;
		try {
			long size = mBakLineReader != null ? mBakLineReader.getSize()
					: mLineReader.getSize();
			// Maps the seek fraction onto the byte size. For example, 0.5 of 10000 gives offset
			// 5000. If reading the size throws, the offset stays 0 and the view goes to the start.
			newOffset = (long) (size * tempPercent);
			// Seeking to 100% backs off 40 units so some text is still shown at the end.
			if (tempPercent == 1.0f && newOffset > 40) {
				newOffset = newOffset - 40;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		td.setOffset(newOffset, 0, false, true);
		invalidate();
	}

	private void cancelSearch() {
		// With no active searcher, nothing is reset, including the keyword highlight in td.
		if (searcher != null) {
			searcher.closefile();
			searcher = null;
			keywords = null;
			searchData = null;
			searching = false;
			if (td != null) {
				td.cancelKeywords();
				td.redraw();
				td.invalidate();
			}
		}
	}

	private void clearKeywordTextRequest() {
		// Focus is handed to view_focus before clearFocus, so focus lands there rather than back
		// in the keyword field.
		if (keyword_text != null && keyword_text.isFocusable()) {
			Utils.hiddenKeyboard(keyword_text);
			View view = findViewById(R.id.view_focus);
			if (view != null) {
				view.requestFocus();
				view.requestFocusFromTouch();
			}
			keyword_text.clearFocus();
			if (td != null) {
				td.setKeywordRequest(false);
			}
		}
	}

	/*
	 * 显示预读
	 */
	private void showJump(int who) {
		try {

			if (tool.getVisibility() == View.VISIBLE) {
				hideFirstMenu();
			}
			if (jumpPanel.getVisibility() == View.VISIBLE) {
				hideSeekBar();
			}
			if (isSearchPanelShow())
				return;
			if (isHintShow)
				return;
			// While auto-scrolling, reaching the end stops the scroll and goes straight to the
			// next chapter instead of showing the prompt.
			if (isScroll && who == 1) {
				stopScroll(false);
				jumpToNext(true, false, 0, true, false);
				return;
			}
			// Set before the panel is built, so repeat calls return early until the flag is
			// cleared.
			isHintShow = true; 
			// Archives (.zip and .rar) list their entries in compressFilePathList, not in chapter
			// files or online titles.
			if (!isType(".zip") && !isType(".rar")) {
				if (who == 1) {// 预读下一章
					if (isFromZoneChapter()) {// 在线书
						if (downloadUtil != null && chapterIndex >= downloadUtil.getTotalChapterNum() - 1) {
							if (mChapterNameBanner != null) {
								mChapterNameBanner.setPercent(1.0f);
							}
							if (mReaderStateBanner != null) {
								mReaderStateBanner.setPercent(1.0f);
							}
						}
					} else {// 非在线书
						if (mChapterNameBanner != null) {
							mChapterNameBanner.setPercent(1.0f);
						}
						if (mReaderStateBanner != null) {
							mReaderStateBanner.setPercent(1.0f);
						}
					}

					/* 预读章节显示* */
					if (isType(".txt")) {// 普通文本
						findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
					} else if (isType(".ndb")) {// 含图文本
						findViewById(R.id.di_end2).setVisibility(View.GONE);
					} else {// 其他格式
						findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
					}

					if (from != null && from.equals("RARBrowser")) {// 在RAR浏览器来的本地书
						findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
						((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20.0f);
						((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
								R.string.next_article));
						((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
								R.string.common_button_return));
					} else if (isFromZoneChapter() && getIntent().getExtras().getString("key_primeval_url") != null
							&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent()
									.getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
						String l_chapterName = selectChapter(bookID, chapterIndex + 1);
						if (l_chapterName != null && !l_chapterName.equals(""))// 先查找预读章节名称
							((TextView) findViewById(R.id.jumpgoal_end)).setText(l_chapterName);
						else {// 从网络抓取数据
							if (isNetworkConnected()) {
								// Online chapter titles are fetched in pages of 20, and page
								// numbers start at 1. Next chapter 20 (chapterIndex 19) is on page
								// 2 at list position 0.
								int i_page = (chapterIndex + 1) / 20 + 1;
								OnlineHanderObject onlineHandler = null;
								if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
									onlineHandler = new OnlineHanderObject();
								}
								/* 判断是否存在预读章节的名称* */
								if (downloadUtil != null) {
									if (downloadUtil.getCurrentPageIndex() != i_page) {
										refreshChapterInfo(-2, false, true, false,
												isNeedOnlineBookLoadNextChapter(), false, null, onlineHandler);
									}
								} else {
									refreshChapterInfo(-2, false, true, false,
											isNeedOnlineBookLoadNextChapter(), false, null, onlineHandler);
								}
								/* 预读章节的名称不在当前列表页里时 * */
								if (chapterIndex + 1 > downloadUtil.getTotalChapterNum() - 1) {// 小说的最后一章
									((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
								} else {
									if (onLineTitleList == null || onLineTitleList.isEmpty()) {
										((TextView) findViewById(R.id.jumpgoal_end)).setText("");
									} else {
										int positionInList = (chapterIndex + 1) % 20;
										if (positionInList > onLineTitleList.size() - 1)
											((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
										else
											((TextView) findViewById(R.id.jumpgoal_end)).setText(onLineTitleList
													.get(positionInList));
									}
								}
							} else
								((TextView) findViewById(R.id.jumpgoal_end)).setText("");
						}
						((TextView) findViewById(R.id.jumplabel_end)).setTextSize(20.0f);
						((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
								R.string.next_article));
						((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
								R.string.common_button_return));
					} else {// 本地书处理

						findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
						jumpFile = nextFile;
						((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
								R.string.common_button_return));
						((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
								R.string.next_article));
						if (getIntent().getStringExtra("nextName") != null) {// 优先从Intent中取值
							((TextView) findViewById(R.id.jumpgoal_end)).setText(getIntent().getStringExtra(
									"nextName"));
						} else {
							if (nextFile != null) {
								if (isType(".chm")) {
									String next = adapter.getCHMIndex(nextChapterIndex).getName();
									((TextView) findViewById(R.id.jumpgoal_end)).setText(next);
								} else if (isType(".epub")) {
									int nextlistId = epubParser.getEpubNextChapter(chapterIndex);
									String next = epubParser.getEpubChapter(nextlistId).getText();
									((TextView) findViewById(R.id.jumpgoal_end)).setText(next);
								}

								else
									((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
							} else {
								((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
							}
						}

					}

					showEndJump();

				} else {// 预读上一章
					jumpFile = prevFile;
					((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
							R.string.common_button_return));
					((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
							R.string.pre_article));
					((TextView) findViewById(R.id.jumplabel_head)).setTextSize(20.0f);
					if (getIntent().getStringExtra("preName") != null) {// 优先从Intent中取值
						((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
					} else {
						if (prevFile != null) {
							if (isType(".chm")) {
								String pre = adapter.getCHMIndex(prevChapterIndex).getName();
								((TextView) findViewById(R.id.jumpgoal_head)).setText(pre);
							} else if (isType(".epub")) {
								int prelistId = epubParser.getEpubPreChapter(chapterIndex);
								String pre = epubParser.getEpubChapter(prelistId).getText();
								((TextView) findViewById(R.id.jumpgoal_head)).setText(pre);
							}

							else
								((TextView) findViewById(R.id.jumpgoal_head)).setText(prevFile.getName());
						} else {// 无预读上一章
							((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
						}
					}
					if (isFromZoneChapter() && getIntent().getExtras().getString("key_primeval_url") != null
							&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent()
									.getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {

						String l_chapterName = selectChapter(bookID, chapterIndex - 1);
						if (l_chapterName != null && !l_chapterName.equals(""))// 先查找预读章节名称
							((TextView) findViewById(R.id.jumpgoal_head)).setText(l_chapterName);
						else {// 从网络抓取数据
							if (isNetworkConnected()) {
								if (chapterIndex - 1 < 0) {
									((TextView) findViewById(R.id.jumpgoal_head))
											.setText(R.string.common_label_none);
								} else {
									// The previous chapter uses the same paging by 20. Chapter 0
									// has no previous chapter, which is handled just above.
									int i_page = (chapterIndex - 1) / 20 + 1;
									OnlineHanderObject onlineHandler = null;
									if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
										onlineHandler = new OnlineHanderObject();
									}
									/* 判断是否存在预读章节的名称* */
									if (downloadUtil != null) {
										if (downloadUtil.getCurrentPageIndex() != i_page) {
											refreshChapterInfo(-1, false, true, false,
													isNeedOnlineBookLoadNextChapter(), false, null, onlineHandler);
										}
									} else {
										refreshChapterInfo(-1, false, true, false,
												isNeedOnlineBookLoadNextChapter(), false, null, onlineHandler);
									}

									/* 预读章节的名称不在当前列表页里时 * */
									if (onLineTitleList == null || onLineTitleList.isEmpty()) {
										((TextView) findViewById(R.id.jumpgoal_head)).setText("");
									} else {
										int positionInList = (chapterIndex - 1) % 20;
										if (positionInList > onLineTitleList.size() - 1)
											((TextView) findViewById(R.id.jumpgoal_head))
													.setText(R.string.common_label_none);
										else
											((TextView) findViewById(R.id.jumpgoal_head)).setText(onLineTitleList
													.get(positionInList));
									}
								}
							} else
								((TextView) findViewById(R.id.jumpgoal_head)).setText("");
						}
					}
					if (from != null && from.equals("RARBrowser"))// 在RAR浏览器来的本地书
						((TextView) findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
					showHeadJump();
					showToast(5);
				}
			} else {
				if (who == 1) {// 普通压缩文件
					mChapterNameBanner.setPercent(1.0f);
					if (currentPosition + 1 < compressFilePathList.size()) {
						String nextFilePath = compressFilePathList.get(currentPosition + 1);
						// Keeps only the file name, splitting on a backslash if one is present and
						// on a slash otherwise.
						if (nextFilePath.contains("\\")) {
							jumpChapter = nextFilePath.substring(nextFilePath.lastIndexOf("\\") + 1);
						} else {
							jumpChapter = nextFilePath.substring(nextFilePath.lastIndexOf("/") + 1);
						}
					} else {
						jumpChapter = null;
					}
					((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(
							R.string.back_to_lib));
					((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(
							R.string.next_article));
					if (jumpChapter != null) {
						((TextView) findViewById(R.id.jumpgoal_end)).setText(jumpChapter);
					} else {
						((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
					}
					showEndJump();
				} else {
					// Position 0 has no previous archive entry.
					if (currentPosition < 1) {
						jumpChapter = null;
					} else {
						String prevFilePath = compressFilePathList.get(currentPosition - 1);
						if (prevFilePath.contains("\\")) {
							jumpChapter = prevFilePath.substring(prevFilePath.lastIndexOf("\\") + 1);
						} else {
							jumpChapter = prevFilePath.substring(prevFilePath.lastIndexOf("/") + 1);
						}
					}
					((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(
							R.string.back_to_lib));
					((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(
							R.string.pre_article));
					if (jumpChapter != null) {
						((TextView) findViewById(R.id.jumpgoal_head)).setText(jumpChapter);
					} else {
						((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
					}
					showHeadJump();
					showToast(5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only code 5 is handled: it tells td to show its head or end state. Other codes do nothing.
	 */
	private void showToast(int showStr) {
		switch (showStr) {
		case 5:
			td.setHEshow(true);
			break;
		}

	}

	private void showHeadJump() {
		// The panel only animates in when it is hidden, so repeat calls do not restart the
		// animation.
		if (jumpLayout_head.getVisibility() != View.VISIBLE) {
			jumpLayout_head.setVisibility(View.VISIBLE);
			findViewById(R.id.jumpother_head).setEnabled(true);
			findViewById(R.id.jumpi_head).setEnabled(true);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_show_jump_top_anim);
			// Moves the banner and the text canvas down by 70 density-scaled pixels to make room
			// for the panel. fillAfter keeps them there after the animation ends.
			final TranslateAnimation translat = new TranslateAnimation(0, 0, 0,
					settingContent.getDensity() * 70);
			translat.setDuration(300);
			translat.setFillAfter(true);
			mChapterNameBanner.startAnimation(translat);// 状态画布
			td.startAnimation(translat);// 文字画布
			jumpLayout_head.startAnimation(anim); // 预读布局

		}
	}

	private void hideHeadJump(){
		if(null != jumpLayout_head && jumpLayout_head.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_top_anim);
 
		    // The text and the chapter banner slide from 70 × density pixels down to their resting
		    // place while the head bar hides. One animation instance drives both views.
		    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 70 * settingContent.getDensity(),  0);
		    translateAnimation.setDuration(300);
		    translateAnimation.setFillAfter(true);  
		    
			// The bar is set to GONE and its buttons are disabled before the animation starts, so
			// they cannot be tapped while it slides out.
			jumpLayout_head.setVisibility(View.GONE);
			findViewById(R.id.jumpother_head).setEnabled(false);
			findViewById(R.id.jumpi_head).setEnabled(false);

			jumpLayout_head.startAnimation(anim);
			td.startAnimation(translateAnimation);	
			mChapterNameBanner.startAnimation(translateAnimation);
			
			// The listener is attached after start. It still fires at the end and resets the hint
			// flag and td's head/end state.
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isHintShow = false;
					td.clearAnimation();
					td.setHEshow(false);
				}
			});
		}
	}


	private void showEndJump(){
		isHintShow = false;
		showEndRecommend(-1);
	}
	/**
	 * Requires jumpLayout_end, td and mChapterNameBanner to be set.
	 */
	private void hideEndJump(){
		if(jumpLayout_end.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_bottom_anim);
			Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.changdu_hide_jump_bottom_text_anim);
			// This keeps the text at its end position until onAnimationEnd clears the animation.
			textAnim.setFillAfter(true); 
			jumpLayout_end.setVisibility(View.GONE);
			findViewById(R.id.jumpother_end).setEnabled(false);
			findViewById(R.id.jumpi_end).setEnabled(false);
			 
			jumpLayout_end.startAnimation(anim);
			td.startAnimation(textAnim);
			mChapterNameBanner.startAnimation(textAnim);
			textAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isHintShow = false;
					td.clearAnimation();
					td.setHEshow(false);
				}
			});
		}
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {	
		case DIALOG_ID_SCREEN_ORIENTATION://屏幕方向
			// The list index is (setting + 1) % 3 and the choice is mapped back with (which + 2) %
			// 3, the inverse. For example, setting 2 shows index 0, and choosing index 0 stores (0
			// + 2) % 3 = 2.
			int so=(settingContent.getRead_screen_set() + 1) % 3;
			dialog = new AlertDialog.Builder(TextViewerActivity.this)
					.setTitle(R.string.screen_orientation)
					.setSingleChoiceItems(R.array.orientation_option, so,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setScreen((which+2) % 3); // 竖屏，横屏，跟随系统
								}
							})
					.setNegativeButton(R.string.changdu_cancel,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
						
					}).create();break;
		// Ids 457 and 458 share one dialog, and the confirm button branches on the id captured
		// here.
		case DIALOG_ID_AUDIO_HINT_START://听书Dialog
		case DIALOG_ID_AUDIO_HINT_RESUME://听书Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_listen_dialog);
			
			ScrollView scrollView = new ScrollView(this);
			TextView messageView = new TextView(this);
			messageView.setTextColor(getResources().getColor(R.color.common_black));
			messageView.setTextSize(20);
			messageView.setPadding(10, 10, 10, 10);
			messageView.setText(getString(R.string.hint_other_audio_palying));
			messageView.setScrollContainer(true);
			scrollView.addView(messageView);
			
			builder.setView(scrollView);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (id) {
					case DIALOG_ID_AUDIO_HINT_START://听书Dialog
						// The controller is created lazily and kept for later plays.
						if (bookPlayUiController == null) {
							bookPlayUiController = new PlayerUiController(TextViewerActivity.this,
									td, playListener, realVoiceUrl, realVoicePath, playTime);
							bookPlayUiController.reSetBookPlayer(false);
						}

						// In page-turning mode 0, when the view is not at the head, the view is
						// first moved by the first line's offset.
						if(settingContent.getPageturningMode() == 0 && !td.isHead()) {
							td.skipPels((int)td.getFirstLineOffset());
						}
						// If the player is not ready, the controller is dropped so the next
						// attempt rebuilds it. The return skips dialog.dismiss().
						if(!bookPlayUiController.playReady(false, false)){
							bookPlayUiController.quitReadMode();
							bookPlayUiController = null;
							return;
						}
						
						// While listening, the screen is forced to setting 0.
						TextViewerActivity.this.setScreen(0);
						hideListenSetting();// 隐藏听书菜单
						break;
						case DIALOG_ID_AUDIO_HINT_RESUME://听书Dialog
							if (bookPlayUiController != null) {
								bookPlayUiController.resumePlay();
							}
							
							hideListenSetting();// 隐藏听书菜单	
							break;
					}
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			dialog = builder.create();
			break;
		case DIALOG_ID_HINT_EXIT:
			DialogUtil dialogUtil = new DialogUtil(this ,R.string.hite_humoral, R.string.hint_exit_textviewer, R.string.changdu_cancel, R.string.common_btn_confirm);
			dialogUtil.setClicklistener(new DialogUtil.ClickListenerInterface(){
				@Override
				public void doButton1() {
					dialogUtil.cancel();
				}

				@Override
				public void doButton2() {
					// All chapter downloads are cancelled before exiting.
					ChapterMenuUserHelper.cancelAllChapterDownload(true, false);
					exitTextViewer();
				}
			});
			dialog = dialogUtil;
			break;
		case DIALOG_ID_EXIT_TIP:
			// No dialog is built for 462, so null is returned.
			exitTextViewerOrigin();
			break;
		default:
			// Any other id gets a non-cancelable, indeterminate loading dialog.
			ProgressDialog dialogProgress = new ProgressDialog(this);
			dialog = dialogProgress;
			dialogProgress.setMessage(getResources().getString(R.string.common_message_isLoading));
			dialogProgress.setIndeterminate(true);
			dialogProgress.setCancelable(false);
		}
		return dialog;
	}
	

	/**
	 * 根据bookid或者名字从书架获取存储路径
	 * 
	 * @param bookId
	 * @param localName
	 * @return
	 */
	protected String getNdlPathByBookIdOrName(String bookId, String localName) {
		// Returns null when the shelf list is null or nothing matches. Each item is tested by book
		// id first and then by name, so an earlier item matching by name wins over a later one
		// matching by id. Names match as substrings of the path.
		String path = null;
		ArrayList<BookShelfItemHelper.BookShelfItem> mDatas = DataBaseManager.getBookShelfItemDB()
				.getBookShelfItems();
		if (mDatas == null) {
			return null;
		}
		for (BookShelfItemHelper.BookShelfItem data : mDatas) {
			if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(data.bookId)
					&& bookId.equalsIgnoreCase(data.bookId)) {
				path = data.absolutePath;
				break;
			}
			if (!TextUtils.isEmpty(path))
				break;
			// ":" 换成 漫画名带有："号
			if (!TextUtils.isEmpty(localName)
					&& !TextUtils.isEmpty(data.absolutePath)) {
				// The replacement is idempotent, so repeating it on every item is harmless.
				localName = localName.replace(":", "：");
				if (data.absolutePath.contains(localName)) {
					path = data.absolutePath;
					break;
				}
			}
		}
		return path;
	}

	private void deleteBookShelfNdlBook(String absolutePath) {
		BookShelfItemHelper.deleteBookShelfItem(absolutePath, true);
		BookShelfUtil.deleteCoverFile(absolutePath);
		DataBaseManager.getBookShelfCoversDBHelper().deleteFile(absolutePath);
		
		// The extension checks ignore case. Plain files are cleaned up by path, while .ndl files
		// are cleaned up through the book id read from the file.
		if(!absolutePath.toLowerCase().endsWith(".ndl")){
			try {
				DataBaseManager.getBookMarkDB().deleteBookMark(absolutePath);
				DataBaseManager.getHistoryDB().deleteHistory(absolutePath);
				DataBaseManager.getEZineDB().deleteBookByFilePath(absolutePath);
				DataBaseManager.getHistoryDB().deleteBookNote(absolutePath);
				} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
		
		//删除在线书历史记录
		if(absolutePath.toLowerCase().endsWith(".ndl")){
			
			CdlFile cdlFile = CDLUtil.parseNDL(absolutePath);
			if(null != cdlFile){
				String bookId = cdlFile.getBookId();
				int type = -1;
				String whe = cdlFile.getReadUrl();
				// The history type comes from the read URL, checked in this order: readonline or
				// listenonline gives 0, readcomic gives 1, restype=8 or listenbook gives 2, and
				// anything else gives -1.
				if(whe.contains("ndaction:readonline") || whe.contains("ndaction:listenonline")){
					type = 0;
				}else if(whe.contains("ndaction:readcomic")){
					type = 1;
				}else if(whe.contains("restype=8") || whe.contains("ndaction:listenbook")){
					type = 2;
				}
				
				// Each group of deletions has its own try block, so a failure in one still lets
				// the others run.
				try {
					DataBaseManager.getHistoryDB().deleteOnlineHistory(
							type, bookId);
					DataBaseManager.getHistoryDB().deleteBookNote(null, cdlFile.getBookId(), cdlFile.getReadUrl() ,0, null);
					
				} catch (Exception e) {
					e.printStackTrace();
					}
				
				try{
				DataBaseManager.getBookMarkDB().deleteBookMark(null,cdlFile.getBookId());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		File file = new File(absolutePath);
	 
		// The shortcut and the file are removed only when the path is a regular file.
		if(file.isFile()) {
			BookShelfUtil.deleteShortCut(this ,file);
			file.delete();
		}
	}
	
	private void jumpToContent(){
		jumpToContent(0);
	}
	private void jumpToContent(int contentState){
		if(isType(".txt")){
			
			// When opened from the file browser or a chapter activity, finishing this activity
			// returns to that caller.
			if(from != null && from.equals("filebrowser")){
				finish();
				return;
			}else if(from != null && from.endsWith("chapteractivity")){
				finish();
				return;
			}else {
				// The path must contain '/'. Otherwise lastIndexOf returns -1 and substring
				// throws.
				String path2 = path.substring(0, path.lastIndexOf('/'));
				
				Intent intent = new Intent(TextViewerActivity.this, FileBrowser.class);
				Bundle bundle = new Bundle();
				bundle.putString("Path", path2);
				intent.putExtras(bundle);
				String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("filepath", path);
				intent.putExtra("markBookId", markbooid);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", mChapterName);
				// Mode 0 reports readLocation and index, and every other mode reports the _h
				// values. The bundles for .ndb and .umd instead use the _h values only for mode 1.
				intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
				intent.putExtra("percent", mChapterNameBanner.getPercent());
				intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
				startActivity(intent);
				finish();
			}
			
		}else if (isType(".zip")) {
			// A .zip book has no contents screen, so this activity just closes.
			finish();
		} else if (isType(".ndb")) {
			Bundle bundle = new Bundle();
			if (settingContent.getPageturningMode() == 1) {
				bundle.putLong("totalOffset", td.getShowLocation_h());
				bundle.putInt("offset", td.getIndex_h());
			} else {
				bundle.putLong("totalOffset", td.getReadLocation());
				bundle.putInt("offset", td.getIndex());
			}
			Intent intent = new Intent(this, NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", path);
			intent.putExtras(bundle);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", path);
			intent.putExtra("markBookId", markbooid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", mChapterName);
			intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			intent.putExtra("percent", mChapterNameBanner.getPercent());
			intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			// For .ndb and .umd this activity stays open beneath the contents screen.
			startActivity(intent);

		} else if (isType(".umd")) {
			Bundle bundle = new Bundle();
			if (settingContent.getPageturningMode() == 1) {
				bundle.putLong("totalOffset", td.getShowLocation_h());
				bundle.putInt("offset", td.getIndex_h());
			} else {
				bundle.putLong("totalOffset", td.getReadLocation());
				bundle.putInt("offset", td.getIndex());
			}
			Intent intent = new Intent(this, UMDContents.class);
			intent.putExtra("absolutePath", path);
			intent.putExtras(bundle);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("filepath", path);
			intent.putExtra("markBookId", markbooid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", mChapterName);
			intent.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			intent.putExtra("percent", mChapterNameBanner.getPercent());
			intent.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			startActivity(intent);

		} else if (isType(".chm")) {
			Intent i = new Intent(getBaseContext(), CHMIndex2Activity.class);
			i.putExtra("absolutePath", path);
			// The value sent as "chapterIndex" is chapterIndex, because the later putExtra with
			// the same key replaces this one.
			i.putExtra("chapterIndex", currentChapterIndex);
			i.putExtra("key_end_content_list", contentState);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("filepath", path);
			i.putExtra("markBookId", markbooid);
			i.putExtra("chapterIndex", chapterIndex);
			i.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("chapterName", mChapterName);
			i.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			i.putExtra("percent", mChapterNameBanner.getPercent());
			i.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			// Results come back under request code 10000 here and 10010 for epub.
			startActivityForResult(i, 10000);
		} else if(isType(".epub")){
			Intent i = new Intent(this, EpubInfoActivity.class);
			i.putExtra("absolutePath", path);
			i.putExtra("chapterIndex", currentChapterIndex);
			i.putExtra("code_request_info_content", 1);
			i.putExtra("key_end_content_list", contentState);
			String markbooid = getBookId(getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("filepath", path);
			i.putExtra("markBookId", markbooid);
			i.putExtra("chapterIndex", chapterIndex);
			i.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			i.putExtra("chapterName", mChapterName);
			i.putExtra("read_location", settingContent.getPageturningMode() == 0?td.getReadLocation():td.getShowLocation_h());
			i.putExtra("percent", mChapterNameBanner.getPercent());
			i.putExtra("_index", settingContent.getPageturningMode() == 0?td.getIndex():td.getIndex_h());
			startActivityForResult(i, 10010);
		}
	}

	private void setBookExcursionStateOffset(BookExcursionState taskParams) {
		// This does nothing when td is null. Otherwise the offset, index and actual offset are all
		// written.
		if(td == null) {
			return;
		}
		
		int mode = settingContent.getPageturningMode();
		switch (mode) {
		case 0:
			taskParams.setOffset(td.getReadLocation());
			taskParams.setIndex(td.getIndex());
			break;
			
		case 1:
			taskParams.setOffset(td.getShowLocation_h());
			taskParams.setIndex(td.getIndex_h());
			break;

		// Any mode other than 0 or 1 falls back to the mode 0 positions.
		default:
			taskParams.setOffset(td.getReadLocation());
			taskParams.setIndex(td.getIndex());
			break;
		}
		
		taskParams.setActualOffset(td.getActualOffset());
	}
	
	private int getPlayState() {
		if (bookPlayUiController != null) {
			return bookPlayUiController.getPlayState();
		}
		// Returns 3 when no player controller exists.
		return 3;
	}
	
    /**
     * A ViewTag marks a click that was replayed after the power tip was confirmed, so the tip is
     * not shown a second time.
     */
    private class ViewTag {
    	public boolean hasClicked;
    	private ViewTag(boolean has) {
    		hasClicked = has;
    	}
    }
    
    /**
     * Returns true when the click is a replay or when the tip has just been shown. Returns false
     * only when no tip is due.
     */
    private boolean showPowerTips(final int id) {
    	boolean pseudo = false;
    	
    	View v = findViewById(id);
    	if (v != null) {
    		Object obj = v.getTag();
    		if (obj != null 
    				&& (obj instanceof ViewTag)) {
    			pseudo = ((ViewTag)obj).hasClicked;
    		} else {
    			pseudo = false;
    		}
    		// The tag is cleared on every call, so a replay flag is used only once.
    		v.setTag(null);
    	}
    	
    	if (!pseudo) {
    		TipsBuilder builder = new TipsBuilder(TextViewerActivity.this);
    		builder.setTipsType(TipsType.POWER);
    		Tips tip = builder.create();
    		if (tip.getTipAgain()) {
    			pseudo = true;
		    	tip.show(new OnTipsListener() {
	    			
	    			@Override
	    			public void onConfirm() {
	    				View v = findViewById(id);
	    				if (v != null) {
	    					// The tag is set before performClick so that the re-entered call sees
	    					// it.
	    					v.setTag(new ViewTag(true));
	    					v.performClick();
	    				}
	    			}
	    			
	    			@Override
	    			public void onCancel() {}
	    			
	    			@Override
	    			public void onKey(int keyCode, KeyEvent event) {
	    			}
	    		});
    		}
    	}
    	
    	return pseudo;
    }

	public void speechNegative() {
		// The simulate type is set to 1 before either branch runs.
		BookPlayerHelper.setBookPlaySimulateType(1);

		SpeechUtility mTts = SpeechUtility.getUtility();
		if (mTts.checkServiceInstalled()) {
			if (bookPlayUiController == null) {
				bookPlayUiController = new PlayerUiController(TextViewerActivity.this, td,
						playListener, realVoiceUrl, realVoicePath,
						playTime);
				// init() runs only for a newly created controller. An existing one is only reset.
				bookPlayUiController.init();

				bookPlayUiController.reSetBookPlayer(false);
			} else {
				bookPlayUiController.reSetBookPlayer(false);
			}
			autoPlayBook(true);

			if (isReading) {
				showListenSetting(false);
			}
		} else {
			String localApkPath = BookPlayerHelper.getIflytekApkPath();

			File file = new File(localApkPath);
			// A non-empty local APK is installed directly. Otherwise the component is downloaded
			// from its URL as download type 15.
			if (file.exists() && file.isFile() && file.length() > 0) {
				Utils.installApp(ApplicationInit.baseContext, localApkPath);
			} else {
				String downloadApkPath = mTts.getComponentUrl();
				String downloadDiscription = ApplicationInit.baseContext
						.getString(R.string.iflytek2);

				DownloadData downloadData = new DownloadData();
				downloadData.setDownloadUrl(downloadApkPath);
				downloadData.setName(downloadDiscription);
				downloadData.setType(15);
				NdActionExecutor.executeDownloadNdAction(
						this, true, downloadData);
			}

		}
	}

	private void jumpToPrev(boolean isHite, boolean isAutoScroll, boolean isNeedAnim, boolean forceLoadPreChapter) {
		isViewNeedCache = false;
		deleteLocalViewCache();
		// Captured before stopping the scroll so the online backward turn can record whether
		// auto-scroll was on.
		boolean wasScroll = isScroll;
		if (isScroll) {
			stopScroll(false);
		}
		// Positions are read from td below, so its text must be loaded first.
		waitForTextDrawLoaded();
		// 在线阅读或在线听书
		if (isFromZoneChapter()) {
			if (getIntent().getExtras().getString("key_primeval_url") != null
					&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent()
							.getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
					jumpTempState = new JumpState(null);
					jumpTempState.setAutoScroll(wasScroll);
					turnOnlinePrePage(isNeedAnim, forceLoadPreChapter);
					return;
				}
		}
		if (from != null && from.equals("RARBrowser")) { // 文件是rar或者zip的情况
			if (currentPosition <= 0) { // 最开始时不可再向前翻下一页
				Toast.makeText(getApplicationContext(), getString(R.string.first_chapter), Toast.LENGTH_SHORT).show();
				return;
			}
			// When the animation applies, only the animation is started here and the position
			// stays unchanged.
			if (td != null && td.isNeedShowAnimation() && isNeedAnim) {
				td.showTurnAnimation(1);
				return;
			} else {
				currentPosition--;
				if (compressEntryIdList != null) {
					// Entry ids are parsed as int, so a non-numeric entry throws
					// NumberFormatException.
					chapterIndex = Integer.parseInt(compressEntryIdList.get(currentPosition));
				}
				tempFilePath = compressFilePathList.get(currentPosition);
				openCompressFile(false, isNeedAnim ? -1 : 0, 0);
				// The neighbouring archive entry is opened, then this activity finishes.
				finish();
				return;
			}
		}
		if (isType(".umd") || isType(".ndb")) {
			int offset = 0;
			int location = 0;
			// Mode 1 uses the horizontal show location, other modes use the read location. For
			// example, read location 1000 with index 20 gives 1020. The second argument of
			// turnPage is 1 for backward and 2 for forward, and -1 means there is no page in that
			// direction.
			if (settingContent.getPageturningMode() == 1) {
				location = (int) (td.getShowLocation_h() + td.getIndex_h());
			} else {
				location = (int) (td.getReadLocation() + td.getIndex());
			}
			if (isType(".umd")) {
				offset = UMDContents.turnPage(location, 1);
			} else {
				if (!NdbType1Activity.isEnable(path)) {
					NdbType1Activity.initData(path);
				}
				offset = NdbType1Activity.turnPage(location, 1);
			}
			if (offset == -1) {
				Toast.makeText(getApplicationContext(), R.string.first_chapter, Toast.LENGTH_SHORT).show();
			} else {
				handler.sendEmptyMessage(4);
				if (td != null) {
					td.setWaiting(true);
					td.setOffset(offset, 0, true, false);
				}
				invalidate();
			}
			return;
		}

		if (canJumpPrev()) {
			if (td != null && td.isNeedShowAnimation() && isNeedAnim) {
				td.showTurnAnimation(1);
				return;
			}
		}

		LogManager.writeLog(30, 0);
		// Pass -1 when auto-scrolling and -3 otherwise. False means the start is already reached,
		// so jumping is enabled again.
		if (!jumpPrev(isAutoScroll ? -1 : -3)) { // 对是否已经开头的判断
			td.enableJump();
		} else {
			pageTurnAnim(R.anim.changdu_in_from_left, R.anim.changdu_out_to_right);
		}
	}
	
	/**
	 * All arguments are ignored, and the chapter at chapterIndex2 (the preloaded one) is opened.
	 */
	private void jumpToPreNext(boolean isHite, boolean isAutoScroll, int autoPlayBook, boolean isNeedAnim, boolean forceLoadPreChapter) {
		isViewNeedCache = false;
		newChapter(chapterIndex2);
	}

	private void jumpToNext(boolean isHite, boolean isAutoScroll, int autoPlayBook, boolean isNeedAnim, boolean forceLoadNextChapter) {
		isViewNeedCache = false;
		deleteLocalViewCache();
		if (isScroll) {
			stopScroll(false);
		}
		waitForTextDrawLoaded();
		
		// State saved before a turn animation overrides the arguments. The call made after the
		// animation then keeps the original auto-scroll, chapter-name and auto-play values.
		if (jumpTempState != null) {
			isAutoScroll = jumpTempState.getAutoScroll();
			isHite = jumpTempState.getShowChapterName();
			autoPlayBook = jumpTempState.getAutoPlayBook();
		}
		// 在线阅读或在线听书
		if (isFromZoneChapter()) {
			if (getIntent().getExtras().getString("key_primeval_url") != null
					&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent()
							.getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
				turnOnlineNextPage(isAutoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
				return;
			}
		}

		if (from != null && from.equals("RARBrowser")) { // 文件是rar或者zip的情况
			// currentPosition indexes compressFilePathList, and the last index shows the end
			// recommendation instead.
			if (currentPosition == compressFilePathList.size() - 1) { // 最后一页时不可再向后翻下一页
				showEndRecommend(-1);
				return;
			}
			// While listening in the background, no turn animation is started.
			if (!isListenOnBackground(autoPlayBook)) {
				if (td != null && td.isNeedShowAnimation() && isNeedAnim) {
					jumpTempState = new JumpState(null);
					jumpTempState.setAutoPlayBook(autoPlayBook);
					jumpTempState.setAutoScroll(isAutoScroll);
					jumpTempState.setShowChapterName(isHite);
					td.showTurnAnimation(2);
					return;
				}
			}
			currentPosition++;
			if (compressEntryIdList != null) {
				chapterIndex = Integer.parseInt(compressEntryIdList.get(currentPosition));
			}
			tempFilePath = compressFilePathList.get(currentPosition);
			openCompressFile(isAutoScroll, isNeedAnim ? -2 : 0, autoPlayBook);

			// In background listening the activity stays alive and no transition is played.
			if (isListenOnBackground(autoPlayBook)) {
				return;
			}
			finish();
			pageTurnAnim(R.anim.changdu_in_from_right, R.anim.changdu_out_to_left);
			return;
		}

		if (isType(".ndb") || isType(".umd")) {
			int offset = 0;
			int location = 0;
			if (settingContent.getPageturningMode() == 1) {
				location = (int) (td.getShowLocation_h() + td.getIndex_h());
			} else {
				location = (int) (td.getReadLocation() + td.getIndex());
			}
			if (isType(".umd")) {
				offset = UMDContents.turnPage(location, 2);
			} else {
				if (!NdbType1Activity.isEnable(path)) {
					NdbType1Activity.initData(path);
				}
				offset = NdbType1Activity.turnPage(location, 2);
			}
			if (offset == -1) {
				showEndRecommend(-1);
			} else {
				handler.sendEmptyMessage(4);
				if (td != null) {
					td.setWaiting(true);
					td.setOffset(offset, 0, true, false);
				}
				invalidate();
			}
			return;
		}
		
		LogManager.writeLog(31, 0);
		String onlineURL = getIntent().getStringExtra("key_primeval_url");
		// This check uses the lower-cased intent url with startsWith and does not depend on
		// isFromZoneChapter.
		if (onlineURL != null
				&& (onlineURL.toLowerCase().startsWith("ndaction:readonline") || onlineURL.toLowerCase().startsWith(
						"ndaction:listenonline"))) {
			turnOnlineNextPage(isAutoScroll,autoPlayBook,isNeedAnim, false);
			return;
		}
		// .txt files never take the animated turn here.
		if (!isType(".txt") && !isListenOnBackground(autoPlayBook) && canJumpNext()) {
			if (td != null && td.isNeedShowAnimation() && isNeedAnim) {
				jumpTempState = new JumpState(null);
				jumpTempState.setAutoPlayBook(autoPlayBook);
				jumpTempState.setAutoScroll(isAutoScroll);
				jumpTempState.setShowChapterName(isHite);
				td.showTurnAnimation(2);
				return;
			}
		}
		if (!jumpNext(isAutoScroll, autoPlayBook)) {
			td.enableJump();
		} else {
			pageTurnAnim(R.anim.changdu_in_from_right, R.anim.changdu_out_to_left);
		}
	}

	/**
	 * Returns true when a preload was started for an online zone chapter or a web book, and false
	 * when neither applies.
	 */
	private boolean proLoadNext(){
		if (isFromZoneChapter() && getIntent().getExtras().getString("key_primeval_url") != null 
				&& (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") 
						|| getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			turnOnlinePreLoadNextPage();
			return true;
		}
		if (!TextUtils.isEmpty(webBookName)) { //网页书籍
			turnPreLoadWebBookNextPage();
			return true;
		}
		
		return false;
	}
	
	private void turnOnlinePreLoadNextPage() {
		if (mAtomic != null) {
			if (mAtomic.get()){
				Log.e("turnOnlinePreLoadNextPage", "processing");
				return ;
			}
			mAtomic.compareAndSet(true, true);
		}

		// chapterIndex2 holds the chapter being preloaded, one past chapterIndex. Every path below
		// that does not open it decrements it again, so a failed preload leaves it equal to
		// chapterIndex.
		chapterIndex2 = chapterIndex;
		chapterIndex2++;
		new Thread() {
			@Override
			public void run() {
				// Going past the total chapter count ends the preload, restores the index and
				// posts message 5.
				if (downloadUtil != null && chapterIndex2 > downloadUtil.getTotalChapterNum()) {
					chapterIndex2--;
					td.enableJump();
					onlineChapterHandler.sendEmptyMessage(5);
					if (td.support()) {
						setStopRollValue();
					}
					return;
				}
				// CM books run the preload on the UI thread. Other books run it on this worker
				// thread. Exceptions are only printed.
				if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								turnOnlinePreLoad(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				} else {
					try {
						turnOnlinePreLoad(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			private void turnOnlinePreLoad (boolean isCMBook) {
				NovelChargeInfo novelChargeInfo;

				if (isCMBook) {
					OnlineHanderObject obj = new OnlineHanderObject();
					obj.setJumpToNext();
					novelChargeInfo = refreshPreLoadChapterInfo(0, true, true, false, true, false, obj);
				} else {
					novelChargeInfo = refreshPreLoadChapterInfo(0, true, true, false, true, false, null);
				}

				if (novelChargeInfo != null) {
					switch (novelChargeInfo.getChargeMsg()) {
					// Message 9 hands over a chapter file to open. Message 10 hands over charge
					// info when the chapter still has something to pay.
					case 6:
						chapterURL = novelChargeInfo.getChapterURL();
						if (novelChargeInfo.getChapterPayFor() <= 0) {
							OnlineHanderObject object = new OnlineHanderObject();
							object.setJumpToNext();
							object.setPath(novelChargeInfo.getChapterFilePath());
							onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(9,
									object));
						} else {
							OnlineHanderObject object = new OnlineHanderObject();
							object.setJumpToNext();
							object.setNovelChargeInfo(novelChargeInfo);
							onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(10, object));
						}
						break;
					case 1:
						// The buy prompt appears only in page-turning mode 0 once at least 90% of
						// the current chapter is shown. At 0.85 no dialog opens, but the index is
						// still rolled back.
						if (SettingContent.getInstance().getPageturningMode() == 0
								&& td.getShowPercent() >= 0.9f) {
							final NovelChargeInfo chargeInfo = novelChargeInfo;
							ChapterMenuHelper.OnCheckClickListener checkListener = new ChapterMenuHelper.OnCheckClickListener() {
								@Override
								public void onCheckClick(View view, boolean isChecked) {
									Utils.setPurchaseNoHintTmp(!isChecked);
								}
							};
							ChapterMenuHelper.OnConfirmClickListener confirmListener = new ChapterMenuHelper.OnConfirmClickListener() {
								@Override
								public void onConfirmClick(View view) {
									if (dialog != null) {
										dialog.dismiss();
									}
									hideWaiting();
									if (td != null) {
										td.enableJump();
									}
									Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
									turnOnlineNextPage(false, false, 0, false,
											chargeInfo != null && chargeInfo.isForceLoadNextChapter());
								}
							};
							ChapterMenuHelper.OnCancelClickListener cancelListener = new ChapterMenuHelper.OnCancelClickListener() {
								@Override
								public void onCancelClick(View view) {
									if (dialog != null) {
										dialog.dismiss();
									}
									hideWaiting();
									if (td != null) {
										td.setWaiting(false);
										td.enableJump();
									}
									Utils.setPurchaseNoHint(true);
									Utils.setPurchaseNoHintTmp(true);
								}
							};
							View.OnClickListener saleListener = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (dialog != null) {
										dialog.dismiss();
									}
									hideWaiting();
									if (td != null) {
										td.setWaiting(false);
										td.enableJump();
									}
									Object tag = view.getTag();
									if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
										ProtocolData.MulityWMLInfo wmlInfo = (ProtocolData.MulityWMLInfo) tag;
										doPaySale(wmlInfo, chargeInfo);
									}
								}
							};
							// The temporary no-hint flag starts false. The checkbox sets it to the
							// inverse of its state, confirm copies it into the stored flag, and
							// cancel sets both to true.
							Utils.setPurchaseNoHintTmp(false);
							String url = Utils.deleteParams(getIntent() != null
									? getIntent().getStringExtra("key_primeval_url")
									: null);
							String currentBookId = bookID;
							// When this book has no id, the id is taken from the intent url with
							// its parameters removed.
							String buyBookId = TextUtils.isEmpty(currentBookId) ? getBookId(url) : currentBookId;
							// 根据 url 中的 restype 参数确定资源类型
							int resType;
							if (url != null && !url.equals("")) {
								String lowerUrl = url.toLowerCase();
								if (lowerUrl.contains("restype=5")) {
									resType = 5;
								} else if (lowerUrl.contains("restype=8")) {
									resType = 8;
								} else {
									resType = -1;
								}
							} else {
								resType = -1;
							}
							// Any earlier buy dialog is dismissed before the field is replaced, so
							// the field refers to at most one open dialog.
							if (dialog != null) {
								dialog.dismiss();
							}
							dialog = ChapterMenuHelper.showHintBuyTip(TextViewerActivity.this,
									novelChargeInfo.getHintMessage(), checkListener, confirmListener, cancelListener, saleListener,
									mDataPullover, buyBookId, resType, 1, novelChargeInfo.isBookIsMulity());
							// However the dialog closes, the waiting state is cleared and page
							// jumps are enabled again.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									hideWaiting();
									if (td != null) {
										td.setWaiting(false);
										td.enableJump();
									}
								}
							});
							hideWaiting();
							if (td != null) {
								td.setWaiting(false);
							}
						}
						// This runs whether or not the buy dialog was shown, because the chapter
						// was not opened here. Confirming in the dialog does the real turn through
						// turnOnlineNextPage.
						chapterIndex2--;
						if (td.support()) {
							setStopRollValue();
							isScroll = true;
							toolControlHandler.sendEmptyMessage(END_SHOW);
						}
						break;
					case 2:
					case 3:
					case 4:
					case 15:
						chapterIndex2--;
						if (SettingContent.getInstance().getPageturningMode() == 0
								&& td.getShowPercent() >= 0.9f) {
							onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(2,
									novelChargeInfo));
						}
						if (td.support()) {
							setStopRollValue();
							toolControlHandler.sendEmptyMessage(END_SHOW);
						}
						break;
					case 14:
						if (SettingContent.getInstance().getPageturningMode() == 0
								&& td.getShowPercent() >= 0.9f) {
							onlineChapterHandler.sendEmptyMessage(6);
						}
						chapterIndex2--;
						if (td.support()) {
							setStopRollValue();
							onlineChapterHandler.sendEmptyMessage(6);
						}
						break;
					case 16:
						chapterIndex2--;
						if (SettingContent.getInstance().getPageturningMode() == 0
								&& td.getShowPercent() >= 0.9f) {
							onlineChapterHandler.sendEmptyMessage(6);
						}
						if (td.support()) {
							setStopRollValue();
						}
						break;
					default:
						if (td.support()) {
							setStopRollValue();
						}
						chapterIndex2--;
						if (SettingContent.getInstance().getPageturningMode() == 0
								&& td.getShowPercent() >= 0.9f) {
							onlineChapterHandler.sendEmptyMessage(3);
						}
						break;
					}
				} else {
					if (td.support()) {
						setStopRollValue();
						toolControlHandler.sendEmptyMessage(END_SHOW);
					}
					chapterIndex2--;
					if (SettingContent.getInstance().getPageturningMode() == 0
							&& td.getShowPercent() >= 0.9f) {
						onlineChapterHandler.sendEmptyMessage(5);
					}
				}

				if (mAtomic != null) {
					mAtomic.compareAndSet(false, false);
				}
			}
		}.start();
	}

	/**
	 * While mAtomic is true, another call only stops scrolling and returns. The flag is set here
	 * and cleared when the worker thread finishes.
	 */
	private void turnPreLoadWebBookNextPage() {
		if (mAtomic != null) {
			if (mAtomic.get()){
				if (td.support()) {
					setStopRollValue();
					onlineChapterHandler.sendEmptyMessage(5);
				}
				return ;
			}
			mAtomic.compareAndSet(false,true);
		}
		chapterIndex2 = chapterIndex;
		chapterIndex2++;
		new Thread() {
			@Override
			public void run() {
				// The chapter total comes from the history database for this site and book id.
				int totalChapterNum = DataBaseManager.getHistoryDB().getWebBookChapterTotalNum(webBookSiteId, webBookId);
				
				if (chapterIndex2 > totalChapterNum) {
					chapterIndex2--;
					td.enableJump();
					if (td.support()) {
						setStopRollValue();
						onlineChapterHandler.sendEmptyMessage(5);
					}
					return;
				}
				
				String chapterPath = webBookPreLoadChapter(); //预加载章节
				// An empty path counts as a failed preload.
				if (!TextUtils.isEmpty(chapterPath)) {
					OnlineHanderObject object = new OnlineHanderObject();
					object.setJumpToNext();
					object.setPath(chapterPath);
					onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(9, object));
				} else {
					if (td != null && td.support()) {
						setStopRollValue();
						onlineChapterHandler.sendEmptyMessage(5);
					}
					chapterIndex2--;
				}
				if (mAtomic != null) {
					mAtomic.compareAndSet(true,false);
				}
			}
		}.start();
	}

	/**
     * @return 当前是否需要后台听书
     */
    public boolean isListenOnBackground(int autoPlayBook) {
    	// Background listening means auto-play 1 or 2 while the app is not on top. A locked screen
    	// counts as background whatever the auto-play value.
    	return ((autoPlayBook == 1 || autoPlayBook == 2) && 
    					!ActivityManager.isTopApplication())
    					||
    				Utils.isScreenLocked(this);
    }

	@Override
	protected boolean jumpNext(boolean isFinish, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			if(!TextUtils.isEmpty(webBookName)) {
				if(chapterIndex > 0) {
					// Takes three chapter rows starting one before chapterIndex. Anything other
					// than exactly three rows is treated as the end of the book.
					List<DbWebChapter> nextChapter = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex - 1, 3);
					if(nextChapter == null || nextChapter.size() != 3) {
						onBookEnd();
						return false;
					}
					// When chapterIndex is 1 the second row is used, otherwise the third.
					if(chapterIndex == 1)
						nextFile = new File(nextChapter.get(1).filePath);
					else {
						nextFile = new File(nextChapter.get(2).filePath);
					}
					
					// The chapter must already be on disk. nextFile is reset to null so nothing
					// later opens a missing file.
					if(!nextFile.isFile()) {
						nextFile = null;
						Toast.makeText(this, R.string.webbook_load_chapter_pre_tip, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			else {
				if(nextFile == null && nextChapter == null) {
					onBookEnd();
					return false;
				}
			}
			
			if(nextFile != null) {//清除下一章在书架上的标记
				BookShelfItemHelper.clearBookShelfItemFlag(nextFile.getAbsolutePath());
			}
			// The offset is captured before addHistory so the history entry records where reading
			// stopped.
			actualOffset = (int) td.getActualOffset();
			addHistory();
			if (isType(".zip")) {
				if(nextChapter == null)
					return false;
				if (isType(nextChapter, R.array.fileEndingText)) {
					openText(path, nextChapter, isFinish, 0, isAuto);
				} else if (isType(nextChapter, R.array.fileEndingHTML)) {// 別的文件类型
					openHTML(path, nextChapter, isFinish, 0, isAuto);
				}
			} else if (isType(".epub")) {
				if(epubParser == null)
					epubParser = EpubParser.getEpubParser(path);
				
				openEpub(epubParser.getEpubNextChapter(chapterIndex), isFinish, -2, isAuto);
			} else if (isType(".chm")) {
				openChm(nextChapterIndex, isFinish, -2, isAuto);
			} else {
				if(nextFile != null) {
					if (isType(nextFile.getAbsolutePath(), R.array.fileEndingText)) {
						openText(nextFile.getAbsolutePath(), null, isFinish, 0, isAuto);
					} else if (isType(nextFile.getAbsolutePath(), R.array.fileEndingHTML)) {//别的文件类型
						openHTML(nextFile.getAbsolutePath(), null, isFinish, 0, isAuto);
					}
				}
				else{
				    Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
				    onBookEnd();
					return false;
				}
			}
			// Returns true once a branch has run, even if the next entry matched neither the text
			// nor the HTML endings and nothing was opened.
			return true;
		}
		else {
			return super.jumpNext(isFinish, isAuto);
		}
	}
	

	@Override
	protected void openText(String absolutePath, String chapterName, boolean isFinish, int state, int isAuto) {
			if(isListenOnBackground(isAuto)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				if(!TextUtils.isEmpty(webBookName)) {
					DbWebChapter wbChapter = DataBaseManager.getHistoryDB().getWebBookChapterInfoByPath(absolutePath);
					// An empty chapterName falls back to the stored web chapter name, when a row
					// exists for this path.
					Bundle bundle = getBundle(absolutePath, (wbChapter != null && TextUtils.isEmpty(chapterName)) ? wbChapter.webChp.getName() : chapterName);
					// Post-increment: the bundle carries the current index and the field then
					// advances by one.
					bundle.putInt("web_chapter_index", chapterIndex++);
					intent.putExtras(bundle);
				}else {
					intent.putExtras(getBundle(absolutePath, chapterName));
				}
		        
		        intent.putExtra("key_auto_scroll", isFinish);
				intent.putExtra("key_auto_playbook", isAuto);
				intent.putExtra("key_jump_state", state);
		        onNewStart(null, intent);
			}
			else {
				super.openText(absolutePath, chapterName, isFinish, state, isAuto);
				// Outside background listening, the parent opens the text and this activity
				// closes.
				finish();
			}
	}
	
	@Override
	protected void openChm(int chapterIndex, boolean isFinish, int state, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("from", "filebrowser");
	        bundle.putString("absolutePath", path);
	        // The next chapter always starts at section offset 0.
	        bundle.putInt("sectOffset", 0);
	        bundle.putInt("chapterIndex", chapterIndex);
	        bundle.putBoolean("key_auto_scroll", isFinish);
	        bundle.putInt("key_auto_playbook", isAuto);
	        bundle.putInt("key_jump_state", state);
	        intent.putExtras(bundle);
	        onNewStart(null, intent);
		}
		else {
			super.openChm(chapterIndex, isFinish, state, isAuto);
		}
	}
	
	@Override
	protected void openEpub(int chapterIndex, boolean isFinish, int state, int isAuto) {
		if(isListenOnBackground(isAuto)) {
			Intent intent = new Intent(this, TextViewerActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("from", from);
	        bundle.putString("absolutePath", path);
	        bundle.putInt("sectOffset", 0);
	        bundle.putInt("chapterIndex", chapterIndex);
	        bundle.putBoolean("key_auto_scroll", isFinish);
	        bundle.putInt("key_auto_playbook", isAuto);
	        bundle.putInt("key_jump_state", state);
	        intent.putExtras(bundle);
	        onNewStart(null, intent);
		}
		else {
			super.openEpub(chapterIndex, isFinish, state, isAuto);
		}
	}
	
	@Override
	protected void openHTML(String absolutePath, String chapterName, boolean isFinish, int state, int isAuto) {
			if(isListenOnBackground(isAuto)) {
		        Intent intent = new Intent(this, TextViewerActivity.class);
		        intent.putExtras(getBundle(absolutePath, chapterName));
		        intent.putExtra("key_auto_scroll", isFinish);
		    	intent.putExtra("key_auto_playbook", isAuto);
		    	intent.putExtra("key_jump_state", state);
		        onNewStart(null, intent);
			}
			else {
				super.openHTML(absolutePath, chapterName, isFinish, state, isAuto);
			}
	}
	
	@Override
	protected void openCompressFile(boolean isFinish, int state, int isAuto) {
		// Without an archive path this returns before hideWaiting, so any waiting indicator stays
		// up.
		if(compressFileAbsolutePath == null) {
			return;
		}
		if(!isListenOnBackground(isAuto)) {
			super.openCompressFile(isFinish, state, isAuto);
			return;
		}
		if (tempFilePath != null) {
			mChapterName = tempFilePath;
			if (isType(tempFilePath,
					R.array.fileEndingText)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", isFinish);
				bundle.putInt("key_auto_playbook", isAuto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFileAbsolutePath);
				bundle.putString("chapterName", mChapterName);
				if (mChapterName != null) {
					// Restores the saved position for this archive entry. Column 2 is read as the
					// location and column 3 as the section offset. The cursor is closed on both
					// paths.
					Cursor cursor = DataBaseManager.getHistoryDB()
							.selectOneHistory(compressFileAbsolutePath,
									mChapterName);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						cursor.close();

					} else {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				onNewStart(null, intent);
			} else if (isType(tempFilePath,
					R.array.fileEndingHTML)) {
				Intent intent = new Intent(this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean("key_auto_scroll", isFinish);
				bundle.putInt("key_auto_playbook", isAuto);
				bundle.putInt("key_jump_state", state);
				bundle.putString("absolutePath", compressFileAbsolutePath);
				bundle.putString("chapterName", mChapterName);
				// HTML entries get a fresh history row with zero position. A failed insert is only
				// logged and the entry still opens.
				if (!(mChapterName == null)) {
					try {
						DataBaseManager.getHistoryDB().insertHistory(
								compressFileAbsolutePath, "", 0l, 0, 0l, 0, 0,
								mChapterName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt("chapterIndex", chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				onNewStart(null, intent);
			} else if (isType(tempFilePath,
					R.array.fileEndingImage)) {
			}
		}
		// Also runs for image entries and unknown types, which open nothing.
		hideWaiting();
	}
	
	
	private void showScrollDialog() {
		String[] items = null;
		// In mode 0 the selected item index is the roll style itself (0 pels, 1 line, 2 page).
		// Other modes offer only page scrolling.
		if (settingContent.getPageturningMode() == 0) {
			rollSelectIndex = settingContent.getRollStyle();
			items = new String[] {
					getResources().getString(
							R.string.otherSetting_label_scrollByPels),
					getResources().getString(
							R.string.otherSetting_label_scrollByLine),
					getResources().getString(
							R.string.otherSetting_label_scrollByPage) };
		} else {// 翻页滚屏
			rollSelectIndex = 0;
			items = new String[] { getResources().getString(
					R.string.otherSetting_label_scrollByPage) };
		}
		new AlertDialog.Builder(TextViewerActivity.this)
				.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(items, rollSelectIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								rollSelectIndex = which;

							}
						})
				.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (settingContent.getPageturningMode() == 0) {
									settingContent
											.setRollStyle(rollSelectIndex);
								} else {
									// Non-zero page-turning modes always store roll style 3.
									settingContent.setRollStyle(3);
								}
								dialog.dismiss();
								showScrollToast(true);
								isScroll = true;
								startScroll();

								if (rollingBooster != null)
									rollingBooster.startRolling(false);
							}
						})
				.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isScroll = false;
							}
						}).create().show();
	}
	
	
	private void showLRScrollDialog() {
		String[] items = new String[] {
				getResources().getString(R.string.lr_scrollByLine),
				getResources().getString(R.string.lr_scrollByPage),};
		
		// This dialog has only two items. An index left over from the three-item dialog (e.g. 2)
		// is reset to 0.
		if(rollSelectIndex > 1 || rollSelectIndex < 0) {
			rollSelectIndex = 0;
		}
		new AlertDialog.Builder(TextViewerActivity.this)
				.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(items, rollSelectIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								rollSelectIndex = which;

							}
						})
				.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								if (rollSelectIndex == 0) {
									SettingContent.getInstance().isLine = true;
									showScrollToast(true);
								} else {
									SettingContent.getInstance().isLine = false;
									showScrollToast(true);
								}
								isScroll = true;
								if (rollingBooster != null)
									rollingBooster.startRolling(false);
								startScroll();
							}
						})
				.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancel clears isLine as well as stopping the scroll.
								SettingContent.getInstance().isLine = false;
								isScroll = false;
							}
						}).create().show();
	}
	
	
	public void showScrollToast(boolean isStart) {
		int roll = settingContent.getRollStyle();
		// Page-turning mode 1 is shown as style 2 regardless of the stored roll style. Styles
		// outside 0..3 show no toast.
		if (settingContent.getPageturningMode() == 1) {
			roll = 2;
		}
		switch (roll) {
		case 0:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		case 2:
		case 3:
			Toast.makeText(getApplicationContext(),
					isStart ? R.string.start_scroll : R.string.end_scroll, 
							Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 书籍订阅
	 */
	private void go2SubcribeActivity() {
		hideWaiting();
		if (td != null) {
			td.setWaiting(false);
		}
		if (mCMHandleObj != null) {
			NovelChargeInfo novelChargeInfo = mCMHandleObj.getNovelChargeInfo();
			String contentId = novelChargeInfo.getBookId();
			// Drops the last three characters of longer ids, e.g. "123456789" becomes "123456".
			// Ids of three characters or fewer are passed unchanged.
			if (!TextUtils.isEmpty(contentId) && contentId.length() > 3) {
				contentId = contentId.substring(0, contentId.length() - 3);
			}
			Intent it = new Intent(this, ShowInfoBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content_Id", contentId);
			bundle.putSerializable("hander_object", mCMHandleObj);
			bundle.putBoolean("is_cm_order", true);
			bundle.putString("flag", "subscribe_chapter");
			bundle.putString("chapter_down_path", novelChargeInfo.getChapterURL());
			bundle.putString("chapter_Id", novelChargeInfo.getChapterId());
			it.putExtras(bundle);
			// The result comes back with request code 232.
			startActivityForResult(it, 232);
		} else {
			ToastHelper.shortToastText(R.string.changdu_download_fail);
		}
	}
	
	private void startSearch(){
		if(AdaptConfig.getInstance().isChinaMobileMM() && search_panel != null) {
			search_panel.setVisibility(View.GONE);
		}
		
		if(btn_search_start != null) {
			btn_search_start.setEnabled(false);
		}
		handler.sendEmptyMessage(4);
		if(td != null) {
			td.setWaiting(true);
		}
		// Each call finds at most one hit and then the thread ends. searchIndex is left just past
		// the keyword so the next call resumes after it.
		new Thread(){
			public void run() {
				while(searching){
					try {
						//内容为空或者已经搜索到末尾 读取下一段
						if(searchIndex < 0 || searchData == null || searchIndex >= searchData.length()){							
							// The location is read before the line, so a hit is reported as the
							// line's start offset plus an index within it.
							searchOffset = searcher.getLocation();
							searchData = searcher.m_readline();
							searchIndex = 0;
							if(searchData == null)
							{
								// No more lines: message 100003 ends the search without a hit.
								handler.sendEmptyMessage(MSG_SEARCH_NOT_FOUND);
								return;
							}
						}
						//查找关键字
						searchIndex = searchData.indexOf(keywords,searchIndex);
						if(searchIndex >= 0){
							searchNum++;
							Bundle bundle=new Bundle();
							bundle.putLong("location",  searchOffset);
							bundle.putInt("index",  searchIndex);
							Message message=handler.obtainMessage();
							message.what=MSG_SEARCH_FOUND;
							message.setData(bundle);
							message.sendToTarget();
							searchIndex += keywords.length();
							return;
						}
					} catch (Exception e) {
						// Any failure stops the loop and falls through to message 100004.
						searching=false;
						e.printStackTrace();
					}
				}
					// Also reached when searching is already false on entry. The loop body never
					// runs and 100004 is sent at once.
					if(!searching){
						searchData = null;
						handler.sendEmptyMessage(MSG_SEARCH_CANCEL);
					}
			};
		}.start();
	}
	
	private LinearLayout.LayoutParams getBookItemLayoutParam() {
		// One instance is cached and returned for every call, so all callers share the same params
		// object.
		if (menuItemLayoutParams == null) {
			menuItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			menuItemLayoutParams.weight = 1.0f;
		}
		return menuItemLayoutParams;
	}
	
	private int getPopupWindowHeight() {
		// -1 means not yet measured. Only the bounds are decoded, no bitmap is kept.
		if (popupWindowHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.changdu_note_btn_leftup, options);
			float density = getResources().getDisplayMetrics().density;
			// Scaled by display density and truncated, e.g. 25 px at density 1.5 gives 37.
			popupWindowHeight = new Float(options.outHeight * density).intValue();
		}

		return popupWindowHeight;
	}
	
	private void newChapterRoll(){
	       if(isNeedShowJump()) {
	       	showJump(1);
	     		td.enableJump();
	       }
	       else if(!td.isLoading() && !isInit){
			chapterIndex = chapterIndex2;
			currentChapterIndex = chapterIndex;
			realPath = realPath2; //切换文件路径
			path = realPath2;
			String simpleChapterName = null;
			if(TextUtils.isEmpty(webBookName)) {
				// The local chapter name is the file name after the last '/'.
				mChapterName = Utils.filterROChapterName(path.substring(path.lastIndexOf('/')+1).trim());
				td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
				
				simpleChapterName = mChapterName;
				// The short name is cut at the first dot, e.g. "012.txt" becomes "012". A leading
				// dot (index 0) is kept.
				int dotIndex = simpleChapterName.indexOf('.');
				if(dotIndex > 0)
					simpleChapterName = simpleChapterName.substring(0, dotIndex);
			}
			else {
				try {
					// When the preloaded name equals the current one, the name is looked up by
					// index in the web chapter table. On failure mChapterName keeps its old value.
					if(mChapterName.equalsIgnoreCase(chapterName2)) {
						Log.e("newChapter", mChapterName + "-" + chapterIndex);
						List<DbWebChapter> list = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex, 1);
						if(list != null && list.size() > 0) {
							mChapterName = list.get(0).webChp.getName();
							Log.e("newChapter", mChapterName);
						}
					}
					else {
						mChapterName = chapterName2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				simpleChapterName = mChapterName;
				td.setChangeTONextChaptLoad(mLineReader, path, chapterIndex, mChapterName);
				DisplayInfoHelper.getInstance().setCurrentChapterName(mChapterName);
			}
			if(mChapterNameBanner != null) {
				mChapterNameBanner.setChapterName(simpleChapterName);
			}
			
			displayChapterInfo();
			
			// Records the chapter as read. The set ignores repeats.
			mReadChapterIndex.add(chapterIndex);
			if(rollingBooster != null)
				rollingBooster.startRolling(true);
			td.startRolling();
			// The backup reader is closed only after the switch, once the new reader is in place.
			if(mBakLineReader != null){
				mBakLineReader.closefile();
				mBakLineReader = null;
			}
		}else{
			// While loading or initialising, only re-enables jumping so the gesture can be
			// retried.
			td.enableJump();
		}
	}
	
	
	public void endShow(){
	    if(isNeedShowJump()) {
			showJump(1);
			td.enableJump();
		}else if(!td.isLoading() && !isInit) {
			jumpToNext(isScroll, true, 0, true, false);
	   }else{
		   td.enableJump();
	   }
	}
	

	public void headShow(){
        if(isNeedShowJump()) {
      	 showJump(5);
      	 td.enableJump();
        }else if(td != null && !td.isLoading() && !isInit) {
              jumpToPrev(true, true, false, false);
		} else {
			if(td != null) {
				td.enableJump();
			}
		}
	}
	
	
	public void endShowNew(){
        if(isNeedShowJump()) {
       	    showJump(1);
       	    td.enableJump();
        }else if(!td.isLoading() && !isInit) {
				jumpToPreNext(isScroll, true, 0, true, false);
		} else {
			td.enableJump();
		}
		
	}

	private void invalidate(){
		// The flag is set before invalidate so the next draw sees it.
		td.setPercentInvalidate();
		td.invalidate();
	}

    /**
     * Opens the online chapter list for result 1236 and passes the current position along. Any
     * exception is only printed, and the list is then not opened.
     */
    private void turnOnlineChapterList() {
        try {
            Intent intent = new Intent(this, ROChapterActivity.class);
            // The chapters URL and book name below come from downloadUtil, so it must exist first.
            if (downloadUtil == null)
                setRODownloadUtil();

            long l = 0L;
            int index = 0;
            // Page-turning modes 0 and 1 read the position from different getters. Any other mode
            // sends location 0 and offset 0.
            switch (settingContent.getPageturningMode()) {
                case 0:
                    l = td.getReadLocation();
                    index = td.getIndex();
                    break;
                case 1:
                    l = td.getShowLocation_h();
                    index = td.getIndex_h();
                    break;
            }
            checkBookId();
            // Purchase info is only parsed when none is cached. A failure is ignored so the list
            // still opens.
            if (PaymentInfo.getBookPayInfo(bookID) == null) {
                try {
                    PaymentFlowHelper.parsePurchaseCharpters(null, bookID,
                            BookType.getBookResType(getIntent().getStringExtra("key_primeval_url")), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The position goes both into the bundle and into separate extras, under different
            // keys ("location"/"read_location", "sectOffset"/"_index").
            Bundle bundle = new Bundle();
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putLong("location", l);
            bundle.putInt("sectOffset", index);
            bundle.putString("siteid", siteID);
            bundle.putString("bookid", bookID);
            bundle.putString("chaptersurl", downloadUtil.getChaptersUrl());
            bundle.putString("bookname", downloadUtil.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "TextViewer");
            bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtras(bundle);
            String bookId = getBookId(getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("filepath", path);
            intent.putExtra("markBookId", bookId);
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("chapterName", mChapterName);
            intent.putExtra("read_location", l);
            intent.putExtra("percent", mChapterNameBanner.getPercent());
            intent.putExtra("_index", index);
            startActivityForResult(intent, 1236);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the full overload with isHite true.
     */
    private void turnOnlineNextPage(boolean isAutoScroll, int autoPlayBook, boolean isNeedAnim, boolean forceLoadNextChapter) {
        turnOnlineNextPage(true, isAutoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
    }

    /**
     * Moves to the next online chapter. chapterIndex is incremented at once, before any lookup,
     * and every path that does not reach a chapter decrements it again. currentChapterIndex keeps
     * the index from before the move.
     */
    private void turnOnlineNextPage(final boolean isHite, final boolean isAutoScroll, final int autoPlayBook, final boolean isNeedAnim, final boolean forceLoadNextChapter) {
        // While a turn is pending, a second call would increment chapterIndex a second time, so it
        // is dropped.
        if (isWaiting()) {
            return;
        }
        currentChapterIndex = chapterIndex;
        chapterIndex++;
        if (td != null) {
            // Blocks further page turns until a handler message, hideWaiting or the purchase
            // dialog clears the waiting state.
            td.setWaiting(true);
        }
        // The history lookup and refreshChapterInfo run off the UI thread.
        new Thread() {
            public void run() {
                try {
                    // A chapter already in history with its file still on disk is opened from that
                    // file (message 1). The network path is then skipped entirely.
                    Cursor cursor = DataBaseManager.getHistoryDB().selectOneRecord(bookID, chapterIndex);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        String filePath = cursor.getString(0);
                        if (new File(filePath).exists()) {
                            // These columns are only read once the chapter file is known to exist.
                            // A stale record therefore leaves siteID, siteFlag and chapterURL
                            // unchanged.
                            siteID = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                            chapterURL = cursor.getString(14);

                            OnlineHanderObject object = new OnlineHanderObject();
                            object.setJumpToNext();
                            object.setPath(filePath);
                            object.setAutoScroll(isAutoScroll);
                            object.setAutoPlayBook(autoPlayBook);
                            object.setNeedAnim(isNeedAnim);
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1,
                                    object));
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Message 4 is delayed by 500 ms and removed once refreshChapterInfo returns.
                    // It therefore only fires when the lookup is slower than half a second, and
                    // never when the switch state is already END.
                    if (td != null && td.getChapterSwiterState() != TextDraw.CHAPTER_SWITCH_STATE_END) {
                        handler.sendMessageDelayed(Message.obtain(handler, 4, 1),
                                500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is also reached after an exception above. For CM books the refresh runs on
                // the UI thread and reports through onlineChapterHandler. Other books refresh on
                // this background thread and clear the waiting state themselves.
                if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlineNext(true);
                        }
                    });
                }
                else
                    turnOnlineNext(false);
            }

            private void turnOnlineNext(boolean isCmBook) {
                NovelChargeInfo mNovelChargeInfo = null;
                if (isCmBook){
                    OnlineHanderObject object = new OnlineHanderObject();
                    object.setJumpToNext();
                    object.setAutoScroll(isAutoScroll);
                    object.setAutoPlayBook(autoPlayBook);
                    object.setNeedAnim(isNeedAnim);
                    mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), forceLoadNextChapter, onlineChapterHandler, object);
                } else {
                    mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), forceLoadNextChapter, null, null);
                    hideWaiting();
                }
                if (handler != null)
                    handler.removeMessages(4);
                if (downloadUtil != null) {
                    try {
                        // The index is past the chapters known so far, so the page that should
                        // hold it is loaded. Pages hold 100 chapters and are 1-based: index 250
                        // loads page 3.
                        if (chapterIndex > downloadUtil.getTotalChapterNum() - 1) {
                            int i = chapterIndex / 100 + 1;
                            downloadUtil.loadData(i, 1);
                            // If the index is still out of range after loading, the current
                            // chapter is the last one. The index is reverted, jumping is
                            // re-enabled and message 5 is sent.
                            if (chapterIndex > downloadUtil.getTotalChapterNum() - 1) {
                                chapterIndex--;
                                if (td != null)
                                    td.enableJump();
                                onlineChapterHandler.sendEmptyMessage(5);
                                return;
                            } else if (isCmBook){
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), true, onlineChapterHandler, object);
                            } else
                                mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), true, null, null);
                        }
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        chapterIndex--;
                        return;
                    }
                }
                if (mNovelChargeInfo != null) {
                    // Charge message 6 leaves the incremented index in place. A free chapter is
                    // opened by path (message 1). A paid chapter passes its charge info on
                    // (message 8). Every other code reverts the index.
                    switch (mNovelChargeInfo.getChargeMsg()) {
                        case 6:
                            chapterURL = mNovelChargeInfo.getChapterURL();
                            if (mNovelChargeInfo.getChapterPayFor() <= 0) {
                                // 免费章节
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setPath(mNovelChargeInfo.getChapterFilePath());
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1, object));
                            } else {
                                // 收费章节
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setNovelChargeInfo(mNovelChargeInfo);
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(8, object));
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 15:
                            chapterIndex--;
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(2, mNovelChargeInfo));
                            break;

                        case 1:
                            // The purchase prompt is only built when this runs off the main
                            // thread. On the main thread, which is the CM path, only the index is
                            // reverted.
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                final NovelChargeInfo chargeInfoFinal = mNovelChargeInfo;
                                // The dialog is built later on the UI thread. The decrement below
                                // runs on this thread either way, so the retry on confirm starts
                                // again from the reverted index.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ChapterMenuHelper.OnCheckClickListener checkListener = new ChapterMenuHelper.OnCheckClickListener() {
                                            @Override
                                            public void onCheckClick(View view, boolean result) {
                                                // A ticked box is held in the temporary flag. It
                                                // only becomes the stored no-hint setting when the
                                                // user confirms.
                                                Utils.setPurchaseNoHintTmp(!result);
                                            }
                                        };

                                        ChapterMenuHelper.OnConfirmClickListener confirmListener = new ChapterMenuHelper.OnConfirmClickListener() {
                                            @Override
                                            public void onConfirmClick(View view) {
                                                // Ignores repeated taps on the same view within 1000
                                                // ms, so one purchase confirm cannot start two page
                                                // turns.
                                                if (!Utils.isActionEnable(view.hashCode(), 1000))
                                                    return;

                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.enableJump();
                                                }
                                                Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
                                                // The retry passes isHite false. The force-load flag
                                                // comes from the charge info, or is false when there
                                                // is none.
                                                turnOnlineNextPage(false, isAutoScroll, autoPlayBook, isNeedAnim, null != chargeInfoFinal ? chargeInfoFinal.isForceLoadNextChapter() : false);
                                            }
                                        };

                                        ChapterMenuHelper.OnCancelClickListener cancelListener = new ChapterMenuHelper.OnCancelClickListener() {
                                            @Override
                                            public void onCancelClick(View view) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                                // Cancelling turns the purchase hint off, in both
                                                // the stored and the temporary flag.
                                                Utils.setPurchaseNoHint(true);
                                                Utils.setPurchaseNoHintTmp(true);
                                                // The player timing is only reset while a reading
                                                // timer message is pending.
                                                if (readTimingHandler.hasMessages(READ_TIME_START) && bookPlayUiController != null)
                                                    bookPlayUiController.resetTiming();
                                            }
                                        };

                                        View.OnClickListener payClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                                Object object = view.getTag();
                                                // Only a tag of type MulityWMLInfo starts a sale.
                                                // Any other tag just closes the dialog.
                                                if (null != object && (object instanceof ProtocolData.MulityWMLInfo)) {
                                                    ProtocolData.MulityWMLInfo wmi = (ProtocolData.MulityWMLInfo) object;
                                                    doPaySale(wmi, chargeInfoFinal);
                                                }
                                            }
                                        };

                                        // Reset each time the dialog is built, so a tick from an
                                        // earlier dialog does not carry over.
                                        Utils.setPurchaseNoHintTmp(false);

                                        String url = Utils.deleteParams(getIntent() != null ? getIntent().getStringExtra("key_primeval_url") : null);
                                        String bookId = bookID;
                                        if (TextUtils.isEmpty(bookId))
                                            bookId = getBookId(url);
                                        final int buyType = 1;
                                        int iResType = -1;
                                        // The resource type is read from the lower-cased URL. It
                                        // is 5 or 8 when the URL says so, otherwise -1.
                                        if (url != null && !url.equals("")) {
                                            String tempURL = url.toLowerCase();
                                            if (tempURL.contains("restype=5")) {
                                                iResType = 5;
                                            } else if (tempURL.contains("restype=8")) {
                                                iResType = 8;
                                            }
                                        }
                                        // Only one purchase dialog is kept open at a time.
                                        if (dialog != null)
                                            dialog.dismiss();

                                        dialog = ChapterMenuHelper.showHintBuyTip(TextViewerActivity.this,
                                                chargeInfoFinal.getHintMessage(), checkListener, confirmListener,
                                                cancelListener, payClickListener, mDataPullover, bookId, iResType, buyType, chargeInfoFinal.isBookIsMulity());

                                        // Clears the waiting state however the dialog closes. Each
                                        // button already does the same cleanup before dismissing,
                                        // so on a button press it runs twice.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            chapterIndex--;
                            break;

                        case 13:
                            if (mNovelChargeInfo.getChargeMsg() == 13)
                                chapterIndex--;
                            OnlineHanderObject object = new OnlineHanderObject();
                            object.setJumpToNext();
                            object.setAutoScroll(isAutoScroll);
                            object.setAutoPlayBook(autoPlayBook);
                            object.setNeedAnim(isNeedAnim);
                            object.setJumpFlag("1");
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(4, object));
                            break;

                        case 14:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessage(6);
                            break;

                        case 16:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessageDelayed(12, 4000L);
                            break;
                        default:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessage(3);
                            break;
                    }
                } else {
                    chapterIndex--;
                    onlineChapterHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Starts a chapter sale for the chosen purchase option. It returns without any message when
     * the option, its href, the charge info, the start URL or the parsed entity is missing.
     * Offline, it only shows a toast.
     */
    private void doPaySale(ProtocolData.MulityWMLInfo wmi, NovelChargeInfo chargeInfo) {
        try {
            if (wmi == null || TextUtils.isEmpty(wmi.href) || chargeInfo == null) {
                return;
            }
            String url = getIntent().getStringExtra("key_primeval_url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            NdAction.Entity entity = NdAction.Entity.parse(url);
            if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
                return;
            }
            if (DownloadHelper.isConnected()) {
                url = Utils.deleteParams(url);
                String bookId = bookID;
                if (TextUtils.isEmpty(bookId))
                    bookId = getBookId(url);

                String bookName = Utils.getBookNameFromUrl(url);
                SaleChapterAdvancer advancer = new SaleChapterAdvancer(bookId, bookName);
                advancer.setActivity(this);
                advancer.setCurrent(true);
                advancer.setBaseSumUrl(wmi.href);
                String freeType = ChapterMenuUserHelper.getFreeType(entity.getUrl());
                advancer.setChapterURL(entity.getUrl(), siteID, freeType);
                ROChapterLoader mChapLogic = chargeInfo.getLoader();
                int page = mChapLogic.getPageIndex();
                // Converts the absolute chapter index into an index within the loader's 1-based
                // page. With a page size of 100 on page 3, chapter 250 becomes 50. This local
                // variable shadows the field of the same name.
                int chapterIndex = chargeInfo.getCurChapter().getChapterIndex() - (page -
                        1) * mChapLogic.getPageSize();
                advancer.setPageIndex(chapterIndex, page, mChapLogic.getPageNum(), mChapLogic.getRecordNum());
                advancer.flag = 3;
                advancer.setOnLoadListener(chargeLoadListener);

                // 预处理订购方式选择
                advancer.pretreatLoader(chargeInfo.getChapters(), mChapLogic.getNormalBaseUrl());

                executeChargeChapterLoader(advancer);
            } else {
                ToastHelper.shortToastText(R.string.common_message_netConnectFail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the loader only when onSumPrice accepts it. Otherwise the waiting state is cleared so
     * reading is not left blocked. Exceptions are only printed.
     */
    public void executeChargeChapterLoader(ChapterAdvancer advancer) {
        if (advancer != null) {
            try {
                if (advancer.onSumPrice(ChapterMenuUserHelper.hideBatchPurchase()))
                    advancer.start();
                else
                    hideWaiting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the full overload with isHite true.
     */
    private void turnOnlinePrePage(boolean isNeedAnim, boolean forceLoadPreChapter) {
        turnOnlinePrePage(true, isNeedAnim, forceLoadPreChapter);
    }

    private void turnOnlinePrePage(boolean isHite, boolean isNeedAnim,final boolean forceLoadPreChapter){
        currentChapterIndex = chapterIndex;
        // The index is moved back before the lookup. Every path that does not end up opening the
        // previous chapter must add one back; only charge case 6 and a local file hit keep it
        // decremented.
        chapterIndex--;
        // At the first chapter the index is restored at once and nothing is loaded.
        if (chapterIndex < 0) {
            chapterIndex++;
            td.enableJump();
            Toast
                    .makeText(getApplicationContext(),
                            getString(R.string.first_chapter),
                            Toast.LENGTH_SHORT).show();
            hideSeekBar();
            return;
        }

        if (td != null) {
            td.setWaiting(true);
        }
        // The history lookup and file checks run off the UI thread. Results reach the UI only
        // through onlineChapterHandler messages or runOnUiThread.
        new Thread() {
            public void run() {
                Cursor cursor = DataBaseManager.getHistoryDB()
                        .selectOneRecord(bookID, chapterIndex);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String filepath = cursor.getString(0);
                    if (StorageUtils.isFileExist(filepath)) {
                        filepath = StorageUtils.getAbsolutePath(filepath);
                        File f = new File(filepath);
                        if (f.length() >= 1) {  // 本地文件长度不小于1才认为是有效文件
                            // Cursor columns used here: 0 is the file path, 10 the site ID, 12 the
                            // site flag and 14 the chapter URL.
                            siteID = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                            chapterURL = cursor.getString(14);
                            Message msg = new Message();
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setNeedAnim(isNeedAnim);
							handerObject.setPath(filepath);
                            // A pending jump state is used for one chapter switch only and is then
                            // cleared, so its auto-scroll setting does not carry over to later
                            // switches.
                            if(jumpTempState != null){
                                handerObject.setAutoScroll(jumpTempState.getAutoScroll());
                            }
                            jumpTempState = null;
                            msg.obj = handerObject;
                            msg.what = 1;
                            onlineChapterHandler.sendMessage(msg);
                            if(cursor != null){
                                cursor.close();
                            }
                            return;
                        }else{
                            f.delete();
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
                if(td != null){
                    // If the chapter switch has not reached its end state, message 4 with argument
                    // 1 is posted to handler after 500 ms.
                    if (td.getChapterSwiterState() != TextDraw.CHAPTER_SWITCH_STATE_END) { 
                        handler.sendMessageDelayed(Message.obtain(handler, 4, Integer.valueOf(1)), 500);
                    }
                }
                // Only this check decides whether refreshChapterInfo gets the handler and a
                // jump-to-previous object; otherwise it gets nulls.
                if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlinePre(true);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlinePre(false);
                        }
                    });
                }
            }

            private void turnOnlinePre(boolean isCheck) {
                NovelChargeInfo info = null;
                if(isCheck){
                    OnlineHanderObject handerObject = new OnlineHanderObject();
                    handerObject.setJumpToPrev();
                    handerObject.setNeedAnim(isNeedAnim);
                    info = refreshChapterInfo(0, true,
                            isHite, false,isNeedOnlineBookLoadNextChapter(), forceLoadPreChapter , onlineChapterHandler, handerObject);
                }else{
                    info =  refreshChapterInfo(0, true,
                            isHite, false,isNeedOnlineBookLoadNextChapter(), forceLoadPreChapter , null, null);
                }
                if (info != null) {
                    Message msg = null;
                    
                    switch (info.getChargeMsg()) {
                    case 1:
					{
						ChapterMenuHelper.OnCheckClickListener checkClickListener = new ChapterMenuHelper.OnCheckClickListener() {

							@Override
							public void onCheckClick(View view,boolean isSelected) 
							{
							    Utils.setPurchaseNoHintTmp(!isSelected);
							}
						}; 

                        final NovelChargeInfo tempNovelChargeInfo = info;
						ChapterMenuHelper.OnConfirmClickListener confirmClickListener = new ChapterMenuHelper.OnConfirmClickListener() {
							@Override
							public void onConfirmClick(View view) {
								if (dialog != null) {
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null) {
									td.enableJump();
								}
								Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
								turnOnlinePrePage(false, isNeedAnim, tempNovelChargeInfo != null && tempNovelChargeInfo.isForceLoadNextChapter());
							}
						};
						ChapterMenuHelper.OnCancelClickListener cancelClickListener = new ChapterMenuHelper.OnCancelClickListener() {
							@Override
							public void onCancelClick(View view)
							{
								if (dialog != null) 
								{
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null)
								{
									td.setWaiting(false);
									td.enableJump();
								}
								Utils.setPurchaseNoHint(true);
								Utils.setPurchaseNoHintTmp(true);
						    }
						};
						View.OnClickListener buyClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								if (dialog != null) {
									dialog.dismiss();
								}
								hideWaiting();
								if (td != null)
								{
									td.setWaiting(false);
									td.enableJump();
								}
								Object object = v.getTag();
								if (null != object && object instanceof com.tormelin.netprotocol.ProtocolData.MulityWMLInfo ) 
								{
									ProtocolData.MulityWMLInfo mulityWML = (ProtocolData.MulityWMLInfo) object;
									doPaySale(mulityWML,tempNovelChargeInfo);
								}
							}
						};
						// The temporary no-hint flag starts as false for each dialog. The checkbox
						// stores the inverse of its selection, confirm copies the temporary flag
						// into the stored one, and cancel sets both to true.
						Utils.setPurchaseNoHintTmp(false);
						
						
						String url = null;
						if(getIntent() != null)
						{
							url = getIntent().getStringExtra("key_primeval_url");						
						}
						url = Utils.deleteParams(url);
						String bookId = TextViewerActivity.this.bookID;
						if(TextUtils.isEmpty(bookId))
						{
							bookId = getBookId(url);
						}
					
						
						int bookType = -1;
						// The book type is read from the URL without regard to case: "resType=5"
						// gives 5, "restype=8" gives 8, and anything else, including a null or
						// empty URL, gives -1.
						if(url != null && !url.equals("")){
							String strHint = url.toLowerCase();
							if(strHint.contains("restype=5")){
								bookType = 5;
							}else if(strHint.contains("restype=8")){
								bookType = 8;
							}
						}					
						// Any dialog already showing is dismissed before the field is replaced, so
						// the old one is not left on screen without a reference.
						if (dialog != null) 
						{
							dialog.dismiss();
						}
						dialog = ChapterMenuHelper.showHintBuyTip(TextViewerActivity.this, info.getHintMessage() , checkClickListener, 
								confirmClickListener,cancelClickListener,buyClickListener,mDataPullover, bookId, bookType, 1, info.isBookIsMulity());
						// However the dialog closes, waiting ends and jumping is enabled again.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								hideWaiting();
								if (td!=null) {
									td.setWaiting(false);
									td.enableJump();
								}
								
							}
						});
						hideWaiting();
                        if(td != null){
                            td.setWaiting(false);
                        }
                        // The previous chapter was not opened, so the index goes back to the
                        // current chapter. Confirming calls turnOnlinePrePage again, which moves
                        // it back once more.
                        chapterIndex++;
                        
                        return;
                    }
					case 2:
					case 3:
					case 4: {
                        chapterIndex++;
                        msg = onlineChapterHandler.obtainMessage(2, info);
                        onlineChapterHandler.sendMessage(msg);
                        return;
                    }
                    // This is the only charge result that keeps the decremented index. Message 1
                    // opens the chapter file directly when getChapterPayFor() is zero or less;
                    // message 8 carries the charge info otherwise.
                    case 6:
                    {
                        if(info.getChapterPayFor() <= 0){
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setPath(info.getChapterFilePath());
                            handerObject.setNeedAnim(isNeedAnim);
                            msg = onlineChapterHandler.obtainMessage(1,
                                handerObject);
                            onlineChapterHandler.sendMessage(msg);
                        }else {
                            OnlineHanderObject handerObject = new OnlineHanderObject();
                            handerObject.setJumpToPrev();
                            handerObject.setNovelChargeInfo(info);
                            handerObject.setNeedAnim(isNeedAnim);
                            msg = onlineChapterHandler
                                    .obtainMessage(
                                    8
                                            , handerObject);
                            onlineChapterHandler.sendMessage(msg);
                        }
                        return;
                    }
                    case 14:
                    {
                        chapterIndex++;
                        onlineChapterHandler
                                .sendEmptyMessage(6);
                        return;
                    }
                    case 15: {
                        chapterIndex++;
                        msg = onlineChapterHandler.obtainMessage(2, info);
                        onlineChapterHandler.sendMessage(msg);
                        return;
                    }
                    case 16: {
                        chapterIndex++;
                        onlineChapterHandler.sendEmptyMessageDelayed(
                                12,
                                4000L);
                        return;
                    }
                    case 13: {
                        chapterIndex++;
                        OnlineHanderObject onlineHanderObject = new OnlineHanderObject();
                        onlineHanderObject.setJumpToPrev();
                        onlineHanderObject.setJumpFlag("-1");
                        onlineChapterHandler
                                .sendMessage(onlineChapterHandler
                                        .obtainMessage(
                                                4,
                                                onlineHanderObject));
                        return;
                    }
                    default : {
                        
                        chapterIndex++;
                        onlineChapterHandler.sendEmptyMessage(3);
                    }
                    
                    }
                } else {
                    chapterIndex++;
                    onlineChapterHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
    
	/**
	 * 是否需要网络书加载下一章内容
	 */
	private final boolean isNeedOnlineBookLoadNextChapter(){
	    // Returns false while the text view is missing.
	    return td != null && !td.isNeedShowAnimation();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//书播放界面跳转缓存不保存
		if((bookPlayUiController!=null  && bookPlayUiController.getPlayState() == 1)){
			
			return;
		}
		outState.putAll(mBundle);
        outState.putBoolean("key_auto_scroll", isScroll || isAutoRolling );
		outState.putBoolean("isListenScreen", isListenScreen);		
		outState.putInt("key_jump_state", 0);
		outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
		// While the text view is missing or not fully drawn, its positions cannot be used. The
		// last saved bundle is used instead, or the intent's "location" and "sectOffset" extras.
		if (td == null || isInit
			|| !td.isInitCompleted() || td.isBitmapEmpty()) {
			if(savedBundle != null){
				offset = savedBundle.getLong("offset");
				index_draw_begin = savedBundle.getInt("index");
			}else{
				offset = getIntent().getExtras().getLong("location");
				index_draw_begin = getIntent().getExtras().getInt("sectOffset");
			}
		}else {
			// Mode 0 takes the read location and index, and mode 1 takes the horizontal show
			// location and index. Any other mode keeps the offset and index from before.
			switch (settingContent.getPageturningMode()) {
			case 0:
				offset = td.getReadLocation();
				index_draw_begin = td.getIndex();
				break;
			case 1:
				offset = td.getShowLocation_h();
				index_draw_begin = td.getIndex_h();
				break;
			default:
				break;
			}
			actualOffset = (int) td.getActualOffset();
		}
		outState.putLong("offset", offset);
		outState.putInt("index", index_draw_begin);
		outState.putInt("actualoffset", actualOffset);
		outState.putString("returnMsg", "");
		outState.putString("absolutePath", path);
		outState.putString("chapterName", mChapterName);
		outState.putString("from", from);
		outState.putInt("chapterIndex", chapterIndex);
		outState.putStringArrayList("fileList", mBundle
				.getStringArrayList("chaptersList"));
		outState.putString("siteID", siteID);
		outState.putString("bookID", bookID);
		outState.putInt("siteFlag", siteFlag);
		outState.putString("web_book_name", webBookName);
		outState.putString("web_book_id", webBookId);
		outState.putString("web_book_siteid", webBookSiteId);
		// 保存横竖屏切换数据
		if (tempOutState == null) {
			tempOutState = new Bundle();
			tempOutState.putAll(outState);
			tempOutState.putString("statePath", getIntent().getStringExtra(
					"absolutePath"));
			tempOutState.putInt("stateChapterIndex", chapterIndex);
			tempOutState.putString("stateChapterName", mChapterName);
			tempOutState.putBoolean("mNoJumpAdjust", mNoJumpAdjust);
		}
		//若真实锁屏，则为不滚动
		if(Utils.isScreenLocked(this)){
			tempOutState.putBoolean("key_auto_scroll",false);
		}else{
			tempOutState.putBoolean("key_auto_scroll", isScroll || isAutoRolling );
		}
		if(Shape.getShape().isLandscape)
		{
			outState.putBundle("bundle", mBundle);
		}
	}
	
	/**
	 * Builds a short chapter list when the split state is 2. With 10 or more rows it takes every
	 * other row starting at the first, which gives rows 0, 2, 4, 6 and 8. With fewer rows it takes
	 * up to the first 5.
	 */
	private String pickChapters() {
		String str;
		int chapterSplitedStatus = bookChapterDB.getChapterSplitState(path,
				mChapterName);
		if (chapterSplitedStatus == 2) {
			Cursor cursor = bookChapterDB.selectChapter(path, mChapterName);
			if (cursor != null && cursor.getCount() > 0) {
				str = "";
				if (cursor.getCount() >= 10) {
					cursor.move(1);
					for (int i = 0; i < 5; i++) {
						str += cursor.getString(1) + "\r\n";
						cursor.moveToNext();
						cursor.moveToNext();
					}
					cursor.close();
					return str;
				} else {
					cursor.move(1);
					for (int i = 0; i < 5; i++) {
						str += cursor.getString(1) + "\r\n";
						if (!cursor.moveToNext()) {
							cursor.close();
							return str;
						}
					}
					cursor.close();
					return str;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		// Falls back to a file name without its extension, for example "/sdcard/books/abc.txt"
		// gives "abc".
		if (mChapterName == null) {
			str = path.substring(path.lastIndexOf('/') + 1, path
					.lastIndexOf('.'));
		} else if (mChapterName.lastIndexOf('.') <= 0) {
			// no extension to strip
			str = mChapterName;
		} else {
			str = mChapterName.substring(mChapterName.lastIndexOf('/') + 1,
					mChapterName.lastIndexOf('.'));
		}
		return str;
	}

	@Override
	protected void recognizeFile() {
		super.recognizeFile();
	}

	private Boolean isNetworkConnected() {
		ConnectivityManager ConnectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo NetworkInfo = ConnectMgr.getActiveNetworkInfo();

		// No active network counts as not connected.
		if (NetworkInfo != null) {
			return NetworkInfo.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Returns column 8 of the history record only when the file named in column 0 exists.
	 * Otherwise it returns null. The path is used as stored, without StorageUtils.getAbsolutePath.
	 */
	private String selectChapter(String bookID, int chapterIndex) {
		String str = null;
		Cursor cursor = DataBaseManager.getHistoryDB().selectOneRecord(bookID,
				chapterIndex);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String pathtem = cursor.getString(0);
			File f = new File(pathtem);
			if (f.exists()) {
				str = cursor.getString(8);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return str;
	}

	
	@Override
	protected void setCurrentOffset() {
		super.setCurrentOffset();
		// Uses the same mode rules as onSaveInstanceState. In other modes the offset and index
		// stay as they were.
		switch (settingContent.getPageturningMode()) {
		case 0:
			offset = td.getReadLocation();
			index_draw_begin = td.getIndex();
			break;
		case 1:
			offset = td.getShowLocation_h();
			index_draw_begin = td.getIndex_h();
			break;
		}
	}
	
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_SCREEN_ORIENTATION:
			// drop the dialog once closed so it is created anew next time
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					removeDialog(id);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					removeDialog(id);
				}
			});
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * The note range comes from the shared temporary note bean. Nothing is saved when there is no
	 * position, and any exception is only printed.
	 */
	private void saveNote()
	{
		try
		{
            long noteBeginLocation = ApplicationInit.getTempBookNoteBean().getNoteBeginLocation();
            long noteEndLocation = ApplicationInit.getTempBookNoteBean().getNoteEndLocation();
			Position pos = getPosition();
			if(pos != null)
			{
				addNote(pos.summary, pos.location, pos.percent, pos.offset, noteBeginLocation, noteEndLocation);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    
    /**
     * Saves a note at the current selection. Colour and text come from the shared temp note bean.
     * Any failure is only logged, so the caller cannot tell whether the insert happened.
     */
    protected void addNote(String chapter, long chapterIndex, float notePercent,
            int noteOffset, long startTime, long endTime) {
        try {
            int offset = (int) td.getNoteBeginLocation(TextDraw.PADDING_LEFT,
                    TextDraw.PADDING_LEFT, td.getNoteStartY(), td.getNoteStartY());
            BookNoteData bookNoteData = new BookNoteData();
            bookNoteData.setBookName(path);
            bookNoteData.setChapterIndex(currentChapterIndex);
            bookNoteData.setMarkExcursion(chapterIndex);
            bookNoteData.setSummary(chapter);
            // The fraction is truncated to a whole percent, so 0.456 is stored as 45.
            bookNoteData.setPercentum((int) (notePercent * 100));
            bookNoteData.setTime(System.currentTimeMillis());
            bookNoteData.setSectOffset(noteOffset);
            String primevalUrl = getIntent().getStringExtra("key_primeval_url");
            // Type codes used here: 0 means online read or listen, 1 comic, 2 local audiobook, and
            // -1 local ebook or no URL. Web books always keep 0.
            int chapterType = 0;
            if (!TextUtils.isEmpty(webBookName)) {
                bookNoteData.setBookID(webBookId);
                bookNoteData.setSiteID(webBookSiteId);
                // For web books the stored URL is a synthetic key built from the book name, not
                // the intent's original URL.
                primevalUrl = "db_web_book_" + webBookName;
                bookNoteData.setChapterName(mChapterName);
            } else {
                bookNoteData.setBookID(bookID);
                bookNoteData.setSiteID(siteID);
                if (!(primevalUrl == null || primevalUrl.equals(""))) {
                    // The URL is lowercased before matching, so the action checks ignore case. The
                    // lowercased form is also what gets stored as the chapter URL.
                    primevalUrl = primevalUrl.toLowerCase();
                    if (primevalUrl.contains("ndaction:readonline")
                            || primevalUrl.contains("ndaction:listenonline")) {
                        // 在线阅读和在线听书
                    } else if (primevalUrl.contains("ndaction:readcomic")) {
                        // 漫画
                        chapterType = 1;
                    } else if (primevalUrl.contains("restype=8")
                            || primevalUrl.contains("ndaction:listenbook")) {
                        // 本机有声书
                        chapterType = 2;
                    } else {
                        // 本机电子书
                        chapterType = -1;
                    }
                } else {
                    chapterType = -1;
                }

                // 本机电子书
                if (isType(R.array.fileEndingText) || isType(R.array.fileEndingHTML)) {
                    bookNoteData.setChapterName(path.substring(path.lastIndexOf('/') + 1));
                } else if (isType(".umd")) {
                    // The chapter lookup uses an absolute book position: chapter base plus offset
                    // within it. For example, 1000 + 20 looks up the chapter containing position
                    // 1020.
                    long bookLocation = chapterIndex + noteOffset;
                    String chapterName = UMDContents.getChapterName(bookLocation);
                    bookNoteData.setChapterName(chapterName);
                } else if (isType(".ndb")) {
                    long bookLocation = chapterIndex + noteOffset;
                    // NDB chapter data is loaded lazily, and must be initialised before
                    // getChapterName can resolve a location.
                    if (!NdbType1Activity.isEnable(path)) {
                        NdbType1Activity.initData(path);
                    }
                    String chapterName = NdbType1Activity.getChapterName(bookLocation);
                    bookNoteData.setChapterName(chapterName);
                } else {
                    bookNoteData.setChapterName(mChapterName);
                }
            }

            bookNoteData.setSiteFlag(siteFlag);
            bookNoteData.setChapterURL(primevalUrl);
            bookNoteData.setType(chapterType);

            bookNoteData.setOffset(offset);
            bookNoteData.setNoteBeginLocation(startTime);
            bookNoteData.setNoteEndLocation(endTime);

            bookNoteData.setColor(ApplicationInit.getTempBookNoteBean().getColor());
            bookNoteData.setNoteContent(ApplicationInit.getTempBookNoteBean().getNoteContent());

            DataBaseManager.getHistoryDB().insertBookNote(bookNoteData);
            if (!isFromZoneChapter() && from != null && from.equals("chapteractivity")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBookNoteColor(BookNoteBean bookNoteBean) {
        HistoryDB histroyDb = DataBaseManager.getHistoryDB();
        try {
            histroyDb.updateBookNoteColor(bookNoteBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the name without extension, or "" for unrecognised types. For example,
     * "/books/abc.txt" gives "abc".
     */
    private String getCurrentBookName() {
        if (!TextUtils.isEmpty(webBookName)) {
            return webBookName;
        }

        String fileName = null;
        if (isType(".txt")) {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");
            if (primevalUrl != null && !primevalUrl.equals("")) {
            	fileName= com.tormelin.util.Utils.getBookNameFromUrl(primevalUrl);
            } else {
            	fileName = path.substring(realPath.lastIndexOf('/') + 1);
            }
        } else if (isType(R.array.fileEndingHTML)) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".ndb")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".umd")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".chm")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".epub")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".zip") || isType(".rar")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }


        if (fileName == null) {
            fileName = "";
        } else {
            // Only the last extension is stripped, so "a.b.txt" becomes "a.b".
            int index = fileName.lastIndexOf('.');
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    private boolean isBookMarkLocation() {
        long firstLineLocation;
        long nextFirstLineLocation;
        int firstLineIndex;
        int nextFirstLineIndex;

        if (settingContent.getPageturningMode() == 0) {
            firstLineLocation = td.getReadLocation();
        } else {
            firstLineLocation = td.getShowLocation_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            firstLineIndex = td.getIndex();
        } else {
            firstLineIndex = td.getIndex_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineLocation = td.getNextLineLocation();
        } else {
            nextFirstLineLocation = td.getLineLocation_h(2);
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineIndex = td.getNextLineIndex();
        } else {
            nextFirstLineIndex = td.getLineIndex_h(2);
        }

        int actualOffset = (int) td.getActualOffset();
        int nextActualOffset = (int) td.getNextLineActualOffset();

        Cursor mark = null;
        BookMarkDB dataMarkDB = DataBaseManager.getBookMarkDB();

        try {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");

            String bookId = getBookId(primevalUrl);
            mark = dataMarkDB.getBookMarks(path,
                    bookId, primevalUrl,
                    chapterIndex, mChapterName, firstLineLocation, firstLineIndex,
                    nextFirstLineLocation,
                    nextFirstLineIndex, actualOffset, nextActualOffset);

            if (mark != null && mark.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including after an exception or an early true
            // return.
            dataMarkDB.close(mark);
        }

        return false;
    }

    /**
     * This must build its position keys exactly as isBookMarkLocation does, or it may delete a
     * different bookmark than the one the icon showed.
     */
    private boolean deleteLineBookMark() {
        long firstLineLocation;
        long nextFirstLineLocation; // 保存的一行的起点偏移
        int firstLineIndex; // 保存的章节中的索引
        int nextFirstLineIndex;

        if (settingContent.getPageturningMode() == 0) {
            firstLineLocation = td.getReadLocation();
        } else {
            firstLineLocation = td.getShowLocation_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            firstLineIndex = td.getIndex();
        } else {
            firstLineIndex = td.getIndex_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineLocation = td.getNextLineLocation();
        } else {
            nextFirstLineLocation = td.getLineLocation_h(2);
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineIndex = td.getNextLineIndex();
        } else {
            nextFirstLineIndex = td.getLineIndex_h(2);
        }

        int actualOffset = (int) td.getActualOffset();
        int nextActualOffset = (int) td.getNextLineActualOffset();

        BookMarkDB dataMarkDB = DataBaseManager.getBookMarkDB();

        try {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");

            String bookId = getBookId(primevalUrl);

            return dataMarkDB.deleteBookMarks(path,
                    bookId, primevalUrl,
                    chapterIndex, mChapterName, firstLineLocation, firstLineIndex,
                    nextFirstLineLocation,
                    nextFirstLineIndex, actualOffset, nextActualOffset);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    
    private void showBookMarkIcon() {
        ((ImageButton) tool_top.findViewById(R.id.txt_bookmark)).setSelected(true);
    }

    private void hideBookMarkIcon() {
        ((ImageButton) tool_top.findViewById(R.id.txt_bookmark)).setSelected(false);
    }

    
    /**
     * The cached bitmap is cleared after the paint update so the final invalidate redraws with the
     * new colours instead of reusing the old frame.
     */
    private void redrawTextDraw(){
        
        if(td!=null){
            setTextBrowseViewBackground();
            td.updatePaint();
            td.clearCachedBitmap();
        }
        if(mChapterNameBanner!=null){
            mChapterNameBanner.setColor(SettingContent.getInstance().getTextColor());
        }
        if(mReaderStateBanner!=null){
            mReaderStateBanner.setColor(SettingContent.getInstance().getTextColor());
        }
        if(mChapterNameBanner!=null){
            mChapterNameBanner.setLinePaintColor(SettingContent.getInstance().getTitleLineColor());
        }
        System.gc();
        settingContent.setReadSettingChange(true);
        if(td!=null){
            td.invalidate();
        }
        
    }



    /**
     * Polls every 100 ms on the calling thread until td is null or finished loading. The waiting
     * flag is always reset once the loop ends.
     */
    private void waitForTextDrawLoaded() {
        while (td != null && td.isLoading()) {
            showWaiting(0);
            if (td != null)
                td.setWaiting(true);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideWaiting();
        if (td != null)
            td.setWaiting(false);
    }


    /**
     * An archive path takes precedence. EPUB and CHM fall back to the book path. Any other type
     * returns null.
     */
    private String getAssistantPath(){
    	if(!TextUtils.isEmpty(compressFileAbsolutePath)){
    		return compressFileAbsolutePath;
    	} else if(isType(".epub")){
    		return path;
    	} else if(isType(".chm")){
    		return path;
    	} else {
    		return null; 
    	}

    }
    

    

    private void hideListenSetting() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View ad = findViewById(R.id.LinearLayoutListener);
        if (ad != null) {
            ad.setVisibility(View.GONE);
        }
        td.setListenSettingShow(false);
    }

    /**
     * With requestPlay set, an existing player is paused, the notification is refreshed and the
     * timer is closed. A running countdown is first marked as paused so it can resume later.
     */
    private void showListenSetting(boolean requestPlay) {

        if (bookPlayUiController != null && requestPlay) {
            bookPlayUiController.pauseBookPlayer();
            sendListenNotification();
            if (getTimeCount() > 0) {
                // 暂停定时器
                setIsPauseTimer(true);
            }
            closeTimer();
        }

        if ((tool != null && tool.getVisibility() == View.VISIBLE)
                || (tool_top != null && tool_top.getVisibility() == View.VISIBLE)) {
            hideFirstMenu();
        }

        // In landscape the listen UI is not shown. The screen change is requested and the panel
        // appears only on a later call.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 为横屏
            isListenScreen = true;
            setScreen(0);
            return;
        }
        // The controller is created once and reused afterwards. Reuse only swaps in the current
        // TextDraw.
        if (bookPlayUiController == null) {
            bookPlayUiController = new PlayerUiController(this, td, playListener, realVoiceUrl, realVoicePath, playTime);
            bookPlayUiController.init();
            bookPlayUiController.reSetBookPlayer(false);
            
            if (textViewerMenuUsher != null) {
                textViewerMenuUsher.skinPlayViewChanged(SettingContent.getInstance().getDayMode());
            }
        } else {
            bookPlayUiController.updateTextDraw(td);
        }

        // This flag is cleared again in hideListenSetting, so showing and hiding must stay paired.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        td.setListenSettingShow(true);
        bookPlayUiController.setReadPercent(td.getShowPercent());
        bookPlayUiController.showListenerUI();

    }

    /**
     * Key events are swallowed while the player's turnOnLight returns true, or until the text
     * viewer wizard is finished.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
            return true;
        }
        if (!WizardHelper.isWizardFinished(WizardHelper.Wizard.text_viewer)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // The check runs after super.finish, so the activity is already finishing when the
        // follow-up start check is made.
        if (mIsFromRabbitMq) {
            Utils.checkStartChangdu(this, true);
        }
    }

    /**
     * Book name: the web book name first. Otherwise, for online chapters, the parent directory, so
     * ".../MyBook/ch1.txt" gives "MyBook". For local files, the file name without extension. If
     * all of these are empty, the app name is used.
     */
    public void sendListenNotification() {

        try {
            String bookName = "";
            String chapterName = "";
            if (TextUtils.isEmpty(webBookName)) {
                if (isFromZoneChapter()) {
                    try {
                        // 在线图书的书名取章节文件所在目录的名称
                        String parentDir = path.substring(0, path.lastIndexOf("/"));
                        bookName = parentDir.substring(parentDir.lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // 本地图书的书名取文件名去掉扩展名
                        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        int index = fileName.lastIndexOf('.');
                        // Requiring index > 0 means a name like ".txt" yields an empty book name,
                        // which falls back to the app name.
                        if (index > 0) {
                            bookName = fileName.substring(0, index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (td != null) {
                    chapterName = td.getChapterTitle();
                }
                if (TextUtils.isEmpty(chapterName) && mChapterNameBanner != null) {
                    chapterName = mChapterNameBanner.getChapterName();
                }
            } else {
                bookName = webBookName;
                chapterName = mChapterName;
            }

            if (TextUtils.isEmpty(bookName)) {
                bookName = getString(R.string.changdu_app_name);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            CharSequence tikerStr = "正在播放";
            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.changdu_listen_notify_view);

            contentView.setImageViewResource(R.id.iv_book_cover, R.drawable.changdu_notify_play_logo);
            contentView.setTextViewText(R.id.tv_book_name, bookName);
            contentView.setTextViewText(R.id.tv_chapter_name, chapterName);

            if (Build.VERSION.SDK_INT <= 9) {
                contentView.setViewVisibility(R.id.ll_listen_button, View.GONE);
            } else {
                contentView.setViewVisibility(R.id.ll_listen_button, View.VISIBLE);
                // States 1 and 4 show the pause icon. Every other state shows play.
                if (getPlayState() == 1
                        || getPlayState() == 4) {
                    contentView.setImageViewResource(R.id.btn_play,
                            R.drawable.changdu_notify_pause_normal);
                } else {
                    contentView.setImageViewResource(R.id.btn_play,
                            R.drawable.changdu_notify_play_normal);
                }
            }

            Intent playBtnIntent = new Intent("com.tormelin.notifications.intent.action.ButtonClick");
            playBtnIntent.putExtra("ButtonId", 2);
            // Request codes 2 and 3 keep the play and stop PendingIntents distinct. Intent
            // matching ignores extras, so with one code FLAG_UPDATE_CURRENT would make both
            // buttons send ButtonId 3. Changing the shared Intent here is fine because the system
            // copies it when getBroadcast is called.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 2, playBtnIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.btn_play, playPendingIntent);

            playBtnIntent.putExtra("ButtonId", 3);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 3,
                    playBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);

            Intent intent = new Intent(this,
                    Class.forName("com.tormelin.bookread.text.TextViewerActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("listen_book");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 2);
            notificationBuilder.setContent(contentView).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setTicker(tikerStr).setPriority(0)
                    .setOngoing(true).setSmallIcon(R.drawable.changdu_notify_play_logo);
            Notification note = notificationBuilder.build();
            // This is an assignment, not an OR, so FLAG_ONGOING_EVENT becomes the only flag and
            // replaces whatever flags the builder set.
            note.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 123321 is shared with closeListenNotification. Cancelling first means each call
            // fully replaces the previous notification instead of stacking a second one.
            nManager.cancel(123321);
            nManager.notify(123321, note);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setStopRollValue() {
        isScroll = false;
        isAutoRolling = false;
        if (td != null) {
            td.setRollingShow(false);
        }
    }

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one used for the notification button intents in
        // sendListenNotification, or button taps never reach bReceiver.
        filter.addAction("com.tormelin.notifications.intent.action.ButtonClick");
        registerReceiver(bReceiver, filter);
    }

    private void closeListenNotification() {
        NotificationManager nManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager2.cancel(123321);
    }

    @Override
    protected void showEnd() {
        super.showEnd();
        // The end-of-book view is followed by the jump panel with argument 1.
        showJump(1);
    }

    /**
     * Any running split service is stopped first, so the bind below starts a fresh instance.
     */
    private void startSmartSplitChapter(){
        if(isAutoSplitChapter){
            try {
                Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
                getApplicationContext().stopService(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            bindSmartSplitChapter();
        }

    }
    
    private void bindSmartSplitChapter(){
        if(isAutoSplitChapter){
            try {
                int isSplited = bookChapterDB.getChapterSplitState(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("chapterName"));
                // Split state 2 skips binding entirely. HTML books hand over the TextDraw parse
                // path instead of the book path.
                if(isSplited!=2){
                    String pasePath = null ;
                    if(isType(R.array.fileEndingHTML)){
                        pasePath = td.getPasePath();
                    }else{
                        pasePath = path;
                    }
                    Intent intent = new Intent(this, SmartSplitChapter.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", pasePath);
                    bundle.putString("chapterName", mChapterName);
                    bundle.putInt("code",TXTReader.regCode(pasePath));
                    intent.putExtras(bundle);
                    bindService(intent, connChild, BIND_AUTO_CREATE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until a service reference has been set. Unbinding happens before the exit
     * request, and a failure in either is only logged.
     */
    private void unbindSmartSplitService(){
        if(smartSplitChapterService!=null){
            try {
                unbindService(connChild);
                smartSplitChapterService.exitSplitChapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
   
    

    /**
     * When music or a call is active, and the player is not in state 1 or 2, and no auto-play
     * extra was passed, it waits 200 ms once and checks again before refusing with dialog 457.
     */
    private void autoPlayBook(boolean isPlay) {
        
        
        AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (localAudioManager.isMusicActive() || TelephoneUtil.isPhoneInUse()) {
            if ((getPlayState() != 1)
                    && (getPlayState() != 2)
                    && 0 == getIntent().getIntExtra("key_auto_playbook", 0)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    menulock = false;
                }
                if (localAudioManager.isMusicActive() || TelephoneUtil.isPhoneInUse()) {
                    showDialog(DIALOG_ID_AUDIO_HINT_START);
                    menulock = false;
                    return;
                }
            }
        }
        

        int read_screen_set = settingContent.getRead_screen_set();
        // A non-portrait fixed screen setting blocks starting playback. In landscape it only
        // switches the screen and returns. In portrait it resets the setting to 0 and carries on.
        if (read_screen_set != 0) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                isListenScreen = true;
                setScreen(0);
                menulock = false;
                return;
            } else {
                settingContent.setRead_screen_set(0);
                setScreen(0);
            }
        }
        if (td != null && td.isEmptyNow()) {
            // txt 章节已经空了
            playListener.onPlayEnd(true);
            return;
        }
        // 对于上下翻页，起始位置会停留在页头。而对于听书，则以首行文字作为开始读的位置
        if (settingContent.getPageturningMode() == 0
                && !td.isHead()) {
            td.skipPels((int) td.getFirstLineOffset());
        }

        if (bookPlayUiController == null) {
            bookPlayUiController = new PlayerUiController(this, td, playListener, realVoiceUrl, realVoicePath, playTime);
            bookPlayUiController.init();
            
            bookPlayUiController.reSetBookPlayer(false);
            
            if (textViewerMenuUsher != null) {
                textViewerMenuUsher.skinPlayViewChanged(SettingContent.getInstance().getDayMode());
            }
        } else {
            bookPlayUiController.updateTextDraw(td);
        }
        menulock = false;
        boolean isSuccess=bookPlayUiController.playReady( isPlay,false);        
        // A failed start drops the controller so the next call builds a fresh one rather than
        // reusing a half-initialised player.
        if (isSuccess == false) {
            bookPlayUiController.quitReadMode();
            bookPlayUiController = null;
        }        

    }
    
    
    /**
     * True only for a book with a non-empty ID that is not a web book.
     */
    public boolean isNewEndRecommend(){
    	if(!TextUtils.isEmpty(bookID))
    		return !isWebBook();
    	return false;
    }
    
    
    private void setShareContent()
    {
    	ToastHelper.longToastText("设置友盟分享信息");
    }
    
    private void sortPlatform()
    {
    	ToastHelper.longToastText("友盟分享平台排序");
    }

    
    
    private void toCommentPosition(String commentAction)
    {
    	// When hosted inside a parent activity, actions are run against the parent. Only the three
    	// listed action IDs are handled, and any other action is ignored.
    	Context _Activity = mContext;
		if (getParent() != null)
			_Activity = getParent();
    	if(commentAction.contains("actionid=30001")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}else if(commentAction.contains("actionid=40006")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}else if(commentAction.contains("actionid=40019")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}
    }
    
    /**
     * Returns whether a note window was actually dismissed. On dismissal the temporary note is
     * cleared and the page is redrawn.
     */
    private boolean hideNoteAdWindow(){
        if (noteAddWindow != null && noteAddWindow.isShowing()) {
            noteAddWindow.dismiss();
            td.setNoting(false);
            td.clearTempNote();
            td.redrawCurPage();
            td.invalidate();
            System.gc();
            return true;
        }
        return false;
    }
	
    public String getCurrentCaptureTitle(){
        return td.getChapterTitle();
    }

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.changdu_in_from_right, R.anim.changdu_hold);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.changdu_hold, R.anim.changdu_out_to_right);
	}

	@Override
	public boolean isNeedExecuteFlingExit() {
		// Fling-to-exit applies only while the tool panel is showing.
		if (tool != null && tool.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void setIsPauseTimer(boolean isPauseTimer) {
		this.isPauseTimer = isPauseTimer;
	}

	public boolean getIsPauseTimer() {
		return isPauseTimer;
	}

	public void setTimeCount(int timeCount) {
		this.timeCount = timeCount;
	}

	public int getTimeCount() {
		return timeCount;
	}

	public void setIsSetTiming(boolean isSetTiming) {
		this.isSetTiming = isSetTiming;
	}

	public boolean getIsSetTiming() {
		return isSetTiming;
	}

	public void setTimeInit(int timeInit) {
		this.timeInit = timeInit;
	}

	public int getTimeInit() {
		return timeInit;
	}


	public void handleReadTimeCount(int timeCount) {
		this.timeCount = timeCount;
		// Queues message 0 one second later on readTimingHandler.
		readTimingHandler.sendEmptyMessageDelayed(READ_TIME_START, 1000);
	}


	public void closeTimer() {
		if (readTimingHandler != null) {
			// Message 1 goes out at once; the null check covers calls made before the handler
			// exists.
			readTimingHandler.sendEmptyMessage(1);
		}
	}


	/**
	 * 显示读完页面
	 */
	private void showEndRecommend(int state) {
		// With the end page turned off, the reader only shows a toast.
		if (!ChangduLib.mShowEndRecommend) {
			ToastHelper.shortToastText(getString(R.string.read_end));
			return;
		}
		// Auto-scroll keeps asking for the next page; an end page on show stays as it is.
		if (layout_endRecommend != null && layout_endRecommend.getVisibility() == View.VISIBLE) {
			return;
		}
		if(bookPlayUiController != null){
			bookPlayUiController.quitReadMode();
		}
		hideSeekBar();

		// The stub is inflated once. Later calls reuse the cached layout.
		if (layout_endRecommend == null) {
			try {
				((ViewStub) findViewById(R.id.stub_endRecommend)).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			layout_endRecommend = findViewById(R.id.layout_end_recommend);
			// An empty listener consumes taps so they do not reach the page underneath.
			layout_endRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
			navigationBar.setPadding(0, 0, 0, 0);
			navigationBar.setUpLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextViewerActivity.this.hideEndRecommend();
				}
			});
			navigationBar.setTitle(getResources().getString(R.string.show_end_title));

		}
		// Day/night resources are applied on every show, since the mode may have changed since
		// inflation.
		boolean isSpecial = SettingContent.getInstance().getDayMode();

		navigationBar.setUpLeftBg(DayNight.getResource("drawable", "menu_top_back_selector",
				R.drawable.changdu_btn_topbar_back_selector, isSpecial));

		navigationBar
				.setBackgroundResource(DayNight.getResource("drawable", "menu_top_bg", R.drawable.changdu_topbar_bg, isSpecial));

		String url;
		NetWriter netWriter = new NetWriter();
		// An empty book id is sent as 0.
		if (!TextUtils.isEmpty(bookID)) {
			netWriter.append("BookID", bookID);
		} else {
			netWriter.append("BookID", 0);
		}
		url = netWriter.url(40026);

		BaseCommonStruct baseStruct = new BaseCommonStruct();
		baseStruct.obj1 = new Pair<Activity, Boolean>(this, isSpecial);
		baseStruct.obj2 = new Pair<View, String>(layout_endRecommend, url);
		baseStruct.iPara = -1;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10003,
				baseStruct);
		layout_endRecommend.setVisibility(View.VISIBLE);
		Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.changdu_show_left_anim);
		// The layout is already visible, so a missing animation only skips the slide-in.
		if (rightIn == null) {
			return;
		}
		rightIn.setDuration(300);
		layout_endRecommend.startAnimation(rightIn);
	}

	/**
	 * 书籍看完界面处理
	 */
	@Override
	protected void onBookEnd() {
		super.onBookEnd();
		showEndRecommend(-1);
	}

	private void gotoDetail(RecommendData data) {
		ToastHelper.shortToastText("进入详情页代码放空");
	}


	/**
	 * Expects showEndRecommend to have inflated layout_endRecommend first.
	 */
	private void hideEndRecommend() {
		layout_endRecommend.setVisibility(View.GONE);
		Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.changdu_show_right_end);
		rightIn.setDuration(300);
		layout_endRecommend.startAnimation(rightIn);
	}

	@Override
	protected void onTxtJumpChapter(long offsets) {
			if (td != null) {
				try {
					// Reopens the file at the chapter offset and redraws. On a file or encoding
					// error the page stays as it was.
					td.openfile(offsets, 0, 0);
					TextViewerActivity.this.invalidate();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	}

	@Override
	protected void onStopChapterSplitService() {
		unbindSmartSplitService();
	}

	public int getWebBookTimer() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(WEB_BOOK_TIMER, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored.
		return sp.getInt(WEB_BOOK_TIMER, 0);
	}

	public void setWebBookTimer(int timer) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(WEB_BOOK_TIMER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(WEB_BOOK_TIMER, timer);
		// commit() writes synchronously, so the value is on disk when this returns.
		edit.commit();
	}

	public boolean isWebBook() {
		if (TextUtils.isEmpty(webBookName)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isEpubChm(){
		// Archives (.rar, .zip) count here along with .epub and .chm.
		return isType(".epub")||isType(".chm")||isType(".rar")||isType(".zip");
	}
	/**
	 * 获取本地设置方案
	 */
	private SettingScheme[] loadLocalSettingThemes() {
		// External storage is preferred when its path exists; otherwise internal memory is used.
		StorageTarget target = StorageUtils.buildStoragePath("/SettingScheme/",0);
		String path;
		if(target.isExtendTargetExist()) {
			path = target.getExtendTargetPath();
		}else{
			path = target.getMemoryTargetPath();
		}
		
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (dir.isFile()) {
					return false;
				}

				// Custom scheme files are excluded so only built-in schemes are listed here.
				return !Utils.isCustomScheme(filename);
			}
		};

		files = dir.listFiles(filter);

		File[] allFiles = files;

		// A failed listing yields an empty array rather than null.
		int length = allFiles == null ? 0 : allFiles.length;

		SettingScheme[] localSettings = new SettingScheme[length];
		for (int index = 0; index < length; ++index) {
			File file = files[index];
			SettingScheme schme = SettingSchemeLoader.loadSettingScheme(file);
			localSettings[index] = schme;
		}
		return localSettings;
	}

	/**
	 * 读取数据
	 */
	private void loadData() {
		if (_localSettingSchemes == null) {
			_localSettingSchemes = loadLocalSettingThemes();
		}
		dataNum = 0;
		int size = 0;
		if (_localSettingSchemes != null) {
			size = _localSettingSchemes.length + 0;
			dataNum = dataNum + size;
		}
		// No local schemes yet, so copy the asset schemes to storage and list them again.
		if (dataNum == 0) {
			loadSchemeToLocal();
			_localSettingSchemes = loadLocalSettingThemes();

			if (_localSettingSchemes != null) {
				dataNum = dataNum + _localSettingSchemes.length;
			}
		}

		boolean createMark = false;
		// Drawables are built only on the first load. Later calls reuse the cached array and skip
		// the image loop below.
		if(drawables != null){
			createMark = true;
		}else{
			if (dataNum > 0) {
				drawables = new Drawable[dataNum];
				drawablesDayMode = new Drawable[dataNum - 1];
				drawablesNightMode = new Drawable[dataNum - 1];
			}
		}

		if (_localSettingSchemes != null) {
			int length = (dataNum - 0);
			for (int index = 0; index < length; ++index) {
				if (!createMark) {
					try {
						SettingScheme scheme = _localSettingSchemes[index + 0];
						// Only schemes with background type 1 get an image. Other slots stay null.
						if (scheme.getBackgroundType() == 1) {
							Drawable drawable = loadDrawable(index + 0);
							drawables[index] = drawable;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (settingSchemes == null) {
			settingSchemes = new SettingScheme[dataNum];
			if (_localSettingSchemes != null) {
				int length = (dataNum - 0);

				for (int index = 0; index < length; ++index) {
					settingSchemes[index] = _localSettingSchemes[index + 0];
				}
			}
		}

		_adapter = null;
		_adapter = new DataAdapter();

		int i;
		if (!SettingContent.getInstance().getDayModeSchemeName().equals(SettingContent.getInstance().getNightModeSchemeName())) {
			// Keeps the dataNum - 1 array sizes below from going negative when no scheme was
			// found.
			if (dataNum < 1) {
				dataNum = 1;
			}

			dayModeSettingSchemes = null;
			drawablesDayMode = null;
			// Each mode's list leaves out one scheme, the other mode's current one, so it holds
			// dataNum - 1 entries. With 6 schemes and different day and night names, each list
			// holds 5.
			dayModeSettingSchemes = new SettingScheme[dataNum - 1];
			drawablesDayMode = new Drawable[dataNum - 1];
			boolean isCustomScheme = Utils.isCustomScheme(SettingContent.getInstance().getNightModeSchemeName());
			int j = 0;
			// Stops once j has filled all dataNum - 1 slots. A scheme whose title throws is caught
			// and skipped without taking a slot.
			for (i = 0; (i < dataNum) && (j < dataNum - 1);) {
				if (i < settingSchemes.length) {
					try {
						if (((isCustomScheme) || (!settingSchemes[i].getTitle().equals(SettingContent.getInstance()
								.getNightModeSchemeName())))
								&& (!isCustomScheme || (i != 5))) {
							dayModeSettingSchemes[j] = settingSchemes[i];
							drawablesDayMode[j] = drawables[i];
							++j;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				++i;
			}

			nightModeSettingSchemes = null;
			drawablesNightMode = null;
			nightModeSettingSchemes = new SettingScheme[dataNum - 1];
			drawablesNightMode = new Drawable[dataNum - 1];

			// Same filtering as above, now leaving the day mode's scheme out of the night list.
			isCustomScheme = Utils.isCustomScheme(SettingContent.getInstance().getDayModeSchemeName());

			j = 0;
			for (i = 0; (i < dataNum) && (j < dataNum - 1);) {
				if (i < settingSchemes.length) {
					try {
						if (((isCustomScheme) || (!settingSchemes[i].getTitle().equals(SettingContent.getInstance()
								.getDayModeSchemeName())))
								&& (!isCustomScheme || (i != 5))) {
							nightModeSettingSchemes[j] = settingSchemes[i];
							drawablesNightMode[j] = drawables[i];
							++j;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				++i;
			}
		} else if (dataNum == 1) {
			dayModeSettingSchemes = new SettingScheme[dataNum];
			dayModeSettingSchemes[0] = settingSchemes[0];
			nightModeSettingSchemes = new SettingScheme[dataNum];
			nightModeSettingSchemes[0] = settingSchemes[0];
		}
	}

	/**
	 * 加载位图
	 */
	private Drawable loadDrawable(int position) {
		String filePath = _localSettingSchemes[position].getBackgroundImagePath();
		if (!TextUtils.isEmpty(filePath)) {
			// Strips every ".jpg" match and appends "s1.jpg", so "/a/bg.jpg" becomes
			// "/a/bgs1.jpg". The pattern is a regex, so the dot matches any character.
			String targetPath = filePath.replaceAll(".jpg", "") + "s1.jpg";
			return BitmapHelper.loadDrawable(targetPath);
		}
		return null;
	}

	/**
	 * 单击方式加载设置
	 */
	private void clickFromLongClick(boolean isReload, int position) {
		// The custom slot loads the saved custom scheme. If none exists, it builds one from the
		// default day or night colors and writes it to a file.
		if (isLastSelected(position)) {
			SettingScheme scheme = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
			if (scheme != null) {
				SettingScheme.setScheme(scheme);
			} else {
				// 用自定义方案
				String schemeName = Utils.getSchemeName();
				int[] colors;
				if (SettingContent.getInstance().getDisplayingDayMode()) {
					colors = SettingContent.getDefaultColorDayMode();
					PointF[] bgPisF = SettingContent.getDefaultPointDayMode();
					float[] alphas = SettingContent.getDefaultTransparentDayMode();
					SettingScheme.setScheme(schemeName, colors[0], SettingScheme.getBACKGROUND_TYPE_COLOR(), null, colors[1],
							bgPisF, alphas, null);
				} else {
					colors = SettingContent.getDefaultColorNightMode();
					PointF[] bgPisF = SettingContent.getDefaultPointNightMode();
					float[] alphas = SettingContent.getDefaultTransparentNightMode();
					SettingScheme.setScheme(schemeName, colors[0], SettingScheme.getBACKGROUND_TYPE_COLOR(), null, colors[1],
							bgPisF, alphas, null);
				}
				try {
					FileUtil.createSettingScheme(schemeName, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			setScheme(position);
		}
		// Outside a reload, onResume() reapplies the scheme and the grid data is rebuilt before
		// the selection is restored.
		if (!isReload) {
			isCurrentActi = true;
			onResume();
			resetLoadData();
		}
		schemeGridView.setSelection(position);
	}

	/**
	 * 加载设置到本地
	 */
	private void loadSchemeToLocal() {
		try {
			if (_assetsSettingSchemes == null) {
				_assetsSettingSchemes = SettingSchemeLoader.loadSettingScheme();
			}
			FileUtil.loadAssetsSchemesToLocal(_assetsSettingSchemes);

			SettingContent.getInstance().SetLoadedSchemeToLocal(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置方案
	 */
	private void setScheme(int position) {
		SettingScheme[] schemes;
		if (_isDayMode) {
			schemes = dayModeSettingSchemes;
		} else {
			schemes = nightModeSettingSchemes;
		}

		// Positions outside the current mode's list are ignored and leave the scheme unchanged.
		if (schemes != null && schemes.length > 0 && (position < schemes.length) && position >= 0) {
			SettingScheme.setScheme(schemes[position]);
		}
	}

	private boolean isLastSelected(int position) {
		// The custom slot sits after the regular schemes. With dataNum 1 it is position 1; with
		// dataNum 6 it is position 5.
		return dataNum == 1 && position == dataNum || dataNum > 1 && position == dataNum - 1;
	}

	/**
	 * 重新载入数据
	 */
	private void resetLoadData() {
		loadData();
		_adapter.notifyDataSetChanged();
		schemeGridView.setAdapter(_adapter);
	}

	/**
	 * 设置网格有关
	 */
	private void setGridView() {
		if (settingContent.getDayMode()) {
			_isDayMode = true;
		} else {
			_isDayMode = false;
		}
		loadData();
		int count = _adapter.getCount();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// 84 dp per item covers the 80 dp column plus spacing. At density 2 with 6 items the grid
		// is 1008 px wide and each column 160 px.
		int allWidth = (int) ((84) * count * density);
		int itemWidth = (int) (80 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		schemeGridView.setLayoutParams(params);
		schemeGridView.setColumnWidth(itemWidth);
		schemeGridView.setHorizontalSpacing(5);
		schemeGridView.setStretchMode(GridView.NO_STRETCH);
		schemeGridView.setAdapter(_adapter);
		// One column per item keeps the grid a single row inside the horizontal scroll view.
		schemeGridView.setNumColumns(count);
		// 自定义方案设置焦点在最后一个
		if (Utils.isCustomScheme(SettingContent.getInstance().getSettingSchemeName())) {
			// A custom scheme always occupies the last cell.
			schemeGridView.setSelection(_adapter.getCount() - 1);
		}

		initDragGridView();
	}

	/**
	 * 初始化设置菜单
	 */
	private void initSettingMenu() {
		isSystemLighting = SettingContent.getInstance().isFollowSystemBright();
		settingPanel = findViewById(R.id.settingPanel);
		schemeGridView = (GridView) findViewById(R.id.scheme);
		scrollView = (HorizontalScrollView) findViewById(R.id.container_view_edit_cover);

		// Needs schemeGridView, found above, before loading data and sizing the grid.
		setGridView();

		btn_listen = (ImageView) findViewById(R.id.btn_listen);
		btn_listen.setOnClickListener(btnClickListener);
		more_setting = (Button) findViewById(R.id.more_setting);
		more_setting.setOnClickListener(settingClickListener);
		lightness_num_min = (ImageView) findViewById(R.id.lightness_num_min);
		lightness_num_max = (ImageView) findViewById(R.id.lightness_num_max);
		font_num_min = (ImageView) findViewById(R.id.font_num_min);
		font_num_max = (ImageView) findViewById(R.id.font_num_max);
		lightness_num_min.setOnClickListener(changeLightClickListener);
		lightness_num_max.setOnClickListener(changeLightClickListener);
		font_num_min.setOnClickListener(changeFontClickListener);
		font_num_max.setOnClickListener(changeFontClickListener);
		btn_font = (Button) findViewById(R.id.btn_font);
		btn_font.setOnClickListener(settingClickListener);
		btn_lighting = (Button) findViewById(R.id.btn_lighting);
		btn_lighting.setOnClickListener(settingClickListener);
		font_seekBar = (SeekBar) findViewById(R.id.font_seekBar);
		font_seekBar.setProgress(SettingContent.getInstance().getTextSize());
		font_seekBar.setOnSeekBarChangeListener(seekFontChangeListener);
		light_seekBar = (SeekBar) findViewById(R.id.light_seekBar);
		light_seekBar.setOnSeekBarChangeListener(seekLightChangeListener);
		ViewHelper.reviseSeekBarThumbPressed(light_seekBar, seekLightChangeListener);

		// Without a regulator the seek bar keeps its layout default.
		if (brightnessRegulator != null) {
			light_seekBar.setProgress(brightnessRegulator.getBrightData());
		}
		updateLightBtnBg(isSystemLighting);
		initTextTopMenu();
		updateDayOrNightMenuBg();
	}

	/**
	 * 改变亮度按钮背景
	 */
	private void updateLightBtnBg(boolean isSystemLighting) {
		// Does nothing until both the seek bar and the regulator exist.
		if (null != light_seekBar && null != brightnessRegulator) {
			if (isSystemLighting) {
				btn_lighting.setBackgroundResource(R.drawable.changdu_text_more_setting_btn_nor);
				btn_lighting.setTextColor(getResources().getColor(R.color.list_other_unsel));
			} else {
				btn_lighting.setBackgroundResource(R.drawable.changdu_text_setting_system_btn_nor);
				btn_lighting.setTextColor(getResources().getColor(R.color.common_blue));
			}
			brightnessRegulator.userSystemLight(isSystemLighting);
		}
	}

	/**
	 * 设置可用
	 */
	private void setViewEnabled(boolean isEnable) {
		if (light_seekBar != null) {
			light_seekBar.setEnabled(isEnable);
			ViewHelper.forceRefreshProgress(light_seekBar);
		}
	}

	/**
	 * 初始化文本菜单
	 */
	private void initTextTopMenu() {
		if (!TextUtils.isEmpty(bookID)) {
			textTopMenu = new TextTopMenu(this, new int[]{R.string.menu_search_text}, new int[]{R.drawable.changdu_dn_night_text_top_search_selector}, new View.OnClickListener[]{searchTextLister});
		} else {
			textTopMenu = new TextTopMenu(this, new int[]{R.string.menu_search_text}, new int[]{R.drawable.changdu_dn_night_text_top_search_selector},new View.OnClickListener[]{searchTextLister});
		}
	}

	/*********************************************************************
	 * class
	 *******************************************************************/
	/**
	 * 耳机状态改变广播接收者
	 */
	private class EarphoneChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			// Audio about to go to the speaker pauses playback.
			if (mAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (bookPlayUiController != null) {
					showListenSetting(true);
					bookPlayUiController.pausePlay();
					sendListenNotification();
				}
			} else if (mAction.equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")) {
					// State 1 of the plug broadcast means a headset was plugged in; playback then
					// resumes. Unplugging is handled through the becoming-noisy action above.
					if (intent.getIntExtra("state", 0) == 1) {
						// 插入状态
						if (bookPlayUiController != null) {
							bookPlayUiController.resumePlay();
							bookPlayUiController.hideListenSetting(false);
							hideListenSetting();
							sendListenNotification();
						}
					}
				}
			} else if (mAction.equals(MediaButtonReceive.KEYUP)) {
				// A media key toggles playback: state 1 pauses, state 2 resumes, any other state
				// is ignored.
				if (getPlayState() == 1) {
					if (bookPlayUiController != null) {
						showListenSetting(true);
						bookPlayUiController.pausePlay();
						sendListenNotification();
					}
				} else if (getPlayState() == 2) {
					if (bookPlayUiController != null) {
						bookPlayUiController.resumePlay();
						bookPlayUiController.hideListenSetting(false);
						hideListenSetting();
						sendListenNotification();
					}
				}
			}
		}
	}
	/*********************************************************************
	 * function
	 *******************************************************************/

	private int getImageId(String imageName) {
		int resId = R.drawable.changdu_text_bottom_contents_selector;
		if (imageName
				.equals(getResources().getString(R.string.contents))) {
			resId=	R.drawable.changdu_text_bottom_contents_selector;
		} else if(imageName
				.equals(getResources().getString(R.string.content_jump))){
			resId=R.drawable.changdu_text_bottom_skip_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.label_reader_book))){
			resId=R.drawable.changdu_text_bottom_listen_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.label_screen_scroll))){
			resId=R.drawable.changdu_text_bottom_scroll_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.comment_more))){
			resId=R.drawable.changdu_text_bottom_setting_selector;
		}
		return resId;
	}

	// 初始化滑动底部菜单
	private void initDragGridView() {

		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		String menuItemsText[] = null;
		Integer menuItemsImgId[] = null;

		if (TextUtils.isEmpty(getBottomMenuData())) {
			menuItemsText = getResources().getStringArray(
					R.array.text_menu_bottom_item);
			menuItemsImgId = new Integer[] {
					R.drawable.changdu_text_bottom_skip_selector,
					R.drawable.changdu_text_bottom_scroll_selector,
					R.drawable.changdu_text_bottom_listen_selector,
					R.drawable.changdu_text_bottom_contents_selector,
					R.drawable.changdu_text_bottom_setting_selector };
		} else {
			menuItemsImgId = new Integer[5];
			String str = getBottomMenuData();
			// The saved string starts with "/", so split yields an empty first element.
			// "/a/b/c/d/e" gives ["", "a", "b", "c", "d", "e"], and the loop shifts entries down
			// by one. At least five names must follow the first "/", or this throws.
			menuItemsText = str.split("/");
			for (int i = 0; i < 5; i++) {
				menuItemsText[i] = menuItemsText[i + 1];
				// A saved name matching none of the known labels gets the contents icon, the
				// default in getImageId.
				menuItemsImgId[i] = getImageId(menuItemsText[i]);
			}
		}


		dataSourceList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 5; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item_image", menuItemsImgId[i]);
			// The listen item is shown without text. saveBottomMenuData writes its label back for
			// any empty text, and onItemClick ignores items with empty text.
			if(menuItemsText[i].equals(getResources().getString(R.string.label_reader_book))){
				menuItemsText[i] = "";
			}
			map.put("item_text", menuItemsText[i]);
			dataSourceList.add(map);
		}
		final SimpleAdapter mDragGridAdapter;

		try {
			mDragGridAdapter = new SimpleAdapter(this, dataSourceList,
					R.layout.changdu_text_grid_item,
					new String[] { "item_image", "item_text" },
					new int[] { R.id.item_image, R.id.item_text });
		}
		catch (Error e)
		{
			e.printStackTrace();
			return;
		}

		mDragGridView.setAdapter(mDragGridAdapter);
		mDragGridView
				.setOnChangeListener(new DragGridView.OnChanageListener() {
					@Override
					public void onChange(int from, int to) {
						if (dataSourceList == null
								|| from >= dataSourceList.size() || from < 0) {
							return;
						}
						// Captured before the swaps, because the shifts below overwrite index
						// "from"; it is written back at "to" once the others have moved.
						Map movedItem = (Map) dataSourceList.get(from);

						// Slot 2 holds the listen item and never moves: a drag from or onto it is
						// ignored, and the loops below step over it.
						if (from == 2 || to == 2) {
							return;
						}
						if (from < to) {
							// Moves each item one slot toward "from", jumping over slot 2. From 0
							// to 4 on [A,B,L,D,E]: swap(0,1), swap(1,3), skip 2, swap(3,4) gives
							// [B,D,L,E,A], and L stays at index 2.
							for (int i = from; i < to; i++) {
								if (i == 2)
									continue;

								// At i == 1 the neighbour is slot 2, so the swap reaches one
								// further to slot 3.
								if(i != 1)
									Collections.swap(dataSourceList, i, i + 1); // 交换链表的两个元素

								else
									Collections.swap(dataSourceList, i, i + 2); // 交换链表的两个元素
							}

						} else if (from > to) {
							for (int i = from; i > to; i--) {
								if (i == 2)
									continue;
								// Mirror of the forward case: at i == 3 the swap reaches past slot
								// 2 down to slot 1.
								if(i != 3)
									Collections.swap(dataSourceList, i, i - 1); // 交换链表的两个元素

								else
									Collections.swap(dataSourceList, i, i - 2); // 交换链表的两个元素
							}

						}
						dataSourceList.set(to, movedItem);
						mDragGridAdapter.notifyDataSetChanged();
						// Every reorder is saved at once, so the next launch rebuilds the grid in
						// this order.
						saveBottomMenuData(dataSourceList);
					}
				});


		mDragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {


						// Slot 2 is the listen item; its clicks are not handled here.
						if(position ==2)
						{
							return;
						}


						TextView itemTextView = (TextView) view
								.findViewById(R.id.item_text);
						if (itemTextView != null) {
							String itemText = itemTextView.getText().toString()
									.trim();

							if (!TextUtils.isEmpty(itemText)) {
								BottomItemClick(itemText);

							}
						}
					}
				});
	}

	// 保存底部菜单的位置信息
	private void saveBottomMenuData(List<Map<String, Object>> dataList) {
		String str = "";
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			// Each entry is written as "/" plus its name, matching the leading "/" that
			// initDragGridView expects when reading back.
			if(!TextUtils.isEmpty((String) dataList.get(i).get("item_text")))
				str = str +"/"+ dataList.get(i).get("item_text");
			else
				str = str + "/" +getResources().getString(R.string.label_reader_book);
		}
		if (!TextUtils.isEmpty(str)) {
			SharedPreferences sp = ApplicationInit.baseContext
					.getSharedPreferences("menu_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("menu_data", str);
			// commit writes synchronously, so the order is stored before this returns.
			editor.commit();

		}
	}

	// 获取底部菜单的位置信息
	private String getBottomMenuData() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_data", Context.MODE_PRIVATE);
		return sp.getString("menu_data", "");

	}

	// 底部集合设置点击方法
	public void BottomItemClick(String text) {
		if (text.equals(getResources().getString(R.string.contents))) {
			// Taps on contents within 2000 ms of the last accepted one are dropped, so the catalog
			// is not opened twice.
			if (System.currentTimeMillis()
					- this.lastContentClickTime < 2000L) {
				return;
			}
			this.lastContentClickTime = System.currentTimeMillis();
			this.hideFirstMenu(false);

			if (isBookMarkLocation()) {
				mIsNeedUpdateBookMark = true;
			}

			// Checked before the online test: a book opened from the chapter screen returns here
			// even when its URL is not an online action, so nothing opens.
			if (from != null && from.equals("chapteractivity")) {
				String viewechapter = getIntent().getStringExtra(
						"key_primeval_url");
				if (viewechapter != null
						&& (viewechapter.contains("ndaction:readonline") || viewechapter
								.contains("ndaction:listenonline"))) {
					jumpToOnlineBookCatalog();
				}
				return;
			} else if ((from != null && from.equals("online"))
					|| (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent()
							.getExtras().getString("key_primeval_url")
							.contains("ndaction:readonline") || getIntent()
							.getExtras()
							.getString("key_primeval_url")
							.contains("ndaction:listenonline")))) {

				// 在线书籍
				jumpToOnlineBookCatalog();
				return;

			} else if (!TextUtils.isEmpty(webBookName)) {
				// 网文阅读
				turnDbWebBookChapterList();
				return;

			} else if (isType(".ndz")) {
				jumpToContent();
				return;

			} else if (isType(".ndb")) {
				jumpToContent();
				return;
			} else if (isType(".umd")) {
				// UMD显示目录
				jumpToContent();
				return;
			} else if (isType(".chm")) {
				// chm显示目录
				jumpToContent();
				return;
			} else if (isType(".epub")) {
				// epub显示目录
				jumpToContent();
				return;
			} else if (isType(".rar") || isType(".zip")) {
				Intent intent = new Intent(this, CompressFileActivity.class);
				intent.putExtra("compressfilepath", path);
				String markBookId = getBookId(getIntent().getStringExtra(
						"key_primeval_url"));

				intent.putExtra("filepath", path);
				intent.putExtra("markBookId", markBookId);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url",
						getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", mChapterName);
				// Horizontal paging (mode 1) keeps its position in the _h fields, so the location
				// and index sent depend on the page-turning mode.
				intent.putExtra(
						"read_location",
						settingContent.getPageturningMode() == 0 ? td
								.getReadLocation() : td
								.getShowLocation_h());
				intent.putExtra("percent", mChapterNameBanner.getPercent());
				intent.putExtra(
						"_index",
						settingContent.getPageturningMode() == 0 ? td
								.getIndex() : td.getIndex_h());
				startActivity(intent);
				// The reader is closed, so the archive screen replaces it.
				finish();
				return;
			} else {
				LogManager.writeLog(36, 0);
				startSmartSplitChapterService(true, 0);
			}
		} else if (text.equals(getResources().getString(R.string.content_jump))) {
			if (jumpPanel.getVisibility() != View.VISIBLE) {
				LogManager.writeLog(33, 0);
				showSeekBar();
				return;
			}
		}else if(text.equals(getResources().getString(R.string.label_reader_book))) {
			// 听书项在此不做处理
		} else if (text.equals(getResources().getString(R.string.label_screen_scroll))) {
			if (isScroll) {
				stopScroll(true);
			} else {
				// The undo state list is cleared before scrolling starts.
				this.td.getStateList().clear();
				if (settingContent.getPageturningMode() == 0) {
					SettingContent.getInstance().isLine = false;
					showScrollDialog();
				} else {
					if (isSupportLine()) {
						showLRScrollDialog();
					} else {
						isScroll = true;
						showScrollToast(isScroll);
						if (rollingBooster != null) {
							rollingBooster.startRolling(false);
						}
						startScroll();
					}
				}
			}

		} else if (text.equals(getResources().getString(R.string.comment_more))) {
			showSettingPanel();
			if (isFirstScroll) {
				isFirstScroll = false;
				// Delayed so the scheme grid is laid out before its child width is read. It runs
				// only on the first open, and any failure, such as a missing child, is only
				// logged.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						try {

							int viewWidth = schemeGridView.getChildAt(1)
									.getWidth();

							// Assumes every scheme item is as wide as child 1, so scrolling by
							// width times itemSelect brings the selected scheme into view.
							scrollView.scrollTo(viewWidth * itemSelect, 0);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 5);

			}
		}
		if (tool.getVisibility() == View.VISIBLE && !isShowFirstMenu) {
			hideFirstMenu();
		}
		// Reset on every call, so a flag set before one click does not carry over to the next.
		isShowFirstMenu = false;
	}

	/**
	 * 按进度条拖动进行阅读时更新进度条各个控件的值
	 */
	private void updateSeekBar() {
		try {
			switch (this.settingContent.getPageturningMode()) {
			case 0:
				this.offset = this.td.getReadLocation();
				this.index_draw_begin = this.td.getIndex();
				break;
			case 1:
				this.offset = this.td.getShowLocation_h();
				this.index_draw_begin = this.td.getIndex_h();
				break;
			}
			// The cast comes before the division, so this is float division and yields a
			// percentage. Offset 1234 in a size of 10000 gives 12.34.
			this.thumbOffset = (float) this.td.getActualOffset()
					/ this.mLineReader.getSize() * 100;
			// Rounds to two decimals; 12.3456 becomes 12.35.
			this.thumbOffset = (float) Math
					.round(this.thumbOffset * 100.0f) / 100.0f;
			// The bar counts tenths of a percent: 12.35 sets progress to 124.
			seekbar.setProgress(Math
					.round(this.thumbOffset * 10.0f));
			this.tv_percent.setText(this.thumbOffset + "%");
			// Undo is enabled only while there is an earlier state to return to.
			button_revoke.setEnabled(td.getStateList().hasPreState());
			button_revoke.setSelected(!td.getStateList()
					.hasPreState());
			this.td.setAction(false);
			this.td.setJumping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void updateDayOrNightBg() {
		if (this.settingContent.getDayMode()) {
			((TextView) findViewById(R.id.btn_left))
					.setBackgroundResource(R.drawable.changdu_text_bg_night);
		} else {
			((TextView) findViewById(R.id.btn_left))
					.setBackgroundResource(R.drawable.changdu_text_bg_day);
		}
	}

	// 网上阅读下载章节
	private void showDownLoadChapter(String chapterInfo, String link) {

		NdActionExecutor.executeReaduserdo((Activity) mContext, chapterInfo,
				link, null, new ReaduserdoNdAction.OnReadUserDoListener() {
					@Override
					public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
					}

					@Override
					public void onReadUserDoFail(ProtocolData.Response_7001 response) {
					}
				}, -1);
	}

	// 获得阅读与默认动作的操作的url
	private String getNdactionURL() {
		String url = getIntent().getStringExtra("key_primeval_url");
		if (!TextUtils.isEmpty(url)) {
			String link = "";
			// A read-online action becomes a readuserdo action, and its last argument is replaced
			// by 10. "ndaction:readonline(x,5)" becomes "ndaction:readuserdo(x,10)".
			link = url.replace("readonline", "readuserdo");
			if (link.contains("&restype=5"))
				link = link.replace("&restype=5", "");

			if (link.contains(",")) {
				link = link.replace(link.substring(link.lastIndexOf(",")),
						",10)");
				url = link;

			} else {
				// Without a comma the closing character is dropped and ",10)" appended:
				// "ndaction:readuserdo(x)" becomes "ndaction:readuserdo(x,10)". A null or empty
				// URL is returned unchanged.
				link = 	link.substring(0, link.length()-1);
				link = link + ",10)";
				url = link;
			}
		}
		return url;
	}

	/**
	 * 白天或者黑夜
	 * 
	 *
	 */
	private void updateDayOrNightMenuBg() {
		try {

			BaseCommonStruct bcs = new BaseCommonStruct();
			bcs.obj1 = this;
			bcs.obj2 = settingContent.getDayMode();
			bcs.iPara = -1;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					1,
					10004,
					bcs);
			textTopMenu.updateDayNight(settingContent.getDayMode());

			if (this.settingContent.getDayMode()) {
				mTextBrowerLayout
						.setBackgroundResource(R.color.uniform_block);

				findViewById(R.id.main_menu2).setBackgroundResource(
						R.drawable.changdu_text_bottom_menu_bg_day);
				this.textTopMenu
						.setLayoutBg(R.drawable.changdu_text_common_menu_bg_day);

				this.settingPanel
						.setBackgroundResource(R.drawable.changdu_dn_day_text_buttom_bg);
				this.findViewById(R.id.btn_listen).setBackgroundResource(
						R.drawable.changdu_dn_day_bottom_menu_listen_selector);
			} else {
				mTextBrowerLayout
						.setBackgroundResource(R.color.night_main_color);
				findViewById(R.id.main_menu2).setBackgroundResource(
						R.drawable.changdu_text_bottom_menu_bg);
				this.textTopMenu
						.setLayoutBg(R.drawable.changdu_text_common_menu_bg);

				this.settingPanel
						.setBackgroundResource(R.drawable.changdu_dn_night_text_buttom_bg);
				this.findViewById(R.id.btn_listen).setBackgroundResource(
						R.drawable.changdu_dn_night_bottom_menu_listen_selector);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		if (textViewerMenuUsher != null) {
			textViewerMenuUsher.skinChanged(true);
		}
	}

	// 保存底部菜单引导是否显示
	private void setBottomMenuWizardshow(boolean show) {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("menu_bottom_wizard", show);
		editor.commit();

	}

	// 获取底部菜单引导是否显示
	private boolean getBottomMenuWizardshow() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until something stores false.
		return sp.getBoolean("menu_bottom_wizard", true);
	}

	// 保存顶部菜单引导是否显示
	private void setTopMenuWizardshow(boolean show) {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("menu_top_wizard", show);
		editor.commit();

	}

	// 获取顶部菜单引导是否显示
	private boolean getTopMenuWizardshow() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until something stores false.
		return sp.getBoolean("menu_top_wizard", true);
	}

	/**
	 * 清理Drawable资源
	 * 
	 * @param drawable
	 */
	private void bitmapRecycle(Drawable[] drawable) {

		if (drawable == null) {
			return;
		}
		for (int i = 0; i < drawable.length; i++) {
			try {
				BitmapHelper.recycle(drawable[i]);
				drawable[i] = null;
			} catch (Exception e) {
				// The entry is cleared even when recycling throws, so it is not recycled again.
				drawable[i] = null;
			}
		}
		System.gc();

	}

	/**
	 * 根据书籍id获取书籍作者
	 */
	public String getBookAutoByBookId(String bookId) {
		ArrayList<BookShelfItemHelper.BookShelfItem> bookShelfItems = null;
		bookShelfItems = DataBaseManager.getBookShelfItemDB()
				.getBookShelfItemsByBookId(bookId);
		if (bookShelfItems != null && bookShelfItems.size() > 0) {
			// Only the first shelf entry for the id is used.
			return bookShelfItems.get(0).bookAuthor;
		}
		return null;
	}

	/**
	 * 获取书籍作者
	 */
	public String getBookAuthor(String bookPath) {

		BookShelfItemHelper.BookShelfItem bookItem = DataBaseManager.getBookShelfItemDB().getBookShelfItem(bookPath);
		if (bookItem != null) {
			return bookItem.bookAuthor;
		}
		return null;
	}

	/**
	 * 注册插入耳机广播事件
	 */
	private void registerEarphoneChangePlugReceiver() {

		IntentFilter mediafilter = new IntentFilter();
		mediafilter.addAction(Intent.ACTION_HEADSET_PLUG); // 插入耳机

		mediafilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 拔下耳机

		mediafilter.addAction(MediaButtonReceive.KEYUP);
		// The same receiver instance is reused if it already exists.
		if (earphoneChangeIntentReceiver == null) {
			earphoneChangeIntentReceiver = new EarphoneChangeBroadcastReceiver();
		}
		registerReceiver(earphoneChangeIntentReceiver, mediafilter);
	}

	/**
	 * 解除注册 插入/拔下耳机广播时间
	 */
	private void unRegisterEarphoneChangePlugReceiver() {
		if (earphoneChangeIntentReceiver != null) {
			unregisterReceiver(earphoneChangeIntentReceiver);
			// Cleared so a second call does not unregister an instance that is no longer
			// registered.
			earphoneChangeIntentReceiver = null;
		}
	}

	// 通过视图ndaction跳转
	public void jumpEndAd(String actionUrl) {
		// Only URLs that begin with "ndaction:" go to the action executor; all others open in the
		// info browser.
		if (actionUrl.indexOf("ndaction:") == 0) {
			NdActionExecutor.createNdActionExecutor((Activity) mContext)
					.dispatch(null, actionUrl, null, null, true);
		} else {
			Intent intent = new Intent();
			intent.setClass(TextViewerActivity.this,
					ShowInfoBrowserActivity.class);
			intent.putExtra("code_visit_url", actionUrl);
			startActivity(intent);
		}
	}

	private void initUment() {
	}

	private void loadCompelte() {
	}

	private void loginToBuy(int i, boolean z, int i1, int i2) {
	}

	private void popSynopsis() {
	}

	private void setActivePage(int i) {
	}

	private void subscribeInBackground() throws UnsupportedEncodingException {
	}

	private void turnDbWebBookChapterList() {
	}

	public boolean isSupportLine() {

		return true;
	}

	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 只有一项时多显示一项
			if (dataNum == 1) {
				return dataNum + 1;
			}
			else {
				return dataNum;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = View.inflate(TextViewerActivity.this, R.layout.changdu_text_scheme_item, null);
			}

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				// The holder is built once per inflated view, so its listeners and fixed styling
				// are attached only once.
				viewHolder = new ViewHolder((ImageView) view.findViewById(R.id.magazinemanagerimage),
						(TextView) view.findViewById(R.id.magazine_name), (TextView) view
								.findViewById(R.id.subscribe_time),
						(ImageView) view.findViewById(R.id.scheme_selected),
						(ImageView) view.findViewById(R.id.img_scheme_background));
				viewHolder.backgroudView.setOnClickListener(colorClickListener);
				viewHolder.backgroudView.setOnLongClickListener(colorLongClickListener);
				viewHolder.timeTextView.setVisibility(View.GONE);
				viewHolder.schemeName.setTextColor(getResources().getColor(R.color.common_gray));

				view.setTag(viewHolder);
			}
			String schemeName = "";
			if (_isDayMode) {
				schemeName = SettingContent.getInstance().getDayModeSchemeName();
			} else {
				schemeName = SettingContent.getInstance().getNightModeSchemeName();
			}
			String title = null; // 标题
			Drawable drawable = null; // 背景
			Resources resources = getResources();
			boolean lastSelected = false;
			SettingScheme setting = null;
			int textColor = 0;

			if (isLastSelected(position)) {
				lastSelected = true;
				title = resources.getString(R.string.custom_color);
				setting = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
				if (setting != null) {
					drawable = BitmapHelper.createBackgroundThumbWithImagePath(setting);
				} else {
					// With no saved custom scheme, the thumbnail uses the default colours of the
					// mode being displayed, not of the mode this list shows.
					if (!SettingContent.getInstance().getDisplayingDayMode()) {
						int[] colors = SettingContent.getDefaultColorNightMode();
						drawable = BitmapHelper.createBackgroundThumb(colors[0], colors[1], null);
					} else {
						int[] colors = SettingContent.getDefaultColorDayMode();
						drawable = BitmapHelper.createBackgroundThumb(colors[0], colors[1], null);
					}
				}
				viewHolder.schemeName.setVisibility(View.GONE);
			} else {
				SettingScheme[] settingSchemes = null;
				if (_isDayMode) {
					settingSchemes = dayModeSettingSchemes;
				} else {
					settingSchemes = nightModeSettingSchemes;
				}

				// With dataNum 1 the adapter reports two rows, so a position can lie past the
				// scheme array; such rows leave setting null.
				if (settingSchemes != null && settingSchemes.length > 0 && position < settingSchemes.length) {
					setting = settingSchemes[position];
					if (setting != null) {
						title = setting.getTitle();

						Drawable[] drawables1 = null;
						if (_isDayMode) {
							drawables1 = drawablesDayMode;
						} else {
							drawables1 = drawablesNightMode;
						}
						// A NullPointerException here is only logged, and drawable keeps whatever
						// value it already had.
						try {
							// Background type 1 takes the drawable preloaded at the same position
							// for the current mode; any other type is drawn as a solid colour.
							if (setting.getBackgroundType() == 1) {
								if (drawables1 != null && drawables1.length > 0 && position < drawables1.length) {
									drawable = drawables1[position];
								}
								if (drawable == null && !BitmapHelper.isBitmapRecycled(drawable)) {
									drawable = resources.getDrawable(R.drawable.changdu_default_cover);
								}
							} else {
								drawable = new ColorDrawable(setting.getBackgroundColor());
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						textColor = (setting.getTextColor());
					}
				}
			}

			// A row that has no scheme and is not the custom row is not rebound, so a recycled
			// view keeps what it showed before.
			if (setting != null || lastSelected) {

				// colorClickListener reads this Integer tag back as the row position, so it must
				// be set on every bind, because recycled views carry the tag of their old row.
				viewHolder.backgroudView.setTag(Integer.valueOf(position));

				viewHolder.backgroudView.setBackgroundDrawable(drawable);
				viewHolder.schemeName.setText(title);
				viewHolder.schemeName.setTextColor(textColor);

				// The custom row may have no scheme, so the current time stands in as its creation
				// time.
				long createTime = System.currentTimeMillis();
				if (null != setting) {
					createTime = setting.getCreateTime();
				}
				String dateString = Utils.getDateFromMills(createTime, "yyyy-MM-dd");
				viewHolder.timeTextView
						.setText(getResources().getString(R.string.label_create_time) + dateString);

				viewHolder.selectedView.setTag(position);
				// A row is marked selected when the saved scheme name equals the title, directly
				// or after ConverToSimplified on both. The custom row also matches a saved name
				// ending in "_" plus its title, e.g. "abc_Custom" for title "Custom". itemSelect
				// keeps the position of the last matching row bound.
				if (schemeName != null && title != null) {
					if (schemeName.equals(title)
							|| (ApplicationInit.conver.ConverToSimplified(schemeName).equals(ApplicationInit.conver
									.ConverToSimplified(title)))
							|| (lastSelected && (schemeName.endsWith("_" + title) || (ApplicationInit.conver
									.ConverToSimplified(schemeName).endsWith(ApplicationInit.conver
									.ConverToSimplified("_" + title)))))) {
						viewHolder.imgSchemeBg.setSelected(true);
						itemSelect = position;
					} else {
						viewHolder.imgSchemeBg.setSelected(false);
					}
				}
			}

			return view;
		}

		private class ViewHolder {
			public ImageView backgroudView;
			public TextView schemeName;
			public TextView timeTextView;
			public ImageView selectedView;
			public ImageView imgSchemeBg;

			public ViewHolder(ImageView isImageView, TextView nameTextView, TextView timeTextView,
					ImageView imageView, ImageView imgSchemeBg) {
				this.backgroudView = isImageView;
				this.schemeName = nameTextView;
				this.timeTextView = timeTextView;
				this.selectedView = imageView;
				this.imgSchemeBg = imgSchemeBg;
			}
		}

	}

	/** 文件过滤 */
	public class BookFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {

			if (isType(file.getName(), R.array.fileEndingText)) {
				return true;
			}

			return false;
		}
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals("com.tormelin.notifications.intent.action.ButtonClick"))  
            {  
                // A missing ButtonId gives 0 and falls to the default branch, which does nothing.
                int buttonId = intent.getIntExtra("ButtonId", 0);  
                switch (buttonId) {  
                case 2:  
                	if(bookPlayUiController != null){
                		// Play state 1 pauses; any other state resumes. The notification is
                		// refreshed even when there is no controller.
                		if(getPlayState() == 1){
                			bookPlayUiController.pausePlay();
                			showListenSetting(true);
                		}else{
                			bookPlayUiController.resumePlay();
                			bookPlayUiController.hideListenSetting(false);
                		}
                	}
                	sendListenNotification();
                	break;
                case 3:  
                	if(bookPlayUiController != null){
                		bookPlayUiController.quitReadMode();
                		// The controller is cleared so later button clicks skip it.
                		bookPlayUiController = null;
                	}
                	closeListenNotification();
                	break;  
                default:  
                    break;  
                }  
            }  
        }  
    }
}
