/*
 * Orders items by name. Chinese characters are placed by a pinyin rank table, and other characters
 * by code point with ASCII capitals folded to lower case. The constructor loads one 16-bit rank
 * per character in U+4E00..U+9FA5 from a raw resource. compare extracts a name according to the
 * pair's type and hands it to compareString.
 */
package com.tormelin.browser.sort;

import android.util.Log;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedText;
import com.tormelin.util.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

/**
 * 按拼音排序
 * 
 * 
 */
public class ComparatorFileByPinyin implements FileComparator<Object> {
	
	private static final String TAG = Utils.getTag(ComparatorFileByPinyin.class);

	/**
	 * 汉字个数
	 */
	private static final int hanzi_number = 20902;

	/**
	 * 汉字拼音顺序
	 */
	private short[] pinyin_order;

	/**
	 * If the resource cannot be read in full, pinyin_order is set to null and compare then treats
	 * every pair as equal.
	 */
	public ComparatorFileByPinyin() {
		DataInputStream dis = null;
		try {
			pinyin_order = new short[hanzi_number];
			dis = new DataInputStream(new BufferedInputStream(ApplicationInit.baseContext.getResources().openRawResource(R.raw.pinyin)));
			for (int i = 0; i < hanzi_number; ++i) {
				pinyin_order[i] = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			pinyin_order = null;
			Log.e(TAG, "[ComparatorFileByPinyin]", e);
		}
	}

	public void onClear() {

	}

	public int compare(Object file1, Object file2) {
		if (pinyin_order == null) {
			return 0;
		}
		String filename1 = null;
		String filename2 = null;

		if (file1 instanceof ZipEntry && file2 instanceof ZipEntry) {
			ZipEntry zipEntry1 = (ZipEntry) file1;
			ZipEntry zipEntry2 = (ZipEntry) file2;
			filename1 = zipEntry1.getName();
			filename2 = zipEntry2.getName();
		} else if (file1 instanceof java.io.File && file2 instanceof java.io.File) {
			File f1 = (File) file1;
			File f2 = (File) file2;
			filename1 = f1.getName();
			filename2 = f2.getName();
		} else if (file1 instanceof BookLibraryIconifiedText && file2 instanceof BookLibraryIconifiedText) {
			BookLibraryIconifiedText item1 = (BookLibraryIconifiedText) file1;
			BookLibraryIconifiedText item2 = (BookLibraryIconifiedText) file2;
			filename1 = item1.getName();
			filename2 = item2.getName();
		} else if (file1 instanceof BookShelfItemHelper.BookShelfItem && file2 instanceof BookShelfItemHelper.BookShelfItem) {
			filename1 = ((BookShelfItemHelper.BookShelfItem) file1).fileName;
			filename2 = ((BookShelfItemHelper.BookShelfItem) file2).fileName;
		} else {
			// Mixed or unknown types are compared by their toString text; a null argument becomes
			// the string "null".
			filename1 = String.valueOf(file1);
			filename2 = String.valueOf(file2);
		}

		return compareString(filename1, filename2);
	}

	/**
	 * Walks both strings to the first differing char. Two CJK chars compare by table rank, and a
	 * CJK char sorts after any other char. Otherwise ASCII capitals are lowered, so 'B' against
	 * 'a' compares 'b' with 'a' and gives 1. If one name is a prefix of the other, the shorter
	 * comes first.
	 */
	private int compareString(String filename1, String filename2) {
		int len1 = filename1.length();
		int len2 = filename2.length();
		int i = 0;
		char ch1, ch2;
		while (i < len1 && i < len2) {
			ch1 = filename1.charAt(i);
			ch2 = filename2.charAt(i);
			if (ch1 == ch2) {
				++i;
				continue;
			}
			if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) && (ch2 >= 0x4E00 && ch2 <= 0x9FA5)) {
				if (pinyin_order[ch1 - 0x4E00] > pinyin_order[ch2 - 0x4E00]) {
					return 1;
				} else {
					return -1;
				}
			} else if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) || (ch2 < 0x4E00 || ch2 > 0x9FA5)) {
				if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) && (ch2 < 0x4E00 || ch2 > 0x9FA5)) {
					return 1;
				} else {
					if (ch1 >= 0x41 && ch1 <= 0x5A) {
						// The lowering is skipped when it would make the chars equal, so 'A'
						// against 'a' still differs and returns 0x41 - 0x61 = -32 instead of
						// tying.
						if (ch1 + 0x20 != ch2) {
							ch1 = (char) (ch1 + 0x20);
						}
					}
					if (ch2 >= 0x41 && ch2 <= 0x5A) {
						if (ch2 + 0x20 != ch1) {
							ch2 = (char) (ch2 + 0x20);
						}
					}
					return ch1 - ch2;
				}
			} else {
				return -1;
			}
		}
		return len1 - len2;
	}
}
