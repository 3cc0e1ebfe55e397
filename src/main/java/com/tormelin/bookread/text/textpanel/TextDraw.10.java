package com.tormelin.bookread.text.textpanel;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Scroller;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.common.PageTurnner;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import java.util.ArrayList;

/**
 * 剧情文本阅读器面板,用于显示文本
 */
public class TextDraw extends View implements GestureDetector.OnGestureListener{

    /**
     * Computed once when the class loads, so later margin changes in settings do not change it.
     */
    public static int PADDING_LEFT = Utils.dipDimensionInteger(SettingContent
            .getInstance().getMarginLeft());

    /**
     * 画笔
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String pasePath;   //文件路径
	private LineReader lineReader = null; // 文件偏移

	private SettingContent setting; // 主题内容

	private float drawYStart = 0;
	private int screenWidth = -1;
	private int screenHeight = -1;
	
	private boolean isInv = true;
	
	// 设置UI的handler
	private Handler toolControler = null;

	private int pageHeight = -1;
	
	private boolean isShowPrise;
	
	/**
	 * Holds up to 5 pages; in page-turning mode 1 slot 2 is always the current page.
	 */
	private CircularArray<PageBitmap> pageBitmaps = new CircularArray<PageBitmap>(5);
	
	private TXTtypeset typeSet = null;

	private boolean isHead = false;

	private boolean isEnd;

	private String keywords = null;

	private boolean mIsInitFinish;

	private PageTurnner pageTurnner;
	
	private Scroller scroller;

	/**
	 * Volatile because the flag is read outside the drawing thread.
	 */
	private volatile boolean isLoading = false;

    private boolean isHeadShow = false;

    private boolean isEndShow = false;

    private boolean isShowNote = false;

    private boolean isNoteEditing = false;//是否处于笔记编辑阶段

    private boolean isPopWndShowing = false;

    private boolean isOnTouch = false;

    private boolean isJumping = false;

    private BookNoteBean curNoteBean = null;
	
	private boolean isScollFiling;

	private int textsize;

	private int vSpacing;
	
	/**
	 * 绘制下一页的缓存
	 */
	private PageBitmap startDrawHNext(int drawIndex) {
        if(pageBitmaps == null){
            return null;
        }
        PageBitmap p = null;
        PageBitmap pc = pageBitmaps.peek(drawIndex);
        TXTParagraph tp = null;
        // Nothing is drawn after end of file or when there is no page at drawIndex to continue
        // from.
        if (isEnd||pc==null) {// 加载下面的
            return p;
        }
		try {
			// Pages are reused from a shared cache when one is free, and reset to the current
			// screen width, heights and prise flag.
			p = PageBitmapCacheSingleton.getInstance().get();//取得缓存的页面
			if(p==null){
				p = new PageBitmap(screenWidth, getPageHeight(), pageHeight,isShowPrise);
			}else{
				p.reset(screenWidth, getPageHeight(), pageHeight, isShowPrise);
			}
			
			isHead = false;
			tp=(TXTParagraph) pc.getData().getLast();
			
			if (tp == null) {
				Log.e("TextDraw", "startDrawHNext tp null");
				return null;
			}
			
			int drawL = -1;
			int emptyState = 0;
			
			if(tp.getLineCount() != 0){
				emptyState = tp.getLastLineEmptyState();
			}
			
			// With keep-one-line on, the next page starts one line early so the last line of the
			// previous page is shown again; a paragraph with a bitmap is never repeated, and drawL
			// stays -1 when the setting is off.
			if (tp.getLastline() != -1) {// 已经切割了
				drawL = tp.getLastline();
                if(setting.isKeepOneLine() != false && drawL > 0 && !tp.hasBitmap()){
                    drawL -= 1;
                }
			} else {// 切割失败没有换行过
                // A paragraph that was never split fits wholly on the previous page, so only its
                // final line (lineCount - 1) is carried over; with the setting off nothing is
                // carried.
                if(setting.isKeepOneLine() != false && !tp.hasBitmap()){
                    drawL = tp.getLineCount() -1 ;
                }
            }
			// The reader is placed at the end of the previous page's last paragraph, so
			// createParagraph continues with the next paragraph even when lines of that one are
			// repeated.
			lineReader.setOffset(tp.getEnd(), true);
			
			int paraIndex = drawIndex + 1;
			
			TXTParagraph firstTp = null;
			// The carried-over lines are drawn from a copy, so the paragraph held by the previous
			// page keeps its own first line.
			if (drawL >= 0) {// 如果最后的段有行需要绘制
				TXTParagraph retTp = new TXTParagraph(tp);
				retTp.setFirstLine(drawL);
				firstTp = retTp;
			}
			// The start offset is read after setOffset, so it is the end of the previous
			// paragraph, not the head of any repeated line.
			p.setStartOffset(lineReader.getOffset());//从头开始绘制，所以此页的优先绘制offset也正常
			// y starts at one text height, so the first line's baseline sits inside the page.
			float y = textsize;
			boolean isFirst = true;
			TXTParagraph mTp = null;
			do {
				if(firstTp != null && isFirst){
					mTp = firstTp;
				}else{
					mTp = TXTParagraph.createParagraph(lineReader, typeSet,
							setting,lineReader.getFileName(),assistantPath,emptyState,-1L);
				}
				
				// The empty-line state of the last drawn paragraph is passed into the next
				// createParagraph call, so blank-line handling carries across paragraphs and
				// pages.
				if(mTp != null && mTp.getLineCount() != 0){
					emptyState = mTp.getLastLineEmptyState();
				}
				
				// A null paragraph means end of file: the page is stored only if it holds at least
				// one paragraph, otherwise it is closed and null is returned.
				if (mTp == null) {// 已经到文件尾部了,不用往下弄了
					isEnd = true;
					isInv = true;
					if(pageBitmaps != null){
						p.setLastestPageState(true);
						if(p.getData().size() > 0){
							// The new page goes into the slot after drawIndex.
							pageBitmaps.set(p, paraIndex);
						}else{
							if(p != null){
								p.close();
								p = null;
							}
						}
						// isLoading is cleared only on this end-of-file path.
						isLoading = false;
					}
					return p;// 最后一个绘制完成了
				}
				if (keywords != null) {// 关键字搜索的要绘制关键字
					mTp.setKeyword(keywords);
				}
				if(isFirst){
					p.setFirstDraw(isFirst);
					isFirst = false;

				}
				y = p.drawText(mTp, y, mPaint);

				p.addParagraph(mTp);

			} while (!(y >= pageHeight));
			
			if(pageBitmaps != null){
				if(p.getData().size() > 0){
					pageBitmaps.set(p, paraIndex);
				}else{
					if(p != null){
						p.close();
						p = null;
					}
				}
			}
			return p;
		} catch (Exception e) {
			if(p != null){
				p.close();
			}
			e.printStackTrace();
		}
		return null;
	}

    private void showOrHideHead(){
        // Each call toggles the head state; the message is positive when showing and negative when
        // hiding.
        if(!isHeadShow){
            isHeadShow = true;
            if(toolControler != null){
                toolControler.sendEmptyMessage(5);
            }
        }else{
            isHeadShow = false;
            if(toolControler != null){
                toolControler.sendEmptyMessage(-5);
            }
        }
    }
    private void showOrHideEnd(){
        // Each call toggles the end state, with messages 1 and -1 in the same way.
        if(!isEndShow){
            isEndShow = true;
            if(toolControler != null){
                toolControler.sendEmptyMessage(1);
            }
        }else{
            isEndShow = false;
            if(toolControler != null){
                toolControler.sendEmptyMessage(-1);
            }
        }
    }

	public boolean isInChapterTitle(float currentTapY){
		
		if(pageBitmaps == null)
			return false;
		
		if(setting.getPageturningMode() == 1){
			PageBitmap pageBitm = pageBitmaps.peek(2);
			if(pageBitm != null){
				// Taps above or below the current page's text area are never in a title.
				if (currentTapY < pageBitm.getStartY()
						|| currentTapY > pageBitm.getEndY()) {
					return false;
				}
				return pageBitm.isInTitlePara(currentTapY);
			}
			return false;
		}else{
			if(pageBitmaps.size()==0)
			{
				return false;
			}
			
			float pageY;
			// Converts the tap y from view space to content y in scroll mode; the sign of
			// drawYStart decides which way it is combined.
			if(drawYStart <= 0 ){
				pageY = drawYStart-currentTapY +getPaddingTop();
			}
			else{
				pageY = drawYStart+currentTapY-getPaddingTop();
			}
			
			PageInfo pageInfo = getPageBitmapsInfo(pageY,false);
			PageBitmap pageBitmap = pageBitmaps.get(pageInfo.pageIndex);
			if(pageInfo.pageIndex > pageBitmaps.size() || pageBitmap == null){
				return false;
			}
			// An empty page falls back to the page before it.
			if(pageBitmap.getData().size() == 0 && pageInfo.pageIndex != 0){
				pageBitmap = pageBitmaps.get(pageInfo.pageIndex - 1);
			}
			return pageBitmap.isInTitlePara(currentTapY); 
		}
	}

	private boolean isTouchSide;

	public void removeCallBack(Runnable runnable){
		removeCallbacks(runnable);
	}

    public void setNoting(boolean noting){
        noteProcessHelper.setNoting(noting);
    }

    public void clearTempNote(){
        noteProcessHelper.clearTempNote();
    }

    public boolean isShowNote() {
        return isShowNote;
    }

    public void setShowNote(boolean showNote) {
        isShowNote = showNote;
    }

    public void setNoteEditing(boolean noteEditing) {
        isNoteEditing = noteEditing;
    }

    public float getNoteStartY(){
        return noteProcessHelper.getNoteStartY();
    }

    public float getPopWndStartY(BookNoteBean bookNoteBean,float startY){
        float rightStart = startY;
        // A negative startY means the search starts from the note's end y.
        if(startY < 0){
            rightStart = getNoteEndY();
        }
        float topS = noteProcessHelper.getNoteStartY(rightStart);
        int topBegin = PADDING_LEFT + 1;
        // The probe x sits one pixel inside the left margin, so the location found is that of the
        // line's start.
        long topLength = noteProcessHelper.getNoteBeginLocation(topBegin,topBegin,rightStart,rightStart);
        if(bookNoteBean != null ) {
            // Steps up one line (textsize + vSpacing, e.g. 40 + 10 = 50 px) at a time until the
            // line starts at or before the note's begin location, or y goes below 0.
            while (topS >= 0) {
                if (topLength <= bookNoteBean.getNoteBeginLocation()) {
                    break;
                } else {
                    topS = topS - textsize - vSpacing;
                    topLength = noteProcessHelper.getNoteBeginLocation(topBegin, topBegin, topS, topS);
                }
            }
        }
        return topS;
    }

    public float getPopWndEndY(BookNoteBean bookNoteBean){
        float upStartY = noteProcessHelper.getNoteStartY(noteProcessHelper.getNoteEndY());
        int upBegin = PADDING_LEFT + 1;
        long upLength = noteProcessHelper.getNoteBeginLocation(upBegin,upBegin,upStartY,upStartY);
        int maxY = screenHeight;
        if(bookNoteBean != null ) {
            // Steps down one line at a time until the line start reaches the note's end location
            // or y passes the screen height.
            while (upStartY <= maxY) {
                if (upLength >= bookNoteBean.getNoteEndLocation()) {
                    break;
                } else {
                    upStartY = upStartY + textsize + vSpacing;
                    upLength = noteProcessHelper.getNoteBeginLocation(upBegin, upBegin, upStartY, upStartY);
                }
            }
        }
        // Returns one text height above the line found, e.g. 500 - 40 = 460.
        return upStartY - textsize;
    }

    public float getNoteEndY(){
        return noteProcessHelper.getNoteEndY();
    }

    public int getCurPageIndex(){
        if(setting.getPageturningMode() == 0) {
            if (pageBitmaps == null || pageBitmaps.size() == 0)
                return 0;
            PageInfo pageInfo = getPageBitmapsInfo(drawYStart, true);
            return pageInfo.pageIndex;
        }else{
            // In page-turning mode the current page is always slot 2.
            return 2;
        }
    }

    public void setBookNotes(int start,String content){
        // The global list is cleared first, so it stays null when the query finds no rows or
        // fails.
        ApplicationInit.setBookNotes(null);
        HistoryDB db = DataBaseManager.getHistoryDB();
        Cursor c = null;
        try {
            c = db.getBookNotes(realPath,bookId,url,start,content);
            if(c!=null&&c.getCount()>0){
                ArrayList<BookNoteBean> array = new ArrayList<BookNoteBean>();
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    BookNoteBean bookInfo = new BookNoteBean();
                    // Columns are read by fixed position: 0 for the id and 17 to 20 for location,
                    // colour and content.
                    bookInfo.setId(c.getInt(0));
                    bookInfo.setNoteBeginLocation(c.getLong(17));
                    bookInfo.setNoteEndLocation(c.getLong(18));
                    bookInfo.setColor(c.getInt(19));
                    bookInfo.setNoteContent(c.getString(20));
                    array.add(bookInfo);
                    c.moveToNext();
                }
                ApplicationInit.setBookNotes(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }

    private NoteProcessHelper noteProcessHelper;
    private String bookId;
    private String url;
    private String realPath;
    private String assistantPath;
    private String getLineNoteIds(float eventX,float eventY){
        // In mode 1 any failure yields an empty string, while scroll mode returns null when no
        // page is found.
        if(setting.getPageturningMode() == 1) {
            try {
                return getLineNoteIds_LR(eventX,eventY);
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        if(pageBitmaps != null && pageBitmaps.size() == 0){
            return null;
        }
        eventY = eventY - getPaddingTop();
        if(drawYStart <= 0 ){
            eventY = drawYStart-eventY;
        }
        else{
            eventY = drawYStart+eventY;
        }
        PageInfo pageInfo = getPageBitmapsInfo(eventY, false);
        int index = pageInfo.pageIndex;
        if(index < pageBitmaps.size() && pageBitmaps.get(index) != null){
            PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
            return pageBitmaps.get(index).getLineNoteIds(paraInfo.paraIndex,eventX,pageInfo.yOffset);
        }

        return null;
    }

    private String getLineNoteIds_LR(float eventX,float eventY) {
        if(pageBitmaps == null)
            return "";
        PageBitmap pageBitm = pageBitmaps.peek(2);
        if(pageBitm != null){
            // Page-local y is the tap y minus the view's top padding and the book box top.
            float top = getPaddingTop()+PageTurnHelper.getBookBoxRect().top;
            eventY -= top;
            PageBitmap.ParaInfo paraInfo = pageBitm.findParaInfo(eventY,setting.getParagraphDistance(),textsize + vSpacing);
            return pageBitm.getLineNoteIds(paraInfo.paraIndex,eventX,eventY);
        }
        return "";
    }

    public BookNoteBean getCurNoteBean() {
        return curNoteBean;
    }

    public void setCurNoteBean(BookNoteBean curNoteBean) {
        this.curNoteBean = curNoteBean;
    }

    public boolean isPopWndShowing() {
        return isPopWndShowing;
    }

    public void setPopWndShowing(boolean popWndShowing) {
        isPopWndShowing = popWndShowing;
    }

    public boolean isOnTouch() {
        return isOnTouch;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getPasePath() {
        return pasePath;
    }

    public long getActualOffset(){
        if(setting.getPageturningMode() == 1){
            return getActualOffset_LR();
        }
        if(pageBitmaps == null || pageBitmaps.size() == 0)
            return 0;
        PageInfo pageInfo = getPageBitmapsInfo(drawYStart,false);
        int index = pageInfo.pageIndex;
        if(index < 0 || index >= pageBitmaps.size() ||  pageBitmaps.get(index) == null)
            return 0;
        // An empty page has no text of its own, so the head of the last line of the previous
        // page's last paragraph is used.
        if(pageBitmaps.get(index).getData().size() == 0){
            TXTParagraph para = (TXTParagraph) pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(para.getLineCount()-1);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
        return ((TXTParagraph)pageBitmaps.get(index).getData().get(paraInfo.paraIndex)).getlineHeadLocation(paraInfo.lineIndex);
    }

    public long getCurrentParagraphOffset(){
        if (pageBitmaps == null) {
            return 0;
        }

        if (setting.getPageturningMode() == 1) {
            PageBitmap current = pageBitmaps.peek(2);
            if (current != null) {
                TXTParagraph p = (TXTParagraph) current.getData().getFirst();
                return p.getlineHeadLocation(0);
            }

            return 0;
        }


        if (pageBitmaps.size() == 0) {
            return 0;
        }

        PageInfo pageInfo = getPageBitmapsInfo(drawYStart, false);
        int index = pageInfo.pageIndex;

        if (index < 0 || index >= pageBitmaps.size() || pageBitmaps.get(index) == null)
            return 0;
        if (pageBitmaps.get(index).getData().size() == 0) {
            TXTParagraph para = (TXTParagraph) pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(0);
        }
        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(), textsize + vSpacing);
        TXTParagraph p = (TXTParagraph) pageBitmaps.get(index).getData().get(paraInfo.paraIndex);
        return p.getlineHeadLocation(0);
    }
    
    public long getActualOffset_LR(){
    	if(pageBitmaps == null)
    		return 0;
    	PageBitmap pageBitm = pageBitmaps.peek(2);
    	
    	if(pageBitm == null||pageBitm.getData() == null||pageBitm.getData().size() <=0){
    		return 0;
    	}
    	//取得第一段，第一行的位置
    	TXTParagraph firstPara = (TXTParagraph) pageBitm.getData().getFirst();
    	return firstPara.getlineHeadLocation(firstPara.getFirstLine());
    }

    public long getNextLineActualOffset(){
        if(setting.getPageturningMode() == 1){
            return getNextLineActualOffset_LR();
        }

        if(pageBitmaps == null || pageBitmaps.size() == 0)
            return 0;

        PageInfo pageInfo = getPageBitmapsInfo(drawYStart, false);
        int index = pageInfo.pageIndex;
        if(index < 0 || index >= pageBitmaps.size() )
            return 0;
        if(pageBitmaps.get(index).getData().size() == 0){
            TXTParagraph para = (TXTParagraph) pageBitmaps.get(index - 1).getData().getLast();
            return para.getlineHeadLocation(para.getLineCount()-1);
        }

        PageBitmap.ParaInfo paraInfo = pageBitmaps.get(index).findParaInfo(pageInfo.yOffset, setting.getParagraphDistance(),textsize + vSpacing);
        TXTParagraph tp =(TXTParagraph)pageBitmaps.get(index).getData().get(paraInfo.paraIndex);

        // A paragraph with a bitmap is a single unit, so the next position is its end.
        if(tp.hasBitmap()){
            return tp.getEnd();
        }
        // Head of the following line when one exists, otherwise the end of the paragraph.
        if(paraInfo.lineIndex+1<tp.getLineCount()){
            return tp.getlineHeadLocation(paraInfo.lineIndex+1);
        }
        return tp.getEnd();

    }

    public long getNextLineActualOffset_LR(){
        if(pageBitmaps == null)
            return 0;
        PageBitmap pageBitm = pageBitmaps.peek(2);
        //取得第一段，第一行的位置
        if(pageBitm != null){
            TXTParagraph firstPara = (TXTParagraph) pageBitm.getData().getFirst();
            if(firstPara.hasBitmap()){
                return firstPara.getEnd();
            }
            // If more than one line of the first paragraph is on the page, the next line is in it;
            // otherwise the next position is the first drawn line of the second paragraph, and 0
            // when there is none.
            if(firstPara.getLineCount() - firstPara.getFirstLine() > 1){
                return firstPara.getlineHeadLocation(firstPara.getFirstLine() + 1);
            }else{
                if(pageBitm.getData().size() > 1) {
                    TXTParagraph nextPara = (TXTParagraph)pageBitm.getData().get(1);
                    return nextPara.getlineHeadLocation(nextPara.getFirstLine());
                }
            }

        }

        return 0;
    }

    public boolean isInitFinish(){
	    return mIsInitFinish;
    }

	public boolean isLoading() {
		return isLoading;
	}

    public boolean isJumping() {
        return isJumping;
    }

    public void setJumping(boolean jumping) {
        isJumping = jumping;
    }

    private void startAnimation(int dir) {
        try {
            if(pageTurnner != null){
                isTouchSide = false;
                isScollFiling = false;
                PointF pointUp = pageTurnner.getTouchUp();
                pageTurnner.setMotionEvent(255);
                pageTurnner.setSpeedUpState(true);
                int duration = pageTurnner.getPaggingDelayMillis(dir);
                // 1 and 2 scroll the full turn distance, 65 and 66 the distance returned by
                // getNoDistancePoint; any other dir starts no scroll but still redraws.
                switch (dir){

                    case 1:
                    case 2:{
                        Point p = pageTurnner.getDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, (int)pointUp.y, p.x, p.y,duration);
                        break;
                    }
                    case 65:
                    case 66:{
                        Point p = pageTurnner.getNoDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, (int)pointUp.y, p.x, p.y,duration);
                        break;
                    }
                }
                // invalidate may only be called on the main thread; other threads must use
                // postInvalidate.
                if(Utils.isRunningInMainThread()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startAnimationSlide(int dir) {
        try {
            if(pageTurnner != null){
                isTouchSide = false;
                isScollFiling = false;
                PointF pointUp = pageTurnner.getTouchUp();
                pageTurnner.setMotionEvent(255);
                pageTurnner.setSpeedUpState(true);
                int duration = pageTurnner.getPaggingDelayMillisSlide(dir);
                switch (dir){

                    case 1:
                    case 2:{
                        Point p = pageTurnner.getDistancePointSlide(dir);
                        // The slide animation moves horizontally only, so y and dy stay 0.
                        scroller.startScroll((int)pointUp.x, 0, p.x, 0,duration);
                        break;
                    }
                    case 65:
                    case 66:{
                        Point p = pageTurnner.getNoDistancePoint(dir);
                        scroller.startScroll((int)pointUp.x, 0, p.x, 0,duration);
                        break;
                    }
                }
                if(Utils.isRunningInMainThread()){
                    invalidate();
                }else{
                    postInvalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageIndex is a slot in pageBitmaps; yOffset is the y within that page.
     */
    public class PageInfo{
        public int pageIndex = 0;
        public float yOffset = 0;
    }

}
