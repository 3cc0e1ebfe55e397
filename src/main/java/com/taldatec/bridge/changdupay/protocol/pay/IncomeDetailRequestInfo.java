package com.taldatec.bridge.changdupay.protocol.pay;

/**
 * Keeps BillDetailRequestInfo's content; only the action ID becomes 120010.
 */
public class IncomeDetailRequestInfo extends BillDetailRequestInfo {

    public IncomeDetailRequestInfo() {
        super();
        ActionID = 120010;
        RequestHeader.mActionID = ActionID;
    }
}
