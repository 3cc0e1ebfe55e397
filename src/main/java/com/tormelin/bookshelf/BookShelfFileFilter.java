package com.tormelin.bookshelf;

import java.io.File;

/**
 * Decides which files and folders the bookshelf shows: hidden ones and the folders of the filter
 * list (unless also in the include list) are left out, and of the files only those with a
 * supported ending are shown. Names are compared without case.
 */
public class BookShelfFileFilter {

	public enum BookShelfFilterTypes {
		NeedDisplay, NeedFilter
	}

	private final String[] filterFolders;
	private final String[] includeFolders;
	private final String[] supportedEndings;

	public BookShelfFileFilter(String[] filterFolders, String[] includeFolders, String[] supportedEndings) {
		this.filterFolders = filterFolders == null ? new String[0] : filterFolders;
		this.includeFolders = includeFolders == null ? new String[0] : includeFolders;
		this.supportedEndings = supportedEndings == null ? new String[0] : supportedEndings;
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (n != null && n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public BookShelfFilterTypes filter(File file) {
		if (file == null || file.getName().startsWith(".")) {
			return BookShelfFilterTypes.NeedFilter;
		}
		if (file.isDirectory()) {
			String name = file.getName();
			return contains(filterFolders, name) && !contains(includeFolders, name)
					? BookShelfFilterTypes.NeedFilter : BookShelfFilterTypes.NeedDisplay;
		}
		File parent = file.getParentFile();
		if (parent != null && contains(filterFolders, parent.getName()) && !contains(includeFolders, parent.getName())) {
			return BookShelfFilterTypes.NeedFilter;
		}
		String name = file.getName().toLowerCase();
		for (String ending : supportedEndings) {
			if (ending != null && ending.length() > 0 && name.endsWith(ending.toLowerCase())) {
				return BookShelfFilterTypes.NeedDisplay;
			}
		}
		return BookShelfFilterTypes.NeedFilter;
	}
}
