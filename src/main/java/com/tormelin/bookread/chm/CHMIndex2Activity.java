/*
 * Lists the table of contents of a CHM file and returns the chosen chapter to the caller. initData
 * reads absolutePath and chapterIndex from the Intent and builds an IndexAdapter through CHMUtils;
 * it closes with a toast when no adapter or at most one entry results. notifyActivity then posts
 * from a new thread to the UI Handler, which wraps the adapter in PagingAdapter, installs it on
 * the inherited listView and selects the current entry. An item click maps the row back to a
 * source index and returns it with RESULT_OK.
 */
package com.tormelin.bookread.chm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.chm.parse.CHMUtils;
import com.tormelin.bookread.chm.parse.index.IndexAdapter;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.util.Utils;

public class CHMIndex2Activity extends ContentActivity {
	private String fileName;
	private IndexAdapter adapter;
	private PagingAdapter pagingAdapter;
	private int chapterIndex = -1;
	
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and may update
	 * views, although the message is sent from a worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 目录解析失败时页面已关闭
			if (adapter == null) {
				return;
			}
			if (adapter.getCount() > Integer.MAX_VALUE) {
				pagingAdapter = new PagingAdapter(adapter);
				pagingAdapter.setIndex(chapterIndex);
	    		listView.setAdapter(pagingAdapter);
    			listView.setSelection(pagingAdapter.getSelectedIndex());
    			listView.requestFocus();
    			
    			skipToTab(0);
    			skipContentToTab(0);
    			text_jump.setText(String.valueOf(pagingAdapter.getPageIndex() + 1) + "/" + pagingAdapter.getPageCount());
			} else {
				// This path fixes the row height at 60 dp, pages the adapter and hides
				// layout_floor; both paths then report page numbers through updatePageInfo.
				adapter.itemHeight = Utils.dipDimensionInteger(60);
		    	pagingAdapter = new PagingAdapter(adapter);
		    	pagingAdapter.setIndex(chapterIndex);
	    		listView.setAdapter(pagingAdapter);
	    		listView.setSelection(pagingAdapter.getSelectedIndex());
	    		listView.requestFocus();
	    		
				skipToTab(0);
				skipContentToTab(0);
				layout_floor.setVisibility(View.GONE);
			}
			
			updatePageInfo(pagingAdapter.getPageIndex() + 1, pagingAdapter.getPageCount());
		};
	};
	
	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.chm_index2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	initData();
    	
		notifyActivity();
	}
	
	private void initData() {
		fileName = getIntent().getStringExtra("absolutePath");
		// Defaults to -1 when the caller passes no chapter; setIndex turns -1 into row -1, so no
		// row is marked.
		chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
    	CHMParser parser = CHMParser.getCHMParser(fileName);
    	try {
			adapter = CHMUtils.getIndexAdapter(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

    	// A table with one entry or none is treated like a failed parse; the Handler's null check
    	// covers the case where no adapter was built.
    	if (adapter == null || adapter.getCount() <= 1) {
    		Toast.makeText(this, R.string.unzip_fail, Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
	
	public void jumpPage(int pageIndex){
		// Out-of-range pages are clamped before PagingAdapter.jumpTo, which refuses them: -3
		// becomes 0, and a value equal to the page count becomes the last page.
		if(pageIndex < 0){
			pageIndex = 0;
		}else if(pageIndex >= pagingAdapter.getPageCount()){
			pageIndex = pagingAdapter.getPageCount() - 1;
		}
				
		pagingAdapter.jumpTo(pageIndex);
		listView.setSelection(0);
		pagingAdapter.notifyDataSetInvalidated();
		updatePageInfo(pagingAdapter.getPageIndex() + 1, pagingAdapter.getPageCount());
	}
	
	@Override
	protected void initLayoutContent() {
		super.initLayoutContent();
	}
	
	@Override
	protected void notifyActivity() {
		super.notifyActivity();
		// The worker thread only sends the message; all adapter and view work happens in the
		// Handler on the UI thread.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	@Override
	protected boolean keyBack() {
		// The result code is taken from the key_end_content_list extra, 0 when absent, and no
		// chapter data is returned.
		setResult(getIntent().getIntExtra("key_end_content_list", 0));
		finish();
		return true;
	}
	
	@Override
	protected void btnBack() {
		super.btnBack();
		finish();
	}
	
	@Override
	protected void pagePre(View view) {
		super.pagePre(view);
		if (pagingAdapter.previousPage()) {
			listView.setSelection(0);
			pagingAdapter.notifyDataSetInvalidated();
			btn_page_next.setEnabled(true);
			updatePageInfo(pagingAdapter.getPageIndex() + 1, pagingAdapter.getPageCount());
		} else {
			// With no earlier page this wraps around, since jumpPage clamps the page count to the
			// last page.
			jumpPage(pagingAdapter.getPageCount());
		}
	}
	
	@Override
	protected void pageNext(View view) {
		super.pageNext(view);
		if (pagingAdapter.nextPage()) {
			listView.setSelection(0);
			pagingAdapter.notifyDataSetInvalidated();
			btn_page_pre.setEnabled(true);
			updatePageInfo(pagingAdapter.getPageIndex() + 1, pagingAdapter.getPageCount());
		} else {
			// With no later page this wraps around to the first page.
			jumpPage(0);
		}
	}
	
	@Override
	protected void pageJump(String jumpText) {
		super.pageJump(jumpText);
		
		if(jumpText.equals("")){
			return;
		}
		
    	int pageIndex = pagingAdapter.getPageIndex();
    	int nJumpPage;
        try {
        	// Input is 1-based, e.g. "3" becomes page index 2; non-numeric text maps to the page
        	// count and is clamped to the last page below.
        	nJumpPage = Integer.parseInt(jumpText) - 1;	
        } catch (NumberFormatException ex) {
        	nJumpPage = pagingAdapter.getPageCount();
        	ex.printStackTrace();
        }
        
		if(nJumpPage < 0){
			nJumpPage = 0;
		}else if(nJumpPage >= pagingAdapter.getPageCount()){
			nJumpPage = pagingAdapter.getPageCount() - 1;
		}
		
		if(nJumpPage == pageIndex){
			return;
		}

		jumpPage(nJumpPage);
	}
	
	@Override
	protected void itemClick(AdapterView<?> arg0, View rowview, int position, long id) {
		super.itemClick(arg0, rowview, position, id);
		if (pagingAdapter != null) {
			pagingAdapter.setSelected(position);
			pagingAdapter.notifyDataSetChanged();
		}
		
		// Rows are page-relative, so the position is turned back into an index in the full
		// contents list before it is returned.
		position = pagingAdapter != null ? pagingAdapter.getIndex(position) : position;
		Intent intent = new Intent();
		intent.putExtra("absolutePath", fileName);
		intent.putExtra("chapterIndex", position);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void itemLongClick(AdapterView<?> arg0, View rowview, int position, long id) {
		super.itemLongClick(arg0, rowview, position, id);
	}
	
	@Override
	protected void scrollStateChanged(AbsListView view, int scrollState) {
		super.scrollStateChanged(view, scrollState);
	}
	
	@Override
	protected void onContentResume() {
		super.onContentResume();
		// Marks the current chapter in the source adapter, whose getSelected value the
		// PagingAdapter constructor reads.
		adapter.setSelected(chapterIndex);
	}
	
	@Override
	protected void onTabChangeBefore(int index) {
		super.onTabChangeBefore(index);
	}
	


	
	@Override
	protected Bundle getBookMarkData() {
		Bundle data = new Bundle();
		data.putInt("type", 1);
		data.putString("bookName", getIntent().getStringExtra("filepath"));
		data.putString("bookID", getIntent().getStringExtra("markBookId"));
		data.putString("url", getIntent().getStringExtra("key_primeval_url"));
		data.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		data.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return data;
	}
	
	@Override
	protected Bundle getBookNoteData() {
		Bundle data = new Bundle();
    	String filePath = getIntent().getStringExtra("filepath");
		String bookId = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int index = getIntent().getIntExtra("chapterIndex", -1);
		String name = getIntent().getStringExtra("chapterName");

    	// With a file path, the note data describes that book and chapter as type 1; otherwise
    	// only the booknoteids extra is passed, as type 0.
    	if (!TextUtils.isEmpty(filePath)) {
    		data.putInt("type", 1);
    		data.putString("bookName", filePath);
    		data.putString("bookID", bookId);
    		data.putString("url", url);
    		data.putInt("chapterIndex", index);
    		data.putString("chapterName", name);
    	}else{
    		data.putInt("type", 0);
    		data.putString("bookName", getIntent().getStringExtra("booknoteids"));
    	}
    	return data;
	}
	
	/**
	 * Pages an IndexAdapter with a page size of Integer.MAX_VALUE, splitting an index into page =
	 * index / size and row = index % size; with total 120, for example, there is one page of 120
	 * rows.
	 */
	private static class PagingAdapter extends IndexAdapter {
		private IndexAdapter adapter;
		private int total;
		private int pageIndex;
		private int selectedIndex;
		
		public PagingAdapter(IndexAdapter adapter) {
			this.itemHeight = Utils.dipDimensionInteger(60);
			this.adapter = adapter;
			total = adapter.getCount();
			selectedIndex = setIndex(adapter.getSelected());
		}
		
		/**
		 * Moves to the page holding index and returns its row, e.g. index 5 gives page 0 and row
		 * 5; the row is marked selected only when index is the source adapter's selected entry.
		 */
		public int setIndex(int index) {
			this.pageIndex = index / Integer.MAX_VALUE;
			int position = index % Integer.MAX_VALUE;
			if (index == adapter.getSelected()) {
				this.selected = position;
			} else {
				this.selected = -1;
			}
			
			return position;
		}
		
		public int getSelectedIndex() {
			return selectedIndex;
		}
		
		public int getPageIndex() {
			return pageIndex;
		}
		
		public int getPageCount() {
			if (total <= 0) {
				return 0;
			}
			
			// Ceiling division of total by the page size: total 120 gives 119 / Integer.MAX_VALUE
			// + 1 = 1.
			return  (total - 1) / Integer.MAX_VALUE + 1;
		}
		
		/**
		 * 得到原始数据源的位置
		 * position为当前分页数据源的位置
		 * @param position
		 * @return
		 */
		public int getIndex(int position) {
			return (pageIndex * Integer.MAX_VALUE) + position;
		}
		
		public boolean hasNextPage() {
			// An exact multiple of the page size does not count an empty extra page; total 120
			// gives limit 0, so page 0 has no next page.
			return (pageIndex < (total / Integer.MAX_VALUE - (total % Integer.MAX_VALUE == 0 ? 1 : 0))); //是否还有下一页
		}
		
		public boolean hasPreviousPage() {
			return (pageIndex > 0); //是否还有上一页
		}
		
		public boolean nextPage() {
			if (hasNextPage()) {
				setIndex((pageIndex + 1) * Integer.MAX_VALUE);
				return true;
			}
			
			return false;
		}
		
		public boolean previousPage() {
			if (hasPreviousPage()) {
				setIndex((pageIndex - 1) * Integer.MAX_VALUE);
				return true;
			}
			
			return false;
		}
		
		public boolean jumpTo(int pageCount) {
			if (pageCount < 0 || pageCount >= getPageCount()) {
				return false;
			}
			
			setIndex(pageCount * Integer.MAX_VALUE);
			return true;
		}

		@Override
		public CHMIndex getCHMIndex(int position) {
			return adapter.getCHMIndex(pageIndex * Integer.MAX_VALUE + position);
		}

		@Override
		public int getCount() {
			// Pages before the last are full, and the last holds total % size rows, e.g. 120 for
			// total 120.
			if (pageIndex < total / Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			}
			
			return total % Integer.MAX_VALUE;
		}
	}
}
