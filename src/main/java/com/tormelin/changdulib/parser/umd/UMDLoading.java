package com.tormelin.changdulib.parser.umd;

import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;

/**
 * Opens a UMD book for the reader: reads it and, for a text book, unpacks its text to
 * temp/&lt;name&gt;.txt (where the viewer reads it) unless that file is already there.
 */
public class UMDLoading {

	private static String loadedPath;
	private static UMDFile loadedFile;

	private String filePath;

	public UMDLoading(String filePath) {
		this.filePath = filePath;
	}

	/** 1 when the text is ready, 2 for a picture book, 0 when the file can't be read. */
	public int loading() {
		UMDFile umdFile = new UMDFile();
		int type = ReadUMD.readFile(filePath, umdFile);
		if (type != 1) {
			return type;
		}
		if (!hasTempFile(filePath)) {
			new File(StorageUtils.getAbsolutePathIgnoreExist("/temp/")).mkdirs();
			ReadUMD.createTempFile(filePath, umdFile);
			if (!hasTempFile(filePath)) {
				return 0;
			}
		}
		loadedPath = filePath;
		loadedFile = umdFile;
		return 1;
	}

	/** The book last loaded from this path, or null. */
	public static UMDFile getLoadedFile(String filePath) {
		return filePath != null && filePath.equals(loadedPath) ? loadedFile : null;
	}

	private static boolean hasTempFile(String filePath) {
		String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")) + ".txt";
		String path = StorageUtils.getAbsolutePath("temp/" + name);
		return path != null && new File(path).isFile();
	}
}
