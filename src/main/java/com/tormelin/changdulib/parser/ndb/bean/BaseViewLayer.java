/*
 * Adds an x and y position to BaseLayer and appends both to its toString text.
 */
package com.tormelin.changdulib.parser.ndb.bean;

public abstract class BaseViewLayer extends BaseLayer {
	protected short x; 
	protected short y;

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	@Override
	public String toString() {
		return super.toString() + "[x=" + x + ", y=" + y + "]";
	}
}
