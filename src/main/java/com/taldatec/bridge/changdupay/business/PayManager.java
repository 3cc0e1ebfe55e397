/*
 * Starts an in-app payment and handles the server's answer. doRequest checks the network and the
 * chosen payment app, then sends a recharge request or a create-order request, depending on
 * UserInfo's RechargeFlag. The replies come back through the two listeners the constructor
 * registers with LoginResponseManager's ResponseHandler. A successful PayEntity is routed by
 * prcoessResponseData to AlipayHelper or to a WeChat PayReq. setmActivity supplies the context,
 * the WeChat API and the configured channel IDs, so it must run before doRequest or payByWX can do
 * their work.
 */
package com.taldatec.bridge.changdupay.business;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.utils.TelephoneUtil;
import com.taldatec.bridge.R;
import com.taldatec.bridge.changdupay.app.PayOrderInfoManager;
import com.taldatec.bridge.changdupay.app.UserInfo;
import com.taldatec.bridge.changdupay.app.iCDPayOrderInfo;
import com.taldatec.bridge.changdupay.channel.alipay.AlipayHelper;
import com.taldatec.bridge.changdupay.protocol.LoginResponseManager;
import com.taldatec.bridge.changdupay.protocol.ProtocolData;
import com.taldatec.bridge.changdupay.protocol.base.ResponseHandler;
import com.taldatec.bridge.changdupay.protocol.pay.OrderCreateRequestInfo;
import com.taldatec.bridge.changdupay.protocol.pay.PayRequestManager;
import com.taldatec.bridge.changdupay.protocol.pay.RechargeRequestInfo;
import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.bridge.changdupay.util.PayConfigs;
import com.tormelin.common.ToastHelper;
import com.taldatec.bridge.changdupay.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayManager {
    private final int TYPE_ALILY_PAY = 0;
    private final int TYPE_WEIXIN_PAY = 1;
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile PayManager instance;
    private Activity mActivity;
    private Context mContext;
    private IWXAPI msgApi;
    /**
     * These four channel values are the defaults sent for each payment type until setPayConfig
     * finds a configured channel with valid values. Because they are public static, every caller
     * sees the values it last wrote.
     */
    public static int wxPayType = 10030;
    public static int WXPayId = 8999730;
    public static int aLiPayPayType = 10005;
    public static int aLiPayPayId = 8999752;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that was waiting on the lock from building another instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }

        return instance;
    }

    /**
     * Instance field initializers run before the constructor body, so both listener fields are
     * already assigned when they are registered here.
     */
    public PayManager() {
        LoginResponseManager.getInstance().getResponseHandler()
                .setRechargeRegisterListener(mOnRechargeListener);
        LoginResponseManager.getInstance().getResponseHandler()
                .setCreateOrderRegisterListener(mOnCreateOrderListener);
    }

    /**
     * The same Activity is kept as both mActivity, which Alipay needs, and mContext, which toasts
     * and resources need. It also creates the WeChat API and reloads channel IDs from the pay
     * configuration.
     */
    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
        mContext = mActivity;
        msgApi = WXAPIFactory.createWXAPI(mContext, null);
        setPayConfig();
    }

    /**
     * mPaytId chooses which app must be installed (0 Alipay, 1 WeChat), while PayType and PayId go
     * into the request. Any exception is printed and swallowed, so no request is sent. For
     * example, an OrderMoney of "abc" makes parseDouble throw on the recharge path.
     */
    public void doRequest(int PayType,
                          int PayId,
                          String OrderMoney,
                          String ShopItemId,
                          Context context,
                          String UserName,
                          int UserId,
                          int mPaytId,//支付渠道 0,支付宝 1,微信
                          String Remark) {
        try {
            // isInstallAPP has already shown a toast for a missing network or app. An mPaytId
            // other than 0 or 1 also returns false, and silently.
            boolean appInstall = isInstallAPP(mPaytId);
            if (!appInstall) {
                return;
            }

            // The recharge request carries only PayId, PayType and the order money as its amount.
            // The item and user fields are sent only on the create-order branch.
            if (UserInfo.getInstance().RechargeFlag) {
                // 充值
                RechargeRequestInfo mIRequestInfo = new RechargeRequestInfo();
                ((RechargeRequestInfo.RechargeRequestContent) mIRequestInfo.Content).PayId = PayId;
                ((RechargeRequestInfo.RechargeRequestContent) mIRequestInfo.Content).PayType = PayType;
                ((RechargeRequestInfo.RechargeRequestContent) mIRequestInfo.Content).Amount = Double
                        .parseDouble(OrderMoney);
                PayRequestManager.getInstance().requestRechargeResult(mIRequestInfo,
                        context);
            } else {
                // The order info must already be stored in PayOrderInfoManager. If it is null,
                // reading its fields throws, the catch below takes it, and nothing is sent.
                iCDPayOrderInfo payOrderInfo = PayOrderInfoManager
                        .getPayOrderInfoManager().getPayOrderInfo();
                // 获取支付请求协议信息
                OrderCreateRequestInfo mIRequestInfo = new OrderCreateRequestInfo();
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).PayId = PayId;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).PayType = PayType;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).MerchandiseID = payOrderInfo.MerchandiseID;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).MerchandiseName = payOrderInfo.MerchandiseName;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).CooperatorOrderSerial = payOrderInfo.CooperatorOrderSerial;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).PhoneNumber = null;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).OrderMoney = OrderMoney;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).ShopItemId = ShopItemId;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).UserName = UserName;
                ((OrderCreateRequestInfo.OrderCreateContent) mIRequestInfo.Content).UserID = UserId;
                PayRequestManager.getInstance().requestCreateOrder(mIRequestInfo,
                        context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PayEntity test runs first, so an entity takes the success or error path before the more
     * general BaseProtocalData test. Null data fails both instanceof tests and is ignored.
     */
    private ResponseHandler.OnRechargeListener mOnRechargeListener = new ResponseHandler.OnRechargeListener() {

        @Override
        public void OnRecharge(Object data) {
            if (data instanceof ProtocolData.PayEntity) {

                ProtocolData.PayEntity mPayEntity = (ProtocolData.PayEntity) data;

                if (true == mPayEntity.result) {
                    prcoessResponseData(mPayEntity);
                } else {
                    ToastHelper.shortToastText(mPayEntity.errorMsg);
                }

            } else if (data instanceof ProtocolData.BaseProtocalData) {
                ToastHelper.shortToastText(((ProtocolData.BaseProtocalData) data).errorMsg);
            }

        }
    };
    /**
     * This has the same handling as the recharge listener, with an explicit early return for null.
     */
    private ResponseHandler.OnCreateOrderListener mOnCreateOrderListener = new ResponseHandler.OnCreateOrderListener() {

        @Override
        public void OnCreateOrder(Object data) {
            if (data == null) {
                return;
            }

            if (data instanceof ProtocolData.PayEntity) {

                ProtocolData.PayEntity mPayEntity = (ProtocolData.PayEntity) data;

                if (true == mPayEntity.result) {

                    prcoessResponseData(mPayEntity);

                } else {
                    ToastHelper.shortToastText(mPayEntity.errorMsg);
                }

            } else if (data instanceof ProtocolData.BaseProtocalData) {
                ToastHelper.shortToastText(((ProtocolData.BaseProtocalData) data).errorMsg);
            } else if (data instanceof Integer) {
            }

        }
    };

    /**
     * The checks run in order and the first match wins. A null JumpUrl counts as empty, and a
     * non-empty one takes the first branch, where nothing else runs.
     */
    private void prcoessResponseData(ProtocolData.PayEntity mPayEntity) {
        if (false == TextUtils.isEmpty(mPayEntity.JumpUrl)) {
        } else if (false == TextUtils.equals(mPayEntity.PackageName, "")) {
            // Only the Alipay package name starts a payment, and only once an Activity is set. Any
            // other package name does nothing.
            if (mActivity != null && TextUtils.equals("com.alipay.android.app", mPayEntity.PackageName)) {
                AlipayHelper mAileyHelper = new AlipayHelper();
                mAileyHelper.excutePay(mPayEntity.Parameter, mActivity, false);
            }
        } else {
            // Type 6 requires a non-empty Parameter, but types 7 and 8 call payByWX without that
            // check. There, a Parameter that is not valid JSON throws inside the try and is
            // dropped.
            if (5 == mPayEntity.ExecType && !TextUtils.isEmpty(mPayEntity.Parameter)) {
                mPayEntity.Parameter.split("\\|");
            } else if (6 == mPayEntity.ExecType && !TextUtils.isEmpty(mPayEntity.Parameter)) {
                payByWX(mPayEntity);
            } else if (7 == mPayEntity.ExecType) {
                payByWX(mPayEntity);
            } else if (8 == mPayEntity.ExecType) {
                payByWX(mPayEntity);
            }
        }
    }

    /**
     * Nothing happens unless setmActivity has created the API and WeChat is installed. All seven
     * keys must be present in the JSON, because getString throws on a missing key, and the empty
     * catch then drops the request without telling the user.
     */
    public void payByWX(ProtocolData.PayEntity mPayEntity) {
        if (null != msgApi) {
            if (!msgApi.isWXAppInstalled()) {
                return;
            }
        } else {
            return;
        }
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        try {
            JSONObject json = new JSONObject(mPayEntity.Parameter);

            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            msgApi.sendReq(req);
        } catch (Exception e) {
        }
    }

    /**
     * Walks merchandises, then channel lists, then categories, then channels, skipping null or
     * empty levels. Each channel is matched by name against the localized WeChat and Alipay string
     * resources. Only a missing resource is caught, and the defaults are then left unchanged.
     */
    private void setPayConfig() {
        try {
            String mWeiXinPay = mContext.getResources().getString(R.string.weixin_pay);
            String mAiLiPay = mContext.getResources().getString(R.string.alily_pay_wap);

            PayConfigs.MerchandiseList mMerchandiseList = PayConfigReader.getInstance()
                    .mMerchandiseList;

            if (mMerchandiseList == null
                    || mMerchandiseList.mlMerchandises.isEmpty()) {
                return;
            }

            for (PayConfigs.Merchandise _Merchandise : mMerchandiseList.mlMerchandises) {
                if (_Merchandise.mlChannelList == null
                        || _Merchandise.mlChannelList.isEmpty()) {
                    continue;
                }
                for (PayConfigs.ChannelList _ChannelList : _Merchandise.mlChannelList) {
                    if (_ChannelList.mlCategoryList == null
                            || _ChannelList.mlCategoryList.isEmpty()) {
                        continue;
                    }
                    for (PayConfigs.Category _Category : _ChannelList.mlCategoryList) {
                        if (_Category.Channels == null
                                || _Category.Channels.isEmpty()) {
                            continue;
                        }
                        for (PayConfigs.Channel _Channel : _Category.Channels) {
                            if (mWeiXinPay.equals(_Channel.Name)) {
                                // A channel with -1 for either value is ignored. For example,
                                // PayType 3 with PayId -1 keeps the previous pair. When several
                                // channels match, the last valid one in the walk wins.
                                if (-1 != _Channel.PayType && -1 != _Channel.PayId) {
                                    wxPayType = _Channel.PayType;
                                    WXPayId = _Channel.PayId;
                                }
                            } else if (mAiLiPay.equals(_Channel.Name)) {
                                if (-1 != _Channel.PayType && -1 != _Channel.PayId) {
                                    aLiPayPayType = _Channel.PayType;
                                    aLiPayPayId = _Channel.PayId;
                                }
                            }

                        }
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    public boolean isInstallWX() {
        if (msgApi != null) {
            return msgApi.isWXAppInstalled();
        }
        // Before setmActivity has run, this builds a temporary API on the library context only to
        // ask whether WeChat is installed.
        return WXAPIFactory.createWXAPI(CommonLib.mCtx, null).isWXAppInstalled();
    }

    /**
     * The parameter receives doRequest's mPaytId, not a server PayId. The network check comes
     * first, so being offline returns false before any app check. For example, 1 with WeChat
     * installed gives true, and 2 gives false with no toast.
     */
    private boolean isInstallAPP(int PayId) {

        boolean result = false;

        boolean isNetworkAvailable = TelephoneUtil
                .isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.connect_wif_network_unavailable),
                    Toast.LENGTH_SHORT).show();
            return result;
        }


        switch (PayId) {
            case TYPE_ALILY_PAY:
                try {
                    boolean isInstall = Utils.isAppInstalled(mContext,
                            "com.eg.android.AlipayGphone");

                    if (!isInstall) {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.ipay_alipay_not_installed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_WEIXIN_PAY:
                // This goes through getInstance, so the singleton's msgApi is checked, which can
                // differ from this object's.
                if (PayManager.getInstance().isInstallWX()) {
                    result = true;
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.pay_wechat_uninstall),
                            Toast.LENGTH_SHORT).show();


                }
                break;
        }

        return result;
    }

    public void checkGoogleOrder(Context context,String Remark, long PayAssistantId){

    }
}
