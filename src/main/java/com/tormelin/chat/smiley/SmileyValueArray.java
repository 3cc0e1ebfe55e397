package com.tormelin.chat.smiley;

/**
 * The built-in smileys: the drawable of each and the tip that stands for it in a text (written
 * between Smiley.IMGSTART and Smiley.IMGEND). The same ones the app's emoji.json lists.
 */
public class SmileyValueArray {
	public static final String[] NORMAL_NAME = { "emoji_01", "emoji_02", "emoji_03", "emoji_04", "emoji_05",
			"emoji_06" };

	public static final String[] NORMAL_TIP = { "微笑", "大笑", "害羞", "流泪", "赞", "爱心" };
}
