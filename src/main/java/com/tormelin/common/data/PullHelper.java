/*
 * Reads whole files into byte arrays and writes byte arrays to files, on the calling thread or a
 * new one, and reads a version from a class's SuperTable annotation. Errors are caught and
 * printed, not thrown, so callers see only null or a missing file.
 */
package com.tormelin.common.data;

import android.text.TextUtils;

import com.tormelin.netprotocol.SuperTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PullHelper {
	
	/**
	 * 0x0800 is 2048 bytes read per loop pass.
	 */
	private static final int READ_CACHE_BUFFER_SIZE = 0x0800;

	public static byte[] getNdData(String path) {
		byte[] result = null;
		if (!TextUtils.isEmpty(path)) {
			result = getNdData(new File(path));
		}
		return result;
	}

	/**
	 * A missing file or any read error gives null, while an existing empty file gives an empty
	 * array, since the first read returns -1.
	 */
	public static byte[] getNdData(File file) {
		byte[] result = null;
		if (file == null || !file.exists())
			return result;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			out = new BufferedOutputStream(bos);
			byte[] buffer = new byte[READ_CACHE_BUFFER_SIZE];
			int len = -1;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			// The buffered stream keeps bytes in its own buffer before passing them to bos, so
			// without this flush toByteArray could miss the tail.
			out.flush();
			result = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 异步保存网络数据到SDCARD
	 * 
	 * @param ndByte
	 * @param absFile
	 */
	public static void asyncSaveNdData(final byte[] ndByte, final File absFile) {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				synchSaveNdData(ndByte, absFile);
			}
		})).start();
	}

	/**
	 * 同步处理，将网络数据存储在对应的文件中
	 * 
	 * @param ndByte
	 * @param absFile
	 */
	public static void synchSaveNdData(final byte[] ndByte, final File absFile) {

		if (ndByte == null || absFile == null)
			return;

		// The old file is removed before writing, so a failed write leaves no file at all rather
		// than the previous content.
		if (absFile.exists()) {
			absFile.delete();
		} else
			absFile.getParentFile().mkdirs();

		BufferedOutputStream out = null;
		try {
			absFile.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(absFile));
			out.write(ndByte, 0, ndByte.length);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// 写入失败了就不要存储在SD卡中啦
			if (absFile.exists())
				absFile.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static int getSuperVersion(Class<?> clz) {
		// Defaults to 1 when the class is null or lacks SuperTable.
		int v = 1;
		if (clz != null && clz.isAnnotationPresent(SuperTable.class)) {
			SuperTable st = clz.getAnnotation(SuperTable.class);
			v = st.version();
		}
		return v;
	}

	public static void asyncSaveNdData(final byte[] ndByte, String url) {
		// Unlike the File overload, this skips a zero-length array, so no empty file is made; the
		// url string is used directly as a file path.
		if (ndByte != null && ndByte.length > 0 && !TextUtils.isEmpty(url)) {
			asyncSaveNdData(ndByte, new File(url));
		}
	}
}
