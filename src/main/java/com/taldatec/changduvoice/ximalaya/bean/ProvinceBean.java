package com.taldatec.changduvoice.ximalaya.bean;

import java.io.Serializable;

/**
 * A province of the radio catalogue in the province picker; isChecked marks the picked one.
 */
public class ProvinceBean implements Serializable {
    public boolean isChecked;
    private long ProvinceId;
    private long ProvinceCode;
    private String ProvinceName;
    private long CreatedAt;

    public long getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(long provinceId) {
        ProvinceId = provinceId;
    }

    public long getProvinceCode() {
        return ProvinceCode;
    }

    public void setProvinceCode(long provinceCode) {
        ProvinceCode = provinceCode;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }
}
