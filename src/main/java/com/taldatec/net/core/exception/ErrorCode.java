/*
 * Negative error codes for failures that carry no server code; ErrorHandle assigns the first four,
 * and the -2001 custom code is not used there.
 */
package com.taldatec.net.core.exception;

public class ErrorCode {
    public static final int UNKNOWN = -1;
    public static final int PARSE_ERROR = -1001;
    public static final int NETWORD_ERROR = -1002;
    public static final int TIMEOUT_ERROR = -1003;

    /**
     * 自定义错误码
     */
    public static final int DOWNLOAD_TEMP_FILE_NOT_EXIST = -2001;//下载文件临时文件不存在



}
