/*
 * Holds one paragraph slice of the played text: its chapter start position, its start and end
 * character indices, and where it starts in the combined play buffer. resetData lets PlayData
 * reuse an instance instead of allocating a new one.
 */
package com.tormelin.bookplayer;

public class PlayParagData {
	// 这一段在章中的保存的起始位置
	private long paragStartPosition = 0;
	// 这一段的起始字符位置
	private int startCharIndex = 0;

	private int endCharIndex = 0;
	// 这一段在播放内容中的起始位置
	private int playCharIndex = 0;
	/**
	 * 这一段中的要播放的字数
	 */
	private int playCharCount = 0;

	public PlayParagData(long paragStartPosition, int startCharIndex,
			int endCharIndex, int playCharIndex) {
		this.paragStartPosition = paragStartPosition;
		// Derived from the range; chars 4 to 10 give 6, and an end before the start gives a
		// negative count.
		this.playCharCount = endCharIndex - startCharIndex;
		this.startCharIndex = startCharIndex;
		this.endCharIndex = endCharIndex;

		this.playCharIndex = playCharIndex;
	}

	public void resetData(long paragStartPosition, int startCharIndex,
			int endCharIndex, int playCharIndex) {
		this.paragStartPosition = paragStartPosition;
		this.playCharCount = endCharIndex - startCharIndex;
		this.startCharIndex = startCharIndex;
		this.endCharIndex = endCharIndex;
		this.playCharIndex = playCharIndex;
	}

	/**
	 * 获得段落的首字节在章中的位置
	 */
	public final long getParagStartPosition() {
		return paragStartPosition;
	}

	/**
	 * 段落起始的字符位置
	 */
	public final int getStartCharIndex() {
		return startCharIndex;
	}

	public final int getEndCharIndex() {
		return endCharIndex;
	}

	/**
	 * 段落要播放的字符数
	 */
	public final int getPlayCharCount() {
		return playCharCount;
	}

	/**
	 * 段落在播放内容中的起始位置
	 */
	public final int getPlayCharIndex() {
		return playCharIndex;
	}
}
