package com.tormelin.changdulib.util.encrypter;

import java.io.IOException;

/**
 * Stand-in for the decryption of encrypted chapter archives. Their key is a placeholder and
 * hidden data is not decoded here, so decrypt always fails and such an archive stays unopened.
 */
public class DES {

	private final String key;

	public DES(String key) {
		this.key = key;
	}

	public byte[] decrypt(byte[] data) throws IOException {
		throw new IOException("encrypted archives are not decoded (key " + key + " is a placeholder)");
	}
}
