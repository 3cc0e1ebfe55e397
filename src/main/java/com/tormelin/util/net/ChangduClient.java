/*
 * Opens HTTP GET input streams through DownloadHelper: one for a list URL used as given, and one
 * for a book URL that is first rebuilt so only its last path segment is percent-encoded.
 */
package com.tormelin.util.net;

import android.content.Context;
import android.util.Log;

import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;

import java.io.InputStream;
import java.net.URLEncoder;

public class ChangduClient
{
    private static String getBookUrl(String url)
    {
        Log.i("url", url);
        String domain = url.substring(0, url.lastIndexOf("/") + 1);
        String filename = URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1));
        StringBuffer encodeFileName = new StringBuffer(filename.length() * 2);
        // URLEncoder turns spaces into '+', the server expects "%20"
        for(int i = 0; i < filename.length(); i++)
        {
            char c = filename.charAt(i);
            if(c == '+')
                encodeFileName.append("%20");
            else
                encodeFileName.append(c);
        }
        
        return domain + encodeFileName.toString();
    }

    
    public static InputStream getBookList(Context context, String url)
    {
        return DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getInputStream(url, -1);
    }

    public static InputStream getBook(Context context, String url)
    {
        String encodeFileName = getBookUrl(url);
          return DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).getInputStream(encodeFileName, -1);
    }
}
