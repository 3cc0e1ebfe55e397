package com.tormelin.browser.filebrowser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The storages the system mounts, from the "dev_mount &lt;label&gt; &lt;mount point&gt; ..." lines of
 * /system/etc/vold.fstab: the first is the built-in one, the second the removable card.
 */
public class Dev_MountInfo implements IDev {

	private static final String VOLD_FSTAB = "/system/etc/vold.fstab";
	private static final String DEV_MOUNT = "dev_mount";

	private static Dev_MountInfo instance;

	private final ArrayList<DevInfo> devs = new ArrayList<DevInfo>();

	/** One mounted storage. */
	public static class DevInfo {
		private String path;

		DevInfo(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	private Dev_MountInfo() {
		File fstab = new File(VOLD_FSTAB);
		if (!fstab.isFile()) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fstab));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith(DEV_MOUNT)) {
					continue;
				}
				String[] parts = line.split("\\s+");
				if (parts.length >= 3) {
					// the mount point may carry a ":option" suffix
					String path = parts[2];
					int colon = path.indexOf(':');
					devs.add(new DevInfo(colon > 0 ? path.substring(0, colon) : path));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized Dev_MountInfo getInstance() {
		if (instance == null) {
			instance = new Dev_MountInfo();
		}
		return instance;
	}

	@Override
	public DevInfo getInternalInfo() {
		return devs.size() > 0 ? devs.get(0) : null;
	}

	@Override
	public DevInfo getExternalInfo() {
		return devs.size() > 1 ? devs.get(1) : null;
	}
}
