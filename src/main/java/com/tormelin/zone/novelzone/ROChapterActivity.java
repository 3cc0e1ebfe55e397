/*
 * Shows one page of up to 100 chapters of an online book, keeps track of which chapters are
 * bought, and opens a tapped chapter in TextViewerActivity once it is found on disk, downloaded or
 * bought. Chapter pages load on a worker thread in loadData, which passes the list to
 * chaptersHandler on the UI thread, while a 30-second timer races that result and sends a slow
 * load down the network-error path. Opening a chapter runs through handleClickEvent, whose
 * outcomes reach chapterDownloadHandler: codes 1 and 3 report errors, other codes pass a
 * downloaded .txt file to the reader with the global index (page - 1) * 100 + position. Batch
 * downloads run through ChapterAdvancer subclasses, and their listener callbacks are funneled
 * through listenerHandler. The first loaded page and the origin chapter are kept as backups, so
 * batch downloads, a return to the reader and readOrigin refer back to where the user came from.
 */
package com.tormelin.zone.novelzone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.payment.PaymentInfo;
import com.tormelin.util.Conver;
import com.tormelin.util.MathUtils;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.zone.BookType;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.loder.ChapterAdvancer;
import com.tormelin.zone.loder.ChapterMenuUser;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.loder.FreeChapterAdvancer;
import com.tormelin.zone.loder.ResidualChapterAdvancer;
import com.tormelin.zone.loder.SaleChapterAdvancer;
import com.tormelin.zone.ndaction.NdAction;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ROChapterActivity extends ContentActivity {
	public static final String ACTION = "com.tormelin.zone.novelzone.ROChapterActivity";
	/**
	 * Dialog id handed to showDialog when the user leaves while ChapterMenuUserHelper still
	 * reports a chapter download in progress; onCreateDialog builds the matching confirm-exit
	 * dialog.
	 */
	private static final int DIALOG_ID_HINT_EXIT = 4400;
	/**
	 * Last set returned by PaymentFlowHelper; getPurchasedChapter keeps the previous set when a
	 * reload throws, and addPurchedChapterId adds to whatever set is here.
	 */
	private Set<String> purchasedChapters;
	private ChapterListAdapter chapterAdapter;
	/**
	 * 1-based page of chapters shown now. Each page is requested with a size of 100, so page 3
	 * covers global chapter indexes 200 to 299.
	 */
	private int currentIndex;
	/**
	 * Page the activity was opened on; when the loaded page equals it, the adapter highlights
	 * chapterIndexBackUp and the list scrolls to initChapterIndex.
	 */
	private int lastCurrentIndex;
	/**
	 * Page of the origin chapter; readOrigin and the batch loaders use it together with
	 * chapterIndexBackUp.
	 */
	private int currentIndexBackUp;
	/**
	 * Total page count reported by the loader for the most recent load; the pageSize field below
	 * is the length of the last chapter list loaded.
	 */
	private int pageNum;
	private int pageSize;
	private int recordNum;
	/**
	 * In-page position of the chapter being opened. It is combined with currentIndex into the
	 * global index written to the Book and to the reader intent.
	 */
	private int clickPosition;
	private ROBookChapter[] chapters;
	private ROChapterLoader loader;
	private PaymentFlow flow;

	/**
	 * Holds the first page that loads successfully; later loads leave it untouched, so batch
	 * downloads and endActivity still see the origin page after the user browses elsewhere.
	 */
	private ROBookChapter[] chaptersBackUp = null;
	private int chapterIndexBackUp;
	private String normalBaseUrlBackUp;
	/**
	 * Set by loadData when a later load reports fewer pages than maxPageNum; repairInfo and
	 * btnBack pass the URL and book name to ROChapterLoader.renameErrorPage.
	 */
	private int errorPageIndex = -1;
	private String errorPageUrl = new String();
	private String errorBookName = new String();
	/**
	 * Highest page count seen so far, -1 before the first load. It decides the "x/y" label and the
	 * wrap-around target of pagePre.
	 */
	private int maxPageNum = -1;

	private String bookid;
	private String bookname;
	private int listViewScrollState;
	private boolean isReadOnline;
	private ChapterMenuUser chapterMenuUser;
	private String siteid;
	/**
	 * Request and message codes. PURCHASE is also used as a bit flag by
	 * chapterAdapterNotifyDataSetChanged, where it matches Opt.EXE_IN_THREAD_MAIN.
	 */
	private final int CHAPTERLOGIN = 10;
	private final int PURCHASE = 2;
	private final int READCHAPTER = 3;
	private final int CMREADCHAPTER_DOWN = 4;
	/**
	 * Timeout for loadData (30 s); downloadTimer is the 60 s timeout started by initTimer. Both
	 * post message 1, the error code, when they fire.
	 */
	private Timer timer;
	private Timer downloadTimer;
	/**
	 * Cleared at the start of each loadData.
	 */
	private ArrayList<Integer> checkList = new ArrayList<Integer>();
	/**
	 * In-page position derived from the incoming chapter index, used to scroll to and auto-open
	 * the origin chapter.
	 */
	private int initChapterIndex = 0;
	/**
	 * Set when an error or timeout has been reported, so that a page result arriving after the
	 * timeout is dropped once instead of being shown.
	 */
	private boolean networkError = false;

	/**
	 * Absolute path of the chapter file that chapterDownloadHandler hands to the reader. It is set
	 * by every branch of handleClickEvent before that handler is signalled.
	 */
	protected String downloadPath;
	private String bakChapterId;
	/**
	 * True while a page load or chapter open is in progress; paging, jumping and clicks are
	 * ignored until a handler clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Set after the first load is requested, so that the first purchasedhandler message, sent from
	 * onContentResume, does not hide the waiting indicator of that load.
	 */
	private boolean isInit = false;
	public static final int REQUEST_CODE_LOGIN_FOR_DOWNLOAD = 4500;
	/**
	 * One-shot flag: getPurchasedChapter consumes it to force PaymentFlowHelper to reload
	 * purchases. refresh and onRefresh set it.
	 */
	private boolean mNeedPurchasedChapters = false;
	/**
	 * Set when the user leaves; chaptersHandler and chapterDownloadHandler then drop late results
	 * instead of updating the list or starting the reader.
	 */
	private boolean back = false;
	private boolean isFinish = false;
	private Book book = null;
	/**
	 * Set before loading an adjacent page after the reader asked for the previous or next chapter;
	 * chaptersHandler then opens position 99 or position 0 of the new page.
	 */
	private boolean turnPrePage = false;
	private boolean turnNextPage = false;
	private String strFreeType;
	private String chapterURL;
	/**
	 * Set by onPurchased when a chapter that was not bought yet is paid for; the reader intent
	 * then carries the payment result as returnMsg.
	 */
	private boolean isPayFor = false;
	private int ndChapterIndex = Integer.MIN_VALUE; // ndaction传进来的章节索引

	// 自动订阅相关
	private boolean onPayed = false; // 当前是否刚刚购买完毕
	/**
	 * Receives the message sent after onContentResume fetches purchases in the background; it
	 * refreshes the list on the UI thread and hides the indicator only for a load that is not the
	 * initial one.
	 */
	private Handler purchasedhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chapterAdapterNotifyDataSetChanged(PURCHASE);
			if (isLoading && !isInit) {
				hideWaiting();
				isLoading = false;
			}
			isInit = false;
		}
	};

	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private Handler PlayGiftPayUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x02 && chapterMenuUser != null) {
				chapterMenuUser.showGiftMoneyPay();
			}
		};
	};

	/**
	 * Page-load results, bound to the UI thread that constructs the activity. what PURCHASE only
	 * shows the indicator; 1 is a failure or timeout; 0 carries a MessageObj with recordNum in
	 * arg1 and the requested page size in arg2.
	 */
	private Handler chaptersHandler = new Handler() {
		public void handleMessage(Message msg) {
			// loadData posts PURCHASE with an 800 ms delay, so the indicator appears only when
			// loading takes longer than that.
			if (msg.what == PURCHASE) {
				showWaiting(false, 0);
				return;
			}
			isLoading = false;
			hideWaiting();
			if (chaptersHandler != null) {
				// Drops a pending delayed PURCHASE, so a result that comes within 800 ms never
				// shows the indicator.
				chaptersHandler.removeMessages(PURCHASE);
			}
			if (back) {
				return;
			}
			// Failure or timeout. pagePre and pageNext change currentIndex before loading, so the
			// page number is read back from the "current/total" label: with "3/10" shown and a
			// failed load of page 4, currentIndex returns to 3.
			if (msg.what == 1) {
				String pageIndex = text_jump.getText().toString();
				if (!TextUtils.isEmpty(pageIndex)) {
					int index = pageIndex.lastIndexOf("/");
					if (index != -1) {
						String strPageNum = pageIndex.substring(0, index);
						if (!TextUtils.isEmpty(strPageNum)) {
							try {
								currentIndex = Integer.parseInt(strPageNum);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
				timer.cancel();
				// Marks the error so that a page result still in flight is ignored once, in the
				// branch below.
				networkError = true;
				skipToTab(0);
				skipContentToTab(1);
				ToastHelper
						.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error
								: R.string.common_message_netConnectFail);
				// Cancels batch chapter downloads and, for TROChapterActivity, closes the screen.
				doExtendAction(false, true);
				return;
			}
			// A result arriving after the timeout already reported an error: the flag is cleared
			// and the stale page is discarded.
			if (networkError) {
				networkError = false;
				return;
			}
			if (timer != null) {
				timer.cancel();
			}

			// Defensive check in case the chapter array was never filled; the same error path as a
			// timeout is taken.
			if (chapters == null) {
				skipToTab(0);
				skipContentToTab(1);
				ToastHelper
						.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error
								: R.string.common_message_netConnectFail);
				doExtendAction(false, true);
				return;
			}
			if (caption != null) {
				if (!TextUtils.isEmpty(loader.getCaption())) {
					caption.setText(loader.getCaption());
					caption.setVisibility(View.VISIBLE);
				} else {
					caption.setText("");
					caption.setVisibility(View.GONE);
				}
			}
			setPaginationView();

			new updatePlayGiftPayUi().start();

			// Highlights the origin chapter only when the loaded page is the origin page; -1 means
			// no row is highlighted.
			chapterAdapter = new ChapterListAdapter(ROChapterActivity.this,
					chapters,
					(lastCurrentIndex == currentIndex) ? chapterIndexBackUp
							: -1, null);
			chapterAdapter.setPurchasedChapters(getPurchasedChapter());
			// When a later load reported fewer pages than seen before, the larger count stays in
			// the label, e.g. "4/10" instead of "4/8".
			if (maxPageNum > pageNum) {
				text_jump.setText(currentIndex + "/" + maxPageNum);
			} else {
				text_jump.setText(currentIndex + "/" + pageNum);
			}

			listView.setAdapter(chapterAdapter);
			chapterAdapterNotifyDataSetChanged(PURCHASE);
			listView.invalidate();
			// On the origin page the list scrolls to the chapter the activity was opened with.
			if (lastCurrentIndex == currentIndex) {
				listView.setSelection(initChapterIndex);
				listView.requestFocus();
			}
			MessageObj obj = null;

			if (msg.obj != null && msg.obj instanceof MessageObj) {
				obj = (MessageObj) msg.obj;
			}
			if (obj != null && obj.isRefresh) {
				// For a refresh it selects the last record's row on the page: with recordNum 257
				// and page size 100, 257 % 100 selects row 57. A zero page size falls back to 100.
				listView.setSelection(msg.arg1
						% (msg.arg2 > 0 ? msg.arg2 : 100));
			}
			// A chapter index passed through the ndaction extra opens that chapter right after the
			// first page appears.
			if (ndChapterIndex != Integer.MIN_VALUE) {
				handleClickEvent(initChapterIndex);
				isFinish = true;
			} else {
				isFinish = false;
			}
			// Follows a reader request for the previous or next chapter across a page boundary:
			// position 99 is the last slot of a 100-chapter page, position 0 the first slot.
			if (turnPrePage) {
				turnPrePage = false;
				handleClickEvent(99);
			} else if (turnNextPage) {
				turnNextPage = false;
				handleClickEvent(0);
			}
			skipToTab(0);
			skipContentToTab(0);
			if (mIsShowContentMenu) {
				mIsShowContentMenu = false;
				if (chapterMenuUser != null) {
					chapterMenuUser.showChapterMenu(false);
				}
			}
			// A ClickEvent passed to jumpPage (see readOrigin) opens its chapter once the target
			// page is shown.
			if (obj != null && obj.event != null && obj.event.hasClick) {
				readChapterByPosition(obj.event.position);
			}

		};
	};

	/**
	 * Worker thread whose only job is to post message 0x02, so the gift-money pay UI is shown
	 * through PlayGiftPayUiHandler.
	 */
	public class updatePlayGiftPayUi extends Thread {
		public updatePlayGiftPayUi() {
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = 0x02;
			PlayGiftPayUiHandler.sendMessage(message);
		}
	}

	/**
	 * Outcomes of opening a chapter. what 1 is a network error or timeout, 3 is an exception
	 * carrying its message as a String in obj; 0 and 2 mean downloadPath is ready, and obj of a 0
	 * may hold the payment result text.
	 */
	private Handler chapterDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (back) {
				hideWaiting();
				isLoading = false;
				return;
			}
			// PURCHASE is also what 2 here: the list is refreshed first, then execution falls
			// through to opening the chapter below.
			if (msg.what == PURCHASE) {
				chapterAdapterNotifyDataSetChanged(PURCHASE);
			}
			if (msg.what == 1) {
				isLoading = false;
				hideWaiting();
				networkError = true;
				ToastHelper
						.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error
								: R.string.common_message_netConnectFail);
				doExtendAction(false, true);

				return;
			} else if (msg.what == 3) {
				String arg = (String) msg.obj;
				isLoading = false;
				hideWaiting();
				networkError = true;
				ToastHelper.shortToastText(arg);// 网络异常,HttpGet错误
				doExtendAction(false, true);
				return;
			}

			// Stores the position being opened: with currentIndex 3 and clickPosition 42 the saved
			// last-read index is (3 - 1) * 100 + 42 = 242.
			if (book == null) {
				book = new Book();
			}

			book.setName(bookname);
			book.setId(bookid);
			book.setSiteID(siteid);
			book.setLastReadChapterIndex((currentIndex - 1) * 100
					+ clickPosition);
			Book.writeDownLoadBookInfo(TextUtils.isEmpty(bookname) ? bookid
					: bookname, book);
			String path = downloadPath;
			// The reader is started only for a .txt file; any other downloadPath leaves the screen
			// as it is.
			if (path != null && path.endsWith(".txt")) {
				{
					Intent intent = new Intent(ROChapterActivity.this,
							TextViewerActivity.class);
					intent.putExtra("absolutePath", path);
					intent.putExtra("ro", true);
					// A list reached from the reader returns the chosen chapter with setResult
					// instead of starting a second reader.
					if (getIntent().getStringExtra("from") != null
							&& getIntent().getStringExtra("from").equals(
									"TextViewer")) {
						intent.putExtra("from", "online");
					} else {
						intent.putExtra("from", "chapteractivity");
					}
					intent.putExtra("chapterIndex", (currentIndex - 1) * 100
							+ clickPosition);
					intent.putExtra("siteID", siteid);
					intent.putExtra("bookID", bookid);
					// 网络书籍
					intent.putExtra("siteFlag", 1);
					// The payment result travels to the reader only for a chapter paid for just
					// now, and a pending batch-purchase message replaces it after a batch
					// purchase, being cleared so it is shown once.
					if (isPayFor && msg.obj != null) {
						intent.putExtra("returnMsg", msg.obj.toString());
					}
					String msgStr = ChapterMenuUserHelper.getBatchMessage();
					if (onPayed && !TextUtils.isEmpty(msgStr)) {
						ChapterMenuUserHelper.setBatchMessage("");
						intent.putExtra("returnMsg", msgStr);
					}
					intent.putExtra("chapterURL", chapterURL);
					intent.putExtra("key_primeval_url",
							getIntent().getStringExtra("key_primeval_url"));

					// Reading offsets: if the reader sent this list for the same chapter, its
					// location and section offset go back unchanged; otherwise they come from the
					// reading history for this file, read from fixed cursor columns.
					int chapterIndex = getIntent().getIntExtra("actualOffset",
							0);
					if ("TextViewer".equals(getIntent()
							.getStringExtra("from"))
							&& getIntent().getIntExtra("chapterIndex", 0) == (currentIndex - 1)
									* 100 + clickPosition) {
						intent.putExtra("location", getIntent()
								.getLongExtra("location", 0));
						intent.putExtra("sectOffset", getIntent()
								.getIntExtra("sectOffset", 0));
					} else {

						Cursor c = DataBaseManager.getHistoryDB()
								.selectOneHistory(path);
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();

							intent.putExtra("location", c.getLong(2));
							intent.putExtra("sectOffset", c.getInt(3));

							// The history row supplies the offset only when the incoming intent
							// did not carry a non-zero actualOffset.
							if (chapterIndex == 0) {
								chapterIndex = c.getInt(15);
							}
						}

						if (c != null) {
							c.close();
						}
					}

					intent.putExtra("actualOffset", chapterIndex);
					intent.putExtra(
							"key_auto_scroll",
							getIntent().getBooleanExtra("key_auto_scroll",
									false));
					intent.putExtra("key_auto_playbook_from_bookshop", getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0));

					
					hideWaiting();
					// Starts any queued batch loader before the screen goes away.
					doExtendAction(true, false);
					if (getIntent().getStringExtra("from") != null
							&& getIntent().getStringExtra("from").equals(
									"TextViewer")) {
						setResult(Activity.RESULT_OK, intent);
					} else {
						startActivityForResult(intent, READCHAPTER);
					}
					// Finishes in both cases; startActivityForResult is followed by finish, so
					// this activity does not remain below the reader.
					finish();
				}

			}
		}
	};
	/**
	 * Only hides the waiting indicator; message code 0 has no further action.
	 */
	private Handler getChapterInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideWaiting();
			switch (msg.what) {
			case 0:
				break;
			}
		};
	};

	/**
	 * Bridge from the chapter menu to batch downloads. onRefresh forces purchases to reload and
	 * reloads the current page with isRefresh set.
	 */
	private ChapterMenuUser.OnDownloadChapterListener downloadChapterListener = new ChapterMenuUser.OnDownloadChapterListener() {
		// 刷新书籍
		@Override
		public void onRefresh() {
			mNeedPurchasedChapters = true;
			loadData(bookid, siteid, currentIndex, 100, true, null, false);
		}

		@Override
		public void onPrepare() {

		}

		// 顺位购买
		@Override
		public void onDownloadChapter(final int flag, final String baseUrl,
				final ClickInfo clickInfo) {
			// Kept so that onActivityResult can rerun the same kind of loader after a login for
			// download.
			flagDownloadLoader = flag;
			showWaiting(0);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// flag 0 downloads free chapters, flag 2 downloads the remaining chapters,
						// any other value runs a paid batch from the clicked or origin chapter.
						// All start from the backup page unless clickInfo is given.
						if (flag == 0) // 免费章节批量下载
						{
							FreeChapterAdvancer loader = new FreeChapterAdvancer(
									bookid, bookname);
							loader.setActivity(ROChapterActivity.this);
							loader.setChapterURL(chapterURL, siteid,
									strFreeType);
							loader.setOnLoadListener(freeLoadListener);
							loader.pretreatLoader(chaptersBackUp,
									normalBaseUrlBackUp);
							loader.start();
						} else if (flag == 2) // 余章
						{
							ResidualChapterAdvancer chargeLoader = new ResidualChapterAdvancer(
									bookid, bookname);
							chargeLoader.setActivity(ROChapterActivity.this);
							chargeLoader.setChapterURL(chapterURL, siteid,
									strFreeType);
							chargeLoader.setPageIndex(chapterIndexBackUp,
									currentIndexBackUp, pageNum,
									loader != null ? loader.getRecordNum() : 0);
							chargeLoader.flag = flag;
							chargeLoader.setOnLoadListener(chargeLoadListener);
							chargeLoader.pretreatLoader(chaptersBackUp,
									normalBaseUrlBackUp);
							executeChargeChapterLoader(chargeLoader, flag);
						} else // 付费章节批量下载
						{
							// Without a click, a TROChapterActivity whose origin is the first
							// chapter of page 1 is treated as a click on that chapter, so the paid
							// batch starts from it as the current chapter.
							ClickInfo info = clickInfo;
							if (info == null
									&& ROChapterActivity.this instanceof TROChapterActivity
									&& chapterIndexBackUp == 0
									&& currentIndexBackUp == 1) {
								info = new ClickInfo(1, 0, true);
							}
							SaleChapterAdvancer chargeLoader = new SaleChapterAdvancer(
									bookid, bookname);
							chargeLoader.setActivity(ROChapterActivity.this);
							chargeLoader.setCurrent(info != null
									&& info.isCurrent ? true : false);
							chargeLoader.setBaseSumUrl(baseUrl);
							chargeLoader.setChapterURL(chapterURL, siteid,
									strFreeType);
							// With click info the batch starts at the clicked page and position on
							// the chapters now shown; otherwise it starts at the origin chapter
							// using the backup page and its base URL.
							chargeLoader.setPageIndex(
									info != null ? info.position
											: chapterIndexBackUp,
									info != null ? info.index
											: currentIndexBackUp, pageNum,
									loader != null ? loader.getRecordNum() : 0);
							chargeLoader.flag = flag;
							chargeLoader.setOnLoadListener(chargeLoadListener);
							chargeLoader
									.pretreatLoader(
											info != null ? chapters
													: chaptersBackUp,
											info != null ? loader
													.getNormalBaseUrl()
													: normalBaseUrlBackUp);
							executeChargeChapterLoader(chargeLoader, flag);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	/**
	 * Callbacks of the free batch loader. Progress goes to the menu's progress bar and list
	 * refreshes are coalesced through listenerHandler.
	 */
	private ChapterAdvancer.OnAdvanceListener freeLoadListener = new ChapterAdvancer.OnAdvanceListener() {

		// 预估请求
		@Override
		public void onPreLoading(ResultMessage msg) {
			super.onPreLoading(msg);
		}

		@Override
		public void onStart() {
			refreshList();
		}

		@Override
		public void onPayed(ChapterAdvancer advancer, boolean isCurrent,
				String strData) {
			// After a purchase the origin chapter is reopened, on its page or after jumping back
			// to it.
			onPayed = true;
			readOrigin();
		}

		@Override
		public void onLoading(int pageIndex, String name) {
			// Removing pending refreshes first keeps at most one refresh queued, however fast
			// progress is reported.
			if (listenerHandler != null) {
				listenerHandler.removeMessages(MSG_REFRESH_LIST);
				listenerHandler.sendMessage(listenerHandler.obtainMessage(
						MSG_REFRESH_LIST, pageIndex, pageIndex, name));
			}
		}

		@Override
		public void onCancel(String strData) {
			refreshList();
			if (TextUtils.isEmpty(strData) && chapterMenuUser != null) {
				chapterMenuUser.hideBatchDownloadProgressBar(false);
			}
		}

		@Override
		public void onProcess(int progress) {
			super.onProcess(progress);
			if (chapterMenuUser != null) {
				chapterMenuUser.setBatchDownloadProgress(progress);
			}
		}

		@Override
		public void onFinish(int state) {
			refreshList();
			if (chapterMenuUser != null) {
				chapterMenuUser.hideBatchDownloadProgressBar(true);
			}
		}
	};

	/**
	 * Callbacks of the paid and remaining-chapter loaders; unlike the free ones, pre-loading
	 * results are dispatched to listenerHandler for confirmation or error handling.
	 */
	private ChapterAdvancer.OnAdvanceListener chargeLoadListener = new ChapterAdvancer.OnAdvanceListener() {

		@Override
		public void onPreLoading(ResultMessage msg) {
			super.onPreLoading(msg);
			// The price estimate is handled on the UI thread by the MSG_CHARGE_DISPATCH_MESSAGE
			// branch.
			if (listenerHandler != null) {
				listenerHandler.sendMessage(listenerHandler.obtainMessage(
						MSG_CHARGE_DISPATCH_MESSAGE, msg));
			}
		}

		@Override
		public void onStart() {
			refreshList();
		}
 
		@Override
		public void onPayed(ChapterAdvancer advancer, final boolean isCurrent,
				String strData) {
			//做成同步的
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 
					onPayed = true;
					// When the paid batch included the current chapter, the reader opens the
					// chapter position reported by the SaleChapterAdvancer; otherwise the origin
					// chapter is reopened.
					if (isCurrent && advancer != null
							&& advancer instanceof SaleChapterAdvancer) {
						int index = ((SaleChapterAdvancer) advancer)
								.getRealChapterPosition();
						readChapterByPosition(index);
					} else {
						readOrigin(); 
					}
				}
			});
		
		}

		@Override
		public void onLoading(int pageIndex, String name) {
			if (listenerHandler != null) {
				listenerHandler.removeMessages(MSG_REFRESH_LIST);
				listenerHandler.sendMessage(listenerHandler.obtainMessage(
						MSG_REFRESH_LIST, pageIndex, pageIndex, name));
			}
		}

		@Override
		public void onCancel(String strData) {
			refreshList();
			if (TextUtils.isEmpty(strData) && chapterMenuUser != null) {
				chapterMenuUser.hideBatchDownloadProgressBar(false);
			}
		}

		@Override
		public void onProcess(int progress) {
			super.onProcess(progress);
			if (chapterMenuUser != null) {
				chapterMenuUser.setBatchDownloadProgress(progress);
			}
		}

		@Override
		public void onFinish(int state) {
			refreshList();
			// Requests a relayout of the list after the batch ends; the progress bar is hidden as
			// finished only for state 1.
			if (listenerHandler != null) {
				listenerHandler.removeMessages(MSG_REFRESH_LAYOUT);
				listenerHandler.sendEmptyMessage(MSG_REFRESH_LAYOUT);
			}
			if (chapterMenuUser != null) {
				if (state == 1) {
					chapterMenuUser.hideBatchDownloadProgressBar(true);
				}
			}
		}
	};

	private ChapterMenuUser.OnStopDownloadListener stopDownloadListener = new ChapterMenuUser.OnStopDownloadListener() {
		@Override
		public void onStopDownloading(int flag, String hashcode) {
			// flag 1 cancels the single download named by hashcode; any other flag cancels all
			// batch downloads and hides the progress bar.
			if (flag == 1) {
				ChapterMenuUserHelper.cancelChapterDownload(hashcode);
			} else {
				ChapterMenuUserHelper.cancelAllChapterDownload(true, false);
				if (chapterMenuUser != null) {
					chapterMenuUser.hideBatchDownloadProgressBar(false);
				}
			}
		}
	};

	/**
	 * Deletes downloaded chapter files of this book under /download/<filtered book name> on a
	 * waiting worker, keeping the origin chapter.
	 */
	private ChapterMenuUser.OnDeleteChapterListener deleteChapterListener = new ChapterMenuUser.OnDeleteChapterListener() {
		@Override
		public void onDeleteChapter() {
			ChapterMenuUserHelper.cancelAllChapterDownload(false, true);

			// The origin chapter's file name is taken from the backup page, and its .NDE
			// counterpart name is derived from it, so that both survive the delete.
			String chapterFileName = null;
			if (chaptersBackUp != null && chapterIndexBackUp >= 0
					&& chapterIndexBackUp < chaptersBackUp.length) {
				ROBookChapter backUpChapter = chaptersBackUp[chapterIndexBackUp];
				if (backUpChapter != null) {
					chapterFileName = backUpChapter.getChapterName();
				}
			}

			final String tempChapterFileName = chapterFileName;
			String tempNDEfileString = "";
			if (!TextUtils.isEmpty(tempChapterFileName)) {
				tempNDEfileString = tempChapterFileName
						.replace(".txt", ".NDE");
			}

			String bookPathString = TextUtils.isEmpty(bookname) ? bookid
					: bookname;
			bookPathString = "/download/" + Utils.fileNameFilter(bookPathString);
			bookPathString = StorageUtils
					.getAbsolutePathIgnoreExist(bookPathString);

			final String chapterPathString = bookPathString;
			final File bookFile = new File(chapterPathString);

			final String tempNDEfileString2 = tempNDEfileString;
			if (bookFile.exists()) {
				ROChapterActivity.this.showWaiting(new Runnable() {
					@Override
					public void run() {
						FileUtil.deleteFile(bookFile, new FileFilter() {
							@Override
							public boolean accept(File file) {
								// Filter decision for each entry: the "NDE" entry, the "info"
								// entry and entries starting with either origin-chapter name are
								// kept; directories and every other file are accepted for
								// deletion.
								String name = file.getName();
								if (name.equals("NDE")
										|| name.startsWith(tempNDEfileString2)) {
									return false;
								}
								if (TextUtils.isEmpty(name)) {
									return false;
								}
								if (file.isDirectory()) {
									return true;
								}
								if (name.equals("info")) {
									return false;
								}
								if (!TextUtils.isEmpty(tempChapterFileName)) {
									if (name.startsWith(tempChapterFileName)) {
										return false;
									}
								}
								return true;
							}
						});
						ToastHelper.shortToastText(R.string.delete_success);
						refreshList();

						if (chapterMenuUser != null) {
							chapterMenuUser.hideBatchDownloadProgressBar(false);
						}
					}
				});
			}
		}
	};

	private static final int MSG_REFRESH_LIST = 4300;
	private static final int MSG_CHARGE_CHAPTER_LOADING = 4301;
	private static final int MSG_CHARGE_DISPATCH_MESSAGE = 4302;
	private static final int MSG_HIDE_WAITING = 4303;
	private static final int MSG_REFRESH_LAYOUT = 4304;

	/**
	 * UI-thread dispatcher for loader callbacks. MSG_REFRESH_LIST redraws rows,
	 * MSG_CHARGE_DISPATCH_MESSAGE reacts to a price estimate, MSG_CHARGE_CHAPTER_LOADING asks for
	 * confirmation, the last two hide the indicator and relayout.
	 */
	private Handler listenerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_LIST) {
				// Refreshes only while the list is idle (scroll state 0); scrollStateChanged
				// refreshes once scrolling stops.
				if (listViewScrollState == 0) {
					// A non-empty String obj comes from onLoading: only the visible rows are
					// rebound in place; an empty message triggers a full adapter refresh.
					if (listView != null && chapters != null && msg.obj != null
							&& msg.obj instanceof String
							&& !TextUtils.isEmpty((String) msg.obj)) {
						try {
							int firstVisiblePosition = listView
									.getFirstVisiblePosition();
							int lastVisiblePosition = listView
									.getLastVisiblePosition();
							for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
								if (i < chapters.length) {
									// A row is marked current only on the origin page at the
									// origin position.
									boolean isCurrent = currentIndexBackUp == currentIndex
											&& i == chapterIndexBackUp;
									ROChapterItem itemView = (ROChapterItem) listView
											.getChildAt(i
													- firstVisiblePosition);
									ROBookChapter chapter = chapters[i];
									chapterAdapter
											.prepareChapterItemView(i,
													chapter, itemView,
													isPurchasedChapter(chapter),
													isCurrent, null, false);
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					} else {
						chapterAdapterNotifyDataSetChanged(PURCHASE);
					}
				}
			} else if (msg.what == MSG_CHARGE_CHAPTER_LOADING) {
				if (msg.obj != null && msg.obj instanceof ResultMessage) {
					ResultMessage _msg = (ResultMessage) msg.obj;
					// getNeedTips 1 starts the batch right away; any other value shows the amount
					// description with the batch-payment box ticked, and confirming stores the box
					// state for later batches before starting.
					if (_msg.getNeedTips() == 1) {
						ChapterMenuUserHelper.startChapterLoder();
					} else {
						View view = View.inflate(ROChapterActivity.this,
								R.layout.changdu_dialog_hit_download, null);
						if (view != null) {
							TextView txtBatchDownload = (TextView) view
									.findViewById(R.id.txt_batch_download);
							txtBatchDownload.setText(_msg.getDescription());
							final View chkPayment = view
									.findViewById(R.id.chk_batch_payment);
							chkPayment.setSelected(true);//显示出来的话就默认勾选
							chkPayment.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									v.setSelected(!v.isSelected());
								}
							});
							final DialogViewUtil dialogUtil = new DialogViewUtil(
									ROChapterActivity.this,
									R.string.hite_humoral, view,
									R.string.changdu_cancel,
									R.string.common_btn_confirm);
							dialogUtil.show();
							dialogUtil
									.setClicklistener(new DialogViewUtil.ClickListenerInterface() {
										@Override
										public void doButton1(int button) {
											// Cancel hides the indicator and stops every batch
											// download quietly.
											dialogUtil.cancel();
											hideWaiting();
											ChapterMenuUserHelper
													.cancelAllChapterDownload(
															false, false);
										}

										@Override
										public void doButton2(int button) {
											ChapterMenuUserHelper
													.setShowBatchPurchase(chkPayment != null&&
                                                            chkPayment.isSelected());
											ChapterMenuUserHelper
													.startChapterLoder();
										}
									});
						}
					}
				}
			} else if (msg.what == MSG_CHARGE_DISPATCH_MESSAGE) {
				if (msg.obj != null && msg.obj instanceof ResultMessage) {
					final ResultMessage _msg = (ResultMessage) msg.obj;
					// Result 0 starts the batch; 10000 goes through the confirmation branch above;
					// -9 just refreshes purchases; any other code hides the progress bar and lets
					// ChapterMenuUserHelper show the error or recharge flow.
					if (_msg.getResult() == 0) {
						chapterAdapterNotifyDataSetChanged(PURCHASE);
						ChapterMenuUserHelper.startChapterLoder();
					} else if (_msg.getResult() == 10000) {
						hideWaiting();
						sendMessage(obtainMessage(MSG_CHARGE_CHAPTER_LOADING,
								_msg));
					} else if (_msg.getResult() == -9) {
						hideWaiting();
						chapterAdapterNotifyDataSetChanged(PURCHASE);
					} else {
						if (chapterMenuUser != null) {
							chapterMenuUser.hideBatchDownloadProgressBar(false);
						}
						hideWaiting();
						ChapterMenuUserHelper.dispatchMessage(
								ROChapterActivity.this, _msg,
								new ChapterMenuUserHelper.OnDispatchListener() {
									@Override
									public void onRechargeCancel() {
										sendEmptyMessage(MSG_REFRESH_LIST);
										hideWaiting();
									}
								});
					}
				}
			} else if (msg.what == MSG_HIDE_WAITING) {
				hideWaiting();
			} else if (msg.what == MSG_REFRESH_LAYOUT) {
				if (listView != null) {
					listView.requestLayout();
				}
			} else {
				super.handleMessage(msg);
			}
		};
	};

	public ROChapterActivity() {
	}

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.ro_chapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A layout that fails to inflate or runs out of memory closes the activity before any data
		// loads.
		try {
			super.onCreate(savedInstanceState);
		} catch (InflateException inflateException) {
			inflateException.printStackTrace();
			System.gc();
			finish();
			return;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
			finish();
			return;
		}
		// initData must come first: notifyActivity and loadData use the book id, site id and page
		// it sets.
		initData();
		notifyActivity();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void initLayoutContent() {
		super.initLayoutContent();
	}

	@Override
	protected void notifyActivity() {
		super.notifyActivity();
		// The loader is created before any load; loadData and the payment flow read page counts,
		// base URL and record count from it.
		loader = new ROChapterLoader();
		loader.setIsButtonGouMai(getIntent().getIntExtra("isButtonGouMai", 0));
		boolean isBookInfoRequest = false;
		String url = getIntent().getStringExtra("key_primeval_url");
		// The chapter menu and batch-download support exist only when the primeval URL is an
		// ndaction readonline or listenonline link; otherwise chapterMenuUser stays null, hence
		// the null checks elsewhere.
		if (!TextUtils.isEmpty(url)
				&& (url.contains("ndaction:readonline") || url
						.contains("ndaction:listenonline"))) {
			isBookInfoRequest = true;
		}
		if (isBookInfoRequest) {

			strFreeType = ChapterMenuUserHelper.getFreeType(url);

			// 提取bookType
			NdAction.Entity entity = NdAction.Entity.parse(url);
			// Resource type 5 is kept when the URL cannot be parsed into an ndaction entity.
			int bookType = 5;
			if (entity != null) {
				Book bk = URLHelper.splitBookInfo(entity.getUrl());
				bookType = bk.getResType();
			}

			chapterMenuUser = new ChapterMenuUser(this, bookid, bookType,
					bookname, loader, new DataPullover());
			// Books for which isCMBookByBookIDSiteID is true get the menu without download, stop
			// and delete listeners and without init.
			if (!Utils.isCMBookByBookIDSiteID(bookid, siteid)) {
				chapterMenuUser
						.setOnDownloadChapterListener(downloadChapterListener);
				chapterMenuUser
						.setOnStopDownloadListener(stopDownloadListener);
				chapterMenuUser
						.setOnDeleteChapterListener(deleteChapterListener);
				chapterMenuUser.init();
			}

			// A batch download started from an earlier screen keeps running; its listener is
			// re-attached to this activity so its progress shows here.
			if (ChapterMenuUserHelper.isChargeChapterLoading()
					|| ChapterMenuUserHelper.isResidualChapterLoading()) {
				ChapterMenuUserHelper.setChapterLoderListener(chargeLoadListener);
			} else if (ChapterMenuUserHelper.isFreeChapterLoading()) {
				ChapterMenuUserHelper
						.setChapterLoderListener(freeLoadListener);
			}
		}

		mNeedPurchasedChapters = false;
		loadData(bookid, siteid, currentIndex, 100, null);
		isInit = true;
	}

	/**
	 * Triggered by the broadcast receiver; isBroad makes the result run directly inside a
	 * listView.post runnable instead of being queued as a handler message.
	 */
	public void refresh() {
		mNeedPurchasedChapters = true;
		loadData(bookid, siteid, currentIndex, 100, true, null, true);
	}

	@Override
	protected boolean keyBack() {
		// Leaving while a load is shown cancels the loader's download and fakes a failure message,
		// so the indicator and state are reset by chaptersHandler.
		if (isWaiting()) {
			if (loader != null) {
				DownloadFactory.cancelDownload(loader.getDownloadSessionId());
			}
			if (chapterMenuUser != null) {
				chapterMenuUser.hideBatchDownloadProgressBar(false);
			}
			if (chaptersHandler != null) {
				chaptersHandler.sendEmptyMessage(1);
			}
		}
		endActivity();
		return true;
	}

	@Override
	protected void btnBack() {
		super.btnBack();
		// 如果错误 删除错误的页面
		if (pageNum < maxPageNum) {
			ROChapterLoader.renameErrorPage(errorPageUrl, errorBookName);
			maxPageNum = -1;
			errorPageIndex = -1;
			errorPageUrl = null;
			errorBookName = null;
		}
		// From the reader the list closes with RESULT_CANCELED; otherwise a running batch download
		// first asks for confirmation.
		if ("TextViewer".equals(getIntent().getStringExtra("from"))) { // 从返回进来时
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			if (ChapterMenuUserHelper.isChapterLoading()) {
				showDialog(DIALOG_ID_HINT_EXIT);
			} else
				finish();
		}
	}

	@Override
	protected void pagePre(View v) {
		super.pagePre(v);
		if (isLoading) {
			return;
		}
		// From page 1 it wraps to the last page, using the larger recorded count when a faulty
		// page was seen: with counts 10 and then 8 it goes to page 10.
		if (currentIndex <= 1) {
			// 如果出错 刷新最后一页
			if (pageNum < maxPageNum)
				currentIndex = maxPageNum;
			else
				currentIndex = pageNum;
		} else {
			currentIndex--;
		}
		loadData(bookid, siteid, currentIndex, 100, null);
	}

	@Override
	protected void pageNext(View v) {
		super.pageNext(v);
		if (isLoading) {
			return;
		}
		// On the last page the next button reloads the page with a forced refresh of purchases
		// instead of moving.
		if (currentIndex >= pageNum) {
			if (downloadChapterListener != null) {
				downloadChapterListener.onRefresh();
			}
			return;
		} else {
			currentIndex++;
		}
		loadData(bookid, siteid, currentIndex, 100, null);
	}

	@Override
	protected void pageJump(String jumpIndex) {
		super.pageJump(jumpIndex);
		if (jumpIndex.equals("")) {
			return;
		}
		// Non-numeric input jumps to the last page; the value is then clamped to 1..pageNum, so
		// "0" becomes 1 and "99" with 10 pages becomes 10.
		int _pageIndex = currentIndex;
		try {
			_pageIndex = Integer.parseInt(jumpIndex);
		} catch (NumberFormatException e) {
			_pageIndex = pageNum;
			e.printStackTrace();
		}
		if (_pageIndex <= 0) {
			_pageIndex = 1;
		} else if (_pageIndex > pageNum) {
			_pageIndex = pageNum;
		}

		jumpPage(_pageIndex, null);
	}  

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
		// Highlights the row before opening it; onPayed is cleared so a stale batch message is not
		// passed to the reader.
		chapterAdapter.setCurrentIndex(position);
		chapterAdapter.notifyDataSetChanged();
		onPayed = false;
		readChapterByPosition(position);
	}

	/** 是否是ndaction.readuserdo触发的页面 */
	private boolean isFromReadUserDo() {

		return getIntent() != null ? "readuserdo"
				.equals(getIntent().getStringExtra("from")) : false;
	}

	/** 通过bookid直接创建ndl */
	private void createNdl() {
		// Creates the ndl entry from the book info embedded in the primeval ndaction URL, but only
		// when that info carries a non-empty book id.
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("key_primeval_url");
			NdAction.Entity entity = NdAction.Entity.parse(url);
			if (entity != null) {
				String bookMsg = entity.getUrl();
				if (!TextUtils.isEmpty(bookMsg)) {
					Book book = URLHelper.splitBookInfo(bookMsg);
					if (book != null) {
						if (!TextUtils.isEmpty(book.getId())) {
							CDLUtil.createNdlOnThread(false, book.getName(),
									book.getId(), book.getResType(), url);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the chapter at a position of the current page, ignoring negative or out-of-range
	 * positions and clicks while loading.
	 */
	private void readChapterByPosition(final int index) {
		if (isFromReadUserDo()) {
			createNdl();
		}
		if (index < 0) {
			return;
		}
		if (isLoading) {
			return;
		}
		if(chapters!=null && index < chapters.length)
		{
			if (Utils.isCMBookByBookIDSiteID(bookid, siteid)) {
				handleClickEvent(index);
			} else {
				final ROBookChapter chapter = chapters[index];
				// Charged chapters, and chapters of books for which isCMBookByBookIDSiteID is
				// true, are handled on the calling thread; free chapters go to a worker thread
				// because their branch downloads the file synchronously.
				if(chapter.isCharge())
				{
					handleClickEvent(index);
				}else
				{
					new Thread() {
						public void run() 
						{
							handleClickEvent(index);
						}
					}.start();
				}
			}
		}
	}

	@Override
	protected void itemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemLongClick(parent, view, position, id);
	}

	@Override
	protected void scrollStateChanged(AbsListView view, int scrollState) {
		super.scrollStateChanged(view, scrollState);
		// Stored for listenerHandler, which redraws rows only while the state is 0 (idle).
		this.listViewScrollState = scrollState;
		if (scrollState == 0) {
			chapterAdapterNotifyDataSetChanged(PURCHASE);
		}
	}

	@Override
	protected void onContentResume() {
		super.onContentResume();
		// Purchases are fetched off the UI thread; purchasedhandler then refreshes the list on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getPurchasedChapter();
					if (purchasedhandler != null) {
						purchasedhandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onTabChangeBefore(int position) {
		super.onTabChangeBefore(position);

		if (chapterMenuUser != null) {
			// Tab 0 is the chapter list, which has the chapter menu; other tabs hide it.
			if (position == 0) {
				chapterMenuUser.showMenu();
			} else {
				chapterMenuUser.hideMenu(isReadOnline);
			}
		}
	}

	@Override
	protected Bundle getBookMarkData() {
		// Bookmark data comes only from intent extras; type 1 marks an online-book entry.
		Bundle bookmarkBundle = new Bundle();
		bookmarkBundle.putInt("type", 1);
		bookmarkBundle.putString("bookName", getIntent()
				.getStringExtra("filepath"));
		bookmarkBundle.putString("bookID", getIntent().getStringExtra(
				"markBookId"));
		bookmarkBundle.putString("url", getIntent().getStringExtra(
				"key_primeval_url"));
		bookmarkBundle.putInt("chapterIndex",
				getIntent().getIntExtra("chapterIndex", -1));
		bookmarkBundle.putString("chapterName",
				getIntent().getStringExtra("chapterName"));
		return bookmarkBundle;
	}

	@Override
	protected Bundle getBookNoteData() {
		Bundle booknoteBundle = new Bundle();
		String filepath = getIntent().getStringExtra("filepath");
		String markBookId = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		// Without a file path or URL the note is keyed by the booknoteids extra with type 0;
		// otherwise by the online book fields with type 1.
		if (TextUtils.isEmpty(filepath) && TextUtils.isEmpty(url)) {
			booknoteBundle.putInt("type", 0);
			booknoteBundle.putString("bookName",
					getIntent().getStringExtra("booknoteids"));
		} else {
			booknoteBundle.putInt("type", 1);
			booknoteBundle.putString("bookName", filepath);
			booknoteBundle.putString("bookID", markBookId);
			booknoteBundle.putString("url", url);
			booknoteBundle.putInt("chapterIndex", chapterIndex);
			booknoteBundle.putString("chapterName", chapterName);
		}
		return booknoteBundle;
	}

	@Override
	public void finish() {
		// Releases the chapter menu on every finish path, including the early finish in onCreate.
		if (chapterMenuUser != null) {
			chapterMenuUser.destroy();
		}
		super.finish();
	}

	@Override
	protected void screenLightSettings() {

	}

	@Override
	protected void onDestroy() {
		// Cancelling both timers stops a pending timeout from posting to the handlers after the
		// screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (downloadTimer != null) {
			downloadTimer.cancel();
			downloadTimer = null;
		}
		// Pairs with the registration in onStart.
		unregisterReceiver(myReceiver);
		super.onDestroy();
		ChapterMenuUserHelper.setChapterLoderListener(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Any broadcast with ACTION reloads the page and the purchased set.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_ID_HINT_EXIT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.hite_humoral)
					.setMessage(R.string.hint_exit_textviewer)
					.setPositiveButton(R.string.common_btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Setting back makes handlers ignore results that arrive while
									// finishing; downloads are cancelled and faulty pages renamed
									// first.
									back = true;
									repairInfo();
									ChapterMenuUserHelper
											.cancelAllChapterDownload(true,
													false);
									ROChapterActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.changdu_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			return builder.create();

		default:
			return super.onCreateDialog(id);
		}
	}

	private void initData() {
		// A parcelable Book takes precedence; otherwise the fields come from separate extras and a
		// Book is built with last-read index 0.
		book = getIntent().getParcelableExtra("book");
		if (book == null) {
			bookid = getIntent().getStringExtra("bookid");
			bookname = getIntent().getStringExtra("bookname");
			siteid = getIntent().getStringExtra("siteid");
			chapterURL = getIntent().getStringExtra("chaptersurl");
			book = new Book();
			book.setId(bookid);
			book.setName(bookname);
			book.setSiteID(siteid);
			book.setChaptersUrl(chapterURL);
			book.setLastReadChapterIndex(0);
		} else {
			bookid = book.getId();
			bookname = book.getName();
			siteid = book.getSiteID();
			chapterURL = book.getChaptersUrl();
		}

		// An absent site id becomes an empty string, so later string use of it does not meet null.
		if (siteid == null) {
			siteid = "";
		}

		// Drops payment info cached for this book id.
		if (!TextUtils.isEmpty(bookid)) {
			PaymentInfo.removePaymentInfoByBookId(bookid);
		}
		int chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
		String ndActionChapterIndex = getIntent().getStringExtra(
				"ndaction_chapter_index");

		// A numeric ndaction chapter index overrides the chapterIndex extra and also marks that
		// the chapter must open automatically.
		if (MathUtils.isNumeric(ndActionChapterIndex)) {
			ndChapterIndex = Integer.valueOf(ndActionChapterIndex);
			if (ndChapterIndex != Integer.MIN_VALUE) {
				chapterIndex = ndChapterIndex;
			}
		}
		// Splits the global index into page and position: index 250 gives page 250 / 100 + 1 = 3
		// and position 250 % 100 = 50.
		currentIndex = chapterIndex / 100 + 1;
		initChapterIndex = chapterIndex % 100;

		// The origin chapter and page are backed up here; loads and batch downloads refer back to
		// them.
		chapterIndexBackUp = initChapterIndex;
		lastCurrentIndex = currentIndex;
		currentIndexBackUp = currentIndex;
		ROChapterLoader.renameOrDeletedErrorPage(bookname);
	}

	private void endActivity() {
		// Returning to the reader restores the origin page and its chapters, repairs a faulty page
		// and reports RESULT_CANCELED.
		if ("TextViewer".equals(getIntent().getStringExtra("from"))) { // 从返回进来时
			if (chaptersBackUp != null) {
				chapters = chaptersBackUp;
				currentIndex = currentIndexBackUp;
			}
			repairInfo();
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			if (ChapterMenuUserHelper.isChapterLoading()) {
				showDialog(DIALOG_ID_HINT_EXIT);
			} else {
				back = true;
				repairInfo();
				finish();
			}
		}
	}

	private void repairInfo() {
		// 如果错误 删除错误的页面
		if (pageNum < maxPageNum) {
			ROChapterLoader.renameErrorPage(errorPageUrl, errorBookName);
			maxPageNum = -1;
			errorPageIndex = -1;
			errorPageUrl = null;
			errorBookName = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
		{
			// Request 0 only refreshes the purchased marks.
			chapterAdapterNotifyDataSetChanged(PURCHASE);
		}
			break;
		case PURCHASE:
			break;
		case READCHAPTER:
			// The reader asks for the previous chapter with result 1 and the next with result 2.
			// Inside the page the neighbour opens at once; at an edge the adjacent page loads with
			// turnPrePage or turnNextPage set.
			if (resultCode == 1) {
				if (clickPosition > 0) {
					clickPosition--;
					handleClickEvent(clickPosition);
				} else {
					if (currentIndex > 1) {
						currentIndex--;
						turnPrePage = true;
						loadData(bookid, siteid, currentIndex, 100, null);
					} else {
						ToastHelper.shortToastText(R.string.first_chapter);
					}
				}
			} else if (resultCode == 2) {
				// pageSize is the length of the loaded list, so on a 37-chapter last page position
				// 36 is the edge.
				if (clickPosition < pageSize - 1) {
					clickPosition++;
					handleClickEvent(clickPosition);
				} else {
					if (currentIndex < pageNum) {
						currentIndex++;
						turnNextPage = true;
						loadData(bookid, siteid, currentIndex, 100, null);
					} else {
						ToastHelper.shortToastText(R.string.last_chapter);
					}
				}
			}
			break;
		// The external order screen reports success with RESULT_OK; code 2 then opens the file at
		// downloadPath.
		case CMREADCHAPTER_DOWN: {

			if (chapterDownloadHandler != null) {
				if (resultCode == RESULT_OK) {
					chapterDownloadHandler.sendEmptyMessage(2);
				}
			}
		}
			break;
		// Result 0 refreshes purchases and retries the chapter last clicked.
		case 11:
			if (resultCode == 0) {
				chapterAdapterNotifyDataSetChanged(PURCHASE);
				if (clickPosition > -1) {
					handleClickEvent(clickPosition);
				}
			}
			break;
		// After a login the stored batch loader is rerun with the flag saved by onDownloadChapter,
		// off the UI thread.
		case REQUEST_CODE_LOGIN_FOR_DOWNLOAD: {
			final ChapterAdvancer chapterAdvancer = ChapterMenuUserHelper
					.getChapterLoader();
			new Thread(new Runnable() {
				@Override
				public void run() {
					executeChargeChapterLoader(chapterAdvancer,
							flagDownloadLoader);
				}
			}).start();
		}
			break;
		// Code 4 refetches purchases on a worker thread with the indicator shown, then hides it.
		case 7040:
			chapterAdapterNotifyDataSetChanged(4);
			hideWaiting();
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private void loadData(final String bookId, final String strSiteID,
			final int pageIndex, final int pageSize, final ClickEvent event) {
		// Ordinary page load: no forced refresh and the result is delivered as a queued handler
		// message.
		loadData(bookId, strSiteID, pageIndex, pageSize, false, event, false);
	}

	private void loadData(final String bookId, final String strSiteID,
			final int pageIndex, final int pageSize,
			final boolean isRefresh, final ClickEvent event,
			final boolean isBroad) {
		// Resets the error flag so this load's result is shown, and marks loading so paging and
		// clicks wait.
		networkError = false;
		isLoading = true;
		if (checkList != null) {
			checkList.clear();
		}
		// Starts the 30-second timeout that posts the failure message if the load has not
		// answered.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (chaptersHandler != null) {
					Message msg = chaptersHandler.obtainMessage(1);
					chaptersHandler.sendMessage(msg);
				}
			}
		}, 30000);
		new Thread() {
			public void run() {
				try {
					// Prepares a Looper for this worker thread; the try covers the exception
					// Looper.prepare throws when one already exists.
					Looper.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Purchases are fetched before the list, so rows are drawn with current purchase
				// marks.
				if (DownloadHelper.isConnected()) {
					getPurchasedChapter();
				}
				try {
					// Shows the indicator only if parsing takes longer than 800 ms;
					// chaptersHandler removes this message when a result arrives.
					chaptersHandler.sendEmptyMessageDelayed(PURCHASE, 800);
					// Parsing the chapter list and building the page URL both run on this thread;
					// the URL is kept for marking this page as faulty.
					final ROBookChapter[] list = loader.parseChapter(bookId,
							bookname, strSiteID, pageIndex, pageSize,
							isRefresh, null);
					// 装载
					final String pageUrl = loader.downloadURL(bookId, bookname,
							strSiteID, pageIndex, pageSize,
							loader.getPageMd5(), "");
					if (list != null) {
						ChapterMenuUser user = chapterMenuUser;
						// The first list that loads becomes the backup used by batch downloads and
						// by returning to the reader.
						chapters = list;
						if (chaptersBackUp == null) {
							chaptersBackUp = chapters;
							normalBaseUrlBackUp = loader.getNormalBaseUrl();
						}
						if (chapters != null) {
							// The field pageSize becomes the loaded list length, while the
							// parameter pageSize goes to arg2 below.
							ROChapterActivity.this.pageSize = chapters.length;
						}
						if (book != null) {
							book.setChapterNum(loader.getRecordNum());
						}
						// maxPageNum only grows: with counts 10 then 8, the second load keeps 10
						// and records page, URL and book name as faulty.
						pageNum = loader.getPageNum();
						recordNum = loader.getRecordNum();
						currentIndex = pageIndex;
						// 如果出现错误了，就不让再加载了
						if (maxPageNum == -1 || maxPageNum < pageNum) {
							maxPageNum = pageNum;
						}
						// 如果出现 错误的页面 进行记录
						else if (pageNum < maxPageNum) {
							errorPageIndex = currentIndex;
							errorPageUrl = pageUrl;
							errorBookName = bookname;
						}

						// arg1 carries the record count and arg2 the requested page size for the
						// refresh scroll position; obj carries the click to replay and the refresh
						// flag.
						final Message msg = chaptersHandler
								.obtainMessage(0, recordNum, pageSize,
										new MessageObj(event, isRefresh));
						// For a broadcast refresh the message is handled directly inside a
						// runnable posted to the list view, on the UI thread.
						if (isBroad) {
							listView.post(new Runnable() {
								@Override
								public void run() {
									chaptersHandler.handleMessage(msg);
								}
							});
						} else {
							chaptersHandler.sendMessage(msg);
						}
					} else {
						// A null list is reported as failure code 1.
						chaptersHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any exception during the load becomes code 3 with its message, shown as a
					// toast by chapterDownloadHandler.
					if (chapterDownloadHandler != null) {
						Message msg = chapterDownloadHandler
								.obtainMessage(3, e.getMessage());
						chapterDownloadHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	private Set<String> getPurchasedChapter() {
		try {
			// The reload flag is consumed on first use, so only the next fetch after refresh or
			// onRefresh forces PaymentFlowHelper to reload.
			boolean needReload = false;
			if (mNeedPurchasedChapters) {
				needReload = true;
				mNeedPurchasedChapters = false;
			}

			purchasedChapters = PaymentFlowHelper.parsePurchaseCharpters(null,
					bookid,
					BookType.getBookResType(getIntent().getStringExtra(
							"key_primeval_url")), needReload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception the previously held set is returned, which is null before the first
		// success.
		return purchasedChapters;
	}
	
	/** 是否已购买该章节 */
	public boolean isPurchasedChapter(ROBookChapter chapter ) {
		// A chapter counts as bought when either its chapter id or its item id is in the purchased
		// set.
		Set<String> purchasedChapter = getPurchasedChapter();
		return chapter != null && purchasedChapter != null
				&& (purchasedChapter.contains(chapter.getChapterId()) ||purchasedChapter.contains(chapter.getItemId())
						);
	}
	


	/**
	 * Clamps to 1..pageNum and ignores a jump to the shown page or while a load runs; the event is
	 * replayed once the page shows.
	 */
	public void jumpPage(int pageIndex, ClickEvent event) {
		int _pageIndex = pageIndex;
		if (_pageIndex <= 0) {
			_pageIndex = 1;
		} else if (_pageIndex > pageNum) {
			_pageIndex = pageNum;
		}
		if (_pageIndex == currentIndex) {
			return;
		}
		if (isLoading) {
			return;
		}
		loadData(bookid, siteid, _pageIndex, 100, event);
	}

	private void setPaginationView() {
		// With one page or none the pagination bar is hidden; otherwise labels follow pagePre and
		// pageNext: on page 1 the previous button jumps to the last page, on the last page the
		// next button refreshes.
		if (pageNum > 1) {
			if (layout_floor != null) {
				layout_floor.setVisibility(View.VISIBLE);
			}
			if (btn_page_pre != null) {
				btn_page_pre
						.setText(currentIndex <= 1 ? R.string.contents_last_page
								: R.string.prev_page);
			}
			if (btn_page_next != null) {
				btn_page_next
						.setText(currentIndex >= pageNum ? R.string.refresh
								: R.string.next_page);
			}
		} else {
			if (layout_floor != null) {
				layout_floor.setVisibility(View.GONE);
			}
		}
	}

	private int flagDownloadLoader;

	/**
	 * Either starts the queued batch loader or cancels all batch downloads; with finishIfTRO a
	 * TROChapterActivity also closes.
	 */
	private void doExtendAction(boolean startLoader, boolean finishIfTRO) {
		if (startLoader) {
			ChapterMenuUserHelper.startChapterLoder();
		} else {
			ChapterMenuUserHelper.cancelAllChapterDownload(true, false);
		}
		if (finishIfTRO && this instanceof TROChapterActivity) {
			finish();
		}
	}

	private void handleClickEvent(int position) {
		isLoading = true;
		isPayFor = false;
		if (chapters == null) {
			return;
		}
		// Stores the clicked position before dispatch, so the reader result can step to neighbours
		// and the last-read index is correct.
		ROBookChapter chapter = chapters[position];
		clickPosition = position;
		handleClickEvent(position, chapter);
	}

	// 点击请求.

	private void handleClickEvent(final int position,
			final ROBookChapter chapter) {

		final String chapterId = chapter.getChapterId();

		// Builds the relative path: book "Novel", chapter "c7", ending ".zip" gives
		// "/download/Novel/c7.zip"; a name ending in .gif is used without the ending.
		String bookPath = TextUtils.isEmpty(bookname) ? bookid : bookname;
		bookPath = "/download/" + Utils.fileNameFilter(bookPath);
		String fileName = chapter.getChapterName();
		String chapterPath = fileName;
		if (!fileName.endsWith(".gif")) {
			chapterPath += chapter.getFileEnding();
		}
		chapterPath = bookPath + "/"
				+ (fileName.endsWith(".gif") ? fileName : chapterPath);
		boolean isCharges = chapter.isCharge();
		// For books where isCMBookByBookIDSiteID is true the .txt next to the zip name is opened
		// if present; an empty file is deleted and the chapter handled as missing.
		if (Utils.isCMBookByBookIDSiteID(bookid, siteid)) {
			String path = chapterPath.replace(".zip", ".txt");
			downloadPath = StorageUtils.getAbsolutePathIgnoreExist(path);
			if (StorageUtils.isFileExist(path)) {
				File f = new File(downloadPath);
				if (f.length() < 1)
					f.delete();
				else if (f != null && f.isFile()) {
					if (chapterDownloadHandler != null)
						chapterDownloadHandler.sendEmptyMessage(2);
					return;
				}
			}
			// The order screen receives the book id without its last three characters: "123456789"
			// becomes "123456". Shorter ids send an empty id.
			String contentId = "";
			if (!TextUtils.isEmpty(bookid) && bookid.length() > 3) {
				contentId = bookid.substring(0, bookid.length() - 3);
			}
			showWaiting(0);
			bakChapterId = chapterId;
			// Charged chapters of those books are ordered in ShowInfoBrowserActivity; its result
			// arrives as CMREADCHAPTER_DOWN.
			if (isCharges) {
				try {
					Intent intent = new Intent(this,
							ShowInfoBrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content_Id", contentId);
					bundle.putBoolean("is_cm_order", true);
					bundle.putString("flag", "subscribe_chapter");
					bundle.putString("chapter_Id", bakChapterId);
					bundle.putString("chapter_down_path", downloadPath);
					intent.putExtras(bundle);
					startActivityForResult(intent, CMREADCHAPTER_DOWN);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}

		// A charged chapter already on disk opens at once; offline, code 1 reports the network
		// error; otherwise a payment flow starts.
		if (isCharges) {
			String file = ROChapterDownloadUtil.fileExists(chapterPath);
			if (file != null) {
				downloadPath = StorageUtils.getAbsolutePathIgnoreExist(file);
				if (chapterDownloadHandler != null)
					chapterDownloadHandler.sendEmptyMessage(2);
				return;
			} else {
				if (!DownloadHelper.isConnected()) {
					showWaiting(0);
					if (chapterDownloadHandler != null) {
						chapterDownloadHandler.sendEmptyMessage(1);
					}
					return;
				}
			}

			showWaiting(0);
			PaymentEntity entity = loader.getRoChapterPaymentEntity(chapter,
					chapterPath, BookType.getBookResType(getIntent()
							.getStringExtra("key_primeval_url")),
					isPurchasedChapter(chapter));
			// PaymentFlow callbacks: onPrepare opens an existing file and stops the flow,
			// onInvalidate records the purchase and opens the file, onPurchased updates marks,
			// onHalt and onNdRechargeCallBack end loading.
			flow = new PaymentFlow(this, entity) {
				// 准备工作
				@Override
				public boolean onPrepare(PaymentEntity entity) {
					String file = StorageUtils
							.getAbsolutePathIgnoreExist(entity
									.getRelativePath());
					// Returning true tells the flow the file exists and it has already signalled
					// the opener with code 0.
					File fft = new File(file);
					if (fft.exists()) {
						if (chapterDownloadHandler != null) {
							chapterDownloadHandler.sendEmptyMessage(0);
						}
						return true;
					}
					return false;
				}

				// 购买完毕后下载
				@Override
				public void onInvalidate(PaymentEntity entity) {
					// The chapter id is stored as bought before the file is opened, so the list
					// shows the mark when the user comes back.
					PaymentFlowHelper
							.addPurchaseCharpter(bookid,
									entity.getBookType(), chapterId);
					downloadPath = StorageUtils
							.getAbsolutePathIgnoreExist(ROChapterDownloadUtil
									.fileExists(entity.getRelativePath()));
					if (chapterDownloadHandler != null) {
						Message msg = chapterDownloadHandler.obtainMessage();
						msg.what = 0;
						msg.obj = entity.getResultMsg();
						chapterDownloadHandler.sendMessage(msg);
					}
				}

				// 支付后
				@Override
				public void onPurchased(ResultMessage msg, PaymentEntity entity) {
					// Result 10000 counts as paid; isPayFor is set only if the chapter was not
					// bought before, so the reader gets the payment message once.
					if (null != msg && 10000 == msg.getResult()) {
						if (!isPurchasedChapter(chapter)) {
							isPayFor = true;
						}
						addPurchedChapterId(chapterId);
						chapterAdapterNotifyDataSetChanged(PURCHASE);
					}
				}

				@Override
				public void onHalt(ResultMessage msg, PaymentEntity entity) {
					isLoading = false;
					hideWaiting();
					// Result -11 is additionally reported as a network error.
					if (null != msg && msg.getResult() == -11) {
						if (chapterDownloadHandler != null) {
							chapterDownloadHandler.sendEmptyMessage(1);
						}
					}
				}

				/**
				 * 充值回调后的处理
				 */
				@Override
				public void onNdRechargeCallBack() {
					isLoading = false;
					hideWaiting();
					chapterAdapterNotifyDataSetChanged(PURCHASE);
				}
			};

			// The flow downloads into the book's folder and gets the menu and a click record for
			// the current page and position.
			flow.setDestineRelativeDirectory(bookPath);
			flow.setChapterMenuUser(chapterMenuUser);
			flow.setClickInfo(new ClickInfo(currentIndex, position, true));
			flow.start();
		} else {
			String chapterUrlPath = chapter.getDownloadURL();
			// In traditional mode the URL is converted to simplified characters before encoding;
			// URLEncoder turns spaces into "+", so they are rewritten as "%20" for the path.
			if (SystemConst.ISTRADITIONAL) {
				Conver conver = new Conver();
				StringBuffer sb = new StringBuffer(chapter.getDownloadURL());
				conver.ConverToSimplified(sb);
				String bb = sb.toString();
				bb = URLEncoder.encode(bb);
				chapterUrlPath = bb.replace("+", "%20");
			} else {
				chapterUrlPath = URLEncoder.encode(chapterUrlPath);
				chapterUrlPath = chapterUrlPath.replace("+", "%20");
			}
			chapterUrlPath = loader.getNormalBaseUrl() + chapterUrlPath;
			// Zip chapters may already exist as an extracted .gif or .txt; either opens without
			// downloading, and an empty .txt is deleted without opening anything.
			if (chapterPath.endsWith(".zip")) {
				String gifPath = chapterPath.replace(".zip", ".gif");
				if (StorageUtils.isFileExist(gifPath)) {
					downloadPath = StorageUtils
							.getAbsolutePath(gifPath);
					if (chapterDownloadHandler != null)
						chapterDownloadHandler.sendEmptyMessage(2);
					return;
				} else {
					String txtPath = gifPath.replace(".gif", ".txt");
					if (StorageUtils.isFileExist(txtPath)) {
						downloadPath = StorageUtils
								.getAbsolutePath(txtPath);
						if (chapterDownloadHandler != null) {
							chapterDownloadHandler.sendEmptyMessage(2);
						}
						return;
					}
					String zipTxtPath = chapterPath.replace(".zip", ".txt");
					if (StorageUtils.isFileExist(zipTxtPath)) {
						downloadPath = StorageUtils
								.getAbsolutePath(zipTxtPath);

						File f = new File(downloadPath);
						if (f.length() < 1)
							f.delete();
						else if (chapterDownloadHandler != null)
							chapterDownloadHandler.sendEmptyMessage(2);
						return;
					}
				}
			} else if (StorageUtils.isFileExist(chapterPath)) {
				downloadPath = StorageUtils.getAbsolutePath(chapterPath);
				if (chapterDownloadHandler != null)
					chapterDownloadHandler.sendEmptyMessage(2);
				return;
			}
			showWaiting(0);
			// 需要 20MB 可用空间
			ResultMessage msg = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
					.download(
							chapterUrlPath,
							StorageUtils.getAbsolutePath(chapterPath,
									20971520L), -1);
			// A download succeeds with result 0; the archive is then extracted, and an empty
			// extracted path counts as a failure with code 1.
			if (msg != null && msg.getResult() == 0) {
				downloadPath = ROChapterDownloadUtil.deCompressZip(chapterPath,
						chapter.getChapterName());
				if (downloadPath == null || downloadPath.length() == 0) {
					if (chapterDownloadHandler != null)
						chapterDownloadHandler.sendEmptyMessage(1);
					return;
				}
				if (chapterDownloadHandler != null)
					chapterDownloadHandler.sendEmptyMessage(2);
			} else {
				if (chapterDownloadHandler != null)
					chapterDownloadHandler.sendEmptyMessage(1);
			}
		}
	}


	/**
	 * Starts a 60-second timeout that reports a download failure through chapterDownloadHandler if
	 * nothing cancels it.
	 */
	public void initTimer() {
		isLoading = true;
		networkError = false;
		downloadTimer = new Timer();
		downloadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (chapterDownloadHandler != null) {
					Message msg = chapterDownloadHandler.obtainMessage(1);
					chapterDownloadHandler.sendMessage(msg);
				}
			}
		}, 60000);
	}

	private void chapterAdapterNotifyDataSetChanged(int state) {
		// state is a bit set: PURCHASE (2) refreshes on the calling thread, 4 refetches purchases
		// on a worker thread with the indicator shown; 6 would do both.
		if (Opt.is(state, PURCHASE) && chapterAdapter != null) {
			chapterAdapter.setPurchasedChapters(getPurchasedChapter());
			chapterAdapter.notifyDataSetChanged();
		}

		// 在子线程中重新获取已购章节后刷新列表
		if (Opt.is(state, 4)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showWaiting(1);
						}
					});
					// The fetch runs on the worker thread; only the indicator and adapter updates
					// are posted to the UI thread.
					final Set<String> purchasedChapters = getPurchasedChapter();
					runOnUiThread(new Runnable() {
						public void run() {
							hideWaiting();
							if (purchasedChapters != null
									&& chapterAdapter != null) {
								chapterAdapter
										.setPurchasedChapters(purchasedChapters);
								chapterAdapter.notifyDataSetChanged();
							}
						};
					});
				};
			}.start();
		}
	}

	private void addPurchedChapterId(String purchedChapterId) {
		// Adds to the set held in purchasedChapters, so the mark appears before the next reload.
		getPurchasedChapter().add(purchedChapterId);
	}

	public void executeChargeChapterLoader(final ChapterAdvancer advancer,
			int flag) {
		try {
			if (advancer != null) {
				// onSumPrice decides whether the batch runs, given whether batch purchase prompts
				// are hidden; a null loader or a false answer does nothing.
				boolean load = advancer
						.onSumPrice(ChapterMenuUserHelper.hideBatchPurchase());
				if (load) {
					advancer.start();
				} else {
					return;
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any queued refresh with one empty refresh message, which redraws the whole adapter.
	 */
	private void refreshList() {
		if (listenerHandler != null) {
			listenerHandler.removeMessages(MSG_REFRESH_LIST);
			listenerHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	private void readOrigin() {
		// On the origin page the origin chapter opens directly; from another page the origin page
		// loads first and the ClickEvent opens the chapter once it appears.
		if (currentIndex == currentIndexBackUp) {
			readChapterByPosition(chapterIndexBackUp);
		} else {
			jumpPage(currentIndexBackUp, new ClickEvent(true, chapterIndexBackUp));
		}
	}

	/**
	 * Click to replay after a page load: hasClick enables it and position is the in-page position.
	 */
	public static class ClickEvent {
		public boolean hasClick;
		public int position;

		public ClickEvent(boolean hasClick, int position) {
			this.hasClick = hasClick;
			this.position = position;
		}
	}

	/**
	 * Payload of a successful page-load message, with the click to replay and whether the load was
	 * a refresh.
	 */
	public static class MessageObj {
		public ClickEvent event;
		public boolean isRefresh;

		public MessageObj(ClickEvent event, boolean isRefresh) {
			this.event = event;
			this.isRefresh = isRefresh;
		}
	}

	/**
	 * Click location handed to batch and payment flows: index is the page, position the in-page
	 * slot, isCurrent whether it is the chapter being opened.
	 */
	public static class ClickInfo {
		public int index;
		public int position;
		public boolean isCurrent;

		public ClickInfo(int index, int position, boolean isCurrent) {
			this.index = index;
			this.position = position;
			this.isCurrent = isCurrent;
		}
	}

	/** 做操作码运算的 */
	public static class Opt {
		public static final int NONE = 0;
		public static final int EXE_IN_THREAD_MAIN = 1 << 1; // 主线程中执行
		public static final int EXE_IN_THREAD_CHILD = 1 << 2; // 子线程中执行

		/**
		 * True when every bit of thisOpt is set in samples: is(6, 2) is true, is(4, 2) is false.
		 */
		public static boolean is(int samples, int thisOpt) {
			return (samples & thisOpt) == thisOpt;
		}
	}
}
