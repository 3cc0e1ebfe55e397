package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.StateBannerManager;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.view.DragGridView;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.util.Conver;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity{
	private PopupWindow chapterRewardWindow;
	private PopupWindow noteEditWindow;
	private PopupWindow noteAddWindow;
	
	private DataPullover mDataPullover;	
	private DragGridView mDragGridView;
	private View mRecommendPage;
	
	private boolean isListenScreen = false;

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
	private LineReader mLineReader=null;
	private LineReader mBakLineReader=null;
	private TextDraw td = null;
	private RelativeLayout mTextBrowerLayout = null;
	
	// 记录读到的文件开始的地方
	private int index_draw_begin = 0;
	// 记录始文字读到的地方
	private long offset = 0;
	/**
	 * volatile so a change made on one thread is seen by others without locking.
	 */
	private volatile boolean isScroll = false;
	private SeekBar seekbar = null;
	private EditText jumpPercent = null;
	private Dialog jumpAD = null;
	/**
	 * Fetched when the object is constructed, before any lifecycle callback runs.
	 */
	private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB();
	private View jumpPanel = null;
	private TextView tv_percent = null;
	private View tool = null;
	private View tool_top = null;
	private View search_panel = null;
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
	private float thumbOffset = 0;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation showLeftAnim = null;
	private Animation hideLeftAnim = null;
	
	private File jumpFile=null;
	private Animation showRightAnim = null;
	private Animation hideRightAnim = null;
	
	private BroadcastReceiver screenChangeIntentReceiver;
	private EarphoneChangeBroadcastReceiver earphoneChangeIntentReceiver;
	private boolean mJumpWaitEnd = true;
	private View jumpLayout_head = null;
	private View jumpLayout_end = null;
	private String jumpChapter = null;
	private boolean isInit = true;
	private boolean searching = false;
	private String keywords = null;
	private TXTReader searcher = null;
	private boolean isHintShow = false;
	private int searchNum = 0;
	private boolean searchEnd = false;
	private boolean searchOffsetChanged = false;
	private boolean isAutoSplitChapter = false;
	private boolean isShowFirstMenu = false;

	private long searchStartPosition = 0;
	private Bundle savedBundle = null;
	private Bundle tempOutStateOnActivityRange=null;
	/**
	 * Static, so it outlives this activity instance and is shared with any new one.
	 */
	public static Bundle tempOutState = null;
	public static final String DESCRIPTOR = "com.umeng.share";
	private long searchOffset = 0;
	private String searchData = null;
	private int searchIndex = 0;
	private int rollSelectIndeox = 0;
	private int popupWindowHeight = -1;
	private boolean mIsNeedUpdateBookMark=false;
	 private long mBitmapOperationCount =0;
	 private boolean mActivityResult=false;
	 NavigationBar navigationBar;
	 private LinearLayout.LayoutParams menuItemLayoutParams=null;
	 
		public boolean isAutoRolling;
	 
		public static final String ACTION_LISTEN_BOOK="listen_book";
	    public ReadPhoneReceiver phoneReceiver;
		private PlayerUiController bookPlayUiController=null;
		public ButtonBroadcastReceiver bReceiver;
		public int autoPlayBookState;
		private RollingBooster rollingBooster;
		private int rollTypeLast;
		private int playTime;
		private float lastSpacing;
	    public int jumpState=0;
	    /**
	     * Boxed Boolean, so it compares by value only through equals or unboxing.
	     */
	    private Boolean displayComplete = false;
	    private boolean mIsRecommendClick = false;//标示是否是点击推荐页进入阅读页
	    
		/**=======================隐藏顶部，底部状态栏，状态栏拖管者==================**/
		private StateBarTrusteer stateBarTrusteer; 
	    private View layout_endRecommend = null;
	    private JumpState jumpTempState=null;
	    private boolean speedUpdated;
	    private long lastContentClickTime = 0;
	    
	    private int mWindowWidth=-1;
		private int mWindowHeight = -1;
	    private boolean menulock = false;
	    private boolean historyFlag = false;   

	    private LinearLayout now_read;
	    private HorizontalScrollView scrollView;
	    private boolean isSystemLighting;

	    /**
	     * A set, so reading the same chapter again adds no second entry.
	     */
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
								setJumpStateVisiable();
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
								setJumpStateVisiable();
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
	}
