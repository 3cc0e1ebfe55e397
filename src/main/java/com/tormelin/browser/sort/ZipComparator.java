/*
 * Orders entries by name using the same pinyin rank table and CJK rules as ComparatorFileByPinyin.
 * It strips the last extension first and compares all-digit names as numbers. The constructor
 * reads the table through the given Context. compare extracts the name, which is the absolute path
 * for BookLibraryIconifiedText, and passes it to compareString. Letters outside the digit branch
 * are compared by raw code point, without case folding.
 */
package com.tormelin.browser.sort;

import android.content.Context;

import com.dravonia.lib.R;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedText;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/**
 * 按拼音排序
 * 
 * 
 */
public class ZipComparator implements FileComparator<Object> {

	/**
	 * 汉字个数
	 */
	private static final int hanzi_number = 20902;

	/**
	 * 汉字拼音顺序
	 */
	private short[] pinyin_order;

	/**
	 * If the table cannot be read in full, pinyin_order becomes null and every comparison returns
	 * 0.
	 */
	public ZipComparator(Context context) {
		DataInputStream dis = null;
		try {
			pinyin_order = new short[hanzi_number];
			dis = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
			for (int i = 0; i < hanzi_number; ++i) {
				pinyin_order[i] = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			pinyin_order = null;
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
			filename1 = item1.getAbsolutePath();
			filename2 = item2.getAbsolutePath();
		} else {
			filename1 = String.valueOf(file1);
			filename2 = String.valueOf(file2);
		}

		return compareString(filename1, filename2);
	}

	/**
	 * A null name sorts before a non-null one, and two nulls tie.
	 */
	private int compareString(String filename1, String filename2) {

		if (filename1 == null && filename2 == null) {
			return 0;
		}

		if (filename1 == null && filename2 != null) {
			return -1;
		}

		if (filename1 != null && filename2 == null) {
			return 1;
		}

		// Only the text before the last dot is compared: "9.txt" against "10.txt" compares "9"
		// with "10".
		int point1 = filename1.lastIndexOf(".");
		if (!filename1.equals("") && point1 != -1) {
			filename1 = filename1.substring(0, point1);
		}

		int point2 = filename2.lastIndexOf(".");
		if (!filename2.equals("") && point2 != -1) {
			filename2 = filename2.substring(0, point2);
		}

		int len1 = filename1.length();
		int len2 = filename2.length();
		int i = 0;
		char ch1, ch2;

		// Digit-only names are compared as numbers without parsing. The shorter one is smaller, so
		// "9" precedes "10" and "010" follows "10"; names of equal length compare digit by digit.
		if (isNumeric(filename1) && isNumeric(filename2)) {
			if (len1 != len2) {
				return len1 - len2;
			}
			int len = Math.min(len1, len2);
			while (i < len) {
				ch1 = filename1.charAt(i);
				ch2 = filename2.charAt(i);
				if (ch1 != ch2) {
					ch1 = Character.toUpperCase(ch1);
					ch2 = Character.toUpperCase(ch2);
					if (ch1 != ch2) {
						ch1 = Character.toLowerCase(ch1);
						ch2 = Character.toLowerCase(ch2);
						if (ch1 != ch2) {
							return ch1 - ch2;
						}
					}
				}
				++i;
			}
			return len1 - len2;
		} else {
			// Same character rules as ComparatorFileByPinyin, except that letters keep their raw
			// code points, so 'B' (66) sorts before 'a' (97).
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
						return ch1 - ch2;
					}
				} else {
					return -1;
				}
			}
			return len1 - len2;
		}
	}

	/**
	 * True when every char is an ASCII digit, and also for the empty string, since [0-9]* matches
	 * it. The pattern is compiled on each call.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);

		return isNum.matches();
	}
}
