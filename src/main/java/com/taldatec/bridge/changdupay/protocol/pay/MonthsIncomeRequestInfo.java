/*
 * Uses action 120013 with the same two-field body as MonthsOutlayRequestInfo; a fresh body
 * replaces the one that super() installed.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

public class MonthsIncomeRequestInfo extends MonthsOutlayRequestInfo {

    public MonthsIncomeRequestInfo() {
        super();
        this.Content = new MonthsOrdersRequestContent();
        ActionID = 120013;
        RequestHeader.mActionID = ActionID;
    }


}
