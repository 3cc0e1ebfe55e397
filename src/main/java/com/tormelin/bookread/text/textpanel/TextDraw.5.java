package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
	private String assistantPath;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SettingContent setting;
	private boolean isEnd;
	private int index_draw_begin = 0;
	private float yOffset = 0;
	private LineReader lineReader = null;
	private float drawYStart = 0;
	private int screenWidth = -1;
	private boolean isInv = true;
	private Handler toolControler = null;
	private int pageHeight = -1;
	private int textsize;
	private int vSpacing;
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);
	private TXTtypeset typeSet = null;
	private boolean isHead = false;
	private String keywords = null; //搜索关键字
	private PagingRunnable pageingRunnable = new PagingRunnable();
	private volatile boolean isLoading = false;
	private int scrollFinal = 0;
	private boolean isPaging = false;
	private int snapFlag = 0;
	private boolean isSanpping = false;
	private boolean isPreLoad = false;
	private LineReader lineReader2 = null;
	private boolean isPlayBookMode = false;
	private Handler historyHandler = null;
	private String chapterTitle;    //当前章节标题
	private String chapterTitle2;   //下章标题
	private boolean isShowPrise;

	Handler inHandler;

	private synchronized PageBitmap startDrawNext() {  //获得新的一页
		if (isEnd || pageBitmaps == null) {
			return null;
		}
		PageBitmap pageBitmap = null;
		boolean isNewCreate = false;
		TXTParagraph tmpParagraph = null;
		int emptyState = 0;
		try {
			// The ring holds at most five pages. When it is full, the oldest page is reused and
			// its height is added to drawYStart and scrollFinal, so the remaining pages keep their
			// positions. This runs under the TXTtypeset.class lock, as does the insert in
			// startDrawPrev.
			if (pageBitmaps.size() >= 5) {
				synchronized (TXTtypeset.class) {
					pageBitmap = pageBitmaps.removeFirst();
					pageBitmap.setIsInScreen(false);
					pageBitmap.mIsHeadPage = false;
					pageBitmap.setDrawHeight(pageHeight);
					drawYStart += pageBitmap.getDrawHeight(textsize);
					scrollFinal += pageBitmap.getDrawHeight(textsize);
				}
			} else {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null) {
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				// Only pages that are not in the ring are closed on failure. A page reused from
				// the ring is left alone.
				isNewCreate = true;
			}
			pageBitmap.clear();

			if (pageBitmaps.getLast() != null) {
				LinkedList<TXTParagraph> lastPageData = pageBitmaps
						.getLast().getData();
				if (lastPageData == null || lastPageData.size() == 0) {
					toolControler.sendEmptyMessage(1);
					return null;
				} else {
					TXTParagraph tmpP = lastPageData.getLast();
					if (tmpP == null) {
						toolControler.sendEmptyMessage(1);
						return null;
					}
					// If a preloaded next-chapter reader exists and the last page is a chapter
					// head page, the current reader is closed and replaced by lineReader2.
					boolean flag = (lineReader2 != null && pageBitmaps != null
							&& isPreLoad) ? pageBitmaps.getLast().mIsHeadPage
							: false;
					if (flag && !isPlayBookMode) {
						lineReader.closefile();
						lineReader = lineReader2;
						if (toolControler != null)
							toolControler
									.sendEmptyMessage(111);
						isHead = true;
					} else {
						isHead = false;
					}
					// The blank-line state carries over, so blank-line handling continues across
					// pages.
					if (tmpP.getLineCount() != 0)
						emptyState = tmpP.getLastLineEmptyState();
					// A paragraph split across pages is copied and resumed from its last drawn
					// line, so the rest appears at the top of the new page.
					if (tmpP.getLastline() != -1) {
						tmpParagraph = new TXTParagraph(tmpP);
						tmpParagraph.setFirstLine(tmpP.getLastline());
					}
					// Reading resumes at the end of the last page's final paragraph.
					lineReader.setOffset(tmpP.getEnd(), true);
				}
			} else {
				// The first page may begin mid-paragraph at line index_draw_begin.
				if (index_draw_begin != 0) {
					tmpParagraph = TXTParagraph.createParagraph(lineReader, typeSet,
							setting, lineReader.getFileName(), assistantPath, 0,
							-1);
					tmpParagraph.findLine(index_draw_begin);
				}
			}
			pageBitmap.setStartOffset(lineReader.getOffset());
		} catch (Exception ex) {
			if (isNewCreate && pageBitmap != null) {
				pageBitmap.close();
			}
			ex.printStackTrace();
			return null;
		}
		boolean isFirstParagraph = true; //当前绘制段落，是否页首在当前绘制段落的第一行
		float point = textsize;
		TXTParagraph tmpParagraph2 = null;
		while (true) {
			try {
				tmpParagraph2 = (isFirstParagraph && tmpParagraph != null) ? tmpParagraph
						: (TXTParagraph.createParagraph(lineReader, typeSet,
								setting, lineReader.getFileName(), assistantPath,
								emptyState, -1));

				if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
					emptyState = tmpParagraph2.getLastLineEmptyState();
				}

				if (tmpParagraph2 != null) {
					if (keywords != null) {
						tmpParagraph2.setKeyword(keywords);
					}
					if (isFirstParagraph) {
						pageBitmap.setFirstDraw(isFirstParagraph);
						isFirstParagraph = false;
					}
					point = pageBitmap.drawText(tmpParagraph2, point, mPaint);
					pageBitmap.addParagraph(tmpParagraph2);
					// The page is full once the baseline is within 2 px of pageHeight, e.g. at 798
					// or more for 800.
					if (point >= pageHeight - 2) {
						break;
					}
				} else {
					// A null paragraph means end of file. The page is kept only if it holds
					// paragraphs.
					isEnd = true;
					isInv = true;
					if (pageBitmaps != null) {
						pageBitmap.setLastestPageState(true);
						if (pageBitmap.getData().size() > 0) {
							pageBitmaps.addLast(pageBitmap);
						}
						isLoading = false;
						inHandler.sendEmptyMessage(1);
						if (toolControler != null && !isPlayBookMode)
							toolControler
									.sendEmptyMessage(11);
						return pageBitmap;
					} else {
						return pageBitmap;
					}
				}
			} catch (Exception ex) {
				if (isNewCreate && pageBitmap != null) {
					pageBitmap.close();
				}
				ex.printStackTrace();
				return null;
			}
		}
		if (pageBitmaps != null) {
			pageBitmaps.addLast(pageBitmap);
		}
		return pageBitmap;
	}


	/**
	 * Builds a page from lineReader2 and marks isHead. On every pass where the reader is at
	 * location 0, the chapter title is drawn first and the page becomes a head page.
	 */
	private synchronized PageBitmap startPreDrawNext() {
		if (isEnd || pageBitmaps == null) {
			return null;
		}
		PageBitmap pageBitmap = null;
		boolean isNewCreate = false;
		int wordcount = 0;
		try {
			if (pageBitmaps.size() >= 5) {
				synchronized (TXTtypeset.class) {
					pageBitmap = pageBitmaps.removeFirst();
					pageBitmap.setIsInScreen(false);
					pageBitmap.setDrawHeight(pageHeight);
					drawYStart += pageBitmap.getDrawHeight(textsize);
					scrollFinal += pageBitmap.getDrawHeight(textsize);
				}
			} else {
				pageBitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pageBitmap == null) {
					pageBitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pageBitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				isNewCreate = true;
			}
			pageBitmap.clear();
			isHead = true;
		} catch (Exception ex) {
			if (isNewCreate && pageBitmap != null) {
				pageBitmap.close();
			}
			ex.printStackTrace();
			return null;
		}
		boolean isFirstParagraph = true; //当前绘制段落，是否页首在当前绘制段落的第一行
		float point = textsize;
		TXTParagraph tmpParagraph2 = null;
		while (true) {
			try {
				if (lineReader2.getLocation() == 0) {
					point = drawChapterTitle(pageBitmap, lineReader2, chapterTitle2);
					pageBitmap.mIsHeadPage = true;
				}
				// isFirstParagraph is true only while tmpParagraph2 is still null, so a new
				// paragraph is always read.
				tmpParagraph2 = (isFirstParagraph && tmpParagraph2 != null) ? tmpParagraph2
						: (TXTParagraph.createParagraph(lineReader2, typeSet,
						setting, lineReader2.getFileName(), assistantPath,
						wordcount, -1));
				if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
					wordcount = tmpParagraph2.getLastLineEmptyState();
				}
				if (tmpParagraph2 == null) {
					isEnd = true;
					isInv = true;
					if (toolControler != null)
						toolControler.sendEmptyMessage(1);
					return pageBitmap;
				}
				if (keywords != null) {
					tmpParagraph2.setKeyword(keywords);
				}
				if (isFirstParagraph) {
					pageBitmap.setFirstDraw(isFirstParagraph);
					isFirstParagraph = false;
				}
				point = pageBitmap.drawText(tmpParagraph2, point, mPaint);
				pageBitmap.addParagraph(tmpParagraph2);

				if (point >= pageHeight - 2) {
					break;
				}
			} catch (Exception ex) {
				if (isNewCreate && pageBitmap != null) {
					pageBitmap.close();
				}
				ex.printStackTrace();
				return null;
			}
		}
		if (pageBitmaps != null) {
			pageBitmaps.addLast(pageBitmap);
		}
		return pageBitmap;
	}

	/**
	 * Runs on a background thread. A request is dropped while isLoading is set.
	 */
	private void drawPrev(final int count, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (isLoading)
					return;
				isLoading = true;
				for (int i = 0; i < count; ++i) {
					startDrawPrev();
				}
				postInvalidate();
				isLoading = false;
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Builds the page before the first cached page by reading paragraphs backwards from its start
	 * until the height is filled.
	 */
	private synchronized void startDrawPrev() {
		if (isReaderHead() || pageBitmaps == null) {
			return;
		}

		LinkedList<TXTParagraph> readerP = new LinkedList<TXTParagraph>();
		TXTParagraph tmpParagraph = null;
		// Starts one spacing below zero, so n lines measure n*(textsize+vSpacing)-vSpacing, e.g. 3
		// lines at 40 and 10 give 140.
		float bottom_value = -vSpacing; //段首需要加间距
		float pagingIndent = SettingContent.getInstance().getParagraphDistance();
		float page = pageHeight;
		int newheight = 0;
		PageBitmap pagebitmap = null;
		boolean isnewCreate = false;
		TXTParagraph tmpParagraph2 = null;
		long point;
		int paragrph_start_line;
		try {
			// With a full ring, no eviction happens while the last page is on screen, or once the
			// page before it is a head page. Otherwise the last page is reused for the new front
			// page, and isEnd is cleared because the tail is dropped.
			if (pageBitmaps.size() >= 5) {
				if (pageBitmaps.getLast().isInScreen()) {
					if (pageBitmaps.getPreLast().mIsHeadPage) {
						if (toolControler != null) {
							toolControler.sendEmptyMessage(5);
						}
					}
					return;
				} else if (pageBitmaps.getPreLast().mIsHeadPage) { //加载完
					if (toolControler != null)
						toolControler.sendEmptyMessage(5);
					return;
				}

				isEnd = false;
				pagebitmap = pageBitmaps.removeLast();
				pagebitmap.clear();
				pagebitmap.setDrawHeight(pageHeight);
			} else {
				pagebitmap = PageBitmapCacheSingleton.getInstance().get();
				if (pagebitmap == null) {
					pagebitmap = new PageBitmap(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				} else {
					pagebitmap.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
				}
				isnewCreate = true;
			}

			tmpParagraph2 = pageBitmaps.getFirst().getData().getFirst();
			point = tmpParagraph2.getStart();
			paragrph_start_line = tmpParagraph2.getFirstLine();
			readerP.clear();
		} catch (Exception ex) {
			if (isnewCreate && pagebitmap != null) {
				pagebitmap.close();
			}
			ex.printStackTrace();
			return;
		}
		boolean first_draw = true;
		if (paragrph_start_line != 0 || tmpParagraph2.isDrawBitmapFail()) {   //段首被分页，需分拆首个段落
			if (tmpParagraph2.isDrawBitmapFail()) {
				bottom_value += tmpParagraph2.getHeight();
			} else {
				bottom_value += (textsize + vSpacing) * paragrph_start_line;
			}

			TXTParagraph tmpParag = new TXTParagraph(tmpParagraph2);
			if (keywords != null) {
				tmpParag.setKeyword(keywords);
			}
			readerP.addFirst(tmpParag);
			tmpParag.setFirstLine(0);
		}

		int emptyState = 0;
		if (tmpParagraph2 != null && tmpParagraph2.getLineCount() != 0) {
			emptyState = tmpParagraph2.getFirstLineEmptyState();
		}
		// The loop continues while one more line plus the paragraph indent still fits.
		while (bottom_value + textsize + vSpacing + pagingIndent < page) {
			if (isReaderHead()) {
				break;
			}
			if (point == 0) {
				break;
			}
			try {
				lineReader.setOffset(point, true);
				lineReader.findLastLine();

				// Steps back until the line starts strictly before point, so the paragraph that
				// ends at point is read.
				while (lineReader.getLocation() >= point) {
					lineReader.findLastLine();
				}
				if (lineReader.getLocation() == 0) {
					isHead = true;
					pagebitmap.setStartOffset(0);
				} else {
					pagebitmap.setStartOffset(lineReader.getOffset());
				}

				tmpParagraph = TXTParagraph.createParagraph(lineReader, typeSet,
						setting, lineReader.getFileName(), assistantPath,
						emptyState, point);
				if (tmpParagraph != null) {
					if (tmpParagraph.getLineCount() != 0) {
						emptyState = tmpParagraph.getFirstLineEmptyState();
					}
				}

				if (tmpParagraph != null) {
					// A paragraph with the same end as the one already collected means no progress
					// was made; stopping here prevents an endless loop.
					if (readerP.size() == 0
							|| (tmpParagraph.getEnd() != readerP.getFirst().getEnd())) {

						int count = 0;
						// Two adjacent blank paragraphs add height only once.
						if (!(readerP.size() != 0
								&& PageBitmap.isBlankLine(tmpParagraph) && PageBitmap
								.isBlankLine(readerP.getFirst()))) {
							count = tmpParagraph.getLineCount();
							paragrph_start_line += count;
							if (count != 0)
								bottom_value += (textsize + vSpacing) * count
										+ pagingIndent;
						}

						readerP.addFirst(tmpParagraph);   //组装需绘制段落
						point = tmpParagraph.getStart();
						if (keywords != null) {
							tmpParagraph.setKeyword(keywords);
						}
						// Bitmap lines beyond the text lines add extra height.
						newheight = tmpParagraph.getBitmapLineCount(textsize, lineReader.getFileName());
						if (newheight != 0) {
							paragrph_start_line += newheight - count;
							bottom_value += (newheight - count) * (textsize + vSpacing);
						}
					} else {
						break;
					}
				}
				if (point == 0) {
					isHead = true;
				}
			} catch (Exception ex) {
				if (isnewCreate && pagebitmap != null) {
					pagebitmap.close();
				}
				ex.printStackTrace();
				return;
			}
		}

		yOffset = textsize;
		float cha_yOffset_chapTiHeight = 0;

		//章首绘制章节标题，剩余高度不足时缩短本页高度
		if (point == 0 && bottom_value < page && isNeedDrawChapterTitle()) {
			// The title and top info must fit in the remaining space. If they don't, page is set
			// just below bottom_value so the overflow branch below trims the page.
			float tmpPageHeight = getChapterTitleHeight() + DisplayInfoHelper.getInstance().getTopInfoHeight();
			if (!(tmpPageHeight > page - bottom_value)) {
				cha_yOffset_chapTiHeight = tmpPageHeight;
				yOffset = drawChapterTitle(pagebitmap, lineReader, chapterTitle);
			} else {
				page = bottom_value - 1;
				pagebitmap.setDrawHeight((int) bottom_value + 1 - (textsize + vSpacing));
			}
		}

		//计算页底剩余段落数目及高度
		if (bottom_value >= page) {
			isHead = false;
			if (!readerP.isEmpty()) {
				TXTParagraph p_first = readerP.getFirst();
				if (p_first != null) {
					if (p_first.hasBitmap()) {
						// A paragraph with a bitmap is not split by lines. It is dropped if other
						// lines are present; otherwise the page height is clipped.
						if (paragrph_start_line - newheight > 0) {
							readerP.removeFirst();
							point = readerP.getFirst().getStart();
							readerP.getFirst().setFirstLine(0);
						} else {
							pagebitmap.setDrawHeight((int) page);
						}
					} else {
						// The overflow above the page is hidden by skipping whole lines, rounding
						// up. An overflow of 120 with 50 per line skips 3 lines; exactly 100 skips
						// 2.
						float tmpHeight = (bottom_value - page);
						if (tmpHeight % (textsize + vSpacing) == 0) {
							readerP.getFirst().setFirstLine((int) (tmpHeight / (textsize + vSpacing)));
						} else {
							readerP.getFirst().setFirstLine((int) (tmpHeight / (textsize + vSpacing)) + 1);
						}
					}
				}
			}
		}

		// A page that is not full, such as at chapter start, is shortened to its content plus the
		// title height.
		if (bottom_value + (textsize + vSpacing) < page) {
			if (!readerP.isEmpty()) {
				pagebitmap.setDrawHeight((int) bottom_value + 1 + (int) cha_yOffset_chapTiHeight);
			}
		}

		//从上往下绘制
		while (readerP.size() != 0) {  //绘制到Bitmap
			if (first_draw) {
				pagebitmap.setFirstDraw(first_draw);
				first_draw = false;
			}
			// Collected paragraphs are drawn top-down.
			yOffset = pagebitmap.drawText(readerP.getFirst(), yOffset, mPaint, true);
			pagebitmap.addParagraph(readerP.getFirst());
			readerP.remove();
		}

		synchronized (TXTtypeset.class) {
			if (pageBitmaps == null) {
				return;
			}
			// A page holding only a title paragraph at file start is discarded. Otherwise it goes
			// to the front, and drawYStart and scrollFinal shrink by its height, mirroring the
			// eviction in startDrawNext.
			if (pagebitmap.getData().size() - (tmpParagraph2.isTitleParaph() ? 1 : 0) > 0 || point != 0) {//避免空白页
				pageBitmaps.addFirst(pagebitmap);
				drawYStart -= pagebitmap.getDrawHeight(textsize);
				scrollFinal -= pagebitmap.getDrawHeight(textsize);
			} else {
				isHead = true;
				pagebitmap.close();
				return;
			}
		}

		// The file start was reached with room to spare, so the head flag is set and inHandler is
		// notified.
		if (bottom_value + (textsize + vSpacing) + pagingIndent < page
				&& point == 0) {
			isHead = true;
			isLoading = false;
			inHandler.sendEmptyMessage(1);
		}
	}

	// 点击下一页
	public boolean nextPageRoll() {
		if (pageBitmaps == null)
			return false;
		// Each page turn restarts the 1 s delay, so message 0 is sent only after turning stops.
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1000);
		}
		boolean isempty = false;
		PageBitmap tmpPageBitmap = null;
		// If the page at ring position 3 is missing or empty, no paging starts.
		tmpPageBitmap = pageBitmaps.peek(3);
		isempty = (tmpPageBitmap != null && tmpPageBitmap.getData() != null && tmpPageBitmap
				.getData().size() > 0) ? false : true;
		if (isempty) {
			isTouchSide = false;
			isScollFiling = false;
			if (toolControler != null)
				toolControler.sendEmptyMessage(1);
			return true;
		}
		if (isEnd && snapFlag == 0 && isempty) {
			isTouchSide = false;
			isScollFiling = false;
			if (toolControler != null)
				toolControler.sendEmptyMessage(1);
			return false;
		}
		// Paging starts only when no paging, loading or snapping is in progress.
		if (!isPaging && !isLoading) {
			if (!isSanpping) {
				pageingRunnable.startPaging(1);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	private boolean isScollFiling;
	private boolean isTouchSide;

	// 点击下一页
	public boolean nextPage() {
		if (pageBitmaps == null) {
			return false;
		}
		if (historyHandler != null) {
			historyHandler.removeMessages(0);
			historyHandler.sendEmptyMessageDelayed(0, 1000);
		}
		// Mode 0 pages whenever the ring is not empty. Mode 1 checks ring positions 3 and 4 first.
		switch (setting.getPageturningMode()) {
			case 0:

				if (pageBitmaps.size() == 0) {
					if (toolControler != null)
						toolControler.sendEmptyMessage(1);
					return false;
				}
				pageingRunnable.startPaging(1);
				break;

			case 1:
				boolean isempty = false;
				PageBitmap tmpPageBitmap = null;
				tmpPageBitmap = pageBitmaps.peek(3);
				isempty = (tmpPageBitmap != null && tmpPageBitmap.getData() != null && tmpPageBitmap
						.getData().size() > 0) ? false : true;
				if (isempty || isPreLoad || tmpPageBitmap.mIsHeadPage) {
					isTouchSide = false;
					isScollFiling = false;
					// A preload or a head page at position 3 sends message 10 and clears
					// isPreLoad.
					if (isPreLoad == true || (tmpPageBitmap != null && tmpPageBitmap.mIsHeadPage == true)) {
						if (toolControler != null)
							toolControler.sendEmptyMessage(10);
						isPreLoad = false;
						return true;
					} else {
						if (toolControler != null)
							toolControler.sendEmptyMessage(1);
						isPreLoad = false;
						return false;
					}

				}

				if (isEnd && snapFlag == 0 && isempty) {
					isTouchSide = false;
					isScollFiling = false;
					if (toolControler != null)
						toolControler.sendEmptyMessage(1);
					return false;
				}
				PageBitmap bitmap2 = null;
				// If position 4 is empty, message 11 is sent after 300 ms and paging goes on. When
				// Utils.isActionEnable refuses, the call returns true without paging.
				bitmap2 = pageBitmaps.peek(4);
				isempty = (bitmap2 != null && bitmap2.getData() != null && bitmap2
						.getData().size() > 0) ? false : true;
				if (isempty) {
					if (Utils.isActionEnable(999999, 2000)) {   //快速翻页效率点击次数过快，阻断
						if (toolControler != null)
							toolControler.sendEmptyMessageDelayed(11, 300);
					} else {
						return true;
					}
				}
				if (!isPaging && !isLoading) {
					if (!isSanpping) {
						pageingRunnable.startPaging(1);
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
		}
		return true;

	}

	/**
	 * Pages forward without the checks made in nextPage.
	 */
	public void tmpChgtoNextPage() {
		if (pageBitmaps == null) {
			return;
		}
		pageingRunnable.startPaging(1);
	}
}
