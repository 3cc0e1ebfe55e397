/*
 * Holds one reading colour scheme: background (as an image path or a colour), text colour, size,
 * style, spacing, style flags, page-turn sensitivity, left and right tap areas, and chapter page
 * colours. getInstance builds a new snapshot from the current SettingContent values. setScheme
 * goes the other way, writing a scheme's title, background, text colour, tap areas, sensitivity
 * and chapter colours back into SettingContent. Text size, style, spacing and the bold, underline
 * and italic flags are copied into a snapshot, but setScheme does not write them back.
 */
package com.tormelin.setting;

import android.graphics.PointF;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

/**
 * 切换配色的配置类
 */
public class SettingScheme {

	/**
	 * Values for backgroundType; getInstance and setScheme test only for IMAGE, so any other value
	 * is handled as a colour background.
	 */
	public static final int BACKGROUND_TYPE_IMAGE = 1;
	public static final int BACKGROUND_TYPE_COLOR = 2;

	private String title;// 标记配色h名称
	private int backgroundType = BACKGROUND_TYPE_IMAGE;// 背景类型
	private String backgroundImagePath;// 背景图片路径
	private String backgroundImageThumbPath;// 背景图缩略图路径
	private int backgroundColor;// 背景颜色
	private int textColor;// 字体颜色
	private int textSize;// 字体大小
	private int styleIndex; // 风格的ID
	/**
	 * The default style name is read from application resources when the object is constructed, so
	 * ApplicationInit.baseContext must be set before any scheme is created.
	 */
	private String textStyleName = ApplicationInit.baseContext.getString(R.string.string_defaule); // 风格名字
	private int hSpacing; // 行间距
	private int vSpacing; // 字间距
	private String boldFlag; // 加粗
	private String underLineFlag;// 下划线
	private String italicFlag; // 倾斜
	/**
	 * createTime and path are filled neither by getInstance nor by setScheme; only their own
	 * setters change them.
	 */
	private long createTime;
	private String path;
	/** 翻页灵敏度 **/
	private float[] tansPercent = { 0, 0 };
	/** 设置左右区域 **/
	private PointF[] pointF = { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	/** 章节、更多页的颜色配置 **/
	private int chapterLineColor;// 章节线的颜色
	private int titleLineColor;// 直线的颜色
	private int chapterBgColor;// 背景颜色
	private int chapterTextColor;// 字体颜色

	public SettingScheme() {
	}

	/**
	 * Despite its name, this returns a new object on every call rather than a shared instance,
	 * holding a snapshot of SettingContent at that moment.
	 */
	public static SettingScheme getInstance() {
		SettingContent settingContent = SettingContent.getInstance();
		SettingScheme scheme = new SettingScheme();
		// Only the field matching the background type is copied; the other keeps its default, a
		// null path or a colour of 0.
		if (settingContent.getBackgroundType() == BACKGROUND_TYPE_IMAGE) {
			scheme.setBackgroundType(BACKGROUND_TYPE_IMAGE);
			scheme.setBackgroundImagePath(settingContent.getBackgroundImagePath());
		} else {
			scheme.setBackgroundType(BACKGROUND_TYPE_COLOR);
			scheme.setBackgroundColor(settingContent.getBackgroundColor());
		}
		scheme.setTextColor(settingContent.getTextColor());
		scheme.setTextSize(settingContent.getTextSize());
		scheme.setStyleIndex(settingContent.getTextStyleIndex());
		scheme.setTextStyleName(settingContent.getTextStyleName());
		scheme.setHSpacing(settingContent.getHSpacing());
		scheme.setVSpacing(settingContent.getVSpacing());
		scheme.setBoldFlag(settingContent.getBoldFlag());
		scheme.setUnderLineFlag(settingContent.getUnderLineFlag());
		scheme.setItalicFlag(settingContent.getItalicFlag());
		scheme.setTansPercent(settingContent.getTansPercent());
		scheme.setPointF(settingContent.getPoint());

		/** 章节、更多页的颜色配置 **/
		scheme.setChapterLineColor(settingContent.getChapterLineColor());
		scheme.setTitleLineColor(settingContent.getTitleLineColor());
		scheme.setChapterBgColor(settingContent.getChapterBgColor());
		scheme.setChapterTextColor(settingContent.getChapterTextColor());
		return scheme;
	}

	public String getTitle() {
		// A null title is returned as an empty string, so setScheme never passes null as the
		// scheme name.
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(int type) {
		this.backgroundType = type;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public void setBackgroundImagePath(String path) {
		this.backgroundImagePath = path;
	}

	public String getBackgroundImageThumbPath() {
		return backgroundImageThumbPath;
	}

	public void setBackgroundImageThumbPath(String path) {
		this.backgroundImageThumbPath = path;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(int index) {
		this.styleIndex = index;
	}

	public String getTextStyleName() {
		return textStyleName;
	}

	public void setTextStyleName(String styleName) {
		this.textStyleName = styleName;
	}

	public int getHSpacing() {
		return hSpacing;
	}

	public void setHSpacing(int spacing) {
		this.hSpacing = spacing;
	}

	public int getVSpacing() {
		return vSpacing;
	}

	public void setVSpacing(int spacing) {
		this.vSpacing = spacing;
	}

	public String getBoldFlag() {
		return boldFlag;
	}

	public void setBoldFlag(String boldFlag) {
		this.boldFlag = boldFlag;
	}

	public String getUnderLineFlag() {
		return underLineFlag;
	}

	public void setUnderLineFlag(String underLineFlag) {
		this.underLineFlag = underLineFlag;
	}

	public String getItalicFlag() {
		return italicFlag;
	}

	public void setItalicFlag(String italicFlag) {
		this.italicFlag = italicFlag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获得翻页灵敏度
	 */
	public float[] getTansPercent() {
		// Returns a copy of the array, so changing the returned values does not alter this scheme.
		return tansPercent.clone();
	}

	/**
	 * 设置翻页灵敏度
	 */
	public void setTansPercent(float[] tansPercent) {
		// Null is ignored and the previous value is kept (initially {0, 0}); a non-null array is
		// stored as given, without copying.
		if (tansPercent != null) {
			this.tansPercent = tansPercent;
		}
	}

	public PointF[] getPointF() {
		// The clone copies only the array; the PointF elements are the same objects, so editing
		// one also edits this scheme's tap area.
		return pointF.clone();
	}

	public void setPointF(PointF[] pointF) {
		if (pointF != null) {
			this.pointF = pointF;
		}
	}

	/**
	 * 获得章节线的颜色
	 */
	public int getChapterLineColor() {
		return chapterLineColor;
	}

	/**
	 * 设置章节线的颜色
	 */
	public void setChapterLineColor(int color) {
		this.chapterLineColor = color;
	}

	/**
	 * 获得直线的颜色
	 */
	public int getTitleLineColor() {
		return titleLineColor;
	}

	/**
	 * 设置直线的颜色
	 */
	public void setTitleLineColor(int color) {
		this.titleLineColor = color;
	}

	/**
	 * 获得章节页的背景色
	 */
	public int getChapterBgColor() {
		return chapterBgColor;
	}

	/**
	 * 设置章节页的背景色
	 */
	public void setChapterBgColor(int color) {
		this.chapterBgColor = color;
	}

	/**
	 * 获得章节页的字体颜色
	 */
	public int getChapterTextColor() {
		return chapterTextColor;
	}

	/**
	 * 设置章节页的字体颜色
	 */
	public void setChapterTextColor(int color) {
		this.chapterTextColor = color;
	}

	/**
	 * 设置配置方案
	 */
	public static void setScheme(SettingScheme settingScheme) {
		// A null scheme does nothing. The scheme itself is passed as the last argument, so its
		// chapter colours are written as well.
		if (settingScheme != null) {
			setScheme(settingScheme.getTitle(), settingScheme.getTextColor(), settingScheme.getBackgroundType(),
					settingScheme.getBackgroundImagePath(), settingScheme.getBackgroundColor(),
					settingScheme.getPointF(), settingScheme.getTansPercent(), settingScheme);
		}
	}

	/**
	 * 设置属性配置的值
	 * 
	 * @param title
	 *            属性配置的标题
	 * @param textColor
	 *            字体颜色
	 * @param backgroundType
	 *            背景类型 1 背景图 2背景颜色
	 * @param backgroundImagePath
	 *            背景图的路径
	 * @param backgroundColor
	 *            背景颜色
	 * @param pointFs
	 *            左右点击区域
	 * @param tansPercent
	 *            翻页灵敏度
	 * @param scheme
	 *            提供章节页颜色的配色方案，可为空
	 */
	public static void setScheme(String title, int textColor, int backgroundType, String backgroundImagePath,
			int backgroundColor, PointF[] pointFs, float[] tansPercent, SettingScheme scheme) {
		SettingContent settingContent = SettingContent.getInstance();
		settingContent.setSettingSchemeName(title);
		settingContent.setBackgroundType(backgroundType);
		// Only the path or the colour is written, matching the type; the other value already
		// stored in SettingContent stays unchanged.
		if (backgroundType == BACKGROUND_TYPE_IMAGE) {
			settingContent.setBackgroundImagePath(backgroundImagePath);
		} else {
			settingContent.setBackgroundColor(backgroundColor);
		}
		// The text colour is stored together with the index that SettingAll.getColorIndex finds
		// for it.
		settingContent.setTextColor(textColor, SettingAll.getColorIndex(textColor));
		settingContent.setPoint(pointFs);
		settingContent.setTansPercent(tansPercent);

		/** 章节、更多页的颜色配置 **/
		if (scheme != null) {
			settingContent.setChapterLineColor(scheme.getChapterLineColor());
			settingContent.setTitleLineColor(scheme.getTitleLineColor());
			settingContent.setChapterBgColor(scheme.getChapterBgColor());
			settingContent.setChapterTextColor(scheme.getChapterTextColor());
		}
	}

	/**
	 * These static accessors return the same constants as the public fields.
	 */
	public static int getBACKGROUND_TYPE_IMAGE() {
		return BACKGROUND_TYPE_IMAGE;
	}

	public static int getBACKGROUND_TYPE_COLOR() {
		return BACKGROUND_TYPE_COLOR;
	}
}
