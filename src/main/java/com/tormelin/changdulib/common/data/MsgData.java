/*
 * Holds one message's fields, filled one by one through its setters and read back through the
 * NdData getters. The picture is kept twice: setPic(String) stores the resource name that isHasPic
 * tests, and setPic(Drawable) stores the loaded image that getPic returns.
 */
package com.tormelin.changdulib.common.data;

import android.graphics.drawable.Drawable;

/**
 * A message from the zone server: what it says, its picture, when it is shown and the action it
 * starts (one of NdData's actions on obj).
 */
public class MsgData implements NdData {
	private String id;
	private int category;
	private String title;
	private String text;
	private String picRes;
	private Drawable pic;
	private String ver;
	private String startTime;
	private String endTime;
	private String obj;
	private int action;
	private int priority;

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The Integer argument is unboxed, so passing null throws NullPointerException; setAction does
	 * the same.
	 */
	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPic(String picRes) {
		this.picRes = picRes;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getPicRes() {
		return picRes;
	}

	@Override
	public int getCategory() {
		return category;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public String getObj() {
		return obj;
	}

	@Override
	public boolean isHasPic() {
		// Only the resource name is tested, so this can be true while getPic still returns null
		// because no image has been set yet.
		return picRes != null && picRes.length() > 0;
	}

	@Override
	public void setPic(Drawable pic) {
		this.pic = pic;
	}

	@Override
	public Drawable getPic() {
		return pic;
	}
}
