/*
 * Binds a phone number to the account of the user stored in the local database. Tapping the
 * send-code text checks the typed number, keeps it in mPhone and asks the server for a bind code
 * with the account and that number; on success a countdown runs on the same text and a hint
 * appears. Tapping confirm checks the number field again, requires a non-empty code and sends only
 * the account and code. On success the stored user record gets mPhone and is saved back, a toast
 * shows and the screen closes. Without a stored account, either tap opens LoginActivity instead.
 */
package com.taldatec.changduvoice.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.BindPhoneRequest;
import com.taldatec.changduvoice.mine.request.SendBindCodeRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.RegularUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

/**
 * Function:绑定手机
 */

public class PhoneBoundActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivInputPhone;
    private EditText editInputPhone;
    private TextView tvSendCode;
    private ImageView ivCodeIcon;
    private EditText editCode;
    private TextView tvHint;
    private Button btnSure;
    /**
     * Holds the number that passed validation at the last send-code tap. After a successful bind
     * this value, not the current field text, is what gets saved locally, so editing the field
     * after requesting a code does not change the saved number.
     */
    private String mPhone;
    /**
     * Countdown shown on tvSendCode after a code is sent; created in initData and cancelled in
     * onDestroy.
     */
    private TimeCount mTimeCount;
    private WaitingView mWaitingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bound);
        UmengEvent.onEvent(this, ActionEvent.BIND_PHONE);
        // Order matters: initListener and initData use the views that initView looks up, so
        // initView must run first.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mWaitingView = new WaitingView(this);
        CommonTitleBar.setTitle(this, R.string.user_bind_phone, true, false);
        ivInputPhone = (ImageView) findViewById(R.id.iv_input_phone);
        editInputPhone = (EditText) findViewById(R.id.edit_input_phone);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        ivCodeIcon = (ImageView) findViewById(R.id.iv_code_icon);
        editCode = (EditText) findViewById(R.id.edit_code);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        btnSure = (Button) findViewById(R.id.btn_sure);
    }

    private void initListener() {
        tvSendCode.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        // The two focus listeners swap the phone and code icons so the focused field shows its
        // highlighted icon; losing focus does nothing here, because the other field's listener
        // does the swap when it gains focus.
        editInputPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivInputPhone.setImageResource(R.drawable.bound_phone_focus);
                    ivCodeIcon.setImageResource(R.drawable.bound_phone_verifycode_unfocus);
                }
            }
        });
        editCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivInputPhone.setImageResource(R.drawable.bound_phone_unfocus);
                    ivCodeIcon.setImageResource(R.drawable.bound_phone_verifycode_focus);
                }
            }
        });
        editInputPhone.requestFocus();
    }

    private void initData() {
        // The countdown lasts 180 SystemConst.SECOND units and ticks once per unit, so the
        // send-code text counts down from 180 to 0.
        mTimeCount = new TimeCount(SystemConst.SECOND * 180L, SystemConst.SECOND, tvSendCode);
        mTimeCount.setDefaultText(getString(R.string.verifycode_request));
        // Each tick rewrites the text with the remaining time; on finish the text offers a resend
        // and the send hint is hidden again.
        mTimeCount.setOnTickListener(new TimeCount.OnTickListener() {
            @Override
            public void onTick(TextView tv, long millis) {
                tv.setText(RegularUtil.getSecondsText(millis));
            }

            @Override
            public void onFinish(TextView tv) {
                tv.setText(getString(R.string.verifycode_reset));
                setHint(false, "");
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param account
     * @param phone
     */
    private void sendBindCode(String account, String phone) {
        mWaitingView.showWaitView();
        UmengEvent.onEvent(this, ActionEvent.BIND_PHONE_CODE);
        // Disabled while the request is in flight so repeated taps cannot send several codes at
        // once; both callbacks restore it.
        tvSendCode.setClickable(false);
        new SendBindCodeRequest(account, phone).request(new DefaultHttpListener<ResponseObjects.SendBindCodeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SendBindCodeResponseObject object) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                tvSendCode.setClickable(true);
                // The countdown starts only after the server accepts the request; on error the
                // text stays as it was and the user can retry at once.
                mTimeCount.start();
                setHint(true, getString(R.string.verifycode_send_hint));
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                tvSendCode.setClickable(true);
                showServerErrorMessage(PhoneBoundActivity.this, throwable);
            }
        });
    }

    /**
     * 绑定手机
     *
     * @param account
     * @param code
     */
    private void bindPhone(String account, String code) {
        UmengEvent.onEvent(this, ActionEvent.SURE_BIND_PHONE);
        mWaitingView.showWaitView();
        // Blocks a second bind request until a callback re-enables the button.
        btnSure.setClickable(false);
        new BindPhoneRequest(account, code).request(new DefaultHttpListener<ResponseObjects.BindPhoneObject>() {
            @Override
            public void onResponse(ResponseObjects.BindPhoneObject object) {
                UmengEvent.onEvent(PhoneBoundActivity.this, ActionEvent.BIND_PHONE_SUCCESS);
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                btnSure.setClickable(true);
                UserData userData = DbBusiness.getInstance().getUserData();
                // If no user record is stored, the bind still counts as a success, but nothing is
                // saved locally.
                if (userData != null) {
                    // The number comes from the last send-code tap, because the bind request
                    // itself carries only the account and code.
                    userData.setPhone(mPhone);
                    DbBusiness.getInstance().insertOrReplaceUserData(userData);
                }
                // Prefers the server's description as the toast text; a null response or an empty
                // description falls back to the local success string.
                if (object != null && !TextUtils.isEmpty(object.getDescription())) {
                    Toast.makeText(PhoneBoundActivity.this, object.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PhoneBoundActivity.this, R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                btnSure.setClickable(true);
                showServerErrorMessage(PhoneBoundActivity.this, throwable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code: //发送验证码
                // The stored user is read on each tap rather than cached, so a login completed in
                // LoginActivity is picked up when the user returns.
                UserData userData = DbBusiness.getInstance().getUserData();
                if (userData == null || TextUtils.isEmpty(userData.getAccount())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    String phone = editInputPhone.getText().toString();
                    // If validation fails the tap just returns and mPhone keeps its earlier value.
                    if (!RegularUtil.isMobileValidatorPass(this, phone)) {
                        return;
                    }
                    mPhone = phone;
                    sendBindCode(userData.getAccount(), mPhone);
                }
                break;
            case R.id.btn_sure: //确定
                UserData userData1 = DbBusiness.getInstance().getUserData();
                if (userData1 == null || TextUtils.isEmpty(userData1.getAccount())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The field is checked again because it may have been edited since the code
                    // was sent; the checked text itself is neither sent nor stored.
                    if (!RegularUtil.isMobileValidatorPass(this, editInputPhone.getText().toString())) {  //检测手机号
                        return;
                    }
                    String code = editCode.getText().toString();
                    // Only emptiness is checked locally before the request.
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, R.string.verifycode_is_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bindPhone(userData1.getAccount(), code);
                }
                break;
        }

    }

    /**
     * 设置发送验证码后提示
     *
     * @param show
     * @param hint
     */
    private void setHint(boolean show, String hint) {
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the views around it
        // do not shift when it toggles.
        if (show) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        tvHint.setText(hint);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates tvSendCode after the screen is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

}
