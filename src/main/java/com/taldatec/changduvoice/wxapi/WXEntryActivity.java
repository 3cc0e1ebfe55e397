/*
 * Empty subclass of the Umeng WeChat callback activity; it adds nothing to the inherited
 * behaviour.
 */
package com.taldatec.changduvoice.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
	
	
	
}
