/*
 * Holds one chapter of a web book: its id, name, url and order number, with the main chapter id
 * kept as a string.
 */
package com.tormelin.webbook.pojo;

/** A chapter of a web book (chapter list JSON, table of web book chapters). */
public class WebChapter {
	/**
	 * A long, unlike the string ids of books and sites; reads 0 until set.
	 */
	private long id;
	private String name;
	private int price;
	private String url;
	/**
	 * Kept as a string here, whereas WebSourceList.WebSource holds its mainchapterid as a long.
	 */
	private String mainchapterid;
	private int seri_number;
	private String source;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMainchapterid() {
		return mainchapterid;
	}

	public void setMainchapterid(String mainchapterid) {
		this.mainchapterid = mainchapterid;
	}

	public int getSeri_number() {
		return seri_number;
	}

	public void setSeri_number(int seri_number) {
		this.seri_number = seri_number;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
