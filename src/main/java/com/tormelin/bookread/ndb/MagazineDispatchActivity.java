package com.tormelin.bookread.ndb;

public class MagazineDispatchActivity {
	public static final String KEY_SHOWDIR = "showdir";
	public static final String KEY_ABSOLUTE_PATH = "absolutePath";
	/**
	 * Same value as Constant.KEY_BOOK_ID; callers may use either.
	 */
	public static final String KEY_BOOK_ID = "bookId";
	public static final String KEY_PRIMEVAL_URL = "key_primeval_url";
	public static final String KEY_OPEN_TYPE = "opentype";

}
