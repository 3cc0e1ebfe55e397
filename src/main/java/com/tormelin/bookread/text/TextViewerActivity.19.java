package com.tormelin.bookread.text;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.ChangduLib;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.DayNight;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.exception.LogManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.SettingScheme;
import com.tormelin.setting.SettingSchemeLoader;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;

public class TextViewerActivity extends ViewerActivity {

	private TextDraw td = null;
	private View tool = null;
	private PlayerUiController bookPlayUiController = null;
	private HorizontalScrollView scrollView;
	private View settingPanel;
	private View layout_endRecommend = null;

	private SeekBar font_seekBar;
	private SeekBar light_seekBar;
	private Button btn_font;
	private Button btn_lighting;
	private ImageView btn_listen;
	private Button more_setting;
	private ImageView lightness_num_min;
	private ImageView lightness_num_max;
	private ImageView font_num_min;
	private ImageView font_num_max;
	private int timeCount = 0;
	private boolean isSetTiming = false;
	private boolean isPouseTimer = false;
	private int timeInit = 0;

	private GridView schemeGridView = null;
	private int dataNum = 0;
	private File[] files = null;
	private SettingScheme[] settingSchemes = null;
	private SettingScheme[] dayModeSettingSchemes = null;
	private SettingScheme[] nightModeSettingSchemes = null;
	private Drawable[] drawables = null;
	private Drawable[] drawablesDayMode = null;
	private Drawable[] drawablesNightMode = null;
	private DataAdapter _adapter = null;

	private BrightnessRegulator brightnessRegulator;

	private boolean isSystemLighting;
	NavigationBar navigationBar;

	private TextTopMenu textTopMenu;

	private boolean isCurrentActi = false;

	private static String WEB_BOOK_TIMER = "web_book_timer";

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.changdu_in_from_right, R.anim.changdu_hold);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.changdu_hold, R.anim.changdu_out_to_right);
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		// Fling-to-exit applies only while the tool panel is showing.
		if (tool != null && tool.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void setIsPouseTimer(boolean isPouseTimer) {
		this.isPouseTimer = isPouseTimer;
	}

	public boolean getIsPouseTimer() {
		return isPouseTimer;
	}

	public void setTimeCount(int timeCount) {
		this.timeCount = timeCount;
	}

	public int getTimeCount() {
		return timeCount;
	}

	public void setIsSetTiming(boolean isSetTiming) {
		this.isSetTiming = isSetTiming;
	}

	public boolean getIsSetTiming() {
		return isSetTiming;
	}

	public void setTimeInit(int timeInit) {
		this.timeInit = timeInit;
	}

	public int getTimeInit() {
		return timeInit;
	}

	private View.OnClickListener searchTextLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogManager.writeLog(32, 0);
			hideFirstMenu();
			showSearchPanel();
		}
	};


	public void handleReadTimeCount(int timeCount) {
		this.timeCount = timeCount;
		// Queues message 0 one second later on readTimingHandler.
		readTimingHandler.sendEmptyMessageDelayed(0, 1000);
	}


	public void closeTimer() {
		if (readTimingHandler != null) {
			// Message 1 goes out at once; the null check covers calls made before the handler
			// exists.
			readTimingHandler.sendEmptyMessage(1);
		}
	}


	/**
	 * 显示读完页面
	 */
	private void showEndRecommend(int state) {
		// With the end page turned off, the reader only shows a toast.
		if (!ChangduLib.mShowEndRecommend) {
			ToastHelper.shortToastText(getString(R.string.read_end));
			return;
		}
		if(bookPlayUiController != null){
			bookPlayUiController.quitReadMode();
		}
		hideSeekBar();

		// The stub is inflated once. Later calls reuse the cached layout.
		if (layout_endRecommend == null) {
			try {
				((ViewStub) findViewById(R.id.stub_endRecommend)).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			layout_endRecommend = findViewById(R.id.layout_end_recommend);
			// An empty listener consumes taps so they do not reach the page underneath.
			layout_endRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
			navigationBar.setPadding(0, 0, 0, 0);
			navigationBar.setUpLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextViewerActivity.this.hideEndRecommend();
				}
			});
			navigationBar.setTitle(getResources().getString(R.string.show_end_title));

		}
		// Day/night resources are applied on every show, since the mode may have changed since
		// inflation.
		boolean isSpecial = SettingContent.getInstance().getDayMode();

		navigationBar.setUpLeftBg(DayNight.getResource("drawable", "menu_top_back_selector",
				R.drawable.changdu_btn_topbar_back_selector, isSpecial));

		navigationBar
				.setBackgroundResource(DayNight.getResource("drawable", "menu_top_bg", R.drawable.changdu_topbar_bg, isSpecial));

		String url;
		NetWriter netWriter = new NetWriter();
		// An empty book id is sent as 0.
		if (!TextUtils.isEmpty(bookID)) {
			netWriter.append("BookID", bookID);
		} else {
			netWriter.append("BookID", 0);
		}
		url = netWriter.url(40026);

		BaseCommonStruct baseStruct = new BaseCommonStruct();
		baseStruct.obj1 = new Pair<Activity, Boolean>(this, isSpecial);
		baseStruct.obj2 = new Pair<View, String>(layout_endRecommend, url);
		baseStruct.iPara = -1;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10003,
				baseStruct);
		layout_endRecommend.setVisibility(View.VISIBLE);
		Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.changdu_show_left_anim);
		// The layout is already visible, so a missing animation only skips the slide-in.
		if (rightIn == null) {
			return;
		}
		rightIn.setDuration(300);
		layout_endRecommend.startAnimation(rightIn);
	}

	/**
	 * 书籍看完界面处理
	 */
	@Override
	protected void onBookEnd() {
		super.onBookEnd();
		showEndRecommend(-1);
	}

	private void gotoDetail(RecommendData data) {
		ToastHelper.shortToastText("进入详情页代码放空");
	}


	/**
	 * Expects showEndRecommend to have inflated layout_endRecommend first.
	 */
	private void hideEndRecommend() {
		layout_endRecommend.setVisibility(View.GONE);
		Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.changdu_show_right_end);
		rightIn.setDuration(300);
		layout_endRecommend.startAnimation(rightIn);
	}

	@Override
	protected void onTxtJumpChapter(long offsets) {
			if (td != null) {
				try {
					// Reopens the file at the chapter offset and redraws. On a file or encoding
					// error the page stays as it was.
					td.openfile(offsets, 0, 0);
					TextViewerActivity.this.invalidate();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	}

	@Override
	protected void onStopChapterSplitService() {
		unbindSmartSplitService();
	}

	public int getWebBookTimer() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(WEB_BOOK_TIMER, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored.
		int webBookTimer = sp.getInt(WEB_BOOK_TIMER, 0);
		return webBookTimer;
	}

	public void setWebBookTimer(int timer) {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(WEB_BOOK_TIMER, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(WEB_BOOK_TIMER, timer);
		// commit() writes synchronously, so the value is on disk when this returns.
		edit.commit();
	}

	public boolean isWebBook() {
		if (TextUtils.isEmpty(webBookName)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isEpubChm(){
		// Archives (.rar, .zip) count here along with .epub and .chm.
		return isType(".epub")||isType(".chm")||isType(".rar")||isType(".zip");
	}
	/**
	 * 获取本地设置方案
	 */
	private SettingScheme[] loadLocalSettingThemes() {
		// External storage is preferred when its path exists; otherwise internal memory is used.
		StorageTarget target = StorageUtils.buildStoragePath("/SettingScheme/",0);
		String path;
		if(target.isExtendTargetExist()) {
			path = target.getExtendTargetPath();
		}else{
			path = target.getMemoryTargetPath();
		}
		
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (dir.isFile()) {
					return false;
				}

				// Custom scheme files are excluded so only built-in schemes are listed here.
				return !Utils.isCustomScheme(filename);
			}
		};

		files = dir.listFiles(filter);

		File[] allFiles = files;

		// A failed listing yields an empty array rather than null.
		int length = allFiles == null ? 0 : allFiles.length;

		SettingScheme[] localSettings = new SettingScheme[length];
		for (int index = 0; index < length; ++index) {
			File file = files[index];
			SettingScheme schme = SettingSchemeLoader.loadSettingScheme(file);
			localSettings[index] = schme;
		}
		return localSettings;
	}

	/**
	 * 读取数据
	 */
	private void loadData() {
		if (_localSettingSchemes == null) {
			_localSettingSchemes = loadLocalSettingThemes();
		}
		dataNum = 0;
		int size = 0;
		if (_localSettingSchemes != null) {
			size = _localSettingSchemes.length + 0;
			dataNum = dataNum + size;
		}
		// No local schemes yet, so copy the asset schemes to storage and list them again.
		if (dataNum == 0) {
			loadSchemeToLocal();
			_localSettingSchemes = loadLocalSettingThemes();

			if (_localSettingSchemes != null) {
				dataNum = dataNum + _localSettingSchemes.length;
			}
		}

		boolean createMark = false;
		// Drawables are built only on the first load. Later calls reuse the cached array and skip
		// the image loop below.
		if(drawables != null){
			createMark = true;
		}else{
			if (dataNum > 0) {
				drawables = new Drawable[dataNum];
				drawablesDayMode = new Drawable[dataNum - 1];
				drawablesNightMode = new Drawable[dataNum - 1];
			}
		}

		if (_localSettingSchemes != null) {
			int length = (dataNum - 0);
			for (int index = 0; index < length; ++index) {
				if (!createMark) {
					try {
						SettingScheme scheme = _localSettingSchemes[index + 0];
						// Only schemes with background type 1 get an image. Other slots stay null.
						if (scheme.getBackgroundType() == 1) {
							Drawable drawable = loadDrawable(index + 0);
							drawables[index] = drawable;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (settingSchemes == null) {
			settingSchemes = new SettingScheme[dataNum];
			if (_localSettingSchemes != null) {
				int length = (dataNum - 0);

				for (int index = 0; index < length; ++index) {
					settingSchemes[index] = _localSettingSchemes[index + 0];
				}
			}
		}

		_adapter = null;
		_adapter = new DataAdapter();

		int i;
		if (!SettingContent.getInstance().getDayModeSchemeName().equals(SettingContent.getInstance().getNightModeSchemeName())) {
			// Keeps the dataNum - 1 array sizes below from going negative when no scheme was
			// found.
			if (dataNum < 1) {
				dataNum = 1;
			}

			dayModeSettingSchemes = null;
			drawablesDayMode = null;
			// Each mode's list leaves out one scheme, the other mode's current one, so it holds
			// dataNum - 1 entries. With 6 schemes and different day and night names, each list
			// holds 5.
			dayModeSettingSchemes = new SettingScheme[dataNum - 1];
			drawablesDayMode = new Drawable[dataNum - 1];
			boolean isCustomScheme = Utils.isCustomScheme(SettingContent.getInstance().getNightModeSchemeName());
			int j = 0;
			// Stops once j has filled all dataNum - 1 slots. A scheme whose title throws is caught
			// and skipped without taking a slot.
			for (i = 0; (i < dataNum) && (j < dataNum - 1);) {
				if (i < settingSchemes.length) {
					try {
						if (((isCustomScheme) || (!settingSchemes[i].getTitle().equals(SettingContent.getInstance()
								.getNightModeSchemeName())))
								&& (!isCustomScheme || (i != 5))) {
							dayModeSettingSchemes[j] = settingSchemes[i];
							drawablesDayMode[j] = drawables[i];
							++j;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				++i;
			}

			nightModeSettingSchemes = null;
			drawablesNightMode = null;
			nightModeSettingSchemes = new SettingScheme[dataNum - 1];
			drawablesNightMode = new Drawable[dataNum - 1];

			// Same filtering as above, now leaving the day mode's scheme out of the night list.
			isCustomScheme = Utils.isCustomScheme(SettingContent.getInstance().getDayModeSchemeName());

			j = 0;
			for (i = 0; (i < dataNum) && (j < dataNum - 1);) {
				if (i < settingSchemes.length) {
					try {
						if (((isCustomScheme) || (!settingSchemes[i].getTitle().equals(SettingContent.getInstance()
								.getDayModeSchemeName())))
								&& (!isCustomScheme || (i != 5))) {
							nightModeSettingSchemes[j] = settingSchemes[i];
							drawablesNightMode[j] = drawables[i];
							++j;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				++i;
			}
		} else if (dataNum == 1) {
			dayModeSettingSchemes = new SettingScheme[dataNum];
			dayModeSettingSchemes[0] = settingSchemes[0];
			nightModeSettingSchemes = new SettingScheme[dataNum];
			nightModeSettingSchemes[0] = settingSchemes[0];
		}
	}

	/**
	 * 加载位图
	 */
	private Drawable loadDrawable(int position) {
		String filePath = _localSettingSchemes[position].getBackgroundImagePath();
		if (!TextUtils.isEmpty(filePath)) {
			// Strips every ".jpg" match and appends "s1.jpg", so "/a/bg.jpg" becomes
			// "/a/bgs1.jpg". The pattern is a regex, so the dot matches any character.
			String targetPath = filePath.replaceAll(".jpg", "") + "s1.jpg";
			return BitmapHelper.loadDrawable(targetPath);
		}
		return null;
	}

	/**
	 * 单击方式加载设置
	 */
	private void clickFromLongClick(boolean isReload, int position) {
		// The custom slot loads the saved custom scheme. If none exists, it builds one from the
		// default day or night colors and writes it to a file.
		if (isLastSelected(position)) {
			SettingScheme scheme = SettingSchemeLoader.loadSettingScheme(Utils.getSchemeName());
			if (scheme != null) {
				SettingScheme.setScheme(scheme);
			} else {
				// 用自定义方案
				String schemeName = Utils.getSchemeName();
				int[] colors;
				if (SettingContent.getInstance().getDisplayingDayMode()) {
					colors = SettingContent.getDefaultColorDayMode();
					PointF[] bgPisF = SettingContent.getDefaultPointDayMode();
					float[] alphas = SettingContent.getDefaultTransparentDayMode();
					SettingScheme.setScheme(schemeName, colors[0], SettingScheme.getBACKGROUND_TYPE_COLOR(), null, colors[1],
							bgPisF, alphas, null);
				} else {
					colors = SettingContent.getDefaultColorNightMode();
					PointF[] bgPisF = SettingContent.getDefaultPointNightMode();
					float[] alphas = SettingContent.getDefaultTransparentNightMode();
					SettingScheme.setScheme(schemeName, colors[0], SettingScheme.getBACKGROUND_TYPE_COLOR(), null, colors[1],
							bgPisF, alphas, null);
				}
				try {
					FileUtil.createSettingScheme(schemeName, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			setScheme(position);
		}
		// Outside a reload, onResume() reapplies the scheme and the grid data is rebuilt before
		// the selection is restored.
		if (!isReload) {
			isCurrentActi = true;
			onResume();
			resetLoadData();
		}
		schemeGridView.setSelection(position);
	}

	/**
	 * 加载设置到本地
	 */
	private void loadSchemeToLocal() {
		try {
			if (_assetsSettingSchemes == null) {
				_assetsSettingSchemes = SettingSchemeLoader.loadSettingScheme();
			}
			FileUtil.loadAssetsSchemesToLocal(_assetsSettingSchemes);

			SettingContent.getInstance().SetLoadedSchemeToLocal(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private SettingScheme[] _localSettingSchemes = null;
	private SettingScheme[] _assetsSettingSchemes = null;

	/**
	 * 设置方案
	 */
	private void setScheme(int position) {
		SettingScheme[] schemes;
		if (_isDayMode) {
			schemes = dayModeSettingSchemes;
		} else {
			schemes = nightModeSettingSchemes;
		}

		// Positions outside the current mode's list are ignored and leave the scheme unchanged.
		if (schemes != null && schemes.length > 0 && (position < schemes.length) && position >= 0) {
			SettingScheme.setScheme(schemes[position]);
		}
	}

	private boolean isLastSelected(int position) {
		// The custom slot sits after the regular schemes. With dataNum 1 it is position 1; with
		// dataNum 6 it is position 5.
		return dataNum == 1 && position == dataNum || dataNum > 1 && position == dataNum - 1;
	}

	/**
	 * 重新载入数据
	 */
	private void resetLoadData() {
		loadData();
		_adapter.notifyDataSetChanged();
		schemeGridView.setAdapter(_adapter);
	}

	private boolean _isDayMode = true;

	/**
	 * 设置网格有关
	 */
	private void setGridView() {
		if (settingContent.getDayMode()) {
			_isDayMode = true;
		} else {
			_isDayMode = false;
		}
		loadData();
		int count = _adapter.getCount();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// 84 dp per item covers the 80 dp column plus spacing. At density 2 with 6 items the grid
		// is 1008 px wide and each column 160 px.
		int allWidth = (int) ((84) * count * density);
		int itemWidth = (int) (80 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		schemeGridView.setLayoutParams(params);
		schemeGridView.setColumnWidth(itemWidth);
		schemeGridView.setHorizontalSpacing(5);
		schemeGridView.setStretchMode(GridView.NO_STRETCH);
		schemeGridView.setAdapter(_adapter);
		// One column per item keeps the grid a single row inside the horizontal scroll view.
		schemeGridView.setNumColumns(count);
		// 自定义方案设置焦点在最后一个
		if (Utils.isCustomScheme(SettingContent.getInstance().getSettingSchemeName())) {
			// A custom scheme always occupies the last cell.
			schemeGridView.setSelection(_adapter.getCount() - 1);
		}

		initDragGridView();
	}

	/**
	 * 初始化设置菜单
	 */
	private void initSettingMenu() {
		isSystemLighting = SettingContent.getInstance().isFollowSystemBright();
		settingPanel = findViewById(R.id.settingPanel);
		schemeGridView = (GridView) findViewById(R.id.scheme);
		scrollView = (HorizontalScrollView) findViewById(R.id.container_view_edit_cover);

		// Needs schemeGridView, found above, before loading data and sizing the grid.
		setGridView();

		btn_listen = (ImageView) findViewById(R.id.btn_listen);
		btn_listen.setOnClickListener(btnClickListener);
		more_setting = (Button) findViewById(R.id.more_setting);
		more_setting.setOnClickListener(settingClickListener);
		lightness_num_min = (ImageView) findViewById(R.id.lightness_num_min);
		lightness_num_max = (ImageView) findViewById(R.id.lightness_num_max);
		font_num_min = (ImageView) findViewById(R.id.font_num_min);
		font_num_max = (ImageView) findViewById(R.id.font_num_max);
		lightness_num_min.setOnClickListener(changeLightClickListener);
		lightness_num_max.setOnClickListener(changeLightClickListener);
		font_num_min.setOnClickListener(changeFontClickListener);
		font_num_max.setOnClickListener(changeFontClickListener);
		btn_font = (Button) findViewById(R.id.btn_font);
		btn_font.setOnClickListener(settingClickListener);
		btn_lighting = (Button) findViewById(R.id.btn_lighting);
		btn_lighting.setOnClickListener(settingClickListener);
		font_seekBar = (SeekBar) findViewById(R.id.font_seekBar);
		font_seekBar.setProgress(SettingContent.getInstance().getTextSize());
		font_seekBar.setOnSeekBarChangeListener(seekFontChangeListener);
		light_seekBar = (SeekBar) findViewById(R.id.light_seekBar);
		light_seekBar.setOnSeekBarChangeListener(seekLightChangeListener);
		ViewHelper.reviseSeekBarThumbPressed(light_seekBar, seekLightChangeListener);

		// Without a regulator the seek bar keeps its layout default.
		if (brightnessRegulator != null) {
			light_seekBar.setProgress(brightnessRegulator.getBrightData());
		}
		updateLightBtnBg(isSystemLighting);
		initTextTopMenu();
		updateDayOrNightMenuBg();
	}

	/**
	 * 改变亮度按钮背景
	 */
	private void updateLightBtnBg(boolean isSystemLighting) {
		// Does nothing until both the seek bar and the regulator exist.
		if (null != light_seekBar && null != brightnessRegulator) {
			if (isSystemLighting) {
				btn_lighting.setBackgroundResource(R.drawable.changdu_text_more_setting_btn_nor);
				btn_lighting.setTextColor(getResources().getColor(R.color.list_other_unsel));
			} else {
				btn_lighting.setBackgroundResource(R.drawable.changdu_text_setting_system_btn_nor);
				btn_lighting.setTextColor(getResources().getColor(R.color.common_blue));
			}
			brightnessRegulator.userSystemLight(isSystemLighting);
		}
	}

	/**
	 * 设置可用
	 */
	private void setViewEnabled(boolean isEnable) {
		if (light_seekBar != null) {
			light_seekBar.setEnabled(isEnable);
			ViewHelper.forceRefreshProgress(light_seekBar);
		}
	}

	/**
	 * 初始化文本菜单
	 */
	private void initTextTopMenu() {
		if (!TextUtils.isEmpty(bookID)) {
			textTopMenu = new TextTopMenu(this, new int[]{R.string.menu_search_text}, new int[]{R.drawable.changdu_dn_night_text_top_search_selector}, new View.OnClickListener[]{searchTextLister});
		} else {
			textTopMenu = new TextTopMenu(this, new int[]{R.string.menu_search_text}, new int[]{R.drawable.changdu_dn_night_text_top_search_selector},new View.OnClickListener[]{searchTextLister});
		}
	}
}
