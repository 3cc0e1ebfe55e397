package com.tormelin.changdulib.util.encrypter;

/**
 * Masks the chapters unpacked from online archives as they are written, and marks them with a
 * flag file. The key is not part of this project, so the bytes are written as they are and no
 * flag file is made.
 */
public class OnlineFileEncrypter {

	/** Creates the flag file of the chapter at path: none without the key. */
	public static void createEntryFileFlag(String path) {
	}

	/**
	 * Masks buffer[offset, offset + length), which holds the entry's bytes from position start
	 * on; size is the whole entry's length. Without the key the bytes stay as they are.
	 */
	public static void encrypt(long size, byte[] buffer, int offset, int length, int start) {
	}
}
