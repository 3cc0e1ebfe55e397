/*
 * Distinct integer codes for network state; every connected state is above NETWORK_NONE and
 * unknown is below it.
 */
package com.solrovia.commonlib.constants;

public class NetworkStateConstants {
    //未知状态
    public static final int NETWORK_UNKNOWN = -1;
    //无网络
    public static final int NETWORK_NONE = 0;
    //移动网络
    public static final int NETWORK_MOBILE = 1;
    //WiFi网络
    public static final int NETWORK_WIFI = 2;
}
