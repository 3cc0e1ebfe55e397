/*
 * Keeps the catalog license codes as String constants, so callers must compare them as strings
 * rather than as ints.
 */
package com.taldatec.changduvoice.net;

public class NetParamConstants {


    /**
     * 目录是否免费|是否支付<br>
     * 0 为免费<br>
     * 1 为需要支付<br>
     * 2 为已经支付<br>
     */
    public static final String CATALOG_LICENSE_FREE = "0";

    public static final String CATALOG_LICENSE_NEED_PAY = "1";

    public static final String CATALOG_LICENSE_PAYED = "2";

}
