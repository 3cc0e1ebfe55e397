package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import com.tormelin.ApplicationInit;
import com.tormelin.common.PageTurnner;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

    /**
     * Measured from the long-press point; moving further on either axis cancels the long press. It
     * is also the move threshold while a note timer is pending.
     */
    public final static int CLICK_TOLANCE = Utils.dipDimensionInteger(8.0f);// 触摸抖动容错距离必须大于clicklistener

    // 默认的结束状态
    public static int CHAPTER_SWITCH_STATE_NONE = 0;

    private boolean isEnd;

    private boolean isKeyWorkRequest;

    private boolean isListenSettingShow;

    private boolean isMenuShow;

    private boolean isScollFiling;

    private boolean isTouchSide;

    private PageTurnner pageTurnner;

    private long recordTimes;

    private int turnMoveDirection;

    private float drawYStart = 0f; // 当前正文起始偏移量

    /**
     * Zero-length array used only as a monitor around the slot reads in checkTurnPage.
     */
    private final byte[] LOCK_BITMAP = new byte[0];

    private int screenWidth = -1, screenHeight = -1; // 窗口宽高

    private Handler drawFinish = null; // 通知上层绘制完成

    private Handler toolControler = null; // 菜单事件

    private Handler initFinish = null; // 初始测量完毕事件

    // 滚动距离调整句柄
    private Handler adjustScrollHandler = null;

	/**
     * 页面缓存
     */
    private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);

    private boolean isHead = false; // 是否为首页

    private boolean isPercentInvalidate = false; // 百分比显示刷新

    // 滑动辅助类
    private HandRollRunnable handRollRunnable = new HandRollRunnable();

    private boolean isfling = false;

    private volatile boolean isLoading = false; // 页面是否处理加载状态（full需要）

    private boolean isAction = true;

    private boolean isWaiting = false;

    private boolean isPaging = false;

    private Context context = null;

    private boolean isHeadShow = false; // 是否显示顶部

    private boolean isEndShow = false; // 是否显示底部

    private boolean isLongPress = false;

    private boolean isShowNote = false; // 是否显示所有批注
	/**
     * 是否可以批注
     */
    private boolean isNoteEnable = true;

    private boolean isNoteEditing = false;

    private boolean isPopWndShowing = false;

    private boolean isOnTouch = false;

    private boolean isSanpping = false;

    private boolean isJumping = false;

    private boolean isListenSettingHide = false;

    private PointF lastTouch = new PointF();

    private PointF firstTouch = new PointF();

    private boolean isBrightShow = false; // 亮度调节是否显示

    private boolean isSearchPanelShow = false; // 是否显示搜索栏

    private boolean isRollingPanelVisable = false; // 自动过界调节栏是否显示

    private boolean isSettingPanelShow = false; // 阅读设置是否显示

    private boolean isPlayBookMode = false;

    private boolean isEmptyView = false;

    private int chapterSwiterState = TextDraw.CHAPTER_SWITCH_STATE_NONE;

    // 是否用顶部触摸来设置亮度
    private boolean mIsTouch2SetBright = false;

    private boolean mIsNewBrightActive=false;

    private float rollY;

    private float recordX;

    private float recordY;

    private float moveY;

    private float moveX;

    private boolean onRoll;

    private boolean firstScroll;

    Handler inHandler;

    private SettingContent setting;

    private GestureDetector gestureDetector;

    private Scroller scroller;

    private Scroller lineScroller;

    private int mTouchSlop;

    private JumpState jumpState;

    private NoteProcessHelper noteProcessHelper;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While empty or switching chapters, every touch is consumed and nothing else runs.
        if (isEmptyView || chapterSwiterState != CHAPTER_SWITCH_STATE_NONE) {
            return true;
        }
        // A running brightness swipe consumes the whole event through the final return true, so no
        // page turning or note handling sees it.
        if (onRoll || !SettingContent.getInstance().isBrightTouchChg() || !checkSettingBrightness(event)) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP) {// 点中菜单弹窗功能
                // A pending jump offset is applied on lift. A negative offset is dropped at the
                // head unless this is also the end. Results within one pixel of zero snap to 0.
                if (jumpState != null && jumpState.getOffset() != 0) {
                    if (isReaderHead() && !isEnd && jumpState.getOffset() < 0) {
                        jumpState.setOffset(0);
                    }
                    if (jumpState.getOffset() != 0) {
                        drawYStart -= jumpState.getOffset();
                        if (drawYStart < 1.0f && drawYStart > -1.0f) {
                            drawYStart = 0.0f;
                        }
                        postInvalidate();
                        jumpState.setOffset(0);
                    }
                    // -1001 means the jump carries no menu message.
                    if (jumpState.getJumpMsg() != -1001) {

                        // The throttle key ORs the message id into a fixed prefix, so each message
                        // id is throttled on its own key.
                        if (toolControler != null && Utils.isActionEnable(0xff0f0000 | jumpState.getJumpMsg(), 5000)) {// 防止菜单连续点击
                            toolControler.sendEmptyMessage(jumpState.getJumpMsg());
                        }
                        return true;
                    }
                }

                if (isMenuShow) {// 响应顶部菜单
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(-2);
                    }
                    return true;
                }

                if (isSettingPanelShow) {// 设置面板隐藏
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(-12);
                    }
                    return true;
                }
            }
            // While the menu or settings panel is open, the remaining events of the gesture are
            // swallowed so the page does not move under it.
            if (isMenuShow) {
                return true;
            }
            if (isSettingPanelShow) {
                return true;
            }

            // In listen mode a lift sends 6 when the listen settings are hidden. It sends -6 only
            // when they are shown and allowed to hide.
            if (isPlayBookMode) {// 听书模式，只响应单击消息
                if (action == MotionEvent.ACTION_UP) {
                    if (!isListenSettingShow()) {
                        if (toolControler != null) {
                            toolControler.sendEmptyMessage(6);
                        }
                    } else {
                        if (isListenSettingShow() && isListenSettingHide()) {
                            if (toolControler != null) {
                                toolControler.sendEmptyMessage(-6);
                            }
                        }
                    }
                }
                return true;
            }
            if (isJumping()) {
                if (action == MotionEvent.ACTION_UP && toolControler != null) {
                    toolControler.sendEmptyMessage(-8);
                }
                return true;
            }
            if (isOnTouch || isJumping || isWaiting) {
                return true;
            }
            // This does not return, so the event still goes on to normal handling.
            if (isSearchPanelShow && isKeyWorkRequest) {
                if (toolControler != null) {
                    toolControler.sendEmptyMessage(100012);
                }
            }
            // 取消笔记后等待抬起，之后再响应其他操作
            if (noteProcessHelper.isCancelNote()) {
                if (action == MotionEvent.ACTION_UP) {
                    noteProcessHelper.setCancelNoteState(false);
                }
                return true;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                noteProcessHelper.setCancelNoteState(false);
            }

            // 进入笔记模式
            if (isNotting()) {
                if (noteProcessHelper.noteProcess(event)) {
                    return true;
                }
            }

            // firstTouch is the reference for the brightness swipe distance.
            if (action == MotionEvent.ACTION_DOWN) {
                firstScroll = true;
                firstTouch.x = event.getX();
                firstTouch.y = event.getY();
                if (isPopWndShowing) { // 关闭弹层
                    if (toolControler != null) {
                        toolControler.sendEmptyMessage(100006);
                    }
                    return true;
                }
                if (isBrightShow) { // 关闭亮度调整
                    if (toolControler != null) {
                        toolControler.sendMessage(toolControler.obtainMessage(100011, event));
                    }
                    // Returning false from DOWN means the rest of this gesture is not delivered to
                    // this view.
                    return false;
                }
                if (support() && isRollingPanelVisable) {
                    if (adjustScrollHandler != null) {
                        adjustScrollHandler.sendMessage(adjustScrollHandler.obtainMessage(0, event));
                    }
                    return false;
                }
                // 初始化触摸参数
                if (setting.getPageturningMode() == 1) {
                    if (support()) {
                        pageTurnner.setMotionEvent(0);
                        onRoll = true;
                        lineScroller.forceFinished(true);
                        isTouchSide = false;
                        recordY = event.getY();
                        moveY = event.getY();
                        moveX = event.getX();
                        recordX = event.getX();
                        recordTimes = System.currentTimeMillis();
                        if (!isInMenuTouchArea(event)) {
                            isTouchSide = true;
                        }
                    } else if (setting.isPageTurnningAnimation()) {
                        // A DOWN within 250 of the previous one under this key is refused, and so
                        // is its whole gesture.
                        if (!Utils.isActionEnable(100991, 250)) {
                            return false;
                        }
                        if (setting.getPageturningAnimationMode() == 0) {
                            abortAnimation();
                            if (!isScollFiling && pageTurnner != null) {
                                isScollFiling = false;
                                isTouchSide = false;
                                float x = event.getX();
                                float y = event.getY();
                                lastTouch.x = x;
                                lastTouch.y = y;
                                pageTurnner.setTouchDown(x, y, true);

                                // Touches in the menu area never start a turn and leave
                                // isTouchSide false.
                                if (!isInMenuTouchArea(event)) {
                                    if (checkTurnPage(x, y, action) && isForbid()) {
                                        pageTurnner.setTouch(x, y, true);
                                        turnPageBitmap();
                                    }
                                    isTouchSide = true;
                                }
                            }
                        } else {
                            abortAnimation();
                            if (!isScollFiling && pageTurnner != null) {
                                isScollFiling = false;
                                isTouchSide = false;
                                float x = event.getX();
                                float y = event.getY();
                                lastTouch.x = x;
                                lastTouch.y = y;
                                pageTurnner.setTouchDownSlide(x, y);
                                if (!isInMenuTouchArea(event)) {
                                    if (checkTurnPage(x, y, action) && isForbid()) {
                                        pageTurnner.setTouchSlide(x, y);
                                        turnPageBitmap();
                                    }
                                    isTouchSide = true;
                                }
                            }
                        }
                    } else {
                        if (!isInMenuTouchArea(event)) {
                            isTouchSide = true;
                        }
                    }

                    // A DOWN in the top 60 dp in portrait starts a brightness swipe and returns
                    // before noteProcessHelper.onTouchDown. That DOWN never starts a note.
                    if ((SettingContent.getInstance().isBrightTouchChg())
                            && (event.getY() < Utils.dipDimensionFloat(60))&&( screenWidth < screenHeight)) {
                        mIsTouch2SetBright = true;
                        mIsNewBrightActive=false;
                        return true;
                    }
                }
                // 笔记
                noteProcessHelper.onTouchDown(event, isNotting());
                if (isNotting() && toolControler != null) {
                    toolControler.sendEmptyMessage(100007);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                // 抖动解决
                if (!isScollFiling && !isNotting()) {
                    // A long press is dropped once the finger moves more than CLICK_TOLANCE on
                    // either axis from where it started.
                    if (isLongPress && (Math.abs(noteProcessHelper.getLongPressEven().getX() - event.getX()) > CLICK_TOLANCE
                            || Math.abs(noteProcessHelper.getLongPressEven().getY() - event.getY()) > CLICK_TOLANCE)) {
                        noteProcessHelper.reset();
                    }
                }

                if (isNoteEditing) {
                    return true;
                }
                if (isShowNote) {
                    return true;
                }

                if (setting.getPageturningMode() == 1) {
                    if (event.getPointerCount() == 1 && isForbid() && pageTurnner != null) {

                        if (support()) {
                            pageTurnner.setMotionEvent(2);
                            if (!isTouchSide) {
                                // This local moveY is the distance from the DOWN point, not the
                                // field of the same name. The field is the one updated two
                                // branches below.
                                float moveY = event.getY() - recordY;
                                if (Math.abs(event.getX() - recordX) > mTouchSlop || Math.abs(moveY) > mTouchSlop) {
                                    isTouchSide = true;
                                }
                            } else {
                                // The new offset is the turner's current offset plus the finger's
                                // y change since the last MOVE, clamped by limit. Moving from
                                // y=500 to y=530 with offset 100 gives 130 before clamping.
                                float rollY = pageTurnner.getTouchMoveY();
                                rollY = rollY + event.getY() - moveY;
                                rollY = limit(rollY);
                                moveY = event.getY();
                                moveX = event.getX();
                                float rollX = event.getX();
                                pageTurnner.setTouchRolling(rollX, rollY);
                                invalidate();
                            }
                            return true;
                        } else if (setting.isPageTurnningAnimation()) {
                            if (setting.getPageturningAnimationMode() == 0) {
                                float slopValue;
                                // While a note timer is pending, the move threshold is
                                // CLICK_TOLANCE instead of the turner's own slop.
                                if (noteProcessHelper.isNoteTimerNull()) {
                                    slopValue = pageTurnner.getMoveSlop();
                                } else {
                                    slopValue = CLICK_TOLANCE;
                                }
                                if ((Math.abs(lastTouch.x - x) > slopValue
                                        || Math.abs(lastTouch.y - y) > slopValue)) {
                                    if (checkTurnPage(x, y, action)) {
                                        pageTurnner.setMotionEvent(2);
                                        lastTouch.x = x;
                                        lastTouch.y = y;
                                        cancelNote();
                                        pageTurnner.setTouch(x, y, true);
                                        turnPageBitmap();
                                        isScollFiling = true;
                                        isTouchSide = true;
                                        invalidate();
                                        return true;
                                    }
                                }
                                // Reached when the finger has not moved past the threshold or no
                                // page exists in that direction.
                                isScollFiling = false;
                            } else {
                                if (checkTurnPage(x, y, action)) {
                                    pageTurnner.setMotionEvent(2);
                                    lastTouch.x = x;
                                    // Slide mode only uses the horizontal position, so y is passed
                                    // as a fixed 1.0f.
                                    pageTurnner.setTouchSlide(lastTouch.x, 1.0f);
                                    cancelNote();
                                    turnPageBitmap();
                                    isScollFiling = true;
                                    isTouchSide = true;
                                    invalidate();
                                    return true;
                                } else {
                                    isScollFiling = false;
                                }
                            }
                        }
                    }
                }
                // 笔记
                if (isNotting()) {
                    return noteProcessHelper.noteMoveProcess(event);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // 笔记
                noteReset();
                // In note mode a lift reports the selection only when it is non-empty, meaning
                // begin is before end. The gesture detector is skipped.
                if (isNotting() && !isLongPress) {
                    BookNoteBean bookNoteBean = ApplicationInit.getTempBookNoteBean();
                    if (bookNoteBean != null) {
                        if (bookNoteBean.getNoteBeginLocation() < bookNoteBean.getNoteEndLocation()) {
                            if (toolControler != null) {
                                toolControler.sendEmptyMessage(100008);
                            }
                            invalidate();
                        }
                    }
                    return false;
                }

                isLongPress = false;
                // The first lift after editing or showing notes only closes that state, unless a
                // popup is open. It never turns the page.
                if (isNoteEditing) {
                    if (!isPopWndShowing) {
                        isNoteEditing = false;
                    }
                    return true;
                }
                if (isShowNote) {
                    if (!isPopWndShowing) {
                        isShowNote = false;
                    }
                    return true;
                }

                if (setting.getPageturningMode() == 1) {
                    if (support()) {
                        pageTurnner.setMotionEvent(1);
                        // A lift within 200 ms that stayed under the touch slop on both axes
                        // counts as a tap, so the tap's y is used. Otherwise the accumulated drag
                        // offset is used.
                        if (isTouchSide && System.currentTimeMillis() - recordTimes < 200
                                && Math.abs(recordY - moveY) < mTouchSlop && Math.abs(recordX - moveX) < mTouchSlop) {
                            rollY = event.getY();
                        } else {
                            rollY = pageTurnner.getTouchMoveY();
                        }
                        nextPageLR(false);
                    } else if (setting.isPageTurnningAnimation()) {// 增加动画处理
                        if (isForbid() && pageTurnner != null) {
                            if (setting.getPageturningAnimationMode() == 0) {
                                // 离开书页滑动动画效果
                                float x = event.getX();
                                float y = event.getY();
                                if (isTouchSide) {
                                    pageTurnner.setTouch(x, y, true);
                                }
                                pageTurnner.setTouchUp(x, y, true);
                            } else {
                                float x = event.getX();
                                float y = event.getY();
                                if (isTouchSide) {
                                    pageTurnner.setTouchSlide(x, y);
                                }
                                pageTurnner.setTouchUpSlide(x, y);
                            }
                        }
                    }
                    onTouchEventUpLR(event);
                }
            }
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Returns false, letting normal touch handling run, unless a brightness swipe was started by a
     * DOWN in the top strip, the turning mode is not 0 and the screen is portrait. While the swipe
     * is active, every event is consumed.
     */
    private boolean checkSettingBrightness(MotionEvent event) {
        if (!mIsTouch2SetBright || (setting.getPageturningMode() == 0)
                ||( screenWidth > screenHeight)) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Lifting or cancelling always ends the brightness swipe. A plain tap in the top
                // strip is swallowed and does nothing else.
                if (action == MotionEvent.ACTION_UP && !mIsNewBrightActive) {
                    if (setting.getPageturningMode() == 0) {
                        return onTouchEventUpUD(event);
                    }
                    mIsTouch2SetBright = false;
                    return true;
                }
                mIsTouch2SetBright = false;
                return true;

            case MotionEvent.ACTION_MOVE:
            	// Only one step is applied per gesture, because mIsNewBrightActive stays true
            	// until the finger lifts. So one swipe changes brightness by at most 50, clamped
            	// to 20..255. The swipe must travel more than screenWidth / 8 from the DOWN point,
            	// which is 135 px on a 1080 px wide screen.
            	if (!mIsNewBrightActive) {
                    int brightness = setting.getScreenBrightness();
                    if (event.getX() < firstTouch.x - screenWidth / 8) {
                        brightness -= 50;
                        if (brightness < 20)
                            brightness = 20;
					} else if (event.getX() > firstTouch.x + screenWidth / 8) {
						brightness += 50;
                        if (brightness > 0xff)
                            brightness = 0xff;
                    } else {
                        // 移动距离不足，不调整亮度
                        return true;
					}
                    setting.setScreenBrightness(brightness);
                    // 设置屏幕亮度
                    WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                    params.screenBrightness = brightness / 255f;
                    ((Activity) context).getWindow().setAttributes(params);
                    mIsNewBrightActive = true;

                    if (toolControler != null) {
                        toolControler.sendMessage(toolControler.obtainMessage(100015, event));
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 点击范围过滤，必须在点击范围内消息才有响应
     */
    private boolean isInMenuTouchArea(MotionEvent event) {
        // Menu area is the middle third horizontally and the top two thirds vertically, using
        // integer division. With isAlwaysTurnNext it is narrowed to the middle third vertically.
        // On 1080x1920 that is x in (360, 720) and y < 1280, or y in (640, 1280).
        if (event.getX() > screenWidth / 3 && event.getX() < screenWidth * 2 / 3 && event.getY() < screenHeight * 2 / 3) {
            if (setting.isAlwaysTurnNext() == true) {
                if (event.getY() > screenHeight / 3 && event.getY() < screenHeight * 2 / 3) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    private void noteReset() {
        noteProcessHelper.noteReset();
    }

	/**
     * 检查某个方向是否能翻页
     */
    private boolean checkTurnPage(float x, float y, int action) {
        // The direction is also kept in turnMoveDirection for later use.
        turnMoveDirection = pageTurnner.getTurnMoveDirection(x, y, action);
        return checkTurnPage(turnMoveDirection);
    }

    private boolean checkTurnPage(int turnDirection) {
        if (pageBitmaps != null) {
            PageBitmap bitmap = null;
            PageBitmap mInvalitePageBitmap = null;

            synchronized (LOCK_BITMAP) {
                bitmap = pageBitmaps.peek(1);
                mInvalitePageBitmap = pageBitmaps.peek(3);

                // A slot with a null or empty data list counts as no page, so the turn is refused.
                if (turnDirection == 1) {
                    if (bitmap != null && bitmap.getData() != null && bitmap.getData().size() > 0) {
                        return true;
                    }
                } else if (turnDirection == 2) {
                    if (mInvalitePageBitmap != null && mInvalitePageBitmap.getData() != null
                            && mInvalitePageBitmap.getData().size() > 0) {
                        return true;
                    }
                }
            }

            return false;
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (isNotting() || isPopWndShowing) {
            return true;
        }
        if (!isAction) {
            return super.onTrackballEvent(event);
        }
        if (isWaiting) {
            return true;
        }
        // Action 2 is ACTION_MOVE. Only scroll mode 0 reacts, when not loading and no menu is
        // shown. Vertical-dominant trackball motion is scaled by 15, so y = -0.4 gives -6.
        if (event.getAction() == 2 && setting.getPageturningMode() == 0 && !isLoading && !isMenuShow) {
            float x = event.getX();
            float y = event.getY();
            if (Math.abs(y) > Math.abs(x)) {
                float _Y = y * 15;
                skipPels(_Y);
            }
        }
        return super.onTrackballEvent(event);
    }

    /**
     * 设置绘图完成消息句柄
     */
    public void setDrawFinishHandler(Handler drawFinish) {
        this.drawFinish = drawFinish;
    }

    /**
     * 设置初始化完成消息句柄
     */
    public void setinitFinishHandler(Handler init) {
        this.initFinish = init;
    }

    /**
     * 书页过界调节时消息句柄
     */
    public void setAdjustScrollHandler(Handler handler) {
        this.adjustScrollHandler = handler;
    }

    /**
     * 设置鼠标点击响应消息句柄，如打开菜单
     */
    public void setToolControlHandler(Handler toolcontroler) {
        this.toolControler = toolcontroler;
    }

    /**
     * 刷新百分比显示
     */
    public void setPercentInvalidate() {
        isPercentInvalidate = true;
    }

    /**
     * Ignored while snapping, so snapToScreen's scroll is not cut short.
     */
    public void endFling() {
        if (!isSanpping) {
            isPaging = false;
            isfling = false;
            scroller.forceFinished(true);
            inHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 向后翻页
     */
    public void directionForward() {
        // Slot 0 goes back to the shared cache, slots 1..4 move down one, and slot 4 is left empty
        // for the caller to fill. isHead is cleared only when slot 0 held a page.
        PageBitmap bitmap = pageBitmaps.peek(0);
        if (bitmap != null) {
            isHead = false;
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 0);

        for (int i = 0; i < 4; i++) {
            pageBitmaps.set(pageBitmaps.peek(i + 1), i);
        }

        pageBitmaps.set(null, 4);
    }

    /**
     * 向前翻页
     */
    public void directionBack() {
        // Mirror of directionForward. Slot 4 goes to the cache, slots shift up one and slot 0 is
        // left empty. isEnd is cleared only when slot 4 held a page.
        PageBitmap bitmap = pageBitmaps.peek(4);
        if (bitmap != null) {
            isEnd = false;
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 4);

        for (int i = 4; i > 0; i--) {
            pageBitmaps.set(pageBitmaps.peek(i - 1), i);
        }

        pageBitmaps.set(null, 0);
    }

    /**
     * 清除尾页缓存（如果存在）
     */
    private void clearEndPageBit() {
        PageBitmap bitmap = pageBitmaps.peek(4);
        if (bitmap != null) {
            PageBitmapCacheSingleton.getInstance().put(bitmap);
        }
        pageBitmaps.set(null, 4);
    }

    /**
     * Ignored while the scroller is still running. Setting isSanpping makes endFling do nothing.
     */
    public void snapToScreen(int which) {
        if (!scroller.isFinished())
            return;
        isSanpping = true;
        if (setting.isPageTurnningAnimation()) {
            setting.getPageturningAnimationMode();
        } else {
            computeScroll();
            invalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isJumping()) {
            if (toolControler != null) {
                toolControler.sendEmptyMessage(-8);
            }
            return true;
        }
        if (isMenuShow) {// 响应顶部菜单
            if (toolControler != null) {
                toolControler.sendEmptyMessage(-2);
            }
            return true;
        }
        if (isSettingPanelShow) {// 设置面板隐藏
            if (toolControler != null) {
                toolControler.sendEmptyMessage(-12);
            }
            return true;
        }
        if (isNotting() || isPopWndShowing) {
            return true;
        }
        if (isWaiting) {
            return true;
        }
        // Set before the mode check, so the next onDown stops the fling even when false is
        // returned.
        isfling = true;
        if (setting.getPageturningMode() != 0) {
            return false;
        }

        if (isHeadShow) {
            showOrHideHead();
        }
        if (isEndShow) {
            showOrHideEnd();
        }

        // Negated so an upward fling reaches headEndProcess and the roll runnable as a positive
        // value.
        velocityY = -velocityY;
        // Head or end handling may consume the fling instead of rolling.
        if (headEndProcess(velocityY, true)) {
            return true;
        }
        handRollRunnable.startUsingVelocity((int) velocityY);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops a running fling on touch. It always returns true so the detector keeps sending the
        // gesture.
        if (isfling) {
            endFling();
            isPaging = false;
            return true;
        }
        return true;
    }

    public void cancelNote(boolean isKill) {
        noteProcessHelper.cancelNote(isKill);
    }

    public void cancelNote() {
        cancelNote(false);
    }

    /**
     * 不允许笔记
     */
    public void disableNote() {
        isNoteEnable = false;
    }

    /**
     * 允许笔记
     */
    public void enableNote() {
        isNoteEnable = true;
    }

}
