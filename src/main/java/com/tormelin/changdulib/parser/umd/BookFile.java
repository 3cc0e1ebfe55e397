/*
 * Abstract base for a parsed UMD book. Subclasses implement read to fill the metadata strings,
 * chapter list, chapter offsets, image or segment positions and cover position, and getFile to
 * write one item out. getCover opens the shared BinaryReader on fileName, copies the cover bytes
 * and closes it again. The remaining methods report counts and metadata from what read stored.
 */
package com.tormelin.changdulib.parser.umd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

/**
 * UMD文件格式解析
 */
abstract class BookFile {
    protected BinaryReader reader = new BinaryReader();
    protected String fileName;

    /**
     * Must be filled by the subclass before getChapOff is called.
     */
    public int[] chapOff;    //章节偏移
    protected int contentLength; //内容为分段和为图片时的总长度

    protected ChapterCollection chapters;
    /**
     * Each entry holds the file position and length of one image or content segment.
     */
    protected ArrayList<PosSequence> zippedSeg;    //图片或分段存储的位置和长度

    protected String title; // 标题
    protected String author;
    protected String day;
    protected String month;
    protected String year;
    protected String vendor;
    protected String text;
    protected String publisher;

    protected String gender; // 性别，男，女

    // 封面的坐标
    protected PosSequence coverPos;
    protected BookType bookType;

    protected enum ImgType {
        ImgType_GIF, ImgType_BMP, ImgType_JPG, ImgType_OTHER
    }

    //用于存放pos和len
    class PosSequence {
        private int pos;
        private int length;

        public int getPos() {
            return pos;
        }

        public int getLength() {
            return length;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    public enum BookType {
        BookType_Text, BookType_Photo, BookType_Cartoon
    }

    public abstract boolean read(String filename) throws IOException;

    public abstract boolean getFile(String name, int num)
            throws IOException, DataFormatException;


    public BookFile() {
        chapters = new ChapterCollection();
        zippedSeg = new ArrayList<PosSequence>();
        coverPos = new PosSequence();
    }

    public String getAuthor() {
        return author;
    }

    public String getGender() {
        return gender;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDay() {
        return day;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    // 将封面数据保存为jpg文件
    public boolean getCover(String filename) throws IOException {
        if (reader.open(fileName)) {
            try {
                String jpgName = filename + ".jpg";

                // open leaves the pointer at 0, so this relative seek lands at the cover's
                // absolute position.
                reader.seek(coverPos.getPos(), 1);

                // A cover length below 1 means there is no cover; the finally block still closes
                // the reader.
                if (coverPos.getLength() < 1)
                    return false;

                reader.saveImage(jpgName, coverPos.getLength());
            } finally {
                reader.close();
            }
        }
        return true;
    }

    public int getChapterCount() {
        int count = chapters.size();

        if (count > 0)
            return count;
        else
            return 0;
    }

    public int getImageCount() {
        return getZipCount();
    }

    public int getZipCount() {
        int count = zippedSeg.size();

        if (count > 0)
            return count;
        else
            return 0;
    }

    public static String getSavePath(String filename) {
        String path = null;
        // Example: "/sdcard/book/a.umd" gives "/sdcard/book/nd_temp", while a name without '/'
        // gives null.
        int r = filename.lastIndexOf('/');

        if (r != -1) {
            path = filename.substring(0, r + 1) + "nd_temp";
        }
        return path;
    }

    public int getTotalChildChapter() {
        int total = 0;

        // Takes whichever count is larger, chapters or image segments.
        if (chapters.size() > zippedSeg.size())
            total = chapters.size();
        else
            total = zippedSeg.size();

        return total;
    }


    protected void clear() {

    }

    public ChapterCollection getChapters() {
        return chapters;
    }


    public int getChapOff(int nChapIndex) {
        int ret = -1;

        // Returns -1 for any index outside the array.
        if ((nChapIndex >= 0) && (nChapIndex < chapOff.length)) {
            ret = chapOff[nChapIndex];
        }
        return ret;
    }

    public BookType getBookType() {
        return bookType;
    }

}
