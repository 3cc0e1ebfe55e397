/*
 * Login screen offering account and password login, links to phone login and password recovery,
 * and QQ or WeChat authorization through the Umeng share SDK. The third-party path first checks
 * that the client app is installed, runs OAuth, and sends the openid and unionid. Only after that
 * request succeeds does it fetch the user profile. Each path that succeeds saves the returned
 * UserData locally, hands the account and current sid to ChangduLib, posts a SwichUserEvent and
 * finishes. The activity stays subscribed to EventBus from onCreate to onDestroy. Umeng needs
 * onActivityResult and onSaveInstanceState forwarded to it.
 */
package com.taldatec.changduvoice.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.ChangduLib;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.constants.ConfigParameter;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.eventbus.SwichUserEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.widget.WaitingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.LoginRequest;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.AccountLoginRequest;
import com.taldatec.changduvoice.mine.request.ThreeLoginRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.net.utils.SidUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText editInputUser;
    private EditText editInputPwd;
    private Button btnLogin;
    private WaitingView mWaitingView;
    private TextView tvMobileLogin;
    private TextView tvWeixi;
    private TextView tvQq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in onDestroy, so the subscriber methods below receive
        // events for the whole life of the activity.
        EventBus.getDefault().register(this);
        initView();
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Umeng share API save its own state along with the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);

    }

    private void initView() {
        // Removes any existing WeChat authorization on entry, so the next WeChat tap goes through
        // OAuth again.
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        }
        mWaitingView = new WaitingView(this);
        CommonTitleBar.setTitle(this, R.string.swich_user, true, false);
        editInputUser = (EditText) findViewById(R.id.edit_input_user);
        editInputPwd = (EditText) findViewById(R.id.edit_input_pwd);
        tvMobileLogin = (TextView) findViewById(R.id.tv_mobile_login);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvWeixi = (TextView) findViewById(R.id.tv_weixi);
        tvQq = (TextView) findViewById(R.id.tv_qq);
    }

    private void initListener() {
        btnLogin.setOnClickListener(this);
        editInputUser.requestFocus();
        tvWeixi.setOnClickListener(this);
        tvQq.setOnClickListener(this);
        tvMobileLogin.setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; all listeners set in initListener point to this method.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                startFindPasswordActivity();
                break;
            case R.id.tv_mobile_login:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.tv_qq:
                // OAuth starts only when isInstallApp finds the client; otherwise that method has
                // already shown a toast.
                if (isInstallApp(SHARE_MEDIA.QQ)) {
                    UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                }
                break;
            case R.id.tv_weixi:
                if (isInstallApp(SHARE_MEDIA.WEIXIN)) {
                    UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            default:
                break;
        }
    }

    private void startFindPasswordActivity() {
        Intent it = new Intent(this, FindPasswordActivity.class);
        startActivity(it);
    }

    /**
     * The user name is checked before the password. The first empty field stops the login with a
     * toast and takes focus. Text made only of spaces counts as non-empty, because
     * TextUtils.isEmpty only tests the length.
     */
    public void login() {
        String userName = editInputUser.getText().toString();
        String userPassword = editInputPwd.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.user_name_is_null, Toast.LENGTH_SHORT).show();
            editInputUser.requestFocus();
            return;
        } else if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(this, R.string.user_password_is_null, Toast.LENGTH_SHORT).show();
            editInputPwd.requestFocus();
            return;
        }
        UmengEvent.onEvent(this, ActionEvent.SWICH_LOGIN);
        mWaitingView.showWaitView();
        // The database and ChangduLib are updated only when a UserData is present. Even an empty
        // response still cancels the wait, posts SwichUserEvent, shows a toast and finishes. A
        // description sent by the server is shown in preference to login_success.
        new AccountLoginRequest(userName, userPassword).request(new DefaultHttpListener<ResponseObjects.AccountLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AccountLoginResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    UserData httpResult = response.getResponseObject().get(0);
                    if (httpResult != null) {
                        DbBusiness.getInstance().insertOrReplaceUserData(httpResult);
                        ChangduLib.setAccount(httpResult.getAccount(), SidUtils.getSid());
                    }
                }
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                // This event also reaches onSwichUserEvent below, which calls finish as well. It
                // also makes HistoryHelper reload its list.
                EventBus.getDefault().post(new SwichUserEvent());
                if (response != null && !TextUtils.isEmpty(response.getDescription())) {
                    Toast.makeText(LoginActivity.this, response.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onError(ResponseThrowable e) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                showServerErrorMessage(LoginActivity.this, e);
            }
        });
    }

    /**
     * Chains two requests. The profile LoginRequest is sent only after ThreeLoginRequest succeeds,
     * and the first response's body is not read. The waiting view stays visible across both
     * requests and is cancelled in whichever callback ends the chain.
     */
    private void threeLogin(SHARE_MEDIA platform, final String openid, String unionid) {
        if (mWaitingView != null) {
            mWaitingView.showWaitView();
        }
        new ThreeLoginRequest(608, openid, unionid).request(new DefaultHttpListener<ResponseObjects.ThreeLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ThreeLoginResponseObject threeLoginResponseObject) {
                new LoginRequest().request(new DefaultHttpListener<ResponseObjects.LoginResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.LoginResponseObject response) {
                        if (!ResponseObjectUtil.isEmpty(response)) {
                            UserData httpResult = response.getResponseObject().get(0);
                            if (httpResult != null) {
                                // Only WeChat logins store the openid, under the key "OpenId" plus
                                // the account; for account "u1" the key is "OpenIdu1".
                                if (platform == SHARE_MEDIA.WEIXIN) {
                                    PreferenceUtil.putString(LoginActivity.this, "OpenId" + httpResult.getAccount(), openid);
                                }
                                DbBusiness.getInstance().insertOrReplaceUserData(httpResult);
                                ChangduLib.setAccount(httpResult.getAccount(), SidUtils.getSid());
                            }
                        }
                        if (mWaitingView != null) {
                            mWaitingView.cancelWaiting();
                        }
                        EventBus.getDefault().post(new SwichUserEvent());
                        if (response != null && !TextUtils.isEmpty(response.getDescription())) {
                            Toast.makeText(LoginActivity.this, response.getDescription(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }

                    @Override
                    public void onError(ResponseThrowable e) {
                        if (mWaitingView != null) {
                            mWaitingView.cancelWaiting();
                        }
                        showServerErrorMessage(LoginActivity.this, e);
                    }
                });
            }

            @Override
            public void onError(ResponseThrowable e) {
                if (mWaitingView != null) {
                    mWaitingView.cancelWaiting();
                }
                showServerErrorMessage(LoginActivity.this, e);
            }
        });
    }

    /**
     * WeChat and WeChat Moments are checked through the WeChat API created with the configured app
     * id. QQ and QZone are checked by scanning the installed packages for "com.tencent.mobileqq",
     * and the scan keeps going after a match. Any other platform returns false without showing a
     * toast.
     */
    private boolean isInstallApp(SHARE_MEDIA shareMedia) {
        boolean installed = false;
        if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, ConfigParameter.UMENG_SHARE_WXAPPID, false);
            installed = wxapi.isWXAppInstalled();
            if (!installed) {
                Toast.makeText(this, getResources().getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
            }
        } else if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.QZONE) {
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).packageName.equals("com.tencent.mobileqq")) {
                        installed = true;
                    }
                }
            }
            if (!installed) {
                Toast.makeText(this, getResources().getString(R.string.qq_not_exist), Toast.LENGTH_SHORT).show();
            }
        }
        return installed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to Umeng, which delivers the OAuth outcome to authListener.
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方授权回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(LoginActivity.this, getString(R.string.start_auth_login), Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // openid and unionid are read from the returned map; a missing key comes back as null
            // and is passed on unchanged.
            threeLogin(platform, data.get("openid"), data.get("unionid"));
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, getString(R.string.auth_cancle), Toast.LENGTH_SHORT).show();

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent tagEvent) {
        // Only type 0 closes the screen; other login-success types are ignored.
        if (tagEvent != null && tagEvent.getType() == 0) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwichUserEvent(SwichUserEvent tagEvent) {
        // Any user switch closes this screen, including the one this activity posts itself after
        // logging in.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the Umeng API after unsubscribing, once the activity no longer needs OAuth
        // callbacks.
        UMShareAPI.get(this).release();
    }
}
