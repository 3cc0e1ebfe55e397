/*
 * Immutable name and unpacked size of one archive entry, created only inside this package.
 */
package com.tormelin.unrar;

public class RARArchivedFile {
	private String name;
	private long unpackedSize;

	RARArchivedFile(String name, long unpackedSize) {
		this.name = name;
		this.unpackedSize = unpackedSize;
	}

	public String getName() {
		return this.name;
	}

	public long getUnpackedSize() {
		return this.unpackedSize;
	}
}
