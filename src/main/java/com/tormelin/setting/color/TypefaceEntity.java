package com.tormelin.setting.color;

import com.tormelin.payment.SimplePaymentEntity;

/**
 * A typeface offered for sale: what the payment flow buys and then downloads.
 */
public class TypefaceEntity extends SimplePaymentEntity {
}
