/*
 * Shows the signed-in user's profile, coin and coupon balances, sign-in progress and gold-member
 * entry, and sends taps to the settings, recharge, download, profile and membership screens.
 * setUserInfo fills the views from the UserData stored by DbBusiness. getUserInfo fetches fresh
 * figures from the server, updates the views and writes changed balances back into that same
 * UserData and the database. Both run from init, onResume and onHiddenChanged, and a successful
 * sign in the SignDialog triggers getUserInfo again. The fragment registers with EventBus in
 * initView and unregisters in onDestroy, and posts a ScrollViewEvent on each scroll change
 * depending on whether the offset has reached the status-bar height.
 */
package com.taldatec.changduvoice.mine;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseMainFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ClickTagEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.eventbus.ScrollViewEvent;
import com.solrovia.commonlib.ui.ObservableScrollView;
import com.solrovia.commonlib.ui.ScrollViewListener;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.downloadmanager.DownloadManagerActivity;
import com.taldatec.changduvoice.goldmember.GoldMemberActivity;
import com.taldatec.changduvoice.goldmember.OpenGoldActivity;
import com.taldatec.changduvoice.mine.bean.UserInfoResult;
import com.taldatec.changduvoice.mine.request.UserInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.setting.SettingActivity;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DESC 个人中心页面
 */
public class MineFragment extends BaseMainFragment implements View.OnClickListener, ScrollViewListener {

    /**
     * Shared instance handed out by getInstance; it is created on the first call and returned
     * unchanged after that.
     */
    private static BaseMainFragment mInstance;
    private LinearLayout llUserInfo;
    private CircleTextImageView ivHeader;
    private TextView tvRecharge;
    private TextView tvName;
    private TextView tvAccount;
    private TextView tvReadCoinValue;
    private TextView tvCouponValue;
    private TextView tvSignDesc;
    private Button btnSign;
    private ImageView commonSettings;
    private LinearLayout llDownload;
    private ObservableScrollView mine_scrollview;

    private TextView tvGoldMemberLine;
    private LinearLayout llGoldMember;
    private TextView tvGoldMember;

    /**
     * Status-bar height in pixels, read once in initData; onScrollChanged compares the vertical
     * scroll offset against it.
     */
    private int barHeight;
    /**
     * Last server result, null until the first non-empty response; the gold-member click checks it
     * before reading the member type.
     */
    private UserInfoResult userInfoResult;//用户信息
    /**
     * Makes getUserInfo return at once while a request is pending; both onResponse and onError
     * clear it.
     */
    private boolean isLoading = false;
    /**
     * Loaded from the database by setUserInfo; null means no stored user, so the sign button
     * starts login instead of opening the sign dialog.
     */
    private UserData userData;
    private Context mContext;

    /**
     * 签到的天数，默认为0
     */
    private int signDay = 0;


    /**
     * Creates the fragment on the first call only, so every caller gets the same object.
     */
    public static BaseMainFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MineFragment();
        }
        return mInstance;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.mine_fragment;
    }

    /**
     * initData must run first because initView uses mContext for the settings-button margin.
     * initView must run before getUserInfo and setUserInfo because they write into the views it
     * looks up.
     */
    @Override
    public void init(View contentView) {
        AccountBusiness.login();
        //初始化
        initData();
        initView();
        initListener();

        //设置数据
        getUserInfo();
        //设置界面
        setUserInfo();
    }

    private void initData() {
        // Cached context used for resources, preferences, toasts and starting activities
        // throughout the fragment.
        mContext = MineFragment.this.getContext();
        barHeight = Utility.getStatusBarHeight(mContext);
    }

    /**
     * Registers with EventBus before any view work so that onLoginSuccess can receive events;
     * onDestroy unregisters.
     */
    private void initView() {

        //初始化EventBus
        EventBus.getDefault().register(this);

        llUserInfo = (LinearLayout) mContentView.findViewById(R.id.ll_user_info);
        ivHeader = (CircleTextImageView) mContentView.findViewById(R.id.iv_header);
        tvRecharge = (TextView) mContentView.findViewById(R.id.tv_recharge);
        tvName = (TextView) mContentView.findViewById(R.id.tv_name);
        tvAccount = (TextView) mContentView.findViewById(R.id.tv_account);
        tvReadCoinValue = (TextView) mContentView.findViewById(R.id.tv_read_coin_value);
        tvCouponValue = (TextView) mContentView.findViewById(R.id.tv_coupon_value);
        tvSignDesc = (TextView) mContentView.findViewById(R.id.tv_sign_desc);
        btnSign = (Button) mContentView.findViewById(R.id.btn_sign);
        commonSettings = (ImageView) mContentView.findViewById(R.id.common_settings);
        llDownload = (LinearLayout) mContentView.findViewById(R.id.ll_download);
        tvGoldMemberLine = (TextView) mContentView.findViewById(R.id.tv_gold_member_line);
        tvGoldMember = (TextView) mContentView.findViewById(R.id.tv_gold_member);
        llGoldMember = (LinearLayout) mContentView.findViewById(R.id.ll_gold_member);

        //设置按钮边距，沉浸式状态栏时下移状态栏高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commonSettings.getLayoutParams();
        // The top margin is the status-bar height only when MainActivity.isChange is true,
        // otherwise 0. The right margin is 3 dp converted to pixels.
        if (layoutParams != null) {
            layoutParams.setMargins(0, MainActivity.isChange ? Utility.getStatusBarHeight(mContext) : 0, ScreenUtil.dip2px(3), 0);
            commonSettings.setLayoutParams(layoutParams);
        }

        //我的订阅
        SubscriptHelper.getInstance().of(getActivity());

        //历史
        HistoryHelper.getInstance().of(getActivity());

        //观察者SrollView
        mine_scrollview = (ObservableScrollView) mContentView.findViewById(R.id.mine_scrollview);
        // Routes scroll changes to onScrollChanged below.
        mine_scrollview.setScrollViewListener(this);
        //默认从0开始设置
        setSignInfo(0);
    }

    private void initListener() {

        commonSettings.setOnClickListener(this);
        llDownload.setOnClickListener(this);
        llUserInfo.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        llGoldMember.setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The callback updates the balance text only through userData, so if setUserInfo found no
        // stored user, the coin and coupon views keep their old text.
        new UserInfoRequest().request(new DefaultHttpListener<ResponseObjects.UserInfoResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.UserInfoResponseObject objects) {
                if (!ResponseObjectUtil.isEmpty(objects)) {
                    // Only the first element of the response list is used.
                    userInfoResult = objects.getResponseObject().get(0);
                    if(userInfoResult != null){
                        // Stores whether salesManType equals 1 under the "isGoldMember" key. The
                        // same value 1 also decides which screen the gold-member row opens in
                        // onClick.
                        PreferenceUtil.putBoolean(mContext,"isGoldMember",userInfoResult.getSalesManType() == 1);
                        //判断金币和优惠券是否有变化，如果有变化，显示最新数据
                        int coin = Integer.valueOf(userInfoResult.getCoin());
                        // Coin and gift arrive as strings and are parsed to int. A view is
                        // rewritten only when its value differs from the cached one: for example,
                        // a local money of 50 and a server coin of "80" set the text to "80" and
                        // the money to 80.
                        int gift = Integer.valueOf(userInfoResult.getGift());
                        // The database write happens whenever a user is stored, even when neither
                        // value changed.
                        if (userData != null) {
                            if (userData.getMoney() != coin) {
                                tvReadCoinValue.setText(String.valueOf(coin));
                                userData.setMoney(coin);
                            }
                            if (userData.getGiftMoney() != gift) {
                                tvCouponValue.setText(String.valueOf(gift));
                                userData.setGiftMoney(gift);
                            }
                            //重新刷新数据库
                            DbBusiness.getInstance().insertOrReplaceUserData(userData);
                        }
                        //签到天数为0但本地已签到时，按7天显示
                        signDay = (userInfoResult.getSignDays() == 0 && userData != null && userData.getSignIn()) ? 7 : userInfoResult.getSignDays();
                        // The same signDay is later handed to SignDialog when the user taps sign.
                        setSignInfo(signDay);

                        // isSalesMan controls both the divider and the row. The row title falls
                        // back to the gold_member string when the server name is empty.
                        if (userInfoResult.isSalesMan()) {
                            tvGoldMemberLine.setVisibility(View.VISIBLE);
                            llGoldMember.setVisibility(View.VISIBLE);
                            String goldVipName = TextUtils.isEmpty(userInfoResult.getGoldVipName()) ?
                                    getString(R.string.gold_member) : userInfoResult.getGoldVipName();
                            tvGoldMember.setText(goldVipName);
                        } else {
                            tvGoldMemberLine.setVisibility(View.GONE);
                            llGoldMember.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs after an empty response too, so a later call can issue a new request.
                isLoading = false;
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // No views change on failure; the screen keeps whatever setUserInfo last painted.
                isLoading = false;
            }
        });
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {

    }

    /**
     * Re-reads the database on every call, replacing userData with the stored copy. The sign
     * button's selected state and its HTML label both follow getSignIn.
     */
    private void setUserInfo() {
        //判断用户是否登录成功，如果已经登录的话
        userData = DbBusiness.getInstance().getUserData();
        if (userData != null) {
            GlideImageLoader.getInstance().loadImage(mContext, ivHeader, userData.getUserHeadImg(), R.drawable.default_header);
            tvName.setText(StringUtil.nullToString(userData.getNickName()));
            // The account line is set only for a non-empty account; otherwise tvAccount keeps its
            // previous text.
            if (!TextUtils.isEmpty(userData.getAccount())) {
                String sb = mContext.getResources().getString(R.string.account);
                tvAccount.setText(String.format(sb, userData.getAccount()));
            }
            tvReadCoinValue.setText(String.valueOf(userData.getMoney()));
            tvCouponValue.setText(String.valueOf(userData.getGiftMoney()));
            btnSign.setSelected(userData.getSignIn());
            if (userData.getSignIn()) {
                btnSign.setText(Html.fromHtml(getString(R.string.sign_success)));
            } else {
                btnSign.setText(Html.fromHtml(getString(R.string.immediately_sign2)));
            }
            // Repaints the sign description with the current signDay, which stays 0 until a server
            // response sets it.
            setSignInfo(signDay);
        } else {
            //未登录时提示立即登录
            btnSign.setText(Html.fromHtml(getString(R.string.login_right_now)));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. The request is issued before the views are
        // repainted from the database, which is the opposite of the order in onResume.
        if (!hidden) {
            //显示的时候需要通知首页底部
            EventBus.getDefault().post(new ClickTagEvent(ClickTagEvent.HOME));
            getUserInfo();
            //设置界面
            setUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置界面
        setUserInfo();
        // Refreshes from the server after painting cached data, so a changed balance replaces the
        // cached number.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.common_settings: //设置更多
                UmengEvent.onEvent(mContext, ActionEvent.SETTING);
                intent = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.tv_recharge://充值
                UmengEvent.onEvent(mContext, ActionEvent.MINE_PURCHASE);
                intent = new Intent(mContext, RechargeActivity.class);
                intent.putExtra("fromSource", 1);
                mContext.startActivity(intent);
                break;
            case R.id.btn_sign://签到
                // Signing, or starting login, happens only when isClickAllowed returns true.
                if (Utility.isClickAllowed()) {
                    // Without a stored user the tap starts login instead of signing.
                    if (userData != null) {
                        sign();
                    } else {
                        AccountBusiness.login();
                    }
                }
                break;
            case R.id.ll_download:// 跳到下载页面
                UmengEvent.onEvent(mContext, ActionEvent.MINE_DOWNLOAD);
                intent = new Intent(mContext, DownloadManagerActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.ll_user_info:
            case R.id.iv_header:
                // 跳入用户信息页面
                UmengEvent.onEvent(mContext, ActionEvent.MIN_ACOUNT_CENTER);
                intent = new Intent(mContext, UserInforActivity.class);
                intent.putExtra("fromSource", 1);// 来源于我的
                mContext.startActivity(intent);
                break;
            case R.id.ll_gold_member:
                // Three outcomes are possible. Member type 1 with a non-empty stored OpenId (key
                // "OpenId" plus the account) opens GoldMemberActivity. Type 1 without an OpenId
                // shows a toast and returns before any activity starts. Any other case, including
                // no server result yet, opens OpenGoldActivity.
                if(userInfoResult != null && userInfoResult.getSalesManType() == 1){
                    String openId = userData!= null ? PreferenceUtil.getString(getActivity(), "OpenId" + userData.getAccount()) : "";
                    if(!TextUtils.isEmpty(openId) ){
                        intent = new Intent(mContext, GoldMemberActivity.class);
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.again_auth_login), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    intent = new Intent(mContext, OpenGoldActivity.class);
                }
                // Passes the row's current label, either the server name or the default string, as
                // the title.
                intent.putExtra("title", tvGoldMember.getText());
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 签到
     */
    private void sign() {
        UmengEvent.onEvent(mContext, ActionEvent.SIGN);
        // The analytics event is logged first, but no dialog is created for a missing or finishing
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // After a successful sign, the dialog callback refetches user info so the coins and sign
        // days update.
        SignDialog dialog = new SignDialog(MineFragment.this.getContext(), signDay);
        dialog.setmOnSignListener(new SignDialog.OnSignListener() {
            @Override
            public void signSuccess() {
                getUserInfo();
            }
        });
        dialog.show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Only type 1 triggers a repaint from the database; other types are ignored.
        if (event != null) {
            //1 为登录类型
            if (event.getType() == 1) {
                setUserInfo();
            }
        }
    }


    @Override
    public void onDestroy() {
        //解除EventBus注册
        super.onDestroy();
        // Balances the register call in initView; the two helpers set up in initView are released
        // here as well.
        EventBus.getDefault().unregister(this);
        SubscriptHelper.getInstance().onDestroy();
        HistoryHelper.getInstance().onDestroy();
    }

    /**
     * 设置签到显示数目
     */
    private void setSignInfo(int dayNumber) {
        // Builds the description from the sign_desc format with the day count as text.
        String content = String.format(getString(R.string.sign_desc), String.valueOf(dayNumber));
        // Finds the first place that text occurs. If it is not found, tvSignDesc keeps its old
        // text.
        int index = content.indexOf(String.valueOf(dayNumber));
        if (index != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);//设置具体的颜色
            // Colors the single character at index. For example, with dayNumber 3, only the "3" is
            // tinted.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_32a6fd)), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSignDesc.setText(builder);
        }
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Posts on every scroll change, not only when the threshold is crossed. For example, with
        // a barHeight of 72, y = 100 posts true and y = 40 posts false.
        if (y >= barHeight) {
            EventBus.getDefault().post(new ScrollViewEvent(true));
        } else {
            EventBus.getDefault().post(new ScrollViewEvent(false));
        }
    }
}
