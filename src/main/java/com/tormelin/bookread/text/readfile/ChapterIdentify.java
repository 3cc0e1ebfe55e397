/*
 * Shows the chapters found in one text file, one page at a time, and hands the chosen chapter back
 * to the caller. On start, initList runs on a background thread. It reads the reading history to
 * get the last read offset and an optional continue-reading row, loads the chapter rows from
 * BookChapterDB, splits them into pagesList and picks the row to highlight. handler then runs
 * initContent on the main thread to fill the adapter and pick the waiting, empty or content tab.
 * When the stored split state calls for it, the activity binds the splitting service and registers
 * client, whose callbacks post to chapterSplitHandler; that handler reloads the list when
 * splitting finishes.
 */
package com.tormelin.bookread.text.readfile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.SmartSplitChapter;
import com.tormelin.bookread.text.SmartSplitChapterClient;
import com.tormelin.bookread.text.SmartSplitChapterService;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.ndview.IdentifyChapterAdapter;

import java.util.ArrayList;

/**
 * 章节识别相关
 */
public class ChapterIdentify extends ContentActivity {

	// 菜单项及返回结果码
	private static final int CLEAR_ID = 0;
	private static final int REBUILD_ID = 1;
	/**
	 * Result code that itemClick sets on the intent it returns, which carries the chosen chapter's
	 * path, name and offset.
	 */
	public static final int JUMPRESULT = 45;
	public static final int REBUILD = 82;
	public static final int CANCELRESULT = 81;
	/**
	 * filename, from and chapterName are copied from the launch extras by initData and stay null
	 * when no extras were passed.
	 */
	private String filename;
	private String from;
	private String chapterName = null;
	// 是否在刷新
	private boolean isWaiting = false;
	// 列表适配器
	private IdentifyChapterAdapter adapter = new IdentifyChapterAdapter(this);
	// 存放数据库查询结果的列表
	private ArrayList<BookMarkData> dataList = null;
	// 根据分页执行数据列表的批量复制
	private ArrayList<ArrayList<BookMarkData>> pagesList = new ArrayList<ArrayList<BookMarkData>>();
	// 页面数据
	private ArrayList<BookMarkData> currentList = null;
	// 数据库对象
	private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB();
	// 当前页码
	private int currentPage = 1;
	// 总页码数、多少页
	private int pageNum = 1;
	// 跳转时候首行位置
	private int selection = 0;

	// 所选择项的所在结果页
	private int last_page = -1;
	// 所选择项的位置
	private int last_selection = -1;

	/**
	 * Remote interface of the splitting service; it is set in onServiceConnected and cleared on
	 * finish or disconnect, so callers check it for null.
	 */
	private SmartSplitChapterService smartSplitChapterService = null;

	// True while conn is registered through bindService and not yet unbound.
	private volatile boolean isServiceBound = false;

	// 列表加载完成后刷新界面
	private Handler handler = new Handler() {
		// Runs on the main thread after notifyActivity's background initList, so the adapter and
		// views are only touched from here.
		public void handleMessage(Message msg) {
			initContent();
		}
	};

	private static final int MSG_CI_FINISH = 1;
	private static final int MSG_CI_PROGRESS = 0;
	private Handler chapterSplitHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CI_PROGRESS: {
				Bundle data = (Bundle) msg.obj;
				// Progress defaults to -1 when the bundle lacks the key; bar comes from the base
				// activity and may not exist yet.
				int progress = data.getInt("progress", -1);
				if (bar != null) {
					bar.setProgress(progress);
				}
				break;
			}
			case MSG_CI_FINISH:
				// initList appends to pagesList, so the old pages are removed first; otherwise the
				// new pages would follow the stale ones.
				dataList.clear();
				pagesList.clear();

				initList();
				initContent();
				break;
			default:
				break;
			}
		}
	};

	private SmartSplitChapterClient client = new SmartSplitChapterClient() {

		@Override
		public void setProgress(int progress) throws RemoteException {
			// Service callbacks are turned into messages so that bar is updated on the handler's
			// thread rather than on the calling thread.
			Bundle data = new Bundle();
			data.putInt("progress", progress);
			chapterSplitHandler.sendMessage(chapterSplitHandler.obtainMessage(
					MSG_CI_PROGRESS, data));
		}

		@Override
		public void showFinishMessage(int result) throws RemoteException {
			// The flag is cleared before unbinding so that unbindSmartSplitService in onDestroy
			// does not unbind conn a second time; the finish message goes out last, after the
			// service reference is dropped.
			isServiceBound = false;
			unbindService(conn);
			smartSplitChapterService.stopSplitChapter();
			smartSplitChapterService = null;
			chapterSplitHandler.sendEmptyMessage(MSG_CI_FINISH);
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			smartSplitChapterService = SmartSplitChapterService.Stub
					.asInterface(service);
			// The client is registered before startIdentify so the first progress callbacks have a
			// receiver; when a split is already running, a new connection only re-attaches to it.
			try {
				smartSplitChapterService.setClient(client);
				if (!SmartSplitChapter.isSpliting()) {
					smartSplitChapterService.startIdentify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				smartSplitChapterService.stopSplitChapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
			smartSplitChapterService = null;
		}
	};

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.text_chapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If inflation fails or memory runs out in the base onCreate, the activity finishes at
		// once and skips loading its data.
		try {
			super.onCreate(savedInstanceState);
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			finish();
			return;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			finish();
			return;
		}
		// initData must run before notifyActivity, because initList queries by filename and
		// chapterName.
		initData();
		notifyActivity();
	}

	private void initData() {
		
			try {
				// A missing extras bundle throws NullPointerException here; it is caught and all
				// three fields stay null.
				Bundle bundle = getIntent().getExtras();
				filename = bundle.getString("absolutePath");
				chapterName = bundle.getString("chapterName");
				from = bundle.getString("from");
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the service binding if one is still held when the activity goes away.
		unbindSmartSplitService();
	};

	private boolean isFromFileBrowser() {
		return from != null && from.equals("FileBrowser");
	}

	private void initContent() {

		// Shows page currentPage (1-based) or an empty adapter, then picks the tab. Picking the
		// tab calls bindSmartSplitChapterService, which also binds the service whenever it returns
		// true.
		if (pagesList.size() > 0) {
			currentList = pagesList.get(currentPage - 1);
			adapter.setList(pagesList.get(currentPage - 1));
		} else {
			adapter.clear();
		}

		// 确定在哪一页哪一位置添加HightLight 若在当前页 显示所在位置满色 调整不需要移动
		if (currentPage == last_page) {
			adapter.setHightLight(last_selection);
		} else {
			adapter.setHightLight(-1);
		}

		// 识别中显示等待页，无数据显示空页，否则显示内容
		skipContentToTab(bindSmartSplitChapterService() ? 2
				: (adapter.getCount() == 0 ? 1 : 0));

		// The footer with page controls is shown only when there is more than one page.
		if (layout_floor != null) {
			if (pageNum > 1) {
				layout_floor.setVisibility(View.VISIBLE);
			} else {
				layout_floor.setVisibility(View.GONE);
			}
		}

		listView.setAdapter(adapter);
		// selection was set by initList, so the list opens scrolled to the highlighted row.
		listView.setSelection(selection);
		listView.requestFocus();
		updatePageInfo(currentPage, pageNum);

		skipToTab(0);
	}

	public void jumpPage(int page) {
		// Clamps the page into 1..pageNum; with pageNum 3, page 7 becomes 3 and page 0 becomes 1.
		if (page <= 0) {
			page = 1;
		} else if (page > pageNum) {
			page = pageNum;
		}
		currentPage = page;
		currentList = pagesList.get(currentPage - 1);
		adapter.setList(currentList);
		updatePageInfo(currentPage, pageNum);

		// 确定在哪一页哪一位置添加HightLight 若在当前页 显示所选位置 调整不需要移动
		if (currentPage == last_page) {
			adapter.setHightLight(last_selection);
		} else {
			adapter.setHightLight(-1);
		}

		listView.setSelection(0);
		listView.requestFocus();

	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void initList() {

		// Rebuilds dataList from scratch and appends pages to pagesList, so callers must clear
		// pagesList first.
		dataList = new ArrayList<BookMarkData>();
		// 查询该文件的阅读历史
		HistoryDB historyDB = DataBaseManager.getHistoryDB();
		// -1 means no history position is known; every chapter offset from 0 up is then greater
		// than it.
		long readEndPos = -1;
		Cursor historyCursor = null;
		try {
			try {
				historyCursor = historyDB.selectOneHistory(filename);

				// A continue-reading row is added only when the file was opened from the file
				// browser without a chapter and has exactly one history record.
				if (chapterName == null && isFromFileBrowser() && historyCursor != null
						&& historyCursor.getCount() == 1) {
					historyCursor.moveToFirst();
					BookMarkData bmd = new BookMarkData();
					bmd.setBookName(historyCursor.getString(0));
					bmd.setSummary(getString(R.string.continue_last));
					// The assignment also stores the history offset in readEndPos, so the second
					// history query below is skipped.
					bmd.setMarkExcursion(readEndPos = historyCursor.getLong(2));
					bmd.setSectOffset(historyCursor.getInt(3));
					bmd.setPercentum(historyCursor.getInt(7));
					dataList.add(bmd);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 关闭查询
				historyDB.close(historyCursor);
			}

			// This second lookup by file and chapter runs only when no continue-reading row set a
			// position, and only its offset is used.
			if (readEndPos < 0) {
				historyCursor = null;
				try {
					historyCursor = historyDB.selectOneHistory(filename,
							chapterName);

					if (historyCursor != null && historyCursor.getCount() > 0) {

						historyCursor.moveToFirst();
						readEndPos = historyCursor.getLong(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭查询
					historyDB.close(historyCursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor cursor = null;
		try {
			// Column positions follow BookChapterDB's row layout; if an exception is thrown,
			// dataList keeps the rows already added.
			cursor = bookChapterDB.selectChapter(filename, chapterName);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BookMarkData bmd = new BookMarkData();
				bmd.setBookName(cursor.getString(0));
				bmd.setChapterName(cursor.getString(4));
				bmd.setSummary(cursor.getString(1));
				bmd.setMarkExcursion(cursor.getLong(2));
				bmd.setPercentum(cursor.getInt(5));
				dataList.add(bmd);
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 默认是第一页第一条
		try {
			if (dataList != null) {
				// 总条目数
				int size = dataList.size();
				// 起始位置 当前数据位置
				int beginIndex = 0;
				boolean isLocate = false;
				// 分页
				while (beginIndex < size) {
					ArrayList<BookMarkData> pageData = new ArrayList<BookMarkData>();
					pageData.clear();
					// The page size is Integer.MAX_VALUE. Starting from beginIndex 0, the sum is
					// never below size, so this branch is not taken and every row goes into one
					// page through the else branch.
					if ((beginIndex + Integer.MAX_VALUE) < size) {
						for (int i = beginIndex; i < (beginIndex + Integer.MAX_VALUE); i++) {
							// 非末页
							if (!isLocate
									&& dataList.get(i).getMarkExcursion() > readEndPos) {
								currentPage = beginIndex / Integer.MAX_VALUE
										+ 1;
								selection = i - beginIndex;

								if (selection == 0 && currentPage != 1) {
									currentPage--;
									selection = Integer.MAX_VALUE - 1;
								} else {
									if (i == 0) {
										selection = 0;
									} else {
										selection--;
									}

								}

								last_page = currentPage;
								last_selection = selection;
								isLocate = true;
							}
							pageData.add(dataList.get(i));
						}
						beginIndex = beginIndex + Integer.MAX_VALUE;
					} else {
						// 当前末页------
						for (int i = beginIndex; i < size; i++) {
							// Finds the first row past readEndPos and highlights the row before
							// it. For example, offsets 0, 100, 200 with readEndPos 150 stop at
							// i=2, giving selection 1 on page 1. If row 0 already passes,
							// selection becomes -1.
							if (!isLocate
									&& dataList.get(i).getMarkExcursion() > readEndPos) {
								currentPage = beginIndex / Integer.MAX_VALUE
										+ 1;
								selection = i - beginIndex;

								if (selection == 0 && currentPage != 1) {
									currentPage--;
									selection = Integer.MAX_VALUE - 1;
								} else {
									selection--;
								}

								last_page = currentPage;
								last_selection = selection;
								isLocate = true;
							}
							pageData.add(dataList.get(i));
						}
						// ------当前末页
						// 如果没有定位成功，以最后一页最后一条作为新的定位
						if (!isLocate) {
							currentPage = beginIndex / Integer.MAX_VALUE + 1;
							selection = size % Integer.MAX_VALUE - 1;
							last_page = currentPage;
							last_selection = selection;
						}

						beginIndex = size;
					}
					pagesList.add(pageData);
				}
			}

			// pageNum is kept at 1 or more, so the page display and wrap-around paging never work
			// with zero pages.
			pageNum = pagesList.size();

			if (pageNum == 0) {
				pageNum = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, and its two items are added only while the content
		// layout is visible.
		menu.clear();

		boolean show_menu = false;

		if (layout_content != null && layout_content.getVisibility() == View.VISIBLE) {
			menu.add(0, CLEAR_ID, 0,
					getResources().getString(R.string.common_button_clear))
					.setIcon(R.drawable.changdu_icon_menu_delete);
			menu.add(0, REBUILD_ID, 0,
					getResources().getString(R.string.common_button_reset))
					.setIcon(R.drawable.changdu_contentsearch);
			show_menu = true;
		}
		return show_menu ? show_menu : super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 菜单的监听
		boolean show_menu = false;

		switch (item.getItemId()) {
		case CLEAR_ID:
			try {
				// Clear deletes the stored chapters and split state, then reloads on the main
				// thread; the list then holds at most the continue-reading row.
				bookChapterDB.deleteChapter(filename);
				bookChapterDB.deleteChapterState(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dataList.clear();
			pagesList.clear();
			initList();
			hideWaiting();
			initContent();
			show_menu = true;
			break;
		case REBUILD_ID: {
			if (smartSplitChapterService != null) {
				// Stops any running split and pauses half a second before the stored chapters are
				// deleted.
				try {
					smartSplitChapterService.stopSplitChapter();
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				bookChapterDB.deleteChapter(filename);
				bookChapterDB.deleteChapterState(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dataList.clear();
			pagesList.clear();
			adapter.clear();
			skipContentToTab(2);
			bindSmartSplitChapterService();
			// startIdentify is called here only if a connection is already held; a new binding
			// starts identification in onServiceConnected.
			if (smartSplitChapterService != null) {
				try {
					smartSplitChapterService.startIdentify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			show_menu = true;
			break;
		}

		default:
			break;
		}
		return show_menu ? show_menu : super.onOptionsItemSelected(item);
	}

	private boolean bindSmartSplitChapterService() {
		try {
			// Path and chapter are read from the launch intent, not from the fields set by
			// initData.
			int splitState = bookChapterDB.getChapterSplitState(getIntent()
					.getStringExtra("absolutePath"), getIntent()
					.getStringExtra("chapterName"));

			// 章节尚未识别完成或正在识别时绑定识别服务
			if ((splitState != 2 && splitState != 0)
					|| SmartSplitChapter.isSpliting()) {
				String path = getIntent().getStringExtra("absolutePath");
				Intent chapterIndentifyIntent = new Intent(this,
						SmartSplitChapter.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", path);
				bundle.putString("chapterName", getIntent()
						.getStringExtra("chapterName"));
				bundle.putInt("code", getIntent().getIntExtra("code", 0));
				bundle.putInt("request", getIntent().getIntExtra("request",
						0));
				chapterIndentifyIntent.putExtras(bundle);
				// Returns true as soon as the split state calls for the service, even if
				// bindService fails; isServiceBound records only a successful bind, so unbinding
				// matches it.
				if (bindService(chapterIndentifyIntent, conn,
						BIND_AUTO_CREATE)) {
					isServiceBound = true;
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void unbindSmartSplitService() {
		// unbindService is skipped when conn is not registered, or already unbound by
		// showFinishMessage.
		if (isServiceBound) {
			isServiceBound = false;
			try {
				unbindService(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initLayoutContent() {
		super.initLayoutContent();
	}

	@Override
	protected void notifyActivity() {
		super.notifyActivity();
		// The waiting view is shown before the list loads on a background thread; handler switches
		// back to the main thread to display it.
		showWaiting(false, 0);
		new Thread() {
			public void run() {
				initList();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	@Override
	protected boolean keyBack() {
		// While isWaiting is true, the back key is consumed and not passed to the base class.
		return (isWaiting || super.keyBack());
	}

	@Override
	protected void btnBack() {
		super.btnBack();
		finish();
	}

	@Override
	protected void pagePre(View header) {
		super.pagePre(header);
		// 前一页
		if (currentPage <= 1) {
			currentPage = pageNum;
			currentList = pagesList.get(currentPage - 1);
			adapter.setList(currentList);
		} else {
			currentPage--;
			currentList = pagesList.get(currentPage - 1);
			adapter.setList(currentList);
		}

		updatePageInfo(currentPage, pageNum);

		// 确定在哪一页哪一位置添加HightLight 若在当前页 显示所在位置满色 调整不需要移动
		if (currentPage == last_page) {
			adapter.setHightLight(last_selection);
		} else {
			adapter.setHightLight(-1);
		}

		listView.setSelection(0);
		listView.requestFocus();

	}

	@Override
	protected void pageNext(View footer) {
		super.pageNext(footer);
		// 后一页
		if (currentPage >= pageNum) {
			currentPage = 1;
			currentList = pagesList.get(currentPage - 1);
			adapter.setList(currentList);
		} else {
			currentPage++;
			currentList = pagesList.get(currentPage - 1);
			adapter.setList(currentList);
		}
		// 设置页码
		updatePageInfo(currentPage, pageNum);

		// 确定在哪一页哪一位置添加HightLight 若在当前页 显示所在位置满色 调整不需要移动
		if (currentPage == last_page) {
			adapter.setHightLight(last_selection);
		} else {
			adapter.setHightLight(-1);
		}

		listView.setSelection(0);
		listView.requestFocus();
	}

	@Override
	protected void pageJump(String pageNum) {
		super.pageJump(pageNum);
		// Empty input is ignored; other input is parsed and clamped by jumpPage.
		if (pageNum.equals("")) {
			return;
		}
		int page = Integer.parseInt(pageNum);
		jumpPage(page);
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemClick(parent, view, position, id);
		adapter.setHightLight(position);
		adapter.notifyDataSetChanged();

		// position indexes the page on screen, which is why currentList and not dataList is used.
		BookMarkData bmd = currentList.get(position);

		Intent intent = new Intent(ChapterIdentify.this,
				TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", bmd.getBookName());
		bundle.putString("chapterName", bmd.getChapterName());
		bundle.putLong("location", bmd.getMarkExcursion());
		bundle.putInt("sectOffset", bmd.getSectOffset());
		// The returned intent marks its source as the file browser, the same value
		// isFromFileBrowser checks for.
		bundle.putString("from", "FileBrowser");
		intent.putExtras(bundle);
		setResult(JUMPRESULT, intent);
		finish();
	}

	@Override
	protected void itemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.itemLongClick(parent, view, position, id);
	}

	@Override
	protected void onContentResume() {
		super.onContentResume();
	}

	@Override
	protected Bundle getBookMarkData() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName", getIntent().getStringExtra("filepath"));
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex",
				getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return bundle;
	}

	@Override
	protected Bundle getBookNoteData() {
		Bundle bundle = new Bundle();
		String filepath = getIntent().getStringExtra("filepath");
		String bookId = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		// With a file path the bundle describes a file-based note (type 1); without one, it
		// carries only the booknoteids extra under type 0.
		if (!TextUtils.isEmpty(filepath)) {
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID", bookId);
			bundle.putString("url", url);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName", chapterName);
		} else {
			bundle.putInt("type", 0);
			bundle.putString("bookName",
					getIntent().getStringExtra("booknoteids"));
		}
		return bundle;
	}

	@Override
	protected void onTabChangeBefore(int curTab) {
		super.onTabChangeBefore(curTab);
		// Any waiting view is hidden before the tab switches, so it does not stay over the new
		// tab.
		hideWaiting();
	}

	@Override
	protected void onTabChangeAfter(int curTab) {
		super.onTabChangeAfter(curTab);
	}

}
