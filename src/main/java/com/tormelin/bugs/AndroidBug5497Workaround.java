/*
 * Keeps the activity's content view filling the visible window as the soft keyboard opens and
 * closes. It does nothing unless SmartBarUtils.isTranslucentApply() is true. The constructor finds
 * the top parent activity and caches the status bar height, navigation bar height and real screen
 * height. It then registers a global layout listener on the first child of android.R.id.content.
 * On every layout pass, possiblyResizeChildOfContent compares the visible frame height with the
 * previous one and rewrites that child's layout height when it differs. assistActivity must run
 * after the content view is set, and clear() removes the listener.
 */
package com.tormelin.bugs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tormelin.common.SmartBarUtils;

/**
 * 功能：解决虚拟导航键下，键盘弹出后重新布局没有铺满屏幕问题
 */
@TargetApi(19)
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        if (com.tormelin.common.SmartBarUtils.isTranslucentApply()){
            return new AndroidBug5497Workaround(activity);
        }else {
            // Callers get null when translucent mode is not applied, so they must check the result
            // before calling clear() or isSoftKeyBoardShowing().
            return null;
        }
    }

    private int sysStatueBarHeight = 0;

    private int systemNavigationBarHeight = 0;

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private ViewTreeObserver.OnGlobalLayoutListener listener;
    private int screenHeight;

    private AndroidBug5497Workaround(Activity activity) {
        Activity realActivity = activity;
        // Walks up to the outermost parent activity, so that the window, metrics and content view
        // all belong to the top-level activity.
        while (realActivity.getParent() != null) {
            realActivity = realActivity.getParent();
        }
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(sysStatueBarHeight, systemNavigationBarHeight, screenHeight);
            }
        };
        // 解决一些影响键盘弹出的配置
        realActivity.getWindow().getAttributes().softInputMode &= ~0x20;
        // Writes the attributes' soft input mode back through setSoftInputMode after bit 0x20 was
        // cleared above, so the window applies the changed mode.
        realActivity.getWindow().setSoftInputMode(realActivity.getWindow().getAttributes().softInputMode);

        sysStatueBarHeight = SmartBarUtils.getStatusBarHeight(realActivity);
        systemNavigationBarHeight = SmartBarUtils.getSystemNavigationBarHeight(realActivity);

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // getRealMetrics counts the system bars in the height; if it throws, getMetrics is
            // used and gives the height without them.
            realActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } catch (Exception e) {
            realActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        screenHeight = metrics.heightPixels;

        FrameLayout content = (FrameLayout) realActivity.findViewById(android.R.id.content);
        // The content view must already be set, because its first child is the view that gets
        // resized and observed.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public void clear() {
        if (listener != null) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * @param sysStatueBarHeight  顶部状态栏高度
     * @param navigationBarHeight 虚拟键高度
     * @param screenHeight        屏幕高度
     */

    private void possiblyResizeChildOfContent(int sysStatueBarHeight, int navigationBarHeight, int screenHeight) {
        int usableHeightNow = computeUsableHeight();
        // Layout passes where the visible height has not changed are skipped. This matters because
        // requestLayout below triggers another global layout callback.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            // Height taken by the keyboard or bars. For example, with root 2000 and usable 1200
            // the difference is 800, which is above 2000/4 = 500, so the keyboard branch sets the
            // height to 1200 plus the status bar height.
            int heightDiff = rootViewHeight - usableHeightNow;
            //说明键盘弹起
            if (heightDiff > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = rootViewHeight - heightDiff + sysStatueBarHeight;
            } else {
                //说明键盘收起
                // keyboard probably just became hidden
                if (navigationBarHeight > 0 && rootViewHeight + navigationBarHeight == screenHeight) {
                    //此时高度铺满全屏
                    frameLayoutParams.height = rootViewHeight;
                } else {
                    // For example, with root 1920, navigation bar 120 and screen 2160, the root
                    // plus the bar is 2040, not 2160, so the height becomes 1920 - 120 = 1800.
                    frameLayoutParams.height = rootViewHeight - navigationBarHeight;
                }

            }
            mChildOfContent.requestLayout();
            // Recording the new height only after resizing means that the next pass triggered by
            // requestLayout finds no change and stops.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 计算窗口可见区域高度
     *
     * @return 可见区域高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame excludes the area covered by the keyboard, so its height
        // shrinks when the keyboard is shown.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        return (r.bottom - r.top);
    }

    public boolean isSoftKeyBoardShowing() {
        // Uses the same quarter-screen threshold as the resize code. For example, with screen 2000
        // and layout height 1300 the gap is 700, above 500, so the result is true.
        return (screenHeight - frameLayoutParams.height > screenHeight / 4);
    }
}
