/*
 * Runs text selection for adding notes in a reader view. A long press starts a pending selection.
 * Later touch events drag its start or end handle, and drawing paints it as translucent highlight
 * rectangles with two handle bitmaps. All layout lookups go through InterfaceForNote, whose page
 * bitmaps turn screen coordinates into paragraph, line and character indices and then into book
 * file offsets. The selection being edited is ApplicationInit's temp BookNoteBean, and each step
 * checks it against the saved notes list. A magnifier popup shows a scaled crop of the parent
 * view's drawing cache around the active handle. Calls run startNote, then noteProcess and
 * noteMoveProcess, then drawNoting, and end with setNoting(false) or cancelNote.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.textpanel.TextDraw.BitmapParaInfo;
import com.tormelin.bookread.text.textpanel.TextDraw.PageInfo;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.io.IOException;
import java.lang.reflect.Field;

public class NoteProcessHelper {

    /**
     * Contract the hosting text view must fulfil. Every coordinate, layout lookup, redraw, timer
     * callback removal and message in this class goes through it, so the helper keeps no page
     * layout of its own, only the selection points and magnifier state.
     */
    public interface InterfaceForNote {
        public int getScreenHeight();
        public int getScreenWidth();
        public CircularArray<PageBitmap> getPageBitmaps();
        public int getVSpacing();
        public int getHSpacing();
        public int getTextsize();
        public float getPageBitmapsOffset(int pageAbsoluteIndex);
        /**
         * Called with a page-stack Y offset. The second argument is true only from
         * getNoteEndLocation, and false from every X, line-end, line-head and begin lookup.
         */
        public PageInfo getPageBitmapsInfo(float pageY, boolean clickPageEnd);
        public Paint getPaint();
        public float getDrawYStart();
        /**
         * A result whose hasBitmap is true is treated as an image paragraph: getNoteStartY returns
         * 0 for it, the highlight loops step by its paraHeight, and onDrawNotingUD skips drawing
         * over it.
         */
        public BitmapParaInfo getParaBitmapInfo(float pageY);
        public int getPageHeight();
        public float getLineHeight();
        public View getCurrentView();
        public int getHeight();
        public void invalidate();
        public void removeCallbacks(Runnable r);
        public long getFileEnd() throws IOException;
        public void redrawCurPage();
        public void setCurNoteBean(BookNoteBean bean);
        public void setLongPressState(boolean state);
        public boolean isOnTouch();
        /**
         * Used here only with TextViewerActivity.MSG_CLOSE_NOTE_ADD_WINDOW, sent when a down event
         * lands outside both handles and the selected text.
         */
        public void sendMessage(int what);
        public boolean isRotate();
        public Context getContext();
    }

    private InterfaceForNote interfaceForNote;
    private SettingContent setting;
    
    /**
     * Keeps the SettingContent singleton. The page-turning mode is read from it again on every
     * call, so a mode change takes effect without rebuilding the helper.
     */
    public NoteProcessHelper(InterfaceForNote interfaceForNote) {
        super();
        this.interfaceForNote = interfaceForNote;
        setting = SettingContent.getInstance();
    }
    
    /**
     * Returns the event stored by startNote. The 500 ms timer task reads its coordinates later, so
     * the same object stays referenced until the next long press replaces it.
     */
    public MotionEvent getLongPressEven() {
        return mLongPressEvent;
    }
    
    /**
     * Lets the host move the end point directly. The end handle's drawing, hit box and highlight
     * all derive from this raw value through getNoteStartY and getNoteEndX.
     */
    public void setNoteEndY(float mNoteEndY) {
        this.mNoteEndY = mNoteEndY;
    }
    public float getNoteEndY() {
        return mNoteEndY;
    }
    public float getNoteStartY() {
        return mNoteStartY;
    }

    /**
     * Set true by noteProcess when a down event cancels the pending selection. The host reads it
     * with isCancelNote and clears it through setCancelNoteState.
     */
    private boolean mCancelNote = false;
    
    public void setCancelNoteState(boolean isCancelNote) {
        mCancelNote = isCancelNote;
    }
    
    public boolean isCancelNote() {
        return mCancelNote;
    }
    
    /**
     * Becomes true only in the long-press timer task. It gates drawNoting and keeps startNote from
     * restarting a selection that is already active.
     */
    private boolean isNoting = false;
    private MotionEvent mLongPressEvent = null;
    /**
     * Pixel gap between the touch Y and the magnifier's bottom edge when it sits above the finger.
     * The BOTTOM value is the offset below the finger used when there is no room above. Both are
     * public, static and not final, so other code can change them.
     */
    public static int ZOOM_ADJUST_DISTANCE_TOP = Utils.dipDimensionInteger(50f);
    public static int ZOOM_ADJUST_DISTANCE_BOTTOM = Utils.dipDimensionInteger(110f);

    /**
     * Milliseconds between posting showZoom and its run, used both for the first down event and
     * when the long-press timer fires.
     */
    private static final long ZOOM_DELAY_TIME = 200;

    /**
     * The current magnifier frame, taken from either the down or the up drawable. Its height and
     * width set the crop size and scale in every magnifier rebuild, and the popup is sized from it
     * when first created.
     */
    private Bitmap zoomBitmap;
    private BitmapDrawable mDrawableMagnifierDown = null;
    private BitmapDrawable mDrawableMagnifierUp = null;
    /**
     * The scaled crop shown inside the magnifier. It is recycled before each rebuild and in
     * recycle(), so only one such bitmap is held at a time.
     */
    private Bitmap contentBitmap;
    /**
     * zoomView, zoom and dstPoint are created together the first time startNote passes its guard,
     * and stay null before that. dstPoint is the popup's offset from the current view's left and
     * top.
     */
    private ZoomView zoomView;
    private PopupWindow zoom;
    private Point dstPoint;
    /**
     * One-shot timer created by startNote. A non-null value means a long press was started and not
     * yet cleared by reset, setNoting(false) or cancelNote.
     */
    private java.util.Timer mNoteTimer = null;
    /**
     * True while the magnifier sits above the finger using the down image. False after it flips
     * below the finger with the up image.
     */
    private boolean mMagnifierDown = true;
    /**
     * Set when showZoom has shown the popup. The move and non-down paths use it to show the popup
     * again if it was hidden while the flag stayed true.
     */
    private boolean zoomVisible;
    /**
     * Raised by the timer task so that the next showZoom run builds the magnifier content once
     * around the start point, then lowers it again.
     */
    private boolean mIsNoteInit = false;
    /**
     * The isNote* pair are copies made by onTouchDown(…, true). The mNote* pair below are the raw
     * hit results of the latest down event in noteProcess, and they choose the Y correction in
     * noteMoveProcess.
     */
    private boolean isNoteStartCursor = false;
    private boolean isNoteEndCursor = false;
    private boolean mNoteStartCursor = false;
    private boolean mNoteEndCursor = false;
    /**
     * Selection endpoints in raw touch coordinates, which include the top padding in mode 0. They
     * are snapped to character and line positions only when read through getNoteStartX,
     * getNoteEndX and getNoteStartY.
     */
    private float mNoteStartX = 0, mNoteEndX = 0;
    private float mNoteStartY = 0, mNoteEndY = 0;
    //滑动当前的游标位置， 0 无 , -1 左边， 1 右边
    private int mCurNoteLoc = 0;
    /**
     * Reused scale matrix for the magnifier crop. It is reset before each postScale so scales from
     * earlier builds do not pile up.
     */
    private Matrix mZoomMatrix = new Matrix();
    /**
     * Cancels a pending long-press timer and clears the host's long-press state. It does nothing
     * if no timer exists, so repeated calls are harmless.
     */
    public void reset() {
        if(mNoteTimer != null) {
            mNoteTimer.cancel();
            mNoteTimer = null;
            interfaceForNote.setLongPressState(false);
        }
    }
    public boolean isNoteTimerNull(){
        return mNoteTimer == null;
    }
    /**
     * Frees the magnifier content bitmap and detaches both cached drawables. Nulling zoomView and
     * zoom makes the next startNote build a new popup and view.
     */
    public void recycle(){
        if(contentBitmap != null && !contentBitmap.isRecycled()){
            contentBitmap.recycle();
        }
        if(mDrawableMagnifierDown != null){
            mDrawableMagnifierDown.setCallback(null);
            mDrawableMagnifierDown = null;
        }
        if(mDrawableMagnifierUp != null){
            mDrawableMagnifierUp.setCallback(null);
            mDrawableMagnifierUp = null;
        }
        zoomView = null;
        zoom = null;
    }
    
    /**
     * Shows the magnifier popup at dstPoint. It runs on the view's thread because startNote's
     * timer task and noteProcess post it with postDelayed, and the move paths call it directly.
     * Only the first run after the timer fires (mIsNoteInit) rebuilds the content around the start
     * point; later runs just show the popup again.
     */
    Runnable showZoom = new Runnable() {
        @Override
        public void run() {
        	try{
	        	// Redraw first so the host draws the selection before the drawing cache below is
	        	// captured.
	        	interfaceForNote.invalidate();
	        	if(mIsNoteInit){
	        		mIsNoteInit = false;
            	try{
                // Start with the down image above the finger. It is swapped for the up image below
                // if there is no room above.
                zoomBitmap = getDrawableMagnifierDown().getBitmap();
                zoomView.setZoomBitmap(zoomBitmap);
                mMagnifierDown = true;
                float noteY = mNoteStartY;
                // Top of the start line in view coordinates. It is the crop's vertical anchor,
                // while zoomYOrg below is only the popup's position.
                int zoomY = (int) getNoteStartY(noteY) + getPaddingTop();
                // Example: start Y 300, magnifier 200 px tall, top gap 50 gives 50, so the popup
                // sits above. Start Y 200 gives -50, so it moves to 200 plus the bottom gap and
                // uses the up image.
                int zoomYOrg = (int) (mNoteStartY - zoomBitmap.getHeight() - ZOOM_ADJUST_DISTANCE_TOP);
                if(zoomYOrg < 0){
                    zoomYOrg = (int) (mNoteStartY + ZOOM_ADJUST_DISTANCE_BOTTOM);
                    zoomBitmap = getDrawableMagnifierUp().getBitmap();
                    zoomView.setZoomBitmap(zoomBitmap);
                    mMagnifierDown = false;
                }
                zoomView.setMagnifierDown(mMagnifierDown);
                dstPoint.set((int) mNoteStartX - zoomBitmap.getWidth() / 2, zoomYOrg);
                // The parent view's drawing cache holds what is on screen, including highlight and
                // handles, and is the source of the crop.
                View viewGroup = interfaceForNote.getCurrentView();
                ((View)viewGroup.getParent()).setDrawingCacheEnabled(true);
                ((View)viewGroup.getParent()).buildDrawingCache(true);
                Bitmap curPageBitmap = ((View)viewGroup.getParent()).getDrawingCache(true);
                // If the first build returns null, the 32-bit cache request is cleared by
                // reflection and the cache is built once more; a second null skips the content
                // update.
                if (curPageBitmap== null) {
                    updateUse32BitCache();
                    ((View)viewGroup.getParent()).buildDrawingCache(true);
                    curPageBitmap = ((View)viewGroup.getParent()).getDrawingCache(true);
                }
                if(curPageBitmap != null){
                    int paint_textsize = interfaceForNote.getTextsize();
                    int vspacing = interfaceForNote.getVSpacing();
                    int hspacing = interfaceForNote.getHSpacing();
                    // Crop box is one text line plus a spacing above and below. Example: textsize
                    // 40 and vspacing 20 give h = 80, with y moved up by 10 from the line top.
                    int y = zoomY < 0 ? 0 : zoomY;
                    y -= vspacing / 2;
                    int h = paint_textsize + vspacing * 2;
                    // Scale maps the crop height onto the magnifier height minus 25dp, and w is
                    // the source width that fills the magnifier width minus 10dp. Example: a
                    // 200×300 px frame with 25dp = 50 px and 10dp = 20 px gives rate 150/80 =
                    // 1.875 and w = 280/1.875 = 149.
                    float bmpScaleRate = (float)(zoomBitmap.getHeight() - Utils.dipDimensionInteger(25f)) / (float)h;
                    int w = (int)((float)(zoomBitmap.getWidth()- Utils.dipDimensionInteger(10f)) / bmpScaleRate);
                    // Assumes a fixed character cell of textsize + hspacing. Example: 44 px cells
                    // and w 149 give 3 cells, and the crop starts (3-1)/2 = 1 cell left of the
                    // cursor's cell so the cursor sits near the middle.
                    int perCharWidth = paint_textsize + hspacing;
                    int validCharNum = w / perCharWidth;
                    int cursorWord = ((int)mNoteStartX - TextDraw.PADDING_LEFT) / perCharWidth;
                    // When the start handle is active (-1) the window shifts one cell left.
                    if(mCurNoteLoc == -1){
                        cursorWord--;
                    }
                    int x = TextDraw.PADDING_LEFT + cursorWord * perCharWidth - ((validCharNum - 1) / 2) * perCharWidth;
                    if(x < 0){
                        x = 0;
                    }
                    // In page-turning mode 1 the parent cache includes the book box margin, so the
                    // crop moves right by its left edge.
                    if(setting.getPageturningMode() == 1){
                        x += PageTurnHelper.getBookBoxRect().left;
                    }
                    // Steps x left one pixel at a time until the crop's right edge fits in the
                    // page bitmap, ending at width - w.
                    if(x + w > curPageBitmap.getWidth()){
                        for (; x + w > curPageBitmap.getWidth();x--) {
                        }
                    }
                    // Clamp the crop vertically into the bitmap. The bottom clamp runs first, so a
                    // crop taller than the bitmap ends at y = 0.
                    if (y + h > curPageBitmap.getHeight()) {
                        y = curPageBitmap.getHeight() - h;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    try {
                        // Recycle the previous content before replacing it so its pixel memory is
                        // released right away.
                        if (contentBitmap != null && !contentBitmap.isRecycled()) {
                            contentBitmap.recycle();
                        }
                        // Cut w×h from the page, then scale it by the rate into a new bitmap about
                        // the magnifier's inner size. The unscaled crop is recycled at once.
                        Bitmap tempBmp = Bitmap.createBitmap(curPageBitmap,x,y,w,h);
                        mZoomMatrix.reset();
                        mZoomMatrix.postScale(bmpScaleRate,bmpScaleRate);
                        contentBitmap = Bitmap.createBitmap(tempBmp,0,0,w,h,mZoomMatrix,true);
                        if (tempBmp != null && !tempBmp.isRecycled()) {
                            tempBmp.recycle();
                        }
                        zoomView.setContentBitmap(contentBitmap);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            	}
            	catch (Exception e) {
                    e.printStackTrace();
                }
        	}
            // Shown whether or not the content was rebuilt. The popup is placed at the current
            // view's left and top plus dstPoint.
            zoomVisible = true;
           
            zoom.showAtLocation(interfaceForNote.getCurrentView(),
                    Gravity.NO_GRAVITY, interfaceForNote.getCurrentView().getLeft() + dstPoint.x,
                    interfaceForNote.getCurrentView().getTop() + dstPoint.y);
        	}catch(Throwable e){
        	    e.printStackTrace();
        	}
        }
    };

    /**
     * Without context the down point becomes the raw start point. With context the cursor hit
     * flags from noteProcess are latched, and the end flag is copied only when the start handle
     * was not hit.
     */
    protected void onTouchDown(MotionEvent event, boolean isContext) {
        if(!isContext) {
            mNoteStartX = event.getX();
            mNoteStartY = event.getY();
        }else {
            isNoteStartCursor = mNoteStartCursor;
            if (!isNoteStartCursor) {
                isNoteEndCursor = mNoteEndCursor;
            }
        }
    }
    
    /**
     * Clears all four handle flags and cancels a pending long-press timer.
     */
    protected void noteReset() {
    	isNoteStartCursor = false;
        isNoteEndCursor = false;
        mNoteStartCursor = false;
        mNoteEndCursor = false;
        reset();
    }
    
    protected Runnable getShowZoomRunnable() {
    	return showZoom;
    }
    
    /**
     * Returns true and makes the note current on the host when the point falls inside a saved
     * note. The first matching note in list order wins.
     */
    protected boolean isNoteBlock(float downX,float downY) {
        // The same point is passed as both down and up, so this is the character offset under the
        // point.
        long cursorLocation = getNoteBeginLocation(downX, downX, downY, downY);
        if (ApplicationInit.getBookNotes()!=null && ApplicationInit.getBookNotes().size()>0) {
            for (BookNoteBean bookNoteBean : ApplicationInit.getBookNotes()) {
                // With no temp selection a note matches when begin <= offset < end. With one, only
                // a strictly interior offset or an exact hit on an empty note counts. Example:
                // note 100–120 and offset 100 matches only when no temp note exists.
                if ((ApplicationInit.getTempBookNoteBean() == null 
                        && (bookNoteBean.getNoteBeginLocation() <= cursorLocation && bookNoteBean.getNoteEndLocation() > cursorLocation)) 
                        || (bookNoteBean.getNoteBeginLocation() < cursorLocation && bookNoteBean.getNoteEndLocation() > cursorLocation)
                        || (bookNoteBean.getNoteBeginLocation() == cursorLocation && bookNoteBean.getNoteEndLocation() == cursorLocation)) {
                    // The caller returns true right after this, so the drag or down is consumed
                    // and the selection does not change.
                    interfaceForNote.setCurNoteBean(bookNoteBean);
                    
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 初始阶段，按下时确定要移动的游标并准备放大镜
     */
    protected boolean noteProcess(MotionEvent event) {
        // Handles down and up events while a selection exists. On down it decides whether the
        // touch grabs a handle, lands in the selection or cancels it, picks the handle to move,
        // and prepares the magnifier crop. On up it hides the magnifier. It returns true only when
        // the event was consumed by a cancel or a conflict; otherwise it returns false.
        int a = event.getAction();
        int actionCode = a & MotionEvent.ACTION_MASK;
        float mNoteMoveX = event.getX();
        float mNoteMoveY = event.getY();
        // Clamp Y to the text area between the top padding and the top padding plus the screen
        // height.
        int pageheight = interfaceForNote.getScreenHeight();
        if (mNoteMoveY < getPaddingTop()) {
            mNoteMoveY = getPaddingTop();
        }
        if (mNoteMoveY > getPaddingTop() + pageheight) {
            mNoteMoveY = getPaddingTop() + pageheight;
        }
        
        long mCurNoteTemp = -1;// 当前游标对应的书籍偏移寻址
        try {
            if (actionCode == MotionEvent.ACTION_DOWN) {
                BookNoteBean  tempBookNoteBean = ApplicationInit.getTempBookNoteBean();
                // Handle and area checks run only for an active temp note. Without one,
                // mCurNoteTemp stays -1 and only the up handling below applies.
                if(tempBookNoteBean != null){
                    //判断用户点击笔记定位游标
                    mCurNoteTemp = getNoteEndLocation(mNoteMoveX, mNoteMoveX, mNoteMoveY, mNoteMoveY, false);
                    mNoteStartCursor = isSelectionStartCursor(mNoteMoveX, mNoteMoveY);
                    mNoteEndCursor = isSelectionEndCursor(mNoteMoveX, mNoteMoveY);
                    //第一种可能：
                    if ((mNoteStartCursor || mNoteEndCursor)) {
                        //is note cursor
                        //继续向下执行
                    } else if (mCurNoteTemp >= tempBookNoteBean.getNoteBeginLocation() && mCurNoteTemp <= tempBookNoteBean.getNoteEndLocation() && (mNoteMoveY >= getNoteStartY(mNoteStartY) && mNoteMoveY <= getNoteStartY(mNoteEndY))) {
                        // is selection area
                        //继续向下执行
                    } else {
                        //第二种可能：
                        setNoting(false);
                        // A touch on neither handle nor the selected text ends note mode: the
                        // selection is cleared, the view redrawn, the cancel flag set and the host
                        // told to close its note window.
                        clearTempNote();
                        interfaceForNote.invalidate();
                        mCancelNote = true;
                        interfaceForNote.sendMessage(TextViewerActivity.MSG_CLOSE_NOTE_ADD_WINDOW);
                        return true;
                    }
                    //cursor to the line top
                    float startY = interfaceForNote.getTextsize()+ interfaceForNote.getVSpacing();
                    // The start handle's circle is drawn above its line and the end handle's
                    // circle below, so a touch on a handle is moved by the circle's height back
                    // onto the text line. Near the top or bottom edge no correction is made.
                    if (mNoteStartCursor && mNoteMoveY > startY) {
                        mNoteMoveY += TXTParagraph.getsCircleBitmap().getHeight();
                    } else if(mNoteMoveY < interfaceForNote.getHeight() - TextDraw.STATEBAR_HEIGHT - startY && mNoteEndCursor){
                        mNoteMoveY -= TXTParagraph.geteCircleBitmap().getHeight();
                    }
                    // Offset again with the corrected Y, so the handle touch maps to the character
                    // beside the cursor and not to the circle.
                    mCurNoteTemp = getNoteEndLocation(mNoteMoveX, mNoteMoveX, mNoteMoveY, mNoteMoveY, false);
                    // Stop if the point lies inside a saved note, or if extending to it would
                    // cross one.
                    if (isNoteBlock(mNoteMoveX, mNoteMoveY)) {
                    	return true;
                    }
                    if (isConflictNoteBlock(mNoteMoveX, mNoteMoveY)) {
                        return true;
                    }
                    // Choose the handle: an offset at or past the end moves the end, a strictly
                    // interior offset moves the closer end, and anything at or before the begin,
                    // or a start-handle hit, moves the start. Example: selection 100–200 and
                    // offset 130 give 30 against 70, so the start moves.
                    if(mCurNoteTemp != -1){
                        if(mCurNoteTemp > tempBookNoteBean.getNoteBeginLocation() && !mNoteStartCursor){
                            if(mCurNoteTemp >= tempBookNoteBean.getNoteEndLocation()){
                                //终点游标模式
                                mCurNoteLoc = 1;
                            }else if(mCurNoteTemp > tempBookNoteBean.getNoteBeginLocation() && mCurNoteTemp < tempBookNoteBean.getNoteEndLocation()){
                                //如果两个游标都在选择区域内，那么移动距离近的游标
                                long mStartToCur = Math.abs(mCurNoteTemp - tempBookNoteBean.getNoteBeginLocation());
                                long mEndToCur = Math.abs(mCurNoteTemp - tempBookNoteBean.getNoteEndLocation());
                                if(mStartToCur < mEndToCur){
                                    mCurNoteLoc = -1;
                                }else{
                                    mCurNoteLoc = 1;
                                }
                            }
                        }else{
                            //开始游标移动
                            mCurNoteLoc = -1;
                        }
                    }
                    // Both hit boxes can contain the point when the handles are close. The nearer
                    // snapped X wins; on an exact tie a touch in the lower half of the page picks
                    // the start.
                    if (mNoteStartCursor && mNoteEndCursor) {
                        float startXTemp = getNoteStartX(mNoteStartX, mNoteStartY);
                        float endXTemp = getNoteEndX(mNoteEndX, mNoteEndY);
                        float leftOffset = Math.abs(mNoteMoveX - startXTemp);
                        float rightOffset = Math.abs(mNoteMoveX - endXTemp);
                        if (leftOffset < rightOffset) {
                            mCurNoteLoc = -1;
                        } else if (leftOffset > rightOffset) {
                            mCurNoteLoc = 1;
                        } else {
                            if (mNoteMoveY > pageheight / 2) {
                                mCurNoteLoc = -1;
                            } else {
                                mCurNoteLoc = 1;
                            }
                        }
                    } else if (mNoteStartCursor) {
                        mCurNoteLoc = -1;
                    }
                }

                //缩放
                int zoomFocusX = (int) event.getX();
                // Magnifier X follows the raw end point for the end handle and the raw start point
                // for the start handle, otherwise the finger.
                if(mCurNoteLoc != -1){
                    if(mCurNoteLoc == 1){
                        zoomFocusX = (int) mNoteEndX;
                    }
                } else {
                    zoomFocusX = (int) mNoteStartX;
                }

                View currentView = interfaceForNote.getCurrentView();
                // The magnifier is rebuilt only when the offset differs from both selection ends.
                if(mCurNoteTemp != -1 && mCurNoteTemp != tempBookNoteBean.getNoteBeginLocation() && mCurNoteTemp != tempBookNoteBean.getNoteEndLocation()){
                    // An offset past the end, or equal to the begin, is invalid for the start
                    // handle. An offset before the begin, or equal to the end, is invalid for the
                    // end handle. An invalid handle leaves the magnifier as it was.
                    boolean leftValid = true;
                    if(mCurNoteLoc == -1){
                        if(mCurNoteTemp > tempBookNoteBean.getNoteEndLocation() ||
                                mCurNoteTemp == tempBookNoteBean.getNoteBeginLocation()){
                            leftValid = false;
                        }else{
                            leftValid = true;
                        }
                    }
                    boolean rightValid = true;
                    if(mCurNoteLoc == 1){
                        if(mCurNoteTemp < tempBookNoteBean.getNoteBeginLocation() ||
                                mCurNoteTemp == tempBookNoteBean.getNoteEndLocation()){
                            rightValid = false;
                        }else{
                            rightValid = true;
                        }
                    }
                	if(leftValid && rightValid){
                		zoomBitmap = getDrawableMagnifierDown().getBitmap();
                		zoomView.setZoomBitmap(zoomBitmap);
                		mMagnifierDown = true;
                		// The crop anchors on the line of the active handle, while the popup's
                		// vertical position follows the finger, flipping below it with the up
                		// image when there is no room above.
                		float magnifierY = mCurNoteLoc == -1 ? mNoteStartY : mNoteEndY;
                		int zoomMaginX = (int) getNoteStartY(magnifierY) + getPaddingTop();
                		int zoomDstY = (int) (event.getY() - zoomBitmap.getHeight() - ZOOM_ADJUST_DISTANCE_TOP);
                		if(zoomDstY < 0){
                			zoomDstY = (int) (event.getY() + ZOOM_ADJUST_DISTANCE_BOTTOM);
                			zoomBitmap = getDrawableMagnifierUp().getBitmap();
                			zoomView.setZoomBitmap(zoomBitmap);
                			mMagnifierDown = false;
                		}
                		zoomView.setMagnifierDown(mMagnifierDown);
                		dstPoint.set(zoomFocusX - zoomBitmap.getWidth() / 2, zoomDstY);
                		((View)currentView.getParent()).setDrawingCacheEnabled(true);
        				((View)currentView.getParent()).buildDrawingCache(true);
        				// Same capture, retry and crop steps as showZoom, centred on zoomFocusX.
        				// This path adds no book-box shift for mode 1.
        				Bitmap curPageBitmap = ((View)currentView.getParent()).getDrawingCache(true);
        				if (curPageBitmap== null) {
        				    updateUse32BitCache();
                            ((View)currentView.getParent()).buildDrawingCache(true);
                            curPageBitmap = ((View)currentView.getParent()).getDrawingCache(true);
                        }
        				if(curPageBitmap != null){
        					int spacing = interfaceForNote.getHSpacing();
        					int paint_textsize = interfaceForNote.getTextsize();
        		            int vspacing = interfaceForNote.getVSpacing();
        					int y = zoomMaginX < 0 ? 0 : zoomMaginX;
                            y -= vspacing / 2;
                            int h = paint_textsize + vspacing * 2;
                            //计算放大倍率
                            float bmpScaleRate = (float)(zoomBitmap.getHeight() - Utils.dipDimensionInteger(25f)) / (float)h;
                            int w = (int)((float)(zoomBitmap.getWidth()- Utils.dipDimensionInteger(10f)) / bmpScaleRate);
                            //计算要截取的有效区域
                            int perCharWidth = paint_textsize + spacing;
                            //显示第n个字
                            int validCharNum = w / perCharWidth;
                            // Cell index of the focus X. Example: focus 200, left padding 24 and
                            // 44 px cells give cell 4, which becomes cell 3 when the start handle
                            // is active.
                            int cursorWord = (zoomFocusX - TextDraw.PADDING_LEFT) / perCharWidth;
                            if(mCurNoteLoc == -1){
                                cursorWord--;
                            }
                            int x = TextDraw.PADDING_LEFT + cursorWord * perCharWidth - ((validCharNum - 1) / 2) * perCharWidth;
                            if(x < 0){
                                x = 0;
                            }
                            if(x + w > curPageBitmap.getWidth()){
                                for (; x + w > curPageBitmap.getWidth();x--) {
                                }
                            }
                            if (y + h > curPageBitmap.getHeight()) {
                                y = curPageBitmap.getHeight() - h;
                            }
                            if (y < 0) {
                                y = 0;
                            }
                            try {
                                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                                	contentBitmap.recycle();
                                }
                                Bitmap tempBmp = Bitmap.createBitmap(curPageBitmap,x,y,w,h);
                                mZoomMatrix.reset();
                                //将截取的图片，扩大到放大镜的尺寸 
                                mZoomMatrix.postScale(bmpScaleRate,bmpScaleRate);
                                contentBitmap = Bitmap.createBitmap(tempBmp,0,0,w,h,mZoomMatrix,true);
                                if (tempBmp != null && !tempBmp.isRecycled()) {
                                    tempBmp.recycle();
                                }
                                zoomView.setContentBitmap(contentBitmap);
                            }
                            catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
        				}
                	}
                }
            }
            // Nothing more happens unless an offset was found, which needs a temp note.
            if(mCurNoteTemp != -1){
            	if(actionCode == MotionEvent.ACTION_DOWN){
            		// Removing before posting keeps only one delayed showZoom pending.
            		interfaceForNote.removeCallbacks(showZoom);
            		interfaceForNote.getCurrentView().postDelayed(showZoom, ZOOM_DELAY_TIME);
            	}
            	else {
            		// On a non-down event with an offset, the popup is shown again if it was
            		// hidden, then moved to the latest dstPoint. A width and height of -1 keep its
            		// size.
            		if(zoomVisible && !zoom.isShowing()){
            			showZoom.run();
            		}
            		zoom.update(interfaceForNote.getCurrentView().getLeft() + dstPoint.x, interfaceForNote.getCurrentView().getTop() + dstPoint.y, -1, -1);
            	}
            	if(zoom.isShowing()){
            		zoomView.invalidate();
            	}
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Up always ends the gesture: no active handle, no pending show, and the popup is hidden.
        if(actionCode == MotionEvent.ACTION_UP){
        	mCurNoteLoc = 0;
            interfaceForNote.removeCallbacks(showZoom);
            zoomVisible = false;
            if(zoom != null && zoom.isShowing()){
                zoom.dismiss();
            }
        }
        return false;
    }

    

    
    /**
     * 长按后，激活笔记模式
     */
    protected void startNote(MotionEvent event){
        // Called on a long press. It finds the character offsets under the finger, seeds or
        // updates the temp BookNoteBean and positions the magnifier. It then starts a 500 ms timer
        // that turns on note mode only if the finger has lifted by then. The host's long-press
        // state stays true until that timer task runs or reset cancels it.
        float mNoteMoveY = event.getY();
        long cursorLocation = getNoteBeginLocation(event.getX(), event.getX(), mNoteMoveY, mNoteMoveY);
        long curNoteEndLocation = getNoteEndLocation(event.getX(), event.getX(), mNoteMoveY, mNoteMoveY, false);
        // When the begin and end lookups give the same offset, the end is taken one character
        // further on so the first selection covers at least one character.
        if (curNoteEndLocation == cursorLocation) {
            curNoteEndLocation = getNoteEndLocation(event.getX(), event.getX(), mNoteMoveY, mNoteMoveY, true);
        }
        // Does nothing while already noting, or when no offset is under the finger.
        if (!isNoting && cursorLocation != -1) {
            if (zoom != null && zoom.isShowing()) {
                zoom.dismiss();
            }
            // An existing temp bean is reused. Its range is replaced only when both offsets are
            // valid and begin < end; otherwise an existing bean keeps its old range.
            BookNoteBean noteBean = ApplicationInit.getTempBookNoteBean();
            if (noteBean == null) {
                noteBean = new BookNoteBean();
            }
            if (curNoteEndLocation != -1 && cursorLocation != -1 && cursorLocation < curNoteEndLocation) {
                noteBean.setNoteBeginLocation(cursorLocation);
                noteBean.setNoteEndLocation(curNoteEndLocation);
            }
            // The colour always comes from the current default setting and overrides any colour
            // the bean had.
            noteBean.setColor(setting.getDefaultNoteColor());

            ApplicationInit.setTempBookNoteBean(noteBean);

            zoomBitmap = getDrawableMagnifierDown().getBitmap();

            // The popup and its view are created once, sized to the down image, and kept for later
            // long presses until recycle().
            if (zoomView == null) {
            zoomView = new ZoomView(interfaceForNote.getContext());
            zoomView.setZoomBitmap(zoomBitmap);
            zoom = new PopupWindow(zoomView, zoomBitmap.getWidth(),
                    zoomBitmap.getHeight());
            zoom.setAnimationStyle(R.style.PopupAnimation);
            dstPoint = new Point(0, 0);
            }
            // A new selection starts with an empty magnifier; the content is filled in by showZoom
            // once the timer fires.
            zoomView.setZoomBitmap(zoomBitmap);
            zoomView.setContentBitmap(null);
            mMagnifierDown = true;
            int zoomMaginX = (int) getNoteStartY(mNoteMoveY) + getPaddingTop();
            // Placed above the finger with the down image if there is room, else below with the up
            // image; X is centred on the finger.
            int zoomDstY = (int) (event.getY() - zoomBitmap.getHeight() - ZOOM_ADJUST_DISTANCE_TOP);
            if(zoomDstY < 0){
                zoomDstY = (int) (event.getY() + ZOOM_ADJUST_DISTANCE_BOTTOM);
                zoomBitmap = getDrawableMagnifierUp().getBitmap();
                zoomView.setZoomBitmap(zoomBitmap);
                mMagnifierDown = false;
            }
            zoomView.setMagnifierDown(mMagnifierDown);
            dstPoint.set((int) event.getX() - zoomBitmap.getWidth() / 2, zoomDstY);
            mLongPressEvent = event;
            // A long press before the previous timer fired cancels that timer, so only the newest
            // press can start note mode.
            if (mNoteTimer != null) {
            	mNoteTimer.cancel();
            }
            mNoteTimer = new java.util.Timer();
            // Builds the circle and line handle bitmaps from the host's paint. drawNoting draws
            // nothing until they exist.
            TXTParagraph.initCircleLineBitmap(interfaceForNote.getPaint());//triangle+bar
            
            mNoteTimer.schedule(new java.util.TimerTask() {
                // Runs on the Timer's own thread after 500 ms. The magnifier is shown by posting
                // showZoom to the view rather than touching the popup here.
                public void run() {
                    int cutOff = interfaceForNote.getScreenHeight();
                    // Only a press whose finger has lifted, while not yet noting, starts note
                    // mode. If the finger is still down nothing happens and the timer is not
                    // restarted.
                    if (!isNoting && !interfaceForNote.isOnTouch()) {
                        // The end point is the long-press position clamped into the text area. The
                        // start point was set earlier by onTouchDown.
                        mNoteEndX = mLongPressEvent.getX();
                        float tmpY = mLongPressEvent.getY();
                        if(tmpY < getPaddingTop()){
                            tmpY = getPaddingTop();
                        }
                        
                        if(tmpY > getPaddingTop() + cutOff){
                            tmpY = getPaddingTop() + cutOff;
                        }
                        mNoteEndY = tmpY;
                        
                        // Picks the handle from the end point's height. Example: screen height
                        // 1000 and end Y 700 pick the start handle (-1); end Y 300 picks the end
                        // handle.
                        if (mNoteEndY > cutOff / 2) {
                            mCurNoteLoc = -1;
                        } else {
                            mCurNoteLoc = 1;
                        }
                        interfaceForNote.removeCallbacks(showZoom);
                        interfaceForNote.getCurrentView().postDelayed(showZoom, ZOOM_DELAY_TIME);
                        
                        // mIsNoteInit makes the posted showZoom build the content around the start
                        // point on its first run.
                        isNoting = true;
                        interfaceForNote.setLongPressState(false);
                        mIsNoteInit = true;
                    }
                }
            }, 500);
            // Marks a pending long press on the host until the timer task or reset clears it.
            interfaceForNote.setLongPressState(true);
        }
        
    }

    /**
     * Handles a move while a selection exists. It clamps and corrects the point for handle
     * offsets, stops at saved notes, and moves the active raw endpoint unless that would collapse
     * or reverse the selection. It then recomputes the temp note's offsets and refreshes the
     * magnifier. Every return path yields true.
     */
    protected boolean noteMoveProcess(MotionEvent event) {
        
        float mNoteMoveX2 = event.getX();
        float mNoteMoveY2 = event.getY();
        // Same vertical clamp as noteProcess. cutOff holds the screen height here and is reused
        // below for other values.
        if(mNoteMoveY2 < getPaddingTop()){
            mNoteMoveY2 = getPaddingTop();
        }
        int cutOff = interfaceForNote.getScreenHeight();
        if(mNoteMoveY2 > getPaddingTop() + cutOff){
            mNoteMoveY2 = cutOff + getPaddingTop();
        }

        // 当前游标在选择区域头部的时候，超过第一行的文字头部点
        cutOff = interfaceForNote.getTextsize() + interfaceForNote.getVSpacing();
        // Same handle-circle correction as noteProcess. The bottom limit here also takes off the
        // line height and the bottom padding.
        if (mNoteStartCursor && mNoteMoveY2 > cutOff) {
            mNoteMoveY2 += (TXTParagraph.getsCircleBitmap()
                    .getHeight());
        } else if(mNoteMoveY2 < interfaceForNote.getHeight() - TextDraw.STATEBAR_HEIGHT - interfaceForNote.getLineHeight() - TextDraw.PADDING_BOTTOM && mNoteEndCursor){
            mNoteMoveY2 -= (TXTParagraph.geteCircleBitmap().getHeight());
        }
        // A point inside a saved note, or one whose range to the other end would cross one,
        // freezes the selection for this move.
        if (isNoteBlock(mNoteMoveX2, mNoteMoveY2)) {
            return true;
        }
        if (isConflictNoteBlock(mNoteMoveX2, mNoteMoveY2)) {
        	return true;
        }
        long curLocation = -1;// 当前游标对应的书籍偏移寻址
        // The start handle uses the begin lookup and the end handle, or no handle, uses the end
        // lookup one character past the finger.
        switch (mCurNoteLoc) {
            case -1 :
                curLocation = getNoteBeginLocation(mNoteMoveX2, mNoteMoveX2, mNoteMoveY2, mNoteMoveY2);
                break;
            case 1 :
            default :
                curLocation = getNoteEndLocation(mNoteMoveX2, mNoteMoveX2, mNoteMoveY2, mNoteMoveY2, false);
                break;
        }
        // Stop if the new offset would put the moving end inside a saved note.
        if (isConflictLocation(curLocation, mCurNoteLoc)) {
            return true;
        }
        // cutOff now holds the horizontal spacing, used to correct mode 1 X values by the book box
        // edge.
        cutOff = interfaceForNote.getHSpacing();
        BookNoteBean curNoteBean = ApplicationInit.getTempBookNoteBean();
        if (curNoteBean != null) {
        	if (curLocation != -1) {
                // Start handle moving to an offset before the end that is neither end. The move is
                // refused when the snapped point would coincide with the end handle's position on
                // the same line. In mode 1 both sides get the same book-box shift first.
                if (curLocation < curNoteBean.getNoteEndLocation() && mCurNoteLoc == -1 && curLocation != curNoteBean.getNoteBeginLocation() && curLocation != curNoteBean.getNoteEndLocation()) {
                	boolean isTrue = false;
                	if(setting.getPageturningMode() == 0){
                		isTrue = getNoteEndX(mNoteEndX, mNoteEndY) == getNoteStartX(mNoteMoveX2, mNoteMoveY2) && getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY);
                	}
                	else{
                		isTrue = getNoteEndX(mNoteEndX, mNoteEndY) + PageTurnHelper.getBookBoxRect().left - cutOff == getNoteStartX(mNoteMoveX2, mNoteMoveY2)+ PageTurnHelper.getBookBoxRect().left - cutOff
                		&& getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY);
                	
                	}
                	// When the begin and end lookups at the move point give the same offset, the
                	// start point is left unchanged.
                	if(curLocation == getNoteEndLocation(mNoteMoveX2, mNoteMoveX2, mNoteMoveY2, mNoteMoveY2, false)){
                		isTrue = true;
                		
                	}                	 
                    if (!isTrue) {
                        mNoteStartX = mNoteMoveX2;
                        mNoteStartY = mNoteMoveY2;
                    }
                } else if (curLocation > curNoteBean.getNoteBeginLocation() && mCurNoteLoc == 1 && curLocation != curNoteBean.getNoteBeginLocation() && curLocation != curNoteBean.getNoteEndLocation()) {
                	boolean isTrue = false;
                	if(setting.getPageturningMode() == 0){
                		isTrue = (getNoteEndX(mNoteMoveX2, mNoteMoveY2) == getNoteStartX(mNoteStartX, mNoteStartY) && getNoteStartY(mNoteStartY) == getNoteStartY(mNoteMoveY2)) ||    
                		getNoteStartY(mNoteMoveY2) < getNoteStartY(mNoteStartY);
                	}
                	else{
                		isTrue = (getNoteEndX(mNoteMoveX2, mNoteMoveY2) + PageTurnHelper.getBookBoxRect().left - cutOff == getNoteStartX(mNoteStartX, mNoteStartY)+ PageTurnHelper.getBookBoxRect().left - cutOff
                		&& getNoteStartY(mNoteStartY) == getNoteStartY(mNoteMoveY2)) ||    
                		getNoteStartY(mNoteMoveY2) < getNoteStartY(mNoteStartY);
                		
                	}
                    
                    if (!isTrue) {
                        mNoteEndX = mNoteMoveX2;
                        mNoteEndY = mNoteMoveY2;
                    }
                } else if (curLocation > curNoteBean.getNoteBeginLocation() && curLocation < curNoteBean.getNoteEndLocation()) {
                    // The active handle moves inside the selection. The start is checked as above;
                    // the end moves whenever the offset is past the begin.
                    if(mCurNoteLoc != 0){
                        if(mCurNoteLoc == -1){
                        	boolean isTrue = false;
                        	if(setting.getPageturningMode() == 0){
                        		isTrue = getNoteEndX(mNoteEndX, mNoteEndY) == getNoteStartX(mNoteMoveX2, mNoteMoveY2) && getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY);
                        	}
                        	else{
                        		isTrue = getNoteEndX(mNoteEndX, mNoteEndY)+PageTurnHelper.getBookBoxRect().left - cutOff == getNoteStartX(mNoteMoveX2, mNoteMoveY2)+PageTurnHelper.getBookBoxRect().left - cutOff
                        		&& getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY);
                        	}
                        	if (!isTrue) {
                                mNoteStartX = mNoteMoveX2;
                                mNoteStartY = mNoteMoveY2;
                            }
                        }
                        else if(mCurNoteLoc == 1){
                            if(curLocation > curNoteBean.getNoteBeginLocation() && curLocation != curNoteBean.getNoteBeginLocation()){
                                mNoteEndX = mNoteMoveX2;
                                mNoteEndY = mNoteMoveY2;
                            }
                        }
                    }else{
                        //如果两个游标都在选择区域内，那么移动距离近的游标
                        long mStartToCur = Math.abs(curLocation - curNoteBean.getNoteBeginLocation());
                        long mEndToCur = Math.abs(curLocation - curNoteBean.getNoteEndLocation());
                        if(mStartToCur < mEndToCur){
                            if(mNoteMoveY2 < mNoteEndY || (mNoteMoveY2 == mNoteEndY && mNoteMoveX2 < mNoteEndX)){
                                mNoteStartX = mNoteMoveX2;
                                mNoteStartY = mNoteMoveY2;
                            }
                        }else{
                            if(mNoteMoveY2 > mNoteStartY || (mNoteMoveY2 == mNoteStartY && mNoteMoveX2 > mNoteStartX)){
                                mNoteEndX = mNoteMoveX2;
                                mNoteEndY = mNoteMoveY2;
                            }
                        }
                    }
                } else if (curLocation == curNoteBean.getNoteEndLocation()) {
                    // Offset equal to the current end. The start may take it unless that would
                    // meet the end or go below the end's line; the end handle keeps the same guard
                    // as the earlier end branch.
                    if (mCurNoteLoc == -1) {
                    	boolean isTrue = false;
                    	if(setting.getPageturningMode() == 0){
                    		isTrue = getNoteEndX(mNoteEndX, mNoteEndY) == getNoteStartX(mNoteMoveX2, mNoteMoveY2) && getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY)
                            || getNoteStartY(mNoteMoveY2) > getNoteStartY(mNoteEndY);
                    	}
                    	else{
                    		isTrue = getNoteEndX(mNoteEndX, mNoteEndY) + PageTurnHelper.getBookBoxRect().left - cutOff == getNoteStartX(mNoteMoveX2, mNoteMoveY2) + PageTurnHelper.getBookBoxRect().left - cutOff
                    		&& getNoteStartY(mNoteMoveY2) == getNoteStartY(mNoteEndY)
                            || getNoteStartY(mNoteMoveY2) > getNoteStartY(mNoteEndY);
                    	}
                        if (!isTrue) {
                            mNoteStartX = mNoteMoveX2;
                            mNoteStartY = mNoteMoveY2;
                        }
                    } else {
                    	boolean isTrue = false;
                    	if(setting.getPageturningMode() == 0){
                    		isTrue = (getNoteEndX(mNoteMoveX2, mNoteMoveY2) == getNoteStartX(mNoteStartX, mNoteStartY) && getNoteStartY(mNoteStartY) == getNoteStartY(mNoteMoveY2)) ||    
                    		getNoteStartY(mNoteMoveY2) < getNoteStartY(mNoteStartY);
                    	}
                    	else{
                    		isTrue = (getNoteEndX(mNoteMoveX2, mNoteMoveY2) + PageTurnHelper.getBookBoxRect().left - cutOff == getNoteStartX(mNoteStartX, mNoteStartY)+ PageTurnHelper.getBookBoxRect().left - cutOff
                    		&& getNoteStartY(mNoteStartY) == getNoteStartY(mNoteMoveY2)) ||    
                    		getNoteStartY(mNoteMoveY2) < getNoteStartY(mNoteStartY);
                    	}
                    	if(!isTrue){
                            mNoteEndX = mNoteMoveX2;
                            mNoteEndY = mNoteMoveY2;
                        }
                    }
                }
            }
        } else {
            // Without a temp note a local bean is created. It reaches ApplicationInit only if the
            // magnifier branch below stores it.
            curNoteBean = new BookNoteBean();
            mNoteEndX = mNoteMoveX2;
            mNoteEndY = mNoteMoveY2;
        }
        
        // Magnifier focus is the snapped position of the active endpoint, moved by the book box in
        // mode 1. For the end handle it is capped at the right text edge.
        int zoomFocusX = (int) event.getX();
        float zoomFocusY = event.getY();
        if(mCurNoteLoc != -1){
            if (mCurNoteLoc == 1) {
                // Rightmost allowed focus: screen width plus the book box left, minus the spacing
                // and the right padding.
                int maxFocusX = interfaceForNote.getScreenWidth() + PageTurnHelper.getBookBoxRect().left - cutOff - TextDraw.PADDING_RIGHT;
                if(interfaceForNote.isRotate()){
                	zoomFocusX = (int) getNoteEndX(mNoteEndX, mNoteEndY);
                	if(setting.getPageturningMode() == 1){
                		zoomFocusX = (int) getNoteEndX(mNoteEndX, mNoteEndY) + PageTurnHelper.getBookBoxRect().left - cutOff;
                	}
                    if(zoomFocusX > maxFocusX){
                        zoomFocusX = maxFocusX;
                    }
                }else{
                	zoomFocusX = (int) getNoteEndX(mNoteEndX, mNoteEndY);
                	if(setting.getPageturningMode() == 1){
                		zoomFocusX = (int) getNoteEndX(mNoteEndX, mNoteEndY) + PageTurnHelper.getBookBoxRect().left - cutOff;
                	}
                	if(zoomFocusX > maxFocusX){
                		zoomFocusX = maxFocusX;
                	}
                }
                zoomFocusY = mNoteEndY;
            }
        }else{
            if(interfaceForNote.isRotate()){
            	zoomFocusX = (int) getNoteStartX(mNoteStartX, mNoteStartY);
            	if(setting.getPageturningMode() == 1){
            		zoomFocusX = (int) getNoteStartX(mNoteStartX, mNoteStartY) + PageTurnHelper.getBookBoxRect().left - cutOff;
            	}
            }else{
            	zoomFocusX = (int) getNoteStartX(mNoteStartX, mNoteStartY);
            	if(setting.getPageturningMode() == 1){
            		zoomFocusX = (int) getNoteStartX(mNoteStartX, mNoteStartY) + PageTurnHelper.getBookBoxRect().left - cutOff;
            	}
            }
            zoomFocusY = mNoteStartY;
        }
        
        // Magnifier and selection updates run only for a valid offset.
        if(curLocation != -1){
        	// Same rule as in noteProcess: a start past the end or at the begin, or an end before
        	// the begin or at the end, is invalid.
        	boolean leftValid = true;
            if(mCurNoteLoc == -1){
                if(curLocation > curNoteBean.getNoteEndLocation() ||
                        curLocation == curNoteBean.getNoteBeginLocation()){
                	leftValid = false;
                }else{
                    leftValid = true;
                }
            }
            boolean rightValid = true;
            if(mCurNoteLoc == 1){
                if(curLocation < curNoteBean.getNoteBeginLocation() ||
                        curLocation == curNoteBean.getNoteEndLocation()){
                    rightValid = false;
                }else{
                    rightValid = true;
                }
            }
            try {
        		zoomBitmap = getDrawableMagnifierDown().getBitmap();
        		zoomView.setZoomBitmap(zoomBitmap);
        		mMagnifierDown = true;
        		float magnifierY = mCurNoteLoc == -1 ? mNoteStartY : mNoteEndY;
        		int zoomMaginX = (int) getNoteStartY(magnifierY) + getPaddingTop();
        		// The popup follows the finger vertically and flips below it with the up image
        		// when there is no room above.
        		int zoomDstY = (int) (event.getY() - zoomBitmap.getHeight() - ZOOM_ADJUST_DISTANCE_TOP);
        		if(zoomDstY < 0){
        			zoomDstY = (int) (event.getY() + ZOOM_ADJUST_DISTANCE_BOTTOM);
        			zoomBitmap = getDrawableMagnifierUp().getBitmap();
        			zoomView.setZoomBitmap(zoomBitmap);
        			mMagnifierDown = false;
        		}
        		zoomView.setMagnifierDown(mMagnifierDown);
        		
        		// When the handle position is invalid the popup only follows vertically and keeps
        		// its previous X.
        		if(leftValid && rightValid){
        			dstPoint.set(zoomFocusX - zoomBitmap.getWidth() / 2, zoomDstY);
        		}
        		else{
        			dstPoint.set(dstPoint.x, zoomDstY);
        		}
        		//游标位置有效时，更新选择区域并重新生成放大镜中的实际截图
        		if(leftValid && rightValid){
        			// Offsets for the whole selection from both raw points. If they are equal, the
        			// end is taken one character further, so a collapsed pair still covers a
        			// character when one exists.
        			long tCurNoteBeginLocation = getNoteBeginLocation(mNoteStartX, mNoteEndX, mNoteStartY, mNoteEndY);
                    long tCurNoteEndLocation = getNoteEndLocation(mNoteStartX, mNoteEndX, mNoteStartY, mNoteEndY, false);
                    if(tCurNoteBeginLocation == tCurNoteEndLocation){
                        long tmpBegin = getNoteEndLocation(mNoteStartX, mNoteEndX, mNoteStartY, mNoteEndY, true);
                        if(tmpBegin != -1){
                            tCurNoteEndLocation = tmpBegin;
                        }
                    }
                    // The whole new range is checked against every saved note before anything is
                    // stored.
                    if(isConflictNoteBlock(tCurNoteBeginLocation, tCurNoteEndLocation)){
                        return true;
                    }
                    // Only the active handle's end is written, and only while begin stays below
                    // end, so the stored range never inverts through this path.
                    if(mCurNoteLoc == -1 && tCurNoteBeginLocation != -1 && tCurNoteBeginLocation < curNoteBean.getNoteEndLocation()){
                        curNoteBean.setNoteBeginLocation(tCurNoteBeginLocation);
                    }
                    if(mCurNoteLoc == 1 && tCurNoteEndLocation != -1 && tCurNoteEndLocation > curNoteBean.getNoteBeginLocation()){
                        curNoteBean.setNoteEndLocation(tCurNoteEndLocation);
                    }
                    // Storing the bean and invalidating before capturing the cache puts the
                    // updated highlight into the magnifier crop.
                    curNoteBean.setColor(setting.getDefaultNoteColor());
                    ApplicationInit.setTempBookNoteBean(curNoteBean);
        			
                    interfaceForNote.invalidate();
                    View currentView = interfaceForNote.getCurrentView();
                    ((View)currentView.getParent()).setDrawingCacheEnabled(true);
                    ((View)currentView.getParent()).buildDrawingCache(true);
                    Bitmap curPageBitmap = ((View)currentView.getParent()).getDrawingCache(true);
        			if (curPageBitmap== null) {
        			    updateUse32BitCache();
                        ((View)currentView.getParent()).buildDrawingCache(true);
                        curPageBitmap = ((View)currentView.getParent()).getDrawingCache(true);
                    }
                    if(curPageBitmap != null){
                        int paint_textsize = interfaceForNote.getTextsize();
                        int vspacing = interfaceForNote.getVSpacing();
                        int y = zoomMaginX < 0 ? 0 : zoomMaginX;
                        y -= vspacing / 2;
                        int h = paint_textsize + vspacing * 2;
                        //计算放大倍率
                        float bmpScaleRate = (float)(zoomBitmap.getHeight() - Utils.dipDimensionInteger(25f)) / (float)h;
                        int w = (int)((float)(zoomBitmap.getWidth()- Utils.dipDimensionInteger(10f)) / bmpScaleRate);
                        //计算要截取的有效区域
                        int perCharWidth = paint_textsize + cutOff;
                        //显示第n个字
                        int validCharNum = w / perCharWidth;
                        int cursorWord = (zoomFocusX - TextDraw.PADDING_LEFT) / perCharWidth;
                        if(mCurNoteLoc == -1){
                            cursorWord--;
                        }
                        int x = TextDraw.PADDING_LEFT + cursorWord * perCharWidth - ((validCharNum - 1) / 2) * perCharWidth;
                        if(x < 0){
                            x = 0;
                        }
                        // The book box shift here applies only when no handle is active; handle
                        // focus X already includes it.
                        if(setting.getPageturningMode() == 1 && mCurNoteLoc == 0){
                            x += PageTurnHelper.getBookBoxRect().left;
                        }
                        if(x + w > curPageBitmap.getWidth()){
                            for (; x + w > curPageBitmap.getWidth();x--) {
                            }
                        }
                        if (y + h > curPageBitmap.getHeight()) {
                            y = curPageBitmap.getHeight() - h;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        try {
                            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                            	contentBitmap.recycle();
                            }
                            Bitmap tempBmp = Bitmap.createBitmap(curPageBitmap,x,y,w,h);
                            mZoomMatrix.reset();
                            //将截取的图片，扩大到放大镜的尺寸 
                            mZoomMatrix.postScale(bmpScaleRate,bmpScaleRate);
                            contentBitmap = Bitmap.createBitmap(tempBmp,0,0,w,h,mZoomMatrix,true);
                            if (tempBmp != null && !tempBmp.isRecycled()) {
                                tempBmp.recycle();
                            }
                            zoomView.setContentBitmap(contentBitmap);
                        }
                        catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
        		}
        		
                // The popup is shown again if it was hidden while still marked visible, then moved
                // to the new dstPoint and redrawn.
                if(zoomVisible && !zoom.isShowing()){
                    showZoom.run();
                }
                zoom.update(interfaceForNote.getCurrentView().getLeft() + dstPoint.x, interfaceForNote.getCurrentView().getTop() + dstPoint.y, -1, -1);
                if (zoom.isShowing()) {
                    zoomView.invalidate();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Paints the selection highlight for page-turning mode 0, one rectangle per text line from the
     * start line to the end line. The first line starts at the snapped start X and the last ends
     * at the snapped end X. Image paragraphs are stepped over without drawing, and rectangles
     * outside the text area are skipped.
     */
    protected void onDrawNotingUD(Canvas canvas) {

        float startX = getNoteStartX(mNoteStartX, mNoteStartY);
        float startY = getNoteStartY(mNoteStartY);
        float endX = getNoteEndX(mNoteEndX, mNoteEndY);
        float endY = getNoteStartY(mNoteEndY);
        // The fill colour is the default note colour at alpha 150, so the text stays readable
        // under it.
        Paint p = new Paint();
        int tmpNoteColor = setting.getDefaultNoteColor();
        int c = ApplicationInit.getNoteColors()[tmpNoteColor];
        p.setColor(c);
        p.setAlpha(150);

        // yOffset centres the glyph box on the text size. Example: font top -38, bottom 10 and
        // textsize 40 give (48-40)/2 = 4 px. The fill height is textsize plus half the vertical
        // spacing.
        FontMetrics fm = interfaceForNote.getPaint().getFontMetrics();
        //获取文字高度矫正
        float yOffset = (fm.bottom - fm.top - interfaceForNote.getTextsize())/2;
        //加强行间距
        float lineHeight = interfaceForNote.getTextsize() + interfaceForNote.getVSpacing()/2;
        int screenWidth = interfaceForNote.getScreenWidth();
        int paddingRight = TextDraw.PADDING_RIGHT;

        // Only the first row uses the snapped start X; later rows use the line head or the left
        // padding.
        float lineMinX = startX;
        BitmapParaInfo curParaBitmapInfo;
        // Steps by the image paragraph height when the last lookup found one, otherwise by the
        // line height. Example: start 100, end 220 and line height 60 draw rows at 100, 160 and
        // 220.
        for (float y = startY; y <= endY; y += curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap ? curParaBitmapInfo.paraHeight : interfaceForNote.getLineHeight()) {
            float lineEndX = getLineEnd(y + getPaddingTop());
            boolean isParaLastLine = isParaLastLine(y + getPaddingTop());
            float nowY = y + getPaddingTop();
            float pageNowY = interfaceForNote.getDrawYStart();
            if(pageNowY <= 0){
                getNoteStartY(nowY);
            }else{
                getNoteStartY(nowY);
            }

            float annotationStartX = 0;
            // Rows after the first start at their line head X when it is positive.
            if (y > startY) {
                annotationStartX = getLineHead(y + getPaddingTop());
            }

            float annotationEndX = 0;
            // A positive line end extends by one character width; otherwise the row runs to the
            // screen width minus spacing and right padding.
            if (lineEndX > 0) {
                annotationEndX = lineEndX + interfaceForNote.getTextsize();
            } else {
                annotationEndX = interfaceForNote.getScreenWidth() - interfaceForNote.getHSpacing() - paddingRight;
            }
            float toY = y;
            // Rows whose next line would pass endY, counting the paragraph gap after a paragraph's
            // last line, end at the snapped end X instead.
            if (isParaLastLine) {
                toY += setting.getParagraphDistance();
            }

            if (toY + interfaceForNote.getLineHeight() > endY) {
                annotationEndX = endX;
            }

            int _screenWidth = interfaceForNote.getScreenWidth();
            int _screenHeigth = interfaceForNote.getScreenHeight();
            // A row end exactly one spacing short of the right text edge is snapped onto that edge
            // so the highlight meets the margin.
            if(annotationEndX + interfaceForNote.getHSpacing() == _screenWidth - paddingRight){
                annotationEndX = _screenWidth - paddingRight;
            }
            float top = (y + getPaddingTop());
            curParaBitmapInfo = interfaceForNote.getParaBitmapInfo(pageNowY - top);
            float bottom = (y + getPaddingTop());
            float height = curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap ? curParaBitmapInfo.paraHeight : lineHeight;
            bottom += height;
            // Clamp the row to the text area. A row fully above or below it is not drawn.
            if(top < getPaddingTop()){
                top = getPaddingTop();
            }
            if(bottom > _screenHeigth + getPaddingTop()){
                bottom = getPaddingTop() + _screenHeigth;
            }
            if((curParaBitmapInfo == null || !curParaBitmapInfo.hasBitmap)){
                //段落图片跳过
                if(bottom >= getPaddingTop() && top <= getPaddingTop() + _screenHeigth){
                    if(annotationStartX > 0){
                        canvas.drawRect(annotationStartX, top + yOffset, annotationEndX, bottom + yOffset, p);
                    } else{
                        canvas.drawRect(lineMinX, top + yOffset, annotationEndX, bottom + yOffset, p);
                    }
                }
            }
            // Later rows fall back to the left padding less one spacing when it is larger than the
            // spacing.
            lineMinX = TextDraw.PADDING_LEFT;
            if(lineMinX > interfaceForNote.getHSpacing()){
                lineMinX -= interfaceForNote.getHSpacing();
            }
            // After a paragraph's last line or an image paragraph, the paragraph gap is added on
            // top of the loop step.
            if(isParaLastLine || (curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap)){
                y += setting.getParagraphDistance();
            }
        }

    }

    /**
     * Paints the selection highlight for page-turning mode 1. It follows the same row walk as
     * onDrawNotingUD, with every X shifted by the book box left minus one spacing and row ends
     * capped at maxLineEndX. Unlike the mode 0 version, image paragraphs are drawn over, using
     * their full height.
     */
    protected void onDrawNotingLR(Canvas canvas) {

        float startX = getNoteStartX(mNoteStartX, mNoteStartY);
        float startY = getNoteStartY(mNoteStartY);
        float endX = getNoteEndX(mNoteEndX, mNoteEndY) + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
        float endY = getNoteStartY(mNoteEndY);

        Paint p = new Paint();
        int tmpNoteColor = setting.getDefaultNoteColor();
        int c = ApplicationInit.getNoteColors()[tmpNoteColor];
        p.setColor(c);
        p.setAlpha(150);

        FontMetrics fm = interfaceForNote.getPaint().getFontMetrics();
        //获取文字高度矫正
        float yOffset = (fm.bottom - fm.top - interfaceForNote.getTextsize())/2;
        //加强行间距
        float lineHeight = interfaceForNote.getTextsize() + interfaceForNote.getVSpacing()/2;
        int paddingRight = TextDraw.PADDING_RIGHT;

        float textSize = interfaceForNote.getTextsize();

        float maxLineEndX = interfaceForNote.getScreenWidth() + PageTurnHelper.getBookBoxRect().left - paddingRight;// 当前所有行的屏幕最大值

        // Carried across rows: each row's end test below compares against the previous row's
        // value.
        float annotationEndX = maxLineEndX;
        BitmapParaInfo curParaBitmapInfo;
        for (float y = startY; y <= endY; y += curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap ? curParaBitmapInfo.paraHeight : interfaceForNote.getLineHeight()) {

            // Fallback left edge for rows without a positive line head. It uses startX, which
            // becomes the left padding after the first row.
            float lineMinX = startX + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();

            float lineEndX = getLineEnd(y + getPaddingTop());
            boolean isParaLastLine = isParaLastLine(y + getPaddingTop());
            curParaBitmapInfo = interfaceForNote.getParaBitmapInfo(y+getPaddingTop());

            float annotationStartX = 0;
            if (y > startY) {
                annotationStartX = getLineHead(y + getPaddingTop());
            }
            // 上一行的结束位置参与判断
            if(lineEndX > 0 && annotationEndX > lineEndX){
            	// annotationEndX still holds the previous row's end at this test. When that
            	// exceeds this row's line end, the row ends one character past its line end;
            	// otherwise it runs to the right edge.
            	annotationEndX = lineEndX + textSize + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
            }else{
            	annotationEndX = maxLineEndX;
            }

            float toY = y;
            if (isParaLastLine) {
                toY += setting.getParagraphDistance();
            }

            float top = (y + getPaddingTop());
            if(toY + interfaceForNote.getLineHeight() > endY){//最后一行，单独设置
                annotationEndX = endX;
            }
            // Cap at the right edge, snap ends one spacing short onto it, and never let the end
            // fall left of the start, so no rectangle is inverted.
            if(annotationEndX >= maxLineEndX){
                annotationEndX = maxLineEndX;
            }
            if (annotationEndX + interfaceForNote.getHSpacing() == maxLineEndX) {
                annotationEndX = maxLineEndX;
            }
            if(annotationStartX > annotationEndX){
                annotationEndX = annotationStartX;
            }

            // The rectangle height is the image paragraph height or the fill height, shifted down
            // by yOffset.
            if (annotationStartX > 0) {
                canvas.drawRect(annotationStartX, top + yOffset, annotationEndX, top + (curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap ? curParaBitmapInfo.paraHeight : lineHeight) + yOffset, p);
            } else {
                canvas.drawRect(lineMinX, top + yOffset, annotationEndX, top + (curParaBitmapInfo != null && curParaBitmapInfo.hasBitmap ? curParaBitmapInfo.paraHeight : lineHeight) + yOffset, p);
            }
            startX = TextDraw.PADDING_LEFT;
            if(startX > interfaceForNote.getHSpacing()){
                startX -= interfaceForNote.getHSpacing();
            }
            if(isParaLastLine){
                y += setting.getParagraphDistance();
            }
        }
    }

    /**
     * Snaps a touch X to the left edge of the character under it. In mode 0 the Y is mapped to a
     * page bitmap, a paragraph and a line. In mode 1 it reads the bitmap at slot 2. With no page
     * bitmaps, or an unresolved page in mode 0, the raw X is returned.
     */
    protected float getNoteStartX(float downX, float downY){

        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return downX;
        }

        if(setting.getPageturningMode() == 0){
            // The snapped line top is subtracted from or added to the draw start, depending on its
            // sign, to get a Y in the page stack.
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - getNoteStartY(downY);
            }else{
                pageY = pageY + getNoteStartY(downY);
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                // An empty page falls back to the previous one, except at index 0.
                if(tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0){
                    tmpBmp = bmps.get(pageInfo.pageIndex - 1);
                }
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),interfaceForNote.getLineHeight());
                // Clamp the paragraph index into the page's data, so a Y past the last paragraph
                // maps to the last one.
                int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
                paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
                int lineHeadIndex = tmpBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
                return tmpBmp.getCharX(paraIndex,lineHeadIndex,downX);
            }
            return downX;
        }else{
            // Mode 1 has no top padding, and its Y is relative to the bitmap at slot 2.
            downY = downY - getPaddingTop();
            PageBitmap tmpBmp = bmps.peek(2);
            PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(downY, setting.getParagraphDistance(),interfaceForNote.getLineHeight());
            int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
            paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
            int lineHeadIndex = tmpBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
            return tmpBmp.getCharX(paraIndex,lineHeadIndex,downX);
        }
    }

    /**
     * Draws the two selection handles: the start circle just above the start line with its line
     * bitmap below it, and the end line bitmap from the end line's top with the end circle below
     * it. Drawing happens only while noting, with a temp note whose end is not before its begin,
     * and after all four handle bitmaps exist.
     */
    public void drawNoting(Canvas canvas) {
    	//获取当前笔记
        if(isNoting && ApplicationInit.getTempBookNoteBean()!=null && ApplicationInit.getTempBookNoteBean().getNoteEndLocation()>=ApplicationInit.getTempBookNoteBean().getNoteBeginLocation()){
        	if(TXTParagraph.getsCircleBitmap() != null && TXTParagraph.geteCircleBitmap() != null && TXTParagraph.getsLineBitmap() != null && TXTParagraph.geteLineBitmap() != null){
        		if(setting.getPageturningMode() == 0){
            		float cursorX = getNoteStartX(mNoteStartX, mNoteStartY);
            		// Circles are centred on the cursor X by subtracting half their width.
            		float x = cursorX - (TXTParagraph.getsCircleBitmap().getWidth() >> 1);
                    int y = (int) getNoteStartY(mNoteStartY) + getPaddingTop() - TXTParagraph.getsCircleBitmap().getHeight();
                    canvas.drawBitmap(TXTParagraph.getsCircleBitmap(), x, y, interfaceForNote.getPaint());
                    canvas.drawBitmap(TXTParagraph.getsLineBitmap(), cursorX, y //
                                + TXTParagraph.getsCircleBitmap().getHeight(), interfaceForNote.getPaint());
                    float cursorEndX = getNoteEndX(mNoteEndX, mNoteEndY);
                    float startY = getNoteStartY(mNoteEndY) + getPaddingTop();
                    
                    // The end X is capped at the right text edge, and an end exactly one spacing
                    // short of it snaps onto it, as the highlight does.
                    if(cursorEndX > interfaceForNote.getScreenWidth() - TextDraw.PADDING_RIGHT){
                    	cursorEndX = interfaceForNote.getScreenWidth() - TextDraw.PADDING_RIGHT;
                    }
                    if(cursorEndX + interfaceForNote.getHSpacing()== interfaceForNote.getScreenWidth() - TextDraw.PADDING_RIGHT){
                    	cursorEndX = interfaceForNote.getScreenWidth() - TextDraw.PADDING_RIGHT;
                    }
                    
                    canvas.drawBitmap(TXTParagraph.geteCircleBitmap(), cursorEndX - (TXTParagraph.geteCircleBitmap().getWidth() >> 1), TXTParagraph.geteLineBitmap().getHeight() + startY, interfaceForNote.getPaint());
                    canvas.drawBitmap(TXTParagraph.geteLineBitmap(), cursorEndX, startY, interfaceForNote.getPaint());
            	}
        		else{
        			// Mode 1 shifts both handle X values by the book box left minus one spacing,
        			// and caps at the right edge plus the same box offset.
        			float cursorX = getNoteStartX(mNoteStartX, mNoteStartY);
        			if (setting.getPageturningMode() == 1) {
                        cursorX = cursorX + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
                    }
            		float x = cursorX - (TXTParagraph.getsCircleBitmap().getWidth() >> 1);
                    int y = (int) getNoteStartY(mNoteStartY) + getPaddingTop() - TXTParagraph.getsCircleBitmap().getHeight();
                    canvas.drawBitmap(TXTParagraph.getsCircleBitmap(), x, y, interfaceForNote.getPaint());
                    canvas.drawBitmap(TXTParagraph.getsLineBitmap(), cursorX, y //
                                + TXTParagraph.getsCircleBitmap().getHeight(), interfaceForNote.getPaint());
                    float cursorEndX = getNoteEndX(mNoteEndX, mNoteEndY);
                    if (setting.getPageturningMode() == 1) {
                        cursorEndX = cursorEndX + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
                    }
                    float startY = getNoteStartY(mNoteEndY) + getPaddingTop();
                    float right;
                    if (setting.getPageturningMode() == 1) {
                        right = interfaceForNote.getScreenWidth() + PageTurnHelper.getBookBoxRect().left - TextDraw.PADDING_RIGHT;
                    }
                    else{
                        right = interfaceForNote.getScreenWidth() - TextDraw.PADDING_RIGHT;
                    }
                    if(cursorEndX > right){
                    	cursorEndX = right;
                    }
                    if(cursorEndX + interfaceForNote.getHSpacing()== right){
                    	cursorEndX = right;
                    }
                    
                    canvas.drawBitmap(TXTParagraph.geteCircleBitmap(), cursorEndX - (TXTParagraph.geteCircleBitmap().getWidth() >> 1), TXTParagraph.geteLineBitmap().getHeight() + startY, interfaceForNote.getPaint());
                    canvas.drawBitmap(TXTParagraph.geteLineBitmap(), cursorEndX, startY, interfaceForNote.getPaint());
            	}
        	}
        }
    }

    /**
     * Like getNoteStartX but returns the X at the end of the character under the touch, using the
     * text size as the character width. It is used for the end handle and for collapse checks.
     */
    private float getNoteEndX(float downX, float downY){
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return downX;
        }

        if(setting.getPageturningMode() == 0){
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - getNoteStartY(downY);
            }else{
                pageY = pageY + getNoteStartY(downY);
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                if (tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0) {
                    tmpBmp = bmps.get(pageInfo.pageIndex-1);
                }
                //当前坐标，对应的行索引值
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),interfaceForNote.getLineHeight());
                int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
                paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
                //当前坐标，对应的该行首部字符索引值
                int lineHeadIndex = tmpBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
                //当前坐标，对应的最后字符首部X值
                return tmpBmp.getCharEndX(paraIndex,lineHeadIndex,downX,interfaceForNote.getTextsize());
            }
            return downX;
        }else{
            downY = downY - getPaddingTop();
            PageBitmap tmpBmp = bmps.peek(2);
            //当前坐标，对应的行索引值
            PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(downY, setting.getParagraphDistance(),interfaceForNote.getLineHeight());
            int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
            paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
            //当前坐标，对应的该行首部字符索引值
            int lineHeadIndex = tmpBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
            //当前坐标，对应的最后字符首部X值
            return tmpBmp.getCharEndX(paraInfo.paraIndex,lineHeadIndex,downX,interfaceForNote.getTextsize());
        }

    }

    /**
     * Hit test for the start handle. The box spans the circle and line bitmaps, starting one
     * circle height above the line, and is enlarged by 25dp to the left, top and bottom and past
     * the circle width on the right. Example: cursor X 200, circle 20 px and 25dp = 50 px give X
     * from 150 to 270.
     */
    private boolean isSelectionStartCursor(float x, float y) {
        if (TXTParagraph.getsCircleBitmap() != null) {
        	if(interfaceForNote.isRotate()){
        		float xtmp = getNoteStartX(mNoteStartX, mNoteStartY);
        		if(setting.getPageturningMode() == 1){
        			xtmp = xtmp + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
        		}
                 float left = xtmp - Utils.dipDimensionFloat(25);// 扩大偏移值
                 float tright = TXTParagraph.getsCircleBitmap().getWidth() + left + Utils.dipDimensionFloat(25);
                 float top = getNoteStartY(mNoteStartY) + getPaddingTop()
                             - (TXTParagraph.getsCircleBitmap().getHeight());

                 float tbottom = TXTParagraph.getsCircleBitmap().getHeight()
                             + top + TXTParagraph.getsLineBitmap().getHeight()
                             + Utils.dipDimensionFloat(25);// 扩大偏移值

                 float ttop = top - Utils.dipDimensionFloat(25);
                 RectF rectF = new RectF(left, ttop, tright, tbottom);

                 if (rectF.contains(x, y)) {
                     return true;
                 }
        	}else{
        		float xtmp = getNoteStartX(mNoteStartX, mNoteStartY);
        		if(setting.getPageturningMode() == 1){
        			xtmp = xtmp + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
        		}
                 float tright = TXTParagraph.getsCircleBitmap().getWidth() + xtmp + Utils.dipDimensionFloat(25);
                 float left = xtmp - Utils.dipDimensionFloat(25);// 扩大偏移值
                 float top = getNoteStartY(mNoteStartY) + getPaddingTop()
                             - (TXTParagraph.getsCircleBitmap().getHeight());

                 float tbottom = TXTParagraph.getsCircleBitmap().getHeight()
                             + top + TXTParagraph.getsLineBitmap().getHeight()
                             + Utils.dipDimensionFloat(25);// 扩大偏移值

                 float ttop = top - Utils.dipDimensionFloat(25);
                 RectF rectF = new RectF(left, ttop, tright, tbottom);

                 if (rectF.contains(x, y)) {
                     return true;
                 }
        	}
        }
        return false;
    }

    /**
     * Hit test for the end handle. The box starts at the end line's top and reaches down past the
     * line and circle bitmaps, enlarged by 25dp. The rotated branch sizes its right edge from the
     * end circle's height.
     */
    private boolean isSelectionEndCursor(float x, float y) {
        if (TXTParagraph.geteCircleBitmap() != null) {
        	if(interfaceForNote.isRotate()){
        		float xtmp = getNoteEndX(mNoteEndX, mNoteEndY);
        		if(setting.getPageturningMode() == 1){
        			xtmp = xtmp + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
        		}
                 float tright = TXTParagraph.geteCircleBitmap().getHeight() + xtmp + Utils.dipDimensionFloat(25);
                 float left = xtmp - Utils.dipDimensionFloat(25);// 扩大偏移值
                 
                 float top = getNoteStartY(mNoteEndY)
                             + getPaddingTop();

                 float tbottom = TXTParagraph.getsCircleBitmap().getHeight()
                             + top + TXTParagraph.getsLineBitmap().getHeight()
                             + Utils.dipDimensionFloat(25);// 扩大偏移值

                 float ttop = top - Utils.dipDimensionFloat(25);
                 RectF rectF = new RectF(left, ttop, tright, tbottom);

                 if (rectF.contains(x, y)) {
                     return true;
                 }
        	}
        	else{
        		float xtmp = getNoteEndX(mNoteEndX, mNoteEndY);
        		if(setting.getPageturningMode() == 1){
        			xtmp = xtmp + PageTurnHelper.getBookBoxRect().left - interfaceForNote.getHSpacing();
        		}
                 float tright = TXTParagraph.getsCircleBitmap().getWidth() + xtmp + Utils.dipDimensionFloat(25);
                 float left = xtmp - Utils.dipDimensionFloat(25);// 扩大偏移值
                 float top = getNoteStartY(mNoteEndY)
                             + getPaddingTop();

                 float tbottom = TXTParagraph.geteLineBitmap().getHeight()
                             + top + TXTParagraph.getsCircleBitmap().getHeight()
                             + Utils.dipDimensionFloat(25);// 扩大偏移值

                 float ttop = top - Utils.dipDimensionFloat(25);
                 RectF rectF = new RectF(left, ttop, tright, tbottom);
                 if (rectF.contains(x, y)) {
                     return true;
                 }
        	}
        }
        return false;
    }

    /**
     * Returns the drawn top Y of the text line at a raw Y, relative to the text area without top
     * padding. It returns 0 for image paragraphs, for no paragraph info, and in mode 0 for an
     * unresolved or empty page. If that line would run past the page bottom, the Y is stepped up
     * one pixel at a time until a line fits.
     */
    public float getNoteStartY(float noteY){
    	BitmapParaInfo curParaBitmapInfo = null;
    	if(setting.getPageturningMode() == 0){
    		curParaBitmapInfo = interfaceForNote.getParaBitmapInfo(interfaceForNote.getDrawYStart() - noteY);
    	}
    	else{
    		curParaBitmapInfo = interfaceForNote.getParaBitmapInfo(noteY);
    	}
        // Image paragraphs and points with no paragraph all map to 0.
        if(curParaBitmapInfo == null || curParaBitmapInfo.hasBitmap){
            return 0;
        }
        // Y below the page height is pulled to half a line above the page bottom.
        noteY = noteY - getPaddingTop();
        if(noteY > interfaceForNote.getPageHeight()){
            noteY = interfaceForNote.getPageHeight() - interfaceForNote.getLineHeight() / 2.0f;
        }
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        int pageHeight = interfaceForNote.getPageHeight();
        int paint_textsize = interfaceForNote.getTextsize();
        int vspacing = interfaceForNote.getVSpacing();
        if(setting.getPageturningMode() == 0){
            // Look up the page for the Y and return 0 if its index is outside the array or its
            // slot or data is empty.
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(interfaceForNote.getDrawYStart() -  noteY, false);
            if(pageInfo.pageIndex < 0 || pageInfo.pageIndex >= bmps.size() || bmps.get(pageInfo.pageIndex) == null){
                return 0;
            }
            if(bmps.get(pageInfo.pageIndex).getData().size() == 0){
                return 0;
            }
            //第pageIndex页中， 第yOffset位置对应的行索引值
            PageBitmap.ParaInfo paraInfo = bmps.get(pageInfo.pageIndex).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
            //计算到第pageIndex页截止，页面累积总偏移值
            float startDrawY = interfaceForNote.getDrawYStart() + interfaceForNote.getPageBitmapsOffset(pageInfo.pageIndex);
            // Draw start plus the page's offset plus the line's Y within the page gives the line
            // top on screen.
            float startY = startDrawY + paraInfo.drawY;
            // Steps the Y up by one pixel and looks up again while the line would cross the page
            // bottom; if the Y goes below zero the result is 0.
            while((startY + paint_textsize) > pageHeight){
                if((noteY = noteY - 1) < 0){
                    startY = 0;
                }else{
                    startY = getNoteStartY(noteY);
                }
            }
            return startY;
        }else{
            // In mode 1 the Y is limited to one line height above the bitmap's end Y when the
            // bitmap is taller than the page, then the line is found with a line height of
            // textsize + vspacing.
            PageBitmap bmp = bmps.peek(2);
            float startDrawY = bmp.getEndY();
            if(startDrawY > pageHeight && noteY > bmp.getEndY() - paint_textsize + vspacing){
                noteY = bmp.getEndY() - paint_textsize + vspacing;
            }
            PageBitmap.ParaInfo paraInfo = bmp.findParaInfo(noteY, setting.getParagraphDistance(), paint_textsize + vspacing);
            float startY = paraInfo.drawY;
            // Steps up pixel by pixel while the line crosses the page bottom, adding the bitmap's
            // start Y when it exceeds one text size.
            while((startY + paint_textsize) > pageHeight){
                noteY = noteY - 1;
                paraInfo = bmp.findParaInfo(noteY, setting.getParagraphDistance(), paint_textsize + vspacing);
                if(bmp.getStartY() > paint_textsize){
                    startY = bmp.getStartY() + paraInfo.drawY;
                }else{
                    startY = paraInfo.drawY;
                }
            }
            return startY;
        }
    }

    /**
     * Returns the file offset just after the character under (upX, upY); with next it is one
     * character further. Only the up coordinates are used. In mode 0 it returns -1 with no page
     * bitmaps, and mode 1 goes through getNoteEndLocation_LR with the padding removed.
     */
    public long getNoteEndLocation(float downX, float upX, float downY, float upY, boolean next) {
        if(setting.getPageturningMode() == 1){
            return getNoteEndLocation_LR(downX, upX, downY - getPaddingTop(), upY - getPaddingTop(), next);
        }else{
            CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
            if (bmps == null || bmps.size() == 0) {
                return -1;
            }
            upY = upY - getPaddingTop();

            // Y below the page is pulled to half a line above its bottom, like getNoteStartY.
            if (upY > interfaceForNote.getPageHeight()) {
                upY = interfaceForNote.getPageHeight() - interfaceForNote.getLineHeight() / 2.0f;
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(interfaceForNote.getDrawYStart() - upY, true);
            int pageIndex = pageInfo.pageIndex;
            // An empty page uses the previous page index.
            if(bmps.get(pageIndex).getData().size() == 0){
                pageIndex --;
            }
            //主要计算upY对应的行偏移值，和该行的第几个字
            PageBitmap.ParaInfo paraInfo = bmps.get(pageIndex).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
            int paraIndex = paraInfo.paraIndex;
            //确定该行首部字符所在 字符串数组中索引值
            int lineHeadIndex = bmps.get(pageIndex).getData().get(paraInfo.paraIndex).getlineHead(paraInfo.lineIndex);
            //获取当前行中，落在当前X值处的字符索引值
            int index = bmps.get(pageIndex).getIndex(paraIndex, lineHeadIndex,upX) + 1;
            // index is the character under the X plus one; next moves it one more.
            if(next){
                index++;
            }
            long location = bmps.get(pageIndex).getLocation(paraIndex, index, true);
            // A result below -1 is compared by its absolute value with the file end. Example:
            // -1000 against a file end of 1003 differs by 3 and becomes 1003; a larger gap returns
            // the negative value.
            if(location < -1){
                long fileEnd = 0;
                try {
                    fileEnd = interfaceForNote.getFileEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(fileEnd > 0 && Math.abs(Math.abs(location) - fileEnd) <= 4){
                    location = fileEnd;
                }
            }
            return location;
        }
    }
    
    /**
     * Mode 1 version of the end lookup on the bitmap at slot 2. It returns -1 with no bitmaps, no
     * bitmap in that slot, or a Y past the bitmap's end.
     */
    public long getNoteEndLocation_LR(float downX, float upX, float downY, float upY, boolean next) {
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return -1;
        }
        PageBitmap activePageBmp = bmps.peek(2);
        if (activePageBmp != null) {
            if(upY > activePageBmp.getEndY()){
                return -1;
            }
            PageBitmap.ParaInfo paraInfo = activePageBmp.findParaInfo(upY, setting.getParagraphDistance(), interfaceForNote.getTextsize() + interfaceForNote.getVSpacing());
            int startY = (int) paraInfo.drawY;
            // While the found line would cross the page bottom, steps the Y up one pixel and
            // searches again.
            while(startY + interfaceForNote.getTextsize() > interfaceForNote.getPageHeight()){//行首部超过边缘范围
                PageBitmap tmpBmp = bmps.peek(2);
                //获取上一行的索引值
                paraInfo = tmpBmp.findParaInfo(upY = upY - 1, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
                startY = (int) paraInfo.drawY;
            }
            //主要计算upY对应的行偏移值，和该行的第几个字
            int paraIndex = paraInfo.paraIndex;
            // Clamp the paragraph index into the bitmap's data before reading the line head.
            if(paraIndex < 0){
                paraIndex = 0;
            }
            if(paraIndex >= activePageBmp.getData().size()){
                paraIndex = activePageBmp.getData().size() - 1;
            }
            //确定该行首部字符所在 字符串数组中索引值
            int lineHeadIndex = activePageBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
            //获取当前行中，落在当前X值处的字符索引值
            int index = activePageBmp.getIndex(paraIndex, lineHeadIndex,upX) + 1;
            if(next){
                index++;
            }
            long location = activePageBmp.getLocation(paraIndex, index, true);
            if(location < -1){
                long fileEnd = 0;
                try {
                    fileEnd = interfaceForNote.getFileEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(fileEnd > 0 && Math.abs(Math.abs(location) - fileEnd) <= 4){
                    location = fileEnd;
                }
            }
            return location;
        }
        return -1;
    }

    // 当前位置与已记笔记块是否冲突
    private boolean isConflictNoteBlock(float curnoteMoveX2, float curnoteMoveY2){
    	// True when moving a handle to this point would make the selection reach into a saved
    	// note. It checks four cases: a note end lies between the point and the selection's begin,
    	// a whole note lies between the selection's end and the point, or the span from the point
    	// to either end covers a note. Without a temp note it returns false.
    	BookNoteBean  tempBookNoteBean = ApplicationInit.getTempBookNoteBean();
    	if (tempBookNoteBean == null) {
    		return false;
    	}
    	
    	long cursorLocation = getNoteBeginLocation(curnoteMoveX2, curnoteMoveX2, curnoteMoveY2, curnoteMoveY2);
    	
    	long mTempNoteBeginLocation = tempBookNoteBean.getNoteBeginLocation();
    	long mTempNoteEndLocation = tempBookNoteBean.getNoteEndLocation();
    	
    	if (ApplicationInit.getBookNotes()!= null && ApplicationInit.getBookNotes().size()>0) {
    		
	    	for (BookNoteBean bookNoteBean : ApplicationInit.getBookNotes()) {
	    		// Example: saved note 50–80 and temp selection 100–150. A point at offset 60 is
	    		// below 80 while the begin 100 is above 80, so it conflicts.
	    		if ((cursorLocation < bookNoteBean.getNoteEndLocation() && mTempNoteBeginLocation > bookNoteBean.getNoteEndLocation()) //
	    				|| (cursorLocation > bookNoteBean.getNoteEndLocation() && mTempNoteEndLocation < bookNoteBean.getNoteBeginLocation()) //
	    				|| (cursorLocation <= bookNoteBean.getNoteBeginLocation() &&  mTempNoteEndLocation >= bookNoteBean.getNoteEndLocation()) //
	    				|| (mTempNoteBeginLocation <= bookNoteBean.getNoteBeginLocation() && cursorLocation >= bookNoteBean.getNoteEndLocation()) //
	    				) {
                        return true;
                    }
				}
	    	}
    	return false;
    }
    
    
    /**
     * Point conflict for one handle. A start (-1) conflicts when inside [begin, end) of any saved
     * note, any other value when inside (begin, end]. Touching a note's edge from outside is
     * allowed.
     */
    private boolean isConflictLocation(long curLocation, int curNoteLoc){
        if(curNoteLoc == -1){
            if (ApplicationInit.getBookNotes()!= null && ApplicationInit.getBookNotes().size()>0) {
                for (BookNoteBean bookNoteBean : ApplicationInit.getBookNotes()) {
                    if(curLocation < bookNoteBean.getNoteEndLocation() && curLocation >= bookNoteBean.getNoteBeginLocation()){
                        return true;
                    }
                }
            }
        }else{
            if (ApplicationInit.getBookNotes()!= null && ApplicationInit.getBookNotes().size()>0) {
                for (BookNoteBean bookNoteBean : ApplicationInit.getBookNotes()) {
                    if(curLocation > bookNoteBean.getNoteBeginLocation() && curLocation <= bookNoteBean.getNoteEndLocation()){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Range conflict: true when the range fully covers a non-empty saved note, its begin lies in
     * [begin, end) of one, or its end lies in (begin, end]. Example: range 90–110 against note
     * 100–120 conflicts through its end.
     */
    private boolean isConflictNoteBlock(long noteBeginLocation, long noteEndLocation){
        if (ApplicationInit.getBookNotes()!= null && ApplicationInit.getBookNotes().size()>0) {
            for (BookNoteBean bookNoteBean : ApplicationInit.getBookNotes()) {
                if((bookNoteBean.getNoteBeginLocation() != bookNoteBean.getNoteEndLocation()
                        && noteBeginLocation <= bookNoteBean.getNoteBeginLocation() && noteEndLocation >= bookNoteBean.getNoteEndLocation()) ||
                        (noteBeginLocation >= bookNoteBean.getNoteBeginLocation() && noteBeginLocation < bookNoteBean.getNoteEndLocation()) ||
                        (noteEndLocation > bookNoteBean.getNoteBeginLocation() && noteEndLocation <= bookNoteBean.getNoteEndLocation())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the temp note for the whole app, so drawing and hit tests see no selection.
     */
    public void clearTempNote() {
        ApplicationInit.setTempBookNoteBean(null);
    }

    /**
     * Turning noting off also cancels any pending show, hides the magnifier, cancels the
     * long-press timer and clears the temp note. Turning it on only sets the flag.
     */
    public void setNoting(boolean isNoting) {
        this.isNoting = isNoting;
        if (!isNoting) {
            interfaceForNote.removeCallbacks(showZoom);
            if(zoom != null && zoom.isShowing()){
                zoomVisible = false;
                zoom.dismiss();
            }

            if(mNoteTimer != null){
                mNoteTimer.cancel();
                mNoteTimer = null;
            }
            clearTempNote();
        }
    }

    public final boolean isNoting() {
        return isNoting;
    }
    
    /**
     * Hides the magnifier and cancels the timer. It clears the temp note only when one exists, and
     * asks the host to redraw the page when closing from a dialog.
     */
    public void cancelNote(boolean isDialog) {
        
        if(zoom != null && zoom.isShowing()){
            interfaceForNote.removeCallbacks(showZoom);
            zoomVisible = false;
            zoom.dismiss();
        }
        
        if(mNoteTimer != null){
            mNoteTimer.cancel();
            mNoteTimer = null;
        }
        
        if (ApplicationInit.getTempBookNoteBean() != null) {
             setNoting(false);

            clearTempNote();
            if(isDialog){
                interfaceForNote.redrawCurPage();
            }
            interfaceForNote.invalidate();
        }
    }

    /**
     * Mode 1 coordinates have no top padding; mode 0 uses TextDraw's top padding.
     */
    private final int getPaddingTop(){
        if(setting.getPageturningMode()== 1){
            return 0;
        }
        return TextDraw.PADDING_TOP;
    }


    /**
     * Returns the file offset of the character under (downX, downY); only the down coordinates are
     * used. Mode 1 goes through getNoteBeginLocation_LR.
     */
    public long getNoteBeginLocation(float downX, float upX, float downY, float upY) {
        if(setting.getPageturningMode() == 1){
            return getNoteBeginLocation_LR(downX, upX, downY - getPaddingTop(), upY - getPaddingTop());
        }else{
            CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
            // With no page bitmaps mode 0 returns 0, not -1. startNote's -1 check therefore does
            // not stop a long press in that case.
            if (bmps == null || bmps.size() == 0) {
                return 0;
            }

            // Convert the touch Y into a page-stack Y, with the padding removed and the sign
            // following the draw start.
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - downY + getPaddingTop();
            }else{
                pageY = pageY + downY - getPaddingTop();
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                if(tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0){
                    tmpBmp = bmps.get(pageInfo.pageIndex - 1);
                }
                //当前坐标，对应的行索引值
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
                //当前坐标，对应的该行首部字符索引值
                int lineHeadIndex = tmpBmp.getData().get(paraInfo.paraIndex).getlineHead(paraInfo.lineIndex);
                int index = tmpBmp.getIndex(paraInfo.paraIndex, lineHeadIndex,downX);
                long location = tmpBmp.getLocation(paraInfo.paraIndex, index, false);
                // A result below -1 is turned into its absolute value.
                if(location < -1){
                    location = Math.abs(location);
                }
                return location;
            }
            return -1;
        }
    }
    
    /**
     * Mode 1 begin lookup on the bitmap at slot 2. It returns -1 for a missing bitmap or a Y
     * outside the bitmap's start and end.
     */
    public long getNoteBeginLocation_LR(float downX, float upX, float downY, float upY) {
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return -1;
        }
        PageBitmap activePageBmp = bmps.peek(2);
        if (activePageBmp != null) {
            if(downY < activePageBmp.getStartY()){
                return -1;
            }
            if(upY > activePageBmp.getEndY()){
                return -1;
            }
            PageBitmap.ParaInfo paraInfo = activePageBmp.findParaInfo(downY, setting.getParagraphDistance(), interfaceForNote.getTextsize() + interfaceForNote.getVSpacing());
            int paraIndex = paraInfo.paraIndex;
            if(paraIndex < 0){
                paraIndex = 0;
            }
            if(paraIndex >= activePageBmp.getData().size()){
                paraIndex = activePageBmp.getData().size() - 1;
            }
            int lineHeadIndex = activePageBmp.getData().get(paraIndex).getlineHead(paraInfo.lineIndex);
            int index = activePageBmp.getIndex(paraIndex, lineHeadIndex,downX);
            long location = activePageBmp.getLocation(paraIndex, index, false);
            if(location < -1){
                location = Math.abs(location);
            }
            return location;
        }
        return -1;
    }

    // 根据当前y轴判断此行是否是段落的最后一行
    private boolean isParaLastLine(float y){
        // Tells whether the line at a Y is the last line of its paragraph, which adds the
        // paragraph gap in the highlight loops. It returns false with no page bitmaps or an
        // unresolved page in mode 0.
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return false;
        }

        if(setting.getPageturningMode() == 0){
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - getNoteStartY(y);
            }else{
                pageY = pageY + getNoteStartY(y);
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                if(tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0){
                    tmpBmp = bmps.get(pageInfo.pageIndex - 1);
                }
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
                int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
                paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
                return tmpBmp.getData().get(paraIndex).isLineEnd(paraInfo.lineIndex);
            }
            return false;
        }else{
            y = y - getPaddingTop();
            PageBitmap tmpBmp = bmps.peek(2);
            PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(y, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
            int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
            paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
            return tmpBmp.getData().get(paraIndex).isLineEnd(paraInfo.lineIndex);
        }

    }

    /**
     * 获取行尾x坐标
     */
    private float getLineEnd(float y) {
        // Returns the end X of the line at a Y. It returns 0 with no bitmaps and -1 for an
        // unresolved page in mode 0. onDrawNotingUD treats neither as a line end and runs to the
        // right edge.
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return 0;
        }

        if(setting.getPageturningMode() == 0){
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - getNoteStartY(y);
            }else{
                pageY = pageY + getNoteStartY(y);
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                if(tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0){
                    tmpBmp = bmps.get(pageInfo.pageIndex - 1);
                }
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
                int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
                paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
                return tmpBmp.getData().get(paraIndex).getLastLineEndX(paraInfo.lineIndex);
            }
            return -1;
        }else{
            y = y - getPaddingTop();
            PageBitmap tmpBmp = bmps.peek(2);
            PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(y, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
            int paraIndex = paraInfo.paraIndex < 0 ? 0 : paraInfo.paraIndex;
            paraIndex = paraIndex >= tmpBmp.getData().size()? tmpBmp.getData().size()-1: paraIndex;
            return tmpBmp.getData().get(paraIndex).getLastLineEndX(paraInfo.lineIndex);
        }
    }

    /**
     * 获取行首x坐标
     */
    private float getLineHead(float y) {
        // Returns the head X of the line at a Y, or 0 and -1 in the same cases as getLineEnd. The
        // paragraph index is not clamped here.
        CircularArray<PageBitmap> bmps = interfaceForNote.getPageBitmaps();
        if(bmps == null){
            return 0;
        }

        if(setting.getPageturningMode() == 0){
            float pageY = interfaceForNote.getDrawYStart();
            if(pageY <= 0){
                pageY = pageY - getNoteStartY(y);
            }else{
                pageY = pageY + getNoteStartY(y);
            }
            PageInfo pageInfo = interfaceForNote.getPageBitmapsInfo(pageY, false);
            PageBitmap tmpBmp = bmps.get(pageInfo.pageIndex);
            if (pageInfo.pageIndex <= bmps.size() && tmpBmp != null) {
                if(tmpBmp.getData().size() == 0 && pageInfo.pageIndex != 0){
                    tmpBmp = bmps.get(pageInfo.pageIndex - 1);
                }
                PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
                return tmpBmp.getData().get(paraInfo.paraIndex).getlineHeadX(paraInfo.lineIndex);
            }
            return -1;
        }else{
            y = y - getPaddingTop();
            PageBitmap tmpBmp = bmps.peek(2);
            PageBitmap.ParaInfo paraInfo = tmpBmp.findParaInfo(y, setting.getParagraphDistance(), interfaceForNote.getLineHeight());
            return tmpBmp.getData().get(paraInfo.paraIndex).getlineHeadX(paraInfo.lineIndex);
        }
    }

    /**
     * Both magnifier drawables load on first use and are kept until recycle() detaches them.
     */
    private BitmapDrawable getDrawableMagnifierDown(){
        if(mDrawableMagnifierDown == null){
            mDrawableMagnifierDown = (BitmapDrawable) interfaceForNote.getContext().getResources().getDrawable(R.drawable.changdu_magnifier_down);
        }
        return mDrawableMagnifierDown;
    }

    private BitmapDrawable getDrawableMagnifierUp(){
        if(mDrawableMagnifierUp == null){
            mDrawableMagnifierUp = (BitmapDrawable) interfaceForNote.getContext().getResources().getDrawable(R.drawable.changdu_magnifier_up);
        }
        return mDrawableMagnifierUp;
    }
    
    /**
     * Uses reflection to clear the parent view's AttachInfo flag that requests 32-bit drawing
     * caches, before the cache is rebuilt once more. Any reflection failure is only printed, and
     * the retry still runs.
     */
    private void updateUse32BitCache() {
        try {
            Class c = Class.forName("android.view.View");
            View view = (View) interfaceForNote.getCurrentView().getParent();
            Field attachInfo = c
                    .getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object vic = attachInfo.get(view);

            Field f32BitDrawing = Class.forName("android.view.View$AttachInfo").getDeclaredField("mUse32BitDrawingCache");
            f32BitDrawing.setAccessible(true);
            f32BitDrawing.setBoolean(vic, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
