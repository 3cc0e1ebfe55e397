/*
 * Turns an archive path and a chapter name into a launch of TextViewerActivity, from one of three
 * starting points: a plain path with the reading position taken from the history database, a
 * bookmark, or a note. Each historySwitch overload opens the archive through CompressFileFactory
 * and sorts its file list. It then collects the HTML and text entries in sorted order, finds the
 * chapter's index among them, and packs paths, lists, position and index into the intent's extras.
 * For HTML chapters it also records a history row before launching. hasHistory reports whether the
 * history database holds any rows.
 */
package com.tormelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedText;
import com.tormelin.browser.sort.ZipComparator;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.BookNoteData;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryUtil {

	/**
	 * Opens a chapter of an archive in TextViewerActivity. It returns without starting anything if
	 * the archive cannot be opened or either file list is null. chapterName must be non-null,
	 * since it is dereferenced while matching names. A chapter whose name ends with an image
	 * ending starts nothing.
	 */
	public static void historySwitch(Activity activity, String compressFileAbsolutePath,
							   String chapterName,HistorySwitchCallBack callBack) {

		String extendTarget = null;
		// The archive may have a copy under a storage target. The extend target path is preferred
		// when it exists, otherwise the memory target path is used, and a null result falls back
		// to the given path. That resolved path is what gets opened and sent as absolutePath,
		// while the given path stays the key for history lookups and inserts.
		StorageTarget target = StorageUtils.buildStoragePath(compressFileAbsolutePath, 0L);
		if (target.isExtendTargetExist()) {
			extendTarget = target.getExtendTargetPath();
		} else {
			extendTarget = target.getMemoryTargetPath();
		}
		
		if (extendTarget == null) {
			extendTarget = compressFileAbsolutePath;
		}
		CompressFile compressFileInstance = CompressFileFactory
				.getCompressFileInstance(extendTarget);
		if (compressFileInstance == null) {
			return;
		}
		
		ArrayList<BookLibraryIconifiedText> textList = new ArrayList<BookLibraryIconifiedText>();

		ArrayList<String> directList = new ArrayList<String>();
		
		// getFileList is sorted and passed on as fileList, while getAllFileList is only scanned
		// for chapter entries.
		ArrayList<String> compressedFileList = compressFileInstance.getFileList();
		
		ArrayList<String> allFileList = compressFileInstance.getAllFileList();
		
		if (compressedFileList == null) {
			return;
		}
		if (allFileList == null) {
			return;
		}
		// A comparator failure here is printed and the list keeps whatever order it had, so the
		// launch still goes ahead; the bookmark and note overloads do not catch this.
		try {
			Collections.sort(compressedFileList, new ZipComparator(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for (int i = 0; i < allFileList.size(); i++) {
			String fileName = allFileList.get(i);
			if (Utils.checkEndsWithInStringArray(fileName,
					R.array.fileEndingHTML)
					|| Utils.checkEndsWithInStringArray(fileName,
							R.array.fileEndingText)) {
				BookLibraryIconifiedText bookLibraryIconifiedText = new BookLibraryIconifiedText(
						fileName);
				// The id keeps the entry's index in the full archive list, since the sort below
				// reorders textList.
				bookLibraryIconifiedText.setId(i);
				textList.add(bookLibraryIconifiedText);
			}
		}

		// Sorting with the same comparator before building directList makes filePosition an index
		// into directList as sent in filePathList.
		Collections.sort(textList, new ZipComparator(activity));
		int filePosition = -1;
		for (int i = 0; i < textList.size(); i++) {
			directList.add(textList.get(i).getName());
			String name = textList.get(i).getName();
			// When chapterName has no backslash, each entry's backslashes become slashes before
			// comparing, so an entry "vol1\ch2.txt" matches chapterName "vol1/ch2.txt"; a
			// chapterName containing a backslash is compared as is. No match leaves filePosition
			// at -1, and if two entries match, the later index wins.
			if (!chapterName.contains("\\")) {
				name = name.replaceAll("\\\\", "/");
			}
			if (name.equals(chapterName)) {		
				filePosition = i;
			}
		}
		// The endings are tested in the order text, HTML, image, and only the first match is acted
		// on; a chapter matching none of them starts nothing.
		if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingText)) {
			Intent intent = new Intent(activity, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", extendTarget);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);
			
			Cursor historyCursor;
			if (chapterName != null) {
				// Columns 2, 3 and 15 of the first matching row become location, sectOffset and
				// actualOffset; with no row these keys are left out of the bundle.
				historyCursor = DataBaseManager.getHistoryDB().selectOneHistory(compressFileAbsolutePath,
						chapterName);
				if (historyCursor.getCount() > 0) {
					historyCursor.moveToFirst();
					bl.putLong("location", historyCursor.getLong(2));
					bl.putInt("sectOffset", historyCursor.getInt(3));
					bl.putInt("actualOffset", historyCursor.getInt(15));
				}
				historyCursor.close();
			}
			bl.putInt("filePosition", filePosition);
			// filePathList carries the sorted chapter names, and fileList the sorted list from
			// getFileList.
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			intent.putExtras(bl);
			activity.startActivity(intent);
		}else if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingHTML)) {
			HistoryDB shDb = DataBaseManager.getHistoryDB();
			Intent intent = new Intent(activity, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", extendTarget);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);

			Cursor historyCursor;
			if (chapterName != null) {
				try {
					historyCursor = shDb.selectOneHistory(
							compressFileAbsolutePath, chapterName);
					// Unlike the text branch, a null cursor is tolerated here. Any exception from
					// the query or the insert is only printed, so the viewer still starts,
					// possibly without saved position keys.
					if (historyCursor != null && historyCursor.getCount() > 0) {
						historyCursor.moveToFirst();
						bl.putLong("location", historyCursor.getLong(2));
						bl.putInt("sectOffset", historyCursor.getInt(3));
						bl.putInt("actualOffset", historyCursor.getInt(15));
					}
					if(null != historyCursor && !historyCursor.isClosed()){
						historyCursor.close();	
					}
					// After the saved position is read, a history row for this chapter is written
					// with an empty string and zero values.
					shDb.insertHistory(
							compressFileAbsolutePath,
							"", 0L, 0, 0L, 0, 0,
							chapterName);								
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bl.putInt("filePosition", filePosition);
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			intent.putExtras(bl);
			activity.startActivity(intent);
		} else if (Utils.checkEndsWithInStringArray(chapterName,R.array.fileEndingImage)) {
		}
	}

	/**
	 * Bookmark variant: the bookmark's book name is opened directly, with no storage-target
	 * lookup, and location, sectOffset and actualOffset come from the bookmark instead of the
	 * history database. chapterName must be non-null here too, since it is dereferenced while
	 * matching names.
	 */
	public static void historySwitch(Context context,
			BookMarkData notedata, HistorySwitchCallBack callBack) {

		String compressFileAbsolutePath = notedata.getBookName();
		String chapterName = notedata.getChapterName();
		Context m_context = context;
		CompressFile compressFileInstance = CompressFileFactory
				.getCompressFileInstance(compressFileAbsolutePath);
		if (compressFileInstance == null)
			return;
		
		ArrayList<BookLibraryIconifiedText> textList = new ArrayList<BookLibraryIconifiedText>();

		ArrayList<String> directList = new ArrayList<String>();
		
		ArrayList<String> compressedFileList = compressFileInstance.getFileList();
		
		ArrayList<String> allFileList = compressFileInstance.getAllFileList();
		
		if (compressedFileList == null) {
			return;
		}
		if (allFileList == null) {
			return;
		}
		// This sort is not wrapped in try, so a comparator exception ends the call before any
		// launch.
		Collections.sort(compressedFileList, new ZipComparator(m_context));
		
		for (int i = 0; i < allFileList.size(); i++) {
			String fileName = allFileList.get(i);
			if (Utils.checkEndsWithInStringArray(fileName,
					R.array.fileEndingHTML)
					|| Utils.checkEndsWithInStringArray(fileName,
							R.array.fileEndingText)) {
				BookLibraryIconifiedText bookLibraryIconifiedText = new BookLibraryIconifiedText(
						fileName);
				bookLibraryIconifiedText.setId(i);
				textList.add(bookLibraryIconifiedText);
			}
		}

		Collections.sort(textList, new ZipComparator(m_context));
		int filePosition = -1;
		for (int i = 0; i < textList.size(); i++) {
			directList.add(textList.get(i).getName());
			String name = textList.get(i).getName();
			if (!chapterName.contains("\\")) {
				name = name.replaceAll("\\\\", "/");
			}
			if (name.equals(chapterName)) {
				filePosition = i;
			}
		}
		if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingText)) {
			Intent intent = new Intent(m_context, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", compressFileAbsolutePath);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);
			bl.putLong("location", notedata.getMarkExcursion());
			bl.putInt("sectOffset", notedata.getSectOffset());
			bl.putInt("actualOffset", notedata.getOffset());
			bl.putInt("filePosition", filePosition);
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			intent.putExtras(bl);
			m_context.startActivity(intent);
		}else if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingHTML)) {
			HistoryDB shDb = DataBaseManager.getHistoryDB();
			Intent intent = new Intent(m_context, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", compressFileAbsolutePath);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);

			if (chapterName != null) {
				try {
					// The history row is written here without being read back; the position sent
					// below comes from the bookmark.
					shDb.insertHistory(
							compressFileAbsolutePath,
							"", 0L, 0, 0L, 0, 0,
							chapterName);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bl.putLong("location", notedata.getMarkExcursion());
			bl.putInt("sectOffset", notedata.getSectOffset());
			bl.putInt("actualOffset", notedata.getOffset());
			bl.putInt("filePosition", filePosition);
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			intent.putExtras(bl);
			m_context.startActivity(intent);
		} else if (Utils.checkEndsWithInStringArray(chapterName,
				R.array.fileEndingImage)) {
		}
	}
	
	/**
	 * Note variant: same flow as the bookmark variant, except that actualOffset is the note's
	 * begin location narrowed to int by the cast.
	 */
	public static void historySwitch(Context context,
			BookNoteData notedata, HistorySwitchCallBack callBack) {

		String compressFileAbsolutePath = notedata.getBookName();
		String chapterName = notedata.getChapterName();
		Context m_context = context;
		CompressFile compressFileInstance = CompressFileFactory
				.getCompressFileInstance(compressFileAbsolutePath);
		if (compressFileInstance == null)
			return;
		
		ArrayList<BookLibraryIconifiedText> textList = new ArrayList<BookLibraryIconifiedText>();

		ArrayList<String> directList = new ArrayList<String>();
		
		ArrayList<String> compressedFileList = compressFileInstance.getFileList();
		
		ArrayList<String> allFileList = compressFileInstance.getAllFileList();
		
		if (compressedFileList == null) {
			return;
		}
		if (allFileList == null) {
			return;
		}
		Collections.sort(compressedFileList, new ZipComparator(m_context));
		
		for (int i = 0; i < allFileList.size(); i++) {
			String fileName = allFileList.get(i);
			if (Utils.checkEndsWithInStringArray(fileName,
					R.array.fileEndingHTML)
					|| Utils.checkEndsWithInStringArray(fileName,
							R.array.fileEndingText)) {
				BookLibraryIconifiedText bookLibraryIconifiedText = new BookLibraryIconifiedText(
						fileName);
				bookLibraryIconifiedText.setId(i);
				textList.add(bookLibraryIconifiedText);
			}
		}

		Collections.sort(textList, new ZipComparator(m_context));
		int filePosition = -1;
		for (int i = 0; i < textList.size(); i++) {
			directList.add(textList.get(i).getName());
			String name = textList.get(i).getName();
			if (!chapterName.contains("\\")) {
				name = name.replaceAll("\\\\", "/");
			}
			if (name.equals(chapterName)) {
				filePosition = i;
			}
		}
		if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingText)) {
			Intent intent = new Intent(m_context, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", compressFileAbsolutePath);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);
			bl.putLong("location", notedata.getMarkExcursion());
			bl.putInt("sectOffset", notedata.getSectOffset());
			bl.putInt("filePosition", filePosition);
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			bl.putInt("actualOffset", (int) notedata.getNoteBeginLocation());
			intent.putExtras(bl);
			m_context.startActivity(intent);
		}else if (Utils.checkEndsWithInStringArray(chapterName, R.array.fileEndingHTML)) {
			HistoryDB shDb = DataBaseManager.getHistoryDB();
			Intent intent = new Intent(m_context, TextViewerActivity.class);
			Bundle bl = new Bundle();
			bl.putString("from", "RARBrowser");
			bl.putString("absolutePath", compressFileAbsolutePath);
			bl.putString("chapterName", chapterName);
			bl.putString("compressFileAbsolutePath", compressFileAbsolutePath);

			if (chapterName != null) {
				try {
					shDb.insertHistory(
							compressFileAbsolutePath,
							"", 0L, 0, 0L, 0, 0,
							chapterName);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bl.putLong("location", notedata.getMarkExcursion());
			bl.putInt("sectOffset", notedata.getSectOffset());
			bl.putInt("filePosition", filePosition);
			bl.putStringArrayList("filePathList", directList);
			bl.putStringArrayList("fileList", compressedFileList);
			bl.putInt("actualOffset", (int) notedata.getNoteBeginLocation());
			intent.putExtras(bl);
			m_context.startActivity(intent);
		} else if (Utils.checkEndsWithInStringArray(chapterName,
				R.array.fileEndingImage)) {
		}
	}
	
	/**
	 * Returns true only when the history count is above zero; any exception while counting is
	 * printed and reported as false.
	 */
	public static boolean hasHistory() {
		boolean hasHistory = false;
		try {
			HistoryDB shdb = DataBaseManager.getHistoryDB();
			int count = shdb.getHistoryCount();
			if (count > 0) {
				hasHistory = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasHistory;
	}
	
	/**
	 * Subclasses must supply hideWait; updateHistory does nothing unless overridden.
	 */
	public static abstract class HistorySwitchCallBack {
		public void updateHistory() {
			
		};
		
		public abstract void hideWait();
	}
}
