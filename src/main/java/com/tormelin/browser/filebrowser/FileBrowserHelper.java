/*
 * Opens books that a user picks in the file browser or from reading history, and prepares sorted,
 * filtered listings for the browser screens. openFile(File) records the book on the shelf in a
 * background thread and then hands off to openFile(File, boolean). That method routes by extension
 * to a reader activity, and restores the last position from HistoryDB cursors when there is one.
 * The listing helpers first split raw File arrays into files and directories with sortFileArray,
 * then turn them into iconified items with setFileArray or setDirectoryList, and finally merge
 * them in the configured order with setFolderSite. All sorting goes through getFileComparator,
 * whose path-based overload keeps one static comparator that is reused across calls.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.CostTimes;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.ndb.MagazineDispatchActivity;
import com.tormelin.bookread.ndb.util.DialogUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedImage;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedText;
import com.tormelin.browser.sort.ComparatorFileByEnterLibraryTime;
import com.tormelin.browser.sort.ComparatorFileByHistory;
import com.tormelin.browser.sort.ComparatorFileByPinyin;
import com.tormelin.browser.sort.FileComparator;
import com.tormelin.browser.sort.ZipComparator;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.changdulib.util.storage.StorageTarget;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.HistoryUtil;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.webbook.Http2Txt;
import com.tormelin.webbook.RegularMatch;
import com.tormelin.webbook.WebBookDownManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.zip.ZipJNIInterface;
import com.tormelin.zone.ndaction.NdActionExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance is tied to one Activity, which it uses to start reader activities and to read its
 * filter table. The static helpers need no instance and read settings and storage directly.
 */
public class FileBrowserHelper {
	
	public static final int INDEX_VIP_PICTURE = 12;
	
	public static final String KEY_FROM_EXTERNAL = "isFromExternal";
	
	private static final String TAG = FileBrowserHelper.class.getSimpleName();
	
	/** 按照拼音排序  **/
    public static final int SORT_BY_PINYIN = 0;
	
	/** 按照进书架时间排序  **/
    public static final int SORT_BY_LIBRARY_TIME = 1;
    
    /** 按照最近阅读时间排序  **/
    public static final int SORT_BY_HISTORY = 2;

    /**
     * Built at class load from ApplicationInit.baseContext, so that context must already be set
     * when this class is first touched. checkDirectory uses it to hide the font folder from
     * listings.
     */
    private static final String RELATIVE_PATH_TYPEFACE = File.separator + ApplicationInit.baseContext.getString(R.string.font);
	
    private Activity activity;
	private SettingContent settingContent;
	private HistoryDB historyDB;
	/**
	 * Holds one filter per entry of R.array.list_file. Slot 0 stays null, which stands for listing
	 * without a filter.
	 */
	private FileFilter[] fileFilterArrays;
	
	/**
	 * Static and shared across instances. openFile(File, boolean) sets it while it dispatches a
	 * file and sets it back to null when it finishes or bails out early in the zip branch.
	 */
	public static File openingFile = null;
	
	/**
	 * The comparator cached by the path-based getFileComparator. Callers such as getFileList and
	 * sortFileArray call onClear on the instance they get back, which is this shared one.
	 */
	private static FileComparator<Object> fileComparator = null;
	
	/**
	 * Starts at SORT_BY_LIBRARY_TIME, but because fileComparator starts null, the first path-based
	 * call always builds a comparator.
	 */
	private static int currentSortIndex = 1;
	
	/**
	 * Loads the filter names from R.array.list_file and wraps each in a FileBrowserFilter, so that
	 * a filter index chosen in the UI maps directly to an array slot.
	 */
	private FileBrowserHelper(Activity activity) {
		this.activity = activity;
		this.settingContent = SettingContent.getInstance();
		this.historyDB = DataBaseManager.getHistoryDB();
		
		String[] fileListArray = activity.getResources().getStringArray(R.array.list_file);
		int length = fileListArray.length;
		this.fileFilterArrays = new FileFilter[length];
		// The loop starts at 1 so that index 0 means "no filter". getFileFilter returns null for
		// any index up to 0 and never reads this slot.
		for (int i = 1; i < length; i++) {
			this.fileFilterArrays[i] = new FileBrowserFilter(fileListArray[i]);
		}
	}
	
	private FileBrowserHelper(Activity activity, boolean withoutFilter) {
		this(activity);
	}
	
	/**
	 * The constructors are private, so instances are made only through these factory methods.
	 */
	public static FileBrowserHelper createFileBrowserHelper(Activity activity) {
		return new FileBrowserHelper(activity);
	}
	
	public static FileBrowserHelper createFileBrowserHelper(Activity activity, boolean withoutFilter) {
		return new FileBrowserHelper(activity, withoutFilter);
	}
	
	/**
	 * Returns the comparator for a directory listing and reuses the cached instance while the
	 * effective sort index stays the same. For example, two calls with index 2 return the same
	 * ComparatorFileByHistory, and a later call with index 0 replaces it with a pinyin comparator.
	 */
	public static FileComparator<Object> getFileComparator(String absolutePath, int sortIndex) {
		// Only folders under the local library path can be sorted by shelf time or history. Any
		// other path falls back to pinyin, whatever sort the caller asked for.
		if (!absolutePath.startsWith(StorageUtils.getLocalLibPath())) {
			sortIndex = SORT_BY_PINYIN;
		}
		// A new comparator is built only when the effective index changes or nothing is cached
		// yet. The library-time comparator keeps the path it was first built with for as long as
		// the index stays 1.
		if (currentSortIndex != sortIndex || fileComparator == null) {
			switch (sortIndex) {
			case SORT_BY_LIBRARY_TIME:
				fileComparator = new ComparatorFileByEnterLibraryTime(new String(absolutePath));
				break;
			
			case SORT_BY_HISTORY:
				fileComparator = new ComparatorFileByHistory();
				break;
				
			case SORT_BY_PINYIN:
			default:
				fileComparator = new ComparatorFileByPinyin();
				break;
			}
			currentSortIndex = sortIndex;
		}
		return fileComparator;
	}
	
	/**
	 * Unlike the path-based overload, this one builds a fresh comparator on every call and caches
	 * nothing. The library-time variant is seeded with the given files. Unknown indexes fall to
	 * pinyin.
	 */
	public static FileComparator<Object> getFileComparator(File[] fileArray, int sortIndex) {
		FileComparator<Object> _fileComparator = null;
		switch (sortIndex) {
		case SORT_BY_LIBRARY_TIME:
			_fileComparator = new ComparatorFileByEnterLibraryTime(fileArray);
			break;
		
		case SORT_BY_HISTORY:
			_fileComparator = new ComparatorFileByHistory();
			break;
			
		case SORT_BY_PINYIN:
		default:
			_fileComparator = new ComparatorFileByPinyin();
			break;
		}
		
		return _fileComparator;
	}
	
	/**
	 * Same as the array overload, but the library-time comparator is seeded from a list.
	 * sortFileArray(ArrayList, ...) uses this one.
	 */
	public static FileComparator<Object> getFileComparator(ArrayList<File> fileList, int sortIndex) {
		FileComparator<Object> _fileComparator = null;
		switch (sortIndex) {
		case SORT_BY_LIBRARY_TIME:
			_fileComparator = new ComparatorFileByEnterLibraryTime(fileList);
			break;
		
		case SORT_BY_HISTORY:
			_fileComparator = new ComparatorFileByHistory();
			break;
			
		case SORT_BY_PINYIN:
		default:
			_fileComparator = new ComparatorFileByPinyin();
			break;
		}
		
		return _fileComparator;
	}
	
	/**
	 * Restricts the search with SearchImageFileFilter, using the folder and file counts and the
	 * filter text. FileUtil.listFiles walks from parent and records progress in
	 * searchFileResultInfo.
	 */
	public File[] searchImageFiles(File parent, String filter, int searchFolderCount, int searchFileCount, SearchFileResultInfo searchFileResultInfo) {
		FileFilter fileFilter = new SearchImageFileFilter(searchFolderCount, searchFileCount, filter);
		return FileUtil.listFiles(parent, fileFilter, searchFileResultInfo);
	}
	
	/**
	 * The same search walk as searchImageFiles, but matching is done by SmartSearchFileFilter
	 * instead of the image filter.
	 */
	public File[] searchFiles(File parent, String filter, int searchFolderCount, int searchFileCount, SearchFileResultInfo searchFileResultInfo) {
		FileFilter fileFilter = new SmartSearchFileFilter(searchFolderCount, searchFileCount, filter);
		return FileUtil.listFiles(parent, fileFilter, searchFileResultInfo);
	}
	
	/**
	 * Lists entries under parent that match the filter text through FileSearchFilter.
	 * supportDotFolder is forwarded to FileUtil.listFiles.
	 */
	public File[] listSearchFiles(File parent, String filter, boolean supportDotFolder) {
		FileFilter fileFilter = new FileSearchFilter(filter);
		return FileUtil.listFiles(parent, fileFilter, supportDotFolder);
	}
	
	/**
	 * Passes true to FileUtil.listFiles together with folderExcludeName, so those folder names are
	 * handed on for exclusion.
	 */
	public File[] listSearchFiles(File parent, String filter, boolean supportDotFolder, String[] folderExcludeName) {
		FileFilter fileFilter = new FileSearchFilter(filter);
		return FileUtil.listFiles(parent, fileFilter, true, folderExcludeName);
	}
	
	/**
	 * An index of 0 or below means unfiltered and returns null. An index past the end of
	 * R.array.list_file throws ArrayIndexOutOfBoundsException.
	 */
	public FileFilter getFileFilter(int filter) {
		return filter > 0 ? fileFilterArrays[filter] : null;
	}
	
	/**
	 * Lists parent through the filter for filterIndex. An index of 0 or below passes a null filter
	 * to FileUtil.listFiles.
	 */
	public File[] listFiles(File parent, int filterIndex, boolean supportDotFolder) {
		return FileUtil.listFiles(parent, getFileFilter(filterIndex), supportDotFolder);
	}
	
	public void stopListFilesRunning() {
		FileUtil.stopListFilesRunning();
	}
	
	/**
	 * The entry point for a file tapped in the browser. A missing or null file only shows a toast,
	 * and nothing is recorded or opened.
	 */
	public void openFile(File file) {
		if (file != null && file.exists()) {
			// 首先记录本地书籍
			Thread addBookThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// PDFs are never added to the shelf. Any other openable file is inserted
						// by its absolute path, and a failure is only logged.
						if (!isPdf(file.getName().toLowerCase())) {
							BookShelfItemHelper.insertNewItem(file.getAbsolutePath());
						}
					} catch (Exception e) {
						Log.e(TAG, "Insert book error : " + e.getMessage());
					}
				}
			});
			addBookThread.start();
			
			// This starts right after the insert thread, so the reader may open before the shelf
			// row exists. Passing false means no shelf flag is cleared afterwards.
			openFile(file, false);
		} else {
			ToastHelper.shortToastText(R.string.file_not_exist);
		}
	}
	
	/**
	 * Dispatches a file to its reader by lower-cased extension. When isBookShelfItemFlag is true,
	 * the shelf flag for the file is cleared once dispatch ends, including on the zip branch's
	 * early returns.
	 */
	public void openFile(File file, final boolean isBookShelfItemFlag) {
		CostTimes.OpenFile_Start = System.currentTimeMillis();
		// If the memory check fails, the method returns before openingFile is set, so nothing
		// needs to be reset.
		if (!Utils.checkMemoryAvailable(1024L, R.string.availale_not_enough_shelf)) {
			return;
		}
		// 记录正在打开文件
		openingFile = file;
		
		String fileName = file.getName().toLowerCase();
		final String absolutePath = file.getAbsolutePath();
		// Archives are tested first, so a .zip or .rar never reaches the text or HTML branches
		// below even if its name matches them.
		if (isCompressFile(fileName)) {
			try {
				// A history row for the archive means the user has read it before. In that case
				// the reader resumes inside it instead of showing the archive browser.
				Cursor cur = historyDB.selectOneHistory(absolutePath);
				try {
					if (null != cur && cur.getCount() > 0) {
						final BookMarkData data = new BookMarkData();
						
						cur.moveToFirst();
						// The stored book name is turned into an absolute path. If that yields
						// null, the raw stored value is used as it is.
						String bn = StorageUtils.getAbsolutePath(cur.getString(0));
						if (bn == null) {
							bn = cur.getString(0);
						}
						
						data.setBookName(bn);
						// The column positions match those used elsewhere in this class for
						// history rows: 2 is the location, 3 the section offset, 15 the actual
						// offset, 8 the chapter name and 9 the chapter index.
						data.setPercentum(cur.getInt(7));
						data.setTime(cur.getLong(5));
						data.setMarkExcursion(cur.getLong(2));
						data.setSummary(cur.getString(1));
						data.setSectOffset(cur.getInt(3));
						data.setChapterName(cur.getString(8));
						data.setChapterIndex(cur.getInt(9));
						data.setOffset(cur.getInt(15));
						
						if (fileName.endsWith(".zip")) {
							CompressFile compressFile = CompressFileFactory.getCompressFileInstance(absolutePath);
							ArrayList<BookLibraryIconifiedText> arrayList = new ArrayList<BookLibraryIconifiedText>();
							ArrayList<String> filePathList = new ArrayList<String>();
							ArrayList<String> fileList = compressFile.getFileList();
							ArrayList<String> allFileList = compressFile.getAllFileList();
							// Stays -1 unless an entry's id matches the saved chapter index.
							int filePosition = -1;
							ArrayList<String> compressEntryIdList = new ArrayList<String>();
							
							// These early returns skip the cleanup at the end of the method, so
							// each one clears the shelf flag and openingFile itself.
							if (fileList == null) {
								if (isBookShelfItemFlag) {
									BookShelfItemHelper.clearBookShelfItemFlag(file.getAbsolutePath());
								}
								openingFile = null;
								return;
							}
							if (allFileList == null) {
								if (isBookShelfItemFlag) {
									BookShelfItemHelper.clearBookShelfItemFlag(file.getAbsolutePath());
								}
								openingFile = null;
								return;
							}
							
							Collections.sort(fileList, new ZipComparator(ApplicationInit.baseContext));
							
							// Each readable entry's id is its position in the unsorted
							// allFileList. Sorting arrayList afterwards does not change these ids.
							for (int i = 0; i < allFileList.size(); i++) {
								String fileEntryName = allFileList.get(i);
								if (Utils.checkEndsWithInStringArray(fileEntryName, R.array.fileEndingHTML) || Utils.checkEndsWithInStringArray(fileEntryName, R.array.fileEndingText)) {
									BookLibraryIconifiedText fileTemp = new BookLibraryIconifiedText(fileEntryName);
									fileTemp.setId(i);
									arrayList.add(fileTemp);
								}
							}
							Collections.sort(arrayList, new ZipComparator(ApplicationInit.baseContext));
							
							// filePosition is the sorted position of the saved chapter. For
							// example, with allFileList [a.jpg, b.txt, c.html] the ids are 1 and
							// 2. If the sorted order is [b.txt, c.html] and the saved chapter
							// index is 2, filePosition becomes 1.
							for (int i = 0; i < arrayList.size(); i++) {
								filePathList.add(arrayList.get(i).getName());
								int id = arrayList.get(i).getId();
								compressEntryIdList.add(Integer.toString(id));
								if (id == data.getChapterIndex()) {
									filePosition = i;
								}
							}
							
							// This uses the instance overload, which compares the suffix without
							// lower-casing the chapter name. Only names whose case matches the
							// resource entries select this branch.
							if (checkEndsWithInStringArray(data.getChapterName(), this.activity.getResources().getStringArray(R.array.fileEndingText))) {
								StorageTarget storagePath = StorageUtils.buildStoragePath(data.getBookName(), 0);
								
								String _filePath = null;
								// The extended storage copy is preferred when it exists. Otherwise
								// the memory copy is used, and if neither path resolves, the
								// stored book name is used.
								if (storagePath.isExtendTargetExist()) {
									_filePath = storagePath.getExtendTargetPath();
								} else {
									_filePath = storagePath.getMemoryTargetPath();
								}
								
								if (_filePath == null) {
									_filePath = data.getBookName();
								}
								
								Intent intent = new Intent(this.activity, TextViewerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("chapterName", data.getChapterName());
								bundle.putString("absolutePath", _filePath);
								bundle.putLong("location", data.getMarkExcursion());
								bundle.putInt("sectOffset", data.getSectOffset());
								bundle.putInt("actualOffset", data.getOffset());
								bundle.putInt("chapterIndex", data.getChapterIndex());
								// Marks the viewer as opened from inside an archive. The three
								// lists and compressFileAbsolutePath let it move between entries.
								bundle.putString("from", "RARBrowser");
								bundle.putStringArrayList("filePathList", filePathList);
								bundle.putStringArrayList("fileList", fileList);
								bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
								bundle.putInt("filePosition", filePosition);
								bundle.putString("compressFileAbsolutePath", absolutePath);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							} else if (checkEndsWithInStringArray(data.getChapterName(), ApplicationInit.baseContext.getResources().getStringArray(R.array.fileEndingHTML))) {
								StorageTarget storagePath = StorageUtils.buildStoragePath(data.getBookName(), 0);
								
								String _filePath = null;
								if (storagePath.isExtendTargetExist()) {
									_filePath = storagePath.getExtendTargetPath();
								} else {
									_filePath = storagePath.getMemoryTargetPath();
								}
								
								if (_filePath == null) {
									_filePath = data.getBookName();
								}
								
								Intent intent = new Intent(this.activity, TextViewerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("chapterName", data.getChapterName());
								bundle.putString("absolutePath", _filePath);
								bundle.putLong("location", data.getMarkExcursion());
								bundle.putInt("sectOffset", data.getSectOffset());
								bundle.putInt("actualOffset", data.getOffset());
								bundle.putInt("chapterIndex", data.getChapterIndex());
								bundle.putString("from", "RARBrowser");
								bundle.putStringArrayList("filePathList", filePathList);
								bundle.putStringArrayList("fileList", fileList);
								bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
								bundle.putInt("filePosition", filePosition);
								bundle.putString("compressFileAbsolutePath", absolutePath);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						} else if (fileName.endsWith(".rar")) {
							HistoryUtil.historySwitch(this.activity, data.getBookName(), data.getChapterName(), new HistoryUtil.HistorySwitchCallBack() {
								
								@Override
								public void updateHistory() {
									DataBaseManager.getHistoryDB().updateReadTime(data.getBookName(), data.getChapterName());
								}
								
								@Override
								public void hideWait() {
									
								}
							});
						}
					} else {
						Intent intent = new Intent(this.activity, CompressFileActivity.class);
						intent.putExtra("compressfilepath", absolutePath);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DataBaseManager.getHistoryDB().deleteOneHistory(absolutePath);
					Intent intent = new Intent(this.activity, CompressFileActivity.class);
					intent.putExtra("compressfilepath", absolutePath);
					activity.startActivity(intent);
				} finally {
					if (cur != null) {
						if (!cur.isClosed()) {
							cur.close();
						}
						cur = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (checkEndsWithInStringArray(fileName, R.array.fileEndingText)) {
			openText(absolutePath, null, getFileList(file, R.array.fileEndingText), isBookShelfItemFlag);
		} else if (checkEndsWithInStringArray(fileName, R.array.fileEndingHTML))  {
			openText(absolutePath, null, getFileList(file, R.array.fileEndingHTML), isBookShelfItemFlag);
		} else if (checkEndsWithInStringArray(fileName, R.array.fileEndingNDB)) {
			ndbFileSwitch(file);
		} else if (checkEndsWithInStringArray(fileName, R.array.fileEndingUMD)) {
			Intent intent = new Intent(this.activity, UMDContents.class);
			intent.putExtra("absolutePath", absolutePath);
			intent.putExtra("from", "FileBrowser");
			activity.startActivity(intent);
		} else if (checkEndsWithInStringArray(fileName, R.array.fileEndingCBR) || checkEndsWithInStringArray(fileName, R.array.fileEndingCBZ)) {
			ToastHelper.shortToastText("漫画暂不支持");
		} else if (isCHM(fileName)) {
			openChm(absolutePath, null, isBookShelfItemFlag);
		} else if (isEpub(fileName)) {
			openEpub(absolutePath, null, isBookShelfItemFlag);
		} else if (CDLUtil.isNDL(fileName)) {
			openNDL(absolutePath, isBookShelfItemFlag);
		} else if (isPdf(fileName)) {
			openPdf(absolutePath);
		}

		// Runs for every branch except the zip early returns, which clear the flag themselves.
		if (isBookShelfItemFlag) {
			BookShelfItemHelper.clearBookShelfItemFlag(file.getAbsolutePath());
		}
		
		// 打开结束，引用置空
		openingFile = null;
	}
	
	/**
	 * 根据历史记录打开文件
	 */
	public void openFile(HistoryData history) {
		// The history's book name is used as the file path throughout this method.
		String absolutePath = history.getBookName();
		// NDB detection comes before everything else, so an NDB history entry always opens in the
		// magazine dispatcher, whatever its URL or extension.
		Clutter ndb = new Clutter(absolutePath);
		if(ndb.isNDB()){
			Intent intent = new Intent(activity, MagazineDispatchActivity.class);
			intent.putExtra("absolutePath", absolutePath);
			activity.startActivity(intent);
			return ;
		}
		
		// Entries with a non-empty chapter URL are online books. They are passed to
		// NdActionExecutor and never checked against the file system.
		if(history.getChapterURL()!=null&&!history.getChapterURL().equals("")){
			NdActionExecutor nd=NdActionExecutor.createNdActionExecutor(activity);
			nd.dispatch(history);
			return ;
		}
		
		File file = new File(absolutePath);
		if (!file.exists()) {
			ToastHelper.shortToastText(R.string.common_message_fileNotExist);
			return;
		}
		
		// Only the txt, zip, rar and ndb tests use this lower-cased copy. The later branches test
		// the stored name directly.
		String fileName = absolutePath.toLowerCase();
		
		if (fileName.endsWith(".txt")) {
			Intent intent = new Intent(this.activity,
					TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("absolutePath", history.getBookName());
			bundle.putLong("location", history.getMarkExcursion());
			bundle.putInt("sectOffset", history.getSectOffset());
			bundle.putInt("actualOffset", history.getOffset());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}else if(fileName.endsWith(".zip")){
			CompressFile compressFile = CompressFileFactory.getCompressFileInstance(history.getBookName());
			ArrayList<BookLibraryIconifiedText> arrayList = new ArrayList<BookLibraryIconifiedText>();
			ArrayList<String> filePathList = new ArrayList<String>();
			ArrayList<String> fileList = compressFile.getFileList();
			ArrayList<String> allFileList = compressFile.getAllFileList();
			int filePosition = -1;
			ArrayList<String> compressEntryIdList = new ArrayList<String>();
			
			if (fileList == null) {
				// Unreadable archives return silently here, with no toast.
				return;
			}
			if (allFileList == null) {
				return;
			}
			
			Collections.sort(fileList, new ZipComparator(ApplicationInit.baseContext));
			
			for (int i = 0; i < allFileList.size(); i++) {
				String fileEntryName = allFileList.get(i);
				if (Utils.checkEndsWithInStringArray(fileEntryName, R.array.fileEndingHTML) || Utils.checkEndsWithInStringArray(fileEntryName, R.array.fileEndingText)) {
					BookLibraryIconifiedText fileTemp = new BookLibraryIconifiedText(fileEntryName);
					fileTemp.setId(i);
					arrayList.add(fileTemp);
				}
			}
			Collections.sort(arrayList, new ZipComparator(ApplicationInit.baseContext));
			
			for (int i = 0; i < arrayList.size(); i++) {
				filePathList.add(arrayList.get(i).getName());
				int id = arrayList.get(i).getId();
				compressEntryIdList.add(Integer.toString(id));
				// Example: if the saved chapter index is 4 and the entry with id 4 sorts to
				// position 0, filePosition is 0. With no match it stays -1.
				if (id == history.getChapterIndex()) {
					filePosition = i;
				}
			}
			
			Intent intent = new Intent(this.activity, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("chapterName", history.getChapterName());
			bundle.putString("absolutePath", history.getBookName());
			bundle.putLong("location", history.getMarkExcursion());
			bundle.putInt("sectOffset", history.getSectOffset());
			bundle.putInt("actualOffset", history.getOffset());
			bundle.putInt("chapterIndex", history.getChapterIndex());
			bundle.putString("from", "RARBrowser");
			bundle.putStringArrayList("filePathList", filePathList);
			bundle.putStringArrayList("fileList", fileList);
			bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
			bundle.putInt("filePosition", filePosition);
			bundle.putString("compressFileAbsolutePath", history.getBookName());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}else if(fileName.endsWith(".rar")) {
			final String chapterName = history.getChapterName();
			final String bookName = history.getBookName();
			HistoryUtil.historySwitch(this.activity, history.getBookName(), history.getChapterName(), new HistoryUtil.HistorySwitchCallBack() {
				
				@Override
				public void updateHistory() {
					DataBaseManager.getHistoryDB().updateReadTime(bookName, chapterName);
				}
				
				@Override
				public void hideWait() {
					
				}
			});
		}else{
			// NDB type 1 opens in the text viewer at the saved position. Types 2 and 3 go to the
			// magazine dispatcher. Any other type does nothing.
			if(fileName.endsWith(".ndb")){
				NDBUtil ndbUtil = NDBUtil.getInstance(history.getBookName());
				
				if (ndbUtil != null && ndbUtil.isAvailable()) {
					int type = ndbUtil.getNDBType();
					if (type == 1) {
						Intent intent = new Intent(this.activity, TextViewerActivity.class);
						intent.putExtra("absolutePath", history.getBookName());
						intent.putExtra("location", history.getMarkExcursion());
						intent.putExtra("sectOffset", history.getSectOffset());
						intent.putExtra("actualOffset", history.getOffset());
						activity.startActivity(intent);
					} else if ((type == 2)
							|| (type == 3)) {
						Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
						intent.setDataAndType(Uri.fromFile(new File(history.getBookName())), "nd.android.file/ndb");
						activity.startActivity(intent);
					}
				} else {
					String text = ApplicationInit.baseContext.getString(R.string.can_not_open_ndb);
					DialogUtil.exitDialog(this.activity, text, history.getBookName());
				}
			} else if (history.getBookName().toLowerCase().endsWith(".umd")) {
				Intent intent = new Intent(this.activity, UMDContents.class);
				intent.putExtra("absolutePath", history.getBookName());
				intent.putExtra("from", "FileBrowser");
				activity.startActivity(intent);
			} else if (history.getBookName().endsWith(".html")
					|| history.getBookName().endsWith(".htm") ) {
				Intent intent = new Intent(this.activity, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", history.getBookName());
				bundle.putLong("location", history.getMarkExcursion());
				bundle.putInt("sectOffset", history.getSectOffset());
				bundle.putInt("actualOffset", history.getOffset());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (history.getBookName().endsWith(".chm")) {
				Intent intent = new Intent(this.activity, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", history.getBookName());
				bundle.putLong("location", history.getMarkExcursion());
				bundle.putInt("sectOffset", history.getSectOffset());
				bundle.putInt("actualOffset", history.getOffset());
				bundle.putInt("chapterIndex", history.getChapterIndex());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}else if (history.getBookName().endsWith(".epub")) {
				Intent intent = new Intent(this.activity, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("absolutePath", history.getBookName());
				bundle.putLong("location", history.getMarkExcursion());
				bundle.putInt("sectOffset", history.getSectOffset());
				bundle.putInt("actualOffset", history.getOffset());
				bundle.putInt("chapterIndex", history.getChapterIndex());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}else if (history.getBookName().toLowerCase().endsWith(".cbr") || history.getBookName().toLowerCase().endsWith(".cbz")) {
				ToastHelper.shortToastText("漫画跳转 清空");
			}else if(history.getBookName().toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
				ToastHelper.shortToastText("开启pdf 文件 清空");
			}
		}
	}
	
	private void openPdf(String absolutePath) {
		try {
			HistoryData history = historyDB.getHistory(absolutePath);
			if (history != null) {
				history.getChapterIndex();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		ToastHelper.shortToastText("开启pdf 文件 清空");
	}
	
	/**
	 * Starts the text viewer, resuming from the history row for the path, or for the path and
	 * chapter when chapterName is set. fileList carries the sibling files. If there is no history
	 * or the lookup fails, the viewer opens without saved offsets.
	 */
	private void openText(String absolutePath, String chapterName, ArrayList<String> fileList, final boolean isBookShelfItemFlag) {
		Intent intent = new Intent(this.activity, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		bundle.putStringArrayList("fileList", fileList);
		
		Cursor cur = null;
		try {
			// When a chapter is named, the history lookup uses both path and chapter. A null
			// cursor here throws, and the inner catch only prints the trace.
			if (chapterName != null) {
				bundle.putString("chapterName", chapterName);
				cur = null;
				try {
					cur = historyDB.selectOneHistory(absolutePath, chapterName);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						bundle.putLong("location", cur.getLong(2));
						bundle.putInt("sectOffset", cur.getInt(3));
						bundle.putInt("actualOffset", cur.getInt(15));
					}
					cur.close();
				} catch (Exception err) {
					err.printStackTrace();
				} finally {
					if (cur != null) {
						if (!cur.isClosed()) {
							cur.close();
						}
						cur = null;
					}
				}
			} else {
				// Without a chapter, the first history row for the path supplies location, section
				// offset and actual offset from columns 2, 3 and 15.
				cur = historyDB.selectOneHistory(absolutePath);
				if (null != cur && cur.getCount() > 0) {
					cur.moveToFirst();
					bundle.putLong("location", cur.getLong(2));
					bundle.putInt("sectOffset", cur.getInt(3));
					bundle.putInt("actualOffset", cur.getInt(15));
					cur.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				if (!cur.isClosed()) {
					cur.close();
				}
				cur = null;
			}
		}
		bundle.putString("from", "filebrowser");
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Works like openText but sends no file list and also restores the chapter index from column
	 * 9. Cursors are released through historyDB.close, both in the inner and the outer finally.
	 */
	private void openChm(String absolutePath, String chapterName, boolean isBookShelfItemFlag) {
		Intent intent = new Intent(this.activity, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		
		Cursor cur = null;
		try {
			if (chapterName != null) {
				bundle.putString("chapterName", chapterName);
				cur = null;
				try {
					cur = historyDB.selectOneHistory(absolutePath, chapterName);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						bundle.putLong("location", cur.getLong(2));
						bundle.putInt("sectOffset", cur.getInt(3));
						bundle.putInt("actualOffset", cur.getInt(15));
						bundle.putInt("chapterIndex", cur.getInt(9));
					}
				} catch (Exception err) {
					err.printStackTrace();
				} finally {
					historyDB.close(cur);
					cur = null;
				}
			} else {
				cur = historyDB.selectOneHistory(absolutePath);
				if (null != cur && cur.getCount() > 0) {
					cur.moveToFirst();
					bundle.putLong("location", cur.getLong(2));
					bundle.putInt("sectOffset", cur.getInt(3));
					bundle.putInt("actualOffset", cur.getInt(15));
					bundle.putInt("chapterIndex", cur.getInt(9));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			historyDB.close(cur);
			cur = null;
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Restores the position the same way as openChm, but starts the viewer only if checkEpub can
	 * prepare the saved chapter. Otherwise it shows a parse-failure toast.
	 */
	private void openEpub(String absolutePath, String chapterName, boolean isBookShelfItemFlag) {
		Intent intent = new Intent(this.activity, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		
		Cursor cur = null;
		try {
			if (chapterName != null) {
				bundle.putString("chapterName", chapterName);
				cur = null;
				try {
					cur = historyDB.selectOneHistory(absolutePath, chapterName);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						bundle.putLong("location", cur.getLong(2));
						bundle.putInt("sectOffset", cur.getInt(3));
						bundle.putInt("actualOffset", cur.getInt(15));
						bundle.putInt("chapterIndex", cur.getInt(9));
					}
				} catch (Exception err) {
					err.printStackTrace();
				} finally {
					historyDB.close(cur);
					cur = null;
				}
			} else {
				cur = historyDB.selectOneHistory(absolutePath);
				if (null != cur && cur.getCount() > 0) {
					cur.moveToFirst();
					bundle.putLong("location", cur.getLong(2));
					bundle.putInt("sectOffset", cur.getInt(3));
					bundle.putInt("actualOffset", cur.getInt(15));
					bundle.putInt("chapterIndex", cur.getInt(9));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			historyDB.close(cur);
			cur = null;
		}
		// When there was no history, the chapter index is missing and defaults to 0, so the first
		// chapter is checked.
		if (checkEpub(absolutePath, bundle.getInt("chapterIndex", 0))) {
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.epub_parser_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true only if the EPUB parses and the extracted file for chapterIndex exists under
	 * the temp folder. A parse failure, a missing chapter or any exception returns false. The
	 * waiting indicator is hidden on every path that showed it.
	 */
	private boolean checkEpub(String absolutePath, int chapterIndex) {
		boolean isWaiting = false;
		try {
			String epubCachePath = EpubParser.getEpubCachePath(absolutePath);
			// The waiting indicator is shown only when no cache exists yet and the activity is a
			// BaseActivity. isWaiting records this so the indicator is hidden only if it was
			// shown.
			if (!(epubCachePath != null && new File(epubCachePath).exists())) {
				if (this.activity instanceof BaseActivity) {
					((BaseActivity) this.activity).showWaiting(false, 0);
					isWaiting = true;
				}
			}
			EpubParser epubParser = EpubParser.getEpubParser(absolutePath);
			EpubChapter chapter = epubParser.getEpubChapter(chapterIndex);
			if (isWaiting) {
				((BaseActivity) this.activity).hideWaiting();
			}
			if (chapter == null) {
				return false;
			}
			
			// The chapter file is expected at temp/ plus the parser's temporary folder plus the
			// chapter's src. For example, a temporary folder "book1/" and src "c1.html" give
			// "temp/book1/c1.html".
			String relativeChapterFilePath = epubParser.getTemporaryRelativePath() + chapter.getSrc();
			String temp = StorageUtils.getAbsolutePathIgnoreExist("temp/" + relativeChapterFilePath);
			return new File(temp).exists();
		} catch (Exception e) {
			if (isWaiting) {
				((BaseActivity) this.activity).hideWaiting();
			}
			return false;
		}
	}

	/**
	 * Returns the absolute paths of the files in mFile's folder whose names end with a suffix from
	 * the resource array id. The list includes mFile itself and is sorted by the user's sort
	 * setting. It is never null, and an empty folder listing gives an empty list.
	 */
	public ArrayList<String> getFileList(File mFile, final int id) {
		ArrayList<String> fileList = null;
		
		// mFile must have a parent directory, because the parent is listed without a null check.
		File file = mFile.getParentFile();
		File[] files = file.listFiles(new FileFilter() { 
			@Override
			public boolean accept(File pathname) {
				return checkEndsWithInStringArray(pathname.getName(), id);
			}
		});
		
		if (files != null && files.length > 0) {
			fileList = new ArrayList<String>(files.length);
			String absolutePath = file.getAbsolutePath(); 
			FileComparator<Object> tempComparator = null;
			try {
				// Uses the shared cached comparator for the folder, which forces pinyin order
				// outside the library. If sorting throws, the files keep their listing order.
				tempComparator = getFileComparator(absolutePath, settingContent.getSort());
				Arrays.sort(files, tempComparator);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (tempComparator != null) {
					tempComparator.onClear();
					tempComparator = null;
				}
			}
			int length = files.length;
			for (int i = 0; i < length; i++) {
				fileList.add(files[i].getAbsolutePath());
			}
		} else {
			fileList = new ArrayList<String>(0);
		}
		
		return fileList;
	}

	/**
	 * Sends the NDB file to the magazine dispatcher as a view intent with the NDB MIME type and
	 * the "from" marker FileBrowser.
	 */
	private void ndbFileSwitch(File mFile) {
		Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), "nd.android.file/ndb");
		intent.putExtra("from", "FileBrowser");
		activity.startActivity(intent);
	}
	
	/**
	 * Returns true if the lower-cased text ends with any string in the resource array resId. The
	 * array entries are used as they are, so only lower-case entries can match. Null text returns
	 * false.
	 */
	public static boolean checkEndsWithInStringArray(String text,
			int resId) {
		if (text == null) {
			return false;
		}
		Resources resourceHelper = ApplicationInit.baseContext.getResources();
		String[] filterArray = resourceHelper.getStringArray(resId);
		if (filterArray != null && filterArray.length > 0) {
			for (String string : filterArray) {
				if (text.toLowerCase().endsWith(string)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The case-sensitive variant. It does not lower-case text, and text and filterArray must be
	 * non-null.
	 */
	public boolean checkEndsWithInStringArray(String text,
			String[] filterArray) {
		for (String string : filterArray) {
			if (text.endsWith(string)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for names ending in .zip or .rar in any case. openFile checks this before any other
	 * type.
	 */
	public static boolean isCompressFile(String text) {
		return ((text.toLowerCase().endsWith(".zip")) || (text.toLowerCase()
				.endsWith(".rar")));
	}
	
	public static boolean isEpub(String text) {
		return ((text.toLowerCase().endsWith(".epub")));
	}
	
	public static boolean isCHM(String text) {
		return ((text.toLowerCase().endsWith(".chm")));
	}
	
	/**
	 * Lower-cases with the default locale, unlike isEpub and isCHM, which use the no-argument
	 * toLowerCase.
	 */
	public static boolean isPdf(String text) {
		return ((text.toLowerCase(Locale.getDefault()).endsWith(".pdf")));
	}
	
	/**
	 * Extracts BookInfo.xml from an NDL archive into the temp folder and reads its readUrl. A
	 * readwebbook URL opens a web book directly. Any other URL is converted by CDLUtil and
	 * dispatched as an action. If the unzip fails, nothing happens.
	 */
	public void openNDL(String absolutePath, boolean isBookShelfItemFlag) {
		// The same temp path is reused on every call, so each NDL overwrites the previous
		// BookInfo.xml. The parent folder is created first so the unzip has a place to write.
		String bookInfoPath = StorageUtils.getAbsolutePathIgnoreExist("/temp/BookInfo.xml");
		File file = new File(bookInfoPath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// Extracts the single entry BookInfo.xml, and GBK is passed as the entry name
			// encoding.
			boolean res = ZipJNIInterface.UnZip(absolutePath, "BookInfo.xml",
					bookInfoPath, "GBK");
			if (res) {
				Document document = DomUtils.getDocument(file);
				if (document == null) {
					ToastHelper.shortToastText(R.string.ndl_error);
					file.delete();
					return;
				}
				Element element = document.getDocumentElement();
				String url = DomUtils.getElementText(element, "readUrl");
				if (TextUtils.isEmpty(url)) {
					ToastHelper.shortToastText(R.string.ndl_error);
					file.delete();
					return;
				}
				
				// Parses "readwebbook(siteid,bookid)". For example, "readwebbook(12,345)" has '('
				// at index 11 and ')' at the end, so ids becomes ["12", "345"] and the book opens
				// at its last-read chapter, since -1 is passed as chapterid.
				if (url.startsWith("readwebbook")) {
					int start = url.indexOf('(');
					int end = -1;
					String[] ids = null;
					// The '(' must come after at least one character and the ')' after it.
					// Otherwise ids stays null and nothing opens.
					if (start > 0) {
						end = url.lastIndexOf(')');
						if (end > start) {
							ids = url.substring(start + 1, end).split(",");
						}
					}
					// Exactly two ids are required. "readwebbook(12)" or "readwebbook(1,2,3)"
					// returns without opening anything.
					if (ids != null && ids.length == 2) {
						String webname = DomUtils.getElementText(element,
								"bookname");
						FileBrowserHelper.gotoWebBookRead(activity, ids[0],
								ids[1], webname, -1);
					}
					return;
				}
	
				String action = CDLUtil.ndlURLprocess(url);
				NdActionExecutor executor = NdActionExecutor.createNdActionExecutor(this.activity);
				executor.dispatch(action, false);
			}
		} catch (Error error) {
			error.printStackTrace();
		}
	}
	
	/**
	 * Opens a downloaded web-book chapter in the text viewer at the last-read position. If the
	 * chapter file is not on disk yet, it downloads the file on a background thread and then calls
	 * itself again. A chapterid of 0 or less means the last-read chapter number is used.
	 */
	public static void gotoWebBookRead(final Activity thisActivity,
			final String siteid, final String bookid, final String webname,
			long chapterid) {
		// Defaults for a book with no reading history: chapter number 1 at offset 0.
		int filePosition = 1;
		long bookmark = 0;
		int sectOffset = 0;
		int actualOffset = 0;
		Cursor cur = null;
		try {
			cur = DataBaseManager.getHistoryDB().selectWebBookLastRead(bookid,
					siteid);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				filePosition = cur.getInt(9);
				bookmark = cur.getLong(2);
				sectOffset = cur.getInt(3);
				actualOffset = cur.getInt(15);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		DbWebChapter webChapter;
		// A positive chapterid selects that exact chapter. Otherwise the chapter is looked up by
		// its number, which comes from history or defaults to 1.
		if (chapterid > 0) {
			webChapter = DataBaseManager.getHistoryDB()
					.getWebBookChapterInfoByChpID(bookid, siteid, chapterid);
		} else {
			webChapter = DataBaseManager.getHistoryDB()
					.getWebBookChapterInfoByNum(bookid, siteid, filePosition);
		}

		BaseActivity currentActivity;
		try {
			// A non-BaseActivity makes the cast throw, and baseAct becomes null, so the waiting
			// indicator is simply skipped.
			currentActivity = (BaseActivity) thisActivity;
		} catch (Exception e) {
			e.printStackTrace();
			currentActivity = null;
		}
		final BaseActivity baseAct = currentActivity;
		// If the chapter cannot be found in the database, the method returns quietly, before any
		// indicator is shown.
		if (webChapter == null) {
			return;
		}

		// The chapter row exists but its text file does not, so it has to be fetched before
		// reading.
		if (!new File(webChapter.filePath).exists()) {
			if (baseAct != null) {
				baseAct.showWaiting(false, 0);
			}
			new Thread() {
				@Override
				public void run() {
					// Runs off the UI thread, so the toast, the reader start and hiding the
					// indicator are posted back through runOnUiThread.
					if (!downDBookRead(webChapter)) {
						thisActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastHelper
										.shortToastText(R.string.read_identity_chapter_fail);
							}
						});
					} else {
						thisActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// After a successful download the method runs again on the UI
								// thread. This time the file exists, so it takes the branch that
								// opens the reader. The same chapterid is passed, so the same
								// chapter is chosen again.
								gotoWebBookRead(thisActivity, siteid, bookid, webname, chapterid);
							}
						});
					}
					if (baseAct != null) {
						thisActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								baseAct.hideWaiting();
							}
						});
					}
				}
			}.start();
		} else {
			// The web_* extras tell the viewer which site, book and chapter number it is showing.
			// Offsets come from the last-read history row.
			Intent intent = new Intent(thisActivity, TextViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("chapterName", webChapter.webChp.getName());
			bundle.putString("absolutePath", webChapter.filePath);
			bundle.putLong("location", bookmark);
			bundle.putInt("sectOffset", sectOffset);
			bundle.putInt("actualOffset", actualOffset);
			bundle.putInt("web_chapter_index", webChapter.webChp.getSeri_number());
			bundle.putString("web_book_name", webname);
			bundle.putString("web_book_id", bookid);
			bundle.putString("web_book_siteid", siteid);
			intent.putExtras(bundle);
			thisActivity.startActivity(intent);
		}
	}

	/**
	 * Downloads one chapter's text and saves it through WebBookDownManager. Returns true only when
	 * the site's config is found, the fetched text is not empty and the save returns a non-empty
	 * result.
	 */
	private static boolean downDBookRead(DbWebChapter webChapter) {
		RegularMatch.getSiteConfigData();
		RegularMatch
				.getWebBookConfigStringValue(RegularMatch.prefer_webbook_regret);
		String regretJson = null;
		IdData iddata = null;
		try {

			// The site list is stored encrypted. It is decrypted, URL-decoded as UTF-8 and parsed
			// as JSON into site data. Any failure is printed and leaves iddata null.
			regretJson = URLDecoder.decode(
					RegularMatch.decrypt(RegularMatch
							.getWebBookConfigStringValue(RegularMatch.prefer_webbook_regret),
							"YOUR_DECRYPT_KEY"), "utf-8");
			WebBookDownManager bookDownManager = WebBookDownManager.INSTANCE;
			for (IdData tmp : bookDownManager.getSiteDatafromJson(regretJson)
					.getSitedatas()) {
				// Picks the first site entry whose id equals the chapter's site id. Null entries
				// are skipped.
				if (tmp != null && webChapter.siteId.equals(tmp.getSiteid())) {
					iddata = tmp;
					break;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without matching site rules the chapter cannot be fetched, so the download counts as
		// failed.
		if (iddata == null) {
			return false;
		}
		// Fetches the chapter URL and extracts its text using the site's regex list, site code and
		// replacement regex.
		String chapterContent = Http2Txt.url2Text(
				webChapter.webChp.getUrl(),
				iddata.getRegexList(),
				iddata.getSiteCode(),
				iddata.getReplaceRegex());
		if (TextUtils.isEmpty(chapterContent)) {
			return false;
		}
		WebBookDownManager bookDownManager = WebBookDownManager.INSTANCE;
		// The saved result must be non-empty for the download to count as successful, which is
		// what the caller checks before opening the reader.
		return !TextUtils.isEmpty(bookDownManager.saveWebBookText(webChapter.siteId, webChapter.bookId,
				webChapter.webChp.getId(),
				webChapter.webChp.getMainchapterid(),
				webChapter.webChp.getSeri_number(),
				webChapter.webChp.getName(), chapterContent));
	}
	
	/**
	 * Returns the index of the first item whose name equals str, ignoring case. Returns -1 when
	 * the list is null or empty, str is null or nothing matches.
	 */
	public static int getListPosition(ArrayList<BookLibraryIconifiedText> arrayList, String str) {
		int position = -1;
		if (arrayList != null) {
			int size = arrayList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (str != null) {
						if (str.toLowerCase().equals(arrayList.get(i).getName().toLowerCase()))  {
							return i;
						}
					}
				}
			}
		}
		return position;
	}
	
	/**
	 * The image-list counterpart of getListPosition, with the same case-insensitive first-match
	 * rule and -1 for no match.
	 */
	public static int getListPositionImage(ArrayList<BookLibraryIconifiedImage> arrayList, String str) {
		int position = -1;
		if (arrayList != null) {
			int size = arrayList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (str != null) {
						if (str.toLowerCase().equals(arrayList.get(i).getName().toLowerCase()))  {
							return i;
						}
					}
				}
			}
		}
		return position;
	}
	
	/**
	 * Appends recognized files from entries to fileList. Returns the name, not the index, of the
	 * entry whose path equals file's path ignoring case. The result is null when file is null,
	 * missing or not in entries. The match is checked even for files that are not recognized.
	 */
	public static String setFileArray(ArrayList<File> entries, ArrayList<BookLibraryIconifiedText> fileList, File file, boolean isClear) {
		String filePosition = null;
		if (entries != null && !entries.isEmpty() && fileList != null) {
			String filePart = null;
			
			boolean isNeedRemove = file != null && file.exists();
			if (isNeedRemove) {
				filePart = file.getAbsolutePath().toLowerCase();
			}
			
			for (final File entry : entries) {
				String entryName = entry.getName();
				String absolutePath = entry.getAbsolutePath();
				if (getRecognizedFile(entry)) {
					BookLibraryIconifiedText item = new BookLibraryIconifiedText(entryName, absolutePath);
					fileList.add(item);
				}
				if (!TextUtils.isEmpty(filePart) && filePart.equals(entry.getAbsolutePath().toLowerCase())) {
					filePosition = entryName;
				}
			}
		}
		
		// entries is cleared whenever isClear is set, even when the other lists were null and nothing
		// was copied.
		if (isClear && entries != null) {
			entries.clear();
		}
		
		return filePosition;
	}
	
	/**
	 * The image counterpart of setFileArray. It keeps only .png, .jpg and .jpeg files as items,
	 * and returns the name of the entry matching file, ignoring case.
	 */
	public static String setFileArrayImage(ArrayList<File> entries, ArrayList<BookLibraryIconifiedImage> fileList, File file, boolean isClear) {
		String filePosition = null;
		if (entries != null && !entries.isEmpty() && fileList != null) {
			String filePart = null;
			
			boolean isNeedRemove = file != null && file.exists();
			if (isNeedRemove) {
				filePart = file.getAbsolutePath().toLowerCase();
			}
			
			for (final File entry : entries) {
				String entryName = entry.getName();
				String absolutePath = entry.getAbsolutePath();
				if (getRecognizedFileImage(entry)) {
					BookLibraryIconifiedImage item = new BookLibraryIconifiedImage(entryName, absolutePath);
					fileList.add(item);
				}
				if (!TextUtils.isEmpty(filePart) && filePart.equals(entry.getAbsolutePath().toLowerCase())) {
					filePosition = entryName;
				}
			}
		}
		
		if (isClear && entries != null) {
			entries.clear();
		}
		
		return filePosition;
	}
	
	/**
	 * Appends the entries that pass checkDirectory to directoryList. Returns the name of the
	 * directory whose path equals file's path, ignoring case, or null. Unlike setFileArray, only
	 * accepted directories can match.
	 */
	public static String setDirectoryList(ArrayList<File> entries, ArrayList<BookLibraryIconifiedText> directoryList, File file, boolean isClear) {
		String directoryPosition = null;
		if (entries != null && !entries.isEmpty() && directoryList != null) {
			String directoryPart = null;
			
			boolean isNeedRemove = file != null && file.exists();
			if (isNeedRemove) {
				directoryPart = file.getAbsolutePath().toLowerCase();
			}
			
			for (File entry : entries) {
				if (checkDirectory(entry)) {
					String entryName = entry.getName();
					String absolutePath = entry.getAbsolutePath();
					BookLibraryIconifiedText directoryItem = new BookLibraryIconifiedText(entryName, absolutePath);
					directoryList.add(directoryItem);
					// directoryPart is already lower case, so lower-casing it again does not
					// change the result.
					if (!TextUtils.isEmpty(directoryPart) && directoryPart.toLowerCase().equals(entry.getAbsolutePath().toLowerCase())) {
						directoryPosition = entryName;
					}
				}
			}
		}
		
		if (isClear && entries != null) {
			entries.clear();
		}
		
		return directoryPosition;
	}
	
	/**
	 * The image counterpart of setDirectoryList, producing BookLibraryIconifiedImage items with
	 * the same matching and clearing rules.
	 */
	public static String setDirectoryListImage(ArrayList<File> entries, ArrayList<BookLibraryIconifiedImage> directoryList, File file, boolean isClear) {
		String directoryPosition = null;
		if (entries != null && !entries.isEmpty() && directoryList != null) {
			String directoryPart = null;
			
			boolean isNeedRemove = file != null && file.exists();
			if (isNeedRemove) {
				directoryPart = file.getAbsolutePath().toLowerCase();
			}
			
			for (File entry : entries) {
				if (checkDirectory(entry)) {
					String entryName = entry.getName();
					String absolutePath = entry.getAbsolutePath();
					BookLibraryIconifiedImage directoryItem = new BookLibraryIconifiedImage(entryName, absolutePath);
					directoryList.add(directoryItem);
					if (!TextUtils.isEmpty(directoryPart) && directoryPart.toLowerCase().equals(entry.getAbsolutePath().toLowerCase())) {
						directoryPosition = entryName;
					}
				}
			}
		}
		
		if (isClear && entries != null) {
			entries.clear();
		}
		
		return directoryPosition;
	}
	
	/**
	 * Splits entries into directories and regular files and sorts both with the folder comparator
	 * from getFileComparator. Entries that are neither, such as missing files, are dropped.
	 * Nothing happens when any argument is null or entries is empty.
	 */
	public static void sortFileArray(File parentFile, File[] entries, ArrayList<File> fileList, ArrayList<File> directoryList) {
		if (entries != null && entries.length > 0 && fileList != null && directoryList != null) {
			for (File entry : entries) {
				if (entry.isDirectory()) {
					// A directory named exactly "legacy", case-sensitive, is left out of the
					// listing.
					if (!entry.getName().equals("legacy")) {
						directoryList.add(entry);
					}
				} else if (entry.isFile()) {
					fileList.add(entry);
				}
			}
			
			FileComparator<Object> comparator = null;
			try {
				// Both lists share the cached comparator, which is cleared once after both sorts.
				// If sorting throws, the lists keep their listing order.
				comparator = getFileComparator(parentFile.getAbsolutePath(), SettingContent.getInstance().getSort());
				Collections.sort(directoryList, comparator);
				Collections.sort(fileList, comparator);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (comparator != null) {
					comparator.onClear();
					comparator = null;
				} 
			}
		}
	}
	
	/**
	 * Works like the array overload, but keeps "legacy" directories. Its comparator is built from
	 * the entry list itself rather than a folder path.
	 */
	public static void sortFileArray(ArrayList<File> entries, ArrayList<File> fileList, ArrayList<File> directoryList) {
		if (entries != null && !entries.isEmpty() && fileList != null && directoryList != null) {
			for (File entry : entries) {
				if (entry.isDirectory()) {
					directoryList.add(entry);
				} else if (entry.isFile()) {
					fileList.add(entry);
				}
			}
			
			FileComparator<Object> comparator = null;
			try {
				// This comparator is new on each call, so clearing it does not affect the cached
				// one.
				comparator = getFileComparator(entries, SettingContent.getInstance().getSort());
				Collections.sort(directoryList, comparator);
				Collections.sort(fileList, comparator);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (comparator != null) {
					comparator.onClear();
					comparator = null;
				} 
			}
		}
	}
	
	/**
	 * Merges the two lists into list according to the folder-position setting: 1 puts directories
	 * first, and any other value puts files first. Null or empty parts are skipped.
	 */
	public static void setFolderSite(ArrayList<BookLibraryIconifiedText> list, ArrayList<BookLibraryIconifiedText> directoryList, ArrayList<BookLibraryIconifiedText> fileList) {
		if (list != null) {
			if (SettingContent.getInstance().getFolderSite() == 1) {
				if (directoryList != null && !directoryList.isEmpty()) {
					list.addAll(directoryList);
				}
				if (fileList != null && !fileList.isEmpty()) {
					list.addAll(fileList);
				}
			} else {
				if (fileList != null && !fileList.isEmpty()) {
					list.addAll(fileList);
				}
				if (directoryList != null && !directoryList.isEmpty()) {
					list.addAll(directoryList);
				}
			}
		}
	}
	
	/**
	 * The image-list counterpart of setFolderSite, with the same ordering rule.
	 */
	public static void setFolderSiteImage(ArrayList<BookLibraryIconifiedImage> list, ArrayList<BookLibraryIconifiedImage> directoryList, ArrayList<BookLibraryIconifiedImage> fileList) {
		if (list != null) {
			if (SettingContent.getInstance().getFolderSite() == 1) {
				if (directoryList != null && !directoryList.isEmpty()) {
					list.addAll(directoryList);
				}
				if (fileList != null && !fileList.isEmpty()) {
					list.addAll(fileList);
				}
			} else {
				if (fileList != null && !fileList.isEmpty()) {
					list.addAll(fileList);
				}
				if (directoryList != null && !directoryList.isEmpty()) {
					list.addAll(directoryList);
				}
			}
		}
	}
	
	/**
	 * True only for an existing regular file whose name has a recognized book extension.
	 */
	public static boolean getRecognizedFile (File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}
		
		return getRecognizedFile(file.getName());
	}
	
	public static boolean getRecognizedFile(String fileName) {
		// The match is case-sensitive and must cover the whole name. "a.txt" matches, but "a.TXT"
		// and "a.txt.bak" do not.
		return fileName.matches(".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|chm|ndb|pdf)$");
	}
	
	public static boolean getRecognizedFileImage (File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}
		
		return getRecognizedFileImage(file.getName());
	}
	
	public static boolean getRecognizedFileImage(String fileName) {
		// Like getRecognizedFile, this is case-sensitive. "photo.JPG" is not recognized.
		return fileName.matches(".*\\.(png|jpg|jpeg)$");
	}
	
	/**
	 * Accepts existing directories except the app's internal folders: temp, the font folder, tmp,
	 * SettingScheme and smiley_image. These are checked on the path relative to storage. /tmp is
	 * matched ignoring case, and the others as case-sensitive prefixes.
	 */
	public static boolean checkDirectory(File file) {
		if (null != file) {
			if (file.exists() && file.isDirectory()) {
				String absolutePath = StorageUtils.getRelativePath(file.getAbsolutePath());
				return !absolutePath.startsWith("/temp") && !absolutePath.startsWith(RELATIVE_PATH_TYPEFACE)
						&& !absolutePath.equalsIgnoreCase("/tmp")
						&& !absolutePath.startsWith("/tmp/")
						&& !absolutePath.startsWith("/SettingScheme")
						&& !absolutePath.startsWith("/smiley_image");
			} 
		}
		return false;
	}
	
	/**
	 * True for an existing directory that is either the file-system root or the memory storage
	 * root. The storage root is compared ignoring case.
	 */
	public static boolean isRoot(File file) {
		if ((null == file)) {
			return false;
		}
		// File.separator.startsWith(path) holds only when the absolute path is the separator
		// itself, meaning "/".
		boolean isRoot = File.separator.startsWith(file.getAbsolutePath())
				|| (StorageUtils.MEMORY_BASEPATH + StorageUtils.getMemoryRootPath()).equalsIgnoreCase(file.getAbsolutePath());
		return file.isDirectory() && isRoot;
	}
	
	/*-------------------------------set dialog---------------------------------------*/
	public static Dialog createSortDialog(Activity activity, final DialogInterface.OnClickListener positiveButtonClick, DialogInterface.OnClickListener negativeButtonClick) {
		ToastHelper.shortToastText("书架排序弹窗清空");
		return null;
	}
	
	public static void prepareSortDialog(final Dialog dialog) {
		ToastHelper.shortToastText("书架排序弹窗 默认项选择清空");
	}
	
	public static int getSortIndex(View view) {
		ToastHelper.shortToastText("书架排序弹窗 保存选项 清空");
		return -1;
	}
	
	public static int getSortViewId() {
		ToastHelper.shortToastText("书架排序弹窗 保存选项 清空");
		return -1;
	}
	
}
