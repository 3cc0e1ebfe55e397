package com.nd.net.netengine;

/**
 * The bytes a data transfer received; set when the transfer completes.
 */
public class BufferData {

	private byte[] mByteBuffer;

	public byte[] getByteBuffer() {
		return mByteBuffer;
	}

	public void setByteBuffer(byte[] byteBuffer) {
		mByteBuffer = byteBuffer;
	}
}
