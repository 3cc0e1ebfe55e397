package com.tormelin.commonInterface;

/**
 * 公共消息体：模块间传递的数据，含义由各事务号约定
 */
public class BaseCommonStruct {
	/** 整型参数 */
	public int iPara;
	/** 第一个对象参数 */
	public Object obj1;
	/** 第二个对象参数 */
	public Object obj2;
}
