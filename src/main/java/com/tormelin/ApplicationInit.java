package com.tormelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;

import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.util.Conver;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader library's process-wide state: the context ChangduLib.initialize gives, the
 * simplified/traditional converter, and what the text reader keeps between its screens.
 */
public class ApplicationInit {
	public static Context baseContext;

	public static Conver conver = new Conver();

	/** true while a book is open in the text reader */
	public static boolean isReadBook = false;

	/** highlight colours of notes, indexed like the labels of R.array.list_note_color_label */
	private static final int[] NOTE_COLORS = { Color.rgb(0xFF, 0xD8, 0x00), Color.rgb(0x7E, 0xD3, 0x21),
			Color.rgb(0x4A, 0x90, 0xE2), Color.rgb(0xF5, 0x5D, 0x5D) };

	private static ArrayList<BookNoteBean> bookNotes;

	private static BookNoteBean tempBookNoteBean;

	private static final SparseArray<Bitmap> resBitmaps = new SparseArray<Bitmap>();

	private static final HashMap<String, SoftReference<LocalViewCache>> localViewCacheMap = new HashMap<String, SoftReference<LocalViewCache>>();

	public static int[] getNoteColors() {
		return NOTE_COLORS;
	}

	/** the notes of the chapter on screen */
	public static ArrayList<BookNoteBean> getBookNotes() {
		return bookNotes;
	}

	public static void setBookNotes(ArrayList<BookNoteBean> notes) {
		bookNotes = notes;
	}

	/** the note being made or edited, null when none */
	public static BookNoteBean getTempBookNoteBean() {
		return tempBookNoteBean;
	}

	public static void setTempBookNoteBean(BookNoteBean bean) {
		tempBookNoteBean = bean;
	}

	/** a drawable resource as a bitmap, decoded once and kept */
	public static synchronized Bitmap getResBitmap(int resId) {
		Bitmap bitmap = resBitmaps.get(resId);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(baseContext.getResources(), resId);
			if (bitmap != null) {
				resBitmaps.put(resId, bitmap);
			}
		}
		return bitmap;
	}

	/** page views kept in memory per book key */
	public static HashMap<String, SoftReference<LocalViewCache>> getLocalViewCacheMap() {
		return localViewCacheMap;
	}

	public static void putLocalViewCacheMap(String key, LocalViewCache cache) {
		localViewCacheMap.put(key, new SoftReference<LocalViewCache>(cache));
	}

	public static void clearLocalViewCacheMap() {
		localViewCacheMap.clear();
	}
}
