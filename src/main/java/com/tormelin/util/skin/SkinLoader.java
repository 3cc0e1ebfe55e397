/*
 * Resolves the app's skin resources: it reads each skin's setup.xml into a SkinConfect, which
 * holds a palette of named colors and a gallery of named drawable descriptions, and keeps these by
 * skin name. Drawables are built on request for the skin currently stored in SettingContent. A
 * lookup goes from getSkinDrawable or getSkinDrawableSet to the gallery item of that name, then to
 * a builder chosen by the item's type, and finally to getLocalDrawable. getLocalDrawable turns a
 * src string into a drawable from a palette color, an app drawable resource, assets or storage.
 * All state is static and shared, most public entry points lock on the class, and listeners
 * registered per Context hear when drawables are released, recycled or the loader is destroyed.
 */
package com.tormelin.util.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.theme.ThemeConfig;
import com.tormelin.setting.theme.ThemeData;
import com.tormelin.util.MathUtils;
import com.tormelin.util.skin.SkinConfect.ColorItem;
import com.tormelin.util.skin.SkinConfect.GalleryItem;
import com.tormelin.util.skin.SkinConfect.GalleryItem.DrawableItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SkinLoader {

	public static final String SKIN_ORANGE = "orange";

	public static final String DEFAULT_SKIN = "default";

	/**
	 * Number of skins whose setup.xml parsed. It is written under the class lock in
	 * loadLocalSkinOptions and bounds the indices nextSkin picks from.
	 */
	private static volatile int skinCount; // 皮肤数

	private static final String SKIN_PROPERTIES = "skin_properties";

	/** 本地路径资源 **/
	private static int prioritySpecifyDrawable;

	/**
	 * Per-skin configuration file, read from skin/<skinName>/setup.xml.
	 */
	private static final String PATH_SKIN_SETUP = "setup.xml";

	/**
	 * 皮肤中的图片资源存储在assets目录下：分两种情况，第一种：统一存储在assets目录下；第二种：根据不同主题存在assets/skin目录下
	 **/
	private static final String START_WITH_ASSETS_DRAWABLE = "@assets/";

	private static final String START_WITH_ASSETS_S_DRAWABLE = "$assets/";

	/**
	 * 皮肤中的图片资源存储在drawable目录下：分两种情况，第一种：直接按名称查找；第二种：按“皮肤名_名称”查找，找不到时使用“default_名称”
	 **/
	private static final String START_WITH_R_DRAWABLE = "@R.drawable/";

	private static final String START_WITH_S_DRAWABLE = "$R.drawable/";

	/**
	 * Prefix naming a palette color; it is matched case-insensitively and the remainder is the
	 * color name.
	 */
	private static final String START_WITH_PALETTE = "@palette/";

	private static final String XPATH_PALETTE = "palette";

	private static final String XPATH_GALLERY = "gallery";

	private static final String XPATH_DRAWABLE = "drawable";

	private static final String XPATH_ITEM = "item";

	private static final String ATTRIBUTE_NAME = "name";

	private static final String ATTRIBUTE_TYPE = "type";

	private static final String ATTRIBUTE_SRC = "src";

	private static final String ATTRIBUTE_COLOR = "color";

	private static final String ATTRIBUTE_STATE = "state";

	private static final String ATTRIBUTE_INDEX = "index";

	private static final String ATTRIBUTE_LEFT = "left";

	private static final String ATTRIBUTE_TOP = "top";

	private static final String ATTRIBUTE_RIGHT = "right";

	private static final String ATTRIBUTE_BOTTOM = "bottom";

	private static final String ATTRIBUTE_TITLE = "title";

	/**
	 * Parsed setup.xml per skin name, filled by loadSkinConfect; every lookup reads the entry of
	 * the current skin.
	 */
	private static Map<String, SkinConfect> skinConfects = new HashMap<String, SkinConfect>();

	/**
	 * Names of skins whose configuration parsed, in listing order; positions in this list are the
	 * skin indices used by getSkinIndex, nextSkin and loadSkin(int).
	 */
	private static List<String> skinSetLocal = new ArrayList<String>();

	private static List<String> skinTitles = new ArrayList<String>();

	/**
	 * Drawable caches written through referenceDrawable: soft or weak references here, strong
	 * references in drawableResource, and arrays in drawableSetResource. releaseReference releases
	 * their contents and recycleResource empties them.
	 */
	private static Map<String, Reference<Drawable>> referenceResource = new HashMap<String, Reference<Drawable>>();

	private static Map<String, Drawable> drawableResource = new HashMap<String, Drawable>();

	private static Map<String, Drawable[]> drawableSetResource = new HashMap<String, Drawable[]>();

	/**
	 * One listener per Context; registering again for the same Context replaces the earlier
	 * listener.
	 */
	private static Map<Context, OnSkinLoadListener> skinListeners = new HashMap<Context, OnSkinLoadListener>();

	private SkinLoader() {

	}

	public static void loadSkinLoader() {
		SettingContent.getInstance();
	}

	public static void registerOnSkinListener(Context context, OnSkinLoadListener skinListener) {
		skinListeners.put(context, skinListener);
	}

	/**
	 * Returns a new list, so callers can change it without touching skinSetLocal.
	 */
	public static List<String> getSkinOptions() {
		List<String> skinOptions = new ArrayList<String>();
		skinOptions.addAll(skinSetLocal);
		return skinOptions;
	}

	public static int getSkinIndex() {
		return getSkinIndex(null);
	}

	/**
	 * Uses the current skin when skin is null or empty; the result is -1 when the name is not
	 * among the loaded options.
	 */
	public static int getSkinIndex(String skin) {
		return getSkinOptions().indexOf(TextUtils.isEmpty(skin) ? SettingContent.getInstance().getCurSkin() : skin);
	}

	public static String getSkinName() {
		return SettingContent.getInstance().getCurSkin();
	}

	public static boolean isCurrSkin(String skinName) {
		return getSkinName().equals(skinName);
	}

	public static String nextSkin(boolean randomCycle) {
		return nextSkin(randomCycle, false);
	}

	/**
	 * Picks another skin index and applies it through loadSkin(int, boolean). Random mode retries
	 * until the pick differs from the current index. Sequential mode advances and wraps: with 3
	 * skins and current index 2, 2 + 1 = 3 reaches skinCount and becomes 0. A current skin missing
	 * from the options gives -1, so sequential mode starts at 0. With one skin or none, the
	 * current index is kept.
	 */
	public static synchronized String nextSkin(boolean randomCycle, boolean reset) {
		int curSkin = getSkinIndex();
		// 保证皮肤数目大于1
		if (skinCount > 1) {
			if (randomCycle) {
				do {
					curSkin = MathUtils.getRandomNumber(0, skinCount - 1);
				} while (curSkin == getSkinIndex());
			} else {
				curSkin = getSkinIndex() + 1;
				if (curSkin >= skinCount) {
					curSkin = 0;
				}
			}
		}
		return loadSkin(curSkin, reset);
	}

	public static String loadSkin(int index) {
		return loadSkin(index, false);
	}

	/**
	 * index must lie within the options list, since List.get throws otherwise; an empty name in
	 * that slot maps to the default skin.
	 */
	public static String loadSkin(int index, boolean reset) {
		String skinName = getSkinOptions().get(index);
		if (TextUtils.isEmpty(skinName)) {
			skinName = DEFAULT_SKIN;
		}
		loadSkin(skinName, reset);
		return skinName;
	}

	public static void loadSkin(String skin) {
		loadSkin(TextUtils.isEmpty(skin) ? DEFAULT_SKIN : skin, false);
	}

	/**
	 * A non-empty name equal to the current skin is ignored, and so is any name outside the loaded
	 * options. For a listed name, every cached drawable is recycled, and with reset the current
	 * skin's gallery is rebuilt through loadSkin().
	 */
	public static void loadSkin(String skin, boolean reset) {
		boolean isEmpty = TextUtils.isEmpty(skin);
		if (isEmpty) {
			skin = DEFAULT_SKIN;
		}
		if (!isEmpty && skin.equals(SettingContent.getInstance().getCurSkin())) {
			// 已是当前皮肤，不做处理
		} else if (skinSetLocal.contains(skin)) {
			// 若此次资源是本地路径皮肤，则进行资源回收
			recycleResource();
			if (reset) loadSkin();
		}
	}

	/**
	 * 获取皮肤图片资源
	 * 
	 * @param drawableId
	 * @return
	 */
	public synchronized static Drawable getSkinDrawable(String drawableId) {
		// Builds the drawable anew from the current skin's gallery entry named drawableId. It
		// returns null for an empty id or when the skin configuration, the entry or its source is
		// missing. Passing methodIndex 3 makes referenceDrawable store nothing, so no cache entry
		// is made.
		Drawable skinDrawable = null;
		if (!TextUtils.isEmpty(drawableId)) {
			if (BitmapHelper.isBitmapInvalid(skinDrawable)) {
				skinDrawable = getGalleryDrawable(drawableId);
			}
			referenceDrawable(drawableId, skinDrawable, 3);
		}
		return skinDrawable;
	}

	/**
	 * 获取 SkinDrawableSet
	 * 
	 * @param drawableId
	 * @return
	 */
	public synchronized static Drawable[] getSkinDrawableSet(String drawableId) {
		// Only gallery entries of type set yield an array; any other type or an unknown id gives
		// null.
		Drawable[] skinDrawableSet = null;
		if (!TextUtils.isEmpty(drawableId)) {
			skinDrawableSet = getGalleryDrawableSet(drawableId);
		}
		return skinDrawableSet;
	}

	/**
	 * 获取 SkinDrawableSet 的数据
	 * 
	 * @param drawableId
	 * @param index
	 * @return
	 */
	public synchronized static Drawable getSkinSetDrawable(String drawableId, int index) {
		Drawable skinSetDrawable = null;
		Drawable[] skinDrawableSet = getSkinDrawableSet(drawableId);
		// Returns null unless index lies in 0..length-1; e.g. a 3-element set accepts 0, 1 and 2
		// and gives null for 3 or -1.
		if (skinDrawableSet != null && skinDrawableSet.length > 0 && index >= 0 && index < skinDrawableSet.length) {
			skinSetDrawable = skinDrawableSet[index];
			if (skinSetDrawable != null) {
				// mutate() gives the returned drawable its own state, so changing its alpha or
				// color filter does not spread to drawables sharing that state.
				skinSetDrawable.mutate();
			}
		}
		return skinSetDrawable;
	}

	public static String getSkinDrawableSetTitle(String drawableId, int index) {
		// Returns the title of one set item, or an empty string when the skin configuration or the
		// entry is missing. index must be within the item list, since List.get throws otherwise.
		// Titles come from the title attribute read by loadSetConfect.
		String title = "";
		SkinConfect skinConfect = getSkinConfect();
		if (skinConfect != null) {
			GalleryItem galleryItem = skinConfect.getGalleryItem(drawableId);
			if (galleryItem != null) {
				List<DrawableItem> drawableItems = galleryItem.getDrawableItems();
				if (drawableItems != null && !drawableItems.isEmpty()) {
					DrawableItem item = drawableItems.get(index);
					if (item != null) {
						title = item.getTitle();
					}
				}
			}
		}
		return title;
	}

	/**
	 * 获取SkinDrawableSet的长度
	 * 
	 * @param drawableId
	 * @return
	 */
	public static int getSkinDrawableSetLength(String drawableId) {
		Drawable[] skinDrawableSet = getSkinDrawableSet(drawableId);
		return skinDrawableSet != null ? skinDrawableSet.length : 0;
	}

	/**
	 * 获取皮肤颜色信息
	 * 
	 * @param drawableId
	 * @return
	 */
	public static int getSkinColor(String drawableId) {
		// Returns 0 when the id is empty or the current skin has no parsed configuration;
		// otherwise the palette supplies the value.
		int color = 0;
		if (!TextUtils.isEmpty(drawableId)) {
			SkinConfect skinConfect = getSkinConfect();
			if (skinConfect != null) {
				color = skinConfect.getPaletteColor(drawableId);
			}
		}
		return color;
	}

	/**
	 * 设置View的背景图片
	 * 
	 * @param view
	 * @param drawableId
	 */
	public static void setViewBackground(View view, String drawableId) {
		if (view != null && !TextUtils.isEmpty(drawableId)) {
			Drawable skinDrawable = getSkinDrawable(drawableId);
			if (skinDrawable != null) {
				view.setBackgroundDrawable(skinDrawable);
			} else if (view.getBackground() != null) {
				Bitmap bitmap = BitmapHelper.drawable2Bitmap(view.getBackground());
				if (bitmap != null && bitmap.isRecycled()) {
					view.setBackgroundDrawable(null);
				}
			}
		}
	}

	/**
	 * 设置view的背景颜色
	 * 
	 * @param view
	 * @param drawableId
	 * @param defaultColor
	 */
	public static void setViewBackground(View view, String drawableId, int defaultColor) {
		if (view != null && !TextUtils.isEmpty(drawableId)) {
			Drawable drawable = getSkinDrawable(drawableId);
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			} else {
				// Falls back to the plain color only when the skin has no drawable for the id.
				view.setBackgroundColor(defaultColor);
			}
		}
	}

	/**
	 * 设置View背景的另一种方法
	 * 
	 * @param view
	 * @param drawableId
	 * @param defaultDrawableId
	 */
	public static void setViewBackground(View view, String drawableId, String defaultDrawableId) {
		if (view != null && !TextUtils.isEmpty(drawableId)) {
			Drawable skinDrawable = getSkinDrawable(drawableId);
			if (skinDrawable != null) {
				view.setBackgroundDrawable(skinDrawable);
			} else {
				// Retries with the fallback id through the two-argument overload; an empty or
				// unresolvable fallback leaves the background as it is, unless its bitmap was
				// recycled.
				setViewBackground(view, defaultDrawableId);
			}
		}
	}

	/**
	 * @param view
	 * @param drawableId
	 * @param defaultDrawable
	 */
	public static void setViewBackground(View view, String drawableId, Drawable defaultDrawable) {
		if (view != null && !TextUtils.isEmpty(drawableId)) {
			Drawable skinDrawable = getSkinDrawable(drawableId);
			if (skinDrawable != null) {
				view.setBackgroundDrawable(skinDrawable);
			} else {
				// defaultDrawable may be null, which removes the background.
				view.setBackgroundDrawable(defaultDrawable);
			}
		}
	}

	/**
	 * Passes every cached drawable, including each element of cached sets, to BitmapHelper.release
	 * and notifies every registered listener. It then unregisters only the listener of the given
	 * context. The cache maps keep their entries, and a soft or weak reference the collector has
	 * cleared yields null here.
	 */
	public synchronized static void releaseReference(Context context) {
		if (!referenceResource.isEmpty()) {
			for (Entry<String, Reference<Drawable>> entry : referenceResource.entrySet()) {
				if (entry != null) {
					Reference<Drawable> reference = entry.getValue();
					if (reference != null) {
						BitmapHelper.release(reference.get());
					}
				}
			}
		}
		if (!drawableResource.isEmpty()) {
			for (Entry<String, Drawable> entry : drawableResource.entrySet()) {
				if (entry != null) {
					BitmapHelper.release(entry.getValue());
				}
			}
		}
		if (!drawableSetResource.isEmpty()) {
			for (Entry<String, Drawable[]> entry : drawableSetResource.entrySet()) {
				if (entry != null) {
					Drawable[] drawables = entry.getValue();
					if (drawables != null && drawables.length > 0) {
						for (Drawable drawable : drawables) {
							BitmapHelper.release(drawable);
						}
					}
				}
			}
		}
		if (!skinListeners.isEmpty()) {
			for (Entry<Context, OnSkinLoadListener> entry : skinListeners.entrySet()) {
				if (entry != null) {
					OnSkinLoadListener listener = entry.getValue();
					if (listener != null) {
						listener.onReleaseReference();
					}
				}
			}
		}
		skinListeners.remove(context);
	}

	/**
	 * Empties all three drawable caches, then calls onRecycleResource on every registered
	 * listener; the listeners stay registered.
	 */
	public synchronized static void recycleResource() {
		if (!referenceResource.isEmpty()) {
			for (Entry<String, Reference<Drawable>> entry : referenceResource.entrySet()) {
				if (entry != null) {
					Reference<Drawable> reference = entry.getValue();
					if (reference != null) {
					}
				}
			}
			referenceResource.clear();
		}
		if (!drawableResource.isEmpty()) {
			for (Entry<String, Drawable> entry : drawableResource.entrySet()) {
				if (entry != null) {
				}
			}
			drawableResource.clear();
		}
		if (!drawableSetResource.isEmpty()) {
			for (Entry<String, Drawable[]> entry : drawableSetResource.entrySet()) {
				if (entry != null) {
					Drawable[] drawables = entry.getValue();
					if (drawables != null && drawables.length > 0) {
						for (Drawable drawable : drawables) {
						}
					}
				}
			}
			drawableSetResource.clear();
		}
		if (!skinListeners.isEmpty()) {
			for (Entry<Context, OnSkinLoadListener> entry : skinListeners.entrySet()) {
				if (entry != null) {
					OnSkinLoadListener listener = entry.getValue();
					if (listener != null) {
						listener.onRecycleResource();
					}
				}
			}
		}
	}

	/**
	 * Forgets all parsed configurations and skin lists and empties the caches, which fires
	 * onRecycleResource. It then fires onDestrorySkinLoader and drops every listener, so each
	 * listener hears recycle before destroy.
	 */
	public synchronized static void destroySkinLoader() {
		if (!skinConfects.isEmpty()) {
			skinConfects.clear();
		}
		if (!skinSetLocal.isEmpty()) {
			skinSetLocal.clear();
		}
		if (!skinTitles.isEmpty()) {
			skinTitles.clear();
		}
		// 释放皮肤图片资源
		recycleResource();
		if (!skinListeners.isEmpty()) {
			for (Entry<Context, OnSkinLoadListener> entry : skinListeners.entrySet()) {
				if (entry != null) {
					OnSkinLoadListener listener = entry.getValue();
					if (listener != null) {
						listener.onDestrorySkinLoader();
					}
				}
			}
			skinListeners.clear();
		}
	}

	/**
	 * Read under the class lock, so it never sees the raw directory count that
	 * loadLocalSkinOptions holds briefly before it settles on the valid count.
	 */
	public synchronized static int getSkinCount() {
		return skinCount;
	}

	public static String getSkinTitle() {
		return getSkinTitle(null);
	}

	public static String getSkinTitle(String type) {

		ThemeData themeData = ThemeConfig.getInstance().getThemeData(getSkinName());

		// Uses the theme title registered for the current skin, or the skin name itself when
		// ThemeConfig has no entry for it.
		return themeData == null ? SkinLoader.getSkinName() : themeData.title;
	}

	/**
	 * Stores a value in the private skin_properties preferences; commit writes synchronously and
	 * returns whether the write succeeded.
	 */
	public static boolean setSkinCnName(String key, String value) {
		SharedPreferences skinPreferences = ApplicationInit.baseContext.getSharedPreferences(SKIN_PROPERTIES,
				Context.MODE_PRIVATE);
		Editor editPreferences = skinPreferences.edit();
		editPreferences.putString(key, value);
		return editPreferences.commit();
	}

	// - - - - - Private Methos - - - - - //

	private static Drawable getReferenceDrawable(String drawableId) {
		// Returns null both for an unknown id and for a reference the collector has already
		// cleared.
		Reference<Drawable> reference = referenceResource.get(drawableId);
		return reference != null ? reference.get() : null;
	}

	/**
	 * Looks the name up in the current skin's gallery; a missing entry reaches the item overload
	 * as null and yields null.
	 */
	private static Drawable getGalleryDrawable(String drawableId) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(drawableId)) {
			SkinConfect skinConfect = getSkinConfect();
			if (skinConfect != null) {
				GalleryItem item = skinConfect.getGalleryItem(drawableId);
				drawable = getGalleryDrawable(item);
			}
		}
		return drawable;
	}

	private static Drawable[] getGalleryDrawableSet(String drawableId) {
		Drawable[] drawables = null;
		if (!TextUtils.isEmpty(drawableId)) {
			SkinConfect skinConfect = getSkinConfect();
			if (skinConfect != null) {
				GalleryItem item = skinConfect.getGalleryItem(drawableId);
				drawables = getGalleryDrawableSet(item);
			}
		}
		return drawables;
	}

	/**
	 * Chooses a builder by the item's type, compared case-insensitively: selector, layer, scale or
	 * set. Anything else, including an empty type, is treated as a single src. Set items give null
	 * here; their drawables come from getGalleryDrawableSet.
	 */
	private static Drawable getGalleryDrawable(GalleryItem item) {
		Drawable drawable = null;
		if (item != null) {
			String type = item.getType();
			if ("selector".equalsIgnoreCase(type)) {
				drawable = getSelectorDrawable(item);
			} else if ("layer".equalsIgnoreCase(type)) {
				drawable = getLayerDrawable(item);
			} else if ("scale".equalsIgnoreCase(type)) {
				drawable = getScaleDrawable(item);
			} else if ("set".equalsIgnoreCase(type)) {

			} else {
				drawable = getSrcDrawable(item);
			}
		}
		return drawable;
	}

	private static Drawable[] getGalleryDrawableSet(GalleryItem item) {
		Drawable[] drawables = null;
		if (item != null) {
			String type = item.getType();
			if ("set".equalsIgnoreCase(type)) {
				drawables = getSetDrawable(item);
			}
		}
		return drawables;
	}

	/**
	 * Chooses the cache by methodIndex: 1 keeps a SoftReference, 2 a strong reference in
	 * drawableResource, 3 stores nothing, and any other value a WeakReference. An existing entry
	 * for the same id is replaced.
	 */
	private static void referenceDrawable(String drawableId, Drawable drawable, int methodIndex) {
		if (methodIndex != 3) {
			if (methodIndex == 1) {
				String key = drawableId;
				referenceResource.put(key, new SoftReference<Drawable>(drawable));
			} else if (methodIndex == 2) {
				String key = drawableId;
				drawableResource.put(key, drawable);
			} else {
				String key = drawableId;
				referenceResource.put(key, new WeakReference<Drawable>(drawable));
			}
		}
	}

	private static Drawable getSrcDrawable(GalleryItem item) {
		Drawable drawable = null;
		if (item != null) {
			drawable = getLocalDrawable(item.getSkinName(), item.getSrc());
		}
		return drawable;
	}

	private static Drawable getLocalDrawable(String skinName, String src) {
		Drawable localDrawable = null;
		if (TextUtils.isEmpty(skinName)) {
			skinName = DEFAULT_SKIN;
		}
		if (TextUtils.isEmpty(src)) {
			localDrawable = null;
		} else {
			if (src.toLowerCase().startsWith(START_WITH_PALETTE)) {
				// E.g. @palette/title_bg becomes a ColorDrawable of the palette color named
				// title_bg.
				int color = getSkinColor(getDrawableName(src, START_WITH_PALETTE));
				localDrawable = new ColorDrawable(color);
			} else if (src.startsWith(START_WITH_R_DRAWABLE)) {
				String drawableName = getDrawableName(src, START_WITH_R_DRAWABLE);
				// getIdentifier returns 0 when the app package has no drawable of that name, and
				// localDrawable then stays null.
				int resId = ApplicationInit.baseContext.getResources().getIdentifier(drawableName, "drawable",
						ApplicationInit.baseContext.getPackageName());
				if (resId != 0) {
					try {
						localDrawable = ApplicationInit.baseContext.getResources().getDrawable(resId);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Throwable e) {
						ToastHelper.shortToastText(R.string.error_no_resource);
						e.printStackTrace();
					}
				}
			} else if (src.startsWith(START_WITH_S_DRAWABLE)) {
				// E.g. skin orange with $R.drawable/bg looks up orange_bg first and default_bg
				// when that is missing.
				String fileName = skinName + "_" + getDrawableName(src, START_WITH_S_DRAWABLE);
				int resId = ApplicationInit.baseContext.getResources().getIdentifier(fileName, "drawable",
						ApplicationInit.baseContext.getPackageName());
				if (resId == 0) {
					fileName = DEFAULT_SKIN + "_" + getDrawableName(src, START_WITH_S_DRAWABLE);
					resId = ApplicationInit.baseContext.getResources().getIdentifier(fileName, "drawable",
							ApplicationInit.baseContext.getPackageName());
				}
				if (resId != 0) {
					try {
						localDrawable = ApplicationInit.baseContext.getResources().getDrawable(resId);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Throwable e) {
						ToastHelper.shortToastText(R.string.error_no_resource);
						e.printStackTrace();
					}
				}
			} else {
				InputStream inputstream = null;
				Drawable drawable = null;
				try {
					if (src.startsWith(START_WITH_ASSETS_DRAWABLE)) {
						src = getDrawableName(src, START_WITH_ASSETS_DRAWABLE);
						inputstream = ApplicationInit.baseContext.getAssets().open(src);
					} else if (src.startsWith(START_WITH_ASSETS_S_DRAWABLE)) {
						src = "skin/" + skinName + File.separator + getDrawableName(src, START_WITH_ASSETS_S_DRAWABLE);
						inputstream = ApplicationInit.baseContext.getAssets().open(src);
					} else if (prioritySpecifyDrawable == 1) {
						src = "skin/" + skinName + File.separator + src;
						inputstream = ApplicationInit.baseContext.getAssets().open(src);
					} else if (prioritySpecifyDrawable == 2) {
						src = StorageUtils.getAbsolutePathIgnoreExist("skin/" + skinName + File.separator + src);
						inputstream = new FileInputStream(src);
					} else {
						src = StorageUtils.getAbsolutePathIgnoreExist("skin/" + skinName + File.separator + src);
						inputstream = new FileInputStream(src);
					}
					// An undecodable stream gives a null bitmap; the exception that follows is
					// caught below and the result stays null.
					Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
					byte[] chunk = bitmap.getNinePatchChunk();
					// A bitmap carrying nine-patch data is wrapped as a stretchable
					// NinePatchDrawable with empty padding; any other bitmap becomes a plain
					// bitmap drawable.
					if (NinePatch.isNinePatchChunk(chunk)) {
						drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
					} else {
						drawable = BitmapHelper.newBitmapDrawable(bitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// The stream is closed whether decoding succeeded or failed.
					if (inputstream != null) {
						try {
							inputstream.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				localDrawable = drawable;
			}
		}
		return localDrawable;
	}

	private static String getDrawableName(String src, String startWith) {
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(startWith)) {
			return src;
		} else {
			return src.substring(startWith.length());
		}
	}

	/**
	 * The item's own src supplies the default state. Child items with state focused or
	 * enabled_focused, selected, or pressed fill those slots, and a later item for the same state
	 * replaces an earlier one. Other states are ignored, and a selector without child items yields
	 * null.
	 */
	private static Drawable getSelectorDrawable(GalleryItem item) {
		Drawable selectorDrawable = null;
		if (item != null) {
			List<DrawableItem> drawableItems = item.getDrawableItems();
			if (drawableItems != null && !drawableItems.isEmpty()) {
				String skinName = item.getSkinName();

				// default
				Drawable defaultDrawable = getLocalDrawable(skinName, item.getSrc());
				Drawable checkableDrawable = null;
				Drawable pressedDrawable = null;
				Drawable focusedDrawable = null;

				String state;
				Drawable drawable;
				for (DrawableItem drawableItem : drawableItems) {
					state = drawableItem.getState();

					drawable = getLocalDrawable(skinName, drawableItem.getSrc());
					if ("focused".equalsIgnoreCase(state) || "enabled_focused".equalsIgnoreCase(state)) {
						focusedDrawable = drawable;
					} else if ("selected".equalsIgnoreCase(state)) {
						checkableDrawable = drawable;
					} else if ("pressed".equalsIgnoreCase(state)) {
						pressedDrawable = drawable;
					}
				}
				selectorDrawable = StateSet.newSelector(defaultDrawable, checkableDrawable, pressedDrawable,
						focusedDrawable, null);
			} else {
				selectorDrawable = null;
			}
		}
		return selectorDrawable;
	}

	private static Drawable getLayerDrawable(GalleryItem item) {
		Drawable layerDrawable = null;
		if (item != null) {
			List<DrawableItem> drawableItems = item.getDrawableItems();
			if (drawableItems != null && !drawableItems.isEmpty()) {
				// Each item's index picks both its layer slot and its inset slot, so indices must
				// lie in 0..n-1 for n items or the array store throws.
				Drawable[] layers = new Drawable[drawableItems.size()];
				layerDrawable = new LayerDrawable(layers);
				int index;
				Rect rect;
				for (DrawableItem drawableItem : drawableItems) {
					if (drawableItem != null) {
						index = drawableItem.getIndex();
						layers[index] = getLocalDrawable(item.getSkinName(), drawableItem.getSrc());
						rect = drawableItem.getRect();
						((LayerDrawable) layerDrawable).setLayerInset(index, rect.left, rect.top, rect.right,
								rect.bottom);
					}
				}
			}
		}
		return layerDrawable;
	}

	private static Drawable getScaleDrawable(GalleryItem item) {
		return null;
	}

	/**
	 * Slots follow each item's index rather than list order, so indices must lie in 0..n-1; e.g.
	 * three items indexed 0, 2 and 2 leave slot 1 null and slot 2 holding the last one.
	 */
	private static Drawable[] getSetDrawable(GalleryItem item) {
		Drawable[] drawables = null;
		if (item != null) {
			List<DrawableItem> drawableItems = item.getDrawableItems();
			if (drawableItems != null && !drawableItems.isEmpty()) {
				drawables = new Drawable[drawableItems.size()];
				int index;
				for (DrawableItem drawableItem : drawableItems) {
					if (drawableItem != null) {
						index = drawableItem.getIndex();
						drawables[index] = getLocalDrawable(item.getSkinName(), drawableItem.getSrc());
					}
				}
			}
		}
		return drawables;
	}

	/**
	 * Null until the current skin's setup.xml has been parsed by loadSkinConfect.
	 */
	private static SkinConfect getSkinConfect() {
		return skinConfects.get(getSkinName());
	}

	/**
	 * Fills the skin list once, checking emptiness both outside and inside the class lock so that
	 * concurrent first calls list the directory only once. Skins are listed only when
	 * prioritySpecifyDrawable is 1, from the skin directory in assets. A directory counts only if
	 * its setup.xml parses: four directories with one unparsable leave skinCount at 3 and the
	 * three names in listing order.
	 */
	private static void loadLocalSkinOptions() {
		if (skinSetLocal.isEmpty()) {
			synchronized (SkinLoader.class) {
				if (skinSetLocal.isEmpty()) {
					if (prioritySpecifyDrawable == 1) {
						try {
							String skinsDir = "skin/";
							// Removes a trailing separator, so skin/ is listed as skin.
							if(skinsDir.endsWith(File.separator)){
								skinsDir = skinsDir.substring(0 , skinsDir.length() - 1);
							}
							String[] skinsTemp = ApplicationInit.baseContext.getAssets().list(skinsDir);
							if(skinsTemp != null && skinsTemp.length > 0){
								SkinConfect skinConfect;
								skinCount = skinsTemp.length;
								String[] skins = new String[skinCount];
								int validCount = 0;
								for (String skin : skinsTemp) {
									skinConfect = loadSkinConfect(skin);
									if(skinConfect !=null ){
										skins[validCount++] = skin;
									}
								}
								skinCount = validCount;
								skinSetLocal.addAll(Arrays.asList(skins).subList(0, validCount));
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Throwable e) {
							ToastHelper.longToastText(R.string.skin_error);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Parses skin/<skinName>/setup.xml, from assets when prioritySpecifyDrawable is 1 and
	 * otherwise from storage. Palette colors load before gallery entries, and the result is kept
	 * in skinConfects under the skin name. An empty name means the default skin. Any failure other
	 * than out-of-memory shows the skin error toast, and every failure returns null, which
	 * loadLocalSkinOptions treats as an invalid skin.
	 */
	private static SkinConfect loadSkinConfect(String skinName) {
		SkinConfect skinConfect = null;
		try {
			if (TextUtils.isEmpty(skinName)) {
				skinName = DEFAULT_SKIN;
			}

			String filePath = "skin/" + skinName + File.separator + PATH_SKIN_SETUP;
			InputStream inputStream = null;
			if (prioritySpecifyDrawable == 1) {
				inputStream = ApplicationInit.baseContext.getAssets().open(filePath);
			} else {
				inputStream = new FileInputStream(StorageUtils.getAbsolutePathIgnoreExist(filePath));
			}
			Document document = DomUtils.getDocument(inputStream);
			if (document != null) {
				Element dom = document.getDocumentElement();
				if (dom != null) {
					skinConfect = new SkinConfect();
					loadColorConfect(skinConfect, dom);
					loadGalleryConfect(skinConfect, dom);

					skinConfects.put(skinName, skinConfect);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			ToastHelper.longToastText(R.string.skin_error);
			e.printStackTrace();
		}
		return skinConfect;
	}

	/**
	 * 加载颜色配置信息
	 * 
	 * @param skinConfect
	 * @param element
	 */
	private static void loadColorConfect(SkinConfect skinConfect, Element element) {
		if (skinConfect != null && element != null) {
			Element rootElement = DomUtils.getElement(element, XPATH_PALETTE);
			if (rootElement != null) {
				List<Element> items = DomUtils.getElements(rootElement, XPATH_ITEM);
				if (items != null && items.size() > 0) {
					String tag;
					int color;
					ColorItem colorItem;
					for (Element item : items) {
						if (item != null) {
							tag = item.getAttribute(ATTRIBUTE_NAME);
							// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and
							// throws on a malformed or empty value. That aborts the whole parse,
							// so loadSkinConfect rejects the skin.
							color = Color.parseColor(item.getAttribute(ATTRIBUTE_COLOR));
							colorItem = skinConfect.new ColorItem(tag, color);
							skinConfect.putPaletteColor(tag, colorItem);
						}
					}
				}
			}
		}
	}

	/**
	 * 加载资源配置信息
	 * 
	 * @param skinConfect
	 * @param element
	 */
	private static void loadGalleryConfect(SkinConfect skinConfect, Element element) {
		// Each drawable child of gallery becomes a GalleryItem keyed by its name attribute. Its
		// type decides how the child item elements are read, and an unrecognized or empty type
		// keeps only the src attribute.
		if (skinConfect != null && element != null) {
			Element rootElement = DomUtils.getElement(element, XPATH_GALLERY);
			if (rootElement != null) {
				List<Element> items = DomUtils.getElements(rootElement, XPATH_DRAWABLE);
				if (items != null && items.size() > 0) {
					String tag;
					String type;
					GalleryItem galleryItem;
					for (Element item : items) {
						if (item != null) {
							tag = item.getAttribute(ATTRIBUTE_NAME);
							type = item.getAttribute(ATTRIBUTE_TYPE);
							galleryItem = skinConfect.new GalleryItem();
							galleryItem.setName(tag);
							galleryItem.setType(type);
							if ("selector".equalsIgnoreCase(type)) {
								loadSelectorConfect(galleryItem, item);
							} else if ("layer".equalsIgnoreCase(type)) {
								loadLayerConfect(galleryItem, item);
							} else if ("scale".equalsIgnoreCase(type)) {
								loadScaleConfect(galleryItem, item);
							} else if ("set".equalsIgnoreCase(type)) {
								loadSetConfect(galleryItem, item);
							} else {
								galleryItem.setSrc(item.getAttribute(ATTRIBUTE_SRC));
							}
							skinConfect.putGalleryItem(tag, galleryItem);
						}
					}
				}
			}
		}
	}

	private static void loadSelectorConfect(GalleryItem galleryItem, Element element) {
		if (galleryItem != null && element != null) {
			List<Element> items = DomUtils.getElements(element, XPATH_ITEM);
			if (items != null && items.size() > 0) {
				// The default-state src is recorded only when the selector has items, in line with
				// getSelectorDrawable, which yields null for selectors without items.
				galleryItem.setSrc(element.getAttribute(ATTRIBUTE_SRC));
				String state;
				for (Element item : items) {
					if (item != null) {
						DrawableItem drawableItem = galleryItem.new DrawableItem();
						state = item.getAttribute(ATTRIBUTE_STATE);
						drawableItem.setState(state);
						drawableItem.setSrc(item.getAttribute(ATTRIBUTE_SRC));
						galleryItem.addDrawableItems(drawableItem);
					}
				}
			}
		}
	}

	private static void loadLayerConfect(GalleryItem galleryItem, Element element) {
		if (galleryItem != null && element != null) {
			List<Element> items = DomUtils.getElements(element, XPATH_ITEM);
			if (items != null && items.size() > 0) {
				int index;
				DrawableItem drawableItem;
				Rect rect;
				for (Element item : items) {
					if (item != null) {
						// The index and the four insets are parsed by MathUtils.valueOfInteger;
						// the index must later fit the layer count in getLayerDrawable.
						index = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_INDEX));
						drawableItem = galleryItem.new DrawableItem();
						drawableItem.setIndex(index);
						drawableItem.setSrc(item.getAttribute(ATTRIBUTE_SRC));
						rect = new Rect();
						rect.left = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_LEFT));
						rect.top = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_TOP));
						rect.right = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_RIGHT));
						rect.bottom = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_BOTTOM));
						drawableItem.setRect(rect);
						galleryItem.addDrawableItems(index, drawableItem);
					}
				}
			}
		}
	}

	private static void loadScaleConfect(GalleryItem galleryItem, Element element) {
		if (galleryItem != null && element != null) {
			// A scale entry keeps only its src.
			galleryItem.setSrc(element.getAttribute(ATTRIBUTE_SRC));
		}
	}

	private static void loadSetConfect(GalleryItem galleryItem, Element element) {
		if (galleryItem != null && element != null) {
			List<Element> items = DomUtils.getElements(element, XPATH_ITEM);
			if (items != null && items.size() > 0) {
				int index;
				DrawableItem drawableItem;
				for (Element item : items) {
					if (item != null) {
						index = MathUtils.valueOfInteger(item.getAttribute(ATTRIBUTE_INDEX));
						drawableItem = galleryItem.new DrawableItem();
						drawableItem.setIndex(index);
						// This title is what getSkinDrawableSetTitle returns for this index.
						drawableItem.setTitle(item.getAttribute(ATTRIBUTE_TITLE));
						drawableItem.setSrc(item.getAttribute(ATTRIBUTE_SRC));
						galleryItem.addDrawableItems(index, drawableItem);
					}
				}
			}
		}
	}

	/**
	 * Builds a drawable for every gallery entry of the current skin; with methodIndex 3, none of
	 * them is kept in the caches. It does nothing when no current skin is set or its configuration
	 * has not been parsed.
	 */
	private synchronized static void loadSkin() {
		if (!TextUtils.isEmpty(SettingContent.getInstance().getCurSkin())) {
			SkinConfect skinConfect = getSkinConfect();
			if (skinConfect != null) {
				Map<String, GalleryItem> items = skinConfect.getGallery();
				if (items != null && !items.isEmpty()) {
					GalleryItem galleryItem;
					String drawableId;
					Drawable galleryDrawable;
					for (Entry<String, GalleryItem> entry : items.entrySet()) {
						if (entry != null) {
							drawableId = entry.getKey();
							galleryItem = entry.getValue();
							if (galleryItem != null) {
								galleryDrawable = getGalleryDrawable(galleryItem);
								referenceDrawable(drawableId, galleryDrawable, 3);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Callbacks fired on every registered listener: onReleaseReference from releaseReference, and
	 * onRecycleResource from recycleResource, including when it runs inside loadSkin or
	 * destroySkinLoader. onDestrorySkinLoader is fired from destroySkinLoader.
	 */
	public interface OnSkinLoadListener {

		void onReleaseReference();

		void onRecycleResource();

		void onDestrorySkinLoader();

	}

}
