/*
 * Holds one province entry from the asset JSON, a name and a code; initDataFromJson uses
 * optString, so a missing key does not throw.
 */
package com.taldatec.changduvoice.location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceDict implements Serializable {

    public String province;
    public String code;

    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        province = jsonObject.optString("province");
        code = jsonObject.optString("code");
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
