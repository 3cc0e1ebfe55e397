/*
 * Bottom dialog for picking the voice playback speed among 1x, 1.25x, 1.5x and 2x. On creation it
 * moves its window toward the bottom at full width, looks up the four option rows and re-applies
 * the speed stored under the "playSpeed" preference, which defaults to 1. Each option tap goes
 * through speed(), which sets the speed on VoiceManager, saves it, resets all four rows to
 * unselected and then highlights the matching one. The close button only dismisses the dialog,
 * because the chosen speed is already applied and saved by then.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;

/**
 * 说明: 设置播放速度dialog
 */
public class SpeedDiaLog extends Dialog implements View.OnClickListener {


    /**
     * Used only to read the screen metrics when positioning the window.
     */
    private Activity mActivity;

    private LinearLayout ll1x;
    private TextView tvTimes1;
    private ImageView iv1x;
    private TextView tv1x;
    private LinearLayout ll1Dot25x;
    private TextView tvTimes2;
    private ImageView iv1Dot25x;
    private TextView tv1Dot25x;
    private LinearLayout ll1Dot5x;
    private TextView tvTimes3;
    private ImageView iv1Dot5x;
    private TextView tv1Dot5x;
    private LinearLayout ll2x;
    private TextView tvTimes4;
    private ImageView iv2x;
    private TextView tv2x;
    private TextView tvClose;

    public SpeedDiaLog(Activity activity) {
        super(activity, R.style.cataLogDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_speed);
        // Window attributes are set before the views are looked up; initView must run before
        // initListener, since both speed() and the listeners use the fields it fills. A touch
        // outside the dialog also dismisses it.
        setViewLocation();
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    private void initView() {
        // Stored speed, or 1 when none has been saved yet.
        float playSpeed = PreferenceUtil.getFloat(getContext(), "playSpeed", 1f);
        ll1x = (LinearLayout) findViewById(R.id.ll_1x);
        tvTimes1 = (TextView) findViewById(R.id.tv_times1);
        iv1x = (ImageView) findViewById(R.id.iv_1x);
        tv1x = (TextView) findViewById(R.id.tv_1x);
        ll1Dot25x = (LinearLayout) findViewById(R.id.ll_1_dot_25x);
        tvTimes2 = (TextView) findViewById(R.id.tv_times2);
        iv1Dot25x = (ImageView) findViewById(R.id.iv_1_dot_25x);
        tv1Dot25x = (TextView) findViewById(R.id.tv_1_dot_25x);
        ll1Dot5x = (LinearLayout) findViewById(R.id.ll_1_dot_5x);
        tvTimes3 = (TextView) findViewById(R.id.tv_times3);
        iv1Dot5x = (ImageView) findViewById(R.id.iv_1_dot_5x);
        tv1Dot5x = (TextView) findViewById(R.id.tv_1_dot_5x);
        ll2x = (LinearLayout) findViewById(R.id.ll_2x);
        tvTimes4 = (TextView) findViewById(R.id.tv_times4);
        iv2x = (ImageView) findViewById(R.id.iv_2x);
        tv2x = (TextView) findViewById(R.id.tv_2x);
        tvClose = (TextView) findViewById(R.id.tv_close);

        // Passing the stored value through speed() also sets it on VoiceManager again and writes
        // it back to preferences each time the dialog is created.
        speed((playSpeed));

    }


    /**
     * 语音播放速度
     */

    private void speed(float floatSpeed) {
        VoiceManager.getInstance().setSpeed(floatSpeed);
        PreferenceUtil.putFloat(getContext(), "playSpeed", floatSpeed);
        // All four rows are first reset to unselected so that afterwards only the matching row is
        // highlighted.
        tvTimes1.setVisibility(View.INVISIBLE);
        iv1x.setImageResource(R.drawable.icon_speed_unselect);
        tv1x.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        tvTimes2.setVisibility(View.INVISIBLE);
        iv1Dot25x.setImageResource(R.drawable.icon_speed_unselect);
        tv1Dot25x.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        tvTimes3.setVisibility(View.INVISIBLE);
        iv1Dot5x.setImageResource(R.drawable.icon_speed_unselect);
        tv1Dot5x.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        tvTimes4.setVisibility(View.INVISIBLE);
        iv2x.setImageResource(R.drawable.icon_speed_unselect);
        tv2x.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        // Exact float comparisons; 1.25 and 1.5 are exactly representable, so the values passed
        // from onClick match. A stored value other than these four is still applied but leaves
        // every row unselected.
        if (floatSpeed == 1) {
            tvTimes1.setVisibility(View.VISIBLE);
            iv1x.setImageResource(R.drawable.icon_speed_selected);
            tv1x.setTextColor(getContext().getResources().getColor(R.color.color_32a5fe));
        } else if (floatSpeed == 1.25) {
            tvTimes2.setVisibility(View.VISIBLE);
            iv1Dot25x.setImageResource(R.drawable.icon_speed_selected);
            tv1Dot25x.setTextColor(getContext().getResources().getColor(R.color.color_32a5fe));
        } else if (floatSpeed == 1.5) {
            tvTimes3.setVisibility(View.VISIBLE);
            iv1Dot5x.setImageResource(R.drawable.icon_speed_selected);
            tv1Dot5x.setTextColor(getContext().getResources().getColor(R.color.color_32a5fe));
        } else if (floatSpeed == 2) {
            tvTimes4.setVisibility(View.VISIBLE);
            iv2x.setImageResource(R.drawable.icon_speed_selected);
            tv2x.setTextColor(getContext().getResources().getColor(R.color.color_32a5fe));
        }

    }

    /**
     * 点击监听
     */
    private void initListener() {
        ll1x.setOnClickListener(this);
        ll1Dot25x.setOnClickListener(this);
        ll1Dot5x.setOnClickListener(this);
        ll2x.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    /**
     * 设置到屏幕下方
     */
    private void setViewLocation() {
        //获得屏幕宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayHeight = dm.heightPixels;
        //从底部显示
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.cataLogDialogAnimation); //添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // An offset as large as the screen height moves the window toward the bottom edge.
        lp.y = displayHeight; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Passing the changed attributes here makes the window take up the new position and size.
        this.onWindowAttributesChanged(lp);
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        // Each speed option goes through speed() and leaves the dialog open with the new row
        // highlighted; only tv_close dismisses it.
        switch (v.getId()) {
            case R.id.ll_1x://1x
                speed(1f);
                break;
            case R.id.ll_1_dot_25x://1.25x
                speed(1.25f);
                break;
            case R.id.ll_1_dot_5x://1.5x
                speed(1.5f);
                break;
            case R.id.ll_2x://2x
                speed(2.0f);
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

}
