/*
 * Builds and reads NDL packages: zip archives holding a BookInfo.xml description of a book and,
 * when one was obtained, a cover.jpg. createNdl asks the server for book info with NetWriter
 * request 40004 and caches the reply as /temp/<name>/TempBookInfo.xml. It then writes BookInfo.xml
 * and gets a cover, either copied from an image registered through setBookCoverPaths or
 * downloaded. Both files are zipped into <name>.ndl.tmp, which is renamed to <name>.ndl and
 * registered on the bookshelf; the temp directory is removed in finally. createWebNdl does the
 * same from a WebBook's own fields and records the package in the "setting" preferences and the
 * CDL database, where isWebNdlFileExist and createWebNdlOnThread look it up. parseNDL extracts
 * BookInfo.xml into a shared temp file through the native unzip library and maps it to a CdlFile;
 * isNdlFileExist walks the shelf tree with it.
 */
package com.tormelin.bookread.cdl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.changdulib.util.DomUtils;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.MathUtils;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;
import com.tormelin.webbook.pojo.WebBook;
import com.tormelin.zip.ZipJNIInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.zip.ZipEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class CDLUtil {
	/**
	 * Buffer size for the buffered zip output and file input streams, and for the copy buffer in
	 * zipFile.
	 */
	private static int BUFF_SIZE = 8192;

	static {
		// Runs once when the class is initialized, so the library is loaded before any method here
		// can call ZipJNIInterface.UnZip.
		Utils.loadLib("unzip");
	}

	/**
	 * The extension test ignores case, so "Book.NDL" counts; null or empty names give false.
	 */
	public static final boolean isNDL(String name) {
		if (TextUtils.isEmpty(name))
			return false;

		if (name.toLowerCase().endsWith(".ndl")) {
			return true;
		} else {
			return false;
		}
	}

	public static String getNDLPath(String bookName) {
		if (TextUtils.isEmpty(bookName))
			return null;

		// Appends the .ndl extension; a null or empty name yields null rather than a path.
		return StorageUtils.getAbsolutePathIgnoreExist(bookName + ".ndl");
	}

	/**
	 * 从ndl中读取导出封面
	 * 
	 * @param NDLFile
	 *            要读取的ndl文件
	 * @param CoverPath
	 *            封面导出路径
	 */
	public static boolean loadCover(String NDLFile, String CoverPath) {
		File CoverFile = new File(CoverPath);
		// A cover already extracted to this path is reused only if it is non-empty; a zero-length
		// file is extracted again.
		if (CoverFile.exists() && CoverFile.length() > 0)
			return true;

		// Extracts only the entry named cover.jpg, with entry names read as GBK; false when the
		// entry or archive cannot be extracted.
		if (ZipJNIInterface.UnZip(NDLFile, "cover.jpg", CoverPath, "GBK")) {
			return true;
		}
		return false;
	}

	/**
	 * 从ndl中读取导出封面
	 * 
	 * @param NDLFile
	 *            要读取的ndl文件
	 * @return 导出封面的路径
	 */
	public static String loadCover(String NDLFile) {
		// Every call writes to the same temp path, so each call overwrites the cover from the
		// previous one; callers must use the returned file before the next call.
		String CoverPath = StorageUtils
				.getAbsolutePathIgnoreExist("/temp/ndlCover.jpg");

		File CoverFile = new File(CoverPath);
		// Only the parent directory is created here; the file itself is written by UnZip.
		if (!CoverFile.exists()) {
			File CoverFileDir = CoverFile.getParentFile();
			CoverFileDir.mkdirs(); // 创建目录
		}

		if (ZipJNIInterface.UnZip(NDLFile, "cover.jpg", CoverPath, "GBK")) {
			return CoverPath;
		}

		return null;
	}

	/**
	 * Zero-length array used only as a monitor, so background createNdl runs started by
	 * createNdlOnThread execute one at a time.
	 */
	private static byte[] lock = new byte[0];

	public static void createNdlOnThread(final boolean isCreate,
			final String bookname, final String bookId, final int resType,
			final String readUrl) {
		// Delegates with isNewFlager set to true.
		createNdlOnThread(isCreate, bookname, bookId, resType, readUrl, true);
	}

	/**
	 * @param isNewFlager
	 *            是否标记为新书
	 */
	public static void createNdlOnThread(final boolean isCreate,
			final String bookname, final String bookId, final int resType,
			final String readUrl, final boolean isNewFlager) {
		// Each call starts its own thread; because the 2000 ms sleep happens while holding the
		// lock, queued calls each wait their own two seconds before creating.
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (CDLUtil.lock) {
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Passes readPosition -1, lastChapter 0 and an empty delSupportDes, so the
					// database update for delSupportDes is never made from here.
					CDLUtil.createNdl(isCreate, bookname, bookId, resType,
							readUrl, -1, 0, isNewFlager, "");
				}

			}
		};
		thread.start();
	}

	public static String createWebNdlOnThread(final String siteId,
			final String bookId, final Handler ui) {
		// Returns the stored book name only when the package path recorded for this site and book
		// still exists; otherwise an empty string.
		if (isWebNdlFileExist(siteId, bookId)) {
			SharedPreferences settings = ApplicationInit.baseContext
					.getSharedPreferences("setting",
							Context.MODE_PRIVATE);
			// Key written by createWebNdl; for siteId "s1" and bookId "b2" it is
			// "dbwebbook_s1_b2_bookName".
			return settings.getString("dbwebbook_" + siteId + "_" + bookId
					+ "_bookName", "");
		}
		return "";
	}

	private static boolean isWebNdlFileExist(String siteId, String bookId) {
		SharedPreferences settings = ApplicationInit.baseContext
				.getSharedPreferences("setting",
						Context.MODE_PRIVATE);
		// Reads the .ndl path that createWebNdl saved under "dbwebbook_<siteId>_<bookId>"; a
		// missing key yields the empty default.
		String isWebBookExist = settings.getString("dbwebbook_" + siteId + "_"
				+ bookId, "");
		File intf = new File(isWebBookExist);
		try {
			return intf.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * True when the cached info file is missing or its parsed resultState is anything but 10000,
	 * so createNdl reuses a cached reply that already has that state instead of downloading again.
	 */
	public static boolean needRequest(String bookInfo) {
		File file = new File(bookInfo);
		if (file.exists()) {
			byte[] info = FileUtil.getInputByteArray(file);
			ProtocolData.BookBasicInfo bookInfo1 = ProtocolData.getInstance().new BookBasicInfo(
					info);
			int resultState = bookInfo1.resultState;
			if (resultState == 10000) {
				return false;
			}
		}
		return true;
	}


	public static void createNdl(final boolean isCreate, String bookname,
			String bookId, int resType, String readUrl, int readPosition,
			int lastChapter) {
		// Delegates with isNewFlager true and an empty delSupportDes.
		createNdl(isCreate, bookname, bookId, resType, readUrl, readPosition,
				lastChapter, true, "");
	}

	/**
	 * @param isNewFlager
	 *            是否标记为新书
	 */
	public static void createNdl(boolean isCreate, String bookname,
			String bookId, int resType, String readUrl, int readPosition,
			int lastChapter, boolean isNewFlager, String delSupportDes) {
		// Empty name or id, or resType -1, returns silently without touching storage.
		if (bookname == null || bookname.equals("") || bookId == null
				|| bookId.equals(""))
			return;

		if (resType == -1) {
			return;
		}

		String searchPath = StorageUtils.SDCARD_BASEPATH
				+ StorageUtils.getShelfRootPath();

		// Unless creation is forced, a recursive scan of the shelf tree for an NDL with the same
		// bookId and resType ends the call; resType is compared as text, so resType 5 matches "5".
		if (!isCreate && isNdlFileExist(searchPath, bookId, resType + ""))
			return;

		// tempName keeps the sanitized caller name so finally deletes the same temp directory even
		// if bookname is later changed to a numbered variant.
		bookname = toFileName(bookname);
		String tempName = bookname;

		NetWriter netWriter = new NetWriter();
		// 取书籍基本信息
		netWriter.append("resType", resType);
		netWriter.append("resId", bookId);
		// Builds the request URL for code 40004 carrying resType and resId.
		String urlStr = netWriter.url(40004);

		String realPath = "/temp/" + bookname + "/TempBookInfo.xml";

		String bookInfo = StorageUtils.getAbsolutePath(realPath,
				20 * 1024 * 1024); // 保存TempBookInfo.xml的路径
		boolean needRequest = needRequest(bookInfo);
		if (needRequest) {
			// A non-zero download result counts as failure: the partial file is deleted and the
			// download retried once. A second failure deletes the file and returns before the try
			// block, so the finally cleanup does not run on this path.
			if (DownloadHelper
					.getDownloadUtils(DownloadFactory.HttpType.get)
					.download(urlStr.toString(), bookInfo, true, -1)
					.getResult() != 0) {
				File file = new File(bookInfo);
				if (file.exists())
					file.delete();

				if (DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
						.download(urlStr.toString(), bookInfo, true, -1)
						.getResult() != 0) {
					file = new File(bookInfo);
					if (file.exists())
						file.delete();
					return;
				}
			}
		}
		String author = null;
		String img_url = null;
		String updatetime = null;
		String introduction = null;
		String chapternum = "";
		try {
			File BookInfoFile = new File(bookInfo);
			byte[] info = FileUtil.getInputByteArray(BookInfoFile);
			ProtocolData.BookBasicInfo bookInfo1 = ProtocolData.getInstance().new BookBasicInfo(
					info);
			// Only a reply whose resultState is 10000 produces a package; any other state falls
			// through to the finally cleanup.
			int resultState = bookInfo1.resultState;
			if (resultState == 10000) {

				String bkname = bookInfo1.bookName;
				author = bookInfo1.authorName;
				img_url = bookInfo1.imgUrl;
				introduction = bookInfo1.introduce;
				updatetime = bookInfo1.updatetime;
				chapternum += bookInfo1.chapterNum;

				// The parse result is discarded; a ParseException jumps to the outer catch, so no
				// package is written and the temp directory is still removed.
				if (!TextUtils.isEmpty(updatetime)) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// 时间格式错误时抛出异常并放弃生成
					sdf.parse(updatetime);
				}

				// Serializer errors are only logged, so writer then holds whatever XML was
				// produced before the failure and that text is still written below.
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				try {
					serializer.setOutput(writer);
					serializer.startDocument("UTF-8", null);
					serializer.startTag("", "data");
					serializer.startTag("", "bookname");
					serializer.text(bkname);
					serializer.endTag("", "bookname");
					serializer.startTag("", "author");
					serializer.text(author == null ? "" : author);
					serializer.endTag("", "author");
					serializer.startTag("", "bookId");
					serializer.text(bookId);
					serializer.endTag("", "bookId");
					serializer.startTag("", "resType");
					serializer.text(String.valueOf(resType));
					serializer.endTag("", "resType");
					serializer.startTag("", "imgUrl");
					serializer.text(img_url);
					serializer.endTag("", "imgUrl");
					serializer.startTag("", "readUrl");
					// If the text from the last comma up to, but excluding, the final character
					// contains "guid:", that text is stripped. Example: "x(a,b,guid:12)" gives
					// ",guid:12", which is removed to leave "x(a,b)". A null readUrl throws here
					// and is caught by the outer catch.
					int index_ = readUrl.lastIndexOf(",");
					if (index_ > -1) {
						String guid_ = readUrl.substring(index_,
								readUrl.length() - 1);
						if (guid_.contains("guid:")) {
							String replace = readUrl.replace(guid_, "");
							serializer.text(replace);
						} else {
							serializer.text(readUrl);
						}
					} else {
						serializer.text(readUrl);
					}

					serializer.endTag("", "readUrl");
					serializer.startTag("", "introduction");
					serializer.text(introduction == null ? "" : introduction);
					serializer.endTag("", "introduction");
					serializer.startTag("", "updatetime");
					serializer.text(updatetime == null ? "" : updatetime);
					serializer.endTag("", "updatetime");
					serializer.startTag("", "chapternum");
					serializer.text(chapternum);
					serializer.endTag("", "chapternum");
					serializer.endTag("", "data");
					serializer.endDocument();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String infoStr = writer.toString();

				// This directory is named from the server's book name, which can differ from the
				// caller's name used for TempBookInfo.xml and for the cleanup in finally.
				String realPath2 = "/temp/" + toFileName(bkname) + "/BookInfo.xml";

				String xmlPath = StorageUtils.getAbsolutePath(realPath2,
						20 * 1024 * 1024);
				File xmlFile = new File(xmlPath);

				FileOutputStream out;
				try {
					if (!xmlFile.exists()) {
						File xmlFileDir = xmlFile.getParentFile();
						xmlFileDir.mkdirs(); // 创建目录
					}
					out = new FileOutputStream(xmlFile);
					// String.getBytes uses the platform default charset, which is UTF-8 on Android
					// and so matches the declared encoding.
					out.write(infoStr.getBytes()); // 将字符转换为字节数组
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (xmlFile.exists()) {
					String realPath3 = "/" + bookname + ".ndl";

					// Used as a lookup: the delete loop below relies on it giving an empty value
					// once no file with this name remains.
					String ndlPath = StorageUtils.getAbsolutePath(realPath3);
					String coverPath = StorageUtils.getAbsolutePathIgnoreExist("/temp/"
							+ bookname + "/cover.jpg");

					if (!TextUtils.isEmpty(ndlPath)) {
						// An existing package outside the local library path is always replaced,
						// as if creation had been forced.
						if (!ndlPath.toLowerCase().startsWith(
								StorageUtils.getLocalLibPath().toLowerCase())) {
							isCreate = true;
						}
					}

					if (isCreate) {
						// Deletes each copy the lookup finds until none remains; if a delete fails
						// the method returns, and finally still removes the temp directory.
						while (!TextUtils.isEmpty(ndlPath)) {
							File ndlfile = new File(ndlPath);
							if (!ndlfile.delete())
								return;
							ndlPath = StorageUtils.getAbsolutePath(realPath3);
						}
					} else {
						if (!TextUtils.isEmpty(ndlPath)) {
							// If the existing file cannot be parsed (null), neither branch runs
							// and the existing name is reused, so that file is overwritten. A
							// non-numeric resType makes parseInt throw into the outer catch.
							CdlFile ndlFile = parseNDL(ndlPath);
							if (ndlFile != null) {
								if (!bookId.equalsIgnoreCase(ndlFile.getBookId())
										|| TextUtils.isEmpty(ndlFile.getResType())
										|| resType != Integer.parseInt(ndlFile
												.getResType())) {
									// 同名文件属于其他书籍，改用带序号的文件名
									int index = 0;
									String newName = toFileName(bkname);
									// Appends 1, 2, 3 and so on to the sanitized name, stopping
									// once either the .ndl lookup or the cover lookup comes back
									// empty; for example "Book" is taken, so "Book1" is tried
									// next.
									while (!TextUtils.isEmpty(ndlPath)
											&& !TextUtils.isEmpty(coverPath)) {
										newName = bookname + (++index);
										realPath3 = "/" + newName + ".ndl";
										ndlPath = StorageUtils
												.getAbsolutePath(realPath3);
										coverPath = StorageUtils
												.getAbsolutePath("/temp/"
														+ newName + "/cover.jpg");
									}
									bookname = newName;
								} else {
									// 书籍已存在，临时目录在finally中删除
									return;
								}
							}
						}
					}

					// Uses the possibly renamed bookname, so the cover sits beside the chosen
					// package name.
					String realPath4 = "/temp/" + bookname + "/cover.jpg";

					String coverPath2 = StorageUtils.getAbsolutePath(realPath4,
							20 * 1024 * 1024);
					File coverFile = new File(coverPath2);

					// An existing non-empty cover is kept. Otherwise a registered shelf image is
					// copied, and failing that img_url is downloaded up to twice, with the partial
					// file deleted after each failure. A missing cover does not stop packaging.
					if (!coverFile.exists() || coverFile.length() == 0) {
						boolean copyBookCover = copyBookCover(bookId, coverPath2);
						if (!copyBookCover) {
							if (DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
									.download(img_url, coverPath2, true, -1)
									.getResult() != 0) {
								coverFile.delete();
								if (DownloadHelper.getDownloadUtils(
										DownloadFactory.HttpType.get).download(
										img_url.toString(), coverPath2, true,
										-1).getResult() != 0) {
									coverFile.delete();
								}
							}
						}
					}

					try {

						String ndlPath2 = StorageUtils.getAbsolutePath(realPath3,
								20 * 1024 * 1024);

						// The zip is written to a .tmp sibling and renamed afterwards, so the .ndl
						// path only appears once the archive has been closed.
						String ndlTempPath = ndlPath2 + ".tmp";

						File ndlTempFile = new File(ndlTempPath);

						ZipOutputStream out2 = new ZipOutputStream(
								new BufferedOutputStream(new FileOutputStream(
										ndlTempFile), BUFF_SIZE));
						// The finally closes the stream even if zipping BookInfo.xml fails. Cover
						// errors are caught on their own, so a package with only BookInfo.xml can
						// still be produced.
						try {
						zipFile(xmlFile, out2, "");
						try {
							if (coverFile.exists())
								zipFile(coverFile, out2, "");
						} catch (Throwable e) {

							e.printStackTrace();

						}
						} finally {
							out2.close();
						}
						ndlTempFile.renameTo(new File(ndlPath2));

						// The cover is moved to the shelf's default cover location only when none
						// exists there. The new-book flag and shelf registration happen only
						// inside this branch, so they are skipped when a default cover is already
						// present.
						File defaultCover = new File(
								BookShelfUtil.getDefaultCoverPath(ndlPath2));

						if (!defaultCover.exists()) {
							coverFile.renameTo(defaultCover);

							if (isNewFlager) {
								// Marks bookId as new in the "new_online_book_statu" preferences.
								ApplicationInit.baseContext
										.getSharedPreferences(
												"new_online_book_statu",
												Context.MODE_PRIVATE)
										.edit().putBoolean(bookId, true)
										.commit();
							}
							// Adds a shelf item only if none is flagged for this path yet, and
							// stores delSupportDes only alongside that insert.
							if (!BookShelfItemHelper.hasNewFlag(ndlPath2)) {
								BookShelfItemHelper.insertNewItem(ndlPath2,
										isNewFlager);
								if (!TextUtils.isEmpty(delSupportDes)) {
									DataBaseManager.getBookShelfItemDB()
											.updateDelSupportDes(bookId,
													delSupportDes);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Returning inside the try still runs the finally cleanup of the temp directory.
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only direct children are deleted before the directory, because File.delete fails on
			// a non-empty directory; a nested subdirectory holding files keeps the directory in
			// place.
			String bookPath = StorageUtils.getAbsolutePath("/temp/" + tempName); // 删除临时文件
			if (!TextUtils.isEmpty(bookPath)) {
				File old = new File(bookPath);
				if (old.isDirectory()) {
					String[] tempList = old.list();
					for (int i = 0; i < tempList.length; i++) { // 先删除避免出错
						File temp = new File(old.getAbsolutePath() + "/"
								+ tempList[i]);
						temp.delete();
					}
				}
				old.delete();
			}
		}

		return;
	}

	/**
	 * 在线书籍存储
	 */
	public static void createWebNdl(WebBook webbook) {
		String bookname = webbook.getName();
		String bookId = webbook.getId();
		String img_url = webbook.getThumb();

		if (bookname == null || bookname.equals("") || bookId == null
				|| bookId.equals(""))
			return;

		String ndlName = toFileName(bookname);
		try {
			// Every web book is written with the fixed resType -9.
			int resType = -9;

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", null);
				serializer.startTag("", "data");
				serializer.startTag("", "bookname");
				serializer.text(bookname);
				serializer.endTag("", "bookname");
				serializer.startTag("", "author");
				serializer.text(webbook.getAuthor() == null ? "" : webbook.getAuthor());
				serializer.endTag("", "author");
				serializer.startTag("", "bookId");
				serializer.text(bookId);
				serializer.endTag("", "bookId");
				serializer.startTag("", "resType");
				serializer.text(String.valueOf(resType));
				serializer.endTag("", "resType");
				serializer.startTag("", "imgUrl");
				serializer.text(img_url);
				serializer.endTag("", "imgUrl");
				serializer.startTag("", "readUrl");
				// The "readwebbook(siteId,bookId)" form is returned unchanged by ndlURLprocess
				// when the package is parsed later.
				serializer.text("readwebbook(" + webbook.getSiteid() + ","
						+ bookId + ")");
				serializer.endTag("", "readUrl");
				serializer.startTag("", "introduction");
				serializer.text(webbook.getIntro() == null ? "" : webbook.getIntro());
				serializer.endTag("", "introduction");
				serializer.startTag("", "updatetime");
				serializer.text(webbook.getUpdatetime() == null ? "" : webbook.getUpdatetime());
				serializer.endTag("", "updatetime");
				serializer.startTag("", "chapternum");
				serializer.text(webbook.getChaptercount() + "");
				serializer.endTag("", "chapternum");
				serializer.endTag("", "data");
				serializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String infoStr = writer.toString();

			String realPath2 = "/temp/" + ndlName + "/BookInfo.xml";

			String xmlPath = StorageUtils.getAbsolutePath(realPath2,
					20 * 1024 * 1024);
			File xmlFile = new File(xmlPath);

			FileOutputStream out;
			try {
				if (!xmlFile.exists()) {
					File xmlFileDir = xmlFile.getParentFile();
					xmlFileDir.mkdirs(); // 创建目录
				}
				out = new FileOutputStream(xmlFile);
				out.write(infoStr.getBytes()); // 将字符转换为字节数组
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (xmlFile.exists()) {

				String realPath3 = "/" + ndlName + ".ndl";

				// Unlike createNdl, any existing package with this name is always deleted and
				// replaced, with no check of which book it holds.
				String ndlPath = StorageUtils.getAbsolutePath(realPath3);
				StorageUtils.getAbsolutePathIgnoreExist("/temp/"
						+ ndlName + "/cover.jpg");

				while (!TextUtils.isEmpty(ndlPath)) {
					File ndlfile = new File(ndlPath);
					if (!ndlfile.delete())
						return;
					ndlPath = StorageUtils.getAbsolutePath(realPath3);
				}

				String realPath4 = "/temp/" + ndlName + "/cover.jpg";

				String coverPath2 = StorageUtils.getAbsolutePath(realPath4,
						20 * 1024 * 1024);
				File coverFile = new File(coverPath2);
				if (!coverFile.exists() || coverFile.length() == 0) {
					boolean copyBookCover = copyBookCover(bookId, coverPath2);
					if (!copyBookCover) {
						if (DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
								.download(img_url, coverPath2, true, -1)
								.getResult() != 0) {
							coverFile.delete();
							if (DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
									.download(img_url.toString(), coverPath2,
											true, -1).getResult() != 0) {
								coverFile.delete();
							}
						}
					}
				}
				try {
					String ndlPath2 = StorageUtils.getAbsolutePath(realPath3,
							20 * 1024 * 1024);

					String ndlTempPath = ndlPath2 + ".tmp";

					File ndlTempFile = new File(ndlTempPath);

					ZipOutputStream out2 = new ZipOutputStream(
							new BufferedOutputStream(new FileOutputStream(
									ndlTempFile), BUFF_SIZE));
					// Only regular files are added, so a missing cover simply leaves the archive
					// with BookInfo.xml alone.
					if (xmlFile.isFile())
						zipFile(xmlFile, out2, "");
					if (coverFile.isFile())
						zipFile(coverFile, out2, "");
					out2.close();
					ndlTempFile.renameTo(new File(ndlPath2));

					// Stores the package path and book name under the keys that isWebNdlFileExist
					// and createWebNdlOnThread read back.
					SharedPreferences setting = ApplicationInit.baseContext
							.getSharedPreferences("setting",
									Context.MODE_PRIVATE);
					setting.edit()
							.putString(
									"dbwebbook_" + webbook.getSiteid() + "_"
											+ bookId, ndlPath2).commit();
					setting.edit()
							.putString(
									"dbwebbook_" + webbook.getSiteid() + "_"
											+ bookId + "_bookName", bookname)
							.commit();
					// A failed database insert is only logged; the package and preference entries
					// remain.
					boolean recordInserted = DataBaseManager.getCdlDB()
							.insertWebBookRecord(ndlPath2, webbook.getSiteid(),
									bookId, bookname);
					if (!recordInserted) {
						Log.e("CDLUtil", "insertWebBookRecord error");
					}

					// As in createNdl, shelf registration happens only when the cover is moved
					// into an empty default cover slot.
					File defaultCover = new File(
							BookShelfUtil.getDefaultCoverPath(ndlPath2));
					if (!defaultCover.exists()) {
						coverFile.renameTo(defaultCover);

						if (!BookShelfItemHelper.hasNewFlag(ndlPath2)) {
							BookShelfItemHelper.insertNewItem(ndlPath2);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			String bookPath = StorageUtils.getAbsolutePath("/temp/" + ndlName); // 删除临时文件
			if (!TextUtils.isEmpty(bookPath)) {
				File old = new File(bookPath);
				if (old.isDirectory()) {
					String[] tempList = old.list();
					for (int i = 0; i < tempList.length; i++) { // 先删除避免出错
						File temp = new File(old.getAbsolutePath() + "/"
								+ tempList[i]);
						temp.delete();
					}
				}
				old.delete();
			}
		}

		return;
	}

	/**
	 * Replaces ':' with a full-width colon and both slashes with '_'; for example "A:B/C" becomes
	 * "A：B_C". The names "." and ".." become "_" and "__".
	 */
	private static String toFileName(String name) {
		if (name == null)
			return null;
		String fileName = name.replace(":", "：").replace("/", "_")
				.replace("\\", "_");
		if (fileName.equals(".") || fileName.equals(".."))
			fileName = fileName.replace(".", "_");
		return fileName;
	}

	/**
	 * Depth-first search that returns at the first NDL whose bookId and resType both match
	 * exactly. Each candidate is parsed through the shared temp BookInfo.xml, and any exception
	 * ends the search with false.
	 */
	private static boolean isNdlFileExist(String searchPath, String bookId,
			String resType) {
		try {
			File serarchFile = new File(searchPath);
			File[] files = serarchFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						if (isNdlFileExist(file.getAbsolutePath(), bookId,
								resType)) {
							return true;
						}
						continue;
					}

					if (!isNDL(file.getName())) {
						continue;
					}

					CdlFile ndlFile = parseNDL(file.getAbsolutePath());
					if (ndlFile != null) {
						if (bookId.equals(ndlFile.getBookId())) {
							if (resType.equals(ndlFile.getResType())) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void zipFile(File baseDir, ZipOutputStream out,
			String zipPath) throws FileNotFoundException, IOException {
		// A blank zipPath gives just the file name, such as "BookInfo.xml"; otherwise the prefix
		// and the name are joined with the platform separator.
		String entryName = zipPath + (zipPath.trim().length() == 0 ? "" : File.separator)
				+ baseDir.getName();

		// Encodes the name to ISO-8859-1 bytes and decodes those bytes as GB2312 before it becomes
		// the entry name.
		entryName = new String(entryName.getBytes("8859_1"), "GB2312");

		// Files become entries copied in BUFF_SIZE chunks. Directories add no entry themselves;
		// their children are zipped with the directory's entry name as prefix.
		if (!baseDir.isDirectory()) {
			byte[] buffer = new byte[BUFF_SIZE];
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(baseDir), BUFF_SIZE);
			try {
				out.putNextEntry(new ZipEntry(entryName));
				int nNumber;
				while ((nNumber = bis.read(buffer)) != -1) {
					out.write(buffer, 0, nNumber);
				}
			} finally {
				bis.close();
			}
			out.flush();
			out.closeEntry();
		} else {
			File files[] = baseDir.listFiles();
			for (File file : files) {
				zipFile(file, out, entryName);
			}
		}
	}

	/**
	 * 解析NDL文件
	 * 
	 * @param path
	 *            ndl全路径
	 * @return CdlFile对象，解析失败时为null
	 */
	public static CdlFile parseNDL(String path) {
		// Null or empty paths return null without touching storage.
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		CdlFile file = null;
		// Every call extracts to the same /temp/BookInfo.xml, so a later parse overwrites the file
		// from an earlier one.
		String infoXml = StorageUtils.getAbsolutePath("/temp/BookInfo.xml",
				20 * 1024 * 1024);

		File xmlFile = new File(infoXml);
		if (!xmlFile.exists()) {
			File xmlFileDir = xmlFile.getParentFile();
			xmlFileDir.mkdirs(); // 创建目录
		}

		try {
			// When extraction fails the method returns null; the XML is parsed only after a
			// successful unzip.
			if (ZipJNIInterface.UnZip(path, "BookInfo.xml", infoXml, "GBK")) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory
						.newDocumentBuilder();
				Document document = documentBuilder.parse(xmlFile);
				if (null != document) {
					Element rootElement = document.getDocumentElement();
					if (null != rootElement) {
						// From here any Throwable, such as a null readUrl reaching ndlURLprocess
						// or a bad date, is logged and the partly filled object is still returned.
						file = new CdlFile();
						file.setBookName(DomUtils.getElementText(rootElement,
								"bookname"));
						file.setAuthor(DomUtils.getElementText(rootElement,
								"author"));
						file.setBookId(DomUtils.getElementText(rootElement,
								"bookId"));
						file.setResType(DomUtils.getElementText(rootElement,
								"resType"));
						file.setImgUrl(DomUtils.getElementText(rootElement,
								"imgUrl"));
						file.setReadUrl(ndlURLprocess(DomUtils.getElementText(
								rootElement, "readUrl")));
						file.setIntroduction(DomUtils.getElementText(
								rootElement, "introduction"));
						String updateTimeStr = DomUtils.getElementText(
								rootElement, "updatetime");
						if (!TextUtils.isEmpty(updateTimeStr)) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date date = sdf.parse(updateTimeStr);
							if (date != null) {
								// Stored as seconds since the epoch, parsed in the device's
								// default time zone.
								long temp = date.getTime() / 1000;
								file.setUpdatetime(temp);
							}
						}
						file.setChapternum(MathUtils.valueOfInteger(DomUtils
								.getElementText(rootElement, "chapternum")));
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 处理新ndl阅读链接
	 * 
	 * @param url
	 *            阅读url
	 * @return 处理后的阅读url，无法处理时为null
	 */
	public static String ndlURLprocess(String url) {

		// Web-book links pass through unchanged; a null url throws.
		if (url.startsWith("readwebbook")) {
			return url;
		}
		// Expects "head(body)" with '(' after the first character and ')' after it; other shapes
		// return null.
		int index = url.indexOf('(');
		if (index > 0) {
			int lastIndex = url.lastIndexOf(')');
			if (lastIndex > index) {

				String header = url.substring(0, index);
				String body = url.substring(index + 1, lastIndex);
				int index2 = body.indexOf("?");
				// Keeps only the text after the first '?' in the body, or the whole body when
				// there is none. Example: "x(old?a=1)" with a default URL "D" gives "x(D?a=1)"; if
				// the default already contains '?', the query is appended directly after it.
				String newBody = body.substring(index2 + 1, body.length());

				String defaultUrl = NetWriter.getDefaultUrl();
				if (defaultUrl.contains("?")) {
					defaultUrl += newBody;
				} else {
					defaultUrl = defaultUrl + "?" + newBody;
				}
				newBody = defaultUrl;
				return header + "(" + newBody + ")";

			}
		}

		return null;
	}

	/**
	 * Returns null when the path is empty, the file is missing or parsing fails; otherwise builds
	 * a CdlInfo from the parsed fields with today's midnight as its timestamp.
	 */
	public static CdlInfo getNDLFile(String ndlPath) {
		if (TextUtils.isEmpty(ndlPath))
			return null;

		File ndlFile = new File(ndlPath);
		if (!ndlFile.exists())
			return null;

		CdlFile file = CDLUtil.parseNDL(ndlPath);

		if (file == null)
			return null;

		return new CdlInfo(null, file.getBookId(), file.getBookName(),
				MathUtils.valueOfInteger(file.getResType(), 5),
				getTodayZeroTime(), file.getReadUrl(), false,
				file.getChapternum(), 0, "");
	}

	/**
	 * 获取ndl
	 */
	public static CdlFile getNDLFile(BookShelfItemHelper.BookShelfItem item) {
		// Builds the CdlFile from the shelf item's stored fields; the file on disk is only checked
		// for existence, not read.
		CdlFile file = null;
		if (TextUtils.isEmpty(item.absolutePath)
				|| !new File(item.absolutePath).exists()) {
			return file;
		}

		file = new CdlFile();
		file.setBookName(item.fileName);
		file.setAuthor(item.bookAuthor);
		file.setBookId(item.bookId);
		file.setResType(String.valueOf(item.resType));
		file.setImgUrl(item.imgUrl);
		file.setReadUrl(item.readUrl);
		file.setIntroduction(item.introduction);
		file.setUpdatetime(item.updateTime);
		file.setChapternum(item.chapterNum);

		return file;
	}

	/**
	 * Reads until end of stream in 1 KB chunks and closes the stream before returning the bytes.
	 */
	public static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		inputStream.close();
		return bos.toByteArray();
	}

	/**
	 * Midnight of the current day in the device's default time zone, in seconds rather than
	 * milliseconds.
	 */
	public static long getTodayZeroTime() {
		Calendar mCalendar = Calendar.getInstance();

		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		return mCalendar.getTimeInMillis() / 1000;
	}

	/**
	 * Maps bookId to a cover key; copyBookCover looks for the cached image at
	 * Images/<md5AfterLower of that key>. The map is static and unsynchronized and shared by all
	 * callers.
	 */
	private static HashMap<String, String> bookCoverPaths = new HashMap<String, String>();

	/**
	 * 设置书籍封面地址
	 * 
	 * @param bookId
	 * @param coverPath
	 */
	public static void setBookCoverPaths(String bookId, String coverPath) {
		// Empty ids or paths are ignored; a repeated bookId replaces the earlier path.
		if (bookCoverPaths == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(coverPath)) {
			return;
		}

		bookCoverPaths.put(bookId, coverPath);
	}

	/**
	 * 使用已经下载的书架图片
	 * 
	 * @param bookId
	 * @param newCoverPath
	 * @return 是否复制成功
	 */
	public static boolean copyBookCover(String bookId, String newCoverPath) {
		// False when the book has no registered cover or the cached image is missing or empty,
		// which makes createNdl and createWebNdl download the cover instead.
		if (TextUtils.isEmpty(bookId) || bookCoverPaths == null
				|| !bookCoverPaths.containsKey(bookId)) {
			return false;
		}

		String coverPath = StorageUtils
				.getAbsolutePathIgnoreExist(String.format("Images/%1$s",
						BookShelfUtil.md5AfterLower(bookCoverPaths.get(bookId))));
		File bookCoverFile = new File(coverPath);
		if (!bookCoverFile.exists() || bookCoverFile.length() <= 0) {
			return false;
		}

		FileUtil.copyFile(coverPath, newCoverPath);
		return true;
	}
}
