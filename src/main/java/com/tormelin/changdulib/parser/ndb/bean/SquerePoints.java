/*
 * Holds a shape's starting x and y coordinates as two shorts.
 */
package com.tormelin.changdulib.parser.ndb.bean;

public class SquerePoints {
    public short m_X;  //	图形的起始x坐标
    public short m_Y;  //	图形的起始y坐标
}
