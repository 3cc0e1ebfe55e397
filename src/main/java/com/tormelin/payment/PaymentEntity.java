/*
 * Describes one purchasable item that can be passed around as a Parcelable. It carries ids, name,
 * price text, a price state, a prompt flag, type codes, storage paths and the message template
 * fields that PaymentFlow reads and updates while buying and downloading the item.
 */
package com.tormelin.payment;

import android.os.Parcelable;

public interface PaymentEntity extends Parcelable {

	/**
	 * Price states are 0 or the single bits 1, 2, 4 and 8, but PaymentFlow only ever compares them
	 * with ==, so an entity holds exactly one of them at a time.
	 */
	public static final int STATE_PRICE_NONE = 0;// 无有效状态

	public static final int STATE_PRICE_FREE = 1;// 免费没有购买

	public static final int STATE_PRICE_DOWNLOAD = 2;// 下载

	public static final int STATE_PRICE_PURCHASED = 4;// 已经购买

	public static final int STATE_PRICE_CHARGE = 8;// 还需要付费

	// 会否提醒消费提示框
	public static final int TAG_PAYMENT_HITE = 0;

	/**
	 * PaymentFlow shows a confirmation prompt only when getPaymentHite() equals TAG_PAYMENT_HITE;
	 * this or any other value goes straight to payment.
	 */
	public static final int TAG_NONE_HITE = 1;

	// 商品类型
	public static final int TAG_SYSTEM = 0;

	public static final int TAG_LOCAL = 1;

	public static final int TAG_SEVICE = 2;

	public long getEntityId4Long();

	public String getEntityId4String();

	public String getName();

	public String getPrice();

	public String getId();

	public String getBookId();

	public String getItemId();

	public String getPayMessage();

	/**
	 * Only the exact string "true" makes PaymentFlow.getContent build the prompt from the
	 * buy-message template instead of the plain price text.
	 */
	public String getFromRoChapter();

	public void setFromRoChapter(String value);

	public int getPriceState();

	public void setPriceState(int priceState);

	public void setPaymentHite(int paymentHite);

	public int getPaymentHite();

	/**
	 * PaymentFlow gives types 6 and 12 their own paths, and replaces 0 with the type returned by
	 * the purchase result.
	 */
	public int getResourceType();

	public void setResourceType(int resourceType);

	public int getBookType();

	public void setBookType(int bookType);

	public void setBaseUrl(String baseUrl);

	public String getBaseUrl();

	public void setRelativePath(String relativePath);

	public String getRelativePath();

	// 消费返回信息
	public String getResultMsg();

	public void setResultMsg(String resultMsg);

	/** 内容信息 **/
	public String getBuymessageformat();

	/**
	 * Underscore-separated values; part i fills the {i} placeholder in getBuymessageformat().
	 */
	public String getBuymessagevalue();

	public void setBuymessageformat(String v);

	public void setBuymessagevalue(String v);

	public void setPayMessage(String msg);

	public void setId(String id);

	public void setItemId(String itemId);

	public void setName(String name);

	public void setBookId(String bookId);

	public void setPrice(String price);

	public void setSubId(String subId);

	public String getSubId();

}
