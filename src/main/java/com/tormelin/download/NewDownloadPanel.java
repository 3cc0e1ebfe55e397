/*
 * Shows a dialog-styled panel for the single download passed in the "download_data" intent extra,
 * starts that download and tracks it. Each resume binds to DownloadManagerService. Once connected,
 * the panel registers its client stub and queues the task, and each pause unbinds again. The
 * service reports back through the stub, and every callback that acts first compares type and id
 * with the panel's own item. The left button cancels by removing the task from the service and its
 * record from the database, then closes the panel.
 */
package com.tormelin.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.widget.DialogTitle;
import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ServiceManager;
import com.tormelin.database.DataBaseManager;

public class NewDownloadPanel extends BaseActivity {

	private DownloadData data = null;

	private DownloadService downloadService = null;

	private TextView progressText;
	private ProgressBar progressBar;

	@Override
	public ActivityType getActivityType() {
		return ActivityType.new_download_panel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_new_download);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes the window to 85% of the display width; a 1080-pixel-wide display gives a
		// 918-pixel panel.
		lp.width = (int) (display.getWidth() * 0.85F); // 宽度
		getWindow().setAttributes(lp);

		Intent intent = getIntent();
		// Every later step reads this item. A missing extra leaves data null, which the title's
		// try block and the callbacks' null checks tolerate.
		data = intent.getParcelableExtra("download_data");

		DialogTitle titleView = (DialogTitle) findViewById(R.id.alertTitle);

		if (titleView != null) {
			try {
				titleView.setText(getString(R.string.new_download_title, data.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		progressBar = (ProgressBar) findViewById(R.id.downloadprogress);
		progressText = (TextView) findViewById(R.id.progresstext);

		Button left = (Button) findViewById(R.id.btn_left);
		left.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果服务没连接上
		connectService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 如果已经连接上，断开
		disConnectService();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	/**
	 * Tracks whether a bind call has been made, so repeated resumes and pauses bind and unbind
	 * only once each. It turns true as soon as bindService is called, before any connection
	 * exists.
	 */
	private boolean isConnect;

	private void connectService() {
		if (!isConnect) {
			ServiceManager smanager = ServiceManager.getInstance();
			smanager.bindService(this.getApplicationContext(), DownloadManagerService.class, null,
					connection, Context.BIND_AUTO_CREATE, true);

			isConnect = true;
		}
	}

	private void disConnectService() {
		if (isConnect) {
			ServiceManager smanager = ServiceManager.getInstance();
			// The final argument is true only when the database reports no download still running.
			smanager.unbindService(getApplication(), DownloadManagerService.class, connection,
					!DataBaseManager.getEZineDB().hasDownloading());

			isConnect = false;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_left) {
				try {
					// If the service has not connected yet, downloadService is null, the exception
					// is caught and the panel stays open.
					downloadService.removeTask(data.getType(), data.getId());
					DataBaseManager.getEZineDB().deleteDownloadData(data.getType(), data.getId(),
							data.getPath());
					NewDownloadPanel.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	private ServiceConnection connection = new DownloadServiceConnection() {

		@Override
		public void onConnectedListener() {

			try {
				// Runs on each new connection, so every resume that rebinds registers the client
				// and calls addTask for the same item again.
				downloadService = getService();

				downloadService.setClient(client);
				// 加入下载队列
				downloadService.addTask(data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	private DownloadClient.Stub client = new DownloadClient.Stub() {

		@Override
		public void pauseItemView(int type, String key) throws RemoteException {
			// Closes the panel only for this panel's own item, matched by type and id. onItemError
			// routes here too.
			if (data != null && data.getId() != null && data.getType() == type && data.getId().equals(key)) {
				NewDownloadPanel.this.finish();
			}
		}

		@Override
		public void waitItemView(int type, String key) throws RemoteException {
		}

		@Override
		public void deleteItemView(int type, String key) throws RemoteException {
			// Reacts only to this panel's own item, matched by type and id. Outside the reader a
			// finished item (its record kept) keeps the panel for the download-complete dialog,
			// which closes it.
			if (data != null && data.getId() != null && data.getType() == type && data.getId().equals(key)
					&& (getActivityType() != ActivityType.download_panel
					|| DataBaseManager.getEZineDB().getDownloadPath(type, key) == null)) {
				NewDownloadPanel.this.finish();
			}

		}

		@Override
		public void setDownloadRateView(int type, String key, long downsize)
				throws RemoteException {
		}

		@Override
		public void startItemView(int type, String key) throws RemoteException {
		}

		@Override
		public void setDownloadSize(int type, String key, long downsize, long size)
				throws RemoteException {
		}

		@Override
		public void setProcessView(int type, String key, int process) throws RemoteException {
			if (data != null && data.getId() != null && data.getType() == type && data.getId().equals(key)) {
				// process is divided by ten: 457 gives 45.7, so the bar is set to 45 and the text
				// reads 45.7%.
				float fpercent = (process / 10.0F);
				progressBar.setProgress((int) fpercent);
				progressText.setText(fpercent + "%");
			}
		}

		@Override
		public void onItemError(int type, String key) throws RemoteException {
			pauseItemView(type, key);

		}

		@Override
		public void notifyDataView() throws RemoteException {
		}

	};
}
