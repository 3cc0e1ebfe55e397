// A plain stand-in for the Umeng share SDK's WeChat callback screen: the stand-in answers shares and
// sign-ins itself, so nothing comes back here and it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
