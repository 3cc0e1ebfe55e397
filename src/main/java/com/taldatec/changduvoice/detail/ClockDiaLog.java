/*
 * Shows the clock choices in the same bottom, half-screen dialog as the chapter catalog, reusing
 * its layout, style and animation but filling the list with ClockAdapter. onCreate places the
 * window, then builds the list with pull-down and load-more switched off, since every row comes
 * from a fixed resource array and nothing is fetched.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;

public class ClockDiaLog extends Dialog implements
        View.OnClickListener {

    private Activity mActivity;
    private ClockAdapter clockAdapter;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvClose;

    public ClockDiaLog(Activity activity) {
        super(activity, R.style.cataLogDialog);
        mActivity = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_look_catalog);

        // Placement is set before the views are built, as in the catalog dialog.
        setViewLocation();
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
    }

    private void initView() {
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Half the screen height, matching the catalog dialog.
        params.height = ScreenUtil.getScreenHeight(mActivity) / 2;
        recyclerView.setLayoutParams(params);

        clockAdapter = new ClockAdapter(mActivity);
        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(clockAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        tvClose = (TextView) findViewById(R.id.tv_close);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

    }

    private void initListener() {
        tvClose.setOnClickListener(this);
    }

    private void setViewLocation() {
        //在底部，宽度撑满
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.cataLogDialogAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = screenHeight;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度充满屏幕
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                // Logs the catalog's close event rather than a clock-specific one, then dismisses.
                UmengEvent.onEvent(mActivity, ActionEvent.LOOK_CATALOG_CLOSE);
                this.dismiss();
                break;
        }
    }

    /**
     * Rebinds every row so the mark and the hidden row follow ClockManager and VoiceManager again;
     * does nothing before onCreate has built the adapter.
     */
    public void refresh() {
        if (clockAdapter != null) {
            clockAdapter.notifyDataSetChanged();
        }
    }

}
