/*
 * Turns the reply text of a request into a call on the listener for its action. handleResponse
 * parses the text into JSON, which stays null for a failed request or text that is not JSON, and
 * then switches on the action id. The dynamic key action gets the Content string only when the
 * result code is SUCCESS; the recharge and create-order actions get an object built by toPayData.
 * Each action has one listener slot, so a later setter replaces the earlier listener, and a reply
 * with no listener or an unknown action id is dropped.
 */
package com.taldatec.bridge.changdupay.protocol.base;

import android.content.Context;

import com.taldatec.bridge.changdupay.protocol.ProtocolData;
import com.taldatec.bridge.changdupay.protocol.pay.PayResponseResultCode;
import com.taldatec.bridge.changdupay.util.ContextUtil;
import com.taldatec.bridge.changdupay.util.MResource;
import com.taldatec.bridge.changdupay.util.Utils;

import org.json.JSONObject;

/**
 * Hands each pay protocol reply, on the main thread, to the listener registered for its action.
 */
public class ResponseHandler {
    /**
     * These must equal the ActionID that requests put in their header, because replies are routed
     * by that id.
     */
    public static final int ACTION_GET_DYNAMIC_KEY = 110001;
    public static final int ACTION_CREATE_ORDER = 120006;
    public static final int ACTION_RECHARGE = 120007;

    public interface OnRechargeListener {
        void OnRecharge(Object data);
    }

    public interface OnCreateOrderListener {
        void OnCreateOrder(Object data);
    }

    public interface OnGetDynamicKeyListener {
        /**
         * value is the pay configuration XML, or null when it could not be had.
         */
        void onGetDynamicKey(Object value);
    }

    /**
     * One slot per action; passing null to a setter stops delivery for that action.
     */
    private OnRechargeListener mRechargeListener;
    private OnCreateOrderListener mCreateOrderListener;
    private OnGetDynamicKeyListener mGetDynamicKeyListener;

    public void setRechargeRegisterListener(OnRechargeListener listener) {
        mRechargeListener = listener;
    }

    public void setCreateOrderRegisterListener(OnCreateOrderListener listener) {
        mCreateOrderListener = listener;
    }

    public void setOnGetDynamicKeyListener(OnGetDynamicKeyListener listener) {
        mGetDynamicKeyListener = listener;
    }

    /**
     * reply is the reply text, or null when the request failed.
     */
    public void handleResponse(int actionId, String reply) {
        // A null reply and text that does not parse both leave json null, so listeners see them as
        // the same failure.
        JSONObject json = null;
        if (reply != null) {
            try {
                json = new JSONObject(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (actionId) {
            case ACTION_GET_DYNAMIC_KEY:
                if (mGetDynamicKeyListener != null) {
                    String xml = null;
                    // A missing ResultCode reads as -1 and is compared with SUCCESS like any other
                    // code; a missing Content gives null, as does any other code.
                    if (json != null && json.optInt("ResultCode", -1) == PayResponseResultCode.SUCCESS) {
                        xml = json.optString("Content", null);
                    }
                    mGetDynamicKeyListener.onGetDynamicKey(xml);
                }
                break;
            case ACTION_RECHARGE:
                if (mRechargeListener != null) {
                    // The listener always gets a BaseProtocalData; it is a PayEntity only when the
                    // reply parsed, so check the type before reading the pay fields.
                    mRechargeListener.OnRecharge(toPayData(json));
                }
                break;
            case ACTION_CREATE_ORDER:
                if (mCreateOrderListener != null) {
                    mCreateOrderListener.OnCreateOrder(toPayData(json));
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no JSON, builds a plain failure with the string resource named
     * ipay_connect_to_server_failed as its message, or "" when no context exists. Otherwise builds
     * a PayEntity whose result comes from ResultCode and whose pay fields come from the Content
     * object.
     */
    private ProtocolData.BaseProtocalData toPayData(JSONObject json) {
        if (json == null) {
            ProtocolData.BaseProtocalData data = new ProtocolData.BaseProtocalData();
            Context context = ContextUtil.getContext();
            if (context != null) {
                data.errorMsg = context.getString(MResource.getIdByName(context, "string", "ipay_connect_to_server_failed"));
            }
            return data;
        }
        ProtocolData.PayEntity entity = new ProtocolData.PayEntity();
        entity.result = json.optInt("ResultCode", -1) == PayResponseResultCode.SUCCESS;
        // Double quotes are stripped, so a message of say "retry" becomes say retry; a missing
        // message gives "".
        entity.errorMsg = Utils.filterQuotationmarks(json.optString("ResultMsg", ""));
        // Content must be a JSON object; when it is missing or a plain string, the pay fields keep
        // their defaults of "" and 0.
        JSONObject content = json.optJSONObject("Content");
        if (content != null) {
            entity.JumpUrl = content.optString("JumpUrl", "");
            entity.PackageName = content.optString("PackageName", "");
            entity.Parameter = content.optString("Parameter", "");
            entity.ExecType = content.optInt("ExecType", 0);
        }
        return entity;
    }
}
