package com.tormelin.changdulib.util.encrypter;

import java.io.File;
import java.io.IOException;

/**
 * Masks the chapters unpacked from online archives as they are written: each byte is XORed
 * with the key byte at its position in the entry. The key is a placeholder left empty, so the
 * bytes are written as they are. A flag file beside a chapter marks that it was masked; with no
 * key none is made.
 */
public class OnlineFileEncrypter {

	/** Placeholder: the real key is not part of this project. */
	private static final byte[] KEY = new byte[0];

	private static final String FLAG_SUFFIX = ".flag";

	/** Creates the flag file of the chapter at path. */
	public static void createEntryFileFlag(String path) {
		if (KEY.length == 0) {
			return;
		}
		File flag = new File(path + FLAG_SUFFIX);
		try {
			if (flag.getParentFile() != null) {
				flag.getParentFile().mkdirs();
			}
			flag.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Masks buffer[offset, offset + length), which holds the entry's bytes from position start
	 * on; size is the whole entry's length.
	 */
	public static void encrypt(long size, byte[] buffer, int offset, int length, int start) {
		if (KEY.length == 0) {
			return;
		}
		for (int i = 0; i < length && start + i < size; i++) {
			buffer[offset + i] ^= KEY[(start + i) % KEY.length];
		}
	}
}
