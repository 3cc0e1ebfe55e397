package com.tormelin.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ActivityManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * One item of the download list (table Download): what to fetch, where it goes and how far it
 * got. The type is the resource type of an ndaction download link; its name is also the folder
 * the file goes to, and the item id is "typeName_name".
 */
public class DownloadData implements IDownloadData {

	/**
	 * Resource types (novel, book and comic as in zone.BookType, 12 fonts, 15 apps), their names
	 * (folders) and default file endings; type 12 is named by R.string.font.
	 */
	private static final int[] TYPES = {5, 8, 11, 12, 15};
	private static final String[] TYPE_NAMES = {"novel", "book", "comic", null, "software"};
	private static final String[] ENDINGS = {".txt", ".umd", ".ndb", ".ttf", ".apk"};
	private static final String DEFAULT_TYPE_NAME = "download";

	private int type;
	private String typeName;
	private String id;
	private String bookId;
	private String name;
	private String downloadUrl;
	private String redirectionUrl;
	private String path;
	private String size;
	private String currentSize;
	private int downloadState = DownloadManagerService.DOWNLOAD_STATE_UNDOWNLOAD;
	private int process;
	private int mode;
	private int downloadSessionId = -1;

	public DownloadData() {
	}

	private DownloadData(Parcel in) {
		type = in.readInt();
		typeName = in.readString();
		id = in.readString();
		bookId = in.readString();
		name = in.readString();
		downloadUrl = in.readString();
		redirectionUrl = in.readString();
		path = in.readString();
		size = in.readString();
		currentSize = in.readString();
		downloadState = in.readInt();
		process = in.readInt();
		mode = in.readInt();
		downloadSessionId = in.readInt();
	}

	public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
		@Override
		public DownloadData createFromParcel(Parcel source) {
			return new DownloadData(source);
		}

		@Override
		public DownloadData[] newArray(int size) {
			return new DownloadData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(typeName);
		dest.writeString(id);
		dest.writeString(bookId);
		dest.writeString(name);
		dest.writeString(downloadUrl);
		dest.writeString(redirectionUrl);
		dest.writeString(path);
		dest.writeString(size);
		dest.writeString(currentSize);
		dest.writeInt(downloadState);
		dest.writeInt(process);
		dest.writeInt(mode);
		dest.writeInt(downloadSessionId);
	}

	private static int indexOfType(int type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				return i;
			}
		}
		return -1;
	}

	private static String typeName(int index) {
		if (TYPE_NAMES[index] == null) {
			return ApplicationInit.baseContext.getString(R.string.font);
		}
		return TYPE_NAMES[index];
	}

	/** The name of a resource type, e.g. 8 gives "book"; an unknown type gives "download". */
	public static String getDownloadResourceType(int type) {
		int index = indexOfType(type);
		return index < 0 ? DEFAULT_TYPE_NAME : typeName(index);
	}

	/** The resource type of a type name or file ending ("book", "umd", ".UMD"), or 0 when none matches. */
	public static int getFileType(String fileType) {
		if (TextUtils.isEmpty(fileType)) {
			return 0;
		}
		String ft = fileType.trim().toLowerCase();
		for (int i = 0; i < TYPES.length; i++) {
			if (ft.equals(typeName(i).toLowerCase()) || ft.equals(ENDINGS[i]) || ("." + ft).equals(ENDINGS[i])) {
				return TYPES[i];
			}
		}
		return 0;
	}

	/** The default file ending of a resource type, e.g. ".umd" for 8, or "" for an unknown type. */
	static String getFileEnding(int type) {
		int index = indexOfType(type);
		return index < 0 ? "" : ENDINGS[index];
	}

	/** The folder a resource type goes to, relative to the shelf root, e.g. "/book/". */
	public static String getDirectoryByBookType(int type) {
		return File.separator + getDownloadResourceType(type) + File.separator;
	}

	/**
	 * The default path: shelf root, the type name as folder, then the name, which gets the type's
	 * file ending when it has none of its own.
	 */
	public String prepareFilePath() {
		String folder = TextUtils.isEmpty(typeName) ? getDownloadResourceType(type) : typeName;
		String fileName = TextUtils.isEmpty(name) ? (TextUtils.isEmpty(id) ? Long.toString(System.currentTimeMillis()) : id) : name;
		if (fileName.lastIndexOf('.') < 0) {
			fileName += getFileEnding(type);
		}
		return StorageUtils.getLocalLibPath() + File.separator + folder + File.separator + fileName;
	}

	/**
	 * Called once the item is done: the finished ".temp" file becomes the file at path, and the
	 * screen on top is told, through its invalidate(DownloadData) when it has one (font, plug-in
	 * and setting screens), else through BaseActivity.onDownloadComplete.
	 */
	public void downloadFinish() {
		if (!TextUtils.isEmpty(path)) {
			File temp = new File(path + ".temp");
			File file = new File(path);
			if (temp.exists()) {
				if (file.exists()) {
					file.delete();
				}
				temp.renameTo(file);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BaseActivity activity = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
					@Override
					public boolean accept(BaseActivity item) {
						return item != null && !item.isFinishing();
					}
				});
				if (activity == null) {
					return;
				}
				try {
					Method invalidate = activity.getClass().getMethod("invalidate", DownloadData.class);
					invalidate.invoke(activity, DownloadData.this);
					return;
				} catch (NoSuchMethodException e) {
					// no own handling: the common dialog below
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (mode != 1) {
					if (path != null && path.toLowerCase().endsWith(".umd")) {
						activity.onDownloadComplete_book(DownloadData.this);
					} else {
						activity.onDownloadComplete(DownloadData.this);
					}
				}
			}
		});
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public void setRedirectionUrl(String redirectionUrl) {
		this.redirectionUrl = redirectionUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(String currentSize) {
		this.currentSize = currentSize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getDownloadSessionId() {
		return downloadSessionId;
	}

	public void setDownloadSessionId(int downloadSessionId) {
		this.downloadSessionId = downloadSessionId;
	}
}
