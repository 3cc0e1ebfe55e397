/*
 * Computes lowercase hex MD5 digests of strings, files and arbitrary streams. The string and file
 * methods both feed a stream into getStreamHash, which reads it in 8 KB chunks into one
 * MessageDigest held by the instance. Because that digest is reset and reused on every call, a
 * single instance should not hash on two threads at once.
 */
package com.tormelin.changdulib.util.encrypter;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private MessageDigest digest = null;
	private char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public MD5()
	{
		try {
			// If MD5 is unavailable, digest stays null and every stream hash returns "".
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	
	public String MD5_Encode(String val)
	{
		return getStringHash(val);
	}
	/**
	 * 获取字符串的 md5 值
	 * 
	 * @param CryptStr
	 *            原文
	 * @return md5 值
	 */
	public String getStringHash(String CryptStr) {
		String hash = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(
					CryptStr.getBytes());
			hash = getStreamHash(bis);
			bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hash;
	}

	/**
	 * 获取文件的 md5 值
	 * 
	 * @param filePath
	 * @return md5 值
	 */
	public String getFileHash(String filePath) {
		// Starts as "", so an empty path, a missing file or a directory yields "" rather than
		// null.
		String hash = "";
		try {
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					FileInputStream in = new FileInputStream(file);
					hash = getStreamHash(in);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * @param input
	 *            输入流
	 * @return 输入流的 md5 值，若出现异常，返回 null
	 */
	public String getStreamHash(InputStream input) {
		// Returns "" when no digest exists, but null when reading fails, so callers can tell the
		// two cases apart.
		if (digest == null) {
			return "";
		}
		
		byte dataBytes[] = new byte[8192]; // 8K buffer
		int nread = 0;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(input);
			// The reset discards any partial state left by a previous call that failed midway.
			digest.reset();
			while ((nread = in.read(dataBytes)) > 0) {
				digest.update(dataBytes, 0, nread);
			}
			return toHexString(digest.digest());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing the buffered wrapper also closes the caller's stream, so the file stream
			// opened by getFileHash is released here.
			if (in != null)
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * 二进制数组转一串对应的 16 进制字符
	 * 
	 * @param b
	 * @return 16 进制字符
	 */
	private String toHexString(byte[] b) {
		int length = b.length; // 二进制数组的长度
		StringBuilder hexString = new StringBuilder(length * 2);
		for (int i = 0; i < b.length; i++) {
			// The byte's high nibble comes first, then its low nibble, so 0x3c gives "3c". Masking
			// before the unsigned shift keeps negative bytes within 0..15.
			hexString.append(hexChar[(b[i] & 0xf0) >>> 4]);
			hexString.append(hexChar[b[i] & 0x0f]);
		}
		return hexString.toString();
	}
}
