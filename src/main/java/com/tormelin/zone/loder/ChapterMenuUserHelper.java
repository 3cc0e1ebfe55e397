/*
 * Static helpers for the chapter menu: a preference flag for the batch-purchase entry, reading a
 * free-type parameter from URLs, building and gzipping an XML list of chargeable chapter ids for
 * upload, and turning payment result codes into UI reactions. The class also holds process-wide
 * download state: one current ChapterAdvancer and a map of progress percentages keyed by chapter
 * code. The advancer is set with setChapterLoder and then started with startChapterLoder.
 * FreeChapterAdvancer removes entries from the progress map as chapters finish. destroy resets
 * both, so every loading query returns false until a new advancer is set.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.TROChapterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ChapterMenuUserHelper
{
	public static boolean isShowBatchPurchase()
	{
		// An unset preference reads as 0, so this returns true; it is false only when the stored
		// value is 1.
		return !(ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE).getInt(CODE_BATCH_PURCHASE, 0) == FLAG_C_C_SHOW);
	}

	public static boolean hideBatchPurchase()
	{
		// True only when -1 is stored; the unset default 0 gives false.
		return (ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE).getInt(CODE_BATCH_PURCHASE, 0) == FLAG_C_C_HIDE);
	}

	public static void setShowBatchPurchase(boolean isShow)
	{
		// Passing true stores -1 and false stores 1; commit writes to disk before returning.
		int value = isShow ? FLAG_C_C_HIDE : FLAG_C_C_SHOW;
		ApplicationInit.baseContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE).edit().putInt(CODE_BATCH_PURCHASE, value).commit();
	}

	/**
	 * 获取url中的免费类型
	 * 
	 * @param url
	 * @return
	 */
	public static String getFreeType(String url)
	{
		String freeType = "";
		// When the string parses as an NdAction entity, the URL inside it is searched instead of
		// the raw string.
		NdAction.Entity entity = NdAction.Entity.parse(url);
		if (entity != null)
			url = entity.getUrl();
		if (!TextUtils.isEmpty(url))
		{

			if (url.contains(TAG_FREE_TYPE))
			{
				// The contains and indexOf checks are case-sensitive. Cutting at the first match
				// makes the first piece of the split start with the tag. For example,
				// "a?x=1&freetype=2&y=3" gives "freetype=2", the whole key=value pair. No match
				// gives "".
				int start = url.indexOf(TAG_FREE_TYPE);
				url = url.substring(start);
				if (!TextUtils.isEmpty(url))
				{
					String[] paraStrings = TextUtils.split(url, "&");
					if (paraStrings != null && paraStrings.length > 0)
					{
						for (String string : paraStrings)
						{
							if (!TextUtils.isEmpty(string) && string.toLowerCase().startsWith(TAG_FREE_TYPE))
							{
								freeType = string;
								break;
							}
						}
					}
				}
			}
		}
		return freeType;
	}

	public static String getChapterCode(String bookid, String chapterId)
	{
		// For example, bookid "12" and chapterId "7" give "12_7"; FreeChapterAdvancer uses the
		// result as the key for removePercent.
		return String.format("%1$s_%2$s", bookid, chapterId);
	}

	public static String getPostItemString(ROBookChapter item)
	{
		StringBuilder itemstrBuilder = new StringBuilder();
		if (item != null)
		{
			// A null chapter gives "".
			itemstrBuilder.append(String.format(TEMPLATE_POST_ITEM, item.getItemId()));
		}
		return itemstrBuilder.toString();
	}

	public static String getPostItemString(List<ROBookChapter> items, boolean isOne)
	{
		StringBuilder itemstrBuilder = new StringBuilder();
		if (items != null && !items.isEmpty())
		{
			// With isOne only the first chapter is looked at. Both branches skip null and
			// non-charge chapters, so a non-empty list can still give "".
			if (isOne)
			{
				ROBookChapter item = items.get(0);
				if (item != null)
				{
					if (item.isCharge())
						itemstrBuilder.append(String.format(TEMPLATE_POST_ITEM, item.getItemId()));
				}
			}
			else
			{
				for (ROBookChapter item : items)
					if (item != null)
					{
						if (item.isCharge())
							itemstrBuilder.append(String.format(TEMPLATE_POST_ITEM, item.getItemId()));
					}
			}
		}
		return itemstrBuilder.toString();
	}

	public static String getPostItemString(String itemstrings)
	{
		// Null or empty input gives the XML declaration followed by an empty data element.
		return String.format(TEMPLATE_POST_DATA, TextUtils.isEmpty(itemstrings) ? "" : itemstrings);
	}

	public static void compress(String fileName, String itemstrBuilder)
	{

		try
		{
			File f = new File(fileName);
			java.io.FileOutputStream out = new java.io.FileOutputStream(f);

			java.util.zip.GZIPOutputStream fileGzipOutputStream = new java.util.zip.GZIPOutputStream(out);

			// getBytes here uses the platform default charset, while the overload below encodes as
			// UTF-8.
			fileGzipOutputStream.write(itemstrBuilder.getBytes());
			fileGzipOutputStream.flush();
			out.flush();
			fileGzipOutputStream.close();
			out.close();
		}
		catch (Exception e)
		{
			// Failures are printed and swallowed, so the caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		}

	}

	/**
	 * Gzips the text through a temporary file and returns the compressed bytes. Returns null for
	 * empty input or when writing or reading the file back fails.
	 */
	public static byte[] compress(String itemstrBuilder)
	{
		if (TextUtils.isEmpty(itemstrBuilder))
			return null;
		String fileName;
		fileName = StorageUtils.getAbsolutePathIgnoreExist("/temp/upload.zip");
		File temp = new File(fileName);
		temp.delete();
		GZIPOutputStream fileGzipOutputStream = null;
		try
		{
			BufferedOutputStream inStream = new BufferedOutputStream(new FileOutputStream(fileName));
			fileGzipOutputStream = new GZIPOutputStream(inStream);
			fileGzipOutputStream.write(itemstrBuilder.getBytes("utf-8"));
			fileGzipOutputStream.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				// Closing the gzip stream writes the gzip trailer and closes the buffered file
				// stream under it. This has to happen before the file is read back below. A failed
				// close returns null.
				if (fileGzipOutputStream != null)
					fileGzipOutputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		BufferedInputStream in = null;
		try
		{
			final int BUFFER = 2048;
			in = new BufferedInputStream(new FileInputStream(new File(fileName)));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte data[] = new byte[BUFFER];
			int count;
			// Copies the file in 2048-byte chunks until read returns -1 at end of file.
			while ((count = in.read(data, 0, BUFFER)) != -1)
			{
				bout.write(data, 0, count);
			}
			bout.flush();
			return bout.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Reached only when reading the file back threw.
		return null;
	}

	public static void dispatchMessage(final Activity activity, ResultMessage message, final OnDispatchListener dispatchListener)
	{
		// A null activity or message does nothing.
		if (activity == null || message == null)
			return;

		int result = message.getResult();
		// 10003 only shows a toast. 10011 passes the activity to CommonInterfaceManager. Any other
		// code shows the unknown-error hint and closes a TROChapterActivity.
		switch (result)
		{
		case 10003:
			ToastHelper.shortToastText("用户登录相关清除");
			break;
		case 10011:
			new RechargeGuideHelper.OnEndClickListener()
			{
				@Override
				public void onToRecharge(Intent intent)
				{
					if (activity != null && intent != null)
					{
						activity.startActivity(intent);
					}
				}

				@Override
				public void onEndClicked()
				{
					if (activity != null && activity instanceof TROChapterActivity)
					{
						activity.finish();
					}
					if (dispatchListener != null)
						dispatchListener.onRechargeCancel();
				}
			};
			// The struct carries the activity in obj1 and -1 in iPara to the call with ids 1 and
			// 10001.
			final BaseCommonStruct struct = new BaseCommonStruct();
			struct.obj1 = activity;
			struct.iPara = -1;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, struct);
			break;
		default:
			PaymentFlowHelper.hintUnknownError(message);
			// Only the chapter activity is finished; any other activity stays open after the hint.
			if (activity != null && activity instanceof TROChapterActivity)
			{
				activity.finish();
			}
			break;
		}
	}

	/**
	 * Progress values keyed by chapter code, plus the reserved "total" key, so clearPercent also
	 * resets the total.
	 */
	private static HashMap<String, Integer> downloadPercent = new HashMap<String, Integer>();

	private static final String KEY_TOTAL_PERCENT = "total";

	/**
	 * The single current advancer, kept in a volatile field so a change is seen by all threads. It
	 * is null until setChapterLoder is called and again after destroy.
	 */
	private static volatile ChapterAdvancer chapterAdvancer;

	public static void putTotalPercent(int progress)
	{
		if (downloadPercent != null)
			downloadPercent.put(KEY_TOTAL_PERCENT, progress);
	}

	public static int getTotalPercent()
	{
		// The total defaults to 0 when it was never set.
		int result = 0;
		if (downloadPercent != null && downloadPercent.containsKey(KEY_TOTAL_PERCENT))
			result = downloadPercent.get(KEY_TOTAL_PERCENT);
		return result;
	}

	public static int getPercent(String key)
	{
		// -1 marks a chapter with no entry, so 0 still counts as a real progress value.
		int result = -1;
		if (downloadPercent != null && downloadPercent.containsKey(key))
			result = downloadPercent.get(key);
		return result;
	}

	public static boolean isWaitingPercent(String key)
	{
		boolean result = false;
		if (downloadPercent != null)
			result = downloadPercent.containsKey(key);
		return result;
	}

	public static void putPercent(String key, int progress)
	{
		if (downloadPercent != null)
			downloadPercent.put(key, progress);
	}

	public static void removePercent(String key)
	{
		if (downloadPercent != null)
			downloadPercent.remove(key);
	}

	public static void clearPercent()
	{
		if (downloadPercent != null)
			downloadPercent.clear();
	}

	public interface OnDispatchListener
	{
		void onRechargeCancel();
	}
	

	private static final String TEMPLATE_POST_DATA = "<?xml version=\"1.0\" encoding=\"utf-8\"?><data>%s</data>";

	private static final String TEMPLATE_POST_ITEM = "<i>%s</i>";

	private static final String CODE_BATCH_PURCHASE = "batch_purchase";

	private static final int FLAG_C_C_HIDE = -1;

	private static final int FLAG_C_C_NONE = 0;

	private static final int FLAG_C_C_SHOW = 1;

	private static final String TAG_FREE_TYPE = "freetype=";

	public static boolean isChargeChapterLoading()
	{
		return false;
	}

	public static boolean isChapterLoading()
	{
		// Loading means an advancer is set and isAlive reports true; an advancer that is set but
		// no longer alive gives false.
		return chapterAdvancer != null && chapterAdvancer.isAlive();
	}

	public static boolean isResidualChapterLoading()
	{
		return isChapterLoading() && chapterAdvancer instanceof ResidualChapterAdvancer;
	}

	public static boolean isFreeChapterLoading()
	{
		return isChapterLoading() && chapterAdvancer instanceof FreeChapterAdvancer;
	}

	public static boolean isSaleChapterAdvancer()
	{
		// Unlike the loading checks, this type check and the one below ignore whether the advancer
		// is alive.
		return chapterAdvancer != null && chapterAdvancer instanceof SaleChapterAdvancer;
	}

	public static boolean isResidualChapterAdvancer()
	{
		return chapterAdvancer != null && chapterAdvancer instanceof ResidualChapterAdvancer;
	}

	public static boolean isShowWaiting(ROBookChapter chapter)
	{
		boolean result = false;

		// With no advancer set, no chapter shows as waiting.
		if (chapterAdvancer != null)
			result = chapterAdvancer.isDownloadWaiting(chapter);

		return result;
	}

	public static void setChapterLoder(ChapterAdvancer chapterAdvance)
	{
		chapterAdvancer = chapterAdvance;
	}

	public static void setChapterLoderListener(ChapterAdvancer.OnAdvanceListener loadListener)
	{
		// With no advancer set, the listener is dropped, so call setChapterLoder first.
		if (chapterAdvancer != null)
			chapterAdvancer.setOnLoadListener(loadListener);
	}

	public static ChapterAdvancer getChapterLoader()
	{
		return chapterAdvancer;
	}

	public static void startChapterLoder()
	{
		// Calling this while the advancer reports isRunning has no effect.
		if (chapterAdvancer != null && !chapterAdvancer.isRunning)
			chapterAdvancer.start();
	}

	public static void cancelAllChapterDownload(boolean hasDescription, boolean hasDel)
	{
		if (chapterAdvancer != null)
		{
			// The delete flag is set first, so it is already in place when cancelAll runs.
			chapterAdvancer.setHasDel(hasDel);
			chapterAdvancer.cancelAll(hasDescription);
		}
	}

	public static void cancelChapterDownload(String chapterUrl)
	{
		if (chapterAdvancer != null)
		{
			chapterAdvancer.cancel(chapterUrl);
		}

	}

	public static void setBatchMessage(String msg)
	{
		if (chapterAdvancer != null)
			chapterAdvancer.setBatchMessage(msg);
	}

	public static String getBatchMessage()
	{
		// Null when no advancer is set.
		return chapterAdvancer != null ? chapterAdvancer.getBatchMessage() : null;
	}

	public static void destroy()
	{
		// The stop set is cleared while the advancer can still be reached, because the reference
		// is dropped below.
		if (chapterAdvancer != null)
			chapterAdvancer.clearStopChapterSet();

		ChapterMenuUserHelper.clearPercent();
		ChapterMenuUserHelper.chapterAdvancer = null;
	}

	public static int getIndex(int index, int pageIndex, int gap)
	{
		// pageIndex is 1-based. For example, item 5 on page 3 with gap 100 gives 2*100+5 = 205.
		return (pageIndex - 1) * gap + index;
	}

}
