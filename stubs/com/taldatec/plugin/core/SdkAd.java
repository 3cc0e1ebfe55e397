// A plain stand-in for the ad plugin's loaded ad; the stand-in plugin never loads one.
package com.taldatec.plugin.core;

public class SdkAd {
}
