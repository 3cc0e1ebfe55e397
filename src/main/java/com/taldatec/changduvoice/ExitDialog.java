/*
 * Exit confirmation dialog with three buttons, each logging its own analytics event before it
 * acts. Cancel dismisses the dialog, while hide and exit only call the matching OnExitListener
 * method and leave dismissal to that listener. With a null listener, hide and exit just log the
 * event.
 */
package com.taldatec.changduvoice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private Button cancel;
    private Button hide;
    private Button exit;
    private OnExitListener mListener;

    public ExitDialog(@NonNull Context context, OnExitListener listener) {
        super(context, R.style.CustomDialog);

        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exit);

        initView();
    }

    private void initView() {

        // These lookups need the layout already set in onCreate, so initView must follow
        // setContentView.
        cancel = (Button) findViewById(R.id.cancel);
        hide = (Button) findViewById(R.id.hide);
        exit = (Button) findViewById(R.id.exit);

        cancel.setOnClickListener(this);
        hide.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel:
                UmengEvent.onEvent(getContext(), ActionEvent.QUIT_DIALOG_CANCLE);
                dismiss();
                break;
            case R.id.hide:
                UmengEvent.onEvent(getContext(), ActionEvent.QUIT_DIALOG_MIN);
                if (mListener != null) {
                    // The dialog stays open here; closing it is up to the listener.
                    mListener.hide();
                }
                break;
            case R.id.exit:
                UmengEvent.onEvent(getContext(), ActionEvent.QUIT_DIALOG_CLOSE);
                if (mListener != null) {
                    mListener.exit();
                }
                break;
        }
    }

    /**
     * Callbacks the owner implements to carry out the minimise and quit actions chosen in this
     * dialog.
     */
    public interface OnExitListener {

        void hide();

        void exit();
    }
}
