/*
 * Shows the signed-in user's profile (avatar, account, nickname, sex, phone) from the record held
 * by DbBusiness, and lets each row start an edit. setUserInfo rereads that record on every resume,
 * so edits made on screens started from here appear on return. Avatar, nickname and sex edits go
 * through UserInfoBusiness dialogs, which report back through onStart, onSuccess and onFail; these
 * switch the loading view and redraw only the changed field. The phone, password, switch-user and
 * purchase-record rows start other activities instead. UserInfoBusiness must exist before
 * initListener runs, because the listener is registered on it, and it also receives forwarded
 * activity results and saved state.
 */
package com.taldatec.changduvoice.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.business.UserInfoBusiness;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;

public class UserInforActivity extends BaseActivity implements View.OnClickListener, UserInfoBusiness.UpdateUserHeaderListener {
    
    private UserInfoBusiness userInfoBusiness;
    private RelativeLayout rlHead, rlNickname, rlSex, rlBindPhone, rlPassward, rlAccount;
    private RelativeLayout rl_payrecord;
    private CircleTextImageView ivHeader;
    private TextView tvAccountNumber, tvNickname, tvSex, tvPhone;
    private Button btnSwitchUser;
    
    /**
     * Snapshot of the stored user record, refreshed in setUserInfo and onSuccess; it is null when
     * DbBusiness has no record, which the bind-phone branch of onClick checks.
     */
    private UserData mUserData;
    private final int UNKONWN = 0;
    private LoadingView mLoadingView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_information_main);
        // Created before initListener, which registers this activity on it; savedInstanceState is
        // passed so it can restore what onSaveInstanceState stored.
        userInfoBusiness = new UserInfoBusiness(UserInforActivity.this, savedInstanceState);
        initView();
        initListener();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
    
    private void initView() {
        mLoadingView = new LoadingView(UserInforActivity.this);
        CommonTitleBar.setTitle(UserInforActivity.this, R.string.user_account, true, false);
        rlHead = findViewById(R.id.rl_head);
        ivHeader = findViewById(R.id.iv_header);
        rlAccount = findViewById(R.id.rl_account);
        tvAccountNumber = findViewById(R.id.tv_account_number);
        rlNickname = findViewById(R.id.rl_nickname);
        tvNickname = findViewById(R.id.tv_nickname);
        rlSex = findViewById(R.id.rl_sex);
        tvSex = findViewById(R.id.tv_sex);
        rlBindPhone = findViewById(R.id.rl_bind_phone);
        tvPhone = findViewById(R.id.tv_phone);
        rlPassward = findViewById(R.id.rl_passward);
        btnSwitchUser = findViewById(R.id.btn_switch_user);
        rl_payrecord = (RelativeLayout) findViewById(R.id.rl_payrecord);
        
        // Replaces the LoadingView constructed at the top of this method, so the callbacks below
        // drive the view placed in the layout.
        mLoadingView = findViewById(R.id.loading_view);
        
    }
    
    private void initListener() {
        rlHead.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBindPhone.setOnClickListener(this);
        rlPassward.setOnClickListener(this);
        btnSwitchUser.setOnClickListener(this);
        rl_payrecord.setOnClickListener(this);
        // Makes onStart, onSuccess and onFail on this activity the callbacks for edits started
        // through userInfoBusiness.
        userInfoBusiness.setUpdateUserHeaderListener(this);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so changes made on the phone, password or
        // login screens started from onClick are shown on return.
        setUserInfo();
    }
    
    private void setUserInfo() {
        mUserData = DbBusiness.getInstance().getUserData();
        // With no stored record, nothing is written and the views keep whatever text the layout
        // gave them.
        if (mUserData != null) {
            GlideImageLoader.getInstance().loadImage(this, ivHeader, mUserData.getUserHeadImg(), R.drawable.default_header);
            tvNickname.setText(StringUtil.nullToString(mUserData.getNickName()));
            tvAccountNumber.setText(StringUtil.nullToString(mUserData.getAccount()));
            tvPhone.setText(StringUtil.nullToString(mUserData.getPhone()));
            // Maps the stored code to a label: 1 is male, 2 is female, 3 is secret, and any other
            // value, such as 0, keeps the unknown label.
            String sex = getResources().getString(R.string.sex_unknow);
            if (mUserData.getSex() == 1)
                sex = getResources().getString(R.string.sex_male);
            else if (mUserData.getSex() == 2)
                sex = getResources().getString(R.string.sex_femal);
            else if (mUserData.getSex() == 3)
                sex = getResources().getString(R.string.sex_secret);
            tvSex.setText(sex);
            
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the views registered in initListener reach this switch; the account row has no
        // listener, so it does nothing when tapped.
        switch (v.getId()) {
            case R.id.rl_head:
                // The event is reported before the dialog opens, so it is counted even if the user
                // cancels.
                UmengEvent.onEvent(this, ActionEvent.HEADE);
                userInfoBusiness.showChangeHeaderDialog();
                break;
            case R.id.rl_nickname:
                UmengEvent.onEvent(this, ActionEvent.UPDATE_NICKNAME);
                userInfoBusiness.showChangeNickNameDialog();
                break;
            case R.id.rl_sex:
                // Unlike the other rows, the sex row reports no event.
                userInfoBusiness.showChangeUserSexDialog();
                break;
            case R.id.rl_bind_phone:
                Intent intent = null;
                // A non-empty stored phone opens the switch-phone screen; an empty phone, or no
                // stored record at all, opens the bind-phone screen.
                if (mUserData != null && !TextUtils.isEmpty(mUserData.getPhone()))
                    intent = new Intent(UserInforActivity.this, PhoneSwitchActivity.class);
                else
                    intent = new Intent(UserInforActivity.this, PhoneBoundActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_passward:
                UmengEvent.onEvent(this, ActionEvent.SET_PASSWORD);
                startActivity(new Intent(UserInforActivity.this, SetPasswardActivity.class));
                break;
            case R.id.btn_switch_user:
                UmengEvent.onEvent(this, ActionEvent.SWICH_ACCOUNT);
                // Opens the login screen without finishing this one, so onResume reloads the
                // profile if the user comes back.
                startActivity(new Intent(UserInforActivity.this, LoginActivity.class));
                break;
            case R.id.rl_payrecord:
                UmengEvent.onEvent(this, ActionEvent.PURCHASED_RECORD);
                startActivity(new Intent(UserInforActivity.this, PayRecordsActivity.class));
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on; userInfoBusiness decides which request codes belong to it.
        if (userInfoBusiness != null)
            userInfoBusiness.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStart(int result) {
        // Shows the loading state when userInfoBusiness begins an edit.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
    }
    
    @Override
    public void onSuccess(int result) {
        // The loading state is cleared first, so it also ends when there is no stored record to
        // redraw from.
        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
        // Without a stored record the views are left as they were.
        if (DbBusiness.getInstance().getUserData() == null)
            return;
        mUserData = DbBusiness.getInstance().getUserData();
        // 1: header, 2: nickname, 3: sex
        switch (result) {
            case 1:
                // An empty avatar URL keeps the current image, unlike setUserInfo, which always
                // calls the loader.
                if (!TextUtils.isEmpty(mUserData.getUserHeadImg()))
                    GlideImageLoader.getInstance().loadImage(this, ivHeader, mUserData.getUserHeadImg(), R.drawable.default_header);
                break;
            case 2:
                // An empty nickname keeps the text already shown.
                if (!TextUtils.isEmpty(mUserData.getNickName()))
                    tvNickname.setText(StringUtil.nullToString(mUserData.getNickName()));
                break;
            case 3:
                // Uses the same code-to-label mapping as setUserInfo; any result value other than
                // 1, 2 or 3 changes no view.
                String sex = getResources().getString(R.string.sex_unknow);
                if (mUserData.getSex() == 1)
                    sex = getResources().getString(R.string.sex_male);
                else if (mUserData.getSex() == 2)
                    sex = getResources().getString(R.string.sex_femal);
                else if (mUserData.getSex() == 3)
                    sex = getResources().getString(R.string.sex_secret);
                tvSex.setText(sex);
                break;
        }
    }
    
    @Override
    public void onFail(int result) {
        // A failed edit only clears the loading state; the views keep their previous values.
        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Called before super so userInfoBusiness can write its state into the same bundle that
        // onCreate later passes back to its constructor.
        if (userInfoBusiness != null)
            userInfoBusiness.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        
    }
}
