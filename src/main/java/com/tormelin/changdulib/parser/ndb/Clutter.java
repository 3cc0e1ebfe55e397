/*
 * Builds and parses a book reference string: "nd:", then type, id and path joined by "`~". The
 * path may itself be an "nd:" string carrying chapter index, excursion and offset. The string
 * constructor parses this form and the static toString overloads build it; getNdbType and
 * fromNdbType map the NDB1 and NDB2 constants to generations 1 and 2.
 */
package com.tormelin.changdulib.parser.ndb;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Utils;

public class Clutter {
    /**
     * Unidentified type.
     */
    public static final int UNIDENTIFIED = 1;

    /**
     * Unknown type.
     */
    public static final int UNKNOWN = 0;

    /**
     * First generation NDB type.
     */
    public static final int NDB1 = 101;

    /**
     * Second generation NDB type.
     */
    public static final int NDB2 = 102;

    /**
     * E-book type.
     */
    @Deprecated
    public static final int BOOK = 104;

    /**
     * UMD type.
     */
    public static final int UMD = 105;

    //region ==================Clutter Format==================
    private static final String PREFIX = "nd:";
    /**
     * Passed to String.split, which treats it as a regex, but neither character is special there.
     */
    private static final String SEPARATOR = "`~";
    //endregion

    private int type;
    private long id;
    private String path;

    /**
     * -1 marks a field that was missing or not numeric in a nested path; excursion instead stays 0
     * when there is no nested part at all.
     */
    private int offset = -1;
    private int chapterIndex = -1;
    private long excursion;

    /**
     * Initialize a new instance of the Clutter.
     */
    public Clutter(int type, int id, String path) {
        this.type = type;
        this.id = id;
        this.path = path;
    }

    /**
     * Parse the clutter and make a new instance.
     */
    public Clutter(String clutter) {
        // Example: "nd:102`~7`~nd:3`~100`~5`~/a.ndb" gives type 102, id 7, chapterIndex 3,
        // excursion 100, offset 5 and path "/a.ndb". An empty string stays UNKNOWN; a string
        // without the prefix becomes UNIDENTIFIED with the whole string as path.
        type = UNKNOWN;
        if (TextUtils.isEmpty(clutter)) {
            return;
        }
        if (!clutter.startsWith(PREFIX)) {
            type = UNIDENTIFIED;
            this.path = clutter;
            return;
        }
        String temp = clutter.substring(PREFIX.length());
        // Limit 3 keeps any later separators inside the path field.
        String[] arr = temp.split(SEPARATOR, 3);
        if (arr == null || arr.length == 0) {
            return;
        }
        // A type that reads as UNKNOWN stops parsing here, leaving id 0 and path null.
        type = Utils.getInteger(arr[0], UNKNOWN);
        if (type == UNKNOWN) {
            return;
        }

        if (arr.length > 1) {
            id = Utils.getLong(arr[1], 0L);
        }
        if (arr.length > 2) {
            path = arr[2];
            if (path != null && path.startsWith(PREFIX)) {
                arr = path.substring(PREFIX.length()).split(SEPARATOR,  4);
                // With fewer than four nested fields, path keeps the whole nested "nd:" string.
                if (arr.length >= 4) {
                    chapterIndex = Utils.getInteger(arr[0], -1);
                    excursion = Utils.getLong(arr[1], -1L);
                    offset = Utils.getInteger(arr[2], -1);
                    path = arr[3];
                }
            }
        }
    }

    /**
     * E-book type.
     * <p/>
     * <p>The following types are predefined: <code> {@link #UNIDENTIFIED} {@link #UNKNOWN} {@link #NDB1} {@link #NDB2} {@link #BOOK}</code>
     */
    public int getType() {
        return type;
    }

    /**
     * @return The e-book identifier.
     */
    public long getId() {
        return id;
    }

    /**
     * @return The e-book path.
     */
    public String getPath() {
        return path;
    }

    public long getExcursion() {
        return excursion;
    }

    public int getOffset() {
        return offset;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getNdbType() {
        switch (type) {
            case NDB1:
                return 1;
            case NDB2:
                return 2;
            default:
                return 0;
        }
    }

    public boolean isNDB() {
        switch (type) {
            case NDB1:
            case NDB2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        // Writes only type, id and path, so chapterIndex, excursion and offset do not appear in
        // the result.
        return toString(type,id,path);
    }

    public static String toString(int type) {
        return PREFIX + type;
    }

    public static String toString(int type, long id) {
        return PREFIX + type + SEPARATOR + id;
    }

    public static String toString(int type,String path) {
        return PREFIX + type + SEPARATOR + path;
    }

    public static String toString(int type, long id, String path) {
        String s = PREFIX + type + SEPARATOR + id;
        // A null path drops the third field entirely, so parsing the result leaves path null.
        if(path != null) {
            s += SEPARATOR + path;
        }
        return s;
    }

    /**
     * Wraps position data as a nested "nd:" path; for example (102, 7, 3, 100, 5, "/a.ndb") gives
     * "nd:102`~7`~nd:3`~100`~5`~/a.ndb", which the string constructor parses back field by field.
     */
    public static String toString(int type, long id, int chapterIndex, long excursion, int offset,String path){
        return toString(type,id, PREFIX + chapterIndex
                + SEPARATOR + excursion +  SEPARATOR + offset +
                SEPARATOR + path);
    }

    /**
     * Reverses getNdbType for 1 and 2; any other number gives UNKNOWN.
     */
    public static int fromNdbType(int type) {
        switch (type) {
            case 1:
                return Clutter.NDB1;
            case 2:
                return Clutter.NDB2;
            default:
                return UNKNOWN;
        }
    }
}
