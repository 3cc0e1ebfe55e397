/*
 * Builds the text a page reads aloud by appending paragraph slices to one buffer. For each slice
 * it records the chapter position and character range in a reusable PlayParagData list. Lookups
 * map a buffer index back to a slice and an offset within it, and getIndexByPercent turns a
 * percentage into a buffer index, keeping a scan cursor between calls.
 */
package com.tormelin.bookplayer;

import java.util.ArrayList;

public class PlayData {

	public final static int PLAY_MAX_CHAR = 256;
	public ArrayList<PlayParagData> paragDataList = null;

	public StringBuffer content = null;
	/**
	 * One flag per buffer character, set when the character is not in the skip set used in
	 * getIndexByPercent.
	 */
	private boolean[] playFlag = new boolean[PlayData.PLAY_MAX_CHAR * 2];
	int playCount = -1;
	// 最后一段是哪一段
	private int lastParagIndex = -1;
	// 最后读的哪一个位置
	int lastIndex = 0;
	// 读最后的第几个字
	int lastCount = 0;

	public PlayData() {

		content = new StringBuffer(PLAY_MAX_CHAR * 2);
	}

	public void reset() {
		content.delete(0, content.length());
		lastParagIndex = -1;
		playCount = -1;
		lastIndex = 0;
		lastCount = 0;
	}

	public boolean hasData() {
		return lastParagIndex != -1 ? true : false;
	}

	public void addParagData(long paragStartPosition, String text,
			int startCharIndex, int endCharIndex) {

		if (paragDataList == null) {
			paragDataList = new ArrayList<PlayParagData>(10);
		}

		// Entries past lastParagIndex left from an earlier fill are overwritten in place instead
		// of being allocated again.
		lastParagIndex++;

		if (paragDataList.size() > lastParagIndex) {
			paragDataList.get(lastParagIndex).resetData(paragStartPosition,
					startCharIndex, endCharIndex, content.length());

		} else {

			PlayParagData data = new PlayParagData(paragStartPosition,
					startCharIndex, endCharIndex, content.length());

			paragDataList.add(data);
		}

		content.append(text);
	}

	public final String getContent() {
		return content.toString();
	}

	public int getParaIndex(int parserIndex) {
		if (paragDataList == null){
			return -1;
		}else{
		int cumuCharCount = 0;
		// Sums each slice's endCharIndex - startCharIndex; with counts 5 and 3, index 6 reaches 8
		// > 6 at slice 1. An index beyond the total falls through to 0.
		for (int index = 0; index <= lastParagIndex; index++) {
			cumuCharCount += paragDataList.get(index).getPlayCharCount();
			if (cumuCharCount > parserIndex)
				return index;
		}}
		return 0;
	}

	public int getIndexByPercent(int percent, boolean ofRawLength) {
		int length = content.length();
		if (playCount == -1) {
			for (int i = 0; i < length; i++) {
				try {
					if ("　「*_&…」\n\r/:-?. ".indexOf("" + content.charAt(i)) == -1) {
						playFlag[i] = true;
						playCount++;
					} else
						playFlag[i] = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// For example, 50 percent of a 200-char buffer gives 101.
		if (ofRawLength)
			return percent * length / 100 + 1;
		int count = percent * playCount / 100 + 1;
		// Continues from the cursor left by the previous call, so targets must rise between calls;
		// a lower target is not matched, the scan runs to the end, and -1 is returned after the
		// cursor is reset.
		while (lastIndex < length) {
			if (lastCount == count) {
				return calculateIndexForward(lastIndex);
			} else {
				if (playFlag[lastIndex++]) {
					lastCount++;
				}
			}
		}
		lastIndex = 0;
		lastCount = 0;
		return -1;
	}

	/**
	 * 获取某段落在这一页第一个字符在parsercontent中的位置
	 * 
	 * @param paragIndex
	 * @return
	 */
	public int getParaCharBegin(int paragIndex) {
		if(this.paragDataList == null)
		{
			return -1;
		}

		long startPosition, paraStartPosition = this.paragDataList.get(
				paragIndex).getParagStartPosition();

		int cumuCharCount = 0;

		// A slice with the first slice's chapter position returns minus the first slice's start
		// char, so getParaCharOffset adds it back: with start char 10, index 3 gives offset 13.
		if (paraStartPosition == this.paragDataList.get(0)
				.getParagStartPosition())
			return (-1) * this.paragDataList.get(0).getStartCharIndex();
		startPosition = this.paragDataList.get(paragIndex)
				.getParagStartPosition();

		// Earlier slices that share this slice's chapter position are left out of the sum.
		for (int index = 0; index < paragIndex; index++) {
			if (startPosition == this.paragDataList.get(index)
					.getParagStartPosition())
                continue;
			else
				cumuCharCount += this.paragDataList.get(index).getPlayCharCount();
		}
		return cumuCharCount;
	}

	private int calculateIndexForward(int lastIndex) {
		// Skips full-width space, space, CR and LF, stopping at the last character.
		while (lastIndex < content.length() - 1) {
			if (content.charAt(lastIndex) == '　'
					|| content.charAt(lastIndex) == ' '
					|| content.charAt(lastIndex) == '\r'
					|| content.charAt(lastIndex) == '\n')
				lastIndex++;
			else
				break;
		}
		return lastIndex;
	}

	/**
	 * 
	 * @param parseContentIndex
	 *            整章的index
	 * @return
	 */
	public int getParaCharOffset(int parseContentIndex) {
		return parseContentIndex - getParaCharBegin(getParaIndex(parseContentIndex));
	}

	/**
	 * 得到某一指定段落的正式段落起始位置，用于显示滚动条
	 * 
	 * @param paragIndex
	 * @return
	 */
	public long getParaStartPosition(int paragIndex) {
		if (paragDataList == null || paragIndex > lastParagIndex) {
			return -1;
		}

		if (paragIndex < 0 || paragIndex >= paragDataList.size()) {
			return -1;
		}

		return paragDataList.get(paragIndex).getParagStartPosition();
	}

	/**
	 * 得到这一页的正式段落起始位置，用于显示滚动条
	 * 
	 * @return
	 */
	public long getLastParaPosition()
	{
		return getParaStartPosition(lastParagIndex);
	}

	/**
	 * 用于语音朗读的缺页判断
	 */
	public int getLastParaEndCharIndex() {
		if (paragDataList == null)
			return -1;

		return paragDataList.get(lastParagIndex).getEndCharIndex();
	}
}
