package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.common.ToastHelper;

import java.io.File;

/**
 * Hands an .ndb (KEY_ABSOLUTE_PATH, or the intent's file data) to the viewer its type needs: a
 * text book (type 1) to the text reader, a magazine (types 2 and 3) to the comic viewer, with the
 * caller's extras; then closes.
 */
public class MagazineDispatchActivity extends Activity {
	public static final String KEY_SHOWDIR = "showdir";
	public static final String KEY_ABSOLUTE_PATH = "absolutePath";
	/**
	 * Same value as Constant.KEY_BOOK_ID; callers may use either.
	 */
	public static final String KEY_BOOK_ID = "bookId";
	public static final String KEY_PRIMEVAL_URL = "key_primeval_url";
	public static final String KEY_OPEN_TYPE = "opentype";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(KEY_ABSOLUTE_PATH);
		if (path == null && getIntent().getData() != null) {
			path = getIntent().getData().getPath();
		}
		NDBUtil ndb = path == null ? null : NDBUtil.getInstance(path);
		if (ndb != null && ndb.isAvailable() && ndb.getNDBType() >= 1 && ndb.getNDBType() <= 3) {
			Intent intent = new Intent(getIntent());
			if (ndb.getNDBType() == 1) {
				intent.setClass(this, TextViewerActivity.class);
				intent.putExtra(KEY_ABSOLUTE_PATH, path);
			} else {
				intent.setClass(this, ComicActivity.class);
				intent.setData(Uri.fromFile(new File(path)));
			}
			startActivity(intent);
		} else {
			ToastHelper.shortToastText(R.string.can_not_open_ndb);
		}
		finish();
	}
}
