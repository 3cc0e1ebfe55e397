package com.tormelin.bookread.text.textpanel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.common.PageTurnner;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import java.io.IOException;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

    /**
     * This is the page count passed to drawNext and drawPrev when scrolling loads more.
     */
    public static int    UD_NEXT_CNT       = 1;

    private boolean      isEnd;
    private boolean      isScollFiling;
    private volatile PageBitmap pageBitmapCurrent;
    private volatile PageBitmap pageBitmapUnderside;
    private PageTurnner  pageTurnner;

    private LineReader   lineReader        = null;
    private float        drawYStart        = 0;
    private int          screenHeight      = -1;
    private boolean      isInv             = true;

    private boolean      isTouchSide;

    private Handler      toolControler     = null;
    private CircularArray<PageBitmap> pageBitmaps        = new CircularArray<PageBitmap>(5);

    private PagingRunnable pageingRunnable = new PagingRunnable();
    private volatile boolean      isLoading         = false;
    private boolean      isNoneNextToShow  = false;
    private boolean      isPaging          = false;
    private int          snapFlag          = 0;                                               // 模式B 0 完成状态 -1 上移中 1 下移中
    private int          textsize;
    private int          vSpacing;
    private boolean      isSanpping        = false;
    private boolean      isPreLoad         = false;
    private BookExcursionStateList stateList = new BookExcursionStateList();
    private boolean      isSearchPanelShow = false;
    private boolean      isPlayBookMode    = false;
    private boolean      jumpEnable       = true;            // 是否可以跳转
    private Handler      historyHandler   = null;
    private int          skipFlag        = 0;
    Handler              inHandler;
    private SettingContent setting;

    public boolean prevPage() throws IOException {
        if (pageBitmaps == null) return false;
        // Removes the pending message and re-sends it 1 s later, so a burst of page turns sends
        // only one message 0.
        if (historyHandler != null) {
            historyHandler.removeMessages(0);
            historyHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // In turning mode 1 the buffer is read by fixed slots through peek(). Going back fails
        // when slot 1 holds no data or slot 2 is a head page.
        if (setting.getPageturningMode() == 1) {
            boolean isNoPrev = pageBitmaps.peek(1) == null
                || pageBitmaps.peek(1).getData() == null
                || pageBitmaps.peek(1).getData().size() <= 0;
            PageBitmap pre  = pageBitmaps.peek(2);
            if (isNoPrev || (pre != null && pre.mIsHeadPage)) {
                isTouchSide = false;
                isScollFiling = false;
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(5);
                }
                return false;
            } else {
                pre = pageBitmaps.peek(3);
                if (pre != null && pre.mIsHeadPage) clearEndPageBit();
                if (isReaderHead() && snapFlag == 0 && isNoPrev) {
                    isTouchSide = false;
                    isScollFiling = false;
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(5);
                    }
                    return false;
                }
            }
            // No turn starts while a page change, load or snap is already running.
            if (isPaging || isLoading || isSanpping) {

                return false;
            }
        } else {
            if (pageBitmaps.size() == 0) {
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(5);
                }
                return false;
            }
        }
        // The -1 passed to startPaging marks a backward turn.
        pageingRunnable.startPaging(-1);
        return true;
    }

    public boolean move(float addy) {
        // When neither invalidating nor loading, a drag is consumed without moving the view.
        if (isInv == false && isLoading == false) {
            return true;
        }
        if (headEndProcess(addy, true)) {
            return false;
        }
        drawYStart -= addy;
        postInvalidate();
        return true;
    }

    public boolean skipPels(float yAdd) {
        if (isInv == false && isLoading == false) {
            return true;
        }
        if (headEndProcess(yAdd, true)) {
            return false;
        }
        // While the search panel is shown, every scroll step sends 100014 to toolControler.
        if (this.isSearchPanelShow) {
            Message msg = new Message();
            msg.what = 100014;
            if (toolControler != null) {
                toolControler.sendMessage(msg);
            }
        }
        if (yAdd > 0) {
            // After the last page has been reached, forward scrolling stops once the second-last
            // page's top meets the view top.
            if (isNoneNextToShow && (int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 2)) {
                return true;
            }
            if (yAdd > 4 && isReaderHead() && toolControler != null) {
                toolControler.sendEmptyMessage(-5);
            }
            // A message is sent only for a fling past 4 px or under roll style 0. The scroll is
            // refused either way.
            if (isEnd()) {
                if (yAdd > 4
                    || SettingContent.getInstance().getRollStyle() == 0) {
                    if (toolControler != null) toolControler.sendEmptyMessage(1);
                    inHandler.sendEmptyMessage(1);
                }
                return false;
            }
            // skipFlag counts consecutive moves in one direction and is capped at 2. A page is
            // loaded only at 2, which takes two forward moves in a row, one jump over 30 px, or a
            // position more than 50 px past the top of the third-last page. Small jitter near a
            // boundary then never triggers a load.
            skipFlag++;
            if (skipFlag > 2
                || yAdd > 30
                || (drawYStart + getPageBitmapsOffset(pageBitmaps.size() - 3) < -50)) {
                skipFlag = 2;
            }
            drawYStart -= yAdd;
            // With the file end flag set, nothing more is loaded and the view is only redrawn.
            if (isEnd) {
                inHandler.sendEmptyMessage(0);
                return true;
            }
            // Loads more once the third-last buffered page reaches the top. Two pages then stay
            // ahead of the view.
            if ((int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 3)
                && skipFlag > 1
                && isLoading == false) {
                drawNext(UD_NEXT_CNT, null);
            }
            // Once the view sits on the last buffered page, it is pinned to that page's top.
            // isNoneNextToShow then blocks further forward scrolling until a backward move clears
            // it.
            if (getCurPageIndex() == pageBitmaps.size() - 1) {
                drawYStart = -getPageBitmapsOffset(pageBitmaps.size() - 1);
                isPaging = false;
                isNoneNextToShow = true;
                endFling();
                inHandler.sendEmptyMessage(0);
                return true;
            } else {
                inHandler.sendEmptyMessage(0);
                return true;
            }
        } else if (yAdd < 0) {
            isNoneNextToShow = false;
            if (yAdd < -4 && isEnd && toolControler != null) {
                toolControler.sendEmptyMessage(-1);
            }
            // The view may never scroll above the first page's own start, so drawYStart is clamped
            // there and the fling stops.
            if (drawYStart >= -pageBitmaps.getFirst().getStartY() && isReaderHead()) {
                drawYStart = -pageBitmaps.getFirst().getStartY();
                isPaging = false;
                endFling();
                inHandler.sendEmptyMessage(0);
                return true;
            }
            skipFlag--;
            // This mirrors the forward hysteresis, with the count capped at -2 and the 50 px
            // margin measured above the top of page 2.
            if (skipFlag < -2
                || yAdd < -30
                || (drawYStart + getPageBitmapsOffset(2)) > 50) {
                skipFlag = -2;
            }
            drawYStart -= yAdd;
            // Loads a previous page once the view rises above page 2, unless the book head is
            // already buffered.
            if (drawYStart >= -getPageBitmapsOffset(2) && skipFlag < -1 && isLoading == false) {
                if (isReaderHead()) {
                    inHandler.sendEmptyMessage(0);
                    return true;
                }
                drawPrev(UD_NEXT_CNT, null);
            } else if (drawYStart >= -getPageBitmapsOffset(1)) {
                if (isReaderHead()) {
                    inHandler.sendEmptyMessage(0);
                    return true;
                }
                return true;
            }
            inHandler.sendEmptyMessage(0);
            return true;
        } else {
            return true;
        }
    }

    /**
     * yOffset is the distance from the top of page pageIndex down to the queried position.
     */
    public class PageInfo {

        public int   pageIndex = 0;
        public float yOffset   = 0;
    }

    /**
     * Sums the draw heights of the pages before index_, stopping at size(). Page i therefore
     * starts where drawYStart equals minus this value. Example: heights 800 and 800 give 1600 for
     * index 2. A null buffer or an index of 0 or less gives 0.
     */
    private final float getPageBitmapsOffset(int index_) {
        if (pageBitmaps == null)
            return 0;
        float ret = 0;
        for (int i = 0; i < index_ && i < pageBitmaps.size(); i++) {
            ret += pageBitmaps.get(i).getDrawHeight(textsize);
        }
        return ret;
    }

    /**
     * Maps a scroll position to a buffered page and the offset inside it. addY is a
     * drawYStart-style value, so it is zero or negative. Pages are walked until their summed
     * height passes -addY. Example: heights 800 and 800 with addY -1000 stop at page 1, with
     * yOffset -(-1000 + 800) = 200.
     */
    private final PageInfo getPageBitmapsInfo(float addY, boolean isRead) {
        PageInfo info = new PageInfo();
        float tmp = 0;
        int i = 0;
        for (; i < pageBitmaps.size(); i++) {
            if (pageBitmaps.get(i) == null) {
                break;
            }

            if (addY > -(tmp + pageBitmaps.get(i).getDrawHeight(textsize))) break;
            tmp += pageBitmaps.get(i).getDrawHeight(textsize);
        }

        // With isRead set, a position past every buffered page is clamped to the last page at
        // offset 0. Otherwise pageIndex can equal size(), and callers must range-check it.
        if (isRead && i == pageBitmaps.size()) {
            info.pageIndex = i - 1;
            info.yOffset = 0;
            return info;
        }

        info.pageIndex = i;
        info.yOffset = -1 * (addY + tmp);
        // A fraction above 0.99 is nudged up so a later int cast lands on the next whole pixel.
        // Example: 199.995 becomes 200.005 and casts to 200, not 199.
        if ((info.yOffset - (int) info.yOffset + 0.01f) > 1) {//浮点数 不精确
            info.yOffset += 0.01f;
        }
        return info;
    }

    /**
     * Returns true when the move is consumed at the head or end and must not scroll. Turning mode
     * 1 never clamps here. Moves of 4 px or less only clamp and send no message. Messages go to
     * toolControler only when aformercalled and jumpEnable are both set.
     */
    private boolean headEndProcess(float add, boolean aformercalled) {

        if (pageBitmaps != null
            && setting.getPageturningMode() == 1) {
            return false;
        }
        // With nothing buffered, every move is consumed. A move past 4 px in either direction ends
        // the fling and reports 5 (backward) or 1 (forward).
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            if (add < -4) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    toolControler.sendEmptyMessage(5);
                }
            }
            if (add > 4) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    toolControler.sendEmptyMessage(1);
                }
            }
            return true;
        }

        if (add < 0 && isReaderHead() && drawYStart >= -pageBitmaps.getFirst().getStartY()) {
            drawYStart = -pageBitmaps.getFirst().getStartY();
            isPaging = false;
            endFling();
            if (add < -4
                && this.jumpEnable
                && aformercalled
                && toolControler != null) {
                if (Utils.isActionEnable(-15794171, 5000))
                    toolControler.sendEmptyMessage(5);
            }
            return true;
        }
        if (add > 0 && isEnd()) {
            if (add > 4
                || SettingContent.getInstance().getRollStyle() == 0) {
                endFling();
                if (this.jumpEnable && aformercalled && toolControler != null) {
                    if (Utils.isActionEnable(-15794175, 5000)) {
                        if (this.setting.getPageturningMode() == 0) {
                            toolControler.sendEmptyMessage(112);
                        } else {
                            toolControler.sendEmptyMessage(11);
                        }
                    }
                }
                inHandler.sendEmptyMessage(1);
            }
            return true;
        }
        return false;
    }

    public final boolean isEnd() {
        // Only modes other than 1 treat an empty buffer as the end.
        if (setting.getPageturningMode() != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) return true;
        }

        // The position tested is the bottom edge of the screen, drawYStart - screenHeight. The
        // result is true only when the isEnd flag is set and that edge is past every buffered page
        // or on a trailing empty page.
        PageInfo info = getPageBitmapsInfo(drawYStart - screenHeight, false);

        if (isEnd == false) return false;
        if (info.pageIndex >= pageBitmaps.size()
            || (info.pageIndex == pageBitmaps.size() - 1 && pageBitmaps.get(pageBitmaps.size() - 1).getData().size() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Uses the same end test as isEnd(). It is also true while preloading, or when slot 3 of the
     * buffer is missing, empty or a head page.
     */
    public final boolean isEndPlay() {
        if (setting.getPageturningMode() != 1) {
            if (pageBitmaps == null || pageBitmaps.size() == 0) return true;
        }

        PageInfo info = getPageBitmapsInfo(drawYStart - screenHeight, false);
        if (isEnd && (info.pageIndex >= pageBitmaps.size()
            || (info.pageIndex == pageBitmaps.size() - 1 && pageBitmaps.get(pageBitmaps.size() - 1).getData().size() == 0))) {
            return true;
        }

        PageBitmap end = pageBitmaps.peek(3);
        if ((end == null || end.getData() == null || end.getData().size() <= 0)
            || isPreLoad
            || end.mIsHeadPage) {
            return true;
        }

        return false;
    }

    public long getReadLocation() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) return 0;
        PageInfo info = getPageBitmapsInfo(drawYStart, true);
        int i = info.pageIndex;
        // A trailing empty page reports the start of the previous page's last paragraph. Any
        // failure reading that paragraph gives 0.
        if (pageBitmaps.get(i).getData().size() == 0) {
            try {
                Object data = pageBitmaps.get(i - 1).getData().getLast();
                if (data == null) return 0;
            } catch (Exception e) {
                return 0;
            }
            return ((TXTParagraph) pageBitmaps.get(i - 1).getData().getLast()).getStart();
        }
        PageBitmap.ParaInfo parainfo = pageBitmaps.get(i).findParaInfo(info.yOffset,
            setting.getParagraphDistance(),
            textsize + vSpacing);
        return pageBitmaps.get(i).findParaLocation(parainfo.paraIndex);
    }

    public long getNextLineLocation() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) return 0;
        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        PageBitmap page = pageBitmaps.get(i);
        if (info.pageIndex > pageBitmaps.size() || page == null) {
            return 0;
        } else {
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(i)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);
            TXTParagraph data = (TXTParagraph) pageBitmaps.get(i).getData().get(parainfo.paraIndex);
            if (data.hasBitmap()) return data.getEnd();
            if (pageBitmaps.get(i).getData().size() == 0) {
                return ((TXTParagraph) pageBitmaps.get(i - 1).getData().getLast()).getStart();
            }
            return pageBitmaps.get(i).findParaLocation(parainfo.paraIndex);
        }
    }

    public long getShowLocation_h() {
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return ((TXTParagraph) pageBitmaps.peek(2).getData().getFirst()).getStart();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getLineLocation_h(int pos) {
        if (pageBitmaps == null) {
            return 0;
        }
        try {
            if (pageBitmaps.peek(2).getData().size() == 0) {
                return ((TXTParagraph) pageBitmaps.peek(2).getData().getFirst()).getStart();
            } else {
                int i = pageBitmaps.peek(2).findPara(pos);
                return pageBitmaps.peek(2).findParaLocation(i);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public float getShowPercent() {
        try {
            long read = getActualOffset();
            long total = this.lineReader != null ? lineReader.getSize() : 0;
            // A zero file size returns 0 rather than dividing by zero.
            if (total == 0 || pageBitmaps == null) {
                return 0;
            }

            // At the end of the book the result is forced to 1. In mode 1 this needs slot 3 to be
            // empty while nothing is loading.
            if (setting.getPageturningMode() == 1) {
                PageBitmap end = pageBitmaps.peek(3);
                if (!isLoading
                    && (end == null || end.getData() == null || end.getData().size() == 0)) {
                    return 1;
                }
            } else {
                if (pageBitmaps.getLast() != null && isEnd()) return 1;
            }

            return (float) read / total;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getIndex() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return 0;
        }

        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        if (i < 0 || i >= pageBitmaps.size()) {
            return 0;
        } else {
            // A trailing empty page reports the head of the last line on the previous page.
            if (pageBitmaps.get(i).getData().size() == 0) {
                TXTParagraph para = (TXTParagraph) pageBitmaps.get(i - 1).getData().getLast();
                return para.getlineHead(para.getLineCount() - 1);
            }
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(i)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);

            TXTParagraph paragraph = (TXTParagraph) pageBitmaps.get(i).getData().get(parainfo.paraIndex);
            return paragraph.getlineHead(parainfo.lineIndex);
        }

    }

    /**
     * 获取下一行头索引位置
     */
    public int getNextLineIndex() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return 0;
        }
        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int pageIndex = info.pageIndex;
        if (pageIndex < 0 || pageIndex >= pageBitmaps.size()) {
            return 0;
        } else {
            if (pageBitmaps.get(pageIndex).getData().size() == 0) {
                TXTParagraph paragraph = (TXTParagraph) pageBitmaps.get(pageIndex - 1)
                    .getData()
                    .getLast();
                return paragraph.getlineHead(paragraph.getLineCount() - 1);
            }
            PageBitmap.ParaInfo parainfo = pageBitmaps.get(pageIndex)
                .findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);

            TXTParagraph paragraph = (TXTParagraph) pageBitmaps.get(pageIndex)
                .getData()
                .get(parainfo.paraIndex);
            // The fallback order is the next line of this paragraph, then the first line of the
            // next paragraph, then the first line of the next buffered page, and finally 0.
            if (parainfo.lineIndex + 1 < paragraph.getLineCount()) {
                return paragraph.getlineHead(parainfo.lineIndex + 1);
            } else if (parainfo.paraIndex + 1 < pageBitmaps.get(pageIndex).getData().size()) {
                return ((TXTParagraph) pageBitmaps.get(pageIndex).getData().get(parainfo.paraIndex + 1)).getlineHead(0);
            } else {
                if (pageIndex + 1 < pageBitmaps.size()) {
                    PageBitmap page = pageBitmaps.get(pageIndex + 1);
                    if (page != null) {
                        LinkedList<TXTParagraph> data = page.getData();
                        if (data != null && data.size() > 0) {
                            TXTParagraph txtParagraph = data.get(0);
                            if (null != txtParagraph) {
                                return txtParagraph.getlineHead(0);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public int getIndex_h() {//缓存的前一页
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return pageBitmaps.peek(2).findParaLineHead(1);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getLineIndex_h(int line) {
        if (pageBitmaps == null) {
            return 0;
        }

        try {
            return pageBitmaps.peek(2).findParaLineHead(line);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getHeadString_h() {
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap paheBitmap = pageBitmaps.peek(2);
        if (paheBitmap != null) {
            try {
                TXTParagraph txtPara = (TXTParagraph) paheBitmap.getData().get(0);
                String text = txtPara.getData(txtPara.getFirstLine());
                return text.length() > 30 ? text.substring(0, 30) : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public String getHeadString_h_bookmark() {
        if (pageBitmaps == null) {
            return "";
        }
        PageBitmap paheBitmap = pageBitmaps.peek(2);
        if (paheBitmap != null) {
            try {
                TXTParagraph txtPara = (TXTParagraph) paheBitmap.getData().get(0);
                String text = txtPara.getData(txtPara.getFirstLine());
                // When the first paragraph has no lines and no text, the second paragraph's first
                // line is used. The result is cut to 30 characters.
                if (TextUtils.isEmpty(text) && txtPara.getLineCount() == 0) {
                    try {
                        TXTParagraph secondTxtPara = (TXTParagraph) paheBitmap.getData()
                            .get(1);
                        text = secondTxtPara.getData(secondTxtPara.getFirstLine());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                return text.length() > 30 ? text.substring(0, 30) : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public String getHeadString() {
        if (pageBitmaps == null || pageBitmaps.size() == 0) {
            return "";
        }

        PageInfo info = getPageBitmapsInfo(drawYStart, false);
        int i = info.pageIndex;
        if (i < 0 || i >= pageBitmaps.size()) {
            return "";
        } else {
            PageBitmap page = pageBitmaps.get(i);
            if (page != null) {
                if (page.getData() == null || page.getData().size() == 0) {
                    return "";
                }
                PageBitmap.ParaInfo parainfo = page.findParaInfo(info.yOffset,
                    setting.getParagraphDistance(),
                    textsize + vSpacing);
                int c = ((TXTParagraph) page.getData().get(parainfo.paraIndex)).getlineHead(parainfo.lineIndex);
                return page.getHeadData(parainfo.paraIndex, c, 30);
            } else {
                return "";
            }
        }
    }

    public void clearBookExcursionStateList() {
        stateList = null;
        stateList = new BookExcursionStateList();
    }

    public void clear() {
        if (lineReader != null) lineReader.closefile();

        if (pageBitmaps != null) {

            // Mode 0 closes every buffered page. Other modes close the five fixed slots 0 to 4,
            // which matches the buffer capacity of 5.
            if (setting.getPageturningMode() == 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        pageBitmaps.get(i).close();
                    }
                }
            } else {
                for (int i = 0; i <= 4; i++) {
                    PageBitmap pb = pageBitmaps.peek(i);
                    if (pb != null) {
                        pb.close();
                    }
                }
            }

            pageBitmaps.clear();
            // The buffer is set to null after its pages are closed. Methods guarded against a null
            // buffer then return their defaults.
            pageBitmaps = null;
        }

        if (pageTurnner != null) {
            pageTurnner.release();
            pageTurnner = null;
        }

        pageBitmapCurrent = null;
        pageBitmapUnderside = null;
        clearBookExcursionStateList();
        clearTypeset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean isPlayBookMode() {
        return isPlayBookMode;
    }

    public void setPlayBookMode(boolean isPlayBookMode) {
        this.isPlayBookMode = isPlayBookMode;
    }

}
