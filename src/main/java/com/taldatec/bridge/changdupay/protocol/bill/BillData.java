package com.taldatec.bridge.changdupay.protocol.bill;

import java.io.Serializable;

/**
 * One bill of a month: what it was for, its amount and when.
 */
public class BillData implements Serializable {
    private static final long serialVersionUID = 100001L;

    public String mName;
    public float mAmount;
    public BillTime mTime;
}
