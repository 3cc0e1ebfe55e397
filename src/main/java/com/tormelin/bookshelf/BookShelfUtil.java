package com.tormelin.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.CommonUtils;
import com.tormelin.changdulib.parser.umd.UMDFile;
import com.tormelin.changdulib.util.encrypter.MD5;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.HistoryDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Bookshelf helpers. A book's shelf cover is covers/&lt;md5 of its lower-cased path&gt;.bpt (a cached
 * bitmap); the picture it is made from (its default cover) has the same name ending in .jpg.
 */
public class BookShelfUtil {

	private static final String COVER_FOLDER = "/covers/";
	private static final String CUSTOM_COVER_FOLDER = "/covers/custom/";
	/** what follows a file name's last dot: letters and digits */
	private static final Pattern EXTENSION = Pattern.compile("[A-Za-z0-9]+");

	public static String md5(String text) {
		return new MD5().getStringHash(text);
	}

	public static String md5AfterLower(String text) {
		return md5(text == null ? "" : text.toLowerCase());
	}

	/** "a.b.txt" gives "a.b"; a name with no extension ("01. 书名") stays as it is. */
	public static String getFileNameWithoutExt(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 && EXTENSION.matcher(name).region(dot + 1, name.length()).matches() ? name.substring(0, dot) : name;
	}

	public static String getBookShelfCoverPath(String bookPath) {
		return StorageUtils.getAbsolutePathIgnoreExist(COVER_FOLDER + md5AfterLower(bookPath) + ".bpt");
	}

	public static String getDefaultCoverPath(String bookPath) {
		return StorageUtils.getAbsolutePathIgnoreExist(COVER_FOLDER + md5AfterLower(bookPath) + ".jpg");
	}

	/** Folder of the covers the user picked. */
	public static File getCustomCoverFolder() {
		File folder = new File(StorageUtils.getAbsolutePathIgnoreExist(CUSTOM_COVER_FOLDER));
		folder.mkdirs();
		return folder;
	}

	private static String lowerCasePath(String path) {
		return path == null ? "" : path.toLowerCase();
	}

	/** True for the books that carry their own cover picture (EPUB, UMD, NDL). */
	public static boolean isNeedDecodeBookCover(String path) {
		String p = lowerCasePath(path);
		return p.endsWith(".epub") || p.endsWith(".umd") || p.endsWith(".ndl");
	}

	/**
	 * Takes the book's own cover picture out to its default cover path; returns that path, or
	 * null when the book has none.
	 */
	public static String decodeBookCover(String bookPath) {
		String target = getDefaultCoverPath(bookPath);
		File targetFile = new File(target);
		if (targetFile.isFile() && targetFile.length() > 0) {
			return target;
		}
		if (!isNeedDecodeBookCover(bookPath) || !new File(bookPath).isFile()) {
			return null;
		}
		targetFile.getParentFile().mkdirs();
		String p = lowerCasePath(bookPath);
		try {
			if (p.endsWith(".umd")) {
				UMDFile umd = new UMDFile();
				if (umd.read(bookPath) && umd.getCover(getFileNameWithoutExt(target))) {
					return targetFile.length() > 0 ? target : null;
				}
				return null;
			}
			if (p.endsWith(".epub") || p.endsWith(".ndl")) {
				return extractZipCover(bookPath, targetFile) ? target : null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The zip's first picture whose name says "cover", else its first jpg/png. */
	private static boolean extractZipCover(String zipPath, File target) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry cover = null;
			ZipEntry firstPicture = null;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String name = entry.getName().toLowerCase();
				if (entry.isDirectory() || !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					continue;
				}
				if (firstPicture == null) {
					firstPicture = entry;
				}
				if (name.contains("cover")) {
					cover = entry;
					break;
				}
			}
			if (cover == null) {
				cover = firstPicture;
			}
			if (cover == null) {
				return false;
			}
			InputStream in = zip.getInputStream(cover);
			OutputStream out = new FileOutputStream(target);
			try {
				CommonUtils.transfer(in, out);
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			zip.close();
		}
	}

	public static void deleteCoverFile(String bookPath) {
		new File(getBookShelfCoverPath(bookPath)).delete();
		new File(getDefaultCoverPath(bookPath)).delete();
	}

	/** Deletes a book with its bookmarks, reading history and covers. */
	public static void deleteFile(File file, BookMarkDB bookMarkDB, HistoryDB historyDB) {
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();
		if (bookMarkDB != null) {
			bookMarkDB.deleteBookMark(path);
		}
		if (historyDB != null) {
			historyDB.deleteHistory(path);
		}
		deleteCoverFile(path);
		file.delete();
	}

	/** Removes the launcher shortcut that opens this book. */
	public static void deleteShortCut(Context context, File file) {
		Intent open = new Intent(context, TextViewerActivity.class);
		open.setAction(Intent.ACTION_VIEW);
		open.putExtra("absolutePath", file.getAbsolutePath());
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getFileNameWithoutExt(file.getName()));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		context.sendBroadcast(intent);
	}
}
