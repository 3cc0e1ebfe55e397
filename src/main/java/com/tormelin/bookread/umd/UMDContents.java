package com.tormelin.bookread.umd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.IconifiedText;
import com.tormelin.browser.iconifiedText.IconifiedTextListAdapter;
import com.tormelin.changdulib.parser.umd.ChapterCollection;
import com.tormelin.changdulib.parser.umd.UMDFile;
import com.tormelin.changdulib.parser.umd.UMDLoading;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.HistoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter list of a UMD text book. Its chapter starts are offsets in the unpacked text file,
 * which begins with a 2-byte byte order mark (so the first chapter starts at 0, the head).
 */
public class UMDContents extends ContentActivity {

	public static final int PRE_CHAPTER = 1;
	public static final int NEXT_CHAPTER = 2;

	/** Kept after the list closes, for the static turnPage and getChapterName. */
	private static String filePath;
	private static ChapterCollection chapters;
	private static int[] chaptersOff;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.text_chapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notifyActivity();
	}

	@Override
	protected void notifyActivity() {
		super.notifyActivity();
		String path = getIntent().getStringExtra("absolutePath");
		if (!load(path)) {
			finish();
			return;
		}
		if ("FileBrowser".equals(getIntent().getStringExtra("from"))) {
			// from the file browser the book opens at its saved place
			long location = 0L;
			int sectOffset = 0;
			int actualOffset = 0;
			HistoryData history = DataBaseManager.getHistoryDB().getHistory(path);
			if (history != null) {
				location = history.getMarkExcursion();
				sectOffset = history.getSectOffset();
				actualOffset = history.getOffset();
			}
			read(location, sectOffset, actualOffset);
			finish();
			return;
		}
		List<IconifiedText> items = new ArrayList<IconifiedText>();
		for (int i = 0; i < chapters.size(); i++) {
			items.add(new IconifiedText(chapters.get(i).getTitle(), null));
		}
		if (items.isEmpty()) {
			items.add(new IconifiedText(getString(R.string.no_chapter), null));
		}
		IconifiedTextListAdapter adapter = new IconifiedTextListAdapter(this);
		adapter.setListItems(items);
		listView.setAdapter(adapter);
		int focus = getFocusItem(getIntent().getLongExtra("totalOffset", 0L), getIntent().getIntExtra("offset", 0));
		if (focus >= 0) {
			adapter.setHighLight(focus);
			listView.setSelection(focus);
		}
		layout_floor.setVisibility(View.GONE);
		skipContentToTab(CONTENT_TAB_HAS);
		skipToTab(TAB_CONTENT);
	}

	/** Loads the book's chapter table once per file; false when it can't be read. */
	private static boolean load(String path) {
		if (path == null) {
			return false;
		}
		UMDFile umdFile = UMDLoading.getLoadedFile(path);
		if (umdFile == null) {
			if (new UMDLoading(path).loading() != 1) {
				return false;
			}
			umdFile = UMDLoading.getLoadedFile(path);
		}
		int count = Math.min(umdFile.getChapters().size(), umdFile.chapOff.length);
		int[] off = new int[count];
		for (int i = 0; i < count; i++) {
			off[i] = i == 0 ? 0 : umdFile.chapOff[i] + 2;
		}
		chaptersOff = off;
		chapters = umdFile.getChapters();
		filePath = path;
		return true;
	}

	private void read(long location, int sectOffset, int actualOffset) {
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtra("absolutePath", filePath);
		intent.putExtra("location", location);
		intent.putExtra("sectOffset", sectOffset);
		intent.putExtra("actualOffset", actualOffset);
		intent.putExtra("from", getIntent().getStringExtra("from") != null ? "FileBrowser" : "chapterlist");
		startActivity(intent);
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		super.itemClick(parent, view, position, id);
		if (chaptersOff == null || position < 0 || position >= chaptersOff.length) {
			return;
		}
		read(chaptersOff[position], 0, 0);
		finish();
	}

	@Override
	protected void btnBack() {
		super.btnBack();
		finish();
	}

	/** Index of the chapter that holds offset; -1 before the first one or with no table. */
	private static int getFocusItem(long offset, int sectOffset) {
		if (chaptersOff == null) {
			return -1;
		}
		offset += sectOffset;
		for (int i = 0; i < chaptersOff.length; i++) {
			if (offset < chaptersOff[i]) {
				return i - 1;
			}
		}
		return chaptersOff.length - 1;
	}

	/**
	 * Start offset of the chapter before (PRE_CHAPTER) or after (NEXT_CHAPTER) the one holding
	 * offset; -1 at either end or with no table.
	 */
	public static int turnPage(long offset, int action) {
		int index = getFocusItem(offset, 0);
		if (index == -1) {
			return -1;
		}
		if (action == PRE_CHAPTER && index > 0) {
			return chaptersOff[index - 1];
		}
		if (action == NEXT_CHAPTER && index < chaptersOff.length - 1) {
			return chaptersOff[index + 1];
		}
		return -1;
	}

	/** Title of the chapter that holds offset; "" when there is none. */
	public static String getChapterName(long offset) {
		int index = getFocusItem(offset, 0);
		if (index < 0 || chapters == null || index >= chapters.size()) {
			return "";
		}
		return chapters.get(index).getTitle();
	}
}
