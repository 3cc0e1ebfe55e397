/*
 * Runs a background download queue as an Android bound service: items are loaded from the
 * database, persisted on every state change, and each running item is a CNetHttpTransfer session
 * writing to "<path>.temp". The session id returned by netGetFile keys the static dataMap, which
 * the MessageHandler listeners registered in onCreate use to find the item behind each callback.
 * Binder calls change item states and start or cancel sessions; the cancel callback then reads the
 * shared cancelType field, so cancelType must be set before netCancelTransfer is called. When a
 * download ends, pauses or fails, the first WAIT item in list order is started next, and a bound
 * DownloadClient, when set, is told about each view change.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.redirect.RedirectorHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ServiceManager;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.DownloadNdAction;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManagerService extends Service{
	public static final String CODE_DOWNLOAD_DATA="code_download_data"; 
	public static final String DOWNLOADDATA_LABEL="download_data";
	
	/**
	 * Item states, persisted as decimal strings; WAITFORSTART means a session was requested but
	 * onBuildConnect has not yet reported success, which is what moves the item to DOWNLOAD.
	 */
	public static final int DOWNLOAD_STATE_DOWNLOAD = 0;
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	public static final int DOWNLOAD_STATE_END = 2; 
	public static final int DOWNLOAD_STATE_WAIT = 3;
	public static final int DOWNLOAD_STATE_WAITFORSTART = 4;
	public static final int DOWNLOAD_STATE_ERROR = 5;
	public static final int DOWNLOAD_STATE_UNDOWNLOAD = -1;
	
	/**
	 * Reasons for the latest cancel request; one field serves every session, so it only describes
	 * the most recent netCancelTransfer, and the cancel callback resets it to
	 * CANCEL_STATE_NOCANCEL.
	 */
	private static final int CANCEL_FOR_DELETE = 1;
	private static final int CANCEL_FOR_WAIT = 2;
	private static final int CANCEL_FOR_PAUSE = 3;
	private static final int CANCEL_FOR_DESTROY = 4;
	private static final int CANCEL_STATE_NOCANCEL = -1;
	private int cancelType = CANCEL_STATE_NOCANCEL;
	
	/**
	 * Queue in database load order followed by append order; the find methods return the first
	 * match in this order, so it decides which waiting item starts next.
	 */
	private ArrayList<DownloadData> dataArray;
	/**
	 * Static map from transfer session id to item; entries are added whenever a session is started
	 * and removed on cancel, on a URL-change error, or all at once in onDestroy.
	 */
	private static SparseArray<DownloadData> dataMap = new SparseArray<DownloadData>();
	private DownloadClient client;
	private MessageHandler handler = new MessageHandler();
	/**
	 * Session id of the last error toast, so repeated error callbacks for one session toast only
	 * once.
	 */
	private int mLastToastSessionId = -1;
	@Override
	public void onCreate(){
		// 1000 progress points matches the clamp in onProcessUpdate; header caching lets the
		// completion handler read the response headers of a session to derive a file name.
		CNetHttpTransfer.getInstance().setMaxDownPoint(1000);
		CNetHttpTransfer.getInstance().setSleepTime(0);
		CNetHttpTransfer.getInstance().setCacheHeaderFields(true);
		dataArray = DataBaseManager.getEZineDB().getDownloadData();
		// A null result from the database becomes an empty list so the loops below and the binder
		// calls can iterate without null checks.
		if(dataArray == null){
			dataArray = new ArrayList<DownloadData>();
		}
		
		for(int i = 0; i < dataArray.size(); i++){
			String path = dataArray.get(i).getPath();
			// Every item needs a path before a session starts, because the temporary file is
			// always named path plus ".temp".
			if(TextUtils.isEmpty(path)){
				path = dataArray.get(i).prepareFilePath();
				dataArray.get(i).setPath(path);
			}
		}
		
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener(){

			@Override
			public void onBuildConnect(int id, int result) {
				DownloadData data = dataMap.get(id);
				if(data != null){
					// Result 0 means the connection was built: the item moves to DOWNLOAD; any
					// other result parks it as PAUSE and shows a connection-failure toast.
					if(result == 0){
						data.setDownloadState(DOWNLOAD_STATE_DOWNLOAD);
						DataBaseManager.getEZineDB().changeDownloadState(data.getType(), data.getId(), ""+data.getDownloadState());
						if(client != null){
							try{
								client.startItemView(data.getType(), data.getId());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}else{
						data.setDownloadState(DOWNLOAD_STATE_PAUSE);
						DataBaseManager.getEZineDB().changeDownloadState(data.getType(), data.getId(), DOWNLOAD_STATE_PAUSE+"");
						Toast.makeText(getBaseContext(), getText(R.string.common_message_netConnectFail), Toast.LENGTH_SHORT).show();
					}
				}
			}});
		
		handler.setOnHTTPStatusListener(new MessageHandler.OnHTTPStatusListener(){

			@Override
			public void onHTTPStatus(int id, int status) {
				// Integer division groups status codes, e.g. 404 / 100 = 4 and 503 / 100 = 5, so
				// every 4xx and 5xx response goes to the error path.
				if(status / 100 == 4 || status/100 == 5){
					DownloadData data = dataMap.get(id);
					onDownloadError(data,DOWNLOAD_STATE_ERROR,id);
				}
			}
			
		});
		
		handler.setOnReDirectListener(new MessageHandler.OnReDirectListener(){

			@Override
			public void onReDirectListener(int id, String redirectionUrl) {
				DownloadData data = dataMap.get(id);
				if(data != null){
					// The stored redirect URL is read on completion to choose the file extension.
					data.setRedirectionUrl(redirectionUrl);
				}
			}
			
		});
		
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int id, int result) {

				final DownloadData taskData = dataMap.get(id);
				if (taskData != null) {
					if (result == 0) {
						// The file path work runs off the main thread in doInBackground, and
						// state, list and client updates follow in onPostExecute on the main
						// thread.
						new AsyncTask<String, Integer, Integer>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							protected Integer doInBackground(String... params) {
								if (taskData != null) {
									String downloadingFilePath = taskData.getPath();
									//file change
									if(!TextUtils.isEmpty(taskData.getPath())){
										// The extension is derived from the redirect URL and the
										// item type before the downloaded file is moved into place
										// by RedirectorHelper.
										String ext = DownloadHelper.getRedirectUrlPostfix(taskData.getRedirectionUrl(), taskData.getType());
										RedirectorHelper.redirectDownloadBeforeEnd(taskData, ext);
									}
									// end file change
									
									int indexPt = downloadingFilePath.lastIndexOf(".");
									int indexSl = downloadingFilePath.lastIndexOf(File.separator);
									
									if(indexPt <= 0 || indexSl > indexPt) {
										downloadingFilePath = DownloadHelper.getRedirectFilePath(
												taskData,
												CNetHttpTransfer.getInstance().getResponseHeaderFields(id));
										DataBaseManager.getEZineDB().changeDownloadFilePath(taskData.getType(), taskData.getId(), downloadingFilePath);
										taskData.setPath(downloadingFilePath);
									}
								}
								// Releases this session's cached headers once the path has been
								// worked out; the failure path releases them below.
								CNetHttpTransfer.getInstance().removeCacheHeaderFields(id);
								return null;
							}

							@Override
							protected void onPostExecute(Integer result) {
								super.onPostExecute(result);
								if (taskData != null) {
									// The finished item is persisted as END, dropped from the
									// queue and the client view, told it finished, and only then
									// is the next waiting item started.
									taskData.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_END);
									DataBaseManager.getEZineDB().updateDownloadData(taskData);

									if (dataArray != null && dataArray.contains(taskData)) {
										dataArray.remove(taskData);
									}

									if (client != null && taskData != null) {
										try {
											client.deleteItemView(taskData.getType(), taskData.getId());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									taskData.downloadFinish();
									
									if (dataArray != null && handler != null) {
										startWaitingTask(ApplicationInit.baseContext, client,
												dataArray, handler);
									}
								}
							}
						}.execute();
					}else{
						onDownloadError(taskData, result, id);
					}

				}
				
				// The cached header fields for this session are released on every completion,
				// whatever the result; a successful item releases them after its path is computed.
				if (taskData == null || result != 0) {
					CNetHttpTransfer.getInstance().removeCacheHeaderFields(id);
				}
			}
			 
		});
		
		handler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener(){
			@Override
			public void onProcessUpdate(int id, int process){
				if(client != null){
					DownloadData data = dataMap.get(id); 
					if(data != null){
						try{
							// Progress is capped at 1000, the maximum set in onCreate, before it
							// reaches the client.
							if(process > 1000){
								process = 1000;
							}
							client.setProcessView(data.getType(),data.getId(),process);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener(){
			@Override
			public void onProcessError(int id, int result, Exception ex) {
				// Transfer errors share one handler with HTTP error statuses, passing the
				// transfer's own result code.
				DownloadData data = dataMap.get(id);
				onDownloadError(data, result, id);
			}
		});
		
		handler.setOnProcessCancelListener(new MessageHandler.OnProcessCancelListener(){

			@Override
			public void onProcessCancel(int id) {
				DownloadData data = dataMap.get(id);
				if(data != null){
					try{
						switch(cancelType){
							case CANCEL_FOR_DELETE:	
								// Delete: the next waiting item is started first, then the
								// cancelled item is removed from the list, the database and the
								// temp file.
								startWaitingTask(ApplicationInit.baseContext, client,
										dataArray, handler);
								dataArray.remove(data);
								DataBaseManager.getEZineDB().deleteDownloadData(data.getType(), data.getId(), data.getPath());
								File f = new File(data.getPath() + ".temp");
								f.delete();
								if(client != null){
									client.deleteItemView(data.getType(), data.getId());
								}
							break;
							
							case CANCEL_FOR_WAIT:
								// Wait: the interrupted item goes back to WAIT, and the item that
								// startTask marked WAITFORSTART before cancelling now gets its
								// session.
								data.setDownloadState(DOWNLOAD_STATE_WAIT);
								DataBaseManager.getEZineDB().updateDownloadData(data);
								if(client != null){
									client.waitItemView(data.getType(), data.getId());
								}
								// 让第一个加入队列的任务开始下载
								DownloadData waitdata = findDataByStatus(DOWNLOAD_STATE_WAITFORSTART,dataArray);
								if(waitdata != null){
									
									CNetHttpTransfer.getInstance().setSleepTime(0);
									String urlPath = waitdata.getDownloadUrl();
									HashMap<String,String> header = new HashMap<String, String>() ;
									// The new session's item stays WAITFORSTART until
									// onBuildConnect reports success.
									int sessionId = CNetHttpTransfer.getInstance().netGetFile(urlPath, waitdata.getPath() + ".temp", false, header, handler, ApplicationInit.baseContext);
									waitdata.setDownloadSessionId(sessionId);
									dataMap.put(waitdata.getDownloadSessionId(), waitdata);	
								}
								
							break;
							
							case CANCEL_FOR_PAUSE:
								// Pause: the state is written again here although pauseTask
								// already set PAUSE, then the next waiting item is started.
								data.setDownloadState(DOWNLOAD_STATE_PAUSE);
								DataBaseManager.getEZineDB().updateDownloadData(data);
								if(client != null){
									client.pauseItemView(data.getType(),data.getId());
								}
								// 从队列中重新调一个下载
								startWaitingTask(ApplicationInit.baseContext, client,
										dataArray, handler);
							break;
							
							case CANCEL_FOR_DESTROY:
									
								
							break;
							
							case CANCEL_STATE_NOCANCEL:
								
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Runs after every branch, even when one throws, so a later cancel with no
					// cancelType set only removes the session mapping.
					dataMap.remove(id);
					cancelType = CANCEL_STATE_NOCANCEL;
				}
			}
			
		});
		
		handler.setOnSpeedListener(new MessageHandler.OnSpeedListener() {
			@Override
			public void onSpeedListener(int id, long speed, long totalSize) {
				DownloadData data = dataMap.get(id);
				if (data != null) {
					// The second and third callback values are stored as strings on the item and
					// passed to the client unchanged.
					data.setCurrentSize(Long.toString(speed));
					data.setSize(Long.toString(totalSize));
					if (client != null) {
						try {
							client.setDownloadSize(data.getType(), data.getId(), speed, totalSize);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} 
		});
		//服务启动时将下载中的状态修改为暂停
		for(DownloadData data : dataArray){
			// Every loaded item not already PAUSE, whatever its state, is rewritten as PAUSE, so
			// nothing resumes on its own after the service starts.
			if(data != null && data.getDownloadState() != DOWNLOAD_STATE_PAUSE){
				data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
				DataBaseManager.getEZineDB().updateDownloadData(data);
			}
		}
		
	}
	
	
	/**
	 * Two paths: when Utils.isNeedChangeUrl accepts the URL, the item is dropped everywhere and
	 * resubmitted with a replaced host through a fresh binding to this same service; otherwise it
	 * is marked ERROR. A null item does nothing.
	 */
	private void onDownloadError(DownloadData data, int result, int id){
		if(data != null){
			if(Utils.isNeedChangeUrl(data.getDownloadUrl())){
				dataArray.remove(data);
				dataMap.remove(id);
				DataBaseManager.getEZineDB().deleteDownloadData(data.getType(), data.getId(), data.getPath());
				File f = new File(data.getPath() + ".temp");
				f.delete();
				// The state is reset to UNDOWNLOAD so addTask treats the resubmitted item as new
				// and recreates its database row.
				data.setDownloadUrl(NetWriter.replaceUrlHost(data.getDownloadUrl()));
				data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_UNDOWNLOAD);
				
				
				final DownloadData newData = DownloadNdAction.redirectDownloadData(DownloadNdAction.createNdActionEntity(true, data.getDownloadUrl(), data.getName(), data.getType(), data.getBookId(), data.getMode()));
				ServiceManager.getInstance().bindService(ApplicationInit.baseContext, DownloadManagerService.class, null, new DownloadServiceConnection(){
					@Override
					public void onConnectedListener() {
						try {
							DownloadService service = getService();
							service.setClient(client);
							service.addTask(newData);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}	
					
				},Context.BIND_AUTO_CREATE,true);						
				
				Utils.onUrlChangeEvent("unknown---download", data.getDownloadUrl());
			}else{
				data.setDownloadState(DOWNLOAD_STATE_ERROR);
				DataBaseManager.getEZineDB().updateDownloadData(data);
				if(client != null){
					try{
						client.onItemError(data.getType(), data.getId());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Result -7 selects a storage-space toast, worded for external storage or internal
				// memory; unlike other errors, this branch does not start the next waiting item.
				if (result == -7) {
					if(mLastToastSessionId != id){
						mLastToastSessionId = id;
						int resId = StorageUtils.hasExternalStorage() ? R.string.space_insufficient_sdcard : R.string.space_insufficient_mem;
						Toast.makeText(getBaseContext(), resId, Toast.LENGTH_SHORT).show();
					}
				} else {
					if(mLastToastSessionId != id){
						mLastToastSessionId = id;
						Toast.makeText(getBaseContext(), data.getName()+":"+getText(R.string.toast_msg_download_index_fail), Toast.LENGTH_SHORT).show();
					}
					startWaitingTask(ApplicationInit.baseContext, client,
							dataArray, handler);
				}
			}
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	/**
	 * 从等待队列中开始下载一项任务
	 * @param context
	 * @param client
	 * @param dataArray
	 * @param handler
	 */
	private void startWaitingTask(Context context,DownloadClient client,
			ArrayList<DownloadData> dataArray,MessageHandler handler){
		// 从队列中重新调一个
		DownloadData waitTask = findDataByStatus(DOWNLOAD_STATE_WAIT, dataArray);
		// Picks the first WAIT item in list order; with none, nothing happens.
		if(waitTask != null){
			CNetHttpTransfer.getInstance().setSleepTime(0);
			String urlPath = waitTask.getDownloadUrl();
			HashMap<String, String> header= new HashMap<String, String>();
			int sessionId = CNetHttpTransfer.getInstance().netGetFile(urlPath, waitTask.getPath() + ".temp", false, header, handler, context);
			waitTask.setDownloadState(DOWNLOAD_STATE_WAITFORSTART);
			waitTask.setDownloadSessionId(sessionId);
			dataMap.put(waitTask.getDownloadSessionId(), waitTask);	
		}		
	}
	
		
	/**
	 * 暂停当前下载,开始下一个下载项
	 * @param context
	 * @param client
	 * @param dataArray
	 * @param handler
	 * @param data
	 * @param isAdd
	 */
	private void startTask(Context context, DownloadClient client, ArrayList<DownloadData> dataArray,
			MessageHandler handler, DownloadData data, boolean isAdd)
	{
		if(data != null){
			
			if(isAdd){
				// When adding, a type 13 mode 1 item is only queued as WAIT if the list already
				// holds such an item that is not paused, ended or failed; its state is not
				// persisted here.
				if(isShakeBatchDownloadExit() && data.getType() == 13 && data.getMode() == 1){
					data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_WAIT);
					return;
				}
			}
			
			// Only a DOWNLOAD item counts as running; it is cancelled with CANCEL_FOR_WAIT and the
			// cancel callback starts this item, which is marked WAITFORSTART so that callback can
			// find it.
			DownloadData downloadData = findDataByStatus(DOWNLOAD_STATE_DOWNLOAD, dataArray);
			data.setDownloadState(DOWNLOAD_STATE_WAITFORSTART);
			if(downloadData != null){
				cancelType = CANCEL_FOR_WAIT;
				CNetHttpTransfer.getInstance().netCancelTransfer(downloadData.getDownloadSessionId(), handler);
			}else{
				// start directly
				if(TextUtils.isEmpty(data.getPath())) {
					data.setPath(data.prepareFilePath());
					
				} 
				CNetHttpTransfer.getInstance().setSleepTime(0);
				HashMap<String, String> header = new HashMap<String, String>();
				String urlPath = data.getDownloadUrl();
				int sessionId = CNetHttpTransfer.getInstance().netGetFile(urlPath, data.getPath() + ".temp", false, header, handler, context);
				data.setDownloadSessionId(sessionId);
				dataMap.put(data.getDownloadSessionId(), data);	
			}
		}
	}
	
	/**
	 * Binder handed to clients; addTask locks dataArray, the other calls do not.
	 */
	DownloadService.Stub binder = new DownloadService.Stub(){

		@Override
		public void addTask(IDownloadData data) throws RemoteException {
			
			synchronized (dataArray) {
				
				DownloadData getData;
				
				if(data != null){
					// The cast requires the passed object to be a DownloadData instance; any other
					// IDownloadData implementation throws ClassCastException.
					getData = (DownloadData) data;
					DownloadData curDownloadData = findDataById(getData.getId(), dataArray);
					// An id already in the list is not added again; the call only runs startTask,
					// unless the item is already running or starting.
					if(curDownloadData != null){

						// A known id that is already running or starting is ignored; otherwise it
						// is restarted with the add-time type 13 check.
						if(curDownloadData.getDownloadState() != DOWNLOAD_STATE_DOWNLOAD
								&& curDownloadData.getDownloadState() != DOWNLOAD_STATE_WAITFORSTART){
							startTask(ApplicationInit.baseContext,client,dataArray, handler, curDownloadData, true);
						}

						return;
					}
					
					String path = getData.getPath();					
					
					if(TextUtils.isEmpty(path)) {						
						path = getData.prepareFilePath();
						getData.setPath(path);
					} 

					if(getData.getDownloadState() == DownloadManagerService.DOWNLOAD_STATE_UNDOWNLOAD){
						// A new UNDOWNLOAD item replaces any old row; the state string "3" equals
						// DOWNLOAD_STATE_WAIT.
						DataBaseManager.getEZineDB().deleteDownloadData(getData.getType(), getData.getId(), getData.getPath());
						DataBaseManager.getEZineDB().insertDownloadData(getData.getType(),getData.getId(),
								path, getData.getDownloadUrl(), "0", 
								"3", null, System.currentTimeMillis()+"", getData.getName(), getData.getTypeName(), getData.getBookId(), getData.getMode());
						
					}

					// startTask runs before the add, so its list scans do not see the new item
					// itself.
					startTask(ApplicationInit.baseContext,client,dataArray, handler, getData, true);
					dataArray.add(getData);
					
				}
			}

		}

		@Override
		public void setClient(DownloadClient client) throws RemoteException {
			// The client is dropped again in onUnbind, so every caller must set it after binding.
			DownloadManagerService.this.client = client;
		}

		@Override
		public void pauseTask(int position, String id) throws RemoteException {
			
			// The item is looked up by id only; its state is set to PAUSE right away, before the
			// cancel callback repeats it.
			DownloadData downloadData = findDataById(id, dataArray);
			if(downloadData != null){
				cancelType = CANCEL_FOR_PAUSE;
				CNetHttpTransfer.getInstance().netCancelTransfer(downloadData.getDownloadSessionId(), handler);
				downloadData.setDownloadState(DOWNLOAD_STATE_PAUSE);
				DataBaseManager.getEZineDB().updateDownloadData(downloadData);
				if(DownloadManagerService.this.client != null){
					DownloadManagerService.this.client.pauseItemView(downloadData.getType(), downloadData.getId());
				}
			}
			
		}

		@Override
		public void reStartTask(int position, String id, String type,
				String url) throws RemoteException {
			
			DownloadData downloadData = findDataById(id, dataArray);
			// Restart and notify both call startTask with isAdd false, so the type 13 queueing
			// check is skipped; an unknown id does nothing.
			startTask(ApplicationInit.baseContext,DownloadManagerService.this.client,
					dataArray, handler, downloadData, false);
			
		}

		@Override
		public void notifyWaitTask(int position, String id) throws RemoteException {
			
			DownloadData downloadData = findDataById(id, dataArray);
			startTask(ApplicationInit.baseContext,DownloadManagerService.this.client,
					dataArray, handler, downloadData, false);
			
		}

		@Override
		public void removeTask(int position, String id) throws RemoteException {
			
			DownloadData downloadData = findDataById(id, dataArray);
			if(downloadData != null){
				// Only a DOWNLOAD item is removed through the cancel callback; items in any other
				// state, including WAITFORSTART, are removed at once.
				if(downloadData.getDownloadState() == DOWNLOAD_STATE_DOWNLOAD){
					cancelType = CANCEL_FOR_DELETE;
					CNetHttpTransfer.getInstance().netCancelTransfer(downloadData.getDownloadSessionId(), handler);
				}else{
					dataArray.remove(downloadData);
					DataBaseManager.getEZineDB().deleteDownloadData(downloadData.getType(), downloadData.getId(), downloadData.getPath());
					File f = new File(downloadData.getPath() + ".temp");
					f.delete();
					if(DownloadManagerService.this.client != null){
						DownloadManagerService.this.client.deleteItemView(downloadData.getType(), downloadData.getId());
					}
				}
			}
		}

		@Override
		public boolean isDirUsed(String dir) throws RemoteException {
			if(dataArray != null){
				for(int i = 0; i < dataArray.size(); i++){
					// Ended, failed and never-started items do not keep a directory in use; only
					// running, starting, paused and waiting ones match the name.
					if((dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_DOWNLOAD 
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAITFORSTART 
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_PAUSE 
							|| dataArray.get(i).getDownloadState() == DOWNLOAD_STATE_WAIT)
							&& dataArray.get(i).getTypeName().equals(dir)){
						return true;
					}
				}
			}
			return false;
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means Android will not call onRebind; later clients get onBind and must
		// set the client again.
		if(client != null){
			client = null;
		}
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		
	}	
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		//当服务自行结束时，接下来要直接修改数据库信息到等待状态
		for(DownloadData data:dataArray){
			if(data != null){
				int state = data.getDownloadState();
				// Running and starting items are cancelled as pauses and persisted as PAUSE; the
				// cancel callback may not run once dataMap is cleared below.
				if(state == DownloadManagerService.DOWNLOAD_STATE_DOWNLOAD ||
						state == DownloadManagerService.DOWNLOAD_STATE_WAITFORSTART){
					cancelType = DownloadManagerService.CANCEL_FOR_PAUSE;
					CNetHttpTransfer.getInstance().netCancelTransfer(data.getDownloadSessionId(), handler);
					data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
					DataBaseManager.getEZineDB().updateDownloadData(data);
				}
				// Waiting items are persisted as PAUSE too, so onCreate finds nothing queued after
				// a restart.
				if(state == DownloadManagerService.DOWNLOAD_STATE_WAIT){
					data.setDownloadState(DownloadManagerService.DOWNLOAD_STATE_PAUSE);
					DataBaseManager.getEZineDB().changeDownloadState(data.getType(), data.getId(), DownloadManagerService.DOWNLOAD_STATE_PAUSE+"");
					DataBaseManager.getEZineDB().updateDownloadData(data);
					if(client != null){
						try{
							client.pauseItemView(data.getType(),
									data.getId());
						}catch(Exception e){
							e.printStackTrace();
						}	
					}
				}
			}
		}
		// After the loop, cached headers, the list and the session map are cleared; the list is
		// set to null only when it held items.
		CNetHttpTransfer.getInstance().clearCacheHeaderFields();
		if(dataArray != null && dataArray.size() > 0){
			dataArray.clear();
			dataArray = null;
		}
		dataMap.clear();
	}
	
	/**
	 * 找出队列中有没有重复的
	 * @param id
	 * @param dataArray
	 * @return
	 */
	private DownloadData findDataById(String id, ArrayList<DownloadData> dataArray){
		// Linear scan returning the first item whose id equals the given one, or null; a null list
		// returns null.
		if(dataArray != null){
			for(DownloadData data : dataArray){
				if(data != null){
					if(data.getId().equals(id)) return data;
				}
			}
		}
		return null;
	}
	
	private boolean isShakeBatchDownloadExit(){
		if(dataArray != null){
			for(DownloadData data : dataArray){
				// True when a type 13 mode 1 item exists whose state is not PAUSE, END or ERROR.
				if(data != null && data.getType() == 13 && data.getMode() == 1){
					if(data.getDownloadState() != DOWNLOAD_STATE_PAUSE && data.getDownloadState() != DOWNLOAD_STATE_END && data.getDownloadState() != DOWNLOAD_STATE_ERROR){
						return true;
					}
				}
			}
		} 
		return false;
	}
	
	
	/**
	 * Returns the first item in list order with the given state, which makes list order the queue
	 * order for WAIT and WAITFORSTART items.
	 */
	private DownloadData findDataByStatus(int state,ArrayList<DownloadData> dataArray){
		if(dataArray != null){
			for(DownloadData data : dataArray){
				if(data != null){
					if(data.getDownloadState() == state) return data;
				}
			}
		}
		return null;
	}
	
	
	
}
