/*
 * Keeps one SQLite table of book records, each keyed by the MD5 of the book's lowercased absolute
 * path and holding cover type and index, relative path, size, content hash, a modification-time
 * string, upload state and a soft-delete flag. A static map from that path hash to cover info is
 * built the first time getCoverInfo runs, from rows with delete_flag 0. After that, the write
 * methods patch or evict entries in the map so lookups follow the table without a reload.
 * UpdateBookInfo replaces a row by deleting and then inserting it. createRecord and renameBook
 * write many rows at once with one "insert ... select ... union all select" statement. Times are
 * stored as text in the shared format, and getTime and formatTime convert them to and from epoch
 * milliseconds.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookInfo;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.bookshelf.CoverInfo;
import com.tormelin.changdulib.util.encrypter.MD5;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 书架封面处理类
 */
public class BookShelfCoversDBHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DB_NAME = DatabaseConfig.prefix + "BookShelf.db";

	// 数据库版本
	private static final int DB_VERSION = 2;

	private static final String COVERS_TBL_NAME = "CoversTable";

	/**
	 * SQLite gives the "long" columns numeric affinity, but last_modify_time receives the
	 * formatted time text, and that text is stored as text.
	 */
	private static final String CREATE_COVERS_TBL = "CREATE TABLE IF NOT EXISTS " + COVERS_TBL_NAME
			+ " (_id integer primary key autoincrement, filename_md5 text, type int, cover_path text, short_path text, file_size long, content_md5 text, last_modify_time long, upload_state int, lib_root text, delete_flag int) ";

	/**
	 * One formatter per helper is used by every time conversion here; its pattern produces the
	 * same text layout as SQLite's datetime('now', 'localtime'), which createRecord and renameBook
	 * write directly.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public BookShelfCoversDBHelper() {
		// Opens with the application's base context; a stored version of 1 leads to onUpgrade,
		// which adds the version-2 columns.
		super(ApplicationInit.baseContext, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Shared across instances; it is assigned in onCreate and delete and closed in close().
	 */
	private static SQLiteDatabase mDatabase;
	/**
	 * Stays null until getCoverInfo loads it; editCover and deleteCoverBuffer do nothing while it
	 * is null.
	 */
	private static HashMap<String, CoverInfo> booksCoverInfo;

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDatabase = db;
		db.execSQL(CREATE_COVERS_TBL);
	}

	/**
	 * 插入data表
	 */
	private void insert(ContentValues values) {
		// Exceptions are printed and swallowed, so a failed insert leaves the table unchanged
		// without telling the caller.
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null)
				db.insert(COVERS_TBL_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param bookInfo
	 * @MethodName: insertCover
	 * @Description: 插入封面缓存数据库
	 */
	private void insertCover(BookInfo bookInfo) {

		// Copies every BookInfo field to its column one to one; UpdateBookInfo deletes the row
		// with the same filename hash first, so this leaves one row per hash.
		ContentValues values = new ContentValues();
		values.put("filename_md5", bookInfo.nameMd5Code);
		values.put("type", bookInfo.coverType);
		values.put("cover_path", bookInfo.coverIndex);
		values.put("short_path", bookInfo.shortPath);
		values.put("file_size", bookInfo.fileSize);
		values.put("content_md5", bookInfo.contentMd5Code);
		values.put("last_modify_time", bookInfo.lastModifyTime);
		values.put("upload_state", bookInfo.uploadState);
		values.put("lib_root", bookInfo.libRoot);
		values.put("delete_flag", bookInfo.delete_flag);

		insert(values);
	}

	/**
	 * @param bookPath
	 * @param type
	 * @param path
	 * @MethodName: insertCover
	 * @Description: 插入封面缓存数据库
	 */
	public void insertCover(String bookPath, int type, String path) {
		// Nothing is written for a path that does not exist.
		File file = new File(bookPath);
		if (!file.exists()) {
			return;
		}
		// Lowercasing means two paths that differ only in letter case share one key.
		String md5 = BookShelfUtil.md5(bookPath.toLowerCase());

		ContentValues values = new ContentValues();
		values.put("filename_md5", md5);
		values.put("type", type);
		values.put("cover_path", path);
		values.put("short_path", StorageUtils.getRelativePath(bookPath));
		values.put("file_size", file.length());
		// The content hash starts empty; UpdateBookInfo and getBookInfoList compute it when they
		// find it empty.
		values.put("content_md5", "");
		Date d = new Date(file.lastModified());
		values.put("last_modify_time", format.format(d));
		values.put("upload_state", 0);
		values.put("lib_root", "lib");
		values.put("delete_flag", 0);

		// No existing row is deleted first, so calling this twice for one path leaves two rows
		// with the same filename hash.
		insert(values);

		// Mirrors the new cover into the in-memory map if that map is already loaded.
		editCover(md5, type, path);
	}

	/**
	 * @MethodName: query
	 * @Description: 插询封面缓存数据库
	 */
	public Cursor query() {
		// Returns every column of every row, soft-deleted rows included; the caller must close the
		// cursor.
		SQLiteDatabase db = getWritableDatabase();
		return db.query(COVERS_TBL_NAME, null, null, null, null, null, null);
	}

	/**
	 * @param content
	 * @MethodName: delete
	 * @Description: 删除封面缓存数据库
	 */
	public void delete(String content) {
		// Removes every row sharing this content hash but leaves the in-memory cover map as it is.
		try {
			mDatabase = getWritableDatabase();
			mDatabase.delete(COVERS_TBL_NAME, "content_md5=?", new String[] { content });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		// Closes the helper's own handle, then the static handle kept from onCreate or delete.
		super.close();
		if (mDatabase != null) {
			mDatabase.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 is handled; if any ALTER fails, the rest of the block is skipped and the
		// error is printed.
		if (oldVersion == 1) {
			try {
				db.execSQL("alter table " + COVERS_TBL_NAME + " add short_path text");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add file_size long");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add content_md5 text");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add last_modify_time long");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add upload_state int");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add lib_root text");
				db.execSQL("alter table " + COVERS_TBL_NAME + " add delete_flag int");

				db.setVersion(newVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @MethodName: updateAfterUploadSuccess
	 * @Description: 上传同步文件成功后，更新上传标志为1
	 */
	public void updateAfterUploadSuccess(ArrayList<String> contentMD5List) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("upload_state", 1);
			String key;
			// An empty list changes nothing; a null list throws inside the try and is only
			// printed.
			int contentSize = contentMD5List.size();
			for (int i = 0; i < contentSize; i++) {
				key = contentMD5List.get(i);
				// Each entry is matched against content_md5, and every row with that content is
				// marked uploaded.
				db.update(COVERS_TBL_NAME, values, "content_md5='" + key + "'", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据本地完整的文件名 修改类型 与图片
	 * 
	 * @param fileName
	 *            本地完整的文件名
	 * @param type
	 * @param coverUrl
	 */
	public void updateCover(String fileName, int type, String coverUrl) {
		// The row is located by the same lowercased-path hash that insertCover stores.
		String md5String = BookShelfUtil.md5(fileName.toLowerCase());

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("cover_path", coverUrl);
			Date d = new Date();
			values.put("last_modify_time", format.format(d));

			// Rows are matched by filename hash whatever their delete_flag, and the in-memory map
			// is left unchanged.
			db.update(COVERS_TBL_NAME, values, "filename_md5='" + md5String + "'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 for empty or unparseable text, so callers comparing the result with the current
	 * time always fall back to the current time.
	 */
	public long getTime(String d) {
		if (TextUtils.isEmpty(d)) {
			return -1;
		}
		try {
			return format.parse(d).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Zero or negative input gives null instead of a formatted string.
	 */
	public String formatTime(long d) {
		if (d > 0) {
			try {
				return format.format(new Date(d));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 *
	 * @描述：创建相对路径与MD5的关键联系
	 */
	public void createRecord(String basePath, String cacheDir) {
		// Adds rows for entries found under cacheDir that have no row yet, keyed by the matching
		// path under basePath, all in one SQL statement.
		try {
			String localBasePath = null;
			String coverBasePath = null;

			// 8192 is only the starting capacity; the buffer grows as rows are appended.
			StringBuffer bs = new StringBuffer(8192);
			bs.append("insert into ");
			bs.append(COVERS_TBL_NAME);
			bs.append("(filename_md5,type,cover_path,short_path,file_size,content_md5,last_modify_time,upload_state,lib_root,delete_flag)");
			bs.append(" select ");

			localBasePath = StorageUtils.getAbsolutePathIgnoreExist(basePath);
			coverBasePath = StorageUtils.getAbsolutePathIgnoreExist(cacheDir);

			HashMap<String, String[]> fileList = getFilePathList(new File(localBasePath), new File(coverBasePath));

			// An empty map means every walked path already has a row, whether live or
			// soft-deleted.
			if (fileList == null || fileList.size() == 0)
				return;

			Set<Map.Entry<String, String[]>> set = fileList.entrySet();
			Iterator<Entry<String, String[]>> iter = set.iterator();
			boolean first = true;
			File localFile;
			String contentMd5 = null;
			MD5 md5 = new MD5();
			while (iter.hasNext()) {
				Entry<String, String[]> entry = iter.next();
				String md5String = entry.getKey();
				String[] paths = entry.getValue();

				// paths[1] is the entry under cacheDir; its length becomes file_size, and its
				// being a file decides whether paths[0] is hashed for content_md5.
				localFile = new File(paths[1]);
				if (localFile.exists()) {
					// The first row follows the leading "select"; every later row is joined with
					// "union all select" so a single execSQL inserts them all.
					if (!first) {
						bs.append(" union all select ");
					}
					first = false;

					bs.append("'");
					bs.append(md5String);

					bs.append("',");
					bs.append(0);
					bs.append(",");
					bs.append("null");
					bs.append(",");
					bs.append(DatabaseUtils.sqlEscapeString(String.valueOf(StorageUtils.getRelativePath(paths[0]))));
					bs.append(",");
					bs.append(localFile.length());
					bs.append(",");

					contentMd5 = "";
					if (localFile.isFile()) {
						contentMd5 = md5.getFileHash(new File(paths[0]).getAbsolutePath());
					}
					bs.append("'" + contentMd5 + "'");

					bs.append(",");
					// SQLite fills in the local time text at insert time.
					bs.append("datetime('now', 'localtime')");

					bs.append(",");
					bs.append(0);
					bs.append(",");
					bs.append("'lib'");
					bs.append(",");
					bs.append(0);
				}
			}

			// If no entry passed the existence check, the statement ends at "select", execSQL
			// throws, and the catch prints the error without inserting anything.
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}
			db.execSQL(bs.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * @描述：生成目录文件名的相对路径与MD5的一一对应表
	 */
	private void getFileList(File baseFile, File srcFile, HashMap<String, String[]> hashMap) {
		// Walks srcFile and builds a matching path under baseFile for each entry. For example,
		// base /a and src /c with file /c/x/y give the key md5("/a/x/y") and the value ["/a/x/y",
		// "/c/x/y"]. Directories get an entry as well as files.
		if (srcFile.isDirectory()) {
			String md5 = BookShelfUtil.md5(baseFile.getAbsolutePath().toLowerCase());
			hashMap.put(md5, new String[] { baseFile.getAbsolutePath(), srcFile.getAbsolutePath() });
			File[] files = srcFile.listFiles();
			for (int i = 0; i < files.length; i++) { // 递归处理所有子文件夹
				getFileList(new File(baseFile.getAbsolutePath() + File.separator + files[i].getName()), files[i], hashMap);
			}
		} else {
			String md5 = BookShelfUtil.md5(baseFile.getAbsolutePath().toLowerCase());
			hashMap.put(md5, new String[] { baseFile.getAbsolutePath(), srcFile.getAbsolutePath() });
		}
	}

	/**
	 *
	 * @描述：取得文件路径的对应关系表，包含未插入数据库的新文件对应关系
	 */
	private HashMap<String, String[]> getFilePathList(File baseFile, File srcFile) {
		// The map starts with every walked path, and hashes that already exist in the table are
		// then removed from it.
		HashMap<String, String[]> hashMap = new HashMap<String, String[]>();

		getFileList(baseFile, srcFile, hashMap);

		Cursor coverCursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				// A null return tells createRecord there is nothing to do; if the query throws
				// instead, the unfiltered map is returned.
				return null;
			}
			// Deleted rows are read too, so a path that was soft-deleted is not added again.
			coverCursor = db.query(COVERS_TBL_NAME, new String[] { "filename_md5" }, null, null, null, null, null);

			if (coverCursor != null && coverCursor.getCount() != 0) {

				int size = coverCursor.getCount();
				for (int i = 0; i < size; i++) {
					coverCursor.moveToPosition(i);
					if (hashMap.get(coverCursor.getString(0)) != null) {
						hashMap.remove(coverCursor.getString(0));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (coverCursor != null && !coverCursor.isClosed()) {
				coverCursor.close();
			}
		}

		return hashMap;
	}

	/**
	 *
	 * @描述：重命名文件或目录
	 */
	public void renameBook(String path, String newPath, boolean isOnlyCurFolder) {

		// Both paths must contain '/'; otherwise substring(0, -1) throws outside the try block.
		int pos = path.lastIndexOf('/');
		int renamePos = newPath.lastIndexOf('/');

		final String oldParentPath = path.substring(0, pos);
		String newParentPath = newPath.substring(0, renamePos);

		// 删除掉可能存在的文件重名数据
		String renameMd5String = BookShelfUtil.md5(StorageUtils.getAbsolutePathIgnoreExist(newPath).toLowerCase());
		// Removes any row, and its cache entry, already stored for the target path, so the renamed
		// rows do not collide with it.
		deleteBookInfoByFileNameMd5(renameMd5String);

		Cursor coverCursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}

			String where = "";
			String[] whereArgs;
			// path is compared with short_path, so it is expected in the same relative form that
			// getRelativePath produces.
			if (isOnlyCurFolder) // 仅仅处理当前文件夹
			{
				where = "short_path =?";
				whereArgs = new String[] { path };
			} else {
				where = "(short_path like ? or short_path = ?)";
				// Matches the renamed path and everything whose short_path starts with it.
				// '%' or '_' inside the path act as LIKE wildcards here.
				whereArgs = new String[] { path + "%", path };
			}
			// 最后要加上未删除的条件
			where += " and delete_flag=0";
			// Only live rows are read; their copies are inserted under new paths and the originals
			// are then soft-deleted.
			coverCursor = db.query(COVERS_TBL_NAME, new String[] { "filename_md5", "type", "cover_path", "short_path", "file_size", "content_md5", "last_modify_time", "upload_state", "lib_root", "delete_flag" }, where, whereArgs, null, null, null);

			StringBuffer bs = new StringBuffer(8192);
			bs.append("insert into ");
			bs.append(COVERS_TBL_NAME);
			bs.append("(filename_md5,type,cover_path,short_path,file_size,content_md5,last_modify_time,upload_state,lib_root,delete_flag)");
			bs.append(" select ");

			if (coverCursor != null) {
				int size = coverCursor.getCount();

				// With no matching rows the method returns before inserting or flagging anything;
				// the deletion made for the target path stays in effect.
				if (size == 0) {
					return;
				}

				for (int i = 0; i < size; i++) {
					coverCursor.moveToPosition(i);

					if (i != 0) {
						bs.append(" union all select ");
					}

					String newPathTemp = null;
					// For a row below the renamed folder, newPath gets the remainder of short_path
					// after the renamed path. The folder's own row and the single-folder case map
					// straight to newPath.
					if (!isOnlyCurFolder && !coverCursor.getString(3).equals(oldParentPath)) {
						// Example: path "books/A", newPath "books/B" and short_path
						// "books/A/x.txt" give "books/B" plus "/x.txt", which is "books/B/x.txt".
						newPathTemp = newPath + coverCursor.getString(3).substring(path.length());
					} else {
						newPathTemp = newPath;
					}

					// The new key is built the same way as everywhere else: the absolute path,
					// lowercased, then hashed.
					String newMd5String = BookShelfUtil.md5(StorageUtils.getAbsolutePathIgnoreExist(newPathTemp).toLowerCase());
					bs.append('\'');
					bs.append(newMd5String);

					// Moves the cache entry from the old hash to the new one, keeping the cover
					// type and index.
					deleteCoverBuffer(coverCursor.getString(0));
					editCover(newMd5String, coverCursor.getInt(1), coverCursor.getString(2));

					bs.append("',");
					bs.append(coverCursor.getString(1));
					bs.append(',');
					// A null cover_path stays SQL null; any other value is read with getInt and
					// written as an integer.
					if (coverCursor.isNull(2)) {
						bs.append("null");
					} else {
						bs.append(coverCursor.getInt(2));
					}
					bs.append(",");
					bs.append(DatabaseUtils.sqlEscapeString(newPathTemp));

					bs.append(",");
					bs.append(coverCursor.getLong(4));

					bs.append(",'");
					// A null content hash is appended as the word null inside quotes, so it is
					// stored as text rather than SQL null.
					bs.append(coverCursor.getString(5));

					bs.append("','");
					Date d = new Date();
					String lastModifyTime = coverCursor.getString(6);
					// If the stored time is ahead of the clock, one second is added to it so the
					// new time is still later. For example, with a stored time of now+5000 ms, the
					// row gets now+6000 ms; otherwise it gets the current time.
					if (getTime(lastModifyTime) > d.getTime()) {
						d = new Date(getTime(lastModifyTime) + 1000);
						lastModifyTime = format.format(d);

					} else {
						lastModifyTime = format.format(d);
					}

					bs.append(lastModifyTime);
					bs.append("',");
					bs.append(coverCursor.getInt(7));
					bs.append(",'");
					bs.append(coverCursor.getString(8));
					bs.append("',");
					bs.append(coverCursor.getInt(9));
				}
			}
			// The new rows are inserted before the old rows are flagged; the same where clause and
			// arguments select the old rows again for the update.
			db.execSQL(bs.toString());

			// 将原数据删除标志改为1,并更新修改时间
			db.execSQL("update " + COVERS_TBL_NAME + " set delete_flag = 1, last_modify_time = datetime('now', 'localtime') " + " where " + where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (coverCursor != null && !coverCursor.isClosed()) {
				coverCursor.close();
			}
		}
	}

	/**
	 * 仅仅更新文件最近更新时间
	 * 
	 * @param localFileName
	 * @MethodName: updateLastModifyTime
	 */
	public void updateLastModifyTime(String localFileName) {
		// Loads the live row, or defaults if there is none, and then rewrites it through
		// UpdateBookInfo with dealUploadTime set, so only the time moves forward.
		BookInfo bookInfo = new BookInfo();
		getCover(localFileName, bookInfo);
		UpdateBookInfo(bookInfo, localFileName, true);
	}

	/**
	 * 生成书籍信息
	 * 
	 * @param bookInfo
	 * @param localFileName
	 * @MethodName: UpdateBookInfo
	 * @Description: 更新封面及相关信息
	 */
	public void UpdateBookInfo(BookInfo bookInfo, String localFileName, boolean dealUploadTime) {
		// A null bookInfo writes nothing; a missing file skips the hash, time and size steps but
		// still rewrites the row.
		if (bookInfo != null) {
			File dataFile = new File(localFileName);
			if (dataFile.exists()) {
				// The content hash is computed only when it is missing, and only for regular
				// files; a directory gets null.
				if (TextUtils.isEmpty(bookInfo.contentMd5Code)) {
					if (dataFile.isFile()) {
						bookInfo.contentMd5Code = new MD5().getFileHash(localFileName);
					} else {
						bookInfo.contentMd5Code = null;
					}
				}

				// Without dealUploadTime, an existing time is kept and a missing one is taken from
				// the file's modification time.
				if (!dealUploadTime) {
					if (TextUtils.isEmpty(bookInfo.lastModifyTime)) {
						Date d = new Date(dataFile.lastModified());
						bookInfo.lastModifyTime = format.format(d);
					}
				}

				if (dataFile.isFile()) {
					bookInfo.fileSize = dataFile.length();
				} else {
					bookInfo.fileSize = 0;
				}
			}

			// 修改时间取当前时间，若记录时间晚于当前时间则在其基础上加1秒
			if (dealUploadTime || TextUtils.isEmpty(bookInfo.lastModifyTime)) {
				Date d = new Date();
				// getTime gives -1 for an empty time, so this comparison is false and the current
				// time is used.
				if (getTime(bookInfo.lastModifyTime) > d.getTime()) {
					d = new Date(getTime(bookInfo.lastModifyTime) + 1000);
					bookInfo.lastModifyTime = format.format(d);

				} else {
					bookInfo.lastModifyTime = format.format(d);
				}
			}

			// A non-empty cover index always sets cover type 2, whatever type the caller set.
			if (!TextUtils.isEmpty(bookInfo.coverIndex)) {
				bookInfo.coverType = 2;
			}

			bookInfo.shortPath = StorageUtils.getRelativePath(localFileName);
			// A hash the caller already set is kept; otherwise it comes from the lowercased full
			// name.
			if (TextUtils.isEmpty(bookInfo.nameMd5Code)) {
				bookInfo.nameMd5Code = BookShelfUtil.md5(localFileName.toLowerCase());
			}

			// Deleting first also removes soft-deleted rows with the same hash, so exactly one row
			// remains after the insert.
			deleteBookInfoByFileNameMd5(bookInfo.nameMd5Code);
			insertCover(bookInfo);
			editCover(bookInfo.nameMd5Code, bookInfo.coverType, bookInfo.coverIndex);
		}
	}

	/**
	 * Does nothing until getCoverInfo has built the map; once built, the map is kept in step with
	 * the table by these calls.
	 */
	private void editCover(String md5, int type, String coverPath) {

		if (booksCoverInfo != null) {
			CoverInfo coverInfo = new CoverInfo();
			coverInfo.coverIndex = coverPath;
			coverInfo.coverType = type;

			booksCoverInfo.put(md5, coverInfo);
		}
	}

	public void deleteCoverBuffer(String md5) {

		if (booksCoverInfo != null) {
			booksCoverInfo.remove(md5);
		}
	}

	/**
	 * @param path
	 * @MethodName: deleteFile
	 * @Description: 删除封面缓存数据库 md5值相同的数据
	 */
	public void deleteFile(String path) {
		// Soft delete: the row is rewritten with delete_flag 1 and a fresh time, so
		// getBookInfoList, which returns flagged rows too, still reports it.
		BookInfo bookInfo = new BookInfo();
		getCover(path, bookInfo);
		bookInfo.delete_flag = 1;
		UpdateBookInfo(bookInfo, path, true);

		String md5 = BookShelfUtil.md5(path.toLowerCase());
		// UpdateBookInfo put the flagged row back into the cache through editCover, so it is
		// evicted here.
		deleteCoverBuffer(md5);
	}

	/**
	 * @param path
	 * @MethodName: deleteBookInfo
	 * @Description: 删除封面缓存数据库 md5值相同的数据
	 */
	public void deleteBookInfo(String path) {
		String md5 = BookShelfUtil.md5(path.toLowerCase());

		deleteBookInfoByFileNameMd5(md5);
	}

	/**
	 * Removes every row with this hash, live or flagged; the cache entry is evicted only if the
	 * delete did not throw.
	 */
	public void deleteBookInfoByFileNameMd5(String md5) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(COVERS_TBL_NAME, "filename_md5='" + md5 + "'", null);
			deleteCoverBuffer(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @描述：获取封面数据库中的全部文件记录
	 */
	public synchronized ArrayList<BookInfo> getBookInfoList() {
		ArrayList<BookInfo> bookInfoList = new ArrayList<BookInfo>();
		Cursor coverCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The "1==1" filter returns every row, soft-deleted ones included.
			coverCursor = db.query(COVERS_TBL_NAME, new String[] { "filename_md5", "type", "cover_path", "short_path", "file_size", "content_md5", "last_modify_time", "upload_state", "lib_root", "delete_flag" }, "1==1", null, null, null, null);

			String path = null;
			if (coverCursor != null) {
				int size = coverCursor.getCount();
				for (int i = 0; i < size; i++) {
					coverCursor.moveToPosition(i);
					// 生成书籍封面对象
					BookInfo bookInfo = new BookInfo();
					bookInfo.nameMd5Code = coverCursor.getString(0);
					// A null column makes parseInt throw; the catch then ends the loop, and the
					// rows read before that point are still returned.
					bookInfo.coverType = Integer.parseInt(coverCursor.getString(1));
					bookInfo.coverIndex = coverCursor.getString(2);
					bookInfo.shortPath = coverCursor.getString(3);
					bookInfo.fileSize = Long.parseLong(coverCursor.getString(4));
					bookInfo.contentMd5Code = coverCursor.getString(5);
					bookInfo.lastModifyTime = coverCursor.getString(6);
					bookInfo.uploadState = Integer.parseInt(coverCursor.getString(7));
					bookInfo.libRoot = coverCursor.getString(8);
					bookInfo.delete_flag = Integer.parseInt(coverCursor.getString(9));

					path = StorageUtils.getAbsolutePathIgnoreExist(bookInfo.shortPath);

					// A missing content hash is filled in the returned object only and is not
					// written back to the table.
					if (TextUtils.isEmpty(bookInfo.contentMd5Code)) {
						File temp = new File(path);
						if (temp.exists() && temp.isFile()) {

							bookInfo.contentMd5Code = new MD5().getFileHash(StorageUtils.getAbsolutePathIgnoreExist(bookInfo.shortPath));

						}
					}
					bookInfoList.add(bookInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (coverCursor != null && !coverCursor.isClosed()) {
				coverCursor.close();
			}
		}
		return bookInfoList;
	}

	/**
	 * @MethodName: uploadFileSuccess
	 * @Description: 上传同步文件成功后，更新上传标志为1
	 */
	public void uploadFileSuccess(String contentMD5) {
		// Works like updateAfterUploadSuccess for a single content hash.
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cnt = new ContentValues();
			cnt.put("upload_state", 1);
			db.update(COVERS_TBL_NAME, cnt, "content_md5='" + contentMD5 + "'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param d
	 * @return
	 * @MethodName: getCoverInfo
	 * @Description: 取得缓存数据库中的封面记录
	 */
	public synchronized boolean getCoverInfo(BookShelfItemHelper.BookShelfItem d) {
		// The first call fills the shared map from live rows; every later call only reads the map.
		String path = d.absolutePath;
		if (booksCoverInfo == null) {
			booksCoverInfo = new HashMap<String, CoverInfo>();
			Cursor coverCursor = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				coverCursor = db.query(COVERS_TBL_NAME, new String[] { "filename_md5", "type", "cover_path" }, "delete_flag = 0", null, null, null, null);

				if (coverCursor != null) {
					int size = coverCursor.getCount();
					if (size > 0) {
						String md5String = null;
						CoverInfo coverInfo = null;
						coverCursor.moveToFirst();
						for (int i = 0; i < size; i++) {
							coverInfo = new CoverInfo();

							coverInfo.coverType = Integer.parseInt(coverCursor.getString(1));
							coverInfo.coverIndex = coverCursor.getString(2);
							md5String = coverCursor.getString(0);

							booksCoverInfo.put(md5String, coverInfo);

							coverCursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed load returns false but leaves the map non-null, possibly partly filled,
				// so it is not reloaded.
				return false;
			} finally {
				if (coverCursor != null && !coverCursor.isClosed()) {
					coverCursor.close();
				}
			}
		}
		String md5 = BookShelfUtil.md5(path.toLowerCase());
		d.fileMd5 = md5;
		CoverInfo coverInfo = booksCoverInfo.get(md5);
		if (coverInfo != null) {
			// 封面类型为0时不修改
			if (coverInfo.coverType != 0) {
				d.coverType = coverInfo.coverType;
				// The cover index must be decimal digits here; null or other text throws
				// NumberFormatException out of this method.
				d.coverIndex = Integer.valueOf(coverInfo.coverIndex);
			}
		}

		// Returns true whenever the hash is cached, including type 0 entries whose fields were
		// left unchanged.
		return coverInfo == null ? false : true;

	}

	/**
	 * @param fileName
	 * @param bookInfo
	 * @MethodName: getCover
	 * @Description: 根据文件名取得
	 */
	public synchronized boolean getCover(String fileName, BookInfo bookInfo) {
		String md5String = BookShelfUtil.md5(fileName.toLowerCase());
		Cursor coverCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// Only live rows match, so a soft-deleted book is reported as not found.
			coverCursor = db.query(COVERS_TBL_NAME, new String[] { "type", "cover_path", "file_size", "content_md5", "short_path", "last_modify_time", "lib_root", "delete_flag" }, "delete_flag = 0 And filename_md5='" + md5String + "'", null, null,
					null, null);

			if (coverCursor != null && coverCursor.getCount() > 0) {
				coverCursor.moveToFirst();
				bookInfo.nameMd5Code = md5String;
				bookInfo.coverType = Integer.parseInt(coverCursor.getString(0));
				bookInfo.coverIndex = coverCursor.getString(1);
				bookInfo.fileSize = coverCursor.getLong(2);
				bookInfo.contentMd5Code = coverCursor.getString(3);
				bookInfo.shortPath = coverCursor.getString(4);
				bookInfo.lastModifyTime = coverCursor.getString(5);
				bookInfo.libRoot = coverCursor.getString(6);
				bookInfo.delete_flag = coverCursor.getInt(7);

				if (!TextUtils.isEmpty(bookInfo.coverIndex)) {
					// Example: a stored index of 12 becomes "9", while 10 stays "10".
					if (Integer.parseInt(bookInfo.coverIndex) > 10) { // 大于10的封面序号减3
						bookInfo.coverIndex = "" + (Integer.parseInt(bookInfo.coverIndex) - 3);
					}
				}

				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (coverCursor != null && !coverCursor.isClosed()) {
				coverCursor.close();
			}

		}

		// Both the not-found and the exception paths end here, leaving the hash set with type 0
		// and an empty index, so UpdateBookInfo later inserts a fresh row under that hash.
		bookInfo.nameMd5Code = md5String;
		bookInfo.coverType = 0;
		bookInfo.coverIndex = "";

		return false;
	}
}
