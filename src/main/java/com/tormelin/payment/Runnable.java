/*
 * Adds a do-nothing stop() hook to java.lang.Runnable for subclasses to override.
 */
package com.tormelin.payment;

public abstract class Runnable implements java.lang.Runnable {

	public void stop() {
	}
}
