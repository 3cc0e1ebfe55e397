/*
 * Reads one catalogue entry: a chapter title together with its level and the page and object index
 * it points to.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;

public class CatalogItem extends BaseLayer{
	private int level;
	private String chapter;
	private int pageIndex;
	private int objectIndex;

	@Override
	public boolean read(RandomFileReader reader, int key, boolean cache) throws IOException {
		int length = reader.readInt();
		level = reader.readInt();
		
		if (length < 0 || length > reader.length() - reader.getFilePointer())
			throw new IOException("invalid chapter length: " + length);
		byte[] data = new byte[length];
		reader.read(data);
		chapter = new String(data,"GBK");
		
		pageIndex = reader.readInt();
		objectIndex = reader.readInt();
		reader.skipBytes(4);
		return true;
	}
	
	@Override
	public void skip(RandomFileReader reader) throws IOException {
		int length = reader.readInt();
		// After the length int, the level, pageIndex, objectIndex and the four trailing bytes add
		// 16 bytes to the title length.
		reader.skipBytes(length + 16);
	}
	
	public int getLevel() {
		return level;
	}
	public String getChapter() {
		return chapter;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public int getObjectIndex() {
		return objectIndex;
	}

}
