/*
 * Shows the bookmarks of one book as a list, or an empty-state layout when there are none, inside
 * the host activity. The bundle handed to onCreate carries the book's name and id and, for the
 * content type, its chapter and URL details. notifyLabel reloads the list from that bundle and
 * switches between the two layouts through skipTo. Taps open a bookmark, long presses open a
 * dialog for it, and each database deletion is followed by a refresh. The clear menu item asks for
 * confirmation before deleting every bookmark of the book.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.common.DayNight;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.ndview.BookMarkDetailAdapter;
import com.tormelin.utils.dialog.DialogUtil;

import java.util.ArrayList;

/**
 * 详细书签列表
 */
public class BookMarkDetailLabel extends BookMarkLabel {
	/**
	 * Bundle key selecting TYPE_DEFAULT or TYPE_CONTENT; a missing key or a missing bundle gives
	 * TYPE_DEFAULT.
	 */
	public static final String KEY_CODE_TYPE = "type";
	public static final int TYPE_DEFAULT = 0;// 默认类型
	public static final int TYPE_CONTENT = 1;//内容类型
	private int type;
	/**
	 * Arguments to skipTo: STEP_NONE shows the empty layout, and STEP_HAS shows the list.
	 */
	private final static int STEP_NONE = 1;
	private final static int STEP_HAS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle received here is kept as the label's arguments and is read again on every
		// notifyLabel.
		this.data = savedInstanceState;
		type = savedInstanceState==null?TYPE_DEFAULT:savedInstanceState.getInt(KEY_CODE_TYPE, TYPE_DEFAULT);
		// The view is inflated before initView, which looks up its children. initView runs before
		// notifyLabel so that the list and both layouts exist when data arrives.
		view = View.inflate(activity, R.layout.changdu_label_nddata, null);
		initData();
		initView();
		notifyLabel();
	}

	private Bundle data;
	private View view;
	private View layout_none;
	private View layout_has;
	private ImageView image;
	private TextView text;
	private TextView detail;
	private ListView listView;
	private TextView rightView;

	private void initView() {
		rightView = (TextView) activity.findViewById(R.id.right_view);

		rightView.setBackgroundResource(R.drawable.changdu_shelf_menu_selector);
		rightView.setText("");
		rightView.setVisibility(View.GONE);

		layout_none = view.findViewById(R.id.layout_none);
		layout_none.setVisibility(View.VISIBLE);

		image = (ImageView) view.findViewById(R.id.image);
		text = (TextView) view.findViewById(R.id.text);
		text.setText(R.string.bookmark_none);

		detail = (TextView) view.findViewById(R.id.detail);
		detail.setText(R.string.bookmark_detail);
		// INVISIBLE rather than GONE keeps the detail line's space in the default type.
		detail.setVisibility(type == TYPE_CONTENT ? View.VISIBLE : View.INVISIBLE);

		layout_has = view.findViewById(R.id.layout_has);
		layout_has.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundResource(R.color.transparent);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		// Day/night resources are used only inside a ContentActivity that was not opened from the
		// book store; elsewhere fixed day resources apply.
		if (activity instanceof ContentActivity && !((ContentActivity)activity).isFromBookStore){
			view.setBackgroundResource(DayNight.getResource("color", "content_background", isDayMode));
			image.setImageResource(DayNight.getResource("drawable", "bookmark_none", isDayMode));
			listView.setDivider(DayNight.getDrawable("changdu_blank", R.drawable.changdu_blank, isDayMode));
			text.setTextColor(activity.getResources().getColor(R.color.changdu_dn_night_content_title_color_unsel));
			detail.setTextColor(activity.getResources().getColor(R.color.changdu_dn_night_content_list_item_color_second));
		} else {
			image.setImageResource(R.drawable.changdu_dn_day_bookmark_none);
			listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		}
		listView.setDividerHeight(1);
	}

	private void initData() {
	}

	private BookMarkDetailAdapter adapter;

	@Override
	public void notifyLabel() {
		super.notifyLabel();

		if (data != null) {
			ArrayList<BookMarkData> lst = null;
			switch (type) {
			case TYPE_DEFAULT:
				String bookName = data.getString(KEY_CODE_BOOKNAME);
				String bookID = data.getString(KEY_CODE_BOOKID);
				lst = loadBookMarkData(bookName, bookID);
				break;
			case TYPE_CONTENT:
				bookName = data.getString(KEY_CODE_BOOKNAME);
				bookID = data.getString(KEY_CODE_BOOKID);
				String url = data.getString(KEY_CODE_URL);
				// A missing chapter index is passed as -1.
				int chapterIndex = data.getInt(KEY_CODE_CHAPTERINDEX, -1);
				String chapterName = data.getString(KEY_CODE_CHAPTERNAME);
				String webBookName = data.getString("webBookName");
				// A non-empty webBookName switches to the web bookmark store, which is looked up
				// by webBookId alone.
				if (TextUtils.isEmpty(webBookName)) {
					lst = loadBookMarkData(bookName, bookID, url, chapterIndex, chapterName);
				}else{
					String webBookId = data.getString("webBookId");
					lst = loadWebDbBookMarkData(webBookId);
				}
				break;
			}

			// The adapter is attached to the list only when it is first created; later calls just
			// replace its data, so listView must already exist on the first call.
			if (adapter == null) {
				adapter = new BookMarkDetailAdapter(activity);
				adapter.setDataList(lst);
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			} else {
				adapter.setDataList(lst);
				adapter.notifyDataSetChanged();
			}
			// Any type other than the two constants passes a null list to the adapter. The empty
			// layout shows whenever the adapter reports no rows.
			skipTo((adapter != null && adapter.getCount() > 0) ? STEP_HAS : STEP_NONE);
		} else {
			skipTo(STEP_NONE);
		}
	}

	/**
	 * 显示书签列表,或无书签显示
	 * 
	 * @param step
	 */
	private void skipTo(int step) {
		switch (step) {
		case STEP_NONE:
			if (layout_none != null) {
				layout_none.setVisibility(View.VISIBLE);
			}

			if (layout_has != null) {
				layout_has.setVisibility(View.GONE);
			}
			break;
		case STEP_HAS:
			if (layout_none != null) {
				layout_none.setVisibility(View.GONE);
			}

			if (layout_has != null) {
				layout_has.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each row view carries its BookMarkData as the tag; rows without one are ignored.
			Object obj = view.getTag();
			if (obj != null && obj instanceof BookMarkData) {
				BookMarkData data = (BookMarkData) obj;
				onListItemClick(data);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = view.getTag();
			if (obj != null && obj instanceof BookMarkData) {
				BookMarkData data = (BookMarkData) obj;
				showDialog(2, data);
			}
			// Returning true consumes the long press, so the row's click does not also fire.
			return true;
		}

	};

	@Override
	public void onListItemClick(BookMarkData data) {
		super.onListItemClick(data);
		openBookMark(data);
	}

	@Override
	public void deleteOneRecord(BookMarkData data) {
		super.deleteOneRecord(data);
		try {
			// The bookmark is matched by book name, summary, chapter index and name, and three
			// offset values.
			BookMarkDB db = DataBaseManager.getBookMarkDB();
			if (data != null) {
				db.delectBookMark(data.getBookName(), data.getSummary(), data.getChapterIndex(), data.getChapterName(),
						data.getMarkExcursion(), data.getSectOffset(), data.getOffset());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Refreshes the list even when the delete threw.
			notifyLabel();
		}
	}

	@Override
	public void deleteAllRecord(BookMarkData data) {
		super.deleteAllRecord(data);
		try {
			BookMarkDB db = DataBaseManager.getBookMarkDB();
			if (data != null) {
				// Deletes the bookmarks matching the book's name and id.
				db.deleteBookMark(data.getBookName(),data.getBookID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			notifyLabel();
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOK = false;
		switch (item.getItemId()) {
		case NdDataLabel.MENU_CLEAR:
			// The dialog's buttons are cancel, then confirm; only the second deletes.
			DialogUtil dialogUtil = new DialogUtil(activity, 0, R.string.bookMark_message_isDelAllBookMark,
					R.string.changdu_cancel, R.string.common_btn_confirm);
			dialogUtil.show();
			dialogUtil.setClicklistener(new DialogUtil.ClickListenerInterface() {

				@Override
				public void doButton1() {
					dialogUtil.dismiss();
				}

				@Override
				public void doButton2() {
					dialogUtil.dismiss();
					// A fresh BookMarkData carries just the name and id from the label's bundle,
					// the two fields deleteAllRecord reads.
					BookMarkData data = new BookMarkData();
					data.setBookName(BookMarkDetailLabel.this.data.getString(KEY_CODE_BOOKNAME));
					data.setBookID(BookMarkDetailLabel.this.data.getString(KEY_CODE_BOOKID));
					deleteAllRecord(data);
				}
			});
			dialogUtil.setCanceledOnTouchOutside(true);
			isOK = true;
			break;

		}
		// A handled clear item returns true without consulting the superclass.
		return isOK || super.onOptionsItemSelected(item);
	}

	@Override
	public View getView() {
		return view;
	}
}
