/*
 * Lets a user reset a forgotten password by phone: enter a phone number, request an SMS code, then
 * enter the code and the new password twice. onClick sends the send-code tap through phone
 * validation and a bound-phone check to sendLoginCode, which starts a 180-second countdown once
 * the server accepts. The confirm tap goes to modifyPwd, whose local checks gate resetPsd. A
 * successful reset sets RESET_PASSWORD_SUCCESS and finishes, and an EventBus login-success event
 * of type 0 also closes the screen. onCreate registers with EventBus, and onDestroy unregisters
 * and cancels the countdown.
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
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.ResetPasswordRequest;
import com.taldatec.changduvoice.mine.request.SendLoginCodeRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.RegularUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivInputPhone;
    private EditText editInputPhone;
    private TextView tvSendCode;
    private ImageView ivCodeIcon;
    private EditText editCode;
    private TextView tvHint;
    private Button btnSure;
    private EditText edit_passward;
    private EditText edit_confirm_passward;
    /**
     * Result code set by successResult once the server accepts the reset, for the launching screen
     * to read.
     */
    public static final int RESET_PASSWORD_SUCCESS = 10;
    private WaitingView mWaitingView;
    /**
     * Countdown created in initData that drives the send-code label; onDestroy cancels it so no
     * further ticks reach the view.
     */
    private TimeCount mTimeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // The EventBus registration is balanced by unregister in onDestroy. initView must run
        // before initListener and initData because both use the views it looks up.
        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mWaitingView = new WaitingView(this);
        CommonTitleBar.setTitle(this, R.string.find_password_title, true, false);
        ivInputPhone = (ImageView) findViewById(R.id.iv_input_phone);
        editInputPhone = (EditText) findViewById(R.id.edit_input_phone);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        ivCodeIcon = (ImageView) findViewById(R.id.iv_code_icon);
        editCode = (EditText) findViewById(R.id.edit_code);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        btnSure = (Button) findViewById(R.id.btn_sure);
        edit_passward = (EditText) findViewById(R.id.edit_passward);
        edit_confirm_passward = (EditText) findViewById(R.id.edit_confirm_passward);
    }

    private void initListener() {
        tvSendCode.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        // Each listener reacts only to gaining focus and sets both icons, so the focused field's
        // icon is highlighted and the other is dimmed. Losing focus changes nothing, so moving to
        // a password field leaves the last icon pair in place.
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
        // Focus starts on the phone field, so its listener puts the icons in the phone-focused
        // state.
        editInputPhone.requestFocus();
    }

    private void initData() {
        // A countdown of 180 * SystemConst.SECOND that ticks every SystemConst.SECOND. Each tick
        // rewrites tvSendCode with the remaining seconds; on finish the label offers a resend and
        // the hint is hidden.
        mTimeCount = new TimeCount(SystemConst.SECOND * 180L, SystemConst.SECOND, tvSendCode);
        mTimeCount.setDefaultText(getString(R.string.verifycode_request));
        mTimeCount.setOnTickListener(new TimeCount.OnTickListener() {
            @Override
            public void onTick(TextView tvSendCode, long millisUntilFinished) {
                tvSendCode.setText(RegularUtil.getSecondsText(millisUntilFinished));
            }

            @Override
            public void onFinish(TextView tvSendCode) {
                tvSendCode.setText(getString(R.string.verifycode_reset));
                setHint(false, "");
            }
        });
    }

    /**
     * send SMS
     *
     * @param phone
     */
    private void sendLoginCode(String phone) {
        // The send label is made unclickable while the request is in flight so repeated taps don't
        // issue duplicate SMS requests; both callbacks make it clickable again.
        mWaitingView.showWaitView();
        UmengEvent.onEvent(this, ActionEvent.FIND_PWD_CODE);
        tvSendCode.setClickable(false);
        new SendLoginCodeRequest(phone).request(new DefaultHttpListener<ResponseObjects.SendLoginCodeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SendLoginCodeResponseObject sendLoginCodeResponseObject) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }

                tvSendCode.setClickable(true);
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the label as it was.
                mTimeCount.start();
                setHint(true, getString(R.string.verifycode_send_hint));
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                tvSendCode.setClickable(true);
                showServerErrorMessage(FindPasswordActivity.this, responseThrowable);
            }
        });
    }

    /**
     * 修改密码之前的验证。
     */
    private void modifyPwd() {
        // Checks run in a fixed order and stop at the first failure with one toast: phone, code,
        // empty password, length, match, then format. E.g. "abc12" fails the 6-character minimum
        // before match or format are tried.
        String inputPhone = editInputPhone.getText().toString();
        // The phone is validated again here because the field can be edited after the code was
        // sent; the reset uses the field's current text.
        if (!RegularUtil.isMobileValidatorPass(this, inputPhone)) return;
        String sCode = editCode.getText().toString();
        if (TextUtils.isEmpty(sCode)) {
            Toast.makeText(this, R.string.verifycode_is_null, Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = edit_passward.getText().toString();
        String confirmPwd = edit_confirm_passward.getText().toString();

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.new_pwd_empty, Toast.LENGTH_SHORT).show();
            edit_passward.requestFocus();
            return;
        }

        // Length must be 6 to 12 inclusive: 6 and 12 pass, while 5 and 13 are rejected with
        // different toasts.
        if (pwd.length() < 6) {
            Toast.makeText(this, R.string.pwd_min_lengh, Toast.LENGTH_SHORT).show();
            edit_passward.requestFocus();
            return;
        }

        if (pwd.length() > 12) {
            Toast.makeText(this, R.string.pwd_max_lengh, Toast.LENGTH_SHORT).show();
            edit_passward.requestFocus();
            return;
        }

        // A mismatch moves focus to the confirmation field, since the first entry has already
        // passed the length checks.
        if (!pwd.equals(confirmPwd)) {
            Toast.makeText(this, R.string.pwd_no_match, Toast.LENGTH_SHORT).show();
            edit_confirm_passward.requestFocus();
            return;
        }

        // Format is checked after the match, so a mismatched pair is reported as a mismatch even
        // when the first entry would also fail format.
        if (!RegularUtil.isValidPassword(pwd)) {
            Toast.makeText(this, R.string.pwd_no_format, Toast.LENGTH_SHORT).show();
            edit_passward.requestFocus();
            return;
        }
        resetPsd(inputPhone, sCode, pwd);
    }

    /**
     * 重置密码
     */
    private void resetPsd(String inputPhone, String sCode, String pwd) {
        UmengEvent.onEvent(this, ActionEvent.SURE_FIND_PWD);
        mWaitingView.showWaitView();
        // The confirm button stays disabled until a callback arrives, so one tap issues one reset
        // request.
        btnSure.setClickable(false);
        new ResetPasswordRequest(inputPhone, sCode, pwd).request(new DefaultHttpListener<ResponseObjects.ResetPassWordResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ResetPassWordResponseObject responseObject) {
                // A non-empty server description takes precedence over the local success text; a
                // null response or empty description falls back to update_pwd_success.
                if (responseObject != null && !TextUtils.isEmpty(responseObject.getDescription())) {
                    Toast.makeText(FindPasswordActivity.this, responseObject.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, R.string.update_pwd_success, Toast.LENGTH_SHORT).show();
                }

                btnSure.setClickable(true);
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                // successResult finishes the activity, so this must stay the last step of the
                // success path.
                successResult();
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                btnSure.setClickable(true);
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                showServerErrorMessage(FindPasswordActivity.this, responseThrowable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_send_code:
                String sPhone = editInputPhone.getText().toString();
                if (!RegularUtil.isMobileValidatorPass(this, sPhone)) {
                    return;
                }


                // The send is blocked only when a stored user exists and has an empty phone. With
                // no stored user (null), the send goes ahead.
                UserData userData = DbBusiness.getInstance().getUserData();
                if (userData != null && TextUtils.isEmpty(userData.getPhone())) {
                    Toast.makeText(this, R.string.no_bind_phone, Toast.LENGTH_SHORT).show();
                    return;
                }


                sendLoginCode(sPhone);
                break;
            case R.id.btn_sure:
                modifyPwd();
                break;
        }
    }

    /**
     * hint
     *
     * @param visible
     * @param hint
     */
    private void setHint(boolean visible, String hint) {
        // The hint is hidden with INVISIBLE rather than GONE, so its space is kept and the layout
        // doesn't shift when it toggles.
        if (visible) {
            tvHint.setVisibility(View.VISIBLE);
        } else {
            tvHint.setVisibility(View.INVISIBLE);
        }
        tvHint.setText(hint);
    }

    /**
     * login success
     *
     * @param mLoginSuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent mLoginSuccessEvent) {
        // Only event type 0 closes this screen; other types and a null event are ignored.
        if (mLoginSuccessEvent == null) return;
        switch (mLoginSuccessEvent.getType()) {
            case 0:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Sets RESET_PASSWORD_SUCCESS with an empty Intent before finishing, so the caller receives
     * the code in its result callback.
     */
    public void successResult() {
        setResult(RESET_PASSWORD_SUCCESS, new Intent());
        finish();
    }
}
