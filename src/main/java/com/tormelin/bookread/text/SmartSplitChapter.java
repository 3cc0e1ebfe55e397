/*
 * Scans a book's text for chapter headings on a background thread, stores the chapters it finds in
 * the chapter database, and reports progress and completion to a remote client. onBind reads the
 * file path, chapter name, code and request code from the intent extras and works out which file
 * to read. The client then calls setClient and startIdentify through the returned binder stub. The
 * worker thread publishes its ChapterIdentifyHelper in the static chapterIdentifier, and each
 * later step compares that field with its own helper to learn whether it was stopped or replaced.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.readfile.BufferedRandomAccessFile;
import com.tormelin.changdulib.text.ChapterIdentify.ChapterIdentifyHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;

import java.io.File;
import java.util.ArrayList;

public class SmartSplitChapter extends Service {

	private char[] chapter = new char[5];

	private BookChapterDB bookChapterDB;

	private BufferedRandomAccessFile in = null;

	private String tempPath;
	private String chapterName;
	private String filename;
	private int code;

	/**
	 * Static, so it is shared by every instance; each run clears it when it starts, and
	 * stopSplitChapter, startIdentify and resetChapterIdentify set it.
	 */
	private static boolean iscancel;
	/**
	 * Set only by exitSplitChapter and never cleared; once set, the worker still records the split
	 * state but skips progress 98 and 100 and the finish message.
	 */
	private boolean exit = false;

	private SmartSplitChapterClient smartSplitChapterClient;

	private int requestCode = 0;

	private int mProgress = 0;

	/**
	 * Helper of the current run, or null when idle; stop, exit and a new start null it, which is
	 * how a running worker learns it is no longer current.
	 */
	private static ChapterIdentifyHelper chapterIdentifier;

	public SmartSplitChapter() {
		bookChapterDB = DataBaseManager.getBookChapterDB();
	}

	private Handler splitCancelHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};

	private Handler processHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			int progess = msg.what;

			setProcess(progess);
		}
	};

	/**
	 * Reattaches progress delivery to a run already under way, then reads the extras; the intent
	 * must carry extras, or getExtras() returns null and this throws.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		if (chapterIdentifier != null) {
			chapterIdentifier.setProcessHandler(processHandler);
		}

		String[] id = getResources().getStringArray(R.array.chapter_ch);

		// Takes the first character of each chapter_ch entry, so that array may have at most five
		// entries.
		for (int i = 0; i < id.length; i++)
			chapter[i] = id[i].charAt(0);

		filename = intent.getExtras().getString("absolutePath");

		chapterName = intent.getExtras().getString("chapterName");

		recognizeFile(filename, chapterName);

		code = intent.getExtras().getInt("code");

		requestCode =  intent.getExtras().getInt("request");

		return smartSplitChapterService;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		if (chapterIdentifier != null) {
			chapterIdentifier.setProcessHandler(null);
		}

		smartSplitChapterClient = null;

		return super.onUnbind(intent);

	}

	public static void resetChapterIdentify() {

		if (chapterIdentifier != null) {
			iscancel = true;
			chapterIdentifier.setCancel(iscancel);
			chapterIdentifier.setProcessHandler(null);
			chapterIdentifier = null;
		}
	}

	public static boolean isSpliting() {
		return chapterIdentifier != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resetChapterIdentify();
	}

	/**
	 * The second parameter receives chapterName and shadows the field. Extensions are compared
	 * case-insensitively, so "Book.TXT" is read in place, while "Book.zip" is read from /temp/
	 * plus the chapter name; any other extension leaves tempPath as it was.
	 */
	private void recognizeFile(String filepath, String filename) {
		if (filepath.toLowerCase().endsWith(".txt"))
			tempPath = filepath;
		else if (filepath.toLowerCase().endsWith(".zip")) {
			tempPath = StorageUtils
					.getAbsolutePathIgnoreExist("/temp/" + filename);
		} else if (filepath.toLowerCase().endsWith(".rar")) {
			tempPath = StorageUtils
					.getAbsolutePathIgnoreExist("/temp/" + filename);
		}
	}

	private void setProcess(int progress) {

		if (progress > 100)
			progress = 100;

		this.mProgress = progress;

		try {
			if (smartSplitChapterClient != null)
				smartSplitChapterClient.setProgress(progress);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showFinishMessage() {

		try {
			if (smartSplitChapterClient != null)
				smartSplitChapterClient.showFinishMessage(requestCode);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread that extracts the file if needed, opens it, runs the helper,
	 * writes the chapters in one transaction, records the split state and then notifies the
	 * client. Only a .zip is extracted here, so for .rar the file at tempPath must already exist,
	 * or the open throws and the outer catch records an error.
	 */
	private void identify() {

		new Thread() {
			@Override
			public void run() {

				ChapterIdentifyHelper helper = null;
				BufferedRandomAccessFile file = null;

				try {
					iscancel = false;

					// Extracts only when the temp file is missing, so a later run reuses an
					// earlier extraction; a failed unzip is only printed.
					if (!TextUtils.isEmpty(filename)
							&& !TextUtils.isEmpty(tempPath)
							&& !new File(tempPath).exists()) {

						if (filename.toLowerCase().endsWith(".zip")) {

							ZIPCompressFile zipCompressFile = new ZIPCompressFile(
									filename);

							try {
								zipCompressFile.unzip(chapterName, chapterName);
								zipCompressFile.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (TextUtils.isEmpty(tempPath))
						return;

					file = new BufferedRandomAccessFile(tempPath, "r");
					in = file;

					int splitNum = prepareTemp();

					helper = new ChapterIdentifyHelper(file, code);
					chapterIdentifier = helper;

					helper.setProcessHandler(processHandler);

					ArrayList<ChapterIdentifyHelper.CategoryInfo> categoryInfos = helper
							.start();

					boolean error = false;

					// An empty list is not an error: nothing is written, and the run is recorded
					// as finished.
					if (iscancel || exit || chapterIdentifier != helper || categoryInfos == null)
						error = true;

					if (!error && categoryInfos != null
							&& categoryInfos.size() > 0) {

						try {
							// Old chapters are deleted and new ones inserted inside one
							// transaction, which is marked successful only if no stop, exit or
							// newer run was seen during the loop.
							bookChapterDB.beginTransaction();
							
							bookChapterDB.deleteChapter(filename);
							
							int length = categoryInfos.size();

							for (int i = 0; i < length && !error; i++) {

								// The stored percentage is the offset's share of the file length:
								// offset 25000 in a 100000-byte file gives 25.
								double offset = categoryInfos.get(i).offset;
								long fileLength = file.getFileLastPosition();

								bookChapterDB.insertChapter(filename,
										categoryInfos.get(i).Description,
										categoryInfos.get(i).offset, 0,
										chapterName, (int) ((offset / (double) fileLength) * 100));

								if (iscancel || exit || chapterIdentifier != helper) {
									error = true;
								}

								// saving chapters covers the 78-96 progress range
								int process = (int) ((float) i / length * 18);

								// For example, chapter 5 of 10 gives (5/10)*18 = 9, which is
								// reported as 87.
								setProcess(process + 78);

							}

							setProcess(96);

							if (!error) {
								bookChapterDB.setTransactionSuccessful();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							bookChapterDB.endTransaction();
						}

					}

					// An exit alone is not a cancel; a changed chapterIdentifier counts as one
					// only when no exit was requested.
					boolean cancelled = iscancel || (!exit && chapterIdentifier != helper);

					if (chapterIdentifier == helper)
						chapterIdentifier = null;

					if (!cancelled && !exit)
						setProcess(98);

					// Runs on every path past this point, exit included: state 1 with the previous
					// split number on error, state 2 with 0 otherwise.
					upDateChapterSplitState(error, splitNum);

					if (cancelled) {
						showCancelMessage();
					} else if (exit) {
						return;
					} else {
						setProcess(100);

						showFinishMessage();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					if (chapterIdentifier == helper) {
						chapterIdentifier = null;
						upDateChapterSplitState(true, prepareTemp());
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}.start();
	}

	/**
	 * Returns the stored split number for this book and chapter, using 0 when it is -1 or the
	 * lookup throws.
	 */
	private int prepareTemp() {
		int splitNum = -1;
		try {
			splitNum = bookChapterDB
					.getChapterSplitNum(filename, chapterName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (splitNum == -1)
			splitNum = 0;

		return splitNum;
	}

	private void upDateChapterSplitState(boolean error, int splitNum) {
		try {
			if (error) {
				bookChapterDB.upDateChapterSplitState(filename, chapterName, 1,
						splitNum);
			} else {
				bookChapterDB.upDateChapterSplitState(filename, chapterName, 2,
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCancelMessage() {
		splitCancelHandler.sendEmptyMessage(0);
	}

	SmartSplitChapterService.Stub smartSplitChapterService = new SmartSplitChapterService.Stub() {

		@Override
		public IBinder asBinder() {

			return null;
		}

		@Override
		public void setClient(SmartSplitChapterClient client)
				throws RemoteException {

			smartSplitChapterClient = client;

			if (chapterIdentifier != null) {
				chapterIdentifier.setProcessHandler(processHandler);
				setProcess(mProgress);
			}
		}

		@Override
		public void stopSplitChapter() throws RemoteException {

			iscancel = true;

			if (chapterIdentifier != null) {
				chapterIdentifier.setCancel(iscancel);
				chapterIdentifier.setProcessHandler(null);
				chapterIdentifier = null;
			}

		}

		// Stops any earlier run before starting, then records state 0. The new thread clears the
		// shared iscancel, so the older thread relies on chapterIdentifier no longer being its
		// helper to see that it was replaced.
		@Override
		public void startIdentify() throws RemoteException {

			if (chapterIdentifier != null) {
				iscancel = true;
				chapterIdentifier.setCancel(iscancel);
				chapterIdentifier.setProcessHandler(null);
				chapterIdentifier = null;
			}

			mProgress = 0;

			try {
				bookChapterDB.insertChapterSplitState(filename, chapterName, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			identify();

		}

		// Unlike stopSplitChapter, this asks the helper to exit rather than cancel and stops the
		// service; unless a cancel was also requested, the worker then returns without any message
		// to the client.
		@Override
		public void exitSplitChapter() throws RemoteException {
			exit = true;

			if (chapterIdentifier != null) {
				chapterIdentifier.setExit(exit);
				chapterIdentifier = null;
			}

			stopSelf();

		}
	};

	/**
	 * State codes for the chapter split state: 0 when a run starts, 1 after an error or stop, 2
	 * when it finishes.
	 */
	public static final int CANCELSTATE = 1;

	public static final int ENDSTATE = 2;

	public static final int STARTSTATE = 0;

}
