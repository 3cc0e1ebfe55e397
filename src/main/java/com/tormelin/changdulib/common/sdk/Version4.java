/*
 * Loads a Typeface from a font file. It returns null when the path is empty, the file does not
 * exist or Typeface.createFromFile throws; in the last case the exception is only printed.
 */
package com.tormelin.changdulib.common.sdk;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class Version4 {
	private int errMsgResId;
	private Context context;
	
	public Version4(Context _context) {
		context = _context;
	}

	public void setErrorMessageResourceId(int _resId) {
		errMsgResId = _resId;
	}
	
	public Typeface getTypeface(String path) {
		// A null or empty path returns null without touching the file system.
		return TextUtils.isEmpty(path) ? null : getTypeface(new File(path));
	}
	
	public Typeface getTypeface(File tfDir) {
		Typeface typeface = null;
		// Checking existence first avoids calling createFromFile on a missing file.
		if (tfDir != null && tfDir.exists()) {
			try {
				typeface = Typeface.createFromFile(tfDir);
			} catch (Exception e) {
				int id = errMsgResId;
				e.printStackTrace();
			}
		}
		return typeface;
	}
}
