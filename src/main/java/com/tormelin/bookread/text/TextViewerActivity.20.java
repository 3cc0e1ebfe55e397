package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.exception.LogManager;
import com.tormelin.common.view.DragGridView;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingContent;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本阅读界面
 *
 */
public class TextViewerActivity extends ViewerActivity {

	private RelativeLayout mTextBrowerLayout = null;
	private HorizontalScrollView scrollView;
	private int itemSelect;

	private RollingBooster rollingBooster;

	private DragGridView mDragGridView;
	private List<Map<String, Object>> dataSourceList;

	private GridView schemeGridView = null;
	private Button button_revoke;
	private TextTopMenu textTopMenu;

	// 广播接收者
	private EarphoneChangeBroadcastReceiver earphoneChangeIntentReceiver;
	private TextViewerMenuUsher textViewerMenuUsher;

	private StatePanelView mChapterNameBanner;
	private View settingPanel;
	private LineReader mLineReader = null;
	private TextDraw td = null;
	private int index_draw_begin = 0;
	private long offset = 0L;
	private volatile boolean isScroll = false;
	private SeekBar seekbar = null;
	private View jumpPanel = null;
	private TextView tv_percent = null;
	private View tool = null;
	private float thumbOffset = 0.0F;
	private boolean isShowFirstMenu = false;
	private boolean mIsNeedUpdateBookMark = false;
	private PlayerUiController bookPlayUiController = null;
	private Drawable[] drawables = null;
	private boolean isFirstScroll = true;

	/*********************************************************************
	 * class
	 *******************************************************************/
	/**
	 * 耳机状态改变广播接收者
	 */
	private class EarphoneChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			// Audio about to go to the speaker pauses playback.
			if (mAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (bookPlayUiController != null) {
					showListenSetting(true);
					bookPlayUiController.pausePlay();
					sendListenNotification();
				}
			} else if (mAction.equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")) {
					// State 1 of the plug broadcast means a headset was plugged in; playback then
					// resumes. Unplugging is handled through the becoming-noisy action above.
					if (intent.getIntExtra("state", 0) == 1) {
						// 插入状态
						if (bookPlayUiController != null) {
							bookPlayUiController.resumePlay();
							bookPlayUiController.hideListenSetting(false);
							hideListenSetting();
							sendListenNotification();
						}
					}
				}
			} else if (mAction.equals(MediaButtonReceive.KEYUP)) {
				// A media key toggles playback: state 1 pauses, state 2 resumes, any other state
				// is ignored.
				if (getPlayState() == 1) {
					if (bookPlayUiController != null) {
						showListenSetting(true);
						bookPlayUiController.pausePlay();
						sendListenNotification();
					}
				} else if (getPlayState() == 2) {
					if (bookPlayUiController != null) {
						bookPlayUiController.resumePlay();
						bookPlayUiController.hideListenSetting(false);
						hideListenSetting();
						sendListenNotification();
					}
				}
			}
		}
	}
	/*********************************************************************
	 * function
	 *******************************************************************/

	private int getImageId(String imageName) {
		int resId = R.drawable.changdu_text_bottom_contents_selector;
		if (imageName
				.equals(getResources().getString(R.string.contents))) {
			resId=	R.drawable.changdu_text_bottom_contents_selector;
		} else if(imageName
				.equals(getResources().getString(R.string.content_jump))){
			resId=R.drawable.changdu_text_bottom_skip_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.label_reader_book))){
			resId=R.drawable.changdu_text_bottom_listen_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.label_screen_scroll))){
			resId=R.drawable.changdu_text_bottom_scroll_selector;
		}else if(imageName
				.equals(getResources().getString(R.string.comment_more))){
			resId=R.drawable.changdu_text_bottom_setting_selector;
		}
		return resId;
	}

	// 初始化滑动底部菜单
	private void initDragGridView() {

		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		String menuItemsText[] = null;
		Integer menuItemsImgId[] = null;

		if (TextUtils.isEmpty(getBottomMenuData())) {
			menuItemsText = getResources().getStringArray(
					R.array.text_menu_bottom_item);
			menuItemsImgId = new Integer[] {
					R.drawable.changdu_text_bottom_skip_selector,
					R.drawable.changdu_text_bottom_scroll_selector,
					R.drawable.changdu_text_bottom_listen_selector,
					R.drawable.changdu_text_bottom_contents_selector,
					R.drawable.changdu_text_bottom_setting_selector };
		} else {
			menuItemsImgId = new Integer[5];
			String str = getBottomMenuData();
			// The saved string starts with "/", so split yields an empty first element.
			// "/a/b/c/d/e" gives ["", "a", "b", "c", "d", "e"], and the loop shifts entries down
			// by one. At least five names must follow the first "/", or this throws.
			menuItemsText = str.split("/");
			for (int i = 0; i < 5; i++) {
				menuItemsText[i] = menuItemsText[i + 1];
				// A saved name matching none of the known labels gets the contents icon, the
				// default in getImageId.
				menuItemsImgId[i] = getImageId(menuItemsText[i]);
			}
		}


		dataSourceList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 5; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item_image", menuItemsImgId[i]);
			// The listen item is shown without text. saveBottomMenuData writes its label back for
			// any empty text, and onItemClick ignores items with empty text.
			if(menuItemsText[i].equals(getResources().getString(R.string.label_reader_book))){
				menuItemsText[i] = "";
			}
			map.put("item_text", menuItemsText[i]);
			dataSourceList.add(map);
		}
		final SimpleAdapter mDragGridAdapter;

		try {
			mDragGridAdapter = new SimpleAdapter(this, dataSourceList,
					R.layout.changdu_text_grid_item,
					new String[] { "item_image", "item_text" },
					new int[] { R.id.item_image, R.id.item_text });
		}
		catch (Error e)
		{
			e.printStackTrace();
			return;
		}

		mDragGridView.setAdapter(mDragGridAdapter);
		mDragGridView
				.setOnChangeListener(new DragGridView.OnChanageListener() {
					@Override
					public void onChange(int from, int to) {
						if (dataSourceList == null
								|| from >= dataSourceList.size() || from < 0) {
							return;
						}
						// Captured before the swaps, because the shifts below overwrite index
						// "from"; it is written back at "to" once the others have moved.
						Map temp = (Map) dataSourceList.get(from);

						// Slot 2 holds the listen item and never moves: a drag from or onto it is
						// ignored, and the loops below step over it.
						if (from == 2 || to == 2) {
							return;
						}
						if (from < to) {
							// Moves each item one slot toward "from", jumping over slot 2. From 0
							// to 4 on [A,B,L,D,E]: swap(0,1), swap(1,3), skip 2, swap(3,4) gives
							// [B,D,L,E,A], and L stays at index 2.
							for (int i = from; i < to; i++) {
								if (i == 2)
									continue;

								// At i == 1 the neighbour is slot 2, so the swap reaches one
								// further to slot 3.
								if(i != 1)
									Collections.swap(dataSourceList, i, i + 1); // 交换链表的两个元素

								else
									Collections.swap(dataSourceList, i, i + 2); // 交换链表的两个元素
							}

						} else if (from > to) {
							for (int i = from; i > to; i--) {
								if (i == 2)
									continue;
								// Mirror of the forward case: at i == 3 the swap reaches past slot
								// 2 down to slot 1.
								if(i != 3)
									Collections.swap(dataSourceList, i, i - 1); // 交换链表的两个元素

								else
									Collections.swap(dataSourceList, i, i - 2); // 交换链表的两个元素
							}

						}
						dataSourceList.set(to, temp);
						mDragGridAdapter.notifyDataSetChanged();
						// Every reorder is saved at once, so the next launch rebuilds the grid in
						// this order.
						saveBottomMenuData(dataSourceList);
					}
				});


		mDragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {


						// Slot 2 is the listen item; its clicks are not handled here.
						if(position ==2)
						{
							return;
						}


						TextView itemTextView = (TextView) view
								.findViewById(R.id.item_text);
						if (itemTextView != null) {
							String itemText = itemTextView.getText().toString()
									.trim();

							if (!TextUtils.isEmpty(itemText)) {
								BottomItemClick(itemText);

							}
						}
					}
				});
	}

	// 保存底部菜单的位置信息
	private void saveBottomMenuData(List<Map<String, Object>> dataList) {
		String str = "";
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			// Each entry is written as "/" plus its name, matching the leading "/" that
			// initDragGridView expects when reading back.
			if(!TextUtils.isEmpty((String) dataList.get(i).get("item_text")))
				str = str +"/"+ dataList.get(i).get("item_text");
			else
				str = str + "/" +getResources().getString(R.string.label_reader_book);
		}
		if (!TextUtils.isEmpty(str)) {
			SharedPreferences sp = ApplicationInit.baseContext
					.getSharedPreferences("menu_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("menu_data", str);
			// commit writes synchronously, so the order is stored before this returns.
			editor.commit();

		}
	}

	// 获取底部菜单的位置信息
	private String getBottomMenuData() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_data", Context.MODE_PRIVATE);
		return sp.getString("menu_data", "");

	}

	private long lastContentClickTime = 0;

	// 底部集合设置点击方法
	public void BottomItemClick(String text) {
		if (text.equals(getResources().getString(R.string.contents))) {
			// Taps on contents within 2000 ms of the last accepted one are dropped, so the catalog
			// is not opened twice.
			if (System.currentTimeMillis()
					- this.lastContentClickTime < 2000L) {
				return;
			}
			this.lastContentClickTime = System.currentTimeMillis();
			this.hideFirstMenu(false);

			if (isBookMarkLocation()) {
				mIsNeedUpdateBookMark = true;
			}

			// Checked before the online test: a book opened from the chapter screen returns here
			// even when its URL is not an online action, so nothing opens.
			if (from != null && from.equals("chapteractivity")) {
				String viewechapter = getIntent().getStringExtra(
						"key_primeval_url");
				if (viewechapter != null
						&& (viewechapter.contains("ndaction:readonline") || viewechapter
								.contains("ndaction:listenonline"))) {
					jumpToOnlineBookCatalog();
				}
				return;
			} else if ((from != null && from.equals("online"))
					|| (getIntent().getExtras().getString("key_primeval_url") != null && (getIntent()
							.getExtras().getString("key_primeval_url")
							.contains("ndaction:readonline") || getIntent()
							.getExtras()
							.getString("key_primeval_url")
							.contains("ndaction:listenonline")))) {

				// 在线书籍
				jumpToOnlineBookCatalog();
				return;

			} else if (!TextUtils.isEmpty(webBookName)) {
				// 网文阅读
				turnDbWebBookChapterList();
				return;

			} else if (isType(".ndz")) {
				jumpToContent();
				return;

			} else if (isType(".ndb")) {
				jumpToContent();
				return;
			} else if (isType(".umd")) {
				// UMD显示目录
				jumpToContent();
				return;
			} else if (isType(".chm")) {
				// chm显示目录
				jumpToContent();
				return;
			} else if (isType(".epub")) {
				// epub显示目录
				jumpToContent();
				return;
			} else if (isType(".rar") || isType(".zip")) {
				Intent intent = new Intent(this, CompressFileActivity.class);
				intent.putExtra("compressfilepath", path);
				String markBookId = getBookId(getIntent().getStringExtra(
						"key_primeval_url"));

				intent.putExtra("filepath", path);
				intent.putExtra("markBookId", markBookId);
				intent.putExtra("chapterIndex", chapterIndex);
				intent.putExtra("key_primeval_url",
						getIntent().getStringExtra("key_primeval_url"));
				intent.putExtra("chapterName", mChapterName);
				// Horizontal paging (mode 1) keeps its position in the _h fields, so the location
				// and index sent depend on the page-turning mode.
				intent.putExtra(
						"read_location",
						settingContent.getPageturningMode() == 0 ? td
								.getReadLocation() : td
								.getShowLocation_h());
				intent.putExtra("percent", mChapterNameBanner.getPercent());
				intent.putExtra(
						"_index",
						settingContent.getPageturningMode() == 0 ? td
								.getIndex() : td.getIndex_h());
				startActivity(intent);
				// The reader is closed, so the archive screen replaces it.
				finish();
				return;
			} else {
				LogManager.writeLog(36, 0);
				startSmartSplitChapterService(true, 0);
			}
		} else if (text.equals(getResources().getString(R.string.content_jump))) {
			if (jumpPanel.getVisibility() != View.VISIBLE) {
				LogManager.writeLog(33, 0);
				showSeekBar();
				return;
			}
		}else if(text.equals(getResources().getString(R.string.label_reader_book))) {
			// 听书项在此不做处理
		} else if (text.equals(getResources().getString(R.string.label_screen_scroll))) {
			if (isScroll) {
				stopScroll(true);
			} else {
				// The undo state list is cleared before scrolling starts.
				this.td.getStateList().clear();
				if (settingContent.getPageturningMode() == 0) {
					SettingContent.getInstance().isLine = false;
					showScrollDialog();
				} else {
					if (isSupportLine()) {
						showLRScrollDialog();
					} else {
						isScroll = true;
						showScrollToast(isScroll);
						if (rollingBooster != null) {
							rollingBooster.startRolling(false);
						}
						startScroll();
					}
				}
			}

		} else if (text.equals(getResources().getString(R.string.comment_more))) {
			showSettingPanel();
			if (isFirstScroll) {
				isFirstScroll = false;
				// Delayed so the scheme grid is laid out before its child width is read. It runs
				// only on the first open, and any failure, such as a missing child, is only
				// logged.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						try {

							int viewWidth = schemeGridView.getChildAt(1)
									.getWidth();

							// Assumes every scheme item is as wide as child 1, so scrolling by
							// width times itemSelect brings the selected scheme into view.
							scrollView.scrollTo(viewWidth * itemSelect, 0);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 5);

			}
		}
		if (tool.getVisibility() == View.VISIBLE && !isShowFirstMenu) {
			hideFirstMenu();
		}
		// Reset on every call, so a flag set before one click does not carry over to the next.
		isShowFirstMenu = false;
	}

	/**
	 * 按进度条拖动进行阅读时更新进度条各个控件的值
	 */
	private void updateSeekBar() {
		try {
			switch (this.settingContent.getPageturningMode()) {
			case 0:
				this.offset = this.td.getReadLocation();
				this.index_draw_begin = this.td.getIndex();
				break;
			case 1:
				this.offset = this.td.getShowLocation_h();
				this.index_draw_begin = this.td.getIndex_h();
				break;
			}
			// The cast comes before the division, so this is float division and yields a
			// percentage. Offset 1234 in a size of 10000 gives 12.34.
			this.thumbOffset = (float) this.td.getActualOffset()
					/ this.mLineReader.getSize() * 100;
			// Rounds to two decimals; 12.3456 becomes 12.35.
			this.thumbOffset = (float) Math
					.round(this.thumbOffset * 100.0f) / 100.0f;
			// The bar counts tenths of a percent: 12.35 sets progress to 124.
			seekbar.setProgress(Math
					.round(this.thumbOffset * 10.0f));
			this.tv_percent.setText(this.thumbOffset + "%");
			// Undo is enabled only while there is an earlier state to return to.
			button_revoke.setEnabled(td.getStateList().hasPreState());
			button_revoke.setSelected(!td.getStateList()
					.hasPreState());
			this.td.setAction(false);
			this.td.setJumping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void updateDayOrNightBg() {
		if (this.settingContent.getDayMode()) {
			((TextView) findViewById(R.id.btn_left))
					.setBackgroundResource(R.drawable.changdu_text_bg_night);
		} else {
			((TextView) findViewById(R.id.btn_left))
					.setBackgroundResource(R.drawable.changdu_text_bg_day);
		}
	}

	// 网上阅读下载章节
	private void showDownLoadChapter(String chapterInfo, String link) {

		NdActionExecutor.executeReaduserdo((Activity) mContext, chapterInfo,
				link, null, new ReaduserdoNdAction.OnReadUserDoListener() {
					@Override
					public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
					}

					@Override
					public void onReadUserDoFail(ProtocolData.Response_7001 response) {
					}
				}, -1);
	}

	// 获得阅读与默认动作的操作的url
	private String getNdactionURL() {
		String url = getIntent().getStringExtra("key_primeval_url");
		if (!TextUtils.isEmpty(url)) {
			String link = "";
			// A read-online action becomes a readuserdo action, and its last argument is replaced
			// by 10. "ndaction:readonline(x,5)" becomes "ndaction:readuserdo(x,10)".
			link = url.replace("readonline", "readuserdo");
			if (link.contains("&restype=5"))
				link = link.replace("&restype=5", "");

			if (link.contains(",")) {
				link = link.replace(link.substring(link.lastIndexOf(",")),
						",10)");
				url = link;

			} else {
				// Without a comma the closing character is dropped and ",10)" appended:
				// "ndaction:readuserdo(x)" becomes "ndaction:readuserdo(x,10)". A null or empty
				// URL is returned unchanged.
				link = 	link.substring(0, link.length()-1);
				link = link + ",10)";
				url = link;
			}
		}
		return url;
	}

	/**
	 * 白天或者黑夜
	 * 
	 *
	 */
	private void updateDayOrNightMenuBg() {
		try {

			BaseCommonStruct bcs = new BaseCommonStruct();
			bcs.obj1 = this;
			bcs.obj2 = settingContent.getDayMode();
			bcs.iPara = -1;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					1,
					10004,
					bcs);
			textTopMenu.updateDayNight(settingContent.getDayMode());

			if (this.settingContent.getDayMode()) {
				mTextBrowerLayout
						.setBackgroundResource(R.color.uniform_block);

				findViewById(R.id.main_menu2).setBackgroundResource(
						R.drawable.changdu_text_bottom_menu_bg_day);
				this.textTopMenu
						.setLayoutBg(R.drawable.changdu_text_common_menu_bg_day);

				this.settingPanel
						.setBackgroundResource(R.drawable.changdu_dn_day_text_buttom_bg);
				this.findViewById(R.id.btn_listen).setBackgroundResource(
						R.drawable.changdu_dn_day_bottom_menu_listen_selector);
			} else {
				mTextBrowerLayout
						.setBackgroundResource(R.color.night_main_color);
				findViewById(R.id.main_menu2).setBackgroundResource(
						R.drawable.changdu_text_bottom_menu_bg);
				this.textTopMenu
						.setLayoutBg(R.drawable.changdu_text_common_menu_bg);

				this.settingPanel
						.setBackgroundResource(R.drawable.changdu_dn_night_text_buttom_bg);
				this.findViewById(R.id.btn_listen).setBackgroundResource(
						R.drawable.changdu_dn_night_bottom_menu_listen_selector);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		if (textViewerMenuUsher != null) {
			textViewerMenuUsher.skinChanged(true);
		}
	}

	// 保存底部菜单引导是否显示
	private void setBottomMenuWizardshow(boolean b) {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("menu_bottom_wizard", b);
		editor.commit();

	}

	// 获取底部菜单引导是否显示
	private boolean getBottomMenuWizardshow() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_bottom_wizard", Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until something stores false.
		return sp.getBoolean("menu_bottom_wizard", true);
	}

	// 保存顶部菜单引导是否显示
	private void setTopMenuWizardshow(boolean b) {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("menu_top_wizard", b);
		editor.commit();

	}

	// 获取顶部菜单引导是否显示
	private boolean getTopMenuWizardshow() {
		SharedPreferences sp = ApplicationInit.baseContext
				.getSharedPreferences("menu_top_wizard", Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until something stores false.
		return sp.getBoolean("menu_top_wizard", true);
	}

	/**
	 * 清理Drawable资源
	 * 
	 * @param drawable
	 */
	private void bitmapRecycle(Drawable[] drawable) {

		if (drawable == null) {
			return;
		}
		for (int i = 0; i < drawable.length; i++) {
			try {
				BitmapHelper.recycle(drawable[i]);
				drawable[i] = null;
			} catch (Exception e) {
				// The entry is cleared even when recycling throws, so it is not recycled again.
				drawable[i] = null;
			}
		}
		System.gc();

	}

	/**
	 * 根据书籍id获取书籍作者
	 */
	public String getBookAutoByBookId(String bookId) {
		ArrayList<BookShelfItemHelper.BookShelfItem> bookShelfItems = null;
		bookShelfItems = DataBaseManager.getBookShelfItemDB()
				.getBookShelfItemsByBookId(bookId);
		if (bookShelfItems != null && bookShelfItems.size() > 0) {
			// Only the first shelf entry for the id is used.
			return bookShelfItems.get(0).bookAuthor;
		}
		return null;
	}

	/**
	 * 获取书籍作者
	 */
	public String getBookAuthor(String bookPath) {

		BookShelfItemHelper.BookShelfItem bookItem = DataBaseManager.getBookShelfItemDB().getBookShelfItem(bookPath);
		if (bookItem != null) {
			return bookItem.bookAuthor;
		}
		return null;
	}

	/**
	 * 注册插入耳机广播事件
	 */
	private void registerEarphoneChangePlugReceiver() {

		IntentFilter mediafilter = new IntentFilter();
		mediafilter.addAction(Intent.ACTION_HEADSET_PLUG); // 插入耳机

		mediafilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 拔下耳机

		mediafilter.addAction(MediaButtonReceive.KEYUP);
		// The same receiver instance is reused if it already exists.
		if (earphoneChangeIntentReceiver == null) {
			earphoneChangeIntentReceiver = new EarphoneChangeBroadcastReceiver();
		}
		registerReceiver(earphoneChangeIntentReceiver, mediafilter);
	}

	/**
	 * 解除注册 插入/拔下耳机广播时间
	 */
	private void unRegisterEarphoneChangePlugReceiver() {
		if (earphoneChangeIntentReceiver != null) {
			unregisterReceiver(earphoneChangeIntentReceiver);
			// Cleared so a second call does not unregister an instance that is no longer
			// registered.
			earphoneChangeIntentReceiver = null;
		}
	}

	// 通过视图ndaction跳转
	public void jumpEndAd(String actionUrl) {
		// Only URLs that begin with "ndaction:" go to the action executor; all others open in the
		// info browser.
		if (actionUrl.indexOf("ndaction:") == 0) {
			NdActionExecutor.createNdActionExecutor((Activity) mContext)
					.dispatch(null, actionUrl, null, null, true);
		} else {
			Intent intent = new Intent();
			intent.setClass(TextViewerActivity.this,
					ShowInfoBrowserActivity.class);
			intent.putExtra("code_visit_url", actionUrl);
			startActivity(intent);
		}
	}

	private void initUment() {
	}

	private void loadCompelte() {
	}

	private void loginToBuy(int i, boolean z, int i1, int i2) {
	}

	private void popSynopsis() {
	}

	private void setActivePage(int i) {
	}

	private void subscribeInBackground() throws UnsupportedEncodingException {
	}

	private void turnDbWebBookChapterList() {
	}

	public boolean isSupportLine() {

		return true;
	}

}
