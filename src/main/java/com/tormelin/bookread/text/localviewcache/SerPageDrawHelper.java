package com.tormelin.bookread.text.localviewcache;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.setting.SettingContent;

import java.io.Serializable;

public class SerPageDrawHelper implements Serializable
{

	private static final long serialVersionUID = 1L;
	private StringBuffer content;
	private float[] positon;
	private float[] keyWordPos;
	private StringBuffer keyWordString;
	private float[] linePos;
	private int keyWordColor;
	private int lineCount;
	private boolean isLastestPage;
	private boolean hasDrawChapterTitle;
	private String drawString = null;
	private float yOffset;
	private long offset = 0;

	private boolean isUD;

	/**
	 * 清空
	 */
	public void clear()
	{
		isLastestPage = false;
		if (content != null)
		{
			content.delete(0, content.length());
		}

		if (keyWordString != null)
		{
			keyWordString.delete(0, keyWordString.length());
		}
		// Reset so the next draw rebuilds it from the now-empty content.
		drawString = null;
		lineCount = 0;
	}

	private void drawPage(Canvas canvas, float yOffset, Paint p, boolean hasTitle)
	{
		canvas.save();
		canvas.translate(0, yOffset);

		drawPageInfo(canvas, p, hasTitle);

		// Restoring keeps the translation from affecting anything drawn after this page.
		canvas.restore();
	}

	private void drawCachePage(Canvas canvas, Paint p)
	{
		drawPage(canvas, this.yOffset, p, this.hasDrawChapterTitle);
	}

	private void drawHPage(Canvas canvas, float offsetX, float offsetY, Paint p, boolean hasTitle)
	{
		canvas.save();
		canvas.translate(offsetX, offsetY);

		drawPageInfo(canvas, p, hasTitle);

		drawInfo(canvas, hasTitle);
		canvas.restore();

	}

	private void drawCacheHPage(Canvas canvas, Paint p)
	{
		drawHPage(canvas, PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),
														  PageTurnHelper.getBookBoxRect().top, p, this.hasDrawChapterTitle);
	}

	private void drawPageInfo(Canvas canvas, Paint p, boolean hasTitle)
	{
		if (hasTitle)
		{
			DisplayInfoHelper.getInstance().drawChapterTitleParagraph(canvas);
		}

		// Bold and skew go on this copy so they never reach the caller's paint; keyword and lines
		// are drawn with p, without them.
		Paint p2 = new Paint(p);
		if (SettingContent.getInstance().getBoldFlag() != null)
		{
			p2.setFakeBoldText(true);
		}
		else
		{
			p2.setFakeBoldText(false);
		}

		if (keyWordString != null)
		{
			drawKeyWord(canvas, p);
		}

		if (lineCount > 0)
		{
			drawLines(canvas, p);
		}

		// Built lazily from content, so content must be non-null whenever drawString is null.
		if (drawString == null)
		{
			drawString = content.toString();
		}

		if (SettingContent.getInstance().getItalicFlag() != null)
		{
			p2.setTextSkewX(-0.3f);
		}
		else
		{
			p2.setTextSkewX(0.0f);
		}
		// drawPosText needs two floats per character of drawString, e.g. 10 characters need 20
		// values in positon; a mismatch is caught and printed so the rest of the draw goes on.
		try
		{
			canvas.drawPosText(drawString, positon, p2);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	private void drawInfo(Canvas canvas, boolean drawTopLine)
	{
		// draw header info
		// Bookname
		if (offset == 0)
		{
			DisplayInfoHelper.getInstance().drawBookName(canvas);
		}
		else
		{
			DisplayInfoHelper.getInstance().drawTopInfo(canvas, true);
		}

		// Info
		// Progress Position
		if (isLastestPage)
		{
			// This overwrites the field, so the total size stays the offset for every later draw
			// of this page.
			offset = DisplayInfoHelper.getInstance().getTotalSize();
		}
		DisplayInfoHelper.getInstance().drawBottomInfo(canvas, offset, false, true);

	}

	private final void drawLines(Canvas canvas, Paint paint)
	{
		// Each line takes four floats (x0, y0, x1, y1), so lineCount 3 reads linePos[0..11];
		// linePos must hold at least lineCount * 4 values.
		canvas.drawLines(linePos, 0, lineCount * 4, paint);
	}

	private void drawKeyWord(Canvas canvas, Paint paint)
	{
		int color = paint.getColor();
		paint.setColor(keyWordColor);
		canvas.drawPosText(keyWordString.toString(), keyWordPos, paint);
		// The original color is restored so later text drawn with this paint is unaffected.
		paint.setColor(color);
	}

	/**
	 * 绘制内存页面，不包括不在内存中的
	 */
	public void drawCacheViewPage(Canvas canvas, Paint paint)
	{
		// The shared helper gets this paint before any title or header is drawn.
		DisplayInfoHelper.getInstance().setPaints(paint);
		// isUD pages are only shifted down by yOffset and get no header or footer; other pages are
		// shifted to the book box and also get header and footer info.
		if (isUD)
		{
			drawCachePage(canvas, paint);
		}
		else
		{
			drawCacheHPage(canvas, paint);
		}
	}

	/**
	 * @return the isUD
	 */
	public boolean isUD()
	{
		return isUD;
	}

	/**
	 * @param isUD
	 *            the isUD to set
	 */
	public void setUD(boolean isUD)
	{
		this.isUD = isUD;
	}

	/**
	 * @return the content
	 */
	public StringBuffer getContent()
	{
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(StringBuffer content)
	{
		this.content = content;
	}

	/**
	 * @return the positon
	 */
	public float[] getPositon()
	{
		return positon;
	}

	/**
	 * @param positon
	 *            the positon to set
	 */
	public void setPositon(float[] positon)
	{
		this.positon = positon;
	}

	/**
	 * @return the keyWordString
	 */
	public StringBuffer getKeyWordString()
	{
		return keyWordString;
	}

	/**
	 * @param keyWordString
	 *            the keyWordString to set
	 */
	public void setKeyWordString(StringBuffer keyWordString)
	{
		this.keyWordString = keyWordString;
	}

	/**
	 * @return the keyWordPos
	 */
	public float[] getKeyWordPos()
	{
		return keyWordPos;
	}

	/**
	 * @param keyWordPos
	 *            the keyWordPos to set
	 */
	public void setKeyWordPos(float[] keyWordPos)
	{
		this.keyWordPos = keyWordPos;
	}

	/**
	 * @return the keyWordColor
	 */
	public int getKeyWordColor()
	{
		return keyWordColor;
	}

	/**
	 * @param keyWordColor
	 *            the keyWordColor to set
	 */
	public void setKeyWordColor(int keyWordColor)
	{
		this.keyWordColor = keyWordColor;
	}

	/**
	 * @return the linePos
	 */
	public float[] getLinePos()
	{
		return linePos;
	}

	/**
	 * @param linePos
	 *            the linePos to set
	 */
	public void setLinePos(float[] linePos)
	{
		this.linePos = linePos;
	}

	/**
	 * @return the lineCount
	 */
	public int getLineCount()
	{
		return lineCount;
	}

	/**
	 * @param lineCount
	 *            the lineCount to set
	 */
	public void setLineCount(int lineCount)
	{
		this.lineCount = lineCount;
	}

	/**
	 * @return the isLastestPage
	 */
	public boolean isLastestPage()
	{
		return isLastestPage;
	}

	/**
	 * @param isLastestPage
	 *            the isLastestPage to set
	 */
	public void setLastestPage(boolean isLastestPage)
	{
		this.isLastestPage = isLastestPage;
	}

	/**
	 * @return the drawString
	 */
	public String getDrawString()
	{
		return drawString;
	}

	/**
	 * @param drawString
	 *            the drawString to set
	 */
	public void setDrawString(String drawString)
	{
		this.drawString = drawString;
	}

	/**
	 * @return the hasDrawChapterTitle
	 */
	public boolean isHasDrawChapterTitle()
	{
		return hasDrawChapterTitle;
	}

	/**
	 * @param hasDrawChapterTitle
	 *            the hasDrawChapterTitle to set
	 */
	public void setHasDrawChapterTitle(boolean hasDrawChapterTitle)
	{
		this.hasDrawChapterTitle = hasDrawChapterTitle;
	}

	/**
	 * @return the yOffset
	 */
	public float getyOffset()
	{
		return yOffset;
	}

	/**
	 * @param yOffset
	 *            the yOffset to set
	 */
	public void setyOffset(float yOffset)
	{
		this.yOffset = yOffset;
	}

	/**
	 * @return the offset
	 */
	public long getOffset()
	{
		return offset;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(long offset)
	{
		this.offset = offset;
	}

}
