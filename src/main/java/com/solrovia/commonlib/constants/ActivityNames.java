/*
 * Holds two fully qualified activity class names as plain string constants, so they can be named
 * without importing those classes.
 */
package com.solrovia.commonlib.constants;

public class ActivityNames {

    public static final String DETAIL_NAME = "com.taldatec.changduvoice.detail.DetailActivity";
    public static final String RADIO_NAME = "com.taldatec.changduvoice.ximalaya.activity.RadioActivity";

}
