/*
 * Shows the phone number bound to the stored user and opens PhoneBoundActivity to bind a different
 * one. The number is read in onResume, so after a successful bind, which saves the new number into
 * the stored user record, this screen shows the new number when the user returns to it.
 */
package com.taldatec.changduvoice.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;

/**
 * Function:手机换绑
 */

public class PhoneSwitchActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvPhone;
    private Button btnSwitchPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_switch_layout);
        initView();
    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.user_bind_phone, true, false);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnSwitchPhone = (Button) findViewById(R.id.btn_switch_phone);
        btnSwitchPhone.setOnClickListener(this);
    }

    /**
     * 手机换绑
     */
    private void switchPhone() {
        UmengEvent.onEvent(this, ActionEvent.UPDATE_PHONE);
        Intent intent = new Intent(this, PhoneBoundActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserData userData = DbBusiness.getInstance().getUserData();
        // With no stored user or an empty phone the text is left unchanged, keeping whatever the
        // layout or an earlier resume set.
        if (userData != null && !TextUtils.isEmpty(userData.getPhone())) {
            tvPhone.setText(getString(R.string.phone_bound_current, userData.getPhone()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_phone: //手机换绑
                switchPhone();
                break;
        }
    }
}
