package com.tormelin.bookread.text;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.RollingBooster;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.io.File;

public class TextViewerActivity extends ViewerActivity {

	private LineReader mLineReader = null;
	private LineReader mBakLineReader = null;

	private TextDraw td = null;
	private long offset = 0;
	public boolean isAutoRolling; // 滚屏的当前状态。true为滚屏中，false为未滚屏
	/**
	 * Volatile because the scroll thread reads this flag while the UI thread clears it.
	 */
	private volatile boolean isScroll = false;
	private View jumpPanel = null;
	private View tool = null;
	private EditText keyword_text = null;
	private File jumpFile = null;
	private boolean mJumpWaitEnd = true;
	private View jumpLayout_head = null;
	private String jumpChapter = null;
	private boolean searching = false;
	private String keywords = null;
	private TXTReader searcher = null;
	private boolean isHintShow = false;
	private String searchData = null;
	private RollingBooster rollingBooster;
	private int rollTypeLast;
	private boolean speedUpdated;
	private StatePanelView mChapterNameBanner;
	private StateBannerView mReaderStateBanner;

	/**
	 * mMaxPixel and mDrawScreenMinTime set the range used by getPixelMoldeScrollState.
	 */
	int mMaxPixel = 3;
	int mDrawScreenMinTime = 30;

	/**
	 * 自动滚屏线程
	 */
	private void UD() {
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
							.sendEmptyMessage(1);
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
						int i = (int) (moveTime / 100);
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
										.sendEmptyMessage(1);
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
		// Mode 1 uses LR() only when td reports support. Every other case scrolls with the UD()
		// thread.
		if (settingContent.getPageturningMode() != 1) {
			UD();
		} else {
			if (td.support()) {
				LR();
			} else {
				UD();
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
		// The UD() thread polls isScroll, so clearing it ends that thread within about one 100 ms
		// slice.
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

	private void clearKeyworkTextRequest() {
		// Focus is handed to view_focus before clearFocus, so focus lands there rather than back
		// in the keyword field.
		if (keyword_text != null && keyword_text.isFocusable()) {
			Utils.hiddenKeyboard(keyword_text);
			View view = (View) findViewById(R.id.view_focus);
			if (view != null) {
				view.requestFocus();
				view.requestFocusFromTouch();
			}
			keyword_text.clearFocus();
			if (td != null) {
				td.setKeyWorkRequest(false);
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
						String str = compressFilePathList.get(currentPosition + 1);
						// Keeps only the file name, splitting on a backslash if one is present and
						// on a slash otherwise.
						if (str.contains("\\")) {
							jumpChapter = str.substring(str.lastIndexOf("\\") + 1);
						} else {
							jumpChapter = str.substring(str.lastIndexOf("/") + 1);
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
						String str = compressFilePathList.get(currentPosition - 1);
						if (str.contains("\\")) {
							jumpChapter = str.substring(str.lastIndexOf("\\") + 1);
						} else {
							jumpChapter = str.substring(str.lastIndexOf("/") + 1);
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

}
