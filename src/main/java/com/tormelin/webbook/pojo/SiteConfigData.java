/*
 * Carries the site configuration: RegularMatch sets code 0 with the stored text as result, or -1
 * when nothing is stored.
 */
package com.tormelin.webbook.pojo;

/** The site configuration answer: {code, msg, result}. */
public class SiteConfigData {
	private int code;
	private String msg;
	private String result;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
