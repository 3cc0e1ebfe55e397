package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于绘制文字的类。
 */
public class TextDraw extends View implements
		GestureDetector.OnGestureListener{
	public static int CHAPTER_TITLE_FONTSIZE = 25;
	public static int CHAPTER_TITLE_FONTSIZE_FIRST = 34;

	/**
	 * Static, so one lock is shared by every TextDraw.
	 */
	public static ReentrantLock lockonDraw = new ReentrantLock();
	private int textsize;// 字体大小

	/**
	 * Evaluated once when the class is initialised. A later change to the margin setting only
	 * applies if the field is assigned again.
	 */
	public static int PADDING_TOP = Utils
			.dipDimensionInteger(SettingContent.getInstance().getMarginTop());
	public static int PADDING_LEFT = Utils
			.dipDimensionInteger(SettingContent.getInstance().getMarginLeft());
	public static int PADDING_RIGHT = Utils
			.dipDimensionInteger(SettingContent.getInstance().getMarginRight());
	public static int PADDING_BOTTOM = Utils
			.dipDimensionInteger(SettingContent.getInstance().getMarginBottom());

	private int hSpacing;
	private int vSpacing;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 文字属性画笔
	private int index_draw_begin = 0;// 绘制第一行文字的位置

	private float yOffset = 0;// 当前绘制的纵向位置

	private LineReader lineReader = null;
	
	private int screenWidth = -1;

	private int screenHeight = -1;

	private boolean isInv = true;

	private Handler toolControler = null;
	
	private Handler initFinish = null;

	private int pageHeight = -1;
	
	private SettingContent setting;
	
	private TXTtypeset typeSet = null;

	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);
	
	private volatile PageBitmap pageBitmapCurrent; // 当前跳转页位图，翻页效果参数
	
	private volatile PageBitmap pageBitmapUnderside; // 翻页时底层页位图，翻页效果参数
	
	/**
	 * 是否是文件头
	 */
	private boolean isHead = false;
	
	private String keywords = null;
	
	Handler inHandler;
	
	private volatile boolean isLoading = false;
	
	private boolean isWaiting = false;
	private String chapterTitle;

	private boolean mIsInitFinish;
	
	private String pasePath;
	
	private Context context = null;
	
	private String assistantPath;

	private boolean isLongPress = false;
	
	private NoteProcessHelper noteProcessHelper;
	
	private float highLightStartX = 0;
	private float highLightStartY = 0;
	private float highLightEndX = 0;
	private float highLightEndY = 0;
	
	private int chapterIndex;
	private boolean isEnd;

	private long mInitTime = 0;

	private int turnMoveDirection;

	private boolean isShowPrise;
	private String chapterName;
	private float titleHeight;
	
	/**
	 * Lays out up to three pages starting at the reader's current position. Mode 0 appends them to
	 * pageBitmaps; other modes put page i into slot i+2, so slots 2, 3 and 4. Every exit sets
	 * mIsInitFinish, and those after isLoading is set also clear it and start the next-chapter
	 * download.
	 */
	public void initPageBitmaps() {
		mIsInitFinish = false;
		mInitTime = System.currentTimeMillis();
		noteProcessHelper.reset();
		isLongPress = false;
		try{
			isHead= ((TXTReader)lineReader).isHead()&&index_draw_begin == 0;
		} catch(Exception e) {
			e.printStackTrace();
			mIsInitFinish = true;
			return;
		}
		// Re-entry guard. While a layout is running, a second call only sends the finish signal
		// and returns.
		if(isLoading)
		{
			if(initFinish != null)
				initFinish.sendEmptyMessage(0);
			return;
		}
		isLoading = true;
		setBookNotes(chapterIndex,chapterName);
		LinkedList<TXTParagraph> paragraphList=new LinkedList<TXTParagraph>();
		setting.getPageturningMode();
		initData();
		int i = 0;
		// 段落下标在各页之间延续，不随换页重置
		int paragraphIndex = 0;
		int emptyNum=0;
		while (i < 3) {

			// Once the first page is done, the view is redrawn and initFinish is told, so the
			// first page can show while the other two are laid out.
			if(i==1)
			{
				isWaiting = false;
				postInvalidate();
				if(initFinish != null)
					initFinish.sendEmptyMessage(0);
			}
			yOffset = textsize; // 第一行文字的高度修正为字符大小

			PageBitmap bitmap;
			try {
				bitmap = PageBitmapCacheSingleton.getInstance().get();
				if (null == bitmap) {
					bitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					bitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
			} catch (Throwable ex) {
				System.gc();
				if(initFinish != null)
					initFinish.sendEmptyMessage(0);
				inHandler.sendEmptyMessage(0);
				isLoading = false;
				mIsInitFinish = true;
				initOnlineNextChapter();

				ex.printStackTrace();
				return;
			}
			try {
				// The chapter title is drawn only on a page that starts at location 0 with
				// index_draw_begin 0 or 1. Such a page records start offset 0.
				if (lineReader.getLocation() == 0 && index_draw_begin <= 1) {
					yOffset = drawChapterTitle(bitmap, lineReader, chapterTitle);
					bitmap.setStartOffset(0);
				} else {
					bitmap.setStartOffset(lineReader.getOffset());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// draw one page
			while (true) {
				if (paragraphIndex >= paragraphList.size()) {
					TXTParagraph newParagraph = null;
					try{
						newParagraph = TXTParagraph.createParagraph(
								lineReader, typeSet, setting,lineReader.getFileName(),assistantPath, emptyNum, -1);

						// emptyNum carries the last-line empty state of one paragraph into
						// creating the next. An empty or null paragraph leaves it unchanged.
						if (newParagraph != null && newParagraph.getLineCount() != 0) {
							emptyNum = newParagraph.getLastLineEmptyState();
						}
					} catch(Exception e) {
						e.printStackTrace();
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						inHandler.sendEmptyMessage(0);
						isLoading = false;
						mIsInitFinish = true;
						initOnlineNextChapter();
						return;
					}

					// A null paragraph means the text has run out. The partly filled page is kept
					// only if it holds data. Otherwise, with no pages at all, one more paragraph
					// is tried; else the page is closed.
					if (newParagraph == null) {
						isEnd = true;
						isInv = true;
						bitmap.setLastestPageState(true);
						if (pageBitmaps == null) {
							if(initFinish != null)
								initFinish.sendEmptyMessage(0);
							inHandler.sendEmptyMessage(0);
							isLoading = false;
							mIsInitFinish = true;
							initOnlineNextChapter();
							return;
						}
						if (bitmap.getData().size() > 0) {
							if (setting.getPageturningMode() == 0)
								pageBitmaps.add(bitmap);
							else {
								pageBitmaps.set(bitmap,i+2);
							}
							if(setting.getPageturningMode()==0)
								startDrawPrev();
							else
							{
								startDrawHPrev(2);
								startDrawHPrev(1);
								isEnd = true;
								PageBitmap pb = pageBitmaps!=null? pageBitmaps.peek(3):null;
								if(pb == null&&toolControler!= null)
									toolControler.sendEmptyMessage(11);
							}
						} else if (pageBitmaps.size() == 0) {
							// it's the first page ,there is no words on it.
							// must draw the next page
							try {
								newParagraph = TXTParagraph
										.createParagraph(lineReader,
												typeSet, setting,pasePath,assistantPath, emptyNum, -1);
								if (newParagraph != null
										&& newParagraph.getLineCount() != 0) {
									emptyNum = newParagraph.getLastLineEmptyState();
								}
								if (newParagraph == null) {
									if(initFinish != null)
										initFinish.sendEmptyMessage(0);
									inHandler.sendEmptyMessage(0);
									isLoading = false;
									mIsInitFinish = true;
									initOnlineNextChapter();
									return;
								}
								bitmap.drawText(newParagraph, yOffset, mPaint);
								bitmap.addParagraph(newParagraph);
								if (setting.getPageturningMode() != 0) {
									pageBitmaps.set(bitmap,i+2);
									if(initFinish != null)
										initFinish.sendEmptyMessage(0);
									inHandler.sendEmptyMessage(0);
									isLoading = false;
									mIsInitFinish = true;
									initOnlineNextChapter();
									return;
								} else
									pageBitmaps.add(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
								if(initFinish != null)
									initFinish.sendEmptyMessage(0);
								inHandler.sendEmptyMessage(0);
								isLoading = false;
								mIsInitFinish = true;
								initOnlineNextChapter();
								return;
							}

						} else
							bitmap.close();
						inHandler.sendEmptyMessage(0);
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						isLoading = false;
						mIsInitFinish = true;
						initOnlineNextChapter();
						return;
					}
					if (this.keywords != null)
						newParagraph.setKeyword(keywords);
					paragraphList.add(newParagraph);
					continue;
				}
				TXTParagraph paragraph = paragraphList.get(paragraphIndex);
				// The saved start line applies only to the first paragraph drawn. It is then
				// zeroed so later paragraphs start at their first line.
				if (index_draw_begin != 0) {
					paragraph.findLine(index_draw_begin);
					index_draw_begin = 0;
				}
				yOffset = bitmap.drawText(paragraph, yOffset, mPaint);
				// The page stores a new TXTParagraph built from paragraph. The paragraph itself is
				// changed by setFirstLine below so the next page can continue it.
				bitmap.addParagraph(new TXTParagraph(paragraph));
				if (yOffset >= pageHeight) {
					if (paragraph.getLastline() == -1) {
						if ((setting.getPageturningMode() == 1) && setting.isKeepOneLine() && !paragraph.hasBitmap()) {
							paragraph.setFirstLine(paragraph.getLineCount()>1?(paragraph.getLineCount()-1):0);
						}else{
							paragraphIndex++;
						}
					} else {
						int lastStart = paragraph.getLastline();
						if ((setting.getPageturningMode() == 1) && setting.isKeepOneLine() && !paragraph.hasBitmap()) lastStart--;
						paragraph.setFirstLine(lastStart);
					}

					if(pageBitmaps != null)
					{
						if(setting.getPageturningMode()==0)
							pageBitmaps.add(bitmap);
						else
						{
							pageBitmaps.set(bitmap,i+2);
						}
						// inHandler is told once three pages exist: after page index 2 in mode 1,
						// or when the ring holds 3 pages in mode 0.
						if(((setting.getPageturningMode()==1)&&(i==2))||((setting.getPageturningMode()==0)&&(pageBitmaps.size()==3)))
							inHandler.sendEmptyMessage(0);
					}
					else{
						if(initFinish != null)
							initFinish.sendEmptyMessage(0);
						initOnlineNextChapter();
						return;
					}
					yOffset = (yOffset - (textsize+hSpacing))
							- screenHeight;
					i++;
					break;
				}
				paragraphIndex++;
			}
		}
		// After the forward pages, the pages before the start are laid out. That is two previous
		// pages in mode 0, and slots 2 then 1 otherwise.
		if(setting.getPageturningMode()==0)
		{
			startDrawPrev();
			startDrawPrev();
		}
		else
		{
			startDrawHPrev(2);
			startDrawHPrev(1);
		}
		isLoading = false;
		mIsInitFinish = true;
		paragraphList.clear();
		initOnlineNextChapter();
	}

	/**
	 * Asks, on a new thread, for the chapter after ChapterDownloadUtil's current index. The
	 * instance is fetched again inside the thread, and nothing is done if it is null.
	 */
	private void initOnlineNextChapter() {
		ChapterDownloadUtil chapterDownloadUtil = ChapterDownloadUtil.getInstance(context);
		if(chapterDownloadUtil == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChapterDownloadUtil chapterDownloadUtil = ChapterDownloadUtil.getInstance(context);
				if(chapterDownloadUtil != null) {
					chapterDownloadUtil.loadChapter(chapterDownloadUtil.getChapterIndex()+1,true);
				}
			}
		}).start();
	}

	private boolean isNeedDrawChapterTitle() {
		return !TextUtils.isEmpty(chapterTitle);
	}

	/**
	 * Lines left for a title after the info bars, margins and the 1.8 and 0.9 title-size gaps,
	 * capped at 3. For example, 600 px left with textsize 30, scale 1.2 and vSpacing 4 gives 600 /
	 * 40 = 15, capped to 3.
	 */
	private int caculateChapterTitleLineCountMax() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		float titleTextScale = getTitleTextScale();

		int textSize = (int) (textsize);

		int heightNeed = (int) (dm.heightPixels
				- DisplayInfoHelper.getInstance().getTopInfoHeight()
				- DisplayInfoHelper.getInstance().getBottomInfoHeight()
				- PADDING_TOP - (setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0)
				- PADDING_BOTTOM - textSize * titleTextScale * 1.8f - textSize
				* titleTextScale * 0.9f) - textsize;
		if (!setting.isScreenControl()) {
			heightNeed = heightNeed
					- StateBarDimensionMeadurer
							.getSolidStatusBarHeight((Activity) context);
		}
		int lineCount = (int) (heightNeed / ((textsize * titleTextScale) + vSpacing));

		lineCount = lineCount > 3 ? 3 : lineCount;
		return lineCount;
	}

	/**
	 * A positive titleHeight is a cached result, so the title is measured once.
	 */
	private float getChapterTitleHeight() {
		if (titleHeight > 0)
			return titleHeight;
		float result = 0;
		if (!isNeedDrawChapterTitle())
			return result;
		int fontSize = setting.getTextSize();

		try {
			float titleTextScale = getTitleTextScale();
			// re-typeset the title
			// 设置标题的独有字体
			Paint paint = new Paint(mPaint);
			paint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE));
			TXTtypeset typeset = new TXTtypeset(paint, screenWidth,
					setting.getHSpacing());
			// The shared setting's text size is set to the title size only while the title is
			// typeset. The finally block puts it back even when typesetting throws.
			setting.setTextSize((int) (fontSize * titleTextScale), false);
			// 章节标题的背景、文字与分隔线画笔
			Paint pt0 = new Paint();
			pt0.setColor(setting.getChapterBgColor());
			pt0.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			Paint pt1 = new Paint();
			pt1.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			pt1.setColor(setting.getChapterTextColor());
			Paint p2 = new Paint();
			p2.setColor(setting.getChapterLineColor());
			DisplayInfoHelper.getInstance().setChapterTitlePaint(pt0, pt1, p2,
					screenWidth);

			TXTParagraph paragraph = TXTParagraph.createTitleParagraph(
					new StringBuffer(chapterTitle), typeset, setting,
					lineReader.getFileName(), assistantPath, 0, -1);

			result = result
					+ PADDING_TOP
					+ (setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0)
					+ textsize * titleTextScale * 1.8f
					+ paragraph.getLineCount()
					* ((textsize * titleTextScale) + setting.getVSpacing())
					+ textsize * titleTextScale * 0.90f;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setting.setTextSize(fontSize, false);
		}

		return result;

	}

	private float drawChapterTitle(PageBitmap bitmap, LineReader textDrawObj,
			String title) {
		if (!isNeedDrawChapterTitle())
			return textsize;
		int fontSize = setting.getTextSize();
		try {
			bitmap.setFirstDraw(true);
			float titleTextScale = getTitleTextScale();
			bitmap.setStartY(0.1f); // a small value bigger than 0
			int str_begin = setting.getPageturningMode() == 0 ? Utils.dipDimensionInteger(10) : 0;
			// 2.8 scaled character heights are kept above the title text. In mode 0 the title
			// starts a further 10 dp lower.
			yOffset = str_begin + textsize * titleTextScale * 2.8f; // 预留2.8个标准字符高度放置标题

			// re-typeset the title
			// 设置标题的独有字体
			Paint paint = new Paint(mPaint);
			paint.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE));
			DisplayInfoHelper.getInstance().setChapterTitleParagraphDrawPaint(
					paint);
			// 章节标题的背景、文字与分隔线画笔
			Paint pt0 = new Paint();
			pt0.setColor(setting.getChapterBgColor());
			pt0.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			Paint pt1 = new Paint();
			pt1.setTextSize(Utils.spDimension(CHAPTER_TITLE_FONTSIZE_FIRST));
			pt1.setColor(setting.getChapterTextColor());
			Paint p2 = new Paint();
			p2.setColor(setting.getChapterLineColor());
			DisplayInfoHelper.getInstance().setChapterTitlePaint(pt0, pt1, p2,
					screenWidth);

			TXTtypeset typeset = new TXTtypeset(paint, screenWidth,
					setting.getHSpacing());
			setting.setTextSize((int) (fontSize * titleTextScale), false);
			TXTParagraph paragraph = TXTParagraph.createTitleParagraph(
					new StringBuffer(title.trim()), typeset, setting,
					textDrawObj.getFileName(), assistantPath, 0, -1);
			// titleHeight leaves out the top info bar and 0.1 of a scaled character. The return
			// value adds the info bar back plus one textsize, giving the y where body text starts.
			titleHeight = bitmap.drawText(paragraph, yOffset, paint)
					- DisplayInfoHelper.getInstance().getTopInfoHeight()
					- textsize * titleTextScale * 0.100000024f;

			// The paragraph recorded on the page is not the text that was drawn. Its spaces become
			// commas, and a space, an ideographic full stop and a line break are appended.
			paragraph = TXTParagraph
					.createTitleParagraph(
							new StringBuffer(title.replace(" ", ",")
									+ " \u3002 \r\n"), typeset, setting,
							textDrawObj.getFileName(), assistantPath, 0, -1);
			bitmap.addParagraph(paragraph);

			DisplayInfoHelper.getInstance().setTitleParagraphHeight(titleHeight);
			return titleHeight + textsize
					+ DisplayInfoHelper.getInstance().getTopInfoHeight();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setting.setTextSize(fontSize, false);
		}
		return textsize;
	}

	/**
	 * The scale is 1.2 unless (text size + 12) * 1.2 exceeds 60, that is, a size above 38. It then
	 * becomes the 60 sp pixel size divided by textsize. Both are ints, so the result is a whole
	 * number. For example, 120 px / 100 gives 1.0. textsize is filled in if it is 0, and falls
	 * back to 10 so the division never divides by zero.
	 */
	private float getTitleTextScale() {
		float textScale = 1.2f;
		if ((setting.getTextSize() + 12) * 1.2 > 60) {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

			if (0 == textsize) {
				textsize = ((Float) ((setting.getTextSize() + 12) * dm.scaledDensity + 0.5f))
						.intValue();
				if (0 == textsize) {
					textsize = 10;
				}
			}

			textScale = ((Float) (60 * dm.scaledDensity + 0.5f)).intValue()
					/ textsize;
		}
		return textScale;
	}


	private void turnPageBitmap() {
		// Returns at once, without waiting, if any thread holds the shared lock.
		if (lockonDraw.isLocked())
			return;
		lockonDraw.lock();
		try {

			// Direction 1 puts slot 1 underneath and direction 2 puts slot 3. Slot 2 is always the
			// current page.
			if (turnMoveDirection == 1) {
				pageBitmapUnderside = pageBitmaps.peek(1);
			} else if (turnMoveDirection == 2) {
				pageBitmapUnderside = pageBitmaps.peek(3);
			}
			pageBitmapCurrent = pageBitmaps.peek(2);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lockonDraw.unlock();
		}
	}

	private void onDrawHighLightUD(Canvas canvas) {
		if(!isHightLightEnable())return;
		Paint bp = new Paint();
		bp.setColor(ApplicationInit.getNoteColors()[SettingContent.getInstance().getDefaultNoteColor()]);
		bp.setAlpha(150);
		Paint.FontMetrics tmp = mPaint.getFontMetrics();
		float fontHeight = tmp.bottom - tmp.top;

		int lheight = textsize+vSpacing;
		// Whole line pitches between start and end, using integer division. For example, 130 px
		// with a pitch of 40 gives 3 rows.
		int hlineNo = (int)(highLightEndY - highLightStartY)/lheight ;
		float drawTop = highLightStartY + getPaddingTop() + (fontHeight -textsize)/2;
		float drawTo = screenWidth - PADDING_RIGHT;
		
		float itemlineheight = textsize+vSpacing/2;
		float drawleft = highLightStartX;
		
		for (int i = 0; i < hlineNo; i++) {
			// A row less than 5 px above the top padding snaps to it. Rows further above are
			// skipped but still advance one pitch.
			if(drawTop < getPaddingTop() && drawTop > getPaddingTop() - 5 )
				drawTop = getPaddingTop();
			else {
				if(drawTop < getPaddingTop()){
					drawTop = drawTop + (textsize+vSpacing);
					drawleft = PADDING_LEFT;
					continue;
				}
				if (drawTop >= screenHeight+getPaddingTop())
					return;
				else if (drawTop + itemlineheight > screenHeight+getPaddingTop()) {
					// The last visible row is cut off at the bottom edge.
					itemlineheight = screenHeight + getPaddingTop() - drawTop;
				}
			}
			// Only the final row stops at highLightEndX. Earlier rows run to the right margin.
			if (i == hlineNo-1)
				drawTo = highLightEndX;
			else
				drawTo = screenWidth - PADDING_RIGHT;

			if (drawTo > screenWidth - PADDING_RIGHT)
				drawTo = screenWidth - PADDING_RIGHT;
			canvas.drawRect(drawleft - 2, drawTop, drawTo, drawTop
					+ itemlineheight, bp);
			drawleft = PADDING_LEFT ;
			drawTop = drawTop + (textsize+vSpacing);
		}
	}

	private void onDrawHighLightLR(Canvas canvas) {
		if(!isHightLightEnable())return;
		Paint bp = new Paint();
		bp.setColor(ApplicationInit.getNoteColors()[SettingContent.getInstance().getDefaultNoteColor()]);
		bp.setAlpha(150);
		Paint.FontMetrics tmp = mPaint.getFontMetrics();
		float fontHeight = tmp.bottom - tmp.top;

		int hlineNo = (int) (highLightEndY - highLightStartY)
				/ (textsize + vSpacing);
		float hlineNo1 = (highLightEndY - highLightStartY)
				/ (textsize + vSpacing);
		// A quotient within 0.001 of the next whole number is rounded up, so float error does not
		// drop the last row. For example, 2.9995 gives 3.
		hlineNo = hlineNo1 % 1.f > 0.999 ? hlineNo + 1 : hlineNo;
		int lineheight = textsize;
		float itemlineheight = lineheight + vSpacing/2;

		float drawTop = highLightStartY
				+ (fontHeight - textsize) / 2;
		float drawleft = highLightStartX - hSpacing;
		float drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
				- PADDING_RIGHT;
		float tempTop = getPaddingTop();
		
		// In mode 1, rows are measured from the current page's start y plus the top info bar.
		if (setting.getPageturningMode() == 1 && pageBitmaps.peek(2) != null) {
			tempTop = tempTop + (pageBitmaps.peek(2).getStartY()
					+ DisplayInfoHelper.getInstance().getTopInfoHeight());
		}
		for (int i = 0; i < hlineNo; i++) {
			itemlineheight = textsize+vSpacing/2;
			if (drawTop < tempTop && drawTop > tempTop - 5)
				drawTop = 0;
			else {
				if (drawTop < tempTop) {
					drawTop = drawTop + (textsize+vSpacing);
					drawleft = 0;
					continue;
				}
				if (drawTop >= screenHeight || drawTop+textsize > pageHeight+PageTurnHelper.getBookBoxRect().top) {
					return;
				}
			}
			if (i == hlineNo - 1) {
				drawTo = highLightEndX + PageTurnHelper.getBookBoxRect().left;
			} else {
				drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
						- PADDING_RIGHT;
			}
			if (drawTo > screenWidth + PageTurnHelper.getBookBoxRect().left
					- PADDING_RIGHT)
				drawTo = screenWidth + PageTurnHelper.getBookBoxRect().left
						- PADDING_RIGHT;
			if (drawleft < PADDING_LEFT + PageTurnHelper.getBookBoxRect().left
					- 2) {
				drawleft = PADDING_LEFT + PageTurnHelper.getBookBoxRect().left
						- 2;
			}
			canvas.drawRect(drawleft, drawTop, drawTo, drawTop
					+ itemlineheight, bp);
			drawleft = PADDING_LEFT + PageTurnHelper.getBookBoxRect().left - 2;
			// hSpacing is taken off the left edge only when the edge is larger than hSpacing.
			if(drawleft > hSpacing){
				drawleft = drawleft - hSpacing;
			}
			drawTop = drawTop + (textsize+vSpacing);
		}
	}
}
