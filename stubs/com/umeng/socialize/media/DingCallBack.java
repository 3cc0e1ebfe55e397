// A plain stand-in for the Umeng share SDK's DingTalk callback screen: the stand-in answers shares
// itself, so nothing comes back here and it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class DingCallBack extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
