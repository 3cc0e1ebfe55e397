package com.tormelin.tips;

/**
 * TIPS_NAME is the SharedPreferences file; each key below is one boolean entry in it, so keys must
 * differ between tip types.
 */
public interface Tips {
	public static final String TIPS_NAME = "tips";

	public static final String TIPS_KEY_NECESSARY = "necessary";
	public static final String TIPS_KEY_SMS = "sms";
	public static final String TIPS_KEY_LOCATION = "location";
	public static final String TIPS_KEY_POWER = "power";

	/**
	 * 获得唯一识别Key
	 * 
	 * @return
	 */
	public String getKey();

	/**
	 * 是否不再显示
	 * 
	 * @return
	 */
	public boolean getTipAgain();

	/**
	 * 设置是否不再显示
	 * 
	 * @param again
	 */
	public void setTipAgain(boolean again);

	/**
	 * 是否显示
	 * 
	 * @return
	 */
	public boolean isShow();

	/**
	 * 显示
	 */
	public void show(OnTipsListener listener);

	/**
	 * 隐藏
	 */
	public void hide();

	/**
	 * Tip标题
	 * 
	 * @return
	 */
	public String getTitle();

	/**
	 * Tip内容
	 * 
	 * @return
	 */
	public String getWord();

	/**
	 * 确定按钮文字
	 * 
	 * @return
	 */
	public String getPosBtnText();

	/**
	 * 取消按钮文字
	 * 
	 * @return
	 */
	public String getNegBtnText();
}
