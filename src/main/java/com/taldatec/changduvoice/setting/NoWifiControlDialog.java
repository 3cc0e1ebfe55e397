/*
 * Activity shown as a dialog that asks whether to allow playback off Wi-Fi. A static flag, raised
 * in onCreate and cleared in onDestroy, stops showDialog from launching another copy while one
 * exists. Choosing the open item saves the setting as true for the current user and resumes
 * playback; the cancel button or any other click just closes it.
 */
package com.taldatec.changduvoice.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;

/**
 * 非WiFi网络播放控制dialog
 */
public class NoWifiControlDialog extends Activity implements View.OnClickListener {

    private static boolean isShow = false;

    private TextView openItem;
    private TextView cancel;

    /**
     * 显示非WiFi网络播放控制dialog
     *
     * @param context
     */
    public static void showDialog(Context context) {

        if (isShow) {
            return;
        }

        Intent intent = new Intent(context, NoWifiControlDialog.class);
        // NEW_TASK is needed because the caller may pass a non-Activity context, and Android
        // refuses to start an activity from such a context without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_wifi_control);
        initView();
        isShow = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
    }

    private void initView() {
        openItem = (TextView) findViewById(R.id.dialog_no_wifi_item);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        openItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            case R.id.dialog_no_wifi_item:
                SettingsPresenter.setNoWifiControl(this, true);
                VoiceManager.getInstance().play();
                finish();
                break;

            default:
                finish();
        }
    }

}
