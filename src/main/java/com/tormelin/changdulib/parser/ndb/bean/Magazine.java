package com.tormelin.changdulib.parser.ndb.bean;

/**
 * The descriptive sections of a magazine/comic NDB file. Year, month and day are -1 when absent.
 */
public class Magazine {
	private String title;
	private String subTitle;
	private String author;
	private String company;
	private String tag;
	private String introduction;
	private short year = -1;
	private short month = -1;
	private short day = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setYear(short year) {
		this.year = year;
	}

	public void setMonth(short month) {
		this.month = month;
	}

	public void setDay(short day) {
		this.day = day;
	}

	/**
	 * The issue date: "2012年5月3日" for a Chinese language code, "2012-05-03" otherwise; the
	 * parts that are absent are left out, and "" when there is no year.
	 */
	public String getDate(String language) {
		if (year < 0) {
			return "";
		}
		boolean chinese = language != null && language.toLowerCase().startsWith("zh");
		StringBuilder sb = new StringBuilder();
		sb.append(year).append(chinese ? "年" : "");
		if (month > 0) {
			sb.append(chinese ? month + "月" : String.format("-%02d", month));
			if (day > 0) {
				sb.append(chinese ? day + "日" : String.format("-%02d", day));
			}
		}
		return sb.toString();
	}
}
