// A plain stand-in for the Baidu location SDK's result.
package com.baidu.location;

public class BDLocation {
    /** No usable positioning basis: no fix. */
    public static final int TypeCriteriaException = 62;
    private int mLocType = TypeCriteriaException;
    private String mProvince;
    private String mCity;

    public int getLocType() {
        return mLocType;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
