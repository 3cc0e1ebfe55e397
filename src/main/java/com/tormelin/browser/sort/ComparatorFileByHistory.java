/*
 * Orders books and folders by most recent reading time, newest first, with pinyin order of the
 * names as the tie-break. compare picks the time source by the pair's type: readTime for
 * BookShelfItem pairs, the newest read time of a folder's direct children for directory pairs, and
 * getFileTime for other File and ZipEntry pairs. Times come from the shared HistoryCache when it
 * has data and from HistoryDB otherwise. cacheMap memoizes path-to-time results and ndlFileMap
 * memoizes parsed NDL files across calls, and onClear empties both.
 */
package com.tormelin.browser.sort;

import android.text.TextUtils;

import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.HistoryCache;
import com.tormelin.favorite.data.HistoryData;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

/**
 * 按历史纪录排序
 * 
 * 
 */
public class ComparatorFileByHistory implements FileComparator<Object> {

	/**
	 * 历史纪录库
	 */
	private HistoryDB historyDB = null;
	/**
	 * 拼音排序比較器
	 */
	private ComparatorFileByPinyin comparatorFileByPinyin = null;
	/**
	 * Maps an absolute path or zip entry name to its resolved time; folder times and file times
	 * share this map, and 0 is stored for a file without history so the database is not queried
	 * again.
	 */
	private HashMap<String, Long> cacheMap = null;
	/**
	 * Parsed NDL files keyed by path, used to find a book ID when the path alone yields none.
	 */
	private HashMap<String, CdlFile> ndlFileMap = null;

	public ComparatorFileByHistory() {
		this.comparatorFileByPinyin = new ComparatorFileByPinyin();
		this.historyDB = DataBaseManager.getHistoryDB();
		this.cacheMap = new HashMap<String, Long>();
		this.ndlFileMap = new HashMap<String, CdlFile>();
	}

	/**
	 * Drops memoized times and parsed files; until this is called, times read earlier keep being
	 * used even if reading history has changed.
	 */
	public void onClear() {
		if (cacheMap != null) {
			cacheMap.clear();
		}
		if (ndlFileMap != null) {
			ndlFileMap.clear();
		}

	}

	public int compare(Object file1, Object file2) {
		// Makes sure the shared history cache exists before the lookups below check hasCache().
		if (!HistoryCache.getInstance().hasCache()) {
			HistoryCache.getInstance().createCache();
		}
		if (file1 == null || file2 == null) {
			throw new IllegalArgumentException("The file of one is null");
		}
		BookShelfItemHelper.BookShelfItem item1 = null;
		BookShelfItemHelper.BookShelfItem item2 = null;
		File f1 = null;
		File f2 = null;
		String path1 = null;
		String path2 = null;
		boolean isBookShelfItem = false;
		boolean isDirectory = false;
		if (file1 instanceof BookShelfItemHelper.BookShelfItem && file2 instanceof BookShelfItemHelper.BookShelfItem) {
			isBookShelfItem = true;
			item1 = (BookShelfItemHelper.BookShelfItem) file1;
			item2 = (BookShelfItemHelper.BookShelfItem) file2;
		} else if (file1 instanceof java.io.File && file2 instanceof java.io.File) {
			f1 = (File) file1;
			f2 = (File) file2;
			// Paths are set only when both files exist. The folder-time path is used only when
			// both are directories, so a file/folder pair is timed as two files.
			if (f1.exists() && f2.exists()) {
				if (f1.isDirectory() && f2.isDirectory()) {
					isDirectory = true;
				}
				path1 = f1.getAbsolutePath();
				path2 = f2.getAbsolutePath();
			}
		} else if (file1 instanceof ZipEntry && file2 instanceof ZipEntry) {
			ZipEntry zipEntry1 = (ZipEntry) file1;
			ZipEntry zipEntry2 = (ZipEntry) file2;
			path1 = zipEntry1.getName();
			path2 = zipEntry2.getName();
		}
		long time1 = 0;
		long time2 = 0;
		// A failure while reading either time leaves that time, and any time not yet read, at 0,
		// which sorts the item last.
		try {
			if (isDirectory) {
				time1 = getDirectoryTime(f1);
			} else if (isBookShelfItem) {
				time1 = item1.readTime;
			} else {
				time1 = getFileTime(path1);
			}

			if (isDirectory) {
				time2 = getDirectoryTime(f2);
			} else if (isBookShelfItem) {
				time2 = item2.readTime;
			} else {
				time2 = getFileTime(path2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Descending: the more recently read item returns -1 and comes first.
		if (time1 < time2) {
			return 1;
		} else if (time1 > time2) {
			return -1;
		} else {
			// On equal times, File pairs whose first file lies directly in the external or memory
			// library folder are first split by compareProcessDefaultBook. Only f1's parent is
			// checked.
			if (f1 != null && f2 != null) {
				String files1path = f1.getParentFile().getAbsolutePath();
				if (files1path.equalsIgnoreCase(StorageUtils.getExternalLibPath()) || files1path.equalsIgnoreCase(StorageUtils.getMemoryLibPath())) {
					int result = compareProcessDefaultBook(file1, file2);
					if (result != 0) {
						return result;
					} else {
						return this.comparatorFileByPinyin.compare(f1, f2);
					}
				}
			}
			// Other pairs, and files elsewhere, fall back to pinyin order of their names.
			return this.comparatorFileByPinyin.compare(file1, file2);
		}
	}

	/**
	 * Returns 0 unless at least one file has a built-in index other than -1. Two built-in books
	 * sort by ascending index: indexes 3 and 1 give 1, so index 1 comes first. A single built-in
	 * book sorts after the ordinary one.
	 */
	private int compareProcessDefaultBook(Object f1, Object f2) {
		if (f1 instanceof File && f2 instanceof File) {
			File file1 = (File) f1;
			File file2 = (File) f2;
			int index1 = BookShelfItemHelper.getBuiltinBookIndex(file1);
			int index2 = BookShelfItemHelper.getBuiltinBookIndex(file2);
			if (index1 == -1 && index2 == -1) {// 两者均不是内置书
				return 0;
			} else {// 至少有一个是内置书
				if (index1 != -1 && index2 != -1) {// 均是内置书
					if (index1 > index2) {
						return 1;
					} else {
						return -1;
					}
				} else {// 仅有一个是内置书
					if (index1 != -1) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * 得到文件夹的最新的时间
	 */
	private long getDirectoryTime(File f) {
		// Uses the newest read time among the folder's direct children only, memoized in cacheMap
		// by absolute path. A missing or non-directory File gives 0.
		long time = 0L;
		if (f != null && f.exists() && f.isDirectory()) {
			String directoryPath = f.getAbsolutePath();
			Long directoryTime = cacheMap.get(directoryPath);
			if (directoryTime == null) {
				time = getMaxTime(f.listFiles());
				cacheMap.put(directoryPath, time);
			} else {
				time = directoryTime.longValue();
			}
		}
		return time;
	}

	/**
	 * Returns the largest read time among the given files, or 0 for a null or empty array. With
	 * the shared cache present, each file goes through getLastReadTimeFromCache; otherwise each is
	 * looked up in HistoryDB, and an exception stops the loop, keeping the maximum found so far.
	 */
	public long getMaxTime(File[] files) {
		long maxTime = 0;
		if (files != null && files.length > 0) {
			if (HistoryCache.getInstance().hasCache()) {
				for (File file : files) {
					File curFile = file;
					maxTime = Math.max(maxTime, getLastReadTimeFromCache(curFile.getAbsolutePath()));
				}
			} else {
				try {
					for (File file : files) {
						File curFile = file;
						HistoryData historyData = historyDB.getHistory(curFile.getAbsolutePath());
						if (historyData != null) {
							maxTime = Math.max(maxTime, historyData.getTime());
						} else {
							maxTime = Math.max(maxTime, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return maxTime;
	}

	/**
	 * Returns -1 only when the shared cache is absent, which tells getFileTime to query HistoryDB
	 * instead. NDL files are matched by book ID, taken from the path or else from the parsed file;
	 * other files are matched by their path relative to storage.
	 */
	private long getLastReadTimeFromCache(String absolutePath) {
		if (HistoryCache.getInstance().hasCache()) {
			long time = -1;
			if (CDLUtil.isNDL(absolutePath)) {
				String bookId = BookShelfItemHelper.getBookIDbyFilePath(absolutePath);
				if (TextUtils.isEmpty(bookId)) {
					CdlFile cdlFile = ndlFileMap.get(absolutePath);
					if (cdlFile == null) {
						cdlFile = CDLUtil.parseNDL(absolutePath);
						ndlFileMap.put(absolutePath, cdlFile);
					}
					if (cdlFile != null) {
						bookId = cdlFile.getBookId();
					}
				}
				if (!TextUtils.isEmpty(bookId)) {
					time = HistoryCache.getInstance().getLastReadTimeByBookId(bookId);
				}
			} else {
				time = HistoryCache.getInstance().getLastReadTimeByPath(StorageUtils.getRelativePath(absolutePath));
			}
			// The cache's -1 for "no record" becomes 0, so callers can tell "no record" apart from
			// "no cache".
			if (time == -1) {
				return 0;
			} else {
				return time;
			}
		}
		return -1;
	}

	/**
	 * 得到文件最新的时间
	 * 
	 * @param path 文件路径
	 * @return 最近阅读时间，无记录时为0
	 */
	private long getFileTime(String path) {
		long time = 0L;
		HistoryData historyData = null;
		// When the cache exists, its answer is final, even 0; the database lookup below runs only
		// without a cache.
		long t = getLastReadTimeFromCache(path);
		if (t != -1) {
			return t;
		}
		if (!TextUtils.isEmpty(path)) {
			Long newPath = cacheMap.get(path);
			// On the first lookup for a path, the time is resolved from HistoryDB, by book ID for
			// NDL files and by path otherwise. It is stored even when it is 0, so later
			// comparisons skip the query.
			if (newPath == null) {
				if (CDLUtil.isNDL(path)) {
					String bookId = BookShelfItemHelper.getBookIDbyFilePath(path);
					if (TextUtils.isEmpty(bookId)) {
						CdlFile cdlFile = ndlFileMap.get(path);
						if (cdlFile == null) {
							cdlFile = CDLUtil.parseNDL(path);
							ndlFileMap.put(path, cdlFile);
							if (cdlFile != null) {
								bookId = cdlFile.getBookId();
							}
						}
					}
					try {
						if (!TextUtils.isEmpty(bookId)) {
							historyData = historyDB.getHistoryByBookId(bookId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						historyData = historyDB.getHistory(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (historyData != null) {
					time = historyData.getTime();
				}

				cacheMap.put(path, time);
			} else {
				time = newPath.longValue();
			}
		}
		return time;
	}
}
