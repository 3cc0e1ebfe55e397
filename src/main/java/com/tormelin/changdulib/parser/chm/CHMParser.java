/*
 * Keeps one CHM file open at a time as a shared instance. Construction reads the header and
 * directory into a name-to-entry map, then the LZX control data and reset table of the compressed
 * section. Callers then ask extractFile for entries, either directly or through extractHHC and
 * extraAllImage. readEntry copies section-0 bytes straight from the file and builds section-1
 * bytes block by block through decodeBlock. decodeBlock keeps the last decoded block and the
 * decoder's state, so reading forward does not restart from a reset point. Every read goes through
 * the one RandomAccessFile, which releaseChmParser or a failed construction closes.
 */
package com.tormelin.changdulib.parser.chm;

import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads a CHM (ITSF) file: the ITSP directory's PMGL chunks list every entry with its section,
 * offset and length; section 0 is stored as it is, section 1 ("MSCompressed") is an LZX stream
 * cut into 32 KB blocks whose starts the reset table gives, decoded by Decompress from the last
 * reset point. Entries are extracted, with their folders, under temp/chm/&lt;book&gt;/.
 */
public class CHMParser {

	private static final String CONTENT = "::DataSpace/Storage/MSCompressed/Content";
	private static final String CONTROL_DATA = "::DataSpace/Storage/MSCompressed/ControlData";
	private static final String RESET_TABLE = "::DataSpace/Storage/MSCompressed/Transform/"
			+ "{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";

	private static CHMParser instance;

	private final String path;
	private final String extractRoot;
	private RandomAccessFile file;
	private long contentOffset;
	/**
	 * A LinkedHashMap keeps directory order, so extractHHC and getIndexsFromFile see the names in
	 * the order the chunks list them; keys are names as stored, such as "/a/b.htm" or the
	 * "::DataSpace" ones.
	 */
	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private final Set<String> extracted = Collections.synchronizedSet(new HashSet<String>());

	// section 1
	private long compressedStart;
	private long compressedLength;
	private long uncompressedLength;
	private long blockLength;
	private long[] blockStarts;
	private int resetBlockCount;
	private Decompress decompress;
	/**
	 * -1 means no block is cached; decodeBlock also sets it back to -1 after a decode error, so
	 * the next call starts again from a reset point.
	 */
	private long lastBlock = -1;
	private byte[] lastBlockData;

	private static class Entry {
		int section;
		long offset;
		long length;
	}

	private CHMParser(String path) throws IOException {
		this.path = path;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Example: "/sd/book.chm" extracts under temp/chm/book/; a name with no dot, or one whose
		// only dot is first, such as ".chm", keeps its whole name.
		extractRoot = StorageUtils.getAbsolutePathIgnoreExist("/temp/chm/" + (dot > 0 ? name.substring(0, dot) : name) + "/");
		file = new RandomAccessFile(path, "r");
		// Both steps read through file, so any failure closes it before the exception goes on;
		// runtime errors from malformed data, such as bad array indexes or negative sizes, become
		// IOException so that getCHMParser can catch them.
		try {
			readHeader();
			readSection1();
		} catch (IOException e) {
			file.close();
			throw e;
		} catch (RuntimeException e) {
			file.close();
			throw new IOException("bad chm file: " + path, e);
		}
	}

	/** The parser of this file (kept for the next call); null when it can't be read. */
	public static synchronized CHMParser getCHMParser(String path) {
		// Asking for a different path closes the current file first, so a parser obtained earlier
		// for another path fails its reads from then on.
		if (instance != null && instance.path.equals(path)) {
			return instance;
		}
		releaseChmParser();
		try {
			instance = new CHMParser(path);
		} catch (IOException e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

	public static synchronized void releaseChmParser() {
		if (instance != null) {
			try {
				instance.file.close();
			} catch (IOException e) {
			}
			instance = null;
		}
	}

	private int readInt(byte[] b, int i) {
		// Little-endian 32-bit read: the bytes 0x01 0x02 0x00 0x00 give 0x201 = 513.
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
	}

	private long readLong(byte[] b, int i) {
		// The low word is masked to unsigned so its sign bit does not spill into the high word.
		return (readInt(b, i) & 0xFFFFFFFFL) | (long) readInt(b, i + 4) << 32;
	}

	private byte[] read(long pos, int len) throws IOException {
		byte[] b = new byte[len];
		file.seek(pos);
		file.readFully(b);
		return b;
	}

	private void readHeader() throws IOException {
		byte[] h = read(0, 0x58);
		if (h[0] != 'I' || h[1] != 'T' || h[2] != 'S' || h[3] != 'F') {
			throw new IOException("not a chm file");
		}
		int version = readInt(h, 4);
		long dirOffset = readLong(h, 0x48);
		long dirLength = readLong(h, 0x50);
		// From version 3 on, the content's start is stored in the 8 bytes after the 0x58-byte
		// header; older files put the content right after the directory.
		contentOffset = version >= 3 ? readLong(read(0x58, 8), 0) : dirOffset + dirLength;

		byte[] itsp = read(dirOffset, 0x54);
		if (itsp[0] != 'I' || itsp[1] != 'T' || itsp[2] != 'S' || itsp[3] != 'P') {
			throw new IOException("no chm directory");
		}
		int headerLength = readInt(itsp, 8);
		int chunkSize = readInt(itsp, 0x10);
		int chunkCount = readInt(itsp, 0x2C);
		long chunkStart = dirOffset + headerLength;
		for (int c = 0; c < chunkCount; c++) {
			// Chunks follow the ITSP header back to back, each chunkSize bytes long, so chunk c
			// starts at chunkStart + c * chunkSize.
			byte[] chunk = read(chunkStart + (long) c * chunkSize, chunkSize);
			if (chunk[0] != 'P' || chunk[1] != 'M' || chunk[2] != 'G' || chunk[3] != 'L') {
				continue; // index chunks (PMGI) only repeat names
			}
			// Entries start at 0x14 and stop short of the tail whose length the int at offset 4
			// gives.
			int end = chunkSize - readInt(chunk, 4);
			// A one-element array lets encint move the shared read position forward.
			int[] p = { 0x14 };
			while (p[0] < end) {
				int nameLength = (int) encint(chunk, p);
				String name = new String(chunk, p[0], nameLength, "UTF-8");
				p[0] += nameLength;
				Entry entry = new Entry();
				entry.section = (int) encint(chunk, p);
				entry.offset = encint(chunk, p);
				entry.length = encint(chunk, p);
				// When a later chunk lists the same name, its entry replaces the earlier one.
				entries.put(name, entry);
			}
		}
	}

	/** A number stored 7 bits a byte, high bits first, the top bit marking that more follow. */
	private static long encint(byte[] b, int[] p) {
		long value = 0;
		int x;
		do {
			// Example: the bytes 0x81 0x00 give (1 << 7) | 0 = 128, while a lone 0x05 gives 5.
			x = b[p[0]++] & 0xFF;
			value = (value << 7) | (x & 0x7F);
		} while ((x & 0x80) != 0);
		return value;
	}

	private void readSection1() throws IOException {
		Entry content = entries.get(CONTENT);
		Entry control = entries.get(CONTROL_DATA);
		Entry reset = entries.get(RESET_TABLE);
		// If any of the three is missing, decompress stays null and readEntry then refuses
		// section-1 entries.
		if (content == null || control == null || reset == null) {
			return; // everything is stored uncompressed
		}
		byte[] ctl = readEntry(control);
		if (ctl.length < 24 || ctl[4] != 'L' || ctl[5] != 'Z' || ctl[6] != 'X' || ctl[7] != 'C') {
			throw new IOException("bad lzx control data");
		}
		int version = readInt(ctl, 8);
		long resetInterval = readInt(ctl, 12) & 0xFFFFFFFFL;
		long windowSize = readInt(ctl, 16) & 0xFFFFFFFFL;
		long windowsPerReset = readInt(ctl, 20) & 0xFFFFFFFFL;
		if (version == 2) {
			// Version 2 stores both sizes in 0x8000-byte units, so a stored window of 2 means
			// 65536 bytes.
			resetInterval *= 0x8000;
			windowSize *= 0x8000;
		}
		if (windowSize < 2 || resetInterval == 0) {
			throw new IOException("bad lzx window");
		}
		int windowBits = Long.numberOfTrailingZeros(windowSize);

		byte[] table = readEntry(reset);
		int blockCount = readInt(table, 4);
		int tableOffset = readInt(table, 12);
		uncompressedLength = readLong(table, 16);
		compressedLength = readLong(table, 24);
		blockLength = readLong(table, 32);
		blockStarts = new long[blockCount];
		for (int i = 0; i < blockCount; i++) {
			blockStarts[i] = readLong(table, tableOffset + i * 8);
		}
		// This is the number of blocks between reset points. Example: a resetInterval and
		// windowSize of 0x10000 each give 0x10000 / 0x8000 * 1 = 2, so decoding must start on an
		// even block. The count is never below 1.
		resetBlockCount = (int) Math.max(1, resetInterval / (windowSize / 2) * Math.max(1, windowsPerReset));
		// The offsets in the block table count from the Content entry, which in turn counts from
		// the content area.
		compressedStart = contentOffset + content.offset;
		decompress = Decompress.getInstance(windowBits);
	}

	private byte[] readEntry(Entry entry) throws IOException {
		// The length is cast to int, so the whole entry has to fit in one array.
		byte[] data = new byte[(int) entry.length];
		if (entry.section == 0) {
			file.seek(contentOffset + entry.offset);
			file.readFully(data);
			return data;
		}
		if (decompress == null) {
			throw new IOException("no compressed section");
		}
		long pos = entry.offset;
		int done = 0;
		while (done < data.length) {
			// Example with a blockLength of 32768: offset 40000 starts in block 1 at byte 7232,
			// and a copy that crosses the block end goes on at byte 0 of the next block.
			long block = pos / blockLength;
			byte[] bytes = decodeBlock(block);
			int from = (int) (pos % blockLength);
			int n = Math.min(bytes.length - from, data.length - done);
			// A block too short to supply bytes is reported here rather than looping without end.
			if (n <= 0) {
				throw new IOException("entry past the end of the content");
			}
			System.arraycopy(bytes, from, data, done, n);
			done += n;
			pos += n;
		}
		return data;
	}

	/** Decodes one 32 KB block, starting again from its reset point unless it follows the last. */
	private synchronized byte[] decodeBlock(long block) throws IOException {
		if (block == lastBlock) {
			// The cached array itself is returned, so readEntry only copies from it.
			return lastBlockData;
		}
		if (block >= blockStarts.length) {
			throw new IOException("block out of range: " + block);
		}
		// The start is rounded down to the reset point: with 2 blocks per reset, block 5 starts
		// decoding at block 4.
		long start = block - block % resetBlockCount;
		// If the last decoded block lies between that point and this block, the decoder's state
		// already covers it and decoding goes on right after it; otherwise the decoder starts
		// over.
		if (lastBlock >= start && lastBlock < block) {
			start = lastBlock + 1;
		} else {
			decompress.reset();
		}
		byte[] out = null;
		for (long b = start; b <= block; b++) {
			long from = blockStarts[(int) b];
			// The last block runs to the end of the compressed data.
			long to = b + 1 < blockStarts.length ? blockStarts[(int) b + 1] : compressedLength;
			byte[] in = new byte[(int) (to - from) + 64]; // room for the bit reader to read ahead
			file.seek(compressedStart + from);
			file.readFully(in, 0, (int) (to - from));
			// The last block may be shorter: with 100000 bytes uncompressed and 32768-byte blocks,
			// block 3 yields 100000 - 98304 = 1696 bytes.
			int size = (int) Math.min(blockLength, uncompressedLength - b * blockLength);
			out = new byte[size];
			if (decompress.decompress(in, out, (int) (to - from), size) != AbstractDecompress.DECR_OK) {
				lastBlock = -1;
				throw new IOException("lzx data error in block " + b);
			}
			// The cache is updated after each block, so the block that ends the loop is the one
			// kept and returned.
			lastBlock = b;
			lastBlockData = out;
		}
		return out;
	}

	/** Entry name of a url ("a/b.htm", "/a/b.htm#x"), or null when the file has none. */
	private String findEntry(String url) {
		// Backslashes become slashes, a "#anchor" is dropped and a leading slash is added, so
		// "a\b.htm#x" looks up "/a/b.htm".
		String name = url.replace('\\', '/');
		int cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		if (entries.containsKey(name)) {
			return name;
		}
		// The exact name is tried first; this fallback compares ignoring case and returns the
		// first match in directory order.
		for (String key : entries.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}

	/** Writes the entry of url under the extraction folder (once) and returns that file's path. */
	public String extractFile(String url) throws IOException {
		String name = findEntry(url);
		if (name == null) {
			throw new IOException("no such entry: " + url);
		}
		File target = new File(extractRoot, name.substring(1));
		// Canonical paths reject names such as "/../x" that would land outside the extraction
		// folder.
		if (!target.getCanonicalPath().startsWith(new File(extractRoot).getCanonicalPath())) {
			throw new IOException("entry outside the book: " + url);
		}
		Entry entry = entries.get(name);
		// The entry is written again when this instance has not written it yet, when the file on
		// disk is missing, or when its size differs from the entry length.
		if (!extracted.contains(name) || !target.isFile() || target.length() != entry.length) {
			target.getParentFile().mkdirs();
			byte[] data = readEntry(entry);
			OutputStream out = new FileOutputStream(target);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			extracted.add(name);
		}
		return target.getAbsolutePath();
	}

	/** The extracted table of contents (the .hhc file), or null when the book has none. */
	public String extractHHC() throws IOException {
		for (String name : entries.keySet()) {
			// Takes the first ".hhc" in directory order and skips the internal "::" names.
			if (name.toLowerCase().endsWith(".hhc") && !name.startsWith("::")) {
				return extractFile(name);
			}
		}
		return null;
	}

	/** The book's own files (not the internal "#" and "$" ones) that the filter accepts. */
	public ArrayList<CHMIndex> getIndexsFromFile(NameFilter filter) {
		ArrayList<CHMIndex> list = new ArrayList<CHMIndex>();
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			String name = e.getKey();
			// Folder entries ending in '/', internal names under "/#" and "/$", and empty entries
			// are left out; the filter gets the name with its leading slash, and CHMIndex gets it
			// without.
			if (name.startsWith("/") && !name.endsWith("/") && !name.startsWith("/#") && !name.startsWith("/$")
					&& e.getValue().length > 0 && (filter == null || filter.acceptLowerCase(name))) {
				list.add(new CHMIndex(name.substring(1)));
			}
		}
		return list;
	}

	/** Extracts every file whose name ends with one of the given endings. */
	public void extraAllImage(String[] types) {
		for (String name : entries.keySet()) {
			String lower = name.toLowerCase();
			for (String type : types) {
				// Endings are compared ignoring case, and break stops at the first matching
				// ending; a failed extraction is logged and the remaining names are still tried.
				if (lower.endsWith(type.toLowerCase())) {
					try {
						extractFile(name);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}
