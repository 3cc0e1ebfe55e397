/*
 * Shared key strings for Intent extras, so sender and receiver use the same names, plus the int
 * values carried under the FROM key. Each string constant equals its own name except TYPE and ID,
 * which are lowercase.
 */
package com.taldatec.changduvoice.business;

public class IntentParams {
    public static final String AUTO_PLAY = "AUTO_PLAY";
    public static final String AUTO_PAY = "AUTO_PAY";

    public static final String BATCH_PAY_TIP_DATA = "BATCH_PAY_TIP_DATA";
    public static final String PAY_TIP_DATA = "PAY_TIP_DATA";

    public static final String COMMENT_ID = "COMMENT_ID";
    public static final String BOOK_ID = "BOOK_ID";
    public static final String BOOK_INDEX = "BOOK_INDEX";
    public static final String DOWNLOAD_OR_PLAY = "DOWNLOAD_OR_PLAY";
    public static final String TYPE = "type";
    public static final String PLACEID="PLACEID";

    public static final String ID = "id";
    /**
     * The FROM extra carries one of the FROM_ values below; FROM_HOME and FROM_APPOINT_INDEX both
     * hold 3.
     */
    public static final String FROM = "FROM";
    public static final int FROM_DOWNLOAD = 1; //表示下载单本
    public static final int FROM_HOME = 3; // 表示首页离线下载
    public static final int FROM_PAY_RECORD = 2; // 表示购买记录
    public static final int FROM_APPOINT_INDEX = 3; // 表示指定下载
}
