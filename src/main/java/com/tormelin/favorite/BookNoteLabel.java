/*
 * Shows the book notes stored in the history database as a list label inside a host activity, and
 * lets the user open, edit or delete them. The bundle given to onCreate or putExtras decides what
 * notifyLabel loads: notes by an id string, by book name, id and URL, or by web-book id. Each
 * reload rebuilds the list, hands it to one shared BookNoteAdapter and switches between the empty
 * layout and the list layout. A tap either opens the note's book at its saved position through
 * openBookNote and browseTo, or opens an edit dialog. A long press offers delete or clear, and
 * menu items 996 to 999 drive edit view and bulk deletes; every database change is followed by
 * notifyLabel.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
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
import com.tormelin.common.DayNight;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.db.DBtools;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.favorite.ndview.BookNoteAdapter;
import com.tormelin.util.HistoryUtil;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookNoteLabel extends NdDataLabel{
	
	/**
	 * Steps passed to skipTo: STEP_NONE shows the "no notes" layout and STEP_HAS shows the list
	 * layout.
	 */
	private static final int STEP_NONE = 0X01;
	private static final int STEP_HAS = 0X02;
	
	/**
	 * Bundle keys read by notifyLabel and deleteAllRecord; when the type key is absent, TYPE_IDS
	 * is used.
	 */
	public static final String KEY_CODE_TYPE = "type";
	public static final String KEY_CODE_EDITMODE = "editMode";
	
	/**
	 * TYPE_IDS loads notes from an "ids" string; TYPE_OTHERS loads them by book name, book id and
	 * URL, and is the only type deleteAllRecord acts on.
	 */
	public static final int TYPE_IDS = 0X00;
	public static final int TYPE_OTHERS = 0X01;	
	
	/**
	 * Keys for showDialog; each selects one confirmation, menu or edit dialog.
	 */
	protected static final int KEY_CODE_DELETE = 0X00;
	protected static final int KEY_CODE_CLEAR = 0X01;
	protected static final int KEY_CODE_CHOICE = 0X02;
	protected static final int KEY_CODE_EDIT = 0X03;
	protected static final int KEY_CODE_ALL = 0X04;
	
	/**
	 * Argument bundle for the label; when null, notifyLabel shows the empty layout and loads
	 * nothing.
	 */
	private Bundle data;
	
	/**
	 * Rebuilt by every notifyLabel; it is null when the query finds no rows or throws, and
	 * deleteSelected reads the selection flags from it.
	 */
	private ArrayList<BookNoteData> list;
	private BookNoteAdapter adapter;
	
	private View layout_none;
	private View layout_has;
	private TextView rightView;
	private ImageView image;
	private TextView text;
	private TextView detail;
	private ListView listView;
	
	/**
	 * Read from the bundle on each reload; when true, tapping a row edits its text instead of
	 * opening the book.
	 */
	private boolean editMode;
	
	private View view;
	/**
	 * Toggled by menu items 996 and 997 and pushed into the adapter so rows can show their edit
	 * state.
	 */
	private boolean isEditView;
	
	/**
	 * The incoming bundle is kept as the label's arguments; the layout must be inflated before
	 * initView looks up its children, and notifyLabel runs last because it needs listView.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.data = icicle;
		
		view = View.inflate(activity, R.layout.changdu_label_nddata, null);
		
		initData();
		initView();
		
		notifyLabel();
	}

	private void initData() {
		isEditView = false;
		editMode = false;
	}

	/**
	 * Finds the widgets, hides the activity's right-hand button and starts with the empty layout
	 * visible until notifyLabel decides which layout to show.
	 */
	private void initView() {
		rightView = (TextView) activity.findViewById(R.id.right_view);
		rightView.setBackgroundResource(R.drawable.changdu_shelf_menu_selector);
		rightView.setText("");
		rightView.setVisibility(View.GONE);
		
		layout_none = view.findViewById(R.id.layout_none);
		layout_none.setVisibility(View.VISIBLE);
		image = (ImageView) view.findViewById(R.id.image);
		text = (TextView) view.findViewById(R.id.text);
		text.setText(R.string.booknote_none);
		detail = (TextView) view.findViewById(R.id.detail);
		detail.setText(R.string.booknote_detail);
		detail.setVisibility(View.VISIBLE);
		
		layout_has = view.findViewById(R.id.layout_has);
		layout_has.setVisibility(View.GONE);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		// to prevent lists' cache and deselect flash.
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundResource(R.color.transparent);
		listView.setSelector(activity.getResources()
				.getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(activity.getResources().getColor(
				R.color.transparent));

		listView.setFadingEdgeLength(0);// 屏蔽边缘渐变
		listView
				.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		
		// Only a ContentActivity not opened from the book store follows the day/night resources;
		// every other host gets the fixed day image and a transparent divider.
		if (activity instanceof ContentActivity && !(((ContentActivity) activity).isFromBookStore)) {
			view.setBackgroundResource(DayNight.getResource("color", "content_background", isDayMode));
			image.setImageResource(DayNight.getResource("drawable", "booknote_none", isDayMode));
			listView.setDivider(DayNight.getDrawable("changdu_blank",
					R.drawable.changdu_blank, isDayMode));
			
			text.setTextColor(activity.getResources().getColor(R.color.changdu_dn_night_content_title_color_unsel));
			detail.setTextColor(activity.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));
		} else {
			image.setImageResource(R.drawable.changdu_dn_day_bookmark_none);
			listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		}
		listView.setDividerHeight(1);
	}
	
	/**
	 * The row's tag carries the note; rows whose tag is not a BookNoteData are ignored.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			Object obj = view.getTag();
			if (obj!=null&&obj instanceof BookNoteData) {
				BookNoteData data = (BookNoteData)obj;
				
				if(editMode) {
					showDialog(KEY_CODE_EDIT, data);
				} else {
					openBookNote(data);
				}
			}
		}
	};
	
	/**
	 * Returns true even when the tag is not a note, so the long press is always consumed and no
	 * click follows it.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Object obj = view.getTag();
			if(obj!=null&&obj instanceof BookNoteData) {
				BookNoteData data = (BookNoteData) obj;
				showDialog(KEY_CODE_ALL, data);
			}
			return true;
		}
	};
	
	/**
	 * Opens a note's book. In a text_chapter host, a .txt book is handed back to the caller with
	 * result code 45 and the host finishes. Otherwise any text_view activity on the stack is
	 * finished (unless the host is ROChapterActivity), browseTo opens the book, and the host
	 * finishes unless its type is ndbtype1, ro_chapter or ndbtype1_online.
	 */
	private void openBookNote(BookNoteData data) {
		if(data!=null){
			if (((BaseActivity)activity).getActivityType().equals(BaseActivity.ActivityType.text_chapter)){
				
				// The shelf flag is cleared by name plus book id when an id exists, and by name
				// alone otherwise.
				String bookID = data.getBookID();
				if(!TextUtils.isEmpty(bookID))
					BookShelfItemHelper.clearBookShelfItemFlagByBookId(data.getBookName(), bookID);
				else
					BookShelfItemHelper.clearBookShelfItemFlag(data.getBookName());
				
				Bundle bundle = new Bundle();

				String path = data.getBookName();
				// Math.max guards the missing-dot case: "/sd/a.TXT" gives ".txt", while
				// "/sd/readme" has lastIndexOf -1, so the whole path is compared and matches no
				// extension.
				if(path.substring(Math.max(0, path.lastIndexOf('.'))).toLowerCase().equals(".txt")){
					Intent intent = new Intent(activity,TextViewerActivity.class);


					String extra = data.getBookName(); 
					String url = data.getChapterURL();
					// A chapter URL with the "db_web_book_" prefix marks an online novel; the rest
					// of the URL becomes web_book_name, so "db_web_book_Foo" gives "Foo".
					if (!TextUtils.isEmpty(url) && url.startsWith("db_web_book_")) {//处理在线小说
						bundle.putString("chapterName", data.getChapterName());
						bundle.putInt("web_chapter_index", data.getChapterIndex());
						bundle.putString("web_book_id", data.getBookID());
						bundle.putString("web_book_name", url.replace("db_web_book_", ""));
						bundle.putString("web_book_siteid", data.getSiteID());
					}

					bundle.putString("absolutePath", extra);
					bundle.putLong("location", data.getMarkExcursion());
					bundle.putInt("sectOffset", data.getSectOffset());
					bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
					intent.putExtras(bundle);

					//停止readchapterService去加载章节
					ChapterDownloadUtil.recycle();

					// The intent goes back to the caller as a result instead of being started
					// here.
					activity.setResult(45, intent);
					activity.finish();

					return;
				}
			}

			if(!(activity instanceof ROChapterActivity))
			{
				// Looks for an activity of type text_view, so the previous reader is closed before
				// the new one opens.
				BaseActivity mActivity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {

					@Override
					public boolean accept(BaseActivity activity) {
						if(BaseActivity.ActivityType.text_view.equals(activity.getActivityType()))
							return true;
						else
							return false;
					}
				});

				if(mActivity!=null)
				{
					mActivity.finish();
				}
			}

			browseTo(data);
			if(activity!=null&&
				!((BaseActivity)activity).getActivityType().equals(BaseActivity.ActivityType.ndbtype1)
				&&!((BaseActivity)activity).getActivityType().equals(BaseActivity.ActivityType.ro_chapter)
				&&!((BaseActivity)activity).getActivityType().equals(BaseActivity.ActivityType.ndbtype1_online)){
					activity.finish();
				
			}
		}
	}

	/**
	 * Chooses a viewer for the note. A note without the web-book prefix is checked first as an NDB
	 * container, then handed to NdActionExecutor if it has any chapter URL. All remaining notes,
	 * including web-book ones, must name an existing file and are routed by extension; an unknown
	 * extension does nothing.
	 */
	private void browseTo(BookNoteData data){
		if(data!=null){
			
			String chapterURL = data.getChapterURL();
			if (TextUtils.isEmpty(chapterURL) || !chapterURL.startsWith("db_web_book_")) {
				Clutter cl = new Clutter(data.getBookName());
				if(cl.isNDB()&&cl.getPath()!=null){
					Intent intent; 
					intent = new Intent(activity, MagazineDispatchActivity.class);
					// The Clutter's string form, not the stored name, is passed as the path.
					intent.putExtra("absolutePath", cl.toString());
					activity.startActivity(intent);
					return;
				}else if(!TextUtils.isEmpty(chapterURL)){
					//在线
					NdActionExecutor ndco = NdActionExecutor.createNdActionExecutor(activity);
					ndco.dispatch(data);
					return;
				}
				
			}

			String uriStr = data.getBookName();
			// A missing file only shows a toast; no activity is started.
			if(!new File(uriStr).exists()){
				ToastHelper.shortToastText(R.string.common_message_fileNotExist);
				return;
			}
			Bundle bundle = new Bundle();
			String extra;

			String path = data.getBookName();
			String fileType = path.substring(Math.max(0, path.lastIndexOf('.'))).toLowerCase();
			if(fileType.equals(".txt")){
				Intent intent = new Intent(activity,TextViewerActivity.class);


				if (!TextUtils.isEmpty(chapterURL) && chapterURL.startsWith("db_web_book_")) {
					bundle.putString("chapterName", data.getChapterName());
					bundle.putInt("web_chapter_index", data.getChapterIndex());
					bundle.putString("web_book_id", data.getBookID());
					bundle.putString("web_book_name", chapterURL.replace("db_web_book_", ""));
					bundle.putString("web_book_siteid", data.getSiteID());
				}

				extra = data.getBookName();
				bundle.putString("absolutePath", extra);
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
				intent.putExtras(bundle);

				//停止readchapterService去加载章节
				ChapterDownloadUtil.recycle();
				activity.startActivityForResult(intent, 0);
			}else if(fileType.equals(".zip")){
				// For a zip archive, text and HTML entries from the full entry list are collected
				// with their index as id and sorted with ZipComparator. filePosition is the sorted
				// position of the entry whose original index equals the note's chapterIndex. For
				// example, if the entries are [a.jpg, b.txt, c.txt] and chapterIndex is 2, the ids
				// are 1 and 2; with the sorted order b, c, filePosition is 1, and it stays -1 when
				// no id matches.
				CompressFile compressFile = CompressFileFactory.getCompressFileInstance(path);
				int filePosition = -1;//被选择是第几个文件
				ArrayList<String> filePathList = new ArrayList<String>();
				ArrayList<String> compressEntryIdList = new ArrayList<String>(); //条目id
				ArrayList<String> fileList = compressFile.getFileList();
				ArrayList<String> allFileList = compressFile.getAllFileList();

				//过滤
				if (fileList == null){
					return;
				}
				if (allFileList == null){
					return ;
				}
				// The short list is sorted on its own and passed as "fileList", apart from the
				// filtered list.
				Collections.sort(fileList, new ZipComparator(activity));
				ArrayList<BookLibraryIconifiedText> list = new ArrayList<BookLibraryIconifiedText>();


				for (int i = 0; i < allFileList.size(); i++) {
					String string = allFileList.get(i);
					if(Utils.checkEndsWithInStringArray(string, R.array.fileEndingHTML) || 
							Utils.checkEndsWithInStringArray(string, R.array.fileEndingText) ){
						BookLibraryIconifiedText bit = new BookLibraryIconifiedText(string);
						bit.setId(i);
						list.add(bit);
					}
				}

				Collections.sort(list, new ZipComparator(activity));
				for (int i = 0; i < list.size(); i++) {
					filePathList.add(list.get(i).getName());
					int id = list.get(i).getId();
					compressEntryIdList.add(Integer.toString(id));
					if(id==data.getChapterIndex()) filePosition = i;
				}

				path = data.getBookName();
				Intent intent = new Intent(activity,TextViewerActivity.class);

				bundle.putString("chapterName", data.getChapterName()); 
				bundle.putString("absolutePath", data.getBookName());
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", filePathList);
				bundle.putStringArrayList("fileList", fileList);
				bundle.putStringArrayList("compressEntryIdList",compressEntryIdList);
				bundle.putInt("filePosition", filePosition);
				bundle.putString("compressFileAbsolutePath", path);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}else if(fileType.equals(".rar")){

				// RAR notes are handed to HistoryUtil with empty callbacks, so no history refresh
				// or wait indicator is driven from here.
				HistoryUtil.historySwitch(activity, data , new HistoryUtil.HistorySwitchCallBack() {
					@Override
					public void updateHistory() {
					}
					@Override
					public void hideWait() {

					}
				});

			}else if(fileType.equals(".html") || fileType.equals(".htm")){
				Intent intent = new Intent(activity,TextViewerActivity.class);
				extra = data.getBookName();
				bundle.putString("absolutePath", extra);
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}else if(fileType.equals(".chm")) {
				Intent intent = new Intent(activity,TextViewerActivity.class);
				extra = data.getBookName();
				bundle.putString("absolutePath", extra);
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}else if(fileType.endsWith(".umd")){
				UMDLoading ul = new UMDLoading(data.getBookName());
				// Only a loading result of 1 opens the viewer; any other value returns silently.
				int error = ul.loading();
				if(error==1){
					Intent intent = new Intent(activity,TextViewerActivity.class);
					bundle.putString("chapterName", data.getChapterName());
					bundle.putString("absolutePath", data.getBookName());
					bundle.putLong("location", data.getMarkExcursion());
					bundle.putInt("sectOffset", data.getSectOffset());
					bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
					intent.putExtras(bundle);
					activity.startActivity(intent);		
				}
			}else if(fileType.equals(".ndb")){
				// An NDB file that cannot be read shows a toast. Type 1 opens the text viewer,
				// with request code 1100 when the host is NdbType1Activity. Every other type goes
				// to MagazineDispatchActivity.
				NDBUtil ndb = NDBUtil.getInstance(data.getBookName());
				Intent intent;
				if(ndb == null || !ndb.isAvailable()){
					ToastHelper.shortToastText(R.string.can_not_open_ndb);
				}else if(ndb.getNDBType() == 1){
					intent = new Intent(activity, TextViewerActivity.class);
					intent.putExtra("absolutePath", data.getBookName());
					intent.putExtra("location", data.getMarkExcursion());
					intent.putExtra("sectOffset", data.getSectOffset());
					intent.putExtra("actualOffset", (int)data.getNoteBeginLocation());
					intent.putExtra("from", "chapterlist");
					if(activity instanceof NdbType1Activity)
						activity.startActivityForResult(intent, 1100);
					else
						activity.startActivity(intent);
				}else{
					intent = new Intent(activity, MagazineDispatchActivity.class);
					intent.putExtra("absolutePath", data.getBookName());
					intent.putExtra("location", data.getMarkExcursion());
					intent.putExtra("sectOffset", data.getSectOffset());
					intent.putExtra("actualOffset", (int)data.getNoteBeginLocation());
					activity.startActivity(intent);
				}
			}else if(fileType.endsWith(".epub")){
				Intent intent = new Intent(activity,TextViewerActivity.class);
				extra = data.getBookName();
				bundle.putString("absolutePath", extra);
				bundle.putLong("location", data.getMarkExcursion());
				bundle.putInt("sectOffset", data.getSectOffset());
				bundle.putInt("chapterIndex", data.getChapterIndex());
				bundle.putInt("actualOffset", (int)data.getNoteBeginLocation());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}				
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Item 996 leaves edit view and reloads from the database; 997 enters edit view and only
	 * redraws; 998 deletes the selected rows; 999 asks before clearing. Any other item falls
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case 996: 
			isEditView = false;
			if(adapter!=null) adapter.setEditView(isEditView);
			notifyLabel();
			result = true;
			break;
		case 997: 
			isEditView = true;
			if(adapter!=null) {
				adapter.setEditView(isEditView);
				adapter.notifyDataSetChanged();
			}
			result = true;
			break;
		case 998: 
			result = true;
			deleteSelected(list);
			break;
		case 999: 
			result = true;
			showDialog(KEY_CODE_CLEAR, null);
			break;
		default:
			break;
		}
		
		return result || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the dialog for the given key; data is the note it acts on and may be null for
	 * KEY_CODE_CLEAR, whose action ignores it.
	 */
	public void showDialog(int key, final BookNoteData data) {
		switch (key) {
		case KEY_CODE_DELETE: 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.bookMark_message_isDelTheBookNote);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteOneRecord(data);
				}
			});
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		break;
			
		// Clearing uses the label's bundle, not the note passed in.
		case KEY_CODE_CLEAR: 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.bookMark_message_isDelAllBookNote);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteAllRecord();
				}
			});
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		break;
		
		// Items map by index to open, delete and clear; its cancel button finishes the label
		// instead of just dismissing the dialog.
		case KEY_CODE_CHOICE: 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.fileoperationtitle);
			builder.setItems(R.array.history_operation, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					switch (which) {
					case 0: //打开
						openBookNote(data);
						break;
					case 1: //删除
						showDialog(KEY_CODE_DELETE, data);
						break;
					case 2: //清空
						showDialog(KEY_CODE_CLEAR, data);
						break;
					default:
						break;
					}
				}
			});
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
			AlertDialog dlg = builder.create();
			dlg.show();
		}
		break;
		// Only a non-null note is edited. The editor shows three lines, caps input at 250
		// characters and is prefilled with the trimmed stored text. On confirm, a bean with the
		// note's id, range, color and new text is written. A database error is only printed, and
		// the list reloads either way.
		case KEY_CODE_EDIT:
		    if(data!=null) {
			final EditText et = new EditText(activity);
			et.setLines(3);
			et.setGravity(Gravity.TOP);
			et.setHint(activity.getString(R.string.hint_booknote));
			et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
			et.setText(DBtools.dbStringChecker(data.getNoteContent()).trim());
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.note_mark);
			builder.setView(et);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BookNoteBean bean = new BookNoteBean();
					bean.setId(data.getId());
					bean.setNoteBeginLocation(data.getNoteBeginLocation());
					bean.setNoteEndLocation(data.getNoteEndLocation());
					bean.setColor(data.getColor());
					bean.setNoteContent(et.getText().toString());
					try {
						DataBaseManager.getHistoryDB().updateBookNoteContent(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyLabel();
				}
			});
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		    }
		    break;
		// The index is shifted by one, so the first entry of history_operation_2 maps to delete
		// and the second to clear.
		case KEY_CODE_ALL:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.fileoperationtitle);
			builder.setItems(R.array.history_operation_2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					switch (which + 1) {
					case 0: //打开
						browseTo(data);
						break;
					case 1: //删除
						showDialog(KEY_CODE_DELETE, data);
						break;
					case 2: //清空
						showDialog(KEY_CODE_CLEAR, data);
						break;
					default:
						break;
					}
				}
			});
			builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.show();
		}
		break;
		default:
			break;
		}
	}

	/**
	 * A null note deletes nothing, but the list still reloads in finally.
	 */
	public void deleteOneRecord(BookNoteData data) {
		try {	
			HistoryDB hisDB = DataBaseManager.getHistoryDB();
			if(data!=null){
				hisDB.deleteNoteById(data.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			notifyLabel();
		}
	}
	
	/**
	 * Uses the bundle field, not a parameter. Only TYPE_OTHERS deletes, matching the same book
	 * fields notifyLabel queries; with TYPE_IDS or no bundle nothing is removed, but the list
	 * still reloads.
	 */
	public void deleteAllRecord() {
		try {	
			HistoryDB hisDB = DataBaseManager.getHistoryDB();
			if(data!=null){
				int type = data.getInt(KEY_CODE_TYPE, TYPE_IDS);
				switch (type) {
				case TYPE_OTHERS:
					String bookName = data.getString("bookName");
					String bookID = data.getString("bookID");
					String url = data.getString("url");
					int chapterIndex = data.getInt("chapterIndex", -1);
					String chapterName = data.getString("chapterName");
					hisDB.deleteBookNote(bookName, bookID, url, chapterIndex, chapterName);
					break;
				default:
					break;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			notifyLabel();
		}
	}
	
	/**
	 * Joins the ids of the selected notes with commas, so selected ids 4 and 9 give "4,9". If
	 * nothing is selected, no query runs and the list is not reloaded.
	 */
	public void deleteSelected(ArrayList<BookNoteData> list) {
		if(list==null||list.isEmpty()) return;
		int size = list.size();
		String ids = "";
		for (int i = 0; i < size; i++) {
			if(list.get(i).isSelected()) {
				if(ids.equals("")) ids = String.valueOf(list.get(i).getId());
				else ids = ids + "," + String.valueOf(list.get(i).getId());
			}
		}
		if(!TextUtils.isEmpty(ids)) {
			try {
				HistoryDB hisDB = DataBaseManager.getHistoryDB();
				hisDB.deleteNoteByIds(ids);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				notifyLabel();
			}
		}
	}

	/**
	 * Reloads the notes from the bundle. The old list is emptied in place and dropped before the
	 * query. A non-empty "webBookName" switches either type to the web-book query by "webBookId".
	 * The adapter is created once and afterwards only gets the new list, which may be null.
	 */
	@Override
	public void notifyLabel() {
		super.notifyLabel();
		
		
		if(list!=null) {
			list.clear();
			list = null;
		}
		
		if(data!=null) {
			int type = data.getInt(KEY_CODE_TYPE, TYPE_IDS);
			// Edit mode is re-read on every reload, so a changed bundle takes effect here.
			editMode = data.getBoolean(KEY_CODE_EDITMODE, false);
			
			switch (type) {
			case TYPE_IDS:{
				String webBookName = data.getString("webBookName");
				if(!TextUtils.isEmpty(webBookName)) {
					String webBookId = data.getString("webBookId");
					list = loadWebDbBookNoteDataByOthers(webBookId);
				} else {
					String ids = data.getString("ids");
					list = loadBookNoteDataById(ids);
				}
			}
				break;
			case TYPE_OTHERS: {
				String bookName = data.getString("bookName");
				String bookID = data.getString("bookID");
				String url = data.getString("url");
				// chapterIndex and chapterName are passed on, but the loader's query uses only
				// book name, book id and URL.
				int chapterIndex = data.getInt("chapterIndex", -1);
				String chapterName = data.getString("chapterName");
				String webBookName = data.getString("webBookName");
				if(!TextUtils.isEmpty(webBookName)) {
					String webBookId = data.getString("webBookId");
					list = loadWebDbBookNoteDataByOthers(webBookId);
				} else {
					list = loadBookNoteDataByOthers(bookName,bookID,url,chapterIndex,chapterName);
				}
			}
			break;
			default:
				break;
			}

			if(adapter==null) {
				adapter = new BookNoteAdapter(activity);
				//设置编辑界面回调方法
				adapter.setOnEditListener(new BookNoteAdapter.OnEditListener() {
					
					@Override
					public void onEditFinish() {
						// Reloads everything from the database after the adapter reports an edit
						// finished.
						notifyLabel();// 刷新一遍所有
					}
				});
				adapter.setDataList(list);
				if(listView!=null) listView.setAdapter(adapter);
			}
			else {
				adapter.setDataList(list);
				adapter.notifyDataSetChanged();
			}
			
			// adapter is set by this point, so the choice rests on its row count: zero rows shows
			// the empty layout.
			int step = (adapter==null||adapter.getCount()<=0)?STEP_NONE:STEP_HAS;
			skipTo(step);
		} else {
			// Without a bundle, edit mode is turned off and the empty layout is shown; the adapter
			// keeps whatever list it had.
			editMode = false;
			skipTo(STEP_NONE);
		}
	}
	
	/**
	 * Step values other than the two constants are ignored; the null checks let this run even
	 * before initView.
	 */
	private void skipTo(int step) {
		switch (step) {
		case STEP_NONE: 
			if(layout_none!=null) layout_none.setVisibility(View.VISIBLE);
			if(layout_has!=null) layout_has.setVisibility(View.GONE);
			break;
		case STEP_HAS:
			if(layout_none!=null) layout_none.setVisibility(View.GONE);
			if(layout_has!=null) layout_has.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the matching rows from last to first with moveToLast and moveToPrevious, mapping fixed
	 * column indexes into BookNoteData. Column 1 is resolved by StorageUtils.getAbsolutePath, with
	 * the raw value used when that returns null. The method returns null for no rows or an
	 * exception. The cursor is closed in finally, and sortByTime then reorders the list.
	 */
	private ArrayList<BookNoteData> loadBookNoteDataById(String ids) {
		ArrayList<BookNoteData> list = null;
		Cursor cur = null;
		try {
			HistoryDB hisDB = DataBaseManager.getHistoryDB();
			cur = hisDB.selectBookNotesByIds(ids);
			
			if(cur!=null&&cur.getCount()>0) {
				int count = cur.getCount();
				cur.moveToLast();
				list = new ArrayList<BookNoteData>();
				
				for (int i = 0; i < count; i++) {
					BookNoteData data = new BookNoteData();
					String extra = cur.getString(1);
					String newurl = StorageUtils.getAbsolutePath(extra);
					if (newurl == null) {
						newurl = cur.getString(1);
					}
					
					data.setId(cur.getInt(0));
					data.setBookID(cur.getString(12));
					data.setSiteID(cur.getString(11));
					data.setBookName(newurl);
					data.setPercentum(cur.getInt(8));
					data.setTime(cur.getLong(6));
					data.setMarkExcursion(cur.getLong(3));
					data.setSummary(cur.getString(2));
					data.setSectOffset(cur.getInt(4));
					data.setChapterName(cur.getString(9));
					data.setChapterIndex(cur.getInt(10));
					data.setLastReadTime(cur.getString(14));
					data.setNoteBeginLocation(cur.getLong(17));
					data.setNoteEndLocation(cur.getLong(18));
					data.setColor(cur.getInt(19));
					data.setNoteContent(cur.getString(20));
					data.setChapterURL(cur.getString(15));
					
					list.add(data);
					
					cur.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cur!=null&&!cur.isClosed()) cur.close();
			sortByTime(list);
		}
		return list;
	}
	
	/**
	 * Same mapping as loadBookNoteDataById, but the book name comes from the arguments. With a
	 * non-empty URL, the given name is kept, or taken from the URL when the name is empty. Without
	 * a URL, the path comes from column 1.
	 */
	private ArrayList<BookNoteData> loadBookNoteDataByOthers(String bookName, String bookID, String url, int chapterIndex, String chapterName) {
		ArrayList<BookNoteData> list = null;
		Cursor cur = null;
		try {
			HistoryDB hisDB = DataBaseManager.getHistoryDB();
			cur = hisDB.getBookNotes(bookName, bookID, url);
			
			if(cur!=null&&cur.getCount()>0) {
				int count = cur.getCount();
				cur.moveToLast();
				list = new ArrayList<BookNoteData>();
				
				for (int i = 0; i < count; i++) {
					BookNoteData data = new BookNoteData();
					String _bookName = bookName;
					if ( url != null
							&&!url.equals("")) {// 网络小说的bookName为null
						 if (TextUtils.isEmpty(bookName)) {
							_bookName = Utils.getBookNameFromUrl(url);
						}
					} else {
						String extra = cur.getString(1);
						String newurl = StorageUtils.getAbsolutePath(extra);
						if (newurl == null) {
							newurl = cur.getString(1);
						}

						_bookName = newurl;
					}
					
					data.setId(cur.getInt(0));
					data.setBookID(cur.getString(12));
					data.setSiteID(cur.getString(11));
					data.setBookName(_bookName);
					data.setPercentum(cur.getInt(8));
					data.setTime(cur.getLong(6));
					data.setMarkExcursion(cur.getLong(3));
					data.setSummary(cur.getString(2));
					data.setSectOffset(cur.getInt(4));
					data.setChapterName(cur.getString(9));
					data.setChapterIndex(cur.getInt(10));
					data.setLastReadTime(cur.getString(14));
					data.setNoteBeginLocation(cur.getLong(17));
					data.setNoteEndLocation(cur.getLong(18));
					data.setColor(cur.getInt(19));
					data.setNoteContent(cur.getString(20));
					data.setChapterURL(cur.getString(15));
					
					list.add(data);
					
					cur.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cur!=null&&!cur.isClosed()) cur.close();
			sortByTime(list);
		}
		return list;
	}

	/**
	 * Same column mapping as loadBookNoteDataById, for rows found by web-book id.
	 */
	private ArrayList<BookNoteData> loadWebDbBookNoteDataByOthers(String bookId) {
		ArrayList<BookNoteData> list = null;
		Cursor cur = null;
		try {
			HistoryDB hisDB = DataBaseManager.getHistoryDB();
			cur = hisDB.getWebDbBookNotes(bookId);

			if(cur!=null&&cur.getCount()>0) {
				int count = cur.getCount();
				cur.moveToLast();
				list = new ArrayList<BookNoteData>();

				for (int i = 0; i < count; i++) {
					BookNoteData data = new BookNoteData();
					String extra = cur.getString(1);
					String newurl = StorageUtils.getAbsolutePath(extra);
					if (newurl == null) {
						newurl = cur.getString(1);
					}

					data.setId(cur.getInt(0));
					data.setBookID(cur.getString(12));
					data.setSiteID(cur.getString(11));
					data.setBookName(newurl);
					data.setPercentum(cur.getInt(8));
					data.setTime(cur.getLong(6));
					data.setMarkExcursion(cur.getLong(3));
					data.setSummary(cur.getString(2));
					data.setSectOffset(cur.getInt(4));
					data.setChapterName(cur.getString(9));
					data.setChapterIndex(cur.getInt(10));
					data.setLastReadTime(cur.getString(14));
					data.setNoteBeginLocation(cur.getLong(17));
					data.setNoteEndLocation(cur.getLong(18));
					data.setColor(cur.getInt(19));
					data.setNoteContent(cur.getString(20));
					data.setChapterURL(cur.getString(15));

					list.add(data);

					cur.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cur!=null&&!cur.isClosed()) cur.close();
			sortByTime(list);
		}
		return list;
	}
	
	/**
	 * Sorts newest last-read time first and breaks ties by the higher id, so two notes with equal
	 * times and ids 7 and 3 put 7 first. A time that fails to parse makes the pair compare as
	 * equal. A null list is left alone.
	 */
	private void sortByTime(ArrayList<BookNoteData> list) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Comparator<BookNoteData> comparator = new Comparator<BookNoteData>() {

			@Override
			public int compare(BookNoteData note1, BookNoteData note2) {
				try {
					long firstTime = sdf.parse(note1.getLastReadTime()).getTime();
					long secondTime = sdf.parse(note2.getLastReadTime()).getTime();

					if(firstTime!=secondTime) return Long.compare(secondTime, firstTime);
					else return note2.getId()-note1.getId();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 0;
			}
		};
		if(list!=null) Collections.sort(list, comparator);
	}
		
	@Override
	public View getView() {
		return view;
	}
	
	/**
	 * The field is assigned after super.putExtras returns, so the new bundle is used from the next
	 * notifyLabel on; nothing here reloads the list.
	 */
	@Override
	public void putExtras(Bundle d) {
		super.putExtras(d);
		data = d;
	}
}
