/*
 * String helpers for building and cleaning URLs. getEntiretyUrl, signURL and both appendParams
 * overloads all hand the URL to NetWriter.urlSign. The other methods edit query strings directly:
 * they strip sid/ver/mt parameters and single quotes, resolve relative links against a page URL's
 * directory, and append name=value pairs or raw arguments only when not already present. The
 * StringBuffer overloads change the caller's buffer in place, and the String overloads wrap them
 * in a new buffer. A separate pair of methods trims matching quote marks from both ends of a word.
 */
package com.tormelin.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tormelin.netprotocol.netreader.NetWriter;

public class URLEmender {

	/**
	 * These are the default marks stripped by withoutForeAftInterpunction: single quote first,
	 * then double quote.
	 */
	private final static String[] INTERPUNCTIONS = { "'", "\"", };

	/**
	 * 签名相对路径，与{@link URLEmender#appendParams(String)}相同
	 */
	public static String getEntiretyUrl(Context context, String relativeUrl) {
		// The context is not used; the result is whatever NetWriter.urlSign returns.
		return NetWriter.urlSign(relativeUrl);
	}

	/**
	 * 为相对路径添加参数值
	 * 
	 * @param relativeUrl
	 * @return
	 */
	public static String appendParams(String relativeUrl) {
		return appendParams(null, relativeUrl);
	}

	/**
	 * 签名相对路径
	 * 
	 * @param relativeURL
	 * @return
	 */
	public static String signURL(String relativeURL) {
		return appendParams(relativeURL);
	}

	/**
	 * 为相对路径添加参数值
	 * 
	 * @param context
	 * @param relativeUrl
	 * @return
	 */
	public static String appendParams(Context context, String relativeUrl) {
		return NetWriter.urlSign(relativeUrl);
	}

	/**
	 * 删除当前字串中的sid、ver、mt参数及单引号.
	 * 
	 * @param url
	 * @return
	 */
	public static String deleteParams(String url) {
		// Null or empty input returns null rather than an empty string.
		if (url == null || url.equals(""))
			return null;
		url = url.replaceAll("'", "");
		// A trailing '?' leaves a single element, for example "p?" becomes "p". Only args[1] is
		// rebuilt, so any text after a second '?' is not carried over.
		String[] args = url.split("\\?");
		if (args.length < 2)
			return url;

		StringBuffer newParams = new StringBuffer(args[0]);
		newParams.append("?");
		String oldParams = args[1];
		String[] oldArgs = oldParams.split("&");
		int len = oldArgs.length;
		for (int i = 0; i < len; i++) {
			// This is a case-insensitive substring test, so "fmt=json" is dropped as well as
			// "mt=2".
			if (oldArgs[i].toLowerCase().contains("sid=")
					|| oldArgs[i].toLowerCase().contains("ver=")
					|| oldArgs[i].toLowerCase().contains("mt=")) {
				continue;
			}
			// The first kept parameter follows '?' directly, and later ones get '&'. For example,
			// "p?sid=1&a=2" becomes "p?a=2", and if every parameter is removed, the result ends in
			// a bare '?'.
			if (newParams.charAt(newParams.length() - 1) == '?')
				newParams.append(oldArgs[i]);
			else
				newParams.append("&" + oldArgs[i]);// 保留其他参数
		}

		return newParams.toString();
	}

	/**
	 * 若第二个参数不是网络地址，而webViewUrl为网络地址，则以webViewUrl所在目录作为前缀拼接第二个参数。
	 * 
	 * @param webViewUrl
	 *            当前webViewUrl
	 * @param url
	 * @return
	 */
	public static String appendUrlByWebViewUrl(String webViewUrl, String url) {
		// 规范化URL地址
		do {

			// 直接返回url即可
			if (URLUtil.isNetworkUrl(url))
				break;

			// 为防止错误添加前缀，webViewUrl必须是网络地址
			if (!URLUtil.isNetworkUrl(webViewUrl)) {
				break;
			}

			// 去除？后的参数
			int qPosition = webViewUrl.indexOf("?");
			// The query is cut first, so a '/' inside it cannot be taken as the directory
			// boundary.
			if (qPosition > 0)
				webViewUrl = webViewUrl.substring(0, qPosition);

			// 根据html地址和url地址，修正最终地址路径
			int paramPosition = webViewUrl.lastIndexOf("/");
			// The prefix keeps everything up to and including the last '/'. For example, a page
			// path ending ".../a/b.html?x=1" with url "c.html" gives a result ending
			// ".../a/c.html".
			String prefix = webViewUrl.substring(0, paramPosition + 1);
			url = prefix + url;

		} while (false);

		return url;
	}

	/**
	 * 给url设置属性值
	 * 
	 * @param url
	 * @param attrName
	 * @param values
	 * @return
	 */
	public static String appendAttrValue(String url, String attrName,
			String... values) {
		// new StringBuffer(url) throws NullPointerException for a null url.
		StringBuffer buffer = new StringBuffer(url);
		appendAttrValue(buffer, attrName, values);
		return buffer.toString();
	}

	/**
	 * 给url设置属性值
	 * 
	 * @param url
	 * @param attrName
	 * @param values
	 */
	public static void appendAttrValue(StringBuffer url,
			String attrName, String... values) {
		do {
			// If the name already appears as "?name=" or "&name=", nothing is appended. Otherwise
			// each value becomes its own pair; for example, "p" with "id", "1", "2" gives
			// "p?id=1&id=2".
			if (url.indexOf("?" + attrName + "=") != -1
					|| url.indexOf("&" + attrName + "=") != -1)
				break;
			for (String value : values) {
				if (url.indexOf("?") == -1)
					url.append("?");
				else
					url.append("&");
				url.append(attrName).append("=").append(value);
			}
		} while (false);
	}

	/**
	 * 给链接追加参数
	 * 
	 * @param url
	 * @param args
	 * @return
	 */
	public static String appendAttrs(String url, String... args) {
		StringBuffer buffer = new StringBuffer(url);
		appendAttrs(buffer, args);
		return buffer.toString();
	}

	/**
	 * 给链接追加参数
	 * 
	 * @param url
	 * @param args
	 */
	public static void appendAttrs(StringBuffer url, String... args) {
		if (args == null || args.length <= 0)
			return;

		// 在相对路径中添加参数
		for (String arg : args) {
			do {
				// 如果为空或已存在属性参数
				if (TextUtils.isEmpty(arg)
						|| url.indexOf("?" + arg) != -1
						|| url.indexOf("&" + arg) != -1)
					break;
				if (url.indexOf("?") == -1)
					url.append("?");
				else
					url.append("&");
				url.append(arg);
			} while (false);
		}
	}

	/**
	 * 去除单词的前后标点符号
	 * 
	 * @param word
	 * @return
	 */
	public static String withoutForeAftInterpunction(String word) {
		return withoutForeAftInterpunction(word, null);
	}

	/**
	 * 去除单词的前后关键标点符号
	 * 
	 * @param word
	 * @return
	 */
	public static String withoutForeAftInterpunction(String word,
			String interpunction) {

		// With no mark given, each mark in INTERPUNCTIONS removes at most one layer. Trimming runs
		// after the stripping, so " 'a' " only becomes "'a'".
		if (TextUtils.isEmpty(interpunction)) {
			for (String cutInterpunction : INTERPUNCTIONS) {
				word = withoutForeAftSingleSign(word, cutInterpunction);
			}
		} else
			word = withoutForeAftSingleSign(word, interpunction);

		// 去掉前后空格
		if (!TextUtils.isEmpty(word))
			word = word.trim();
		return word;
	}

	private static String withoutForeAftSingleSign(String word,
			String interpunction) {
		// One layer is removed only when the word has at least two characters, starts and ends
		// with the mark, and has no such mark inside. For example, "'abc'" becomes "abc", but
		// "'it's'" is left as it is.
		if (!TextUtils.isEmpty(word) && word.length() > 1
				&& word.startsWith(interpunction)
				&& word.endsWith(interpunction)) {
			String inner = word.substring(1, word.length() - 1);
			// 内部仍含有该符号时不去除
			if (inner.indexOf(interpunction) < 0) {
				word = inner;
			}
		}

		return word;
	}
}
