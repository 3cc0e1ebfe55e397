/*
 * Lists the chapters of a type-1 .ndb in pages of 100 and opens the chosen chapter in
 * TextViewerActivity. notifyActivity calls start, which opens the file named by the
 * "ndbtype1filepath" extra and stores its chapter offsets and chapters in static fields. When the
 * caller is the file browser, it goes straight to the reader at the saved history position and
 * closes. Otherwise a background thread posts to a handler that builds the list. The static fields
 * are shared with the static helpers isEnable, initData, turnPage and getChapterName, which map a
 * byte offset to a chapter through getFocusItem and need chaptersOff filled first. Paging state is
 * current_page (1-based), plus last_page and last_selection, the page and row of the focused
 * chapter.
 */
package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.util.DialogUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.IconifiedText;
import com.tormelin.browser.iconifiedText.IconifiedTextListAdapter;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.ndb.bean.Chapter;
import com.tormelin.changdulib.parser.ndb.bean.ChapterCollection;
import com.tormelin.changdulib.parser.ndb.bean.NdbType1File;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述:ndb type=1的章节列表
 */
public class NdbType1Activity extends ContentActivity {
	
	public static final int READ_NDB_EZINEBOOK_REQUEST = 1100;
	public static final int RESULT_BACKTO_LIBRARY = 1001;
	public static final int RESULT_JUMPTO_CONTENTS = 1002;
	private NdbType1File ndbType1File;
	private NDBUtil ndbUtil = null;
	/**
	 * Static, so it is shared by every instance and by the static helpers; start and
	 * initData(String) set it together with filePath and chaptersOff.
	 */
	private static ChapterCollection chapters;
	/**
	 * Path the static chapter data was loaded from; isEnable compares it with a requested path to
	 * decide whether data must be reloaded.
	 */
	private static String filePath;
	private boolean chaptersIsEmpty = false;
	private String from = null;
	private IconifiedTextListAdapter adapter = null;
	private boolean isDirectRead;
	private int totalChapters = 0;
	/**
	 * 1-based page of 100 chapters now listed.
	 */
	private int current_page = 1;
	/**
	 * Row, within last_page, of the chapter the reader was at; used for selection and highlight
	 * only while that page is shown.
	 */
	private int last_selection = -1;
	private int last_page = -1;
	/**
	 * Start offset of each chapter by index; when the values ascend, getFocusItem's scan yields
	 * the chapter that holds an offset.
	 */
	private static int[] chaptersOff;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ndbtype1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		notifyActivity();
	}

	/**
	 * Returns false after showing an exit dialog when the file cannot be opened or is not
	 * authorized, and notifyActivity then stops; the local filePath hides the static field until
	 * it is copied at the end.
	 */
	private boolean start() {
		from = getIntent().getStringExtra("from");
		String filePath = getIntent().getStringExtra("ndbtype1filepath");
		ndbUtil = NDBUtil.getInstance(filePath);
		if (ndbUtil != null && ndbUtil.isAvailable()) {
			if (!ndbUtil.hasAuthorized(this)) {
				DialogUtil.exitDialog(this,
						getString(R.string.ndb_not_authorized));
				return false;
			}
		} else {
			finish();
			DialogUtil.exitDialog(this,
					getString(R.string.can_not_open_ndb), filePath);
			return false;
		}
		ndbType1File = ndbUtil.getNdbType1File();
		chaptersOff = ndbType1File.getChapOff();
		chapters = ndbType1File.getChapters();
		// Copied last, so isEnable turns true only once offsets and chapters are set; directRead
		// reads this static path next.
		NdbType1Activity.filePath = filePath;
		return true;
	}

	/**
	 * For the file browser it reads the saved mark position, section offset and offset from
	 * history (zeros when there is none), passes them to the reader and closes this list. Any
	 * other source returns false, so the list is built instead.
	 */
	private boolean directRead() {
		if (from != null && from.equals("FileBrowser")) {
			long location = 0L;
			int sectOffset = 0;
			int actualOffset = 0;
			HistoryDB historyDB = DataBaseManager.getHistoryDB();
			HistoryData history = historyDB.getHistory(filePath);
			if (history != null) {
				location = history.getMarkExcursion();
				sectOffset = history.getSectOffset();
				actualOffset = history.getOffset();
			}
			Intent intent = new Intent(this, TextViewerActivity.class);
			intent.putExtra("from", "FileBrowser");
			intent.putExtra("absolutePath", filePath);
			intent.putExtra("location", location);
			intent.putExtra("sectOffset", sectOffset);
			intent.putExtra("actualOffset", actualOffset);
			startActivityForResult(intent, READ_NDB_EZINEBOOK_REQUEST);
			finish();
			return true;
		} else
			return false;
	}

	/**
	 * True only when the static data is loaded and was loaded for this same path; a null or empty
	 * stored path never matches.
	 */
	public static boolean isEnable(String filePath) {
		return NdbType1Activity.filePath != null
				&& NdbType1Activity.filePath.length() != 0
				&& NdbType1Activity.filePath.equals(filePath)
				&& chaptersOff != null && chapters != null;
	}

	/**
	 * Loads the static chapter data for filePath unless it is already loaded; when getInstance
	 * gives null, the previous data stays.
	 */
	public static void initData(String filePath) {
		if (!isEnable(filePath)) {
			NDBUtil ndbUtil = NDBUtil.getInstance(filePath);
			if (ndbUtil != null) {
				NdbType1File ndbType1File = ndbUtil.getNdbType1File();
				chaptersOff = ndbType1File.getChapOff();
				chapters = ndbType1File.getChapters();
				NdbType1Activity.filePath = filePath;
			}
		}
	}

	/**
	 * Returns the start offset of the chapter before or after the one holding offset, or -1 when
	 * data is not loaded, no chapter matches, there is no neighbour, or the action is unknown.
	 * E.g. offsets {0,500,900} and offset 600 give chapter 1, so NEXT_CHAPTER returns 900.
	 */
	public static int turnPage(long offset, int action) {
		if (!isEnable(filePath)) {
			return -1;
		}
		int chapterIndex = getFocusItem(offset, 0);
		// getFocusItem gives -1 when offset lies below the first chapter start or the offset array
		// is empty.
		if (chapterIndex == -1) {
			return -1;
		}
		switch (action) {
		case PRE_CHAPTER:
			if (chapterIndex > 0) {
				chapterIndex --;
				return chaptersOff[chapterIndex];
			} else {
				return -1;				
			} 
		case NEXT_CHAPTER:
			if (chapterIndex < chaptersOff.length - 1) {
				chapterIndex ++;
				return chaptersOff[chapterIndex];
			} else {
				return -1;
			}
		default:
			break;
		}
		return -1;
	}
	
	public static String getChapterName(long offset) {
		int position = getFocusItem(offset, 0);
		
		try {
			// An index past the chapter collection, when there are more offsets than chapters,
			// also yields an empty title.
			if (position == -1 || position >= chapters.size()) {
				return "";
			}

			return ((Chapter) chapters.get(position)).getTitle();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public static final int PRE_CHAPTER = 1;
	public static final int NEXT_CHAPTER = 2;

	/**
	 * 与初始化UI线程通信的handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that built the activity. It reads the totalOffset and offset
			// extras (0 when absent) and opens the list page that holds that chapter.
			long position = getIntent().getLongExtra("totalOffset", 0L);
			int sectOffset = getIntent().getIntExtra("offset", 0);
			int chapterIndex = getFocusItem(position, sectOffset);
			initUI(chapterIndex);
		}

	};

	private Handler pageEditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * 
	 * 描述:初始化UI
	 */
	private void initUI(int position) {
		if (ndbType1File == null) {
			finish();
			return;
		}
		// Turns a chapter index into page and row: 234 gives page 3, row 34. With Java integer
		// division, -1 gives page 1 and row -1.
		last_page = position / 100 + 1;
		current_page = last_page;
		last_selection = position % 100;
		// changPage sets up the pager bar for current_page before setChapterList fills its rows.
		changPage(current_page);
		// 设置章节列表内容
		setChapterList();
		if (current_page == last_page) {
			listView.setSelection(last_selection);
			listView.requestFocus();
		}
		
		skipToTab(0);

		// 跳转到书籍标签页
		skipContentToTab(0);
	}

	/**
	 * 设置章节列表
	 */
	private void setChapterList() {

		// Builds the rows for current_page: chapters (current_page-1)*100+1 to current_page*100,
		// counted from 1 and stopping at the total. E.g. with 250 chapters, page 3 lists 201 to
		// 250 (indexes 200 to 249).
		ChapterCollection cc = ndbType1File.getChapters();
		totalChapters = cc.size();
		List<IconifiedText> chapterListItems = new ArrayList<IconifiedText>();
		int pos = (current_page - 1) * 100;
		if (!cc.isEmpty()) {
			for (int i = 0; i < 100; i++) {
				pos++;
				if (pos > totalChapters) {
					break;
				}
				IconifiedText text = new IconifiedText(((Chapter) cc.get(
						pos - 1)).getTitle(), null);
				chapterListItems.add(text);
			}

		} else {// 没有章节信息
			// An empty collection shows one placeholder row and sets chaptersIsEmpty, so itemClick
			// ignores taps.
			chaptersIsEmpty = true;
			chapterListItems.add(new IconifiedText(
					getString(R.string.no_chapter), null));
		}

		adapter = new IconifiedTextListAdapter(this);
		adapter.setListItems(chapterListItems);
		listView.setAdapter(adapter);
		// Highlights only on the page that holds the focused chapter, because last_selection is a
		// row of that page.
		if (current_page == last_page) {
			adapter.setHighLight(last_selection);
		}

		pageEditHandler.sendEmptyMessageDelayed(0, 300);

	}

	/**
	 * Adds sectOffset, then returns the last chapter whose start is not above the result. An exact
	 * match gives that chapter, a value between two starts gives the earlier one, and a value past
	 * the last start gives the last. A value below the first start gives -1. E.g. {0,500,900}: 500
	 * gives 1, 499 gives 0, 1000 gives 2; an empty array gives -1.
	 */
	private static int getFocusItem(long offset, int sectOffset) {
		offset += sectOffset;
		for (int i = 0; i < chaptersOff.length; i++) {
			if (offset <= chaptersOff[i]) {
				if (offset != chaptersOff[i]) {
					// 取offset落在章节区间的前一个章节
					return i - 1;
				} else {
					// offset与章节偏移值相同(如用户点击章节列表)
					return i;
				}
			}
		}
		return chaptersOff.length - 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From the reader, RESULT_JUMPTO_CONTENTS rebuilds the list around the returned
		// totalOffset plus offset; any other result closes this list as well.
		if (requestCode == READ_NDB_EZINEBOOK_REQUEST) {
			if (resultCode == RESULT_JUMPTO_CONTENTS) {
				long location = data.getLongExtra("totalOffset", 0);
				int sectOffset = data.getIntExtra("offset", 0);
				int chapterIndex = getFocusItem(location, sectOffset);

				initUI(chapterIndex);

			} else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 跳转到某页
	 * 
	 */
	public void jumpPage(int page) {

		// Limits page to at most the last page, which is the chapter count divided by 100 and
		// rounded up. E.g. 200 chapters allow pages 1 to 2, and 201 allow 1 to 3. Nothing happens
		// when that page is already shown.
		if (page <= 0) {
			page = 1;
		}

		if (page >= ndbType1File.getChapters().size() / 100 + 1) {
			if (ndbType1File.getChapters().size() % 100 == 0) {
				page = ndbType1File.getChapters().size() / 100;
			} else {
				page = ndbType1File.getChapters().size() / 100 + 1;
			}
		}

		if (page == current_page)
			return;
		current_page = page;
		changPage(current_page);
		setChapterList();

	}

	/**
	 * Hides the pager bar for 100 chapters or fewer; otherwise it shows the bar with the total
	 * page count rounded up, e.g. 250 chapters give 3 pages. The parameter hides the field of the
	 * same name.
	 */
	private void changPage(int current_page) {
		if (ndbType1File.getChapters().size() <= 100) {
			layout_floor.setVisibility(View.GONE);
		} else if (ndbType1File.getChapters().size() % 100 == 0) {
			layout_floor.setVisibility(View.VISIBLE);
			updatePageInfo(current_page, ndbType1File.getChapters().size() / 100);
		} else {
			layout_floor.setVisibility(View.VISIBLE);
			updatePageInfo(current_page,
					ndbType1File.getChapters().size() / 100 + 1);
		}

	}

	
	@Override
	protected void initLayoutContent() {
		super.initLayoutContent();
	}

	@Override
	protected void notifyActivity() {
		super.notifyActivity();
		// A false start means a dialog is already up or the activity is finishing, so nothing else
		// is set up.
		if (!start()) {
			return;
		}
		isDirectRead = directRead();
		if (!isDirectRead) {
			// The thread only posts an empty message; handler was created with the activity, so
			// initUI runs on that thread and not on this one.
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}

	@Override
	protected boolean keyBack() {
		return super.keyBack();
	}

	@Override
	protected void btnBack() {
		super.btnBack();
		finish();
	}

	@Override
	protected void pagePre(View v) {
		// Steps back one page; from page 1 it wraps to the last page, the chapter count divided by
		// 100 and rounded up.
		super.pagePre(v);
		if (current_page > 1) {
			current_page--;
			changPage(current_page);
			setChapterList();
		} else {
			if (ndbType1File.getChapters().size() % 100 == 0) {
				current_page = ndbType1File.getChapters().size() / 100;
			} else {
				current_page = ndbType1File.getChapters().size() / 100 + 1;
			}
			changPage(current_page);
			setChapterList();
		}
	}

	@Override
	protected void pageNext(View v) {
		// Steps forward while current_page*100 is below the chapter count, so 250 chapters allow
		// pages 1, 2 and 3; from the last page it wraps to 1.
		super.pageNext(v);
		if (current_page * 100 < ndbType1File.getChapters().size()) {
			current_page++;
			changPage(current_page);
			setChapterList();
		} else {
			current_page = 1;
			changPage(current_page);
			setChapterList();
		}
	}

	@Override
	protected void pageJump(String page_str) {
		// An empty string is ignored. Text that is not a number gives size/100+1, which the limit
		// below brings down to the last real page; e.g. 200 chapters and "abc" give 3, then 2.
		super.pageJump(page_str);
		int c_page = 1;
		if (page_str.equals("")) {
			return;
		} else {
			int max_page = ndbType1File.getChapters().size() / 100 + 1;
			c_page = current_page;
			try {
				c_page = Integer.parseInt(page_str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				c_page = max_page;
			}
		}
		if (c_page <= 0) {
			c_page = 1;
		}
		if (c_page >= ndbType1File.getChapters().size() / 100 + 1) {
			if (ndbType1File.getChapters().size() % 100 == 0) {
				c_page = ndbType1File.getChapters().size() / 100;
			} else {
				c_page = ndbType1File.getChapters().size() / 100 + 1;
			}
		}
		jumpPage(c_page);
	}

	private void initData() {
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View v, int _position,
			long id) {
		// Highlights the tapped row, closes an open text_view activity when Utils.canBeFinish
		// allows, then opens the reader at that chapter's start offset. Any non-null source is
		// passed on as FileBrowser, and otherwise as chapterlist.
		super.itemClick(parent, v, _position, id);
		adapter.setHighLight(_position);
		adapter.notifyDataSetChanged();
		if (chaptersIsEmpty) {// 空章节列表不进行点击处理
			return;
		}

		BaseActivity at = ActivityManager.getInstance().peek(
				new ActivityManager.ActivityFilter() {

					@Override
					public boolean accept(BaseActivity activity) {
						if (ActivityType.text_view.equals(activity
								.getActivityType())) {
							return true;
						}
						return false;
					}
				});
		if (Utils.canBeFinish(at)) {
			at.finish();
		}
		// Maps the row back to a chapter index: row 5 on page 3 gives 205.
		_position = current_page * 100 - 100 + _position;
		long position = ndbType1File.getChapOff()[_position];

		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("location", position);
		intent.putExtra("sectOffset", 0);
		if (from != null) {
			intent.putExtra("from", "FileBrowser");
		} else {
			intent.putExtra("from", "chapterlist");
		}
		startActivityForResult(intent, READ_NDB_EZINEBOOK_REQUEST);
	}

	@Override
	protected void itemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.itemLongClick(parent, view, position, id);
	}

	
	@Override
	protected void onContentResume() {
		super.onContentResume();
	}

	@Override
	protected Bundle getBookMarkData() {
		// Copies the caller's intent extras into a type-1 bookmark bundle; missing extras give
		// null strings and -1 for chapterIndex.
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName",
				getIntent().getStringExtra("filepath"));
		bundle.putString("bookID",
				getIntent().getStringExtra("markBookId"));
		bundle.putString("url",
				getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex",
				getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName",
				getIntent().getStringExtra("chapterName"));
		return bundle;
	}

	@Override
	protected Bundle getBookNoteData() {
		// With a non-empty filepath extra it fills the same fields as getBookMarkData with type 1;
		// otherwise it uses type 0, and bookName carries the booknoteids extra.
		String filepath = getIntent().getStringExtra("filepath");
		String bookID = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");

		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(filepath)) {
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID", bookID);
			bundle.putString("url", url);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName", chapterName);
		} else {
			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		return bundle;

	}

}
