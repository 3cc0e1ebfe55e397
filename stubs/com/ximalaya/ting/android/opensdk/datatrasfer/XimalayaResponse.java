// A stand-in for the Ximalaya open SDK's XimalayaResponse: the base of every answer CommonRequest gives.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
