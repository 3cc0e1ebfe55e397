/*
 * Shows an EPUB book's table of contents as a paged chapter list and returns the reader's choice
 * to the caller. onCreate reads the book path and last-read chapter from the launching Intent,
 * then notifyActivity parses the book on a worker thread and posts a message to handler. The
 * handler counts top-level chapters, finds the last-read chapter from the history database and
 * builds the first list page. Paging callbacks and jumpPage change current_page and rebuild the
 * adapter through setChapterList. itemClick either expands a row or finishes with the chosen
 * chapter index and path.
 */
package com.tormelin.bookread.epub;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tormelin.BaseActivity;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;

import java.util.ArrayList;

public class EpubInfoActivity extends ContentActivity {

	/**
	 * 切换到目录页签
	 */
	public static final int CONTENTS = 1;
	/**
	 * 切到书籍简介页签
	 */
	public static final int INFO = 0;
	/**
	 * 书籍实体
	 */
	private EpubBook book = null;
	/**
	 * 当前页数
	 */
	private int current_page = 1;
	/**
	 * 总章节数
	 */
	private int totalChapters = 0;
	/**
	 * 显示章节适配器
	 */
	private EpubChapterAdapter itla = null;
	public static final String CODE_REQUEST_INFO_CONTENT = "code_request_info_content";
	/**
	 * 书路径
	 */
	private String path = null;
	/**
	 * 上次阅读的章节
	 */
	private int lastReadIndex = -1;
	/**
	 * 记录每页开始的index
	 */
	private ArrayList<Integer> pageStarIndex  = new ArrayList<Integer>();
	/**
	 * Created with no Looper argument during activity construction, so messages run on the main
	 * thread; book is assigned before the message is sent.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			totalChapters = 0;
			int size = book.getChapters().size();
			for (int i = 0; i < size; i++) {
				if (book.getChapters().get(i).getPri() == 1) {
					// Records the chapter-list index where each page starts; for counts below
					// Integer.MAX_VALUE this holds only when totalChapters is 0, so the first
					// top-level chapter is recorded.
					if (totalChapters % Integer.MAX_VALUE == 0) {
						pageStarIndex.add(new Integer(i));
					}
					totalChapters++;
				}
			}				
			// The paging bar is shown only when top-level chapters exceed one page.
			if (totalChapters > Integer.MAX_VALUE) {
				layout_floor.setVisibility(View.VISIBLE);
			} else {
				layout_floor.setVisibility(View.GONE);
			}
			// 获取上次阅读的记录
			HistoryDB hisdb = DataBaseManager.getHistoryDB();
			Cursor cursor = null;
			try{
				cursor = hisdb.selectOneHistory(book.getPath());
				if(cursor != null && cursor.getCount() >= 1){												
					cursor.moveToFirst();
					// Column 8 of the history row holds a URL; only its last path segment is
					// compared against the end of each chapter's text.
					String url = cursor.getString(8);
					url = url.substring(url.lastIndexOf('/') + 1);
					//找到上次阅读的章节
					for (int i = 0; i < book.getChapters().size(); i++) {
						if (book.getChapters().get(i).getText().endsWith(url)) {								
							lastReadIndex = i;
							//找到对应的页面；
							if(pageStarIndex.size() > 1){
								current_page = pageStarIndex.size() - 1;
								// Walks back from the last page start to the page whose first
								// index is at or below lastReadIndex; the increment turns that
								// 0-based position into a 1-based page number.
								while (!(lastReadIndex >= pageStarIndex.get(current_page)) && current_page >= 0){
									current_page--;
								}
								current_page++;
							}
							break;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}					
			// Page info, then the list, then the tab; the list needs current_page already settled.
			changPage(current_page);
			setChapterList(true);
			skipToTab(0);
			// 显示简介；
			skipContentToTab(0);
		}
	};
	@Override
	public BaseActivity.ActivityType getActivityType() {
		
		return BaseActivity.ActivityType.epub_info;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If inflation fails or memory runs out, the activity closes before initData, so no
		// parsing thread is started.
		try{
			super.onCreate(savedInstanceState);
		}catch(InflateException e){
			e.printStackTrace();
			System.gc();
			finish();
			return;
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
			finish();
			return;
		}
		
		// initData must run first because the parsing thread reads path and lastReadIndex.
		initData();
		notifyActivity();
	}
	
	private void initData() {
		path = getIntent().getStringExtra("absolutePath");
		lastReadIndex = getIntent().getIntExtra("chapterIndex", -1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/** 跳转页面 */
	public void jumpPage(int pageIndex) {
		if(pageIndex <= 0){
			pageIndex = 1;
		}
		// Clamps to the last page, which is never below 1.
		if(pageIndex >= totalChapters / Integer.MAX_VALUE + 1){
			if(totalChapters % Integer.MAX_VALUE == 0) {
				pageIndex = Math.max(1, totalChapters / Integer.MAX_VALUE);
			} else {
				pageIndex = totalChapters / Integer.MAX_VALUE + 1;
			}
		} 
			
		// A jump to the page already shown does nothing, which avoids rebuilding the adapter.
		if (pageIndex == current_page){
			return;
		}
		else	
			current_page = pageIndex;
		
		changPage(current_page);
		setChapterList(false);
	}
	/**
	 * 设置章节目录列表
	 *@param isLoading 是否定位到上次阅读的位置
	 */
	private void setChapterList(boolean isLoading) {
		// A fresh adapter is built on every call, so expansion state from the previous page is
		// dropped.
		itla = new EpubChapterAdapter(this);

		int count = 0;              //记录能见章节数目；
		int lastReadRow = -1;       //记录上次阅读位置一级列表的位置；
		// Before the scan, add is the number of top-level chapters on earlier pages; for page 2 or
		// later it is converted into the list index of that page's first top-level chapter.
		int add = (current_page - 1) * Integer.MAX_VALUE;     
		if(current_page > 1){
			int size = book.getChapters().size();
			for(int i=0; i<size; i++){
				if(book.getChapters().get(i).getPri() == 1){
					if(count == add)
					{
						add=i;
						break;
					}
					count++;
				}
			}
		}		
		count = 0;
		int index = add;
		
		// index is a 1-based cursor into the chapter list. Child chapters undo the loop step, so a
		// page holds a fixed number of top-level chapters plus their children. For example, with
		// chapters A(1), a1(2), B(1) on page 1: A counts 1, a1 is added without counting, B counts
		// 2, then index 4 passes the size and stops.
		for (int i = 0; i < Integer.MAX_VALUE ; i++) {
			index++;
			if (index > book.getChapters().size()) {
				break;
			}
			EpubChapter chapter = book.getChapters().get(index - 1);
			if (chapter.getPri() > 1 ) {
				// 子章节不计入每页的章节数
				i--;
			} else {	
				chapter.setExpanded(false);
				count++;
			}	
			itla.addItem(chapter);
			
			if (index - 1 == lastReadIndex) {
				// lastReadRow is relative to the page's first list entry, matching adapter
				// positions.
				lastReadRow = index - 1 - add;
			}					
		}
		// 补上本页最后一个一级章节下的子章节
		EpubChapter chapter;
		// Continues past the page's last top-level chapter to add its children; the first
		// non-child chapter ends the loop without being added.
		do {
			index++;
			if (index > book.getChapters().size()) {
				break;
			}
			chapter = book.getChapters().get(index - 1);
			if(chapter.getPri() > 1){
				itla.addItem(chapter);
				
				if (index - 1 == lastReadIndex) {
					lastReadRow = index - 1 - add;
				}
			}
		} while (chapter.getPri() > 1);
		itla.setCount(count);
		int position = itla.setLastRead(lastReadRow);
		listView.setAdapter(itla);
		if (isLoading) {
			listView.setSelection(position);
			listView.requestFocus();
		}
	}
	/**
	 * 处理页面变化时内容
	 */
	private void changPage(int page) {
		// Total pages is the ceiling of totalChapters over the page size, so zero chapters report
		// zero pages.
		if (totalChapters % Integer.MAX_VALUE == 0) {
			updatePageInfo(page, totalChapters / Integer.MAX_VALUE);
		} else {
			updatePageInfo(page, totalChapters / Integer.MAX_VALUE + 1);
		}
	}
	@Override
	protected void initLayoutContent() {		
		super.initLayoutContent();
	}

	@Override
	protected void notifyActivity() {
		super.notifyActivity();	
		// Parsing runs off the main thread; the handler message hands the result back for UI work.
		new Thread(){
			public void run(){
				EpubParser epubParser = EpubParser.getEpubParser(path);
				epubParser.setChapterIndex(lastReadIndex);
				book = epubParser.getEpub();
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	@Override
	protected boolean keyBack() {
		// The result code is whatever the caller passed as key_end_content_list, defaulting to 0.
		setResult(getIntent().getIntExtra("key_end_content_list",0));
		finish();
		return true;
	}
	@Override
	protected void btnBack() {
		super.btnBack();
		setResult(getIntent().getIntExtra("key_end_content_list",0));
		finish();
	}
	@Override
	protected void pagePre(View v) {
		super.pagePre(v);
		if (	current_page > 1) {
			current_page--;
			changPage(current_page);
			setChapterList(false);
		} else {
			// Wraps from the first page to the last; with zero chapters the division gives 0 and
			// the increment keeps the page at 1.
			current_page = totalChapters / Integer.MAX_VALUE;
			if (totalChapters % Integer.MAX_VALUE != 0 || current_page == 0) {
				current_page++;
			}
			changPage(current_page);
			setChapterList(false);
		}
	}
	@Override
	protected void pageNext(View v) {
		super.pageNext(v);
		// On the last page the list wraps back to page 1.
		if ((current_page * Integer.MAX_VALUE) < totalChapters) {
			current_page++;
			changPage(current_page);
			setChapterList(false);
		} else {
			current_page = 1;
			changPage(current_page);
			setChapterList(false);
		}
	}
	@Override
	protected void pageJump(String page) {
		super.pageJump(page);
		if (page.equals("")) {
			return;
		}
		// Text that is not a number is ignored.
		try {
			jumpPage(Integer.parseInt(page));
		} catch (NumberFormatException e) {
			return;
		}
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		super.itemClick(parent, view, position, id);
		// The absolute chapter index is the page's start in the chapter list plus the row's item
		// position.
		itla.setLastRead((current_page > 1 ? pageStarIndex.get(current_page-1) : 0) + itla.getItemPosition(position));
		itla.notifyDataSetChanged();
		// When expandItem returns true the row only toggles its children and the activity stays
		// open.
		if (itla.expandItem(position)) {
			return;
		} else {
			int index = (current_page > 1 ? pageStarIndex.get(current_page-1) : 0) + itla.getItemPosition(position);
			Intent intent = new Intent();
			intent.putExtra("chapterIndex", index);
			intent.putExtra("absolutePath", path);
			setResult(RESULT_OK, intent );
			finish();
		}
	}
	@Override
	protected void itemLongClick(AdapterView<?> parent, View view, int position, long id) {
		super.itemLongClick(parent, view, position, id);
	}
	@Override
	protected void scrollStateChanged(AbsListView view, int scrollState) {
		super.scrollStateChanged(view, scrollState);
	}
	
	@Override
	protected void onContentResume() {
		super.onContentResume();
		// itla is still null until the parsing thread's message has built the list.
		if (itla != null) {
			itla.notifyDataSetChanged();
		}
	}
	
	@Override	
	protected Bundle getBookMarkData() {
		Bundle bundle = new Bundle();
		// Type 1 marks a bookmark taken from a file, with every field copied from the launching
		// Intent.
		bundle.putInt("type", 1);
		bundle.putString("bookName", getIntent().getStringExtra("filepath"));
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return bundle;
	}
	@Override
	protected Bundle getBookNoteData() {
		Bundle bundle = new Bundle();
		String filepath = getIntent().getStringExtra("filepath");
		String markBookId = getIntent().getStringExtra("markBookId");
		String primevalUrl = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		// With no filepath the note falls back to type 0 and uses booknoteids as the book name.
		if(!TextUtils.isEmpty(filepath)){
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID",markBookId);
			bundle.putString("url", primevalUrl);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName",chapterName);
		}
		else{
			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		return bundle;
	}
}
