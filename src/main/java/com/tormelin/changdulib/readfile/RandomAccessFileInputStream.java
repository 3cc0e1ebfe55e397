/*
 * Presents a file opened read-only as an InputStream whose position is the RandomAccessFile's own
 * pointer, so reads, skip and available all follow whatever seek last set.
 */
package com.tormelin.changdulib.readfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Input stream over a whole file that can be moved with seek.
 */
public class RandomAccessFileInputStream extends InputStream {

	private RandomAccessFile file;

	public RandomAccessFileInputStream(String path) throws IOException {
		this.file = new RandomAccessFile(path, "r");
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		return file.read(buffer, offset, count);
	}

	@Override
	public long skip(long n) throws IOException {
		// A negative n skips nothing, and the target is clamped to the file's end: at pointer 90
		// of a 100-byte file, skip(20) seeks to 100 and returns 10.
		long pos = file.getFilePointer();
		long target = Math.min(file.length(), pos + Math.max(0, n));
		file.seek(target);
		return target - pos;
	}

	@Override
	public int available() throws IOException {
		// Capped so that more than Integer.MAX_VALUE remaining bytes does not wrap to a negative
		// int.
		return (int) Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public long length() throws IOException {
		return file.length();
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
