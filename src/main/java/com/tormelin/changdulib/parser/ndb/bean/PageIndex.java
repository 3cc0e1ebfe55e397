/*
 * Page index entry holding the page's file offset, its attribute code and a thumbnail offset;
 * getDescription maps codes 0 to 3 to labels and any other code to the empty first label.
 */
package com.tormelin.changdulib.parser.ndb.bean;

/**
 * 	页索引信息
 */
public class PageIndex {
	public static final short PAGE_ATTRIB_COMMON = 0;
	public static final short PAGE_ATTRIB_COVER = 1;
	public static final short PAGE_ATTRIB_BACK_COVER = 2;
	public static final short PAGE_ATTRIB_CATALOG = 3;
	
	public int pagePosition;
	public short mAttrib;
	
	private static final String[] DESCRIPTIONS = {
		"", "封面", "封底", "目录"
	};
	
	/** 适用于多媒体Layer */ 
	public int thumbPosition = -1;
	public PageIndex() {
		
	}
	
	public PageIndex(int attrib) {
		this.mAttrib = (short)attrib;
	}
	
	public String getDescription() {
		return (mAttrib >= 0 && mAttrib < DESCRIPTIONS.length) ? DESCRIPTIONS[mAttrib] : DESCRIPTIONS[0];
	}
}
