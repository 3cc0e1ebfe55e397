/*
 * Holds the drawing data for one paragraph note: the begin and end points of the marked range, a
 * separate point for the note image, an id and an end flag. Points are stored as X and Y pairs by
 * the setters and read back one coordinate at a time.
 */
package com.tormelin.bookread.text.readfile;

public class ParagraphNoteData {
    /**
     * 书签绘制位置的起始点
     */
    private int noteDrawBeginX, noteDrawBeginY;

    /**
     * 书签绘制位置的终点
     */
    private int noteDrawEndX, noteDrawEndY;
    /**
     * 结束位置
     */
    private boolean isEnd;
    /**
     * id
     */
    private int noteId;
    /**
     * 图片位置
     */
    private int noteImgX, noteImgY;

    /**
     * 获取书签绘制的起始位置
     */
    public int getNoteBeginX() {
        return noteDrawBeginX;
    }

    /**
     * 获取书签绘制的起始位置
     */
    public int getNoteBeginY() {
        return noteDrawBeginY;
    }

    /**
     * 获取段落数据的绘制终点
     */
    public int getNoteEndX() {
        return noteDrawEndX;
    }

    /**
     * 获取段落数据的绘制终点
     */
    public int getNoteEndY() {
        return noteDrawEndY;
    }

    /**
     * 设置段落绘制的起始点
     */
    public void setNoteDrawBegin(int beginX, int beginY) {
        // Both coordinates are written in one call, so a point set here is never left
        // half-updated.
        this.noteDrawBeginX = beginX;
        this.noteDrawBeginY = beginY;
    }

    /**
     * 设置段落绘制的终点
     */
    public void setNoteDrawEnd(int endX, int endY) {
        this.noteDrawEndX = endX;
        this.noteDrawEndY = endY;
    }

    /**
     * 判断是否是结束位置
     */
    public boolean isEnd() {
        return isEnd;
    }

    /**
     * 设置段落的结束状态
     */
    public void setEndState(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * 设置段落书签的id
     */
    public void setNoteId(int id) {
        this.noteId = id;
    }

    /**
     * 获取段落书签的id
     */
    public int getNoteId() {
        return noteId;
    }

    /**
     * 设置书签的位图绘制位置
     */
    public void setNoteImgPosition(int imgX, int imgY) {
        // The image position is kept apart from the begin and end points, so the icon can be drawn
        // somewhere other than the marked range.
        this.noteImgX = imgX;
        this.noteImgY = imgY;
    }

    /**
     * 获取书签图片的x坐标
     */
    public int getNoteImagePosX() {
        return noteImgX;
    }

    /**
     * 获取书签图片的y坐标
     */
    public int getNoteImagePosY() {
        return noteImgY;
    }
}
