/*
 * Short codes naming the encryption used for payment info: 1 for MD5, 2 for RSA and 3 for 3DES.
 */
package com.taldatec.bridge.changdupay.protocol.pay;

public class PayInfoEncryptType {
    /*
     * MD5加密方式
     */
    public final static short MD5 = 1;
    /**
     * RSA加密方式
     */
    public final static short RSA = 2;
    /*
     * 3DES加密方式
     */
    public final static short THREEDES = 3;
}
