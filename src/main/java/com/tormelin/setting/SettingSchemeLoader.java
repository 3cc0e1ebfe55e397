/*
 * Builds SettingScheme objects for the reading themes from two sources: built-in assets under
 * TextBackImage/<id>/cfg.ini and local directories that hold a scheme.ini. Each file is parsed as
 * a fixed sequence of key=value lines read strictly in order. Asset parsing goes through
 * setSettingScheme, which also stores each scheme's page color in the back_page_color
 * SharedPreferences under the scheme name. The bulk loaders and initBackPageColor set an init flag
 * in those same preferences, so the one-time scan of asset colors is skipped afterwards.
 * getBackPageColor combines the current SettingContent with these stored colors to choose a page
 * color.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.util.MathUtils;
import com.tormelin.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class SettingSchemeLoader {
	private SettingSchemeLoader() {
	}
	
	/**
	 * Count of built-in asset schemes, numbered 1 to 13 as folder names under DEFAULT_SCHEME_PATH;
	 * both loadSettingScheme() and initBackPageColor iterate this range.
	 */
	private static final int PAGE_NUM = 13;
	
	private static final String DEFAULT_SCHEME_PATH = "TextBackImage/";
	
	//记录是否已经遍历背景设置 管理色图的索引表
	public static final String TAG_BACK_PAGE_COLOR_INIT = "back_page_color_init";
	//默认背景色
	public static final int DEFAULT_BACK_PAGE_COLOR_DAY = -1594098717;
	/**
	 * Fallback page colors: the day value is used when a cfg.ini page color is the literal null,
	 * and getBackPageColor picks day or night by SettingContent's day mode when no color is stored
	 * for the scheme.
	 */
	public static final int DEFAULT_BACK_PAGE_COLOR_NIGHT = -1256054238;
	
	//背景页色设置表
	public static final String PREFS_BACK_PAGE_COLOR = "back_page_color";
	
	/**
	 * Value stored under TAG_BACK_PAGE_COLOR_INIT once the asset page colors have been written;
	 * initBackPageColor returns early only when it reads this exact value.
	 */
	public static final int FLAG_BACK_PAGE_COLOR_INIT = 1;
	public static final int FLAG_BACK_PAGE_COLOR_NONE = 0;

	//加载一个内置皮肤
	public static SettingScheme loadSettingScheme(int id) {
		// setSettingScheme is called with saveInLocal false, so it leaves the reader open and
		// positioned just after the chapter text color line, where an optional font name line may
		// follow.
		SettingScheme result = new SettingScheme();
		BufferedReader reader = setSettingScheme(result, id, false);

		// A missing font line or any read error is swallowed, so the scheme is still returned with
		// every field parsed before the failure.
		try {
			if (reader != null) {// 获取保存的字体名称
				String textFontStyleName = reader.readLine();
				if (textFontStyleName != null)
					result.setTextStyleName(textFontStyleName.substring("fontStyleName=".length()));
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	// 同时加载所有的内置皮肤
	public static SettingScheme[] loadSettingScheme() {
		SettingScheme list[] = new SettingScheme[PAGE_NUM];
		// Ids are 1-based, so asset id i fills slot i - 1 of the array.
		for (int i = 1; i < PAGE_NUM + 1; i++) {
			list[i - 1] = loadSettingScheme(i);
		}

		// Every load above has already written its page color through setBackPageColor, so the
		// flag is raised and initBackPageColor will not rescan the assets.
		finishBackPageColorInit();
		return list;
	}
	
	public static SettingScheme[] assetsSettingSchemeLoader(int minId, int maxId) {
		// Inclusive range size: minId 3 and maxId 5 give 3 entries, and a maxId below minId
		// returns null.
		int pageNum = maxId - minId + 1;
		if (pageNum <= 0)
			return null;

		SettingScheme list[] = new SettingScheme[pageNum];
		// j starts one above minId, so minId 3 and maxId 5 build schemes from asset ids 4, 5 and
		// 6. With saveInLocal true the reader is closed inside setSettingScheme, so no font name
		// is read here.
		int j = minId + 1;
		for (int i = 0; i < pageNum; i++, j++) {
			list[i] = new SettingScheme();
			setSettingScheme(list[i], j, true);
		}
		finishBackPageColorInit();
		return list;
	}

	//按名称加载本地皮肤
	public static SettingScheme loadSettingScheme(String name) {
		// The name selects a directory, not a file; loadSettingScheme(File) reads scheme.ini
		// inside it and returns null when the directory does not exist.
		File file = new File(StorageUtils.getAbsolutePathIgnoreExist("/SettingScheme/" + name));
		return loadSettingScheme(file);
	}
	
	/**
	 *  加载指定皮肤 ，从本地加载
	 */
	public static SettingScheme loadSettingScheme(File file) {
		SettingScheme result = null;
		// Null is returned only for a null or missing path. Once the directory exists a non-null
		// scheme is returned even if scheme.ini is unreadable, holding just the path and any
		// fields parsed before the first exception.
		if (file != null && file.exists()) {
			result = new SettingScheme();
			RandomAccessFile raf = null;
			String path = file.getAbsolutePath();
			result.setPath(path);
			path += "/scheme.ini";
			try {
				raf = new RandomAccessFile(new File(path), "r");
				// Each line drops a fixed-length prefix before parsing. A missing line makes
				// readLine return null and throws, which ends parsing at that field.
				result.setBackgroundType(Integer.parseInt(raf.readLine().substring(15)));
				// The second line is the image path or the color value, depending on the
				// background type just read, so the rest of the file shifts by one line either
				// way.
				if (result.getBackgroundType() == SettingScheme.BACKGROUND_TYPE_IMAGE)
					result.setBackgroundImagePath(raf.readLine().substring(20));
				else
					result.setBackgroundColor(Integer.parseInt(raf.readLine().substring(16)));
				// The title comes from the directory name and not from the file, converted to
				// traditional characters when SystemConst.ISTRADITIONAL is set.
				result.setTitle(SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional((file.getName())) : file.getName());
				result.setTextColor(Integer.parseInt(raf.readLine().substring(10)));
				result.setTextSize(Integer.parseInt(raf.readLine().substring(9)));
				result.setStyleIndex(Integer.parseInt(raf.readLine().substring(11)));
				result.setHSpacing(Integer.parseInt(raf.readLine().substring(9)));
				result.setVSpacing(Integer.parseInt(raf.readLine().substring(9)));
				// The literal text null in a style flag line is stored as a Java null rather than
				// as the string.
				String flagValue = raf.readLine().substring(9);
				if (!flagValue.equals("null"))
					result.setBoldFlag(flagValue);
				else
					result.setBoldFlag(null);
				flagValue = raf.readLine().substring(14);
				if (!flagValue.equals("null"))
					result.setUnderLineFlag(flagValue);
				else
					result.setUnderLineFlag(null);
				flagValue = raf.readLine().substring(11);
				if (!flagValue.equals("null"))
					result.setItalicFlag(flagValue);
				else
					result.setItalicFlag(null);
				result.setCreateTime(Long.parseLong(raf.readLine().substring(11)));
				//获取保存的当前皮肤使用的字体名称
				String textFontStyleName = raf.readLine();
				// The font name line is optional. When it is present the next line is read for
				// point1X. Otherwise the line already read is reused as point1X, so files with and
				// without it both parse.
				if (!TextUtils.isEmpty(textFontStyleName) && textFontStyleName.contains("fontStyleName=")) {
					try {
						result.setTextStyleName(textFontStyleName.substring("fontStyleName=".length()));
					} catch (Exception e) {
					}
					textFontStyleName = raf.readLine();
				}
				String point1X;
				String point1Y;
				String point2X;
				String point2Y;
				String line;
				// point1
				line = textFontStyleName;
				// An empty, null or missing point line falls back to
				// ColorPickerView.FLAG_NONE_POINT, which must itself parse as a float in the
				// PointF construction below.
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point1X = line.substring(7);
				} else {
					point1X = ColorPickerView.FLAG_NONE_POINT;
				}
				line = raf.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point1Y = line.substring(7);
				} else {
					point1Y = ColorPickerView.FLAG_NONE_POINT;
				}
				// point2
				line = raf.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point2X = line.substring(13);
				} else {
					point2X = ColorPickerView.FLAG_NONE_POINT;
				}
				line = raf.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point2Y = line.substring(13);
				} else {
					point2Y = ColorPickerView.FLAG_NONE_POINT;
				}
				result.setPointF(new PointF[] { new PointF(Float.parseFloat(point1X), Float.parseFloat(point1Y)),
						new PointF(Float.parseFloat(point2X), Float.parseFloat(point2Y)) });
				// The two transparency values reuse the point1 variables and the same fallback
				// rule, each with its own prefix length.
				line = raf.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point1X = line.substring(12);
				} else {
					point1X = ColorPickerView.FLAG_NONE_POINT;
				}
				line = raf.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					point1Y = line.substring(18);
				} else {
					point1Y = ColorPickerView.FLAG_NONE_POINT;
				}
				result.setTansPercent(new float[] { Float.parseFloat(point1X), Float.parseFloat(point1Y) });
				// 书籍目录背景
				String chapterLineColor = raf.readLine();
				// Line order is chapter line, title line, chapter background, then chapter text
				// color. Local files keep colors as plain ints, while asset files keep r,g,b fractions.
				result.setChapterLineColor(Integer.parseInt(chapterLineColor.substring(chapterLineColor.indexOf("=") + 1)));
				String titleLineColor = raf.readLine();
				result.setTitleLineColor(Integer.parseInt(titleLineColor.substring(titleLineColor.indexOf("=") + 1)));
				String chapterBgColor = raf.readLine();
				result.setChapterBgColor(Integer.parseInt(chapterBgColor.substring(chapterBgColor.indexOf("=") + 1)));
				String chapterTextColor = raf.readLine();
				result.setChapterTextColor(Integer.parseInt(chapterTextColor.substring(chapterTextColor.indexOf("=") + 1)));

			} catch (Exception e) {
			} finally {
				try {
					if (raf != null)
						raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Each component is a fraction scaled by 256, truncated and capped at 255, so 0.5 becomes 128.
	 */
	private static int getColor(String[] split) {
		// split needs at least three entries. Fewer entries, or non-numeric text, throws inside
		// setSettingScheme's try and leaves the later fields unset.
		float redValue = Float.parseFloat(split[0]);
		int red = Math.min((int) (redValue * 0x100), 0xFF);
		
		float greenValue = Float.parseFloat(split[1]);
		int green = Math.min((int) (greenValue * 0x100), 0xFF);
		
		float blueValue = Float.parseFloat(split[2]);
		int blue = Math.min((int) (blueValue * 0x100), 0xFF);
		
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Hex parsing is delegated to MathUtils, with DEFAULT_BACK_PAGE_COLOR_DAY passed as the
	 * fallback argument.
	 */
	public static int argb(String str) {
		return MathUtils.valueOfHexInteger(str, DEFAULT_BACK_PAGE_COLOR_DAY);
	}
	
	/**
	 * Fills result from an asset cfg.ini in fixed line order and returns the reader. When
	 * saveInLocal is false the caller owns the open reader and must close it, including after an
	 * exception here.
	 */
	private static BufferedReader setSettingScheme(SettingScheme result, int id, boolean saveInLocal) {
		BufferedReader br = null;
		if (result == null)
			return br;
		try {
			// 读取一个皮肤的配置信息
			String address = DEFAULT_SCHEME_PATH + id + "/cfg.ini";
			String path = DEFAULT_SCHEME_PATH + id + "/image.jpg";
			br = new BufferedReader(new InputStreamReader(ApplicationInit.baseContext.getAssets().open(address)));
			// The first line is a header. Every following read depends on this skip, because the
			// fields are taken by position.
			br.readLine();// 文件头不读

			// 皮肤名称
			String name = br.readLine();
			name = name.substring(name.indexOf("=") + 1);
			result.setTitle(name);
			
			// Any value other than the literal null switches to an image background, whose path is
			// the image.jpg in the same asset folder.
			String isNull = br.readLine().substring(6);
			if ("null".equals(isNull)) {
				result.setBackgroundType(SettingScheme.BACKGROUND_TYPE_COLOR);
			} else {
				result.setBackgroundType(SettingScheme.BACKGROUND_TYPE_IMAGE);
				result.setBackgroundImagePath(path);
			}

			// 纯背景页色
			String backPageColor = br.readLine();
			backPageColor = backPageColor.substring(backPageColor.indexOf("=") + 1);
			// Writes the page color to preferences under the untranslated scheme name on every
			// asset load, overwriting any earlier value.
			setBackPageColor(name, "null".equals(backPageColor) ? DEFAULT_BACK_PAGE_COLOR_DAY : argb(backPageColor));

			String color = br.readLine();
			// Asset colors are comma-separated r,g,b fractions converted by getColor, unlike the
			// integer colors in a local scheme.ini.
			result.setTextColor(getColor(color.substring(color.indexOf("=") + 1).split(",")));
			
			color = br.readLine();
			result.setBackgroundColor(getColor(color.substring(color.indexOf("=") + 1).split(",")));

			String textSize = br.readLine();
			result.setTextSize(Integer.parseInt(textSize.substring(textSize.indexOf("=") + 1)));

			String styleIndex = br.readLine();
			result.setStyleIndex(Integer.parseInt(styleIndex.substring(styleIndex.indexOf("=") + 1)));
			
			String hSpacing = br.readLine();
			result.setHSpacing(Integer.parseInt(hSpacing.substring(hSpacing.indexOf("=") + 1)));
			
			String vSpacing = br.readLine();
			result.setVSpacing(Integer.parseInt(vSpacing.substring(vSpacing.indexOf("=") + 1)));
			
			String flagValue = br.readLine().substring(9);
			if (!flagValue.equals("null"))
				result.setBoldFlag(flagValue);
			else
				result.setBoldFlag(null);
			flagValue = br.readLine().substring(14);
			if (!flagValue.equals("null"))
				result.setUnderLineFlag(flagValue);
			else
				result.setUnderLineFlag(null);
			flagValue = br.readLine().substring(11);
			if (!flagValue.equals("null"))
				result.setItalicFlag(flagValue);
			else
				result.setItalicFlag(null);
			String createTime = br.readLine().substring(11);
			result.setCreateTime(Long.parseLong(createTime));
			// 读取章节背景和字体的颜色
			String chapterLineColor = br.readLine();
			result.setChapterLineColor(getColor(chapterLineColor.substring(chapterLineColor.indexOf("=") + 1).split(",")));
			String titleLineColor = br.readLine();
			result.setTitleLineColor(getColor(titleLineColor.substring(titleLineColor.indexOf("=") + 1).split(",")));
			String chapterBgColor = br.readLine();
			result.setChapterBgColor(getColor(chapterBgColor.substring(chapterBgColor.indexOf("=") + 1).split(",")));
			String chapterTextColor = br.readLine();
			result.setChapterTextColor(getColor(chapterTextColor.substring(chapterTextColor.indexOf("=") + 1).split(",")));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing only for saveInLocal keeps the stream open for loadSettingScheme(int),
				// which reads one more line from it.
				if (br != null && saveInLocal)
					br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return br;
	}
	
	public static void setBackPageColor(String key, int value) {
		// commit writes synchronously, so each asset load performs a blocking preferences write.
		ApplicationInit.baseContext.getSharedPreferences(PREFS_BACK_PAGE_COLOR, Context.MODE_PRIVATE).edit()
				.putInt(key, value).commit();
	}
	
	public static void finishBackPageColorInit() {
		 ApplicationInit.baseContext.getSharedPreferences(PREFS_BACK_PAGE_COLOR, Context.MODE_PRIVATE)
				.edit().putInt(TAG_BACK_PAGE_COLOR_INIT, FLAG_BACK_PAGE_COLOR_INIT).commit();
	}
	
	public static void initBackPageColor() {
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(PREFS_BACK_PAGE_COLOR, Context.MODE_PRIVATE);
		// Any stored value other than FLAG_BACK_PAGE_COLOR_INIT, including the default read on
		// first run, triggers the scan.
		int flag = sp.getInt(TAG_BACK_PAGE_COLOR_INIT, DEFAULT_BACK_PAGE_COLOR_DAY);
		
		
		if (flag == FLAG_BACK_PAGE_COLOR_INIT) 
			return;

		SharedPreferences.Editor editor = sp.edit();
		// Each asset has its own try block, so a broken cfg.ini only loses that scheme's color
		// while the loop continues.
		for (int id = 1; id <= PAGE_NUM; id++) {
			BufferedReader br = null;
			try {
				// 读取一个皮肤的配置信息
				String address = DEFAULT_SCHEME_PATH + id + "/cfg.ini";
				br = new BufferedReader(new InputStreamReader(ApplicationInit.baseContext.getAssets().open(address)));
				br.readLine();// 文件头不读

				// 皮肤名称
				String name = br.readLine();
				name = name.substring(name.indexOf("=") + 1);
				// Names are converted to traditional characters before being used as preference
				// keys, while setBackPageColor stores the unconverted title.
				name = ApplicationInit.conver.convertToTraditional(name);
				// Skips the background image line, since only the page color line that follows it
				// is needed here.
				br.readLine();// null
				
				// 纯背景页色
				String backPageColor = br.readLine();
				backPageColor = backPageColor.substring(backPageColor.indexOf("=") + 1);
				int argb = "null".equals(backPageColor) ? DEFAULT_BACK_PAGE_COLOR_DAY : argb(backPageColor );
				editor.putInt(name, argb);

				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The flag is written in the same batch as the colors, even if some assets failed, so the
		// scan runs at most once.
		editor.putInt(TAG_BACK_PAGE_COLOR_INIT, FLAG_BACK_PAGE_COLOR_INIT);
		editor.commit();
	}
	
	/**
	 * 获取背景页色
	 */
	public static int getBackPageColor() {
		// bgColor is used only when the current scheme has no image background.
		int bgColor = SettingContent.getInstance().getBackgroundColor();

		String textSchemeName = SettingContent.getInstance().getSettingSchemeName();
		// For a custom scheme name the file is loaded under Utils.getSchemeName(), but the
		// preference lookup below still uses textSchemeName.
		SettingScheme scheme = SettingSchemeLoader.loadSettingScheme(
				Utils.isCustomScheme(textSchemeName) ? Utils.getSchemeName() : textSchemeName
		);
		// A null scheme covers a missing local directory. The alpha is replaced and the RGB kept,
		// so 0xFF112233 becomes 0xA0112233.
		if (scheme == null || scheme.getBackgroundType() != SettingScheme.BACKGROUND_TYPE_IMAGE) 
			return bgColor & 0xFFFFFF | 0xA0000000;
		
		return ApplicationInit.baseContext.getSharedPreferences(PREFS_BACK_PAGE_COLOR, Context.MODE_PRIVATE)
				.getInt(textSchemeName, (SettingContent.getInstance().getDayMode() ? DEFAULT_BACK_PAGE_COLOR_DAY : DEFAULT_BACK_PAGE_COLOR_NIGHT));
	}
	
	/**
	 * Returns PAGE_NUM, the built-in asset scheme count.
	 */
	public int getPageNum() {
		return PAGE_NUM;
	}
	
}
