package com.taldatec.bridge.changdupay.widget;

/**
 * 类描述：获取优惠券
 */
public interface IGetCoupons {
}
