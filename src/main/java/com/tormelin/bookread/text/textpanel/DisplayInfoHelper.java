/*
 * Singleton that holds and draws the reading screen's header and footer state. It draws a
 * chapter-title block whose first character is drawn large on a colored square, with a separator
 * line under it. It also draws the top chapter or book name, and a bottom strip with the time, the
 * read percentage and the battery. setPaints, or setChapterTitlePaint together with
 * setChapterTitleParagraphDrawPaint, must run before initChapterTitleParagraph, because that
 * method reads those paints. initChapterTitleParagraph lays out one x,y pair per title character
 * into shared arrays and records titleLineHeight, and drawChapterTitleParagraph later paints from
 * those arrays. recoveryFromCache refills the layout and book state from a serialized copy.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.common.StateBarDimensionMeadurer;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 展示辅助栏信息类
 * 
 */
public class DisplayInfoHelper {
    public static DisplayInfoHelper instance;
    private float mHeadHeight;
    
    
    /**章名变量**/
    private Conver conver = new Conver();
    /**
     * x and baseline y of the large first title character, offset from the square's position.
     */
    private float[] chapterTitlePositionHead = new float[2];
    /**
     * x and baseline y of the colored square behind the first title character.
     */
    private float[] chapterTitlePositionHeadBg = new float[2];
    /**
     * Interleaved x,y pairs for each title character after the first. initChapterTitleParagraph
     * grows it but never shrinks it, so it may be longer than the current title needs.
     */
    private float[] chapterTitlePosition;
    private String mChapterTitle;
    private Paint titleParagraphPaint;
    private Paint mPaintHeadBG;
    private Paint mPaintHeadText;
    private Paint mPaintChapterLine;
    private int mScreenWidth;
    public final static float CHAPTER_TITLE_TOP_CONTROL = 1.8f;
    public final static float CHAPTER_TITLE_BOTTOM_CONTROL = 0.9f;
    
    private int chapterTitleLineCountMax = 2;
    
    private Paint drawPaint = StateBarHelper.createStateBarPaint();
    private float battery = 1;
    private float titleParagraphHeight = 0;
    private DisplayMetrics displayMetrics;
    private String bookName;
    private String mChapterName;
    private long fileTotalSize;
    private boolean isRotate = false;
    private float titleLineHeight;
    private SettingContent mSetting = SettingContent.getInstance();
    
    private DisplayInfoHelper() {
    }
    
    /**
     * 获取DisplayInfoHelper单例实例
     * 
     * @return DisplayInfoHelper[实例]
     */
    public static DisplayInfoHelper getInstance() {
        // The instance is created on the first call and shared by every caller afterwards.
        if (instance == null) {
            synchronized (DisplayInfoHelper.class) {
                instance = new DisplayInfoHelper();
            }
        }
        return instance;
    }

    // 传入章名字符
    public float initChapterTitleParagraph(String title, float[] positions, float spaceHigh, float LineHigh) {
        // title must be non-null. processSpecialChar pads short titles, so the processed title has
        // at least two characters, which keeps substring(0, 1) and the charWidth array valid.
        mChapterTitle = title.trim();

        // 需要替换的特殊字符
        processSpecialChar();

        // Holds length - 1 pairs, one per body character, and is reused when it is already large
        // enough.
        if (chapterTitlePosition == null || (chapterTitlePosition.length / 2) < (mChapterTitle.length() - 1)) {
            chapterTitlePosition = new float[(mChapterTitle.length() - 1) * 2];
        }
        mHeadHeight = LineHigh;
        int chapterTitleLen = mChapterTitle.length();
        // Baseline of the first title line: 60dp plus one line height.
        float topY = Utils.dipDimensionFloat(60) + LineHigh;

        // 获取每行的行高
        Paint.FontMetrics fmText = mPaintHeadText.getFontMetrics();
        // Height of the large head glyph; it also sets the size of the square drawn behind it.
        float htText = (float) Math.ceil(fmText.descent - fmText.ascent);
        // 拿头的第一个字的宽度
        float[] firstCharWidth = new float[1];
        String headStr = mChapterTitle.substring(0, 1);
        mPaintHeadText.getTextWidths(headStr, firstCharWidth);
        // 拿第一个字的大小
        float[] firstCharSize = new float[1];
        String headStrNew = mChapterTitle.substring(0, 1);
        mPaintHeadText.getTextWidths(headStrNew, firstCharSize);
        // 拿非第一个字的每个字的宽度
        float[] charWidth = new float[chapterTitleLen - 1];
        titleParagraphPaint.getTextWidths(mChapterTitle.substring(1, chapterTitleLen), charWidth);

        // Half the difference between the head glyph's height and its advance width. It centers
        // the glyph in its square and pushes the first line right. For a height of 60 and a width
        // of 48, rate is 6.
        float rate = Math.abs(htText - firstCharSize[0]) / 2;

        // 绘制正文章名文字;
        int peerLineCount = 0;
        // 是否换行标记（换行指的是因为字体大小导致的换行）
        int changeLineFlag = 0;
        // positions is read as one x per processed title character. It needs at least
        // chapterTitleLen entries, and at least two because gap reads positions[1].
        for (int i = 0; i < chapterTitleLen; i++) {
            peerLineCount++;
            if (i > 0) {
                // An x that does not advance past the previous one marks a wrapped line, unless
                // the previous entry holds TXTtypeset.TYPESET_FLAG. On a wrap the baseline moves
                // down one line, the per-line count restarts, and the first-line shift stops
                // applying.
                if ((positions[i] <= positions[i - 1]) && (positions[i - 1] != TXTtypeset.TYPESET_FLAG)) {
                    topY += LineHigh;
                    peerLineCount = 1;
                    changeLineFlag = 1;
                }
            }

            // 第一个字（分开处理）
            if (i == 0) {
                chapterTitlePositionHeadBg[0] = TextDraw.PADDING_LEFT;
                chapterTitlePositionHeadBg[1] = topY;
                // drawChapterTitleParagraph draws the square with a side of htText + 4dp. When the
                // glyph is narrower than it is tall, (side - width) / 2 equals rate + 2dp, so this
                // offset centers the glyph horizontally.
                chapterTitlePositionHead[0] = chapterTitlePositionHeadBg[0] + rate + Utils.dipDimensionFloat(2);
                chapterTitlePositionHead[1] = chapterTitlePositionHeadBg[1];
            } else {
                // gap is the spacing between the first two positions. While still on the first
                // line and the head glyph is at least that tall, body characters shift right by 2
                // * rate to clear the bigger head. In both branches each x is also reduced by
                // PADDING_LEFT - positions[0] when positions[0] lies left of PADDING_LEFT.
                float gap = positions[1] - positions[0];
                if ((htText >= gap) && (changeLineFlag == 0)) {// gap为第一行章名的文字间隔
                    chapterTitlePosition[(i - 1) * 2] = positions[i] + rate * 2 - (TextDraw.PADDING_LEFT > positions[0] ? TextDraw.PADDING_LEFT
                            - positions[0]
                            : 0);
                } else {
                    chapterTitlePosition[(i - 1) * 2] = positions[i] - (TextDraw.PADDING_LEFT > positions[0] ? TextDraw.PADDING_LEFT
                            - positions[0]
                            : 0);
                }
                chapterTitlePosition[(i - 1) * 2 + 1] = topY;
                // 超过一行的情况
                if ((chapterTitlePosition[(i - 1) * 2] + charWidth[i - 1]) > (mScreenWidth - TextDraw.PADDING_RIGHT)) {
                    // Overshoot past the right limit is spread across the line: rateJump =
                    // overshoot / peerLineCount, and the character k places back moves left by
                    // (peerLineCount - k) * rateJump. With peerLineCount 4 and an overshoot of 8,
                    // the current character moves 8, the previous one 6 and the one before that 4.
                    // The line's first character stays put, and the current character ends exactly
                    // at the limit.
                    float rateJump = (chapterTitlePosition[(i - 1) * 2] + charWidth[i - 1] - (mScreenWidth - TextDraw.PADDING_RIGHT))
                            / (peerLineCount);

                    for (int j = 0; j < peerLineCount - 1; j++) {
                        chapterTitlePosition[(i - 1 - j) * 2] -= (peerLineCount - j) * rateJump;
                    }
                }
            }
        }
        
        // Baseline of the last title line; drawChapterTitleParagraph draws the separator 16dp
        // below it.
        titleLineHeight = topY;

        // The returned y lies below the title block: last baseline plus one line height plus 18dp.
        topY += LineHigh + Utils.dipDimensionInteger(18);
        return topY;
    }

    private void processSpecialChar() {
        mChapterTitle = mChapterTitle.replace("《", "");
        mChapterTitle = mChapterTitle.replace("》", "");
        mChapterTitle = mChapterTitle.replace("【", "");
        mChapterTitle = mChapterTitle.replace("】", "");
        mChapterTitle = mChapterTitle.replace("“", "");
        mChapterTitle = mChapterTitle.replace("”", "");
        // Full-width parentheses are removed only when the title starts with one, and then every
        // occurrence is removed.
        if(mChapterTitle.startsWith("（")) {
            mChapterTitle = mChapterTitle.replace("（", "");
            mChapterTitle = mChapterTitle.replace("）", "");
        }
        // 防止只有一个字
        if (mChapterTitle.length() <= 1) {
            // Padding with two spaces keeps at least two characters: a single character becomes
            // three, and an emptied title becomes two spaces.
            mChapterTitle = mChapterTitle + "  ";
        }
    }

    /**
     * 用于对外章名绘制
     * 
     * @param canvas 画布
     */
    public void drawChapterTitleParagraph(Canvas canvas) {
        if (mPaintHeadBG != null && mPaintHeadText != null) {
            // 画头的背景
            // 获取每行的行高
            Paint.FontMetrics fmText = mPaintHeadText.getFontMetrics();
            float htText = (float) Math.ceil(fmText.descent - fmText.ascent);
            float size = htText + Utils.dipDimensionFloat(4);
            
            // The square has side size; its top sits 0.8 * size above the stored baseline and its
            // bottom 0.2 * size below it.
            canvas.drawRect(chapterTitlePositionHeadBg[0], chapterTitlePositionHeadBg[1] - size*0.8f, chapterTitlePositionHeadBg[0] + size, chapterTitlePositionHeadBg[1] + size*0.2f, mPaintHeadBG);
        }
        
        // The title and separator need all three paints and a non-empty title, while the square
        // above needs only the head paints.
        if (titleParagraphPaint != null && mPaintHeadText != null && mPaintChapterLine != null && !TextUtils.isEmpty(mChapterTitle)) {

            // 画头
            String headStr = mChapterTitle.substring(0, 1);
            canvas.drawPosText(headStr, chapterTitlePositionHead, mPaintHeadText);

            // 画体
            String bodyStr = mChapterTitle.substring(1, mChapterTitle.length());
            // Body glyphs are placed one per x,y pair from chapterTitlePosition. The separator
            // below spans the left and right margins from the settings, converted from dp.
            canvas.drawPosText(bodyStr, chapterTitlePosition, titleParagraphPaint);
            //画线
            canvas.drawLine(Utils.dipDimensionInteger(mSetting.getMarginLeft()), Utils.dipDimensionInteger(16) + titleLineHeight,
                    mScreenWidth - Utils.dipDimensionInteger(mSetting.getMarginRight()), titleLineHeight + Utils.dipDimensionInteger(16),
                    mPaintChapterLine);
        }
    }
    
    public void setChapterTitleParagraphDrawPaint(Paint textPaint) {
        titleParagraphPaint = textPaint;
    }
    
    /**
     * Besides the paints this sets mScreenWidth, which the overflow check in
     * initChapterTitleParagraph relies on; setPaints leaves mScreenWidth unchanged.
     */
    public void setChapterTitlePaint(Paint paintBg, Paint paintTxt, Paint paintLine, int screenWidth) {
        setmPaintHeadBG(paintBg);
        setmPaintHeadText(paintTxt);
        setmPaintChapterLine(paintLine);
        setmScreenWidth(screenWidth);
    }

    /**
     * 设置基类TXT文本总大小
     * 
     * @param fileTotalSize 章节文件总大小
     */
    public void setTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }
    
    public long getTotalSize() {
        return fileTotalSize;
    }

    // 绘制电量百分比时间
    public void drawBottomInfo(Canvas canvas, long sumOfRead, boolean isNeedClear) {
        drawBottomInfo(canvas, sumOfRead, isNeedClear, false);
    }

    public void drawBottomInfo(Canvas canvas, long sumOfRead, boolean isNeedClear, boolean isBatteryLight) {
        // Nothing is drawn while the reading-detail setting is off.
        if(!SettingContent.getInstance().isReadDetailControl()) {
            return;
        }
        if(isNeedClear) {
            // This local Paint shadows the field only inside this block. Its CLEAR mode wipes the
            // bottom 25dp strip to transparent before redrawing. The time, percent and battery
            // below use the drawPaint field.
            Paint drawPaint = new Paint();
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(new Rect(0, canvas.getHeight()-Utils.dipDimensionInteger(25), canvas.getWidth(), canvas.getHeight()), drawPaint);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");// 获取系统时间
        String time = simpleDateFormat.format(new Date()); // 下方状态条时间
        StateBannerHelper.drawTime(canvas, drawPaint, time);

        // 计算阅读进度
        DecimalFormat df = new DecimalFormat("###0.0");
        // Fraction read: 2500 of 10000 gives 0.25, shown as 25.0%. If fileTotalSize is still 0,
        // the float division gives Infinity or NaN instead of throwing.
        float f = sumOfRead / (float) fileTotalSize;
        StateBannerHelper.drawPercent(canvas, drawPaint, df.format(f * 100) + "%", isBatteryLight);

        // 绘制电池
        StateBannerHelper.drawBattery(canvas, drawPaint, battery, isBatteryLight);
    }

    /**
     * 绘制阅读控制界面的顶部章节名等信息
     * 
     * @param canvas 画布
     */
    public void drawTopInfo(Canvas canvas) {
        drawTopInfo(canvas, false);
    }

    /**
     * 绘制阅读控制界面的顶部章节名等信息
     * 
     * @param canvas 画布
     */
    public void drawTopInfo(Canvas canvas, boolean isWall) {
        // New state-bar paints are created on each call, and isWall is passed straight through.
        if(SettingContent.getInstance().isChapterNameControl()) {
            // 画章节名
            StatePanelHelper.drawChapterName(canvas, StateBarHelper.createStateBarPaint(), mChapterName, StateBarHelper.createStateBarLinePaint(), isWall);
        }
    }

    public void drawBookName(Canvas canvas) {
        if(SettingContent.getInstance().isChapterNameControl()) {
            // Same drawing call as drawTopInfo, but with bookName and no line paint.
            StatePanelHelper.drawChapterName(canvas, StateBarHelper.createStateBarPaint(), bookName, null);
        }
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setCurrentBookName(String bookName) {
        this.bookName = bookName;
        // When SystemConst.ISTRADITIONAL is set, the stored value is the result of
        // conver.convertToTraditional instead of the raw name.
        if(SystemConst.ISTRADITIONAL) {
            this.bookName = conver.convertToTraditional(bookName);
        }
    }
    
    public String getCurrentBookName() {
        return bookName;
    }
    
    public void setCurrentChapterName(String chapterName) {
        // Null or empty names are ignored and the previous name stays. setChapterName below stores
        // any value without conversion.
        if(!TextUtils.isEmpty(chapterName)) {
            this.mChapterName = chapterName;
            if(SystemConst.ISTRADITIONAL) {
                this.mChapterName = conver.convertToTraditional(chapterName);
            }
        }
    }

    /**
     * 获取阅读控制界面顶部信息栏的高度
     * 
     * @return topInfoHeight[阅读控制界面顶部信息栏的高度]
     */
    public float getTopInfoHeight() {
        // The dimension is rounded to the nearest pixel by adding 0.5 and truncating; the height
        // is 0 when the chapter-name setting is off.
        return SettingContent.getInstance().isChapterNameControl() ? (int) (ApplicationInit.baseContext.getResources().getDimension(
                R.dimen.read_ui_real_chapter_name_height) + 0.5f) : 0;
    }

    /**
     * 获取阅读控制界面底部信息栏的高度
     * 
     * @return bottomInfoHeight[阅读控制界面底部信息栏的高度]
     */
    public float getBottomInfoHeight() {
        return StateBannerHelper.getStateBannerHeight();
    }
    
    public void setBattery(float level) {
        battery = level;
    }

    public float getBattery() {
        return battery;
    }

    public void setTitleParagraphHeight(float titleParagraphHeight) {
        this.titleParagraphHeight = titleParagraphHeight;
    }

    public float getTitleParagraphHeight() {
        return titleParagraphHeight;
    }

    public int getDrawBottomInfoYoffset() {
        int y = 0;
        if (displayMetrics != null) {
            // Screen height minus the bottom banner, and minus the status bar too when the
            // screen-control setting is off; for example 1920 - 60 - 72 = 1788. The result stays 0
            // until setDisplayMetrics has been called.
            y = displayMetrics.heightPixels - StateBannerHelper.getStateBannerHeight();
            if (!SettingContent.getInstance().isScreenControl()) {
                y -= StateBarDimensionMeadurer.getStatusBarHeight();
            }
        }
        return y;
    }

    public void setRotateState(boolean isRotate) {
        this.isRotate = isRotate;
    }

    public boolean isRotate() {
        return isRotate;
    }
    
    public void setChapterLineCountMax(int maxLineCount) {
        chapterTitleLineCountMax = maxLineCount;
    }
    
    public int getChapterLineCountMax() {
        return chapterTitleLineCountMax;
    }
    
    public String getChapterName() {
        return mChapterName;
    }
    
    public void setChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
    }
    
    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public void setDrawPaint(Paint drawPaint) {
        this.drawPaint = drawPaint;
    }

    public int getChapterTitleLineCountMax() {
        return chapterTitleLineCountMax;
    }

    public void setChapterTitleLineCountMax(int mChapterTitleLineCountMax) {
        this.chapterTitleLineCountMax = mChapterTitleLineCountMax;
    }

    public String getmChapterTitle() {
        return mChapterTitle;
    }

    public void setmChapterTitle(String mChapterTitle) {
        this.mChapterTitle = mChapterTitle;
    }

    public float[] getChapterTitlePositionHead() {
        return chapterTitlePositionHead;
    }

    public void setChapterTitlePositionHead(float[] chapterTitlePositionHead) {
        this.chapterTitlePositionHead = chapterTitlePositionHead;
    }

    public float[] getChapterTitlePositionHeadBg() {
        return chapterTitlePositionHeadBg;
    }

    public void setChapterTitlePositionHeadBg(float[] chapterTitlePositionHeadBg) {
        this.chapterTitlePositionHeadBg = chapterTitlePositionHeadBg;
    }

    public float[] getChapterTitlePosition() {
        return chapterTitlePosition;
    }

    public void setChapterTitlePosition(float[] chapterTitlePosition) {
        this.chapterTitlePosition = chapterTitlePosition;
    }

    public Paint getTitleParagraphPaint() {
        return titleParagraphPaint;
    }

    public void setTitleParagraphPaint(Paint titleParagraphPaint) {
        this.titleParagraphPaint = titleParagraphPaint;
    }

    public Paint getmPaintHeadBG() {
        return mPaintHeadBG;
    }

    public void setmPaintHeadBG(Paint mPaintHeadBG) {
        this.mPaintHeadBG = mPaintHeadBG;
    }

    public Paint getmPaintHeadText() {
        return mPaintHeadText;
    }

    public void setmPaintHeadText(Paint mPaintHeadText) {
        this.mPaintHeadText = mPaintHeadText;
    }

    public Paint getmPaintChapterLine() {
        return mPaintChapterLine;
    }

    public void setmPaintChapterLine(Paint mPaintChapterLine) {
        this.mPaintChapterLine = mPaintChapterLine;
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public float getmHeadHeight() {
        return mHeadHeight;
    }

    public void setmHeadHeight(float mHeadHeight) {
        this.mHeadHeight = mHeadHeight;
    }

    public Conver getConver() {
        return conver;
    }

    public void setConver(Conver conver) {
        this.conver = conver;
    }

    public float getTitleLineHeight() {
        return titleLineHeight;
    }

    public void setTitleLineHeight(float titleLineHeight) {
        this.titleLineHeight = titleLineHeight;
    }

    public SettingContent getmSetting() {
        return mSetting;
    }

    public void setmSetting(SettingContent mSetting) {
        this.mSetting = mSetting;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
    
    //恢复数据
    public void recoveryFromCache(SerDisplayInfoHelper cache) {
        // Paints, displayMetrics and titleLineHeight are not restored and keep their current
        // values. The position arrays are taken as the cache returns them.
        battery = cache.getBattery();
        mChapterName = cache.getChapterName();
        bookName = cache.getBookName();
        fileTotalSize = cache.getTotalSize();
        titleParagraphHeight = cache.getTitleParagraphHeight();
        isRotate = cache.isRotate();
        chapterTitleLineCountMax = cache.getChapterTitleLineCountMax();
        mChapterTitle = cache.getmChapterTitle();
        chapterTitlePosition = cache.getChapterTitlePosition();
        chapterTitlePositionHeadBg = cache.getChapterTitlePositionHeadBg();
        chapterTitlePositionHead = cache.getChapterTitlePositionHead();
        mScreenWidth = cache.getmScreenWidth();
        mHeadHeight = cache.getmHeadHeight();
    }
    
    public void setPaints(Paint textPain) {
        // Copies the caller's text paint, so resizing it to the chapter-title size leaves the
        // original paint alone.
        titleParagraphPaint = new Paint(textPain);
        titleParagraphPaint.setTextSize(Utils.spDimension(TextDraw.CHAPTER_TITLE_FONTSIZE));
        
        // The square and the large head glyph both use the first-character size. Colors are read
        // from the settings at call time, so a color change needs another call.
        mPaintHeadBG = new Paint();
        mPaintHeadBG.setColor(mSetting.getChapterBgColor());
        mPaintHeadBG.setTextSize(Utils.spDimension(TextDraw.CHAPTER_TITLE_FONTSIZE_FIRST));
        
        mPaintHeadText = new Paint();
        mPaintHeadText.setTextSize(Utils.spDimension(TextDraw.CHAPTER_TITLE_FONTSIZE_FIRST));
        mPaintHeadText.setColor(mSetting.getChapterTextColor());
        
        mPaintChapterLine = new Paint();
        mPaintChapterLine.setColor(mSetting.getChapterLineColor());
    }
}
