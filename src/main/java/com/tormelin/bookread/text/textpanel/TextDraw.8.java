package com.tormelin.bookread.text.textpanel;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.BookExcursionStateList;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

    /**
     * Result of getParaBitmapInfo. Callers read bitmapPath only when hasBitmap is true.
     */
    public class BitmapParaInfo {
        /**
         * 分段是否有图片
         */
        public boolean hasBitmap = false;
        /**
         * 图片段的高度
         */
        public float paraHeight = 0;
        /**
         * 图片路径信息
         */
        public String bitmapPath;

        public BitmapParaInfo(boolean _hasBitmap, float _paraHeight, String _bitmapPath) {
            hasBitmap = _hasBitmap;
            paraHeight = _paraHeight;
            bitmapPath = _bitmapPath;
        }
    }


    private float drawYStart = 0;

    private JumpState jumpState;

    private SettingContent setting;

    private NoteProcessHelper noteProcessHelper;

    /**
     * Stays -1 until a height is assigned.
     */
    private int screenHeight = -1;// 不包含状态栏、工具栏的高度
    private int textsize;
    private int vSpacing;

    private Handler toolControler = null; // 工具栏控制

    private Handler adjustScrollHandler = null;

    /**
     * Holds five pages. Non-scroll code reads them as slots 0 to 4.
     */
    private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);

    private TXTtypeset typeSet = null;

    private boolean isfling = false;

    private volatile boolean isLoading = false;

    private boolean isAction = true;

    private boolean isShowingHeadOrEnd = false;
    private boolean isWaiting = false;

    /*
     * 分页处理状态
     */
    private boolean isPaging = false;

    private boolean isHeadShow = false;

    private boolean isEndShow = false;

    private boolean isEnd;

    private int width, height;

    private boolean isNoteEnable = true;

    private boolean isNoteEditing = false;

    private boolean isMenuShow;

    private boolean isPopWndShowing = false;

    private boolean isOnTouch = false;

    private boolean isScollFiling;

    private boolean isSanpping = false;

    private boolean isJumping = false; // 跳转进度框当前是否显示

    private boolean isListenSettingShow;

    private BookExcursionStateList stateList = new BookExcursionStateList();

    private PointF firstTouch = new PointF();

    /**
     * Last tag from getDragTag: 0 none, 1 previous, 2 next.
     */
    private int lastTurn = 0x00;

    private boolean isRollingShow = false; // 回弹框是否显示

    private boolean isSettingPanelShow = false; // 设置面板当前是否显示

    private boolean firstScroll;

    private boolean isTouchSide;

    private boolean isPlayBookMode = false;

    private PageTurnner pageTurnner;

    private int turnMoveDirection;

    private boolean isKeyEvent;

    /**
     * Start time for the 1000 ms long-press delay.
     */
    private long mInitTime = 0;

    private int mWindowHeight = -1;

    /**
     * Each open panel consumes the long press by asking for itself to be hidden. They are checked
     * in this order, and no note starts until all of them are closed.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (isOnTouch) {
            return;
        }

        // 如果听书界面正在显示
        if (isListenSettingShow()) {
            if (null != this.toolControler) {
                this.toolControler.sendEmptyMessage(-6);
            }
            return;
        }

        if (isJumping()) {
            if (null != toolControler)
                toolControler.sendEmptyMessage(-8); // 隐藏进度框
            return;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            return;
        }

        if (isShowingHeadOrEnd) {

            if (this.toolControler != null) {

                this.toolControler.sendEmptyMessage(-2); // 隐藏菜单
                this.toolControler.sendEmptyMessage(-1);
                this.toolControler.sendEmptyMessage(-5); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(-12);// 隐藏设置面板(SettingLayout)
            }

            isShowingHeadOrEnd = false;
            return;
        }

        //滑动中直接不弹窗
        boolean scrolling = (isScollFiling && isTouchSide);
        if (isNoteEnable && !isNotting() && !isPopWndShowing && !isSanpping
                && !isLoading && !isPaging && !isJumping && !isOnTouch
                && !isMenuShow && !isSettingPanelShow && !scrolling) { // 不显示菜单时才能添加书签

            // A long press within 1000 ms of mInitTime is ignored.
            if (System.currentTimeMillis() - mInitTime < 1000) {// 打开书籍后立即长按不弹出笔记
                return;
            }

            // Clamps Y into the text area. With paddingTop 40 and screenHeight 1000, y = 1200
            // becomes 1040 and y = 10 becomes 40.
            float noteY = event.getY();
            if (noteY < this.getPaddingTop()) {
                noteY = this.getPaddingTop();
            }
            if (noteY > screenHeight + this.getPaddingTop()) {
                noteY = screenHeight + this.getPaddingTop();
            }

            if (!noteProcessHelper.isNoteBlock(event.getX(), noteY)) {
                // 当标章栏完全显示出来时，为了防止误触发标章，取消此类型的标章
                if (!isInChapterTitle(noteY))
                    noteProcessHelper.startNote(event);
            }

            // This is a fresh check made after startNote, not a reuse of the earlier result.
            if (noteProcessHelper.isNoteBlock(event.getX(), noteY) && (!isScollFiling || !isTouchSide)) {

                noteProcessHelper.setNoteEndY(noteY);

                // Message 100009 carries the clamped Y as a boxed Float.
                Message message = new Message();
                message.what = 100009;
                message.obj = noteY;
                if (toolControler != null) {
                    toolControler.sendMessage(message);
                }
                isNoteEditing = true;
            }
        }
    }

    // 滚动模式下处理书首下拉与书尾上拉
    private boolean scrollHeadEndProcess (float distanceY){
        if(null == pageBitmaps){
            return false;
        }
        PageBitmap firstPage = pageBitmaps.getFirst();
        if (null == firstPage) {
            return false;
        }
        if(setting.getPageturningMode() == 0) {
            // This branch runs only when the first page's top has scrolled down into view at the
            // start of the book.
            if(drawYStart >= -firstPage.getStartY() &&  isReaderHead()) {

                // GestureDetector's distanceY is the previous Y minus the current Y, so
                // subtracting it moves the content with the finger.
                drawYStart -= distanceY;

                if(drawYStart + firstPage.getStartY() > jumpState.getCheckJumpDistance())
                    jumpState.setJumpMsg(5);
                else jumpState.setJumpMsg(-1001);

                jumpState.setOffset((int) (drawYStart - firstPage.getStartY()));
                postInvalidate();
                return true;
            } else if(isEnd()){
                //上划
                int offset = (int) (jumpState.getOffset() - distanceY);
                if(offset>0){
                    offset = 0;
                }
                jumpState.setOffset(offset);
                // The jump message is sent once the pull reaches the check distance; -1001 is sent
                // below it.
                if (offset <= 0 - jumpState.getCheckJumpDistance()) {
                    if (isPlayBookMode)
                        jumpState.setJumpMsg(1);
                    else jumpState.setJumpMsg(112);
                } else jumpState.setJumpMsg(-1001);
                drawYStart -= distanceY;
                postInvalidate();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Short-circuit: headEndProcess is tried only when scrollHeadEndProcess did not use the
        // distance. firstScroll is cleared on every path, so it is tried at most on the first
        // scroll of a gesture.
        if(scrollHeadEndProcess(distanceY) || (firstScroll && headEndProcess(distanceY,false))) {
            firstScroll = false;
            return true;
        }
        firstScroll = false;
        // After head and end handling, an open progress box, menu or settings panel is hidden and
        // the scroll is consumed.
        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(-8); // 隐藏进度框
            }
            return true;
        }
        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(-2); // 隐藏菜单
            }
            return true;
        }
        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            return true;
        }
        // Only scroll mode moves the content; other modes report the scroll as unhandled.
        if(setting.getPageturningMode() == 0) {
            skipPels(distanceY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Only scroll mode acts on a single tap; other modes consume it without action.
        if(setting.getPageturningMode() == 0) {
            return onTouchEventUpUD(event);
        }
        return true;
    }

    private boolean onTouchEventUpUD(MotionEvent event) {
        float curY = event.getY();

        // -1 means no window height has been set, so the display height is used instead.
        float mActualWindowHeight = mWindowHeight == -1 ? this.getResources().getDisplayMetrics().heightPixels : mWindowHeight;

        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(-8); // 隐藏进度框
            }
            return true;
        }

        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(-2); // 隐藏菜单
            }
            return true;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            return true;
        }

        if (isShowingHeadOrEnd) {
            if (this.toolControler != null) {

                this.toolControler.sendEmptyMessage(-2); // 隐藏菜单
                this.toolControler.sendEmptyMessage(-1);
                this.toolControler.sendEmptyMessage(-5); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            }
            isShowingHeadOrEnd = false;
            return true;
        }

        // A tap on a line carrying notes opens those notes instead of paging or toggling the menu.
        if (!isSanpping && !isLoading && !isPaging) {
            if (ApplicationInit.getBookNotes() != null) {
                String noteIDs = getLineNoteIds(event.getX(), event.getY());
                if (null != noteIDs && !noteIDs.equals("")) {
                    Message message = new Message();
                    message.obj = noteIDs;
                    message.what = 100010;
                    if (toolControler != null) {
                        toolControler.sendMessage(message);
                    }

                    return true;
                }
            }
        }

        if (isHeadShow) {
            showOrHideHead();
        }

        if (isEndShow) {

            showOrHideEnd();
        }

        // In scroll mode the lookup gets drawYStart minus the tap Y, not the raw tap Y.
        BitmapParaInfo paraBitmap = this.getParaBitmapInfo(drawYStart - curY);
        if (paraBitmap != null && paraBitmap.hasBitmap && Utils.isVipImg(paraBitmap.bitmapPath)) {
            Message message = new Message();
            message.obj = paraBitmap.bitmapPath;
            message.what = 9;
            if (toolControler != null) {
                toolControler.sendMessage(message);
            }
            return true;
        }
        // Middle third toggles the menu or the rollback box. For a height of 1800, 600 < y < 1200
        // is the middle. y < 600 goes back unless always-next is set. Every other y, including
        // exactly 600 or 1200, goes forward. A fling never opens the menu.
        if (curY > mActualWindowHeight / 3 && curY < mActualWindowHeight * 2 / 3 && !isfling) {
            if (this.isRollingShow) {
                // 如果有回弹框存在，则隐藏回弹框
                if (null != adjustScrollHandler)
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
            } else {
                if (toolControler != null)
                    toolControler.sendEmptyMessage(2);
            }

        } else {
            // The state list is cleared before a tap-driven page turn.
            stateList.clear();
            if (curY < mActualWindowHeight / 3 && !setting.isAlwaysTurnNext()) {
                try {
                    prevPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                nextPage();
            }
        }
        return true;
    }

    private boolean onTouchEventUpLR(MotionEvent event) {

        float x = event.getX();
        // 当跳转框显示时，触屏点击后隐藏跳转框
        if (isJumping()) {
            if (null != toolControler) {
                toolControler.sendEmptyMessage(-8); // 隐藏进度框
            }

            return true;
        }

        if (isMenuShow) {
            if(toolControler != null){
                toolControler.sendEmptyMessage(-2); // 隐藏菜单
            }
            return true;
        }

        if (isSettingPanelShow) {
            if (this.toolControler != null)
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            return true;
        }

        if (isShowingHeadOrEnd) {
            if (this.toolControler != null) {
                this.toolControler.sendEmptyMessage(-2); // 隐藏菜单
                this.toolControler.sendEmptyMessage(-1);
                this.toolControler.sendEmptyMessage(-5); // 隐藏字体框（CustomTextView）
                this.toolControler.sendEmptyMessage(-12); // 隐藏设置面板
            }
            isShowingHeadOrEnd = false;
            return true;
        }

        boolean isScroll = (isScollFiling && isTouchSide);
        if (!isSanpping && !isLoading && !isPaging && !isScroll) {
            if (ApplicationInit.getBookNotes() != null) {
                String noteIDs = getLineNoteIds(event.getX(), event.getY());
                if (null != noteIDs && !noteIDs.equals("")) {
                    float curY = event.getY();
                    if (curY < this.getPaddingTop()) {
                        curY = this.getPaddingTop();
                    }
                    if (curY > screenHeight + this.getPaddingTop()) {
                        curY = screenHeight + this.getPaddingTop();
                    }
                    noteProcessHelper.isNoteBlock(event.getX() - 40, curY - 15);

                    Message message = new Message();
                    message.what = 100009;
                    message.obj = curY;
                    if (toolControler != null) {
                        toolControler.sendMessage(message);
                    }
                    isNoteEditing = true;
                    return true;
                }
            }

            boolean inTeacherChat = false;

            if (setting.getPageturningMode() == 1) {
                try {
                    if (pageBitmaps != null) {
                        PageBitmap pageBitmap = pageBitmaps.peek(2);
                        if (pageBitmap != null) {
                            // Converts the tap Y into page coordinates by removing the top padding
                            // and the book box top. The page looked at is slot 2 of pageBitmaps,
                            // and the line height passed is textsize + vSpacing.
                            float curY = event.getY() - (this.getPaddingTop() + PageTurnHelper.getBookBoxRect().top);
                            inTeacherChat = pageBitmap.getLinePrise(pageBitmap.findParaInfo(curY,
                                    setting.getParagraphDistance(), textsize + vSpacing).paraIndex, event.getX(), curY);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (inTeacherChat) {
                Message message = new Message();
                message.what = 100017;
                if (toolControler != null) {
                    toolControler.sendMessage(message);
                }

                return true;
            }
        }

        // Unlike scroll mode, an open head or end view consumes the tap here, so no page turn
        // follows.
        if(isHeadShow)
        {
            showOrHideHead();
            return true;
        }
        else if(isEndShow)
        {
            showOrHideEnd();
            return true;
        }


        if (isInMenuTouchArea(event) && !isTouchSide) {
            BitmapParaInfo paraBitmap = this.getParaBitmapInfo(event.getY());
            if (paraBitmap != null && paraBitmap.hasBitmap && Utils.isVipImg(paraBitmap.bitmapPath)) {
                Message message = new Message();
                message.obj = paraBitmap.bitmapPath;
                message.what = 9;
                if (null != toolControler) {
                    toolControler.sendMessage(message);
                }
                return true;
            }

            // Paging and side-scroll flags are reset before the menu is shown, so a pending turn
            // is not resumed.
            isPaging = false;
            isTouchSide = false;
            isScollFiling = false;
            if (this.isRollingShow) {
                // 如果有回弹框存在，则隐藏回弹框
                if (null != adjustScrollHandler)
                    adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
            } else {

                if (toolControler != null) {
                    toolControler.sendEmptyMessage(2);
                }
            }

        } else {

            // When support() returns true the tap is consumed and no page is turned.
            if (support()) {
                return true;
            }
            try {
                stateList.clear();
                if (setting.isPageTurnningAnimation()) {
                    // Animation mode 0 creates the PageTurnner on first use with the view's width
                    // and height. The other animation modes use the existing one as it is.
                    if(setting.getPageturningAnimationMode() == 0) {
                        if (pageTurnner != null)
                            turnMoveDirection = pageTurnner.getDragTag();
                        else {
                            pageTurnner = new PageTurnner(width, height);
                            turnMoveDirection = pageTurnner.getDragTag();
                        }
                        boolean isNext;
                        // Tags 1 and 2 turn the page. 65 and 66 count as a turn without calling
                        // prevPage or nextPage. The animation runs only when a turn happened and
                        // the input is not a key event.
                        if (turnMoveDirection == 1) {
                            isNext = prevPage();

                        } else if (turnMoveDirection == 2) {
                            isNext = nextPage();

                        } else {
                            isNext = turnMoveDirection == 65 || turnMoveDirection == 66;
                        }
                        if (isNext && !isKeyEvent) {
                            isPaging = true;

                            startAnimation(turnMoveDirection);
                        }
                    }
                    else
                    {
                        turnMoveDirection = pageTurnner.getDragTag();
                        boolean isNext;
                        if (turnMoveDirection == 1) {
                            isNext = prevPage();

                        } else if (turnMoveDirection == 2) {
                            isNext = nextPage();

                        } else {
                            isNext = turnMoveDirection == 65 || turnMoveDirection == 66;
                        }
                        if (isNext && !isKeyEvent) {
                            isPaging = true;
                            startAnimationSlide(turnMoveDirection);
                        }

                    }

                } else {
                    // Without animation the tag comes from getDragTag and is kept in lastTurn for
                    // the next call.
                    lastTurn = this.getDragTag(x, firstTouch.x, lastTurn);
                    switch (lastTurn) {
                        case 1:
                            prevPage();
                            break;
                        case 2:
                            nextPage();
                            break;

                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns 1 for previous page, 2 for next page and 0 for no turn. The caller passes the
     * release x as X1 and the first touch x as X2, so dX is positive when the finger moved left. A
     * tag of 1 or 2 is kept while the drag keeps going its way, and flips once the drag passes
     * PAGGING_SLOP the other way. With a width of 1080, nWidth / 24 is 45 by integer division.
     */
    public int getDragTag(float X1, float X2, int nTag) {
        int nWidth = this.getWidth();
        float dX = X2 - X1;
        if (nTag == 0x01 && dX < -nWidth / 24) {
            nTag = 0x01;
        } else if (nTag == 0x01 && dX > PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x02;
        } else if (nTag == 0x02 && dX > nWidth / 24) {
            nTag = 0x02;
        } else if (nTag == 0x02 && dX < -PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x01;
        } else if (nTag == 0x01 && X1 < nWidth >> 1) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (nTag == 0x01 && X1 > nWidth >> 1) {
            nTag = 0x02;
        } else if (nTag == 0x02 && X1 > nWidth >> 1) {
            nTag = 0x02;
        } else if (nTag == 0x02 && X1 < nWidth >> 1) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (dX < -PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x01;
        } else if (dX > PageTurnHelper.PAGGING_SLOP) {
            nTag = 0x02;
        } else if (X2 < (nWidth / 3)) {
            if (!SettingContent.getInstance().isAlwaysTurnNext())
                nTag = 0x01;
            else
                nTag = 0x02;
        } else if (X2 > (nWidth * 2 / 3)) {
            nTag = 0x02;
        } else {
            nTag = 0x00;
        }
        return nTag;
    }

    /**
     * Returns the text of a paragraph longer than 20 characters, else any non-empty paragraph,
     * else null. The break leaves only the inner loop, so a match on a later page replaces one
     * found on an earlier page.
     */
    public String pickSummary() {
        String pickPiece = null;

        if(setting.getPageturningMode() == 0){
            for (int i = 0; i < pageBitmaps.size(); i++) {
                PageBitmap pageBitmap = pageBitmaps.get(i);
                if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                    for (int j = 0; j < pageBitmap.getData().size(); j++) {
                        StringBuffer buffer = ((TXTParagraph) pageBitmap.getData().get(j)).getData();
                        if (buffer != null && buffer.length() > 20) {
                            pickPiece = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (pickPiece == null) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    PageBitmap pageBitmap = pageBitmaps.get(i);
                    if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                        for (int j = 0; j < pageBitmap.getData().size(); j++) {
                            StringBuffer buffer = ((TXTParagraph) pageBitmap.getData().get(j)).getData();
                            if (buffer != null && buffer.length() > 0) {
                                pickPiece = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Outside scroll mode the five slots are read through peek(0..4), matching the
            // capacity of pageBitmaps.
            for (int num = 0; num <= 4; num++) {
                PageBitmap pageBitmap = pageBitmaps.peek(num);
                if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                    for (int j = 0; j < pageBitmap.getData().size(); j++) {
                        StringBuffer buffer = ((TXTParagraph) pageBitmap.getData().get(j)).getData();
                        if (buffer != null && buffer.length() > 20) {
                            pickPiece = buffer.toString();
                            break;
                        }
                    }
                }
            }
            if (pickPiece == null) {
                for (int num = 0; num <= 4; num++) {
                    PageBitmap pageBitmap = pageBitmaps.peek(num);
                    if (pageBitmap != null && pageBitmap.getData() != null && pageBitmap.getData().size() > 0) {
                        for (int j = 0; j < pageBitmap.getData().size(); j++) {
                            StringBuffer buffer = ((TXTParagraph) pageBitmap.getData().get(j)).getData();
                            if (buffer != null && buffer.length() > 0) {

                                pickPiece = buffer.toString();
                                break;
                            }
                        }
                    }
                }
            }
        }


        return pickPiece;
    }

    public BookExcursionStateList getStateList() {
        return stateList;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    /**
     * Clearing the flag also clears both the head and end flags. Setting it leaves them as they
     * are.
     */
    public void setHEshow(boolean show) {
        this.isShowingHeadOrEnd = show;
        if (!isShowingHeadOrEnd) {
            isHeadShow = false;
            isEndShow = false;
        }
    }

    public void setWaiting (boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void clearTypeset() {
        typeSet = null;
    }
}
