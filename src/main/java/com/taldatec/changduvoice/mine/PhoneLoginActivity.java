/*
 * Logs in with a phone number and a one-time code, switching the current user. The confirm button
 * starts disabled, and the two text watchers enable it only while both fields hold text. Tapping
 * send-code checks the number and requests a login code, starting a countdown on success. Tapping
 * confirm checks the number and code again and sends the values currently in the fields. A
 * successful login saves the first returned user record, hands its account and the session id to
 * ChangduLib, posts a SwichUserEvent and closes the screen.
 */
package com.taldatec.changduvoice.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.ChangduLib;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.SwichUserEvent;
import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.LoginByPhoneRequest;
import com.taldatec.changduvoice.mine.request.SendLoginCodeRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.RegularUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.net.utils.SidUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Function:手机登录
 */

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText editInputPhone;
    private TextView tvSendCode;
    private EditText editCode;
    private TextView tvHint;
    private Button btnSure;
    private String mPhone;
    private TimeCount mTimeCount;
    private WaitingView mWaitingView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // initListener and initData rely on the views that initView looks up, so initView runs
        // first.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mWaitingView = new WaitingView(this);
        CommonTitleBar.setTitle(this, R.string.swich_user, true, false);
        editInputPhone = (EditText) findViewById(R.id.edit_input_phone);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        editCode = (EditText) findViewById(R.id.edit_code);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        btnSure = (Button) findViewById(R.id.btn_sure);
    }

    private void initListener() {
        tvSendCode.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        editInputPhone.requestFocus();
        // Both watchers apply the same rule: the button is clickable with the active background
        // only when phone and code are both non-empty. For example, a typed number with an empty
        // code field leaves it disabled.
        editInputPhone.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phone = editInputPhone.getText().toString();
                String code = editCode.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    btnSure.setBackgroundResource(R.drawable.shape_corner_login_invalid);
                    btnSure.setClickable(false);
                } else {
                    btnSure.setBackgroundResource(R.drawable.selector_login);
                    btnSure.setClickable(true);
                }
            }
        });
        editCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phone = editInputPhone.getText().toString();
                String code = editCode.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    btnSure.setBackgroundResource(R.drawable.shape_corner_login_invalid);
                    btnSure.setClickable(false);
                } else {
                    btnSure.setBackgroundResource(R.drawable.selector_login);
                    btnSure.setClickable(true);
                }
            }
        });
        // The button starts disabled before any text is typed; the watchers change it only on
        // later edits.
        btnSure.setClickable(false);
    }

    private void initData() {
        // The countdown lasts 180 SystemConst.SECOND units and ticks once per unit, as on the bind
        // screen.
        mTimeCount = new TimeCount(SystemConst.SECOND * 180L, SystemConst.SECOND, tvSendCode);
        mTimeCount.setDefaultText(getString(R.string.verifycode_request));
        mTimeCount.setOnTickListener(new TimeCount.OnTickListener() {
            @Override
            public void onTick(TextView tv, long millis) {
                // While counting, the text shows the bracketed remaining seconds followed by the
                // resend label in grey. On finish the blue colour returns, only the resend label
                // remains and the hint is hidden.
                tv.setText(RegularUtil.getBracketedSecondsText(millis) + getString(R.string.verifycode_reset));
                tv.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish(TextView tv) {
                tv.setTextColor(getResources().getColor(R.color.color_32a5fe));
                tv.setText(getString(R.string.verifycode_reset));
                setHint(false, "");
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendLoginCode(String phone) {
        mWaitingView.showWaitView();
        // Disabled during the request so taps cannot stack up; both callbacks re-enable it.
        tvSendCode.setClickable(false);
        new SendLoginCodeRequest(phone).request(new DefaultHttpListener<ResponseObjects.SendLoginCodeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SendLoginCodeResponseObject object) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                tvSendCode.setClickable(true);
                // The countdown starts only after the server accepts the request, so after an
                // error the user can retry at once.
                mTimeCount.start();
                setHint(true, getString(R.string.verifycode_send_hint));
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                tvSendCode.setClickable(true);
                showServerErrorMessage(PhoneLoginActivity.this, throwable);
            }
        });
    }

    /**
     * 登录
     */
    private void loginByPhone(String phone, String code) {
        mWaitingView.showWaitView();
        // Disabled during the request; only the error path re-enables it, because success closes
        // the screen.
        btnSure.setClickable(false);
        new LoginByPhoneRequest(phone, code).request(new DefaultHttpListener<ResponseObjects.LoginByPhoneResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.LoginByPhoneResponseObject object) {
                // Only a response that ResponseObjectUtil does not treat as empty is read, and
                // only its first element. A null first element skips both the local save and the
                // ChangduLib account update.
                if (!ResponseObjectUtil.isEmpty(object)) {
                    UserData newUser = object.getResponseObject().get(0);
                    if (newUser != null) {
                        DbBusiness.getInstance().insertOrReplaceUserData(newUser);
                        ChangduLib.setAccount(newUser.getAccount(), SidUtils.getSid());
                    }
                }
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                // Posted on every successful response, even when no user record came back.
                EventBus.getDefault().post(new SwichUserEvent());
                // Prefers the server's description as the toast text; a null response or an empty
                // description falls back to the local login-success string.
                if (object != null && !TextUtils.isEmpty(object.getDescription())) {
                    Toast.makeText(PhoneLoginActivity.this, object.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PhoneLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                btnSure.setClickable(true);
                showServerErrorMessage(PhoneLoginActivity.this, throwable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code: //发送验证码
                String phone = editInputPhone.getText().toString();
                // If validation fails the tap just returns without requesting a code.
                if (!RegularUtil.isMobileValidatorPass(this, phone)) {
                    return;
                }
                mPhone = phone;
                sendLoginCode(mPhone);
                break;
            case R.id.btn_sure: //确定
                // The login uses the number in the field at confirm time, which may differ from
                // the number the code was sent to.
                String phoneNumber = editInputPhone.getText().toString();
                if (!RegularUtil.isMobileValidatorPass(this, phoneNumber)) {  //检测手机号
                    return;
                }
                String code = editCode.getText().toString();
                // The watchers already keep the button disabled for an empty code, but the error
                // path re-enables it without checking the fields, so this check still matters.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.verifycode_is_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                loginByPhone(phoneNumber, code);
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
        // INVISIBLE rather than GONE keeps the hint's space in the layout, so the surrounding
        // views do not shift.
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
