/*
 * Keeps an online book's catalogue fields and saves or loads part of them as a
 * java.util.Properties text file named info in the book's download folder. writeDownLoadBookInfo
 * stores eight fields: id, name, siteID, resType, chaptersUrl, downloadURL, chapterNum and
 * lastReadChapterIndex. getDownLoadBookInfo reads back only those eight, so author, cover, summary
 * and the other set-only fields are lost across a save and load. Numbers are kept as decimal text
 * and parsed back with 0 as the fallback.
 */
package com.tormelin.bookread.book;

import com.tormelin.changdulib.util.Utils;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * An online book: its catalogue data, and what the reader keeps of a downloaded one in the
 * "info" file of its folder (download/&lt;book name&gt;/info).
 */
public class Book {

	private static final String INFO_FILE = "info";

	private String id;
	private String name;
	private String siteID;
	private int resType;
	private String chaptersUrl;
	private String downloadURL;
	private int chapterNum;
	private int lastReadChapterIndex;
	private String author;
	private String cid;
	private String cname;
	private String coverURL;
	private String size;
	private String summary;
	private String type;
	private String updateTime;
	private boolean vip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public String getChaptersUrl() {
		return chaptersUrl;
	}

	public void setChaptersUrl(String chaptersUrl) {
		this.chaptersUrl = chaptersUrl;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public void setLastReadChapterIndex(int lastReadChapterIndex) {
		this.lastReadChapterIndex = lastReadChapterIndex;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	private static void put(Properties p, String key, Object value) {
		// Properties.setProperty throws NullPointerException on a null value, so null strings are
		// left out; the int fields are boxed and are never null.
		if (value != null) {
			p.setProperty(key, String.valueOf(value));
		}
	}

	private static int getInt(Properties p, String key) {
		try {
			// A missing key reads as "0". Damaged text such as "abc" throws NumberFormatException
			// and gives 0, so one bad number does not stop the load; "12" gives 12.
			return Integer.parseInt(p.getProperty(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Saves the book's data in the info file of its download folder. */
	public static void writeDownLoadBookInfo(String bookName, Book book) {
		if (bookName == null || book == null) {
			return;
		}
		String path = StorageUtils.getAbsolutePathIgnoreExist("/download/" + Utils.fileNameFilter(bookName)
				+ File.separator + INFO_FILE);
		// With no path from StorageUtils, nothing is written and the call returns quietly.
		if (path == null) {
			return;
		}
		Properties p = new Properties();
		put(p, "id", book.id);
		put(p, "name", book.name);
		put(p, "siteID", book.siteID);
		put(p, "resType", book.resType);
		put(p, "chaptersUrl", book.chaptersUrl);
		put(p, "downloadURL", book.downloadURL);
		put(p, "chapterNum", book.chapterNum);
		put(p, "lastReadChapterIndex", book.lastReadChapterIndex);
		File file = new File(path);
		// The book's folder may not exist on the first save, and FileOutputStream fails when the
		// parent folder is missing.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			p.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The book saved in this info file; null when there is none. */
	public static Book getDownLoadBookInfo(File file) {
		// The caller passes the info file itself; a missing file or a folder gives null rather
		// than an empty Book.
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns null instead of a half-filled book; the finally block still
			// closes the stream.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Absent string keys stay null. For example, a file with no chapterNum line gives
		// chapterNum 0.
		Book book = new Book();
		book.id = p.getProperty("id");
		book.name = p.getProperty("name");
		book.siteID = p.getProperty("siteID");
		book.resType = getInt(p, "resType");
		book.chaptersUrl = p.getProperty("chaptersUrl");
		book.downloadURL = p.getProperty("downloadURL");
		book.chapterNum = getInt(p, "chapterNum");
		book.lastReadChapterIndex = getInt(p, "lastReadChapterIndex");
		return book;
	}
}
