/*
 * List of chapters with lookup and removal by title; every element must be a Chapter or null,
 * because each lookup casts it.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ChapterCollection extends ArrayList<Object>{
	
	/**
	 * 查找标题为tag的chapter的位置
	 * @param tag 
	 * @return 位置, 不存在时为-1
	 */
	public int indexOf(String tag){
		Chapter chapter;
		for(int i = 0; i < size(); i++){
			chapter = (Chapter)get(i);
			// TextUtils.equals treats two nulls as equal, so a null tag matches a chapter with a
			// null title; only the first match counts.
			if(chapter != null && TextUtils.equals(chapter.getTitle(), tag))
				return i;
		}
		return -1;
	}
	
	/**
	 * 根据chapter的标题移除某一项
	 * @param tag 
	 */
	public void remove(String tag){
		int index = indexOf(tag);
		if(index !=-1){
			// Calls the int overload, which removes by position.
			remove(index);
		}
	} 
	
	@Override
	public void clear() {
		for(int i = 0; i < size(); i++){
			Chapter chapter = (Chapter)get(i);
		}
		super.clear();
	}

}
