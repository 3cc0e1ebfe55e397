/*
 * Holds the outer envelope of a news API reply as plain getters and setters over its fields.
 * ResponseObject carries the still-encoded payload that NewsApiHttpListener decodes.
 */
package com.solrovia.commonlib.requestor.response;

import com.taldatec.net.core.data.MoboResponse;

public class NewsApiBaseResponse extends MoboResponse {

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getActionId() {
		return ActionId;
	}

	public void setActionId(int actionId) {
		ActionId = actionId;
	}

	public String getResponseObject() {
		return ResponseObject;
	}

	public void setResponseObject(String responseObject) {
		ResponseObject = responseObject;
	}

	private String Description;//描述

	/**
	 * Base64 text of the encrypted payload; when empty, the listener reports a null response.
	 */
	private String ResponseObject;//返回数据结果
	/**
	 * 10000 means success to NewsApiHttpListener; any other value becomes an error.
	 */
	private int StatusCode;//对应code
	private String sid;
	private int ActionId;


}
