/*
 * Loads the theme catalogue once from a raw XML resource and serves it as a lookup by theme code.
 * The lazily created singleton parses each item element into a ThemeData inside its constructor.
 * ApplicationInit.baseContext must therefore be set before the first getInstance call, and the
 * cache is never reloaded afterwards. Readers look up a code, list every entry, or turn an unknown
 * code into "default".
 */
package com.tormelin.setting.theme;

import android.content.res.Resources;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.DomUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ThemeConfig {

	/**
	 * Insertion order keeps entries in file order. A repeated code replaces the earlier data but
	 * keeps its first position.
	 */
	private LinkedHashMap<String, ThemeData> mThemeDataCache = new LinkedHashMap<String, ThemeData>();

	private static volatile ThemeConfig sThemeConfig;

	private static final String XPATH_ITEM = "item";
	private static final String XPATH_TYPE = "type";
	private static final String XPATH_CODE = "code";
	private static final String XPATH_TITLE = "title";
	private static final String XPATH_ICON = "icon";
	private static final String XPATH_PREVIEW = "preview";
	private static final String XPATH_DATA = "data";
	private static final String XPATH_DESCRIPTION = "description";

	public static ThemeConfig getInstance() {
		if (sThemeConfig == null) {
			// Double-checked locking: the volatile field makes the fully built instance visible to
			// other threads.
			synchronized (ThemeConfig.class) {
				if (sThemeConfig == null)
					sThemeConfig = new ThemeConfig();
			}
		}

		return sThemeConfig;
	}

	private ThemeConfig() {
		loadThemeDatas();
	}

	public ThemeData getThemeData(String code) {
		if (isThemeDataEmpty())
			return null;

		return mThemeDataCache.get(code);
	}

	public boolean isThemeDataEmpty() {
		return mThemeDataCache == null || mThemeDataCache.isEmpty();
	}

	public ArrayList<ThemeData> getThemeDatas() {
		if (isThemeDataEmpty()) {
			return null;
		}

		// Returns a fresh copy on each call, so a caller can change the list without touching the
		// cache. It returns null, not an empty list, when nothing was loaded.
		return new ArrayList<ThemeData>(mThemeDataCache.values());
	}

	/**
	 * With codes "a" and "b" loaded, reviseTheme("b") returns "b" and reviseTheme("z") returns
	 * "default".
	 */
	public String reviseTheme(String code) {
		if (isThemeDataEmpty()) {
			return "default";
		}

		if (mThemeDataCache.containsKey(code))
			return code;

		return "default";
	}

	private void loadThemeDatas() {
		final Resources res = ApplicationInit.baseContext.getResources();
		Document doc = DomUtils.getDocument(res.openRawResource(R.raw.skin_config));
		
		if (doc != null) {
			List<Element> items = DomUtils.getElements(doc.getDocumentElement(), XPATH_ITEM);
			if (items != null && !items.isEmpty()) {
				for (Element item : items) {
					if (item != null) {
						ThemeData sd = new ThemeData();
						sd.type = ThemeType.toThemeType(DomUtils.getElementText(item, XPATH_TYPE));
						sd.code = DomUtils.getElementText(item, XPATH_CODE);
						sd.title = DomUtils.getElementText(item, XPATH_TITLE);
						sd.icon = DomUtils.getElementText(item, XPATH_ICON);
						sd.preview = DomUtils.getElementText(item, XPATH_PREVIEW);
						sd.data = DomUtils.getElementText(item, XPATH_DATA);
						sd.description = DomUtils.getElementText(item, XPATH_DESCRIPTION);
						mThemeDataCache.put(sd.code, sd);
					}
				}
			}
		}
	}
}
