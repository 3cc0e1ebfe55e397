package com.tormelin.changdulib.readfile;

import java.io.IOException;

/**
 * Reads a text file line by line (a line being a paragraph) and can move to any byte offset and
 * back to earlier lines. Offsets are byte offsets in the file.
 */
public abstract class LineReader {

	/** Opens the file; returns the path that was opened. */
	public abstract String openfile() throws IOException;

	public abstract void closefile();

	public abstract String getFileName();

	/** Length of the file in bytes. */
	public abstract long getSize() throws IOException;

	/** Offset where the last read ends, i.e. where the end of the text lies. */
	public abstract long getFileEndPos() throws IOException;

	/** Offset from which the next line is read. */
	public abstract long getLocation();

	/** Offset of the line the reader was last placed on. */
	public abstract long getOffset();

	/**
	 * Moves to offset: exactly when exact is true, else to the start of the line that holds it.
	 */
	public abstract void setOffset(long offset, boolean exact) throws IOException;

	/** Moves back to the start of the line before the current location. */
	public abstract void findLastLine() throws IOException;

	/** Reads the next line with its line end; null at the end of the file. */
	public abstract String m_readline() throws IOException;
}
