package com.taldatec.changduvoice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldatec.changduvoice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huaweimarket";
  public static final int VERSION_CODE = 10228;
  public static final String VERSION_NAME = "1.2.8";
}
