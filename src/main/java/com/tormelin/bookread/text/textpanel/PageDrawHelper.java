/*
 * Keeps everything needed to paint one text page and renders it once into a private mutable
 * RGB_565 copy of the cached page background. That covers the body and author-comment glyphs with
 * per-character x,y arrays, highlight rectangles, keyword glyphs, line segments and bitmaps. init
 * prepares the buffers and background, and layout code fills them through the add methods and the
 * getContent/getPosition pairs. The first call to drawPage, drawHPage or drawPageRolling renders
 * through drawPageInfo and sets isDrawed; later calls only blit the copy. clear empties the page
 * for reuse, clearCachedBitmap forces a re-render, and close drops the buffers; because the copy
 * is held by a SoftReference, each draw call re-checks it and rebuilds it from the background when
 * it is gone.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.common.BitmapHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class PageDrawHelper {
	/**
	 * Length of each glyph position array: drawPosText reads one x,y pair per character, so 3072
	 * floats hold 1536 characters.
	 */
	private static final int POS_SIZE = 1024 * 3;
	
	/**
	 * A filled rectangle and its color; drawColorRect paints these before the keywords and body
	 * text, so text lands on top of them.
	 */
	public class ColorRect {
		public RectF rect;
		public int color;
		
		public ColorRect(RectF rect, int color) {
			this.rect = rect;
			this.color = color;
		}
		
		public void setRect(RectF rect) {
			this.rect = rect;
		}
		
		public void setColor(int color) {
			this.color = color;
		}
	}
	
	/**
	 * An inline image placed on the page; drawImg paints bitmap at positionX, positionY and skips
	 * it while the bitmap is invalid. The three paths are only stored and returned here; nothing
	 * in this code loads the bitmap from them.
	 */
	public class ImgDrawInfo {
		/** 图片在txt文件中存储的路径 */
		protected String destShortPath;
		protected String filePath;
		protected String assistantPath;
		
		protected Bitmap bitmap;
		protected float positionX;
		protected float positionY;

		public ImgDrawInfo(String destShortPath, String filePath, String assist) {
			this.destShortPath = destShortPath;
			this.filePath = filePath;
			this.assistantPath = assist;
		}
		
		public void setPosition(float x, float y) {
			this.positionX = x;
			this.positionY = y;
		}
		
		public String getImgSrc() {
			return destShortPath;
		}
		
		public String getFilePath() {
			return filePath;
		}

		public String getAssistantPath() {
			return assistantPath;
		}
		
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public float getPositionX() {
			return positionX;
		}

		public void setPositionX(float positionX) {
			this.positionX = positionX;
		}

		public float getPositionY() {
			return positionY;
		}

		public void setPositionY(float positionY) {
			this.positionY = positionY;
		}

		public String getDestShortPath() {
			return destShortPath;
		}

		public void setDestShortPath(String destShortPath) {
			this.destShortPath = destShortPath;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setAssistantPath(String assistantPath) {
			this.assistantPath = assistantPath;
		}
		
		/**
		 * 销毁资源
		 */
		public void destroy() {
			// Recycles only a bitmap that BitmapHelper still reports as valid, and nulls the field
			// only then, so a second call or a call with no bitmap does nothing.
			if (!BitmapHelper.isBitmapInvalid(bitmap)) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	/**
	 * An image drawn at a fixed page position; isNeedRecyle decides whether destroy recycles the
	 * bitmap, so a bitmap owned elsewhere can be shown without being freed here.
	 */
	public class NoteImgInfo {
		/** 图片X在所在页中的位置 */
		protected float positionX;
		/** 图片Y在所在页中的位置 */
		protected float positionY;
		/** 对应的图片 */
		protected Bitmap bitmap;
		/** 释放时是否要回收图片。 */
		protected boolean isNeedRecyle;
		
		public NoteImgInfo(Bitmap bitmap, float positionX, float positionY, boolean isNeedRecyle) {
			this.positionX = positionX;
			this.positionY = positionY;
			this.bitmap = bitmap;
			this.isNeedRecyle = isNeedRecyle;
		}
		
		protected void destroy() {
			if (isNeedRecyle) {
				if (!BitmapHelper.isBitmapInvalid(bitmap)) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}

		public float getPositionX() {
			return positionX;
		}

		public void setPositionX(float positionX) {
			this.positionX = positionX;
		}

		public float getPositionY() {
			return positionY;
		}

		public void setPositionY(float positionY) {
			this.positionY = positionY;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public boolean isNeedRecyle() {
			return isNeedRecyle;
		}

		public void setNeedRecyle(boolean isNeedRecyle) {
			this.isNeedRecyle = isNeedRecyle;
		}
	}
	
	/**
	 * Selectors for getContent, getPosition and setPosition; any other value, such as -1, selects
	 * the main body text and its positon array.
	 */
	public static final int AUTHOR_TYPE_TITLE = 0;
	public static final int AUTHOR_TYPE_NAME = 1;
	public static final int AUTHOR_TYPE_CONTENT = 2;
	public static final int AUTHOR_TYPE_PRISE = 3;

	private boolean isShowPrise;
	/**
	 * Each position array holds x,y pairs in the same order as the characters of its matching
	 * StringBuffer, the form drawPosText expects.
	 */
	private float[] positon;
	private float[] positonAuthorTitle;
	private float[] positonAuthorName;
	private float[] positonAuthorContent;
	private float[] positonAuthorPrise;
	private float[] keyWordPos;
	private float[] linePos;
	private StringBuffer content;
	private StringBuffer keyWordString;// 搜索关键字高亮
	private StringBuffer authorTitle; // 作者话题
	private StringBuffer authorName; // 作者名
	private StringBuffer authorContent; // 作者说
	private StringBuffer authorPrise; // 作者赞
	private int keyWordColor;
	/**
	 * Number of segments stored in linePos; each segment takes four floats.
	 */
	private int lineCount = 0;
	/**
	 * Snapshot of content taken at the first render and reused by later renders until clear or
	 * init sets it back to null.
	 */
	private String drawString = null; 
	private ArrayList<ColorRect> colorRects;

	private ArrayList<ImgDrawInfo> imgDrawInfoList;
	private ArrayList<NoteImgInfo> noteImgList;

	/**
	 * True once the page has been rendered into the cached bitmap; while set, draw calls only blit
	 * that bitmap, so buffer changes stay invisible until clearCachedBitmap, clear or init resets
	 * it.
	 */
	private boolean isDrawed;
	private boolean isLastestPage;
	/**
	 * Rebuilt during rendering and read by isOnPriseImg for hit testing.
	 */
	private NoteImgInfo mPriseImg; // 作者赞图片
	private SoftReference<Bitmap> srBitmap = null;
	/**
	 * A single Canvas reused for every render, pointed at the cached bitmap with setBitmap.
	 */
	private Canvas mCanvas = null;

	/**
	 * Each container is created only when null, so init also rebuilds after close and keeps
	 * existing arrays and buffers as they are. The background is chosen by orientation, width <=
	 * height counting as portrait, and copied as mutable RGB_565 so it can be drawn on. If the
	 * copy throws, srBitmap keeps its previous value and a draw call builds one later.
	 */
	public void init(int screenWidth, int screenHeight) {
		isLastestPage = false;
		if (colorRects == null)
			colorRects = new ArrayList<ColorRect>();
		if (imgDrawInfoList == null)
			imgDrawInfoList = new ArrayList<ImgDrawInfo>();
		if (noteImgList == null) 
			noteImgList = new ArrayList<NoteImgInfo>();
		if (keyWordPos == null)
			keyWordPos = new float[2];

		if (positon == null)
			positon = new float[POS_SIZE];
		if (positonAuthorTitle == null)
			positonAuthorTitle = new float[POS_SIZE];
		if (positonAuthorName == null)
			positonAuthorName = new float[POS_SIZE];
		if (positonAuthorContent == null)
			positonAuthorContent = new float[POS_SIZE];
		if (positonAuthorPrise == null)
			positonAuthorPrise = new float[POS_SIZE];
		if (content == null)
			content = new StringBuffer();
		if (authorTitle == null)
			authorTitle = new StringBuffer();
		if (authorName == null)
			authorName = new StringBuffer();
		if (authorContent == null)
			authorContent = new StringBuffer();
		if (authorPrise == null)
			authorPrise = new StringBuffer();
		if (mCanvas == null)
			mCanvas = new Canvas();

		boolean isVirtual = screenWidth <= screenHeight;
		try {
			srBitmap = new SoftReference<Bitmap>(TextDrawBackgroundManager
					.getInstance().getCachedBitmap(isVirtual).copy(Bitmap.Config.RGB_565, true));
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			System.gc();
		}

		// Resetting these makes the next draw call render again from the current buffers.
		isDrawed = false;
		drawString = null;
		lineCount = 0;
	}

	/**
	 * Empties every buffer for a new page but keeps the arrays and lists. Inline images, and note
	 * images whose flag allows it, are recycled, mPriseImg is dropped and the cached page bitmap
	 * is recycled, so the next draw copies a fresh background and renders again.
	 */
	public void clear() {
		isLastestPage = false;
		if (content != null)
			content.delete(0, content.length());
		if (authorTitle != null)
			authorTitle.delete(0, authorTitle.length());
		if (authorName != null)
			authorName.delete(0, authorName.length());
		if (authorContent != null)
			authorContent.delete(0, authorContent.length());
		if (authorPrise != null)
			authorPrise.delete(0, authorPrise.length());
		if (keyWordString != null) 
			keyWordString.delete(0, keyWordString.length());
		if (colorRects != null) 
			colorRects.clear();
		if (imgDrawInfoList != null) {
			for (ImgDrawInfo info : imgDrawInfoList) 
				info.destroy();
			imgDrawInfoList.clear();
		}
		if (noteImgList != null) {
			for (NoteImgInfo info : noteImgList) 
				info.destroy();
			noteImgList.clear();
		}
		if (mPriseImg != null) {
			mPriseImg.destroy();
			mPriseImg = null;
		}
		
		drawString = null;
		lineCount = 0;
		if (srBitmap != null && !BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			// 这里回收内存
			BitmapHelper.recycle(srBitmap.get());
			srBitmap = null;
		}
		
		isDrawed = false;
		mCanvas.drawColor(Color.TRANSPARENT);
	}

	/**
	 * Recycles bitmaps as clear does, then sets the buffers, lists and mCanvas to null while
	 * keeping the position arrays. init must run before the helper draws again, since rendering
	 * uses mCanvas and content.
	 */
	public void close() {
		content = null;
		authorTitle = null;
		authorName = null;
		authorContent = null;
		authorPrise = null;
		keyWordString = null;
		if(colorRects != null) {
			colorRects.clear();
			colorRects = null;
		}
		if (imgDrawInfoList != null) {
			for (ImgDrawInfo info : imgDrawInfoList) {
				info.destroy();
			}
			imgDrawInfoList.clear();
			imgDrawInfoList = null;
		}
		if (noteImgList != null) {
			for (NoteImgInfo info : noteImgList) {
				info.destroy();
			}
			noteImgList.clear();
			noteImgList = null;
		}
		if (mPriseImg != null) {
			mPriseImg.destroy();
			mPriseImg = null;
		}
		drawString = null;
		lineCount = 0;
		if (srBitmap != null) {
			BitmapHelper.recycle(srBitmap.get());
			srBitmap = null;
		}
		mCanvas = null;
	}

	/** 清除缓存的位图，用于状态变更后刷新制作的图片 */
	public void clearCachedBitmap() {
		// Recycles the page copy and clears isDrawed, so the next draw call copies the background
		// again and re-renders the stored content.
		if (srBitmap != null) {
			BitmapHelper.recycle(srBitmap.get());
			srBitmap = null;
		}
		isDrawed = false;
	}
	
	protected void setPriseShow(boolean isShow) {
		isShowPrise = isShow;
	}
	
	/**
	 * Returns the live buffer, so layout code appends characters to it directly; the matching x,y
	 * pairs go into the array that getPosition returns for the same selector.
	 */
	public StringBuffer getContent(int authorType) {
		switch (authorType) {
		case AUTHOR_TYPE_TITLE:
			return authorTitle;
		case AUTHOR_TYPE_NAME:
			return authorName;
		case AUTHOR_TYPE_CONTENT:
			return authorContent;
		case AUTHOR_TYPE_PRISE:
			return authorPrise;
		default:
			return content;
		}
	}

	public float[] getPosition(int authorType) {
		switch (authorType) {
		case AUTHOR_TYPE_TITLE:
			return positonAuthorTitle;
		case AUTHOR_TYPE_NAME:
			return positonAuthorName;
		case AUTHOR_TYPE_CONTENT:
			return positonAuthorContent;
		case AUTHOR_TYPE_PRISE:
			return positonAuthorPrise;
		default:
			return positon;
		}
	}

	/**
	 * Replaces the array rather than copying into it; drawPageInfo then reads the caller's array,
	 * which must hold two floats per character of the matching buffer.
	 */
	public void setPosition(int authorType, float[] position) {
		switch (authorType) {
		case AUTHOR_TYPE_TITLE:
			positonAuthorTitle = position;
			break;
		case AUTHOR_TYPE_NAME:
			positonAuthorName = position;
			break;
		case AUTHOR_TYPE_CONTENT:
			positonAuthorContent = position;
			break;
		case AUTHOR_TYPE_PRISE:
			positonAuthorPrise = position;
			break;
		default:
			positon = position;
			break;
		}
	}

	/**
	 * The rectangle is dropped silently when colorRects is null, as before init and after close.
	 */
	public void addColorRect(float left, float top, float right, float bottom,
			int color) {
		ColorRect cr = new ColorRect(new RectF(left, top, right, bottom), color);
		if(colorRects != null)
			colorRects.add(cr);
	}

	public void addColorRect(ColorRect cr) {
		if(colorRects != null)
			colorRects.add(cr);
	}
	
	/**
	 * Appends one segment as four floats. The array starts at 80 floats (20 segments),
	 * Utils.ensureCapacity is asked for room for lineCount+1 segments, and its result replaces
	 * linePos. For the third segment, lineCount is 2 and the floats go to slots 8 to 11.
	 */
	public void addLine(float startX, float startY, float endX, float endY) {
		if (linePos == null) {
			linePos = new float[80];
		}
		linePos = Utils.ensureCapacity(linePos, (lineCount+1) * 4);
		linePos[lineCount * 4] = startX;
		linePos[lineCount * 4 + 1] = startY;
		linePos[lineCount * 4 + 2] = endX;
		linePos[lineCount * 4 + 3] = endY;
		lineCount += 1;
	}
	
	public void addImgInfo(ImgDrawInfo info) {
		if (imgDrawInfoList == null || info == null)
			return;
		imgDrawInfoList.add(info);
	}
	
	public void addNoteInfo(NoteImgInfo info) {
		if (noteImgList == null || info == null)
			return;
		noteImgList.add(info);
	}

	protected void setLastestPageState(boolean isLastestPage) {
		this.isLastestPage = isLastestPage;
	}

	public boolean isLastestPage() {
		return isLastestPage;
	}

	public void setKeyWordColor(int keyWordColor) {
		this.keyWordColor = keyWordColor;
	}

	/**
	 * Adds one highlighted character with its drawing origin, keeping characters and pairs aligned
	 * as in the body arrays. For the third character, room for 6 floats is requested, and x and y
	 * go to slots 4 and 5.
	 */
	public void addKeyWord(char wd, float x, float y) {
		if (keyWordString == null)
			keyWordString = new StringBuffer();
		if (keyWordPos == null)
			keyWordPos = new float[60];

		keyWordPos = Utils.ensureCapacity(keyWordPos,
				(keyWordString.length() + 1) * 2);
		keyWordString.append(wd);
		
		keyWordPos[(keyWordString.length()-1) * 2] = x;
		keyWordPos[(keyWordString.length()-1) * 2 + 1] = y;
	}

	/**
	 * The cached copy is reused while valid; otherwise the background is copied as mutable
	 * RGB_565, or built with Bitmap.createBitmap if that copy runs out of memory. Nothing is drawn
	 * when both attempts fail. The first call after a reset renders the content into that bitmap,
	 * and every call then draws it at the vertical offset.
	 */
	public void drawPage(Canvas canvas, float offsetTop, Paint paint, boolean isFirstPage) {
		Bitmap srcBmp = null;
		if (srBitmap != null && !BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srcBmp = srBitmap.get();
		} else {
			try {
				srcBmp = TextDrawBackgroundManager.getInstance().getCachedBitmap()
						.copy(Bitmap.Config.RGB_565, true);
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (srcBmp == null) {
				try {
					srcBmp = Bitmap.createBitmap(TextDrawBackgroundManager.getInstance().getCachedBitmap());
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				} catch (NullPointerException e) {
					System.gc();
					e.printStackTrace();
				}
				if (srcBmp == null) {
					return;
				}
			}

			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}

		// save and restore keep the translation from leaking into the caller's canvas.
		canvas.save();
		canvas.translate(0, offsetTop);

		// Content is rendered into srcBmp through mCanvas, not into the target canvas, so later
		// frames cost a single bitmap draw.
		if (!isDrawed) {
			isDrawed = true;
			// 这里提成类内对象复用，避免反复创建
			mCanvas.setBitmap(srcBmp);
			drawPageInfo(mCanvas, paint, isFirstPage);
		}

		canvas.drawBitmap(srcBmp, 0, 0, paint);
		if (srBitmap == null || BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}
		
		canvas.restore();
	}
	
	/**
	 * 绘制页面，并绘制页眉页脚信息
	 */
	public void drawHPage(Canvas canvas, float offsetX, float offsetY, Paint paint, boolean isFirstPage,
			LinkedList<TXTParagraph> list) {
		// Uses the same caching as drawPage, translated on both axes. The first render also adds
		// the header and footer through drawInfo, which reads the first paragraph in list; an
		// empty list is passed as null.
		Bitmap srcBmp = null;
		if (srBitmap != null && !BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srcBmp = srBitmap.get();
		} else {
			try {
				srcBmp = TextDrawBackgroundManager.getInstance().getCachedBitmap().copy(Bitmap.Config.RGB_565, true);
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (srcBmp == null) {
				try {
					srcBmp = Bitmap.createBitmap(TextDrawBackgroundManager.getInstance().getCachedBitmap());
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				} catch (NullPointerException e) {
					System.gc();
					e.printStackTrace();
				}
				if (srcBmp == null) {
					return;
				}
			}

			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}

		canvas.save();
		canvas.translate(offsetX, offsetY);

		if (!isDrawed) {
			isDrawed = true;
			// 这里提成类内对象复用，避免反复创建
			mCanvas.setBitmap(srcBmp);
			drawPageInfo(mCanvas, paint, isFirstPage);
			TXTParagraph txtFirstParagraph = list.size() != 0 ? list.get(0) : null;
			drawInfo(txtFirstParagraph, mCanvas);
		}

		canvas.drawBitmap(srcBmp, 0, 0, paint);
		if (srBitmap == null || BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}
		
		canvas.restore();
	}

	/**
	 * Scroll-mode drawing: only the part of the page from drawnHeight - 1 down is painted over
	 * baseCanvas, and bitmapLineRolling is drawn across that boundary. Caching matches drawPage,
	 * except that only an out-of-memory error is caught around createBitmap.
	 */
	public void drawPageRolling(Bitmap bitmapLineRolling, Canvas baseCanvas,
			float offsetX, float drawnHeight, Paint paint, boolean isFirstPage, 
			LinkedList<TXTParagraph> list) {
		Bitmap srcBmp = null;
		if (srBitmap != null && !BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srcBmp = srBitmap.get();
		} else {
			try {
				srcBmp = TextDrawBackgroundManager.getInstance().getCachedBitmap().copy(Bitmap.Config.RGB_565, true);
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (srcBmp == null) {
				try {
					srcBmp = Bitmap.createBitmap(TextDrawBackgroundManager.getInstance().getCachedBitmap());
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				}
				if (srcBmp == null) {
					return;
				}
			}

			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}

		baseCanvas.save();
		// The clip is set after the translation, so its rectangle is in page coordinates; with
		// drawnHeight 300, page rows from 299 down are shown.
		baseCanvas.translate(offsetX, 0);
		// 取已绘制高度-1进行切割
		baseCanvas.clipRect(new RectF(0, drawnHeight - 1, baseCanvas.getWidth(), baseCanvas.getHeight()));

		if (!isDrawed) {
			isDrawed = true;
			mCanvas.setBitmap(srcBmp);
			drawPageInfo(mCanvas, paint, isFirstPage);
			TXTParagraph txtFirstParagraph = null;
			if (list.size() != 0) {
				txtFirstParagraph = list.get(0);
			}
			drawInfo(txtFirstParagraph, mCanvas);
		}
		
		baseCanvas.drawBitmap(srcBmp, 0, 0, paint);
		baseCanvas.restore();
		// This draw comes after restore, so it has neither the clip nor the x offset. The strip is
		// stretched from drawnHeight - 12 to drawnHeight + 23, 35 pixels tall (288 to 323 for
		// drawnHeight 300), and is srcBmp's width plus offsetX wide.
		baseCanvas.drawBitmap(bitmapLineRolling, null, new Rect(0, (int) drawnHeight - 12, (int) (srcBmp.getWidth() + offsetX), (int) drawnHeight + 23), null);
		if (srBitmap == null || BitmapHelper.isBitmapInvalid(srBitmap.get())) {
			srBitmap = new SoftReference<Bitmap>(srcBmp);
		}
	}
	
	/**
	 * 绘制该页的相关信息
	 */
	private void drawPageInfo(Canvas canvas, Paint paint, boolean isFirstPage) {
		// Paints in a fixed order, each step over the last. The sequence is the chapter title on
		// the first page, color rectangles, keywords, lines, inline images, note images, body
		// text, then the author sections at alpha 180. Text size and alpha are put back at the end
		// of the try.
		if (isFirstPage) {
			DisplayInfoHelper.getInstance().drawChapterTitleParagraph(canvas);
		}
		
		if (colorRects != null && colorRects.size() != 0) 
			drawColorRect(canvas, paint);
		if (keyWordString != null) 
			drawKeyWord(canvas, paint);
		if (lineCount > 0) 
			drawLines(canvas, paint);
		if (imgDrawInfoList != null && imgDrawInfoList.size() > 0) 
			drawImg(canvas, paint);
		if (noteImgList != null && noteImgList.size() > 0) 
			drawNoteImg(canvas, paint);

		if (drawString == null) 
			drawString = content.toString();
		try {
			if (!TextUtils.isEmpty(drawString)) 
				canvas.drawPosText(drawString, positon, paint);
			
			// 作者点评部分
			float bkSize = paint.getTextSize();
			int alpha = paint.getAlpha();
			paint.setAlpha(180);
			float authorTextSize = bkSize;
			// Author text is 4 smaller than the body once the body size exceeds 12: 40 gives 36,
			// while 12 stays 12.
			if (bkSize > 12)
				authorTextSize -= 4;

			// 作者话题
			if (!TextUtils.isEmpty(authorTitle)) {
				paint.setTextSize(authorTextSize);
				canvas.drawPosText(authorTitle.toString(), positonAuthorTitle, paint);
				// w estimates the title width as its length plus two characters at body size. The
				// two rules run at the text's vertical middle: one from the left padding to half a
				// character before the first glyph, the other from half a character past that
				// width to the right padding. With bkSize 40 and a 4-character title, w is 240 and
				// the right rule starts at PADDING_LEFT + 260.
				float w = bkSize * (authorTitle.length() + 2);
				float y = positonAuthorTitle[1] - Utils.getFontHeight(paint) / 2 + paint.getStrokeWidth() / 2;
				canvas.drawLine(TextDraw.PADDING_LEFT, y, positonAuthorTitle[0] - bkSize / 2, y, paint);
				canvas.drawLine(TextDraw.PADDING_LEFT + w + bkSize / 2, y, canvas.getWidth() - TextDraw.PADDING_RIGHT, y, paint);
			}
			// 作者名
			if (!TextUtils.isEmpty(authorName)) {
				paint.setTextSize(authorTextSize);
				canvas.drawPosText(authorName.toString(), positonAuthorName, paint);
				// Scans the x values at even indices and stops at the first non-positive one, so
				// pos ends at the last placed glyph's x. For example, x values 10, 30, 50, 0 give
				// pos 4. pos stays 2 when the first x is not positive.
				int pos = 2;
				for (int i = 0; i < positonAuthorName.length; i++) {
					if (i % 2 == 0) {
						if (positonAuthorName[i] > 0) {
							pos = i;
						} else {
							break;
						}
					}
				}

				float badgeTextSize = authorTextSize;
				if (authorTextSize > 8) {
					badgeTextSize -= 8;
				}
				// The "作者" badge sits after the last placed glyph. With bkSize 40, authorTextSize is 36
				// and badgeTextSize is 28. That gives x = x[pos] + 58, and a box from x - 5 to x + 61,
				// spanning y - 28 to y + 8.
				float x = positonAuthorName[pos] + badgeTextSize + 30;
				// The y value is read from the slot just after pos.
				float y = positonAuthorName[pos + 1];
				int oldColor = paint.getColor();
				paint.setColor(Color.rgb(42, 138, 223));

				// The box reaches 5 beyond two badge characters on each side; the color is set
				// back afterwards so later text keeps the caller's color.
				RectF rfBottom = new RectF();
				rfBottom.left = (int) x - 5;
				rfBottom.top = (int) (y - badgeTextSize);
				rfBottom.right = (int) (x + badgeTextSize * 2) + 5;
				rfBottom.bottom = (int) (y) + 8;
				canvas.drawRoundRect(rfBottom, 10.0F, 10.0F, paint);

				paint.setColor(Color.WHITE);
				paint.setTextSize(badgeTextSize);
				canvas.drawText("作者", x, y, paint);

				paint.setColor(oldColor);
			}
			// 作者说
			if (!TextUtils.isEmpty(authorContent)) {
				paint.setTextSize(authorTextSize);
				canvas.drawPosText(authorContent.toString(), positonAuthorContent, paint);
			}
			// 作者赞
			if (!TextUtils.isEmpty(authorPrise) && isShowPrise 
					&& SettingContent.getInstance().getPageturningMode() == 1) {
				Bitmap img = SettingContent.getInstance().getPriseImg();
				if (img != null) {
					// Centers the image, then shifts it 20 to the left; the widths are ints, so
					// halving truncates: 1080 and 201 give 439, then 419. Its top sits one body
					// text size above the first prise glyph's y.
					float posX = (canvas.getWidth() - img.getWidth()) / 2 - 20;
					float posY = positonAuthorPrise[1] - bkSize;
					// The prise image belongs to the settings, so isNeedRecyle is false and
					// clear() never recycles it. Its position is rebuilt on every render and then
					// read by isOnPriseImg.
					mPriseImg = new NoteImgInfo(img, posX, posY, false);
					if (!BitmapHelper.isBitmapInvalid(mPriseImg.bitmap)) {
						canvas.drawBitmap(mPriseImg.bitmap, mPriseImg.positionX, mPriseImg.positionY, new Paint(Paint.ANTI_ALIAS_FLAG));
					}
				}
			}
			
			paint.setTextSize(bkSize);
			paint.setAlpha(alpha);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the book name as header when there is no first paragraph or getlineHeadLocation gives
	 * 0 for its first line, and the top info otherwise. The footer receives that value, replaced
	 * by DisplayInfoHelper's total size on the last page.
	 */
	private void drawInfo(TXTParagraph txtFirstParagraph , Canvas canvas) {
		long pos = 0;
		if (txtFirstParagraph != null) {
			pos = txtFirstParagraph.getlineHeadLocation(txtFirstParagraph.getFirstLine());
		}
		if(pos == 0) {
			DisplayInfoHelper.getInstance().drawBookName(canvas);
		} else {
			DisplayInfoHelper.getInstance().drawTopInfo(canvas);
		}

		if (isLastestPage) {
			pos = DisplayInfoHelper.getInstance().getTotalSize();
		}

		DisplayInfoHelper.getInstance().drawBottomInfo(canvas, pos, false);
	}

	/**
	 * Entries whose bitmap BitmapHelper reports invalid are skipped, so destroyed entries draw
	 * nothing.
	 */
	private void drawImg(Canvas canvas, Paint paint) {
		for (ImgDrawInfo info : imgDrawInfoList) {
			if (BitmapHelper.isBitmapInvalid(info.bitmap))
				continue;

			canvas.drawBitmap(info.bitmap, info.positionX, info.positionY,
					paint);
		}
	}

	private void drawNoteImg(Canvas canvas, Paint paint) {
		for (NoteImgInfo info : noteImgList) {
			if (BitmapHelper.isBitmapInvalid(info.bitmap))
				continue;

			canvas.drawBitmap(info.bitmap, info.positionX, info.positionY,
					paint);
		}
	}
	
	private void drawColorRect(Canvas canvas, Paint paint) {
		int color = paint.getColor();

		for (ColorRect cr : colorRects) {
			paint.setColor(cr.color);
			canvas.drawRect(cr.rect, paint);
		}

		paint.setColor(color);
	}

	/**
	 * Passes lineCount * 4 as the float count, so unused slots past the last segment are ignored.
	 */
	private final void drawLines(Canvas canvas, Paint paint) {
		canvas.drawLines(linePos, 0, lineCount * 4, paint);
	}

	/**
	 * Only called when keyWordString exists; drawPosText reads one keyWordPos pair per keyword
	 * character.
	 */
	private void drawKeyWord(Canvas canvas, Paint paint) {
		int color = paint.getColor();
		paint.setColor(keyWordColor);
		canvas.drawPosText(keyWordString.toString(), keyWordPos, paint);
		paint.setColor(color);
	}
	
	public StringBuffer getKeyWordString() {
		return keyWordString;
	}

	public void setKeyWordString(StringBuffer keyWordString) {
		this.keyWordString = keyWordString;
	}

	public float[] getKeyWordPos() {
		return keyWordPos;
	}

	public void setKeyWordPos(float[] keyWordPos) {
		this.keyWordPos = keyWordPos;
	}

	public float[] getLinePos() {
		return linePos;
	}

	public void setLinePos(float[] linePos) {
		this.linePos = linePos;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public ArrayList<ColorRect> getColorRects() {
		return colorRects;
	}

	public void setColorRects(ArrayList<ColorRect> colorRects) {
		this.colorRects = colorRects;
	}

	public ArrayList<ImgDrawInfo> getImgDrawInfoList() {
		return imgDrawInfoList;
	}

	public void setImgDrawInfoList(ArrayList<ImgDrawInfo> imgDrawInfoList) {
		this.imgDrawInfoList = imgDrawInfoList;
	}
	
	public ArrayList<NoteImgInfo> getNoteImgList() {
		return noteImgList;
	}

	public void setNoteImgList(ArrayList<NoteImgInfo> noteImgList) {
		this.noteImgList = noteImgList;
	}

	public String getDrawString() {
		return drawString;
	}

	public int getKeyWordColor() {
		return keyWordColor;
	}
	
	/**
	 * Hit test against the last rendered prise image. Edges are half-open: a touch exactly on the
	 * left or top edge misses, while one on the right or bottom edge hits. Returns false before
	 * any prise image is rendered and after clear.
	 */
	public Boolean isOnPriseImg(float posX, float posY) {
		if (mPriseImg == null || mPriseImg.bitmap == null)
			return false;
		
		float x = posX - mPriseImg.positionX;
		float y = posY - mPriseImg.positionY;
		if (x > 0 && x <= mPriseImg.bitmap.getWidth() &&
				y > 0 && y <= mPriseImg.bitmap.getHeight()) {
			return true;
		}
		return false;
	}
}
