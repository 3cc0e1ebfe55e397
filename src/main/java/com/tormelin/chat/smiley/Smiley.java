/*
 * One emoticon entry, written in text as its tip between IMGSTART and IMGEND, such as "[ok]", plus
 * its name, optional file path and last-used time.
 */
package com.tormelin.chat.smiley;

public class Smiley {

    public static final String IMGSTART = "[";
    public static final String IMGEND = "]";

    public String name;
    public String tip;
    public String path;

    /**
     * 最后一次使用的时间
     */
    public long lastUsedTime;

    public static String getStartString() {
        return IMGSTART;
    }

    public static String getEndString() {
        return IMGEND;
    }


    public static final int SIZE_STANDARD = 20;
    public static final int SIZE_TEXT = 16;
}
