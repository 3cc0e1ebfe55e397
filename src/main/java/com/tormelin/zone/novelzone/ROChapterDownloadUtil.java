/*
 * Tracks one online book's chapter list one page at a time and opens downloaded chapter files in
 * the reader. getInstance(Activity, ...) creates the static instance that getInstance(Context)
 * later returns. loadChapter maps a chapter index to a page of 100 entries and loads that page
 * through ROChapterLoader into pageChapters. It then renumbers the entries, reads the chapter with
 * NovelReadService or CMNovelReadService, and may start a ChapterThread that pre-downloads the
 * following chapters. The background thread is kept in a static field, and each loadChapter call
 * first stops the one running. Static helpers build chapter paths, find which file variant exists,
 * unpack zips and launch TextViewerActivity or a zip viewer.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.Download;
import com.tormelin.lib.netreader.CMNovelReadService;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.lib.netreader.NovelReadService;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.util.Utils;
import com.tormelin.webbook.WebBookDownManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.BookType;
import com.tormelin.zone.ChapterManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ROChapterDownloadUtil {
	/**
	 * Record count reported by the loader after each page load, or the value given to
	 * setTotalChapterNum.
	 */
	private int totalChapterNum;
	/**
	 * Blocks a nested loadData call; fillChapterList clears it when it finishes.
	 */
	private boolean isLoading = false;
	private int maxPage;
	/**
	 * 1-based number of the page held in pageChapters; it changes only when a page parse returns a
	 * non-null array.
	 */
	private int currentPageIndex;
	/**
	 * Latest chapter index requested through loadChapter, unless keepIndex was set; pre-download
	 * counts forward from it.
	 */
	private int mChapterIndex;
	/**
	 * Up to 100 entries of the current page, renumbered by loadChapter; background threads read a
	 * snapshot of it because fillChapterList may replace it.
	 */
	private ROBookChapter[] pageChapters = null;
	private boolean isFull;
	private ROChapterLoader loader;
	/**
	 * Static monitor object that guards replacement of sChapterThread across all instances.
	 */
	private static byte[] sChapterLock = new byte[0];
	private String bookName;
	private String bookId;
	private String siteId;
	private String chaptersUrl;
	/**
	 * Static, so at most one pre-download thread is referenced at a time, whichever instance
	 * started it.
	 */
	private static ChapterThread sChapterThread;
	private Download dl = null;
	/**
	 * Instance shared through the static getters; each getInstance(Activity, ...) call replaces it
	 * and recycle clears it.
	 */
	private static ROChapterDownloadUtil downloadUtil = null;

	/** 加载成功 */
	public final static int LOAD_RESULT_SUCCESS = 1;
	/** 加载失败 */
	public final static int LOAD_RESULT_ERROR = 0;
	/** 需要付费购买 */
	public final static int LOAD_RESULT_CHARGE = 2;

	/**
	 * Each instance owns its own ROChapterLoader, which keeps the record count and the full flag
	 * of the last parse.
	 */
	private ROChapterDownloadUtil(String bookId, String chaptersUrl,
								  String siteId, String bookName) {
		this.bookId = bookId;
		this.chaptersUrl = chaptersUrl;
		this.siteId = siteId;
		this.bookName = bookName;
		loader = new ROChapterLoader();
	}

	/**
	 * Always builds a new instance, even for the same book, so state from any earlier instance
	 * such as the current page and purchases is dropped.
	 */
	public static ROChapterDownloadUtil getInstance(Activity activity,
			String bookId, String chaptersUrl, String siteId, String bookName) {
		downloadUtil = new ROChapterDownloadUtil(bookId, chaptersUrl, siteId,
				bookName);
		return downloadUtil;
	}

	/**
	 * Returns the instance last made by the other getInstance, or null if none was made or recycle
	 * has run since.
	 */
	public static ROChapterDownloadUtil getInstance(Context context) {
		if (downloadUtil != null) {
			return downloadUtil;
		}
		return null;
	}

	/**
	 * Lazily filled cache of purchased chapter ids; it stays null after a failed parse, so the
	 * next lookup tries again.
	 */
	private Set<String> purchasedChapters;

	private Set<String> getPurchasedChapter() {
		if (purchasedChapters == null) {
			try {
				purchasedChapters = PaymentFlowHelper.parsePurchaseCharpters(
						null, bookId, BookType.getBookResType(chaptersUrl),
						false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return purchasedChapters;
	}

	/**
	 * A chapter counts as purchased when the set holds either its chapter id or its item id; a
	 * null chapter or a set that could not be loaded gives false.
	 */
	public boolean isPurchasedChapter(ROBookChapter chapter) {
		Set<String> set = getPurchasedChapter();
		return chapter != null
				&& set != null
				&& (set.contains(chapter.getChapterId()) || set
						.contains(chapter.getItemId()));
	}

	/**
	 * Opens a .txt file in TextViewerActivity at the position saved in history, or a .zip through
	 * ZIPCompressFile with request code 0. Any other extension does nothing, and filePath must not
	 * be null.
	 */
	public static void readChapter(Activity activity, String filePath) {
		Bundle b = new Bundle();
		if (filePath.endsWith(".txt")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			b.putString("absolutePath", filePath);
			// The history row is looked up by file path; column 2 is read as the location and
			// column 3 as the section offset.
			Cursor mCursor = DataBaseManager.getHistoryDB().selectOneHistory(
					filePath);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				b.putLong("location", mCursor.getLong(2));
				b.putInt("sectOffset", mCursor.getInt(3));
			}
			// The cursor is closed whether or not it had a row.
			if (mCursor != null)
				mCursor.close();
			b.putString("from", "online");
			intent.putExtras(b);
			activity.startActivity(intent);
		} else if (filePath.endsWith(".zip")) {
			Intent intent;
			try {
				intent = ZIPCompressFile.openZip(activity, filePath, b, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				activity.startActivityForResult(intent, 0);
			}
		}

	}
	
	/**
	 * Same as the two-argument overload, but the reader also gets the chapter index, site, book
	 * and source, plus the extras siteFlag=1 and ro=true.
	 */
	public static void readChapter(Activity activity, String filePath,int chapterIndex,String siteID,String bookID,String from,String networkTimeout) {

		Bundle b = new Bundle();
		if (filePath.endsWith(".txt")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			b.putString("absolutePath", filePath);

			Cursor mCursor = DataBaseManager.getHistoryDB().selectOneHistory(
					filePath);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				b.putLong("location", mCursor.getLong(2));
				b.putInt("sectOffset", mCursor.getInt(3));
			}
			if (mCursor != null)
				mCursor.close();
			b.putString("from", from);
			b.putInt("chapterIndex", chapterIndex);
			b.putString("siteID", siteID);
			b.putString("bookID", bookID);
			intent.putExtra("siteFlag", 1);
			intent.putExtra("ro", true);
			intent.putExtras(b);
			activity.startActivity(intent);

		} else if (filePath.endsWith(".zip")) {
			Intent intent;
			try {
				intent = ZIPCompressFile.openZip(activity, filePath, b, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				activity.startActivityForResult(intent, 0);
			}
		}
		
	}
	
	/**
	 * Unlike the overloads above, no history lookup is made, so the reader starts from the passed
	 * settings; networkTimeout travels as the returnMsg extra.
	 */
	public static void readChapter(Activity activity, String filePath, int chapterIndex, String siteID, String bookID, String from, String primevalUrl, String networkTimeout, boolean isAutoScroll, int autoPlaybook, int jumpState, boolean isHasNewChapterJumpSign) {
	    Bundle b = new Bundle();
        if (filePath.endsWith(".txt")) {
            Intent intent = new Intent(activity, TextViewerActivity.class);
            b.putString("absolutePath", filePath);
            b.putBoolean("key_auto_scroll", isAutoScroll);
            b.putInt("key_auto_playbook", autoPlaybook);
            b.putString("from", from);
            b.putInt("chapterIndex", chapterIndex);
            b.putString("siteID", siteID);
            b.putString("bookID", bookID);
            b.putString("key_primeval_url", primevalUrl);
            b.putInt("key_jump_state", jumpState);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtra("returnMsg", networkTimeout);
            intent.putExtras(b);
            // An open TextViewerActivity is reused rather than stacked: it jumps with newChapter
            // when the new-chapter sign is set, otherwise it restarts from the intent. With a null
            // activity the .txt branch does nothing.
            if (activity != null && activity instanceof TextViewerActivity) {
                TextViewerActivity viewerActivity = (TextViewerActivity) activity;
                if (isHasNewChapterJumpSign) {
                    viewerActivity.newChapter(chapterIndex);
                } else {
                    viewerActivity.onNewStart(null, intent);
                }
            } else if (activity != null) {
                activity.startActivity(intent);
            }
        } else if (filePath.endsWith(".zip")) {
            Intent intent;
            try {
                intent = ZIPCompressFile.openZip(activity, filePath, b, 0);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (intent != null) {
                activity.startActivityForResult(intent, 0);
            }
        }
    }
	
	/**
	 * Also accepts .NDE files. jumpState comes before autoPlaybook here, the reverse of the
	 * overload above, so callers must pass them in this order.
	 */
	public static void readChapter(Activity activity, String filePath,
			int chapterIndex, String siteID, String bookID, String from,
			String primevalUrl,
			boolean isAutoScroll,int jumpState,int autoPlaybook, boolean isHasNewChapterJumpSign) {

		Bundle b = new Bundle();
		if (filePath.endsWith(".txt") || filePath.endsWith(".NDE")) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			b.putString("absolutePath", filePath);
			b.putBoolean("key_auto_scroll", isAutoScroll);
			b.putInt("key_auto_playbook", autoPlaybook);
			b.putInt("key_jump_state", jumpState);
			b.putString("from", from);
			b.putInt("chapterIndex", chapterIndex);
			b.putString("siteID", siteID);
			b.putString("bookID", bookID);
			b.putString("key_primeval_url", primevalUrl);
			intent.putExtra("siteFlag", 1);
			intent.putExtra("ro", true);
			intent.putExtras(b);
			
			// The cast relies on this check passing only for a TextViewerActivity; otherwise a new
			// reader activity is started.
			if(Utils.isAllowNewStart(activity, autoPlaybook)){
			    TextViewerActivity viewerActivity = (TextViewerActivity) activity;
	            if (isHasNewChapterJumpSign) {
	                viewerActivity.newChapter(chapterIndex);
	            } else {
	                viewerActivity.onNewStart(null, intent);
	            }
			}else{
			    activity.startActivity(intent);
			}

		} else if (filePath.endsWith(".zip")) {
			Intent intent;
			try {
				intent = ZIPCompressFile.openZip(activity, filePath, b, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (intent != null) {
				activity.startActivityForResult(intent, 0);
			}
		}

	}
	
	/**
	 * Lets an open reader prepare a chapter file ahead of time. Nothing happens for an empty path,
	 * another extension, or when Utils.isAllowNewStart rejects the activity.
	 */
	public static void preLoadChapter(Activity activity,String filePath,int chapterIndex,int autoPlaybook){
		if(!TextUtils.isEmpty(filePath)){
			if(filePath.endsWith(".txt") || filePath.endsWith(".NDE")){
				if(Utils.isAllowNewStart(activity, autoPlaybook)){
					TextViewerActivity viewerActivity = (TextViewerActivity) activity;
					viewerActivity.onPreLoadChapter(filePath,chapterIndex);
				}
			}
		}
	}

	/**
	 * 根据bookId取得对应的ChapterIndex
	 * 
	 * @param context
	 * @param bookId
	 * @return 章节索引，找不到时为-1
	 */
	public static int getChapterIndexBy(Context context, String bookId) {
		// Reads column 4 of the first book row as the chapter index. The cursor is closed on both
		// paths, and -1 means no row was found.
		Cursor sCursor = DataBaseManager.getBookChapterDB().selectBookInfo(
				bookId, null);
		if (sCursor != null && sCursor.getCount() > 0) {
			sCursor.moveToFirst();
			int chapterIndex = sCursor.getInt(4);
			sCursor.close();
			return chapterIndex;
		} else
			if (sCursor != null)
			sCursor.close();

		return -1;
	}

	/**
	 * Saves this book's name, id, site, chapter count, chapter list URL and last-read index
	 * through Book.writeDownLoadBookInfo, keyed by book name.
	 */
	public void writeDownLoadBookInfo(int lastReadChapterIndex) {
		Book book = new Book();
		book.setName(bookName);
		try {
			book.setId(String.valueOf(bookId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// totalChapterNum is whatever the last page load reported, or what setTotalChapterNum set.
		book.setChapterNum(totalChapterNum);
		book.setSiteID(siteId);
		book.setLastReadChapterIndex(lastReadChapterIndex);
		book.setChaptersUrl(chaptersUrl);

		Book.writeDownLoadBookInfo(bookName, book);
	}

	/**
	 * Only drops the static reference; a running pre-download thread keeps going until
	 * releaseClose or the next loadChapter stops it.
	 */
	public static void recycle() {
		downloadUtil = null;
	}

	/**
	 * Runs the page fetch synchronously on the calling thread; isLoading only prevents a nested
	 * call while a fetch is in progress.
	 */
	public void loadData(int page, int perPage) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		fillChapterList(page, perPage);
	}

	/**
	 * Stopping is cooperative: the thread checks the flag only between chapters, so a chapter read
	 * already in progress still finishes.
	 */
	public void releaseClose() {
		if (sChapterThread != null) {
			sChapterThread.setStop(true);
			sChapterThread = null;
		}
	}

	/**
	 * 加载章节内容
	 * 
	 * @param activity
	 * @param chapterIndex
	 *            章节索引
	 * @param keepIndex
	 *            是否要保持章节索引值，不变动
	 * @return
	 */
	public synchronized NovelChargeInfo loadChapter(Activity activity,
			int chapterIndex, boolean keepIndex, int maxLength, boolean istry,
			String offset, boolean isBuyAuto, boolean isNext,
			boolean isInterrupt, boolean tempIsNext,
			IDrawablePullover mChapterDrawablePullover,
			Handler handler, OnlineHanderObject obj
			) {

		// 停止之前的后台下载线程
		synchronized (sChapterLock) {
			// Stopping first keeps an old pre-download from running on alongside the one this call
			// may start.
			if (sChapterThread != null) {
				sChapterThread.setStop(true);
				sChapterThread = null;
			}
		}
		// 最新的章节索引值
		if (!keepIndex) {
			mChapterIndex = chapterIndex;
		}
		// 当前章节所在页码
		int curPageIndex = (chapterIndex / 100) + 1;
		// 当前章节所在页中索引
		int curSectIndex = chapterIndex % 100;

		// Reloads the page only when the chapter lies outside the one held in pageChapters. loadData
		// always fetches 100 entries, so the 1 passed here has no effect on size.
		if (curPageIndex != currentPageIndex) {
			// For example, chapterIndex 250 gives page 3 and section 50, and page 3 is fetched
			// only when currentPageIndex is not already 3.
			loadData(curPageIndex, 1);
		}
		// Without istry the method only renumbers the page and may start a pre-download, then
		// returns null. With istry it reads the chapter and returns its charge info.
		if (!istry) {
			if (pageChapters != null) {
				// Both branches give entry i the index chapterIndex - curSectIndex + i. With
				// chapterIndex 250 and section 50, entry 0 becomes 200 and entry 99 becomes 299.
				for (int i = 0; i <= (pageChapters.length - 1); i++) {
					pageChapters[i].setBookId(bookId);
					pageChapters[i].setBookName(bookName);
					pageChapters[i].setPageIndex(curPageIndex);
					if (i <= curSectIndex) {
						pageChapters[i].setChapterIndex(chapterIndex
								- (curSectIndex - i));
					} else {
						pageChapters[i].setChapterIndex(i - curSectIndex
								+ chapterIndex);
					}

				}
				// A short last page can end before the section index, and then no pre-download
				// starts.
				if (curSectIndex < pageChapters.length) {
					// A non-null handler object selects the CM service, which reports through the
					// handler; otherwise the plain service is used.
					if (isInterrupt||tempIsNext) {
						if (obj != null) {
							obj.setCMDownNext(true);
							CMNovelReadService mCmNovelReadService = new CMNovelReadService(activity, BookType.getBookResType(chaptersUrl), bookName, handler, obj);
							// Pre-download reads index base + 1 onwards. With isNext the base is
							// mChapterIndex, so mChapterIndex 40 starts at 41; without it the base
							// is 39, so chapter 40 itself is read first.
							downloadNextCMChapterInBackground(mCmNovelReadService, isBuyAuto,
									isNext ? mChapterIndex : mChapterIndex - 1, mChapterDrawablePullover);
						}else {
							NovelReadService mNovelReadService = new NovelReadService(BookType.getBookResType(chaptersUrl));
							downloadNextChapterInBackground(activity, mNovelReadService, isBuyAuto,
									isNext ? mChapterIndex : mChapterIndex - 1, mChapterDrawablePullover);
						}
					}
				}
			}
		} else {
			if (pageChapters != null) {
				for (int i = 0; i <= (pageChapters.length - 1); i++) {

					pageChapters[i].setBookId(bookId);
					pageChapters[i].setBookName(bookName);
					pageChapters[i].setPageIndex(curPageIndex);
					if (i <= curSectIndex) {
						pageChapters[i].setChapterIndex(chapterIndex
								- (curSectIndex - i));
					} else {
						pageChapters[i].setChapterIndex(i - curSectIndex
								+ chapterIndex);
					}
				}

				// The requested section lies beyond the loaded page, for example past the end of a
				// short last page.
				if (curSectIndex > pageChapters.length - 1) {
					return null;
				} else {
					NovelChargeInfo msgObj ;
					if(obj != null){
						msgObj = new CMNovelReadService(activity, BookType.getBookResType(chaptersUrl), bookName, handler, obj)
						.readChapter(loader, pageChapters, chapterIndex, isBuyAuto,
								mChapterDrawablePullover, false);
						
						// The flag is set before the result is returned, so the caller sees
						// whether the next chapter must be forced.
						msgObj.setForceLoadNextChapter(tempIsNext);
						
						// Only a charge message of 6, together with the interrupt or next flag,
						// starts a CM pre-download from just after mChapterIndex; any other result
						// is logged.
						if (msgObj.getChargeMsg() == 6 && (isInterrupt||tempIsNext)) {
							CMNovelReadService cmReadService = new CMNovelReadService(activity, BookType.getBookResType(chaptersUrl), bookName, handler, obj);
							obj.setCMDownNext(true);
							downloadNextCMChapterInBackground(cmReadService, isBuyAuto,
									mChapterIndex, mChapterDrawablePullover);
						}else {
							Log.e("loadChapter", "chargeMsg:"+msgObj.getChargeMsg()+","+chapterIndex+"-"+mChapterIndex+", ChapterURL:"+msgObj.getChapterURL());
						}
					}else{
						NovelReadService novelReadService = new NovelReadService(BookType.getBookResType(chaptersUrl));
						msgObj = novelReadService.readChapter(activity,loader, pageChapters, chapterIndex,
										isBuyAuto, mChapterDrawablePullover);
						
						msgObj.setForceLoadNextChapter(tempIsNext);
						
						// Same rule as the CM branch, but other results are not logged here.
						if (msgObj.getChargeMsg() == 6
								&& (isInterrupt||tempIsNext)) {
							downloadNextChapterInBackground(activity, novelReadService, isBuyAuto,
									mChapterIndex, mChapterDrawablePullover);
						}
					}
					return msgObj;
				}
			}

		}
		// Reached when pageChapters is null or when istry is false.
		return null;
	}

	/**
	 * 后台线程下载下个章节
	 * 
	 * @param activity
	 * @param novelReadService
	 * @param istry
	 * @param curReadChapterIndex
	 * @param mChapterDrawablePullover
	 */
	private void downloadNextChapterInBackground(Activity activity,NovelReadService novelReadService,
			boolean istry, int curReadChapterIndex,
			IDrawablePullover mChapterDrawablePullover) {
		// The new thread replaces the reference without stopping the old one, so callers stop any
		// previous thread first, as loadChapter does.
		synchronized (sChapterLock) {
			sChapterThread = new ChapterThread() {
				@Override
				public void run() {
					try {
						// Waits 500 ms before reading pageChapters, giving the foreground read a
						// head start.
						Thread.sleep(500l);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Nothing can be pre-downloaded without a loaded page.
					if (pageChapters == null) {
						Log.e("ROChapterDownloadUtil",
								"downloadNextChapterInBackground pageChapters null");
						return;
					}

					int next = curReadChapterIndex;
					// Works on a local copy of the array. fillChapterList may replace pageChapters while
					// this thread runs.
					ROBookChapter[] bookChapters = pageChapters;
					// Chapters from the next page continue the numbering after the current page's
					// last chapter index.
					int startIndex = bookChapters[bookChapters.length - 1].getChapterIndex() + 1;
					// Only the page right after the current one is ever parsed, and it is parsed
					// again for every index past the current page, with no caching between
					// iterations.
					int nextPageIndex = currentPageIndex + 1;

					boolean isCMBook = Utils.isCMBookByBookIDSiteID(bookId,
							siteId);

					// 预加载数目
					int preCount = ChapterManager.getChapterPreDownloadCount(isCMBook);
					// Index i of the loop targets chapter next + i + 1 and is also passed to the
					// auto-pay check.
					for (int i = 0; i < preCount && !isStop(); i++) {
						int index = next + (i + 1);
						ROBookChapter chapterInfo = null;
						// Past the last entry of the current page, so the chapter has to come from
						// the next page.
						if (index > bookChapters[bookChapters.length - 1]
								.getChapterIndex()) {
							ROBookChapter[] newBookChapters = null;
							try {
								newBookChapters = loader.parseChapter(bookId,
										bookName, siteId, nextPageIndex, 100);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (newBookChapters != null) {
								for (int m = 0; m <= newBookChapters.length - 1; m++) {
									newBookChapters[m].setBookId(bookId);
									newBookChapters[m].setBookName(bookName);
									newBookChapters[m]
											.setPageIndex(nextPageIndex);
									newBookChapters[m]
											.setChapterIndex(startIndex + m);
								}
								int j = newBookChapters.length;
								for (int k = 0; k < j; k++) {
									ROBookChapter chapter = newBookChapters[k];
									if (chapter.getChapterIndex() == index) {
										chapterInfo = chapter;
										break;
									}
								}
								// CM books are skipped entirely here because the CM variant
								// handles them. A charged chapter that is neither purchased nor
								// auto-paid for step i is skipped, but later indices are still
								// tried.
								if (isCMBook
										|| chapterInfo == null
										|| (chapterInfo.isCharge()
												&& !isPurchasedChapter(chapterInfo) && !ChapterManager
													.isChapterAutoPay(i))) {
									continue;
								}

								novelReadService.readChapter(activity, loader,
										newBookChapters, index, istry,
										mChapterDrawablePullover);
							} else {
								// A failed or null parse of the next page ends the whole
								// pre-download.
								break;
							}
						} else {
							int length = bookChapters.length;
							for (int i2 = 0; i2 < length; i2++) {
								ROBookChapter chapter = bookChapters[i2];
								if (chapter.getChapterIndex() == index) {
									chapterInfo = chapter;
									break;
								}
							}
							
							// Same rule as for the next page: not a CM book, chapter found, and
							// either free, purchased or auto-paid for step i.
							if (!isCMBook
									&& (chapterInfo != null && (!chapterInfo
											.isCharge()
											|| isPurchasedChapter(chapterInfo) || ChapterManager
												.isChapterAutoPay(i)))){
								novelReadService.readChapter(activity, loader, bookChapters, index, istry,
										mChapterDrawablePullover);
							}
						}

					}
				}
			};

			sChapterThread.start();
		}
	}
	
	/**
	 * CM专用下载
	 * @param cmNovelReadService
	 * @param istry
	 * @param curReadChapterIndex
	 * @param mChapterDrawablePullover
	 */
	private void downloadNextCMChapterInBackground(CMNovelReadService cmNovelReadService,
			boolean istry, int curReadChapterIndex,
			IDrawablePullover mChapterDrawablePullover
			) {
		// CM counterpart of the thread above. It pre-downloads only CM books, checks the CM
		// auto-pay rule instead of the purchase set, and reads with the final flag set to true.
		synchronized (sChapterLock) {
			sChapterThread = new ChapterThread() {
				@Override
				public void run() {
					try {
						Thread.sleep(500l);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (pageChapters == null) {
						Log.e("ROChapterDownloadUtil",
								"downloadNextChapterInBackground pageChapters null");
						return;
					}

					int next = curReadChapterIndex;
					ROBookChapter[] bookChapters = pageChapters;
					int startIndex = bookChapters[bookChapters.length - 1].getChapterIndex() + 1;
					int nextPageIndex = currentPageIndex + 1;

					boolean isCMBook = Utils.isCMBookByBookIDSiteID(bookId,
							siteId);

					// 预加载数目
					int preCount = ChapterManager.getChapterPreDownloadCount(isCMBook);
					for (int i = 0; i < preCount && !isStop(); i++) {
						int index = next + (i + 1);
						ROBookChapter chapterInfo = null;
						// Indices still inside the snapshot page are served from it; larger ones
						// come from the next page.
						if (index <= bookChapters[bookChapters.length - 1].getChapterIndex()) {
							int length = bookChapters.length;
							for (int i2 = 0; i2 < length; i2++) {
								ROBookChapter chapter = bookChapters[i2];
								if (chapter.getChapterIndex() == index) {
									chapterInfo = chapter;
									break;
								}
							}
							if (isCMBook
									&& (chapterInfo != null && (!chapterInfo.isCharge() || ChapterManager.isChapterCmAutoPay(i)))) {
								cmNovelReadService.readChapter(loader, bookChapters, index, istry, mChapterDrawablePullover,true);
							}
						} else {
							ROBookChapter[] newBookChapters = null;
							try {
								newBookChapters = loader.parseChapter(bookId,
										bookName, siteId, nextPageIndex, 100);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Unlike the plain variant, a failed parse does not end the loop;
							// chapterInfo stays null, nothing is read, and the next index parses
							// the page again.
							if (newBookChapters != null) {
								for (int m = 0; m <= newBookChapters.length - 1; m++) {
									newBookChapters[m].setBookId(bookId);
									newBookChapters[m].setBookName(bookName);
									newBookChapters[m].setPageIndex(nextPageIndex);
									newBookChapters[m].setChapterIndex(startIndex + m);
								}
								int j = newBookChapters.length;
								for (int k = 0; k < j; k++) {
									ROBookChapter chapter = newBookChapters[k];
									if (chapter.getChapterIndex() == index) {
										chapterInfo = chapter;
										break;
									}
								}
							} 
							// chapterInfo is only set from newBookChapters, so newBookChapters is
							// non-null whenever this read happens.
							if (isCMBook
									&& (chapterInfo != null && (!chapterInfo
											.isCharge() || ChapterManager.isChapterCmAutoPay(i)))){
								cmNovelReadService.readChapter(loader, newBookChapters, index, istry, mChapterDrawablePullover,true);
							}
						}

					}
				}
			};

			sChapterThread.start();
		}
	}

	/**
	 * Does nothing while dl is null.
	 */
	public void stopDownload() {
		if (dl != null) {
			dl.stopDownload();
			dl.deleteTempFile();
		}
	}

	/**
	 * 一次取出100个对象
	 * 
	 * @param page
	 * @param perPage
	 */
	private void fillChapterList(int page, int perPage) {
		try {
			// Always requests 100 entries whatever perPage says. If the parse throws, pageChapters keeps
			// its old array; if it returns null, pageChapters becomes null.
			pageChapters = loader.parseChapter(bookId, bookName, siteId, page, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pageChapters != null) {
			// When a parse returns null, the old page number stays, so the next loadChapter for
			// the wanted page fetches it again.
			currentPageIndex = page;
		}
		// The totals are refreshed from the loader even when the parse failed.
		totalChapterNum = loader.getRecordNum();
		isFull = loader.isFull();
		isLoading = false;
	}

	/**
	 * Returns the live array, not a copy; loadChapter renumbers these entries in place.
	 */
	public ROBookChapter[] getBookChapter() {
		return pageChapters;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public int getMaxPageNum() {
		return maxPage;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public String getSiteId() {
		return siteId;
	}

	public int getTotalChapterNum() {
		return totalChapterNum;
	}

	public boolean isFull() {
		return isFull;
	}

	public void setTotalChapterNum(int totalChapterNum) {
		this.totalChapterNum = totalChapterNum;
	}

	public int getChapterIndex() {
		return mChapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.mChapterIndex = chapterIndex;
	}

	public String getChaptersUrl() {
		return chaptersUrl;
	}

	/**
	 * The volatile flag makes setStop calls from other threads visible to the running loop; the
	 * thread is never interrupted.
	 */
	private class ChapterThread extends Thread {
		public volatile boolean isStop = false;

		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}

		public boolean isStop() {
			return isStop;
		}
	}

	/**
	 * Builds "/download/<filtered book name, or book id when the name is empty>/<chapter name plus
	 * file ending, unless it already ends in .gif>". It returns the relative path of an existing
	 * variant, or null for a null chapter or when no file is found.
	 */
	public synchronized static String getChapterPath(ROBookChapter chapter) {
		if (chapter != null) {
			String bookId = chapter.getBookId();
			String bookName = chapter.getBookName();
			if (TextUtils.isEmpty(bookName))
				bookName = bookId;
			bookName = Utils.fileNameFilter(bookName);
			bookName = "/download/" + bookName;
			String chapterName = chapter.getChapterName();
			if (!chapterName.endsWith(".gif"))
				chapterName = chapterName + chapter.getFileEnding();

			String path = bookName + File.separator + chapterName;
			return fileExists(path);
		}
		return null;
	}

	/**
	 * For a .zip path, returns the .txt sibling if that file exists, otherwise the .gif sibling,
	 * otherwise null; the zip itself is not checked. Other paths are returned unchanged only if
	 * they exist. Paths are resolved through StorageUtils only for the check.
	 */
	public synchronized static String fileExists(String path) {
		if (path.endsWith(".zip")) {
			String path1 = path.replace(".zip", ".txt");
			File f1 = new File(
					com.tormelin.changdulib.util.storage.StorageUtils
							.getAbsolutePathIgnoreExist(path1));
			if (f1.exists()) {
				return path1;
			} else {
				String path2 = path.replace(".zip", ".gif");
				File f2 = new File(
						com.tormelin.changdulib.util.storage.StorageUtils
								.getAbsolutePathIgnoreExist(path2));
				if (f2.exists()) {
					return path2;
				}
				return null;
			}
		} else {
			File f = new File(
					com.tormelin.changdulib.util.storage.StorageUtils
							.getAbsolutePathIgnoreExist(path));
			if (f.exists()) {
				return path;
			} else {
				return null;
			}
		}
	}

	/**
	 * Non-zip paths come back unchanged. A zip is resolved to extended storage if its target
	 * exists there, otherwise to internal memory, and is then unpacked beside itself. Any failure,
	 * such as an empty entry list or an entry name without a dot, gives null.
	 */
	public static String deCompressZip(String path, String renameFileName) {
		String result = null;
		if (path.endsWith(".zip")) {
			path = Utils.fileNameFilter(path);
			StorageTarget target = StorageUtils.buildStoragePath(path, 0L);
			if (target.isExtendTargetExist()) {
				path = target.getExtendTargetPath();
			} else {
				path = target.getMemoryTargetPath();
			}
			ZIPCompressFile zipFile = null;
			try {
				zipFile = new ZIPCompressFile(path);
				String childFileName = zipFile.getFileList().get(0);
				String suffix = childFileName.substring(childFileName
						.lastIndexOf("."));
				// For example, a first entry "c.txt" with renameFileName "ch5" in ".../book/x.zip"
				// gives ".../book/ch5.txt".
				childFileName = renameFileName + suffix;
				String storagePath = path.substring(0,
						path.lastIndexOf("/"));
				storagePath += "/" + childFileName;
				// A gif entry keeps the zip's own base name instead of renameFileName.
				if (storagePath.endsWith(".gif")) {
					storagePath = path.replace(".zip", ".gif");
				}
				result = zipFile.deEncryptCompressROFile(storagePath, true);
			} catch (Exception e) {
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			result = path;
		}
		return result;
	}

	/**
	 * 加载网络小说
	 * 
	 * @param activity
	 * @param siteId
	 * @param bookId
	 * @param chapterNum
	 * @return
	 */
	public static DbWebChapter loadWebChapter(ViewerActivity activity, String siteId, String bookId, int chapterNum) {
		// Queues a download for each missing chapter among the rows returned for chapterNum
		// (queried with argument 5) and returns the first row, or null when there are none. For
		// chapterNum above 1 the previous chapter is checked as well.
		List<DbWebChapter> list = DataBaseManager.getHistoryDB()
				.getWebBookChaptersByNum(siteId, bookId, chapterNum, 5);
		DbWebChapter chapter = null;
		if (list != null && list.size() > 0) {
			chapter = list.get(0);
			downWebChapterList(list, bookId, siteId, chapterNum);
		}
		if (chapterNum > 1) {
			list = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(
					siteId, bookId, chapterNum - 1, 1);
			if (list != null && list.size() > 0) {
				downWebChapterList(list, bookId, siteId, chapterNum);
			}
		}
		return chapter;
	}

	/**
	 * A chapter is queued when it has a URL and either has no file path or its path is not an
	 * existing file.
	 */
	private static void downWebChapterList(List<DbWebChapter> list,
										  String bookId, String siteID, int chapterNum) {
		for (int i = 0; i < list.size(); i++) {
			DbWebChapter tempWebChapter = list.get(i);
			if (TextUtils.isEmpty(tempWebChapter.filePath)) {
				if (!TextUtils.isEmpty(tempWebChapter.webChp.getUrl())) {
					WebBookDownManager.INSTANCE
							.processDownChapter(bookId, siteID, tempWebChapter.webChp);
				}
			} else {
				if (!(new File(tempWebChapter.filePath)).isFile() && !TextUtils.isEmpty(tempWebChapter.webChp.getUrl())) {
					WebBookDownManager.INSTANCE
							.processDownChapter(bookId, siteID, tempWebChapter.webChp);
				}
			}
		}
	}

	public ROChapterLoader getLoader() {
		return loader;
	}

	/**
	 * Searches only the current page, matching the indices set by loadChapter's renumbering; a
	 * chapter on another page gives null.
	 */
	public ROBookChapter getBookChapterByIndex(int index) {
		if (pageChapters != null && pageChapters.length > 0) {
			for (ROBookChapter book : pageChapters) {
				if (book.getChapterIndex() == index) {
					return book;
				}
			}
		}
		return null;
	}
}
