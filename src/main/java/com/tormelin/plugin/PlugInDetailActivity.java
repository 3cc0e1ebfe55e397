/*
 * Shows one plugin's details and installs it, either by copying a library already on storage or by
 * starting a download. Worker threads only post message codes to the handler, and the handler does
 * every view change. Plugin data comes from the intent or is built as default PDF data. resetView
 * rebuilds the install or progress state from stored download records. The download service is
 * bound in onResume and unbound in onPause, so the client only gets progress callbacks while the
 * screen is in the foreground.
 */
package com.tormelin.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.db.DBUtil;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.util.file.FileUtil;
import com.tormelin.zone.ndaction.NdActionExecutor;

import java.io.File;
import java.util.ArrayList;

/**
 * 插件详情
 */
public class PlugInDetailActivity extends BaseActivity {

	public static final String TYPE = "type";
	public static final String CODE_FILE_PATH = "file_path";
	public static final String CODE_OFFSET = "offset";
	// 是否获取详细信息
	public static final String NEED_GET_INFO = "need_get_info";
	public static final String INSTALL_AT_ONCE = "install_at_once";

	/**
	 * Message codes for the handler below; each background step picks one code instead of touching
	 * views itself.
	 */
	private static final int KEY_CODE_UNZIP = 1000;
	private static final int KEY_CODE_SHOWWAITING = 1100;
	private static final int KEY_CODE_HIDEWAITING = 1200;
	private static final int KEY_CODE_RESETVIEW = 1300;
	private static final int KEY_CODE_INSTALL_PERFORMCLICK = 1400;
	private static final int KEY_CODE_INIT_RIGHT_VIEW = 2000;
	private static final int KEY_CODE_INIT_ERROR_VIEW = 2100;
	private static final int KEY_CODE_INIT_PROCESS = 3000;
	private static final int KEY_CODE_PDF_INSTALLED = 3100;

	private String packageName;

	/**
	 * Set by initBaseData, either from the intent or on its worker thread; the view methods return
	 * early or are not reached while it is null.
	 */
	private NdPlugInData.PlugInData data;

	private Intent intent;
	/**
	 * Read from the intent with a default of true, and cleared by the first resetView so the
	 * automatic install click happens at most once per activity.
	 */
	private boolean install_at_once;

	NavigationBar navigationBar;

	/********* binder *********/
	private DownloadServiceConnection _downloadConnection;
	private DownloadService _downloadService = null;
	private boolean isBindService;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.plugin_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_layout_plugin_detail);
		initBaseData();
		initBaseView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// panel_right is only visible once initView has run, so this refresh waits until data is
		// loaded.
		if (findViewById(R.id.panel_right) != null
				&& findViewById(R.id.panel_right).getVisibility() == View.VISIBLE) {
			resetView();
		}

		// 服务连接器
		_downloadConnection = new DownloadServiceConnection() {
			@Override
			public void onConnectedListener() {
				super.onConnectedListener();
				try {
					_downloadService = getService();
					// Registers the client so the service can report progress for the item this
					// screen shows.
					_downloadService.setClient(client);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};

		isBindService = ServiceManager.getInstance().bindService(getApplicationContext(),
				DownloadManagerService.class, null, _downloadConnection,
				Context.BIND_AUTO_CREATE, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds only if the bind succeeded; the last argument is true when the database reports
		// no download in progress.
		if (isBindService) {
			ServiceManager.getInstance().unbindService(getApplicationContext(),
					DownloadManagerService.class, _downloadConnection, !DBUtil.hasDownloading());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	private void initBaseData() {
		intent = getIntent();
		// With no extras, both flags default to true, so the plugin info is fetched and the
		// install starts automatically.
		install_at_once = intent.getBooleanExtra(INSTALL_AT_ONCE, true);
		if (intent.getBooleanExtra(NEED_GET_INFO, true)) {
			try {
				Thread thread = new Thread() {
					public void run() {
						// A missing type (-1) or type 2 leads to the error view; any other type
						// also needs a connection.
						int type = intent.getIntExtra(TYPE, -1);
						if (type != -1 && type != 2) {
							if (DownloadHelper.isConnected()) {
								// If data is still unset, it is filled with default values for the
								// PDF plugin as type 1, which the install path treats as a library
								// file.
								if (data == null) {
									data = new NdPlugInData.PlugInData();
									data.setType(1);
									data.setPackageName(NdPlugInData.PlugInInfo.PLUGIN_PDF);
									data.setName(getString(R.string.pdf_plugin_title));
									data.setSize("3.19M");
									data.setDownloadUrl("http://img.plugins.example/resource/libpdfparser_v1.zip");
									data.setRemark(getString(R.string.down_pdf_plugin_info));
								}
								handler.sendEmptyMessage(KEY_CODE_INIT_RIGHT_VIEW);
							} else {
								handler.sendEmptyMessage(KEY_CODE_INIT_ERROR_VIEW);
							}
						} else {
							handler.sendEmptyMessage(KEY_CODE_INIT_ERROR_VIEW);
						}
					}
				};

				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The caller passed a ready PlugInData, so the view is built without a worker thread.
			data = (NdPlugInData.PlugInData) getIntent().getSerializableExtra("data");
			handler.sendEmptyMessage(KEY_CODE_INIT_RIGHT_VIEW);
		}
	}

	private void initBaseView() {
		findViewById(R.id.panel_right).setVisibility(View.GONE);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
	}

	/**
	 * Runs on the handler after data is set; it fills the texts, wires both buttons to the same
	 * listener, then refreshes the state.
	 */
	private void initView() {
		findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
		navigationBar.setTitle(data.getName());
		((TextView) findViewById(R.id.name)).setText(data.getName());
		((TextView) findViewById(R.id.size)).setText(data.getSize());
		((TextView) findViewById(R.id.remark)).setText(data.getRemark());
		findViewById(R.id.btn_install).setOnClickListener(listener);
		findViewById(R.id.pgb_installing).setOnClickListener(listener);
		resetView();
	}

	private void initErrorView() {
		findViewById(R.id.panel_right).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.panel_error)).setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the panel from current state: installed plugins hide the button, and any stored
	 * download progress for this plugin shows the progress bar again.
	 */
	private void resetView() {
		if (data == null) {
			return;
		}

		boolean isUsed = PlugInHelper.isUsed(data);
		data.setUsed(isUsed);
		findViewById(R.id.btn_install).setVisibility(data.isUsed() ? View.GONE : View.VISIBLE);
		findViewById(R.id.panel_pgb).setVisibility(View.GONE);
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					// The database is read on a worker thread; each record matching this plugin
					// posts its progress in arg1.
					ArrayList<DownloadData> datas = DBUtil
							.getDownloadData(ApplicationInit.baseContext);
					for (int i = 0; i < datas.size(); i++) {
						DownloadData dtData = datas.get(i);
						// The id uses the same format as setProcessView, for example the label
						// string, then "_", then the plugin name.
						String id = ApplicationInit.baseContext.getString(R.string.label_plugin) + "_"
								+ data.getName();
						if (dtData.getType() == 14 && dtData.getId().equals(id)) {
							handler.sendMessage(handler.obtainMessage(KEY_CODE_INIT_PROCESS,
									dtData.getProcess(), 0));
						}
					}
				}
			};

			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (install_at_once) {
			install_at_once = false;
			// The 300 ms delay lets the view settle before the click starts the install.
			handler.sendEmptyMessageDelayed(KEY_CODE_INSTALL_PERFORMCLICK, 300);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.pgb_installing || id == R.id.btn_install) {
				executeInstallListen();
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so each case below can change views even when
	 * a worker thread posted the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEY_CODE_UNZIP:
				ResultMessage res = (ResultMessage) msg.obj;
				// A result of 0 means success, so only non-zero results show the failure toast;
				// the view is refreshed either way.
				if (res.getResult() != 0) {
					ToastHelper.shortToastFormatText(R.string.plugin_install_fail, data.getName());
				}
				handler.sendEmptyMessage(KEY_CODE_RESETVIEW);
				break;
			case KEY_CODE_SHOWWAITING:
				showWaiting(false, 1);
				break;
			case KEY_CODE_HIDEWAITING:
				hideWaiting();
				break;
			case KEY_CODE_INSTALL_PERFORMCLICK:
				findViewById(R.id.btn_install).performClick();
				break;
			case KEY_CODE_RESETVIEW:
				resetView();
				break;
			case KEY_CODE_INIT_RIGHT_VIEW:
				initView();
				break;
			case KEY_CODE_INIT_ERROR_VIEW:
				initErrorView();
				break;
			case KEY_CODE_INIT_PROCESS:
				findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_install).setVisibility(View.GONE);
				ProgressBar pgb = (ProgressBar) findViewById(R.id.pgb_installing);
				pgb.setProgress(msg.arg1);
				break;
			case KEY_CODE_PDF_INSTALLED:
				((ProgressBar) findViewById(R.id.pgb_installing)).setProgress(100);
				handler.sendEmptyMessage(KEY_CODE_RESETVIEW);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Service callbacks for download events; only start, progress, pause and error change this
	 * screen.
	 */
	private DownloadClient client = new DownloadClient() {

		@Override
		public void waitItemView(int type, String id) throws RemoteException {

		}

		@Override
		public void startItemView(int type, String id) throws RemoteException {
			TextView tv = (TextView) findViewById(R.id.tv_installing);
			tv.setText(R.string.plugin_installing);
		}

		@Override
		public void setProcessView(int type, String id, int process) throws RemoteException {
			// Ignores events for other items by matching type 14 and the same id format as
			// resetView.
			if (data != null && type == 14
					&& id.equals(getString(R.string.label_plugin) + "_" + data.getName())) {
				findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_install).setVisibility(View.GONE);
				ProgressBar pgb = (ProgressBar) findViewById(R.id.pgb_installing);
				// The service reports progress in tenths of a percent, for example 500 becomes 50
				// on the bar.
				pgb.setProgress((int) (process / 10.0f));
			}
		}

		@Override
		public void setDownloadSize(int type, String id, long currentSize, long totalSize)
				throws RemoteException {

		}

		@Override
		public void setDownloadRateView(int type, String id, long downloadRate)
				throws RemoteException {

		}

		@Override
		public void pauseItemView(int type, String id) throws RemoteException {
			TextView tv = (TextView) findViewById(R.id.tv_installing);
			tv.setText(R.string.plugin_pause);
		}

		@Override
		public void onItemError(int type, String id) throws RemoteException {
			// An error shows the same text as a pause.
			pauseItemView(type, id);
		}

		@Override
		public void notifyDataView() throws RemoteException {

		}

		@Override
		public void deleteItemView(int type, String id) throws RemoteException {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	};

	/**
	 * For type 1, a library already in the download folder is copied into the plugin lib folder on
	 * a worker thread, and no download starts; otherwise a type 14 download is queued from the
	 * plugin's URL.
	 */
	private void executeInstallListen() {
		findViewById(R.id.btn_install).setVisibility(View.GONE);
		findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_installing)).setText("");

		if (data.getType() == 1) {
			// mapLibraryName adds the platform prefix and suffix, for example "x" becomes
			// "libx.so" on Android, to match the file name on storage.
			final String packageName = System.mapLibraryName(data.getPackageName());
			final File file = new File(StorageUtils.getAbsolutePath("/download/" + packageName,
					StorageUtils.DEFAULT_FILE_SIZE));

			if (file.exists() && file.isFile()) {
				try {
					Thread t = new Thread() {
						@Override
						public void run() {
							FileUtil.copyFile(file.getAbsolutePath(), PlugInHelper.MEMORY_PLUGIN_LIB
									+ packageName);
							handler.sendEmptyMessage(KEY_CODE_PDF_INSTALLED);
						}
					};

					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

		((TextView) findViewById(R.id.tv_installing)).setText(R.string.plugin_installing);
		DownloadData dtData = new DownloadData();
		dtData.setDownloadUrl(data.getDownloadUrl());
		dtData.setName(data.getName());
		dtData.setType(14);
		NdActionExecutor.executeDownloadNdAction(this, dtData);
	}

	/**
	 * Removes an installed type 1 library and refreshes; the bar resets to 0 only when a file was
	 * actually deleted.
	 */
	private void executeUnInstallListen() {
		findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
		if (data.getType() == 1) {
			((ProgressBar) findViewById(R.id.pgb_installing)).setProgress(100);
			File file = new File(PlugInHelper.getSystemSOPathWithPrimitiveName(data
					.getPackageName()));
			if (file.exists()) {
				file.delete();
				((ProgressBar) findViewById(R.id.pgb_installing)).setProgress(0);
			}
			handler.sendEmptyMessage(KEY_CODE_RESETVIEW);
		}
	}

	/**
	 * Installs a downloaded type 1 zip on a worker thread, wrapped in show and hide waiting
	 * messages. The result starts at -90 and becomes the unzip result only if the file exists.
	 */
	public void invalidate(final DownloadData _dtData) {
		if (data.getType() == 1) {
			Thread t = new Thread() {
				public void run() {
					try {
						handler.sendEmptyMessage(KEY_CODE_SHOWWAITING);
						ResultMessage res = new ResultMessage(-90);
						if (_dtData != null) {
							File f = new File(_dtData.getPath());
							if (f.exists() && f.isFile()) {
								ZIPCompressFile zf = new ZIPCompressFile(_dtData.getPath());
								String unZipInfo = _dtData.getPath().substring(0,
										_dtData.getPath().lastIndexOf(File.separator))
										+ File.separator;
								unZipInfo += System.mapLibraryName(data.getPackageName());
								Log.d("PlugInDetailActivity", "unZipInfo: " + unZipInfo);
								// Clears old matching libraries from the download folder before
								// extracting the new one there.
								PlugInHelper.deleteSdcardPDFSO();
								res = ZIPCompressFile.deCompressZip(_dtData.getPath(),
										null, System.mapLibraryName(data.getPackageName()), false);
								// Only after a successful unzip are the old lib-folder libraries
								// deleted and the fresh copy installed.
								if (res.getResult() == 0) {
									// 删除旧版本
									PlugInHelper.deleteSystemPDFSO();
									PlugInHelper.installPlugIn(1, null);
								}
							}
						}
						// Waiting is hidden before the result message, so the toast and refresh
						// come after the dialog closes.
						handler.sendEmptyMessage(KEY_CODE_HIDEWAITING);
						Message msgS = handler.obtainMessage(KEY_CODE_UNZIP, res);
						handler.sendMessage(msgS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(KEY_CODE_HIDEWAITING);
						// Any exception still hides waiting and reports -90, so the KEY_CODE_UNZIP
						// case shows the failure toast.
						handler.sendMessage(handler.obtainMessage(KEY_CODE_UNZIP, new ResultMessage(-90)));
					}
				};
			};

			t.start();
		}
	}

}
