package com.solrovia.commonlib.utils;

import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    public static String formatByDefault(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * 不带扩展名的文件名，扩展名从最后一个.截取
     */
    public static String getFileName(String file) {

        int start = file.lastIndexOf("/") + 1;
        int dot = file.lastIndexOf(".");
        if (dot < start) {
            return file.substring(start);
        } else {
            return file.substring(start, dot);
        }
    }

    public static long parseKbOrMbToLong(String fileSize) {
        long size = 0L;
        if (fileSize == null) {
            return size;
        }
        try {
            size = Long.parseLong(fileSize);
        } catch (NumberFormatException e) {
            try {
                String sizeStr = "",
                    sizeUnit = "";
                for (int i = 0, length = fileSize.length(); i < length; i++) {
                    char c = fileSize.charAt(i);
                    if (Character.isDigit(c) || c == '.') {
                        sizeStr += c;
                    } else if (!Character.isWhitespace(c)) {
                        sizeUnit += c;
                    }
                }
                float value = Float.parseFloat("".equals(sizeStr) ? "0" : sizeStr);
                if (sizeUnit.equalsIgnoreCase("KB") || sizeUnit.equalsIgnoreCase("K")) {
                    value *= 1024;
                } else if (sizeUnit.equalsIgnoreCase("MB") || sizeUnit.equalsIgnoreCase("M")) {
                    value *= (1024 * 1024);
                }
                size = (long) value;

            } catch (Exception e1) {
                size = 0L;
                e1.printStackTrace();
            }
        }

        return size;
    }
    public static String parseUnicode(String content){
		Pattern p = Pattern.compile("&#[0-9]+;");
		Matcher m = p.matcher(content);
		StringBuffer builder = new StringBuffer();
		while(m.find()){
			final String key = content.substring(m.start() + 2, m.end() - 1);
			int value = 0;
			try {
				value = Integer.valueOf(key);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}
			m.appendReplacement(builder, Matcher.quoteReplacement(String.valueOf((char)value)));
		}
		m.appendTail(builder);
		return builder.toString();
	}

    public static String parseLongToKbOrMb(long value, int decimalPlaces) {

        float radix = 1;
        switch (decimalPlaces) {
            case 1:
                radix = 10;
                break;
            case 2:
                radix = 100;
                break;
            case 3:
                radix = 1000;
                break;
            case 4:
                radix = 10000;
                break;
            default:
                break;
        }

        float num = value;
        if (num < 1024) {
            return (Math.round(num * radix) / radix) + "B";
        }
        num = num / 1024;
        if (num < 1024) {
            return (Math.round(num * radix) / radix) + "KB";
        } else {
            num = num / 1024;
            if (num < 1024) {
                return (Math.round(num * radix) / radix) + "MB";
            } else {
                num = num / 1024;
                return (Math.round(num * radix) / radix) + "GB";
            }
        }
    }

    public static String formatSizeForInt(long value) {
        String unit = "B";
        if (value >= 1024) {
            unit = "K";
            value = value / 1024;
        }
        if (value >= 1024) {
            unit = "M";
            value = value / 1024;
        }
        if (value >= 1024) {
            unit = "G";
            value = value / 1024;

        }

        return String.valueOf(value) + unit;
    }

    public static String formatSize(long value) {
        String unit = " B";
        if (value >= 1024) {
            unit = " KB";
            value = value / 1024;

            if (value >= 1024) {
                unit = " MB";
                value = value / 1024;

            }
        }
        DecimalFormat df = new DecimalFormat("0.00");
        df.setGroupingSize(2);
        return df.format(value) + unit;
    }

    public static String formatSize(float value) {
        String unit = " B";
        if (value >= 1024) {
            unit = " KB";
            value = value / 1024;

            if (value >= 1024) {
                unit = " MB";
                value = value / 1024;

            }
        }
        DecimalFormat df = new DecimalFormat("0.0");
        df.setGroupingSize(2);
        return df.format(value) + unit;
    }


    public static String formatSize(double value) {
        String unit = " B";
        if (value >= 1024) {
            unit = " KB";
            value = value / 1024;

            if (value >= 1024) {
                unit = " MB";
                value = value / 1024;

            }
        }
        DecimalFormat df = new DecimalFormat("0.00");
        df.setGroupingSize(2);
        return df.format(value) + unit;
    }


    public static String formatFileSize(long value) {
        float num = value;
        String unit = " B";
        if (num > 900) {
            unit = " KB";
            num = num / 1024;
        }
        if (num > 900) {
            unit = " MB";
            num = num / 1024;
        }
        if (num > 900) {
            unit = " GB";
            num = num / 1024;
        }
        if (num > 900) {
            unit = " TB";
            num = num / 1024;
        }
        if (num > 900) {
            unit = " PB";
            num = num / 1024;

        }

        if (num < 100) {
            return String.format("%.1f", num) + unit;
        } else {
            return String.format("%.0f", num) + unit;
        }
    }

    public static String[] partitionFormatSize(long value) {
        float num = value;
        String size[] = new String[2];
        size[1] = "B";
        if (num > 900) {
            size[1] = "K";
            num = num / 1024;
        }
        if (num > 900) {
            size[1] = "M";
            num = num / 1024;
        }
        if (num > 900) {
            size[1] = "G";
            num = num / 1024;
        }
        if (num > 900) {
            size[1] = "T";
            num = num / 1024;
        }
        if (num > 900) {
            size[1] = "P";
            num = num / 1024;

        }

        if (num < 100) {
            size[0] = String.format("%.1f", num);
        } else {
            size[0] = String.format("%.0f", num);
        }

        return size;
    }

    public static String countInfo(long count) {
        String countInfo;
        if (count >= 1024 * 1024 * 1024) {
            countInfo = ((int) ((count >> 20) / 1024f * 10.0)) / 10.0 + "G";
        } else if (count >= 1024 * 1024) {
            countInfo = ((int) ((count >> 10) / 1024f * 10.0)) / 10.0 + "M";
        } else if (count >= 1024) {
            countInfo = (count >> 10) + "K";
        } else {
            countInfo = (count >> 0) + "B";
        }
        return countInfo;
    }

    /**
     * 字符串截断，超长时末尾加省略符
     * 如：length = 8
     * 1234567890 -> 123456..
     */
    public static String subContentStringOrialBytes(String result, int length) {
        return subContentStringOrialBytes(result, length, "..");
    }
    public static String subContentStringOrialBytes(String result, int length, String extension) {
        if (result == null) return "";
        StringBuffer sb = new StringBuffer();
        if (result.length() <= length) return result;
        char[] arr = result.toCharArray();
        for (int i = 0; i < length - extension.length(); i++) {
            sb.append(arr[i]);
        }
        sb.append(extension);
        return sb.toString();
    }

    /**
     * 将可能为null的字符串变为空字符串
     *
     * @param str
     * @return
     */

    public static String nullToString(String str) {
        if (str == null || str.trim().equals("")) {
            return "";
        } else {
            return str;
        }
    }


    /**
     * 将String转换为int
     *
     * @param str
     * @return 出错0
     */

    public static int stringToInt(String str) {
        try {
            if (nullToString(str).equals("")) {
                return 0;
            } else {
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 将String转换为Long
     *
     * @param str
     * @return 出错0
     */
    public static long stringToLong(String str) {
        try {
            if (nullToString(str).equals("")) {
                return 0;
            } else {
                return Long.parseLong(str);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 将String转换为Float
     *
     * @param str
     * @return 出错0
     */

    public static float stringToFloat(String str) {
        try {
            if (nullToString(str).equals("")) {
                return 0;
            } else {
                return Float.parseFloat(str);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 取String字符
     *
     * @param str
     * @param maxLength
     * @return
     */
    public static String getSplitString(String str, int maxLength) {
        if (str == null || str.equals("")) {
            return "";
        }

        if (str.length() > maxLength) {
            return str.substring(0, maxLength);
        } else {
            return str;
        }
    }

    /**
     * 截取显示界面字符串
     *
     * @param str
     * @param maxLength
     * @return
     */
    public static String limitStr(String str, int maxLength) {
        if (str == null) {
            return " ";
        }
        if (str.length() > maxLength) {
            return str.substring(0, maxLength) + " ..";
        } else {
            return str;
        }
    }

    /**
     * 截取显示界面字符串
     *
     * @param str
     * @param maxLength
     * @return
     */
    public static String limitStr2(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        if (str.length() > maxLength) {
            return str.substring(0, maxLength) + "...";
        } else {
            return str;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str.trim());
    }


    /**
     * 数据流转化为16进制字符串
     *
     * @param b
     * @return
     */

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String hex;
        for (int i = 0; i < b.length; i++) {
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 16进制字符串转换为数据流
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0, j = 0; i < bytes.length; i++) {
            char chA = hexString.charAt(j++);
            char chB = hexString.charAt(j++);
            bytes[i] = (byte) ((parse(chA) << 4) | parse(chB));
        }
        return bytes;
    }

    private static int parse(char ch) {
        if (ch >= 'a') {
            return (ch - 'a' + 10) & 0x0f;
        }
        if (ch >= 'A') {
            return (ch - 'A' + 10) & 0x0f;
        }
        return (ch - '0') & 0x0f;
    }


    public static String stringToJson(String string) {
        if (string == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int len = string.length();

        for (int i = 0; i < len; i++) {
            char ch = string.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (ch >= '\u0000' && ch <= '\u001F') {
                        String hex = Integer.toHexString(ch);
                        sb.append("\\u");
                        for (int k = 0; k < 4 - hex.length(); k++) {
                            sb.append('0');
                        }
                        sb.append(hex.toUpperCase());
                    } else {
                        sb.append(ch);
                    }

            }
        }
        return sb.toString();
    }

    /**
     * 获取拼音的第一个字符，如果不是以A-Z a-z 开头的字母，就返回#
     *
     * @param pinyin
     * @return
     */
    public static String getPinYinFirstChar(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        String str = pinyin.substring(0, 1).toUpperCase();
        if (str.matches("[A-Za-z]")) {
            return str;
        } else {
            return "#";
        }
    }

    public static String makeHtmlColorStr(String content, String color) {
        return new StringBuffer().append("<font color=\"").append(color).append("\">").append(content).append("</font>").toString();
    }

    public static String formatCount(String countStr) {
        double count;
        try {
            count = Double.parseDouble(countStr);
        } catch (Exception e) {
            e.printStackTrace();
            return countStr;
        }
        return formatCount(count);
    }

    public static String formatCount(double count) {
        //万的单位除以10000就是万，保留一位小数
        if (count > 10000) {
            return CommonLib.mCtx.getString(R.string.play_count_ten_thousand, String.format("%.1f", count / 10000));
        } else {
            return CommonLib.mCtx.getString(R.string.play_count, String.format("%d", (int) count));
        }
    }

    /**
     * 将\r\n换成<br/>.
     *
     * @param str
     * @return
     */
    public static String getHtmlWrap(String str) {
        return nullToString(str).replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>");
    }

}
