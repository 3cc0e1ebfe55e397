/*
 * Lets the signed-in user set a new account password, asking for the old one only when the account
 * is not automatic. onCreate finds the views, then setUserInfo reads the stored user record to
 * fill the account label and to show or hide the old-password field. The confirm button runs
 * verification, which checks the inputs in a fixed order and stops at the first failure with a
 * toast; if every check passes, setPassword shows the waiting view and setPsd sends the request.
 * The screen closes after a successful change, when the find-password screen returns data, or when
 * a LoginSuccessEvent of type 0 arrives over EventBus.
 */
package com.taldatec.changduvoice.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.SetPasswordRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.RegularUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 档案设置密码
 */
public class SetPasswardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvForgetPassword;
    private EditText editPassward, editConfirmPassward, editOldPassward;
    private Button btn_sure;
    private WaitingView mWaitingView;
    /**
     * Separator view that is hidden or shown together with the old-password field, so no empty
     * line is left behind.
     */
    private TextView edit_old_passward_line;
    private TextView tvCurrentAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_passward);
        // Registration is what lets onLoginSuccess receive events; onDestroy unregisters to
        // balance it.
        EventBus.getDefault().register(this);
        initView();
        initListener();
        // Must run after initView, because it writes into the views that initView looks up.
        setUserInfo();
    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.user_reset_pwd, true, false);
        mWaitingView = new WaitingView(this);
        tvCurrentAccount = (TextView) findViewById(R.id.tv_current_account);
        editOldPassward = (EditText) findViewById(R.id.edit_old_passward);
        editPassward = (EditText) findViewById(R.id.edit_passward);
        editConfirmPassward = (EditText) findViewById(R.id.edit_confirm_passward);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        edit_old_passward_line = (TextView) findViewById(R.id.edit_old_passward_line);
    }

    private void initListener() {
        tvForgetPassword.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        UserData userData = DbBusiness.getInstance().getUserData();
        // With no stored user, nothing here changes: the account label stays unfilled and the
        // old-password field keeps its layout visibility.
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getAccount())) {
                String account = getResources().getString(R.string.current_account);
                // current_account is a format template, and the stored account is placed into it.
                tvCurrentAccount.setText(String.format(account, userData.getAccount()));
            }
            //判断是否是自动账号是则隐藏旧密码
            if (userData.getIsAutoAccount()) {
                editOldPassward.setVisibility(View.GONE);
                edit_old_passward_line.setVisibility(View.GONE);
            } else {
                editOldPassward.setVisibility(View.VISIBLE);
                edit_old_passward_line.setVisibility(View.VISIBLE);
            }
        }
    }


    private void verification() {
        SystemUtil.hideKeyboard(editPassward);
        String oldPass = "";
        // The field's visibility decides whether an old password is required; when it is hidden,
        // oldPass stays empty and is sent that way.
        if (editOldPassward.getVisibility() == View.VISIBLE) {
            oldPass = editOldPassward.getText().toString();
            if (TextUtils.isEmpty(oldPass)) {
                Toast.makeText(this, R.string.reset_hint_old_pwd, Toast.LENGTH_SHORT).show();
                editOldPassward.requestFocus();
                return;
            }
        }
        String newPassword = editPassward.getText().toString();
        String confirmPassword = editConfirmPassward.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.new_pwd_empty, Toast.LENGTH_SHORT).show();
            editPassward.requestFocus();
            return;
        } else if (newPassword.length() < 6) {
            Toast.makeText(this, R.string.pwd_min_lengh, Toast.LENGTH_SHORT).show();
            editPassward.requestFocus();
            return;
        } else if (newPassword.length() > 12) {
            Toast.makeText(this, R.string.pwd_max_lengh, Toast.LENGTH_SHORT).show();
            editPassward.requestFocus();
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.pwd_no_match, Toast.LENGTH_SHORT).show();
            editPassward.requestFocus();
            return;
        } else if (!RegularUtil.isValidPassword(newPassword)) {
            Toast.makeText(this, R.string.pwd_no_format, Toast.LENGTH_SHORT).show();
            editPassward.requestFocus();
            return;
        }
        setPassword(newPassword, oldPass);

    }

    private void setPassword(String newPassword, String oldPass) {
        // The waiting view is cancelled in both request callbacks and again in onDestroy.
        mWaitingView.showWaitView();
        setPsd(newPassword, oldPass);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                UmengEvent.onEvent(this, ActionEvent.PASSWORD_SET_COMPLETE);
                verification();
                break;
            case R.id.tv_forget_password:
                UmengEvent.onEvent(this, ActionEvent.SET_PWD_TO_FOG_PWD);
                // Request code 10 is the value onActivityResult matches on.
                startActivityForResult(new Intent(this, FindPasswordActivity.class), 10);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            // The result code is not checked; any non-null returned Intent closes this screen.
            resultVerifyData(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登录成功后关闭页面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        if (event != null) {
            switch (event.getType()) {
                // Only type 0 closes this screen. SignDialog posts type 1 after a sign-in, and
                // that type is ignored here.
                case 0:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mWaitingView != null) {
            mWaitingView.cancelWaiting();
        }
    }

    /**
     * 找回密码页面返回结果不为空时关闭页面
     *
     * @param data
     */
    private void resultVerifyData(Intent data) {
        if (data != null) {
            finish();
        }

    }

    /**
     * 修改密码时讲password设置成新密码
     *
     * @param newPwd
     */
    private void setPsd(String newPwd, String oldPwd) {
        new SetPasswordRequest(newPwd, oldPwd)
                .request(new DefaultHttpListener<ResponseObjects.SetPassWordResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.SetPassWordResponseObject response) {
                        if (mWaitingView != null) {
                            mWaitingView.cancelWaiting();
                        }
                        // A description from the server takes priority over the local success
                        // text.
                        if (response != null && !TextUtils.isEmpty(response.getDescription())) {
                            Toast.makeText(SetPasswardActivity.this, response.getDescription(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SetPasswardActivity.this, R.string.update_pwd_success, Toast.LENGTH_SHORT).show();
                        }
                        //修改密码成功后将账号设置成为非自动账号
                        UserData userData = DbBusiness.getInstance().getUserData();
                        if (userData != null) {
                            // Clearing the automatic flag means the old-password field is shown
                            // the next time this screen opens.
                            userData.setIsAutoAccount(false);
                            DbBusiness.getInstance().insertOrReplaceUserData(userData);
                        }
                        SetPasswardActivity.this.finish();
                    }

                    @Override
                    public void onError(ResponseThrowable throwable) {
                        if (mWaitingView != null) {
                            mWaitingView.cancelWaiting();
                        }
                        // The screen stays open after an error and keeps the typed text, so the
                        // user can try again.
                        showServerErrorMessage(SetPasswardActivity.this, throwable);
                    }
                });
    }


}
