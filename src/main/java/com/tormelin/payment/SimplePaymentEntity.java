/*
 * A plain mutable holder of one payment item's fields that overrides the entity accessors and
 * packs them into an Android Parcel so it can move between components. writeToParcel and
 * readFromParcel must keep the same field order and types, because a Parcel is read back strictly
 * in sequence. CREATOR rebuilds an instance through the Parcel constructor. bookType is not part
 * of that sequence, so a copy made from a Parcel has bookType -1. Derived ids come from
 * SuperPaymentEntity.
 */
package com.tormelin.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class SimplePaymentEntity extends SuperPaymentEntity {
	private String id;
	private String bookId;
	private String subId;
	private String itemId;
	private String name;
	private String price;
	private String baseUrl;
	/**
	 * 0 is the unset value. PaymentFlowHelper acts specially on 5 in parsePurchaseCharpters and on
	 * 6 in DownloadAsyncTask.
	 */
	private int resourceType = 0; // 资源类型
	private String relativePath;
	private int priceState;
	private int bookType = -1;// 书的类型

	private int paymentHite;

	private String buymessageformat;

	private String buymessagevalue;

	private String fromRoChapter;

	private String resultMsg;

	private String payMessage;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getBookId() {
		return bookId;
	}

	@Override
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public String getSubId() {
		return subId;
	}

	@Override
	public void setSubId(String subId) {
		this.subId = subId;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public int getResourceType() {
		return resourceType;
	}

	@Override
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public int getPriceState() {
		return priceState;
	}

	@Override
	public void setPriceState(int priceState) {
		this.priceState = priceState;
	}

	@Override
	public String getRelativePath() {
		return relativePath;
	}

	@Override
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	/**
	 * Leaves every string null, resourceType, priceState and paymentHite 0, and bookType -1 until
	 * setters fill them.
	 */
	public SimplePaymentEntity() {

	}

	/**
	 * Used by CREATOR; all parceled fields are overwritten from the stream.
	 */
	public SimplePaymentEntity(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int getPaymentHite() {
		return paymentHite;
	}

	@Override
	public void setPaymentHite(int paymentHite) {
		this.paymentHite = paymentHite;
	}

	@Override
	public String getBuymessageformat() {
		return buymessageformat;
	}

	@Override
	public void setBuymessageformat(String buymessageformat) {
		this.buymessageformat = buymessageformat;
	}

	@Override
	public String getBuymessagevalue() {
		return buymessagevalue;
	}

	@Override
	public void setBuymessagevalue(String buymessagevalue) {
		this.buymessagevalue = buymessagevalue;
	}

	@Override
	public String getFromRoChapter() {
		return fromRoChapter;
	}

	@Override
	public void setFromRoChapter(String fromRoChapter) {
		this.fromRoChapter = fromRoChapter;
	}

	@Override
	public String getResultMsg() {
		return resultMsg;
	}

	@Override
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@Override
	public String getPayMessage() {
		return payMessage;
	}

	@Override
	public void setPayMessage(String payMessage) {
		this.payMessage = payMessage;
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads eight strings, then three ints, then five strings. A new field must take the same slot
	 * here and in writeToParcel, or every later field is read from the wrong position.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		bookId = in.readString();
		subId = in.readString();
		itemId = in.readString();
		name = in.readString();
		price = in.readString();
		baseUrl = in.readString();
		relativePath = in.readString();
		resourceType = in.readInt();
		priceState = in.readInt();
		paymentHite = in.readInt();
		buymessageformat = in.readString();
		buymessagevalue = in.readString();
		fromRoChapter = in.readString();
		resultMsg = in.readString();
		payMessage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.bookId);
		dest.writeString(this.subId);
		dest.writeString(this.itemId);
		dest.writeString(this.name);
		dest.writeString(this.price);
		dest.writeString(this.baseUrl);
		dest.writeString(this.relativePath);
		dest.writeInt(this.resourceType);
		dest.writeInt(this.priceState);
		dest.writeInt(this.paymentHite);
		dest.writeString(this.buymessageformat);
		dest.writeString(this.buymessagevalue);
		dest.writeString(this.fromRoChapter);
		dest.writeString(this.resultMsg);
		dest.writeString(this.payMessage);
	}

	/**
	 * Android finds this public static field by name when unparceling, so its name and type must
	 * stay.
	 */
	public static final Parcelable.Creator<SimplePaymentEntity> CREATOR = new Parcelable.Creator<SimplePaymentEntity>() {

		@Override
		public SimplePaymentEntity createFromParcel(Parcel source) {
			return new SimplePaymentEntity(source);
		}

		@Override
		public SimplePaymentEntity[] newArray(int size) {
			return new SimplePaymentEntity[size];
		}
	};

	@Override
	public int getBookType() {
		return bookType;
	}

	@Override
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

}
