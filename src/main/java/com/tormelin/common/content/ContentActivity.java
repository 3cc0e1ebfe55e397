/*
 * Backs a book's table-of-contents screen with tabs for contents, bookmarks and book notes,
 * leaving the real work to subclasses through empty hooks. onCreate inflates the layout, themes it
 * once from the day/night setting, and wires shared listeners that forward list events and paging
 * buttons to overridable methods such as itemClick, pagePre, pageNext and pageJump. skipToTab and
 * skipToTab_2 swap the contents area for bookmark or note labels, which are created lazily into
 * frame and reused. Lifecycle calls, keys and the options menu go to whichever label is showing.
 * Page jumps come from text_jump's "page/total" text, through a sliding chapter picker or a
 * numeric dialog.
 */
package com.tormelin.common.content;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.SuperViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.common.DayNight;
import com.tormelin.common.Shape;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.favorite.BookMarkDetailLabel;
import com.tormelin.favorite.BookNoteLabel;
import com.tormelin.label.Label;
import com.tormelin.label.LabelFactory;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.wheel.widget.PickerView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate never picks a tab, tab style or content state, so until a subclass calls setTabStyle,
 * skipToTab or skipContentToTab only the inflated layout's defaults apply, with layout_none and
 * layout_has both gone.
 */
public class ContentActivity extends SuperViewerActivity {

	/**
	 * setTabStyle values: NONE shows tab row 2 and hides row 1 and the contents area, DEFAULT
	 * shows row 1 and the contents, STYLE_TAB_2 shows row 2 and the contents.
	 */
	protected static final int STYLE_TAB_NONE = 0;
	protected static final int STYLE_TAB_DEFAULT = 1;
	protected static final int STYLE_TAB_2 = 2;

	/**
	 * skipContentToTab values: HAS shows the list, NONE shows the empty message, SPLIT shows the
	 * empty panel with a waiting message and a progress bar reset to 0.
	 */
	protected static final int CONTENT_TAB_HAS = 0;
	protected static final int CONTENT_TAB_NONE = 1;
	protected static final int CONTENT_TAB_SPLIT = 2;

	/**
	 * Tab indices for skipToTab and skipToTab_2, also passed to onTabChangeBefore and
	 * onTabChangeAfter; skipToTab_2 acts only on the first two.
	 */
	protected static final int TAB_CONTENT = 0;
	protected static final int TAB_BOOKMARK = 1;
	protected static final int TAB_BOOKNOTE = 2;

	/**
	 * Intent extra keys; onCreate reads only the show-menu flag, which defaults to false, and
	 * nothing in this class reads the bookstore key.
	 */
	public static final String CODE_SHOW_CONTENT_MENU = "show_Content_Menu";
	public static final String CODE_IS_FROM_BOOKSTORE = "is_from_bookstore";

	/**
	 * Views of the empty panel, looked up under layout_content in initLayoutContent.
	 */
	protected View layout_content;
	protected View layout_none;
	protected ImageView image;
	protected TextView text;
	protected ProgressBar bar;
	protected TextView caption;

	/**
	 * Made visible only by skipContentToTab(CONTENT_TAB_HAS); the list's clicks, long clicks and
	 * scroll states reach itemClick, itemLongClick and scrollStateChanged.
	 */
	protected View layout_has;
	protected ListView listView;

	/**
	 * Paging bar under the list; text_jump shows "page/total" as written by updatePageInfo, and
	 * both jump paths parse that text back.
	 */
	protected View layout_floor;
	protected Button btn_page_pre;
	protected Button btn_page_next;
	protected TextView text_jump;
	protected Button btn_jump;

	/**
	 * Null until their tab is first chosen, then kept and added full-size to frame; every use
	 * checks for null because either may never be created.
	 */
	private Label label_bookmark;
	private Label label_booknote;
	/**
	 * Holds the labels' views; initLayout sets its top margin to the top bar's height so labels
	 * start below the bar.
	 */
	private FrameLayout frame;

	/**
	 * Read once in onCreate and used by every DayNight lookup, so a theme change after creation
	 * does not restyle views already built.
	 */
	public boolean isDayMode = true;
	public boolean isFromBookStore = false;
	protected boolean mIsShowContentMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsShowContentMenu = getIntent().getBooleanExtra(CODE_SHOW_CONTENT_MENU, false);
		isDayMode = SettingContent.getInstance().getDayMode();
		View root = View.inflate(this, R.layout.changdu_layout_content, null);
		root.setBackgroundResource(DayNight.getResource("color", "content_background", isDayMode));
		// With the show-menu flag set the whole screen starts INVISIBLE, and no code in this class
		// sets it back to VISIBLE.
		root.setVisibility(mIsShowContentMenu ? View.INVISIBLE : View.VISIBLE);
		setContentView(root);
		// Order matters: initView assigns frame and change_chapter_hint, which initLayout and
		// initLayoutContent dereference.
		initView();
		initLayout();
		initLayoutContent();
	}

	/**
	 * Looks up the top bar and both tab rows, sends all their clicks to onClickListener, themes
	 * them, and stores the picker views for later jumps.
	 */
	private void initView() {
		View btn_right_view = findViewById(R.id.right_view);
		View btn_common_back = findViewById(R.id.common_back);
		View btn_content_2 = findViewById(R.id.content_2);
		View btn_bookmark_2 = findViewById(R.id.bookmark_2);
		View btn_content_1 = findViewById(R.id.content_1);
		View btn_bookmark_1 = findViewById(R.id.bookmark_1);
		View btn_booknote_1 = findViewById(R.id.booknote_1);

		TextView view = (TextView) btn_right_view;
		view.setBackgroundResource(DayNight.getResource("drawable", "changdu_shelf_menu",
				R.drawable.changdu_shelf_menu_selector, isDayMode));
		view.setText("");
		view.setOnClickListener(onClickListener);
		// The right-hand menu button starts hidden and skipToTab and skipToTab_2 hide it again for
		// the contents tab; a click on it opens the options menu.
		view.setVisibility(View.GONE);

		view = (TextView) btn_common_back;
		view.setText("");
		view.setBackgroundResource(DayNight.getResource("drawable", "menu_top_back_selector",
				isDayMode));
		view.setOnClickListener(onClickListener);

		btn_content_1.setOnClickListener(onClickListener);
		btn_bookmark_1.setOnClickListener(onClickListener);
		btn_booknote_1.setOnClickListener(onClickListener);
		btn_content_2.setOnClickListener(onClickListener);
		btn_bookmark_2.setOnClickListener(onClickListener);

		frame = (FrameLayout) findViewById(R.id.frame);

		findViewById(R.id.top_frameLayout).setBackgroundResource(
				DayNight.getResource("drawable", "menu_top_bg", R.drawable.changdu_topbar_bg,
				isDayMode));
		// One selector for all five tab titles; their colour follows the selected state set by
		// updateAllSelect, updateAllSelect_2 and the skip methods.
		ColorStateList csl = DayNight.getColorStateList("uniform_tab_title_selector", isDayMode);
		((TextView) btn_content_1).setTextColor(csl);
		((TextView) btn_bookmark_1).setTextColor(csl);
		((TextView) btn_booknote_1).setTextColor(csl);
		((TextView) btn_content_2).setTextColor(csl);
		((TextView) btn_bookmark_2).setTextColor(csl);

		btn_content_1
				.setBackgroundResource(DayNight.getResource("drawable", "bg_tab_left_selector", isDayMode));
		btn_bookmark_1.setBackgroundResource(DayNight.getResource("drawable", "bg_tab_middle_selector",
				isDayMode));
		btn_booknote_1
				.setBackgroundResource(DayNight.getResource("drawable", "bg_tab_right_selector", isDayMode));
		btn_content_2
				.setBackgroundResource(DayNight.getResource("drawable", "bg_tab_left_selector", isDayMode));
		btn_bookmark_2
				.setBackgroundResource(DayNight.getResource("drawable", "bg_tab_right_selector", isDayMode));

		// Horizontal padding is 15dp converted to pixels, while the vertical 10 is passed to
		// setPadding as raw pixels.
		int vPadding = Utils.dp2px(15);
		((TextView) btn_content_1).setPadding(vPadding, 10, vPadding, 10);
		((TextView) btn_bookmark_1).setPadding(vPadding, 10, vPadding, 10);
		((TextView) btn_booknote_1).setPadding(vPadding, 10, vPadding, 10);
		((TextView) btn_content_2).setPadding(vPadding, 10, vPadding, 10);
		((TextView) btn_bookmark_2).setPadding(vPadding, 10, vPadding, 10);
		// Picker overlay views used by onJumpSelect, showDetailJump, hintDetailJump and the back
		// key.
		change_chapter_hint = (FrameLayout) findViewById(R.id.change_chapter_hint);
		picker = (PickerView) findViewById(R.id.picker);
		root = findViewById(R.id.root);
		change_chapter_rl = (RelativeLayout) findViewById(R.id.change_chapter_rl);
	}

	/**
	 * Sizes the top bar to SmartBarUtils' navigation bar height, with its top padding inside that
	 * height, then moves frame down by the same height so labels sit right under the bar.
	 */
	private void initLayout() {
		View tab = findViewById(R.id.top_frameLayout);
		int height = SmartBarUtils.getNavigationBarHeight(this);
		int v = SmartBarUtils.getNavigationBarPaddingTop(this);
		tab.setPadding(0, v, 0, 0);

		ViewGroup.LayoutParams lp = tab.getLayoutParams();
		lp.height = height;
		tab.setLayoutParams(lp);

		tab.setLayoutParams(lp);

		FrameLayout.LayoutParams lp_frame = (FrameLayout.LayoutParams) frame.getLayoutParams();
		lp_frame.topMargin = height;
		frame.setLayoutParams(lp_frame);
	}

	/**
	 * Overridable; after it runs the list, empty panel and progress bar are all hidden, so a
	 * subclass must call skipContentToTab to show either state.
	 */
	protected void initLayoutContent() {
		layout_content = findViewById(R.id.layout_content);

		// layout_none
		layout_none = layout_content.findViewById(R.id.layout_none);
		layout_none.setVisibility(View.GONE);
		image = (ImageView) layout_content.findViewById(R.id.image);
		text = (TextView) layout_content.findViewById(R.id.text);
		text.setText(R.string.content_none);
		bar = (ProgressBar) layout_content.findViewById(R.id.bar);
		// INVISIBLE keeps the bar's space in the layout; only CONTENT_TAB_SPLIT makes it visible.
		bar.setVisibility(View.INVISIBLE);
		caption = (TextView) layout_content.findViewById(R.id.caption);

		// layout_has
		layout_has = layout_content.findViewById(R.id.layout_has);
		layout_has.setVisibility(View.GONE);
		listView = (ListView) layout_content.findViewById(R.id.listView);
		// A transparent selector and cache colour hint keep rows from highlighting on touch and
		// stop a solid fill appearing behind the list while scrolling over the themed background.
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(getResources().getDrawable(R.color.transparent));

		listView.setBackgroundResource(R.color.transparent);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);
		listView.setSelector(R.color.transparent);
		// Rows are split by a 1-pixel divider taken from a day/night drawable.
		listView.setDivider(DayNight.getDrawable("changdu_blank", R.drawable.changdu_blank, isDayMode));
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnScrollListener(onScrollListener);

		// layout_floor
		layout_floor = layout_content.findViewById(R.id.layout_floor);
		btn_page_pre = (Button) layout_content.findViewById(R.id.btn_page_pre);
		// All four paging controls share onContentFloorClickListener, which chooses an action by
		// view id.
		btn_page_pre.setOnClickListener(onContentFloorClickListener);
		btn_page_next = (Button) layout_content.findViewById(R.id.btn_page_next);
		btn_page_next.setOnClickListener(onContentFloorClickListener);
		text_jump = (TextView) layout_content.findViewById(R.id.text_jump);
		text_jump.setOnClickListener(onContentFloorClickListener);
		btn_jump = (Button) layout_content.findViewById(R.id.btn_jump);
		btn_jump.setOnClickListener(onContentFloorClickListener);

		// 侧滑最外层
		change_chapter_hint.setOnClickListener(onClickListener);

		findViewById(R.id.layout_floor).setBackgroundResource(
				DayNight.getResource("drawable", "tab_bar_bg", isDayMode));
		// btn_page_pre
		btn_page_pre.setBackgroundResource(DayNight.getResource("drawable", "btn_page_selector", isDayMode));
		btn_page_next.setBackgroundResource(DayNight.getResource("drawable", "btn_page_selector", isDayMode));
		text_jump.setBackgroundResource(DayNight.getResource("drawable", "text_page_jump", isDayMode));
		btn_jump.setBackgroundResource(DayNight.getResource("drawable", "btn_page_selector", isDayMode));

		image.setImageResource(DayNight.getResource("drawable", "content_none", isDayMode));
		text.setTextColor(DayNight.getColorStateList("uniform_tab_title_selector", isDayMode));
		btn_page_pre.setTextColor(DayNight.getColorStateList("uniform_tab_title_selector", isDayMode));
		btn_page_next.setTextColor(DayNight.getColorStateList("uniform_tab_title_selector", isDayMode));
		// In day mode text_jump keeps the colour from the layout; only night mode overrides it.
		if (!isDayMode) {
			text_jump.setTextColor(DayNight.getColorStateList("uniform_tab_title_selector", false));
		}
		btn_jump.setTextColor(DayNight.getColorStateList("uniform_tab_title_selector", isDayMode));
	}

	/**
	 * Called from onResume only while the contents area is visible.
	 */
	protected void onContentResume() {
	}

	protected void scrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Paging hooks: pageNext and pagePre get the pressed button, pageJump a 1-based page number as
	 * text from the picker or the jump dialog.
	 */
	protected void pageNext(View v) {

	}

	protected void pagePre(View v) {

	}

	protected void pageJump(String page) {

	}

	/**
	 * Parses text_jump as "page/total", as written by updatePageInfo, and fills the picker with
	 * one entry per chapter. It returns false when there is no "/" after the first character, when
	 * either side fails to parse (it stays 0), or when page > total; the caller then falls back to
	 * the numeric dialog. The panel is shown only when the text parses and true is returned.
	 */
	private boolean onJumpSelect() {
		String sss = text_jump.getText().toString();
		int index = sss.indexOf("/");
		// indexOf returns -1 when there is no slash and 0 when the text starts with one; both end
		// the parse here.
		if (index <= 0)
			return false;
		String leftStr = sss.substring(0, index);
		String rightStr = sss.substring(index + 1);
		// A failed parse leaves b or c at 0, which the next check treats as invalid.
		int b = 0, c = 0;
		try {
			b = Integer.parseInt(leftStr);
			c = Integer.parseInt(rightStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: "3/12" gives b=3 and c=12, so the picker gets twelve entries with entry 3
		// selected; "13/12" is refused because c < b.
		if (b == 0 || c == 0 || c < b) {
			return false;
		} else {
			List<String> data = new ArrayList<String>();
			for (int i = 1; i <= c; i++) {
				// Entries 1 to c-1 show their chapter number, while the last entry shows a
				// separate label string in place of the number c.
				if (i < c)
					data.add(String.format(getString(R.string.chapter_select_format), i));
				else
					data.add(getString(R.string.common_label_new));
			}
			picker.setData(data);
			// Picker positions are 0-based and pages 1-based, so page b sits at position b-1.
			picker.setSelected(b - 1);
			picker.setOnSelectListener(new PickerView.onSelectListener() {

				@Override
				public void onSelect(String text, int index) {
					if (!TextUtils.isEmpty((index + "")))
						try {
							// Converts back to a 1-based page, so picking position 2 calls
							// pageJump("3").
							pageJump((index + 1) + "");
						} catch (Exception e) {
							e.printStackTrace();
						}

				}
			});
			showDetailJump();
			return true;
		}
	}

	// 章节选择器
	protected PickerView picker;
	/**
	 * Overlay holding the picker; its VISIBLE state is what isShowDetailJump reports and what the
	 * back key checks.
	 */
	protected FrameLayout change_chapter_hint;
	/**
	 * Assigned in initView from the layout's root id; this field is separate from the local root
	 * inflated in onCreate.
	 */
	protected View root;
	protected RelativeLayout change_chapter_rl;

	/**
	 * Tab row 1 clicks go to skipToTab and tab row 2 clicks to skipToTab_2; tapping the overlay
	 * closes the picker.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.right_view) {
				openOptionsMenu();
			} else if (id == R.id.common_back) {
				btnBack();
			} else if (id == R.id.content_1) {
				skipToTab(TAB_CONTENT);
			} else if (id == R.id.bookmark_1) {
				skipToTab(TAB_BOOKMARK);
			} else if (id == R.id.booknote_1) {
				skipToTab(TAB_BOOKNOTE);
			} else if (id == R.id.content_2) {
				skipToTab_2(TAB_CONTENT);
			} else if (id == R.id.bookmark_2) {
				skipToTab_2(TAB_BOOKMARK);
			} else if (id == R.id.change_chapter_hint) {
				if (isShowDetailJump()) {
					hintDetailJump();
				}
			}
		}
	};

	/**
	 * Hook for the top bar back button, separate from the hardware back key, which goes to
	 * keyBack.
	 */
	protected void btnBack() {

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemClick(parent, view, position, id);
		}
	};

	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			itemLongClick(parent, view, position, id);
			// Returning true consumes the long press so the list does not also report a normal
			// item click.
			return true;
		}
	};

	protected void itemLongClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Only scroll state changes are forwarded; per-frame onScroll calls are ignored.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	private View.OnClickListener onContentFloorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_page_pre) {
				pagePre(v);
			} else if (id == R.id.btn_page_next) {
				pageNext(v);
			} else if (id == R.id.text_jump || id == R.id.btn_jump) {
				// The picker panel is preferred; the numeric dialog opens only when text_jump
				// cannot be parsed or holds page > total.
				if (onJumpSelect())
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
				builder.setTitle(R.string.common_label_jump_title);
				LinearLayout ll = new LinearLayout(ContentActivity.this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);
				ll.setPadding(Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10),
						Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(10));
				final EditText input = new EditText(ContentActivity.this);
				input.setBackgroundResource(R.drawable.changdu_search_word);
				input.setText("");
				// Number-only keyboard and text, centred in a padded vertical layout inside the
				// dialog.
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setTextColor(getResources().getColor(R.color.common_black));
				input.setTextSize(18);
				input.setGravity(Gravity.CENTER);
				ll.addView(input);
				builder.setView(ll);
				builder.setPositiveButton(R.string.common_label_jump, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (input != null) {
							Utils.hiddenKeyboard(input);
						}
						dialog.dismiss();
						EditText edit = input;
						if (edit != null) {
							// The total is whatever follows the first "/" in text_jump, so the
							// dialog caps input by the same count the paging bar shows.
							String sss = text_jump.getText().toString();
							String rightStr = sss.substring(sss.indexOf("/") + 1);
							String leftStr = edit.getText().toString().trim();
							// Keeping at most ten digits keeps Long.valueOf from overflowing on
							// long input.
							if (leftStr.length() > 10)
								leftStr = leftStr.substring(0, 10);
							// A failed parse leaves m or n at 0.
							long m = 0, n = 0;
							try {
								m = Long.valueOf(leftStr);
								n = Long.valueOf(rightStr);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Example with "5/40": input "12" gives pageJump("12"), input "75"
							// gives pageJump("40"); the accepted branch passes the raw input text,
							// not the trimmed copy.
							if (m <= n)
								pageJump(input.getText().toString());
							else
								pageJump(rightStr);
						}
					}
				});
				builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (input != null) {
							Utils.hiddenKeyboard(input);
						}
						dialog.dismiss();
					}
				});
				builder.show();
				// Opens the soft keyboard on the field right after the dialog appears so the
				// number can be typed at once.
				Utils.showKeyboard(input, 0);
			}
		}
	};

	/**
	 * 按键返回，最基类不做任何处理
	 */
	protected boolean keyBack() {
		// false makes onKeyDown pass the back key to the parent class.
		return false;
	}

	/**
	 * Called with the target tab index before and after the views are switched, including for
	 * indices that match no case.
	 */
	protected void onTabChangeBefore(int tabindex) {
	}

	protected void onTabChangeAfter(int tabindex) {
	}

	protected void notifyActivity() {
	}

	/**
	 * Bundle given to LabelFactory only when the bookmark label is first created; later visits
	 * reuse the label and do not read it again.
	 */
	protected Bundle getBookMarkData() {
		return getIntent().getExtras();
	}

	protected Bundle getBookNoteData() {
		return getIntent().getExtras();
	}

	/**
	 * Clears selection on tab row 1, selects the chosen tab, shows its pane and hides the others.
	 * A label is built once; later visits call notifyLabel before show so it can refresh.
	 */
	protected final void skipToTab(int tabindex) {
		onTabChangeBefore(tabindex);
		{// update
			updateAllSelect();
			switch (tabindex) {
			case TAB_CONTENT:
				TextView view = (TextView) findViewById(R.id.content_1);
				if (view != null)
					view.setSelected(true);
				if (layout_content != null)
					layout_content.setVisibility(View.VISIBLE);
				if (label_bookmark != null)
					label_bookmark.hide();
				if (label_booknote != null)
					label_booknote.hide();
				((TextView) findViewById(R.id.right_view)).setVisibility(View.GONE);
				break;
			case TAB_BOOKMARK:
				view = (TextView) findViewById(R.id.bookmark_1);
				if (view != null)
					view.setSelected(true);
				if (label_bookmark == null) {
					label_bookmark = LabelFactory.createLabel(BookMarkDetailLabel.class, this, getBookMarkData());

					// The label's view is added to frame and shown only when creation returned a
					// label with a view and frame exists.
					if (label_bookmark != null && label_bookmark.getView() != null && frame != null) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						frame.addView(label_bookmark.getView(), lp);
						label_bookmark.show();
					}
				} else {
					label_bookmark.notifyLabel();
					label_bookmark.show();
				}

				// The contents area is hidden after the label is shown, so the bookmark pane takes
				// its place in the layout.
				if (layout_content != null)
					layout_content.setVisibility(View.GONE);
				if (label_booknote != null)
					label_booknote.hide();
				break;
			case TAB_BOOKNOTE:
				view = (TextView) findViewById(R.id.booknote_1);
				if (view != null)
					view.setSelected(true);
				if (label_booknote == null) {
					label_booknote = LabelFactory.createLabel(BookNoteLabel.class, this, getBookNoteData());

					if (label_booknote != null && label_booknote.getView() != null && frame != null) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						frame.addView(label_booknote.getView(), lp);
						label_booknote.show();
					}
				} else {
					label_booknote.notifyLabel();
					label_booknote.show();
				}

				if (layout_content != null)
					layout_content.setVisibility(View.GONE);
				if (label_bookmark != null)
					label_bookmark.hide();
				break;
			default:
				;
			}
		}
		onTabChangeAfter(tabindex);
	}

	/**
	 * Touches only tab row 1; updateAllSelect_2 does the same for row 2.
	 */
	private void updateAllSelect() {
		TextView view = (TextView) findViewById(R.id.content_1);
		if (view != null)
			view.setSelected(false);
		view = (TextView) findViewById(R.id.bookmark_1);
		if (view != null)
			view.setSelected(false);
		view = (TextView) findViewById(R.id.booknote_1);
		if (view != null)
			view.setSelected(false);
	}

	/**
	 * Only toggles which tab row and whether the contents area is visible; an unknown style leaves
	 * everything unchanged.
	 */
	protected final void setTabStyle(int style) {
		switch (style) {
		case STYLE_TAB_NONE:
			View layout = findViewById(R.id.layout_tab_1);
			if (layout != null)
				layout.setVisibility(View.GONE);
			layout = findViewById(R.id.layout_tab_2);
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			if (layout_content != null)
				layout_content.setVisibility(View.GONE);
			break;
		case STYLE_TAB_DEFAULT:
			layout = findViewById(R.id.layout_tab_1);
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			layout = findViewById(R.id.layout_tab_2);
			if (layout != null)
				layout.setVisibility(View.GONE);
			if (layout_content != null)
				layout_content.setVisibility(View.VISIBLE);
			break;
		case STYLE_TAB_2:
			layout = findViewById(R.id.layout_tab_1);
			if (layout != null)
				layout.setVisibility(View.GONE);
			layout = findViewById(R.id.layout_tab_2);
			if (layout != null)
				layout.setVisibility(View.VISIBLE);
			if (layout_content != null)
				layout_content.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Row 2 has only contents and bookmark tabs; for TAB_BOOKNOTE the switch does nothing, but
	 * both hooks still run, and the contents case hides only the bookmark label.
	 */
	protected final void skipToTab_2(int tabindex) {
		onTabChangeBefore(tabindex);
		{// update
			updateAllSelect_2();
			switch (tabindex) {
			case TAB_CONTENT:
				TextView view = (TextView) findViewById(R.id.content_2);
				if (view != null)
					view.setSelected(true);
				if (layout_content != null)
					layout_content.setVisibility(View.VISIBLE);
				if (label_bookmark != null)
					label_bookmark.hide();
				((TextView) findViewById(R.id.right_view)).setVisibility(View.GONE);
				break;
			case TAB_BOOKMARK:
				view = (TextView) findViewById(R.id.bookmark_2);
				if (view != null)
					view.setSelected(true);
				if (label_bookmark == null) {
					label_bookmark = LabelFactory.createLabel(BookMarkDetailLabel.class, this, getBookMarkData());

					if (label_bookmark != null && label_bookmark.getView() != null && frame != null) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						frame.addView(label_bookmark.getView(), lp);
						label_bookmark.show();
					}
				} else {
					label_bookmark.notifyLabel();
					label_bookmark.show();
				}

				if (layout_content != null)
					layout_content.setVisibility(View.GONE);
				break;
			default:
				;
			}
		}
		onTabChangeAfter(tabindex);
	}

	private void updateAllSelect_2() {
		TextView view = (TextView) findViewById(R.id.content_2);
		if (view != null)
			view.setSelected(false);
		view = (TextView) findViewById(R.id.bookmark_2);
		if (view != null)
			view.setSelected(false);
	}

	/**
	 * HAS and NONE both restore the empty text and hide the bar, so leaving SPLIT clears its
	 * waiting state; SPLIT resets progress to 0 before showing the bar.
	 */
	protected final void skipContentToTab(int tabindex) {
		switch (tabindex) {
		case CONTENT_TAB_HAS:
			if (layout_has != null)
				layout_has.setVisibility(View.VISIBLE);
			if (layout_none != null)
				layout_none.setVisibility(View.GONE);
			if (text != null)
				text.setText(R.string.content_none);
			if (bar != null)
				bar.setVisibility(View.INVISIBLE);
			break;
		case CONTENT_TAB_NONE:
			if (layout_has != null)
				layout_has.setVisibility(View.GONE);
			if (layout_none != null)
				layout_none.setVisibility(View.VISIBLE);
			if (text != null)
				text.setText(R.string.content_none);
			if (bar != null)
				bar.setVisibility(View.INVISIBLE);
			break;
		case CONTENT_TAB_SPLIT:
			if (layout_has != null)
				layout_has.setVisibility(View.GONE);
			if (layout_none != null)
				layout_none.setVisibility(View.VISIBLE);
			if (text != null)
				text.setText(R.string.label_wait_for_chapter_split);
			if (bar != null) {
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// At most one target resumes, checked in order: visible contents area, then bookmark
		// label, then note label.
		if (layout_content != null && layout_content.getVisibility() == View.VISIBLE) {
			onContentResume();
		} else if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.onResume();
		} else if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unlike onResume, each shown label is paused on its own check, so both would be paused if
		// both were showing.
		if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.onPause();
		}
		if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.onStop();
		}
		if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.onStop();
		}
	}

	@Override
	protected void onDestroy() {

		// The picker is released before super.onDestroy; labels get onDestroy only if they are
		// showing.
		if (picker != null)
			picker.ondestroy();
		super.onDestroy();

		if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.onDestroy();
		}
		if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.onDestroy();
		}

	}

	@Override
	public void finish() {
		// After the activity finishes, only the labels currently showing get finish.
		super.finish();

		if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.finish();
		}
		if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// result true consumes the key; otherwise the parent class handles it and its false result
		// is returned as not handled.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open picker panel, and only otherwise asks keyBack.
			if (isShowDetailJump()) {
				hintDetailJump();
				result = true;
			} else
				result = keyBack();
			break;
		case KeyEvent.KEYCODE_MENU:
			// ChapterIdentify subclasses let the parent handle the menu key; for others the key is
			// consumed, doing nothing, while the contents area is visible.
			if (this instanceof ChapterIdentify) {
				result = false;
			} else if (layout_content != null && layout_content.getVisibility() == View.VISIBLE)
				result = true;
			break;
		}
		if (!result) {
			if (!super.onKeyDown(keyCode, event))
				return false;// cancel key down by SuperViewer
		}
		return true;
	}

	/**
	 * 由当前显示的标签先准备菜单，否则交给父类
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time from empty; the note label is checked before the bookmark
		// label, and the parent fills the menu only when the label returns false or none is
		// showing.
		menu.clear();

		boolean flag = false;

		if (label_booknote != null && label_booknote.isShow()) {
			flag = label_booknote.onPrepareOptionsMenu(menu);
		} else if (label_bookmark != null && label_bookmark.isShow()) {
			flag = label_bookmark.onPrepareOptionsMenu(menu);
		}

		if (!flag)
			flag = super.onPrepareOptionsMenu(menu);

		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The label's result is ignored and the parent class always gets the item too.
		if (label_booknote != null && label_booknote.isShow()) {
			label_booknote.onOptionsItemSelected(item);
		} else if (label_bookmark != null && label_bookmark.isShow()) {
			label_bookmark.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Progress may be shown only while the contents area is visible.
	 */
	public boolean canShowProgress() {
		if (layout_content != null && layout_content.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * 设置页码信息
	 */
	protected void updatePageInfo(int page, int totalPage) {
		// Example: updatePageInfo(1, 5) shows "1/5", gives the previous button its first-page text
		// and the next button the normal next-page text; at page 5 the next button shows the
		// refresh text.
		text_jump.setText(page + "" + "/" + totalPage);
		if (page <= 1) {
			btn_page_pre.setText(getString(R.string.contents_last_page));
		} else
			btn_page_pre.setText(getBtnString(R.string.prev_page, totalPage));

		if (page >= totalPage) {
			btn_page_next.setText(getString(R.string.refresh));
		} else
			btn_page_next.setText(getBtnString(R.string.next_page, totalPage));
	}

	/**
	 * On a narrow screen with many pages, the previous and next labels swap for their sort-page
	 * versions; any id other than prev_page gets the next-sort text.
	 */
	protected String getBtnString(int id, int totalPage) {
		if (isNeedSort(totalPage)) {
			return (id == R.string.prev_page) ? getString(R.string.prev_sort_page) : getString(R.string.next_sort_page);
		} else {
			return getString(id);
		}
	}

	protected boolean isNeedSort(int totalPage) {
		// Example: 1200 pages and a width of 480 or less from Shape gives true; 999 pages gives
		// false at any width.
		if (totalPage > 999
				&& Shape.getShape().width <= 480) {
			return true;
		}
		return false;
	}

	public void showDetailJump() {
		// The overlay first shifts its content down by the list height, then over 200 ms linear
		// slides it up into place.
		final int height = (int) getResources().getDimension(R.dimen.chapter_list_height);
		change_chapter_hint.setVisibility(View.VISIBLE);
		change_chapter_hint.scrollTo(0, -height);
		ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) valueAnimator.getAnimatedValue();
				// Example with height 300: at value 0.5 the content is still shifted down 150
				// pixels and the background alpha is 25.
				final int scrollY = (int) (height * (1 - value));
				// Shifting into the top byte sets only alpha, so the backdrop goes from clear to
				// black at alpha 50 of 255.
				change_chapter_hint.setBackgroundColor(((int) (value * 50)) << 24);
				change_chapter_hint.scrollTo(0, -scrollY);
			}
		});
		animator.setDuration(200);
		animator.start();
	}

	public void hintDetailJump() {
		// Hides the overlay at once, with no reverse animation; showDetailJump resets the scroll
		// each time it opens.
		change_chapter_hint.setVisibility(View.GONE);
	}

	public boolean isShowDetailJump() {
		if (change_chapter_hint.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
}
