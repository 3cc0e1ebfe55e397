package com.tormelin.bookread.text;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.EyestrainHelper;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.guide.WizardHelper;
import com.tormelin.payment.PaymentInfo;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity {

	
	public static Bundle tempOutState;
	private LineReader mLineReader = null;
	private PopupWindow noteAddWindow;
	private BrightnessRegulator brightnessRegulator;
	private StateBarTrusteer stateBarTrusteer;
	private TextTopMenu textTopMenu;
	private FrameLayout frame;
	
	private StatePanelView mChapterNameBanner;
	private StateBannerView mReaderStateBanner;
	private TextDraw td = null;
	private RelativeLayout mTextBrowerLayout = null;
	private int index_draw_begin = 0;// 记录下缓冲区索引值
	private long offset = 0L;
	private volatile boolean isScroll = false;
	private SeekBar seekbar = null;
	private EditText jumpPercent = null;
	private Dialog jumpAD = null;
	private View jumpPanel = null;
	private TextView tv_percent = null;
	private View tool = null;
	private View tool_top = null;
	private View search_panel = null;
	private Button btn_search_start = null;
	private EditText keyword_text = null;
	private View settingPanel;


	private SeekBar light_seekBar;
	private float thumbOffset = 0;

	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation showLeftAnim = null;
	private Animation hideLeftAnim = null;
	private Animation showRightAnim = null;
	private Animation hideRightAnim = null;
	private boolean isInit = true;

	private boolean mIsNeedUpdateBookMark = false;
	private long mBitmapOperationCount = 0;
	private boolean mActivityResult = false;
	private ImageView btn_listen;
	private boolean isListenScreen = false;// 听书状态不准横竖屏切换
	private PlayerUiController bookPlayUiController = null;
	private Timer hideSeekTimer;
	private Timer hideTimer;
	private boolean menulock=false;
	private TextViewerMenuUsher textViewerMenuUsher;
	private Button button_revoke;

	private boolean historyFlag=false;
	private Conver conver=new Conver();
	public boolean isReading = false;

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

	View.OnClickListener toolTopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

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

	private boolean isCurrentActi = false;

	private void jumpToOnlineBookCatalog() {
		checkBookId();
		PaymentInfo paymentInfo = PaymentInfo.getBookPayInfo(bookID);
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
			bookName = conver.ConverToTraditianl(bookName);
		}
		((TextView)tool_top.findViewById(R.id.name_label)).setText(bookName);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideFirstMenu(false);
				if (ChapterMenuUserHelper.isChapterLoading()) {
					// While chapters are still loading, dialog 460 is shown instead of exiting.
					showDialog(460);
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
				 && SettingContent.getInstance().isPageTurnningAnimation()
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


}
