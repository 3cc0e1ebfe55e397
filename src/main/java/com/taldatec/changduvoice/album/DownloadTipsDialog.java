/*
 * Asks the user before a download proceeds and offers two choices. Allowing once just runs the
 * caller's OnDownLoadListener. Always allowing also stores the setting through
 * SettingsPresenter.setNoWifiControl before running the listener.
 */
package com.taldatec.changduvoice.album;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.setting.SettingsPresenter;

public class DownloadTipsDialog extends Dialog implements View.OnClickListener{

    private Button btnAllowThisTime;
    private Button btnAlwaysAllow;
    private OnDownLoadListener mListener;
    private Context mContext;

    public DownloadTipsDialog(@NonNull Context context, OnDownLoadListener mListener) {
        // Uses the CustomDialog style and keeps the context so the always-allow button can write
        // the setting.
        super(context,R.style.CustomDialog);
        this.mContext = context;
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initView();
    }

    private void initView() {
        btnAllowThisTime = (Button) findViewById(R.id.btn_allow_this_time);
        btnAlwaysAllow = (Button) findViewById(R.id.btn_always_allow);
        btnAllowThisTime.setOnClickListener(this);
        btnAlwaysAllow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_allow_this_time:
                if (mListener != null){
                    mListener.download();
                }
                break;
            case R.id.btn_always_allow:
                SettingsPresenter.setNoWifiControl(mContext, true);
                if (mListener != null){
                    mListener.download();
                }
                break;
        }
        // Runs after either button, so every click that reaches this handler closes the dialog.
        dismiss();
    }

    /**
     * The caller supplies this callback and it may be null, in which case the buttons only close
     * the dialog or store the setting.
     */
    public interface OnDownLoadListener{
         void download();
    }
}
