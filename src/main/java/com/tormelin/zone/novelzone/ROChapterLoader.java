/*
 * Loads one page of a book's chapter catalog and turns it into ROBookChapter objects.
 * downloadChapterContent builds a request, saves the response to a cache file named from an MD5
 * hash under the temp directory, and keeps a .bck copy so a failed or chapterless download
 * restores the previous cache. getROBookChapters then decodes the cached binary response. Parsing
 * a successful response fills this loader's page, price, base-URL and md5 fields. The getters and
 * getRoChapterPaymentEntity read those fields, so parseChapter should run first, and the stored
 * md5 is sent back as recordmd5 on the next download.
 */
package com.tormelin.zone.novelzone;

import android.os.FileUtils;
import android.os.Looper;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.changdulib.util.Utils;
import com.tormelin.changdulib.util.encrypter.MD5;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.payment.SimplePaymentEntity;
import com.tormelin.util.file.FileUtil;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ROChapterLoader {

	private int pagenum = 1;
	private int pageindex = 1;
	private int recordnum;
	private int pageSize;
	private int bookLicense = 0;
	private String normalBaseUrl = null;
	private String vipBaseUrl = null;
	private String buymessageformat;
	private String caption;
	private boolean bookIsMulity = true;
	/**
	 * Empty means no record md5 is known yet; it is filled from an existing cache file or a parsed
	 * response and sent as recordmd5.
	 */
	private String mMd5 = "";// 缓存标识
	private int downloadSessionId;
	private String voiceBase;
	private boolean isFull;
	private int isFullBook;
	private int fullPrice;
	private int bookStat;
	/**
	 * Raised from 0 to 1 by getROBookChapters when a full-book price is present; it is also
	 * settable from outside.
	 */
	private int isButtonGouMai;

	/**
	 * 
	 * @Description: http连接监听，记录下载会话id
	 */
	private DownloadFactory.OnHttpConnectListener HttpConnectListener = new DownloadFactory.OnHttpConnectListener() {
		// Records the session id of the catalog download in progress, so callers can read it
		// through getDownloadSessionId.
		public void onConnected(int sessionId) {
			downloadSessionId = sessionId;
		}
	};

	// 禁用外部实体解析，解析器不支持时保持默认设置
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// setFeature throws when the parser does not recognise a feature; the exception is
		// swallowed so parsing continues with the parser defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when building or parsing fails; the exception is only printed.
	 */
	public Document getDocument(InputStream is) {
		Document doc = null;
		// instantiate a document builder factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	public Document getDocument(File f) {
		Document doc = null;
		// instantiate a document builder factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * getElementById matches only attributes the document declares as ID type, so a plain id
	 * attribute may not be found. Null is returned both for an unparseable stream and for a
	 * missing element.
	 */
	public String getErrorMessage(InputStream is) {
		Document document = getDocument(is);
		if (document == null) {
			return null;
		}
		Element ch = document.getElementById("error");
		if (ch == null) {
			return null;
		}
		return ch.getTextContent();
	}

	/**
	 * a safe way to delete the file,the program will try 10 times
	 * when fail to delete
	 */
	public static boolean forceDelete(File f) {
		int tryCount = 0;
		boolean isDelete = false;
		// The post-increment compares before counting, so deletion is tried at most 10 times
		// (tryCount 0 to 9), with a GC request before each try.
		while (!isDelete && tryCount++ < 10) {
			System.gc();
			isDelete = f.delete();
		}
		return isDelete;
	}

	/**
	 * @Description: 获取章节列表（不强制刷新）
	 */
	public ROBookChapter[] parseChapter(String bookId, String bookname,
			String siteId, int pageIndex, int pageSize) throws Exception {

		// With isRefresh false an offline call can still return the cached page, and a null md5
		// means no extra condition is appended to the URL.
		return parseChapter(bookId, bookname, siteId, pageIndex, pageSize,
				false, null);
	}

	public static boolean renameErrorPage(String siteId, String bookName) {
		// This key uses only the siteId and the /temp/ root, unlike the CatalogCache1 key in
		// downloadChapterContent. It returns false if the file is absent or the rename fails.
		StringBuffer url = new StringBuffer(siteId);
		MD5 md = new MD5();
		String tempUrl = StorageUtils.getAbsolutePath("/temp/",
				20 * 1024 * 1024)
				+ md.MD5_Encode(url.toString()) + bookName + ".xml";
		tempUrl = Utils.fileNameFilter(tempUrl);
		File test = new File(tempUrl);
		if (test.exists()) {
			return test.renameTo(new File(tempUrl + ".bck"));
		} else
			return false;
	}

	/**
	 * @Description:有网络时删除备份文件，无网络时把备份文件恢复成原文件
	 * @param bookName
	 */
	public static boolean renameOrDeletedErrorPage(final String bookName) {
		boolean isSucc = false;
		String tempPath = StorageUtils.getAbsolutePath("/temp/", 20 * 1024 * 1024);
		File tempDir = new File(new String(tempPath));
		if (tempDir.exists() && tempDir.isDirectory()) {
			// Matches any file in /temp/ ending in bookName + ".xml.bck"; only the first match
			// returned by listFiles is handled.
			File[] bckFiles = tempDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.getAbsolutePath().endsWith(
							bookName + ".xml" + ".bck"))
						return true;
					return false;
				}
			});
			if (bckFiles != null && bckFiles.length > 0 && bckFiles.length > 0) {
				File bckFile = bckFiles[0];
				if (DownloadHelper.isConnected()){
					isSucc = bckFile.delete();
				}
				else {
					// Cutting at the last ".bck" restores the original name, e.g. "x.xml.bck"
					// becomes "x.xml".
					String bckPath = bckFile.getAbsolutePath().substring(0,
							bckFile.getAbsolutePath().lastIndexOf(".bck"));
					isSucc = bckFile.renameTo(new File(bckPath));
				}
			}
		}
		return isSucc;
	}

	public ROBookChapter[] parseChapter(String bookId, String bookname,
			String siteId, int pageIndex, int pageSize, boolean isRefresh,
			String md5) throws Exception {
		// 获取本地(SD卡)目录文件
		String url = downloadChapterContent(bookId, bookname, siteId,
				pageIndex, pageSize, isRefresh, md5);
		// An empty path means no usable cache: offline with no file, offline with a refresh
		// request, or an exception during download.
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			ROBookChapter[] result = null;
			result = getROBookChapters(new File(url), bookId, siteId, bookname);
			return result;
		}
	}

	/**
	 * 
	 * @Description: 获取章节列表Url
	 */
	public String downloadURL(String bookId, String bookname, String siteId,
			int pageIndex, int pageSize, String md5, String condition) {
		// Builds a protocol-1007 request. The condition string is appended raw, with no separator
		// added.
		NetWriter netWriter = new NetWriter();

		netWriter.append("BookId", bookId);
		netWriter.append("SiteId", siteId);
		netWriter.append("pi", pageIndex);
		netWriter.append("ps", pageSize);
		netWriter.append("recordmd5", md5);
		String url = netWriter.url(1007);
		if (!TextUtils.isEmpty(condition))
			url += condition;
		return url;
	}

	public String downloadChapterContent(String bookId, String bookname,
			String siteId, int pageIndex, int pageSize, boolean isRefresh,
			String md5) {
		// The cache key hashes a query-like string of book id, site id, page index and page size,
		// so each page of each book gets its own file, followed by the book name and ".xml".
		StringBuffer url = new StringBuffer();
		url.append("&BookId=" + bookId).append("&siteID=" + siteId)
				.append("&pi=" + pageIndex).append("&ps=" + pageSize);
		MD5 md = new MD5();
		String tempUrl = StorageUtils.getAbsolutePath(
				"/temp/CatalogCache1/", 20 * 1024 * 1024)
				+ md.MD5_Encode(url.toString()) + bookname + ".xml";
		tempUrl = Utils.fileNameFilter(tempUrl);
		try {
			File cacheFile = new File(tempUrl);
			if (DownloadHelper.isConnected()) {
				File backupFile = null;
				if (cacheFile.exists() && cacheFile.length() > 0) {
					// With no md5 known, it is read from the current cache when that decodes with
					// resultState 10000, so the request can carry it.
					if (TextUtils.isEmpty(mMd5)) {
						byte[] bts = FileUtil.getInputByteArray(cacheFile);
						if (bts != null) {
							ProtocolData.GetChaptersResponse result = ProtocolData
									.getInstance().new GetChaptersResponse(bts);
							if (result.resultState == 10000) {
								mMd5 = result.md5;
							}
						}
					}
					// The existing cache is copied to .bck and then deleted, so the download
					// writes a fresh file and the old one can be restored.
					backupFile = new File(tempUrl + ".bck");
					FileUtils.copyFile(cacheFile, backupFile);
					cacheFile.delete();

				}

				// mMd5 is passed as the recordmd5 parameter, and the caller's md5 argument is
				// passed as the URL condition.
				ResultMessage result = downloadCatalog(downloadURL(bookId,
						bookname, siteId, pageIndex, pageSize, mMd5, md5), tempUrl, true,
						-1, HttpConnectListener);
				// A non-zero result is a failed download: the backup, if any, replaces whatever
				// was written.
				if (result.getResult() != 0) {
					if (backupFile != null && backupFile.exists()) {
						cacheFile.delete();
						FileUtils.copyFile(backupFile, cacheFile);
						backupFile.delete();
					}
				} else {
					String dsc = result.getDescription();
					// downloadCatalog sets the description to "1" only when the new file holds at
					// least one chapter. A successful response without chapters therefore restores
					// the backup when one exists.
					if ((!TextUtils.isEmpty(dsc) && dsc.equalsIgnoreCase("1"))
							|| backupFile == null || !backupFile.exists()) {
						//下载成功
					} else {
						cacheFile.delete();
						FileUtils.copyFile(backupFile, cacheFile);
						backupFile.delete();
					}
				}
				if (backupFile != null && backupFile.exists()) {
					backupFile.delete();
				}
				// Online, the path is returned even if nothing was saved; getROBookChapters then
				// finds no file and returns null.
				return tempUrl;
			} else {
				// Offline with a refresh request, only a toast is shown and null is returned.
				// Offline without one, an existing cache file is reused.
				if (isRefresh) {
					ToastHelper.shortToastText(R.string.changdu_network_error);
				} else if (cacheFile.exists() && cacheFile.isFile()) {
					return tempUrl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @Description:下载章节列表
	 * @param urlString
	 * @param savePathAndName
	 *            文件名且包括文件路径
	 * @param back
	 * @param timeoutMillis
	 * @param onHttpConnectListener
	 *            监听
	 * @return
	 */
	private synchronized ResultMessage downloadCatalog(final String urlString,
			final String savePathAndName, boolean back, int timeoutMillis,
			DownloadFactory.OnHttpConnectListener onHttpConnectListener) {
		// The method is synchronized, so downloads through one loader run one at a time. After the
		// download the saved file is decoded, and read or decode errors leave the description
		// unmarked.
		ResultMessage rm = DownloadHelper.getHttpGetDownloadUtils().download(
				urlString, savePathAndName, back, timeoutMillis,
				onHttpConnectListener);
		try {
			byte[] bts = FileUtil.getInputByteArray(new File(savePathAndName));
			if (bts != null) {
				ProtocolData.GetChaptersResponse result = ProtocolData
						.getInstance().new GetChaptersResponse(bts);
				if (result.pandanotes != null && result.pandanotes.size() > 0) {
					rm.setDescription("1");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rm;
	}

	/**
	 * Fetches protocol-1001 user info through DataPullover and returns {money, giftMoney}. Both
	 * values are 0 when resultState is not 10000.
	 */
	public int[] getUserZMoney_DMoney() {
		int dMoney = 0;
		int zMoney = 0;
		DataPullover dPullover = new DataPullover(Looper.getMainLooper());
		String url = MetaDetailHelper.getUrl(1001, null);
		final ProtocolData.GetUserInfoResponse mUserInfo = dPullover.getNdData(
				DataPullover.Protocol.ACT,
				1001, url,
				ProtocolData.GetUserInfoResponse.class);
		if (mUserInfo.resultState == 10000) {
			dMoney = mUserInfo.money;
			zMoney = mUserInfo.giftMoney;
		}
		return new int[] { dMoney, zMoney };
	}

	/**
	 * The price state is chosen by price and charge flag. Price 0 and free uses the normal base
	 * URL with state 1. Price 0 and charged, or any priced batch request, uses the VIP URL with
	 * state 4. A priced single chapter, e.g. coin 5 with isBatch false, uses the VIP URL with
	 * state 8 and price "5". Base URLs and buymessageformat come from the last successful parse
	 * and are null before it.
	 */
	public PaymentEntity getRoChapterPaymentEntity(ROBookChapter chapter,
			String rootPath, int bookType, boolean isBatch) {
		PaymentEntity item = new SimplePaymentEntity();
		item.setId(chapter.getBookId());
		item.setBookId(chapter.getBookId());
		item.setSubId(chapter.getChapterId());
		item.setItemId(chapter.getItemId());
		item.setName(chapter.getChapterName());

		int chapterPrice = chapter.getChapterPrice();
		if (chapterPrice == 0 && !chapter.isCharge()) {
			item.setBaseUrl(this.getNormalBaseUrl());
			item.setPriceState(1);
		} else if (chapterPrice == 0 && chapter.isCharge()) {
			item.setBaseUrl(this.getVipBaseUrl());
			item.setPriceState(4);
		} else if (isBatch) {// 发起整本购买
			item.setBaseUrl(this.getVipBaseUrl());
			item.setPriceState(4);
		} else {
			item.setBaseUrl(this.getVipBaseUrl());
			item.setPriceState(8);
		}
		item.setPrice(chapterPrice + "");

		item.setRelativePath(rootPath);
		item.setResourceType(6);
		item.setBuymessageformat(buymessageformat);
		item.setBuymessagevalue(chapter.getBuymessagevalue());
		item.setBookType(bookType);
		item.setFromRoChapter("true");
		return item;
	}


	public int getBookLicense() {
		return bookLicense;
	}


	public String getNormalBaseUrl() {
		return normalBaseUrl;
	}

	public String getVipBaseUrl() {
		return vipBaseUrl;
	}

	public int getPageIndex() {
		return pageindex;
	}

	public int getRecordNum() {
		return recordnum;
	}

	public int getPageNum() {
		return pagenum;
	}

	public String getPageMd5() {
		return mMd5;
	}

	public int getDownloadSessionId() {
		return downloadSessionId;
	}

	public void setDownloadSessionId(int downloadSessionId) {
		this.downloadSessionId = downloadSessionId;
	}

	public String getBuymessageformat() {
		return buymessageformat;
	}

	public String getCaption() {
		return caption;
	}

	public int getPageSize() {
		return pageSize;
	}

	public boolean isBookIsMulity() {
		return bookIsMulity;
	}

	public String getVoiceBase() {
		return voiceBase;
	}
	
	public boolean isFull() {
		return isFull;
	}
	
	public int isFullBook() {
		return isFullBook;
	}

	/**
	 * @return 全本购买价格
	 */
	public int fullPrice() {
		return fullPrice;
	}

	//用于限时标记,重置购买按钮
    public void setIsButtonGouMai(int isButtonGouMai) {
		this.isButtonGouMai = isButtonGouMai;
	}
    
    public int getIsButtonGouMai() {
		return isButtonGouMai;
	}    
    
	public int getBookStat() {
		return bookStat;
	}
	private boolean checkOutOfTime(boolean isRefresh, File pageFile) {
		// A refresh request, or a missing or empty file, counts as not expired.
		if (isRefresh || pageFile == null || !pageFile.exists()
				|| pageFile.length() <= 0) {
			return false;
		}
		boolean isOutOfTime = false;
		boolean isEndPage = false;
		byte[] bts = FileUtil.getInputByteArray(pageFile);
		// The stored bytes must pass NetReader.check before they are decoded.
		if (new NetReader(FileUtil.getInputByteArray(pageFile)).check()) {
			ProtocolData.GetChaptersResponse result = ProtocolData.getInstance().new GetChaptersResponse(
					bts);
			if (result.resultState == 10000
					&& result.pageinfo != null
					&& result.pageinfo.pageIndex >= result.pageinfo.pageNum) {
				isEndPage = true;
			}
			// 过期间隔判断
			if (result.expireTimeSpan > 0) {
				if ((System.currentTimeMillis() - pageFile.lastModified())
						/ 1000 > result.expireTimeSpan) {
					return true;
				}
			}

		}
		// The last page (pageIndex >= pageNum) gets 0 ms, so any age expires it; other pages get
		// 86,400,000 ms (24 hours). For example, a file 2 hours old is fresh on page 1 of 3 but
		// expired on page 3 of 3.
		long outOfTime = isEndPage ? 0 : 1000 * 60 * 60 * 24;
		if ((System.currentTimeMillis() - pageFile.lastModified()) > outOfTime) {
			isOutOfTime = true;
		}
		return isOutOfTime;
	}

	/***
	 * @Description: 解析章节列表
	 * @param file
	 * @return
	 */
	private ROBookChapter[] getROBookChapters(File file, String bookId,
			String siteId, String bookname) {
		ROBookChapter[] chapters = null;
		// A missing file yields null. An empty or unreadable file, or a resultState other than
		// 10000, is deleted so the next call downloads afresh.
		if (file != null && file.exists() && file.length() > 0) {
			byte[] bytes = FileUtil.getInputByteArray(file);
			if (bytes != null) {

				ProtocolData.GetChaptersResponse result = ProtocolData.getInstance().new GetChaptersResponse(
						bytes);
				if (result.resultState == 10000) {
					buymessageformat = result.buymessageformat;
					caption = result.caption;
					// 解码地址
					normalBaseUrl = URLDecoder.decode(result.normalBaseUrl);
					vipBaseUrl = URLDecoder.decode(result.vipBaseUrl);

					// bookLicense, license, coin and isfull go through Integer parsing. A
					// non-numeric value throws NumberFormatException, which is not caught here and
					// leaves parseChapter.
					this.bookLicense = Integer.parseInt(result.bookLicense);
					this.voiceBase = URLDecoder.decode(result.voiceBase);
					mMd5 = result.md5;

					// Page info, flags and prices are updated only when the page has chapters. An
					// empty list returns null but keeps the base URLs and md5 already set above.
					if (result.pandanotes.size() > 0) {
						chapters = new ROBookChapter[result.pandanotes.size()];
						int chapterIndex = 0;
						for (ProtocolData.PandaChapterInfoForBinary pc : result.pandanotes) {
							chapters[chapterIndex] = new ROBookChapter();
							chapters[chapterIndex]
									.setChapterIndex(chapterIndex);
							chapters[chapterIndex].setBookId(bookId);
							chapters[chapterIndex].setSiteId(siteId);
							chapters[chapterIndex].setBookName(bookname);
							chapters[chapterIndex].setChapterId(pc.id);
							chapters[chapterIndex].setChapterName(pc.name);
							chapters[chapterIndex].setCharge(Integer.parseInt(pc.license));
							chapters[chapterIndex].setDownloadURL(pc.url);
							chapters[chapterIndex]
									.setChapterPrice(Integer.parseInt(pc.coin));
							String itemidStr = pc.itemid;
							// An item id with exactly three underscore-separated parts keeps only
							// the last part, e.g. "12_34_56" becomes "56". "12_34" stays
							// unchanged.
							String[] pcs = pc.itemid.split("_");
							if (pcs.length == 3) {
								itemidStr = pcs[2];
							}
							chapters[chapterIndex].setItemId(itemidStr);
							chapters[chapterIndex]
									.setCoin_original(pc.coin_original);
							chapters[chapterIndex].setBuymessagevalue(pc.buymessagevalue);
							chapters[chapterIndex].setVoice_url(pc.voice_url);
							chapters[chapterIndex].setVoice_length(pc.voice_length);
							chapterIndex++;
						}

						recordnum = result.pageinfo.recordNum;
						pageSize = result.pageinfo.pageSize;
						pageindex = result.pageinfo.pageIndex;
						pagenum = result.pageinfo.pageNum;
						// bookIsMulity is true only when bookismulity is "0", and isFull only when
						// isfull is "1". isFullBook keeps the numeric value.
						bookIsMulity = "0".equals(result.bookismulity);
						isFull = "1".equals(result.isfull);
						isFullBook = Integer.valueOf(result.isfull);
						fullPrice = result.fullPrice;
						if(fullPrice > 0 && isButtonGouMai==0){ //有全本价格时重置购买按钮
							isButtonGouMai = 1;
						}
						bookStat = result.bookStat;
						// For isFullBook 2, this page's chapter ids are added to the set returned
						// by parsePurchaseCharpters. Any exception is printed and parsing
						// continues.
						if (isFullBook == 2) {// 整本购买
							try {
								Set<String> buyed = PaymentFlowHelper.parsePurchaseCharpters(
										null, bookId,
										5, true);
								// 加上本页的章节
								for (int i = 0; i < chapters.length; i++) {
									buyed.add(chapters[i].getChapterId());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						int isdaoban = result.isdaoban;
						String fromurl = result.fromurl;
						int coinimg = result.coinimg;
						// Every chapter is stamped with the response's page index and coinimg
						// value, so a chapter knows which catalog page it came from.
						if (chapters.length > 0) {
							for (ROBookChapter chapter : chapters) {
								if (chapter != null) {
									chapter.setPageIndex(pageindex);
									chapter.setCoinimg(coinimg);
								}
							}
						}

					} else// 章节列表为空
						chapters = null;

				} else {
					file.delete();
					chapters = null;
				}
			} else {
				file.delete();
			}
		} else {
			if (file != null) {
				file.delete();
			}
		}

		return chapters;
	}
}
