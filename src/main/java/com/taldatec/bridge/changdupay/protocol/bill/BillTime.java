package com.taldatec.bridge.changdupay.protocol.bill;

import android.text.format.Time;

import java.io.Serializable;

//强制让Time对象变得可序列化
public class BillTime extends Time implements Serializable
{
	private static final long serialVersionUID = 8565316307685651132L;
}
