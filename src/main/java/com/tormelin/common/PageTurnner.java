/*
 * Animates page turning for a reader view: callers report touch-down, move and up coordinates, the
 * class stores them as three points, decides from them whether the gesture goes to the previous or
 * next page and whether the release commits it, and paints the current and underlying page bitmaps
 * onto a Canvas frame by frame. Curl turns compute a fold from two Bezier curves in calculate and
 * draw through onTurn, slide turns use calculateSlide and onTurnSlide, and rolling uses
 * onTurnRolling, all sharing the same point and flag fields. A gesture is expected to run a
 * touch-down setter, then setMotionEvent and a move setter per step, then a touch-up setter before
 * getDragTag. The fold corner and direction are latched on the first move and kept until the next
 * touch-down. Geometry helpers, shadow drawables and settings come from PageTurnHelper and
 * SettingContent, and the constructor throws unless it runs on the main thread.
 */
package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

/**
 * Every field below is per-instance mutable gesture state except the delay durations, which are
 * static and shared; one instance tracks one gesture at a time, and each drawing method reads
 * whatever the last touch and calculate calls left behind.
 */
public class PageTurnner {

    public static final int TURN_NONE = 0;
    public static final int TURN_PREVIOUS = 1;
    public static final int TURN_NEXT = 2;
    /**
     * The two NO_ outcomes mean the drag in that direction is not carried through on release;
     * getDragTag produces them, and both delay getters give them DELAY_MILLIS_NONE.
     */
    public static final int TURN_NO_PREVIOUS = 65;
    public static final int TURN_NO_NEXT = 66;

    /**
     * Starts at 320x480, but the constructor calls setShape straight away, which overwrites width,
     * height, isLandscape and the diagonal.
     */
    private Shape mShape = new Shape(320, 480);

    /**
     * Page corner being folded, chosen by the PageTurnHelper corner calculations on touch-down and
     * first move; calculate uses it as the fixed end of the fold, and isDragPrevious treats x == 0
     * as the left edge.
     */
    private PointF mCorner = new PointF();

    /**
     * Midpoint between mTouchMove and mCorner; the fold line is the perpendicular bisector through
     * it.
     */
    private PointF mMiddle = new PointF();

    private PointF mTouchDown = new PointF(0.0f, 0.0f);
    /**
     * The move point starts at 0.01 rather than 0, the same value resetPoints restores.
     */
    private PointF mTouchMove = new PointF(0.01f, 0.01f);
    private PointF mTouchUp = new PointF(0.0f, 0.0f);

    private boolean isPagging;
    /**
     * Result of coordinateTouchMove on each non-slide touch call; when true, calculate and the
     * drawing methods use a straight vertical fold built from the six edge points instead of the
     * two Bezier curves.
     */
    private boolean isHorizonTurning;

    /**
     * The horizontal curve runs along the edge at the corner's y and the vertical curve along the
     * edge at the corner's x; calculate fills start, control, end and vertex of each.
     */
    private PageTurnHelper.Bezier mBezierHorizontal = new PageTurnHelper.Bezier();
    private PageTurnHelper.Bezier mBezierVertical = new PageTurnHelper.Bezier();

    /**
     * Page diagonal from setShape, passed to PageTurnHelper to size the underside, back and front
     * shadow rectangles.
     */
    private float mDiagonal;

    private Paint mPaint;

    /**
     * Touch-to-corner distance after any clamping in calculate; 0.17 of it gives the front shadow
     * width, e.g. 500 px gives 85 px.
     */
    private float mTouch2Corner;
    /**
     * Whether the corner is top-right or bottom-left; it picks which mirrored shadow gradients are
     * used. Straight folds override it from the turn direction.
     */
    private boolean mIsRtLb;
    /**
     * Angle from the two control offsets; the underside shadow and the back shadow rotate by it
     * around the horizontal curve start.
     */
    private float mDegrees;

    /**
     * Last action recorded by the touch setters or setMotionEvent; it gates corner and direction
     * recalculation and picks the slop in getMoveSlop.
     */
    private int motionEvent;
    /**
     * Set once the corner has been computed on the first move, so later moves in the same gesture
     * keep that corner; cleared by every touch-down and touch-up setter.
     */
    private boolean isMotionMoveSetting;
    /**
     * Same one-shot latch for the turn direction in getTurnMoveDirection, cleared by the same
     * setters.
     */
    private boolean isDirectionSetting;
    /**
     * Last turn direction; reset to TURN_NONE on touch-down but kept across touch-up so getDragTag
     * can read it.
     */
    private int direction = TURN_NONE;

    /**
     * Edge points for straight folds and slide turns: corner points on the right edge, the fold
     * line and the touch line, each given at y 0 and at the page height.
     */
    private PointF mCornerTop = new PointF(0.0f, 0.0f);
    private PointF mCornerBottom = new PointF(0.0f, 0.0f);
    private PointF mFoldTop = new PointF(0.0f, 0.0f);
    private PointF mFoldBottom = new PointF(0.0f, 0.0f);
    private PointF mTouchTop = new PointF(0.0f, 0.0f);
    private PointF mTouchBottom = new PointF(0.0f, 0.0f);

    /**
     * When true, drawing trades quality for speed: on screens over 1900 px, anti-aliasing and
     * subpixel text follow the sign of mTouchMove.x, and curl front shadows are skipped while the
     * vertical control x is not positive.
     */
    private boolean needSpeedUp = false;

    /**
     * View snapshotted by getViewBitmap, set through setView.
     */
    private View additiveView;

    /**
     * Animation durations in milliseconds, static and so shared by every instance; setShape raises
     * the two non-slide values to 850 when either side exceeds 1900 px.
     */
    private final static int DELAY_MILLIS_NONE = 800;

    private static int DELAY_MILLIS = DELAY_MILLIS_NONE;
    private static int DELAY_MILLIS_PREVIOUS = DELAY_MILLIS_NONE;
    private static int DELAY_MILLIS_SLIDE = 600;
    private static int DELAY_MILLIS_PREVIOUS_SLIDE = 500;

    /**
     * Must be built on the main thread, otherwise a RuntimeException is thrown before any state is
     * set up; the default paint is anti-aliased and fills with zero stroke width.
     */
    public PageTurnner(int width, int height) {
        if (!Utils.isRunningInMainThread()) {
            throw new RuntimeException(
                    "PageTurnner need to running in main thread!");
        }
        setShape(width, height);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
    }

    public void setSpeedUpState(boolean needSpeedUp) {
        this.needSpeedUp = needSpeedUp;
    }

    /**
     * Replaces the paint; later drawing changes its anti-alias, subpixel text and, temporarily,
     * its color filter, so a caller-supplied Paint is modified in place.
     */
    public void setPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    /**
     * With right-side controls enabled, the usable width loses the book box right edge, e.g. 1080
     * with a right of 120 gives 960; landscape is judged from the raw width and height, and the
     * diagonal is taken after the width is adjusted.
     */
    public void setShape(int width, int height) {
        if (SettingContent.getInstance().isReadRightSideControl()) {
            mShape.width = width - PageTurnHelper.getBookBoxRect().right;
        } else {
            mShape.width = width;
        }

        mShape.height = height;
        mShape.isLandscape = width > height;
        if (isXXhdpi()) {
            DELAY_MILLIS = DELAY_MILLIS_NONE + 50;
            DELAY_MILLIS_PREVIOUS = DELAY_MILLIS_NONE + 50;
        }

        this.mDiagonal = (float) mShape.getDiagonal();
    }

    /**
     * Large-screen test on either side, e.g. 1080x2340 qualifies through its height; it drives the
     * longer delays and the speed-up paint changes.
     */
    private boolean isXXhdpi() {
        return mShape.width > 1900 || mShape.height > 1900;
    }

    /**
     * Duration for a curl animation: abandoned turns take 800 ms, previous turns
     * DELAY_MILLIS_PREVIOUS, and next or TURN_NONE the default, so TURN_NEXT gives 800 ms on
     * 720x1280 and 850 ms on 1080x2340 once setShape has run.
     */
    public int getPaggingDelayMillis(int turnNextState) {
        switch (turnNextState) {
            case TURN_NO_PREVIOUS:
            case TURN_NO_NEXT:
                return DELAY_MILLIS_NONE;
            case TURN_PREVIOUS:
                return DELAY_MILLIS_PREVIOUS;
            default:
                return DELAY_MILLIS;
        }
    }

    /**
     * Slide durations: 500 ms back, 600 ms forward or TURN_NONE, 800 ms for abandoned turns;
     * screen size does not change them.
     */
    public int getPaggingDelayMillisSlide(int turnNextState) {
        switch (turnNextState) {
            case TURN_NO_PREVIOUS:
            case TURN_NO_NEXT:
                return DELAY_MILLIS_NONE;
            case TURN_PREVIOUS:
                return DELAY_MILLIS_PREVIOUS_SLIDE;
            default:
                return DELAY_MILLIS_SLIDE;
        }
    }

    /**
     * Records the move point through the helper relative to mTouchDown and refreshes the
     * straight-fold flag on every call, but recalculates the corner and its top-right/bottom-left
     * flag only on a touch-down or on the first move, so the fold corner stays fixed for the rest
     * of the drag.
     */
    public void setTouch(float x, float y, boolean isSlidePagging) {
        isHorizonTurning = PageTurnHelper.coordinateTouchMove(mShape, mTouchMove, mTouchDown, x, y, isSlidePagging);
        setPagging(!isSlidePagging);
        // Java binds && before ||, so this reads DOWN or (move not yet latched and MOVE); if the
        // caller never calls setMotionEvent with MOVE, motionEvent stays DOWN and the corner is
        // recomputed on every call.
        if (motionEvent == MotionEvent.ACTION_DOWN
                || !isMotionMoveSetting
                && motionEvent == MotionEvent.ACTION_MOVE) {
            // 计算角落
            PageTurnHelper.calculateCorner(mCorner, mTouchDown, mTouchMove, mShape);
            mIsRtLb = PageTurnHelper.isRightTopOrLeftBottom(mShape, mCorner);
            isMotionMoveSetting = motionEvent == MotionEvent.ACTION_MOVE;
        }
    }

    /**
     * Slide version of setTouch with the same corner latch; it leaves isHorizonTurning and the
     * paging flag untouched.
     */
    public void setTouchSlide(float x, float y) {
        PageTurnHelper.coordinateTouchMoveSlide(mTouchMove, x, y);
        if (motionEvent == MotionEvent.ACTION_DOWN
                || !isMotionMoveSetting
                && motionEvent == MotionEvent.ACTION_MOVE) {
            // 计算角落
            PageTurnHelper.calculateCornerSlide(mCorner, mTouchMove);
            mIsRtLb = PageTurnHelper.isRightTopOrLeftBottom(mShape, mCorner);
            isMotionMoveSetting = motionEvent == MotionEvent.ACTION_MOVE;
        }
    }

    /**
     * Rolling version; it reuses the slide corner calculation with rolling coordinates.
     */
    public void setTouchRolling(float x, float y) {
        PageTurnHelper.coordinateTouchMoveRolling(mTouchMove, x, y);
        if (motionEvent == MotionEvent.ACTION_DOWN
                || !isMotionMoveSetting
                && motionEvent == MotionEvent.ACTION_MOVE) {
            // 计算角落
            PageTurnHelper.calculateCornerSlide(mCorner, mTouchMove);
            mIsRtLb = PageTurnHelper.isRightTopOrLeftBottom(mShape, mCorner);
            isMotionMoveSetting = motionEvent == MotionEvent.ACTION_MOVE;
        }
    }

    /**
     * Returns the live field, so changes made by the caller alter the corner used by later
     * calculations.
     */
    public PointF getCorner() {
        return mCorner;
    }

    public float getTouchMoveY() {
        return mTouchMove.y;
    }

    /**
     * Starts a gesture: clears both latches, forgets the previous direction and marks DOWN so the
     * next setTouch recomputes the corner; the down point is stored with null as its reference,
     * whereas move and up points are computed against mTouchDown.
     */
    public void setTouchDown(float x, float y, boolean isSlidePagging) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        setLastTurnDirection(PageTurnner.TURN_NONE);
        motionEvent = MotionEvent.ACTION_DOWN;
        isHorizonTurning = PageTurnHelper.coordinateTouchMove(mShape, mTouchDown, null, x, y, isSlidePagging);
        setPagging(!isSlidePagging);
    }

    /**
     * Slide and rolling touch-down variants reset the same state but do not update
     * isHorizonTurning or the paging flag.
     */
    public void setTouchDownSlide(float x, float y) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        setLastTurnDirection(PageTurnner.TURN_NONE);
        motionEvent = MotionEvent.ACTION_DOWN;
        PageTurnHelper.coordinateTouchMoveSlide(mTouchDown, x, y);
    }

    public void setTouchDownRolling(float x, float y) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        setLastTurnDirection(PageTurnner.TURN_NONE);
        motionEvent = MotionEvent.ACTION_DOWN;
        PageTurnHelper.coordinateTouchMoveRolling(mTouchDown, x, y);
    }

    public PointF getTouchDown() {
        return mTouchDown;
    }

    public PointF getTouchUp() {
        return mTouchUp;
    }

    /**
     * Ends a gesture: clears the latches but keeps the direction, and stores the release point
     * relative to mTouchDown for getDragTag and the distance-point getters.
     */
    public void setTouchUp(float x, float y, boolean isSlidePagging) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        motionEvent = MotionEvent.ACTION_UP;
        isHorizonTurning = PageTurnHelper.coordinateTouchMove(mShape, mTouchUp, mTouchDown, x, y, isSlidePagging);
        setPagging(!isSlidePagging);
    }

    public void setTouchUpSlide(float x, float y) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        motionEvent = MotionEvent.ACTION_UP;
        PageTurnHelper.coordinateTouchMoveSlide(mTouchUp, x, y);
    }

    public void setTouchUpRolling(float x, float y) {
        isDirectionSetting = false;
        isMotionMoveSetting = false;
        motionEvent = MotionEvent.ACTION_UP;
        PageTurnHelper.coordinateTouchMoveRolling(mTouchUp, x, y);
    }

    /**
     * Callers set MOVE here during a drag; that lets the first setTouch latch the corner and makes
     * getMoveSlop return the small 1.3 slop.
     */
    public void setMotionEvent(int motionEvent) {
        this.motionEvent = motionEvent;
    }

    /**
     * 判断上下页
     */
    public int getTurnMoveDirection(float x, float y, int eventAction) {
        int direction_;
        // preX is positive when the finger has moved left of the down point. With width 900 and
        // little movement, a touch at x 200 lies in the left third (below 300) and gives
        // TURN_PREVIOUS unless always-turn-next is set, while x 600 gives TURN_NEXT; dragging
        // right past the slop always means previous, dragging left past it always next.
        float preX = mTouchDown.x - x;
        if (eventAction == MotionEvent.ACTION_DOWN
                || !isDirectionSetting && eventAction == MotionEvent.ACTION_MOVE && preX != 0) {
            boolean goPrevious = preX < -PageTurnHelper.PAGGING_SLOP
                    || !(preX > PageTurnHelper.PAGGING_SLOP) && x < (mShape.width / 3)
                    && !SettingContent.getInstance().isAlwaysTurnNext();
            direction_ = goPrevious ? TURN_PREVIOUS : TURN_NEXT;
            setLastTurnDirection(direction_);
            isDirectionSetting = eventAction == MotionEvent.ACTION_MOVE;
        } else
            direction_ = getLastTurnDirection();
        return direction_;
    }

    /**
     * Uses the action recorded by the touch setters, so after resetPoints (CANCEL) it only returns
     * the stored direction.
     */
    public int getTurnMoveDirection(float x, float y) {
        return getTurnMoveDirection(x, y, motionEvent);
    }

    public int getLastTurnDirection() {
        return direction;
    }

    public void setLastTurnDirection(int dir) {
        direction = dir;
    }

    /**
     * 判断是否当达到上下页具体条件的时候---松开手是时候的哪一页 TAG 1为上页，2为下页
     * TURN_PREVIOUS,TURN_NEXT,TURN_NO_NEXT,
     * TURN_NO_PREVIOUS
     */
    public int getDragTag() {
        int dragTag;

        int lastDirection = getLastTurnDirection();
        // diffX is down minus up, so positive means released left of the down point. Displacement
        // tests run first, then the release position: with width 960 (threshold 40, integer
        // division), going previous, a drag 50 px right commits; a 10 px drag falls through to the
        // position test, where releasing at x 200, left of 320, commits and beyond 320 cancels.
        float diffX = mTouchDown.x - mTouchUp.x;

        //往上翻页的过程中 且 手指向右拖动超过宽度的1/24
        if (lastDirection == TURN_PREVIOUS && (diffX < (-mShape.width / 24))) {
            dragTag = TURN_PREVIOUS;
        }
        //往上翻页的过程中 且 手指向左拖动超过阈值
        else if (lastDirection == TURN_PREVIOUS && (diffX > PageTurnHelper.PAGGING_SLOP)) {
            dragTag = TURN_NO_PREVIOUS;
        }
        //往下翻页的过程中 且 手指向左拖动超过宽度的1/24
        else if (lastDirection == TURN_NEXT && (diffX > (mShape.width / 24))) {
            dragTag = TURN_NEXT;
        }
        //往下翻页的过程中 且 手指向右拖动超过阈值
        else if (lastDirection == TURN_NEXT && diffX < -PageTurnHelper.PAGGING_SLOP) {
            dragTag = TURN_NO_NEXT;
        }
        //往上翻页的过程中 且 手指抬起的位置在左边
        else if (lastDirection == TURN_PREVIOUS && (mTouchUp.x < (mShape.width / 3))) {
            dragTag = TURN_PREVIOUS;
        }
        //往上翻页的过程中 且 手指抬起的位置在右边
        else if (lastDirection == TURN_PREVIOUS && (mTouchUp.x > (mShape.width / 3))) {
            dragTag = TURN_NO_PREVIOUS;
        }
        //往下翻页的过程中 且 手指抬起的位置在右边
        else if (lastDirection == TURN_NEXT && (mTouchUp.x > (mShape.width / 3))) {
            dragTag = TURN_NEXT;
        }
        //往下翻页的过程中 且 手指抬起的位置在左边
        else if (lastDirection == TURN_NEXT && (mTouchUp.x < (mShape.width / 3))) {
            dragTag = SettingContent.getInstance().isAlwaysTurnNext() ? TURN_NEXT : TURN_NO_NEXT;
        } else {
            // Reached for TURN_NONE, and also when the release x is exactly a third of the width
            // without a decisive drag, since both position tests are strict.
            dragTag = TURN_NONE;
        }
        return dragTag;
    }

    /**
     * 判断触摸点到角落的距离是否超过宽度的1/10
     */
    public boolean canDragOver() {
        // Integer tenth of the width, e.g. 108 px on a 1080 px page; the move point must lie
        // farther than that from the corner.
        final int C = mShape.width / 10;
        final double D = Math.hypot(mTouchMove.x - mCorner.x, mTouchMove.y
                - mCorner.y);
        return D > C;
    }

    public float getRollingMinDistance() {
        // Width over 24 uses integer division before adding 1, e.g. 1080 gives 45 + 1 = 46.
        return 1.0f + mShape.width / 24;
    }

    public void setPagging(boolean isPagging) {
        this.isPagging = isPagging;
    }

    public boolean isHorizonTurning() {
        return isHorizonTurning;
    }

    /**
     * @param orientation could be NEXT or PREVIOUS
     */
    public PointF onSimulation(int orientation) {
        // Builds a synthetic touch point for a turn not driven by a finger: previous uses x 0.1 at
        // half height, any other orientation x just inside the right edge at the bottom, e.g.
        // (0.1, 960) or (1079.9, 1920) on 1080x1920.
        PointF pt = new PointF();
        if (orientation == TURN_PREVIOUS) {
            pt.x = 0.1f;
            pt.y = (float) (mShape.height >> 1);
        } else {
            pt.x = mShape.width - 0.1f;
            pt.y = (float) mShape.height;
        }
        return pt;
    }

    public PointF onSimulationSlide(int orientation) {
        // Returns the same points as onSimulation.
        PointF pt = new PointF();
        if (orientation == TURN_PREVIOUS) {
            pt.x = 0.1f;
            pt.y = (float) (mShape.height >> 1);
        } else {
            pt.x = mShape.width - 0.1f;
            pt.y = (float) mShape.height;
        }
        return pt;
    }

    public float getMoveSlop() {
        // The larger helper slop applies only while the recorded action is DOWN; any other action
        // uses 1.3 px.
        if (motionEvent == MotionEvent.ACTION_DOWN)
            return PageTurnHelper.PAGGING_SLOP;
        else
            return 1.3f;
    }

    public void onTurn(Canvas canvas, PageBitmap currentPage, PageBitmap nextPage, int orientation) throws Throwable {
        // Draws one curl frame. calculate runs first so every path uses this frame's geometry; for
        // backward turns the roles swap, so the page passed as nextPage is curled and the shown
        // page lies underneath. Pages without data count as null, and any other orientation draws
        // nothing.
        Path pathCurrentPageArea = null;
        canvas.save();
        calculate(orientation);
        if (orientation == PageTurnner.TURN_PREVIOUS || orientation == PageTurnner.TURN_NO_PREVIOUS) {
            currentPage = (currentPage != null && currentPage.hasData()) ? currentPage : null;
            PageBitmap temp = (nextPage != null && nextPage.hasData()) ? nextPage : null;
            nextPage = currentPage;
            currentPage = temp;
        } else if (orientation == PageTurnner.TURN_NEXT || orientation == PageTurnner.TURN_NO_NEXT) {
            currentPage = (currentPage != null && currentPage.hasData()) ? currentPage : null;
            nextPage = (nextPage != null && nextPage.hasData()) ? nextPage : null;
        } else {
            currentPage = null;
            nextPage = null;
        }

        // Without a current page the area path stays null, and the underside and shadow methods
        // then draw nothing because they require that path.
        if (currentPage != null) {
            pathCurrentPageArea = drawCurrentPageArea(canvas, currentPage);
            drawCurrentBackArea(canvas, currentPage, pathCurrentPageArea);
        }

        if (nextPage != null) {
            drawUndersidePageAreaAndShadow(canvas, nextPage, pathCurrentPageArea);
        }

        // Front shadows go on top of both pages; in speed-up mode they are skipped while the
        // vertical control point has x at or below 0.
        if (!needSpeedUp || mBezierVertical.control.x > 0) {
            if (isHorizonTurning)
                drawCurrentHorizontalPageShadow(canvas, pathCurrentPageArea);
            else
                drawCurrentPageShadow(canvas, pathCurrentPageArea);
        }
        canvas.restore();
    }

    public void onTurnRolling(Bitmap bm, Canvas canvas, PageBitmap currentPage, PageBitmap nextPage, int orientation) throws Throwable {
        // Rolling frames draw the next page first and the current page over it, offset by
        // mTouchMove.y; no geometry is calculated.
        if (nextPage != null) {
            drawUndersidePageAreaRolling(canvas, nextPage);
        }
        if (currentPage != null) {
            drawCurrentPageAreaRolling(bm, canvas, currentPage);
        }
    }

    public void onTurnSlide(Canvas canvas, PageBitmap currentPage, PageBitmap nextPage, int orientation) throws Throwable {
        // Slide frames: calculateSlide updates the edge points, pages swap for backward turns as
        // in onTurn, then the underside is drawn before the current page so the sliding page
        // covers it.
        calculateSlide(orientation);
        Path pathCurrentPageArea;
        if (orientation == PageTurnner.TURN_PREVIOUS || orientation == PageTurnner.TURN_NO_PREVIOUS) {
            PageBitmap temp = (currentPage != null && currentPage.hasData()) ? currentPage : null;
            currentPage = (nextPage != null && nextPage.hasData()) ? nextPage : null;
            nextPage = temp;
        } else if (orientation == PageTurnner.TURN_NEXT || orientation == PageTurnner.TURN_NO_NEXT) {
            currentPage = (currentPage != null && currentPage.hasData()) ? currentPage : null;
            nextPage = (nextPage != null && nextPage.hasData()) ? nextPage : null;
        } else {
            currentPage = null;
            nextPage = null;
        }
        // The quad from the touch line to the right edge is the strip the sliding page has left;
        // the underside is clipped into it and the current page drawn outside it.
        pathCurrentPageArea = PageTurnHelper.drawPolygonSlide(mTouchBottom,
                mCornerBottom, mCornerTop, mTouchTop);
        if (nextPage != null) {
            drawUndersidePageAreaAndShadowSlide(canvas, nextPage, pathCurrentPageArea);
        }
        if (currentPage != null) {
            drawCurrentPageAreaSlide(canvas, currentPage, pathCurrentPageArea);
        }
    }

    public boolean isDragPrevious() {
        // True when the latched corner sits on the left edge.
        return mCorner.x == 0.0f;
    }

    public Point getDistancePoint(int dir) {
        // These distance getters pass the release point, and for the curl ones the latched corner,
        // to the helper, so they reflect a gesture only after setTouchUp.
        return PageTurnHelper.getDistancePoint(mTouchUp, mCorner, mShape, dir);
    }

    public Point getDistancePointSlide(int dir) {
        return PageTurnHelper.getDistancePointSlide(mTouchUp, mShape, dir);
    }

    public Point getNoDistancePoint(int dir) {
        return PageTurnHelper.getNoDistancePoint(mTouchUp, mCorner, mShape, dir);
    }

    private void calculate(int dir) {
        // Builds the fold geometry for a curl frame from mTouchMove and mCorner, writing shared
        // fields that the drawing methods read afterwards; backward turns first shift the move
        // point through the helper's excursion relative to the down point.
        if (dir == PageTurnner.TURN_PREVIOUS || dir == PageTurnner.TURN_NO_PREVIOUS) {
            PointF ptExcursion = PageTurnHelper.excursion(mShape, mTouchDown, mTouchMove);
            mTouchMove.x = ptExcursion.x;
            mTouchMove.y = ptExcursion.y;
        }
        // 防止除数为0
        PageTurnHelper.checkIllegalPoint(mTouchMove, mCorner);

        // The fold is the perpendicular bisector of touch and corner; its crossing with y =
        // corner.y is mx - (cy - my)^2 / (cx - mx). Example: corner (1000, 1500) and touch (800,
        // 1300) give middle (900, 1400), horizontal control (800, 1500) and vertical control
        // (1000, 1300).
        mMiddle.x = ((mTouchMove.x + mCorner.x) * 0.5f);
        mMiddle.y = ((mTouchMove.y + mCorner.y) * 0.5f);

        mBezierHorizontal.control.x = mMiddle.x
                - ((mCorner.y - mMiddle.y) * (mCorner.y - mMiddle.y))
                / (mCorner.x - mMiddle.x);
        mBezierHorizontal.control.y = mCorner.y;

        mBezierVertical.control.x = mCorner.x;
        mBezierVertical.control.y = mMiddle.y
                - ((mCorner.x - mMiddle.x) * (mCorner.x - mMiddle.x))
                / (mCorner.y - mMiddle.y);

        // The curve starts half the control-to-corner gap beyond the control, e.g. 800 - 200 / 2 =
        // 700 in that example.
        mBezierHorizontal.start.x = mBezierHorizontal.control.x
                - (mCorner.x - mBezierHorizontal.control.x) * 0.5f;
        mBezierHorizontal.start.y = mCorner.y;
        // If the finger is on the page but the curve start falls off it, the touch point is pulled
        // toward the corner along the same line, scaled by width / start.x, and the construction
        // is repeated. Example: width 1000, corner x 1000, start x 1250 and touch x 400 give f1
        // 600, f2 480, new touch x 520, and the y offset shrinks by the same 0.8.
        if (mTouchMove.x > 0 && mTouchMove.x < mShape.width
                && (mBezierHorizontal.start.x < 0 || mBezierHorizontal.start.x > mShape.width)) {

            // A negative start is mirrored to width minus start, e.g. -200 becomes 1200 on a 1000
            // px page, so the divisor below exceeds the width.
            if (mBezierHorizontal.start.x < 0)
                mBezierHorizontal.start.x = mShape.width - mBezierHorizontal.start.x;

            float f1 = Math.abs(mCorner.x - mTouchMove.x);
            float f2 = mShape.width * f1 / mBezierHorizontal.start.x;
            mTouchMove.x = Math.abs(mCorner.x - f2);

            float f3 = Math.abs(mCorner.x - mTouchMove.x)
                    * Math.abs(mCorner.y - mTouchMove.y) / f1;
            mTouchMove.y = Math.abs(mCorner.y - f3);

            mMiddle.x = ((mTouchMove.x + mCorner.x) * 0.5f);
            mMiddle.y = ((mTouchMove.y + mCorner.y) * 0.5f);

            mBezierHorizontal.control.x = mMiddle.x
                    - ((mCorner.y - mMiddle.y) * (mCorner.y - mMiddle.y))
                    / (mCorner.x - mMiddle.x);
            mBezierHorizontal.control.y = mCorner.y;

            mBezierVertical.control.x = mCorner.x;
            mBezierVertical.control.y = mMiddle.y
                    - ((mCorner.x - mMiddle.x) * (mCorner.x - mMiddle.x))
                    / (mCorner.y - mMiddle.y);

            mBezierHorizontal.start.x = mBezierHorizontal.control.x
                    - (mCorner.x - mBezierHorizontal.control.x) * 0.5f;
        }
        // Distance and angle are taken after any clamping, so shadows match the adjusted touch
        // point.
        mTouch2Corner = (float) Math.hypot(mTouchMove.x - mCorner.x, mTouchMove.y - mCorner.y);
        mDegrees = PageTurnHelper.getDegrees(mBezierHorizontal.control.x - mCorner.x, mBezierVertical.control.y - mCorner.y);
        if (isHorizonTurning) {
            mIsRtLb = (dir == PageTurnner.TURN_PREVIOUS
                    || dir == PageTurnner.TURN_NO_NEXT);
            mCornerTop.x = mShape.width;
            mCornerTop.y = 0.0f;
            mCornerBottom.x = mCornerTop.x;
            mCornerBottom.y = mShape.height;

            mFoldTop.x = mTouchMove.x
                    + (mShape.width - mTouchMove.x) * 0.4f;
            mFoldTop.y = 0.0f;
            mFoldBottom.x = mFoldTop.x;
            mFoldBottom.y = mShape.height;

            mTouchTop.x = mTouchMove.x;
            mTouchTop.y = 0.0f;
            mTouchBottom.x = mTouchTop.x;
            mTouchBottom.y = mShape.height;
            return;
        }

        // Mirrors the horizontal start: half the gap beyond the vertical control, e.g. 1300 - 200
        // / 2 = 1200 in the earlier example.
        mBezierVertical.start.x = mCorner.x;
        mBezierVertical.start.y = mBezierVertical.control.y
                - (mCorner.y - mBezierVertical.control.y) * 0.5f;

        // 被折叠的点的左上角坐标点
        PageTurnHelper.calculateCross(mBezierHorizontal.end, mTouchMove,
                mBezierHorizontal.control, mBezierHorizontal.start,
                mBezierVertical.start);
        // 被折叠的点的右上角坐标点
        PageTurnHelper.calculateCross(mBezierVertical.end, mTouchMove,
                mBezierVertical.control, mBezierHorizontal.start,
                mBezierVertical.start);

        // Each vertex is the curve's point at t = 0.5, (start + 2 control + end) / 4; the
        // underside and back-area polygons join the curves there.
        mBezierHorizontal.vertex.x = (mBezierHorizontal.start.x
                + 2 * mBezierHorizontal.control.x + mBezierHorizontal.end.x) * 0.25f;
        mBezierHorizontal.vertex.y = (2 * mBezierHorizontal.control.y
                + mBezierHorizontal.start.y + mBezierHorizontal.end.y) * 0.25f;

        mBezierVertical.vertex.x = (mBezierVertical.start.x
                + 2 * mBezierVertical.control.x + mBezierVertical.end.x) * 0.25f;
        mBezierVertical.vertex.y = (2 * mBezierVertical.control.y
                + mBezierVertical.start.y + mBezierVertical.end.y) * 0.25f;
    }

    private void calculateSlide(int dir) {
        // Straight geometry for slide frames: corner points on the right edge, a fold line at the
        // clamped touch x less the book box left, and a touch line chosen by direction.
        if (dir == PageTurnner.TURN_PREVIOUS || dir == PageTurnner.TURN_NO_PREVIOUS) {
            PointF ptExcursion = PageTurnHelper.excursionSlide(mShape, mTouchDown, mTouchMove);
            mTouchMove.x = ptExcursion.x;
            mTouchMove.y = ptExcursion.y;
        }
        {
            mCornerTop.x = mShape.width;
            mCornerTop.y = 0.0f;
            mCornerBottom.x = mCornerTop.x;
            mCornerBottom.y = mShape.height;

            mFoldTop.x = (mTouchMove.x > mShape.width ? mShape.width : mTouchMove.x)
                            - PageTurnHelper.getBookBoxRect().left;
            mFoldTop.y = 0.0f;
            mFoldBottom.x = mFoldTop.x;
            mFoldBottom.y = mShape.height;
        }

        // Going forward the touch line moves by the drag distance rather than following the
        // finger: width 1000, down 900, move 600 gives 700; a finger right of its start or past
        // the edge keeps it at the width. TURN_NO_NEXT pins it to the width, and other directions
        // follow the clamped finger.
        if (dir == TURN_NEXT) {
            mTouchTop.x = (mTouchMove.x > mShape.width) || !(mTouchMove.x < mTouchDown.x) ? mShape.width :
                    mShape.width - (mTouchDown.x - mTouchMove.x);
        } else if (dir == TURN_NO_NEXT) {
            mTouchTop.x = mShape.width;
        } else {
            mTouchTop.x = mTouchMove.x > mShape.width ? mShape.width : mTouchMove.x;
        }

        mTouchTop.y = 0.0f;
        mTouchBottom.x = mTouchTop.x;
        mTouchBottom.y = mShape.height;
    }

    private Path drawCurrentPageArea(Canvas canvas, PageBitmap currentPage) throws Throwable {
        // Draws the current page outside the folded region: an XOR clip against the current clip
        // removes the fold path from it. The path is returned for the later back, underside and
        // shadow passes.
        Path path = new Path();
        if (canvas != null) {
            canvas.save();
            // 分横向翻滚和垂向翻滚
            if (isHorizonTurning)
                path = PageTurnHelper.drawPolygon(mTouchBottom,
                        mCornerBottom, mCornerTop, mTouchTop);
            else
                path = PageTurnHelper.drawCurrentPagePolygon(mBezierHorizontal, mBezierVertical, mTouchMove, mCorner);

            if (needSpeedUp) {
                // In speed-up mode, a vertical control with negative x returns the path without
                // drawing the page.
                if (mBezierVertical.control.x < 0)
                    return path;
                else if (isXXhdpi()) {
                    // Anti-aliasing stays on only while the move x is positive, and the setting
                    // persists on the shared paint for later draws.
                    mPaint.setAntiAlias(mTouchMove.x > 0);
                    mPaint.setSubpixelText(mTouchMove.x > 0);
                }
            }
            canvas.clipPath(path, Region.Op.XOR);
            currentPage.drawHPage(canvas, PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),
                    0, mPaint);
            canvas.restore();
        }
        return path;
    }

    private Path drawUndersidePageAreaRolling(Canvas canvas, PageBitmap nextPage) throws Throwable {
        // Draws the whole next page at the book box offset; always returns null.
        if (canvas != null) {
            canvas.save();
            if (needSpeedUp && isXXhdpi()) {
                mPaint.setAntiAlias(mTouchMove.x < 0);
                mPaint.setSubpixelText(mTouchMove.x < 0);
            }

            nextPage.drawHPage(canvas, PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left),
                    0, mPaint);
            canvas.restore();
        }
        return null;
    }

    private Path drawCurrentPageAreaRolling(Bitmap bm, Canvas canvas,
                                            PageBitmap currentPage) throws Throwable {
        // Draws the current page scrolled by mTouchMove.y through drawPageRolling; always returns
        // null.
        if (canvas != null) {
            canvas.save();
            if (needSpeedUp && isXXhdpi()) {
                mPaint.setAntiAlias(mTouchMove.x > 0);
                mPaint.setSubpixelText(mTouchMove.x > 0);
            }

            currentPage.drawPageRolling(bm, canvas, PageTurnHelper.getBookBoxRectLeft
                    (PageTurnHelper.getBookBoxRect().left), mTouchMove.y, mPaint);
            canvas.restore();
        }
        return null;
    }

    private Path drawCurrentPageAreaSlide(Canvas canvas, PageBitmap currentPage, Path path) throws Throwable {

        if (canvas != null) {
            canvas.save();
            if (needSpeedUp && isXXhdpi()) {
                mPaint.setAntiAlias(mTouchMove.x > 0);
                mPaint.setSubpixelText(mTouchMove.x > 0);
            }

            canvas.clipPath(path, Region.Op.XOR);
            currentPage.drawHPage(canvas, mTouchBottom.x - mShape.width +
                    PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), 0, mPaint);
            canvas.restore();
        }
        return path;
    }

    /**
     * 绘制下一页区域及其阴影
     */
    private void drawUndersidePageAreaAndShadow(Canvas canvas,
                                                PageBitmap nextPage, Path pathCurrentPage) throws Throwable {
        // Needs the current-page path: the next page shows only where that path meets the fold
        // region, so the canvas is clipped to both before drawing, and the gradient is skipped
        // whenever isDayModeTitleLineColor is true.
        if (canvas != null && pathCurrentPage != null) {
            Path pathNextPageArea;
            canvas.save();
            if (needSpeedUp && isXXhdpi()) {
                mPaint.setAntiAlias(mTouchMove.x < 0);
                mPaint.setSubpixelText(mTouchMove.x < 0);
            }

            if (isHorizonTurning) {
                canvas.clipPath(pathCurrentPage);
                pathNextPageArea = PageTurnHelper.drawPolygon(
                        mFoldBottom, mCornerBottom, mCornerTop, mFoldTop);
                canvas.clipPath(pathNextPageArea, Region.Op.INTERSECT);
                canvas.save();
                // The translate sits inside its own save so the book box offset does not move the
                // shadow drawn after it.
                canvas.translate(PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), 0.0f);
                nextPage.drawHPage(canvas, 0, 0, mPaint);
                canvas.restore();

                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    final GradientDrawable backShadowDrawableLR = PageTurnHelper
                            .getBackShadowDrawableLR();
                    backShadowDrawableLR.setBounds(PageTurnHelper.getUndersideShadowRect(
                            mTouchBottom, mFoldBottom, mShape));
                    backShadowDrawableLR.draw(canvas);
                }
            } else {
                pathNextPageArea = PageTurnHelper.drawPolygon(mBezierHorizontal.start,
                        mBezierHorizontal.vertex, mBezierVertical.vertex,
                        mBezierVertical.start, mCorner);
                canvas.clipPath(pathCurrentPage);
                canvas.clipPath(pathNextPageArea, Region.Op.INTERSECT);
                canvas.save();
                canvas.translate(PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), 0.0f);
                nextPage.drawHPage(canvas, 0, 0, mPaint);
                canvas.restore();

                // Rotation by mDegrees around the curve start aligns the gradient with the fold;
                // the outer restore undoes it.
                canvas.rotate(mDegrees, mBezierHorizontal.start.x,
                        mBezierHorizontal.start.y);

                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    GradientDrawable backShadowDrawableLR;
                    if (mIsRtLb)
                        backShadowDrawableLR = PageTurnHelper.getBackShadowDrawableLR();
                    else
                        backShadowDrawableLR = PageTurnHelper.getBackShadowDrawableRL();

                    backShadowDrawableLR.setBounds(PageTurnHelper.getUndersideShadowRect(mIsRtLb,
                            mBezierHorizontal, mDiagonal, mTouch2Corner));
                    backShadowDrawableLR.draw(canvas);
                }
            }
            canvas.restore();
        }
    }

    private void drawUndersidePageAreaAndShadowSlide(Canvas canvas,
                                                     PageBitmap nextPage, Path pathCurrentPage) throws Throwable {
        // Slide underside: clipped like the straight curl case, with the gradient drawn regardless
        // of isDayModeTitleLineColor and after the translate, so its rectangle is offset by the
        // book box too.
        if (canvas != null && pathCurrentPage != null) {
            Path pathNextPageArea;
            canvas.save();
            if (needSpeedUp && isXXhdpi()) {
                mPaint.setAntiAlias(mTouchMove.x < 0);
                mPaint.setSubpixelText(mTouchMove.x < 0);
            }

            canvas.clipPath(pathCurrentPage);
            pathNextPageArea = PageTurnHelper.drawPolygon(mFoldBottom,
                    mCornerBottom, mCornerTop, mFoldTop);
            canvas.clipPath(pathNextPageArea, Region.Op.INTERSECT);
            canvas.translate(PageTurnHelper.getBookBoxRectLeft(PageTurnHelper.getBookBoxRect().left), 0.0f);
            nextPage.drawHPage(canvas, 0, 0, mPaint);
            final GradientDrawable backShadowDrawableLR = PageTurnHelper
                    .getBackShadowDrawableLR();
            backShadowDrawableLR.setBounds(PageTurnHelper.getUndersideShadowRectSlide(
                    mTouchBottom, mShape));
            backShadowDrawableLR.draw(canvas);
            canvas.restore();
        }
    }

    public void drawCurrentHorizontalPageShadow(Canvas canvas, Path pathCurrentPage) {
        // Straight-fold front shadow drawn outside the folded region, with a width of 0.17 of the
        // touch-to-corner distance.
        if (canvas != null && pathCurrentPage != null) {
            canvas.save();
            canvas.clipPath(pathCurrentPage, Region.Op.XOR);
            if (!PageTurnHelper.isDayModeTitleLineColor()) {
                final GradientDrawable frontShadowDrawableVRL = PageTurnHelper
                        .getFrontShadowDrawableVRL();
                frontShadowDrawableVRL.setBounds(PageTurnHelper.getCurrentHorizontalShadowRect(
                        mTouchBottom, mFoldBottom, 0.17f * mTouch2Corner, mShape));
                frontShadowDrawableVRL.draw(canvas);

            }
            canvas.restore();
        }
    }

    public void drawCurrentPageShadow(Canvas canvas, Path pathCurrentPage) throws Throwable {
        // Draws up to two front shadows, one along each folded edge from the shadow vertex; each
        // appears only when its edge angle lies in the window for a bottom or top corner, e.g. for
        // a bottom corner the first needs more than -89 degrees and the second less than 85.
        if (canvas != null && pathCurrentPage != null) {
            float f = 0.17f * mTouch2Corner;
            PointF pt = PageTurnHelper.getShadowVertexPoint
                    (mBezierHorizontal, mTouchMove, mIsRtLb, f);
            double degrees = PageTurnHelper.getDegrees(mTouchMove.x
                    - mBezierHorizontal.control.x, mBezierHorizontal.control.y
                    - mTouchMove.y);

            if ((mCorner.y == mShape.height && degrees > -89)
                    || (mCorner.y == 0 && (degrees < -95 || degrees > 0))) {
                canvas.save();
                canvas.clipPath(pathCurrentPage, Region.Op.XOR);
                Path path = PageTurnHelper.drawPolygon(pt, mTouchMove, mBezierHorizontal.control, mBezierHorizontal.start);
                canvas.clipPath(path, Region.Op.INTERSECT);

                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    GradientDrawable frontShadowDrawableVLR;
                    if (mIsRtLb)
                        frontShadowDrawableVLR = PageTurnHelper.getFrontShadowDrawableVLR();
                    else
                        frontShadowDrawableVLR = PageTurnHelper.getFrontShadowDrawableVRL();

                    frontShadowDrawableVLR.setBounds(PageTurnHelper.getCurrentHorizontalShadowRect(mIsRtLb,
                            mBezierHorizontal, mDiagonal, f));

                    degrees = PageTurnHelper.getDegrees(mTouchMove.x
                            - mBezierHorizontal.control.x, mBezierHorizontal.control.y
                            - mTouchMove.y);

                    canvas.rotate((float) degrees,
                            mBezierHorizontal.control.x, mBezierHorizontal.control.y);

                    frontShadowDrawableVLR.draw(canvas);
                }
                canvas.restore();
            }

            // Second shadow along the vertical curve, with its own angle window.
            degrees = PageTurnHelper.getDegrees(mBezierVertical.control.y
                    - mTouchMove.y, mBezierVertical.control.x - mTouchMove.x);

            if ((mCorner.y == mShape.height && degrees < 85)
                    || (mCorner.y == 0 && degrees > -85)) {
                canvas.save();
                canvas.clipPath(pathCurrentPage, Region.Op.XOR);
                Path path = PageTurnHelper.drawPolygon(pt, mTouchMove, mBezierVertical.control, mBezierVertical.start);
                canvas.clipPath(path, Region.Op.INTERSECT);
                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    GradientDrawable frontShadowDrawableHTB;
                    if (mIsRtLb)
                        frontShadowDrawableHTB = PageTurnHelper.getFrontShadowDrawableHTB();
                    else
                        frontShadowDrawableHTB = PageTurnHelper.getFrontShadowDrawableHBT();

                    frontShadowDrawableHTB.setBounds(PageTurnHelper.getCurrentVerticalShadowRect(mIsRtLb,
                            mBezierVertical, mDiagonal, f, mShape));

                    degrees = PageTurnHelper.getDegrees(mBezierVertical.control.y
                            - mTouchMove.y, mBezierVertical.control.x - mTouchMove.x);
                    canvas.rotate((float) degrees,
                            mBezierVertical.control.x, mBezierVertical.control.y);

                    frontShadowDrawableHTB.draw(canvas);
                }
                canvas.restore();
            }
        }
    }

    private void drawCurrentBackArea(Canvas canvas, PageBitmap currentPage,
                                     Path pathCurrentPage) throws Throwable {
        // Draws the back of the fold: the current page mirrored by the helper matrix, tinted by
        // the helper colour filter and covered with an overlay colour, clipped to the fold. The
        // paint's own filter is saved first and put back at the end, so later draws are
        // unaffected.
        if (canvas != null && pathCurrentPage != null) {
            Path pathCurrentBackArea;
            ColorFilter colorFilter = mPaint.getColorFilter();
            mPaint.setColorFilter(PageTurnHelper.getColorMatrixColorFilter());
            Matrix matrix;
            canvas.save();
            if (isHorizonTurning) {
                canvas.clipPath(pathCurrentPage);
                pathCurrentBackArea = PageTurnHelper.drawPolygon(mTouchBottom,
                        mFoldBottom, mFoldTop, mTouchTop);
                canvas.clipPath(pathCurrentBackArea, Region.Op.INTERSECT);
                matrix = PageTurnHelper.getCurrentBackAreaMatrix(mShape, mTouchTop);

                canvas.save();
                // setMatrix replaces the canvas matrix instead of concatenating, so the nested
                // save and restore bring the previous matrix back before the overlay and shadow.
                canvas.setMatrix(matrix);
                currentPage.drawHPage(canvas, PageTurnHelper.getBookBoxRect().right, 0, mPaint);
                canvas.restore();
                canvas.drawColor(PageTurnHelper.getCoverLayer(false));

                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    final GradientDrawable folderShadowDrawableLR = PageTurnHelper
                            .getFolderShadowDrawableLR();
                    folderShadowDrawableLR.setBounds(PageTurnHelper.getCurrentBackShadowRect(
                            mTouchBottom, mFoldBottom, mShape));
                    folderShadowDrawableLR.draw(canvas);
                }
            } else {
                canvas.clipPath(pathCurrentPage);
                pathCurrentBackArea = PageTurnHelper.drawPolygon(mBezierVertical.vertex,
                        mBezierHorizontal.vertex, mBezierHorizontal.end, mTouchMove,
                        mBezierVertical.end);
                canvas.clipPath(pathCurrentBackArea, Region.Op.INTERSECT);
                matrix = PageTurnHelper.getCurrentBackAreaMatrix(
                        mCorner, mBezierHorizontal, mBezierVertical);

                // In curl mode the helper's rotation for landscape and the canvas width is applied
                // before the fold matrix.
                matrix.preConcat(PageTurnHelper.getRotateMatrix(mShape.isLandscape, canvas.getWidth()));

                canvas.save();
                canvas.setMatrix(matrix);
                currentPage.drawHPage(canvas, PageTurnHelper.getBookBoxRect().right, 0, mPaint);
                canvas.restore();

                canvas.drawColor(PageTurnHelper.getCoverLayer(false));

                canvas.rotate(mDegrees, mBezierHorizontal.start.x,
                        mBezierHorizontal.start.y);

                if (!PageTurnHelper.isDayModeTitleLineColor()) {
                    GradientDrawable folderShadowDrawableLR;
                    if (mIsRtLb)
                        folderShadowDrawableLR = PageTurnHelper.getFolderShadowDrawableLR();
                    else
                        folderShadowDrawableLR = PageTurnHelper.getFolderShadowDrawableRL();

                    folderShadowDrawableLR.setBounds(PageTurnHelper.getCurrentBackShadowRect(
                            mIsRtLb, mBezierHorizontal, mBezierVertical, mDiagonal));
                    folderShadowDrawableLR.draw(canvas);
                }
            }

            canvas.restore();

            mPaint.setColorFilter(colorFilter);
        }
    }

    public void release() {

    }

    public void setView(View view) {
        additiveView = view;
    }

    public Bitmap getViewBitmap() {
        // Snapshots the attached view: the drawing cache is enabled and built, the result is
        // wrapped with the configured target density, and caching is switched off again; returns
        // null when no view is set or the cache yields null.
        if (additiveView != null) {
            additiveView.setDrawingCacheEnabled(true);
            additiveView.buildDrawingCache(true);
            Bitmap bitmap = additiveView.getDrawingCache(true);
            if (bitmap != null) {
                final BitmapDrawable bd = new BitmapDrawable(
                        Bitmap.createBitmap(bitmap));
                bd.setTargetDensity(SettingContent.getInstance().getDensityDpi());
                bitmap = bd.getBitmap();
            }
            additiveView.setDrawingCacheEnabled(false);
            return bitmap;
        }
        return null;
    }

    public void resetPoints() {
        // Restores the initial points and records CANCEL, which matches neither DOWN nor MOVE, so
        // setTouch calls and getTurnMoveDirection(x, y) recalculate nothing until a new touch-down
        // or setMotionEvent call.
        mTouchDown.set(0, 0);
        mTouchMove.set(0.01f, 0.01f);
        mTouchUp.set(0, 0);
        motionEvent = MotionEvent.ACTION_CANCEL;
    }

}
