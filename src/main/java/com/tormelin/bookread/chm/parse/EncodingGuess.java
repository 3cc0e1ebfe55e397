/*
 * Turns the raw bytes of entry names into an encoding name.
 */
package com.tormelin.bookread.chm.parse;

public interface EncodingGuess {

	String guess(byte[] bytes);

}
