/*
 * GET request that sends an amount, an openid and a description. The amount string is converted
 * into a whole number scaled by 100, and the description is URL-encoded as UTF-8. All three inputs
 * are fixed at construction.
 */
package com.taldatec.changduvoice.goldmember.request;

import android.text.TextUtils;

import com.tormelin.changdulib.util.URLEncoder;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * 提现请求
 */

public class WithdrawalRequest extends DefaultGetRequestor<ResponseObjects.WithdrawalResponseObject> {

    private String mAmount, mOpenid, mDesc;

    /**
     *
     * @param openid - 用户openId
     * @param amount 提现金额
     */
    public WithdrawalRequest(String openid, String amount, String desc) {
        // desc is kept raw here and is encoded only when the parameter map is built.
        mAmount = amount;
        mOpenid = openid;
        mDesc = desc;
    }
    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        // Amount is multiplied by 100: "12" becomes "1200", "12.5" becomes "1250", and empty or
        // null becomes "0". Any part below one cent is dropped.
        String amount = TextUtils.isEmpty(mAmount) ? "0"
                : new BigDecimal(mAmount).movePointRight(2).toBigInteger().toString();
        // A value like "abc" or " 12" makes the BigDecimal constructor throw
        // NumberFormatException, which is not caught here. Negative input passes through scaled,
        // so "-1.5" becomes "-150".
        params.put("Amount", amount);
        params.put("openid", mOpenid);
        // Key case is kept as written: "Amount" and "Desc" are capitalized but "openid" is not. If
        // encoding throws UnsupportedEncodingException, the trace is printed and the map is
        // returned without a Desc entry.
        try {
            params.put("Desc", URLEncoder.encode(mDesc, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public int getActionId() {
        return 22009;
    }
}
