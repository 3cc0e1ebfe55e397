/*
 * Progress dialog whose default content is replaced by a bare, centred indeterminate spinner on a
 * transparent, padded vertical layout. The layout is built in onCreate, which runs when the dialog
 * is first shown, so the Context kept from the constructor is used at that point, not at
 * construction.
 */
package com.taldatec.bridge.umengshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solrovia.commonlib.R;

public class SelfProgressDialog extends ProgressDialog {

    private Context mContext;

    public SelfProgressDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrap-content sizing keeps the layout only as large as the spinner plus padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp, so its visible size varies with screen density.
        layout.setPadding(35, 20, 35, 20);
        layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        layout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(mContext);
        layout.addView(progressBar);
        setContentView(layout);
    }
}
