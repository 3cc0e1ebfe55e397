/*
 * Finds a channel string for the running app by trying three sources in turn: a private internal
 * file, the "chl" element of an XML asset, and a per-package XML file on external storage. The
 * first non-empty value wins. A value found in the asset or on external storage is copied into the
 * internal file, so later calls stop at the first source. read is synchronized on the class, so
 * concurrent callers cannot interleave the look-up-then-copy sequence. It returns null when no
 * source yields a value.
 */
package com.nd.channel;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelReader {

    /**
     * Only static methods are offered, so no instances are created.
     */
    private ChannelReader() {
    }

    /**
     * 读取渠道号
     */
    public static synchronized String read(Context context) {
        // 第一次获取，从内部存储读取
        String channel = readInternalStorage(context);
        // A missing file gives null and a whitespace-only file trims to "", and both fall through
        // to the asset lookup.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // 第二次获取，从asset下取
        channel = readAssetStorage(context);
        if (!TextUtils.isEmpty(channel)) {
            // Caching here means the next call returns from the internal file without opening or
            // parsing the asset.
            copy2InternalStorage(context, channel);
            return channel;
        }
        
        //第三次获取，从sdcard下读取
        channel = readExternalStorage(context);
        if (!TextUtils.isEmpty(channel)) {
            // The same caching as for the asset, so external storage is not read again once a
            // value is stored.
            copy2InternalStorage(context, channel);
            return channel;
        }

        // 以上方法都无法获取到渠道，返回null
        return null;
    }

    /**
     * Reads the whole private file into memory in 128-byte chunks and decodes it as UTF-8 in one
     * step, so a multi-byte character split across chunks still decodes correctly. Returns null on
     * any IOException, including the file not existing yet on first run.
     */
    private static String readInternalStorage(Context context) {
        InputStream is = null;
        try {
            is = context.openFileInput(ChannelConstants.INTERNAL_CHANNEL_FILE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            String result = new String(baos.toByteArray(), ChannelConstants.CHARSET);
            result = result.trim();
            is.close();
            return result;
        } catch (IOException e) {
            return null;
        } finally {
            // This closes the stream on the error path; on success it was already closed before
            // returning.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Returns null unless storage is mounted and the shared directory exists.
     */
    private static String readExternalStorage(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), ChannelConstants.EXTERNAL_CHANNEL_DIR);
        if (!dir.exists()) {
            return null;
        }
        String packageName = context.getPackageName();
        // The file name is the package name lower-cased with a fixed locale, e.g. "com.Foo.app"
        // becomes "com.foo.app". The map lookup below still uses the original-case package name.
        File f = new File(dir, packageName.toLowerCase(Locale.ENGLISH));
        if (f.exists()) {
            Map<String, String> channelMap = ExternalChannelFile.read(f);
            // ExternalChannelFile.read never returns null, so get is safe, but it yields null when
            // the file has no entry for this package.
            return channelMap.get(packageName);
        }
        return null;
    }

    /**
     * Walks the whole document. Every start tag whose name matches tagName ignoring case
     * overwrites result, so the last match wins. Parse or IO errors are printed and whatever was
     * found before the error is returned, or null if nothing was found.
     */
    private static String readAssetChannelFile(InputStream is, String tagName) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        String result = null;
        try {
            xmlPullParser.setInput(new InputStreamReader(is, ChannelConstants.CHARSET));
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    if (tagName.equalsIgnoreCase(name)) {
                        result = xmlPullParser.nextText();
                        result = result.trim();
                    }
                    break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If the asset is absent, open throws, and the method falls through to return null.
     */
    private static String readAssetStorage(Context context) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open("NdChannelId.xml");// 读取NdChannelId.xml文件
            return readAssetChannelFile(is, "chl");// 从xml文件中读取channel内容
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Overwrites the private file with the channel in UTF-8. Failures are swallowed, so the caller
     * still returns the channel it found, and the next read simply repeats the fallback lookup.
     */
    private static void copy2InternalStorage(Context context, String channel) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(ChannelConstants.INTERNAL_CHANNEL_FILE,
                    Context.MODE_PRIVATE);
            fos.write(channel.getBytes(ChannelConstants.CHARSET));
            fos.flush();
            fos.close();
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
