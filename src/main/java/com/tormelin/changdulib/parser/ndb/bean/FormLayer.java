/*
 * Form layer whose read consumes no bytes and returns false, and whose skip does nothing, so the
 * reader position is left unchanged.
 */
package com.tormelin.changdulib.parser.ndb.bean;

import com.tormelin.changdulib.readfile.RandomFileReader;

import java.io.IOException;

// 表单Layer
public class FormLayer extends BaseLayer {

	public FormLayer() {
		super();
	}

	@Override
	public boolean read(RandomFileReader reader, int version, boolean reserve) throws IOException {
		return false;
	}

	@Override
	public void skip(RandomFileReader reader) throws IOException {
	}
	
}
