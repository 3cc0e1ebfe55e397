// A stand-in for the Ximalaya open SDK's RadioListByCategory: one page of the answer to CommonRequest.getRadiosByCategory.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class RadioListByCategory extends XimalayaResponse {
    private List<Radio> radios;
    private int totalPage;

    public List<Radio> getRadios() {
        return radios;
    }

    public void setRadios(List<Radio> radios) {
        this.radios = radios;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
