package com.tormelin.home.msg;

import android.app.Activity;

import com.tormelin.bookread.book.BookChapter;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.util.Utils;
import com.tormelin.util.net.ChangduClient;
import com.tormelin.zone.xml.ZoneInfoXml;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Net {

	private String sessionID = null;
	private int pagenum = 0;
	private int pageindex = 1;
	private int recordnum = 0;
	static int PAGESIZE = 20;
	private ZoneInfoXml myXml = null;
	public static final int REFRESH = 1;
	private String qtime = null;
	private Activity activity;

	public Net(Activity activity) {
		this.activity = activity;
	}

	public boolean isLogin() {
		return (sessionID != null);
	}

	/**
	 * Returns one page of chapters, from a cache file when present, otherwise fetched and then
	 * cached. Returns null when fetching fails, when the fetched response fails to parse twice,
	 * when the cached file fails to parse (the file is then deleted), or when the chapter list is
	 * null.
	 */
	public BookChapter[] getNewChapterList(String url, String bookid, int pageIndex, int pageSize, int updateTag) {
		BookChapter[] chapters = null;
		String xmlText = "";
		// Example: pageIndex 2 and pageSize 20 append "&pi=2&ps=20" before the session url is
		// built.
		url = url + "&pi=";
		url = url + pageIndex;
		url = url + "&ps=";
		url = url + pageSize;
		url = Utils.getSessionUrl(url);

		// 检查缓存文件夹是否存在
		String cacheDirPath = StorageUtils.getAbsolutePath("/temp/");
		if (cacheDirPath == null) {
			cacheDirPath = StorageUtils.getLocalLibPath() + "/temp/";
		}
		File cacheDir = new File(cacheDirPath);

		if (!cacheDir.exists()) { // 若不存在-创建
			cacheDir.mkdir();
		}
		// 检查本地缓存文件
		String filename = cacheDirPath + bookid + "-" + pageIndex + "-" + updateTag + ".xml";
		File file = new File(filename);
		if (file.exists()) { // 读取本地缓存文件

			myXml = null;
			try {
				myXml = new ZoneInfoXml(file);
				chapters = myXml.parseChapter();
			} catch (Exception e) {
				file.delete();
				return null;
			}
			// The page counters come from static ZoneInfoXml getters, not from myXml.
			pagenum = ZoneInfoXml.getPageNum();
			pageindex = ZoneInfoXml.getPageIndex();
			recordnum = ZoneInfoXml.getRecordNum();

		} else { // 远程交互
			// Loops until a response parses, re-requesting once; a null stream, or a second response
			// that does not parse, ends the call with null.
			int tryCount = 0;
			while (true) {
				InputStream in = ChangduClient.getBookList(activity, url);
				if (in == null) {
					return null;
				}
				byte[] buffer = new byte[10240];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				xmlText = "";
				int len = 0;
				while (true) {
					try {
						len = in.read(buffer);
					} catch (IOException e2) {
						e2.printStackTrace();
						len = -1;
					}
					if (len == -1) {
						break;
					}

					bytes.write(buffer, 0, len);
				}
				try {
					xmlText = new String(bytes.toByteArray(), "UTF8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// 释放
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				myXml = null;
				try {
					myXml = new ZoneInfoXml(xmlText);
				} catch (Exception e) {
					e.printStackTrace();
					// 数据无法解析时重新请求，只重试一次
					if (++tryCount > 1) {
						return null;
					}
					continue;
				}
				break;
			}
			chapters = myXml.parseChapter();
			pagenum = ZoneInfoXml.getPageNum();
			pageindex = ZoneInfoXml.getPageIndex();
			recordnum = ZoneInfoXml.getRecordNum();
			// The null check comes before the write, so an empty result is never cached.
			if (chapters == null) { // 解析数据出错退出
				return null;
			}
			// 创建新的缓存文件
			try {
				file = new File(filename);
				OutputStreamWriter osw;
				osw = new OutputStreamWriter(new FileOutputStream(file), "UTF16");
				BufferedWriter wr = new BufferedWriter(osw);
				try {
					wr.write(xmlText);
				} finally {
					wr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chapters;
	}

	public int getPageNum() {
		return pagenum;
	}

	public int getPageIndex() {
		return pageindex;
	}

	public int getRecordNum() {
		return recordnum;
	}

	public String getTime() {
		return qtime;
	}

}
