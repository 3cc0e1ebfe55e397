package com.tormelin.bookread.text.textpanel;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.PageTurnner;
import com.tormelin.setting.SettingContent;

/**
 * Text reading view that either scrolls pages vertically or turns them with an animation,
 * depending on the page turning mode setting.
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private int textsize;
	private int vSpacing;

	private PageTurnner pageTurnner;
	private SettingContent setting;
	private String chapterName;
	private int chapterIndex;

	private final byte[] LOCK_BITMAP = new byte[0];
	private float yOffset = 0;
	private float drawYStart = 0;

	private int screenHeight = -1;

	private boolean isInv = true;
	private boolean isTouchSide;
	private boolean isKeyEvent;
	private Handler toolControler = null;
	public static int UD_NEXT_CNT = 1;

	private int pageHeight = -1;
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);

	private boolean isHead = false;
	private boolean isEnd;

	private Scroller scroller;
	private boolean isfling = false;
	private volatile boolean isLoading = false;
	private boolean isNoneNextToShow = false;

	private int scrollFinal = 0;
	private boolean isPaging = false;
	private int snapFlag = 0;
	private boolean isSanpping = false;
	private boolean isScollFiling;
	private boolean isPreLoad = false;

	Handler inHandler;

	public class PageInfo {
		public int pageIndex = 0;
		public float yOffset = 0;
	}

	public class BitmapParaInfo {
		public boolean hasBitmap = false;
		public String bitmapPath;
		public float paraHeight = 0;

		public BitmapParaInfo(boolean hasBitmap, float paraHeight, String bitmapPath) {
			this.hasBitmap = hasBitmap;
			this.paraHeight = paraHeight;
			this.bitmapPath = bitmapPath;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/********************* PagingRunnable **************************/
	private class PagingRunnable implements Runnable {

		int direction;
		private static final int MOVE_TIEMS = 5;
		private static final int MOVE_TIEMS_NONE = 1;

		private int totalMoveDistance;
		private int perTimeMoveDistance;
		private int movedDistance;

		int scrollLength = Integer.MAX_VALUE;

		private int getPageScrollFinal(boolean toNext) {
			int finalY = pageHeight;
			float scrollTo = 0;

			if (pageBitmaps == null) {
				return finalY;
			}

			if (toNext) {
				// drawYStart is a negative content offset, so moving forward lowers it by one
				// screen. With keep-one-line, one line height is given back so the last line stays
				// visible. For example, -1000 - 800 + (30 + 10) = -1760.
				scrollTo = drawYStart - screenHeight;
				if (setting.isKeepOneLine()) {
					scrollTo += (textsize + vSpacing);
				}
			}
			else {
				scrollTo = drawYStart + screenHeight;
				if (setting.isKeepOneLine()) {
					scrollTo -= (textsize + vSpacing);
				}
			}

			if (toNext || screenHeight < -drawYStart) {
				PageInfo pageinfo2 = getPageBitmapsInfo(scrollTo, false);
				if (pageinfo2.pageIndex < pageBitmaps.size()) {
					PageBitmap pagebmp = pageBitmaps.get(pageinfo2.pageIndex);
					// Snaps the target to a line boundary inside the page found at scrollTo, so a
					// line is not cut at the top edge.
					finalY = (int) (scrollTo - (pagebmp.getLineOffset(pageinfo2.yOffset,
							setting.getParagraphDistance(), textsize + vSpacing, textsize) - pageinfo2.yOffset));
				}
			}
			else {
				if (isHead) {
					finalY = (int) (-drawYStart);
				}
				else {
					finalY = (int) (scrollTo);
				}

			}

			return finalY;
		}

		// 开始滚动
		private void startPaging(int direction) {

			if (direction == -1 && headEndProcess(-5, true)) {
				return;
			}
			else if (direction == 1 && headEndProcess(5, true)) {
				return;
			}

			this.direction = direction; // 设置方向 -1表示上滚

			int count = 0;

			// Waits at most once, for 100ms on the calling thread, then goes on even if a fling,
			// load or snap is still running.
			while (isfling || isLoading || isSanpping) {// 阻塞循环
				if (count++ >= 1) { // 计数
					break;
				}
				try {
					Thread.sleep(100);// 阻塞100ms
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (setting.getPageturningMode() == 0) {// 滚屏模式
				isfling = true;
				if (this.direction == 1) { // 向下滚动
					scrollFinal = getPageScrollFinal(true);
					scrollLength = scrollFinal - (int) drawYStart;
				}
				else {
					scrollFinal = getPageScrollFinal(false);
					scrollLength = scrollFinal - (int) drawYStart;
				}
			}

			isPaging = true;
			removeCallbacks(this);// 删除滚动线程

			switch (setting.getPageturningMode()) {
			case 0:// 滚屏

				// The sign is flipped because checkPagingEdge applies a step as drawYStart -=
				// distance. With scrollFinal -1760 and drawYStart -1000, the total is 760.
				totalMoveDistance = -scrollLength; // 总距离
				if (setting.isPageTurnningAnimation()) {
					if (setting.getPageturningAnimationMode() == 0) {
						perTimeMoveDistance = totalMoveDistance / MOVE_TIEMS; // 单次间隔（速度）
						// When the total is less than 5 pixels, integer division gives 0. The
						// whole distance is then used as one step; otherwise run would stop
						// without moving.
						if (perTimeMoveDistance == 0) {
							perTimeMoveDistance = totalMoveDistance;
						}
					}
					else {
						perTimeMoveDistance = totalMoveDistance / MOVE_TIEMS;
						if (perTimeMoveDistance == 0) {
							perTimeMoveDistance = totalMoveDistance;
						}
					}
				}
				else {
					perTimeMoveDistance = totalMoveDistance / MOVE_TIEMS_NONE - direction;
				}
				movedDistance = 0;

				post(this); // 推进线程

				break;
			case 1:// 仿真

				snapFlag = direction;
				// Page-turn mode changes pageBitmaps, so it runs under LOCK_BITMAP.
				synchronized (LOCK_BITMAP) {
					if (pageTurnner != null && setting != null && setting.isPageTurnningAnimation() && !isKeyEvent) {

						int flag = pageTurnner.getDragTag();

						if (flag == 1) {

							if (isPreLoad = true) {
								isPreLoad = false;
								setBookNotes(chapterIndex, chapterName);
							}

							directionBack();
							drawHPrev(1);

							PageBitmap bmp = pageBitmaps.peek(4);
							if (bmp != null && bmp.mIsHeadPage) {
								clearEndPageBit();
							}
						}
						else if (flag == 2) {
							directionForward();
							drawHNext(3);
						}

						return;
					}

					switch (snapFlag) {
					case -1:
						directionBack();
						drawHPrev(1);
						break;
					case 1:
						directionForward();
						drawHNext(3);
						break;
					default:
						break;
					}

				}

				isTouchSide = false;

				isScollFiling = false;
				isSanpping = false;
				isPaging = false;

				setPercentInvalidate();
				postInvalidate();
				break;
			default:
				break;

			}
		}

		@Override
		public void run() {

			if (Math.abs(movedDistance) < Math.abs(totalMoveDistance)) { // 距离未到终点
				// The last step is clamped so the steps land exactly on the total. For 763 in
				// steps of 152, the sixth step becomes 3.
				if (Math.abs(movedDistance + perTimeMoveDistance) > Math.abs(totalMoveDistance)) {
					perTimeMoveDistance = totalMoveDistance - movedDistance;
				}

				checkPagingEdge(perTimeMoveDistance);

				movedDistance += perTimeMoveDistance;
				// A zero step is not re-posted, so run cannot loop forever.
				if (0 != perTimeMoveDistance) {
					post(this); // 推动线程
				}
			}
			else {// 走到终点

				if (isPaging) {

					PageInfo pageinfo2;

					try {
						pageinfo2 = getPageBitmapsInfo(drawYStart, false);
					}
					catch (Exception e) {
						endFling();
						return;
					}

					if (isEnd && pageinfo2.pageIndex > pageBitmaps.size()) {
						endFling();
						return;

					}
					// Sets the exact end position computed in startPaging, in place of the sum of
					// the steps, which edge clamping may have cut short.
					drawYStart = scrollFinal;// 最后同步计算的结束位置
					isPaging = false;
				}

				if (pageBitmaps == null) {
					endFling();
					return;
				}

				// Once the view has scrolled past the second page, the next text is loaded ahead
				// of time in the scroll direction.
				if (direction == 1) {
					if (drawYStart < -getPageBitmapsOffset(2)) {
						drawNext(UD_NEXT_CNT, inHandler); // 产生节点文本信息
					}
				}
				else if (direction == -1) {

					if (drawYStart > -getPageBitmapsOffset(2)) { // 前向添加节点文本信息
						drawPrev(UD_NEXT_CNT, inHandler); // 进行推动方向向前的的逻辑处理
					}
				}

				if (ActivityManager.isTopApplication()) {

					isInv = false;

				}
				// 结束fling
				endFling();
				inHandler.sendEmptyMessage(1);

			}
		}

		/**
		 * 检测是否到达页面的边缘
		 */
		private boolean checkPagingEdge(int distance) {
			if (pageBitmaps == null || pageBitmaps.size() == 0) {

				// Moves of 4 pixels or less send no toolControler message.
				if (distance < -4 && toolControler != null) {
					toolControler.sendEmptyMessage(5);
				}
				if (distance > 4 && toolControler != null) {
					toolControler.sendEmptyMessage(1);
				}
				return false;
			}

			if (distance > 0) {
				if (isNoneNextToShow)
					return true;

				if (distance > 4 && toolControler != null) {
					toolControler.sendEmptyMessage(-5);
				}

				if (isEnd()) {
					if (distance > 4) {
						inHandler.sendEmptyMessage(1);
					}
					return true;
				}

				drawYStart -= distance;

				if (isEnd) {
					inHandler.sendEmptyMessage(0);
					return true;
				}

				// Loading starts when the second-to-last page is reached and no load is already
				// running.
				if ((int) drawYStart <= -getPageBitmapsOffset(pageBitmaps.size() - 2) && (!isLoading)) {
					drawNext(UD_NEXT_CNT, null);
				}

				// Clamps to the last page. Later forward steps then return early until a backward
				// step clears isNoneNextToShow.
				if (getCurPageIndex() == pageBitmaps.size() - 1) {
					drawYStart = -getPageBitmapsOffset(pageBitmaps.size() - 1);
					isPaging = false;
					isNoneNextToShow = true;

					return true;
				}

				inHandler.sendEmptyMessage(0);

				return true;

			}
			else if (distance < 0) {
				isNoneNextToShow = false;
				if (distance < -4 && toolControler != null) {
					toolControler.sendEmptyMessage(-1);
				}

				// Clamps at the start of the first page when the head of the text has been
				// reached.
				if (drawYStart >= -pageBitmaps.getFirst().getStartY() && isHead) {

					drawYStart = -pageBitmaps.getFirst().getStartY();
					isPaging = false;
					return true;
				}

				drawYStart -= distance;

				if ((drawYStart >= -getPageBitmapsOffset(2)) && (!isLoading)) {
					if (isHead) {
						inHandler.sendEmptyMessage(0);
						return true;
					}

					drawPrev(UD_NEXT_CNT, null);

				}
				else if (drawYStart >= -getPageBitmapsOffset(1) && isHead) {
					inHandler.sendEmptyMessage(0);
					return true;
				}
				else if (drawYStart >= -getPageBitmapsOffset(1)) {

					return true;
				}

				inHandler.sendEmptyMessage(0);
				return true;

			}

			return true;

		}

	}

	/********************************************* PagingRunnable end ***********************/

	/********************* HandRollRunnable **************************/
	private class HandRollRunnable implements Runnable {

		private int mLastFlingY;
		int direction;
		private boolean isFirst = true;

		public void startUsingVelocity(int velocityY) {
			if (velocityY == 0) {
				return;
			}

			direction = velocityY <= 0 ? -1 : 1;

			removeCallbacks(this);

			// Starts at the end of the 0..MAX_VALUE range that leaves room to move for a fling of
			// either sign.
			mLastFlingY = (velocityY < 0) ? Integer.MAX_VALUE : 0;

			scroller.fling(0, mLastFlingY, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);

			post(this);
			isFirst = true;
		}

		@Override
		public void run() {
			if (!isfling) {
				return;
			}

			// 率先计算每次移动的位移位置，然后进行操作

			scroller.computeScrollOffset();
			int y = scroller.getCurrY();

			// On the first frame the scroller may not have moved yet. Shifting y by one pixel
			// makes dy non-zero, so the fling is not ended at once.
			if ((0 == y || mLastFlingY == y) && isFirst) {
				isFirst = false;
				if (0 == y) {
					y = 1;
				}
				else {
					--y;
				}
			}
			isFirst = false;

			int dy = mLastFlingY - y;

			if (dy != 0) {
				if (headEndProcess(-dy, false)) {
					return;
				}

				skipPels(-dy);
				mLastFlingY = y;
				postDelayed(this, 50);

			}
			else {

				if (direction == 1) {
					if (drawYStart < -getPageBitmapsOffset(2)) {
						drawNext(UD_NEXT_CNT, inHandler); // 产生节点文本信息
					}
				}
				else if (direction == -1) {

					if (drawYStart > -getPageBitmapsOffset(2)) { // 前向添加节点文本信息
						drawPrev(UD_NEXT_CNT, inHandler); // 进行推动方向向前的的逻辑处理

					}
				}
				isInv = false;
				endFling();
				inHandler.sendEmptyMessage(1);

			}

		}
	}
	/********************************************* HandRollRunnable end ***********************/
}
