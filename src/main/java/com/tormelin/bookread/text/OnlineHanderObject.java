/*
 * Serializable bag of options handed to the reader when it opens a book: file path, jump flag,
 * auto-scroll and auto-play state, charge info, chapter jump direction and animation and CM flags.
 */
package com.tormelin.bookread.text;

import com.tormelin.lib.netreader.NovelChargeInfo;

import java.io.Serializable;

public class OnlineHanderObject  implements Serializable{
	/**
	 * Changing this value stops instances serialized with the old value from being deserialized.
	 */
	private static final long serialVersionUID = 1414126630815712320L;
	
    private String path = null; //用于传递阅读需要打开的文件路径 
	private String jumpFlag = null;
	private boolean isAutoScroll = false;
	private int autoPlayBookState = 0;
	/**
	 * Serializing this object succeeds only if NovelChargeInfo is itself serializable or this
	 * field is null.
	 */
	private NovelChargeInfo novelChargeInfo = null;
	/**
	 * Only 0, 1 and -1 are set in this class: 0 means no jump, 1 means next chapter and -1 means
	 * previous chapter. setJumpToNext and setJumpToPrev overwrite each other.
	 */
	private int jumpChapterIndexOffset = 0;
	private boolean isNeedAnim = false;
	private boolean mIsCmRead = false;
	private boolean mIsCMDownNext = false;
	
	public int getJumpChapterIndexOffset() {
		return jumpChapterIndexOffset;
	}
	public boolean isJumpToNext(){
		return jumpChapterIndexOffset == 1;
	}
	public boolean isJumpToPrev(){
		return jumpChapterIndexOffset == -1;
	}
	public boolean isNeedAnim() {
		return isNeedAnim;
	}
	public void setNeedAnim(boolean isNeedAnim) {
		this.isNeedAnim = isNeedAnim;
	}
	public void setJumpToNext(){
		this.jumpChapterIndexOffset = 1;
	}
	public void setJumpToPrev(){
		jumpChapterIndexOffset = -1;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean isAutoScroll() {
		return isAutoScroll;
	}
	public void setAutoScroll(boolean isAutoScroll) {
		this.isAutoScroll = isAutoScroll;
	}
	public NovelChargeInfo getNovelChargeInfo() {
		return novelChargeInfo;
	}
	public void setNovelChargeInfo(NovelChargeInfo novelChargeInfo) {
		this.novelChargeInfo = novelChargeInfo;
	}
	
	public String getJumpFlag() {
		return jumpFlag;
	}
	public void setJumpFlag(String jumpFlag) {
		this.jumpFlag = jumpFlag;
	}
	public int getAutoPlayBookState() {
		return autoPlayBookState;
	}
	public void setAutoPlayBook(int playBookState) {
		this.autoPlayBookState = playBookState;
	}
	public void setCMRead(boolean isCMRead){
		mIsCmRead = isCMRead;
	}
	public boolean isCMRead(){
		return mIsCmRead;
	}
	public void setCMDownNext(boolean isCMDownNext){
		mIsCMDownNext = isCMDownNext;
	}
	public boolean isCMDownNext(){
		return mIsCMDownNext;
	}
	 
	 
}
