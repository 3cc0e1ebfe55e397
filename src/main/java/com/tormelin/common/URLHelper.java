/*
 * Parses ampersand-separated query strings into DownloadData, Book and HistoryData objects, and
 * extracts the text inside parentheses from a URL. Each parser splits its input on "&", matches
 * each piece by a key prefix, URL-decodes the text values it keeps and sets them on a newly
 * created object. Pieces that match no key are ignored, and when a key repeats, the later piece
 * wins. The methods share no state and can be called in any order.
 */
package com.tormelin.common;

import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.book.Book;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.data.HistoryData;

import java.net.URLDecoder;

public class URLHelper {

	/**
	 * 拆分下载地址
	 */
	public static DownloadData splitDownloadUrl(String strUrl) {
		String[] strValues = strUrl.split("&");
		int length = strValues.length;
		String strDownloadUrl = strUrl.substring(0,
				strUrl.indexOf("?") + 1);
		String strName = null;
		String strPd = null;
		String strJn = null;
		String strZn = null;
		String strSz = null;
		String strCg = null;
		String strId = null;
		DownloadData data = new DownloadData();
		for (int i = 0; i < length; i++) {
			if (strValues[i].contains("zn=")) {
				strZn = strValues[i].substring(strValues[i].indexOf("zn=") + 3);
				strName = URLDecoder.decode(strZn);
			} else if (strValues[i].startsWith("jn=")) {
				strJn = strValues[i].substring(3);
				strJn = URLDecoder.decode(strJn);
			} else if (strValues[i].startsWith("pd=")) {
				strPd = strValues[i].substring(3);
				strPd = URLDecoder.decode(strPd);
			} else if (strValues[i].startsWith("sz=")) {
				strSz = strValues[i].substring(3);
				strSz = URLDecoder.decode(strSz);
			} else if (strValues[i].startsWith("cg=")) {
				strCg = strValues[i].substring(3);
				strCg = URLDecoder.decode(strCg);
			} else if (strValues[i].startsWith("bookid=")) {
				// A bookid piece sets type 9 and a catoonid piece sets type 10. If both appear,
				// the later piece decides both the id and the type.
				strId = strValues[i].substring(7);
				strId = strValues[i].substring(7);
				data.setType(9);
			} else if (strValues[i].contains("catoonid=")) {
				strId = strValues[i].substring(strValues[i].indexOf("catoonid=") + 9);
				data.setType(10);
			}
		}
		data.setDownloadUrl(strDownloadUrl);
		data.setName(strName);
		data.setId(strId);
		// Every DownloadData built here starts with download state -1.
		data.setDownloadState(-1);
		return data;

	}


	/**
	 * Keys are matched case-insensitively. A null or empty value returns a Book with no fields
	 * set, not even the chapters URL.
	 */
	public static Book splitSaleBookInfo(String value) {
		Book book = new Book();
		if(!TextUtils.isEmpty(value)){
			String[] strValues = value.split("&");
			int length = strValues.length;
			for (int index = 0; index < length; index++) {

				if (strValues[index].toLowerCase().startsWith("id=")) {
					strValues[index] = strValues[index].substring(3);
					strValues[index] = URLDecoder
							.decode(strValues[index]);
					book.setId(strValues[index]);
				}else if (strValues[index].toLowerCase().startsWith("restype=")) {
					strValues[index] = strValues[index].substring(8);
					// The restype value is not URL-decoded and is not caught on failure, so a
					// non-numeric value throws a NumberFormatException out of this method.
					book.setResType(Integer.valueOf(strValues[index]));
				}
			}
			// The whole unsplit query string is kept as the chapters URL, so callers can parse it
			// again later.
			book.setChaptersUrl(value);
		}
		return book;
	}
	
	public static Book splitBookInfo(String value) {
		Book book = new Book();
		// The value must not be null, because split is called on it directly.
		String[] strValues = value.split("&");
		int length = strValues.length;
		for (int index = 0; index < length; index++) {
			// Each piece has its own try block, so a piece that fails to decode is skipped and the
			// remaining pieces are still parsed.
			try {
				if (strValues[index].toLowerCase().startsWith("bookname=")) {
					strValues[index] = strValues[index].substring(9);
					strValues[index] = URLDecoder
							.decode(strValues[index]);
					book.setName(strValues[index]);
				} else if (strValues[index].toLowerCase().startsWith("name=")) {
					strValues[index] = strValues[index].substring(5);
					strValues[index] = URLDecoder
							.decode(strValues[index]);
					book.setName(strValues[index]);
				}else if (strValues[index].toLowerCase().startsWith("bookid=")) {
					strValues[index] = strValues[index].substring(7);
					strValues[index] = URLDecoder.decode(strValues[index]);
					book.setId(strValues[index]);
				} else if (strValues[index].toLowerCase().startsWith("siteid=")) {
					strValues[index] = strValues[index].substring(7);
					strValues[index] = URLDecoder.decode(strValues[index]);
					book.setSiteID(strValues[index]);
				} else if (strValues[index].toLowerCase().startsWith("srcid=")) {
					strValues[index] = strValues[index].substring(6);
					strValues[index] = URLDecoder.decode(strValues[index]);
				} else if (strValues[index].toLowerCase()
						.startsWith("xmlpath=")) {
					strValues[index] = strValues[index].substring(8);
					strValues[index] = URLDecoder.decode(strValues[index]);
				} else if (strValues[index].toLowerCase().startsWith("url=")) {
					strValues[index] = strValues[index].substring(4);
					strValues[index] = URLDecoder
							.decode(strValues[index]);
					book.setDownloadURL(strValues[index]);
				} else if (strValues[index].toLowerCase().startsWith("restype=")) {
					strValues[index] = strValues[index].substring(8);
					// A bad restype is logged with the whole query string and leaves the resource
					// type unset.
					try {
						book.setResType(Integer.valueOf(strValues[index]));
					} catch (Exception e) {
						Log.e("splitBookInfo", "splitBookInfo url error:"
								+ value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// When no name or bookname key is present, the id becomes the name. For example,
		// "bookid=42" gives the name "42".
		if (TextUtils.isEmpty(book.getName())) {
			book.setName(book.getId());
		}
		book.setChaptersUrl(value);

		return book;
	}


	public static HistoryData prepareHistoryData(String historyData) {
		HistoryData data = new HistoryData();
		String[] strValues = historyData.split("&");
		int length = strValues.length;
		// Matching uses contains, but each substring offset equals the key length, so the key has
		// to start the piece. The numeric fields are parsed without a catch, so a bad
		// markexcursion or sectoffset throws out of this method.
		for (int i = 0; i < length; i++) {
			if (strValues[i].contains("bookname=")) {
				data.setBookName(URLDecoder
						.decode(strValues[i].substring(9)));
			} else if (strValues[i].contains("chaptername=")) {
				data.setChapterName(URLDecoder.decode(strValues[i]
						.substring(12)));
			} else if (strValues[i].contains("markexcursion=")) {
				data.setMarkExcursion(Long.parseLong(strValues[i]
						.substring(14)));
			} else if (strValues[i].contains("sectoffset=")) {
				data.setSectOffset(Integer.parseInt(strValues[i]
						.substring(11)));
			}
		}
		return data;
	}


	public static String getThirdPartUrl(String url){
		return withoutBrackets(url);
	}

	/**
	 * 去除括号
	 */
	public static String withoutBrackets(String url){
		// A null or empty URL is returned as it is.
		if(!TextUtils.isEmpty(url)){
			int startIndex = url.indexOf("(");
			int endIndex = url.indexOf(")");
			if(startIndex<0||endIndex<0){
				return url;
			}
			if(endIndex>startIndex){
				url = url.substring(startIndex+1, endIndex);
			}
		}
		return url;
	}


}
