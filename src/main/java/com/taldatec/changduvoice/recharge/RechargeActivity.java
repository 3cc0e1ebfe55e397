/*
 * Shows the user's profile and coin balance, lets them pick a recharge amount from a grid and a
 * pay option, and hands the order to PayManager. onCreate builds the views, wires the clicks and
 * registers with EventBus, and when user data is stored it passes that user's account and id to
 * AreaBranch.checkGoogleOrder. onResume refreshes the profile each time the screen returns. The
 * amount list comes from local pay config parsed on a background task. A successful pay result
 * calls AccountBusiness.login() and, if no phone number is stored, offers to bind one; a login
 * success event of type 1 refreshes the profile.
 */
package com.taldatec.changduvoice.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.eventbus.PayResultEvent;
import com.solrovia.commonlib.ui.dialog.CustomDialog;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.bridge.abroadbusiness.AreaBranch;
import com.taldatec.bridge.changdupay.business.PayManager;
import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.PhoneBoundActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;

	private View tipLayout;
	private TextView tvName;
	private CircleTextImageView ivHeader;
	private TextView tvReadCoinValue;
	private LinearLayout llAlily;
	private LinearLayout llWeixin;
	private TextView tvRecharge;
	private ImageView ivAlily, ivWeixin;
	/* 充值门票面板 */
	private GridView gridView;
	private LoadingView mLoadingView;
	private AmountAdapter amountAdapter;
	/**
	 * Intent extra key telling the screen where it was opened from; TYPE_PAY_TIP and TYPE_MINE are
	 * its values and only pick which analytics event the recharge button logs.
	 */
	public static final String FROMSOURCE = "fromSource";
	public static final int TYPE_PAY_TIP = 0;
	public static final int TYPE_MINE = 1;
	/* 输入内容 */
	private RelativeLayout edit_money_layout;
	private EditText pay_edit;
	private LinearLayout pay_type_view;
	private TextView pay_tip;

	/* 支付方式 */
	private final int TYPE_ALILY_PAY = 0;
	private final int TYPE_WEIXIN_PAY = 1;
	/**
	 * Starts on the weixin option until the user taps the other row; pay() passes this value to
	 * doRequest on both paths.
	 */
	private int currentPayType = TYPE_WEIXIN_PAY;
	private int fromSource = TYPE_PAY_TIP;// 默认是点击支付提示条进来的
	/**
	 * Set in initView from Utility.isGoogleplay(); when true, the tip and pay-type rows keep their
	 * layout visibility and pay() sends 0 for both pay type and pay id.
	 */
	private boolean isGoogleplay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// A missing extra falls back to TYPE_PAY_TIP.
		this.fromSource = getIntent().getIntExtra(FROMSOURCE,TYPE_PAY_TIP);
		initView();
		initListener();
		// The activity is registered only after initView, because both subscriber methods touch
		// views; onDestroy unregisters it so the bus stops holding and calling a finished
		// activity.
		EventBus.getDefault().register(this);
		UserData userData = DbBusiness.getInstance().getUserData();
		if(userData != null){
			AreaBranch.checkGoogleOrder(this,userData.getAccount(),userData.getUserId());
		}
	}

	private void initView() {
		mContext = this;
		// Must be set before the visibility check below and before any call to pay().
		isGoogleplay = Utility.isGoogleplay();
		CommonTitleBar.setTitle(this, R.string.recharge_title, true, false);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		ivHeader = (CircleTextImageView) findViewById(R.id.iv_header);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvReadCoinValue = (TextView) findViewById(R.id.tv_read_coin_value);
		llAlily = (LinearLayout) findViewById(R.id.ll_alily);
		ivAlily = (ImageView) findViewById(R.id.iv_alily);
		llWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
		tvRecharge = (TextView) findViewById(R.id.tv_recharge);
		gridView = (GridView) findViewById(R.id.grid_view);
        /* 充值输入面板 */
		edit_money_layout = (RelativeLayout) findViewById(R.id.edit_money_layout);
		pay_edit = (EditText) findViewById(R.id.pay_edit);
		pay_type_view = (LinearLayout) findViewById(R.id.pay_type_view);
		pay_tip = (TextView) findViewById(R.id.pay_tip);
		// pay_describe is parsed as HTML so its markup shows as styled text.
		pay_tip.setText(Html.fromHtml(mContext.getResources().getString(R.string.pay_describe)));
		tipLayout = findViewById(R.id.tip_layout);
       /* 支付方式显示和隐藏 */
		if(!isGoogleplay){
			tipLayout.setVisibility(View.VISIBLE);
			pay_type_view.setVisibility(View.VISIBLE);
		}
		setEditviewConfig();
		// The adapter receives the grid and the amount input; startPay later reads its checked
		// item.
		amountAdapter = new AmountAdapter(this, gridView, pay_edit);
		gridView.setAdapter(amountAdapter);
		// Called last because onPostExecute uses amountAdapter, which must already exist.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		setUserInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		// The config is parsed off the main thread; onPostExecute runs on the main thread, where
		// views may be changed.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return PayConfigReader.getInstance().parseLocalConfigXml();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A failed parse puts the loading view into its loading state and leaves the
				// amount list unfilled.
				if (!result) {
					mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
				} else {
					amountAdapter.setmAmountList();
				}
			}
		}.execute();

	}

	private void initListener() {
		tvRecharge.setOnClickListener(this);
		llAlily.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
	}

	// 设置用户信息
	private void setUserInfo() {
		UserData userData = DbBusiness.getInstance().getUserData();
		if (userData != null) {
			if (!TextUtils.isEmpty(userData.getUserHeadImg())) {
				GlideImageLoader.getInstance().loadImage(mContext, ivHeader,
						userData.getUserHeadImg(), R.drawable.default_header);
			}
			if (!TextUtils.isEmpty(userData.getNickName())) {
				tvName.setText(userData.getNickName());
			}
			// recharge_coin_value takes two arguments: the cash money first, then the gift money.
			tvReadCoinValue.setText(getString(R.string.recharge_coin_value,String.valueOf(userData.getMoney()), String.valueOf(userData.getGiftMoney())));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge:
			// The analytics event depends on fromSource: TYPE_MINE logs the account event, any
			// other value logs the purchase event.
			if(fromSource == TYPE_MINE){
				// 友盟事件
				UmengEvent.onEvent(mContext, ActionEvent.MINE_ACCOUNT_NEXT);
			}else{
				// 友盟事件
				UmengEvent.onEvent(mContext, ActionEvent.PURCHASE_MY_ACCOUNT_NEXT);
			}
			startPay();
			break;
		// Selecting a pay row swaps the two check icons so exactly one shows as selected.
		case R.id.ll_alily:
			currentPayType = TYPE_ALILY_PAY;
			ivAlily.setImageResource(R.drawable.pay_selected);
			ivWeixin.setImageResource(R.drawable.pay_noselect);
			break;
		case R.id.ll_weixin:
			currentPayType = TYPE_WEIXIN_PAY;
			ivAlily.setImageResource(R.drawable.pay_noselect);
			ivWeixin.setImageResource(R.drawable.pay_selected);
			break;
		default:
			break;
		}
	}

	private void startPay() {
		Amount amount = amountAdapter.getmCheckedItem();
		// With no amount checked in the grid the tap does nothing.
		if(amount == null)return;
		pay(amount.getAmountValue(), amount.getShopItemId(),
				amount.getItemID());
	}

    /**
     * DisableInput equal to 1 hides the custom amount input; any other value shows it.
     */
    private void setEditviewConfig(){
        if(PayConfigReader.getInstance().mDefaultAmountList.DisableInput == 1){
            edit_money_layout.setVisibility(View.GONE);
        }else{
            edit_money_layout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * MAIN thread mode lets the Toast and the dialog be built safely from a result posted on any
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayResultEvent(PayResultEvent payResultEvent) {
		// Null or unsuccessful results are ignored.
		if (payResultEvent != null && payResultEvent.isPaySuccess()) {
			Toast.makeText(RechargeActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
			AccountBusiness.login();
			// /提示绑定手机号
			UserData userData = DbBusiness.getInstance().getUserData();
			// The bind-phone dialog appears only when user data exists and its phone field is
			// empty.
			if (userData != null && TextUtils.isEmpty(userData.getPhone())) {
				remindDialog();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginSuccess(LoginSuccessEvent loginSuccessEvent) {
		// Only type 1 refreshes the profile; other login types are ignored.
		if (loginSuccessEvent != null
				&& loginSuccessEvent.getType() == 1) {
			setUserInfo();
		}
	}

	/**
	 * The positive button dismisses the dialog and opens PhoneBoundActivity; the negative button
	 * only dismisses it; the dismiss listener does nothing.
	 */
	public void remindDialog() {
		View remindView = View.inflate(this, R.layout.user_switch_dialog_layout,
				null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		remindView.setLayoutParams(layoutParams);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.user_bind_phone);
		builder.setView(remindView);
		builder.setPositiveButton(R.string.user_switch_nowbound,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startPhoneBoundActivity();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog customDialog = builder.create();
		customDialog.show();
		customDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
	}

	private void startPhoneBoundActivity() {
		Intent intent = new Intent(this, PhoneBoundActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Returns silently when no user data is stored. The activity is handed to the PayManager
	 * singleton before each request.
	 */
	private void pay(String amount, String appShopItemId, String ItemId) {
		UserData userData = DbBusiness.getInstance().getUserData();
		if (userData == null)
			return;
		PayManager.getInstance().setmActivity(this);
		if (isGoogleplay) {
			PayManager.getInstance().doRequest(0, 0, amount, appShopItemId,
					mContext, userData.getAccount(), userData.getUserId(),
					currentPayType, ItemId);
		} else {
			switch (currentPayType) {
				case TYPE_ALILY_PAY:
					// The selected option is mapped to PayManager's matching type and id
					// constants; ItemId is always passed last.
					PayManager.getInstance().doRequest(PayManager.aLiPayPayType,
							PayManager.aLiPayPayId, amount, appShopItemId,
							mContext, userData.getAccount(), userData.getUserId(),
							currentPayType, ItemId);
					break;
				case TYPE_WEIXIN_PAY:
					/* 微信支付 */
					PayManager.getInstance().doRequest(PayManager.wxPayType,PayManager.WXPayId,
							amount, appShopItemId, mContext, userData.getAccount(),
							userData.getUserId(), currentPayType, ItemId);
					break;
				default:
					break;
			}
		}
	}
}
