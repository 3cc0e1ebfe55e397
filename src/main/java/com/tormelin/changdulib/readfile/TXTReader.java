package com.tormelin.changdulib.readfile;

import com.tormelin.changdulib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a TXT file in its own encoding (GBK, UTF-16LE, UTF-16BE or UTF-8, found from its byte
 * order mark or its bytes) paragraph by paragraph, keeping the byte offset of every character.
 * An HTML page (an EPUB's or CHM's chapter) is read as its text: openfile writes that beside the
 * page (so its pictures' relative paths still hold) and offsets are those of the written text.
 */
public class TXTReader extends LineReader {

	public static final int CODE_GBK = 0;
	public static final int CODE_UNICODE = 1;
	public static final int CODE_UNICODE_BIG = 2;
	public static final int CODE_UTF8 = 3;

	private static final String[] ENCODINGS = { "GBK", "UTF-16LE", "UTF-16BE", "UTF-8" };
	/** Longest paragraph read at once; a longer line is split at a character boundary. */
	private static final int MAX_LINE = 4096;
	private static final int WINDOW = 8192;
	private static final String[] HTML_ENDINGS = { ".html", ".htm", ".xhtml" };
	private static final Pattern CHAR_REF = Pattern.compile("&#(?:[xX]([0-9a-fA-F]+)|([0-9]+));");

	private String fileName;
	private RandomAccessFile file;
	private int code;
	private int headLen;
	private long size;
	private long location;
	private long offset;

	private byte[] window = new byte[WINDOW];
	private long windowStart;
	private int windowLen;

	public TXTReader(String fileName, long offset) {
		this.fileName = fileName;
		this.offset = offset;
		this.location = offset;
	}

	public static String getEncoding(int code) {
		return code >= 0 && code < ENCODINGS.length ? ENCODINGS[code] : ENCODINGS[CODE_GBK];
	}

	/** The encoding code of a file, from its first bytes; GBK when it can't be read. */
	public static int regCode(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] head = new byte[4096];
			int len = in.read(head);
			if (len <= 0) {
				return CODE_GBK;
			}
			byte[] bytes = new byte[len];
			System.arraycopy(head, 0, bytes, 0, len);
			return guessEncoding(bytes);
		} catch (IOException e) {
			return CODE_GBK;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Byte order marks first; then text that is valid UTF-8 with some non-ASCII in it is UTF-8,
	 * text with many zero bytes is UTF-16 (the side of the zeros gives the order), else GBK.
	 */
	public static int guessEncoding(byte[] bytes) {
		if (bytes == null || bytes.length < 2) {
			return CODE_GBK;
		}
		int b0 = bytes[0] & 0xFF, b1 = bytes[1] & 0xFF;
		if (b0 == 0xFF && b1 == 0xFE) {
			return CODE_UNICODE;
		}
		if (b0 == 0xFE && b1 == 0xFF) {
			return CODE_UNICODE_BIG;
		}
		if (bytes.length >= 3 && b0 == 0xEF && b1 == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return CODE_UTF8;
		}
		int evenZeros = 0, oddZeros = 0;
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				if (i % 2 == 0) {
					evenZeros++;
				} else {
					oddZeros++;
				}
			}
		}
		if (oddZeros > bytes.length / 8 && oddZeros > evenZeros * 2) {
			return CODE_UNICODE;
		}
		if (evenZeros > bytes.length / 8 && evenZeros > oddZeros * 2) {
			return CODE_UNICODE_BIG;
		}
		return isUtf8(bytes) ? CODE_UTF8 : CODE_GBK;
	}

	private static boolean isUtf8(byte[] bytes) {
		boolean multi = false;
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			int n = b < 0x80 ? 0 : (b & 0xE0) == 0xC0 ? 1 : (b & 0xF0) == 0xE0 ? 2 : (b & 0xF8) == 0xF0 ? 3 : -1;
			if (n < 0) {
				return false;
			}
			if (i + n >= bytes.length) {
				break; // a sequence cut by the end of the sample
			}
			for (int k = 1; k <= n; k++) {
				if ((bytes[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			multi |= n > 0;
			i += n + 1;
		}
		return multi;
	}

	static int headLength(int code, byte[] head, int len) {
		if ((code == CODE_UNICODE || code == CODE_UNICODE_BIG) && len >= 2
				&& ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE
				|| (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)) {
			return 2;
		}
		if (code == CODE_UTF8 && len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB
				&& (head[2] & 0xFF) == 0xBF) {
			return 3;
		}
		return 0;
	}

	/** Byte length of the character starting with these bytes (1 for a broken one). */
	static int charLength(int code, byte[] b, int i, int end) {
		int c = b[i] & 0xFF;
		int n;
		switch (code) {
		case CODE_UNICODE:
		case CODE_UNICODE_BIG:
			n = i + 1 < end && (b[code == CODE_UNICODE ? i + 1 : i] & 0xFC) == 0xD8 ? 4 : 2;
			break;
		case CODE_UTF8:
			n = c < 0x80 ? 1 : (c & 0xE0) == 0xC0 ? 2 : (c & 0xF0) == 0xE0 ? 3 : (c & 0xF8) == 0xF0 ? 4 : 1;
			break;
		default:
			n = c < 0x81 || c == 0xFF ? 1 : 2;
			break;
		}
		return i + n <= end ? n : end - i;
	}

	/** True when the character at i is a line end ('\n'). */
	static boolean isLineEnd(int code, byte[] b, int i, int end) {
		if (code == CODE_UNICODE) {
			return i + 1 < end && b[i] == '\n' && b[i + 1] == 0;
		}
		if (code == CODE_UNICODE_BIG) {
			return i + 1 < end && b[i] == 0 && b[i + 1] == '\n';
		}
		return b[i] == '\n';
	}

	/** Decodes b[0..len) read from file offset start, filling the offset of every character. */
	static ParagraghData decode(int code, byte[] b, int len, long start) {
		Charset charset = Charset.forName(getEncoding(code));
		StringBuilder sb = new StringBuilder(len);
		long[] locations = new long[len + 1];
		int count = 0;
		int i = 0;
		while (i < len) {
			int n = charLength(code, b, i, len);
			String s = new String(b, i, n, charset);
			for (int k = 0; k < s.length(); k++) {
				sb.append(s.charAt(k));
				locations[count++] = start + i;
			}
			i += n;
		}
		locations[count] = start + len;
		long[] exact = new long[count + 1];
		System.arraycopy(locations, 0, exact, 0, count + 1);
		ParagraghData data = new ParagraghData(sb.toString(), exact);
		data.setCode(code);
		return data;
	}

	/**
	 * The text of an HTML page: head, script, style and comments dropped, a block tag (p, br, div,
	 * h1-h6, li, tr) ends a line, a picture becomes '\u001e' src '\u0017' on a line of its own
	 * (as TXTtypeset lays it out), other tags go, and the common entities are decoded.
	 */
	static String htmlText(String html) {
		String s = html.replaceAll("(?is)<!--.*?-->|<(head|script|style)\\b.*?</\\1\\s*>", "")
				.replaceAll("\\s+", " ")
				.replaceAll("(?i)<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[^>]*>", "\n\u001e$1\u0017\n")
				.replaceAll("(?i)</?(p|br|div|h[1-6]|li|tr)\\b[^>]*>", "\n")
				.replaceAll("<[^>]*>", "")
				.replaceAll(" *\n[ \n]*", "\n")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
		StringBuffer sb = new StringBuffer(s.length());
		Matcher m = CHAR_REF.matcher(s);
		while (m.find()) {
			int c = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(sb);
		return sb.toString().replace("&amp;", "&").trim() + "\n";
	}

	/** Writes the text of the HTML page at path (UTF-8) beside it, when not done since it changed; returns that file. */
	private static String parseHtml(String path) throws IOException {
		File html = new File(path);
		File parsed = new File(html.getParentFile(), "." + html.getName() + ".txt");
		if (parsed.lastModified() < html.lastModified()) {
			byte[] b = new byte[(int) html.length()];
			RandomAccessFile in = new RandomAccessFile(html, "r");
			try {
				in.readFully(b);
			} finally {
				in.close();
			}
			int htmlCode = guessEncoding(b);
			int head = headLength(htmlCode, b, b.length);
			String text = htmlText(new String(b, head, b.length - head, getEncoding(htmlCode)));
			FileOutputStream out = new FileOutputStream(parsed);
			try {
				out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		return parsed.getPath();
	}

	/** Opens the file, or the text of an HTML page; returns the path read. */
	@Override
	public String openfile() throws IOException {
		closefile();
		String path = Utils.checkEndsWithInStringArray(fileName, HTML_ENDINGS) ? parseHtml(fileName) : fileName;
		code = regCode(path);
		file = new RandomAccessFile(path, "r");
		size = file.length();
		windowLen = 0;
		byte[] head = new byte[3];
		int len = file.read(head);
		headLen = headLength(code, head, Math.max(len, 0));
		location = Math.max(0, Math.min(location, size));
		return path;
	}

	@Override
	public void closefile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			file = null;
		}
		windowLen = 0;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public long getSize() throws IOException {
		if (file == null) {
			openfile();
		}
		return size;
	}

	@Override
	public long getFileEndPos() throws IOException {
		if (file == null) {
			openfile();
		}
		return size;
	}

	@Override
	public long getLocation() {
		return location;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	/** True when the reader stands at the start of the text. */
	public boolean isHead() throws IOException {
		if (file == null) {
			openfile();
		}
		return location <= headLen;
	}

	@Override
	public void setOffset(long pos, boolean exact) throws IOException {
		if (file == null) {
			openfile();
		}
		pos = align(Math.max(0, Math.min(pos, size)));
		location = exact || pos <= headLen ? pos : chunkStart(lineStartBefore(pos + unit()), pos);
		offset = location;
	}

	@Override
	public void findLastLine() throws IOException {
		if (file == null) {
			openfile();
		}
		location = chunkStart(lineStartBefore(location), location - unit());
		offset = location;
	}

	private int unit() {
		return code == CODE_UNICODE || code == CODE_UNICODE_BIG ? 2 : 1;
	}

	/** Puts a UTF-16 offset on a character boundary. */
	private long align(long pos) {
		if (unit() == 2 && pos > headLen && (pos - headLen) % 2 != 0) {
			return pos - 1;
		}
		return pos;
	}

	/** Start of the line that holds the character just before pos; 0 at the head. */
	private long lineStartBefore(long pos) throws IOException {
		int unit = unit();
		long p = Math.min(align(pos), size) - unit;
		while (true) {
			p -= unit;
			if (p < headLen) {
				return 0;
			}
			if (isLineEndAt(p)) {
				return p + unit;
			}
		}
	}

	private boolean isLineEndAt(long p) throws IOException {
		if (unit() == 2) {
			int b0 = byteAt(p), b1 = byteAt(p + 1);
			return code == CODE_UNICODE ? b0 == '\n' && b1 == 0 : b0 == 0 && b1 == '\n';
		}
		return byteAt(p) == '\n';
	}

	private int byteAt(long p) throws IOException {
		if (p < windowStart || p >= windowStart + windowLen) {
			windowStart = Math.max(0, p - WINDOW / 2);
			file.seek(windowStart);
			windowLen = Math.max(0, file.read(window, 0, WINDOW));
			if (p >= windowStart + windowLen) {
				return -1;
			}
		}
		return window[(int) (p - windowStart)] & 0xFF;
	}

	/**
	 * Start of the piece of a line that holds byte pos: a line longer than MAX_LINE is read in
	 * pieces, so stepping back must land where a forward read starts.
	 */
	private long chunkStart(long lineStart, long pos) throws IOException {
		long p = lineStart;
		while (pos - Math.max(p, headLen) >= MAX_LINE - 4) {
			long end = chunkEnd(p);
			if (end > pos || end <= p) {
				break;
			}
			p = end;
		}
		return p;
	}

	private long chunkEnd(long p) throws IOException {
		long start = Math.max(p, headLen);
		byte[] b = new byte[(int) Math.max(0, Math.min(MAX_LINE, size - start))];
		file.seek(start);
		int len = Math.max(0, file.read(b, 0, b.length));
		return start + lineLength(b, len, start);
	}

	/** Length of the line read into b[0..len) from start: through its line end, or a piece of it. */
	private int lineLength(byte[] b, int len, long start) {
		for (int i = 0; i < len; ) {
			int n = charLength(code, b, i, len);
			if (isLineEnd(code, b, i, len)) {
				return i + n;
			}
			if (i + n >= len && len == MAX_LINE && start + len < size && i > 0) {
				return i; // the last character may be cut: leave it for the next read
			}
			i += n;
		}
		return len;
	}

	/** Reads the paragraph at the location and moves past it; null at the end of the file. */
	public ParagraghData m_readlineData() throws IOException {
		if (file == null) {
			openfile();
		}
		long start = Math.max(location, headLen);
		if (start >= size) {
			return null;
		}
		int max = (int) Math.min(MAX_LINE, size - start);
		byte[] b = new byte[max];
		file.seek(start);
		int len = Math.max(0, file.read(b, 0, max));
		if (len == 0) {
			return null;
		}
		int end = lineLength(b, len, start);
		location = start + end;
		return decode(code, b, end, start);
	}

	@Override
	public String m_readline() throws IOException {
		ParagraghData data = m_readlineData();
		return data == null ? null : data.getContent();
	}

	/**
	 * Index of the character at byte offset pos in the paragraph starting at lineStart; the
	 * reader's location is kept.
	 */
	public int getLineIndex(long lineStart, long pos) throws IOException {
		long saved = location;
		long savedOffset = offset;
		try {
			location = lineStart;
			ParagraghData data = m_readlineData();
			int index = 0;
			if (data != null) {
				while (index < data.getContentCount() && data.getCharLocation(index) < pos) {
					index++;
				}
			}
			return index;
		} finally {
			location = saved;
			offset = savedOffset;
		}
	}

	/** The text between two byte offsets; "" when it can't be read. */
	public String readFragment(long begin, long end) {
		try {
			if (file == null) {
				openfile();
			}
			begin = Math.max(begin, headLen);
			end = Math.min(end, size);
			if (end <= begin) {
				return "";
			}
			byte[] b = new byte[(int) (end - begin)];
			file.seek(begin);
			int len = Math.max(0, file.read(b));
			return new String(b, 0, len, getEncoding(code));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
