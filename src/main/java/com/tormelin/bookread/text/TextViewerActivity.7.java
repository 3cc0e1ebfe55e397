package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravonia.lib.R;
import com.tormelin.AdaptConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.CostTimes;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.StateBannerManager;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.data.DataPullover;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.webbook.pojo.DbWebChapter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TextViewerActivity extends ViewerActivity{
	private LineReader mLineReader = null;
	private LineReader mBakLineReader = null; // 备份的文档
	private TextDraw td = null;
	private RelativeLayout mTextBrowerLayout = null;
	private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB(); // 付费章节数据库
	private View  tool_top = null;
	private View search_panel = null;
	private Bundle savedBundle = null;
	private Bundle tempOutStateOnActivityRange = null;
	private boolean isListenScreen = false;
	private PlayerUiController bookPlayUiController = null;
	public int jumpState = 0;
	private Boolean displayComplete = false;
	private JumpState jumpTempState = null;
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;
	private boolean menulock = false;
	private boolean historyFlag = false;
	private HashSet<Integer> mReadChapterIndex = new HashSet<Integer>();
	public boolean isReading = false;
	private boolean mIsFromRabbitMq = false;
	private boolean mCMChapterAutoBuy = false;
	private String readUrl = null;
	private FrameLayout frame;
	private BrightnessRegulator brightnessRegulator;
	private RollingBooster rollingBooster;
	private StateBarTrusteer stateBarTrusteer;
	private StatePanelView mChapterNameBanner;
	private StateBannerManager mStateBannerManager;
	public static Bundle tempOutState;
	
	private DataPullover mDataPullover;
	private boolean mNeedToJumpNext;
	
	public boolean isAutoRolling = false;
	public int autoPlayBookState;
	public ReadPhoneReceiver phoneReceiver;
	
	// 状态栏显隐回调，这里不做处理
	private StateBarTrusteer.OnStateBarListener stateBarListener = new StateBarTrusteer.OnStateBarListener() {
		@Override
		public void onBarHide(View view) {
		}

		@Override
		public void onBarShow(View view) {
		}
	};
	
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
		
		registScreenChangeReiver();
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
	private void onNewDestory(){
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
		onNewDestory();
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
	
	
}
