/*
 * Turns rows from the bookmark database into BookMarkData lists and opens the book that a chosen
 * record points at. Each load method queries BookMarkDB, walks the cursor from its last row to its
 * first, and maps fixed column positions onto BookMarkData. It then closes the cursor and passes
 * the list to sortListByTime, so callers get the most recently read records first, or null when no
 * query returned rows. openBookMark either hands the record back to a calling chapter screen as a
 * result, or routes it through browseTo, which picks a viewer by chapter URL, NDB container or
 * file suffix. showDialog drives the delete, clear and choice menus; their confirm buttons call
 * the deleteOneRecord and deleteAllRecord hooks.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.BaseActivity.ActivityType;
import com.tormelin.bookread.ndb.MagazineDispatchActivity;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedText;
import com.tormelin.browser.sort.ZipComparator;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.umd.UMDLoading;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.util.HistoryUtil;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogUtil;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * 书签标签
 *
 */
public class BookMarkLabel extends NdDataLabel {

	/**
	 * 删除一条浏览记录
	 */
	protected static final int KEY_CODE_DELETE = 0;
	/**
	 * 清空浏览历史
	 */
	protected static final int KEY_CODE_CLEAR = 1;
	/**
	 * 开始选择书
	 */
	protected static final int KEY_CODE_CHOICE = 2;
	
	public static final String KEY_CODE_SHOWNAME = "showName";
	
	

	/**
	 * 打开一本书
	 */
	public void onListItemClick(final BookMarkData data){
		
	}
	

	
	/**
	 * 删除一条记录
	 */
	public void deleteOneRecord(final BookMarkData data) {

	}
	
	/**
	 * 删除所有纪录
	 */
	public void deleteAllRecord(final BookMarkData data) {
		
	}
	
	/**
	 * 打开书
	 */
	protected final void openBookMark(final BookMarkData data){
		// A null record is ignored, so callers can pass an unselected list item without checking
		// it first.
		if(null == data){
			return;
		}
		// A host of type text_chapter does not open the book itself. It puts the path, chapter
		// name and offsets into a result intent with code 45 and finishes, so the screen that
		// started it can reposition its own viewer.
		if (((BaseActivity)activity).getActivityType().equals(ActivityType.text_chapter)) {
			String bookId = data.getBookID();
			// A record with a book id clears the shelf flag by name and id; a record without one
			// falls back to the name alone.
			if(!TextUtils.isEmpty(bookId)){
				BookShelfItemHelper.clearBookShelfItemFlagByBookId(data.getBookName(), bookId);
			}else{
				BookShelfItemHelper.clearBookShelfItemFlag(data.getBookName());
			}
			Intent intent = new Intent(activity, TextViewerActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putString("absolutePath", data.getBookName());
			bundle.putString("chapterName", data.getChapterName());
			bundle.putLong("location", data.getMarkExcursion());
			bundle.putInt("sectOffset", data.getSectOffset());
			bundle.putInt("actualOffset", data.getOffset());
			bundle.putString("from", "FileBrowser");
			intent.putExtras(bundle);
			// The result has to be set before finish() so that the caller's onActivityResult
			// receives these extras.
			activity.setResult(45, intent);
			activity.finish();
		}else{
			// Except on ROChapterActivity, a text or PDF reader that ActivityManager.peek finds on
			// the stack is finished first, so opening the bookmark replaces it rather than
			// stacking a second reader on top.
			if(!(activity instanceof ROChapterActivity)){
				BaseActivity baseActivity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
					@Override
					public boolean accept(BaseActivity source) {
						if(source!=null){
							ActivityType activityType = source.getActivityType();
							if(activityType == ActivityType.text_view
									||activityType == ActivityType.pdf_viewer){
								return true;
							}
						}
						return false;
					}
				});
				
				if(baseActivity!=null){
					baseActivity.finish();
				}
			}
			
			// browseTo starts the target viewer. The host then finishes itself unless its type is
			// ndbtype1, ro_chapter or ndbtype1_online, which stay underneath the viewer.
			browseTo(data);
			if (activity != null) {
				ActivityType activityType = ((BaseActivity)activity).getActivityType();
				if (activityType != ActivityType.ndbtype1 
						&& activityType != ActivityType.ro_chapter
						&& activityType != ActivityType.ndbtype1_online) {
					activity.finish();
				}
			}
		}
    }
	
	/**
	 * 到达指定浏览记录
	 */
	private void browseTo(BookMarkData data) {
		if(data == null){
			return;
		}
		
		String bookId = data.getBookID();
		if(!TextUtils.isEmpty(bookId)){
			BookShelfItemHelper.clearBookShelfItemFlagByBookId(data.getBookName(), bookId);
		}else{
			BookShelfItemHelper.clearBookShelfItemFlag(data.getBookName());
		}
		
		// Records with no chapter URL, or with a URL lacking the db_web_book_ prefix, are first
		// tested as NDB containers through Clutter and sent to MagazineDispatchActivity. Failing
		// that, a non-empty URL is dispatched through NdActionExecutor. Only prefixed URLs, or
		// empty URLs that are not NDB containers, reach the suffix handling below.
		String chapterURL = data.getChapterURL();
		if (TextUtils.isEmpty(chapterURL) || !chapterURL.startsWith("db_web_book_")) {
			Clutter clutter = new Clutter(data.getBookName());
			if (clutter.isNDB() && clutter.getPath() != null) {
				Intent intent = new Intent(activity,
						MagazineDispatchActivity.class);
				intent.putExtra("absolutePath", clutter.toString());
				activity.startActivity(intent);
				return;
			} else {
				if (!TextUtils.isEmpty(chapterURL)) {
					NdActionExecutor.createNdActionExecutor(activity).dispatch(data);
					return;
				}
			}
		}

		String fileNmae = data.getBookName();
		String suffix = null;
		File file = new File(fileNmae);

		// Every suffix branch needs the file on disk; a missing file only shows the not-exist
		// toast.
		if (file.exists()) {
			Bundle bundle = new Bundle();
			
			fileNmae = data.getBookName();
			// 扩展名（含"."），没有"."时为整个文件名
			suffix = fileNmae.substring(Math.max(0, fileNmae.lastIndexOf('.'))).toLowerCase();
			int i = 0;
			if (suffix.equals(".txt")) {
				Intent intent = new Intent(activity, TextViewerActivity.class);
				
				String bookPath = data.getBookName();
				// Web-library records carry their chapter position as a chapter index plus book
				// id, in addition to the usual offsets.
				if(!TextUtils.isEmpty(chapterURL)){
					if(chapterURL.startsWith("db_web_book_")){
						bundle.putString("chapterName", data.getChapterName());
						bundle.putInt("web_chapter_index", data.getChapterIndex());
						bundle.putString("web_book_id", bookId);
						// For example, "db_web_book_Title_7" becomes "Title_7" and splits into
						// name "Title" and site id "7". A title containing '_' gives more than two
						// parts, and then neither extra is set.
						String nameAndSiteId = chapterURL.replace("db_web_book_", "");
						String[] parts = nameAndSiteId.split("_");
						if(parts!=null&&parts.length==2){
							bundle.putString("web_book_name", parts[0]);
							bundle.putString("web_book_siteid", parts[1]);
						}
					}
				}
				bundle.putString("absolutePath", bookPath);
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", data.getOffset());
				intent.putExtras(bundle);
				ChapterDownloadUtil.recycle();
				activity.startActivity(intent);
			} else if (suffix.equals(".zip")) {
				// A zip archive is presented to the viewer as a list of its readable entries, plus
				// the position of the entry the bookmark was in.
				CompressFile compressFile = CompressFileFactory
						.getCompressFileInstance(data.getBookName());

				ArrayList<BookLibraryIconifiedText> TIList = new ArrayList<BookLibraryIconifiedText>();
				ArrayList<String> filePathList = new ArrayList<String>();
				BookLibraryIconifiedText ti;
				ArrayList<String> compressEntryIdList = new ArrayList<String>();
				ArrayList<String> fileList = compressFile.getFileList();

				ArrayList<String> allFileList = compressFile.getAllFileList();

				// If either listing is null, the method returns without opening anything or
				// showing a message.
				if (fileList == null) {
					return;
				}
				if (allFileList == null) {
					return;
				}
				// fileList is sorted with ZipComparator and passed to the viewer in that order.
				Collections.sort(fileList, new ZipComparator(activity));
				// Only entries whose names end with one of the HTML or text endings from the
				// resource arrays are kept. Each entry's id is its index in the unsorted
				// allFileList, so ids stay comparable with the stored chapter index.
				for (int index = 0; index < allFileList.size(); index++) {
					fileNmae = allFileList.get(index);
					if (Utils.checkEndsWithInStringArray(fileNmae,
							R.array.fileEndingHTML)
							|| Utils.checkEndsWithInStringArray(fileNmae,
									R.array.fileEndingText)) {
						ti = new BookLibraryIconifiedText(fileNmae);
						ti.setId(index);
						TIList.add(ti);
					}
				}

				// filePosition is where the entry whose id equals the record's chapter index lands
				// after sorting. For example, if kept entries at full-list indexes 5 and 2 sort to
				// [2, 5] and the chapter index is 5, filePosition is 1. A chapter index with no
				// match leaves it at -1.
				Collections.sort(TIList, new ZipComparator(activity));
				int filePosition = -1;

				for (i = 0; i < TIList.size(); i++) {
					filePathList.add(TIList.get(i).getName());
					int id = TIList.get(i).getId();
					compressEntryIdList.add(Integer.toString(id));
					if (id == data.getChapterIndex()) {
						filePosition = i;
					}
				}

				Intent intent = new Intent(activity, TextViewerActivity.class);

				bundle.putString("chapterName", data.getChapterName());
				bundle.putString("absolutePath", data.getBookName());
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", data.getOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putStringArrayList("compressEntryIdList",
						compressEntryIdList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", data.getBookName());
				intent.putExtras(bundle);
				activity.startActivity(intent);

			} else if (suffix.equals(".rar")) {
				// RAR archives are handed to HistoryUtil.historySwitch; both callbacks do nothing
				// here.
				HistoryUtil.historySwitch(activity, data, new HistoryUtil.HistorySwitchCallBack() {
					
					@Override
					public void updateHistory() {
						
					}
					
					@Override
					public void hideWait() {
						
					}
				});
			} else if (suffix.equals(".html") || suffix.equals(".htm")) {
				// HTML and CHM files get the same extras as EPUB: path, offsets and chapter index,
				// with no chapter name.
				Intent intent = new Intent(activity, TextViewerActivity.class);
				bundle.putString("absolutePath", data.getBookName());
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", data.getOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (suffix.equals(".chm")) {
				Intent intent = new Intent(activity, TextViewerActivity.class);
				bundle.putString("absolutePath", data.getBookName());
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", data.getOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (suffix.endsWith(".umd")) {
				UMDLoading umdLoading = new UMDLoading(data.getBookName());
				// The UMD viewer opens only when loading() returns 1; any other result does
				// nothing and shows no message.
				if (umdLoading.loading() == 1) {
					Intent intent = new Intent(activity,
							TextViewerActivity.class);
					bundle.putString("chapterName", data.getChapterName());
					bundle.putString("absolutePath", data.getBookName());
					bundle.putLong("location", data.getMarkExcursion());
					bundle.putInt("sectOffset", data.getSectOffset());
					bundle.putInt("actualOffset", data.getOffset());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			} else if (suffix.equals(".ndb")) {
				NDBUtil ndbUtil = NDBUtil.getInstance(data.getBookName());
				// A null or unavailable NDBUtil produces the can-not-open toast instead of a
				// viewer.
				if (ndbUtil != null && ndbUtil.isAvailable()) {
					// NDB type 1 opens in the text viewer with from set to chapterlist. Request
					// code 1100 is used only when the host is NdbType1Activity, so that host gets
					// a result back. Other NDB types go to MagazineDispatchActivity with only
					// location and sectOffset.
					if (ndbUtil.getNDBType() == 1) {
						Intent intent = new Intent(activity,
								TextViewerActivity.class);
						intent.putExtra("absolutePath", data.getBookName());
						intent.putExtra("location", data.getMarkExcursion());
						intent.putExtra("sectOffset", data.getSectOffset());
						intent.putExtra("actualOffset", data.getOffset());
						intent.putExtra("from", "chapterlist");
						if(activity instanceof NdbType1Activity) {
							activity.startActivityForResult(intent, 1100);
						}else{
							activity.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(activity,
								MagazineDispatchActivity.class);
						intent.putExtra("absolutePath", data.getBookName());
						intent.putExtra("location", data.getMarkExcursion());
						intent.putExtra("sectOffset",data.getSectOffset());
						activity.startActivity(intent);
					}
				} else {
					ToastHelper.shortToastText(R.string.can_not_open_ndb);
				}
			} else if(suffix.endsWith(".epub")){
				// EPUB, like HTML, is opened by chapter index plus offsets.
				Intent intent = new Intent(activity, TextViewerActivity.class);
				bundle.putString("absolutePath", data.getBookName());
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", data.getOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		} else {
			// Reached only when the bookmarked path no longer exists on disk.
			ToastHelper.shortToastText(R.string.common_message_fileNotExist);
		}
	}


	/**
	 * 显示操作对话框
	 * @param opCode
	 * @param data
	 */
	protected final void showDialog(int opCode, final BookMarkData data){
		// A null record opens no dialog, so neither hook can receive null from here.
		if(null == data){
			return;
		}
		switch(opCode){
		case KEY_CODE_DELETE:
			//删除一条记录
			final DialogUtil deleteDialog = new DialogUtil(activity, 0,  R.string.bookMark_message_isDelTheBookMark,
					R.string.changdu_cancel, R.string.common_btn_confirm);
			// Button 1 is cancel and only dismisses. Button 2 confirms, dismissing before calling
			// deleteOneRecord, which has an empty body in this class.
			deleteDialog.show();
			deleteDialog.setClicklistener(new DialogUtil.ClickListenerInterface() {
				@Override
				public void doButton1() {
					deleteDialog.dismiss();
				}

				@Override
				public void doButton2() {
					deleteDialog.dismiss();
					deleteOneRecord(data);
				}
			});
			// Tapping outside the dialog dismisses it without deleting anything.
			deleteDialog.setCanceledOnTouchOutside(true);
			break;
		case KEY_CODE_CLEAR:
			//清空历史
			final DialogUtil clearDialog = new DialogUtil(activity, 0,  R.string.bookMark_message_isDelAllBookMark,
					R.string.changdu_cancel, R.string.common_btn_confirm);
			// Same layout as the delete dialog. The confirm button passes the current record to
			// deleteAllRecord, even though the message asks about clearing all bookmarks.
			clearDialog.show();
			clearDialog.setClicklistener(new DialogUtil.ClickListenerInterface() {
				@Override
				public void doButton1() {
					clearDialog.dismiss();
				}

				@Override
				public void doButton2() {
					clearDialog.dismiss();
					deleteAllRecord(data);
				}
			});
			clearDialog.setCanceledOnTouchOutside(true);
			break;
		case KEY_CODE_CHOICE:
			// A choice list built from the history_operation_2 array; each pick dismisses the list
			// before acting.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.new_dialog, true);
			builder.setItems(R.array.history_operation_2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The position is shifted by one before matching the opcodes. Position
							// 0 becomes 1 (KEY_CODE_CLEAR) and opens the delete-one confirmation.
							// Position 1 becomes 2 (KEY_CODE_CHOICE) and opens the clear-all
							// confirmation.
							switch (which+1) {
								case KEY_CODE_DELETE:
									onListItemClick(data);
									break;
								case KEY_CODE_CLEAR:
									showDialog(KEY_CODE_DELETE, data);
									break;
								case KEY_CODE_CHOICE:
									showDialog(KEY_CODE_CLEAR, data);
									break;
							}
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 获取主界面浏览记录列表
	 */
	protected final  ArrayList<BookMarkData> loadMainBookMarkData() {
		// Stays null unless one of the two queries returns rows, so callers must handle a null
		// result.
		ArrayList<BookMarkData> data = null;
		Cursor c = null;
		try {
			BookMarkDB recordDB = DataBaseManager.getBookMarkDB();
			// Reads the path-grouped rows first. Columns 0 to 6 map to name, record count, time,
			// chapter name, chapter URL, last-read time and chapter index.
			c = recordDB.selectAllDataRowsGroupByPath();
			int count;

			if (c != null && c.getCount()> 0) {
				count = c.getCount();
				// Walks from the last row back to the first. Collections.sort is stable, so
				// records with equal or missing read times keep this reversed order after
				// sortListByTime.
				c.moveToLast();
				BookMarkData bmd;
				data = new ArrayList<BookMarkData>();
				for (int i = 0; i < count; i++) {
					bmd = new BookMarkData();
					bmd.setBookName(c.getString(0));
					bmd.setBookRecordCount(c.getInt(1));
					bmd.setTime(c.getLong(2));
					bmd.setChapterName(c.getString(3));
					bmd.setChapterURL(c.getString(4));
					bmd.setLastReadTime(c.getString(5));
					bmd.setChapterIndex(c.getInt(6));
					data.add(bmd);
					c.moveToPrevious();
				}
			}

			// The first cursor has to be closed here, because c is reassigned next and the finally
			// block only sees the second cursor.
			if ((c != null) && !c.isClosed()) {
				c.close();
			}

			// Book-id-grouped rows use the same first seven columns plus the book id in column 7,
			// and are appended to the same list.
			c = recordDB.selectAllDataRowsGroupByBookId();

			if (c !=null  && c.getCount() > 0) {
				count = c.getCount();
				c.moveToLast();
				BookMarkData bmd;
				if (data == null) {
					data = new ArrayList<BookMarkData>();
				}
				for (int i = 0; i < count; i++) {
					bmd = new BookMarkData();
					bmd.setBookName(c.getString(0));
					bmd.setBookRecordCount(c.getInt(1));
					bmd.setTime(c.getLong(2));
					bmd.setChapterName(c.getString(3));
					bmd.setChapterURL(c.getString(4));
					bmd.setLastReadTime(c.getString(5));
					bmd.setChapterIndex(c.getInt(6));
					bmd.setBookID(c.getString(7));
					data.add(bmd);
					c.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
		sortListByTime(data);
		return data;
	}

	/**
	 * 获取书的浏览记录
	 * @param fileName
	 * @param bookId
	 */
	protected final  ArrayList<BookMarkData> loadBookMarkData(String fileName,
			String bookId) {
		ArrayList<BookMarkData> data = null;
		Cursor c = null;
		try {
			BookMarkDB recordDB = DataBaseManager.getBookMarkDB();
			// Per-book rows use a different column layout: 0 path, 1 summary, 2 mark excursion, 3
			// section offset, 4 time, 6 percent, 7 chapter name, 8 chapter index, 10 book id, 11
			// last-read time, 12 chapter URL, 13 offset.
			c = recordDB.selectRowsByFileName(fileName);
			int count;

			if (c != null) {
				if (c.getCount() > 0) {
					count = c.getCount();
					c.moveToLast();
					BookMarkData bmd;
					data = new ArrayList<BookMarkData>();
					for (int i = 0; i < count; i++) {
						bmd = new BookMarkData();
						// The stored path goes through StorageUtils.getAbsolutePath, and the raw
						// stored string is kept when that returns null.
						String bookPath = StorageUtils.getAbsolutePath(c
								.getString(0));
						if (bookPath == null) {
							bookPath = c.getString(0);
						}
						bmd.setBookName(bookPath);
						bmd.setBookID(c.getString(10));
						bmd.setPercentum(c.getInt(6));
						bmd.setTime(c.getLong(4));
						bmd.setMarkExcursion(c.getLong(2));
						bmd.setSummary(c.getString(1));
						bmd.setSectOffset(c.getInt(3));
						bmd.setChapterName(c.getString(7));
						bmd.setChapterIndex(c.getInt(8));
						bmd.setChapterURL(c.getString(12));
						bmd.setLastReadTime(c.getString(11));
						bmd.setOffset(c.getInt(13));
						c.moveToPrevious();
						data.add(bmd);
					}
				}
			}

			// Closed before reuse for the same reason as in loadMainBookMarkData.
			if ((c != null) && !c.isClosed()) {
				c.close();
			}

			// Rows matched by book id are appended after the file-name rows, then both are sorted
			// together.
			c = recordDB.selectRowsByBookId(bookId);
			if (c != null && c.getCount() > 0) {
				count = c.getCount();
				c.moveToLast();

				if (data == null) {
					data = new ArrayList<BookMarkData>();
				}
				for (int i = 0; i < count; i++) {
					BookMarkData bmd = new BookMarkData();
					String bookPath = StorageUtils.getAbsolutePath(c
							.getString(0));
					if (bookPath == null) {
						bookPath = c.getString(0);
					}
					bmd.setBookName(bookPath);
					bmd.setBookID(c.getString(10));
					bmd.setPercentum(c.getInt(6));
					bmd.setTime(c.getLong(4));
					bmd.setMarkExcursion(c.getLong(2));
					bmd.setSummary(c.getString(1));
					bmd.setSectOffset(c.getInt(3));
					bmd.setChapterName(c.getString(7));
					bmd.setChapterIndex(c.getInt(8));
					bmd.setChapterURL(c.getString(12));
					bmd.setLastReadTime(c.getString(11));
					bmd.setOffset(c.getInt(13));
					data.add(bmd);
					c.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
		sortListByTime(data);
		return data;
	}

	/**
	 * 获取书的浏览记录
	 */
	protected final ArrayList<BookMarkData> loadBookMarkData(String fileName,
			String chapterName, String bookId, int chapterIndex, String chapterURL) {
		ArrayList<BookMarkData> data = null;
		Cursor c = null;
		try {
			BookMarkDB recordDB = DataBaseManager.getBookMarkDB();
			// Issues one query keyed by file name, chapter name and book id, and maps the same
			// columns as the two-argument overload.
			c = recordDB.getBookMarks(fileName, chapterName, bookId);

			if (c != null) {
				if (c.getCount() > 0) {
					int count = c.getCount();
					c.moveToLast();
					data = new ArrayList<BookMarkData>();
					for (int i = 0; i < count; i++) {
						BookMarkData bmd = new BookMarkData();
						String bookPath = StorageUtils.getAbsolutePath(c
								.getString(0));
						if (bookPath == null) {
							bookPath = c.getString(0);
						}
						bmd.setBookName(bookPath);
						bmd.setBookID(c.getString(10));
						bmd.setPercentum(c.getInt(6));
						bmd.setTime(c.getLong(4));
						bmd.setMarkExcursion(c.getLong(2));
						bmd.setSummary(c.getString(1));
						bmd.setSectOffset(c.getInt(3));
						bmd.setChapterName(c.getString(7));
						bmd.setChapterIndex(c.getInt(8));
						bmd.setChapterURL(c.getString(12));
						bmd.setLastReadTime(c.getString(11));
						bmd.setOffset(c.getInt(13));
						c.moveToPrevious();
						data.add(bmd);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
		sortListByTime(data);
		return data;
	}


	/**
	 * 获取网络书库本地网页数据的浏览记录
	 */
	protected final ArrayList<BookMarkData> loadWebDbBookMarkData(String chapterName) {
		ArrayList<BookMarkData> data = null;
		Cursor c = null;
		
		try {
			BookMarkDB recordDB = DataBaseManager.getBookMarkDB();
			// Looks up web-library rows by chapter name alone, with the same column mapping as the
			// per-book loaders.
			c = recordDB.getWebDbBookMarks(chapterName);
			int count;
			if (c != null && c.getCount() > 0) {
				count = c.getCount();
				c.moveToLast();
				data = new ArrayList<BookMarkData>();
				for (int i = 0; i < count; i++) {
					BookMarkData bmd = new BookMarkData();
					String bookPath = StorageUtils.getAbsolutePath(c.getString(0));
					if (bookPath == null) {
						bookPath = c.getString(0);
					}
					bmd.setBookName(bookPath);
					bmd.setBookID(c.getString(10));
					bmd.setPercentum(c.getInt(6));
					bmd.setTime(c.getLong(4));
					bmd.setMarkExcursion(c.getLong(2));
					bmd.setSummary(c.getString(1));
					bmd.setSectOffset(c.getInt(3));
					bmd.setChapterName(c.getString(7));
					bmd.setChapterIndex(c.getInt(8));
					bmd.setChapterURL(c.getString(12));
					bmd.setLastReadTime(c.getString(11));
					bmd.setOffset(c.getInt(13));
					c.moveToPrevious();
					data.add(bmd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((c != null) && !c.isClosed()) {
				c.close();
			}
		}
		
		sortListByTime(data);
		return data;
	}
	

	/**
	 * 根据上次阅读时间对浏览器记录排序
	 * @param data
	 */
	protected final void sortListByTime(ArrayList<BookMarkData> data) {
		// Sorts in place. A null or empty list is left as it is, which lets the loaders pass their
		// possibly-null result straight in.
		if (data == null || data.isEmpty()) {
			return;
		}
		
		Comparator<BookMarkData> comparator = new Comparator<BookMarkData>() {
			@Override
			public int compare(BookMarkData mark1, BookMarkData mark2) {
				String t1 = mark1.getLastReadTime();
				String t2 = mark2.getLastReadTime();

				// Records without a read time sort after those with one, and two missing times
				// compare equal.
				if (t1 == null && t2 != null) {
					return 1;
				} else if (t1 != null && t2 == null) {
					return -1;
				} else if (t1 == null && t2 == null) {
					return 0;
				}

				// Both strings are parsed with the pattern yyyy-MM-dd HH:mm:ss. A string that
				// fails to parse leaves its Calendar at the current time from
				// Calendar.getInstance(), so that record sorts as if it had just been read.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				try {
					c1.setTime(format.parse(t1));
					c2.setTime(format.parse(t2));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Negating compareTo gives descending order. For example, 10:00 compared with
				// 12:00 on the same day gives a negative value, which becomes positive, so the
				// 12:00 record comes first.
				return c1.compareTo(c2) * -1;
			}
		};
		
		if (null != data) {
			Collections.sort(data, comparator);
		}
    }
}
