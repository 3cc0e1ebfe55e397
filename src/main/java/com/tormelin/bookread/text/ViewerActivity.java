/*
 * Base reader screen: it takes a book path from the launching intent's extras or data URI, keeps
 * its lowercased extension, and drives loading through a Handler on the main looper. MSG_RECOGNIZE
 * runs recognizeFile, which resolves realPath for each format (text and HTML as-is, CHM and EPUB
 * chapters extracted, ZIP and RAR entries unpacked to a cache, NDB and UMD mapped to a temp .txt),
 * works out neighbouring files or chapters, then posts MSG_INITIALIZE so the subclass's initialize
 * can render. jumpNext and jumpPrev save history first and then start a new TextViewerActivity on
 * the target, usually finishing this one. History and bookmarks go through DataBaseManager, online
 * chapters through ROChapterDownloadUtil, and books downloaded from the web (webBookName set) take
 * their own branches. Across configuration changes, RetainData carries the archive cache, a
 * rebuilt intent and the play flags.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookread.chm.parse.CHMUtils;
import com.tormelin.bookread.chm.parse.index.IndexAdapter;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubParser;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.compressfile.RARCompressFile;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.browser.sort.ComparatorFileByPinyin;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.util.Utils;
import com.tormelin.util.filter.ZipFilter;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.tools.zip.ZipEntry;

public abstract class ViewerActivity extends TextReaderActivity
{
	// @formatter:off
	public static final String KEY_WEB_BOOK_NAME = "web_book_name"; //下载书籍的名称
	public static final String KEY_WEB_BOOK_ID = "web_book_id"; //下载书籍的id
	public static final String KEY_WEB_BOOK_SITEID = "web_book_siteid";//下载书籍的siteid
	public static final String KEY_WEB_CHAPTER_INDEX = "web_chapter_index";//下载书籍的章节index
	
	
	/**
	 * Extras keys shared between reader instances; openText, openHTML, openChm, openEpub and
	 * openCompressFile write KEY_AUTO_SCROLL, KEY_AUTO_PLAYBOOK and KEY_JUMP_STATE for the
	 * TextViewerActivity they start.
	 */
	public static final String KEY_AUTO_SCROLL = "key_auto_scroll";
	public static final String KEY_AUTO_PLAYBOOK = "key_auto_playbook";
	public static final String KEY_JUMP_STATE = "key_jump_state";
	public static final String KEY_AUTO_PLAYBOOK_FROM_BOOKSHOP = "key_auto_playbook_from_bookshop";
	public static final String KEY_ABSOLUTE_PATH = "absolutePath";
	public static final String KEY_CHAPTER_NAME = "chapterName";
	public static final String KEY_CHAPTER_INDEX = "chapterIndex";
	public static final String KEY_CHAPTER_NAME_NEXT = "next_chapter";
	public static final String KEY_CHAPTER_NAME_PREVIOUS = "previous_chapter";
	/**
	 * getBundle and openCompressFile fill this key from column 2 of a history row and KEY_OFFSET
	 * from column 3, so the next instance can resume at the saved position.
	 */
	public static final String KEY_TOTAL_OFFSET = "location";
	public static final String KEY_OFFSET = "sectOffset";
	public static final String KEY_ACTUAL_OFFSET = "actualOffset";
	public static final String KEY_IS_LAST = "isLast";
	public static final String KEY_BOOK_ID = "bookId";
	public static final String KEY_PURCHASE_HINT = "key_purchase_hint";
	public static final String KEY_END_CONTENT_LIST = "key_end_content_list";
	public static final String KEY_ACTION = "action";
	public static final String KEY_REAL_PATH = "real_path";
	public static final String KEY_CODE_BUNDLE = "bundle";

	public static final int ACTION_UNKNOWN = 0;
	public static final int ACTION_SHOW_CATALOG = 1;
	public static final int ACTION_NEXT_CHAPTER = 2;
	public static final int ACTION_PREVIOUS_CHAPTER = 3;
	public static final int ACTION_SAVE_HISTORY = 4;

	public static final int REQUEST_CATALOG_CHM = 10000;
	public static final int REQUEST_CATALOG_EPUB = 10010;
	public static final int REQUEST_CATALOG_NDBONLINE = 9990;
	public static final int REQUEST_FILE_TRANSFER = 10030;
	public static final int RESULT_CLOSE = -1430;

	/**
	 * JUMP_TO_SETTING is the request code showSetting passes to startActivityForResult for both
	 * the font and the full settings screens.
	 */
	public static final int JUMP_TO_OTHER_CHAPTER = 1654;
	public static final int JUMP_TO_SETTING = 1655;

	/**
	 * Jump flags: jumpNext passes JUMP_FLAG_JUMPNEXT to openEpub and openChm, and
	 * refreshChapterInfo switches on these values to load chapterIndex - 1 (both PRE flags),
	 * chapterIndex + 1 or chapterIndex itself (NOJUMP).
	 */
	public static final int JUMP_FLAG_JUMPPRE = -1;
	public static final int JUMP_FLAG_JUMPNEXT = -2;
	public static final int JUMP_FLAG_NOJUMP = 0;
	public static final int JUMP_FLAG_JUMPPRE_HEAD = -3;

	public static final int MSG_FIRST = 100000;
	/**
	 * Message codes for ThisHandler; any code it does not handle itself, MSG_SHOW_WAIT among them,
	 * is passed on to the subclass through handlerMessage.
	 */
	public static final int MSG_INITIALIZE = 1;
	public static final int MSG_RECOGNIZE = 2;
	public static final int MSG_READER = 3;
	public static final int MSG_SHOW_WAIT = 4;
	/** 预加载开始识别 */
	public static final int MSG_PRELOAD_RECOGNIZE = 5;
	/** 预加载开始初始化 */
	public static final int MSG_PRELOADINITIALIZE = 6;

	/** 小说wap站预加载 */
	public static final int MSG_WEBBOOK_PRELOAD = 7;

	/**
	 * Values of msg.what for errorHandler, which picks the toast text from them and then closes
	 * the screen.
	 */
	public static final int ERROR_UNZIP = -1;
	public static final int ERROR_EPUB_PARSER = -2;
	public static final int ERROR_CHM_PARSER = -3;
	// @formatter:on

	public static final int BOOK_PLAY_STATE_NONE = 0;
	public static final int BOOK_PLAY_STATE_PLAYING = 1;
	public static final int BOOK_PLAY_STATE_PLAYING_BLACK = 2;

	/**
	 * Static, so it outlives instances; the EPUB failure branch of recognizeFile clears it.
	 */
	public static String lastPath;
	/**
	 * path is the file the user opened and the source of extension (for ZIP and CHM it is the
	 * archive itself), while realPath is the readable file that recognizeFile resolves, such as an
	 * extracted CHM page or a ZIP cache file.
	 */
	protected String path;
	protected String realPath;// 原始路径
	protected String realPath2;// 预加载--原始路径
	protected String from = null;
	protected Bundle mBundle = null;
	protected Intent mIntent = null;

	protected String mChapterName;
	protected String chapterName2;
	protected boolean isPurchaseHint;
	protected String webBookName, webBookId, webBookSiteId;//下载书籍的名称、id、siteid

	protected ArrayList<String> compressFilePathList = null; // 当前文件的兄弟文件路径
	protected int currentPosition = -1; // 当前文件的位置

	/**
	 * 压缩文件的绝对路径
	 */
	protected String compressFileAbsolutePath = null;
	/**
	 * Entry path inside an archive, read by openCompressFile to choose the chapter name and
	 * whether to launch a text or HTML reader.
	 */
	protected String tempFilePath = null;
	/**
	 * Index of the current chapter; CHM and EPUB take it from the intent or history, and web books
	 * from KEY_WEB_CHAPTER_INDEX only when that value is above zero.
	 */
	protected int chapterIndex = 0;
	protected int currentChapterIndex = -1;// 当前章节索引
	protected int chapterIndex2 = 0;// 预加载章节索引
	protected String siteID = "";
	protected String bookID;

	/**
	 * Only the CHM branch of judgeNextAndPrev fills these; they are the CHM table indexes that
	 * openChm receives.
	 */
	protected int nextChapterIndex = -1;
	protected int prevChapterIndex = -1;
	protected int siteFlag = 0;

	/**
	 * Neighbouring files for text, HTML, EPUB and CHM; archives and EPUB also keep neighbour entry
	 * names or chapter sources in nextChapter and preChapter, and canJumpPrev accepts either one.
	 */
	protected File nextFile;
	protected File prevFile;

	/** 记录打开的指定文件夹下的全部文件 */
	protected ArrayList<String> flist;
	/** 记录epub中所有的章节名称 */
	protected ArrayList<String> cTilteList;
	protected String nextChapterName;
	protected String preChapterName;
	/**
	 * Chapter titles refreshed from the online downloader, or the single preloaded web chapter
	 * name from webBookPreLoadChapter.
	 */
	protected ArrayList<String> onLineTitleList = null;
	protected ArrayList<String> compressEntryIdList = null;
	protected String nextChapter;
	protected String preChapter;
	protected String chapterURL = null;

	/**
	 * Created in the CHM branch of recognizeFile; judgeNextAndPrev reuses it to extract neighbour
	 * pages.
	 */
	private CHMParser chmParser;
	protected EpubParser epubParser;
	protected String extension = "";
	protected IndexAdapter adapter;
	protected int actualOffset = 0;

	protected boolean mFirstOpen = false;
	/**
	 * Lazily created archive cache that is carried through RetainData, so a rotation does not
	 * reopen the archive.
	 */
	protected MyCompressFile myCompressFile = null;
	protected RetainData ratainSaveData = null;

	protected boolean mNeedPlay = false;
	protected boolean mNoJumpAdjust = false;
	protected Handler handler;
	/**
	 * Set to true once MSG_INITIALIZE or MSG_PRELOADINITIALIZE has been queued.
	 */
	protected boolean messageLock = false;
	/**
	 * Created last in onCreate, and only when a path was found.
	 */
	protected AtomicBoolean mAtomic;
	protected ROChapterDownloadUtil downloadUtil;
	protected OnlineHanderObject mCMHandleObj;

	/**
	 * 解析失败时提示并关闭页面
	 */
	private Handler errorHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Picks the toast for the three parse and unzip error codes; other codes show no
			// toast.
			switch (msg.what)
			{
			case ERROR_CHM_PARSER:
				Toast.makeText(ViewerActivity.this, R.string.chm_parser_fail, Toast.LENGTH_LONG).show();
				break;
			case ERROR_EPUB_PARSER:
				Toast.makeText(ViewerActivity.this, R.string.epub_parser_fail, Toast.LENGTH_LONG).show();
				break;
			case ERROR_UNZIP:
				Toast.makeText(ViewerActivity.this, R.string.unzip_fail, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// Whatever the code, the wait indicator is hidden and the activity finishes, so
			// posting any message here ends the screen.
			hideWaiting();
			finish();
		}
	};

	/**
	 * Works out where the state comes from (retained data first, then saved instance state, then
	 * the launch intent), reads the book fields, and starts the message-driven load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent saveIntent = null;

		// Set only after a configuration change, when onRetainNonConfigurationInstance returned an
		// object; it restores the archive cache, the rebuilt intent and the play flags.
		ratainSaveData = (RetainData) getLastNonConfigurationInstance();
		if (ratainSaveData != null)
		{
			myCompressFile = ratainSaveData.getMyCompressFile();
			saveIntent = ratainSaveData.getSaveIntent();
			mNeedPlay = ratainSaveData.needPlay();
			mNoJumpAdjust = ratainSaveData.getJumpAdjust();
		}

		// From here on the getIntent override returns mIntent, so every later lookup in this class
		// sees the retained intent instead of the original one.
		mIntent = (saveIntent != null) ? saveIntent : getIntent();

		// On a process restore without retained data, a nested bundle under KEY_CODE_BUNDLE is
		// preferred and merged into the intent extras; it is removed so it is not read again, and
		// otherwise the whole saved state serves as the bundle.
		if (ratainSaveData == null && savedInstanceState != null)
		{
			Bundle back = savedInstanceState.getBundle(KEY_CODE_BUNDLE);
			if (back != null && (back instanceof Bundle))
			{
				mBundle = back;
				mIntent.putExtras(mBundle);
				savedInstanceState.remove(KEY_CODE_BUNDLE);
			} else
			{
				mBundle = savedInstanceState;
			}
		}

		// Reached after a retained restore or on a fresh start; the same nested-bundle rule
		// applies, and with no saved state the extras of mIntent are used.
		if (mBundle == null)
		{
			if (savedInstanceState != null)
			{
				Bundle back = savedInstanceState.getBundle(KEY_CODE_BUNDLE);
				if (back != null && (back instanceof Bundle))
				{
					mBundle = back;
					mIntent.putExtras(mBundle);
					savedInstanceState.remove(KEY_CODE_BUNDLE);
				} else
				{
					mBundle = savedInstanceState;
				}
			} else
			{
				mBundle = getIntent().getExtras();
			}
		}

		if (mBundle != null)
		{
			webBookName = mBundle.getString(KEY_WEB_BOOK_NAME);
			webBookId = mBundle.getString(KEY_WEB_BOOK_ID);
			webBookSiteId = mBundle.getString(KEY_WEB_BOOK_SITEID);
			// getInt yields 0 when the key is absent, so only a positive web chapter index
			// replaces the default chapterIndex of 0.
			int webChapterIndex = mBundle.getInt(KEY_WEB_CHAPTER_INDEX);
			if(webChapterIndex > 0)
				chapterIndex = webChapterIndex;
			path = mBundle.getString(KEY_ABSOLUTE_PATH);
			realPath = path;
			mChapterName = mBundle.getString(KEY_CHAPTER_NAME);
			isPurchaseHint = mBundle.getBoolean(KEY_PURCHASE_HINT);
			compressFilePathList = mBundle.getStringArrayList("filePathList");
			currentPosition = mBundle.getInt("filePosition");
			compressFileAbsolutePath = mBundle.getString("compressFileAbsolutePath");
			compressEntryIdList = mBundle.getStringArrayList("compressEntryIdList");
			chapterURL = mBundle.getString("key_primeval_url");
			from = mBundle.getString("from");
			actualOffset = mBundle.getInt(KEY_ACTUAL_OFFSET);
		}

		// Fallback for launches that carry only a data URI, such as a view intent on a file.
		if (path == null)
		{
			Intent intent = getIntent();
			if (intent.getData() != null)
			{
				path = intent.getData().getPath();
				realPath = path;
			}
		}
		// Without a path, the handler is never created and nothing is queued; later handler !=
		// null checks then skip their posts.
		if (path == null)
		{
			return;
		}

		// The extension keeps its dot and is lowercased, e.g. "/sdcard/Book.TXT" gives ".txt"; a
		// path with no dot keeps the previous value, "" at first.
		int index = path.lastIndexOf('.');
		extension = (index >= 0) ? path.toLowerCase().substring(index) : extension;

		handler = new ThisHandler();

		// The wait message reaches handlerMessage 700 ms later unless onDestroy removes it first;
		// MSG_RECOGNIZE is queued with no delay, so recognizeFile runs on the main looper once
		// onCreate has returned.
		handler.sendMessageDelayed(Message.obtain(handler, MSG_SHOW_WAIT, Integer.valueOf(0)), 700);
		handler.sendEmptyMessage(MSG_RECOGNIZE);
		
		//小说wap站下载的书籍，准备预加载章节
		if(!TextUtils.isEmpty(webBookName)){
			// Queued after MSG_RECOGNIZE, so the background web-chapter load starts after file
			// recognition has run.
			handler.sendEmptyMessage(MSG_WEBBOOK_PRELOAD);
		}
		
		//清零书籍的新章节数
		if(!TextUtils.isEmpty(webBookName)){
			// Opening a web book resets its new-chapter counter to zero.
			DataBaseManager.getCdlDB().updateWebBookNewChapterCount(webBookSiteId, webBookId, 0, 0);
		}

		mAtomic = new AtomicBoolean(false);
	}

	@Override
	protected void onDestroy()
	{

		// The handler is null when onCreate returned early for lack of a path.
		if (handler != null)
		{
			handler.removeMessages(MSG_SHOW_WAIT);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Builds a TextViewerActivity intent from the current extras plus path and chapter index, and
	 * wraps it with the archive cache and play flags; the next onCreate takes that intent as
	 * mIntent.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		ratainSaveData = null;
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle = mIntent.getExtras();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		bundle.putString(KEY_ABSOLUTE_PATH, path);

		// A chapter index of 0 is not written; web books store it under KEY_WEB_CHAPTER_INDEX with
		// the chapter name, matching how onCreate reads them back.
		if (chapterIndex > 0)
		{
			if(TextUtils.isEmpty(webBookName)){
				bundle.putInt("chapterIndex", chapterIndex);
			}else{
				bundle.putInt(KEY_WEB_CHAPTER_INDEX, chapterIndex);
				bundle.putString(KEY_CHAPTER_NAME, mChapterName);
			}
		}

		intent.putExtras(bundle);
		ratainSaveData = new RetainData(myCompressFile, true, intent, mNeedPlay, mNoJumpAdjust);

		return ratainSaveData;
	}

	/**
	 * Called from ThisHandler with false for the normal load and true for preloading; after a
	 * normal load, the handler checks that realPath exists.
	 */
	protected abstract void initialize(boolean isPreload) throws Exception;

	/**
	 * Receives every message code that ThisHandler does not handle, including MSG_SHOW_WAIT with
	 * obj set to Integer 0.
	 */
	protected abstract void handlerMessage(int what, Object obj, Bundle bundle);

	protected void setCurrentOffset()
	{
	}

	/**
	 * Maps path to realPath by extension. Text and HTML are tested by resource arrays first, then
	 * exact extensions. Every error branch posts to errorHandler and returns before
	 * MSG_INITIALIZE; success ends with judgeNextAndPrev and then the initialize message.
	 */
	protected void recognizeFile()
	{
		// Uses the full data string of the intent, not just its path part.
		if (path == null)
		{
			Intent intent = getIntent();
			path = intent.getDataString();
			realPath = path;
		} else if (isType(R.array.fileEndingText))
		{
			realPath = path;
		} else if (isType(R.array.fileEndingHTML))
		{
			realPath = path;
		} else if (isType(".chm"))
		{
			try
			{
				// A null parser ends the screen through errorHandler and skips the rest of
				// recognition.
				chmParser = CHMParser.getCHMParser(path);
				if (chmParser == null)
				{
					errorHandler.sendEmptyMessage(ERROR_CHM_PARSER);
					finish();
					return;
				}
				HistoryDB historyDB = DataBaseManager.getHistoryDB();

				try
				{
					// Images are extracted only when the book has no history entry, i.e. on first
					// open; failures there are only logged.
					if (historyDB.noHistory(path))
					{
						String[] types = getResources().getStringArray(R.array.fileEndingImage);
						chmParser.extraAllImage(types);
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// The adapter must exist before getChapterIndex, which walks it.
				adapter = CHMUtils.getIndexAdapter(chmParser);

				chapterIndex = getChapterIndex();
				currentChapterIndex = chapterIndex;
				// With no index entry, or one with an empty local URL, the archive path itself
				// stays as realPath.
				CHMIndex info = adapter.getCHMIndex(chapterIndex);
				if (info != null)
				{
					mChapterName = info.getName();
					String url = info.getLocal();
					if (TextUtils.isEmpty(url))
					{
						realPath = path;
					} else
					{
						// Backslashes are made forward slashes before extraction, e.g.
						// "html\ch1.htm" becomes "html/ch1.htm".
						url = url.replace('\\', '/');
						realPath = chmParser.extractFile(url);
					}
				} else
				{
					realPath = path;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (isType(".zip"))
		{
			// The cache file depends on the archive and the entry name; the entry is unpacked only
			// when that file does not exist yet.
			String cachePath = ZIPCompressFile.getZipChapterCachePath(path, mChapterName);
			File file = new File(cachePath);
			if (!file.exists())
			{
				try
				{
					createCompressFile();
					ZIPCompressFile zipCompressFile = (ZIPCompressFile)myCompressFile.getCompressFile(path);
					// A currentChapterIndex of -1 means no index is known, so the entry is found
					// by name alone.
					if (currentChapterIndex == -1)
					{
						zipCompressFile.ndUnzip(mChapterName, cachePath);
					} else
					{
						zipCompressFile.ndUnzip(mChapterName, cachePath, currentChapterIndex);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					errorHandler.sendEmptyMessage(ERROR_UNZIP);
					finish();
					return;
				}
			}
			realPath = cachePath;
		} else if (isType(".rar"))
		{
			// RAR keys its cache on compressFileAbsolutePath rather than path and runs unRar on
			// every open; a false return counts as an unzip failure.
			String cachePath = RARCompressFile.getRarChapterCachePath(compressFileAbsolutePath, mChapterName);
			try
			{
				createCompressFile();
				RARCompressFile rarCompressFile = (RARCompressFile)myCompressFile.getCompressFile(compressFileAbsolutePath);
				
				boolean returnCode = rarCompressFile.unRar(mChapterName, cachePath, false);
				if (!returnCode)
				{
					errorHandler.sendEmptyMessage(ERROR_UNZIP);
					finish();
					return;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				errorHandler.sendEmptyMessage(ERROR_UNZIP);
				finish();
				return;
			}
			realPath = cachePath;
		} else if (isType(".ndb"))
		{
			// "/sdcard/a.ndb" becomes "temp/a.txt"; when StorageUtils cannot resolve an absolute
			// path, the relative one is kept.
			String txtFileName = path.substring(path.lastIndexOf("/") + 1).replace(".ndb", ".txt");
			String tempRelativePath = "temp/" + txtFileName;
			String tempAbsolutePath = StorageUtils.getAbsolutePath(tempRelativePath);
			if (tempAbsolutePath != null)
			{
				realPath = tempAbsolutePath;
			} else
			{
				realPath = tempRelativePath;
			}
		} else if (isType(".umd"))
		{
			// Drops the extension after the last dot, so "/sdcard/b.umd" becomes "temp/b.txt".
			String txtFileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".txt";
			String tempRelativePath = "temp/" + txtFileName;
			String tempAbsolutePath = StorageUtils.getAbsolutePath(tempRelativePath);
			if (tempAbsolutePath == null)
			{
				realPath = tempRelativePath;
			} else
			{
				realPath = tempAbsolutePath;
			}

		} else if (isType(".epub"))
		{
			try
			{

				// EPUB always takes the chapter from the intent extra (default 0); realPath points
				// at the chapter source under the parser's temp directory even before it exists.
				epubParser = EpubParser.getEpubParser(path);
				chapterIndex = getIntent().getIntExtra(ViewerActivity.KEY_CHAPTER_INDEX, 0);
				currentChapterIndex = chapterIndex;
				EpubChapter chapter = epubParser.getEpubChapter(chapterIndex);
				mChapterName = chapter.getText();
				String tempRelativePath = "temp/" + epubParser.getTemporaryRelativePath() + chapter.getSrc();
				realPath = StorageUtils.getAbsolutePathIgnoreExist(tempRelativePath);
			} catch (Exception e)
			{
				// Failure clears lastPath and returns without queuing initialize; errorHandler
				// then finishes the screen.
				lastPath = null;
				e.printStackTrace();
				errorHandler.sendEmptyMessage(ERROR_EPUB_PARSER);
				return;
			}
		}

		// path is still null only when the first branch found no data string either.
		if (path == null)
		{
			return;
		}
		// Neighbours must be known before initialize runs, since the reader's jump controls read
		// them.
		judgeNextAndPrev(true);

		if (handler != null)
		{
			// Queued rather than called, so initialize runs after recognition has fully returned.
			handler.sendEmptyMessage(MSG_INITIALIZE);
			messageLock = true;
		}
	}

	/**
	 * Keeps a single archive cache per activity; a retained one from onCreate is reused.
	 */
	private void createCompressFile()
	{
		if (myCompressFile == null)
		{
			myCompressFile = new MyCompressFile();
		}
	}

	/**
	 * Preload counterpart of recognizeFile: it sets realPath2 only when path was missing,
	 * recomputes neighbours and queues MSG_PRELOADINITIALIZE so that initialize(true) runs.
	 */
	protected void preLoadRecognizeFile()
	{
		if (path == null)
		{
			Intent intent = getIntent();
			path = intent.getDataString();
			realPath2 = path;
		} else
		{
			isType(R.array.fileEndingText);
		}

		if (path == null)
		{
			return;
		}
		judgeNextAndPrev(true);

		if (handler != null)
		{
			handler.sendEmptyMessage(MSG_PRELOADINITIALIZE);
			messageLock = true;
		}
	}

	/**
	 * response show loading -> initialize -> loading end
	 */
	private class ThisHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Central dispatcher on the main looper: recognition messages resolve the file,
			// initialize messages call the subclass, and everything else goes to handlerMessage.
			switch (msg.what)
			{
			case MSG_INITIALIZE:
			{
				try
				{
					// A normal load has failed if initialize throws or leaves realPath empty or
					// pointing at no file; both cases toast and finish.
					initialize(false);

					if ((TextUtils.isEmpty(realPath)) || !(new File(realPath).exists()))
					{
						hideWaiting();
						String filename = String.format(getString(R.string.parse_error), path);
						Toast.makeText(ViewerActivity.this, filename, Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					hideWaiting();
					// The missing-file toast formats path, while this exception toast formats
					// realPath.
					String filename = String.format(getString(R.string.parse_error), realPath);
					Toast.makeText(ViewerActivity.this, filename, Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
			case MSG_PRELOADINITIALIZE:
			{
				try
				{
					// A preload failure only hides the wait view; the current page stays open.
					initialize(true);
				} catch (Exception e)
				{
					hideWaiting();
				}
				break;
			}
			case MSG_RECOGNIZE:
				recognizeFile();
				break;
				
			case MSG_PRELOAD_RECOGNIZE:
				preLoadRecognizeFile();
				break;
				
			case MSG_WEBBOOK_PRELOAD:
				//使用异步线程执行
				new Thread(){
					@Override
					public void run() {
						// A new Thread has no Looper, so one is prepared (but not looped) before
						// loadWebChapter runs; the chapter it returns is not used here.
						if(Looper.myLooper() == null){
							Looper.prepare();
						}
						ROChapterDownloadUtil.loadWebChapter(ViewerActivity.this,webBookId, webBookSiteId, chapterIndex);
					}
				}.start();
				break;
			default:
				// Includes MSG_SHOW_WAIT and any subclass codes.
				handlerMessage(msg.what, msg.obj, msg.getData());
				break;
			}
		}
	}

	/**
	 * Chooses the CHM chapter to open: the intent extra, else the history entry's index, else 0,
	 * then moves forward to the first table entry with a non-null local URL.
	 */
	private int getChapterIndex()
	{
		// History is looked up by realPath, which still equals path at this point because the CHM
		// branch has not replaced it yet.
		int index = getIntent().getIntExtra(KEY_CHAPTER_INDEX, -1);
		if (index < 0)
		{
			HistoryData historyData = getHistory();
			if (historyData != null)
			{
				index = historyData.getChapterIndex();
			}
		}

		if (index < 0)
		{
			index = 0;
		}
		// E.g. a start index of 2 where entries 2 and 3 have no local URL and entry 4 has one
		// gives 4; if none is found, the start index is kept.
		for (int i = index; i < adapter.getCount(); i++)
		{// 需要寻找正确的路径的路径
			CHMIndex info = adapter.getCHMIndex(i);
			if (info.getLocal() != null)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Exact match against the dotted, lowercased extension, e.g. ".zip".
	 */
	public boolean isType(String ending)
	{
		return extension.equals(ending);
	}

	protected boolean isType(int id)
	{
		return isType(extension, id);
	}

	/**
	 * Plain endsWith, so it is case sensitive, unlike extension, which is lowercased.
	 */
	protected boolean isType(String path, String ending)
	{
		return path.endsWith(ending);
	}

	/**
	 * Tests the path against the endings listed in a string-array resource through Utils.
	 */
	protected boolean isType(String path, int id)
	{
		return Utils.checkEndsWithInStringArray(path, id);
	}

	/**
	 * True when the path matches any one of the given resource arrays.
	 */
	private boolean isType(String path, int[] ids)
	{

		for (int i = 0; i < ids.length; i++)
		{
			if (isType(path, ids[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Resets the history of a book to a fresh entry with no progress: the old rows are deleted
	 * (all of them, or those matching mChapterName when a chapter is given) and one is inserted
	 * with offset -1 and 0 percent.
	 */
	protected void addHistory(String bookName, String chapterName)
	{
		HistoryData history = new HistoryData();
		history.setBookName(bookName);
		// The delete uses the field mChapterName, while the new row stores the chapterName
		// argument.
		if (chapterName == null)
		{
			DataBaseManager.getHistoryDB().deleteHistory(bookName);
		} else
		{
			DataBaseManager.getHistoryDB().deleteHistory(bookName, mChapterName);
		}
		history.setMarkExcursion(-1L);
		history.setSummary("");
		history.setPercentum(0);
		history.setTime(System.currentTimeMillis());
		history.setSectOffset(0);
		history.setChapterName(chapterName);
		DataBaseManager.getHistoryDB().insertHistory(history);
	}

	/**
	 * Saves the reading position; synchronized because jump paths and subclasses may call it back
	 * to back. Image entries in archives and web books take short paths, and all other saves need
	 * non-null intent extras or nothing is written.
	 */
	protected synchronized void addHistory(String summary, long totalOffset, float percentum, int sectOffset)
	{
		// Archive entries that are images only update the compressed-file history with the chapter
		// index and 0.
		if ((isType(".zip") || isType(".rar")) && isType(mChapterName, R.array.fileEndingImage))
		{
			DataBaseManager.getHistoryDB().updateCompressFileHistory(compressFileAbsolutePath, mChapterName, chapterIndex, 0);
			return;
		}
		
		//小说wap站下载的书籍历史记录处理
		if(!TextUtils.isEmpty(webBookName)){
			// Web books keep their own history rows keyed by site and book id.
			addDbWebBookHis(summary, totalOffset, percentum, sectOffset);
			return;
		}
		
		
		try
		{
			if (getIntent() != null)
			{
				if (getIntent().getExtras() != null)
				{
					String intentFrom = getIntent().getExtras().getString("from");
					// 以下几种的删除
					if (isType(R.array.fileEndingText) || isType(R.array.fileEndingHTML) || isType(".ndb")
							|| isType(".epub") || isType(".umd") || isType(".zip") || isType(".rar") || isType(".chm"))
					{
						// Online text chapters with a known bookID also drop the site/book
						// breakpoint and the chapter record, so only one current entry is left.
						if (isType(R.array.fileEndingText)
								&& ((isFromZoneChapter() || (intentFrom != null && intentFrom
										.equals("chapteractivity"))) && bookID != null && !bookID.equals("")))
						{
							DataBaseManager.getHistoryDB().deleteHistory(path);

							// 删除以前的断点
							DataBaseManager.getHistoryDB().deleteHistory(siteFlag, siteID, bookID);
							// 删除NDL最新章节记录
							DataBaseManager.getHistoryDB().deleteChapterRecord(path);
						}
						// 如果是文件目录过来的只删除文件名为为key的记录
						else
						{
							DataBaseManager.getHistoryDB().deleteHistory(path);
						}
					}
					// txt以外的历史记录，需删除章节名为key的记录
					else
					{
						// Formats outside the list above delete only the row for this path and
						// chapter name.
						DataBaseManager.getHistoryDB().deleteHistory(path, mChapterName);
					}
					HistoryData history = new HistoryData();
					history.setBookName(path);
					history.setMarkExcursion(totalOffset);
					history.setSummary(summary);
					// The fraction becomes an int percentage, truncated, e.g. 0.375 gives 37.
					history.setPercentum((int) (percentum * 100));
					history.setTime(System.currentTimeMillis());
					history.setSectOffset(sectOffset);
					history.setChapterIndex(currentChapterIndex);
					history.setBookID(bookID);
					history.setSiteID(siteID);
					history.setSiteFlag(siteFlag);
					// 获取最初的URL
					String chapterURL = Utils.deleteParams(getIntent().getStringExtra("key_primeval_url"));
					// An empty bookID is filled from the bookid= parameter of the URL, or "" when
					// there is none.
					if (history.getBookID() == null || history.getBookID().equals(""))
					{
						history.setBookID(getBookId(chapterURL));
					}
					history.setChapterURL(chapterURL);
					// Type by URL: readonline or listenonline gives 0, readcomic gives 1, readbook
					// or listenbook gives 2, anything else or no URL gives -1; these contains
					// checks are case sensitive.
					int type = 0;
					if (chapterURL != null && !chapterURL.equals(""))
					{
						if (chapterURL.contains("ndaction:readonline") || chapterURL.contains("ndaction:listenonline"))
						{
							type = 0;
						} else if (chapterURL.contains("ndaction:readcomic"))
						{
							type = 1;
						} else if (chapterURL.contains("ndaction:readbook") || chapterURL.contains("ndaction:listenbook"))
						{
							type = 2;
						} else
						{
							type = -1;// 与本地文件统一
						}
					} else
					{
						type = -1;
					}
					history.setType(type);
					history.setNewUpdate(1);
					history.setOffset(actualOffset);

					// The chapter name depends on the format: the file name for text and HTML, a
					// lookup at totalOffset + sectOffset for UMD and NDB, and mChapterName
					// otherwise.
					if (isType(R.array.fileEndingText) || isType(R.array.fileEndingHTML))
					{
						history.setChapterName(path.substring(path.lastIndexOf('/') + 1));
					} else if (isType(".umd"))
					{
						String UMDChapterName = UMDContents.getChapterName(totalOffset + sectOffset);
						history.setChapterName(UMDChapterName);
					} else if (isType(".ndb"))
					{
						long pos = totalOffset + sectOffset;
						// The NDB data for this path is loaded on demand before its chapter
						// lookup.
						if (!NdbType1Activity.isEnable(path))
						{
							NdbType1Activity.initData(path);
						}
						String NdbChapterName = NdbType1Activity.getChapterName(pos);
						history.setChapterName(NdbChapterName);
					} else
					{
						history.setChapterName(mChapterName);
					}

					DataBaseManager.getHistoryDB().insertHistory(history);
					if (isFromZoneChapter() || (intentFrom != null && intentFrom.equals("chapteractivity")))
					{
						DataBaseManager.getHistoryDB().insertChapterRecord(history);
					}
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 小说wap站书籍历史记录
	 * @param summary
	 * @param totalOffset
	 * @param percentum
	 * @param sectOffset
	 */
	private void addDbWebBookHis(String summary, long totalOffset, float percentum, int sectOffset) {

		//每本书只保留一条历史记录
		DataBaseManager.getHistoryDB().deleteDbWebBookHistory(webBookSiteId, webBookId);
		
		// One row per web book: the old row is deleted first, then a row keyed by webBookId and
		// webBookSiteId is inserted with the current chapter name.
		HistoryData history = new HistoryData();
		history.setBookName(path);
		history.setMarkExcursion(totalOffset);
		history.setSummary(summary);
		history.setPercentum((int) (percentum * 100));
		history.setTime(System.currentTimeMillis());
		history.setSectOffset(sectOffset);
		history.setChapterIndex(currentChapterIndex);
		history.setBookID(webBookId);
		history.setSiteID(webBookSiteId);
		history.setSiteFlag(siteFlag);
		history.setNewUpdate(1);
		// The chapter URL is a fixed "db_web_book_" prefix plus the book name rather than a real
		// URL.
		history.setChapterURL("db_web_book_" + webBookName);
		history.setOffset(actualOffset);
		history.setChapterName(mChapterName);

		// After saving, the shelf entry's read time is updated by path or book id.
		DataBaseManager.getHistoryDB().insertWebBookHistory(history);
		
		//更新书架上的阅读时间
		DataBaseManager.getBookShelfItemDB().updateReadTimeByBookIdOrAbsolutePath(path, webBookId, true);
	}

	/**
	 * Saves history from the subclass's getPosition; a null position saves nothing, and all
	 * exceptions are swallowed.
	 */
	protected void addHistory()
	{
		try
		{
			Position p = getPosition();
			if (p != null)
			{
				addHistory(p.summary, p.location, p.percent, p.offset);
				String chapterURL = getIntent().getStringExtra("key_primeval_url");
				// When a source URL exists and the purchase prompt is not switched off, the hint
				// flag for that chapter URL and book id is set to 1, inserting a row when
				// getRoIsHint reports -1.
				if (chapterURL != null && !Utils.isPurchaseNoHint())
				{
					String countChapterURL = Utils.deleteParams(chapterURL);
					BookChapterDB db = DataBaseManager.getBookChapterDB();
					int isHint = db.getRoIsHint(countChapterURL, getBookId(countChapterURL));

					if (isHint == -1)
					{
						db.insertRoIsHint(countChapterURL, getBookId(countChapterURL), 1);
					} else
					{
						db.upDateRoIsHint(countChapterURL, getBookId(countChapterURL), 1);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses return the current reading position, or null to skip saving.
	 */
	protected abstract Position getPosition();

	/**
	 * Value holder passed from getPosition to addHistory; percent is multiplied by 100 there, so
	 * 0.5 is stored as 50.
	 */
	protected static class Position
	{
		public String summary;
		public long location;
		public float percent;
		public int offset;

		public Position(String summary, long location, float percent, int sectOffset)
		{
			super();
			this.summary = summary;
			this.location = location;
			this.percent = percent;
			this.offset = sectOffset;
		}
	}

	/**
	 * Keyed by realPath, so for formats whose realPath differs from path the lookup uses the
	 * resolved file.
	 */
	protected HistoryData getHistory()
	{
		HistoryDB historyDB = DataBaseManager.getHistoryDB();
		return historyDB.getHistory(realPath);
	}

	/**
	 * Builds a bookmark for the current position, rejects duplicates with a toast, and returns
	 * true only when the insert succeeds; only Resources.NotFoundException is caught.
	 */
	protected boolean addBookMark(String summary, long totalOffset, float percentum, int sectOffset)
	{
		boolean isSucess = false;
		BookMarkDB bookMarkDB = DataBaseManager.getBookMarkDB();
		BookMarkData bookMark = new BookMarkData();
		bookMark.setMarkExcursion(totalOffset);
		bookMark.setSummary(summary);
		bookMark.setPercentum((int) (percentum * 100));
		bookMark.setTime(System.currentTimeMillis());
		bookMark.setSectOffset(sectOffset);
		// Same URL-to-type mapping as addHistory: 0 read/listen online, 1 comic, 2 book, -1 local
		// or other.
		int type = 0;
		String chapterURL = getIntent().getStringExtra("key_primeval_url");
		if (chapterURL != null && !chapterURL.equals(""))
		{
			if (chapterURL.contains("ndaction:readonline") || chapterURL.contains("ndaction:listenonline"))
			{
				type = 0;
			} else if (chapterURL.contains("ndaction:readcomic"))
			{
				type = 1;
			} else if (chapterURL.contains("ndaction:readbook") || chapterURL.contains("ndaction:listenbook"))
			{
				type = 2;
			} else
			{
				type = -1;
			}
		} else
		{
			type = -1;
		}

		bookMark.setType(type);
		bookMark.setNewUpdate(1);
		bookMark.setOffset(actualOffset);
		// This local shadows the realPath field and always holds path, so bookmarks are keyed by
		// the opened file, never the extracted one.
		String realPath = path;
		if (isType(".chm"))
		{
			realPath = path;
			bookMark.setChapterIndex(currentChapterIndex);
			bookMark.setChapterName(mChapterName);
		}
		else if (isType(".epub"))
		{
			realPath = path;
			bookMark.setChapterIndex(currentChapterIndex);
			bookMark.setChapterName(mChapterName);
		}
		else if (isType(".txt"))
		{
			realPath = path;
			bookMark.setChapterIndex(currentChapterIndex);
			if (!TextUtils.isEmpty(webBookName))
			{
				bookMark.setChapterName(mChapterName);
			} else
				bookMark.setChapterName(path.substring(path.lastIndexOf('/') + 1));
		} else
		{
			bookMark.setChapterName(mChapterName);
		}
		// ZIP bookmarks take the chapter index in addition to the entry name set above.
		if (isType(".zip"))
			bookMark.setChapterIndex(currentChapterIndex);
		// Web books store a marker URL made of the book name and site id, so they can be told
		// apart from real chapter URLs.
		if (!TextUtils.isEmpty(webBookName))
		{
			bookMark.setBookName(path);
			bookMark.setBookID(webBookId);
			bookMark.setChapterURL("db_web_book_" + webBookName + "_" + webBookSiteId);
		} else
		{
			bookMark.setBookName(realPath);
			bookMark.setBookID(bookID);
			bookMark.setChapterURL(chapterURL);
			String countChapterURL = Utils.deleteParams(chapterURL);
			if (bookMark.getBookID() == null || bookMark.getBookID().equals(""))
			{
				bookMark.setBookID(getBookId(countChapterURL));
			}
		}
		try
 {
			// For web books the chapter URL is always that non-empty marker, so this branch is
			// taken exactly when webBookName is set, and duplicates are matched by book id and
			// chapter index.
			if (bookMark.getChapterURL() != null && !bookMark.getChapterURL().equals("")
					&& !TextUtils.isEmpty(webBookName))
			{
				if (bookMarkDB.isDuplicateBookMark(bookMark.getBookID(), bookMark.getChapterIndex(), summary,
						bookMark.getMarkExcursion(), bookMark.getSectOffset(), bookMark.getOffset()))
				{
					Toast.makeText(this, R.string.textBrowser_label_bookMarkExistAlready, Toast.LENGTH_LONG).show();
					return isSucess;
				}
			} else
			{
				// Other books match duplicates by the opened path, summary, chapter and all three
				// offsets.
				if (bookMarkDB.isDuplicateBookMark(realPath, summary, bookMark.getChapterIndex(),
						bookMark.getChapterName(), bookMark.getMarkExcursion(), bookMark.getSectOffset(),
						bookMark.getOffset()))
				{
					Toast.makeText(this, R.string.textBrowser_label_bookMarkExistAlready, Toast.LENGTH_LONG).show();
					return isSucess;
				}
			}

			// The toast text reports the insert result directly.
			if (bookMarkDB.insertBookMark(bookMark))
			{
				Toast.makeText(this, R.string.textBrowser_label_addSuccess, Toast.LENGTH_SHORT).show();
				isSucess = true;
			} else
			{
				Toast.makeText(this, R.string.textBrowser_label_addFail, Toast.LENGTH_LONG).show();
				isSucess = false;
			}
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}

		return isSucess;
	}

	/**
	 * 判断下/上一章，是否为预览
	 * 
	 * @param isPreload是否预加载接口
	 */
	private void judgeNextAndPrev(boolean isPreload)
	{
		try
		{
			// Online chapters: the downloader is set up once through refreshChapterInfo with
			// JUMP_FLAG_NOJUMP, and file and entry neighbours are cleared, since paging goes
			// through the downloader.
			if (isFromZoneChapter())
			{
				if (downloadUtil == null)
				{
					// For this book type, an existing handle object is reused only when it is
					// marked as such a read; otherwise a new one marked for next-chapter and for
					// that read is made.
					if (Utils.isCMBookByBookIDSiteID(bookID, siteID))
					{
						if (mCMHandleObj != null && mCMHandleObj.isCMRead())
						{
							// init download util and download
							refreshChapterInfo(0, false, false, isPreload, true, false, null, mCMHandleObj);
						} else
						{
							OnlineHanderObject oo = new OnlineHanderObject();
							oo.setJumpToNext();
							oo.setCMRead(true);
							refreshChapterInfo(0, false, false, isPreload, true, false, null, oo);
						}
					} else
					{
						// init download util and download

						refreshChapterInfo(0, false, false, isPreload, true, false, null, null);
					}
				}
				nextFile = null;
				prevFile = null;
				nextChapter = null;
				preChapter = null;

			} else if (isType(R.array.fileEndingText) || isType(R.array.fileEndingHTML))
			{
				// A "fileList" handed over by the previous instance is reused; otherwise the
				// parent folder is scanned for text and HTML files and sorted with the pinyin
				// comparator.
				flist = mBundle.getStringArrayList("fileList");
				if (flist == null)
				{
					File[] fileArray = new File(path).getParentFile().listFiles(new FileFilter()
					{
						@Override
						public boolean accept(File file)
						{
							if (file.isFile())
							{
								String path = file.getName().toLowerCase();
								return (isType(path, new int[] { R.array.fileEndingText, R.array.fileEndingHTML }));
							}
							return false;
						}
					});
					if ((fileArray == null) || (fileArray.length == 0))
					{
						nextFile = null;
						prevFile = null;
					}
					ComparatorFileByPinyin comparator = new ComparatorFileByPinyin();
					if (fileArray != null)
						Arrays.sort(fileArray, comparator);
					if (flist == null)
					{
						flist = new ArrayList<String>();
					}
					if (fileArray != null)
						for (int i = 0; i < fileArray.length; i++)
						{
							flist.add(fileArray[i].getAbsolutePath());
						}
				}
				// With fewer than two files there are no neighbours; web books leave nextFile and
				// prevFile as they are, because jumpNext and jumpPrev take them from the database.
				if (flist.size() <= 1)
				{
					nextFile = null;
					prevFile = null;
				} else if (!TextUtils.isEmpty(webBookName))
				{

				} else
				{
					// E.g. the list [a, b, c] with path b gives prev a and next c; a path not in
					// the list leaves both unchanged.
					for (int i = 0; i < flist.size(); i++)
					{
						if (flist.get(i).equals(path))
						{
							if (i == flist.size() - 1)
							{
								nextFile = null;
							} else
							{
								nextFile = new File(flist.get(i + 1));
							}
							if (i == 0)
							{
								prevFile = null;
							} else
							{
								prevFile = new File(flist.get(i - 1));
							}
						}
					}
				}
				nextChapter = null;
				preChapter = null;

			} else if (isType(".zip"))
			{
				// For ZIP the neighbours are entry names in nextChapter and preChapter, taken from
				// text entries sorted by pinyin; an IOException leaves an empty list and no
				// neighbours.
				flist = mBundle.getStringArrayList("fileList");
				if (flist == null)
				{
					ArrayList<ZipEntry> textEntries = null;
					createCompressFile();
					ZIPCompressFile zipCompressFile = (ZIPCompressFile)myCompressFile.getCompressFile(path);

					try
					{
						textEntries = zipCompressFile.zipFile(new ZipFilter()
						{
							@Override
							public boolean accept(ZipEntry zip)
							{
								String path = zip.getName();
								if (isType(path, R.array.fileEndingText))
								{
									return true;
								} else
									return false;
							}
						});

					} catch (IOException e)
					{
						e.printStackTrace();
					}

					flist = new ArrayList<String>();
					ComparatorFileByPinyin comparator = new ComparatorFileByPinyin();
					if (textEntries != null)
					{
						Collections.sort(textEntries, comparator);
						for (int i = 0; i < textEntries.size(); i++)
						{
							String name = textEntries.get(i).getName();
							flist.add(name);
						}
					}
				}

				// The current entry is matched by mChapterName, so it has to hold the full entry
				// name as listed.
				for (int i = 0; i < flist.size(); i++)
				{
					if (mChapterName.equals(flist.get(i)))
					{
						if (i == flist.size() - 1)
						{
							nextChapter = null;
						} else
						{
							nextChapter = flist.get(i + 1);
						}
						if (i == 0)
						{
							preChapter = null;
						} else
						{
							preChapter = flist.get(i - 1);
						}
					}
				}
				prevFile = null;
				nextFile = null;
			} else if (isType(".rar"))
			{

			} else if (isType(".epub"))
			{
				// The range check only ensures an earlier chapter exists; the parser chooses the
				// actual previous index, and the file path is built even if it has not been
				// extracted yet.
				if ((chapterIndex - 1 >= 0) && (chapterIndex - 1 < epubParser.getChapterCount()))
				{
					int preIndex = epubParser.getEpubPreChapter(chapterIndex);
					EpubChapter preChapter = epubParser.getEpubChapter(preIndex);
					if (preChapter != null)
					{
						this.preChapter = preChapter.getSrc();
						preChapterName = preChapter.getText();
						String tempRelativePath = "temp/" + epubParser.getTemporaryRelativePath() + preChapter.getSrc();

						prevFile = new File(StorageUtils.getAbsolutePathIgnoreExist(tempRelativePath));
					} else
					{
						prevFile = null;
					}
				}
				// nextFile is reset only when the parser returns no chapter; outside the range it
				// keeps its old value.
				if ((chapterIndex + 1 >= 0) && (chapterIndex + 1 < epubParser.getChapterCount()))
				{
					int nextIndex = epubParser.getEpubNextChapter(chapterIndex);
					EpubChapter nextChapter = epubParser.getEpubChapter(nextIndex);
					if (nextChapter != null)
					{
						this.nextChapter = nextChapter.getSrc();
						nextChapterName = nextChapter.getText();
						String tempRelativePath = "temp/" + epubParser.getTemporaryRelativePath() + nextChapter.getSrc();
						nextFile = new File(StorageUtils.getAbsolutePathIgnoreExist(tempRelativePath));
					} else
					{
						nextFile = null;
					}
				}
			} else if (isType(".chm"))
			{
				// Both neighbours start as null and stay so when there is no adapter or no usable
				// entry.
				prevFile = null;
				nextFile = null;
				if (adapter != null)
				{
					int count = adapter.getCount();

					// Searches backwards for the nearest entry with a local URL that extracts,
					// e.g. from chapter 5 with entry 4 empty and entry 3 valid it picks 3; entries
					// that fail to extract are skipped.
					for (int i = chapterIndex - 1; i >= 0 && i < count; i--)
					{
						CHMIndex info = adapter.getCHMIndex(i);
						if (info == null)
						{
							continue;
						}

						String url = info.getLocal();
						if (!TextUtils.isEmpty(url))
						{
							try
							{
								url = url.replace('\\', '/');
								url = chmParser.extractFile(url);
								prevFile = new File(url);
								prevChapterIndex = i;
								break;
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}

					// The forward search works the same way and records nextChapterIndex for
					// openChm.
					for (int i = chapterIndex + 1; i > 0 && i < count; i++)
					{
						CHMIndex info = adapter.getCHMIndex(i);
						if (info == null)
						{
							continue;
						}

						String url = info.getLocal();
						if (!TextUtils.isEmpty(url))
						{
							try
							{
								url = url.replace('\\', '/');
								url = chmParser.extractFile(url);
								nextFile = new File(url);
								nextChapterIndex = i;
								break;
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Non-web books always report true and let jumpNext decide; web books need both nextFile and
	 * nextChapter.
	 */
	protected boolean canJumpNext()
	{

		if(TextUtils.isEmpty(webBookName))
		{
			return true;
		}else{
			if(nextFile != null && nextChapter != null)
				return true;
			else
				return false;
		}
	}

	protected boolean jumpNext(boolean isAutoScroll, int playbookFlag)
	{
		// Web books first pick the next chapter file from the database, then history is saved,
		// then .txt books try an in-file chapter jump, and only after that is another file or
		// chapter opened.
		File tempFile = null;
		
		//小说wap站下载的书籍名称不为空的时候，需要获取下一章
		if(!TextUtils.isEmpty(webBookName)){
			
			// Skipped when chapterIndex is 0; otherwise the next chapter is row 1 when
			// chapterIndex is 1 and row 2 for later chapters.
			if(chapterIndex > 0 ){
				List<DbWebChapter> getwebcs = null;
				// Asks for three web chapters starting at chapterIndex - 1. Too few rows to hold
				// the next chapter is treated as the end of the book.
				getwebcs = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex - 1, 3);
				if(getwebcs == null || getwebcs.size() < (chapterIndex == 1 ? 2 : 3))
				{
					onBookEnd();
					return false;
				}
				
				if(chapterIndex == 1)
					tempFile = new File(getwebcs.get(1).filePath);
				else
					tempFile = new File(getwebcs.get(2).filePath);
				
				// The chosen file must exist as a regular file; otherwise the toast is shown and
				// false is returned before any history is saved.
				if(tempFile == null || !tempFile.isFile()){
					nextFile = null;
					Toast.makeText(this, R.string.webbook_load_chapter_pre_tip, Toast.LENGTH_SHORT).show();
					return false;
				}else
					nextFile = tempFile;
			}
				
		}
		
		// Saving here means the next instance's history lookups see the position being left.
		addHistory();

		// Split .txt books jump inside the same file: the chapter offsets come from BookChapterDB
		// and the read position from column 2 of the history row (-1 when there is none).
		if (isType(".txt"))
		{
			ArrayList<BookMarkData> list = new ArrayList<BookMarkData>();
			Cursor chapterCursor = null;
			try
			{
				BookChapterDB db = DataBaseManager.getBookChapterDB();
				chapterCursor = db.selectChapter(path);
				if (chapterCursor != null && chapterCursor.getCount() > 0)
				{
					chapterCursor.moveToFirst();
					while (chapterCursor.isAfterLast() == false)
					{
						BookMarkData mark = new BookMarkData();
						mark.setBookName(chapterCursor.getString(0));
						mark.setChapterName(chapterCursor.getString(4));
						mark.setSummary(chapterCursor.getString(1));
						mark.setMarkExcursion(chapterCursor.getLong(2));
						mark.setPercentum(chapterCursor.getInt(5));
						list.add(mark);
						chapterCursor.moveToNext();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (chapterCursor != null)
				{
					chapterCursor.close();
				}
			}

			if (list.size() > 0)
			{
				long readPos = -1;
				Cursor historyCursor = null;
				try
				{
					historyCursor = DataBaseManager.getHistoryDB().selectOneHistory(path);
					if (historyCursor != null && historyCursor.getCount() > 0)
					{
						historyCursor.moveToFirst();
						readPos = historyCursor.getLong(2);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					if (historyCursor != null)
					{
						historyCursor.close();
					}
				}

				// Picks the first chapter starting after readPos, e.g. offsets [0, 1200, 5000]
				// with readPos 1300 gives 5000.
				long targetPos = 0;
				for (int j = 0, size = list.size(); j < size; j++)
				{
					BookMarkData mark = list.get(j);
					if (mark.getMarkExcursion() > readPos)
					{
						targetPos = mark.getMarkExcursion();
						break;
					}
				}

				// A target of 0 (e.g. readPos -1 and a first offset of 0) is not used, so control
				// falls through to file navigation.
				if (targetPos > 0)
				{
					onTxtJumpChapter(targetPos);
					return true;
				}
			}
		}
		//小说wap站下载的书籍,使用历史记录表上的起始章节索引来做章节的跳转
		if(TextUtils.isEmpty(webBookName)){
			// Local books end only when there is neither a next file nor a next entry; web books
			// return false quietly when the next file is missing.
			if (nextFile == null || !(nextFile.isFile()))
			{

				if (nextChapter == null)
				{
					Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
					onBookEnd();
					return false;
				}
			}
		}else{
			if (nextFile == null || !(nextFile.isFile()))
				return false;
		}
		
		
		// The target file's shelf flag is cleared before it is opened.
		if (nextFile != null)
			BookShelfItemHelper.clearBookShelfItemFlag(nextFile.getAbsolutePath());
		// ZIP opens the next entry as text or HTML and finishes this screen in both cases.
		if (isType(".zip"))
		{
			if (nextChapter == null)
			{
				return false;
			}
			if (isType(nextChapter, R.array.fileEndingText))
			{
				openText(path, nextChapter, isAutoScroll, 0,playbookFlag);
			} else if (isType(nextChapter, R.array.fileEndingHTML))
			{
				openHTML(path, nextChapter, isAutoScroll, 0,playbookFlag);
			}
			finish();
		} else if (isType(".epub"))
		{
			// The parser is recreated when missing; openEpub finishes this screen.
			if (epubParser == null)
				epubParser = EpubParser.getEpubParser(path);
			int epubNextChapter = epubParser.getEpubNextChapter(chapterIndex);
			openEpub(epubNextChapter, isAutoScroll, JUMP_FLAG_JUMPNEXT, playbookFlag);
		} else if (isType(".chm"))
		{
			// Uses the index that the CHM neighbour search recorded.
			openChm(nextChapterIndex, isAutoScroll, JUMP_FLAG_JUMPNEXT, playbookFlag);
		} else
		{
			if (nextFile == null)
			{
				//小说wap站下载的书籍，不提示到最后一章
				if(TextUtils.isEmpty(webBookName)){
					Toast.makeText(this, R.string.textBrowser_label_isEnd, Toast.LENGTH_SHORT).show();
					onBookEnd();
				}else{
					Log.e("jumpNext", "nextFile null: " + chapterIndex);
				}
				return false;
			}
			// Text targets first stop the chapter-split hook, then open and finish this screen.
			if (isType(nextFile.getAbsolutePath(), R.array.fileEndingText))
			{
				onStopChapterSplitService();
				openText(nextFile.getAbsolutePath(), null, isAutoScroll, 0,playbookFlag);
				finish();
				
			} else if (isType(nextFile.getAbsolutePath(), R.array.fileEndingHTML))
			{
				openHTML(nextFile.getAbsolutePath(), null, isAutoScroll, 0,playbookFlag);
				finish();
			}
		}
		return true;
	}

	protected void onStopChapterSplitService()
	{

	}

	/**
	 * By operator precedence the first test is (no source URL and .txt) or an HTML path, so local
	 * .txt files and HTML always give false.
	 */
	protected boolean isNeedShowJump()
	{
		String chapterURL = getIntent().getStringExtra("key_primeval_url");
		if (TextUtils.isEmpty(chapterURL) && isType(".txt") || isType(path, R.array.fileEndingHTML))
		{
			return false;
		}
		// Otherwise true only when the page-turning mode is not 1, the format is none of the
		// archive or book types, and there is no source URL.
		return (settingContent.getPageturningMode() != 1) && !isType(".chm")
				&& !isType(".zip") && !isType(".epub") && !isType(".rar") && !isType(".umd") && !isType(".ndb")
				&& TextUtils.isEmpty(chapterURL);
	}

	protected boolean jumpable()
	{
		return false;
	}

	/**
	 * True when either a neighbour file or a neighbour entry or chapter source is known.
	 */
	protected boolean canJumpPrev()
	{
		if (prevFile != null || preChapter != null)
		{
			return true;
		} else
			return false;
	}

	protected boolean jumpPrev(int jumpType)
	{
		// Web books without a neighbour, past chapter 1, load the previous chapter from the
		// database.
		if(prevFile == null && preChapter == null && !TextUtils.isEmpty(webBookName) && chapterIndex > 1){
			List<DbWebChapter> getwebcs = null;
			getwebcs = DataBaseManager.getHistoryDB().getWebBookChaptersByNum(webBookId, webBookSiteId, chapterIndex - 1, 3);
			// The first row is used only when its serial number equals chapterIndex - 1; a missing
			// file then gives a toast and false.
			if(getwebcs != null && getwebcs.size() > 0 && getwebcs.get(0).webChp.getSeri_number() == chapterIndex - 1)
			{
				prevFile = new File(getwebcs.get(0).filePath);
				if(prevFile == null || !prevFile.isFile()){
					prevFile = null;
					Toast.makeText(this, R.string.webbook_load_chapter_pre_tip, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		
		// History is saved before moving, as in jumpNext.
		addHistory();
		// Split .txt books go back to the start of the previous chapter inside the same file,
		// using the same chapter and history queries as jumpNext.
		if (isType(".txt"))
		{ // 兼容书签的
			ArrayList<BookMarkData> list = new ArrayList<BookMarkData>();
			Cursor chapterCursor = null;
			try
			{
				BookChapterDB db = DataBaseManager.getBookChapterDB();
				chapterCursor = db.selectChapter(path);
				if (chapterCursor != null && chapterCursor.getCount() > 0)
				{
					chapterCursor.moveToFirst();
					while (chapterCursor.isAfterLast() == false)
					{
						BookMarkData mark = new BookMarkData();
						mark.setBookName(chapterCursor.getString(0));
						mark.setChapterName(chapterCursor.getString(4));
						mark.setSummary(chapterCursor.getString(1));
						mark.setMarkExcursion(chapterCursor.getLong(2));
						mark.setPercentum(chapterCursor.getInt(5));
						list.add(mark);
						chapterCursor.moveToNext();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (chapterCursor != null)
				{
					chapterCursor.close();
				}
			}
			if (list.size() > 0)
			{
				long readPos = -1;
				Cursor historyCursor = null;
				try
				{
					historyCursor = DataBaseManager.getHistoryDB().selectOneHistory(path);
					if (historyCursor != null && historyCursor.getCount() > 0)
					{
						historyCursor.moveToFirst();
						readPos = historyCursor.getLong(2);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					if (historyCursor != null)
					{
						historyCursor.close();
					}
				}
				int size = list.size();
				long targetPos = -1;
				// 读到最后一章时跳转的位置
				long tailPos = -1;
				int j = 0;
				// With offsets [0, 1000, 3000, 6000] and readPos 3500, the first offset above
				// readPos at j=3 gives list[1]=1000; readPos 7000 never breaks and takes tailPos
				// list[2]=3000.
				for (; j < size; j++)
				{
					if (list.get(j).getMarkExcursion() > readPos && j > 1)
					{
						targetPos = list.get(j - 2).getMarkExcursion();
						break;
					} else if (readPos > list.get(0).getMarkExcursion())
					{
						if (readPos >= list.get(size - 1).getMarkExcursion() && size > 1)
						{
							tailPos = list.get(size - 2).getMarkExcursion();
						}
					} else
					{
						break;
					}
				}
				// Only a full pass uses tailPos; a readPos at or before the first offset breaks at
				// j=0 with target -1, and control falls through to file navigation.
				if (j == size)
				{
					targetPos = tailPos;
				}
				if (targetPos >= 0)
				{
					onTxtJumpChapter(targetPos);

					return true;
				}
			}
		}

		// No neighbour of any kind means the start of the book.
		if (prevFile == null && preChapter == null)
		{
			Toast.makeText(this, R.string.textBrowser_label_isHead, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (prevFile != null)
			BookShelfItemHelper.clearBookShelfItemFlag(prevFile.getAbsolutePath());

		if (isType(".zip"))
		{
			if (preChapter == null)
			{
				return false;
			}
			if (isType(preChapter, R.array.fileEndingText))
			{
				openText(path, preChapter, false, 0,0);
			} else if (isType(preChapter, R.array.fileEndingHTML))
			{
				openHTML(path, preChapter, false, 0,0);
			}
			finish();
		} else if (isType(".epub"))
		{
			if (epubParser == null)
				epubParser = EpubParser.getEpubParser(path);
			int epubPreChapter = epubParser.getEpubPreChapter(chapterIndex);
			openEpub(epubPreChapter, false, jumpType,0);
		} else if (isType(".chm"))
		{
			openChm(prevChapterIndex, false, jumpType, 0);
		} else
		{
			// The jumpType argument is only used for EPUB and CHM; text and HTML targets open
			// without finishing this screen here.
			if (isType(prevFile.getAbsolutePath(), R.array.fileEndingText))
			{
				onStopChapterSplitService();
				// Local text shows a toast and opens normally; web books pass JUMP_FLAG_JUMPPRE to
				// the next instance.
				if(TextUtils.isEmpty(webBookName)){
					Toast.makeText(getApplicationContext(), getString(R.string.file_head_to_pre), Toast.LENGTH_SHORT).show();
					openText(prevFile.getAbsolutePath(), null, false, 0,0);
				}else{
					openText(prevFile.getAbsolutePath(), null, false, JUMP_FLAG_JUMPPRE,0);
				}
				
			} else if (isType(prevFile.getAbsolutePath(), R.array.fileEndingHTML))
			{
				openHTML(prevFile.getAbsolutePath(), null, false, 0,0);
			} else
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @param path
	 * @param preChapter
	 * @param isAutoScroll
	 * @param jumpType
	 *            -1:表示默认从章节尾部，0表示正常，-2表示从头部
	 */
	protected void openText(String path, String preChapter, boolean isAutoScroll, int jumpType, int playbookFlag)
	{

		// Local files get their saved offsets through getBundle; web books rebuild their extras
		// from the chapter row that matches the target file.
		Intent intent = new Intent(this, TextViewerActivity.class);
		if(TextUtils.isEmpty(webBookName)){
			intent.putExtras(getBundle(path, preChapter));
			intent.putExtra(KEY_AUTO_SCROLL, isAutoScroll);
			intent.putExtra(KEY_AUTO_PLAYBOOK, playbookFlag);
			intent.putExtra(KEY_JUMP_STATE, jumpType);
			startActivity(intent);			
		}else{
			//下载的小说wap站书籍，根据文件路径查询章节，跳转的时候需要设置对应的章节
			DbWebChapter preChapterList = null;
			//查询章节信息
			preChapterList = DataBaseManager.getHistoryDB().getWebBookChapterInfoByPath(path);
			// A file with no chapter row starts nothing.
			if(preChapterList == null) //章节为空
				return;
			Bundle bundle = new Bundle();
			
			bundle.putString(KEY_CHAPTER_NAME, preChapterList.webChp.getName());
			bundle.putString(KEY_ABSOLUTE_PATH, preChapterList.filePath);
			bundle.putInt(KEY_WEB_CHAPTER_INDEX, preChapterList.webChp.getSeri_number());
			bundle.putString(KEY_WEB_BOOK_NAME, webBookName);
			bundle.putString(KEY_WEB_BOOK_ID, preChapterList.bookId);
			bundle.putString(KEY_WEB_BOOK_SITEID, preChapterList.siteId);

			intent.putExtra(ViewerActivity.KEY_AUTO_SCROLL, isAutoScroll);
			intent.putExtra(ViewerActivity.KEY_AUTO_PLAYBOOK, playbookFlag);
			intent.putExtra(ViewerActivity.KEY_JUMP_STATE, jumpType);
			intent.putExtras(bundle);
			startActivity(intent);
			
		}
	}

	protected void openChm(int chapterIndex, boolean isAutoScroll, int jumpType, int playbookFlag)
	{
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		// CHM jumps always mark their source as "filebrowser" and start at offset 0 of the chosen
		// chapter.
		bundle.putString("from", "filebrowser");
		bundle.putString(KEY_ABSOLUTE_PATH, path);
		bundle.putInt(KEY_OFFSET, 0);
		bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
		bundle.putBoolean(KEY_AUTO_SCROLL, isAutoScroll);
		bundle.putInt(KEY_AUTO_PLAYBOOK, playbookFlag);
		bundle.putInt(KEY_JUMP_STATE, jumpType);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	protected void openEpub(int chapterIndex, boolean isAutoScroll, int jumpType, int playbookFlag)
	{
		// EPUB keeps the original "from" value and, like openChm, finishes this screen.
		Intent intent = new Intent(this, TextViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString(KEY_ABSOLUTE_PATH, path);
		bundle.putInt(KEY_OFFSET, 0);
		bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
		bundle.putBoolean(KEY_AUTO_SCROLL, isAutoScroll);
		bundle.putInt(KEY_AUTO_PLAYBOOK, playbookFlag);
		bundle.putInt(KEY_JUMP_STATE, jumpType);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	protected void openHTML(String path, String preChapter, boolean isAutoScroll, int jumpType, int playbookFlag)
	{
		// Same extras as local text, but this screen is not finished here.
		Intent intent = new Intent(this, TextViewerActivity.class);
		intent.putExtras(getBundle(path, preChapter));
		intent.putExtra(KEY_AUTO_SCROLL, isAutoScroll);
		intent.putExtra(KEY_AUTO_PLAYBOOK, playbookFlag);
		intent.putExtra(KEY_JUMP_STATE, jumpType);
		startActivity(intent);
	}

	/**
	 * Builds extras for another file or entry: the sibling list (so the next judgeNextAndPrev does
	 * not rescan the folder), EPUB titles, and the saved offsets.
	 */
	protected Bundle getBundle(String path, String chapter)
	{
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ABSOLUTE_PATH, path);
		if (flist != null)
		{
			bundle.putStringArrayList("fileList", flist);
		}
		if (isType(".epub"))
		{
			if (cTilteList != null)
				bundle.putStringArrayList("cTitleList", cTilteList);
		}

		Cursor cursor = null;
		// With an entry name the history is looked up by path and chapter, otherwise by path
		// alone; the cursor is always closed.
		if (chapter != null)
		{
			bundle.putString(KEY_CHAPTER_NAME, chapter);
			cursor = DataBaseManager.getHistoryDB().selectOneHistory(path, chapter);
		} else
		{
			cursor = DataBaseManager.getHistoryDB().selectOneHistory(path);
		}
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				bundle.putLong(KEY_TOTAL_OFFSET, cursor.getLong(2));
				bundle.putInt(KEY_OFFSET, cursor.getInt(3));
			}
			cursor.close();
		}
		return bundle;
	}

	protected void showSetting(boolean isFontOnly)
	{
		// Both screens receive path and realPath and return under JUMP_TO_SETTING.
		if (isFontOnly)
		{
			Intent intent = new Intent(this, TypefaceActivity.class);
			intent.putExtra(KEY_ABSOLUTE_PATH, path);
			intent.putExtra(KEY_REAL_PATH, realPath);
			startActivityForResult(intent, JUMP_TO_SETTING);
		} else
		{
			Intent intent = new Intent(this, SettingAll.class);
			intent.putExtra(KEY_ABSOLUTE_PATH, path);
			intent.putExtra(KEY_REAL_PATH, realPath);
			startActivityForResult(intent, JUMP_TO_SETTING);
		}
	}

	protected void openCompressFile(boolean isAutoScroll, int jumpType, int playbookFlag)
	{
		// Needs both the archive path and tempFilePath; otherwise it only hides the wait view.
		if (compressFileAbsolutePath == null)
		{
			return;
		}
		if (tempFilePath != null)
		{
			// ZIP entries are named by their last path segment, other archives by the whole temp
			// path.
			if (compressFileAbsolutePath.endsWith(".zip"))
			{
				mChapterName = tempFilePath.substring(tempFilePath.lastIndexOf("/") + 1);
			}
			else
			{
				mChapterName = tempFilePath;
			}
			if (isType(tempFilePath, R.array.fileEndingText))
			{
				Intent intent = new Intent(ViewerActivity.this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean(KEY_AUTO_SCROLL, isAutoScroll);
				bundle.putInt(KEY_AUTO_PLAYBOOK, playbookFlag);
				bundle.putInt(KEY_JUMP_STATE, jumpType);
				bundle.putString(KEY_ABSOLUTE_PATH, compressFileAbsolutePath);
				bundle.putString(KEY_CHAPTER_NAME, mChapterName);

				// Saved offsets are restored only when the reader is neither auto-scrolling nor
				// auto-playing.
				if (playbookFlag == 0 && !isAutoScroll)
				{
					if (mChapterName != null)
					{
						Cursor cursor = DataBaseManager.getHistoryDB().selectOneHistory(compressFileAbsolutePath,
								mChapterName);
						if (cursor != null && cursor.getCount() > 0)
						{
							// sql语句的查询结果，游标在遍历前需要调到开始
							cursor.moveToFirst();
							bundle.putLong(KEY_TOTAL_OFFSET, cursor.getLong(2));
							bundle.putInt(KEY_OFFSET, cursor.getInt(3));
							cursor.close();
						} else if (cursor != null)
							cursor.close();
					}
				}

				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);

			} else if (isType(tempFilePath, R.array.fileEndingHTML))
			{
				Intent intent = new Intent(ViewerActivity.this, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putBoolean(KEY_AUTO_SCROLL, isAutoScroll);
				bundle.putInt(KEY_AUTO_PLAYBOOK, playbookFlag);
				bundle.putInt(KEY_JUMP_STATE, jumpType);
				bundle.putString(KEY_ABSOLUTE_PATH, compressFileAbsolutePath);
				bundle.putString(KEY_CHAPTER_NAME, mChapterName);
				// HTML entries get a zeroed history row inserted before launch; failures are only
				// logged.
				if (mChapterName != null)
				{
					try
					{
						DataBaseManager.getHistoryDB().insertHistory(compressFileAbsolutePath, "", 0L, 0, 0L, 0, 0,
								mChapterName);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				bundle.putStringArrayList("filePathList", compressFilePathList);
				bundle.putInt("filePosition", currentPosition);
				bundle.putString("compressFileAbsolutePath", compressFileAbsolutePath);
				bundle.putStringArrayList("fileList", flist);
				bundle.putInt(KEY_CHAPTER_INDEX, chapterIndex);
				bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);

			} else
			{
				isType(tempFilePath, R.array.fileEndingImage);
			}
		}
		// Runs on every path through the method, launch or not.
		hideWaiting();
	}

	/**
	 * Returns the intent chosen in onCreate or onNewStart, so retained and new intents take effect
	 * for every lookup in this class.
	 */
	@Override
	public Intent getIntent()
	{
		if (mIntent != null)
		{
			return mIntent;
		}
		return super.getIntent();
	}

	/**
	 * Reuses this instance for a new intent: it reloads path and archive fields (not web-book
	 * fields or chapterIndex) and queues the same wait and recognize messages; handler must
	 * already exist from onCreate.
	 */
	public void onNewStart(Bundle savedInstanceState, Intent intent)
	{
		mIntent = intent;

		// A bundle without KEY_ABSOLUTE_PATH sets path to null, so the data URI is tried next.
		mBundle = getIntent().getExtras();
		if (mBundle != null)
		{
			path = mBundle.getString(KEY_ABSOLUTE_PATH);
			realPath = path;
			mChapterName = mBundle.getString(KEY_CHAPTER_NAME);
			isPurchaseHint = mBundle.getBoolean(KEY_PURCHASE_HINT);
			compressFilePathList = mBundle.getStringArrayList("filePathList");
			currentPosition = mBundle.getInt("filePosition");
			compressFileAbsolutePath = mBundle.getString("compressFileAbsolutePath");
			compressEntryIdList = mBundle.getStringArrayList("compressEntryIdList");
			chapterURL = mBundle.getString("key_primeval_url");
			from = mBundle.getString("from");
			actualOffset = mBundle.getInt(KEY_ACTUAL_OFFSET);

		}
		if (path == null)
		{

			if (getIntent().getData() != null)
			{
				path = getIntent().getData().getPath();
				realPath = path;
			}
		}
		// The extension is recomputed only for a non-empty path; otherwise the previous one stays.
		if (!TextUtils.isEmpty(path))
		{
			int index = path.lastIndexOf('.');
			extension = (index >= 0) ? path.toLowerCase().substring(index) : extension;
		}

		// recognizeFile runs again on the new path from the message loop.
		handler.sendMessageDelayed(Message.obtain(handler, MSG_SHOW_WAIT, Integer.valueOf(0)), 700);
		handler.sendEmptyMessage(MSG_RECOGNIZE);
	}

	/**
	 * Hook called by jumpNext when no next chapter or file exists.
	 */
	protected void onBookEnd()
	{
	}

	/**
	 * Hook called with the target offset for in-file .txt chapter jumps.
	 */
	protected void onTxtJumpChapter(long loacation)
	{
	}

	protected void showEnd()
	{
	}

	/**
	 * True when the source URL contains readonline or listenonline, ignoring case.
	 */
	protected boolean isFromZoneChapter()
	{
		String chapterURL = null;
		if (getIntent().getStringExtra("key_primeval_url") != null)
		{
			chapterURL = getIntent().getStringExtra("key_primeval_url");
		}

		if (chapterURL != null && (chapterURL.toLowerCase().contains("ndaction:readonline") || chapterURL.toLowerCase().contains("ndaction:listenonline"))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the first &-separated parameter starting with "bookid=" (any case),
	 * e.g. "a=1&BookId=42&b=2" gives "42"; no match or an empty URL gives "".
	 */
	protected String getBookId(String url)
	{
		if (url == null || url.equals(""))
		{
			return "";
		}
		// When the URL parses as an NdAction, its inner URL is searched instead.
		NdAction.Entity entity = NdAction.Entity.parse(url);
		if (entity != null)
		{
			url = entity.getUrl();
		}
		String[] params = url.split("&");
		String bookId = "";
		for (int i = 0; i < params.length; i++)
		{
			if (params[i].toLowerCase().startsWith("bookid="))
			{
				bookId = params[i].substring("bookid=".length());
				return bookId;
			}
		}
		return bookId;
	}

	/**
	 * 跳转章节需要刷新：downloadUtil初始化
	 */
	protected NovelChargeInfo refreshChapterInfo(int jumpType, boolean isCodeBoolean, boolean isBuy, boolean isPreload,
			boolean isShowWait, boolean isChargeBuy, Handler mHandler, OnlineHanderObject mHandleObj)
	{
		// Returns null and loads nothing unless the book counts as online; title refresh happens
		// on every online call.
		NovelChargeInfo novelChargeInfo = null;
		if (onLineTitleList == null)
		{
			onLineTitleList = new ArrayList<String>();
		}
		String chapterURL = getIntent().getStringExtra("key_primeval_url");
		boolean isOnline =false;
				
		// The second clause already covers the isFromZoneChapter test, so in practice the book
		// counts as online when its source URL contains readonline or listenonline in any case.
		if (isFromZoneChapter() && siteFlag == 1||chapterURL!=null&&(
				chapterURL.toLowerCase().contains("ndaction:readonline")
					|| chapterURL.toLowerCase().contains("ndaction:listenonline")
				) ){
			isOnline = true;			
		}	
		if (isOnline)
		{
			setRODownloadUtil();
			boolean isNeedDownLoadIndex = false;
			// Only the NOJUMP case passes isPreload and mHandler; any other jumpType loads nothing
			// but still refreshes the titles.
			switch (jumpType)
			{
			case JUMP_FLAG_JUMPPRE:
			case JUMP_FLAG_JUMPPRE_HEAD:
				// 对于请求上一章
				novelChargeInfo = downloadUtil.loadChapter(this, chapterIndex - 1, isNeedDownLoadIndex, siteFlag,
						isCodeBoolean, from, isBuy, false, isShowWait, isChargeBuy, this.mDrawablePullover, null,
						mHandleObj);

				break;
			case JUMP_FLAG_JUMPNEXT:
				// 对于请求下一章
				novelChargeInfo = downloadUtil.loadChapter(this, chapterIndex + 1, isNeedDownLoadIndex, siteFlag,
						isCodeBoolean, from, isBuy, false, isShowWait, isChargeBuy, this.mDrawablePullover, null,
						mHandleObj);

				break;
			case JUMP_FLAG_NOJUMP:
				// 对于请求当前章节
				novelChargeInfo = downloadUtil.loadChapter(this, chapterIndex, isNeedDownLoadIndex, siteFlag,
						isCodeBoolean, from, isBuy, isPreload, isShowWait, isChargeBuy, this.mDrawablePullover,
						mHandler, mHandleObj);

				break;
			}
			// When the downloader has chapters, onLineTitleList is replaced with their names in
			// order.
			if (downloadUtil != null)
			{
				ROBookChapter[] chapters = downloadUtil.getBookChapter();
				if (chapters != null && chapters.length > 0)
				{
					onLineTitleList.clear();
					for (ROBookChapter chapter : chapters)
					{
						onLineTitleList.add(chapter.getChapterName());
					}
				}
			}
		}
		return novelChargeInfo;
	}

	/**
	 * 预加载下一章
	 * 
	 * @param jumpType
	 * @param isCodeBoolean
	 * @param isBuy
	 * @param isPreload
	 * @param isShowWait
	 * @param isChargeBuy
	 * @param mHandleObj
	 * @return
	 */
	protected NovelChargeInfo refreshPreLoadChapterInfo(int jumpType, boolean isCodeBoolean, boolean isBuy,
			boolean isPreload, boolean isShowWait, boolean isChargeBuy, OnlineHanderObject mHandleObj)
	{
		// Preload counterpart of refreshChapterInfo: it always loads chapterIndex2 through a
		// downloader positioned for preloading.
		NovelChargeInfo novelChargeInfo = null;
		if (onLineTitleList == null)
		{
			onLineTitleList = new ArrayList<String>();
		}
		String chapterURL = getIntent().getStringExtra("key_primeval_url");
		boolean isOnline =false;
				
		if (isFromZoneChapter() && siteFlag == 1||chapterURL!=null&&(
				chapterURL.toLowerCase().contains("ndaction:readonline")
					|| chapterURL.toLowerCase().contains("ndaction:listenonline")
				) ){
			isOnline = true;			
		}	
		if (isOnline)
		{
			setRODownloadUtil(true);
			boolean isNeedDownLoadIndex = false;
			novelChargeInfo = downloadUtil.loadChapter(this, chapterIndex2, isNeedDownLoadIndex, siteFlag, isCodeBoolean,
					from, isBuy, isPreload, isShowWait, isChargeBuy, this.mDrawablePullover, null, mHandleObj);

			if (downloadUtil != null)
			{
				ROBookChapter[] chapters = downloadUtil.getBookChapter();
				if (chapters != null && chapters.length > 0)
				{
					onLineTitleList.clear();
					for (ROBookChapter chapter : chapters)
					{
						onLineTitleList.add(chapter.getChapterName());
					}
				}
			}
		}
		return novelChargeInfo;
	}
	
	/**
	 * 小说站点下载本地读取预加载下一章
	 * @return
	 */
	protected String webBookPreLoadChapter() {
		if (onLineTitleList == null)
		{
			onLineTitleList = new ArrayList<String>();
		}
		
		// Loads the web chapter at chapterIndex2 on the calling thread, records its name in
		// chapterName2 and the title list, and returns its file path or null.
		DbWebChapter chp = ROChapterDownloadUtil.loadWebChapter(this, webBookId, webBookSiteId, chapterIndex2);
		if(chp != null){
			onLineTitleList.clear();
			onLineTitleList.add(chp.webChp.getName());
			this.chapterName2 = chp.webChp.getName();
			return chp.filePath;
		}
		return null;
	}

	/**
	 * True when there is no downloader.
	 */
	protected boolean isFull()
	{
		return downloadUtil == null || downloadUtil.isFull();
	}

	protected void setRODownloadUtil()
	{
		setRODownloadUtil(false);
	}

	/**
	 * Ensures downloadUtil exists and belongs to this.bookID, positioned at chapterIndex2 when
	 * preloading and chapterIndex otherwise.
	 */
	protected void setRODownloadUtil(boolean isPreLoad)
	{
		int currChaptIndex = isPreLoad ? chapterIndex2 : chapterIndex;
		downloadUtil = ROChapterDownloadUtil.getInstance(this);
		if (downloadUtil == null)
		{
			// A new downloader reads book data from an "info" file next to the book.
			File f = new File(path.substring(0, path.lastIndexOf('/') + 1) + "info");
			Book book = Book.getDownLoadBookInfo(f);
			String bookNameFromUrl = Utils.getBookNameFromUrl(Utils.deleteParams(getIntent().getStringExtra(
					"key_primeval_url")));
			NdAction.Entity entity = NdAction.Entity.parse(getIntent().getStringExtra(
					"key_primeval_url"));
			String bookID = this.bookID;
			String chapterUrl = "";
			// The chapter URL comes from the parsed source URL, else from the info file when
			// bookID is set, else "".
			if (entity == null)
			{
				if(bookID == null){
					chapterUrl = "";
				}else{
					chapterUrl = book.getChaptersUrl();
				}
			} else
			{
				chapterUrl = entity.getUrl();
			}

		

			// Name choice: null from the URL gives "", an empty string gives the info file's name,
			// otherwise the URL name is used.
			downloadUtil = ROChapterDownloadUtil.getInstance(this, bookID, chapterUrl, this.siteID,
					TextUtils.isEmpty(bookNameFromUrl) ? ((bookNameFromUrl == null) ? "" : book.getName())
							: bookNameFromUrl);
			downloadUtil.setChapterIndex(currChaptIndex);
		}
		String bookId = downloadUtil.getBookId();
		// A downloader left over for another book (or with no id) is replaced by one for this book
		// id and source URL.
		if (bookId == null || !bookId.equals(this.bookID))
		{
			String bookNameFromUrl = Utils.getBookNameFromUrl(Utils.deleteParams(getIntent().getStringExtra(
					"key_primeval_url")));
			NdAction.Entity entity = NdAction.Entity.parse(getIntent().getStringExtra(
					"key_primeval_url"));
			
			
			
			String url = "";
			if (entity != null)
			{
				url = entity.getUrl();
			}
			downloadUtil = ROChapterDownloadUtil.getInstance(this, this.bookID, url, this.siteID, bookNameFromUrl);
			Log.e("setRODownloadUtil2", "set currChaptIndex:" + currChaptIndex);
			downloadUtil.setChapterIndex(currChaptIndex);

		}
	}

	/**
	 * Builds a download-info record from the downloader's id, name and chapter count; any
	 * exception, including a missing downloader, gives null.
	 */
	protected CdlInfo getNdlInfo()
	{
		try
		{
			CdlInfo cdlInfo = new CdlInfo(null, downloadUtil.getBookId(), downloadUtil.getBookName(), 5,
					CDLUtil.getTodayZeroTime(),getIntent().getStringExtra(
							"key_primeval_url"), false, downloadUtil
							.getTotalChapterNum(), 0, "");
			return cdlInfo;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取在线小说的类型
	 * 
	 * @param primeval_url
	 * @return
	 */
	protected String getBookType(String primeval_url)
	{

		// Same parsing as getBookId, but for the first "restype=" parameter.
		if (primeval_url == null || primeval_url.equals(""))
		{
			return "";
		}
		NdAction.Entity entity = NdAction.Entity.parse(primeval_url);
		if (entity != null)
		{
			primeval_url = entity.getUrl();
		}
		String[] params = primeval_url.split("&");
		String restype = "";
		for (int i = 0; i < params.length; i++)
		{
			if (params[i].toLowerCase().startsWith("restype="))
			{
				restype = params[i].substring("restype=".length());
				return restype;
			}
		}
		return restype;
	}

	/**
	 * State handed from onRetainNonConfigurationInstance to the next onCreate: archive cache,
	 * rebuilt intent, play flag and jump-adjust flag.
	 */
	class RetainData
	{

		private MyCompressFile myCompressFile = null;
		private boolean isRetain = false;
		// 用于跳转再次新建组件时需要保存的信息
		private Intent saveIntent = null;
		// 是否需要播放
		private boolean needPlay = false;

		private boolean jumpAdjust = false;

		public RetainData(MyCompressFile myCompressFile, boolean isRetain, Intent saveIntent, boolean needPlay,
				boolean jumpAdjust)
		{
			this.myCompressFile = myCompressFile;
			this.isRetain = isRetain;
			this.saveIntent = saveIntent;
			this.needPlay = needPlay;
			this.jumpAdjust = jumpAdjust;
		}

		public MyCompressFile getMyCompressFile()
		{
			return myCompressFile;
		}

		public boolean isFromRetain()
		{
			return isRetain;
		}

		public Intent getSaveIntent()
		{
			return saveIntent;
		}

		public boolean needPlay()
		{
			return needPlay;
		}

		public boolean getJumpAdjust()
		{
			return jumpAdjust;
		}

	}

	/**
	 * Caches one CompressFile for the archive path last requested.
	 */
	class MyCompressFile
	{

		private CompressFile compressFile = null;
		private String fileName = "";

		public CompressFile getCompressFile(String absolutePath)
		{
			// A new instance is made for an empty path, a different path (e.g. switching from a
			// ZIP to a RAR) or when none is cached yet.
			if (absolutePath.length() == 0 || !(fileName.equals(absolutePath)) || compressFile == null)
			{

				compressFile = CompressFileFactory.getCompressFileInstance(absolutePath);
				fileName = absolutePath;

			}

			return compressFile;
		}

	}

}
