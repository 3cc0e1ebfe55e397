/*
 * Serializable model of one recharge option: the amount as text, a description, shop and item
 * identifiers, a charge message and a checked flag. AmountAdapter fills these fields from the pay
 * configuration, draws the option as selected or not from isChecked, and hands an instance back as
 * the chosen amount.
 */
package com.taldatec.changduvoice.recharge;

import java.io.Serializable;

/**
 * Note:充值金钱数额
 */

public class Amount implements Serializable {
    private String amountValue;//充值金钱数额
    private String describe;//描述（如：1元=10音豆）
    private String shopItemId;
    private String itemID;
    private String ChargeMessage;
    /**
     * UI selection state only, not part of the pay configuration. AmountAdapter sets it so that at
     * most one preset in its list is checked at a time.
     */
    private boolean isChecked = false;

    public String getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(String amountValue) {
        this.amountValue = amountValue;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public void setShopItemId(String shopItemId) {
        this.shopItemId = shopItemId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getChargeMessage() {
        return ChargeMessage;
    }

    public void setChargeMessage(String chargeMessage) {
        ChargeMessage = chargeMessage;
    }
}
