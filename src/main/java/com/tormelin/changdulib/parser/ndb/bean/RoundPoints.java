package com.tormelin.changdulib.parser.ndb.bean;

/**
 * Circle of a type 1 LinkerLayer, read as three shorts.
 */
public class RoundPoints {

	// X坐标
	public short m_X;

	// Y坐标
	public short m_Y;

	// 圆弧半径
	public short m_R;
	
}
