/*
 * Confirmation dialog shown after a successful gold purchase; its single button opens
 * GoldMemberActivity, then closes both this dialog and the activity that showed it.
 */
package com.taldatec.changduvoice.goldmember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.R;

public class OpenGoldDialog extends Dialog implements View.OnClickListener {

    private TextView tvSure;
    private Activity mActivity;

    /**
     * The activity is kept so the button can start the next screen and finish this one.
     */
    public OpenGoldDialog(@NonNull Activity activity) {
        super(activity, R.style.CustomDialog);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_gold);
        initView();
        initListener();
    }

    private void initView() {
        // Touching outside does not close it, so the user leaves through the button.
        setCanceledOnTouchOutside(false);
        tvSure = (TextView) findViewById(R.id.tv_sure);
    }

    private void initListener() {
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // When the host is already finishing, the tap does nothing and the dialog stays
                // open.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Intent intent = new Intent(mActivity, GoldMemberActivity.class);
                    mActivity.startActivity(intent);
                    dismiss();
                    mActivity.finish();
                }
                break;
        }
    }
}
