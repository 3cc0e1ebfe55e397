/*
 * Computes the MD5 digest once in the constructor; toHex turns the stored digest into text.
 */
package com.nd.analytics.internal.protocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of some bytes.
 */
public class NdMd5 {

	private final byte[] mDigest;

	public NdMd5(byte[] data) throws NoSuchAlgorithmException {
		mDigest = MessageDigest.getInstance("MD5").digest(data);
	}

	/** The digest as 32 lower-case hex digits. */
	public String toHex() {
		StringBuilder sb = new StringBuilder(mDigest.length * 2);
		for (byte b : mDigest) {
			// Each byte yields two digits, high nibble first; the masks keep a negative byte from
			// sign-extending.
			sb.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
