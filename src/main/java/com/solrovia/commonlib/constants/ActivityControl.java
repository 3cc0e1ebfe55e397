/*
 * Holds one public mutable static flag, false until some caller sets it.
 */
package com.solrovia.commonlib.constants;

public class ActivityControl {
    public static boolean isEnterApplication = false;

}
