package com.tormelin.bookread.ndb.db.bean;

/**
 * A folder of magazine issues: its name, cover picture and number of issues.
 */
public class BookDir {
	private String name;
	private String face;
	private int total;

	public void setName(String name) {
		this.name = name;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
