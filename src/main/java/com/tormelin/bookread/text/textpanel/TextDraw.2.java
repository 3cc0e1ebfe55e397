package com.tormelin.bookread.text.textpanel;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.setting.SettingContent;
import java.io.IOException;

public class TextDraw extends View implements GestureDetector.OnGestureListener {
    private boolean isEnd;
    private boolean isScollFiling;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private Paint mPaint = new Paint(1);
    private int index_draw_begin = 0;
    private LineReader lineReader = null;
    private float drawYStart = 0.0F;
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * Five page slots. In page-turn mode slot 2 is the current page and the others are cached
     * neighbours.
     */
    private CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
    private boolean isfling = false;
    private volatile boolean isLoading = false;
    private boolean isPaging = false;
    private int snapFlag = 0;
    private float highLightStartX = 0.0F;
    private float highLightStartY = 0.0F;
    private float highLightEndX = 0.0F;
    private float highLightEndY = 0.0F;
    private float currentPlayChar_Y = 0.0F;
    
    public float getFirstLineOffset() {// 获取第一行字符的偏移
        try {
            PageInfo info = getPageBitmapsInfo(drawYStart, true);
            // Returns the gap from the top of the view to the first full line. 0 if any page data
            // is missing.
            return pageBitmaps.get(info.pageIndex).getLineOffset(info.yOffset, setting.getParagraphDistance(), textsize + vSpacing, textsize) - info.yOffset;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    public class PageInfo {
        public int pageIndex = 0;
        public float yOffset = 0;
    }
    
    public float getNextLineOffset() {// 获取下一行字符的偏移（用于预留出空白行）
        try {
            if (pageBitmaps == null || pageBitmaps.size() == 0) {
                return -1;
            } else {
                float height = 0;
                int index = 0;
                // Target point: one line height plus one pixel above drawYStart.
                float offset_temp = drawYStart - textsize - vSpacing - 1;
                // Skips pages lying wholly above the target, adding up their heights so the
                // remaining offset is local to page index.
                while (index < pageBitmaps.size()) {
                    if (!(-(pageBitmaps.get(index).getDrawHeight(textsize) + height) < offset_temp)) {
                        height += pageBitmaps.get(index).getDrawHeight(textsize);
                        index++;
                    } else {
                        break;
                    }
                }
                // When that line closes a paragraph, the gap between paragraphs is also stepped
                // over.
                if (pageBitmaps.get(index).isParagraphLastLine((drawYStart - vSpacing + height) * (-1), setting.getParagraphDistance(), textsize + vSpacing)) {
                    offset_temp -= setting.getParagraphDistance();
                }
                float off = pageBitmaps.get(index).getLineOffset((offset_temp + height) * (-1), setting.getParagraphDistance(), textsize
                        + vSpacing, textsize) + height + drawYStart;
                // Small line spacing gets extra room. vSpacing 1 adds 3 pixels, and with textsize
                // 60 adds 5 in all.
                if (vSpacing <= 3) {
                    off = off + (4 - vSpacing);
                    if (textsize >= 50) {
                        off += 2;
                    }
                }
                // A result under three quarters of the text size moves one more paragraph gap.
                // Integer division applies: textsize 30 gives 22.
                if (off < textsize * 3 / 4) {
                    offset_temp -= setting.getParagraphDistance();
                    return pageBitmaps.get(index).getLineOffset((offset_temp + height) * (-1), setting.getParagraphDistance(), textsize + vSpacing, textsize)
                            + height + drawYStart;
                }
                return off;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1 means no pages or a failure while measuring.
            return -1;
        }
    }
    
    public int getLineHeight() {// 行高
        return textsize + vSpacing;
    }
    
    private long lastLong;
    private int lastIndex;
    
    public void disableHightLight() {
        highLightStartX = -1.0F;
        highLightStartY = -1.0F;
        highLightEndX = -1.0F;
        highLightEndY = -1.0F;
        lastIndex =  -1;
    }
    
    public boolean isHightLightEnable() {// 判断当前是否可见字符选中效果
        // The highlight shows only while nothing is paging or flinging. Any -1 coordinate means it
        // is disabled.
        return isStop()
                && (highLightStartX != -1.0F && highLightStartY != -1.0F && highLightEndX != -1.0F && highLightEndY != -1.0F);
    }
    
    public boolean isStop() {
        return !isPaging && !isfling && !isScollFiling;
    }
    
    public boolean isNeedTurnNexPage() {
        return isHightLightEnable() && currentPlayChar_Y >= screenHeight + getPaddingTop();
    }
    
    public boolean updateHighLightInfo(long startPos, int offset) {// 更新高亮窗口位置
        if (!isStop()) {
            return false;
        }
        // The same position as the last call returns false without recomputing. disableHightLight
        // sets lastIndex to -1 so the next call goes through.
        if (lastIndex == offset && lastLong == startPos) {
            return false;
        }
        if (isReaderHead() && setting.getPageturningMode() == 0 && startPos != -2) {// 当滚动到头部的时候增加预留了一行的空白，所需要把这一行的空白减去
            drawYStart -= getFirstLineOffset();
        }
        lastIndex = offset;
        lastLong = startPos;
        PageBitmap pb = null;
        // 获取高亮渲染的Y坐标
        int beginIndex = 0;
        int endIndex = 0;
        float offsetY = drawYStart;
        if (setting.getPageturningMode() == 0) {
            beginIndex = 0;
            endIndex = pageBitmaps.size();
        } else {
            beginIndex = 2;
            endIndex = 5;
            offsetY = PageTurnHelper.getBookBoxRect().top + getPaddingTop();
        }
        long laststart = -1;
        for (int i = beginIndex; i < endIndex; i++) {
            if (pageBitmaps != null) {
                pb = (setting.getPageturningMode() == 0) ? pageBitmaps.get(i) : pageBitmaps.peek(i);
            }
            if (pb == null || !pb.hasData()) {
                break;
            }
            int size = pb.getData().size();
            for (int j = 0; j < size; j++) {
                TXTParagraph para = (TXTParagraph) pb.getData().get(j);
                // 章节标题的start标识为-2，匹配的时候要用-2匹配
                if (laststart != para.getEnd()) {
                    laststart = para.getEnd();
                    if (para.getLastline() == 0) {// 在段的极限位置，行数为0（最后一段+1）
                        laststart = -1;
                    }
                    // 找到高亮位置
                    if (para.getStart() == startPos && !para.isTitleParaph()) {
                        // An offset past the paragraph text is rejected.
                        if (offset > para.getData().length()) {
                            return false;// 大于数据长度，误
                        }
                        float realDrawYStart = offsetY;
                        if (setting.getPageturningMode() == 0) {
                            // In scroll mode Y adds page i's offset from drawYStart. In page-turn
                            // mode Y is measured from the book box top plus padding.
                            realDrawYStart = offsetY + getPageBitmapsOffset(i);
                        }
                        int lineOffset[] = para.getSentence(offset);
                        highLightStartX = para.getChaxPosX(lineOffset[0]);
                        highLightStartY = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(lineOffset[0]), setting.getParagraphDistance(), textsize + vSpacing);
                        currentPlayChar_Y = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(offset), setting.getParagraphDistance(), textsize + vSpacing);
                        // 如果当前朗读的是第三页之后的内容，那就不用进行第三页以前的翻页判断
                        if (setting.getPageturningMode() == 1
                                && i > 2) {
                            // Reading past the third slot pushes the Y below the screen, so
                            // isNeedTurnNexPage reports true.
                            currentPlayChar_Y = screenHeight + getPaddingTop() + 1;
                        }
                        highLightEndX = para.getChaxPosX(lineOffset[1] + 1);
                        // An end X of -1, or one left of the last character, means that character
                        // ends its line. The end X is then that character's width past its start,
                        // capped at screenWidth.
                        if (highLightEndX == -1 || highLightEndX < para.getChaxPosX(lineOffset[1])) {// 末尾字符，先用一个欺骗的方法，取当前字符的宽
                            highLightEndX = para.getChaxPosX(lineOffset[1]) + mPaint.measureText(para.getData().charAt(lineOffset[1]) + "");
                            if (highLightEndX >= screenWidth) {// 行末尾字符，认为是行的宽度
                                highLightEndX = screenWidth;
                            }
                        }
                        // End Y is the bottom of the last highlighted line: its top plus textsize
                        // plus vSpacing.
                        highLightEndY = realDrawYStart
                                + pb.getLineOffset(startPos, para.getLineIndex(lineOffset[1]), setting.getParagraphDistance(), textsize + vSpacing) + textsize
                                + vSpacing;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public boolean isEmptyNow() {
        // Scroll mode is empty with no pages. Page-turn mode is empty when slot 2 is missing or
        // holds no data.
        return pageBitmaps == null
                || ((setting.getPageturningMode() != 1 && pageBitmaps.size() == 0) || (setting.getPageturningMode() == 1 && (pageBitmaps
                        .peek(2) == null
                        || pageBitmaps.peek(2).getData() == null || pageBitmaps.peek(2).getData().size() == 0)));
    }
    
    // 收集待朗读的段落数据，最多256个字
    public boolean loadContentData(PlayData playData) {
        if (playData == null || pageBitmaps == null || ((setting.getPageturningMode() != 1 && pageBitmaps.size() == 0))) {
            return false;
        }
        long start_long = 0;
        int start_offset = -1;
        int curBitmapsIndexTemp = 0;
        // 如果参数中为空，则通过变量添加，否则添加scroll中获取到的参数
        if (!playData.hasData()) {
            if (setting.getPageturningMode() == 0) {
                PageInfo info = getPageBitmapsInfo(drawYStart - 1, true);
                curBitmapsIndexTemp = info.pageIndex;
                PageBitmap.ParaInfo paraInfo = pageBitmaps.get(curBitmapsIndexTemp).findParaInfo(info.yOffset, setting.getParagraphDistance(), textsize + vSpacing);
                TXTParagraph para = (TXTParagraph) pageBitmaps.get(curBitmapsIndexTemp).getData().get(paraInfo.paraIndex);
                // Title paragraphs use -2 as their start, the same value updateHighLightInfo
                // matches against.
                start_long = para.isTitleParaph() ? -2 : para.getStart();
                start_offset = para.getlineHead(paraInfo.lineIndex);
            } else {
                TXTParagraph para = (TXTParagraph) pageBitmaps.peek(2).getData().get(0);
                start_long = para.isTitleParaph() ? -2 : para.getStart();
                start_offset = ((TXTParagraph) pageBitmaps.peek(2).getData().get(0)).getFirstLineHead();
            }
        } else {
            start_long = playData.getLastParaPosition();
            start_offset = playData.getLastParaEndCharIndex();
            // The saved position has been read out, so playData is cleared before new paragraphs
            // are added.
            playData.reset();
        }
        int contentfinish = 0;
        int totalData = 0;// 最多取256个字
        PageBitmap pb = null;
        int count = 0;
        if (setting.getPageturningMode() == 0) {
            count = pageBitmaps.size();
        } else {
            curBitmapsIndexTemp = 2;
            count = 5;
        }
        long laststart = 0;
        int lastline = 0;
        // In scroll mode this walks from the page at the top of the view. In page-turn mode it
        // walks slots 2 to 4, the current page and the ones after it.
        for (int j = curBitmapsIndexTemp; contentfinish == 0 && j < count; j++) {
            if (setting.getPageturningMode() == 0) {
                pb = pageBitmaps.get(j);
            } else {
                pb = pageBitmaps.peek(j);
                if (pb == null || !pb.hasData()) {
                    break;
                } else if (j > curBitmapsIndexTemp) {
                    PageBitmap pb_temp = pageBitmaps.peek(j);
                    // In page-turn mode, collection stops before any later page flagged as a head
                    // page.
                    if (pb_temp != null && pb_temp.mIsHeadPage) {
                        break;
                    }
                }
            }
            int size = pb.getData().size();
            for (int i = 0; contentfinish == 0 && i < size; i++) {
                TXTParagraph para = (TXTParagraph) pb.getData().get(i);
                // Only paragraphs whose mAuthorType is negative are collected.
                if (para.getParagraghData().mAuthorType < 0) {
                    boolean isForEnds = false;
                    if (setting.getPageturningMode() == 1 && setting.isKeepOneLine() && j != curBitmapsIndexTemp) {
                        // Only on later pages in page-turn mode with keep-one-line: when a page's
                        // first paragraph continues the previous page's last paragraph, its first
                        // line is skipped. It counts as continuing if the start matches and the
                        // first line follows the previous last line, or if that last line was -1.
                        if (i == 0 && laststart == para.getStart() && (lastline - 1 == para.getFirstLine() || lastline == -1)) {// 第一段的时候，需要判断是否与上一页连续，如果连续则跳过首行
                            isForEnds = true;
                        }
                    }
                    long para_start = para.isTitleParaph() ? -2 : para.getStart();
                    if (para_start >= start_long && para.getData().indexOf("\u001e") == -1
                            && para.getLineCount() - para.getFirstLine() > 0 + (isForEnds ? 1 : 0)) {
                        if (i == size - 1) {
                            laststart = para.getStart();
                            lastline = para.getLastline();
                        }
                        int lineHead;
                        if (start_offset == -1) {
                            lineHead = para.getlineHead(para.getFirstLine() + (isForEnds ? 1 : 0));
                        } else {
                            lineHead = start_offset;
                        }
                        // If the start offset is at or past the head of the paragraph's last line,
                        // this paragraph contributes nothing. The offset carries on to the next
                        // paragraph.
                        if (para.getLastline() != -1 && lineHead >= para.getlineHead(para.getLastline())) {
                            start_offset = lineHead;
                            continue;
                        }
                        // The saved start offset applies only to the first paragraph that
                        // qualifies. Later paragraphs start at their first line, or at the second
                        // one when the first line is skipped.
                        start_offset = -1;
                        
                        int offset_end = 0;
                        // The text collected is capped at 256 characters. For example, with
                        // totalData 200, lineHead 10 and 80 displayable characters, 280 exceeds
                        // 256. The cut falls at 10 + 56 = 66, then moves back to the start of the
                        // sentence holding 66 if that start is after lineHead. contentfinish ends
                        // both loops.
                        if (para.getDisplayCharCount(lineHead) + totalData > 256) {// 增加判断，防止一个段中数据太多，造成数据量过大
                            offset_end = lineHead + 256 - totalData;
                            int data[] = para.getSentence(offset_end);
                            if (data[0] > lineHead) {
                                offset_end = data[0];
                            }
                            contentfinish = 1;
                        } else {
                            if (para.getLastline() == -1) {
                                offset_end = para.getData().length();
                            } else {
                                offset_end = para.getlineHead(para.getLastline());
                            }
                        }
                        totalData += offset_end - lineHead;
                        if (lineHead >= offset_end) {
                            continue;
                        }
                        // A span outside the paragraph falls back to index 0 up to length - 1, so
                        // substring cannot throw.
                        if (lineHead < 0 || offset_end > para.getData().length()) {
                            offset_end = para.getData().length() - 1;
                            lineHead = 0;
                        }
                        playData.addParagData(para.isTitleParaph() ? -2 : para.getStart(), para.getData().substring(lineHead, offset_end), lineHead, offset_end);
                    }
                }
            }
        }
        return playData.hasData();
    }
    
    private String chapterTitle;// 当前章节名
    
    public void setOffset(long offset, int index_draw_begin, boolean updateReaderLastPos, boolean needUpdateIndex) {
        // Ignored while loading or before a reader is set.
        if (lineReader == null || isLoading) {
            return;
        }
        try {
            if (offset == 0 && index_draw_begin == 0) {
                lineReader.setOffset(offset, true);
            } else {
                lineReader.setOffset(offset, updateReaderLastPos);
            }
            resetBitmap();
            // A pending snap is cleared by scrolling back to the origin.
            if (snapFlag != 0) {
                scrollTo(0, 0);
                snapFlag = 0;
            }
            this.index_draw_begin = index_draw_begin;
            if (needUpdateIndex) {
                if (offset == 0 && index_draw_begin == 0) {
                    this.index_draw_begin = 0;
                } else {
                    // Recomputes the line index from the reader's location, replacing the value
                    // passed in.
                    this.index_draw_begin = ((TXTReader) lineReader).getLineIndex(lineReader.getLocation(), offset);
                }
            }
            isEnd = false;
            this.drawYStart = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean isInitCompleted() {
        if (lineReader == null || isLoading) {
            return false;
        }
        try {
            // Counts as complete unless no pages exist and the file end position is above 4.
            return !(pageBitmaps == null && lineReader.getFileEndPos() > 4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private int vSpacing;// 行距
    private int textsize;// 字体大小
    private SettingContent setting;// 配置项
    
    public void reSetTypeSet() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float textScale = displayMetrics.scaledDensity;
        // Setting plus 12, scaled by scaledDensity and truncated after adding 0.5. Setting 6 at
        // density 3.0 gives 18 * 3 + 0.5 = 54.5, so 54.
        textsize = Float.valueOf((float) (setting.getTextSize() + 12) * textScale + 0.5F).intValue();
        mPaint.setTextSize(textsize);
    }
    
    private String keywords;
    
    public void setKeywords(String key) {
        keywords = key;
        if (setting.getPageturningMode() == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                if (pageBitmaps.get(i) != null) {
                    pageBitmaps.get(i).setKeyWords(keywords);
                }
            }
        } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
            // In page-turn mode all five slots are visited through peek, and any slot may be null.
            for (int i = 0; i <= 4; i++) {
                PageBitmap pb = pageBitmaps.peek(i);
                if (pb != null) {
                    pb.setKeyWords(keywords);
                }
            }
        }
    }
    
    public void cancelKeywords() {
        if (keywords != null) {
            keywords = null;
            if (setting.getPageturningMode() == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).cancelKeyWords();
                    }
                }
            } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.peek(i);
                    if (pb != null) {
                        pb.cancelKeyWords();
                    }
                }
            }
        }
    }
    
    public void redraw() {
        if (setting.getPageturningMode() == 0) {
            for (int i = 0; i < pageBitmaps.size(); i++) {
                // The latest-page flag is kept across erase and redraw.
                boolean islast = pageBitmaps.get(i).isLastestPage();
                pageBitmaps.get(i).eraseBitmap();
                if (pageBitmaps.get(i).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(i), lineReader, chapterTitle);
                }
                pageBitmaps.get(i).redrawCur(mPaint);
                pageBitmaps.get(i).setLastestPageState(islast);
            }
        } else {// 翻页模式下前后页都作为缓存队列，因此需要全部遍历
            for (int i = 0; i <= 4; i++) {
                PageBitmap pb = pageBitmaps.peek(i);
                if (pb != null) {
                    boolean islast = pb.isLastestPage();
                    pb.eraseBitmap();
                    if (pb.hasDrawChapterTitle()) {
                        drawChapterTitle(pb, lineReader, chapterTitle);
                    }
                    pb.redrawCur(mPaint);
                    pb.setLastestPageState(islast);
                }
            }
        }
    }
    
    public void redrawCurPage() {
        if (setting.getPageturningMode() == 1) {
            redraw();
        } else {
            int beginIndex = getCurPageIndex();
            // Neighbour indexes wrap around the ring of pages.
            int prev = beginIndex - 1 < 0 ? pageBitmaps.size() - 1 : beginIndex - 1;
            int next = beginIndex + 1 > pageBitmaps.size() - 1 ? 0 : beginIndex + 1;
            if (pageBitmaps.get(beginIndex) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(beginIndex).eraseBitmap();
                if (pageBitmaps.get(beginIndex).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(beginIndex), lineReader, chapterTitle);
                }
                pageBitmaps.get(beginIndex).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
            if (pageBitmaps.get(prev) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(prev).eraseBitmap();
                if (pageBitmaps.get(prev).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(prev), lineReader, chapterTitle);
                }
                pageBitmaps.get(prev).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
            if (pageBitmaps.get(next) != null) {
                boolean islast = pageBitmaps.get(beginIndex).isLastestPage();
                pageBitmaps.get(next).eraseBitmap();
                if (pageBitmaps.get(next).hasDrawChapterTitle()) {
                    drawChapterTitle(pageBitmaps.get(next), lineReader, chapterTitle);
                }
                pageBitmaps.get(next).redrawCur(mPaint);
                pageBitmaps.get(beginIndex).setLastestPageState(islast);
            }
        }
    }
}
