/*
 * Shows a comic .ndb one page per screen, with a layout built in code: an image area, a hidden
 * chapter list and a bar of buttons. onCreate opens the file from the intent's data path and
 * closes with a toast when it cannot be opened or has no comic pages. It fills the directory only
 * when chapter indexes and titles both exist, then shows the start page. Every page change goes
 * through showPage, which updates state only when a layer loads.
 */
package com.tormelin.bookread.ndb;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.ndb.bean.ComicLayer;
import com.tormelin.common.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic book (.ndb of type 2, the intent's data): one page at a time from the extra
 * "sectOffset" (-1 for the first), or its directory with "showdir".
 * Plain int codes compared by value, so the three must stay distinct.
 */
public class ComicActivity extends BaseActivity {
	/**
	 * 章节阅读菜单：点击下一章
	 */
	public static final int MENU_NEXT = 2;
	/**
	 * 章节阅读菜单：点击上一章
	 */
	public static final int MENU_PREVIOUS = 1;
	/**
	 * 章节阅读菜单：不执行操作
	 */
	public static final int MENU_NONE = 0;

	private NDBUtil ndb;
	/**
	 * Zero-based index of the page on screen; the status label shows it plus one.
	 */
	private int page;
	/**
	 * Start page of each directory entry, by list position; null when the file gives no chapter
	 * indexes, and then no directory or contents button is built.
	 */
	private int[] chapterPages;
	private ImageView pageView;
	private TextView status;
	private ListView directory;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.comic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no data URI there is no path, so ndb stays null and the check below closes the
		// activity.
		ndb = getIntent().getData() == null ? null : NDBUtil.getInstance(getIntent().getData().getPath());
		if (ndb == null || !ndb.isAvailable() || ndb.getComicPageCount() == 0) {
			ToastHelper.shortToastText(R.string.can_not_open_ndb);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pageView = new ImageView(this);
		pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Width -1 (match parent), height 0 with weight 1: the image and the directory share the
		// space above the bar, and only one of them is visible at a time.
		root.addView(pageView, new LinearLayout.LayoutParams(-1, 0, 1));
		directory = new ListView(this);
		directory.setVisibility(View.GONE);
		root.addView(directory, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		root.addView(bar);
		addButton(bar, getString(R.string.prev_page), MENU_PREVIOUS);
		// The middle cell gets no click action and is kept as the label that showPage writes
		// "page/total" into.
		status = addButton(bar, "", MENU_NONE);
		addButton(bar, getString(R.string.next_page), MENU_NEXT);
		setContentView(root);

		chapterPages = ndb.getChapterIndexes();
		List<String> titles = ndb.getChapterTitles();
		if (chapterPages != null && titles != null) {
			// Only as many titles as there are chapter indexes are listed, so a clicked position
			// always indexes chapterPages; e.g. 5 titles and 4 indexes list 4 rows.
			List<String> items = new ArrayList<String>(titles.subList(0, Math.min(titles.size(), chapterPages.length)));
			directory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
			directory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showPage(chapterPages[position]);
				}
			});
			// -1 is the directory action in addButton; the button is added after the three page
			// buttons, and only when a directory exists.
			addButton(bar, getString(R.string.contents), -1);
		}
		// A missing or -1 extra becomes page 0, so the first page is shown.
		showPage(Math.max(0, getIntent().getIntExtra("sectOffset", -1)));
		// This runs after showPage because showPage hides the directory and would undo it.
		if (getIntent().getBooleanExtra(MagazineDispatchActivity.KEY_SHOWDIR, false) && chapterPages != null) {
			directory.setVisibility(View.VISIBLE);
			pageView.setVisibility(View.GONE);
		}
	}

	/** A bar button: MENU_PREVIOUS / MENU_NEXT turn the page, -1 shows the directory. */
	private TextView addButton(LinearLayout bar, String text, final int action) {
		TextView button = new TextView(this);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 24, 0, 24);
		// MENU_NONE buttons get no listener, so the status label does nothing when tapped.
		if (action != MENU_NONE) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (action == -1) {
						directory.setVisibility(View.VISIBLE);
						pageView.setVisibility(View.GONE);
					} else {
						// Moves one page from the current one; if getComicLayer returns null for
						// the new index, showPage leaves page and display unchanged.
						showPage(page + (action == MENU_NEXT ? 1 : -1));
					}
				}
			});
		}
		// Width 0 with weight 1 gives every button an equal share of the bar; height -2 wraps the
		// text.
		bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
		return button;
	}

	/**
	 * Loads the layer first and changes state only on success, so page never holds an index
	 * without a layer; on success it also switches from the directory back to the image.
	 */
	private void showPage(int index) {
		ComicLayer layer = ndb.getComicLayer(index);
		if (layer == null) {
			return;
		}
		page = index;
		pageView.setImageDrawable(layer.getDrawable());
		status.setText((page + 1) + "/" + ndb.getComicPageCount());
		directory.setVisibility(View.GONE);
		pageView.setVisibility(View.VISIBLE);
	}
}
