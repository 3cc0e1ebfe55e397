/*
 * Serializable holder of two strings, Charge and ShopItem.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

public class OpenGoldInfoBean  implements Serializable{

    private String Charge;
    private String ShopItem;

    public String getCharge() {
        return Charge;
    }

    /**
     * The parameter shares the field's name, so this. is required. Without it the parameter would
     * be assigned to itself and the field would stay null.
     */
    public void setCharge(String Charge) {
        this.Charge = Charge;
    }

    public String getShopItem() {
        return ShopItem;
    }

    public void setShopItem(String ShopItem) {
        this.ShopItem = ShopItem;
    }
}
