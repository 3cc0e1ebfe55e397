/*
 * Tip kinds, each carrying a numeric code. NONE has no tip class.
 */
package com.tormelin.tips;

public enum TipsType {
	NONE(0),			//无类型
	NECESSARY(1),
	SMS(2),				//短信息
	LOCATION(3),		//定位
	POWER(4);			//耗电量
	
	public final int value;
	
	private TipsType(int value){
		this.value = value;
	}
}
