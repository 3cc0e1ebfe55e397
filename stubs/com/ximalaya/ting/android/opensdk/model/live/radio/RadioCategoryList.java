// A stand-in for the Ximalaya open SDK's RadioCategoryList: the answer to CommonRequest.getRadioCategory.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class RadioCategoryList extends XimalayaResponse {
    private List<RadioCategory> radioCategories;

    public List<RadioCategory> getRadioCategories() {
        return radioCategories;
    }

    public void setRadioCategories(List<RadioCategory> radioCategories) {
        this.radioCategories = radioCategories;
    }
}
