/*
 * Holds the answer in six private fields, each read and written through a plain getter and setter
 * that store and return values unchanged, with no checks or conversion.
 */
package com.tormelin.update;

/**
 * What an update check answered: the new version, where its file is, what changed.
 */
public class UpdateInfo {
	private String retVersion;
	private String fileUrl;
	private String content;
	/**
	 * An int, so it reads 0 until setId is called, while the String fields read null until set.
	 */
	private int id;
	private String link;
	private String packageid;

	public String getRetVersion() {
		return retVersion;
	}

	public void setRetVersion(String retVersion) {
		this.retVersion = retVersion;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}
}
