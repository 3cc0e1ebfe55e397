/*
 * Reuses BillRequestInfo's body unchanged and only moves the action ID from 120008 to 120010, in
 * both places.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

public class IncomeRequestInfo extends BillRequestInfo {

    public IncomeRequestInfo() {
        super();
        ActionID = 120010;
        RequestHeader.mActionID = ActionID;
    }
}
