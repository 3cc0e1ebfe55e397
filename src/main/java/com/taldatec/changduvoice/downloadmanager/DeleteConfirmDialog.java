/*
 * Shows a confirmation dialog with caller-supplied tip text, a "don't show again" checkbox, and
 * cancel and confirm buttons, logging an analytics event for each click. The constructor stores
 * the tip; onCreate inflates the layout, then initView binds the views and initListener registers
 * clicks, in that order, because listeners need the bound views. On confirm, the checkbox state is
 * saved to the "deleteDownLoadTips" preference and the registered listener runs, so
 * setmOnConfirmListener must be called before the user taps confirm.
 */
package com.taldatec.changduvoice.downloadmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.R;

public class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    private CheckBox mCheckBox;
    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvDesc;
    private Context mContext;
    private String mTips;
    private OnConfirmListener mOnConfirmListener;

    public DeleteConfirmDialog(@NonNull Context context,String tips) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mTips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_confirm);
        // Replaces the constructor's context with the dialog's own context, which is then used for
        // events and preferences.
        mContext = getContext();
        initView();
        initListener();
    }

    private void initView() {
        // Touching outside does not close the dialog, so only the buttons decide the outcome.
        setCanceledOnTouchOutside(false);
        mCheckBox = ((CheckBox) findViewById(R.id.checkBox));
        btnCancel = ((Button) findViewById(R.id.btn_cancel));
        btnConfirm = ((Button) findViewById(R.id.btn_confirm));
        tvDesc = ((TextView) findViewById(R.id.tv_desc));
        // The tip text is applied once at creation, so changing mTips later has no effect on the
        // screen.
        tvDesc.setText(mTips);
    }

    private void initListener() {
        mCheckBox.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox:
                // Ticking the box only logs an event; its checked state is read later, when
                // confirm is tapped.
                UmengEvent.onEvent(mContext, ActionEvent.MY_DELETE_NO_TIPS);
                break;
            case R.id.btn_cancel:
                UmengEvent.onEvent(mContext, ActionEvent.MY_DELETE_CANCLE);
                dismiss();
                break;
            case R.id.btn_confirm:
                UmengEvent.onEvent(mContext, ActionEvent.MY_DELETE_SURE);
                // With no listener set, the preference is not written and the dialog stays open.
                if (mOnConfirmListener != null) {
                    PreferenceUtil.putBoolean(mContext, "deleteDownLoadTips", mCheckBox.isChecked());
                    // The dialog is not dismissed here, so it stays on screen unless the listener
                    // closes it.
                    mOnConfirmListener.confirm();
                }
                break;
        }
    }

    public void setmOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    /**
     * A callback the owner supplies to carry out the action once the user confirms.
     */
    public interface OnConfirmListener{
        void confirm();
    }
}
