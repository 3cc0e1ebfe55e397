package com.tormelin.changdulib.readfile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile that reads text lines in a given encoding code (see TXTReader) through a
 * buffer, for scanning a whole book quickly.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;

	private byte[] buffer = new byte[BUFFER_SIZE];
	private long bufferStart;
	private int bufferLen;
	private long pointer;
	private int code = TXTReader.CODE_GBK;
	private int headLen;
	private final long fileLength;

	public BufferedRandomAccessFile(String name, String mode) throws IOException {
		super(name, mode);
		fileLength = length();
	}

	/** Sets the encoding code and skips the byte order mark, if any. */
	public void setCode(int code) {
		this.code = code;
		try {
			byte[] head = new byte[3];
			super.seek(0);
			int len = super.read(head, 0, 3);
			headLen = TXTReader.headLength(code, head, Math.max(len, 0));
			bufferLen = 0;
			if (pointer < headLen) {
				pointer = headLen;
			}
		} catch (IOException e) {
			headLen = 0;
		}
	}

	/** Length of the file when opened, the position after its last byte; still known once closed. */
	public long getFileLastPosition() throws IOException {
		return fileLength;
	}

	@Override
	public long getFilePointer() throws IOException {
		return pointer;
	}

	@Override
	public void seek(long pos) throws IOException {
		pointer = pos;
	}

	private int fill(long pos) throws IOException {
		if (pos < bufferStart || pos >= bufferStart + bufferLen) {
			bufferStart = pos;
			super.seek(pos);
			bufferLen = Math.max(0, super.read(buffer, 0, BUFFER_SIZE));
		}
		return (int) (pos - bufferStart);
	}

	/**
	 * Reads the next line (without its line end), at most maxBytes bytes of it, cut at a
	 * character boundary; null at the end of the file.
	 */
	public String m_readLine(long maxBytes) throws IOException {
		long length = length();
		if (pointer >= length) {
			return null;
		}
		int max = (int) Math.min(maxBytes, length - pointer);
		byte[] line = new byte[max + 4];
		int len = 0;
		boolean ended = false;
		while (len < max) {
			int i = fill(pointer);
			if (bufferLen == 0) {
				break;
			}
			// copy one whole character so a multi-byte one is never split
			int avail = bufferLen - i;
			if (avail < 4 && bufferStart + bufferLen < length) {
				bufferLen = 0;
				i = fill(pointer);
				avail = bufferLen - i;
			}
			int n = TXTReader.charLength(code, buffer, i, i + avail);
			if (TXTReader.isLineEnd(code, buffer, i, i + avail)) {
				pointer += n;
				ended = true;
				break;
			}
			if (len + n > max && len > 0) {
				break;
			}
			System.arraycopy(buffer, i, line, len, n);
			len += n;
			pointer += n;
		}
		if (len == 0 && !ended && pointer >= length) {
			return null;
		}
		String s = new String(line, 0, len, TXTReader.getEncoding(code));
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
