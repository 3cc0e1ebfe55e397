/*
 * Turns book data from the server into chapter text files on disk, through one shared enum
 * instance. The getXxxDatafromJson methods parse JSON responses into pojo objects.
 * processDownChapter picks one site's extraction rules from a config string, fetches a chapter URL
 * as text through Http2Txt, and passes the text to saveWebBookText. saveWebBookText writes the
 * file and records its path in the history database. The instance also keeps download percentages
 * keyed by site and book, plus a list of observers. cmBookHtml2Text is a static helper that
 * flattens HTML to plain text.
 */
package com.tormelin.webbook;

import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteConfigData;
import com.tormelin.webbook.pojo.SiteData;
import com.tormelin.webbook.pojo.WebBook;
import com.tormelin.webbook.pojo.WebBookDetail;
import com.tormelin.webbook.pojo.WebBookSource;
import com.tormelin.webbook.pojo.WebChapter;
import com.tormelin.webbook.pojo.WebChapterList;
import com.tormelin.webbook.pojo.WebSourceList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum WebBookDownManager {
	INSTANCE;

	public interface INotifyObserver {
		public void onNotifyWebBookDown(DbWebChapter dbwebchapter);
	}
	/**
	 * Maps siteid + "_" + bookid to a whole percentage from 0 to 100. It is a plain HashMap, so
	 * calls must come from a single thread.
	 */
	private HashMap<String, Integer> mapDownBookInfo = new HashMap<String, Integer>();

	/**
	 * Integer division truncates, so sum 150 of msum 300 gives 50 and 299 of 300 gives 99. Any
	 * started download with sum 1 of 300 computes 0 and is raised to 1, so it reads as begun. msum
	 * 0 returns early to avoid division by zero. sum * 100 is int arithmetic and overflows once
	 * sum passes about 21 million.
	 */
	private void setBookDownStatus(String bookid, String siteid, int sum, int msum) {
		if (msum == 0)
			return;
		try {
			int percent = (sum * 100 / msum);
			if (sum > 0 && percent == 0)
				percent = 1;
			mapDownBookInfo.put(siteid + "_" + bookid, percent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key returns 0, so a book never tracked looks the same as one at 0%.
	 */
	public int getBookDownStatus(String bookid, String siteid) {
		String key = siteid + "_" + bookid;
		if (mapDownBookInfo.containsKey(key)) {
			return mapDownBookInfo.get(key);
		}

		return 0;
	}

	public void clearBookDownStatus() {
		if (mapDownBookInfo != null)
			mapDownBookInfo.clear();

	}

	public void getRegularAndChapter(String bookid, String siteid, boolean download) {
		RegularMatch.getSiteConfigData();
		int num = DataBaseManager.getHistoryDB().getWebBookChapterTotalNum(bookid, siteid);
		if (num > 0)
			return;

	}

	/**
	 * For siteid "s1", bookid "b9" and chapterid 42, the text is first written to
	 * "/download/s1/b9/42.bak", then renamed to "42.txt". Both paths are resolved through
	 * StorageUtils. Returns the .txt path, or "" when the write failed.
	 */
	public String saveWebBookText(String bookid, String siteid, long chapterid, String mainChapter,
			int seri_number, String name, String text) {
		String filePath = StorageUtils.getAbsolutePathIgnoreExist("/download/" + siteid + "/" + bookid
				+ "/" + chapterid + ".bak");
		File file = new File(filePath);
		FileOutputStream fileOutputStream = null;
		boolean written = false;
		try {
			// A new file needs its site and book folders created. A leftover .bak from an earlier
			// attempt is replaced instead.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			} else {
				file.delete();
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			// getBytes() encodes with the platform default charset.
			fileOutputStream.write(text.getBytes());
			fileOutputStream.flush();
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A failed write leaves no .bak behind, so the exists() check below returns "" and skips
		// the database update.
		if (!written)
			file.delete();

		if (file.exists()) {
			filePath = StorageUtils.getAbsolutePathIgnoreExist("/download/" + siteid + "/" + bookid
					+ "/" + chapterid + ".txt");
			try {
				// The history DB row for this chapter is pointed at the .txt path only after the
				// text is fully on disk.
				file.renameTo(new File(filePath));
				DataBaseManager.getHistoryDB().webBookChapterUpdatePath(bookid,
						siteid, chapterid, filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			filePath = "";
		return filePath;

	}

	/**
	 * The config value goes through RegularMatch.decrypt with a fixed key, is URL-decoded as
	 * UTF-8, and is parsed as a site-rules list. Any failure, including a null siteid, is printed
	 * and swallowed, so nothing is saved and no error reaches the caller.
	 */
	public void processDownChapter(String siteid, String bookid, WebChapter rowData) {
		RegularMatch.getSiteConfigData();
		String webLinkUrl = RegularMatch.getWebBookConfigStringValue(RegularMatch.prefer_webbook_regret);

		try {
			String strContent = URLDecoder.decode(RegularMatch.decrypt(webLinkUrl, "#!@678aE"), "utf-8");
			SiteData loginSiteData = getSiteDatafromJson(strContent);
			for (IdData idData : loginSiteData.getSitedatas()) {
				if (idData == null || !siteid.equals(idData.getSiteid()))
					continue;
				String url = rowData.getUrl();

				String text = Http2Txt.url2Text(url, idData.getRegexList(), idData.getSiteCode(),
						idData.getReplaceRegex());
				if (!TextUtils.isEmpty(text)) {
					saveWebBookText(siteid, bookid, rowData.getId(),
							rowData.getMainchapterid(), rowData.getSeri_number(), rowData.getName(), text);
				}
				// Only the first entry with a matching siteid is used. The loop stops there even
				// when the fetched text was empty.
				break;

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates are not checked, so an observer added twice is notified twice.
	 */
	public void setNotifyObs(INotifyObserver observer) {
		if (mNotifyObservers == null)
			mNotifyObservers = new ArrayList<INotifyObserver>();
		mNotifyObservers.add(observer);
	}

	/**
	 * remove() drops only the first matching occurrence.
	 */
	public void removeNotifyObs(INotifyObserver observer) {
		if (mNotifyObservers != null) {
			mNotifyObservers.remove(observer);
		}
	}

	/**
	 * Observers are called in the order they were added, on the caller's thread. An observer that
	 * adds or removes observers during this loop makes the ArrayList iterator throw.
	 */
	private void onNotifyWebBookDown(DbWebChapter bookData) {
		if (mNotifyObservers == null)
			return;
		for (INotifyObserver observer : mNotifyObservers) {
			observer.onNotifyWebBookDown(bookData);
		}
	}

	/**
	 * Never returns null. Malformed JSON or a missing "sitedatas" array yields an empty list.
	 * org.json's optString supplies "" for each absent field.
	 */
	public SiteData getSiteDatafromJson(String strContent) {
		SiteData data = new SiteData();
		List<IdData> siteList = new ArrayList<IdData>();
		try {
			JSONObject json = new JSONObject(strContent);
			JSONArray jsonarr = json.optJSONArray("sitedatas");
			if (jsonarr != null) {
				int count = jsonarr.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject retobj = jsonarr.optJSONObject(i);
						IdData idData = new IdData();
						idData.setSiteid(retobj.optString("siteid"));
						idData.setRegex(retobj.optString("regex"));
						idData.setBaseurl(retobj.optString("baseurl"));
						idData.setSiteCode(retobj.optString("sitecode"));
						idData.setReplace(retobj.optString("contentreplace"));
						siteList.add(idData);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		data.setSitedatas(siteList);
		return data;
	}

	/**
	 * code, msg and chapter_count are set before the array is read. A JSONException thrown
	 * afterwards leaves those set but result unset. Absent numbers default to 0 through
	 * optInt/optLong.
	 */
	public WebChapterList getChapterListDatafromJson(String strContent) {
		WebChapterList data = new WebChapterList();
		try {
			JSONObject json = new JSONObject(strContent);
			data.setCode(json.optInt("code"));
			data.setMsg(json.optString("msg"));
			data.setChapter_count(json.optInt("chapter_count"));
			JSONArray jsonarr = json.optJSONArray("result");
			List<WebChapter> chlist = new ArrayList<WebChapter>();
			if (jsonarr != null) {
				int count = jsonarr.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject retobj = jsonarr.optJSONObject(i);
						WebChapter cItem = new WebChapter();
						cItem.setId(retobj.optLong("id"));
						cItem.setName(retobj.optString("name"));
						cItem.setPrice(retobj.optInt("price"));
						cItem.setUrl(retobj.optString("url"));
						cItem.setMainchapterid(retobj.optString("mainchapterid"));
						cItem.setSeri_number(retobj.optInt("seri_number"));
						cItem.setSource(retobj.optString("source"));
						chlist.add(cItem);
					}
				}
			}
			data.setResult(chlist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * When "result" is absent or not an object, only code and msg are filled and result stays
	 * unset.
	 */
	public WebBookDetail getWebBookDetailDatafromJson(String strContent) {
		WebBookDetail data = new WebBookDetail();
		try {
			JSONObject json = new JSONObject(strContent);
			data.setCode(json.optInt("code"));
			data.setMsg(json.optString("msg"));
			JSONObject retobj = json.optJSONObject("result");
			if (retobj == null)
				return data;
			WebBook bookinfo = new WebBook();
			bookinfo.setId(retobj.optString("id"));
			bookinfo.setSiteid(retobj.optString("siteid"));
			bookinfo.setSource(retobj.optString("source"));
			bookinfo.setName(retobj.optString("name"));
			bookinfo.setThumb(retobj.optString("thumb"));
			bookinfo.setAuthor(retobj.optString("author"));
			bookinfo.setPub(retobj.optString("pub"));
			bookinfo.setPubtime(retobj.optString("pubtime"));
			bookinfo.setIntro(retobj.optString("intro"));
			bookinfo.setBooksts(retobj.optString("booksts"));
			bookinfo.setFree_chapter(retobj.optInt("free_chapter"));
			bookinfo.setChaptercount(retobj.optInt("chaptercount"));
			bookinfo.setChapter(retobj.optString("chapter"));
			bookinfo.setUpdatetime(retobj.optString("updatetime"));
			bookinfo.setWordSum(retobj.optInt("wordSum"));
			JSONArray jsonarr = retobj.optJSONArray("source_list");
			List<WebBookSource> clist = new ArrayList<WebBookSource>();
			if (jsonarr != null) {
				int count = jsonarr.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject secobj = jsonarr.optJSONObject(i);
						WebBookSource chaplist = new WebBookSource();
						chaplist.setId(secobj.optString("id"));
						chaplist.setSiteid(secobj.optString("siteid"));
						chaplist.setSource(secobj.optString("source"));
						chaplist.setChaptercount(secobj.optInt("chaptercount"));
						clist.add(chaplist);
					}
				}
			}
			bookinfo.setSource_list(clist);

			data.setResult(bookinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public SiteConfigData getSiteConfigDatafromJson(String strContent) {
		SiteConfigData data = new SiteConfigData();
		try {
			JSONObject json = new JSONObject(strContent);
			data.setCode(json.optInt("code"));
			data.setResult(json.optString("result"));
			data.setMsg(json.optString("msg"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Items are appended to webList.result, and each one is built as an inner instance tied to
	 * webList.
	 */
	public WebSourceList getWebSourceListDatafromJson(String strContent) {
		WebSourceList webList = new WebSourceList();
		try {
			JSONObject json = new JSONObject(strContent);
			webList.code = json.optInt("code");
			webList.msg = json.optString("msg");
			JSONArray jsonarr = json.optJSONArray("result");
			if (jsonarr != null) {
				int count = jsonarr.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject retobj = jsonarr.optJSONObject(i);
						WebSourceList.WebSource webitem = webList.new WebSource();
						webitem.bookid = retobj.optString("bookid");
						webitem.siteid = retobj.optString("siteid");
						webitem.name = retobj.optString("name");
						webitem.mainchapterid = retobj.optLong("mainchapterid");
						webitem.url = retobj.optString("url");
						webitem.source = retobj.optString("source");
						webitem.showsource = retobj.optString("showsource");
						webitem.current = retobj.optInt("current");
						webitem.id = retobj.optLong("id");
						webList.result.add(webitem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webList;
	}

	/**
	 * Example: "<p>a&amp;b</p>" becomes "\na&b\n". Any exception, including a null input, returns
	 * "".
	 */
	public static String cmBookHtml2Text(String htmlStr) {
		String textStr = "";
		try {
			// Only the first lowercase title element is found, and the uppercase form is tried
			// only when the lowercase pair is absent. replace() then removes every identical copy
			// of that block.
			if (htmlStr.contains("<title>") && htmlStr.contains("</title>")) {
				int tl = htmlStr.indexOf("<title>");
				int tr = htmlStr.indexOf("</title>", tl + 1);
				if (tr > tl) {
					// The + 8 adds the length of "</title>" so the closing tag is cut too.
					String deletecut = htmlStr.substring(tl, tr + 8);
					htmlStr = htmlStr.replace(deletecut, "");
				}
			} else if (htmlStr.contains("<TITLE>") && htmlStr.contains("</TITLE>")) {
				int tl = htmlStr.indexOf("<TITLE>");
				int tr = htmlStr.indexOf("</TITLE>", tl + 1);
				if (tr > tl) {
					String deletecut = htmlStr.substring(tl, tr + 8);
					htmlStr = htmlStr.replace(deletecut, "");
				}
			}

			// Script and style bodies are removed as whole blocks. The generic tag strip below
			// would otherwise leave their code as text.
			Pattern pscript = Pattern
					.compile("<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?script[\\s]*?>",
							Pattern.CASE_INSENSITIVE);
			Matcher mscript = pscript.matcher(htmlStr);
			textStr = mscript.replaceAll(""); // 过滤script标签
			Pattern pstyle = Pattern
					.compile("<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?style[\\s]*?>",
							Pattern.CASE_INSENSITIVE);
			Matcher mstyle = pstyle.matcher(textStr);
			textStr = mstyle.replaceAll(""); // 过滤style标签
			// These four replacements are case-sensitive and exact. Forms such as <BR> or <p
			// class="x"> get no newline and are simply dropped by the tag strip.
			textStr = textStr.replaceAll("<p>", "\n");
			textStr = textStr.replaceAll("</p>", "\n");
			textStr = textStr.replaceAll("<br>", "\n");
			textStr = textStr.replaceAll("<br/>", "\n");

			Pattern pHtml = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
			Matcher mHtml = pHtml.matcher(textStr);
			textStr = mHtml.replaceAll(""); // 过滤html标签

			// Entities are decoded after tags are stripped. A decoded &lt; therefore survives as a
			// literal "<" and is not mistaken for a tag.
			textStr = textStr.replaceAll("&amp;", "&"); // 将 &amp; 换为 &
			textStr = textStr.replaceAll("&lt;", "<"); // 将 &lt; 换为 <
			textStr = textStr.replaceAll("&gt;", ">"); // 将 &gt; 换为 >
			textStr = textStr.replaceAll("&apos;", "'"); // 将 &apos; 换为 '
			textStr = textStr.replaceAll("&quot;", "\""); // 将 &quot; 换为 \"
			textStr = textStr.replaceAll("&ndash;", "\u2013");
			textStr = textStr.replaceAll("&mdash;", "\u2014");
			textStr = textStr.replaceAll("&lsquo;", "\u2018");
			textStr = textStr.replaceAll("&rsquo;", "\u2019");
			textStr = textStr.replaceAll("&ldquo;", "\u201c");
			textStr = textStr.replaceAll("&rdquo;", "\u201d");
			textStr = textStr.replaceAll("&Prime;", "\u2033");
			textStr = textStr.replaceAll("&oline;", "\u203e");
			textStr = textStr.replaceAll("&hellip;", "\u2026");
			textStr = textStr.replaceAll("&permil;", "\u2030");
			textStr = textStr.replaceAll("&prime;", "\u2032");

		} catch (Exception e) {
			e.printStackTrace();
			textStr = "";
		}
		return textStr;
	}

	public int processDBookAllSave(String bookid, String siteid, Handler handler) {
		return 0;
	}

	private ArrayList<INotifyObserver> mNotifyObservers = new ArrayList<INotifyObserver>();

}
