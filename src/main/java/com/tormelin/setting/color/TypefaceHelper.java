package com.tormelin.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The typefaces installed in the shelf's typeface folder (root/font/<name>.ttf) and the one the
 * reader uses.
 */
public class TypefaceHelper {
	/** the folder, under the shelf's root, that holds the typeface files */
	public static final String NAME_TYPEFACE = "font";

	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private static String defaultName() {
		return ApplicationInit.baseContext.getString(R.string.string_defaule);
	}

	private static File typefaceDir() {
		String path = StorageUtils.getAbsolutePathIgnoreExist("/" + NAME_TYPEFACE);
		return TextUtils.isEmpty(path) ? null : new File(path);
	}

	/** the typeface file of the name, null when it is not installed */
	private static File findFile(String name) {
		File dir = typefaceDir();
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null || TextUtils.isEmpty(name)) {
			return null;
		}
		for (File file : files) {
			if (file.isFile() && Utils.checkEndsWithInStringArray(file.getName(), R.array.fileEndingTTF)
					&& name.equals(Utils.cutExtension(file.getName()))) {
				return file;
			}
		}
		return null;
	}

	/** the installed typefaces, by name, marked as bought and local */
	public static ArrayList<ProtocolData.FontInfo> getLocalFont() {
		ArrayList<ProtocolData.FontInfo> fonts = new ArrayList<ProtocolData.FontInfo>();
		File dir = typefaceDir();
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return fonts;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && Utils.checkEndsWithInStringArray(file.getName(), R.array.fileEndingTTF)) {
				ProtocolData.FontInfo font = ProtocolData.getInstance().new FontInfo();
				font.fontName = Utils.cutExtension(file.getName());
				font.fontImg = "local";
				font.downloadUrl = file.getAbsolutePath();
				font.hasBuy = true;
				font.price = -1;
				fonts.add(font);
			}
		}
		return fonts;
	}

	/** the typeface of the name; the system's one for the default name or one not installed */
	public static Typeface getTypeface(String name) {
		if (TextUtils.isEmpty(name) || name.equals(defaultName())) {
			return Typeface.DEFAULT;
		}
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(name);
			if (typeface == null) {
				File file = findFile(name);
				if (file == null) {
					return Typeface.DEFAULT;
				}
				try {
					typeface = Typeface.createFromFile(file);
				} catch (Exception e) {
					e.printStackTrace();
					return Typeface.DEFAULT;
				}
				typefaces.put(name, typeface);
			}
			return typeface;
		}
	}

	/** a typeface setting whose file is gone falls back to the default typeface */
	public static void checkTypefaceSetting() {
		SettingContent setting = SettingContent.getInstance();
		String name = setting.getTextStyleName();
		if (!TextUtils.isEmpty(name) && !name.equals(defaultName()) && findFile(name) == null) {
			setting.setTextStyleName(defaultName());
			synchronized (typefaces) {
				typefaces.remove(name);
			}
		}
	}
}
