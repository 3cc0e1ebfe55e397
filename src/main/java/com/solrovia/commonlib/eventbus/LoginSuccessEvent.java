/*
 * Carries one int type code, readable through getType.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：登录成功事件
 **********************************************/
public class LoginSuccessEvent {
	/**
	 * These constants are not static, so they can only be read from an instance.
	 */
	public final int TYPE_FINISH=0;
	public final int TYPE_FRESH=1;
	private int type;//0关闭界面，1刷新界面

	public LoginSuccessEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
