package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.setting.power.SavePower;
import com.tormelin.util.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The reading settings, kept in the shared preferences "setting". The look of the text (colours,
 * size, spacing, styles, background, scheme) is kept apart for day and night mode; the plain
 * getters and setters work on the mode in use (getDayMode). Sizes: the text size is an offset
 * above 12sp, spacings are pixels, margins are dp.
 */
public class SettingContent {
	private static final String PREFS = "setting";

	private static final String DAY = "_day";
	private static final String NIGHT = "_night";

	// keys of values kept per mode (a suffix DAY or NIGHT is added)
	private static final String TEXT_COLOR = "textColor";
	private static final String TEXT_COLOR_INDEX = "textColorIndex";
	private static final String TEXT_SIZE = "textSize";
	private static final String H_SPACING = "hSpacing";
	private static final String V_SPACING = "vSpacing";
	private static final String BOLD = "boldFlag";
	private static final String ITALIC = "italicFlag";
	private static final String UNDERLINE = "underLineFlag";
	private static final String SCHEME_NAME = "settingSchemeName";
	private static final String BACKGROUND_TYPE = "backgroundType";
	private static final String BACKGROUND_COLOR = "backgroundColor";
	private static final String BACKGROUND_IMAGE = "backgroundImagePath";
	private static final String CHAPTER_LINE_COLOR = "chapterLineColor";
	private static final String TITLE_LINE_COLOR = "titleLineColor";
	private static final String CHAPTER_BG_COLOR = "chapterBgColor";
	private static final String CHAPTER_TEXT_COLOR = "chapterTextColor";
	private static final String POINT = "point";
	private static final String TANS_PERCENT = "tansPercent";

	private static final String[] MODE_KEYS = { TEXT_COLOR, TEXT_COLOR_INDEX, TEXT_SIZE, H_SPACING, V_SPACING, BOLD,
			ITALIC, UNDERLINE, SCHEME_NAME, BACKGROUND_TYPE, BACKGROUND_COLOR, BACKGROUND_IMAGE, CHAPTER_LINE_COLOR,
			TITLE_LINE_COLOR, CHAPTER_BG_COLOR, CHAPTER_TEXT_COLOR, POINT, TANS_PERCENT };

	// keys of values common to both modes
	private static final String DAY_MODE = "dayMode";
	private static final String TEXT_STYLE_INDEX = "textStyleIndex";
	private static final String TEXT_STYLE_NAME = "textStyleName";
	private static final String PAGETURNING_MODE = "pageturningMode";
	private static final String PAGETURNING_ANIMATION_MODE = "pageturningAnimationMode";
	private static final String PAGETURNNING_ANIMATION = "pageTurnningAnimation";
	private static final String ALWAYS_TURN_NEXT = "alwaysTurnNext";
	private static final String KEEP_ONE_LINE = "keepOneLine";
	private static final String TURN_BY_SOUND_KEY = "turnBySoundKey";
	private static final String READ_SCREEN_SET = "read_screen_set";
	private static final String EYESTRAIN_TYPE = "eyestrainType";
	private static final String SCREEN_BRIGHTNESS = "screenBrightness";
	private static final String FOLLOW_SYSTEM_BRIGHT = "followSystemBright";
	private static final String BRIGHT_TOUCH_CHG = "brightTouchChg";
	private static final String ROLL_STYLE = "rollStyle";
	private static final String ROLL_SPEED = "rollSpeed";
	private static final String SORT = "sort";
	private static final String FOLDER_SITE = "folderSite";
	private static final String CUR_SKIN = "curSkin";
	private static final String DOWNLOAD_ANIMATION = "downloadAnimation";
	private static final String DOWNLOAD_SOUND = "downloadSound";
	private static final String SCREEN_CONTROL = "isScreenControl";
	private static final String READ_RIGHT_SIDE_CONTROL = "isReadRightSideControl";
	private static final String READ_DETAIL_CONTROL = "isReadDetailControl";
	private static final String CHAPTER_NAME_CONTROL = "isChapterNameControl";
	private static final String MARGIN_TOP = "marginTop";
	private static final String MARGIN_BOTTOM = "marginBottom";
	private static final String MARGIN_LEFT = "marginLeft";
	private static final String MARGIN_RIGHT = "marginRight";
	private static final String INDENT_MODE = "indentMode";
	private static final String SPACE_TYPE = "settingSpaceType";
	private static final String PARAGRAPH_DISTANCE = "paragraphDistance";
	private static final String DEFAULT_NOTE_COLOR = "defaultNoteColor";
	private static final String OPTIMAL = "optimal";
	private static final String AUTO_SPLIT_CHAPTER = "autoSplitChapter";
	private static final String MODE = "mode";
	private static final String ADDED_SCHEME_VER2_0 = "addedSchemeToLocalForVer2_0";
	private static final String LOADED_SCHEME = "loadedSchemeToLocal";

	private static final String[] COMMON_KEYS = { TEXT_STYLE_INDEX, TEXT_STYLE_NAME, PAGETURNING_MODE,
			PAGETURNING_ANIMATION_MODE, PAGETURNNING_ANIMATION, ALWAYS_TURN_NEXT, KEEP_ONE_LINE, TURN_BY_SOUND_KEY,
			READ_SCREEN_SET, EYESTRAIN_TYPE, SCREEN_BRIGHTNESS, FOLLOW_SYSTEM_BRIGHT, BRIGHT_TOUCH_CHG, ROLL_STYLE,
			ROLL_SPEED, SORT, FOLDER_SITE, DOWNLOAD_ANIMATION, DOWNLOAD_SOUND, SCREEN_CONTROL, READ_RIGHT_SIDE_CONTROL,
			READ_DETAIL_CONTROL, CHAPTER_NAME_CONTROL, MARGIN_TOP, MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT, INDENT_MODE,
			SPACE_TYPE, PARAGRAPH_DISTANCE, DEFAULT_NOTE_COLOR, OPTIMAL, AUTO_SPLIT_CHAPTER };

	// defaults: the text size, spacings and colour that count as the "optimal" setting
	private static final int DEFAULT_TEXT_SIZE = 8;
	private static final int DEFAULT_H_SPACING = 1;
	private static final int DEFAULT_V_SPACING = 21;
	private static final int DEFAULT_MARGIN_LR = 15;
	private static final int DEFAULT_MARGIN_TB = 10;
	private static final int DEFAULT_ROLL_SPEED = 50;

	/** text colour and background colour of the default day and night schemes */
	private static final int[] DEFAULT_COLOR_DAY = { 0xFF000000, 0xFFFBFBE3 };
	private static final int[] DEFAULT_COLOR_NIGHT = { 0xFF999999, 0xFF222222 };
	private static final int DEFAULT_LINE_COLOR_DAY = 0xFFCCCCCC;
	private static final int DEFAULT_LINE_COLOR_NIGHT = 0xFF444444;

	private static SettingContent instance;

	/** the page is scrolled line by line while auto-scrolling */
	public boolean isLine = false;

	/** full screen while reading (no status bar) */
	public boolean isScreenControl;

	/** a tap on the right side also turns to the next page */
	public boolean isReadRightSideControl;

	private boolean displayingDayMode;
	private boolean readSettingChange;
	private boolean needUpdateThemePage;
	private int pickerColorchanged;

	private Drawable background;
	private String backgroundKey;
	private Bitmap priseImg;

	private SettingContent() {
		displayingDayMode = getDayMode();
		isScreenControl = isScreenControl();
		isReadRightSideControl = isReadRightSideControl();
	}

	public static synchronized SettingContent getInstance() {
		if (instance == null) {
			instance = new SettingContent();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(String key, boolean dayMode) {
		return key + (dayMode ? DAY : NIGHT);
	}

	private String key(String key) {
		return key(key, getDayMode());
	}

	private int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	private boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	private void put(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	private void put(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	private void put(String key, float value) {
		sp().edit().putFloat(key, value).commit();
	}

	/** a null value removes the key */
	private void put(String key, String value) {
		if (value == null) {
			sp().edit().remove(key).commit();
		} else {
			sp().edit().putString(key, value).commit();
		}
	}

	// ---- day and night

	public boolean getDayMode() {
		return getBoolean(DAY_MODE, true);
	}

	public void setDayMode(boolean dayMode) {
		put(DAY_MODE, dayMode);
		displayingDayMode = dayMode;
		readSettingChange = true;
	}

	/** SavePower.DAY or SavePower.NIGHT */
	public int getDayNightMode() {
		return getDayMode() ? SavePower.DAY : SavePower.NIGHT;
	}

	/** the mode whose settings the setting screens show */
	public boolean getDisplayingDayMode() {
		return displayingDayMode;
	}

	public void setDisplayingDayMode(boolean dayMode) {
		displayingDayMode = dayMode;
	}

	public static int[] getDefaultColorDayMode() {
		return DEFAULT_COLOR_DAY.clone();
	}

	public static int[] getDefaultColorNightMode() {
		return DEFAULT_COLOR_NIGHT.clone();
	}

	public static PointF[] getDefaultPointDayMode() {
		return new PointF[] { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	}

	public static PointF[] getDefaultPointNightMode() {
		return new PointF[] { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	}

	public static float[] getDefaultTransparentDayMode() {
		return new float[] { 0, 0 };
	}

	public static float[] getDefaultTransparentNightMode() {
		return new float[] { 0, 0 };
	}

	// ---- text

	private int defaultColor(int index, boolean dayMode) {
		return dayMode ? DEFAULT_COLOR_DAY[index] : DEFAULT_COLOR_NIGHT[index];
	}

	public int getTextColor() {
		return getInt(key(TEXT_COLOR), defaultColor(0, getDayMode()));
	}

	public int getTextColorDayMode() {
		return getInt(key(TEXT_COLOR, true), DEFAULT_COLOR_DAY[0]);
	}

	public int getTextColorNightMode() {
		return getInt(key(TEXT_COLOR, false), DEFAULT_COLOR_NIGHT[0]);
	}

	/** @param index the colour's place in the colour table of the settings */
	public void setTextColor(int color, int index) {
		sp().edit().putInt(key(TEXT_COLOR), color).putInt(key(TEXT_COLOR_INDEX), index).commit();
		readSettingChange = true;
	}

	private Integer textSizeUnsaved;

	/** the text size above 12sp */
	public int getTextSize() {
		return textSizeUnsaved != null ? textSizeUnsaved : getInt(key(TEXT_SIZE), DEFAULT_TEXT_SIZE);
	}

	public int getTextSizeDayMode() {
		return getInt(key(TEXT_SIZE, true), DEFAULT_TEXT_SIZE);
	}

	public int getTextSizeNightMode() {
		return getInt(key(TEXT_SIZE, false), DEFAULT_TEXT_SIZE);
	}

	/** @param save false changes nothing stored (a size only tried out, kept until the next saving or a return to the stored size) */
	public void setTextSize(int size, boolean save) {
		if (save) {
			put(key(TEXT_SIZE), size);
			textSizeUnsaved = null;
		} else {
			textSizeUnsaved = size != getInt(key(TEXT_SIZE), DEFAULT_TEXT_SIZE) ? size : null;
		}
		readSettingChange = true;
	}

	/** space between characters, in pixels */
	public int getHSpacing() {
		return getInt(key(H_SPACING), DEFAULT_H_SPACING);
	}

	public int getHSpacingDayMode() {
		return getInt(key(H_SPACING, true), DEFAULT_H_SPACING);
	}

	public int getHSpacingNightMode() {
		return getInt(key(H_SPACING, false), DEFAULT_H_SPACING);
	}

	public void setHSpace(int space) {
		put(key(H_SPACING), space);
		readSettingChange = true;
	}

	/** space between lines, in pixels */
	public int getVSpacing() {
		return getInt(key(V_SPACING), DEFAULT_V_SPACING);
	}

	public int getVSpacingDayMode() {
		return getInt(key(V_SPACING, true), DEFAULT_V_SPACING);
	}

	public int getVSpacingNightMode() {
		return getInt(key(V_SPACING, false), DEFAULT_V_SPACING);
	}

	public void setVSpace(int space) {
		put(key(V_SPACING), space);
		readSettingChange = true;
	}

	/** non-null when the text is bold */
	public String getBoldFlag() {
		return sp().getString(key(BOLD), null);
	}

	/** TRUE when the day mode's text is bold, null when not */
	public Boolean getBoldFlagDayMode() {
		return flag(key(BOLD, true));
	}

	public Boolean getBoldFlagNightMode() {
		return flag(key(BOLD, false));
	}

	public void setBoldFlag(String flag) {
		put(key(BOLD), flag);
		readSettingChange = true;
	}

	public void setTextBold(String flag) {
		setBoldFlag(flag);
	}

	/** non-null when the text is italic */
	public String getItalicFlag() {
		return sp().getString(key(ITALIC), null);
	}

	public Boolean getItalicFlagDayMode() {
		return flag(key(ITALIC, true));
	}

	public Boolean getItalicFlagNightMode() {
		return flag(key(ITALIC, false));
	}

	public void setTextItaly(String flag) {
		put(key(ITALIC), flag);
		readSettingChange = true;
	}

	/** non-null when the text is underlined */
	public String getUnderLineFlag() {
		return sp().getString(key(UNDERLINE), null);
	}

	public Boolean getUnderLineFlagDayMode() {
		return flag(key(UNDERLINE, true));
	}

	public Boolean getUnderLineFlagNightMode() {
		return flag(key(UNDERLINE, false));
	}

	public void setUnderLineFlag(String flag) {
		put(key(UNDERLINE), flag);
		readSettingChange = true;
	}

	public void setTextUnderLine(String flag) {
		setUnderLineFlag(flag);
	}

	private Boolean flag(String key) {
		return sp().getString(key, null) != null ? Boolean.TRUE : null;
	}

	public int getTextStyleIndex() {
		return getInt(TEXT_STYLE_INDEX, 0);
	}

	public void setTextStyleIndex(int index) {
		put(TEXT_STYLE_INDEX, index);
		readSettingChange = true;
	}

	/** the typeface's name; the system's typeface by default */
	public String getTextStyleName() {
		return sp().getString(TEXT_STYLE_NAME, ApplicationInit.baseContext.getString(R.string.string_defaule));
	}

	public void setTextStyleName(String name) {
		put(TEXT_STYLE_NAME, name);
		readSettingChange = true;
	}

	/** false once the text is set apart from the recommended setting */
	public void setOptimal(boolean optimal) {
		put(OPTIMAL, optimal);
	}

	public int getDefaultNoteColor() {
		return getInt(DEFAULT_NOTE_COLOR, 0);
	}

	public void setDefaultNoteColor(int index) {
		put(DEFAULT_NOTE_COLOR, index);
	}

	// ---- scheme and background

	public String getSettingSchemeName() {
		return sp().getString(key(SCHEME_NAME), Utils.getSchemeName());
	}

	public String getDayModeSchemeName() {
		return sp().getString(key(SCHEME_NAME, true), Utils.getSchemeName(true));
	}

	public String getNightModeSchemeName() {
		return sp().getString(key(SCHEME_NAME, false), Utils.getSchemeName(false));
	}

	public void setSettingSchemeName(String name) {
		put(key(SCHEME_NAME), name);
	}

	/** SettingScheme.BACKGROUND_TYPE_IMAGE or SettingScheme.BACKGROUND_TYPE_COLOR */
	public int getBackgroundType() {
		return getInt(key(BACKGROUND_TYPE), SettingScheme.BACKGROUND_TYPE_COLOR);
	}

	public void setBackgroundType(int type) {
		put(key(BACKGROUND_TYPE), type);
		readSettingChange = true;
	}

	public int getBackgroundColor() {
		return getInt(key(BACKGROUND_COLOR), defaultColor(1, getDayMode()));
	}

	public void setBackgroundColor(int color) {
		put(key(BACKGROUND_COLOR), color);
		readSettingChange = true;
	}

	/** a file path, or a path in the assets (TextBackImage/...) */
	public String getBackgroundImagePath() {
		return sp().getString(key(BACKGROUND_IMAGE), null);
	}

	public void setBackgroundImagePath(String path) {
		put(key(BACKGROUND_IMAGE), path);
		readSettingChange = true;
	}

	/**
	 * The reading background of the mode in use: its image or its colour. It is loaded once and
	 * kept until the background settings change.
	 */
	public synchronized Drawable getBackground(Context context) {
		int type = getBackgroundType();
		String path = getBackgroundImagePath();
		int color = getBackgroundColor();
		String bgKey = type == SettingScheme.BACKGROUND_TYPE_IMAGE ? "image:" + path : "color:" + color;
		if (background == null || !bgKey.equals(backgroundKey)) {
			Drawable drawable = null;
			if (type == SettingScheme.BACKGROUND_TYPE_IMAGE && !TextUtils.isEmpty(path)) {
				drawable = loadImage(context, path);
			}
			background = drawable != null ? drawable : new ColorDrawable(color);
			backgroundKey = bgKey;
		}
		return background;
	}

	private static Drawable loadImage(Context context, String path) {
		InputStream in = null;
		try {
			in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** detaches the kept background from the view it was drawn in */
	public synchronized void clearImageCallBack() {
		if (background != null) {
			background.setCallback(null);
		}
	}

	/** lets go of the kept background and images, to free memory for screens that need much */
	public static synchronized void recycle() {
		if (instance != null) {
			instance.clearImageCallBack();
			instance.background = null;
			instance.backgroundKey = null;
			instance.priseImg = null;
		}
	}

	public int getChapterLineColor() {
		return getInt(key(CHAPTER_LINE_COLOR), getDayMode() ? DEFAULT_LINE_COLOR_DAY : DEFAULT_LINE_COLOR_NIGHT);
	}

	public void setChapterLineColor(int color) {
		put(key(CHAPTER_LINE_COLOR), color);
	}

	public int getTitleLineColor() {
		return getInt(key(TITLE_LINE_COLOR), getDayMode() ? DEFAULT_LINE_COLOR_DAY : DEFAULT_LINE_COLOR_NIGHT);
	}

	public void setTitleLineColor(int color) {
		put(key(TITLE_LINE_COLOR), color);
	}

	public int getChapterBgColor() {
		return getInt(key(CHAPTER_BG_COLOR), defaultColor(1, getDayMode()));
	}

	public void setChapterBgColor(int color) {
		put(key(CHAPTER_BG_COLOR), color);
	}

	public int getChapterTextColor() {
		return getInt(key(CHAPTER_TEXT_COLOR), defaultColor(0, getDayMode()));
	}

	public void setChapterTextColor(int color) {
		put(key(CHAPTER_TEXT_COLOR), color);
	}

	/** where the colour picker's two points stand */
	public PointF[] getPoint() {
		PointF[] points = getDayMode() ? getDefaultPointDayMode() : getDefaultPointNightMode();
		String value = sp().getString(key(POINT), null);
		if (value != null) {
			String[] parts = value.split(",");
			for (int i = 0; i < points.length && 2 * i + 1 < parts.length; i++) {
				points[i].set(Float.parseFloat(parts[2 * i]), Float.parseFloat(parts[2 * i + 1]));
			}
		}
		return points;
	}

	public void setPoint(PointF[] points) {
		if (points == null) {
			put(key(POINT), (String) null);
			return;
		}
		StringBuilder value = new StringBuilder();
		for (PointF point : points) {
			if (value.length() > 0) {
				value.append(',');
			}
			value.append(point.x).append(',').append(point.y);
		}
		put(key(POINT), value.toString());
	}

	/** the colour picker's transparencies */
	public float[] getTansPercent() {
		float[] percent = getDayMode() ? getDefaultTransparentDayMode() : getDefaultTransparentNightMode();
		String value = sp().getString(key(TANS_PERCENT), null);
		if (value != null) {
			String[] parts = value.split(",");
			for (int i = 0; i < percent.length && i < parts.length; i++) {
				percent[i] = Float.parseFloat(parts[i]);
			}
		}
		return percent;
	}

	public void setTansPercent(float[] percent) {
		if (percent == null) {
			put(key(TANS_PERCENT), (String) null);
			return;
		}
		StringBuilder value = new StringBuilder();
		for (float f : percent) {
			if (value.length() > 0) {
				value.append(',');
			}
			value.append(f);
		}
		put(key(TANS_PERCENT), value.toString());
	}

	/** set once the schemes of version 2.0 were copied to the storage */
	public void setAddedSchemeToLocalForVer2_0(boolean added) {
		put(ADDED_SCHEME_VER2_0, added);
	}

	/** set once the bundled schemes were copied to the storage */
	public void SetLoadedSchemeToLocal(boolean loaded) {
		put(LOADED_SCHEME, loaded);
	}

	/** the theme page must be built again (a scheme changed) */
	public void setNeedUpdateThemePage(boolean need) {
		needUpdateThemePage = need;
	}

	public void setPickerColorchanged(int changed) {
		pickerColorchanged = changed;
	}

	// ---- layout of the page

	/** margins in dp; the reader's paddings follow them */
	public int getMarginTop() {
		return getInt(MARGIN_TOP, DEFAULT_MARGIN_TB);
	}

	public void setMarginTop(int margin) {
		put(MARGIN_TOP, margin);
		TextDraw.PADDING_TOP = Utils.dipDimensionInteger(margin);
		readSettingChange = true;
	}

	public int getMarginBottom() {
		return getInt(MARGIN_BOTTOM, DEFAULT_MARGIN_TB);
	}

	public void setMarginBottom(int margin) {
		put(MARGIN_BOTTOM, margin);
		TextDraw.PADDING_BOTTOM = Utils.dipDimensionInteger(margin);
		readSettingChange = true;
	}

	public int getMarginLeft() {
		return getInt(MARGIN_LEFT, DEFAULT_MARGIN_LR);
	}

	public void setMarginLeft(int margin) {
		put(MARGIN_LEFT, margin);
		TextDraw.PADDING_LEFT = Utils.dipDimensionInteger(margin);
		readSettingChange = true;
	}

	public int getMarginRight() {
		return getInt(MARGIN_RIGHT, DEFAULT_MARGIN_LR);
	}

	public void setMarginRight(int margin) {
		put(MARGIN_RIGHT, margin);
		TextDraw.PADDING_RIGHT = Utils.dipDimensionInteger(margin);
		readSettingChange = true;
	}

	/** paragraph indent: 0 none, 1 one character, 2 two characters */
	public int getSettingIndentMode() {
		return getInt(INDENT_MODE, 2);
	}

	public void setIndentMode(Integer mode) {
		put(INDENT_MODE, mode);
		readSettingChange = true;
	}

	/** empty lines: 0 kept, 1 one kept at most, 2 none */
	public int getSettingSpaceType() {
		return getInt(SPACE_TYPE, 0);
	}

	public void setSettingSpaceType(Integer type) {
		put(SPACE_TYPE, type);
		readSettingChange = true;
	}

	/** the space between paragraphs in line spacings (1.0 to 3.0) */
	public float getParagraphDistanceSet() {
		return sp().getFloat(PARAGRAPH_DISTANCE, 1.0F);
	}

	public void setParagraphDistance(Float distance) {
		put(PARAGRAPH_DISTANCE, distance);
		readSettingChange = true;
	}

	/** the space between paragraphs in pixels */
	public float getParagraphDistance() {
		return getParagraphDistanceSet() * getVSpacing();
	}

	// ---- turning pages

	/** 1 pages turn left and right, 0 the text scrolls up and down */
	public int getPageturningMode() {
		return getInt(PAGETURNING_MODE, 1);
	}

	public void setPageturningMode(int mode) {
		put(PAGETURNING_MODE, mode);
	}

	/** 0 curl, 1 slide, 2 scroll, 3 none */
	public int getPageturningAnimationMode() {
		return getInt(PAGETURNING_ANIMATION_MODE, 0);
	}

	public void setPageTurningAnimationMode(int mode) {
		put(PAGETURNING_ANIMATION_MODE, mode);
	}

	public boolean isPageTurningAnimation() {
		return getBoolean(PAGETURNNING_ANIMATION, true);
	}

	public void setPageTurningAnimation(boolean animation) {
		put(PAGETURNNING_ANIMATION, animation);
	}

	/** every tap turns to the next page, on either side */
	public boolean isAlwaysTurnNext() {
		return getBoolean(ALWAYS_TURN_NEXT, false);
	}

	public void setPageTurnAlwaysTurnNext(boolean always) {
		put(ALWAYS_TURN_NEXT, always);
	}

	/** the last line of a page shows again at the top of the next */
	public boolean isKeepOneLine() {
		return getBoolean(KEEP_ONE_LINE, false);
	}

	public void setKeepOneLine(boolean keep) {
		put(KEEP_ONE_LINE, keep);
	}

	/** the volume keys turn pages */
	public boolean isTurnBySoundKey() {
		return getBoolean(TURN_BY_SOUND_KEY, true);
	}

	public void setTurnBySoundKey(boolean turn) {
		put(TURN_BY_SOUND_KEY, turn);
	}

	public boolean isAutoSplitChapter() {
		return getBoolean(AUTO_SPLIT_CHAPTER, true);
	}

	/** auto-scrolling: 0 pixel by pixel, otherwise line or page wise */
	public int getRollStyle() {
		return getInt(ROLL_STYLE, 0);
	}

	public void setRollStyle(int style) {
		put(ROLL_STYLE, style);
		rollSpeedUnsaved = -1;
	}

	private int rollSpeedUnsaved = -1;

	/** auto-scrolling speed, 0 to 99, per roll style */
	public int getRollSpeed() {
		return rollSpeedUnsaved >= 0 ? rollSpeedUnsaved : getInt(ROLL_SPEED + getRollStyle(), DEFAULT_ROLL_SPEED);
	}

	/** @param save false keeps the speed only until the next change or saving */
	public void setRollSpeed(int style, int speed, boolean save) {
		if (save) {
			put(ROLL_SPEED + style, speed);
			rollSpeedUnsaved = -1;
		} else if (style == getRollStyle()) {
			rollSpeedUnsaved = speed;
		}
	}

	/** the auto-scroll's delay, 100 (slowest) to 1 (fastest) */
	public int getRollTime() {
		return 100 - getRollSpeed();
	}

	// ---- screen

	/** 0 portrait, 1 landscape, 2 as the device is held */
	public int getRead_screen_set() {
		return getInt(READ_SCREEN_SET, 0);
	}

	public void setRead_screen_set(int set) {
		put(READ_SCREEN_SET, set);
	}

	/** the power mode; SavePower.BATTERYLOW in the low battery mode */
	public int getMode() {
		return getInt(MODE, 0);
	}

	/** index of the eye rest reminder's interval, 0 off */
	public int getEyestrainType() {
		return getInt(EYESTRAIN_TYPE, 0);
	}

	public void setEyestrainType(int type) {
		put(EYESTRAIN_TYPE, type);
	}

	public int getScreenBrightness() {
		return getInt(SCREEN_BRIGHTNESS, SavePower.getSystemScreenLightValue(ApplicationInit.baseContext));
	}

	public void setScreenBrightness(int brightness) {
		put(SCREEN_BRIGHTNESS, brightness);
	}

	public boolean isFollowSystemBright() {
		return getBoolean(FOLLOW_SYSTEM_BRIGHT, true);
	}

	public void setFollowSystemBright(boolean follow) {
		put(FOLLOW_SYSTEM_BRIGHT, follow);
	}

	/** sliding along the left edge changes the brightness */
	public boolean isBrightTouchChg() {
		return getBoolean(BRIGHT_TOUCH_CHG, false);
	}

	public void setBrightTouchChg(boolean change) {
		put(BRIGHT_TOUCH_CHG, change);
	}

	/** full screen while reading */
	public boolean isScreenControl() {
		isScreenControl = getBoolean(SCREEN_CONTROL, true);
		return isScreenControl;
	}

	public void setScreenControl(boolean control) {
		isScreenControl = control;
		put(SCREEN_CONTROL, control);
	}

	public boolean isReadRightSideControl() {
		isReadRightSideControl = getBoolean(READ_RIGHT_SIDE_CONTROL, true);
		return isReadRightSideControl;
	}

	public void setReadRightSideControl(boolean control) {
		isReadRightSideControl = control;
		put(READ_RIGHT_SIDE_CONTROL, control);
	}

	/** the state bar (time, battery, progress) shows on the page */
	public boolean isReadDetailControl() {
		return getBoolean(READ_DETAIL_CONTROL, true);
	}

	public void setReadDetailControl(boolean control) {
		put(READ_DETAIL_CONTROL, control);
	}

	/** the chapter's name shows at the page's top */
	public boolean isChapterNameControl() {
		return getBoolean(CHAPTER_NAME_CONTROL, true);
	}

	public void setChapterNameControl(boolean control) {
		put(CHAPTER_NAME_CONTROL, control);
	}

	public float getDensity() {
		return ApplicationInit.baseContext.getResources().getDisplayMetrics().density;
	}

	public int getDensityDpi() {
		return ApplicationInit.baseContext.getResources().getDisplayMetrics().densityDpi;
	}

	/** a reading setting changed: the reader lays its pages out again */
	public boolean isReadSettingChange() {
		return readSettingChange;
	}

	public void setReadSettingChange(boolean change) {
		readSettingChange = change;
	}

	// ---- other

	/** the file browser's order, an index of R.array.list_sort */
	public int getSort() {
		return getInt(SORT, 0);
	}

	/** 1 folders first in the file browser */
	public int getFolderSite() {
		return getInt(FOLDER_SITE, 1);
	}

	/** the skin in use, empty for the built-in one */
	public String getCurSkin() {
		return sp().getString(CUR_SKIN, "");
	}

	public boolean isDownloadAnimation() {
		return getBoolean(DOWNLOAD_ANIMATION, true);
	}

	public void setDownloadAnimation(boolean animation) {
		put(DOWNLOAD_ANIMATION, animation);
	}

	public boolean isDownloadSound() {
		return getBoolean(DOWNLOAD_SOUND, true);
	}

	public void setDownloadSound(boolean sound) {
		put(DOWNLOAD_SOUND, sound);
	}

	/** the image of the praise button at a chapter's end */
	public synchronized Bitmap getPriseImg() {
		if (priseImg == null || priseImg.isRecycled()) {
			priseImg = BitmapFactory.decodeResource(ApplicationInit.baseContext.getResources(), R.drawable.changdu_read_prise);
		}
		return priseImg;
	}

	/** the image shown where a picture is missing */
	public InputStream getDefaultNoBitmapInputStream() {
		return ApplicationInit.baseContext.getResources().openRawResource(R.drawable.changdu_default_cover);
	}

	/** all reading settings back to their defaults, in both modes */
	public void setDefaultSetting() {
		SharedPreferences.Editor editor = sp().edit();
		for (String k : MODE_KEYS) {
			editor.remove(key(k, true)).remove(key(k, false));
		}
		for (String k : COMMON_KEYS) {
			editor.remove(k);
		}
		editor.commit();
		displayingDayMode = getDayMode();
		isScreenControl();
		isReadRightSideControl();
		rollSpeedUnsaved = -1;
		textSizeUnsaved = null;
		TextDraw.PADDING_TOP = Utils.dipDimensionInteger(getMarginTop());
		TextDraw.PADDING_BOTTOM = Utils.dipDimensionInteger(getMarginBottom());
		TextDraw.PADDING_LEFT = Utils.dipDimensionInteger(getMarginLeft());
		TextDraw.PADDING_RIGHT = Utils.dipDimensionInteger(getMarginRight());
		readSettingChange = true;
	}
}
