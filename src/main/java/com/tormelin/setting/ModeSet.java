/*
 * Holds mode settings: a screen light value, the device brightness, a WIFI-only flag, and GPS and
 * network location flags. It carries them across a Parcel as one Bundle. writeToParcel and the
 * Parcel constructor must use the same keys. mDeviceBrightness is not put into the Bundle, so an
 * instance read through CREATOR has it at 0.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 模式设置：屏幕亮度、WIFI、定位方式等。
 */
public class ModeSet implements Parcelable {
	int screenLight= 0;// 屏幕亮度
	/**
	 * 用户手机亮度值
	 */
	int mDeviceBrightness;

	boolean isWIFI = true;// 仅在WIFI下使用

	boolean isLocByGPS = false;// GPS定位

	boolean isLocByNet = false;// 手机网络定位

	public ModeSet() {
	}

	/**
	 * Reads back the Bundle written by writeToParcel. A missing key gives 0 or false, so an absent
	 * isWIFI reads as false even though the field defaults to true.
	 */
	public ModeSet(Parcel in) {
		Bundle bd = in.readBundle();
		this.screenLight = bd.getInt("screenLight");
		this.isWIFI = bd.getBoolean("isWIFI");
		this.isLocByGPS = bd.getBoolean("isLocByGPS");
		this.isLocByNet = bd.getBoolean("isLocByNet");
	}

	public int getScreenLight() {
		return screenLight;
	}

	public void setScreenLight(int screenLight) {
		this.screenLight = screenLight;
	}

	public int getDeviceBrightness() {
		return mDeviceBrightness;
	}

	public void setDeviceBrightness(int deviceBrightness) {
		mDeviceBrightness = deviceBrightness;
	}

	public boolean isWIFI() {
		return isWIFI;
	}

	public void setWIFI(boolean isWIFI) {
		this.isWIFI = isWIFI;
	}

	public boolean isLocByGPS() {
		return isLocByGPS;
	}

	public void setLocByGPS(boolean isLocByGPS) {
		this.isLocByGPS = isLocByGPS;
	}

	public boolean isLocByNet() {
		return isLocByNet;
	}

	public void setLocByNet(boolean isLocByNet) {
		this.isLocByNet = isLocByNet;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bd = new Bundle();
		bd.putInt("screenLight", screenLight);
		bd.putBoolean("isWIFI", isWIFI);
		bd.putBoolean("isLocByGPS", isLocByGPS);
		bd.putBoolean("isLocByNet", isLocByNet);
		dest.writeBundle(bd);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ModeSet> CREATOR = new Parcelable.Creator<ModeSet>() {
		public ModeSet createFromParcel(Parcel in) {
			return new ModeSet(in);
		}

		public ModeSet[] newArray(int size) {
			return new ModeSet[size];
		}
	};
}
