package com.tormelin;

import com.tormelin.changdulib.util.storage.StorageUtils;

/**
 * Paths kept for compatibility with earlier packages.
 */
public class PackCompatConfig {
	/** the root folder of earlier versions; InstallHelp moves it to the current root */
	public static final String PRE_ROOT_PATH = StorageUtils.SDCARD_BASEPATH + "/Changdu";
}
