package com.taldatec.bridge.changdupay.protocol.pay;

/**
 * Keeps BillDetailRequestInfo's content; only the action ID becomes 120011,
 * the one after IncomeRequestInfo's 120010, as BillDetailRequestInfo's 120009 follows BillRequestInfo's 120008.
 */
public class IncomeDetailRequestInfo extends BillDetailRequestInfo {

    public IncomeDetailRequestInfo() {
        super();
        ActionID = 120011;
        RequestHeader.mActionID = ActionID;
    }
}
