package com.solrovia.commonlib.requestor;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One cached response in the cache folder, named after the cache id. Text caches fall back to
 * an asset of the same name when no file was saved yet; raw caches are files only.
 */
public class DataCache {

	private static final String RAW_SUFFIX = ".raw";

	final File mFile;
	private final String mCacheId;
	private final AssetManager mAssets;
	private final boolean mUseRawCache;
	private boolean mIsDataFromAsset;

	public DataCache(String cacheId, File cacheDir, AssetManager assets, boolean useRawCache) {
		mCacheId = cacheId;
		mAssets = assets;
		mUseRawCache = useRawCache;
		String name = cacheId.replaceAll("[^A-Za-z0-9._-]", "_");
		mFile = new File(cacheDir, useRawCache ? name + RAW_SUFFIX : name);
	}

	public boolean useRawCache() {
		return mUseRawCache;
	}

	public boolean isDataFromAsset() {
		return mIsDataFromAsset;
	}

	public boolean exist() {
		if (mFile.exists()) {
			return true;
		}
		if (mUseRawCache || mAssets == null) {
			return false;
		}
		InputStream is = null;
		try {
			is = mAssets.open(mCacheId);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(is);
		}
	}

	/**
	 * The cached text, or null when there is none.
	 */
	public String load() {
		InputStream is = null;
		try {
			if (mFile.exists()) {
				is = new FileInputStream(mFile);
				mIsDataFromAsset = false;
			} else if (mAssets != null) {
				is = mAssets.open(mCacheId);
				mIsDataFromAsset = true;
			} else {
				return null;
			}
			return WebRequestTask.read(is);
		} catch (IOException e) {
			return null;
		} finally {
			close(is);
		}
	}

	public boolean save(String data) {
		if (data == null) {
			return false;
		}
		OutputStream os = getOutputStream();
		if (os == null) {
			return false;
		}
		try {
			os.write(data.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			mFile.delete();
			return false;
		} finally {
			close(os);
		}
	}

	/**
	 * A stream over the cache file, or null when it can't be opened. The caller closes it.
	 */
	public OutputStream getOutputStream() {
		try {
			File dir = mFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			return new FileOutputStream(mFile);
		} catch (IOException e) {
			return null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
