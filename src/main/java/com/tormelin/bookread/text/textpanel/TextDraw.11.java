package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.common.PageTurnner;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import java.util.ArrayList;
import java.util.LinkedList;

public class TextDraw extends View implements GestureDetector.OnGestureListener {

	private LineReader lineReader = null;

	public static int CHAPTER_SWITCH_STATE_NONE=0;
	public static int CHAPTER_SWITCH_STATE_SWICHING_NEXT=1;
	public static int CHAPTER_SWITCH_STATE_SWICHING_PREV=2;
	
	private int screenWidth = -1;
	private Handler drawFinish = null;
	private Handler toolControler = null;
	private int pageHeight = -1;
	
	/**
	 * Ring of five pages. In page-turning mode 1 the slots are read by position, and any slot may
	 * be null: slot 2 is the page on screen and slot 3 the next one. In mode 0 only the filled
	 * entries are walked, by index up to size().
	 */
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<>(5);
	
	private boolean isPercentInvalidate = false;
	private int turnMoveDirection;
	private boolean isTouchSide;
	private boolean isfling = false;
	private boolean isScollFiling;
	private boolean isMenuShow;
	
	private boolean isKeyEvent;
	private boolean isShowingHeadOrEnd = false;
	// 换页的时候设置为true，画完之后设置为false
	private boolean isPaging = false;
	private Context context = null;
	private boolean isHeadShow = false;
	private boolean isEndShow = false;
	private boolean isShowNote = false;
	private boolean isNoteEditing = false;
	private boolean isKeyWorkRequest;
	private boolean isListenSettingShow;
	private int h;
	private boolean isSanpping = false;
	private boolean isJumping = false;
	private boolean isPreLoad = false;
	private LineReader lineReader2 = null;
	private boolean isListenSettingHide = false;
	private boolean isBrightShow = false;
	private boolean isRollingShow = false;
	private float speed;
	private boolean isSearchPanelShow = false;
	private boolean isRollingPanelVisable = false;
	private boolean isSettingPanelShow = false;
	//是否要滚动
	private volatile boolean rollSupport;
	// 是否是滚动状态的
	private boolean onRoll; 
	private int chapterSwiterState=CHAPTER_SWITCH_STATE_NONE;
	private ArrayList<PageBitmap> animationPageBitmapList=null;
	
	private float rollY;
	// 滚屏动画的时间
	private int MIN_TIME ;
	private int MAX_TIME ; 
	private Handler historyHandler = null;
	// 翻页动画
	private Scroller scroller;
	//下滑动画
	private Scroller lineScroller;
	private PageTurnner pageTurnner;
	//已经缓冲
	private boolean mIsDrawableCache=false;
	
	private boolean isShowPrise;
	
	private String realPath;
	private String chapterName;
	private int chapterIndex;
	
	private SettingContent setting;
	private NoteProcessHelper noteProcessHelper;

	//一页加载的
	private ArrayList<SerPageDrawHelper> serPageDrawHelpers;

	/** pageBitmapUnderside最底部的， pageBitmapCurrent 最上面的，动画移动的就是
	 * pageBitmapCurrent 展现的后一页是pageBitmapUnderside
	 */
	private volatile PageBitmap pageBitmapUnderside;
	private volatile PageBitmap pageBitmapCurrent;

	@Override
	protected void onSizeChanged(int w, int height, int oldw, int oldh) {
		super.onSizeChanged(w, height, oldw, oldh);
		if (height != h) {
			h = height;
			// Only a real height change resets rolling, and only while rolling is active outside
			// mode 0. The roll restarts from the top.
			if(support()&&setting.getPageturningMode()!=0){
				lineScroller.forceFinished(true);
				rollY = 0;
				nextPageLR(true);
			}
		}
	}
	
	public void setSpeed(float speed){
		this.speed = speed;
	}
	
	
	//开始滚动
	public void startRolling(){
		int endY, startY;
		drawFinish.sendEmptyMessage(0);
		lineScroller.forceFinished(true);
		isKeyEvent = false;
		isPaging = true;
		setPercentInvalidate();

		turnMoveDirection = 2;
		PageBitmap bitmap=pageBitmaps.peek(3);
		
		// Slot 3 holds the next page. When it has no paragraphs there is nothing to roll into, so
		// slot 2 stays current and no scroll is started.
		if(bitmap==null||bitmap.getData()==null||bitmap.getData().size()<=0){
			//  手机界面能容下所有的buffer的情况，要界面上乘一个
			//要处理尾，从第二张切到第三张图
			if(toolControler!=null){
				toolControler.sendEmptyMessage(11);
			}
			pageBitmapCurrent=pageBitmaps.peek(2);
			
			if(((TextViewerActivity)context).isNewEndRecommend()){
			}else{
				PageBitmap bitmapNext=pageBitmaps.peek(3);
				
				
				if (bitmapNext == null || bitmapNext.getData() == null || bitmapNext.getData().size() <= 0) {
					// 尾加free屏的情况，进入尾前要关闭
					isTouchSide = false;
					isScollFiling = false;

					if (toolControler != null)
						toolControler.sendEmptyMessageDelayed(1, 1000);
				}
			}
			
			return;
		}else{
			//滚动换bitmap
			turnPageBitmap();
			PointF point =new PointF(0, 0);

			// The down point is offset from the up point by the rolling minimum distance, and the
			// direction is set between the two calls.
			pageTurnner.setTouchDownRolling(point.x+pageTurnner.getRollingMinDistance(), point.y);
			pageTurnner.setLastTurnDirection(turnMoveDirection);
			pageTurnner.setTouchUpRolling(point.x,point.y);
		}
		startY = (int) rollY;
		endY = h - (int) rollY;
		float percent = endY /(float)h;
		float temp = (float)speed/(float)100;
		//按照速度来算耗时
		int time = (int) ((MAX_TIME-(MAX_TIME - MIN_TIME)*temp)*percent*1000);
		// The dy passed is endY, so the scroll runs from rollY down to h, one full screen.
		lineScroller.startScroll(0, startY, 0, endY, time);//滚动到下一屏
		postInvalidate();
	}
	
	public float limit(float rollY2) {
		// Clamps to [10, h - 10]. If h is below 20 the upper bound is applied last, so the result
		// can be under 10.
		if(rollY2 < 10.0f) {
			rollY2 = 10.0f;
		} 
		if(rollY2 > h - 10) {
			rollY2 = h - 10;
		}
		return rollY2;
	}
	
	
	
	/**
	 * 取消弹簧效果
	 */
	public void abortAnimation() {
		try {
			isSanpping = false;
			isPaging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				setPercentInvalidate();
				// invalidate() may only be called on the UI thread; postInvalidate() is used from
				// any other thread.
				if (Utils.isRunningInMainThread()) {
					invalidate();
				} else {
					postInvalidate();
				}

			}
			
			if (pageTurnner != null) {
				pageTurnner.setSpeedUpState(false);
			}
		} catch (NullPointerException e) {
		}
	}

	//确定页面已经滑到最终位置，弹簧效果处理
	public boolean checkPagingFinished() {
		// Paging is ended here only in mode 1. In other modes isPaging is returned unchanged.
		if(setting.getPageturningMode()==1){
			if (scroller.isFinished() == true && isPaging == true) {
				scroller.abortAnimation();
				isTouchSide = false;
				isSanpping = false;
				isPaging = false;
				setPercentInvalidate();
			}
		}
		return isPaging;
	}
	
	/**
	 * 菜单、面板、头尾、跳转及笔记都未显示时返回true
	 * 
	 * @return
	 */
	private boolean isForbid() {
		if (!isMenuShow && !isSettingPanelShow && !isShowingHeadOrEnd && !isJumping && !isNotting() && !isNoteEditing && !isShowNote) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 在onStop的时候为配件buffer，onResume的时候需要刷新成自己要的bitmap
	 */
	public void resetBitmap(){
		if(setting.getPageturningMode()==0){
			if (pageBitmaps.size() != 0) {
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (pageBitmaps.get(i) != null) {
                        // Pages go back to the shared cache before the ring is cleared. Clearing
                        // first would drop them.
                        PageBitmapCacheSingleton.getInstance().put(pageBitmaps.get(i));
                    }
                }
            }
        }else{
            // In mode 1 all five slots are visited through peek, because empty slots are null
            // rather than missing.
            for (int i = 0; i <= 4; i++) {
                PageBitmap pBitmap = pageBitmaps.peek(i);
                if (pBitmap != null) {
                    PageBitmapCacheSingleton.getInstance().put(pBitmap);
                }
            }
        }

        BitmapPool.getPool().reset();
        pageBitmaps.clear();

    }
	
	/**
	 * 判断是否在翻页中
	 * 
	 * @return
	 */
	public boolean isPaging() {
		return isPaging;
	}
	
	public boolean isFling() {
		return isfling;
	}
	
	public boolean isTurnMove() {
		return isScollFiling;
	}
	
	/**
	 * 设置菜单为显示状态
	 * 
	 * @param menuShow
	 */
	public void setMenuShow(boolean menuShow) {
		this.isMenuShow = menuShow;
	}
	
	/**
	 * 获取菜单显示标志
	 * 
	 * @return
	 */
	public boolean isMenuShow() {
		return isMenuShow;
	}

	
	/**
	 * 翻到下一页
	 * @param isFresh 为true时关闭面板后仍继续翻页
	 * @return
	 */
	public boolean nextPageLR(boolean isFresh){
		// Each open overlay is dismissed first. With isFresh false that press only dismisses; with
		// isFresh true the page still turns, except for the settings panel, which always stops
		// here. The method always returns true.
		if (isJumping()) 
		{
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-8);

			if(!isFresh)
				return true;
		}
		
		if (isMenuShow) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-2);

			if(!isFresh)
				return true;
		}
		
		if(isSettingPanelShow){
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-12);
			return true;
		}
		

		if (isShowingHeadOrEnd) {
			if(toolControler!=null){
				toolControler.sendEmptyMessage(-2);
				toolControler.sendEmptyMessage(-1);
				toolControler.sendEmptyMessage(-5);
				toolControler.sendEmptyMessage(-12);
			}
			isShowingHeadOrEnd = false;
			if(!isFresh)
				return true;
		}

		if (isHeadShow) {
			showOrHideHead();
			if(!isFresh)
				return true;
		}
		if (isEndShow) {
			showOrHideEnd();
			if(!isFresh)
				return true;
		}

		try {
			// Animation also needs the activity to be enabled. The rolling mode ignores the
			// animation setting and always rolls.
			if (setting.isPageTurnningAnimation() && ((BaseActivity)context).isEnable()) {
				if (!support()) {
					if (setting.getPageturningAnimationMode() == 0) {
						simulation(2);

						// isPaging is raised only when a next page actually exists.
						if (nextPage()) {
							isPaging = true;
							startAnimation(2);
						}
					} else {
						simulationSlide(2);
						if (nextPage()) {
							isPaging = true;
							startAnimationSlide(2);
						}
					} 

				}else{
					startRolling();
				}
			} else {
				if(support()){
					startRolling();
				}else{
					// isKeyEvent is true only for the duration of this nextPage call.
					isKeyEvent = true;
					nextPage();
					isKeyEvent = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Chapter-switch animation applies only in mode 1, with animation on and no switch already
	 * running.
	 */
	public boolean isNeedShowAnimation(){
		return chapterSwiterState==CHAPTER_SWITCH_STATE_NONE&&setting.getPageturningMode()==1&&setting.isPageTurnningAnimation();
	}
	
	/**
	 * 当进入下一章的时候，产生翻页的动画
	 * 
	 * @param chapterSwitchDirection
	 */
	public void showTurnAnimation(int chapterSwitchDirection) {

		if (animationPageBitmapList == null) {
			animationPageBitmapList = new ArrayList<PageBitmap>();
		}
		if (((PageBitmap) pageBitmaps.peek(0)) != null) {
			this.pageBitmapUnderside = ((PageBitmap) pageBitmaps.peek((0)));
		} else {
			this.pageBitmapUnderside =PageBitmapCacheSingleton.getInstance().get();
			if(this.pageBitmapUnderside ==null){
				this.pageBitmapUnderside = new PageBitmap(this.screenWidth, getPageHeight(), this.pageHeight, isShowPrise);
			}else {
                pageBitmapUnderside.reset(this.screenWidth, getPageHeight(), this.pageHeight, this.isShowPrise);
            }

			// Only bitmaps taken from the cache or newly made are recorded, so releaseAnimBitmap
			// closes these and never a bitmap still held by the ring.
			animationPageBitmapList.add(this.pageBitmapUnderside);
		}
		// When slot 0 is used, its bitmap is cleared in place inside the ring.
		this.pageBitmapUnderside.clear();

		this.pageBitmapCurrent =(PageBitmap) pageBitmaps.peek(2);
		
		if (this.pageBitmapCurrent == null) {
			this.pageBitmapCurrent =PageBitmapCacheSingleton.getInstance().get();
			if(this.pageBitmapCurrent ==null){
				this.pageBitmapCurrent = new PageBitmap(this.screenWidth, getPageHeight(), this.pageHeight, isShowPrise);
			}else {
                pageBitmapCurrent.reset(this.screenWidth, getPageHeight(), this.pageHeight, this.isShowPrise);

            }
			this.pageBitmapCurrent.clear();
			animationPageBitmapList.add(this.pageBitmapCurrent);
		}

		// Stops any turn in progress before the simulated touch sequence is fed to the page
		// turner.
		abortAnimation();
		isKeyEvent = false;
		if(pageTurnner!=null){

			PointF point =pageTurnner.onSimulation(chapterSwitchDirection);
			pageTurnner.setTouchDown(point.x, point.y, false);

			this.turnMoveDirection = chapterSwitchDirection;
			pageTurnner.setLastTurnDirection(this.turnMoveDirection);
			pageTurnner.setTouch(point.x, point.y, false);
			pageTurnner.setTouchUp(point.x, point.y, false);
		}
		
		// Direction 2 is forward and 1 is backward, matching nextPageLR and prePageLR.
		if (chapterSwitchDirection == 2) {
			chapterSwiterState=CHAPTER_SWITCH_STATE_SWICHING_NEXT;
		} else {
			chapterSwiterState=CHAPTER_SWITCH_STATE_SWICHING_PREV;
		}
		
		
		startAnimation(chapterSwitchDirection);
	}
	
	/**
	 * Unlike nextPageLR, any open overlay consumes the press, and there is neither a rolling path
	 * nor an activity-enabled check.
	 */
	public boolean prePageLR() {
		if (isJumping()) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-8);

			return true;
		}

		if (isMenuShow) {
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-2);
			return true;
		}
		if(isSettingPanelShow){
			if(toolControler!=null)
				toolControler.sendEmptyMessage(-12);

			return true;
		}
		if (isShowingHeadOrEnd) {
			if(toolControler!=null){
				toolControler.sendEmptyMessage(-2);
				toolControler.sendEmptyMessage(-1);
				toolControler.sendEmptyMessage(-5);
				toolControler.sendEmptyMessage(-12);

			}
			isShowingHeadOrEnd = false;
			return true;
		}

		if (isHeadShow) {
			showOrHideHead();
			return true;
		}
		if (isEndShow) {
			showOrHideEnd();
			return true;
		}
		try {
			if (setting.isPageTurnningAnimation()) {
				if (setting.getPageturningAnimationMode() == 0) {
					simulation(1);
					if (prevPage()) {
						isPaging = true;
						startAnimation(1);
					}
				} else {
					simulationSlide(1);
					if (prevPage()) {
						isPaging = true;
						startAnimationSlide(1);
					}
				} 
			} else {
				isKeyEvent = true;
				prevPage();
				isKeyEvent = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	/**
	 * 模拟实际
	 * 
	 * @param direction
	 */
	public void simulation(int direction) {
		abortAnimation();
		if(pageTurnner==null)
			return;

		isKeyEvent = false;
		PointF point=pageTurnner.onSimulation(direction);

		pageTurnner.setTouchDown(point.x, point.y, false);

		this.turnMoveDirection = direction;
		pageTurnner.setLastTurnDirection(this.turnMoveDirection);

		pageTurnner.setTouch(point.x, point.y, false);

		turnPageBitmap();
		pageTurnner.setTouchUp(point.x, point.y, false);

	}
	public void simulationSlide(int turnMoveDirection) {
		abortAnimation();
		isKeyEvent = false;
		PointF point ;
		point = pageTurnner.onSimulationSlide(turnMoveDirection);

		pageTurnner.setTouchDownSlide(point.x, point.y);

		this.turnMoveDirection = turnMoveDirection;
		pageTurnner.setLastTurnDirection(this.turnMoveDirection);

		pageTurnner.setTouchSlide(point.x, point.y);

		turnPageBitmap();
		pageTurnner.setTouchUpSlide(point.x, point.y);
	}
	
	
	public boolean isPercentInvalidate() {
		return isPercentInvalidate;
	}
	
	public void setBrightShow(boolean isBrightShow) {
		this.isBrightShow = isBrightShow;
	}
	
	
	public boolean isLR() {
		return setting.getPageturningMode() == 1;
	}
	
	/**
	 * 滚动条显示标志
	 * 
	 * @return
	 */
	public boolean isRollingShow() {
		return isRollingShow;
	}
	
	/**
	 * 设置搜索面板显示标志
	 * 
	 * @param isShow
	 */
	public void setSearchPanelShow(boolean isShow) {
		isSearchPanelShow = isShow;
	}

	/**
	 * 获取搜索面板显示标志
	 * 
	 * @return
	 */
	public boolean isSearchPanelShow() {
		return isSearchPanelShow;
	}
	/**
	 * 设置按键工作标记
	 * 
	 * @param isKeyWorkRequest
	 */
	public void setKeyWorkRequest(boolean isKeyWorkRequest) {
		this.isKeyWorkRequest = isKeyWorkRequest;
	}
	
	public boolean isListenSettingShow() {
		return isListenSettingShow;
	}
	public void setListenSettingShow(boolean isListenSettingShow) {
		this.isListenSettingShow = isListenSettingShow;
	}
	
	
	public boolean isListenSettingHide() {
		return isListenSettingHide;
	}

	public void setListenSettingHide(boolean isListenSettingHide) {
		this.isListenSettingHide = isListenSettingHide;
	}
	
	public void releaseAnimBitmap() {
		if (animationPageBitmapList != null) {
			int num = animationPageBitmapList.size();
			for (int i = 0; i < num; i++) {
				animationPageBitmapList.get(i).close();
			}
		}
	}
	
	/**
	 * Note resources go first, then animation bitmaps, then the shared cache.
	 */
	public void recycle() {
		noteProcessHelper.recycle();
		releaseAnimBitmap();
		PageBitmapCacheSingleton.getInstance().clear();
		System.gc();
	}

	/**
	 * 判断当前页的Bitmap是否为空
	 * 
	 * @return
	 */
	public boolean isBitmapEmpty() {
		// Outside mode 0 only slot 2, the page on screen, decides emptiness.
		boolean flag = true;
		if(SettingContent.getInstance().getPageturningMode()==0){
			if (pageBitmaps == null || pageBitmaps.size() == 0) {
				flag = true;
			}else {
				flag = false;
			}
		}else{
			if (pageBitmaps.peek(2) != null) {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 判断当前页是否是纯图片，如果是，则不开放 标点符号调整。
	 * @return
	 */
	public boolean isAllImage(){
		boolean isAll=true;
		
		int nLength=0;
		LinkedList<TXTParagraph> data = null;

		if (pageBitmaps != null) {
			if (setting.getPageturningMode() == 1) {
				for (int i = 0; i <= 4; i++) {
					PageBitmap bitmap = pageBitmaps.peek(i);
					if (bitmap != null) {
						
						data = bitmap.getData();
						if (data != null) {

							final int size = data.size();
							for (int j = 0; j < size; j++) {
								if (!data.get(j).hasBitmap()) {
									nLength+=data.get(j).getData().length();
								}
							}

						}
					}
				}
			} else {// 滚动模式

				for (int i = 0; i < pageBitmaps.size(); i++) {
					PageBitmap bitmap = pageBitmaps.get(i);
					if (bitmap != null) {
						
						data = bitmap.getData();
						if (data != null) {

							final int size = data.size();
							for (int j = 0; j < size; j++) {
								if (!data.get(j).hasBitmap()) {
									nLength+=data.get(j).getData().length();
								}
							}

						}
					}
				}
			}
		}

		// Counts only text from non-image paragraphs, summed over every buffered page and not just
		// the one on screen. Nine characters still counts as all images and ten does not.
		if(nLength>=10)
			isAll=false;
		
		return isAll;
	}
	
	
	/**
	 * 清空各页缓存的bitmap
	 */
	public void clearCachedBitmap() {
		
		if(pageBitmaps != null){
			if(setting.getPageturningMode()==1){
				for (int i = 0; i <= 4; i++) {
					PageBitmap bitmap = pageBitmaps.peek(i);
					if (bitmap != null) {
						bitmap.getPageDrawHelper().clearCachedBitmap();
					}
				}
			}else{//滚动模式
				for (int i = 0; i < pageBitmaps.size(); i++) {
					PageBitmap bitmap =pageBitmaps.get(i);
					if (bitmap != null) {
						bitmap.getPageDrawHelper().clearCachedBitmap();
					}
				}
			}
		}

		PageBitmapCacheSingleton.getInstance().clearCachedBitmap();
	}

	
	public final boolean isNoting() {
		return noteProcessHelper.isNoting();
	}
	
	
	public float  getNoteStartY(float startLocY){
		return noteProcessHelper.getNoteStartY(startLocY);
	}
	
	/**
	 * 获取笔记的起始位置
	 * 
	 * @param startY
	 * @param x
	 * @param y
	 * @param totalTextHeight
	 * @return
	 */
	public long getNoteBeginLocation(float startY, float x,float y, float totalTextHeight) {
		return noteProcessHelper.getNoteBeginLocation(startY,x, y, totalTextHeight);
	}

	public void setNextChaptLoad(LineReader lineReader, final String str,
			String realName, int size, final String charset) {
		lineReader2 = lineReader;
		isPreLoad = true;
		setBookNotes(size, charset);
	}

	public void setPreLoadFinish(boolean b) {
		isPreLoad = b;
	}

	public void setChangeTONextChaptLoad(LineReader lineReader, String realPath,
			int chapterIndex, String chapterName) {
		// A null reader keeps the current one. Otherwise the old reader is closed first and the
		// preloaded reader is dropped, since it now becomes the current one.
		if (lineReader != null) {
			if(this.lineReader!=null)
				this.lineReader.closefile();
			
			this.lineReader = lineReader;
			lineReader2 = null;
		}
		this.realPath = realPath;
		this.chapterName = chapterName;

		this.chapterIndex = chapterIndex;
		
		if(SystemConst.SHOW_PRISE_DIS>0){
			// Every SHOW_PRISE_DIS-th chapter index shows it. With 5, indices 0, 5 and 10 do and 7
			// does not. A value of zero or below turns it off and keeps the modulo away from a
			// zero divisor.
			if(this.chapterIndex%SystemConst.SHOW_PRISE_DIS==0){
				isShowPrise=true;
			}else{
				isShowPrise=false;
			}
		}else{
			isShowPrise=false;
		}

		isPreLoad = false;

		if(lineReader!=null){ 
			try {
				DisplayInfoHelper.getInstance().setTotalSize(((LineReader)this.lineReader).getSize());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSettingPanelShow() {
		return isSettingPanelShow;
	}
	
	public void setSettingPanelShow(boolean isShow) {
		isSettingPanelShow = isShow;
	}
	public void setIsDrawableCache(boolean mIsDrawableCache) {
		this.mIsDrawableCache=mIsDrawableCache;
	}

	public void setPageDrawHelper(
			ArrayList<SerPageDrawHelper> pageDrawHelper) {
		this.serPageDrawHelpers = pageDrawHelper;
	}
	
	public void setHistoryHandler(Handler hisHandler){
		historyHandler = hisHandler;
	}

	public void setPaging(boolean flag) {
		isPaging = flag;
	}
	
	
	public boolean isNextPageBitmapHead() {
		// Outside mode 1 this is true only for an empty ring. In mode 1 it is true when slot 3 is
		// empty or is a head page.
		if (setting.getPageturningMode() != 1
				&& (pageBitmaps == null || pageBitmaps.size() == 0))
			return true;
		if (setting.getPageturningMode() == 1) {
			PageBitmap bitmap = pageBitmaps.peek(3);
			if (bitmap == null || bitmap.getData() == null
					|| bitmap.getData().size() <= 0
					|| bitmap.mIsHeadPage)
				return true;
		} 
		return false;
	}
	
	
	/**
	 * Any change resets the roll to the top and ends paging. A redraw is posted only when hiding.
	 */
	public void setRollingShow(boolean isRollingShow) {
		this.isRollingShow = isRollingShow;
		lineScroller.forceFinished(true);
		rollY = 0;
		isPaging = false;
		onRoll = false;
		if(!isRollingShow){
			postInvalidate();
		}
	}
		
	/**
	 * Showing the panel freezes the roll; hiding it resumes rolling without turning the page
	 * first.
	 */
	public void setRollingPanelVisable(boolean visable) {
		isRollingPanelVisable = visable;
		if(support()){
			if (visable) {
				lineScroller.forceFinished(true);
			} else {
				this.nextPageLR(false);
			}
		}
	}
	
	public void setSupport(boolean support) {
		// 实时变换
		this.rollSupport = support;
	}	
	
	
	/**
	 * 获取是否要滚动
	 * @return
	 */
	public boolean support(){
		// Both flags must be set. rollSupport is volatile and can change from another thread at
		// any time.
		if(!rollSupport){
			return false;
		}
		return this.isRollingShow && this.rollSupport;
	}

	
	public void checkLineRollHead(){
		PageBitmap bitmap = pageBitmaps.peek(3);
		if (bitmap != null && bitmap.mIsHeadPage && toolControler != null ) {
			toolControler.sendEmptyMessage(10);
		}
	}
	
	/**
	 * 当前所有的bitmap中有没有首章
	 * @return
	 */
	 public boolean isCurrentHasHeadPage(){
		if(pageBitmaps==null||pageBitmaps.size()==0){
			return false;
		}
		for(int i=0;i<pageBitmaps.size();i++){
			PageBitmap bitmap =pageBitmaps.get(i);
			// Only bitmaps currently on screen count.
			if(bitmap!=null&&bitmap.isInScreen()&&bitmap.mIsHeadPage){
				return true;
			}
		}
		return false;
	}
}
