package com.tormelin.webbook.pojo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * How the text of a site's chapter pages is found: the page charset (sitecode), the patterns
 * whose first group is the text (regex) and the patterns removed from it (contentreplace). A
 * pattern field holds one pattern or a JSON array of them.
 */
public class IdData {
	private String siteid;
	private String regex;
	private String baseurl;
	private String siteCode;
	private String replace;

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public List<String> getRegexList() {
		return toList(regex);
	}

	public List<String> getReplaceRegex() {
		return toList(replace);
	}

	private static List<String> toList(String patterns) {
		List<String> list = new ArrayList<String>();
		if (patterns == null || patterns.length() == 0) {
			return list;
		}
		if (patterns.trim().startsWith("[")) {
			try {
				JSONArray array = new JSONArray(patterns.trim());
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		list.add(patterns);
		return list;
	}
}
