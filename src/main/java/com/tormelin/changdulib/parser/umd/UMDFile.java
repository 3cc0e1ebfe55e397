package com.tormelin.changdulib.parser.umd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A UMD book. The file starts with 89 9B 9A DE, then holds sections: '#' type(2) flag(1)
 * length(1) data, whose length counts its 5 header bytes, and data blocks: '$' id(4) length(4)
 * data, whose length counts its 9 header bytes. Numbers are little-endian, text is UTF-16LE.
 * Sections 0x81, 0x82, 0x83, 0x84 and 0x87 are followed by the block that holds their data
 * (content order, cover, chapter offsets, chapter titles, page offsets); the other blocks are the
 * content: zlib chunks of text, or the pictures of a cartoon book.
 */
public class UMDFile extends BookFile {

	private static final int MAGIC = 0xDE9A9B89;
	private static final char PARAGRAPH_SEPARATOR = '\u2029';

	private ArrayList<Integer> blockIds = new ArrayList<Integer>();
	private int[] contentOrder;

	@Override
	public boolean read(String filename) throws IOException {
		if (filename == null || !new File(filename).isFile()) {
			return false;
		}
		fileName = filename;
		chapters.clear();
		zippedSeg.clear();
		blockIds.clear();
		contentOrder = null;
		chapOff = new int[0];
		bookType = BookType.BookType_Text;
		try {
			if (!reader.open(filename) || reader.readInt32() != MAGIC) {
				return false;
			}
			long length = reader.getFilePtr().length();
			int pending = 0;
			while (reader.getPos() < length) {
				int mark = reader.readByte();
				if (mark == '#') {
					int type = reader.readInt16() & 0xFFFF;
					reader.readByte();
					int len = (reader.readByte() & 0xFF) - 5;
					if (len < 0) {
						break;
					}
					pending = readSection(type, len);
				} else if (mark == '$') {
					int id = reader.readInt32();
					int len = reader.readInt32() - 9;
					if (len < 0 || reader.getPos() + (long) len > length) {
						break;
					}
					readBlock(pending, id, len);
					pending = 0;
				} else {
					break;
				}
			}
		} finally {
			reader.close();
		}
		return bookType == BookType.BookType_Text ? !zippedSeg.isEmpty() || contentLength == 0 : true;
	}

	/** Reads a section's data; returns the type whose data block comes next, or 0. */
	private int readSection(int type, int len) throws IOException {
		switch (type) {
		case 0x01:
			bookType = reader.readByte() == 2 ? BookType.BookType_Cartoon : BookType.BookType_Text;
			reader.seek(len - 1, 1);
			return 0;
		case 0x02:
			title = reader.readStr(len);
			return 0;
		case 0x03:
			author = reader.readStr(len);
			return 0;
		case 0x04:
			year = reader.readStr(len);
			return 0;
		case 0x05:
			month = reader.readStr(len);
			return 0;
		case 0x06:
			day = reader.readStr(len);
			return 0;
		case 0x07:
			gender = reader.readStr(len);
			return 0;
		case 0x08:
			publisher = reader.readStr(len);
			return 0;
		case 0x09:
			vendor = reader.readStr(len);
			return 0;
		case 0x0B:
			contentLength = len >= 4 ? reader.readInt32() : 0;
			reader.seek(Math.max(0, len - 4), 1);
			return 0;
		case 0x81:
		case 0x82:
		case 0x83:
		case 0x84:
		case 0x87:
			reader.seek(len, 1);
			return type;
		default:
			reader.seek(len, 1);
			return 0;
		}
	}

	private void readBlock(int type, int id, int len) throws IOException {
		switch (type) {
		case 0x81:
			contentOrder = new int[len / 4];
			for (int i = 0; i < contentOrder.length; i++) {
				contentOrder[i] = reader.readInt32();
			}
			reader.seek(len % 4, 1);
			break;
		case 0x82:
			coverPos.setPos(reader.getPos());
			coverPos.setLength(len);
			reader.seek(len, 1);
			break;
		case 0x83:
			chapOff = new int[len / 4];
			for (int i = 0; i < chapOff.length; i++) {
				chapOff[i] = reader.readInt32();
			}
			reader.seek(len % 4, 1);
			break;
		case 0x84:
			int end = reader.getPos() + len;
			while (reader.getPos() < end) {
				int n = reader.readByte() & 0xFF;
				chapters.add(new Chapter(reader.readStr(n)));
			}
			break;
		case 0x87:
			reader.seek(len, 1);
			break;
		default:
			PosSequence seg = new PosSequence();
			seg.setPos(reader.getPos());
			seg.setLength(len);
			zippedSeg.add(seg);
			blockIds.add(id);
			reader.seek(len, 1);
			break;
		}
	}

	/** The content blocks in reading order (the 0x81 list when there is one). */
	private ArrayList<PosSequence> orderedSegments() {
		if (contentOrder == null || contentOrder.length != zippedSeg.size()) {
			return zippedSeg;
		}
		ArrayList<PosSequence> list = new ArrayList<PosSequence>();
		for (int id : contentOrder) {
			int index = blockIds.indexOf(id);
			if (index < 0) {
				return zippedSeg;
			}
			list.add(zippedSeg.get(index));
		}
		return list;
	}

	private byte[] readSegment(PosSequence seg) throws IOException {
		byte[] data = new byte[seg.getLength()];
		reader.seek(seg.getPos(), 0);
		reader.readBytes(data.length, data);
		return data;
	}

	/**
	 * A text book is written whole to name + ".txt" as UTF-16LE with a byte order mark, each
	 * paragraph separator turned into a line end; for other books picture num is written to name
	 * with the ending of its format.
	 */
	@Override
	public boolean getFile(String name, int num) throws IOException, DataFormatException {
		if (!reader.open(fileName)) {
			return false;
		}
		OutputStream out = null;
		try {
			if (bookType == BookType.BookType_Text) {
				File file = new File(name + ".txt");
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
				out.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
				byte[] chunk = new byte[0x10000];
				for (PosSequence seg : orderedSegments()) {
					Inflater inflater = new Inflater();
					inflater.setInput(readSegment(seg));
					try {
						while (!inflater.finished()) {
							int n = inflater.inflate(chunk);
							if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
								break;
							}
							for (int i = 0; i + 1 < n; i += 2) {
								if ((char) ((chunk[i] & 0xFF) | (chunk[i + 1] & 0xFF) << 8) == PARAGRAPH_SEPARATOR) {
									chunk[i] = '\n';
									chunk[i + 1] = 0;
								}
							}
							out.write(chunk, 0, n);
						}
					} finally {
						inflater.end();
					}
				}
				return true;
			}
			if (num < 0 || num >= zippedSeg.size()) {
				return false;
			}
			byte[] data = readSegment(zippedSeg.get(num));
			String ext = data.length > 2 && data[0] == 'G' && data[1] == 'I' ? ".gif"
					: data.length > 2 && data[0] == 'B' && data[1] == 'M' ? ".bmp" : ".jpg";
			out = new FileOutputStream(name + ext);
			out.write(data);
			return true;
		} finally {
			if (out != null) {
				out.close();
			}
			reader.close();
		}
	}
}
