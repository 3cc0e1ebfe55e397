/*
 * Maps a URL's restype query parameter to an integer resource type, returning -1 for a null or
 * empty URL or one with no such parameter.
 */
package com.tormelin.zone;

public class BookType
{
    public static final int BOOK_TYPE_UNKNOWN = -1;
    public static final int BOOK_TYPE_NOVEL = 0;
    public static final int BOOK_TYPE_COMIC = 1;
    public static final int BOOK_TYPE_BOOK = 2;

    public static final int RES_TYPE_NOVEL = 5;
    public static final int RES_TYPE_COMIC = 11;
    public static final int RES_TYPE_BOOK = 8;
    
    public static int getBookResType(String url){
        if (url == null || url.equals("")) return BOOK_TYPE_UNKNOWN;
        return getBookTypeFromUrl(url);
    }
    
    private static int getBookTypeFromUrl(String url){
    String[] params = url.split("&");
    for (String param :params){
        // The match ignores case, and the first restype parameter wins, e.g. "a=1&ResType=11"
        // yields 11.
        if (param.toLowerCase().startsWith("restype=")){
            Integer ret;
            String value = param.substring("restype=".length());
            try{
                ret =  Integer.valueOf(value);
            }
            catch(Exception e0){
                // A non-numeric value falls back to scanning the whole URL, e.g. "restype=5x"
                // contains "restype=5" and gives 5, "restype=8…" gives 8, and anything else gives
                // 5.
                if (url.toLowerCase().indexOf("restype=5") != -1){
                    ret = RES_TYPE_NOVEL;
                }
                else if (url.toLowerCase().indexOf("restype=8") != -1){
                    ret = RES_TYPE_BOOK;
                }
                else
                    ret = RES_TYPE_NOVEL;
            }
            return ret;
        }
    }
    return BOOK_TYPE_UNKNOWN;
}

}
