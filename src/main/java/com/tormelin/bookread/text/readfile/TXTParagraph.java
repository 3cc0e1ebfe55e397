package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.PageDrawHelper;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.ParagraghData;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.PageTurnHelper;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * txt文件中的表示一个逻辑段落的类,本类的显示宽高由双边距和页面宽高决定
 */
@SuppressWarnings("unused")
public class TXTParagraph {

    private static Conver conver = new Conver();

    private StringBuffer data = null;

    private SettingContent setting;

    public int v_spacing;

    private boolean isUnderLine = false;

    private float[] typeset;

    /**
     * 显示起始行数,这一行是段落中的一个相对的索引,是相对段首的
     */
    private int firstline = 0;

    private int lastline = -1;

    private float startDrawYOffset;

    private long start = 0, end = 0;

    private float height = 0;

    private int linecount = 0;

    /**
     * 绘制到该行时停止绘制，大于0时生效
     */
    private int mNeedDrawLine = 0;

    private int bitmapLineCount = -1;

    private int[] kPosition = null;

    private int keyNum = 0;

    private int strlen = 0;

    /**
     * 当前paragraph对应书中的段落
     */
    private ParagraghData paragraghData = null;

    private String htmlPath;

    private String assistantPath;
    /**
     * 当前段落是否有图片
     */
    private boolean hasBitmap;
    /**
     * 是否无法成功画出图片
     */
    private boolean drawBitmapFail = false;

    private boolean needNotingBegin = false;
    private boolean needNotingEnd = false;

    private static Bitmap sCircleBitmap;
    private static Bitmap sLineBitmap;
    private static Bitmap eCircleBitmap;
    private static Bitmap eLineBitmap;
    public static final int MARGIN_IMG = 10;

    private int[] linehead;

    private ArrayList<ParagraphNoteData> noteDataList;

    private int noteImgTolerance = 0;
    private static boolean DEBUG = false;

    public static final int TIME_OUT = 30000;

    /**
     * 当前段落是否为标题段落。标题的显示样式不同于正文
     */
    private boolean isTitleParaph = false;

    public TXTParagraph() {
    }

    public boolean isTitleParaph() {
        return isTitleParaph;
    }

    private int[] createLineHead(int length, boolean next) {

        int size;
        if (linehead != null && next) {
            size = 2 * linehead.length;
        } else {
            int ratio = 5;
            int paddingLeftEnage = SettingContent.getInstance().getTextSize();
            if (paddingLeftEnage > 30) {
                ratio = 3;
                size = data.length() / ratio + 5;
            } else {
                size = data.length() / ratio;
            }

            int left = SettingContent.getInstance().getMarginLeft();
            int right = SettingContent.getInstance().getMarginRight();
            if (80 - (left + right) > 30) {
                ratio = 4;
                size += data.length() / ratio;
            }
            size += 2;
            if (size > data.length()) {
                size = data.length();
            }
        }
        linehead = new int[size];
        for (int i = 0; i < size; i++) {
            linehead[i] = -1;
        }
        return linehead;
    }

    /**
     * 从reader中读取一个段落并排版
     *
     * @return 读不到内容时返回null
     */
    public static TXTParagraph createParagraph(LineReader reader, TXTtypeset typesetter, SettingContent setting,
            String htmlPath, String assistantPath, int offset, long startOffset) throws IOException {
        if (reader == null) {
            return null;
        }
        long location = reader.getLocation();
        ParagraghData paragraphData = ((TXTReader) reader).m_readlineData();
        StringBuffer buffer;
        if (paragraphData != null && !TextUtils.isEmpty(paragraphData.getContent())) {
            buffer = new StringBuffer(paragraphData.getContent());
        } else {
            buffer = null;
        }
        if (buffer == null) {
            return null;
        }
        TXTParagraph paragraph = new TXTParagraph(buffer, typesetter, setting, htmlPath, assistantPath, offset, false);
        paragraph.setStart(location);
        paragraph.setEnd(reader.getLocation());
        paragraph.setParagraghData(paragraphData);
        return paragraph;
    }

    /**
     * 创建标题段落
     */
    public static TXTParagraph createTitleParagraph(StringBuffer buffer, TXTtypeset typesetter, SettingContent setting,
            String htmlPath, String assistantPath, int offset, long startOffset) {
        ParagraghData paragraphData = new ParagraghData();
        paragraphData.setCode(3);
        paragraphData.setStartParagrag(0L);
        paragraphData.setContent(buffer.toString().trim());
        TXTParagraph paragraph = new TXTParagraph(buffer, typesetter, setting, htmlPath, assistantPath, offset, true);
        paragraph.setStart(0L);
        paragraph.setEnd(0L);
        paragraph.setParagraghData(paragraphData);
        return paragraph;
    }

    /**
     * 实例化一个TXTparagraph
     *
     * @param paint
     * @param setting
     * @param htmlPath
     * @param path
     * @param offset
     * @param isTitleParaph 当前段落是否是标题
     */
    public TXTParagraph(
            StringBuffer str,
            TXTtypeset paint,
            SettingContent setting,
            String htmlPath,
            String path,
            int offset,
            boolean isTitleParaph) {
        this.isTitleParaph = isTitleParaph;
        this.data = str;
        if (SystemConst.ISTRADITIONAL) {
            conver.convertToTraditional(data);
        }
        int length = data.length();

        linehead = createLineHead(length, false);
        if (isTitleParaph) {
            Object[] objects = paint.typesetTitle(str, linehead);
            typeset = (float[]) objects[0];
            data = (StringBuffer) objects[1];
        } else {
            typeset = paint.typeset(data, linehead, offset);
        }
        if (typeset == null) {
            linehead = createLineHead(length, true);
            if (isTitleParaph) {
                Object[] objects = paint.typesetTitle(str, linehead);
                typeset = (float[]) objects[0];
                data = (StringBuffer) objects[1];
            } else {
                typeset = paint.typeset(data, linehead, offset);
            }

        }
        firstline = 0;
        while (firstline < linehead.length) {
            if (linehead[firstline] == -1) {
                firstline++;
            } else {
                break;
            }
        }
        if (firstline == linehead.length) {
            firstline = 0;
        }
        this.setting = setting;
        this.htmlPath = htmlPath;
        this.assistantPath = path;
        drawBitmapFail = false;
        initDraw();
    }

    /**
     * 复制一个段落
     *
     * @param source
     */
    public TXTParagraph(TXTParagraph source) {
        drawBitmapFail = false;
        isTitleParaph = source.isTitleParaph;

        data = source.data;
        linehead = new int[source.linehead.length];
        for (int i = 0; i < source.linehead.length; i++) {
            linehead[i] = source.linehead[i];
        }
        typeset = new float[source.typeset.length];
        for (int i = 0; i < typeset.length; i++) {
            typeset[i] = source.typeset[i];
        }
        firstline = source.firstline;
        lastline = source.lastline;
        start = source.start;
        end = source.end;

        paragraghData = source.paragraghData;
        if (source.noteDataList != null) {
            noteDataList = new ArrayList<ParagraphNoteData>();
            for (int i = 0, size = source.noteDataList.size(); i < size; i++) {
                noteDataList.add(source.noteDataList.get(i));
            }
        } else {
            noteDataList = source.noteDataList;
        }
        this.setting = source.setting;
        this.htmlPath = source.htmlPath;
        this.assistantPath = source.assistantPath;

        hasBitmap = source.hasBitmap;
        linecount = source.linecount;
        height = source.height;
        bitmapLineCount = source.bitmapLineCount;

        needNotingBegin = source.needNotingBegin;
        needNotingEnd = source.needNotingEnd;

        noteImgTolerance = source.noteImgTolerance;
        initDraw();
    }

    /**
     * 初始化绘图相关参数
     */
    public void initDraw() {
        v_spacing = setting.getVSpacing();
        if (setting.getUnderLineFlag() != null)
            isUnderLine = true;
        else
            isUnderLine = false;
    }

    public int getLength() {
        return data.length();
    }

    /**
     * 返回当前段落显示行数的第一个字符的位置
     *
     * @return 段首到这个字符的偏移量
     */
    public int getIndex() {
        return linehead[firstline];
    }

    /**
     * 返回某字符位置所对应的行，若为段落才对应行，则返回本行。如果行不对应，则返回0
     *
     * @param dataPos
     * @return
     */
    public int getLineIndex(int dataPos) {
        int lastline = getLastLineIndex();
        if (dataPos < linehead[firstline]) {
            return 0;
        }
        for (int i = firstline; i <= getLineCount(); i++) {
            // 空行，不对应。继续往下找
            if (linehead[i] == -1) {
                continue;
            }
            if (i == lastline) {
                return i;
            }
            if (dataPos < linehead[i]) {
                continue;
            }
            if (i + 1 >= linehead.length || dataPos >= linehead[i + 1]) {
                continue;
            }
            return i;
        }

        return 0;
    }

    /**
     * @param line 段落的相对行数
     * @return
     */
    public boolean setFirstLine(int line) {
        if (line < 0) {
            line = 0;
        }
        if (line >= linehead.length) {
            line = linehead.length - 1;
        }
        if (linehead[line] == -1) {
            return false;
        }
        firstline = line;
        return true;
    }

    public float getDrawYOffset() {
        return startDrawYOffset;
    }

    /**
     * 返回当前页段落的高度
     *
     * @return
     */
    public float getHeight() {
        return height;
    }

    /**
     * 得到一个逻辑段落的行数
     *
     * @return
     */
    public int getLineCount() {
        if (hasBitmap) {
            return linecount;
        }
        if (linecount == 0) {
            for (int i = 0; i < linehead.length; i++) {
                if (linehead[i] != -1) {
                    linecount++;
                }
            }
            return linecount;
        }
        return linecount;
    }

    /**
     * 得到图片的总行数
     *
     * @param text_height
     * @param basePath    文件路径
     * @return
     */
    public int getBitmapLineCount(int text_height, String basePath) {
        if (bitmapLineCount == -1) {
            for (int i = 0; i < typeset.length; i++) {
                if (typeset[i] == TXTtypeset.TYPESET_FLAG_TAG_IMG) {
                    StringBuilder imgsrc = new StringBuilder(data.length());
                    for (i = i + 1; typeset[i] == TXTtypeset.TYPESET_FLAG_IMG; i++) {
                        imgsrc.append(data.charAt(i));
                    }
                    if (typeset[i] == TXTtypeset.TYPESET_FLAG_TAG_IMG) {
                        hasBitmap = true;
                        float height = BitmapHelper.getBitmapHeight(imgsrc.toString(), basePath, assistantPath);
                        bitmapLineCount = ((int) ((height + text_height + v_spacing - 1) / (text_height + v_spacing))) + 1;
                    }
                }
            }
        }
        if (bitmapLineCount == -1) {
            bitmapLineCount = 0;
        }
        return bitmapLineCount;
    }

    /**
     * 通过某字符在段落中的 绝对偏移量 找到其所在段落的 相对行数
     *
     * @param p 字符所在的 绝对偏移量
     */
    public void findLine(int p) {
        for (int i = 0; i < linehead.length; i++) {
            if (p == linehead[i]) {
                firstline = i;
                break;
            } else if (linehead[i] == -1) {
                firstline = i - 1;
                break;
            } else if (p < linehead[i]) {
                firstline = i - 1;
                break;
            }
        }
    }

    public int getFirstLine() {
        return firstline;
    }

    /**
     * 返回段落line行的第一个字符在段落中的绝对偏移量
     *
     * @param index line行号
     * @return
     */
    public int getlineHead(int index) {
        if (index < 0 || index >= linehead.length) {
            return 0;
        }
        return linehead[index];
    }

    public int getLineIndexByLineCount(int position) {
        int count = getLineCount();
        if (count == 0 || count > linehead.length) {
            return 0;
        }
        if (position >= count) {
            position = count - 1;
        }
        int i = 0, pos = 0;
        for (i = firstline; i < linehead.length; i++) {
            if (pos >= position) {
                break;
            }
            if (linehead[i] != -1) {
                pos++;
            }
        }
        if (i != linehead.length && linehead[i] != -1) {
            return i;
        }
        if (i < count || linehead[count - 1] == -1) {
            return firstline;
        }
        return count - 1;
    }

    /**
     * 返回段落第line行的首字符的x绝对位置
     *
     * @param line
     * @return
     */
    public float getlineHeadX(int line) {
        if (line < 0 || line >= linecount) {
            return 0;
        }
        int dataPos = getFirstEnableCharIndex(line);
        if (dataPos >= 0 && dataPos < typeset.length) {
            return typeset[dataPos];
        }
        return 0;
    }

    /**
     * 返回最后一行结束X坐标
     */
    public float getLastLineEndX(int line) {
        if (line == linecount - 1) {
            int pos = typeset.length - 1;
            while (pos >= 0) {
                if (typeset[pos] != TXTtypeset.TYPESET_FLAG) {
                    break;
                }
                pos--;
            }
            if (pos >= 0) {
                return typeset[pos];
            }
        }
        return 0;
    }

    /**
     * 判断line行是否为段落最后一行
     */
    public boolean isLineEnd(int line) {
        if (line == linecount - 1 || hasBitmap()) {
            return true;
        }
        return false;
    }

    /**
     * 返回当前页段落的第一行的第一个字符的绝对偏移量
     *
     * @return
     */
    public int getFirstLineHead() {
        return getlineHead(firstline);
    }

    /**
     * 返回段落中第line行的起始字符在书籍中的偏移量
     *
     * @param line
     * @return
     */
    public long getlineHeadLocation(int line) {
        if (hasBitmap && paragraghData.getContentCount() > 0) {
            return paragraghData.getCharLocation(0);
        }
        if (line < 0 || line >= linehead.length) {
            return 0;
        }
        if (linehead[line] <= 0) {
            return paragraghData.getCharLocation(0);
        }
        return paragraghData.getCharLocation(linehead[line]);
    }

    /**
     * 设置需要高亮的文字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        int max = 300;
        int i = data.indexOf(keyword, 0);
        strlen = keyword.length();
        kPosition = new int[max];
        keyNum = 0;
        while (keyNum < max && i != -1) {
            kPosition[keyNum] = i;
            keyNum++;
            i = data.indexOf(keyword, i + keyword.length());
        }
    }

    /**
     * 取消关键字高亮
     */
    public void cancelKeyword() {
        kPosition = null;
        strlen = 0;
        keyNum = 0;
    }

    /**
     * 在PageBitmap上y位置开始 画段落
     *
     * @param bitmap
     * @param paint
     * @param y                    段落开始画点高度
     * @param drawableHeight       画图区域高度
     * @param needGetCharPosition
     * @return 段落结束画点高度
     */
    public float show(PageBitmap bitmap, Paint paint, float y, int drawableHeight, boolean needGetCharPosition) {
        float yOffset = show(bitmap, paint, y, false, drawableHeight, needGetCharPosition);
        if (isTitleParaph) {
            yOffset -= v_spacing;
        } else {
            if (getLastline() == -1) {
                yOffset += SettingContent.getInstance().getParagraphDistance();
            }
        }

        return yOffset;
    }

    /**
     * 返回段落中的第一张图片的路径
     * 
     * @return
     */
    public String getImagePath() {
        String result = "";
        if (hasBitmap) {
            String txtStr = data.toString();
            int start = 0, end = 0;
            while (start < txtStr.length()) {
                if (txtStr.charAt(start) == '\u001e') {
                    break;
                }
                start++;
            }
            while (end < txtStr.length()) {
                if (txtStr.charAt(end) == '\u0017') {
                    break;
                }
                end++;
            }

            try {
                result = BitmapHelper.getBaseUrl(htmlPath, assistantPath) + "/" + txtStr.substring(start + 1, end);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * 根据typnset画出图字符
     *
     * @param bitmap
     * @param paint
     * @param yOffset              段落开始画点高度
     * @param measuredTempBmp
     * @param drawableHeight       画图区域高度
     * @param needGetCharPosition
     * @return 段落结束画点高度
     */
    public float show(
            PageBitmap bitmap, Paint paint, float yOffset, boolean measuredTempBmp, int drawableHeight,
            boolean needGetCharPosition) {
        PageDrawHelper pageDrawHelper = bitmap.getPageDrawHelper();
        StringBuffer tagBuf = pageDrawHelper.getContent(paragraghData.mAuthorType);
        float[] charPosition = pageDrawHelper.getPosition(paragraghData.mAuthorType);
        int posIndex = tagBuf.length() * 2;
        if (null == typeset || typeset.length <= 0) {
            return yOffset;
        }
        float word_height = paint.getTextSize();
        if (isTitleParaph) {
            return DisplayInfoHelper.getInstance().initChapterTitleParagraph(data.toString(), typeset, yOffset,
                    word_height + v_spacing);
        }
        needNotingBegin = false;
        needNotingEnd = false;
        if (noteDataList == null) {
            noteDataList = new ArrayList<ParagraphNoteData>();
        } else {
            noteDataList.clear();
        }
        int margin = PageBitmap.getRotateTolerance();
        int width = bitmap.getWidth() - margin;
        if (setting.getPageturningMode() == 1 && setting.isReadRightSideControl()) {
            final Rect bounds = PageTurnHelper.getBookBoxRect();
            width -= (bounds.left + bounds.right);
        }
        final int right = width;

        if (setting.getBoldFlag() != null) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        if (setting.getItalicFlag() != null) {
            paint.setTextSkewX(-0.3f);
        } else {
            paint.setTextSkewX(0.0f);
        }
        startDrawYOffset = yOffset;

        if (-1 == firstline) {
            firstline = 0;
        }
        lastline = firstline;
        int head = linehead[firstline];
        if (head == -1) {
            return yOffset;
        }

        int imgAddHeight = 0;

        if (paragraghData.mAuthorType == 1) {
            BitmapHelper.setDrawHeight(drawableHeight);
            PageDrawHelper.ImgDrawInfo imgPath = pageDrawHelper
                    .new ImgDrawInfo(paragraghData.getAuthHead(), htmlPath, assistantPath);
            yOffset += v_spacing;
            imgAddHeight = BitmapHelper.drawBitmap(bitmap, imgPath, paint, yOffset, measuredTempBmp,
                    TextDraw.PADDING_LEFT);
        } else if (paragraghData.mAuthorType == 0) {
            float offset = yOffset + word_height;
            if (offset < drawableHeight) {
                yOffset = offset;
            }
        }

        boolean isFirstDrawLine = true;
        for (int i = head, length = data.length(); i < length; i++) {
            int charInfo = (int) typeset[i];
            if (charInfo == TXTtypeset.TYPESET_FLAG_TAG_COMPRESS) {
                continue;
            }
            // 在每行开头处画笔记和下划线
            if (typeset[i] < TXTtypeset.TYPESET_FLAG
                    && (isFirstDrawLine || typeset[i] < typeset[i - 1] + 0.001f)) {
                float noteLineY;
                if (isFirstDrawLine) {
                    noteLineY = yOffset;
                } else {
                    noteLineY = yOffset + word_height + v_spacing;
                }
                if (noteLineY < drawableHeight) {
                    final int lineIndex = getLineIndex(i);
                    drawNote(bitmap, paint, noteLineY, typeset, lineIndex, needGetCharPosition);
                    if (isUnderLine) {

                        float x = right - TextDraw.PADDING_RIGHT;
                        if (lineIndex == getLineCount() - 1) {
                            int pos = typeset.length - 1;
                            for (; pos >= i; pos--) {
                                if (typeset[pos] > TXTtypeset.TYPESET_FLAG - 0.1) {
                                    continue;
                                }
                                break;
                            }
                            x = typeset[pos] + word_height;
                            if (x > right - TextDraw.PADDING_RIGHT) {
                                x = right - TextDraw.PADDING_RIGHT;
                            }
                        }
                        pageDrawHelper.addLine(typeset[getFirstEnableCharIndex(lineIndex)],
                                noteLineY + Utils.dipDimensionInteger(3), x, noteLineY + Utils.dipDimensionInteger(3));
                    }
                    isFirstDrawLine = false;
                }
            }
            if (charInfo == TXTtypeset.TYPESET_FLAG) {
                if (paragraghData.mAuthorType == 2) {
                    break;
                }
                continue;
            }
            char charDraw = data.charAt(i);
            //校正段落两端对齐标点
            if (lastline < linehead.length && lastline >= 0 &&
                    linehead[lastline] < typeset.length && linehead[lastline] >= 0) {
                float f = Float.parseFloat(
                        new BigDecimal(Float.toString(typeset[linehead[lastline]])).multiply(new BigDecimal(100))
                                .floatValue() + "");
                if (linehead[lastline] != -1 && (int) (f) % 2 == 1) {
                    charDraw = TXTtypeset.getReplaceChar(charDraw);
                }
            }
            if (charInfo == TXTtypeset.TYPESET_FLAG_TAG_IMG) {
                StringBuilder imgsrc = new StringBuilder(data.length());
                int imgEnd = i;
                while (imgEnd + 1 < typeset.length) {
                    imgEnd++;
                    if (typeset[imgEnd] != TXTtypeset.TYPESET_FLAG_IMG) {
                        break;
                    }
                    imgsrc.append(data.charAt(imgEnd));
                }
                // imgEnd 此时指向图片结束标志
                if (typeset[imgEnd] == TXTtypeset.TYPESET_FLAG_TAG_IMG) {
                    BitmapHelper.setDrawHeight(drawableHeight);
                    int imgHeight = BitmapHelper.drawBitmap(bitmap,
                            pageDrawHelper.new ImgDrawInfo(imgsrc.toString(), htmlPath, assistantPath),
                            paint, yOffset, measuredTempBmp);
                    yOffset += imgHeight;
                    // 需要换页
                    if (yOffset > drawableHeight && measuredTempBmp == false) {
                        drawBitmapFail = true;
                        setHasBitmap(false);
                        height = yOffset - startDrawYOffset;
                        lastline = 0;
                        return yOffset;
                    }
                    drawBitmapFail = false;
                    lastline += imgEnd - i;
                    setHasBitmap(true);
                    head = imgEnd;
                    i = head;
                    continue;
                }
                i = imgEnd;
            }
            if ((i != head && typeset[i] < typeset[i - 1] + 0.001f) && charInfo != TXTtypeset.TYPESET_FLAG) {
                lastline += 1;
                yOffset = yOffset + word_height + v_spacing;
                boolean desc = yOffset >= drawableHeight
                        || yOffset - drawableHeight < 10f && mNeedDrawLine > 0 && lastline == mNeedDrawLine;
                if (desc) {
                    if (DEBUG) {
                        Log.e("TXTParagraph-->show", "charDraw = " + charDraw);
                        Log.e("TXTParagraph-->show", "yOffset:" + yOffset + "drawHeight:" + drawableHeight
                                + ":" + data.toString());
                    }
                    height = yOffset - startDrawYOffset;
                    return yOffset;
                }
            }

            if (charDraw == 65533 || charDraw == 0) {
                continue;
            }
            if (strlen != 0 && isKeyWord(i)) {
                //如果是关键字
                pageDrawHelper.addColorRect(typeset[i] - 1, yOffset - paint.getTextSize() + 4,
                        typeset[i] + paint.measureText("" + data.charAt(i)) + 1, yOffset + 4,
                        setting.getTextColor());
                pageDrawHelper.setKeyWordColor(0xff000000 | ((~(setting.getTextColor() << 2)) >> 2));
                pageDrawHelper.addKeyWord(charDraw, typeset[i], yOffset);
            } else {
                //如果不是关键字
                tagBuf.append(charDraw);

                charPosition = Utils.ensureCapacity(charPosition, posIndex + 1);
                if (paragraghData.mAuthorType == 1) {
                    charPosition[posIndex] = typeset[i];
                    charPosition[posIndex + 1] = yOffset - v_spacing - v_spacing / 2;
                } else {
                    charPosition[posIndex] = typeset[i];
                    charPosition[posIndex + 1] = yOffset;
                }
                posIndex += 2;
            }
        }
        pageDrawHelper.setPosition(paragraghData.mAuthorType, charPosition);

        lastline = -1;
        if (paragraghData.mAuthorType == 1) {
            yOffset += imgAddHeight / 2 - v_spacing;
            height = yOffset - startDrawYOffset;
        } else {
            yOffset += word_height + v_spacing;
            height = yOffset - startDrawYOffset;
        }
        return yOffset;

    }

    /**
     * 画note的划线
     *
     * @param bitmap
     * @param paint
     * @param yOffset
     * @param charPosition
     * @param line
     */
    private void drawNote(PageBitmap bitmap, Paint paint, float yOffset, float[] charPosition, int line,
            boolean needGetCharPosition) {
        if (isTitleParaph)
            return;
        ArrayList<BookNoteBean> desc = ApplicationInit.getBookNotes();
        if (desc == null) {
            return;
        }
        PageDrawHelper pageDrawHelper = bitmap.getPageDrawHelper();
        int lineEnd = getLineEndIndex(line);
        long begin = paragraghData.getCharLocation(linehead[line]);
        long end = paragraghData.getCharLocation(lineEnd + 1);
        int lineBottom = bitmap.getWidth();
        for (int i = 0; i < desc.size(); i++) {
            BookNoteBean indexBean = desc.get(i);
            // 跳过与当前行没有交集的笔记
            if (indexBean.getNoteBeginLocation() > end || indexBean.getNoteEndLocation() < begin) {
                continue;
            }
            int noteI;
            if (indexBean.getNoteBeginLocation() <= begin) {
                noteI = linehead[line];
            } else {
                noteI = linehead[line];
                while (paragraghData.getCharLocation(noteI) < indexBean.getNoteBeginLocation()
                        && noteI <= paragraghData.getContentCount()) {
                    noteI++;
                }
            }

            int rightNode;
            if (indexBean.getNoteEndLocation() >= end) {
                rightNode = lineEnd;
                while (rightNode >= 0 && typeset[rightNode] == TXTtypeset.TYPESET_FLAG) {
                    rightNode--;
                }
            } else {
                for (rightNode = lineEnd; paragraghData.getCharLocation(rightNode) > indexBean.getNoteEndLocation()
                        && rightNode >= 0; rightNode--) {
                }
                rightNode--;
            }

            if (noteI == 0) {
                noteI = getFirstEnableCharIndex(0);
            }
            if (noteI >= charPosition.length || charPosition[noteI] > lineBottom) {
                return;
            }
            if (noteI > rightNode) {
                if (indexBean.getNoteBeginLocation() != indexBean.getNoteEndLocation()) {
                    continue;
                }
                rightNode = noteI;
            }
            Paint note_Paint = new Paint();
            note_Paint.setColor(ApplicationInit.getNoteColors()[indexBean.getColor()]);
            note_Paint.setAlpha(150);

            //校正划线末尾字符的宽度
            float textWidth = paint.measureText("" + data.charAt(rightNode));
            int curLine = getCurLine(rightNode);
            if (curLine != -1) {
                float f = Float.parseFloat(
                        new BigDecimal(Float.toString(typeset[linehead[curLine]])).multiply(new BigDecimal(100))
                                .floatValue() + "");
                if (linehead[curLine] != -1 && (int) (f) % 2 == 1) {
                    textWidth = measureTextWidth(paint, data.charAt(rightNode));
                }
            }

            float right = typeset[rightNode] + textWidth;
            int boxRight;
            int boxLeft;
            if (setting.getPageturningMode() == 1) {
                final Rect bounds = PageTurnHelper.getBookBoxRect();
                boxRight = bounds.right;
                boxLeft = bounds.left;
            } else {
                boxLeft = 0;
                boxRight = 0;
            }
            if (setting.isReadRightSideControl()) {
                if (right > lineBottom - TextDraw.PADDING_RIGHT - boxRight - boxLeft) {
                    right = lineBottom - TextDraw.PADDING_RIGHT - boxRight - boxLeft;
                }
            } else if (right > lineBottom - TextDraw.PADDING_RIGHT) {
                right = lineBottom - TextDraw.PADDING_RIGHT;
            }

            float word_height = paint.getTextSize();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotlaHeight = fontMetrics.bottom - fontMetrics.top;
            float fontHeight = fontMetrics.bottom;
            float textDescent = fontTotlaHeight - word_height;
            float fontOffset = fontHeight - textDescent / 2;
            float lineHeight = yOffset + fontOffset;
            pageDrawHelper.addColorRect(typeset[noteI], lineHeight - word_height, right,
                    lineHeight, note_Paint.getColor());
            if (indexBean.getNoteEndLocation() <= end) {
                Bitmap bitmap_NoteGray = getNoteGaryBmp();
                if (bitmap_NoteGray != null) {
                    if (noteImgTolerance == 0) {
                        noteImgTolerance = bitmap_NoteGray.getHeight() / 2 + Utils.dipDimensionInteger(5);
                    }
                    textWidth = paint.measureText("" + data.charAt(rightNode));
                    curLine = getCurLine(rightNode);
                    if (curLine != -1) {
                        float f = Float.parseFloat(
                                new BigDecimal(Float.toString(typeset[linehead[curLine]])).multiply(new BigDecimal(100))
                                        .floatValue() + "");
                        if (linehead[curLine] != -1 && (int) (f) % 2 == 1) {
                            textWidth = measureTextWidth(paint, data.charAt(rightNode));
                        }
                    }
                    float bitX = typeset[rightNode] + textWidth - bitmap_NoteGray.getWidth() / 2;
                    float bitY = yOffset - bitmap_NoteGray.getHeight() / 2;
                    int maxX = lineBottom - boxRight - 1;
                    if (bitX + bitmap_NoteGray.getWidth() >= maxX) {
                        bitX = maxX - bitmap_NoteGray.getWidth();
                    }
                    pageDrawHelper.addNoteInfo(pageDrawHelper.new NoteImgInfo(bitmap_NoteGray, bitX, bitY, false));

                    addNoteData(indexBean.getId(), (int) bitX + (bitmap_NoteGray.getWidth() / 2),
                            (int) bitY + (bitmap_NoteGray.getHeight() / 2));
                }
            }
        }

    }

    private void addNoteData(int noteId, int noteImgPosX, int noteImgPosY) {
        if (noteDataList != null) {
            for (int i = 0, size = noteDataList.size(); i < size; i++) {
                if (noteDataList.get(i).getNoteId() == noteId) {
                    noteDataList.get(i).setNoteImgPosition(noteImgPosX, noteImgPosY);
                    return;
                }
            }
            ParagraphNoteData noteData = new ParagraphNoteData();
            noteData.setNoteId(noteId);
            noteData.setNoteImgPosition(noteImgPosX, noteImgPosY);
            noteDataList.add(noteData);
        }
    }

    /**
     * 得到段落line行的末尾点位置
     *
     * @param line
     * @return
     */
    private final int getLineEndIndex(int line) {
        line++;
        while (line < linehead.length) {
            if (linehead[line] != -1 && linehead[line] != 0) {
                return linehead[line] - 1;
            }
            line++;
        }
        return data.length() - 1;
    }

    /**
     * 得到本段落最后一行所在相对位置
     */
    public int getLastLineIndex() {
        for (int i = linehead.length - 1; i >= 0; i--) {
            if (linehead[i] != -1) {
                return i;
            }
        }
        return 0;
    }

    public int getFirstLineIndex() {
        for (int i = 0; i < linehead.length; i++) {
            if (linehead[i] != -1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 得到第line行第一个有效字符的位置，去除空格，等于替换字符的位置
     *
     * @param line
     * @return
     */
    public int getFirstEnableCharIndex(int line) {
        int index = linehead[line];
        if (index == -1) {
            return 0;
        }
        if (line == getFirstLineIndex()) {
            while (index < data.length()) {
                if (index < typeset.length) {
                    if (index + 1 < typeset.length) {
                        if (typeset[index] <= typeset[index + 1]) {
                            if (typeset[index] < TextDraw.PADDING_LEFT + 0.0001 && index + 1 < data.length()
                                    && typeset[index + 1] > TextDraw.PADDING_LEFT + 1
                                    || typeset[index] > TextDraw.PADDING_LEFT + 1) {
                                return index;
                            }
                            index++;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

        }
        return linehead[line];
    }

    /**
     * 初始化划线开始和结束图形
     */
    public static void initCircleLineBitmap(Paint paint) {
        if (sCircleBitmap == null || sCircleBitmap.isRecycled()) {
            sCircleBitmap = ApplicationInit.getResBitmap(R.drawable.changdu_noting_start_circle);
        }
        if (eCircleBitmap == null || eCircleBitmap.isRecycled()) {
            eCircleBitmap = ApplicationInit.getResBitmap(R.drawable.changdu_noting_end_circle);
        }
        if (sLineBitmap == null || sLineBitmap.isRecycled()
                || sLineBitmap.getHeight() != (paint.getTextSize() - sCircleBitmap.getHeight()) + 6) {
            if (sLineBitmap != null && !sLineBitmap.isRecycled()) {
                sLineBitmap.recycle();
            }
            Bitmap bitmap = ApplicationInit.getResBitmap(R.drawable.changdu_noting_start_line);
            Matrix matrix = new Matrix();
            matrix.postScale(1, (paint.getTextSize() + Utils.dipDimensionInteger(5)) / bitmap.getHeight());
            sLineBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (eLineBitmap == null || eLineBitmap.isRecycled() || eLineBitmap.getHeight() != paint.getTextSize()) {
            if (eLineBitmap != null && !eLineBitmap.isRecycled()) {
                eLineBitmap.recycle();
            }
            Bitmap bitmap = ApplicationInit.getResBitmap(R.drawable.changdu_noting_end_line);
            Matrix matrix = new Matrix();
            matrix.postScale(1, (paint.getTextSize() + Utils.dipDimensionInteger(5)) / bitmap.getHeight());
            eLineBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public long getStart() {
        return start;
    }

    /**
     * 显示的字符串长度.
     *
     * @param offset 在data上的偏移.
     * @return
     */
    public int getDisplayCharCount(int offset) {
        if (firstline == 0 || offset >= linehead[firstline]) {
            if (lastline == -1) {
                return data.length() - offset;
            } else {
                return linehead[lastline] - offset;
            }
        }
        return 0;
    }

    /**
     * 显示的字符串长度.
     *
     * @return
     */
    public int getDisplayCharCount() {
        if (lastline == -1)
            return data.length() - linehead[firstline];
        else
            return linehead[lastline] - linehead[firstline];
    }

    private final boolean isKeyWord(int i) {
        for (int t = 0; t < keyNum; t++) {
            if (i >= kPosition[t] && i < kPosition[t] + strlen) {
                return true;
            }
        }
        return false;
    }

    public StringBuffer getData() {
        return data;
    }

    public String getData(int line) {
        if (linehead[line] == -1) {
            return "";
        }
        return data.substring(linehead[line], data.length());
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getLastline() {
        return lastline;
    }

    public ParagraghData getParagraghData() {
        return paragraghData;
    }

    public void setParagraghData(ParagraghData paragraghData) {
        this.paragraghData = paragraghData;
    }

    public long getLocation(int lastIndex, boolean forward) {
        if (paragraghData == null || paragraghData.getContentCount() == 0) {
            return -1;
        }
        int index = lastIndex;
        if (index >= paragraghData.getContentCount()) {
            index = paragraghData.getContentCount() - 1;
        }
        if (paragraghData.getContent().charAt(index) == '\n' || paragraghData.getContent().charAt(index) == '\r'
                || paragraghData.getContent().charAt(index) == 0) {
            if (forward) {
                --index;
                if (index >= 0) {
                    for (int i = index; i >= 0; i--) {
                        if (paragraghData.getContent().charAt(i) != '\n'
                                && paragraghData.getContent().charAt(i) != '\r'
                                && paragraghData.getContent().charAt(i) != 0) {
                            return paragraghData.getCharLocation(i + 1);
                        }
                    }
                }
            }
            return -1;
        }
        if (lastIndex == paragraghData.getContentCount()) {
            return -1 * paragraghData.getCharLocation(index);
        }
        return paragraghData.getCharLocation(index);
    }

    /**
     * 返回X坐标
     *
     * @param line 所在行
     * @param x    需要搜索的X坐标
     * @return
     */
    public float getCharX(int line, float x) {
        int position = 0;
        position = getIndex(line, x);
        return typeset[position];
    }

    /**
     * @param width
     * @param line
     * @param x                起始X坐标
     * @param addition         补充值，代表需要从x坐标开始算，还是需要从加上一个字间距后开始算
     * @param bookContentEnage
     * @return
     */
    public float getCharEndX(int width, int line, float x, int addition, boolean bookContentEnage) {
        int position = getIndex(line, x);
        if (position + 1 < typeset.length && typeset[position + 1] != TXTtypeset.TYPESET_FLAG) {
            if (typeset[position] > typeset[position + 1]) {
                int margin = PageBitmap.getRotateTolerance();
                int right = width - margin;
                if (setting.getPageturningMode() == 1) {
                    final Rect bounds = PageTurnHelper.getBookBoxRect();
                    right -= (bounds.left + bounds.right);
                }
                return right - TextDraw.PADDING_RIGHT;
            } else {
                return typeset[position + 1];
            }
        } else {
            return typeset[position] + addition;
        }
    }

    /**
     * 在line行中搜索X坐标
     *
     * @param line
     * @param x
     * @return
     */
    public int getIndex(int line, float x) {
        if (typeset == null || typeset.length == 0) {
            return 0;
        }
        int position = 0;
        if (line >= typeset.length) {
            position = typeset.length - 1;
        } else {
            position = line;
        }

        if (position < 0) {
            position = 0;
        }
        while (position < typeset.length) {
            if (position + 1 > typeset.length - 1) {
                return position;
            }
            if (position == 0) {
                if (typeset[position] > TextDraw.PADDING_LEFT && x <= typeset[position]) {
                    return position;
                }
            }
            if (typeset[position] == TextDraw.PADDING_LEFT && x <= typeset[position]
                    || typeset[position] <= x && typeset[position + 1] > x) {
                return position;
            }

            if (typeset[position] <= x && typeset[position + 1] <= x) {
                if (typeset[position] >= typeset[position + 1]) {
                    return position;
                }
            }
            position++;
        }
        return line;
    }

    /**
     * 获取划线的标识
     *
     * @param cx 笔记图标中心的x坐标
     * @param cy 笔记图标中心的y坐标
     * @return
     */
    public String getLineNoteIds(float cx, float cy) {
        if (noteDataList == null) {
            return null;
        }
        ParagraphNoteData data = null;
        for (int i = 0, size = noteDataList.size(); i < size; i++) {
            data = noteDataList.get(i);
            if (Math.abs(data.getNoteImagePosX() - cx) <= noteImgTolerance
                    && Math.abs(data.getNoteImagePosY() - cy) <= noteImgTolerance) {
                return String.valueOf(data.getNoteId());
            }
        }
        return null;
    }

    public boolean hasBitmap() {
        return hasBitmap;
    }

    public boolean isDrawBitmapFail() {
        return drawBitmapFail;
    }

    public void setHasBitmap(boolean hasBitmap) {
        this.hasBitmap = hasBitmap;
    }

    public float getChaxPosX(int i) {
        while (i >= 0 && i < typeset.length) {
            if (typeset[i] != TXTtypeset.TYPESET_FLAG) {
                return typeset[i];
            }
            i++;
        }
        return -1;
    }

    /**
     * 传入当前字符在当前字符串中的索引
     *
     * @param index
     * @param data
     * @param isDescry
     * @return
     */
    public static int[] getSentence(int index, StringBuffer data, boolean isDescry) {
        int indexs[] = {0, 0};
        int i = 0;
        while (i < data.length()) {
            char c = data.charAt(i);
            if (!(c == '\uFEFF' || c == ' ' || c == '　')) {
                break;
            }
            i++;
        }
        if (data.length() <= 14) {
            indexs[1] = data.length() - 1;
            indexs[0] = i;
            if (indexs[0] == -1) {
                indexs[0] = 0;
            }
        } else {
            indexs[0] = i;

            final String[] tags;
            if (!isDescry) {
                tags = new String[]{". ", "\u3002", "\u3002\"", "\u3002\u201D", "!", "!\"", "!\u201D", "\uFF01",
                        "\uFF01\"", "\uFF01\u201D", "?", "?\"", "?\u201D", "\uFF1F", "\uFF1F\u201D", "\uFF1F\"",
                        ";", "\uFF1B", "..."};
            } else {
                tags = new String[]{", ", "\uFF0C", "\uFF0C ", "\n", "\r", ". ", "\u3002", "\u3002\"",
                        "\u3002\u201D", "!", "!\"", "!\u201D", "\uFF01",
                        "\uFF01\"", "\uFF01\u201D", "?", "?\"", "?\u201D", "\uFF1F", "\uFF1F\u201D", "\uFF1F\"", ";",
                        "\uFF1B", "..."};
            }
            if (index > 1) {
                for (int j = 0; j < tags.length; j++) {
                    int offset = data.lastIndexOf(tags[j], index - 1);
                    if (offset != -1 && offset + tags[j].length() >= indexs[0]) {
                        indexs[0] = offset + tags[j].length();
                    }
                }
            }
            indexs[1] = data.length() - 1;
            for (int j = 0; j < tags.length; j++) {
                int offset = data.indexOf(tags[j], index);
                if (offset != -1 && offset <= indexs[1]) {
                    indexs[1] = offset + tags[j].length() - 1;
                }
            }
        }
        while (indexs[1] > 0 && (data.charAt(indexs[1]) == '\r' || data.charAt(indexs[1]) == '\n')) {
            indexs[1]--;
        }
        return indexs;
    }

    public int[] getSentence(int index) {
        return getSentence(index, data, false);
    }

    private float getTypeset(float[] typeset, int i) {
        i++;
        while (i >= 0 && i < typeset.length) {
            if (typeset[i] == TextDraw.PADDING_LEFT || typeset[i] == TextDraw.PADDING_LEFT + 0.01F) {// 到了结尾
                return -1;
            }
            if (typeset[i] != TXTtypeset.TYPESET_FLAG) {
                return typeset[i];
            }
            i++;
        }
        return -1;
    }

    public static Bitmap getsCircleBitmap() {
        return sCircleBitmap;
    }

    public static Bitmap getsLineBitmap() {
        return sLineBitmap;
    }

    public static Bitmap geteCircleBitmap() {
        return eCircleBitmap;
    }

    public static Bitmap geteLineBitmap() {
        return eLineBitmap;
    }

    public boolean isNeedNotingBegin() {
        return needNotingBegin;
    }

    public boolean isNeedNotingEnd() {
        return needNotingEnd;
    }

    private boolean isLastLineSpace() {
        if (linehead.length <= 0) {
            return false;
        }
        boolean result = false;
        for (int index = linehead.length - 1; index >= 0; index--) {
            if (linehead[index] < 0) {
                continue;
            }
            boolean flag = false;
            for (int i = linehead[index]; i < data.length(); i++) {
                if (data.charAt(i) != '　' && data.charAt(i) != '\t' && data.charAt(i) != ' '
                        && data.charAt(i) != '\u0000' && data.charAt(i) != '\r' && data.charAt(i) != '\n') {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                result = true;
            }
            return result;
        }
        return result;
    }

    private boolean isFirstLineSpace() {
        if (linehead.length <= 0) {
            return false;
        }
        boolean result = false;
        for (int index = 0; index < linehead.length; index++) {
            if (linehead[index] < 0) {
                continue;
            }
            boolean flag = false;
            for (int i = linehead[index]; i < data.length(); i++) {
                if (data.charAt(i) != '　' && data.charAt(i) != '\t' && data.charAt(i) != ' '
                        && data.charAt(i) != '\u0000' && data.charAt(i) != '\r' && data.charAt(i) != '\n') {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                result = true;
            }
            return result;
        }
        return result;
    }

    public final int getFirstLineEmptyState() {
        boolean verticalFullJustification = (setting.getSettingSpaceType() == 1);
        if (!verticalFullJustification) {
            return 2;
        }
        if (isFirstLineSpace()) {
            return -1;
        }
        return 0;
    }

    public final int getLastLineEmptyState() {
        boolean verticalFullJustification = (setting.getSettingSpaceType() == 1);
        if (!verticalFullJustification) {
            return 2;
        }
        if (isLastLineSpace()) {
            return 1;
        }
        return 0;
    }

    public void setDrawLine(int drawLine) {
        mNeedDrawLine = drawLine;
    }

    protected final Bitmap getNoteGaryBmp() {
        if (noteGrayReference != null && noteGrayReference.get() != null)
            return noteGrayReference.get();
        else {
            Bitmap bitmap = ApplicationInit.getResBitmap(R.drawable.changdu_note_gray);
            noteGrayReference = new WeakReference<Bitmap>(bitmap);
            return bitmap;
        }
    }

    public static WeakReference<Bitmap> noteGrayReference;

    private static float measureTextWidth(Paint paint, char c) {
        switch (c) {
            case '，':
                c = ',';
                break;
            case '、':
                c = '、';
                break;
            case '！':
                c = '!';
                break;
            case '？':
                c = '?';
                break;
            case '：':
                c = ':';
                break;
        }
        return paint.measureText("" + c);
    }

    private int getCurLine(int dataIndex) {
        for (int index = 0; index < linehead.length; index++) {
            if (linehead[index] == -1) {
                continue;
            }
            if ((index + 1 < linehead.length && linehead[index + 1] != -1)) {
                if (linehead[index] <= dataIndex && linehead[index + 1] > dataIndex) {
                    return index;
                }
                continue;
            }
            if (linehead[index] <= dataIndex) {
                return index;
            }
        }
        return -1;
    }

}
