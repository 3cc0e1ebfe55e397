package com.solrovia.commonlib.requestor.response;

/**
 * The decrypted ResponseObject of a news API answer: Code 0 means success, Message says why
 * not.
 */
public class NewsApiResponseObject {

	private int Code;
	private String Message;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
