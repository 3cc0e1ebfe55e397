package com.tormelin.bookread.text;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.bookplayer.PlayListener;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.BackgroundChooseActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.zone.ChapterManager;
import com.tormelin.zone.loder.ChapterAdvancer;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 文本显示界面
 * */
public class TextViewerActivity extends ViewerActivity {
	
	private TextDraw td = null;
	
	private AlertDialog dialog;
	private DataPullover mDataPullover;
	
	/** 语音播放菜单*/
	private boolean isListenScreen = false;
	private PlayerUiController bookPlayUiController = null;
	
	private int mWindowWidth = -1;
	private int mWindowHeight = -1;
	public int autoPlayBookState;
	private boolean menulock = false;
	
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
	private StateBarTrusteer.OnStateBarListener stateBarListener = new StateBarTrusteer.OnStateBarListener() {
		
		@Override
		public void onBarShow(View v) {
			
		}
		
		@Override
		public void onBarHide(View v) {
			
		}
	};
	
	private int rollTypeLast;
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
			showDialog(457);
		}
		
		@Override
		public void onShowAudiResumeDialog() {
			showDialog(458);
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
							if (!downloadUtil.isPurchasedChapter(chapter) && !ChapterManager.isChapterAutoPay(chapter.getChapterId())) {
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
					if (!Utils.isActionEnable(v.hashCode(), 1000)) { // 点击时间作一次处理,防止连击
						return;
					}
				} catch (Throwable t) {
					t.printStackTrace();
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
		private boolean isPouseTimer = false;
		private int timeInit = 0;
		Handler readTimingHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Pending messages with the same what are dropped, so only one countdown tick is
				// ever queued.
				this.removeMessages(msg.what);
				switch (msg.what) {
				case 0:
					// One tick per second. From 3, the ticks show 2 and 1, and the third reaches 0
					// and quits read mode. A count already below zero does nothing.
					timeCount--;
					if (timeCount > 0) {
						if (bookPlayUiController != null && bookPlayUiController.isUiShow()) {
							bookPlayUiController.updateTimeText(timeCount);
						}
						this.sendEmptyMessageDelayed(0, 1000);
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
				case 1:
					// This halts the countdown without resetting timeCount, so sending 0 again
					// resumes it.
					this.removeMessages(0);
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
				int position = 0;
				if (v.getTag() != null) {
					// The tag holds the grid position; a view with no tag acts as position 0.
					position = ((Integer) v.getTag()).intValue();
				}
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
		
		private ImageView font_num_min;
		private ImageView font_num_max;
		private SeekBar font_seekBar;
}
