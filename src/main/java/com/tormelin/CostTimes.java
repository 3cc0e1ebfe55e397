package com.tormelin;

/**
 * Times measured for diagnostics, in milliseconds.
 */
public class CostTimes {
	/** when opening a file started */
	public static long OpenFile_Start;
	/** how long opening the file took */
	public static long OpenFile_Cost;
}
