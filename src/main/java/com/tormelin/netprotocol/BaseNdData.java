/*
 * Holds the shared shape of a decoded network response: a result code with an error message,
 * optional page info, and static helpers that turn text fields into numbers, booleans and arrays
 * without throwing. A subclass gets its bytes through the byte-array constructor, which hands them
 * straight to its parseData, where the helpers below are meant to be used on the decoded text.
 * Every parse helper logs and falls back to a default instead of passing an exception on.
 */
package com.tormelin.netprotocol;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public abstract class BaseNdData implements Serializable {

    protected static final long serialVersionUID = 1L;

    /**
     * 没有错误，操作成功
     */
    public static final int RESULT_SUCCEEDED = 10000;
    /**
     * 操作失败
     */
    public static final int RESULT_COMMONERROR = 10001;
    /**
     * 服务器端异常
     */
    public static final int RESULT_SERVEREXCEPTION = 10002;
    /**
     * 重新登录
     */
    public static final int ERROR_RELOGIN = 10003;
    /**
     * server 返回了错误的信息(由于服务端错误 的客户端判断)
     */
    public static final int RESULT_SERVER_RESPONSE_ERROR = -99;

    /**
     * 分隔符
     */
    public static final String SEPARATOR = "#";

    /**
     * Page counters copied from one response to another; all four start at 0 until set.
     */
    public static class Pagination implements Serializable {
        private static final long serialVersionUID = 1L;
        public int recordNum;
        public int pageSize;
        public int pageIndex;
        public int pageNum;

        /**
         * A null argument is ignored, so the current four values stay as they were.
         */
        public void setPageInfo(BaseNdData.Pagination pagination) {
            if (pagination != null) {
                this.recordNum = pagination.recordNum;
                this.pageSize = pagination.pageSize;
                this.pageIndex = pagination.pageIndex;
                this.pageNum = pagination.pageNum;
            }
        }

        /**
         * For example, recordNum 25, pageSize 10, pageIndex 1, pageNum 3 prints "recordNum: 25,
         * pageSize: 10, pageIndex: 1, pageNum: 3".
         */
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("recordNum: ");
            result.append(recordNum);
            result.append(", pageSize: ");
            result.append(pageSize);
            result.append(", pageIndex: ");
            result.append(pageIndex);
            result.append(", pageNum: ");
            result.append(pageNum);
            return result.toString();
        }
    }

    public int resultState;
    public String errMsg;

    protected final byte ND_TYPE_INT = 0, ND_TYPE_LONG = 1, ND_TYPE_DOUBLE = 2, ND_TYPE_FLOAT = 3, ND_TYPE_STRING = 4;
    private static final String TAG = "BaseNdData";

    public BaseNdData() {
    }

    /**
     * parseData runs inside this constructor, before any subclass field initializers, so a
     * subclass field that has an initializer will be reset after parseData has set it.
     */
    public BaseNdData(byte[] netData) {
        parseData(netData);
    }

    /**
     * Package-private, so only classes in com.tormelin.netprotocol can implement it.
     */
    abstract void parseData(byte[] netData);

    protected static int parseInt(String str) {
        return parseInt(str, 0);
    }

    /**
     * Any failure, including a null or blank string, yields def: "12" gives 12, while "12.5" or
     * null gives def.
     */
    protected static int parseInt(String str, int def) {
        int result = def;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            Log.e(TAG, "$$  ERROR: [parseInt]: " + str);
        }
        return result;
    }

    protected static float parseFloat(String str) {
        return parseFloat(str, 0);
    }

    protected static float parseFloat(String str, float def) {
        float result = def;
        try {
            result = Float.parseFloat(str);
        } catch (Exception e) {
            Log.e(TAG, "$$  [parseFloat]" + str);
        }
        return result;
    }

    protected static long parseLong(String str) {
        return parseLong(str, 0L);
    }

    protected static long parseLong(String str, long def) {
        long result = def;
        try {
            result = Long.parseLong(str);
        } catch (Exception e) {
            Log.e(TAG, "[parseLong]" + e.getMessage());
        }
        return result;
    }

    /**
     * Only "1" or any casing of "true" gives true, so "TRUE" is true and "yes" or "0" is false; a
     * null string throws inside the try at toLowerCase and ends as false.
     */
    protected static boolean parseBoolean(String str) {
        boolean result = false;
        try {
            if ("1".equals(str) || "true".equals(str.toLowerCase())) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "$$  [parseBoolean]: " + str);
        }
        return result;
    }

    protected static String[] split(String dataStr) {
        return split(dataStr, SEPARATOR);
    }

    /**
     * Null or empty input gives null, not an empty array, so callers must check for null. The
     * separator is a regular expression, and trailing empty parts are dropped, so "a#b##" gives
     * ["a", "b"].
     */
    protected static String[] split(String dataStr, String separator) {
        String[] array = null;
        if (!TextUtils.isEmpty(dataStr)) {
            array = dataStr.split(separator);
        }
        return array;
    }

    private static final String[] INTERPUNCTIONS = { "'", "\"" };

    /**
     * With an empty or null delimiter, single quotes are stripped first, then double quotes, so
     * "'\"x\"'" becomes "x". Trimming runs only after stripping, so a value with spaces outside
     * its quotes keeps them.
     */
    protected static String withoutForeAftInterpunction(String source, String delimiter) {
        String result = source;
        if (TextUtils.isEmpty(delimiter)) {
            for (String item : INTERPUNCTIONS) {
                result = withoutForeAftSingleSign(result, item);
            }
        } else {
            result = withoutForeAftSingleSign(result, delimiter);
        }
        if (!TextUtils.isEmpty(result)) {
            result = result.trim();
        }
        return result;
    }

    private static String withoutForeAftSingleSign(String source, String sign) {
        String result = source;
        // The first and last character are removed, and if the sign still appears past the first
        // inner position the original is kept: "'abc'" becomes "abc", but "'a'b'" stays unchanged.
        if (!TextUtils.isEmpty(result) && result.startsWith(sign) && result.endsWith(sign)) {
            result = result.substring(1, result.length() - 1);
            if (result.indexOf(sign) > 0) {
                result = source;
            }
        }
        return result;
    }

}
