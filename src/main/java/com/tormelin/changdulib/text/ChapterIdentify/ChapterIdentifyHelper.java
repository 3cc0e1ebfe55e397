/*
 * Scans a text file line by line to build a list of suggested chapter headings, each with its
 * start byte offset, line number, level character and title. start runs scanFile, which reads
 * lines of at most 144 bytes and passes each short non-empty line through checkLine,
 * findChapterNumber, readNumerals, readLevel and recordHeading, where every match ends in
 * RecordCategory. FilterCategoryInfo then drops '部分' headings and duplicates from the list.
 * Progress goes to an optional Handler as a message number rising to 60 while reading and to 78
 * after filtering. setCancel or setExit can stop the scan between lines, and the reader is closed
 * whenever the scan ends.
 */
package com.tormelin.changdulib.text.ChapterIdentify;

import android.os.Handler;

import com.tormelin.changdulib.readfile.BufferedRandomAccessFile;
import com.tormelin.changdulib.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 章节自动识别转换任务
 *
 */
public class ChapterIdentifyHelper
{
    /**
     * Filled by RecordCategory in the order lines are read and cleared when scanFile starts; start
     * returns this same list object.
     */
    private ArrayList<CategoryInfo> m_CategoryList = new ArrayList<CategoryInfo>();
    
    /**
     * Polled by scanFile before each line is read; setting this or isExit to true stops the scan
     * before the next read.
     */
    private boolean isCancel = false;
    private boolean isExit = false;   //是否退出,页面退出
    private BufferedRandomAccessFile m_StreamReader; 
    private int code;
    /**当前读取位置*/
    private long m_curOffset; 
    /**前一个读取位置*/
    private long m_lastOffset; 
    /**当前行数*/
    private int m_nCurrLine; 
    /** 用来标识进度 */
    private Handler processHandler =null;
    /**
     * Last progress value sent, so setProcess never sends the same value twice in a row; it is
     * reset to 0 when a handler is set, so a first report of 0 is not sent.
     */
    private int mLastProcess;
    
    /**
     * One detected heading; LevelIndex is -1 and LevelChar keeps its default zero char when the
     * heading came from a leading number or a preface word rather than a level character.
     */
    public class CategoryInfo 
    {
        public long offset;            //章节的开始章节
        public int LineNo;             //行号
        public char LevelChar;         //级别
        public int LevelIndex;         //级别在线的索引
        public String Description;     //章节名
        public String Line;            //原始行
        
        
    }

    /**
     * The code value is handed to the reader's setCode before any line is read by start.
     */
    public ChapterIdentifyHelper(BufferedRandomAccessFile input,  int code)
    {
        m_StreamReader = input;
        m_StreamReader.setCode(code);
        this.code = code;
    }

    public void setProcessHandler(Handler handler){
        processHandler = handler;
        mLastProcess =0;
    }
    
    public void setCancel(boolean cancel){
        isCancel = cancel;
    }
    
    public boolean isCancel(){
        return isCancel;
    }
    
    /**
     * 设置是否退出,退出操作页面
     * 
     * @param exit
     */
    public void setExit(boolean exit) {
        isExit = exit;
    }
    
    /**
     * 是否退出 ,退出页面
     * 
     * @return
     */
    public boolean isExit() {
        return isExit;
    }
    
    //一次读取一行的最大字节数
    private static final long MAX_BYTE_LENGTH=144;
    //盘点时指定的无效行结尾符
    private static char[] CS_LINEENDCHARS = new char[] {'。', ':', ';', '」', '；', '：'};
    //盘点时指定的章节级别
    private static char[] CS_LEVEL = new char[] { '卷', '册', '部', '季', '集', '篇', '章', '回', '节', '弹', '幕', '冊', '節', '彈' };
    //盘点时指定章节的数字(前置识别)
    private static char[] CS_NUMBER1 = new char[] { '零', '一', '二', '两', '三', '四', '五', '六', '七', '八', '九', '十', '百', '千', '壹', '貳','兩','叁','肆','伍','陸','柒','捌','玖','拾','佰','仟'};
    /**
     * ASCII digits; findChapterNumber searches for these only when the line holds no character
     * from CS_NUMBER1.
     */
    private static char[] CS_NUMBER2 = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
    // 盘点时排除的无效内容
    private static String[] CS_EXTERNAL = new String[] { "序言", "序幕", "绪论", "楔子", "书籍介绍", "序", "緒論", "書籍介紹" };
    // 单独指定的章节第
    private static char CS_PREFIX = '第';
    
    //记录章节信息   ,最后生成章节的一个步骤
    private void RecordCategory(String Line,int LevelIndex,int beginIndex,int endIndex) 
    {
        // A start index at or past the end of the line would give an empty title, so nothing is
        // recorded then.
        if(beginIndex < Line.length())
        {
            final CategoryInfo info = new CategoryInfo();
            // m_lastOffset holds the file position from before this line was read, so offset is
            // where the line starts; moving it to the line's end means a second heading recorded
            // from the same line by recordHeading gets the end offset instead.
            info.offset = m_lastOffset;
            m_lastOffset = m_curOffset;
            
            info.LineNo = m_nCurrLine;
            if (LevelIndex != -1) 
            {
                info.LevelChar = Line.charAt(LevelIndex);
            }
            // endIndex -1 takes the title to the end of the line; otherwise the title ends just
            // before endIndex.
            if (endIndex == -1) 
            {
                info.Description = Line.substring(beginIndex);
            }
            else 
            {
                info.Description = Line.substring(beginIndex, endIndex);
            }
            info.LevelIndex = LevelIndex;
            info.Line = Line;
            
            m_CategoryList.add(info);
        }

    }
    
    /**
     * 按顺序提供建议章节信息
     * 
     * @return
     */
    public ArrayList<CategoryInfo> start() 
    {
        // Returns null instead of a list when the scan was stopped by setCancel or setExit, or failed on a read error.
        scanFile();
        return m_CategoryList;
    }
    
    /**
     * The value is sent as the message number of an empty message, and only when it differs from
     * the last one sent.
     */
    private void setProcess(int process){
        if(mLastProcess!=process && processHandler!=null){
            processHandler.sendEmptyMessage(process);
            mLastProcess =process;
        }
    }
    
    private boolean CharInArray(char c, char[] s) 
    {
        for (int i = 0; i < s.length; i++) 
        {
            if (s[i] == c)
                return true;
        }
        return false;
    }
    
    /**
     * Matches preface-type lines: the first CS_EXTERNAL word found in the line is taken, and the
     * line counts only if every character is ':' or appears in that word. For example '序言' and
     * '序言:' are recorded with the whole line as title, while '序言一' is not, because '一' is not in
     * '序言'.
     */
    private boolean CheckExternal(String Line) 
    {
        String matchedWord = "";
        int i = 0;
        for (i = 0; i < CS_EXTERNAL.length; i++) 
        {
            if (Line.indexOf(CS_EXTERNAL[i]) != -1) 
            {
                matchedWord = CS_EXTERNAL[i];
                break;
            }
        }
        if (matchedWord.length() > 0) 
        {
            for (i = 0; i < Line.length(); i++) 
            {
                char ca = Line.charAt(i);
                if (ca != ':' && matchedWord.indexOf(ca) == -1)
                    return false;
            }
           
            RecordCategory(Line, -1, 0, -1);
            return true;
        }
        return false;
    }
    
    /**
     * Returns the index of the first character of Line that appears in Arr, or -1 when none does.
     */
    private int charArrayInLine(String Line,char[] Arr) 
    {
        int c = Line.length();
        
        for (int i = 0; i < c; i++) 
        {
            if (CharInArray(Line.charAt(i), Arr))
                return i;
        }
        return -1;
    }
    
    /**
     * Flags headings whose level is '部' followed by '分' or '份', so '第一部分' is dropped instead of
     * kept as a '部' level; the length check keeps charAt inside the line when '部' is the last
     * character.
     */
    private boolean IsInvalidCategory(CategoryInfo info) 
    {
        char nxt;
        if (info.LevelChar == '部') 
        {
            if (info.LevelIndex < info.Line.length() - 1) 
            {
                nxt = info.Line.charAt(info.LevelIndex + 1);
                if (nxt == '分' || nxt == '份')
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Compares only with entries before index Nidx, so the first occurrence is kept. Same line and
     * same level char is a repeat; an equal title only counts when this entry's title is shorter
     * than its line, which happens when recordHeading cut it at a second '第'. E.g. lines '第一卷 第一章
     * 甲' and '第一卷 第二章 乙' both yield the title '第一卷 ', so the second one is removed while its '章'
     * entry stays.
     */
    private boolean IsCategoryDuplicated(CategoryInfo ci, int Nidx) 
    {
        CategoryInfo tmp_ci;
        for (int i = 0; i < Nidx; i++) 
        {
            tmp_ci = m_CategoryList.get(i);
            if (tmp_ci.LineNo == ci.LineNo && tmp_ci.LevelChar == ci.LevelChar) 
            {
                return true;
            }
            else 
            {
                if(tmp_ci.Description.equals(ci.Description) && !ci.Description.equals(ci.Line))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void scanFile() 
    {
        String buffer;

        try 
        {
            // The file length is the divisor for the 0 to 60 reading progress.
            final int length = (int) m_StreamReader.length();
            int percent = 0;
            m_CategoryList.clear();
            m_nCurrLine = 0;
            while(true)
            {
                // Checked before each read so a stop request takes effect between lines;
                // FilterCategoryInfo then finds the list null and only reports 78.
                if(isCancel || isExit){
                    m_CategoryList = null;
                    m_StreamReader.close();
                    //对章节名中含有“部分”的章节名去除
                    FilterCategoryInfo();
                    break;
                }
                // Taken before the read so RecordCategory can store the start offset of the line
                // it records.
                m_lastOffset = m_StreamReader.getFilePointer();
                buffer = m_StreamReader.m_readLine(MAX_BYTE_LENGTH);
                
                // A null line means the end of the file: progress is set to 60 here and filtering
                // takes it on to 78.
                if (buffer == null) 
                {
                    setProcess(60);
                    m_StreamReader.close();
                    //对章节名中含有“部分”的章节名去除
                    FilterCategoryInfo();
                    break;
                }
                m_curOffset = m_StreamReader.getFilePointer();
                
                // percent only changes while a handler is set; without one it stays 0, so
                // checkLine treats every line as lying within the first 10 percent.
                if(processHandler != null){
                    // Reading maps onto 0 to 60; e.g. an offset of 500 in a 1000 byte file gives
                    // 30.
                    int percentNew = (int) ((double) m_curOffset / (double) length * 60);
                    if (percentNew != percent)
                    {
                        percent = percentNew;
                        setProcess(percent);
                    }
                }
                
                // Counted for every line the reader returns, skipped ones included, so LineNo
                // starts at 1 and follows the file's line order.
                m_nCurrLine++;
                // Only lines of 1 to 36 characters, measured before trimming, can become headings.
                if (buffer.length() > 0 && buffer.length() <= 36)
                {
                    buffer = Utils.trim(buffer);
                    if (buffer.length() > 0)
                        checkLine(buffer, percent);
                }
            }
        }
        catch (IOException ex) 
        {
            ex.printStackTrace();
            m_CategoryList = null;
            try
            {
                m_StreamReader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private final void checkLine(String Line,int percent) 
    {
        // Preface words are tried only in the first 10 percent of the file and only while no
        // heading has been found yet; a match ends the check for this line.
        if ((percent < 10 && m_CategoryList.size() == 0 && CheckExternal(Line)))
            return;
        //忽略左右有（）的和其他行尾不是正负常章节结尾的字符的
        if((Line.charAt(0)=='（' && Line.charAt(Line.length()-1)=='）') || (Line.charAt(0)=='('&& Line.charAt(Line.length()-1)==')'))
            return;
            
        // The charAt calls here rely on scanFile passing only non-empty trimmed lines.
        if (CharInArray(Line.charAt(Line.length() - 1), CS_LINEENDCHARS))
          return;
        findChapterNumber(Line);
    }
    
    /**
     * If the line has '第', only the first one is tried and it needs at least two characters after
     * it (a numeral and a level) before readNumerals takes over. Otherwise the first Chinese
     * numeral, or failing that the first ASCII digit, decides: at index 0 it is a numbered
     * heading, at index 1 after '卷' a volume heading, and anywhere else the line is ignored.
     */
    private void findChapterNumber(String Line) 
    {
        int sptne, sptne2;
        int i;
        sptne = Line.indexOf(CS_PREFIX);
        if (sptne != -1) 
        {
            if (sptne < Line.length() - 2)
                readNumerals(Line, sptne);
        }
        else 
        {
            // Chinese numerals are searched across the whole line first, so '1、一起' finds '一' at
            // index 2 and is ignored even though it starts with a digit.
            sptne = charArrayInLine(Line, CS_NUMBER1);
            sptne2 = -1;
            if (sptne == -1) 
            {
                sptne2 = charArrayInLine(Line, CS_NUMBER2);
            }
            
            if (sptne != -1 || sptne2 != -1) 
            {
                if (sptne == -1)
                    sptne = sptne2;

                // A leading number must be the whole line, or be followed after any further
                // numerals by a space, ':', '：' or '、'. E.g. '12、出发' is recorded with the whole
                // line as title and '一' alone is recorded, but '123' and '3号' are not.
                if (sptne == 0) 
                {
                    boolean isValid = true;
                    if (sptne != Line.length() - 1) 
                    {
                        // 数字后必须跟分隔符才算有效
                        isValid = false;
                        for (i = sptne + 1; i < Line.length(); i++)
                        {
                            if (CharInArray(Line.charAt(i), CS_NUMBER1) ||
                               CharInArray(Line.charAt(i), CS_NUMBER2))
                            {
                                continue;
                            }
                            else if (Line.charAt(i) == ' '
                                  || Line.charAt(i) == ':' 
                                  || Line.charAt(i) == '：' 
                                  || Line.charAt(i) == '、')
                            {
                                isValid = true;
                                break;
                            }
                            else 
                            {
                                break;
                            }
                        }
                    }
                    if (isValid)
                        RecordCategory(Line, -1, sptne, -1);
                }
                //“卷”后紧跟数字
                else if (sptne==1 && Line.charAt(0)=='卷')
                {
                    // '卷' directly followed by a numeral, e.g. '卷一 风起', is recorded with '卷' as
                    // its level and the whole line as title.
                    RecordCategory(Line, 0, 0, -1);
                }
            }
        }   
    }
    
    
    /**
     * Walks from just after '第', skipping spaces, over a run of numerals or digits, leaving
     * TmpEndIndex on the last one; '第 十二 章' ends on '二', while '第几章 开端' finds none and the line is
     * dropped.
     */
    private void readNumerals(String Line, int Startindx) 
    {
        int TmpEndIndex = -1;
        for (int i = Startindx + 1; i < Line.length(); i++) 
        {
            char ca = Line.charAt(i);
            if (ca != ' ') 
            {
                if (CharInArray(ca, CS_NUMBER1) || CharInArray(ca, CS_NUMBER2))
                    TmpEndIndex = i;
                else
                    break;
            }
        }
        if (TmpEndIndex != -1) 
        {
            readLevel(Line, TmpEndIndex);
        }
    }
    
    /**
     * Does the same walk for level characters after the last numeral, so a run such as '章节' ends
     * on its last character; with no level the line is dropped, e.g. '第一次 相遇'.
     */
    private void readLevel(String Line, int Startindx) 
    {
        int TmpEndIndex = -1;
        if (Startindx < Line.length()) 
        {
            for (int i = Startindx + 1; i < Line.length(); i++) 
            {
                char ca = Line.charAt(i);
                if (ca != ' ') 
                {
                    if (CharInArray(ca, CS_LEVEL)) 
                    {
                        TmpEndIndex = i;
                    }
                    else
                        break;
                }
            }
            if (TmpEndIndex != -1) 
            {
                recordHeading(Line, TmpEndIndex);
            }
        }
    }
    
    /**
     * Startindx is the last level character. A further '第' after it marks a second heading on the
     * same line, and the text from that '第' on is scanned again by findChapterNumber. E.g. '第一卷
     * 第三章 初遇' records '第一卷 ' with level '卷', then '第三章 初遇' with level '章' and that text as its own
     * Line.
     */
    private void recordHeading(String Line, int Startindx) 
    {
        int sptne = Line.indexOf(CS_PREFIX, Startindx);
        if (sptne != -1 && sptne >= Startindx) 
        {
            // The first heading is cut at the later '第' only if another level character follows;
            // otherwise the later '第' cannot form a heading, so the whole line stays the title.
            if (charArrayInLine(Line.substring(Startindx + 1), CS_LEVEL) != -1) 
            {
                RecordCategory(Line, Startindx, 0, sptne);
            }
            else
                RecordCategory(Line, Startindx, 0, Line.length());
            findChapterNumber(Line.substring(sptne)); 
        }
        else
            RecordCategory(Line, Startindx, 0, Line.length());
    }
    
    
    /**
     * Removes entries in place; j advances only when an entry stays, because a removal shifts the
     * next entry into slot j. Progress runs from 60 toward 78 as j grows, and 78 is reported at
     * the end.
     */
    private void FilterCategoryInfo() 
    {
        int j = 0;
        while (true) 
        {
            if (m_CategoryList == null || j >= m_CategoryList.size()) 
            {
                break;
            }
            
            CategoryInfo info = m_CategoryList.get(j);
            if (IsInvalidCategory(info) || IsCategoryDuplicated(info, j)) 
            {
                m_CategoryList.remove(j);
            }
            else {
                j++;
            }
            
            if(processHandler != null){
                // E.g. with j at 5 of 10 remaining entries, 60 plus 0.5 times 18 gives 69.
                int percent = 60 + (int)((j/(float)m_CategoryList.size())*18);
                setProcess(percent);
            }
        }
        setProcess(78);
    }
    
    private void OutPutCategoryInfo() 
    {
    }
    
}
