/*
 * Reads the catalogue region at a given offset and size into a list of CatalogItem children, then
 * restores the reader's position.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;
import java.util.ArrayList;

public class Catalogue extends BaseLayer {
	private long position;
	private int size;

	public Catalogue(long position, int catalogSize) {
		this.position = position;
		this.size = catalogSize;
	}

	@Override
	public boolean read(RandomFileReader reader, int key, boolean cache) throws IOException {
		long sp = reader.getFilePointer();
		reader.seek(position);
		
		long crtPosition = position;
		long endPosition = position + size;
		children = new ArrayList<BaseLayer>();
		
		// Continues only while more than 16 bytes remain; each item takes at least 20 bytes (its
		// length int plus 16), so a shorter tail is left unread.
		while (crtPosition + 16 < endPosition) {
			CatalogItem catalog = new CatalogItem();
			catalog.read(reader, key, cache);
			children.add(catalog);
			
			crtPosition = reader.getFilePointer();
		}
		
		reader.seek(sp);
		// Always reports false; the list in children is the result.
		return false;
	}
	
	@Override
	public void skip(RandomFileReader reader) throws IOException {
		reader.skipBytes(size);
	}
}
