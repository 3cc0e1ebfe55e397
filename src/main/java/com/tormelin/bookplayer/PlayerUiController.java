/*
 * Runs the listen-to-book panel of a text viewer. It inflates and wires the listen settings views
 * and owns a speech player, which reSetBookPlayer creates on first call. It keeps the TextDraw's
 * highlight and page turning in step with the synthesizer callbacks. Playback runs startPlayBook,
 * then player.beginPlay, then onSpeakProgress highlighting, then onCompleted, which either plays
 * the next chunk, turns the page and retries through the startPlay handler, or leaves listen mode.
 * A sleep timer is set from preset buttons or a custom-minutes dialog and redrawn in several
 * places; its state lives in the activity (count, init minutes, set and paused flags). A settings
 * change cancels playback, and onSettingChanged restarts it after a delay.
 */
package com.tormelin.bookplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.EyestrainHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.DayNight;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogUtil;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Implements ITTSInitedFinish so the player it creates can call ttsInited and notifyPlayStart back
 * on this controller; reSetBookPlayer registers it as the observer.
 */
public class PlayerUiController implements ITTSInitedFinish {
	
	private TextViewerActivity playActivity;
	
	/**
	 * Created lazily by reSetBookPlayer and set back to null by quitReadMode and onDestroy, so
	 * nearly every method checks it before use.
	 */
	private BookPlayer player;

	private RadioGroup tts_role_group;

	private HorizontalScrollView tts_role_hscroll_view;

	/**
	 * Starts as 110 dp and is converted to pixels once in the constructor. It is both the width of
	 * each speaker radio button and the scroll step for the role strip.
	 */
	private int TTS_SETUP_ROLE_WIDTH = 110;

	public final static int TIME_OUT_DISABLE = 2;

	private static final int UI_UPDATE_PLAY_PROGRESS = 0;
	
	private static final int UI_UPDATE_CACHE_PROGRESS = 1;

	private static final int UI_UPDATE_TOTAL_TIME = 2;
	
	private static final int UI_NO_RESOURCE_CHANGE = 3;
	
	private static final int UI_PAGING_TURN = 4;
	
	private static final int UI_UPDATE_PLAY_PAUSED = 5;
	
	private static final int UI_UPDATE_PLAY_UNPAUSED = 6;
	
	private static final int UI_CHANGED_SHOWWAITING = 7;
	
	/**
	 * Set to true by the hidden-by-default setting link; while true, hideListenSetting leaves the
	 * panel on screen. init sets it back to false.
	 */
	private boolean isSettingMode = false;
	
	/**
	 * Fraction of the book from 0 to 1, supplied through setReadPercent and shown only by
	 * showListenerUI.
	 */
	private float readPercent = 0;
	/**
	 * Set by turnOffLight and cleared by turnOnLight, whose return value tells the caller whether
	 * there was anything to undo.
	 */
	private boolean isLightOff = false;
	/**
	 * Tracks whether the listen panel counts as hidden; onKeyDown decides between hiding the panel
	 * and the back-key handling by this flag.
	 */
	private boolean isHide = false;
	
	/**
	 * Built once by showListenExitDialog and reused. While it is showing, onPlayEnd is called with
	 * false instead of true.
	 */
	private Dialog exitDialog = null;
	
	public boolean isDispatchHide() {
		return dispatchHide;
	}

	public void setDispatchHide(boolean dispatchHide) {
		this.dispatchHide = dispatchHide;
	}

	/**
	 * Set when the user is sent to the external speaker settings screen; onResume consumes it once
	 * to rebuild the speaker list and reopen the panel.
	 */
	private boolean mAddTTSRole = false;
	private boolean dispatchHide = true;
	
	private PlayListener playListener;
	/**
	 * updateOnlineOrLocalBg treats 1 as local and 0 as online. The field is reread from
	 * BookPlayerHelper in several places, so the stored setting is what counts.
	 */
	private int readModeType = 1;
	private int simulateType = 1;
	
	/**
	 * The page renderer whose highlight, page turns and play-book mode follow the speech. It can
	 * be swapped by resetTextDraw or updateTextDraw and is null after onDestroy.
	 */
	private TextDraw td;
	
	/**
	 * False while ttsInited rebuilds the radio group, so programmatic checks there do not pause or
	 * restart playback in radioChangeClickListener.
	 */
	private boolean mIsCheckRadioValid = false;

	/**
	 * One fixed key passed to Utils.isActionEnable for every mode button, so all of them share one
	 * gate; readSettingListener instead keys on each view's hash code.
	 */
	private final static int TAB_CHANGED_ID = 200011;
	
	private LinearLayout mReadUill = null;
	private LinearLayout mExitReadll = null;
	private LinearLayout mNewTimerll = null;
	private LinearLayout mReadMode1ll = null;
	private LinearLayout mReadMode2ll = null;
	private LinearLayout mReadMode3ll = null;
	private LinearLayout mTop1ll = null;
	private LinearLayout mTop2ll = null;
	private LinearLayout mVolumell = null;
	private Button mReadOnline2btn = null;
	private Button mReadLocal2btn = null;
	private Button mReadReal2btn = null;
	private Button mReadOnlinebtn = null;
	private Button mReadLocalbtn = null;
	private Button mReadLocal3btn = null;
	private Button mReadReal3btn = null;
	
	private TextView mTotalTimeTV = null;
    private TextView mCurrentTimeTV = null;
    
    private Button mTime30btn = null;
    private Button mTime60btn = null;
    private Button mTime90btn = null;
    private Button mTime120btn = null;
    private Button mTimeNobtn = null;
    private Button mTimeCustombtn = null;
    
    /**
     * Its range is read as thousandths of the book: progress 425 means 42.5%.
     */
    private SeekBar mListenProgresssb = null;
    /**
     * Carries the speech speed setting (see speedChangeListener), not the volume.
     */
    private SeekBar mListenVolumesb = null;
    
	/**
	 * Clicking it runs readSettingListener, but updateTopView sets it to GONE every time the top
	 * view is refreshed.
	 */
	private LinearLayout linearLayout_sdtt;

	/**
	 * Id of the mode button last acted on; pressing it again is ignored. It is reset to 0 when a
	 * switch is refused or the network changes, so the next press goes through.
	 */
	private int lastSelectedViewID = 0;
	
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	
	/**
	 * Reacts to action codes from the player. For a masked opt of 2, index 2 pauses and index 3
	 * leaves listen mode; every other code is ignored.
	 */
	private SimulateBookPlayer.OnPlayerChangedListener onPlayerChangedListener = new SimulateBookPlayer.OnPlayerChangedListener() {

		@Override
		public void onActionChanged(int action) {
			switch (BookPlayer.Opt.getOptMasked(action)) {
			case 2:
				switch (BookPlayer.Opt.getOptIndex(action)) {
				case 2:
					pauseBookPlayer();
					break;
				case 3:
					quitReadMode();
					break;
				default:
					break;
				}

			default:
				break;
			}
		}
		
		@Override
		public void onNetWorkChanged() {
			// Clearing the last selected id lets the same mode button be pressed again after
			// connectivity changes.
			lastSelectedViewID = 0;
			updateBackgrounds();

			//网络变化时，需要更新tts list
			
			ttsInited();
		}
	};
	
	/**
	 * Before opening the settings part it stops what is running: a pending start (waiting) is
	 * cancelled without leaving book mode, and active playback is only paused.
	 */
	private View.OnClickListener readSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns early when Utils.isActionEnable rejects this view's hash code with a 1000
			// interval.
			if(!Utils.isActionEnable(v.hashCode(), 1000))
				return;

			if(playActivity!= null && playActivity.isWaiting()) {
				cancelPlay(false,true);
			}
			else if(player!= null && (player.getPlayState() == BookPlayer.PLAY_STATE_PLAYING)) {
				player.pausePlay();
			}
			
			if(playActivity!= null) {
				simulateType = BookPlayerHelper.getBookPlaySimulateType();
				readModeType = BookPlayerHelper.getBookPlayMode();
				// Both branches do the same thing: hide the top bar and load the stored speed
				// minus one into the speed bar, so stored speed 50 shows as progress 49.
				if(readModeType == 1) {
					isSettingMode = true;
					playActivity.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
					
					mListenVolumesb.setProgress(BookPlayerHelper.getBookPlaySpeed() - 1);
				}
				else {
					isSettingMode = true;
					playActivity.findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
					mListenVolumesb.setProgress(BookPlayerHelper.getBookPlaySpeed() - 1);
				}
			}
		}
		
	};
	
	/**
	 * Moves the reading position. Touching the bar cancels any playback that is not stopped.
	 * Releasing it passes progress/1000 to the listener (425 becomes 0.425) and schedules a
	 * restart through onSettingChanged. The label shows progress/10 as a whole number, so 425
	 * reads "42%".
	 */
	private SeekBar.OnSeekBarChangeListener tdPercentChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			playListener.onPercentChange((float)seekBar.getProgress()/1000f);
			onSettingChanged();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(player!= null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP)
			cancelPlay(false,true);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(playActivity != null) {
				((TextView)playActivity.findViewById(R.id.TextViewPercent)).setText(progress/10 + "%");
			}
		}
	};
	
	/**
	 * Speed is saved to BookPlayerHelper on every change, but it reaches the player only when the
	 * thumb is released. The release also schedules a restart, and any exception there is printed
	 * and swallowed.
	 */
	private SeekBar.OnSeekBarChangeListener speedChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try{
				player.setSpeed(seekBar.getProgress());
				onSettingChanged();
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(player!= null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP){
				cancelPlay(false,true);
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(playActivity != null) {
				// A progress of 0 is shown as "1%", so the label never reads zero even though 0 is
				// what gets stored.
				if (progress > 0) {
					((TextView)playActivity.findViewById(R.id.TextViewPercent2)).setText(progress + "%");
				} else {
					((TextView)playActivity.findViewById(R.id.TextViewPercent2)).setText("1%");
				}
				BookPlayerHelper.setBookPlaySpeed(progress);
			}
		}
	};
	
   /**
    * Each radio tag has the form "position:voiceName", as built in ttsInited. A tag without a
    * voice name opens an external speaker settings screen. Otherwise the voice is applied and
    * saved for the current mode, the strip is scrolled, and playback restarts if it was running.
    */
   private RadioGroup.OnCheckedChangeListener radioChangeClickListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Object tag = ((RadioButton)tts_role_hscroll_view.findViewById(checkedId)).getTag();
            final String[] tts_info = tag.toString().split(":");
            // String.split drops trailing empty parts, so a tag such as "4:" yields a single
            // element and is caught by the length test.
            if (tts_info.length < 2 || ((tts_info.length >= 2) && TextUtils.isEmpty(tts_info[1]))) {
                Intent mintent = new Intent();
                // The activity is named by explicit package and class name because it belongs to
                // another app. mAddTTSRole makes onResume rebuild the list when the user comes
                // back.
                mintent.setClassName("com.iflytek.vflynote", "com.iflytek.vflynote.activity.setting.speaker.SpeakerSetting");
                // Pauses only for a real user check; during a ttsInited rebuild mIsCheckRadioValid
                // is false.
                if (player.getPlayState() != BookPlayer.PLAY_STATE_STOP && mIsCheckRadioValid == true) {
                    pauseBookPlayer();
                }
                    playActivity.startActivity(mintent);
                
                mAddTTSRole = true;
            } else {
                // Only the concrete player type accepts a voice name. The name is stored under the
                // local key when readModeType is 1 and under the online key otherwise.
                if (player instanceof XunFeiLocalBookPlayer) {
                    ((XunFeiLocalBookPlayer) player).setVOICE_NAME(tts_info[1]);
                    if(readModeType == 1){
                    	BookPlayerHelper.setLocalPlayRoleName(tts_info[1]);
                    }else {
                    	BookPlayerHelper.setOnlinePlayRoleName(tts_info[1]);
					}
                    
                }
                
                // Scrolls by whole button widths from the tag's position: position 3 with a width
                // of 330 px gives an x offset of 660.
                tts_role_hscroll_view.scrollTo((Integer.parseInt(tts_info[0])-1) * TTS_SETUP_ROLE_WIDTH, 0);
                
                // An active reading is cancelled and then restarted by resetPlayState, so the new
                // voice takes effect at once.
                if(player != null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP){
                	if(mIsCheckRadioValid == true){
                		cancelPlay(false,true);
                		resetPlayState(false);
                	}
                }
            }
        }
    };
    
	/**
	 * Switches between speech modes. Online needs a network connection and local needs the
	 * player's app installed; a refused switch resets lastSelectedViewID so the user can try
	 * again.
	 */
	private View.OnClickListener read_model_change_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			// A repeat press of the current button, or a press rejected by the shared
			// TAB_CHANGED_ID gate, does nothing.
			if ((lastSelectedViewID == id)
					|| !Utils.isActionEnable(TAB_CHANGED_ID, 1500))
				return;
			lastSelectedViewID = id;
			if (id == R.id.bt_read_online || id == R.id.bt_read_online_2) {
				if (!DownloadHelper.isConnected()){
					ToastHelper.shortToastText(R.string.error_iflytek_online_cannt_chg);
					lastSelectedViewID = 0;
					return;
				}
				changeMode(0);
			} else if (id == R.id.bt_read_local || id == R.id.bt_read_local_2 || id == R.id.bt_read_local_3) {
				if (!isAppInstalled(player)) {
					showInstallAppDialog(player);
					lastSelectedViewID = 0;
					return;
				}
				changeMode(1);
			}
			// 真人朗读按钮不切换模式
		}
	};
	
   /**
    * Turns each timer button into seconds for updateTimeCheckedChanged: time_30 is 1800, time_60
    * is 3600, time_90 is 5400, time_120 is 900, none is 0, and custom is -60. The receiver divides
    * by 60, so custom reaches it as -1, which opens the minutes dialog.
    */
   private View.OnClickListener time_30_clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.time_30) {
				updateTimeCheckedChanged(30 * 60);
			} else if (id == R.id.time_60) {
				updateTimeCheckedChanged(60 * 60);
			} else if (id == R.id.time_90) {
				updateTimeCheckedChanged(90 * 60);
			} else if (id == R.id.time_120) {
				updateTimeCheckedChanged(15 * 60);
			} else if (id == R.id.time_notime) {
				updateTimeCheckedChanged(0);
			} else if (id == R.id.time_custom) {
				updateTimeCheckedChanged(-1 * 60);
			}
		}
	};
	
	/**
	 * Toggles the timer list, then redraws the timer buttons with user=true so night mode keeps
	 * its current highlight.
	 */
	private View.OnClickListener read_new_time_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LinearLayout timelist;
			if (playActivity == null) {
				return;
			}
			
			timelist = (LinearLayout)playActivity.findViewById(R.id.ll_time_list);
			if(timelist != null) {
				if(timelist.getVisibility() == View.VISIBLE) {
					timelist.setVisibility(View.GONE);
				}else {
					timelist.setVisibility(View.VISIBLE);
				}
			}
			updateDayNightTimingBg(true);
		}
		};
	
	private View.OnClickListener read_quit_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			quitReadMode();
		}
	};
	
   /**
    * Every message here replays a completion with no error. onCompleted sends one 300 ms after
    * turning a page, so reading continues on the new page. The Handler is bound to the looper of
    * the thread that builds this controller.
    */
   public Handler startPlay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synListener.onCompleted(null);
        };
    };
	
	/**
	 * Receives the synthesizer's callbacks. Begin and progress drive the waiting spinner and the
	 * highlight; completion either continues with the next chunk or page, or ends listen mode.
	 * Paused, resumed, buffer and event callbacks are ignored.
	 */
	private SynthesizerListener synListener = new SynthesizerListener() {

		// Last percent handled. It starts at -1 so the first progress report is never skipped.
		private int lastPercent = -1;

        @Override
        public void onEvent(int paramInt1, int paramInt2, int paramInt3,
                Bundle paramBundle) {
        }

        @Override
        public void onBufferProgress(int paramInt1, int paramInt2, int paramInt3,
                String paramString) {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

		@Override
		public void onSpeakBegin() {
			playActivity.hideWaiting();
			if(td != null)
			td.setWaiting(false);
		}
		// While the player is not stopped, it first tries the next chunk; a true return means
		// playback began again, or the end of the book was already reported. When nothing more
		// loads on this page, it turns the page and retries after 300 ms. At the end of the book
		// it reports onPlayEnd and falls through to the teardown below.
		@Override
		public void onCompleted(SpeechError paramSpeechError) {
			if(player != null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP) {
				//下一次播放
				if(startPlayBook(false, false)) {
					return;
				}
				if(!td.isEndPlay()) {
					td.disableHighLight();
					try {
						td.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//翻页
					if (SettingContent.getInstance().getPageturningMode() == 0) {
						td.nextPage();
					} else {
						td.nextPageLR(true);
					}
					//更新百分比
					updatePercent();
					startPlay.sendEmptyMessageDelayed(0,300);
					return;
				}
				cancelPlay(true, true);
				if (exitDialog != null){
					playListener.onPlayEnd(!exitDialog.isShowing());
				}else
					playListener.onPlayEnd(true);
			}
			
			// Reached when the player is stopped, missing, or past the end of the book. Either
			// branch below leaves the player in PLAY_STATE_QUIT and tells the listener to leave
			// play mode and close the notification.
			cancelPlay(true, true);
			if(td != null)
			td.setPlayBookMode(false);
			if(player!= null && player.getPlayState() == BookPlayer.PLAY_STATE_STOP) {
				playListener.onExitPlayMode();
				playListener.oncloseListenNotification();
				player.setPlayState(BookPlayer.PLAY_STATE_QUIT);
				hideListenSetting(true);
				updateDayNightTimingBg(true);
			}else if (player != null) {
				if(player!= null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP){
					cancelPlay(true,true);
					hideListenSetting(true);
				}
				playListener.onExitPlayMode();
				playListener.oncloseListenNotification();
				player.setPlayState(BookPlayer.PLAY_STATE_QUIT);
				updateDayNightTimingBg(true);
			}
			//记录上次阅读时间(网络书籍)
			if(playActivity != null && (playActivity.isWebBook() || playActivity.isEpubChm())){
				playActivity.setWebBookTimer(playActivity.getTimeCount());
				
			}
		}
		
		@Override
		public void onSpeakProgress(int percent, int beginpos, int endpos) {
		    this.onPlayPercentProcess(percent);
		}

		// Synchronized on the listener, so overlapping progress reports cannot update the
		// highlight at the same time. It maps percent to a character index and then to a
		// paragraph. If either lookup returns -1 it leaves before lastPercent is recorded, so the
		// same percent is tried again on the next report.
		public synchronized void onPlayPercentProcess(int percent) {
			// Nothing is done when the percent repeats, a collaborator is missing, or td.isStop()
			// is false.
			if(lastPercent == percent || td == null || !td.isStop() || player == null || playActivity == null) {
				return;
			}
			if(playActivity != null && playActivity.isWaiting()) {
				playActivity.hideWaiting();
				if(td != null)
				td.setWaiting(false);
			}
			PlayData contentData = player.getContentData();
			int index = -1;
			if (contentData != null)
				index = contentData.getIndexByPercent(percent,false);
			if(index == -1)
				return;
			
			int paragraphIndex = -1;
			if (contentData != null)
				paragraphIndex = contentData.getParaIndex(index);
			if(paragraphIndex == -1)
				return;
			// When updateHighLightInfo returns true, either the page is turned (and its highlight
			// cleared, with the percent refreshed) or the current page is simply redrawn.
			try {
				if(contentData != null && td.updateHighLightInfo(
						contentData.getParaStartPosition(paragraphIndex), 
						contentData.getParaCharOffset(index))) {
					if(td.isNeedTurnNexPage()) {
						//实时翻页,关闭TDDRAW高亮标记,并刷新页面
						if (SettingContent.getInstance().getPageturningMode() == 0) {
							td.nextPage();
						} else {
							td.nextPageLR(false);
						}
						
						//更新百分
						updatePercent();
						td.disableHighLight();
					}else {
						td.invalidate();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			lastPercent = percent;
		}

		
	};
	
	
	public void setReadPercent(float percent) {
		this.readPercent = percent;
	}

	/**
	 * Checks the environment, converts the role width to pixels, and reads the stored mode and
	 * simulate type. It then forces local mode and saves it, so every new controller starts in
	 * mode 1. No player exists until reSetBookPlayer runs.
	 */
	public PlayerUiController(TextViewerActivity playActivity, TextDraw td, PlayListener playListener, String page_json, String srcPath, int currentDate) {
		this.playActivity = playActivity;
		this.td = td;
		this.playListener = playListener;
		BookPlayerHelper.checkEnv(this.playActivity);
		TTS_SETUP_ROLE_WIDTH = Utils.dp2px(TTS_SETUP_ROLE_WIDTH);
	
		readModeType = BookPlayerHelper.getBookPlayMode();
		simulateType = BookPlayerHelper.getBookPlaySimulateType();
		
		changeModeToLocal();
	}

	/**
	 * Writes 1 to both the field and the stored setting, so later getBookPlayMode reads return 1
	 * until a mode button changes it.
	 */
	private void changeModeToLocal() {
		readModeType = 1;
		BookPlayerHelper.setBookPlayMode(readModeType);
	}
	
	public void resetTextDraw(TextDraw td) {
		this.td = td;
	}
	
	public boolean isLightOff() {
		return isLightOff;
	}
	
	/**
	 * Resets the per-session flags and makes sure the stub panel is inflated before any view
	 * inside it is looked up. It then builds the top and bottom rows with the panel hidden and
	 * wires the exit area, the timer toggle and all six timer buttons to one listener. Web and
	 * epub/chm books also resume a pending timer.
	 */
	public void init() {
		readPercent = 0;
		isSettingMode = false;
		isHide = true;
		if(mReadUill == null) {
			// Inflating the stub makes read_ui_ll and the other panel views findable. Once
			// inflated the stub is no longer in the layout, so later lookups return null and the
			// check skips it.
			ViewStub stub = (ViewStub) playActivity.findViewById(R.id.stub_listen_setting);  
			if(stub != null) {
			stub.setVisibility(View.VISIBLE); 
			}
			
			mReadUill = (LinearLayout)playActivity.findViewById(R.id.read_ui_ll);	
		}
		
		if(playActivity != null && mReadUill != null) {
			
			updateTopView(true,true);
			updateBottomView(true);
			
			mExitReadll = (LinearLayout)playActivity.findViewById(R.id.layout_exit_read);
			mExitReadll.setOnClickListener(read_quit_listener);
			
			mNewTimerll = (LinearLayout)playActivity.findViewById(R.id.ll_newTimer);
			mNewTimerll.setOnClickListener(read_new_time_listener);
			
			mTime30btn = (Button)playActivity.findViewById(R.id.time_30);
			mTime30btn.setOnClickListener(time_30_clicklistener);
			mTime60btn = (Button)playActivity.findViewById(R.id.time_60);
			mTime60btn.setOnClickListener(time_30_clicklistener);
			mTime90btn = (Button)playActivity.findViewById(R.id.time_90);
			mTime90btn.setOnClickListener(time_30_clicklistener);
			mTime120btn = (Button)playActivity.findViewById(R.id.time_120);
			mTime120btn.setOnClickListener(time_30_clicklistener);
			mTimeNobtn = (Button)playActivity.findViewById(R.id.time_notime);
			mTimeNobtn.setOnClickListener(time_30_clicklistener);
			mTimeCustombtn = (Button)playActivity.findViewById(R.id.time_custom);
			mTimeCustombtn.setOnClickListener(time_30_clicklistener);
			
			updateBackgrounds();
			//记录上次阅读时间(网络书籍)
			if(playActivity != null && (playActivity.isWebBook() || playActivity.isEpubChm())){
				reStartTimer();
			}
		}
	}
	
	/**
	 * With needFindViewID true it looks up and wires the mode buttons; a false call relies on an
	 * earlier true call having filled these fields. local_3 loses its listener, and real_3 gets
	 * the mode listener, which has no branch for it. Only mode row 1 is ever left visible.
	 */
	private void updateBottomView(boolean needFindViewID) {
		
		if(needFindViewID) {
			mReadMode1ll = (LinearLayout)playActivity.findViewById(R.id.read_mode_1);
			mReadMode2ll = (LinearLayout)playActivity.findViewById(R.id.read_mode_2);
			mReadMode3ll = (LinearLayout)playActivity.findViewById(R.id.read_mode_3);
			
			mReadLocal3btn = (Button)playActivity.findViewById(R.id.bt_read_local_3);
			mReadReal3btn = (Button)playActivity.findViewById(R.id.bt_read_real_3);
			
			mReadLocal3btn.setOnClickListener(null);

			mReadOnlinebtn = (Button)playActivity.findViewById(R.id.bt_read_online);
			mReadOnlinebtn.setOnClickListener(read_model_change_listener);
			mReadLocalbtn = (Button)playActivity.findViewById(R.id.bt_read_local);
			mReadLocalbtn.setOnClickListener(read_model_change_listener);
			
			mReadReal3btn.setOnClickListener(read_model_change_listener);
		}

		mReadMode1ll.setVisibility(View.VISIBLE);
		mReadMode2ll.setVisibility(View.GONE);
		mReadMode3ll.setVisibility(View.GONE);


		
	}

	/**
	 * resetUi runs first so the panel exists even if init was never called. The role group,
	 * seekbars and volume row are looked up and wired only once, guarded by tts_role_group being
	 * null. Each call then resets which rows show, refreshes percent and speed, and shows or hides
	 * the panel from the hide argument.
	 */
	private void updateTopView(boolean needFindViewID,boolean hide) {

		resetUi();
		if(needFindViewID) {
			mTop1ll = (LinearLayout)playActivity.findViewById(R.id.LinearLayouttop1);
			mTop2ll = (LinearLayout)playActivity.findViewById(R.id.LinearLayouttop2);
		}
		
		//局部初始化
		if(tts_role_group == null) {
			tts_role_group = (RadioGroup) playActivity.findViewById(R.id.tts_role_group);
			
			tts_role_group.setOnCheckedChangeListener(radioChangeClickListener);

			tts_role_hscroll_view = (HorizontalScrollView) playActivity.findViewById(R.id.tts_role_hscroll_view);
			
			linearLayout_sdtt = (LinearLayout)playActivity.findViewById(R.id.LinearLayout_sdtt);
			
			linearLayout_sdtt.setOnClickListener(readSettingListener);
			
			mListenProgresssb = (SeekBar)playActivity.findViewById(R.id.listen_progress_seekBar);
			mListenProgresssb.setOnSeekBarChangeListener(tdPercentChangeListener);
			

			mListenVolumesb = (SeekBar)playActivity.findViewById(R.id.listen_volume_seekBar);
			mListenVolumesb.setOnSeekBarChangeListener(speedChangeListener);

			ViewHelper.reviseSeekBarThumbPressed(mListenProgresssb , tdPercentChangeListener);
			ViewHelper.reviseSeekBarThumbPressed(mListenVolumesb, speedChangeListener);
			
			mVolumell = (LinearLayout)playActivity.findViewById(R.id.ll_volume);
			
		}
     		linearLayout_sdtt.setVisibility(View.GONE);
     		tts_role_hscroll_view.setVisibility(View.VISIBLE);
			mVolumell.setVisibility(View.VISIBLE);
	        updatePercent();
	        mListenVolumesb.setProgress(BookPlayerHelper.getBookPlaySpeed());
	        mTop1ll.setVisibility(View.VISIBLE);
	        mTop2ll.setVisibility(View.GONE);
			
		    mReadUill.setVisibility(hide == true ? View.GONE : View.VISIBLE);
		
	}


	/**
	 * The first call creates the player, registers this controller for TTS-ready callbacks, and
	 * sets TTS type 0 for mode 1 or 1 otherwise, then the speed and the change listener. Later
	 * calls refresh the top view, passing show as updateTopView's hide argument. When simulateType
	 * is 1 they retype the player and rebuild the speaker list, then write back the play state
	 * read before these steps.
	 */
	public void reSetBookPlayer(boolean show) { 
		readModeType = BookPlayerHelper.getBookPlayMode();
		simulateType = BookPlayerHelper.getBookPlaySimulateType();
		if(player == null) {
			player = new XunFeiLocalBookPlayer(playActivity);
			((XunFeiLocalBookPlayer)player).setTtsInitObserver(this);
			if(readModeType == 1) {
				player.setTtsType(0);
			}
			else {
				player.setTtsType(1);
			}
			player.setSpeed(BookPlayerHelper.getBookPlaySpeed());
			
			player.setOnPlayerChangedListener(onPlayerChangedListener);
		}else {
			int status = player.getPlayState();
			updateTopView(false,show);
			if(simulateType == 1) {
				if(readModeType == 1) {
					player.setTtsType(0);
				}
				else if (readModeType == 0) {
					player.setTtsType(1);
				}
				ttsInited();
			}
			player.setPlayState(status);

		}
			
	}
	
	public boolean isUiShow() {
		return !isHide;
	}

	/**
	 * Rebuilds and shows the panel. Progress is round(readPercent × 1000) and the label truncates
	 * readPercent × 100, so 0.4567 gives 457 and "45%". The timer text is refreshed only when a
	 * count is running. If any step throws, the error is printed and isHide keeps its old value.
	 */
	public void showListenerUI() {
		try {
			updateTopView(true,false);
			updateBottomView(true);
			updateBackgrounds();
			if (mListenProgresssb != null) {
				mListenProgresssb.setProgress(Math.round(readPercent * 1000));
				// show percent on progress bar
				int fProgress = (int) (readPercent * 100);
				((TextView)playActivity.findViewById(R.id.TextViewPercent)).setText(fProgress + "%");
			}
			int tempTime = playActivity.getTimeCount();
			if(tempTime > 0)
			updateTimeText(tempTime);
			mReadUill.setVisibility(View.VISIBLE);
			isHide = false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns true, so the touch is consumed, only while a start is pending. On ACTION_UP with the
	 * panel visible, it tells TextDraw whether the tap hit the panel's screen rectangle. For
	 * example, a panel at y 1500 that is 420 px tall counts a tap at y 1600 as inside (do not
	 * hide) and y 1400 as outside (hide).
	 */
	public boolean setTdNeedHideListenSetting(MotionEvent ev) {
		if(playActivity != null && playActivity.isWaiting())
			return true;
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			if(mReadUill != null && mReadUill.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
					mReadUill.getLocationOnScreen(location);
				if(ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + mReadUill.getWidth() && ev.getRawY()>=location[1] && ev.getRawY() <= location[1] + mReadUill.getHeight()) {
					td.setListenSettingHide(false);
				}else {
					td.setListenSettingHide(true);
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only on the first resume after the external speaker settings screen, when the
	 * speaker list is rebuilt and the panel reopened.
	 */
	public boolean onResume() {
			if (mAddTTSRole == true) {
				mAddTTSRole = false;
				ttsInited();
				showListenerUI();
				return true;
			}
		return false;
	}

	/**
	 * While the panel is up, any key hides it, and hideListenSetting(false) also runs
	 * resetPlayState. When the panel is hidden and the player has not quit, the back key either
	 * hides a still-visible panel or asks whether to leave listen mode. Returns true when the key
	 * was handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!isHide) {
			hideListenSetting(false);
			return true;
		}else {
			if (getPlayState() != BookPlayer.PLAY_STATE_QUIT) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(mReadUill != null && mReadUill.getVisibility() == View.VISIBLE) {
							hideListenSetting(false);
						}else {
							showListenExitDialog();
						}
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rereads the stored mode. The local button gets white text only for mode 1 and the online
	 * button only for mode 0, so any other mode leaves both gray. Background drawables come from
	 * DayNight for the current day flag. Failures, such as views not yet looked up, are printed
	 * and ignored.
	 */
	private void updateOnlineOrLocalBg() {
		try {
			readModeType = BookPlayerHelper.getBookPlayMode();
			boolean local = readModeType == 1 ? true : false;
			boolean d = SettingContent.getInstance().getDayMode();
			if (d) {
				mReadUill.setBackgroundResource(R.drawable.changdu_dn_day_text_buttom_bg);

			} else {
				mReadUill.setBackgroundResource(R.drawable.changdu_dn_night_text_buttom_bg);
			}

			mReadLocalbtn.setTextColor(local == true ? playActivity.getResources().getColor(R.color.white) : playActivity.getResources().getColor(R.color.common_gray));
			mReadOnlinebtn.setTextColor(readModeType == 0 ? playActivity.getResources().getColor(R.color.white) : playActivity.getResources().getColor(R.color.common_gray));

			mReadOnlinebtn.setBackgroundResource(DayNight.getResource("drawable", readModeType == 0 ? "read_left_select" : "read_left_nor", readModeType == 0 ? R.drawable.changdu_dn_day_read_left_select : R.drawable.changdu_dn_day_read_left_nor, d));

			mReadLocalbtn.setBackgroundResource(DayNight.getResource("drawable", local == true ? "read_right_select" : "read_right_nor", local == true ? R.drawable.changdu_dn_day_read_right_select : R.drawable.changdu_dn_day_read_right_nor, d));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Passes user=false, so in night mode with no timer the "none" button is still repainted.
	 */
	public void updateBackgrounds(){
		updateOnlineOrLocalBg();
		updateDayNightTimingBg(false);
	}
	
	@Override
	public void notifyPlayStart() {
		if(playListener != null){
			playListener.onSendListenNotification();
		}
	}

	@Override
	public void ttsInited() {
		mIsCheckRadioValid = false;//进行清空radiogroup时RadioButton会上发RadioGroup.OnCheckedChangeListener到selectmode中，导致播放参数又被再次初始化；
		if (tts_role_group == null) {
			return;
		}
		tts_role_group.removeAllViews();
		if (player instanceof XunFeiLocalBookPlayer) {
			XunFeiLocalBookPlayer xfp =  (XunFeiLocalBookPlayer) player;
			xfp.getSpeakerList();
			CharSequence role_name = null;
			CharSequence key_name = null;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// An early return here, or at the null-group check above, leaves mIsCheckRadioValid
			// false, so role checks will not restart playback until a later rebuild completes.
			if (xfp.getSpeakerEntries() == null || xfp.getSpeakerValues() == null)
				return;
			// 当前角色的下标，当前角色排在最前面
			int speakerNumber = xfp.getSpeakerEntries().length;
			//将本地存储值显示到界面上。。。

			String speakerName = xfp.getVOICE_NAME();
			for (int i = 0; i < xfp.getSpeakerEntries().length; i++) {

				RadioButton radio = (RadioButton) LayoutInflater.from(playActivity).inflate(R.layout.changdu_tts_role_item, null);
				key_name = xfp.getSpeakerEntries()[i];
				role_name = xfp.getSpeakerValues()[i];
				// Entries with a missing key or value are skipped, but they still use up their
				// index, so later tags are numbered from i.
				if(key_name == null || role_name == null){
					continue;
				}
				
				radio.setText(key_name);
				radio.setWidth(TTS_SETUP_ROLE_WIDTH);

				if (speakerName.equalsIgnoreCase(role_name.toString())){
					radio.setTag("0" + ":" + role_name);
					tts_role_group.addView(radio, 0, params);
					tts_role_group.check(radio.getId());
					speakerNumber = i;
				}else {

					if(i > speakerNumber){
						radio.setTag(i + ":" + role_name);
					}else {
						radio.setTag((i+1) + ":" + role_name);
					}
					tts_role_group.addView(radio, params);	
				}
			}
    		
            tts_role_hscroll_view.scrollTo(0, 0);

		}
		// Set back to true only after all programmatic checks are done, so from here on user
		// selections pause or restart playback.
		mIsCheckRadioValid = true;
		tts_role_group.invalidate();
		updateOnlineOrLocalBg();
	}
	
	/**
	 * Uses the "selecting" icon whenever a timer minute value is set, in both day and night mode;
	 * otherwise it uses that mode's idle icon.
	 */
	private void updateStopWatchBg() {
		try {
			if(SettingContent.getInstance().getDayMode()) {
				if(playActivity != null) {
					if (playActivity.getTimeInit() != 0) {
						playActivity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.changdu_dn_day_bt_watch_selecting);
					} else {
						playActivity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.changdu_dn_day_btn_stop_watch);
					}		
				}
			}else {
				if(playActivity != null) {
					if(playActivity.getTimeInit() != 0) {
						playActivity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.changdu_dn_day_bt_watch_selecting);
					}else {
						playActivity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.changdu_dn_night_btn_stop_watch);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the activity's timer minutes to the button to highlight: 30, 60, 90 or 15 choose that
	 * preset and any other value chooses custom, so 45 highlights custom. In day mode "none" is
	 * highlighted when no timer is set and the minutes are 0. In night mode a highlight is drawn
	 * only while timing is set, or "none" when user is false. The stopwatch icon is refreshed
	 * last.
	 */
	private void updateDayNightTimingBg(boolean user) {
		
		if(playActivity != null) {
			if(SettingContent.getInstance().getDayMode()) {
				if(playActivity.getIsSetTiming() == false && playActivity.getTimeInit() == 0){
					setDayModeTimingBg(0,true);
				}else{
					if (playActivity.getTimeInit() == 30) {
						setDayModeTimingBg(30,true);
					}else if (playActivity.getTimeInit() == 60) {
						setDayModeTimingBg(60,true);
					}else if (playActivity.getTimeInit() == 90) {
						setDayModeTimingBg(90,true);
					}else if (playActivity.getTimeInit() == 15) {
						setDayModeTimingBg(15,true);
					}else {
						setDayModeTimingBg(-1,true);
					}

				}
			}else {

				if(playActivity.getIsSetTiming() == true ){
					if (playActivity.getTimeInit() == 30) {
							setDayModeTimingBg(30,false);
					}else if (playActivity.getTimeInit() == 60) {
							setDayModeTimingBg(60,false);
					}else if (playActivity.getTimeInit() == 90) {
							setDayModeTimingBg(90,false);
					}else if (playActivity.getTimeInit() == 15) {
						setDayModeTimingBg(15,false);
					}else {
						setDayModeTimingBg(-1,false);
					}
				}else if (user == false) {
					setDayModeTimingBg(0,false);
				}
				
			}
			
		}
		updateStopWatchBg();
	}
	
	/**
	 * Shows the spinner, cancels the player directly and clears the highlight, then saves the
	 * speed (unchanged) and the new mode. It rebuilds the player with the panel kept visible
	 * (hide=false), repaints, and schedules a restart in 800 ms.
	 */
	private void changeMode(int readMode) {


		if(playActivity != null && !playActivity.isWaiting()) {
			playActivity.showWaiting(true, 0);
		}

		if(player != null) {
			player.cancelPlay();
			if(td != null) {
				td.disableHighLight();
				td.invalidate();
			}
		}

		BookPlayerHelper.setBookPlaySpeed(BookPlayerHelper.getBookPlaySpeed());
		BookPlayerHelper.setBookPlayMode(readMode);
		reSetBookPlayer(false);
		updateBackgrounds();
		onSettingChanged();
	}
		
	/**
	 * The timer is cleared even when no player exists. Only with a player does it stop playback,
	 * hide the panel, release and detach the player, turn off TextDraw play mode, and tell the
	 * listener to exit, close the notification and quit.
	 */
	public void quitReadMode() {
		resetTiming();
		
		if(playActivity != null) {
			playActivity.setWebBookTimer(0);
		}
		
		if (player == null)return;

		if(player.getPlayState() != BookPlayer.PLAY_STATE_STOP) {
			cancelPlay(true, true);			
		}
		hideListenSetting(true);
		player.onDestroy(false);
		player.setPlayerListener(null);
		player.setContentData(null);
		player = null;
		
		if(td != null) {
			td.setPlayBookMode(false);
			td.setListenSettingHide(false);
		}
		playListener.onExitPlayMode();
		playListener.oncloseListenNotification();		
		playListener.onQuitPlayMode();
	}
	
	/**
	 * With hideNoti false, resetPlayState(false) runs first and toggles or resumes playback. The
	 * panel is hidden only when not in setting mode, which also drops the forced non-fullscreen
	 * flag.
	 */
	public void hideListenSetting(boolean hideNoti) {
		if(!hideNoti) {
			resetPlayState(false);
		}
		if (!isSettingMode) {
			isHide = true;
			if (playActivity != null)
				playActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			try {
				if(mReadUill != null)
					mReadUill.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(td != null)
			td.setListenSettingShow(false);
		}
	}

	/**
	 * A missing player counts as not installed.
	 */
	private boolean isAppInstalled(BookPlayer player) {
		return player != null && player.isAppInstalled();
	}

	/**
	 * If a non-empty installer already exists at the helper's path, installation starts without
	 * asking. Otherwise a confirm dialog appears: the second button installs and the first just
	 * dismisses. A failure to show the dialog is printed.
	 */
	private void showInstallAppDialog(final BookPlayer player) {
		final String iflytekApkPath = BookPlayerHelper.getIflytekApkPath();
		File f = new File(iflytekApkPath);
		if (f.isFile() && f.length() > 0) {
			downloadAndInstallApp(player);
		} else {
			final DialogUtil dialog = new DialogUtil(
					playActivity,
					R.string.hite_humoral,
					R.string.read_install_guid,
					R.string.changdu_cancel,
					R.string.common_btn_confirm);
			dialog.setClicklistener(new DialogUtil.ClickListenerInterface() {
				@Override
				public void doButton2() {
					downloadAndInstallApp(player);
					dialog.dismiss();
				}
				@Override
				public void doButton1() {
					dialog.dismiss();
				}
			});
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A pending start is cancelled without leaving book mode; otherwise anything not stopped is
	 * paused. playActivity must not be null here.
	 */
	public void pauseBookPlayer() {
		if(playActivity.isWaiting()) {
			cancelPlay(false,true);
		}
		else if(player != null && player.getPlayState() != BookPlayer.PLAY_STATE_STOP) {
			player.pausePlay();
		}

	}
	
	/**
	 * Returns true only if the light was off. In that case it restores the brightness saved by
	 * BrightnessRegulator and removes the black overlay.
	 */
	public boolean turnOnLight() {
		if(isLightOff){
			isLightOff = false;
			playActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			playActivity.findViewById(R.id.layout_black).setVisibility(View.GONE);
			BrightnessRegulator.resumeBrightness(playActivity);
			return true;
		}
		return false;
	}
	public void turnOffLight() {
		isLightOff = true;
		playActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		WindowManager.LayoutParams lp = playActivity.getWindow()
				.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// (float)4.0/100 evaluates to 0.04f, a very low window brightness, while
		// FLAG_KEEP_SCREEN_ON keeps the display from sleeping.
		lp.screenBrightness = (float)4.0/100;
		
		playActivity.getWindow().setAttributes(lp);
		playActivity.findViewById(R.id.layout_black).setVisibility(
				View.VISIBLE);
	}

	/**
	 * A missing player is reported as PLAY_STATE_QUIT, so callers treat "no player" as having
	 * quit.
	 */
	public int getPlayState() {
		return player != null ? player.getPlayState(): BookPlayer.PLAY_STATE_QUIT;
	}

	/**
	 * Writes the player's field directly instead of going through player.setPlayState.
	 */
	public void setPlayState(int playState) {
		if (player != null)
			player.playState = playState;
	}

	public void pausePlay() {
		if (player != null) {
			player.pausePlay();
		}
	}

	public void resumePlay() {
		if (player != null) {
			player.resumePlay();
		}
	}

	/**
	 * Unlike quitReadMode, it sends no listener notifications. It also detaches the change
	 * listener and drops the activity and TextDraw references, so later calls that use them
	 * without a check would fail.
	 */
	public void onDestroy(boolean win) {
		if (player != null) {
			player.onDestroy(win);
			player.setPlayerListener(null);
			player.setOnPlayerChangedListener(null);
			player.setContentData(null);
			player = null;
		}
		try {
			if (tts_role_group != null)
				tts_role_group.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (mOnCompletionListener != null)
			mOnCompletionListener = null;
		
		playActivity = null;
		td = null;
	}

    /**
     * 取消播放
     * @param exitBookMode 是否退出听书模式
     * @param updateEyestrain 是否恢复护眼计时
     */
    public void cancelPlay(boolean exitBookMode,boolean updateEyestrain) {
        // Always clears the waiting state. With a player it also releases keep-screen-on, cancels
        // the player, clears and redraws the highlight, and closes the notification; td must be
        // set whenever player is. updateEyestrain restarts the eyestrain timer, the opposite of
        // the pause that startPlayBook applies.
        if (playActivity != null) {
            playActivity.hideWaiting();
        }
        if (td !=null){
        	td.setWaiting(false);
        }

        if (player != null) {
            updateKeepScreenOn(false);
            player.cancelPlay();
            td.disableHighLight();
            if (exitBookMode) {
                td.setPlayBookMode(false);
            }
            try {
                td.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playListener.oncloseListenNotification();
        }

		if (updateEyestrain) {
			EyestrainHelper.createEyestrain();
			EyestrainHelper.setPauseEyestrain(false);
		}
    }

	/**
	 * Stops the player only; the highlight, notification and waiting state are left as they are.
	 */
	public void stopPlayer() {
		if (player != null) {
			player.stopPlay();
		}
	}

	/**
	 * Checks the install first and shows the install prompt instead of playing when the app is
	 * missing.
	 */
	public boolean playReady(boolean listenNoti, boolean viewLineOff) {
		if (!isAppInstalled(player)) {
			showInstallAppDialog(player);
			return false;
		}
		umengListenEventProcess();
		return startPlayBook(listenNoti, viewLineOff);
	}

	private void umengListenEventProcess() {
		if (player instanceof XunFeiLocalBookPlayer) {
			XunFeiLocalBookPlayer xfp =  (XunFeiLocalBookPlayer) player;
		}
	}
	public void updateTextDraw(TextDraw td) {
		this.td = td;
	}

	/**
	 * Returns true when playback has begun or the end of the book was just reported, and false
	 * when there is no player, other audio wins, or TextDraw loads nothing. The first call creates
	 * the PlayData and attaches synListener. viewLineOff skips reloading content into TextDraw.
	 * After any successful start the eyestrain timer is cleared and paused.
	 */
	public boolean startPlayBook(boolean listenNoti, boolean viewLineOff) {
		if (player == null)
			return false;
        if (listenNoti) {
            AudioManager am = (AudioManager) playActivity.getSystemService(Context.AUDIO_SERVICE);
            // Checked only when starting fresh: if another app is playing audio and this player is
            // not playing, paused or preparing, it waits and checks again before asking the user.
            if(am.isMusicActive() && player.getPlayState() != BookPlayer.PLAY_STATE_PLAYING 
                    && player.getPlayState() != BookPlayer.PLAY_STATE_PAUSED
                    && player.getPlayState() != BookPlayer.PLAY_STATE_REAL_PREPARING){
                try {
                    // Blocks the calling thread for 200 ms; the second isMusicActive result after
                    // this pause decides.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(am.isMusicActive()){
            	playListener.onShowAudiStartDialog();
                return false;
                }
            }
            
        }

		// At the end of the content, playback is not started and the end is reported instead. The
		// true return stops onCompleted from turning further pages.
		if(td!= null && td.isEmptyNow()){
			if (exitDialog != null){
				playListener.onPlayEnd(!exitDialog.isShowing());
			}else
				playListener.onPlayEnd(true);
			
			return true;
		}

		PlayData contentData = player.getContentData();

		if (contentData == null) {
			contentData = new PlayData();
			contentData.reset();
			if(td != null)
			td.setPlayBookMode(true);
			player.setContentData(contentData);
			player.setPlayerListener(synListener);
		}
		
		if(td != null) {
		if (!viewLineOff) {
			// When nothing loads, a finished book leaves play mode; otherwise the eyestrain timer
			// is paused and false lets onCompleted turn the page.
			if (!td.loadContentData(contentData)) {
				if(td.isEnd()) {
					td.setPlayBookMode(false);
				} else {
					EyestrainHelper.cleanEyestrain();
					EyestrainHelper.setPauseEyestrain(true);
				}
				return false;
			} 
		}
		updateKeepScreenOn(true);
		td.setPlayBookMode(true);
		player.beginPlay();
        //notify playerui to send listen notification
		notifyPlayStart();
		}

		EyestrainHelper.cleanEyestrain();
		EyestrainHelper.setPauseEyestrain(true);
		return true;
	}

	/**
	 * td.getShowPercent is a fraction. The bar gets it in thousandths and the label with one
	 * decimal, so 0.1234 gives 123 and "12.3%". Any exception is printed.
	 */
	private void updatePercent() {
		// percent bar
		try {
			if(playActivity != null) {
				SeekBar percentBar = ((SeekBar) playActivity.findViewById(R.id.listen_progress_seekBar));
				if(percentBar != null) {
					percentBar.setProgress(Math.round(td
							.getShowPercent() * 1000));
				}
				TextView percentText = ((TextView) playActivity.findViewById(R.id.TextViewPercent));
				if(percentText != null) {
					percentText.setText(new DecimalFormat("###0.0").format((td
							.getShowPercent() * 100))
							+ "%");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void downloadAndInstallApp(BookPlayer player) {
        if(player != null && !isAppInstalled(player))
            player.downloadAndInstallApp();
    }

	
	/**
	 * The dialog is built on first use and kept in exitDialog. Confirm leaves listen mode through
	 * quitReadMode, then closes the notification and exits play mode.
	 */
	private void showListenExitDialog() {
		if (exitDialog == null) {
			ScrollView sv = new ScrollView(playActivity);
			TextView text = new TextView(playActivity);
			text.setTextColor(playActivity.getResources().getColor(R.color.uniform_new_gray));
			text.setTextSize(16.0f);
			text.setPadding(40, 10, 10, 10);
			text.setText(playActivity.getString(R.string.confirm_exit_listenmode));
			text.setScrollContainer(true);
			sv.addView(text);
			final DialogViewUtil dialog = new DialogViewUtil(playActivity,
					R.string.title_listen_dialog, text,R.string.changdu_cancel,R.string.common_btn_confirm);
			dialog.setClicklistener(new DialogViewUtil.ClickListenerInterface() {

				@Override
				public void doButton2(int id) {
					quitReadMode();
					playListener.oncloseListenNotification();
					dialog.dismiss();
					playListener.onExitPlayMode();
				}

				@Override
				public void doButton1(int id) {

				}
			});
			this.exitDialog = dialog;
		}
		exitDialog.show();
	}
	

	
	/**
	 * Only TextReaderActivity instances are asked to change keep-screen-on.
	 */
	private void updateKeepScreenOn(boolean keepOn) {
		if (playActivity != null && playActivity instanceof TextReaderActivity)
			playActivity.updateKeepScreenOn(keepOn);
	}

	/**
	 * Splits a count of seconds across three views as minutes, separator and seconds, each padded
	 * to two digits: 754 shows "12", ":", "34". Minutes are not wrapped, so 6000 shows "100":"00".
	 * Zero or less shows the no-timer label. A missing view is printed and ignored.
	 */
	public void updateTimeText(int curTime) {
		TextView minutesText = (TextView)playActivity.findViewById(R.id.currentTime);
		TextView separatorText = (TextView)playActivity.findViewById(R.id.currentTimemh);
		TextView secondsText = (TextView)playActivity.findViewById(R.id.currentTime2);
		try {
			if(curTime > 0){
				separatorText.setText(":");
				if (curTime / 60 < 10) {
					minutesText.setText("0"+ String.valueOf(curTime / 60));
				} else {
					minutesText.setText(String.valueOf(curTime / 60));
				}
				if (curTime % 60 < 10) {
					secondsText.setText("0"+ String.valueOf(curTime % 60));
				} else {
					secondsText.setText(String.valueOf(curTime % 60));
				}
			}else {
				separatorText.setText(R.string.read_time_notime_show);
				minutesText.setText("");
				secondsText.setText("");
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * curTime is in seconds: a positive preset, 0 for none, or -60 for custom. When no timer is
	 * set, a positive value stores the count and its minutes, shows mm:ss, and starts counting
	 * only if playing. Any non-positive value other than -1, custom included, clears the count.
	 * When a timer is set, a new positive value clears the set and paused flags, so resetPlayState
	 * or reStartTimer will start it.
	 */
	private void updateTimeCheckedChanged(int curTime) {
		if(playActivity == null)
			return ;
		
		TextView minutesText = (TextView)playActivity.findViewById(R.id.currentTime);
		TextView separatorText = (TextView)playActivity.findViewById(R.id.currentTimemh);
		TextView secondsText = (TextView)playActivity.findViewById(R.id.currentTime2);
		

		if (!playActivity.getIsSetTiming()) {
			//第一次进入区域
			if (curTime <= 0 ){
				if(curTime == -1){
				}else {
					playActivity.setTimeCount(0);
					playActivity.setTimeInit(0);
					separatorText.setText(R.string.read_time_notime_show);
					minutesText.setText("");
					secondsText.setText("");
				}
			} else {
					playActivity.setTimeCount(curTime);
					int tempTime = curTime / 60;
					playActivity.setTimeInit(tempTime);
					separatorText.setText(":");
					if (tempTime < 10) {
						minutesText.setText("0" + String.valueOf(tempTime));
					} else {
						minutesText.setText(String.valueOf(tempTime));
					}
					int tempTime2 = curTime % 60;
					if (tempTime2 < 10) {
						secondsText.setText("0" + String.valueOf(tempTime2));
					} else {
						secondsText.setText(String.valueOf(tempTime2));
					}
					if (player.getPlayState() == BookPlayer.PLAY_STATE_PLAYING) {
						playActivity.handleReadTimeCount(curTime);
					}
			}
		} else {
			// Custom (-60) leaves the running timer as it is until showInputTime sets a new one.
			if(curTime == 0){
				if(SettingContent.getInstance().getDayMode()) {
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_select);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
				}else {
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_select);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
				}
				resetTiming();
				playActivity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
			}else if(curTime == -1 * 60) {
			}
			else {
				playActivity.setIsSetTiming(false);
				playActivity.setIsPauseTimer(false);
				if (curTime <= 0) {
					playActivity.setTimeCount(0);
					playActivity.setTimeInit(0);
					separatorText.setText(R.string.read_time_notime_show);
					minutesText.setText("");
					secondsText.setText("");
				} else {
					playActivity.setTimeCount(curTime);
					int tempTime = curTime / 60;
					playActivity.setTimeInit(tempTime);
					separatorText.setText(":");
					if (tempTime < 10) {
						minutesText.setText("0" + String.valueOf(tempTime));
					} else {
						minutesText.setText(String.valueOf(tempTime));
					}
					int tempTime2 = curTime % 60;
					if (tempTime2 < 10) {
						secondsText.setText("0" + String.valueOf(tempTime2));
					} else {
						secondsText.setText(String.valueOf(tempTime2));
					}
					if (player.getPlayState() == BookPlayer.PLAY_STATE_PLAYING) {
						playActivity.handleReadTimeCount(curTime);
					}
				}
				
			}
		}
		
		
		// The preset highlight comes from curTime/60, so 900 gives 15. The switch then handles 0
		// (clear) and -1, where -60/60 opens the custom dialog. Last, the list is closed and
		// updateDayNightTimingBg repaints from the activity's stored minutes, which can replace
		// this highlight.
		if(SettingContent.getInstance().getDayMode()) {
			if(curTime / 60 == 15) {
				setDayModeTimingBg(curTime / 60,true);
			}else if(curTime / 60 == 30) {
				setDayModeTimingBg(curTime / 60,true);
			}else if(curTime / 60 == 60) {
				setDayModeTimingBg(curTime / 60,true);
			}else if(curTime / 60 == 90) {
				setDayModeTimingBg(curTime / 60,true);
			}else {
			}
			
			switch(curTime / 60) {
			case 0:
				setDayModeTimingBg(curTime / 60,true);
				resetTiming();
				break;
			case -1:
				setDayModeTimingBg(curTime / 60,true);
				showInputTime();
				break;
			}
		}else {
			if(curTime / 60 == 15) {
				setDayModeTimingBg(curTime / 60,false);
			}else if(curTime / 60 == 30) {
				setDayModeTimingBg(curTime / 60,false);
			}else if(curTime / 60 == 60) {
				setDayModeTimingBg(curTime / 60,false);
			}else if(curTime / 60 == 90) {
				setDayModeTimingBg(curTime / 60,false);
			}else {
			}

			switch(curTime / 60) {
			case 0:
				setDayModeTimingBg(curTime / 60,false);
				resetTiming();
				break;
			case -1:
				setDayModeTimingBg(curTime / 60,false);
				showInputTime();
				break;
			}
		}

		playActivity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
		updateDayNightTimingBg(true);
	}
	
	/**
	 * time is a minute key: 15, 30, 60, 90, 0 or -1; any other value changes nothing. Day mode
	 * sets both the background and the text colour (one colour for the selected button, another
	 * for the rest); night mode sets only backgrounds. Exceptions, such as buttons not yet looked
	 * up, are printed.
	 */
	private void setDayModeTimingBg(int time,boolean daymode) {
		try {
			if(daymode) {
				switch(time) {
				case 15:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_select);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTime30btn.setTextColor(Color.parseColor("#787878"));
					mTime60btn.setTextColor(Color.parseColor("#787878"));
					mTime90btn.setTextColor(Color.parseColor("#787878"));
					mTime120btn.setTextColor(Color.parseColor("#FFFFFF"));
					mTimeNobtn.setTextColor(Color.parseColor("#787878"));
					mTimeCustombtn.setTextColor(Color.parseColor("#787878"));
					break;
				case 30:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_select);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTime30btn.setTextColor(Color.parseColor("#FFFFFF"));
					mTime60btn.setTextColor(Color.parseColor("#787878"));
					mTime90btn.setTextColor(Color.parseColor("#787878"));
					mTime120btn.setTextColor(Color.parseColor("#787878"));
					mTimeNobtn.setTextColor(Color.parseColor("#787878"));
					mTimeCustombtn.setTextColor(Color.parseColor("#787878"));
					break;
				case 60:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_select);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTime30btn.setTextColor(Color.parseColor("#787878"));
					mTime60btn.setTextColor(Color.parseColor("#FFFFFF"));
					mTime90btn.setTextColor(Color.parseColor("#787878"));
					mTime120btn.setTextColor(Color.parseColor("#787878"));
					mTimeNobtn.setTextColor(Color.parseColor("#787878"));
					mTimeCustombtn.setTextColor(Color.parseColor("#787878"));
					break;
				case 90:
					
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_select);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTime30btn.setTextColor(Color.parseColor("#787878"));
					mTime60btn.setTextColor(Color.parseColor("#787878"));
					mTime90btn.setTextColor(Color.parseColor("#FFFFFF"));
					mTime120btn.setTextColor(Color.parseColor("#787878"));
					mTimeNobtn.setTextColor(Color.parseColor("#787878"));
					mTimeCustombtn.setTextColor(Color.parseColor("#787878"));
					break;
				case 0:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_select);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTime30btn.setTextColor(Color.parseColor("#787878"));
					mTime60btn.setTextColor(Color.parseColor("#787878"));
					mTime90btn.setTextColor(Color.parseColor("#787878"));
					mTime120btn.setTextColor(Color.parseColor("#787878"));
					mTimeNobtn.setTextColor(Color.parseColor("#FFFFFF"));
					mTimeCustombtn.setTextColor(Color.parseColor("#787878"));
					break;
				case -1:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_day_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_day_reset_time_select);
					mTime30btn.setTextColor(Color.parseColor("#787878"));
					mTime60btn.setTextColor(Color.parseColor("#787878"));
					mTime90btn.setTextColor(Color.parseColor("#787878"));
					mTime120btn.setTextColor(Color.parseColor("#787878"));
					mTimeNobtn.setTextColor(Color.parseColor("#787878"));
					mTimeCustombtn.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}
			}else {
				switch(time) {
				case 15:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_select);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					break;
				case 30:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_select);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					break;
				case 60:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_select);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					break;
				case 90:
					
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_select);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					break;
				case 0:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_select);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					break;
				case -1:
					mTime30btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime60btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime90btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTime120btn.setBackgroundResource(R.drawable.changdu_dn_night_stop_time_nor);
					mTimeNobtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_nor);
					mTimeCustombtn.setBackgroundResource(R.drawable.changdu_dn_night_reset_time_select);
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放状态切换
	 * @param listen_notifi
	 */
	public void resetPlayState(boolean listen_notifi) {
		
		// First syncs the sleep timer. If none is set and a count is waiting, it starts the
		// countdown and marks it set; a zero count closes the timer. If a paused timer has time
		// left it resumes; otherwise the timer closes showing "00":"00". A running timer is left
		// alone. Then playback is toggled by player state, and player must not be null here.
		if (playActivity != null) {
			TextView minutesText = (TextView) playActivity.findViewById(R.id.currentTime);
			TextView separatorText = (TextView) playActivity.findViewById(R.id.currentTimemh);
			TextView secondsText = (TextView) playActivity.findViewById(R.id.currentTime2);
			
			if (minutesText != null && separatorText != null && secondsText != null) {
			if (!playActivity.getIsSetTiming()) {
				//第一次进入区域
				int tempTime = playActivity.getTimeCount();
				if(tempTime > 0) {
					playActivity.setIsSetTiming(true);
					playActivity.setIsPauseTimer(false);
					playActivity.handleReadTimeCount(tempTime);
					
					separatorText.setText(":");
					int tempTime2 = tempTime / 60;
					if(tempTime2 < 10) {
						minutesText.setText("0" + String.valueOf(tempTime2));
					}else {
						minutesText.setText(String.valueOf(tempTime2));
					}
					tempTime2 = tempTime % 60;
					if(tempTime2 < 10) {
						secondsText.setText("0" + String.valueOf(tempTime2));
					} else {
						secondsText.setText(String.valueOf(tempTime2));
					}
				}else {
					playActivity.setIsSetTiming(false);
					playActivity.setIsPauseTimer(false);
					playActivity.closeTimer();
					minutesText.setText("");
					secondsText.setText("");
					separatorText.setText(R.string.read_time_notime_show);
				}
			} else {
				if (playActivity.getIsPauseTimer()) {
					// 计时暂停后恢复计时
					int tempTime = playActivity.getTimeCount();
					if(tempTime > 0) {
						playActivity.handleReadTimeCount(tempTime);

						int tempTime2 = tempTime / 60;
						if(tempTime2 < 10) {
							minutesText.setText("0" + String.valueOf(tempTime2));
						}else {
							minutesText.setText(String.valueOf(tempTime2));
						}
						tempTime2 = tempTime % 60;
						if(tempTime2 < 10) {
							secondsText.setText("0" + String.valueOf(tempTime2));
						} else {
							secondsText.setText(String.valueOf(tempTime2));
						}
						playActivity.setIsSetTiming(true);
						playActivity.setIsPauseTimer(false);
					} else {
						playActivity.setIsSetTiming(false);
						playActivity.setIsPauseTimer(false);
						playActivity.closeTimer();
						minutesText.setText("00");
						secondsText.setText("00");
					}

				}
				
			}
			}
		}


		// States 0 and 2 share a branch, in which only PLAY_STATE_STOP starts a fresh reading; the
		// other state resumes and re-sends the notification. State 3 leaves listen mode.
		switch (player.getPlayState()) {
		case 0:
		case 2:
			if (player.getPlayState() == BookPlayer.PLAY_STATE_STOP) {
				if(!isAppInstalled(player)) {
					showInstallAppDialog(player);
					return;
				}

				// In page-turning mode 0, TextDraw is moved by its first-line offset unless it is
				// already at the top, and then the reading starts.
				if (SettingContent.getInstance().getPageturningMode() == 0) {
					if (!td.isHead())
						td.skipPels((int)td.getFirstLineOffset());
				}
				
				umengListenEventProcess();
				startPlayBook(listen_notifi, false);
				playListener.setScreenOrientation(0);

			} else if (player != null) {
				player.resumePlay();
                notifyPlayStart();
			}
			break;
		case 3:
			quitReadMode();
			break;

		default:
			break;
		}
	}

	/**
	 * Clears all four timer values in the activity and closes its timer. The three labels show the
	 * no-timer text only when all of them exist.
	 */
	public void resetTiming() {
		if (playActivity != null) {
			playActivity.setIsSetTiming(false);
			playActivity.setIsPauseTimer(false);
			playActivity.setTimeCount(0);
			playActivity.setTimeInit(0);
			playActivity.closeTimer();
			TextView minutesText = (TextView)playActivity.findViewById(R.id.currentTime);
			TextView separatorText = (TextView)playActivity.findViewById(R.id.currentTimemh);
			TextView secondsText = (TextView)playActivity.findViewById(R.id.currentTime2);
			if(minutesText != null && separatorText != null && secondsText != null) {
				minutesText.setText("");
				secondsText.setText("");
				separatorText.setText(R.string.read_time_notime_show);
			}
		}
	}

	/**
	 * Repaints only the online/local buttons; the timer buttons are not touched.
	 */
	public void resetDayNightbg() {
		if(playActivity != null) {
			updateOnlineOrLocalBg();
		}
	}

	/**
	 * Does the same work as the first branch of resetPlayState without touching playback: a
	 * waiting count with no timer set is started and shown as mm:ss. A set timer or a zero count
	 * is left alone.
	 */
	public void reStartTimer() {
		if(playActivity != null) {
			TextView minutesText = (TextView) playActivity.findViewById(R.id.currentTime);
			TextView separatorText = (TextView) playActivity.findViewById(R.id.currentTimemh);
			TextView secondsText = (TextView) playActivity.findViewById(R.id.currentTime2);
			if (!playActivity.getIsSetTiming()) {
				//第一次进入区域
				int tempTime = playActivity.getTimeCount();
				if(tempTime > 0) {
					playActivity.setIsSetTiming(true);
					playActivity.setIsPauseTimer(false);
					playActivity.handleReadTimeCount(tempTime);
					
					separatorText.setText(":");
					int tempTime2 = tempTime / 60;
					if(tempTime2 < 10) {
						minutesText.setText("0" + String.valueOf(tempTime2));
					}else {
						minutesText.setText(String.valueOf(tempTime2));
					}
					tempTime2 = tempTime % 60;
					if(tempTime2 < 10) {
						secondsText.setText("0" + String.valueOf(tempTime2));
					} else {
						secondsText.setText(String.valueOf(tempTime2));
					}
				}else {
				}
			}
		}
	}
	
	/**
	 * Asks for a number of minutes. Confirm clears the set and paused flags, stores the count, and
	 * starts it at once only if playing; otherwise resetPlayState starts it later. Cancel resets
	 * the labels when no timer is set.
	 */
	private void showInputTime() {
		
		if(playActivity != null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(playActivity);
			ad.setTitle(R.string.read_timing_title);
			
			LinearLayout s = new LinearLayout(playActivity);
			s.setOrientation(LinearLayout.VERTICAL);
			
			s.setGravity(Gravity.CENTER);
			s.setPadding(Utils.dipDimensionInteger(5.0f),Utils.dipDimensionInteger(10.0f),Utils.dipDimensionInteger(5.0f),Utils.dipDimensionInteger(10.0f));
			final EditText input = new EditText(playActivity);
			input.setBackgroundResource(R.drawable.changdu_search_word);
			
			input.setText("");

			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			input.setMaxLines(1);
			input.setTextColor(playActivity.getResources().getColor(R.color.common_black));
			input.setTextSize(18.0f);
			input.setGravity(Gravity.CENTER);
			s.addView(input);
			ad.setView(s);
			ad.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					if(input != null) {
						Utils.hiddenKeyboard(input);
					}

					dialog.dismiss();

					
					if(input != null ) {
							TextView minutesText = (TextView) playActivity.findViewById(R.id.currentTime);
							TextView separatorText = (TextView) playActivity.findViewById(R.id.currentTimemh);
							TextView secondsText = (TextView) playActivity.findViewById(R.id.currentTime2);
						// "45" stores 2700 seconds and 45 minutes and shows "45":"00"; "7" shows
						// "07". "0" only shows the no-timer label and leaves the stored count as
						// it was. Text that is not a number throws, and the invalid-input toast is
						// shown.
						String s = input.getText().toString().trim();
						playActivity.setIsSetTiming(false);
						playActivity.setIsPauseTimer(false);
						try {
							// 输入无效或超过1440分钟时按1440分钟处理
							if(TextUtils.isEmpty(s) || s.length() >= 5 || Long.valueOf(s) < 0) {
								playActivity.setTimeCount(1440 * 60);
								playActivity.setTimeInit(1440);
								separatorText.setText(":");
								minutesText.setText("1440");
								secondsText.setText("00");
							}else {
								if (s.length() >= 5 || Long.valueOf(s) > 1440) {

									playActivity.setTimeCount(1440 * 60);
									playActivity.setTimeInit(1440);
									separatorText.setText(":");
									minutesText.setText("1440");
									secondsText.setText("00");
								} else {
									int time = Integer.valueOf(s);
									if (time > 0) {
										playActivity.setTimeCount(time * 60);
										playActivity.setTimeInit(time);
										separatorText.setText(":");
										if (time < 10) {
											minutesText.setText("0" + String.valueOf(time));
										} else {
											minutesText.setText(String.valueOf(time));
										}
										secondsText.setText("00");

									} else {
										separatorText.setText(R.string.read_time_notime_show);
										minutesText.setText("");
										secondsText.setText("");

									}

								}
							}
						} catch (Exception e) {
							ToastHelper.shortToastText(R.string.operate_invalid);
							separatorText.setText(R.string.read_time_notime_show);
							minutesText.setText("");
							secondsText.setText("");
						}
						if (player != null && player.getPlayState() == BookPlayer.PLAY_STATE_PLAYING) {
							playActivity.handleReadTimeCount(playActivity.getTimeCount());
						}
					}
					updateStopWatchBg();
				}
			});
			ad.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if(input != null) {
						Utils.hiddenKeyboard(input);
					}
					if(playActivity != null && playActivity instanceof TextViewerActivity) {
						if(!playActivity.getIsSetTiming()) {
							TextView minutesText = (TextView)playActivity.findViewById(R.id.currentTime);
							TextView separatorText = (TextView)playActivity.findViewById(R.id.currentTimemh);
							TextView secondsText = (TextView)playActivity.findViewById(R.id.currentTime2);
							
							minutesText.setText("");
							secondsText.setText("");
							separatorText.setText(R.string.read_time_notime_show);

						}
					}
					dialog.dismiss();
				}
			});
			ad.show();
			// The keyboard is requested after show so the field is on screen to receive it.
			Utils.showKeyboard(input, 0);
			
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
    /**
     * 格式化时间为 mm:ss
     * @param time 秒数
     * @return
     */
	private String getTimeString(int time) {
		// From 0 to 3600 seconds it returns mm:ss, so 754 gives "12:34" and 3600 gives "60:00";
		// negative input gives "00:00".
		int hs = 0, ms = 0, ss = 0;
		String res = "";
		int subminter = time % 3600;
		if(time >3600 ) {
			hs = time /3600;
			if(subminter != 0 && subminter > 60) {
				ms = subminter / 60;
				ss = subminter % 60;
			}
		}else if(time < 0){
			
			res = "00:00";
			return res;
		}else {
			ms = time/60;
			ss = time % 60;
			if(ss == 0) {
				ss = 0;
			}
			
			res = (ms < 10 ? "0" + ms :ms )+ ":" + (ss < 10 ? "0" + ss : ss);
		}
		return res;
	}
	
	/**
	 * Player times are in milliseconds and are divided by 1000 before formatting. The label is not
	 * updated while the current time is past the total.
	 */
	private void updateRealVoicePlayProgress() {
		if(player.getCurrentTime() > player.getPlayTime()) {
			return;
		}
		if(mCurrentTimeTV != null)
			mCurrentTimeTV.setText(getTimeString(player.getCurrentTime()/1000));
	}
	
	private void updateRealVoicePlayTotal() {
		if(mTotalTimeTV != null)
			mTotalTimeTV.setText(getTimeString(player.getPlayTime()/1000));
	}
	
	/**
	 * The Handler is bound to the calling thread's looper. After 800 ms resetPlayState(false)
	 * restarts or resumes playback, and any exception is swallowed. Each change schedules its own
	 * run, so quick changes can trigger several restarts.
	 */
	private void onSettingChanged() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					resetPlayState(false);
				} catch(Exception e){
				}
			}
		}, 800);
	}

	public void onDestroyAct() {

	}
	/**
	 * Acts only while the panel is not yet inflated. It then inflates the stub and wires the exit
	 * area, the timer toggle and the six timer buttons, as init does, so updateTopView works even
	 * if init has not run. Web and epub/chm books also restart a pending timer.
	 */
	public void resetUi() {
		if(mReadUill == null) {
			ViewStub stub = (ViewStub) playActivity.findViewById(R.id.stub_listen_setting);
			if(stub != null) {
				stub.setVisibility(View.VISIBLE);
			}
			
			mReadUill = (LinearLayout)playActivity.findViewById(R.id.read_ui_ll);
			if(playActivity != null && mReadUill != null) {
				mExitReadll = (LinearLayout)playActivity.findViewById(R.id.layout_exit_read);
				mExitReadll.setOnClickListener(read_quit_listener);
				
				mNewTimerll = (LinearLayout)playActivity.findViewById(R.id.ll_newTimer);
				mNewTimerll.setOnClickListener(read_new_time_listener);
				
				mTime30btn = (Button)playActivity.findViewById(R.id.time_30);
				mTime30btn.setOnClickListener(time_30_clicklistener);
				mTime60btn = (Button)playActivity.findViewById(R.id.time_60);
				mTime60btn.setOnClickListener(time_30_clicklistener);
				mTime90btn = (Button)playActivity.findViewById(R.id.time_90);
				mTime90btn.setOnClickListener(time_30_clicklistener);
				mTime120btn = (Button)playActivity.findViewById(R.id.time_120);
				mTime120btn.setOnClickListener(time_30_clicklistener);
				mTimeNobtn = (Button)playActivity.findViewById(R.id.time_notime);
				mTimeNobtn.setOnClickListener(time_30_clicklistener);
				mTimeCustombtn = (Button)playActivity.findViewById(R.id.time_custom);
				mTimeCustombtn.setOnClickListener(time_30_clicklistener);
				if(playActivity != null && (playActivity.isWebBook() || playActivity.isEpubChm())){
					reStartTimer();
				}
			}
		}
	}
}
