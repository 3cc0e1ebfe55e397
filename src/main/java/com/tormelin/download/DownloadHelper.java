package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.zone.ndaction.DownloadNdAction;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Entry to the downloaders, plus the network state and download file naming. */
public class DownloadHelper {

	private static final Pattern FILENAME = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	public static DownloadFactory.DownloadUtils getDownloadUtils(DownloadFactory.HttpType type) {
		return DownloadFactory.getDownloadUtils(ApplicationInit.baseContext, type);
	}

	public static HttpGetDownloadUtils getHttpGetDownloadUtils() {
		return (HttpGetDownloadUtils) getDownloadUtils(DownloadFactory.HttpType.get);
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationInit.baseContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The text of the "download finished" dialog: install for an app, open for anything else. */
	public static String getMessageContent(String name, int type) {
		boolean app = ".apk".equals(DownloadData.getFileEnding(type));
		return ApplicationInit.baseContext.getString(app ? R.string.software_download_end : R.string.content_download_end, name);
	}

	/**
	 * The file ending a download from url should have: the ending of the url's last path segment
	 * when it is a known one (list_file), else the default ending of the type, else "".
	 */
	public static String getRedirectUrlPostfix(String url, int type) {
		if (!TextUtils.isEmpty(url)) {
			String segment = Uri.parse(url).getLastPathSegment();
			if (segment != null) {
				int dot = segment.lastIndexOf('.');
				if (dot >= 0 && DownloadNdAction.isLegalPostfix(segment.substring(dot))) {
					return segment.substring(dot).toLowerCase();
				}
			}
		}
		return DownloadData.getFileEnding(type);
	}

	/**
	 * The path a finished download gets when its own has no file ending: the name the server gave
	 * (Content-Disposition), else the last segment of the redirected or the original url, in the
	 * item's folder. The finished ".temp" file is moved along.
	 */
	public static String getRedirectFilePath(DownloadData data, Map<String, List<String>> headerFields) {
		String oldPath = data.getPath();
		String name = null;
		if (headerFields != null) {
			for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
				if ("Content-Disposition".equalsIgnoreCase(field.getKey()) && field.getValue() != null) {
					for (String value : field.getValue()) {
						Matcher m = FILENAME.matcher(value);
						if (m.find()) {
							name = m.group(1).trim();
						}
					}
				}
			}
		}
		for (String url : new String[]{data.getRedirectionUrl(), data.getDownloadUrl()}) {
			if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
				String segment = Uri.parse(url).getLastPathSegment();
				if (segment != null && segment.indexOf('.') > 0) {
					name = segment;
				}
			}
		}
		if (TextUtils.isEmpty(name)) {
			return oldPath;
		}
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		name = name.replace('/', '_').replace('\\', '_');
		String newPath = new File(new File(oldPath).getParentFile(), name).getAbsolutePath();
		File temp = new File(oldPath + ".temp");
		if (temp.exists()) {
			temp.renameTo(new File(newPath + ".temp"));
		}
		return newPath;
	}
}
