package com.tormelin.bookread.text;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.textpanel.JumpState;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.exception.LogManager;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.ChapterMenuHelper;

public class TextViewerActivity extends ViewerActivity {

	private TextDraw td = null;
	// 界面正在自动滚屏
	private volatile boolean isScroll = false;
	
	private JumpState jumpTempState = null;
	
	private AlertDialog dialog;
	
	private DataPullover mDataPullover;

	private boolean isViewNeedCache = true;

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
		waitting4TextDrawLoaded();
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
		waitting4TextDrawLoaded();
		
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
							toolControlHandler.sendEmptyMessage(1);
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
							toolControlHandler.sendEmptyMessage(1);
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
						toolControlHandler.sendEmptyMessage(1);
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
}
