/*
 * Decides where plugin files live and whether they are installed, and installs them. A type 1
 * library is copied from the download folder on storage into MEMORY_PLUGIN_LIB. Type 2 is checked
 * against the current text style name, and type 3 is an app package installed from an apk. The PDF
 * helpers find or delete versioned "pdfparser_N.so" files and load one of them. installPlugIn sets
 * a static flag that callers read and clear through getInstallOnce and clearInstallOnce.
 */
package com.tormelin.plugin;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插件帮助类
 */
public class PlugInHelper {

	private static volatile PlugInHelper instance;

	/**
	 * 失效日期
	 */
	public static final long OUT_DATE_MILLIS = 3 * 24 * 60 * 60 * 1000;
	/**
	 * Ends with a slash so library names can be appended directly.
	 */
	public static final String MEMORY_PLUGIN_LIB = StorageUtils.MEMORY_BASEPATH
			+ StorageUtils.getMemoryRootPath() + "/lib/";

	/**
	 * Set to true after a type 1 install; stays true until clearInstallOnce is called.
	 */
	private static AtomicBoolean installOnce = new AtomicBoolean(false);

	public interface OnInstallListener {
		void onInstalled();
	}

	public static PlugInHelper getInstance() {
		if (null == instance) {
			synchronized (PlugInHelper.class) {
				if (null == instance) {
					instance = new PlugInHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Read once when the singleton is created, from the application context's display metrics.
	 */
	private int densityDpi = ApplicationInit.baseContext.getResources().getDisplayMetrics().densityDpi;

	public int getDensityDpi() {
		return densityDpi;
	}

	/**
	 * Type 1 checks for the library file in the lib folder, type 2 compares the name with the
	 * current text style, and type 3 asks whether the app is installed; any other type gives
	 * false.
	 */
	public static boolean isUsed(NdPlugInData.PlugInData _item) {
		boolean used = false;
		switch (_item.getType()) {
			case 1:
				File pdfFile = new File(getSystemSOPathWithPrimitiveName(_item.getPackageName()));
				if (pdfFile.exists() && pdfFile.isFile()) {
					used = true;
				}
				break;
			case 2:
				used = _item.getName()
						.equals(SettingContent.getInstance().getTextStyleName());
				break;
			case 3:
				used = Utils.isAppInstalled(ApplicationInit.baseContext, _item.getPackageName());
				break;
		}
		return used;
	}

	public static String getPdfPath() {
		return StorageUtils.getAbsolutePath("/download/"
						+ System.mapLibraryName(NdPlugInData.PlugInInfo.PLUGIN_PDF),
				StorageUtils.DEFAULT_FILE_SIZE);
	}

	public static String getLibPath() {
		return StorageUtils.getAbsolutePath("/download/", StorageUtils.DEFAULT_FILE_SIZE);
	}

	public static String getListenPath() {
		return StorageUtils.getAbsolutePath("/download/"
						+ NdPlugInData.PlugInInfo.PLUGIN_LISTEN + ".apk",
				StorageUtils.DEFAULT_FILE_SIZE);
	}

	/**
	 * Type 1 copies the downloaded PDF library into the lib folder and then calls the listener;
	 * type 3 starts the apk install; other types do nothing.
	 */
	public static void installPlugIn(int type, OnInstallListener listener) {
		switch (type) {
		case 1:
			String to = getSystemSOPathWithPrimitiveName(NdPlugInData.PlugInInfo.PLUGIN_PDF);
			FileUtil.copyFile(getPdfPath(), to);
			installOnce.set(true);
			if (listener != null) {
				listener.onInstalled();
			}
			break;
		case 3:
			Utils.installApp(ApplicationInit.baseContext, getListenPath());
			break;
		}
	}

	public static boolean getInstallOnce() {
		return installOnce.get();
	}

	public static void clearInstallOnce() {
		 installOnce.set(false);
	}

	public static String getSystemSOPathWithPrimitiveName(String oriName) {
		return getSystemSOPathWithLibName(System.mapLibraryName(oriName));
	}

	/**
	 * 获取插件lib目录下的so地址
	 * 
	 * @param libName
	 */
	public static String getSystemSOPathWithLibName(String libName) {
		return MEMORY_PLUGIN_LIB + libName;
	}

	public static String getSystemPDFSOPath() {
		return getSystemSOPathWithPrimitiveName(NdPlugInData.PlugInInfo.PLUGIN_PDF);
	}

	/**
	 * 用原名和分辨率拼接库名
	 * 
	 * @param oriName
	 *            原名
	 * @param dpi
	 *            分辨率
	 * @return 名称
	 */
	public static String getLibName(String oriName, String dpi) {
		return oriName + "_" + dpi;
	}

	/**
	 * Checks in order: installed, then the download is present (EXIST), then a versioned PDF
	 * library is present (UPGRADE); if none match, it returns UNDERCREATE. Types other than 1 and
	 * 3 always get UNDERCREATE.
	 */
	public static int installedState(int type, String packageName) {
		switch (type) {
		case 1:
			File pdfFile = new File(PlugInHelper.getSystemSOPathWithPrimitiveName(packageName));
			if (pdfFile.exists() && pdfFile.isFile()) {
				return InstalledState.INSTALLED;
			} else {
				File temp = new File(getPdfPath());
				if (temp.exists() && temp.isFile()) {
					return InstalledState.EXIST;
				} else {
					File[] sFiles = getPdfSO(MEMORY_PLUGIN_LIB);
					if (null != sFiles && sFiles.length > 0) {
						return InstalledState.UPGRADE;
					}
				}
			}

			break;
		case 3:
			if (Utils.isAppInstalled(ApplicationInit.baseContext, packageName)) {
				return InstalledState.INSTALLED;
			} else {
				File temp = new File(getListenPath());
				if (temp.exists() && temp.isFile()) {
					return InstalledState.EXIST;
				}
			}

			break;
		}
		return InstalledState.UNDERCREATE;
	}

	/**
	 * For example, type 2 with "abc" gives "/temp/font/abc.png" under storage; an unknown type
	 * gives "/temp/abc.png".
	 */
	public static String getPosterPath(int type, String packageName) {
		StringBuffer sb = new StringBuffer();
		sb.append("/temp");

		switch (type) {
		case 1:
			sb.append("/pdf");
			break;
		case 2:
			sb.append("/font");
			break;
		case 3:
			sb.append("/listen");
			break;
		}
		sb.append("/" + packageName + ".png");

		return StorageUtils.getAbsolutePath(sb.toString(), StorageUtils.DEFAULT_FILE_SIZE);
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1; the caller keeps ownership of the stream.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}
	
	/**
	 * The argument is only checked for emptiness. Any throwable, such as an unlisted folder or no
	 * matching file, is caught and gives false.
	 */
	public static boolean loadLibrary(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return false;
		}

		boolean success = false;
		try {
			File plugInPath = new File(MEMORY_PLUGIN_LIB);
			File[] libFiles = plugInPath.listFiles(new SoFilter(".*pdfparser_\\d\\.so$"));
			String origin = libFiles[0].getPath();
			System.load(origin);
			success = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Uses String.matches, so the whole name must match; for example "libpdfparser_3.so" passes
	 * and "libpdfparser_10.so" does not.
	 */
	public static final class SoFilter implements FilenameFilter {
		private String regular;

		public SoFilter(String regular) {
			this.regular = regular;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.matches(regular);
		}
	}

	/**
	 * Deletes every versioned PDF library in the lib folder; a null or empty listing is skipped.
	 */
	public static void deleteSystemPDFSO() {
		File[] sFiles = getPdfSO(MEMORY_PLUGIN_LIB);
		if (null != sFiles && sFiles.length > 0) {
			for (File file : sFiles) {
				file.delete();
			}
		}
	}

	/**
	 * Same as deleteSystemPDFSO, but in the download folder on storage.
	 */
	public static void deleteSdcardPDFSO() {
		File[] sFiles = getPdfSO(getLibPath());
		if (null != sFiles && sFiles.length > 0) {
			for (File file : sFiles) {
				file.delete();
			}
		}
	}

	public static File[] getPdfSO(String dir) {
		return new File(dir).listFiles(new SoFilter(".*pdfparser_\\d\\.so$"));
	}

	/**
	 * Return values of installedState.
	 */
	public static final class InstalledState {
		public static final int UNDERCREATE = 0;
		public static final int INSTALLED = 2;
		public static final int EXIST = 1;
		public static final int UPGRADE = 3;
	}

}
