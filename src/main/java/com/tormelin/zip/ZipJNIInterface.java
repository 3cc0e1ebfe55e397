/*
 * Declares native calls that unzip an archive and list a zip's entries, backed by the "unzip"
 * library, which loads once at class initialization.
 */
package com.tormelin.zip;

import com.tormelin.util.Utils;

public class ZipJNIInterface {

	static
	{
		Utils.loadLib("unzip");
	}
	
	public static native boolean UnZip(String zip, String outDir, String strFileNameutf8, String strFileNameGBK);
	public native static Object getZipEntries(String path);
}
