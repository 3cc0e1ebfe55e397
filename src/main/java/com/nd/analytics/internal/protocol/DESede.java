/*
 * Encrypts and decrypts byte arrays with Triple DES, keyed by the bytes given to the constructor.
 * Each call builds a fresh key and Cipher from those bytes, so calls share no cipher state and one
 * instance can serve many of them.
 */
package com.nd.analytics.internal.protocol;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES in CBC mode with PKCS5 padding. The key needs 24 bytes and the IV 8: any other
 * key or IV is refused with an exception.
 */
public class DESede {

	private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

	private final byte[] mKey;

	public DESede(byte[] key) {
		mKey = key;
	}

	public byte[] encrypt(byte[] iv, byte[] data) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
		return cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
	}

	/**
	 * Decrypts only the len bytes starting at start, so a ciphertext inside a larger array needs
	 * no copy.
	 */
	public byte[] decrypt(byte[] iv, byte[] data, int start, int len) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
		return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, start, len);
	}

	private Cipher cipher(int mode, byte[] iv) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeySpecException {
		// The key bytes are checked here, not in the constructor, so a bad key surfaces only on
		// the first encrypt or decrypt.
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(mKey));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}
}
