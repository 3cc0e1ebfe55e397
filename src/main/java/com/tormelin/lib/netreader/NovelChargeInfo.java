/*
 * Mutable carrier for the outcome of preparing one chapter. Both read services fill it and return
 * it: chargeMsg holds one of the NovelReadService status codes, and the other fields give the
 * chapter, its local file or URL, the price and the hint text. Every field is reached through a
 * plain getter and setter, except purchaseNoHint, which is public.
 */
package com.tormelin.lib.netreader;

import android.widget.PopupWindow;

import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.Serializable;

public class NovelChargeInfo implements Serializable

{
	/**
	 * Fixed stream version id, so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1414126630815712321L;

	private String bookId;

	private String bookName;

	private String chapterId;
	/**
	 * Set to true by NovelReadService.readChargeChapter when it returns RESPONSE_REMIND_PURCHASE.
	 */
	public boolean purchaseNoHint = false;

	private int chapterIndex;

	private ROBookChapter curChapter;

	private ROBookChapter[] chapters;

	private ROChapterLoader loader;

	/**
	 * Local file the reader opens. On success it is the path that decompression returns; on the
	 * charge path it first holds the download target.
	 */
	private String chapterFilePath;

	/**
	 * Status code from NovelReadService. The default is 0, which none of its constants uses, so 0
	 * means no outcome was recorded.
	 */
	private int chargeMsg;
	// 章节购买项
	private int chapterPayFor;

	/**
	 * Dismissed by the end-click listener that readChargeChapter builds for a recharge response.
	 */
	private PopupWindow dialog;

	private PopupWindow dialogBuilder;

	private String dialogMsg;

	private String payPassword;
	
	/**
	 * Message text taken from a successful buy response.
	 */
	private String returnMsg;

	private boolean forceLoadNextChapter;
	
	public boolean isForceLoadNextChapter() {
		return forceLoadNextChapter;
	}

	public void setForceLoadNextChapter(boolean forceLoadNextChapter) {
		this.forceLoadNextChapter = forceLoadNextChapter;
	}

	public final PopupWindow getDialogBuilder() {
		return dialogBuilder;
	}

	public final void setDialogBuilder(PopupWindow dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}

	public final String getDialogMsg() {
		return dialogMsg;
	}

	public final void setDialogMsg(String dialogMsg) {
		this.dialogMsg = dialogMsg;
	}

	public final String getPayPassword() {
		return payPassword;
	}

	public final void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public final String getBookId() {
		return bookId;
	}

	public final void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public final String getBookName() {
		return bookName;
	}

	public final void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public final String getChapterId() {
		return chapterId;
	}

	public final void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public final int getChapterIndex() {
		return chapterIndex;
	}

	public final void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public final ROBookChapter getCurChapter() {
		return curChapter;
	}

	public final void setCurChapter(ROBookChapter curChapter) {
		this.curChapter = curChapter;
	}

	public final ROBookChapter[] getChapters() {
		return chapters;
	}

	public final void setChapters(ROBookChapter[] chapters) {
		this.chapters = chapters;
	}

	public final ROChapterLoader getLoader() {
		return loader;
	}

	public final void setLoader(ROChapterLoader loader) {
		this.loader = loader;
	}

	public final String getChapterFilePath() {
		return chapterFilePath;
	}

	public final void setChapterFilePath(String chapterFilePath) {
		this.chapterFilePath = chapterFilePath;
	}

	public final int getChargeMsg() {
		return chargeMsg;
	}

	public final void setChargeMsg(int chargeMsg) {
		this.chargeMsg = chargeMsg;
	}

	public final int getChapterPayFor() {
		return chapterPayFor;
	}

	public final void setChapterPayFor(int chapterPayFor) {
		this.chapterPayFor = chapterPayFor;
	}

	public final PopupWindow getDialog() {
		return dialog;
	}

	public final void setDialog(PopupWindow dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Download URL used for the chapter; on the CM path it holds the absolute local file path
	 * instead.
	 */
	private String chapterURL;


 
	/**
	 * Copied from the loader, or true when no loader was given.
	 */
	private boolean bookIsMulity;

	public String getChapterURL() {
		return chapterURL;
	}

	public void setChapterURL(String chapterURL) {
		this.chapterURL = chapterURL;
	}
	
	/**
	 * Buy message shown for purchase reminders and pending CM downloads.
	 */
	private String hintMessage;


	public String getHintMessage() {
		return hintMessage;
	}

	public void setHintMessage(String hintMessage) {
		this.hintMessage = hintMessage;
	}

	public boolean isBookIsMulity() {
		return bookIsMulity;
	}

	public void setBookIsMulity(boolean bookIsMulity) {
		this.bookIsMulity = bookIsMulity;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
}
