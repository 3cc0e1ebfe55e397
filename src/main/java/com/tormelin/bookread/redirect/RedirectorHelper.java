package com.tormelin.bookread.redirect;

import android.text.TextUtils;

import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadData;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds the local copy of a book (for sending a reader to it instead of the network) and gives a
 * finished download the file ending its redirected address says it has.
 */
public class RedirectorHelper {

	/** Accepts the NDL files that link to the book with this id. */
	public static class NDLFileFilter implements FileFilter {
		private final String bookId;

		public NDLFileFilter(String bookId) {
			this.bookId = bookId;
		}

		@Override
		public boolean accept(File file) {
			if (file == null || !file.isFile() || !CDLUtil.isNDL(file.getName())) {
				return false;
			}
			CdlFile cdl = CDLUtil.parseNDL(file.getAbsolutePath());
			return cdl != null && TextUtils.equals(bookId, cdl.getBookId());
		}
	}

	/**
	 * Files in the library folder whose name (without its ending) contains bookName, ignoring
	 * case; sub-folders are searched too when recursive.
	 */
	public static ArrayList<File> getFuzzyList(String bookName, boolean recursive) {
		ArrayList<File> result = new ArrayList<File>();
		String root = StorageUtils.getLocalLibPath();
		if (TextUtils.isEmpty(bookName) || TextUtils.isEmpty(root)) {
			return result;
		}
		String key = bookName.toLowerCase();
		LinkedList<File> folders = new LinkedList<File>();
		folders.add(new File(root));
		while (!folders.isEmpty()) {
			File[] files = folders.removeFirst().listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					if (recursive && !f.getName().startsWith(".")) {
						folders.add(f);
					}
				} else {
					String name = f.getName();
					int dot = name.lastIndexOf('.');
					if ((dot > 0 ? name.substring(0, dot) : name).toLowerCase().contains(key)) {
						result.add(f);
					}
				}
			}
		}
		return result;
	}

	/** The files of list that filter accepts: all of them, or only the first when all is false. */
	public static ArrayList<File> getCheckList(List<File> list, FileFilter filter, boolean all) {
		ArrayList<File> result = new ArrayList<File>();
		if (list == null) {
			return result;
		}
		for (File f : list) {
			if (filter == null || filter.accept(f)) {
				result.add(f);
				if (!all) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * When the download's file has an ending other than ext, it takes ext (its ".temp" file is
	 * moved along and the stored path changed).
	 */
	public static void redirectDownloadBeforeEnd(DownloadData data, String ext) {
		String path = data.getPath();
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(ext)) {
			return;
		}
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf(File.separatorChar) || path.substring(dot).equalsIgnoreCase(ext)) {
			return;
		}
		String newPath = path.substring(0, dot) + ext;
		File temp = new File(path + ".temp");
		if (temp.exists() && !temp.renameTo(new File(newPath + ".temp"))) {
			return;
		}
		DataBaseManager.getEZineDB().changeDownloadFilePath(data.getType(), data.getId(), newPath);
		data.setPath(newPath);
	}
}
