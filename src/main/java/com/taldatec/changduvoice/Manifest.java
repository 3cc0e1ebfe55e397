/*
 * Holds the package's custom permission name as a string constant.
 */
package com.taldatec.changduvoice;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.taldatec.changduvoice.permission.MIPUSH_RECEIVE";
  }
}
