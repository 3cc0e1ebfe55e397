/*
 * Reads RAR archives through the native "unrar" library, which is loaded when the class is first
 * used. The archive path, entry list and one shared instance are static. getInstance reuses the
 * instance until a different path is asked for. getArchivedFiles fills the list lazily by calling
 * native loadList, which reports each entry back through addFile. Listing and extraction both pass
 * the "gbk" encoding to native code.
 */
package com.tormelin.unrar;

import com.tormelin.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RARFile {

	static {
		Utils.loadLib("unrar");
	}

	private static String rarFilePath;
	private static ArrayList<RARArchivedFile> filelist = new ArrayList<RARArchivedFile>();
	private static RARFile rarFile;

	public static RARFile getInstance(String rf) throws FileNotFoundException {
		// A new path replaces the instance and clears the cached entries, so the next listing
		// reads the new archive.
		if (rarFile == null || null == rarFilePath
				|| !rarFilePath.equals(rf)) {
			rarFile = null;
			rarFile = new RARFile(rf);
			filelist.clear();
		}

		return rarFile;
	}
	

	public RARFile(String rarFilePath) throws FileNotFoundException {
		// Sets the shared static path before the existence check. A direct constructor call
		// therefore changes the archive that every method uses.
		RARFile.rarFilePath = rarFilePath;
		if (!(new File(RARFile.rarFilePath)).exists()) {
			throw new FileNotFoundException("Could not find "
					+ RARFile.rarFilePath);
		}
	}
	
	public ArrayList<String> getArchivedFiles() {
		// The list is loaded only when empty. An archive with no entries is asked again on every
		// call.
		if (filelist.size() < 1) {
			loadList(rarFilePath, "gbk");
		}

		// Returns a fresh list of names only; sizes stay in the cached entries.
		ArrayList<String> ret = new ArrayList<String>();
		for (int x = 0; x < filelist.size(); x++) {
			ret.add(filelist.get(x).getName());
		}

		return ret;
	}

	// Called from native code while listing the archive
	private void addFile(String filename, long size) {
		filelist.add(new RARArchivedFile(filename, size));
	}


	public boolean extractFile(String filename, String destination) {
		return extraFile(rarFilePath, filename, destination, "gbk");
	}

	private native boolean extraFile(String rarFilePath, String filename,
			String destination, String encodingname);

	private native boolean loadList(String fileName, String encodingname);
}
