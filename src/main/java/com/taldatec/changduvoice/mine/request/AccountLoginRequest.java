/*
 * Builds the query parameters for an account-and-password login. The account is URL-encoded. The
 * password is DES-encrypted with KEY and then URL-encoded. "account" is placed before "pwd" in the
 * map.
 */
package com.taldatec.changduvoice.mine.request;

import android.text.TextUtils;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.DESAlgorithm;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * 功能用途：帐号登录
 */
public class AccountLoginRequest extends DefaultGetRequestor<ResponseObjects.AccountLoginResponseObject> {

    private String mAccount;
    private String mPwd;
    /**
     * Key for DES password encryption. ResetPasswordRequest and SetPasswordRequest read it too, so
     * changing it changes all three requests.
     */
    public static final String KEY = "DES_KEY_PLACEHOLDER";

    public AccountLoginRequest(String username, String password) {
        mPwd = password;
        mAccount = username;
    }

    @Override
    public int getActionId() {
        return 6010;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        // URLEncoder.encode throws NullPointerException on null, so the account must not be null.
        nameValuePairs.put("account", URLEncoder.encode(mAccount));
        nameValuePairs.put("pwd", getPwdByDes());
        return nameValuePairs;
    }

    // DES加密的密码
    private String getPwdByDes() {
        String s = "";
        // A null or empty password skips encryption, and "pwd" is sent with an empty value.
        if (!TextUtils.isEmpty(mPwd)) {
            s = URLEncoder.encode(DESAlgorithm.getInstance().encode(KEY, mPwd));
        }

        return s;
    }

}
