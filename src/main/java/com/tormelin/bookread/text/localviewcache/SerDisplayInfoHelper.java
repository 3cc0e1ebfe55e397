/*
 * Holds a serializable snapshot of page header and title layout values: book and chapter names,
 * title positions, heights, battery level, total file size, rotation and screen width. The copying
 * constructor fills it from a DisplayInfoHelper, and the no-argument constructor leaves every
 * field at its default for the setters to fill. The two name getters replace an empty value with
 * "Loading" and keep it.
 */
package com.tormelin.bookread.text.localviewcache;

import android.text.TextUtils;

import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;

import java.io.Serializable;

public class SerDisplayInfoHelper implements Serializable
{

	/**
	 * Fixed at 1, so adding or removing fields still reads older streams with missing fields
	 * defaulted. Changing this value makes existing streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private float[] chapterTitlePositionHead;
	private float[] chapterTitlePositionHeadBg;
	private float[] chapterTitlePosition;
	private String bookName;
	private String mChapterTitle;
	private String mChapterName;
	private float titleParagraphHeight;
	private float mHeadHeight;
	/**
	 * The copying constructor does not fill this field, so it stays 0 unless setTitleLineHeight is
	 * called.
	 */
	private float titleLineHeight;
	private float battery;
	private long fileTotalSize;
	private boolean isRotate = false;
	private int chapterTitleLineCountMax;
	private int mScreenWidth;

	public SerDisplayInfoHelper()
	{
		super();
	}

	/**
	 * Each field is taken from the matching DisplayInfoHelper getter; the arrays keep whatever
	 * references those getters return.
	 */
	public SerDisplayInfoHelper(DisplayInfoHelper dih)
	{
		battery = dih.getBattery();
		mChapterName = dih.getChapterName();
		bookName = dih.getBookName();
		fileTotalSize = dih.getTotalSize();
		titleParagraphHeight = dih.getTitleParagraphHeight();
		isRotate = dih.isRotate();
		chapterTitleLineCountMax = dih.getChapterLineCountMax();
		mChapterTitle = dih.getmChapterTitle();
		chapterTitlePosition = dih.getChapterTitlePosition();
		chapterTitlePositionHeadBg = dih.getChapterTitlePositionHeadBg();
		chapterTitlePositionHead = dih.getChapterTitlePositionHead();
		mScreenWidth = dih.getmScreenWidth();
		mHeadHeight = dih.getmHeadHeight();
	}

	public float getBattery()
	{
		return battery;
	}

	public void setBattery(float battery)
	{
		this.battery = battery;
	}

	/**
	 * Lazily stores "Loading" when the name is null or empty, so later calls and later
	 * serialization see "Loading" rather than the empty value.
	 */
	public String getChapterName()
	{
		if (TextUtils.isEmpty(mChapterName))
		{
			mChapterName = "Loading";
		}
		return mChapterName;
	}

	public void setChapterName(String mChapterName)
	{
		this.mChapterName = mChapterName;
	}

	/**
	 * Same fallback as getChapterName: an empty book name is replaced by "Loading" and kept.
	 */
	public String getBookName()
	{
		if (TextUtils.isEmpty(bookName))
		{
			bookName = "Loading";
		}
		return bookName;
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	/**
	 * Uses the name totalSize for the fileTotalSize field; the copying constructor fills it from
	 * getTotalSize.
	 */
	public void setTotalSize(long size)
	{
		fileTotalSize = size;
	}

	public long getTotalSize()
	{
		return fileTotalSize;
	}

	public float getTitleParagraphHeight()
	{
		return titleParagraphHeight;
	}

	public void setTitleParagraphHeight(float titleParagraphHeight)
	{
		this.titleParagraphHeight = titleParagraphHeight;
	}

	public boolean isRotate()
	{
		return isRotate;
	}

	public void setRotate(boolean isRotate)
	{
		this.isRotate = isRotate;
	}

	public int getChapterTitleLineCountMax()
	{
		return chapterTitleLineCountMax;
	}

	public void setChapterTitleLineCountMax(int chapterTitleLineCountMax)
	{
		this.chapterTitleLineCountMax = chapterTitleLineCountMax;
	}

	/**
	 * Unlike the name getters, this one has no fallback and can return null.
	 */
	public String getmChapterTitle()
	{
		return mChapterTitle;
	}

	public void setmChapterTitle(String mChapterTitle)
	{
		this.mChapterTitle = mChapterTitle;
	}

	/**
	 * @return the chapterTitlePositionHead
	 */
	public float[] getChapterTitlePositionHead()
	{
		// Returns the stored array itself, so changes made by the caller show up in this object
		// and in any later serialization of it.
		return chapterTitlePositionHead;
	}

	/**
	 * @param chapterTitlePositionHead
	 *            the chapterTitlePositionHead to set
	 */
	public void setChapterTitlePositionHead(float[] chapterTitlePositionHead)
	{
		this.chapterTitlePositionHead = chapterTitlePositionHead;
	}

	/**
	 * @return the chapterTitlePositionHeadBg
	 */
	public float[] getChapterTitlePositionHeadBg()
	{
		return chapterTitlePositionHeadBg;
	}

	/**
	 * @param chapterTitlePositionHeadBg
	 *            the chapterTitlePositionHeadBg to set
	 */
	public void setChapterTitlePositionHeadBg(float[] chapterTitlePositionHeadBg)
	{
		this.chapterTitlePositionHeadBg = chapterTitlePositionHeadBg;
	}

	/**
	 * @return the chapterTitlePosition
	 */
	public float[] getChapterTitlePosition()
	{
		return chapterTitlePosition;
	}

	/**
	 * @param chapterTitlePosition
	 *            the chapterTitlePosition to set
	 */
	public void setChapterTitlePosition(float[] chapterTitlePosition)
	{
		this.chapterTitlePosition = chapterTitlePosition;
	}

	/**
	 * @return the mScreenWidth
	 */
	public int getmScreenWidth()
	{
		return mScreenWidth;
	}

	/**
	 * @param mScreenWidth
	 *            the mScreenWidth to set
	 */
	public void setmScreenWidth(int mScreenWidth)
	{
		this.mScreenWidth = mScreenWidth;
	}

	/**
	 * @return the mHeadHeight
	 */
	public float getmHeadHeight()
	{
		return mHeadHeight;
	}

	/**
	 * @param mHeadHeight
	 *            the mHeadHeight to set
	 */
	public void setmHeadHeight(float mHeadHeight)
	{
		this.mHeadHeight = mHeadHeight;
	}

	/**
	 * @return the titleLineHeight
	 */
	public float getTitleLineHeight()
	{
		return titleLineHeight;
	}

	/**
	 * @param titleLineHeight
	 *            the titleLineHeight to set
	 */
	public void setTitleLineHeight(float titleLineHeight)
	{
		this.titleLineHeight = titleLineHeight;
	}

}
