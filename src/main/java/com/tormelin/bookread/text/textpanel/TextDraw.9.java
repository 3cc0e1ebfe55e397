package com.tormelin.bookread.text.textpanel;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.PageTurnner;
import com.tormelin.setting.SettingContent;
import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private static boolean DEBUG = false;

	private final byte[] LOCK_BITMAP = new byte[0];

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int index_draw_begin = 0;
	private float yOffset = 0;
	
	private LineReader lineReader = null;

	private int screenWidth = -1;
	private int screenHeight = -1;
	
	private int textsize;
	private int vSpacing;
	private boolean isInv = true;

	private Handler toolControler = null;

	/**
	 * 页面高度
	 */
	private int pageHeight = -1;

	// 存放bitmap
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);

	private TXTtypeset typeSet = null;
	private boolean isHead = false;
	private boolean isEnd;
	private String keywords = null;
	/**
	 * Volatile so loader threads and the UI thread see the current value when deciding to skip a
	 * load.
	 */
	private volatile boolean isLoading = false;
	
	private boolean isPaging =false;//标志是否在翻页过程中
	private boolean isSanpping = false;
	private LineReader lineReader2 = null;
	private String chapterTitle2;
	private boolean isPlayBookMode=false;
  
	private String chapterTitle ;

	// 章节切换的状态
	private int chapterSwiterState = CHAPTER_SWITCH_STATE_NONE;
	public static int CHAPTER_SWITCH_STATE_SWICHING_NEXT = 1;
	public static int CHAPTER_SWITCH_STATE_SWICHING_PREV = 2;
	public static int CHAPTER_SWITCH_STATE_END = 3;
	
	
	private float rollY;
	private boolean isShowPrise;

	private Scroller scroller;

	private Scroller lineScroller;

	private SettingContent setting;

	private String assistantPath;

	private PageTurnner pageTurnner;

	@Override
	public void computeScroll() {
		if (!support()) {
			if (setting.getPageturningMode() == 1
					&& setting.isPageTurnningAnimation()) {
				if (setting.getPageturningAnimationMode() == 0) {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();
						pageTurnner.setTouch(x, y, false);
						postInvalidate();
						// The switch message is sent only once, because the state moves to END.
						if (x <= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(1);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						} else if (x >= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(5);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						}
						boolean isFinished = scroller.isFinished();
						// Reaching the target counts as finished even before the scroller reports
						// it. Aborting stops further offsets.
						if (x == scroller.getFinalX()
								&& y == scroller.getFinalY()) {
							scroller.abortAnimation();
							isFinished = true;
						}
						if (isFinished) {
							isSanpping = false;
							isPaging = false;
							pageTurnner.setSpeedUpState(false);
						}
					}
				} else {
					if (scroller.computeScrollOffset()) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();
						pageTurnner.setTouchSlide(x, y);
						postInvalidate();
						if (x <= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(1);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						} else if (x >= scroller.getFinalX() / 3
								&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_PREV) {
							if (toolControler != null) {
								toolControler.sendEmptyMessage(5);
							}
							chapterSwiterState = CHAPTER_SWITCH_STATE_END;
						}
						boolean isFinished = scroller.isFinished();
						if (x == scroller.getFinalX()
								&& y == scroller.getFinalY()) {
							scroller.abortAnimation();
							isFinished = true;
						}
						if (isFinished) {
							isSanpping = false;
							isPaging = false;
							pageTurnner.setSpeedUpState(false);
						}
					}
				}
			}
		} else {
			if (lineScroller.computeScrollOffset()) {
				int x = lineScroller.getCurrX();
				rollY = lineScroller.getCurrY();
				pageTurnner.setTouchRolling(x, (int) rollY);
				// Rolling mode fires the chapter switch at two thirds of the final Y. Integer
				// division gives 66 for a final Y of 100.
				if (rollY >= lineScroller.getFinalY()/3*2
						&& chapterSwiterState == CHAPTER_SWITCH_STATE_SWICHING_NEXT) {
					if (toolControler != null) {
						toolControler.sendEmptyMessage(1);
					}
					chapterSwiterState = CHAPTER_SWITCH_STATE_END;
				}
				if (rollY != lineScroller.getFinalY()) {
					postInvalidate();
				} else {
					// Reset the roll to 0 before possibly advancing to the next page, so the new
					// page starts unscrolled.
					isPaging = false;
					rollY = 0;
					pageTurnner.setTouchRolling(0, rollY);
					isSanpping = false;
					if(nextPageRoll()){
						nextPageLR(false);
					}
					pageTurnner.setSpeedUpState(false);
				}
			}
		}
	}

	public void drawHPrev(final int index, final Handler handler) {
		new Thread() {
			public void run() {
				// A load already running makes this call return without queuing.
				if (isLoading) {
					return;
				}

				// LOCK_BITMAP keeps background page builds from running at the same time.
				synchronized (LOCK_BITMAP) {
					isLoading = true;
					startDrawHPrev(index);
					isLoading = false;
				}
			}
		}.start();
	}

	public void drawHPrev(final int index) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		startDrawHPrev(index);
		isLoading = false;
	}

	/**
	 * 开始绘制上一页
	 * 
	 * @param index
	 */
	private void startDrawHPrev(int index) {
		if (isReaderHead() || pageBitmaps == null) {
			return;
		}

		LinkedList<TXTParagraph> p_List = new LinkedList<TXTParagraph>();

		int beginDrawPercent = 0;
		float y = -vSpacing;// 每一页的绘制是从上到下，这个是下一段的偏移量
		int pr_lineNumInPage = 0;
		float beginY = y;
		float paragraph_distance = SettingContent.getInstance().getParagraphDistance();

		PageBitmap pageBitmap2 = pageBitmaps.peek(index);
		if (pageBitmap2 == null) {
			return;
		}

		PageBitmap pageBitmap3 = pageBitmaps.peek(index + 1);
		// The page after index is the head page, so nothing is built before it.
		if (pageBitmap3 != null && pageBitmap3.mIsHeadPage) {
			return;
		}

		TXTParagraph tp;
		try {
			tp = pageBitmap2.getData().getFirst();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchElementException e2) {
			e2.printStackTrace();
			return;
		}

		long start = tp.getStart();

		// The page already starts at the file start, so there is no previous page to build.
		if (start == 0 && tp.getFirstLine() == 0) {
			return;
		}
		PageBitmap pageBitmap = null;

		try {
			p_List.clear();
			pageBitmap = PageBitmapCacheSingleton.getInstance().get();
			if (pageBitmap == null)
				pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
			else
				pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
		} catch (Exception e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}

			e.printStackTrace();
			return;
		}

		int lineCount = tp.getFirstLine();

		if(DEBUG) Log.e("startDrawHPrev", " lineCount = " + lineCount);	
		
		// With keep-one-line, the top line of the current page is repeated at the bottom of this
		// one. That adds one line and requires two lines before an image paragraph may be dropped.
		if (setting.isKeepOneLine() && !tp.hasBitmap()
				&& pageBitmap2.getStartY() < 0.1) {//是离屏幕上边缘没有边距或者在屏幕下面
			lineCount++;
			pr_lineNumInPage = 2;
		} else {
			pr_lineNumInPage = 1;
		}

		if (lineCount != 0) {
			TXTParagraph tempParagraph = new TXTParagraph(tp);
			if (keywords != null) {
				tempParagraph.setKeyword(keywords);
			}
			tempParagraph.setDrawLine(tempParagraph.getFirstLine());
			p_List.addFirst(tempParagraph);
			tempParagraph.setFirstLine(0);
		}

		if (tp != null && tp.getLineCount() != 0) {
			beginDrawPercent = tp.getFirstLineEmptyState();
		}

		if (lineCount > 0) {
			beginY += paragraph_distance;
		}

		// Height so far, for example textsize 20 and vSpacing 10 with 3 lines gives 90.
		beginY += (textsize + vSpacing) * lineCount;
		int lineNum = lineCount;
		boolean isHasBitmap = false;
		int imageLinecount = 0;

		// Walk backwards one paragraph per pass until one more line plus a paragraph gap would
		// pass pageHeight, or the file start is reached.
		while (!(beginY + textsize + vSpacing + paragraph_distance > pageHeight)// 画满
				&& !isReaderHead() && start != 0l) {
			try {
				lineReader.setOffset(start, true);

				// Step back until the reader is before start, so createParagraph reads the
				// paragraph that ends where the known one begins.
				lineReader.findLastLine();
				while (lineReader.getLocation() >= start) {
					lineReader.findLastLine();
				}

				tp = TXTParagraph.createParagraph(lineReader, typeSet, setting, lineReader.getFileName(),assistantPath,beginDrawPercent,start);

				if (tp != null) {
					if (tp.getLineCount() != 0) {
						beginDrawPercent = tp.getFirstLineEmptyState();
					}

					// Two blank paragraphs in a row add no height, so a run of blank lines costs
					// at most one line.
					if (p_List.size() == 0 || !PageBitmap.isBlankLine(tp)
							|| !PageBitmap.isBlankLine(p_List.getFirst())) {
						lineCount = tp.getLineCount();
						if (lineCount != 0) {
							beginY += (textsize + vSpacing) * lineCount
									+ paragraph_distance;
						}
						lineNum += lineCount;

					} else {
						lineCount = 0;
					}

					imageLinecount = tp.getBitmapLineCount(textsize,lineReader.getFileName());

					// An image replaces the text height, so only the extra lines beyond the
					// counted text lines are added.
					if(imageLinecount!=0){
						int Hascount = (imageLinecount - lineCount);
						lineNum+=Hascount;
						beginY+=(Hascount)*(textsize + vSpacing);
						isHasBitmap=true;
					}						
					
					p_List.addFirst(tp);
					start = tp.getStart();
					if (keywords != null) {
						tp.setKeyword(keywords);
					}

				}

			} catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}

				e.printStackTrace();
				return;
			}

			if (start == 0l) {
				break;
			}
		}

		if (lineNum == 0 && start == 0L) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}
			return;
		}

		yOffset = textsize;

		// 如果超出了的话
		if (beginY > pageHeight) {
			if (!p_List.isEmpty()) {
				TXTParagraph tp0 = p_List.getFirst();

				if (tp0 != null) {
					if (tp0.hasBitmap()) {
						// A paragraph with an image is not cut. It is dropped whole and the text
						// is shifted down when the remaining lines fill at least pr_lineNumInPage.
						int tmpNum = lineNum - imageLinecount;

						if (tmpNum >= pr_lineNumInPage) {
							p_List.removeFirst();
							TXTParagraph tp1 = p_List.getFirst();
							start = tp1.getStart();

							yOffset = textsize + pageHeight - (tmpNum)
									* (textsize + vSpacing);								
						}
						p_List.getFirst().setFirstLine(0);
					} else {
						// Hide the overflow at the top by skipping lines of the first paragraph,
						// rounded up. With 30-pixel lines, 45 pixels of overflow hides 2 lines and
						// 60 hides exactly 2.
						if ((beginY - pageHeight) % (textsize + vSpacing) == 0) {
							p_List.getFirst().setFirstLine(
									(int) ((beginY - pageHeight) / (textsize + vSpacing)));
						} else {
							p_List.getFirst().setFirstLine(
									(int) ((beginY - pageHeight) / (textsize + vSpacing)) + 1);
						}
					}
				}
			}
		} else {
			// When the page is short, push the text down so it ends at the bottom edge. Without an
			// image, add textsize because drawing starts at the baseline.
			if (beginY + textsize + vSpacing + paragraph_distance < pageHeight) {
								
				if (isHasBitmap) {
					yOffset = (float) (pageHeight - beginY - 1);
				} else {
					yOffset = (float) (pageHeight - beginY - 1) + textsize;
				}
				
			}
		}

		boolean isfirstdraw = true;

		while (p_List.size() != 0) {
			pageBitmap.setStartOffset(lineReader.getOffset());
			if (isfirstdraw) {
				pageBitmap.setFirstDraw(isfirstdraw);
				isfirstdraw = false;
			}
			// Paragraphs that would start below the page are discarded without drawing.
			if (yOffset <= pageHeight) {
				yOffset = pageBitmap.drawText(p_List.getFirst(), yOffset,mPaint, true);
				pageBitmap.addParagraph(p_List.getFirst());
			}
			p_List.remove();
		}

		synchronized (TXTtypeset.class) {
			if (pageBitmaps != null && pageBitmap.getData().size() > 0) {
				// The new page goes into the slot before index.
				pageBitmaps.set(pageBitmap, index - 1);
			} else {
				pageBitmap.close();
				return;
			}
		}

		if(DEBUG) Log.e("startDrawHPrev", "pageBitmap-drawhelper-content = " + pageBitmap.getPageDrawHelper().getContent(-1));
		
		TXTParagraph tps = pageBitmap.getData().getFirst();

		// If the backward walk reached the file start, redraw from offset 0 with the chapter
		// title. The first page then matches the forward layout, and isHead stops further backward
		// loads.
		if (start == 0L && (tps == null || tps.getFirstLine() == 0)) {
			pageBitmap.clear();
			startDrawRefactPage(pageBitmap);
			isHead = true;
			isLoading = false;
		} else {
			isHead = false;
		}
	}


	/**
	 * Head only when isHead is set and either the mode is 0 or the reader is at the start. Read
	 * errors count as not at head.
	 */
	private boolean isReaderHead() {
		try {
			if (isHead) {
				if (setting.getPageturningMode() == 0
						|| ((TXTReader) lineReader).isHead()) {
					return true;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return false;
	}

	

	public void drawHNext(int index) {
		if (isLoading) {
			return;
		}

		isLoading = true;

		startDrawHNext(index);

		isLoading = false;
	}

	public void drawPreLoadNextBit() {
		if (isLoading) {
			return;
		}
		isLoading = true;

		// Mode 0 outside play-book mode preloads with startPreDrawNext. Otherwise the pages after
		// slots 2 and 3 are built.
		if (setting.getPageturningMode() == 0) {
			if(isPlayBookMode)
			{
				startPreDrawHNext(2);
				startPreDrawHNext(3);
			}else{
				startPreDrawNext();
			}
		} else {
			startPreDrawHNext(2);
			startPreDrawHNext(3);
		}

		isLoading = false;
	}

	private void drawHNext(final int index, final Handler handler) {
		new Thread() {
			public void run() {
				if (isLoading) {
					return;
				}

				synchronized (LOCK_BITMAP) {
					isLoading = true;
					startDrawHNext(index);
					isLoading = false;
				}

				// Message 1 is sent only after a load that actually ran.
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 从文件开头重新绘制首页
	 */
	private boolean startDrawRefactPage(PageBitmap pageBitmap) {
		 pageBitmap.setStartOffset(0);
		try {
			lineReader.setOffset(0L, true);
		} catch (IOException e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}
			
			e.printStackTrace();
			return false;
		}

     	float y = 0;
		TXTParagraph tp = null;
		float beginY = drawChapterTitle(pageBitmap, lineReader, chapterTitle);
		int emptyState = 0;
		try {
			while (true) {
				
				// The previous paragraph's last-line empty state is passed on, so blank-line
				// handling continues across paragraphs.
				if (tp != null&&tp.getLineCount()!=0){
					emptyState = tp.getLastLineEmptyState();
				}
				
				tp = TXTParagraph.createParagraph(lineReader,
						typeSet, setting, lineReader.getFileName(),assistantPath,emptyState,-1);

				if (tp == null) {
					isEnd = true;
					isInv = true;
					if (pageBitmaps != null) {
				            // The bitmap is kept only when the reader stopped exactly at the file
				            // end.
				            if (pageBitmap != null&&lineReader.getOffset() != lineReader.getFileEndPos()){
			            		pageBitmap.close();
			            		pageBitmap = null;
				            }
						isLoading = false;
					}
					return true;
				}

				if (keywords != null) {
					tp.setKeyword(keywords);
				}

	            y = pageBitmap.drawText(tp, beginY, mPaint);
				beginY = y;
				pageBitmap.addParagraph(tp);
				if(y >= pageHeight){
					break;
				}
			}
		} catch (Exception e) {
			if (pageBitmap != null) {
				pageBitmap.close();
			}

			e.printStackTrace();
			return false;
		}

		
		return false;
	}

	
	
	
    /**
     * Builds page index+1 from the last paragraph of page index, reading with lineReader2.
     */
    private void startPreDrawHNext(int index) {
    	if(pageBitmaps==null)
    		return;
    	
    	PageBitmap pageBitmap1 = pageBitmaps.peek(index);
			if (isEnd || pageBitmap1 == null) {
			 return;
			 }
    
			float beginY = textsize;
			boolean isfirstdraw = true;
			boolean ballon_loop = true;
			TXTParagraph tp = pageBitmap1.getData().getLast();
			
			if (tp == null) {
				Log.e("TextDraw", "startDrawHNext tp null");
				return;
			}

			PageBitmap pageBitmap = null;

			try {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null)
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(),
							pageHeight, isShowPrise);
				else
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight,
							isShowPrise);

			isHead = ((TXTReader) lineReader2).isHead() && index_draw_begin == 0;
			} catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}
				e.printStackTrace();
				return;
			}

			try {
				// At location 0 this is the chapter's first page. It gets the title and is marked
				// as head page.
				if (lineReader2.getLocation() == 0 && index_draw_begin <= 1) {
					beginY = drawChapterTitle(pageBitmap, lineReader2,chapterTitle2);
					isfirstdraw = false;
					pageBitmap.mIsHeadPage = true;
					pageBitmap.setStartOffset(0);
				} else {
					pageBitmap.setStartOffset(lineReader2.getOffset());
					isfirstdraw = false;
					if (tp != null && tp.getLastline() != -1) {
						int last = tp.getLastline();

						// With keep-one-line, start one line earlier so the previous page's last
						// line repeats. A last line of 0 uses the paragraph's final line instead.
						if (setting.isKeepOneLine() && last > 0
								&& !tp.hasBitmap()) {
							last--;
						} else if (setting.isKeepOneLine() && !tp.hasBitmap()) {
							last = tp.getLineCount() - 1;
						}

						TXTParagraph tempParagraph = new TXTParagraph(tp);
						tempParagraph.setFirstLine(last);
						
						 // Move the reader past this paragraph so the loop reads the following
						 // one.
						 lineReader2.setOffset(tp.getEnd(),
						 true);

						beginY = pageBitmap.drawText(tempParagraph, beginY, mPaint);
						pageBitmap.addParagraph(tempParagraph);
						
						// 已画满一页，不再继续读取段落
						if(beginY >= pageHeight){
							ballon_loop = false;
						}
					}
				}
			} catch (Exception e) {
				// After an error the loop still runs from the reader's current position.
				ballon_loop = true;
				e.printStackTrace();
			}

		int emptyState = 0;
		while (ballon_loop) {
				try {
				tp = TXTParagraph.createParagraph(lineReader2,
							typeSet, setting, lineReader2.getFileName(),assistantPath,emptyState,-1);

					if (tp != null && tp.getLineCount() != 0) {
						emptyState = tp.getLastLineEmptyState();
					}

					// End of file: the page is marked as the latest and stored only if it holds
					// paragraphs.
					if (tp == null) {
						isEnd = true;
						isInv = true;

						if (pageBitmaps != null) {
							pageBitmap.setLastestPageState(true);
							if (pageBitmap.getData().size() > 0) {
			                    pageBitmaps.set(pageBitmap, index + 1);
							} else if (pageBitmap != null) {
								pageBitmap.close();
								pageBitmap = null;
							}
							isLoading = false;
						}
						return;
					}
				
				if (keywords != null) {
				tp.setKeyword(keywords);
				    }
				if (isfirstdraw) {
					pageBitmap.setFirstDraw(isfirstdraw);
					isfirstdraw = false;
				} else if (tp.getLastline() != -1) {
					int last = tp.getLastline();
					if (setting.isKeepOneLine() && last > 0
							&& !tp.hasBitmap()) {
					} else if (setting.isKeepOneLine() && !tp.hasBitmap()) {
						last = tp.getLineCount() - 1;
					}
					 lineReader2.setOffset(tp.getEnd(), true);
				}
				beginY = pageBitmap.drawText(tp, beginY, mPaint);
				pageBitmap.addParagraph(tp);
			}  catch (Exception e) {
				if (pageBitmap != null) {
					pageBitmap.close();
				}

				e.printStackTrace();
				return;
			}
   
			/*
			 * 为了处理 恰好充满一页所准备的。
			 */
			if (beginY >= pageHeight) {
				break;
			}
		}

		if (pageBitmaps != null) {
			if(pageBitmap.getData().size() > 0) {
				pageBitmaps.set(pageBitmap, index + 1);
			} else{
				// The page is stored even when empty if the carried-over paragraph already filled
				// it and the loop never ran.
				if(!ballon_loop){
			       pageBitmaps.set(pageBitmap, index + 1);
				} else {
					if (pageBitmap != null) {
						pageBitmap.close();
					}
				}
			}						
		}
	
	}

}
