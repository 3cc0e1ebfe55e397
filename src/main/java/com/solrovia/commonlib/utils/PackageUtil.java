/*
 * Package helpers: check whether an app is installed, read the manifest data of an APK file, and
 * open the system installer for a downloaded APK.
 */
package com.solrovia.commonlib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PackageUtil {

    public static boolean hasInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic info. An unknown package throws
            // NameNotFoundException, which here means not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Package info of an APK file, or null when it can't be parsed.
     */
    public static PackageInfo getArchiveInfo(Context context, String archiveFilePath) {
        return context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Hands the APK to the system installer; from Android N through the app's file provider
     * (packageName + ".fileProvider").
     */
    public static void installPackageBySystem(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context, such as the application, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
