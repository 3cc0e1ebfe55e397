/*
 * Holds the paragraphs laid out on one reading page and the vertical geometry of that layout, and
 * hands the actual pixel work to a PageDrawHelper. reset sizes the page: in page-turning mode 1 it
 * can add book-box margins to the width, and it snaps the height to the BitmapPool height when the
 * two are close. drawText lays paragraphs out one at a time and advances startY, endY and
 * pageDrawHeight, which the drawPage variants and redrawCur then rely on. The hit-testing methods
 * walk mData from startY, adding each non-zero paragraph height plus a paragraph gap, to map a y
 * coordinate to a paragraph and line. clearBeforeCached prepares an instance for the reuse cache,
 * and close releases the helper.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.setting.SettingContent;

import java.util.LinkedList;

public class PageBitmap
{
    // ############################ strategy
    // ############################################
    private LinkedList<TXTParagraph> mData = new LinkedList<TXTParagraph>();

    /**
     * Only stored through setStartOffset and read back by getStartOffset; clearBeforeCached zeroes
     * it.
     */
    private long startOffset = 0;

    // #1. 剩余空行 Or 剩余高度
    private float lastPageBitmapremainHeight = Float.MIN_VALUE;

    // #2基本画页宽高
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * Unpadded page height as passed to reset. It is the limit handed to TXTParagraph.show and the
     * bound used to clamp tap coordinates, and it can differ from bitmapHeight after pool
     * snapping.
     */
    private int drawHeight = 0;

    // ###########################调整逻辑
    // #驻画宽高,带缓冲, 用于获取画布
    private static int tolerance = 0;

    /**
     * The tolerance is static, so every PageBitmap shares it, and clearBeforeCached on any one
     * page zeroes it for all of them.
     */
    public static int getRotateTolerance()
    {
        return tolerance;
    }

    // #是否包含图片
    private boolean hasImage;

    // #Data高度
    private float startY = 0f;
    /**
     * y where the last non-title paragraph finished; drawText moves it, except when an image
     * failed to fit.
     */
    private float endY = 0f;

    /**
     * Set by drawText to endY - startY - text size; getDrawHeight returns it as is.
     */
    private float pageDrawHeight = 0f;

    /**
     * First y that drawText received (padded in mode 1); redrawCur starts its pass from here.
     */
    private float startDrawY = 0f;

    /**
     * Stays true until the first drawText on the page; setFirstDraw can re-arm it so the next
     * paragraph re-captures startDrawY.
     */
    private boolean isFirstDraw = true;

    private boolean isRotate = false;

    // 缓存管理相关信息
    private boolean isInScreen = false;
    /**
     * Set once a title paragraph is drawn on this page. It shifts every hit test and redrawCur
     * down by the title paragraph height.
     */
    private boolean hasDrawChapterTitle = false;

    /**
     * The pageDrawHelper field has no initializer, so it is still null when reset runs here, and
     * reset creates the helper.
     */
    public PageBitmap(int bitmapWidth, int bad_draw_area_top, int bitmapHeight, boolean isShowPrise)
    {
        reset(bitmapWidth, bad_draw_area_top, bitmapHeight, isShowPrise);
    }

    public boolean mIsHeadPage = false;

    // 画回的地址
    private float yOffset = -100;

    public float getyOffset()
    {
        return yOffset;
    }

    /**
     * In mode 1 the book-box top and bottom insets are removed; for example, a bitmapHeight of
     * 1920 with a top of 60 and a bottom of 40 gives 1820.
     */
    public int getHeight()
    {
        if (SettingContent.getInstance().getPageturningMode() == 1) {
            Rect m_bookBoxScreenRect = PageTurnHelper.getBookBoxRect();
            return bitmapHeight - m_bookBoxScreenRect.top - m_bookBoxScreenRect.bottom;
        }
        return bitmapHeight;
    }

    public float getLastPageBitmapremainHeight()
    {
        return lastPageBitmapremainHeight;
    }

    public void setLastPageBitmapremainHeight(float lastPageBitmapremainHeight)
    {
        this.lastPageBitmapremainHeight = lastPageBitmapremainHeight;
    }

    // ============================================================================
    // 为对象注入数据
    // -----------------------------------------------------------
    public void reset(int bitmapWidth, int bad_draw_area_top, int bitmapHeight, boolean isShowPrise)
    {
        // 是否显示点赞
        this.isShowPrise = isShowPrise;
        // close nulls the list, so a reused instance recreates it here.
        if (mData == null) {
            mData = new LinkedList<TXTParagraph>();
        }
        // The helper is built only once per instance, so the width and top area given to a later
        // reset do not reach an existing helper.
        if (pageDrawHelper == null) {
            pageDrawHelper = new PageDrawHelper();
            pageDrawHelper.init(bitmapWidth, bad_draw_area_top);
        }
        // Zeroing startY lets the next drawText on an empty page recompute it.
        startY = 0;
        hasDrawChapterTitle = false;
        // 生成配置到画布
        int nBitmapWidth = bitmapWidth + tolerance;
        int nBitmapHeight = bitmapHeight;
        // 上下翻牌, 加边界
        Rect m_bookBoxScreenRect = PageTurnHelper.getBookBoxRect();
        // In mode 1 with right-side control, the left and right book-box insets are added to the
        // bitmap width.
        if (SettingContent.getInstance().getPageturningMode() == 1) {
            if (SettingContent.getInstance().isReadRightSideControl()) {
                nBitmapWidth += m_bookBoxScreenRect.left;
                nBitmapWidth += m_bookBoxScreenRect.right;// 上下翻牌,左右设置一边阅读一边控制 要预留出来安全区域
            }
        }

        int poolHeight = BitmapPool.getPool().getEnableBitmapHeight();// 缓存池可用位图高度
        // For example, with a pool height of 1910 and a requested height of 1920, the difference
        // is 10, which is under 20, so bitmapHeight becomes 1910 while drawHeight stays 1920.
        if (Math.abs(poolHeight - bitmapHeight) < 20) {// 与缓存池高度相差很小时沿用缓存池高度
            nBitmapHeight = poolHeight;
        }

        // 帧驻宽高
        this.drawHeight = bitmapHeight;

        // #基本画页宽高
        this.bitmapHeight = nBitmapHeight;
        this.bitmapWidth = nBitmapWidth;

        // 同步旋转状态
        DisplayInfoHelper.getInstance().setRotateState(isRotate);
    }

    public int getWidth()
    {
        return bitmapWidth;
    }

    public void addParagraph(TXTParagraph data)
    {
        if (mData == null) {
            mData = new LinkedList<TXTParagraph>();
        }
        mData.add(data);
    }

    /**
     * Called by PageBitmapCacheSingleton.put. It zeroes the geometry, flags and the shared static
     * tolerance, then calls clear. pageDrawHelper and isShowPrise are kept, so a reused page keeps
     * its helper.
     */
    public void clearBeforeCached()
    {
        // #1. 剩余空行 Or 剩余高度
        lastPageBitmapremainHeight = Float.MIN_VALUE;
        // #2基本画页宽高
        bitmapHeight = 0;
        bitmapWidth = 0;
        drawHeight = 0;
        endY = 0;

        startOffset = 0;

        hasImage = false;

        pageDrawHeight = 0;
        startDrawY = 0;
        isFirstDraw = true;

        isRotate = false;

        tolerance = 0;

        isInScreen = false;

        mIsHeadPage = false;

        yOffset = -100.0f;

        clear();
    }

    /**
     * Erases the helper's content and empties the paragraph list, but leaves endY, startDrawY and
     * the size fields untouched.
     */
    public void clear()
    {
        eraseBitmap();
        if (mData != null) {
            mData.clear();
        }
        hasDrawChapterTitle = false;
        startY = 0;
    }

    // ============================================================================
    // 绘制图像
    // -----------------------------------------------------------
    public float drawText(TXTParagraph oneTxt, float start_draw_y, Paint mPaint)
    {
        return drawText(oneTxt, start_draw_y, mPaint, false);
    }

    /**
     * Lays out one paragraph starting at start_draw_y and returns the y just below it. It does not
     * add the paragraph to mData, which callers do through addParagraph.
     */
    public float drawText(TXTParagraph curParagraph, float start_draw_y, Paint mPaint, boolean bool)
    {
        // The flag is captured before it is cleared, because the empty-page branch below still
        // needs to know whether this was the first draw.
        boolean simpleFirstDraw = isFirstDraw;
        // -----------------------------------------------------------
        // 首次绘制需设置Y坐标
        if (isFirstDraw) {
            // The padding is added before startDrawY is stored, so redrawCur later starts from the
            // padded value.
            if (SettingContent.getInstance().getPageturningMode() == 1) {
                start_draw_y += TextDraw.PADDING_TOP;
            }
            startDrawY = start_draw_y;
            isFirstDraw = false;
        }
        // 该页是否以标题为首行
        if (curParagraph.isTitleParaph()) {
            hasDrawChapterTitle = true;
        }

        if (mData.size() == 0) {
            // -----------------------------------------------------------
            // 空页的时候绘制
            if (startY < 0.00000001f) {
                startY = start_draw_y - mPaint.getTextSize();
            } else {
                if (SettingContent.getInstance().getPageturningMode() == 1) {
                    if (SettingContent.getInstance().isChapterNameControl() || SettingContent.getInstance().isReadDetailControl()) {
                        if (!curParagraph.isTitleParaph()) {
                            if (startY > 0.09f) {
                            }
                        }
                    }
                }
            }
            // On an empty page the top info height is added only when chapter-name control is on;
            // on a page that already has data, a title always gets it.
            if (curParagraph.isTitleParaph() || simpleFirstDraw) {
                if (SettingContent.getInstance().isChapterNameControl()) {
                    start_draw_y += DisplayInfoHelper.getInstance().getTopInfoHeight();
                }
            }
        } else {
            if (curParagraph.isTitleParaph()) {
                start_draw_y += DisplayInfoHelper.getInstance().getTopInfoHeight();
            }
        }

        // -----------------------------------------------------------
        // 开始绘制
        float drawWidth = start_draw_y;
        // Despite its name, drawWidth carries a y coordinate: show returns the y after the
        // paragraph's last drawn line.
        drawWidth = curParagraph.show(PageBitmap.this, mPaint, drawWidth, bool, drawHeight, isRotate);

        // -----------------------------------------------------------
        // 绘制结束
        // 标题行修复
        if (curParagraph.isTitleParaph()) {
            // A title drops its trailing line spacing. A body paragraph whose getLastline is -1
            // ended on this page and gets a paragraph gap added.
            drawWidth -= SettingContent.getInstance().getVSpacing(); // 去掉最后一行的行间距
        } else {
            if (curParagraph.getLastline() == -1) {
                drawWidth = drawWidth + SettingContent.getInstance().getParagraphDistance();// 一个段落结束, 加上一个段间距
            }
        }
        // -----------------------------------------------------------
        // 修改结束位置
        if (!curParagraph.isTitleParaph()) {
            // #图片绘制失败时不更新结束位置
            if (drawWidth > drawHeight && curParagraph.isDrawBitmapFail()) {
                pageDrawHeight = endY - startY - mPaint.getTextSize();
            } else {
                // 结束位置
                endY = drawWidth;
                pageDrawHeight = endY - startY - mPaint.getTextSize();
            }
        }
        return drawWidth;
    }

    public static boolean isBlankLine(TXTParagraph paraph)
    {
        return false;
    }

    /**
     * Re-runs layout for every stored paragraph from startDrawY, using the show overload without
     * the flag. It does not update endY or pageDrawHeight.
     */
    public void redrawCur(Paint mPaint)
    {
        if (mData == null || mData.size() == 0) {
            return;
        }

        float start_draw_y = startDrawY;
        if (SettingContent.getInstance().getPageturningMode() == 1) {
            // 上下翻页且显示章节名时, 预留顶部信息高度
            if (SettingContent.getInstance().isChapterNameControl()) {
                start_draw_y += DisplayInfoHelper.getInstance().getTopInfoHeight();
            }
        }
        // A page that starts with a title ignores startDrawY and restarts at text size + title
        // paragraph height + top info height.
        if (this.hasDrawChapterTitle) {
            start_draw_y = mPaint.getTextSize() + DisplayInfoHelper.getInstance().getTitleParagraphHeight() + DisplayInfoHelper.getInstance().getTopInfoHeight();
        }
        float drawWidth = start_draw_y;

        for (int i = 0; i < mData.size(); i++) {
            if (i > 0 && isBlankLine(mData.get(i)) && isBlankLine(mData.get(i - 1))) {
                continue;
            }
            drawWidth = mData.get(i).show(PageBitmap.this, mPaint, drawWidth, drawHeight, isRotate);
        }
    }

    // ============================================================================
    // -----------------------------------------------------------
    public PageDrawHelper getPageDrawHelper()
    {
        return pageDrawHelper;
    }

    private PageDrawHelper pageDrawHelper;
    private boolean isShowPrise = false;

    // 用于普通平铺
    public final void drawPage(Canvas canvas, float start_y, Paint paint)
    {
        if (pageDrawHelper != null) {
            this.yOffset = start_y;
            pageDrawHelper.drawPage(canvas, start_y, paint, hasDrawChapterTitle);
        }
    }

    public final void drawHPage(Canvas canvas, float offsetX, float offsetY, Paint paint)
    {
        if (pageDrawHelper != null) {
            pageDrawHelper.drawHPage(canvas, offsetX, offsetY, paint, hasDrawChapterTitle, mData);
        }
    }

    public final void drawPageRolling(Bitmap tmpBitmap, Canvas canvas, float bookScreenYOffset, float start_y, Paint paint)
    {
        if (pageDrawHelper != null) {
            pageDrawHelper.drawPageRolling(tmpBitmap, canvas, bookScreenYOffset, start_y, paint, hasDrawChapterTitle, mData);
        }
    }

    // ============================================================================
    // 外部接口-信息查询
    // -----------------------------------------------------------
    // 绘制图像信息
    public LinkedList<TXTParagraph> getData()
    {
        if (mData == null) {
            mData = new LinkedList<TXTParagraph>();
        }
        return mData;
    }

    /**
     * LinkedList.getLast throws NoSuchElementException when there are no paragraphs.
     */
    public long getEndFilePoint()
    {
        return mData.getLast().getEnd();
    }

    // 得到当前绘制到哪里了 start_y用于纵向滚屏下-获取下一段落
    public float getStartY()
    {
        return startY;
    }

    public void setStartY(float start_y)
    {
        this.startY = start_y;
    }

    public float getEndY()
    {
        return endY;
    }

    /**
     * The end_y argument has no effect; the value comes from the last drawText.
     */
    public final float getDrawHeight(float end_y)
    {
        return pageDrawHeight;
    }

    public void setDrawHeight(int drawHeight)
    {
        this.drawHeight = drawHeight;
    }

    public static final float TITLE_START_OFFSET = 0.1f;

    /**
     * Starts at startY + top info height (+ title height), adds height + paraOffset for each
     * non-empty paragraph until one's start matches, then adds the line steps. For example, 60 +
     * 50 + (300 + 20) + (5 - 2) × 45 = 565. It returns 0 when no start matches.
     */
    public float getLineOffset(long start, int lastline, float paraOffset, float lineHeight)
    {
        float getStartY = getStartY() + DisplayInfoHelper.getInstance().getTopInfoHeight();
        if (hasDrawChapterTitle) {
            getStartY = getStartY + DisplayInfoHelper.getInstance().getTitleParagraphHeight();// 标题高出
        }
        float offset = getStartY;
        for (int mm = 0; mm < mData.size(); mm++) {
            if (mData.get(mm).getStart() == start) {
                return offset + (lastline - mData.get(mm).getFirstLine()) * lineHeight;
            }
            if (mData.get(mm).getHeight() != 0) {
                offset += mData.get(mm).getHeight() + paraOffset;
            }
        }
        return 0;
    }

    /**
     * 返回offset 位置最接近的那一个行首坐标;
     */
    public float getLineOffset(float offset, float paraOffset, float pageline, float x_offest)
    {
        // Offsets past the laid-out height return 0. Unlike the other overload, the base here
        // omits the top info height.
        if (offset > endY - startY) {
            return 0;
        }
        float getStartY = getStartY();
        if (hasDrawChapterTitle) {
            getStartY = getStartY + DisplayInfoHelper.getInstance().getTitleParagraphHeight();// 标题高出
        }
        float y = getStartY;
        int i = 0;
        int index = 0;
        TXTParagraph curPara = null;
        for (i = 0; i < mData.size(); ++i) {
            if (mData.get(i).getHeight() == 0) {
                continue;
            }
            curPara = mData.get(i);
            if (curPara.getHeight() + y + paraOffset < offset) {
                if (mData.get(i).getHeight() != 0) {
                    y += mData.get(i).getHeight() + paraOffset;
                }
                continue;
            } else {
                break;
            }
        }
        if (curPara == null) {
            return 0;
        }
        // #该行在段落中的index
        index = (int) ((offset - y) / pageline);

        // #是否该行加行
        float floatIndex = ((offset - y) % pageline);
        if (floatIndex > x_offest * 3 / 4) {
            ++index;
        }
        // #再校正
        if (index > curPara.getLineCount() - 1) {
            index = curPara.getLineCount() - 1;
        }

        // Clamping to the last line comes first and then to 0, which also catches negative rows.
        index = index < 1 ? 0 : index;
        return y + index * pageline;
    }

    // ============================================================================
    // 场景回收
    // -----------------------------------------------------------
    // #销毁, 会回收缓存管理
    public void close()
    {
        // #清理
        if (mData != null) {
            mData.clear();
            mData = null;

            if (pageDrawHelper != null) {
                pageDrawHelper.close(); // 回收缓存provider
                pageDrawHelper = null;
            }
        }

        // #相关缓存信息
        isInScreen = false;
        hasDrawChapterTitle = false;
        startY = 0;
    }

    /**
     * True when y lies above the bottom of the title block, that is, startY + top info height +
     * title paragraph height.
     */
    public boolean isInTitlePara(float y)
    {
        if (hasDrawChapterTitle) {
            return y < (getStartY() + DisplayInfoHelper.getInstance().getTopInfoHeight() + DisplayInfoHelper.getInstance().getTitleParagraphHeight());
        }
        return false;
    }

    /**
     * Result of findParaInfo; when the tap misses, the zero defaults are returned unchanged.
     */
    public class ParaInfo
    {
        public int paraIndex = 0;
        public int lineIndex = 0;
        public float drawY = 0f; // 返回该行的绘图坐标point.y;
    }

    public ParaInfo findParaInfo(float y, float paraOffset, float pageline)
    {
        ParaInfo info = new ParaInfo();

        float temp_y = PageBitmap.this.getStartY() + DisplayInfoHelper.getInstance().getTopInfoHeight();
        int i = 0;
        int index = 0;
        TXTParagraph curPara = null;
        // #点击y坐标超出绘制高度时修正
        if (y > this.drawHeight) {
            y = this.drawHeight - pageline / 2;
        }
        if (y > PageBitmap.this.endY) {
            // 该书无数据填充
            return info;
        }
        if (y < PageBitmap.this.startY) {
            return info;
        }

        // #坐标漂移
        if (hasDrawChapterTitle) {
            temp_y = temp_y + DisplayInfoHelper.getInstance().getTitleParagraphHeight();// 标题高出
            if (y <= temp_y) {
                info.paraIndex = 0;
                info.lineIndex = 0;
                info.drawY = temp_y;
                return info;
            }
        }

        if (mData == null) {
            mData = new LinkedList<TXTParagraph>();
        }
        for (i = 0; i < mData.size(); ++i) {
            if (mData.get(i).getHeight() == 0) {
                continue;
            }
            curPara = mData.get(i);
            // paraOffset额外修复;
            if (curPara.getHeight() + temp_y + paraOffset <= y + 0.001f && curPara.getHeight() + temp_y + paraOffset <= endY - pageline) {
                if (mData.get(i).getHeight() != 0) {
                    temp_y += mData.get(i).getHeight() + paraOffset;
                }
                continue;
            } else {
                break;
            }

        }
        if (curPara == null) {
            // 该段落不存在
            return info;
        }

        // If the loop ran off the end, i equals the list size and the last index is used.
        info.paraIndex = i == mData.size() ? i - 1 : i;
        // #该行在段落中的index
        float findY = y - temp_y;
        // Taps below the paragraph's lines pick its last visible row; otherwise the row is
        // floored, and a remainder within 0.01 of a full line counts as the next row.
        if (findY >= curPara.getLineCount() * pageline) {
            index = curPara.getLineCount() - curPara.getFirstLine() - 1;
        } else {
            index = (int) (findY / pageline);
            if (Math.abs(findY % pageline - pageline) < 0.01) {
                ++index;
            }
        }

        // This backs off a row that would extend past the paragraph; for example, with height 120
        // and pageline 40, row 3 needs 160 > 120.1, so it becomes row 2.
        if ((index + 1) * pageline > curPara.getHeight() + 0.1f) {
            --index;
        }

        int lineIndex = curPara.getLineIndexByLineCount(index >= curPara.getLineCount() ? curPara.getLineCount() - 1 : index);
        if (lineIndex < 0) { // 越界保护
            lineIndex = 0;
        }
        info.lineIndex = lineIndex;
        // For an image paragraph drawY is the paragraph's bottom; for text it is the top of the
        // chosen row.
        info.drawY = temp_y + (curPara.hasBitmap() ? curPara.getHeight() : index * pageline);

        return info;
    }

    /**
     * True only when the paragraph ended on this page (getLastline -1) and y plus paraOffset lies
     * past its height. For example, with temp_y 100, height 200, paraOffset 20 and y 290, findY is
     * 210 > 200, so the result is true.
     */
    public boolean isParagraphLastLine(float y, float paraOffset, float pageline)
    {
        // #点击y坐标超出绘制高度时修正
        if (y > this.drawHeight) {
            y = this.drawHeight - pageline / 2;
        }
        // Unlike findParaInfo, this compares against the height relative to startY, and its walk
        // starts at startY without the top info height.
        if (y > endY - startY) {
            // 该书无数据填充
            return false;
        }
        float temp_y = PageBitmap.this.getStartY();
        TXTParagraph curPara = null;
        int i = 0;
        for (i = 0; i < mData.size(); ++i) {
            if (mData.get(i).getHeight() == 0) {
                continue;
            }
            curPara = mData.get(i);
            if (curPara.getHeight() + temp_y + paraOffset <= y) {
                if (mData.get(i).getHeight() != 0) {
                    temp_y += mData.get(i).getHeight() + paraOffset;
                }
                continue;
            } else {
                break;
            }
        }
        if (curPara == null) {
            // 该段落不存在
            return false;
        }

        if (curPara.getLastline() != -1) {
            return false;
        }

        float findY = y - temp_y + paraOffset;
        if (findY > curPara.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Subtracts each paragraph's visible lines (lineCount - firstLine) from total and returns the
     * index where the count reaches 0 or below, or the list size. For example, total 5 with
     * paragraphs of 3 and 4 lines gives 2, then -2, so the result is 1.
     */
    public int findPara(int total)
    {
        if (mData == null)
            return 0;
        int totallines = total;
        int m_nParaIndex = 0;
        TXTParagraph m_CurrentParagraph = null;

        for (m_nParaIndex = 0; m_nParaIndex < mData.size(); m_nParaIndex++) {
            m_CurrentParagraph = mData.get(m_nParaIndex);
            int plines = m_CurrentParagraph.getLineCount() - m_CurrentParagraph.getFirstLine();
            if (m_nParaIndex > 0 && isBlankLine(m_CurrentParagraph) && isBlankLine(mData.get(m_nParaIndex - 1))) {
                plines = 0;
            } else if (isBlankLine(m_CurrentParagraph)) {
                plines = 1;
            }
            totallines -= plines;
            if (totallines <= 0) {
                break;
            }
        }
        return m_nParaIndex;
    }

    //
    // 返回某段落的某行的笔记;
    //
    public String getLineNoteIds(int m_nParaIndex, float paraIndex, float lineHeadWidth)
    {
        if (mData == null)
            return "";
        try {
            TXTParagraph m_CurrentParagraph = mData.get(m_nParaIndex);
            return m_CurrentParagraph.getLineNoteIds(paraIndex, lineHeadWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 这里加入对点赞的判断;
    public Boolean isOnPriseImg(int paraIndex, float posX, float posY)
    {
        if (pageDrawHelper == null)
            return false;
        try {
            return pageDrawHelper.isOnPriseImg(posX, posY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Walks paragraphs subtracting visible lines and keeps the non-positive remainder, then counts
     * back from the paragraph's last line. For example, 5 lines over paragraphs of 3 and 4 leaves
     * -2, giving line index -2 + 4 - 1 = 1, the second line of paragraph 1.
     */
    public int findParaLineHead(int totallines)
    {
        // #安全检查
        if (mData == null)
            return 0;
        // ##################################################
        // #段落, 行数据
        int m_nParaIndex = 0;
        TXTParagraph m_CurrentParagraph = null;
        if (mData.size() == 0) {
            return 0;
        }
        // ##################################################
        // #计算到该段落的index, 越界时停留在最后一个段落
        int m_newlineheadtag = 0;
        while (true) {
            // Once past the end, the index stays on the last paragraph and keeps subtracting its
            // lines until the count is used up; a last paragraph with no visible lines ends the
            // loop.
            if (m_nParaIndex >= mData.size()) {
                m_nParaIndex = mData.size() - 1;
                if (mData.get(m_nParaIndex).getLineCount() - m_CurrentParagraph.getFirstLine() == 0) {
                    break; // #该段落无数据
                }
            }
            m_CurrentParagraph = mData.get(m_nParaIndex);
            totallines -= m_CurrentParagraph.getLineCount() - m_CurrentParagraph.getFirstLine();
            if (totallines <= 0) {
                m_newlineheadtag = totallines;
                break;
            }
            m_nParaIndex++;
        }
        // ##################################################
        // #行index调整
        totallines = m_newlineheadtag + m_CurrentParagraph.getLineCount() - 1;
        return m_CurrentParagraph.getlineHead(totallines);
    }

    /**
     * Indexes past the end fall back to the last paragraph; findParaEndLocation does the same with
     * getEnd.
     */
    public long findParaLocation(int m_nParaIndex)
    {
        if (mData == null) {
            return 0;
        }
        if (m_nParaIndex >= mData.size()) {
            return mData.getLast().getStart();
        }
        return mData.get(m_nParaIndex).getStart();
    }

    public long findParaEndLocation(int m_nParaIndex)
    {
        if (mData == null) {
            return 0;
        }
        if (m_nParaIndex >= mData.size()) {
            return mData.getLast().getEnd();
        }
        return mData.get(m_nParaIndex).getEnd();
    }

    public String getHeadData(int ParaIndex, int begin)
    {
        return getHeadData(ParaIndex, begin, -1);
    }

    public String getHeadData(int ParaIndex, int begin, int length)
    {
        if (mData == null) {
            return null;
        }
        if (ParaIndex < 0) {
            ParaIndex = 0;
        }

        if (ParaIndex >= mData.size()) {
            ParaIndex = mData.size() - 1;
        }
        TXTParagraph m_CurrentParagraph = null;
        m_CurrentParagraph = mData.get(ParaIndex);
        if (m_CurrentParagraph.hasBitmap()) {
            return "";
        }
        // A negative begin becomes the text length capped at 10. For example, text of 25
        // characters with begin -1 starts at 10, and a length of 8 then trims the result to 8
        // characters.
        if (begin < 0) {
            begin = m_CurrentParagraph.getData().length();
            if (begin > 10) {
                begin = 10;
            }
        }
        String str = m_CurrentParagraph.getData().substring(begin);
        if (length != -1 && str.length() > length) {
            str = str.substring(0, length);
        }
        // Carriage returns become spaces in the returned text.
        return str.replace('\r', ' ');
    }

    // isStart 判断是否是行首
    public long getLocation(int nParaIndex, int m_nRealParaCharIndex, boolean isStart)
    {
        if (mData == null) {
            return -1;
        }
        if (nParaIndex < 0) {
            nParaIndex = 0;
        }
        if (nParaIndex >= mData.size()) {
            return -1;
        }
        TXTParagraph m_CurrentParagraph = null;
        m_CurrentParagraph = mData.get(nParaIndex);
        if (m_CurrentParagraph.hasBitmap()) {
            return -1;
        }
        return m_CurrentParagraph.getLocation(m_nRealParaCharIndex, isStart);
    }

    public int getIndex(int m_nParaIndex1, int m_nRealParaCharIndex, float textWidth)
    {
        if (mData == null) {
            return 0;
        }
        if (m_nParaIndex1 < 0) {
            m_nParaIndex1 = 0;
        }

        if (m_nParaIndex1 >= mData.size()) {
            m_nParaIndex1 = mData.size() - 1;
        }
        TXTParagraph m_CurrentParagraph = null;
        m_CurrentParagraph = mData.get(m_nParaIndex1);
        if (m_CurrentParagraph.hasBitmap()) {
            return -1;
        }
        return m_CurrentParagraph.getIndex(m_nRealParaCharIndex, textWidth);
    }

    /**
     * For an image paragraph the given width comes back, truncated to an int.
     */
    public float getCharX(int m_nParaIndex1, int m_nRealParaCharIndex, float textWidth)
    {
        if (mData == null) {
            return 0;
        }
        if (m_nParaIndex1 < 0) {
            m_nParaIndex1 = 0;
        }

        if (m_nParaIndex1 >= mData.size()) {
            m_nParaIndex1 = mData.size() - 1;
        }
        TXTParagraph m_CurrentParagraph = null;
        m_CurrentParagraph = mData.get(m_nParaIndex1);
        if (m_CurrentParagraph.hasBitmap()) {
            return (int) textWidth;
        }
        return m_CurrentParagraph.getCharX(m_nRealParaCharIndex, textWidth);
    }

    public float getCharEndX(int m_nParaIndex1, int m_nRealParaCharIndex, float text_begin_x, int textWidth)
    {
        if (mData == null) {
            return 0;
        }
        if (m_nParaIndex1 < 0) {
            m_nParaIndex1 = 0;
        }

        if (m_nParaIndex1 >= mData.size()) {
            m_nParaIndex1 = mData.size() - 1;
        }
        TXTParagraph m_CurrentParagraph = null;
        m_CurrentParagraph = mData.get(m_nParaIndex1);
        if (m_CurrentParagraph.hasBitmap()) {
            return (int) text_begin_x;
        }

        // Passes the page's padded bitmapWidth and isRotate through to the paragraph.
        return m_CurrentParagraph.getCharEndX(bitmapWidth, m_nRealParaCharIndex, text_begin_x, textWidth, isRotate);
    }

    public void cancelKeyWords()
    {
        if (mData == null) {
            return;
        }
        int size = mData.size();
        for (int i = 0; i < size; ++i) {
            mData.get(i).cancelKeyword();
        }
    }

    /**
     * Applies the keyword to every paragraph on the page; cancelKeyWords clears it the same way.
     */
    public void setKeyWords(String key)
    {
        if (mData == null) {
            return;
        }
        int size = mData.size();
        for (int i = 0; i < size; ++i) {
            mData.get(i).setKeyword(key);
        }
    }

    // ============================================================================
    // 重绘相关接口
    // ----------------------------------------------------------------------------------------------
    public long getStartOffset()
    {
        return startOffset;
    }

    public void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public float getStartDrawY()
    {
        return startDrawY;
    }

    public void setStartDrawY(float startDrawY)
    {
        this.startDrawY = startDrawY;
    }

    public void setFirstDraw(boolean isfirstdraw)
    {
        this.isFirstDraw = isfirstdraw;
    }

    public boolean hasImage()
    {
        return hasImage;
    }

    public void setHasImage(boolean hasImage)
    {
        this.hasImage = hasImage;
    }

    // 是否已有绘制内容
    public boolean hasData()
    {
        return pageDrawHelper != null && pageDrawHelper.getContent(-1) != null;
    }

    public void eraseBitmap()
    {
        if (pageDrawHelper != null) {
            pageDrawHelper.clear();
        }
    }

    public Bitmap getBitmap()
    {
        return null;
    }

    /**
     * Fills the bitmap with color 0, which is fully transparent; null or recycled bitmaps are
     * skipped.
     */
    public static void eraseBitmap(Bitmap bitmap)
    {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.eraseColor(0);
    }

    /**
     * True if any non-null paragraph on the page reports the flag; needNotingEnd works the same
     * way.
     */
    public boolean needNotingBegin()
    {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).isNeedNotingBegin()) {
                return true;
            }
        }
        return false;
    }

    public boolean needNotingEnd()
    {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).isNeedNotingEnd()) {
                return true;
            }
        }
        return false;
    }

    public void setIsInScreen(boolean isInScreen)
    {
        this.isInScreen = isInScreen;
    }

    public boolean isInScreen()
    {
        return isInScreen;
    }

    public boolean hasDrawChapterTitle()
    {
        return hasDrawChapterTitle;
    }

    public boolean isLastestPage()
    {
        if (pageDrawHelper != null) {
            return pageDrawHelper.isLastestPage();
        }

        return false;
    }

    /**
     * The praise setting reaches the helper only when marking the page as latest; clearing the
     * state leaves the helper's praise flag as it was.
     */
    public void setLastestPageState(boolean isLastestPage)
    {
        if (pageDrawHelper != null) {
            pageDrawHelper.setLastestPageState(isLastestPage);
            if (isLastestPage) {
                pageDrawHelper.setPriseShow(isShowPrise);
            }
        }
    }

    /**
     * Overrides the height set by reset without changing drawHeight.
     */
    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }
}
