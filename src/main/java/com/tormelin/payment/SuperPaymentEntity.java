/*
 * Derives the entity id as text or a number from id, falling back to itemId when no id is set.
 */
package com.tormelin.payment;

import android.text.TextUtils;

import com.tormelin.util.Utils;

public abstract class SuperPaymentEntity implements PaymentEntity {
	// 未设置id时，从itemId按"_"分隔后取第二段
	@Override
	public String getEntityId4String() {
		// E.g. itemId "x_123_y" gives "123"; an itemId without an underscore gives null.
		String temp = null;
		if (TextUtils.isEmpty(getId())) {
			if (!TextUtils.isEmpty(getItemId())) {
				String[] tempArray = getItemId().split("_");
				if (null != tempArray && tempArray.length > 1) {
					temp = tempArray[1];
				}
			}
		} else {
			temp = getId();
		}
		return temp;
	}

	@Override
	public long getEntityId4Long() {
		return Utils.getLong(getEntityId4String(), -1L);
	}

}
