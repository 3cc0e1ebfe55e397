/*
 * Response of the update check: a status code and the AppUpdateInfo result, exposed through plain
 * getters and setters on capitalized fields.
 */
package com.taldatec.changduvoice.appupdate;

import com.taldatec.net.data.response.newsapi.BaseResponse;

public class AppUpdateRespone extends BaseResponse<AppUpdateInfo> {
    private static final long serialVersionUID = -3842302199303776272L;
    private int Code;
    private AppUpdateInfo Result;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        this.Code = code;
    }

    public AppUpdateInfo getResult() {
        return Result;
    }

    public void setResult(AppUpdateInfo result) {
        this.Result = result;
    }
}
