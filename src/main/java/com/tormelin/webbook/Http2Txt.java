package com.tormelin.webbook;

import android.text.TextUtils;

import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes the text of a chapter from a web page. Blocking: call it off the main thread. */
public class Http2Txt {

	/**
	 * Fetches url in the site's charset, keeps what the first matching pattern of regexList
	 * captures (its first group, or the whole match), removes what replaceRegex matches and turns
	 * the HTML into text. "" when the page can't be had or no pattern matches.
	 */
	public static String url2Text(String url, List<String> regexList, String siteCode, List<String> replaceRegex) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String page = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getContent(url,
				TextUtils.isEmpty(siteCode) ? "UTF-8" : siteCode, -1);
		if (TextUtils.isEmpty(page)) {
			return "";
		}
		String content = null;
		if (regexList == null || regexList.isEmpty()) {
			content = page;
		} else {
			for (String regex : regexList) {
				Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
				if (m.find()) {
					content = m.groupCount() > 0 ? m.group(1) : m.group();
					break;
				}
			}
		}
		if (content == null) {
			return "";
		}
		if (replaceRegex != null) {
			for (String regex : replaceRegex) {
				if (!TextUtils.isEmpty(regex)) {
					content = content.replaceAll(regex, "");
				}
			}
		}
		return WebBookDownManager.cmBookHtml2Text(content).trim();
	}
}
