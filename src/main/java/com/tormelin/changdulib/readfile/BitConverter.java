package com.tormelin.changdulib.readfile;

import java.nio.charset.Charset;

/**
 * Byte conversions of the files the reader parses, which store numbers little-endian and text as
 * UTF-16LE. A negative start index means the start of the array.
 */
public class BitConverter {

	private static final Charset UNICODE = Charset.forName("UTF-16LE");

	public static byte[] getBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static short toShort(byte[] b, int index) {
		return (short) toLong(b, index, 2);
	}

	public static int toInt(byte[] b, int index) {
		return (int) toLong(b, index, 4);
	}

	public static long toLong(byte[] b, int index) {
		return toLong(b, index, 8);
	}

	private static long toLong(byte[] b, int index, int count) {
		int start = index < 0 ? 0 : index;
		long value = 0;
		for (int i = 0; i < count; i++) {
			value |= (b[start + i] & 0xFFL) << (8 * i);
		}
		return value;
	}

	public static String getString(byte[] b) {
		return b == null ? null : new String(b, UNICODE);
	}

	/**
	 * A stored colour is 0x00BBGGRR; this gives the opaque Android colour 0xFFRRGGBB.
	 */
	public static int getColor(int value) {
		int r = value & 0xFF;
		int g = (value >> 8) & 0xFF;
		int b = (value >> 16) & 0xFF;
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
