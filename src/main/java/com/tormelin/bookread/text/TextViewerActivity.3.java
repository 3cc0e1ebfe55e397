package com.tormelin.bookread.text;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.guide.WizardHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuHelper;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import java.io.UnsupportedEncodingException;

public class TextViewerActivity extends ViewerActivity {
	public static Bundle tempOutState;
	private TextDraw td = null;
	private volatile boolean isScroll = false;
	private View tool = null;
	private boolean isInit = true;
	public boolean isAutoRolling;
	private boolean mIsNeedUpdateBookMark = false;
	public int autoPlayBookState;
	private RollingBooster rollingBooster;
	private StatePanelView mChapterNameBanner;
	private StateBannerView mReaderStateBanner;
	private boolean isListenScreen = false;
	private boolean mNeedToJumpNext;
	private Boolean displayComplete = false;
	private JumpState jumpTempState = null;
	private AlertDialog dialog;
	private boolean isClickJumper = false;
	private boolean mCMChapterAutoBuy = false;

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
						.isRollingPanelVisable());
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
}
