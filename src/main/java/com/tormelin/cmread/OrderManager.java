/*
 * One static method takes url and psw strings and, as written, returns null for every input.
 */
package com.tormelin.cmread;

import java.io.UnsupportedEncodingException;

public class OrderManager {
   
    public static String getPostData(String url,String psw) throws UnsupportedEncodingException {
        return null;
    }
}
