/*
 * Decides where a library file lives or should be written, choosing between the primary external
 * root, an optional second external root detected from environment variables, and the internal
 * data directory. Each root is joined with a configured sub-directory (the shelf root for external
 * areas, a package-based root for internal storage) and then the caller's relative path.
 * buildStoragePath does the core work: it re-detects the second root through mountStorage, then
 * checks existence and free space in each area, and the path helpers build on its StorageTarget
 * result. Configured names are cached in LibConstants, and most methods are synchronized on the
 * class because mountStorage rewrites the shared SDCARD_BASEPATH2 field.
 */
package com.tormelin.changdulib.util.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormelin.changdulib.constant.LibConstants;

import java.io.File;

public class StorageUtils {
	//默认文件大小为20M
	public static final long DEFAULT_FILE_SIZE = 20971520L;
	public static final String SDCARD_DEFAULT_PATH = "/sdcard";
	public static final String SDCARD_BASEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	//对SDCARD_BASEPATH的外部存储的补充
	public static String SDCARD_BASEPATH2 = null;
	public static final String MEMORY_BASEPATH = Environment.getDataDirectory()
			.getAbsolutePath();
	
	//对于没有外部存储的设备的data的路径定义
	public static String getMemoryRootPath(){
		// Computed once and then cached, so a later setPackageName or setShelfRootPath does not
		// change it; package "a.b" with shelf root "/books" yields "/data/a.b/books", which is
		// appended after MEMORY_BASEPATH.
		if(TextUtils.isEmpty(LibConstants.getMemoryRootPath())){
			LibConstants.setMemoryRootPath("/data/"+getPackageName()+getShelfRootPath());
		}
		return LibConstants.getMemoryRootPath();
	}

	//相对路径头，即去掉开头分隔符的存储根目录
	public static String getRelativePathHead(){
		// Also cached on first use; shelf root "/books" gives the head "books", which
		// getRelativePath uses to find where the relative part begins.
		if(TextUtils.isEmpty(LibConstants.getRelativePathHead())){
			String temp = getShelfRootPath();
			if(temp.startsWith(File.separator)){
				temp = temp.substring(1);
			}
			LibConstants.setRelativePathHead(temp);
		}
		return LibConstants.getRelativePathHead();
	}
	
	
	public static String getBroadcastStartCleanup() {
		// Lazily caches the action name (package name plus ".broadcast.startCleanUp") that the
		// alarm in registerCleanUp sends.
		if(TextUtils.isEmpty(LibConstants.getBroadcastStartCleanup())){
			LibConstants.setBroadcastStartCleanup(getPackageName() + ".broadcast.startCleanUp");
		}
		return LibConstants.getBroadcastStartCleanup();
	}

	//存放存储文件根目录
	public static  String getShelfRootPath(){
		return LibConstants.getShelfRootPath();
	}
	public static  void setShelfRootPath(String SHELF_ROOTPATH){
		// An empty value is ignored and the previous root stays; "books" is stored as "/books" so
		// it joins directly after a base path.
		if(TextUtils.isEmpty(SHELF_ROOTPATH)){
			return ;
		}
		if(!SHELF_ROOTPATH.startsWith(File.separator)){
			SHELF_ROOTPATH = File.separator+SHELF_ROOTPATH;
		}
		LibConstants.setShelfRootPath(SHELF_ROOTPATH);
	}
	
	
	//程序所用的包名
	public static String getPackageName() {
		return LibConstants.getPackageName();
	}
	
	public static void setPackageName(String packageName) {
		// Empty names are ignored; the cached getters read the name only until they have stored
		// their own result.
		if(!TextUtils.isEmpty(packageName)){
			LibConstants.setPackageName(packageName);
		}
	}
	
	/**
	 * 已同步化，使用时不需要加锁。
	 * 获取文件在超过大小情况下可以存储的一个路径，
	 * 不保证该文件不存在
	 * @param path
	 * @param size 文件大小。
	 * 	如果有外部存储，且空间足够，则返回外部空间路径
	 * 	内部空间够，则返回内部空间路径
	 * 	都不够则返回无法创建文件
	 * @return
	 */
	public static synchronized StorageTarget buildStoragePath(String path,long size) {
		// Refreshes the second root before its candidate path is built, so each call sees the
		// currently writable roots.
		mountStorage();
		// path must be non-null; a leading slash is added when missing, so "x/a.txt" and
		// "/x/a.txt" give the same three candidates.
		String targetPath = StorageUtils.SDCARD_BASEPATH + getShelfRootPath()
				+ (path.startsWith("/") ? path : ("/" + path));
		String targetPath2 = StorageUtils.SDCARD_BASEPATH2 + getShelfRootPath()
				+ (path.startsWith("/") ? path : ("/" + path));
		String memoryPath = StorageUtils.MEMORY_BASEPATH + getMemoryRootPath()
				+ (path.startsWith("/") ? path : ("/" + path));
		File targetPathFile = new File(targetPath);
		File targetPath2File = new File(targetPath2);
		File memTargetPathFile = new File(memoryPath);
		boolean existTarget = targetPathFile.exists();
		boolean existTarget2 = targetPath2File.exists();
		boolean existMemTarget = memTargetPathFile.exists();
		long availableStorage = 0L;
		boolean writeAble = true;
		long length = 0;
		availableStorage = getSdcardAvailableSpace();
		length = targetPathFile.length();
		writeAble = isExternalStorageCanWrite();
		// 优先写入外部存储
		if (availableStorage + length > size && writeAble) {
			// The existence fields here describe the primary external and internal candidates.
			return new StorageTarget(targetPath, existTarget ? targetPath
					: null, existMemTarget ? memoryPath : null, existTarget,
					existMemTarget, true);
		}
		if(!TextUtils.isEmpty(SDCARD_BASEPATH2)){
			availableStorage = getSdcard2AvailableSpace();
			length = targetPath2File.length();
			writeAble = isExternalStorage2CanWrite();
			// 第二外部存储空间足够时，写入第二外部存储
			if (availableStorage + length > size && writeAble) {
				// Only reached when mountStorage found a second root; in this branch the external
				// existence fields describe the second root's candidate, not the primary one.
				return new StorageTarget(targetPath2, existTarget2 ? targetPath2
						: null, existMemTarget ? memoryPath : null,
						existTarget2, existMemTarget, true);
			}
		}
		// Internal storage gets no writability check, only the free-space test.
		availableStorage = getMemoryAvailableSpace();
		length = memTargetPathFile.length();
		// 内部存储空间足够时，写入内部存储
		if (availableStorage + length > size) {
			return new StorageTarget(memoryPath, existTarget ? targetPath
					: null, existMemTarget ? memoryPath : null, existTarget,
					existMemTarget, true);
		}
		// No area has room, so enoughPath is null, but existing copies are still reported.
		return new StorageTarget(null, existTarget ? targetPath
				: null, existMemTarget ? memoryPath : null, existTarget,
				existMemTarget, false);
	}
	
	/**
	 * 已同步化，使用时不需要加锁。
	 * 获取SDCARD_BASEPATH存储文件的根目录，如果不存在则创建后返回;如果挂载不成功，则
	 * 转向MEMORY_BASEPATH根目录获取
	 * 
	 * @return
	 */
	public static synchronized String getLocalLibPath() {
		// Only the mount state picks the area. mkdir creates just the last directory level, and
		// the same path is returned whether or not creation succeeded.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(MEMORY_BASEPATH +  getMemoryRootPath());
			if (!file.exists()) {
				file.mkdir();
			}
			return MEMORY_BASEPATH + getMemoryRootPath();
		} else {
			File file = new File(SDCARD_BASEPATH +  getShelfRootPath());
			if (!file.exists()) {
				file.mkdir();
			}
			return SDCARD_BASEPATH + getShelfRootPath();
		}
	}
	
	/**
	 * 获得外部存储的目录
	 * @return
	 */
	public static String getExternalLibPath() {
		return SDCARD_BASEPATH + getShelfRootPath();
	}
	
	/**
	 * 获得内部存储目录
	 * @return
	 */
	public static String getMemoryLibPath() {
		return MEMORY_BASEPATH + getMemoryRootPath();
	}

	public static synchronized void registerCleanUp(Context context) {
		// ELAPSED_REALTIME counts from boot and does not wake the device. The first trigger is
		// 600000 ms after boot, so on a device that has been up longer it fires at once.
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, so repeated
		// calls keep a single schedule.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(getBroadcastStartCleanup());
		// 开机后10分钟首次触发清理广播，之后每天重复一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				1000 * 60 * 10,
				AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context,
						0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	public static synchronized void clearUpStorage(Runnable... runnable) {
		// Each runnable gets its own new thread; the lock covers only starting the threads, not
		// their work, and an empty call starts nothing.
		for (int index = 0; index < runnable.length; index++) {
			new Thread(runnable[index]).start();
		}
	}

	public synchronized static String getRelativePath(String srcPath) {
		// Null or empty input gives "" rather than null.
		if (srcPath == null || srcPath.length() == 0) {
			return "";
		}
		// 相对路径
		if (srcPath.toLowerCase().startsWith(
				StorageUtils.SDCARD_BASEPATH.toLowerCase() + "/")
				|| srcPath.toLowerCase().startsWith(
						StorageUtils.SDCARD_DEFAULT_PATH.toLowerCase() + "/")
				|| (!TextUtils.isEmpty(SDCARD_BASEPATH2) && srcPath.toLowerCase().startsWith(
						StorageUtils.SDCARD_BASEPATH2.toLowerCase() + "/"))
				|| srcPath.toLowerCase().startsWith(
						StorageUtils.MEMORY_BASEPATH.toLowerCase() + "/")) {
			if (srcPath.toLowerCase().indexOf(getRelativePathHead().toLowerCase() + "/") >= 0) {
				// With base "/mnt/sdcard" and head "books", "/mnt/sdcard/books/x/a.txt" finds
				// "/books" at index 11 and adds its length 6, returning "/x/a.txt"; the first
				// occurrence of the head is used.
				String filePath = srcPath
						.subSequence(
								srcPath.toLowerCase().indexOf(
										"/" + getRelativePathHead().toLowerCase())
										+ (("/" + getRelativePathHead()).length()),
								srcPath.length()).toString();
				return filePath;
			}
		}
		return srcPath;
	}

	private static long getSdcardAvailableSpace() {
		try {
			// getAvailableBlocks returns an int, and boxing it into a Long makes the product long.
			// So 1,000,000 blocks of 4096 bytes give 4,096,000,000 instead of overflowing. Any
			// failure reports 0 free bytes.
			StatFs statFs = new StatFs(SDCARD_BASEPATH);
			Long avaliableBlock = new Long(statFs.getAvailableBlocks());
			return avaliableBlock * statFs.getBlockSize();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
	}
	
	private static long getSdcard2AvailableSpace() {
		// Without a second root this reports 0 free bytes.
		if(!TextUtils.isEmpty(SDCARD_BASEPATH2)){
			StatFs statFs = new StatFs(SDCARD_BASEPATH2);
			Long avaliableBlock = new Long(statFs.getAvailableBlocks());
			return avaliableBlock * statFs.getBlockSize();
		}
		return 0L;
	}

	private static long getMemoryAvailableSpace() {
		StatFs statFs = new StatFs(MEMORY_BASEPATH);
		Long avaliableBlock = new Long(statFs.getAvailableBlocks());
		return avaliableBlock * statFs.getBlockSize();
	}

	/**
	 * 获取文件路径,如果文件不存在则返回null
	 * 可分为以下几种情况
	 * 1.输入为空，则返回""
	 * 2.在 SDCARD_BASEPATH、MEMORY_BASEPATH中，则直接返回
	 * 3.在care文件，并存在，存在于SDCARD_BASEPATH或MEMORY_BASEPATH（先判断SDCARD_BASEPATH，再判断MEMORY_BASEPATH）
	 * 4.不在care文件夹，判断文件的实际路径，找到则返回
	 * 5.都不存在，则返回null
	 * @param path
	 * @return
	 */
	public synchronized static String getAbsolutePath(String path) {
		String absPath = null;
		if (path == null || path.equals("")) {
			return "";
		}
		// && binds tighter than ||, so the path is returned as given only when it lies under the
		// external or internal base and also contains the head followed by "/". Every other path
		// is looked up.
		if (!path.toLowerCase().startsWith(
				StorageUtils.SDCARD_BASEPATH.toLowerCase() + "/")
				&& !path.toLowerCase().startsWith(
						StorageUtils.MEMORY_BASEPATH.toLowerCase() + "/")
				|| path.toLowerCase().indexOf(getRelativePathHead().toLowerCase() + "/") < 0) {
			// Size 0 needs almost no room, so only the existence flags matter here: an existing
			// external copy wins over an internal one.
			StorageTarget result = buildStoragePath(path, 0L);
			if (result.isExtendTargetExist()) {
				absPath = result.getExtendTargetPath();
			} else if (result.isMemoryTargetExist()) {
				absPath = result.getMemoryTargetPath();
			} else if (!(path.toLowerCase().startsWith(
							StorageUtils.SDCARD_BASEPATH.toLowerCase() + "/") || path
							.toLowerCase().startsWith(
									StorageUtils.MEMORY_BASEPATH.toLowerCase()
											+ "/"))) {
				// No copy exists and the path is not under a known base, so the file is reported
				// missing.
				return null;
			} else {
				// A path under a base but outside the library root is returned unchanged even
				// though no copy was found.
				absPath = path;
			}
		} else {
			return path;
		}
		return absPath;
	}

	/**
	 * 获取文件路径,如果文件不存在则返回本地存储根目录下的对应路径
	 * 
	 * @param path
	 * @return
	 */
	public synchronized static String getAbsolutePathIgnoreExist(String path) {
		String absPath = null;
		if (path == null) {
			return null;
		} else {
			// Same test as getAbsolutePath but also accepts the second external root; empty input
			// reaches getAbsolutePath and comes back as "".
			if (!path.toLowerCase().startsWith(
					StorageUtils.SDCARD_BASEPATH.toLowerCase() + "/")
					&& !(SDCARD_BASEPATH2 != null && path.toLowerCase()
							.startsWith(
									StorageUtils.SDCARD_BASEPATH2
											.toLowerCase() + "/"))
					&& !path.toLowerCase().startsWith(
							StorageUtils.MEMORY_BASEPATH.toLowerCase() + "/")
					|| path.toLowerCase().indexOf(getRelativePathHead().toLowerCase() + "/") < 0) {
				absPath = getAbsolutePath(path);
				if (absPath == null) {
					// When no copy exists, falls back to the mount-dependent library root, which
					// may be created, so "x/a.txt" becomes that root plus "/x/a.txt".
					absPath = getLocalLibPath()
							+ (path.startsWith("/") ? path : ("/" + path));
				}
				return absPath;
			}
			return path;
		}
	}

	/**
	 * 获取文件路径,如果文件不存在则创建对应目录后返回
	 * 
	 * @param path
	 * @return
	 */
	public synchronized static String getAbsolutePathWithCreate(String path) {
		StorageTarget target = buildStoragePath(path, 0L);
		// An existing external copy is preferred; the internal path is null when absent, which
		// leads to the creation branch.
		String filePath = target.isExtendTargetExist() ? target
				.getExtendTargetPath() : target.getMemoryTargetPath();

		if (filePath == null) {
			// The area is picked by whether SDCARD_BASEPATH exists, not by mount state or free
			// space.
			File file = new File(SDCARD_BASEPATH);
			if (file.exists()) {
				filePath = SDCARD_BASEPATH
						+ StorageUtils.getShelfRootPath()
						+ (path.startsWith("/") ? path : ("/" + path));
				File newFile = new File(filePath);
				// mkdirs creates every level including the last segment, so the returned path is a
				// directory even if it names a file.
				newFile.mkdirs();
			} else {
				filePath = MEMORY_BASEPATH
						+ StorageUtils.getMemoryRootPath()
						+ (path.startsWith("/") ? path : ("/" + path));
				File newFile = new File(filePath);
				newFile.mkdirs();
			}
		}
		return filePath;
	}

	/**
	 * 获取一个空间足够存放指定大小文件的绝对路径
	 * @param path
	 * @param fileSize
	 * @return
	 */
	public synchronized static String getAbsolutePath(String path,long fileSize) {
		// Converting to relative first lets an absolute path under any known root be re-placed in
		// whichever area now has room.
		path = getRelativePath(path);
		StorageTarget target = buildStoragePath(path,fileSize);
		if (!TextUtils.isEmpty(target.getEnoughPath())) {
			return target.getEnoughPath();
		}else{
			// No area has room, so the result is an existing copy or a local library path, with no
			// space guarantee.
			return StorageUtils.getAbsolutePathIgnoreExist(path);
		}
	}

	public synchronized static boolean checkMemoryAvailable(long needSize) {
		// getRelativePath("/") returns "/" unchanged, so this tests the shelf root itself: true
		// when some area's free bytes plus the root's own length exceed needSize.
		return !TextUtils.isEmpty(buildStoragePath(StorageUtils.getRelativePath("/"),needSize).getEnoughPath());
	}

	/**
	 * 判断文件是否已经存在
	 * @param path 文件存放的相对路径，可以是外部存储出的路径也可以是内部存储的路径
	 * @return
	 */
	public synchronized static boolean isFileExist(String path) {
		// With size 0 the external flag can come from the second root when that branch was chosen,
		// so a copy there also counts.
		StorageTarget storage = buildStoragePath(path,0L);
		return storage.isExtendTargetExist() || storage.isMemoryTargetExist();
	}
	public synchronized static boolean isExternalStorageCanWrite(){
		// File.canWrite is false for a missing directory, so this stays false until the shelf root
		// exists on the primary root.
		if (!new File(SDCARD_BASEPATH
				+ getShelfRootPath()).canWrite()) {
			return false;
		}
		return true;
	}
	public synchronized static boolean isExternalStorage2CanWrite(){
		if(TextUtils.isEmpty(SDCARD_BASEPATH2)){
			return false;
		}
		if (!new File(SDCARD_BASEPATH2
				+ getShelfRootPath()).canWrite()) {
			return false;
		}
		return true;
	}
	
	public synchronized static boolean hasExternalStorage() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	public synchronized static boolean isFileCanWrite(String path){
		if(TextUtils.isEmpty(path))
			return false;
		File file = new File(path);
		// The path must exist; a missing file or directory is reported as not writable.
		if(file!=null && file.exists() && file.canWrite())
			return true;
		return false;
	}
	/**
	 * 根据系统环境变量查找与SDCARD_BASEPATH不同且可写的另一个外部存储，
	 * 找到则记录到SDCARD_BASEPATH2
	 * 
	 * @return true为找到第二外部存储，否则为false
	 */
	public synchronized static boolean mountStorage() {
		// Cleared first so a root that has vanished is dropped; it stays null when no variable
		// equals SDCARD_BASEPATH or none of the others is writable.
		SDCARD_BASEPATH2 = null;
		String internalStorage = System.getenv("INTERNAL_STORAGE");
		String externalStorage = System.getenv("EXTERNAL_STORAGE");
		String externalStorage2 = System.getenv("EXTERNAL_STORAGE2");
		String externalFlashStorage = System.getenv("EXTERNAL_FLASH_STORAGE");
		String secondStorage = System.getenv("SECONDARY_STORAGE");
		
		boolean isInternalStorageWritable = isFileCanWrite(internalStorage);
		boolean isStorageWritable = isFileCanWrite(externalStorage);
		boolean isStorage2Writable = isFileCanWrite(externalStorage2);
		boolean isFlashStorageWritable = isFileCanWrite(externalFlashStorage);
		boolean isSecondStorageWritable = isFileCanWrite(secondStorage);
		
		// The first variable that matches the primary root (ignoring case) is skipped. The first
		// writable one among the rest is taken, in the fixed order internal, external, external2,
		// flash, secondary.
		if(SDCARD_BASEPATH.equalsIgnoreCase(internalStorage)){
			if(isStorageWritable){
				SDCARD_BASEPATH2 = externalStorage;
			}else if(isStorage2Writable){
				SDCARD_BASEPATH2 = externalStorage2;
			}else if(isFlashStorageWritable){
				SDCARD_BASEPATH2 = externalFlashStorage;
			}else if(isSecondStorageWritable){
				SDCARD_BASEPATH2 = secondStorage;
			}
		}else if(SDCARD_BASEPATH.equalsIgnoreCase(externalStorage)){
			if(isInternalStorageWritable){
				SDCARD_BASEPATH2 = internalStorage;
			}else if(isStorage2Writable){
				SDCARD_BASEPATH2 = externalStorage2;
			}else if(isFlashStorageWritable){
				SDCARD_BASEPATH2 = externalFlashStorage;
			}else if(isSecondStorageWritable){
				SDCARD_BASEPATH2 = secondStorage;
			}
		}else if(SDCARD_BASEPATH.equalsIgnoreCase(externalStorage2)){
			if(isInternalStorageWritable){
				SDCARD_BASEPATH2 = internalStorage;
			}else if(isStorageWritable){
				SDCARD_BASEPATH2 = externalStorage;
			}else if(isFlashStorageWritable){
				SDCARD_BASEPATH2 = externalFlashStorage;
			}else if(isSecondStorageWritable){
				SDCARD_BASEPATH2 = secondStorage;
			}
		}else if(SDCARD_BASEPATH.equalsIgnoreCase(externalFlashStorage)){
			if (isInternalStorageWritable) {
				SDCARD_BASEPATH2 = internalStorage;
			}else if(isStorageWritable){
				SDCARD_BASEPATH2 = externalStorage;
			}else if(isStorage2Writable){
				SDCARD_BASEPATH2 = externalStorage2;
			}else if(isSecondStorageWritable){
				SDCARD_BASEPATH2 = secondStorage;
			}
		}else if(SDCARD_BASEPATH.equalsIgnoreCase(secondStorage)){
			if (isInternalStorageWritable) {
				SDCARD_BASEPATH2 = internalStorage;
			}else if(isStorageWritable){
				SDCARD_BASEPATH2 = externalStorage;
			}else if(isStorage2Writable){
				SDCARD_BASEPATH2 = externalStorage2;
			}else if(isFlashStorageWritable){
				SDCARD_BASEPATH2 = externalFlashStorage;
			}
		}
		// True only when a non-empty second root was picked.
		return !TextUtils.isEmpty(SDCARD_BASEPATH2);
	}
	
	public synchronized static void unmountStorage(){
		// Second-root checks find nothing until the next mountStorage call, which buildStoragePath
		// makes each time.
		SDCARD_BASEPATH2 = null;
	}

}
