/*
 * Reads a clickable rectangle record: position and size shorts, a jump type byte, then a 2-byte
 * index for page or child jumps or a length-prefixed URL for URL jumps, then a length-prefixed
 * block that is skipped. Any other jump type throws InvalidFormatException in both read and skip.
 * contains tests all four edges inclusively, and compareTo orders rectangles by top, then by left.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.parser.ndb.InvalidFormatException;
import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;

public class PointRect extends BaseViewLayer implements Comparable<PointRect> {
	// 跳转类型
	/** 子图层 */
	public static final int JUMP_TYPE_CHILD = 0x01;
	/** 页码 */
	public static final int JUMP_TYPE_PAGE = 0x02;
	/** URL */
	public static final int JUMP_TYPE_URL = 0x03;
	
	public byte jumpType;
	// 跳转索引
	public short jumpIndex;
	public String jumpUrl;
	public String simpleText;
	
	public PointRect() {
		super();
	}
	
	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws IOException {
		x = reader.readShort();
		y = reader.readShort();

		height = reader.readShort();
		width = reader.readShort();

		jumpType = reader.readByte();
		
		switch (jumpType) {
		// 子图层页码
		case JUMP_TYPE_PAGE:
		case JUMP_TYPE_CHILD:
			jumpIndex = reader.readShort();
			break;
		case JUMP_TYPE_URL:
			jumpUrl = readStr(reader, reader.readShort(), version);
			break;	
		default:
			throw new InvalidFormatException("invalid jump type: " + jumpType);
		}
		
		int length = reader.readShort();
		// This trailing block is skipped, so simpleText is not filled by read.
		reader.skipBytes(length);
		
		return true;
	}

	@Override
	public void skip(RandomFileReader reader) throws IOException {
		// The 8 bytes are x, y, height and width.
		reader.skipBytes(8);
		jumpType = reader.readByte();
		switch (jumpType) {
		// 子图层页码
		case JUMP_TYPE_PAGE:
		case JUMP_TYPE_CHILD:
			reader.skipBytes(2);
			break;
		case JUMP_TYPE_URL:
			int length = reader.readShort();
			reader.skipBytes(length);
			break;	
		default:
			throw new InvalidFormatException("invalid jump type: " + jumpType);
		}
		int length = reader.readShort();
		reader.skipBytes(length);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		jumpUrl = null;
		simpleText = null;
	}

	public short getLen() {
		// 13 is 8 for the four shorts, 1 for the type, 2 for the index or URL length and 2 for the
		// text length; each character adds 2, so a 10-char URL gives 33.
		short size = 13;
		if (jumpType == JUMP_TYPE_URL && jumpUrl != null) {
			size += (short) (jumpUrl.length() * 2);
		}
		if (simpleText != null) {
			size += (short) (simpleText.length()*2);
		}
		return size;
	}
	
	/**
	 * 判断指定点是否在区域
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean contains(int x, int y) {
		// Right and bottom edges count as inside, so a point at x + width still matches.
		return x >= this.x && y >= this.y && x <= this.x + width && y <= this.y + height;
	}

	/**
	 * 根据位置得到排序次序
	 * @return
	 */
	private int getPosition() {
		// y goes in the high 16 bits: (x=10, y=5) gives 5*65536+10 = 327690, so for non-negative
		// coordinates the order is by y, then by x.
		return (getY() << 16) + getX();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString()).append("[jumpIndex=").append(jumpIndex).append(",jumpType=").append(jumpType).append("]");
		return sb.toString();
	}
	
	@Override
	public int compareTo(PointRect another) {
		return getPosition() - another.getPosition();
	}
	
}
