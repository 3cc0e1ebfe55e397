/*
 * Orders File or BookShelfItem values newest-first by the time they entered the library, and
 * breaks ties with a pinyin comparison of their names. For File pairs the time is looked up
 * through BookShelfItemHelper; for BookShelfItem pairs it is read from the item's createTime
 * field.
 */
package com.tormelin.browser.sort;

import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 按入图书库时间排序
 * 
 * 
 */
public class ComparatorFileByEnterLibraryTime implements FileComparator<Object>{
	
	/**
	 * 拼音排序比较器
	 */
	private ComparatorFileByPinyin comparatorFileByPinyin = new ComparatorFileByPinyin();

	
	public ComparatorFileByEnterLibraryTime() {
		this(StorageUtils.getLocalLibPath());
	}
	
	public ComparatorFileByEnterLibraryTime(File[] list) {
	}
	
	public ComparatorFileByEnterLibraryTime(ArrayList<File> list) {
	}
	
	public ComparatorFileByEnterLibraryTime(String userBasePath) {
	}

	/**
	 * 按入库时间倒序比较，时间相同时按拼音比较；类型不匹配时视为相等
	 */
	public int compare(Object file1, Object file2) {

		if (file1 == null || file2 == null) {
			throw new IllegalArgumentException("The file of one is null");
		}

		// 比较入库时间
		boolean isFile1File = file1 instanceof File;
		boolean isFile2File = file2 instanceof File;
		long timeFile1 = 0;
		long timeFile2 = 0;
		if (isFile1File && isFile2File) {
			timeFile1 = BookShelfItemHelper.getBookShelfItemCreateTime(null, (File)file1);
			timeFile2 = BookShelfItemHelper.getBookShelfItemCreateTime(null, (File)file2);
		} else if (file1 instanceof BookShelfItemHelper.BookShelfItem && file2 instanceof BookShelfItemHelper.BookShelfItem) {
			// 比较入库时间项
			timeFile1 = ((BookShelfItemHelper.BookShelfItem)file1).createTime;
			timeFile2 = ((BookShelfItemHelper.BookShelfItem)file2).createTime;
		} else {
			// A mixed pair, such as a File against a BookShelfItem, or a pair of any other type is
			// treated as equal.
			return 0;
		}
		
		// The larger time sorts first: with times 100 and 200, file1 gets 1 and goes after file2,
		// which gives descending order.
		if (timeFile1 < timeFile2) {
			// 入库时间
			return 1;
		} else if (timeFile1 > timeFile2) {
			return -1;
		} else {
			// Equal times fall back to ComparatorFileByPinyin on the original objects.
			return comparatorFileByPinyin.compare(file1, file2);
		}
	}

	public void onClear() {

	}
}
