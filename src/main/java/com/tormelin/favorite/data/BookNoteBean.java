package com.tormelin.favorite.data;

/**
 * Plain note record with no display logic. Begin and end start at 0, color at 0 and content at
 * null. The setters accept any values and never check that begin is not after end.
 */
public class BookNoteBean {
	private int id; // ID
	private long noteBeginLocation = 0;// 开始
	private long noteEndLocation = 0; // 结束
	private int color; // 颜色
	private String noteContent; // 备注内容
	

	/**
	 * @return the noteBeginLocation
	 */
	public long getNoteBeginLocation() {
		return noteBeginLocation;
	}

	/**
	 * @param noteBeginLocation
	 *            the noteBeginLocation to set
	 */
	public void setNoteBeginLocation(long noteBeginLocation) {
		this.noteBeginLocation = noteBeginLocation;
	}

	/**
	 * @return the noteEndLocation
	 */
	public long getNoteEndLocation() {
		return noteEndLocation;
	}

	/**
	 * @param noteEndLocation
	 *            the noteEndLocation to set
	 */
	public void setNoteEndLocation(long noteEndLocation) {
		this.noteEndLocation = noteEndLocation;
	}

	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * @return the noteContent
	 */
	public String getNoteContent() {
		return noteContent;
	}

	/**
	 * @param noteContent
	 *            the noteContent to set
	 */
	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

}
