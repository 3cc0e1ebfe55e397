package com.tormelin.bookread.text;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.AdaptConfig;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StateBarHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.view.Pad;
import com.tormelin.common.view.SuperTextWatcher;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import java.io.IOException;

/**
 * Text reader screen. It builds the chapter-name and status banners over the text layout, wires
 * the menu and jump panels, and routes hardware keys through layered checks in which the first
 * matching layer consumes the key.
 */
public class TextViewerActivity extends ViewerActivity {
	private FrameLayout frame;
	private Button btn_Forward;
	private Button btn_Backward;
	private Button button_revoke;

	private TextDraw td = null;
	private RelativeLayout mTextBrowerLayout = null;
	private volatile boolean isScroll = false;
	private SeekBar seekbar = null;
	private EditText jumpPercent = null;// 跳转百分比输入框
	private Dialog jumpAD = null;// 跳转对话框
	private View jumpPanel = null;
	private TextView tv_percent = null;
	private View tool = null;
	private View tool_top = null;
	private View search_panel = null;
	private Button btn_search_start = null;
	private EditText keyword_text = null;
	private float thumbOffset = 0;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation showLeftAnim = null;
	private Animation hideLeftAnim = null;
	private Animation showRightAnim = null;
	private Animation hideRightAnim = null;

	private View jumpLayout_head = null;
	private View jumpLayout_end = null;
	public long lastKeyPagging;
	private boolean isInit = true;
	private boolean searching = false;
	public boolean isAutoRolling;
	public int autoPlayBookState;

	private PlayerUiController bookPlayUiController = null;
	private TextViewerMenuUsher textViewerMenuUsher;

	private Boolean displayComplete = false;

	private View layout_endRecommend = null;
	private View settingPanel;
	private StatePanelView mChapterNameBanner;
	private StateBannerView mReaderStateBanner;
	
	private boolean menulock = false;
	private PopupWindow noteAddWindow;
	private PopupWindow noteEditWindow;
	private boolean needShowExitTip = true;
	private BrightnessRegulator brightnessRegulator;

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

	private View.OnClickListener onClickBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ChapterMenuUserHelper.isChapterLoading()) {
				showDialog(460);
			} else {
				exitTextViewer();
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

	private View.OnClickListener OnChatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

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
	private void setJumpStateVisiable() {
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
						td.setKeyWorkRequest(true);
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
				handler.sendEmptyMessage(100004);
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
			if (!SettingContent.getInstance().isTurnBySondKey()) {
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
			if (!SettingContent.getInstance().isTurnBySondKey()) {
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
						showDialog(460);// 等待加载完毕后再执行返回书架动作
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
			showDialog(462);
		} else {
			exitTextViewerOrigin();
		}
	}

}
