/*
 * Holds three strings, a boolean and an int, and makes them Parcelable so an instance can be
 * passed in a Bundle or Intent. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, since a Parcel carries no field names.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

public class PayItem implements Parcelable{
    
    private String src;

    private String title;

    private String href;

    private boolean islastpay;

    private int  acttype;

   
    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean isLastpay() {
        return islastpay;
    }

    public void setIslastpay(boolean islastpay) {
        this.islastpay = islastpay;
    }
    

    public int getActtype() {
        return acttype;
    }

    public void setActtype(int acttype) {
        this.acttype = acttype;
    }

    public PayItem(String src, String title, String href, boolean islastpay, int acttype) {
        
        this.src = src;
        this.title = title;
        this.href = href;
        this.islastpay = islastpay;
        this.acttype = acttype;
    }

    public PayItem(Parcel in)
    {
        // Reads in exactly the order writeToParcel writes: three strings, then the flag as an int,
        // then acttype. Reordering either side shifts every later field.
        src=in.readString();
        title=in.readString();
        href=in.readString();
        // The boolean travels as 1 or 0, and any nonzero int reads back as true.
        islastpay=in.readInt()!=0;
        acttype=in.readInt();
    }
    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(src);
        parcel.writeString(title);
        parcel.writeString(href);
        parcel.writeInt(islastpay?1:0);
        parcel.writeInt(acttype);
    }
    
    /**
     * Parcelable requires this public static CREATOR field. newArray lets the framework build
     * typed arrays when it unparcels arrays of this type.
     */
    public static final Creator CREATOR = new Creator() {
        public PayItem createFromParcel(Parcel source) {
            return new PayItem(source);
        }

        public PayItem[] newArray(int size) {
            return new PayItem[size];
        }
    };
}
