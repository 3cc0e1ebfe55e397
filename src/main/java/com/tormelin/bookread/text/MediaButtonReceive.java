/*
 * Turns a media-button key release from a headset hook or play/pause key into an app broadcast
 * whose action is the KEYUP string, and ignores other keys and intents.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceive extends BroadcastReceiver {

    public static String KEYUP = "keyup";
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);          
            // Only the release is handled, so one press sends one broadcast instead of one for
            // down and one for up.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {  
                int keyCode = keyEvent.getKeyCode();
            	switch(keyCode){ 
	                case KeyEvent.KEYCODE_HEADSETHOOK:  
	                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {//如果监听到是暂停或播放
	                	context.sendBroadcast(new Intent(KEYUP));
	                    break;
	                }
	                default:
	                break;
            	}
            }
		}
	}

}
