package com.tormelin.webbook.pojo;

/** The book details answer: {code, msg, result: book}. */
public class WebBookDetail {
	private int code;
	private String msg;
	private WebBook result;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(WebBook result) {
		this.result = result;
	}
}
