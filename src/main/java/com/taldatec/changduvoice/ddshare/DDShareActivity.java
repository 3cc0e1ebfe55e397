/*
 * Declares an empty subclass of the Umeng DingCallBack that adds no behavior of its own.
 */
package com.taldatec.changduvoice.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {

}
