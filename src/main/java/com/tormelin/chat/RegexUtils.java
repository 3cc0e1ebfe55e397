package com.tormelin.chat;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns for finding links in chat and message texts.
 */
public class RegexUtils {
	/** a web address, with or without its scheme */
	public static final Pattern WEB_URL = Patterns.WEB_URL;
}
