/*
 * Orders BookLibraryIconifiedText entries by one of three keys chosen at construction: type 0 by
 * name, type 1 by modification time with newest first, and type 2 by size with smallest first. Any
 * other type treats all entries as equal. Only type 0 loads the order table, and if that load
 * fails every name comparison returns 0.
 */
package com.tormelin.browser.iconifiedText;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.Comparator;

public class MyComparator implements Comparator<Object> {
	/**
	 * One short per char from 0x4E00 to 0x9FA5: 0x9FA5 - 0x4E00 + 1 = 20902.
	 */
	private static final int hanzi_number = 20902;

	// 汉字unicode码以0x 4E00开始，以0x 9FA5结尾
	private short[] pinyin_order = null;
	private int type = 0;
	public MyComparator(int type) {
		this.type=type;
		if(type == 0){
			try {
				int i = 0;
				pinyin_order = new short[hanzi_number];
				// 读入音序表
				DataInputStream is = new DataInputStream(
						new BufferedInputStream(
								ApplicationInit.baseContext.getResources().openRawResource(
										R.raw.pinyin))); 
				for (i = 0; i < hanzi_number; i++) {
					pinyin_order[i] = is.readShort();
				}
				is.close();
			} catch (Exception e) {
				pinyin_order = null;
			}			
		}
	}

	public int compare(Object t1, Object t2) {
		if (t1 == null || t2 == null)
			return 0;
		if (t1 == t2)
			return 0;
		long result;
		switch(type){
		case 0:
			if (pinyin_order == null)
				return 0;
			String string1 = null;
			String string2 = null;
			if (t1 instanceof BookLibraryIconifiedText && t2 instanceof BookLibraryIconifiedText) {
				string1 = ((BookLibraryIconifiedText) t1).getName();
				string2 = ((BookLibraryIconifiedText) t2).getName();
			}
			return compareString(string1, string2);
		case 1:
			long time1 = ((BookLibraryIconifiedText) t1).getFileCreateTime();
			long time2 = ((BookLibraryIconifiedText) t2).getFileCreateTime();
			result = time2 - time1;
			// The long difference is reduced to its sign instead of being cast to int, so large
			// gaps cannot overflow; time1 = 100 and time2 = 200 give 1, which puts the newer t2
			// first.
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		case 2:
			long size1 = ((BookLibraryIconifiedText) t1).getFileSize();
			long size2 = ((BookLibraryIconifiedText) t2).getFileSize();
			result = size1 - size2;
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		default:
			return 0;
		}
	}

	private int compareString(String string1, String string2) {
		int i = 0;
		int length1 = string1.length();
		int length2 = string2.length();
		while (i < length1 && i < length2) {
			char c1 = string1.charAt(i);
			char c2 = string2.charAt(i);
			if (c1 == c2)
				i++;
			else {
				if (c1 >= 0x4e00 && c1 <= 0x9fa5 && c2 >= 0x4e00
						&& c2 <= 0x9fa5)
					// 两个字符串的第i个字符都是汉字
					return ((pinyin_order[(int) (c1 - 0x4e00)] > pinyin_order[(int) (c2 - 0x4e00)]) ? 1 : -1);
				else {
					if ((c1 >= 0x4e00 && c1 <= 0x9fa5)
							|| (c2 >= 0x4e00 && c2 <= 0x9fa5))
						return (c1 >= 0x4e00 && c1 <= 0x9fa5) ? 1 : -1;
					else {
						// Letters that differ only in case are folded when they are different
						// letters: 'B' vs 'a' becomes 'b' - 'a' = 1, while 'A' vs 'a' stays 'A' -
						// 'a' = -32, which puts uppercase first.
						if (c1 >= 'A' && c1 <= 'Z' && c2 >= 'a' && c2 <= 'z'
								&& c1 + 32 != c2)
							c1 = (char) (c1 + 32);

						if (c2 >= 'A' && c2 <= 'Z' && c1 >= 'a' && c1 <= 'z'
								&& c2 + 32 != c1)
							c2 = (char) (c2 + 32);
						return (c1 - c2);
					}
				}
			}
		}
		return (length1 - length2);
	}


}
