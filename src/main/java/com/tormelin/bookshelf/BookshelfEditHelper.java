package com.tormelin.bookshelf;

import com.tormelin.bookshelf.BookShelfItemHelper.BookShelfItem;

import java.io.File;

/**
 * Helpers of the bookshelf's edit mode.
 */
public class BookshelfEditHelper {

	/** The name the shelf shows for an item: its book name, else its file name without ending. */
	public static String getFileNameWithoutExtend(BookShelfItem item) {
		if (item == null) {
			return "";
		}
		if (item.fileName != null && item.fileName.length() > 0) {
			return item.fileName;
		}
		return BookShelfUtil.getFileNameWithoutExt(new File(item.absolutePath).getName());
	}
}
