/*
 * Holds shared millisecond time spans and the app's storage paths. The static block first roots
 * every path at external storage plus a folder named after the package. That lookup reads
 * CommonLib.mCtx, so the context must be set before this class is first touched, or class loading
 * fails. initDirectory may then move the paths to suit the current storage state, and it creates
 * each folder, so call it before doing file work on these paths.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;

import java.io.File;

public class SystemConst {
    /**
     * These are millisecond spans. MONTH is a flat 30 days and YEAR is 12 such months, so a year
     * here is 360 days.
     */
    public static long SECOND = 1000;
    public static long MINUTE = 60 * SECOND;
    public static long HOUR = 60 * MINUTE;
    public static long DAY = 24 * HOUR;
    public static long WEEK = 7 * DAY;
    public static long HALF_DAY = 12 * HOUR;
    public static long MONTH = 30 * DAY;
    public static long YEAR = 12 * MONTH;


    public static String BASE_DIR;

    public static String IMAGE_DIR;


    public static String HOT_KEY_DIR;

    public static String CACHE_HTTP_DATA_DIR;

    public static String TMP_FILE;

    public static String SOFT_DIR;

    public static String VOICE_CACHE;

    public static String DOWNLOAD_DIR;

    public static String VOICE_DOWNLOAD_DIR;


    static {
        // getCacheFileName starts with a slash, so package a.b.app gives the external storage root
        // followed by /app. Each subpath below ends with a slash so that file names can be
        // appended directly, as getPicPath does.
        BASE_DIR = Environment.getExternalStorageDirectory() + getCacheFileName();
        IMAGE_DIR = BASE_DIR + "/image/";
        HOT_KEY_DIR = BASE_DIR + "/hotkey/";
        CACHE_HTTP_DATA_DIR = BASE_DIR + "/cachehttp/";
        TMP_FILE = BASE_DIR + "/temp/";
        SOFT_DIR = BASE_DIR + "/apps/";
        VOICE_CACHE = BASE_DIR + "/voicecache/";
        DOWNLOAD_DIR = BASE_DIR + "/download/";
        VOICE_DOWNLOAD_DIR = BASE_DIR + "/voices/";
    }
    public static void initDirectory(Context ctx){
        String state = Environment.getExternalStorageState();
        // Without mounted external storage, all paths move under the internal files dir. With it,
        // only the voice download folder moves to the app-specific external dir, and the others
        // keep their static-block values.
        if(!Environment.MEDIA_MOUNTED.equals(state)){
            BASE_DIR = ctx.getFilesDir().getAbsolutePath();
            IMAGE_DIR = BASE_DIR + "/image/";
            HOT_KEY_DIR = BASE_DIR + "/hotkey/";
            CACHE_HTTP_DATA_DIR = BASE_DIR + "/cachehttp/";
            TMP_FILE = BASE_DIR + "/temp/";
            SOFT_DIR = BASE_DIR + "/apps/";
            VOICE_CACHE = BASE_DIR + "/voicecache/";
            DOWNLOAD_DIR = BASE_DIR + "/download/";
            VOICE_DOWNLOAD_DIR = BASE_DIR + "/voices/";
        }else{
            try {
               // If this lookup throws, the catch keeps the voice download path set in the static
               // block.
               VOICE_DOWNLOAD_DIR =  ctx.getExternalFilesDir(null).getPath() +"/voices/";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mkdirs(IMAGE_DIR);
        mkdirs(HOT_KEY_DIR);
        mkdirs(CACHE_HTTP_DATA_DIR);
        mkdirs(TMP_FILE);
        mkdirs(SOFT_DIR);
        mkdirs(VOICE_CACHE);
        mkdirs(DOWNLOAD_DIR);
        mkdirs(VOICE_DOWNLOAD_DIR);
    }
    /**
     * Existing folders are left alone, and any exception is printed instead of thrown, so one bad
     * path does not stop the remaining mkdirs calls in initDirectory.
     */
    public static void mkdirs(String path){
        try {
            File f = new File(path);
            if(!f.exists()){
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static String getCacheFileName(){
        StringBuffer sb = new StringBuffer("/");
        String pkg = CommonLib.mCtx.getPackageName();
        if(!TextUtils.isEmpty(pkg)){
            // split takes a regex, hence the escaped dot. The last segment names the folder, and
            // an empty package name falls back to the fixed name.
            String[] arr = pkg.split("\\.");
            if(arr != null && arr.length > 0){
                sb.append(arr[arr.length - 1]);
            }else{
                sb.append("mobovoice");
            }
        }else{
            sb.append("mobovoice");
        }

        return sb.toString();
    }

    public static String getPicPath(String picName){

        return  new StringBuffer().append(IMAGE_DIR).append(picName).toString();
    }
}
