/*
 * Handles the "download" web action. It turns the action's URL and parameters into a DownloadData
 * with a name, type, id and local path, then acts on the download state that EZineDB holds for it.
 * Both shouldUrlLoading overrides lead to download. download asks for confirmation when the file
 * already exists, then posts message 3100 with the data to the caller's handler or hands the data
 * to a download panel activity or to DownloadManagerService. The static helpers build matching
 * entities, derive the path and decide whether a file suffix must be appended.
 */
package com.tormelin.zone.ndaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.EZineDB;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadPanel;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.NewDownloadPanel;
import com.tormelin.util.MathUtils;

import java.io.File;

public class DownloadNdAction extends NdAction {

	/**
	 * Runs the base handling first, then starts the download flow, and always returns 0.
	 */
	@Override
	protected int shouldUrlLoading(WebView view, Entity action,
			NdActionHandler ndActionHandler) {
		super.shouldUrlLoading(view, action, ndActionHandler);
		download(action, ndActionHandler);
		return 0;
	}
	
	@Override
	protected int shouldUrlLoading(Entity action,
			NdActionHandler ndActionHandler, boolean noJump) {
		super.shouldUrlLoading(action, ndActionHandler, noJump);
		download(action, ndActionHandler);
		return 0;
	}
	


	@Override
	public String getActionType() {
		return "download";
	}

	/**
	 * file_extension is stored as a decimal string so redirectDownloadData can parse it back into
	 * a numeric type.
	 */
	public static NdAction.Entity createNdActionEntity(String url,
			String saveAsFileName, int fileExtension, String bookId, int mode) {
		NdAction.Entity downloadEntity = new NdAction.Entity("");
		downloadEntity.setAction("download");
		downloadEntity.setParameter("save_as_file_name", saveAsFileName);
		downloadEntity.setParameter("file_extension", Integer.toString(fileExtension));
		downloadEntity.setParameter("book_id", bookId);
		downloadEntity.setUrl(url);
		downloadEntity.setMode(mode);
		return downloadEntity;
	}

	/**
	 * Unlike the other factory, this one leaves the action unset when isDownload is false, and
	 * redirectDownloadData appends a URL suffix only to entities without an action.
	 */
	public static NdAction.Entity createNdActionEntity(boolean isDownload,String url,
					String saveAsFileName, int fileExtension, String bookId, int mode) {
		NdAction.Entity downloadEntity = new NdAction.Entity("");
		// 仅在isDownload时设置action
		if(isDownload){
			downloadEntity.setAction("download");
		}

		downloadEntity.setParameter("save_as_file_name", saveAsFileName);
		downloadEntity.setParameter("file_extension", Integer.toString(fileExtension));
		downloadEntity.setParameter("book_id", bookId);
		downloadEntity.setUrl(url);
		downloadEntity.setMode(mode);
		return downloadEntity;
	}
	/**
	 * Builds the DownloadData for an action. Its id is the type name, an underscore and the name,
	 * so the numeric extension 12 with name x gives the resource type name for 12 followed by _x.
	 */
	public static DownloadData redirectDownloadData(NdAction.Entity action) {
		DownloadData data = new DownloadData();
		// Names that contain a '..' path segment are flattened by toFileName before they become
		// the file name.
		String saveAs = toFileName(action.getParameter("save_as_file_name"));
		data.setName(saveAs);
		data.setDownloadUrl(action.getUrl());
		data.setMode(action.getMode());
		data.setBookId(action.getParameter("book_id"));

		// A numeric extension becomes the type directly and maps to a resource type name. A
		// non-numeric extension is looked up by its text, which is kept as the type name.
		String fType = action.getParameter("file_extension");
		if(MathUtils.isNumeric(fType)) {
			data.setType(Integer.parseInt(fType));
			fType = DownloadData.getDownloadResourceType(Integer.parseInt(fType));
		}else {
			data.setType(DownloadData.getFileType(fType));
		}
		data.setTypeName(fType);

		data.setId(fType+"_"+saveAs);
		EZineDB db = DataBaseManager.getEZineDB();
		/** 从数据库取下载路径, 没有则使用默认路径 */
		String downloadFilePath = db.getDownloadPath(data.getType(), data.getId());
		
		// A stored path wins over the default one. The escaped directory segment is removed from
		// the default path and from a stored path whose file is gone, while an existing file keeps
		// its path and only triggers the already-downloaded toast.
		if (TextUtils.isEmpty(downloadFilePath)) {
			downloadFilePath = data.prepareFilePath();
			if (downloadFilePath.contains("/\u56fe\u4e66")) {
				downloadFilePath = downloadFilePath.replaceAll(
						"/\u56fe\u4e66", "");
			}
		} else {
			File file = new File(downloadFilePath);
			if (!file.exists()) {
				if (downloadFilePath.contains("/\u56fe\u4e66")) {
					downloadFilePath = downloadFilePath.replaceAll("/\u56fe\u4e66", "");
				}
			} else {
				ToastHelper.shortToastText(R.string.batch_buy_all_has_download);
			}
		}


		// 检查并添加后缀名
		if (!TextUtils.isEmpty(action.getUrl()) &&
				TextUtils.isEmpty(action.getAction())) { // 有action时不添加后缀名
			// The suffix is added only for URL downloads that have no action. It is added when the
			// path has no dot, when its last dot sits in a directory name before the last
			// separator, or when isNeedAppendPostfix agrees.
			String postfix = DownloadHelper.getRedirectUrlPostfix(
					action.getUrl(), data.getType());
			if (!TextUtils.isEmpty(postfix)) {
				// 检查后缀名合法
				int lastDot = downloadFilePath.lastIndexOf('.');
				int lastSep = downloadFilePath.lastIndexOf(File.separator);
				// For example, /books/abc with .txt becomes /books/abc.txt, and /a.b/c also gets
				// the suffix because its last dot comes before the last separator.
				if (lastDot < 0 || lastDot < lastSep || (lastDot >= 0 && lastDot < downloadFilePath.length() &&
						isNeedAppendPostfix(downloadFilePath, postfix))) {
					// 添加后缀名
					downloadFilePath += postfix;
				}
			}
		}
		data.setPath(downloadFilePath);
		return data;
	}

	/**
	 * Returns the name unchanged unless a segment split on '/' or '\' is exactly '..'. In that
	 * case every '..' becomes '__' and every separator becomes '_', so a/../b turns into a____b,
	 * while a..b stays as is. Null stays null.
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		for (String segment : name.split("[/\\\\]", -1)) {
			if ("..".equals(segment)) {
				return name.replace("..", "__").replace('/', '_').replace('\\', '_');
			}
		}
		return name;
	}

	/**
	 * 判断文件名是否需要追加后缀名
	 * @param fileName 包含路径的文件全名
	 * @param postfix  待追加的后缀名
	 * @return 文件名没有可识别的后缀名且不以postfix结尾时返回true
	 */
	public static boolean isNeedAppendPostfix(String fileName, String postfix) {
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(postfix)) {
			return false;
		}
		int lastDot = fileName.lastIndexOf('.');
		// The text from the last dot onward, dot included, is what isLegalPostfix checks, so a
		// path with a known suffix gets nothing appended.
		if (lastDot != -1 && isLegalPostfix(fileName.substring(lastDot))) {
			return false;
		}
		return !fileName.toLowerCase().endsWith(postfix.toLowerCase());
	}

	/**
	 * Compares the lowercased suffix with the entries of R.array.list_file from index 1 on, so
	 * entry 0 never matches. Empty input or an empty array gives false.
	 */
	public static boolean isLegalPostfix(String postfix) {
		if (!TextUtils.isEmpty(postfix)) {
			String[] array = ApplicationInit.baseContext.getResources().getStringArray(R.array.list_file);
			if (array != null && array.length > 0) {
				int len = array.length;
				for (int n = 1; n < len; n++) {
					if (postfix.toLowerCase().equals(array[n])) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * The state EZineDB stores for this type, id and path decides the flow. States 0, 1 and 3 only
	 * show a toast and start nothing; any other state downloads, asking first when the file exists
	 * and the mode is not 1.
	 */
	private void download(final NdAction.Entity action,
			final NdActionHandler ndActionHandler) {

		// 下载书籍
		final DownloadData data = DownloadNdAction.redirectDownloadData(action);
		final File file = new File(data.getPath());

		EZineDB db = DataBaseManager.getEZineDB();
		int state = db.getDownloadState(data.getType(), data.getId(), data.getPath());
		switch (state) {
		case 0:
		case 1:
		case 3:
			ToastHelper.shortToastText(R.string.magazine_download_label);
			break;
		default:
			// 如果文件已经存在,询问是否下载
			if (state == 2 && file.exists() && data.getMode() != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				/** 设置标题 */
				builder.setTitle(R.string.hite_humoral);
				/** 定义一个提示消息 */
				ScrollView scrollView = new ScrollView(getActivity());
				TextView textView = new TextView(getActivity());
				textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
				textView.setTextSize(20);
				textView.setPadding(10, 10, 10, 10);
				textView.setText(R.string.download_fileexit_label);
				textView.setScrollContainer(true);
				scrollView.addView(textView);
				/** 显示提示消息 */
				builder.setView(scrollView);
				/** 定义确定按钮 */
				builder.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								/** 直接重新下载原有路径 */
								if (ndActionHandler != null) {
									Message msg = new Message();
									msg.what = 3100;
									msg.obj = data;
									ndActionHandler.sendMessage(msg);
								} else {
									// isNumeric is checked first, so the repeated parseInt calls
									// only see numeric text.
									if (MathUtils
											.isNumeric(action
													.getParameter("file_extension"))
											&& (Integer.parseInt(action
													.getParameter("file_extension")) == 12
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 14
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 15
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 17 || Integer
													.parseInt(action
															.getParameter("file_extension")) == 16)) {
										if (getActivity() != null
												&& getActivity() instanceof TextViewerActivity) {
											Intent intent = new Intent(
													getActivity(),
													NewDownloadPanel.class);
											intent.putExtra("download_data", (Parcelable) data);
											getActivity().startActivity(intent);
										} else {
											// The task is added only once the service connection
											// reports it is connected; a RemoteException is only
											// printed.
											ServiceManager
													.getInstance()
													.bindService(
															getActivity().getApplicationContext(),
															DownloadManagerService.class,
															null,
															new DownloadServiceConnection() {
																@Override
																public void onConnectedListener() {
																	try {
																		getService()
																				.addTask(
																						data);
																	} catch (RemoteException e) {
																		e
																				.printStackTrace();
																	}
																}
									}, Context.BIND_AUTO_CREATE, true);
										}
									} else {
										Intent intent = new Intent(
												getActivity(),
												DownloadPanel.class);
										intent.putExtra("download_data", (Parcelable) data);
										getActivity().startActivity(intent);
									}
								}
							}
						});
				/** 定义取消按钮 */
				builder.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								data.downloadFinish();
							}
						});
				builder.show();
			} else if (file.exists() && data.getMode() != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				/** 设置标题 */
				builder.setTitle(R.string.hite_humoral);
				/** 定义一个提示消息 */
				ScrollView scrollView = new ScrollView(getActivity());
				TextView textView = new TextView(getActivity());
				textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
				textView.setTextSize(20);
				textView.setPadding(10, 10, 10, 10);
				textView.setText(R.string.download_fileexit_label);
				textView.setScrollContainer(true);
				scrollView.addView(textView);
				/** 显示提示消息 */
				builder.setView(scrollView);
				/** 定义确定按钮 */
				builder.setPositiveButton(R.string.common_btn_confirm,
						new DialogInterface.OnClickListener() {
							// Routes the download exactly as the first dialog's confirm button
							// does.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								/** 直接重新下载原有路径 */
								if (ndActionHandler != null) {
									Message msg = new Message();
									msg.what = 3100;
									msg.obj = data;
									ndActionHandler.sendMessage(msg);
								} else {
									if (MathUtils
											.isNumeric(action
													.getParameter("file_extension"))
											&& (Integer.parseInt(action
													.getParameter("file_extension")) == 12
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 14
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 15
													|| Integer
													.parseInt(action
															.getParameter("file_extension")) == 17 || Integer
													.parseInt(action
															.getParameter("file_extension")) == 16)) {
										if (getActivity() != null
												&& getActivity() instanceof TextViewerActivity) {
											Intent intent = new Intent(
													getActivity(),
													NewDownloadPanel.class);
											intent.putExtra("download_data", (Parcelable) data);
											getActivity().startActivity(intent);
										} else {
											ServiceManager
													.getInstance()
													.bindService(
															getActivity().getApplicationContext(),
															DownloadManagerService.class,
															null,
															new DownloadServiceConnection() {
																@Override
																public void onConnectedListener() {
																	try {
																		getService()
																				.addTask(
																						data);
																	} catch (RemoteException e) {
																		e
																				.printStackTrace();
																	}
																}
									}, Context.BIND_AUTO_CREATE, true);
										}
									} else {
										Intent intent = new Intent(
												getActivity(),
												DownloadPanel.class);
										intent.putExtra("download_data", (Parcelable) data);
										getActivity().startActivity(intent);
									}
								}
							}
						});
				/** 定义取消按钮 */
				builder.setNegativeButton(R.string.changdu_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								data.setDownloadState(2);
								DataBaseManager.getEZineDB().insertDownloadData(data);
								data.downloadFinish();
							}
						});
				builder.show();
			}else{
				// No existing file, or mode 1: download without asking. Unlike the dialog
				// branches, mode 1 falls through to the service path, and DownloadPanel opens only
				// when an activity exists.
				if (ndActionHandler != null) {
					Message msg = new Message();
					msg.what = 3100;
					msg.obj = data;
					ndActionHandler.sendMessage(msg);
				} else if (data.getMode() != 1
						&& !(MathUtils.isNumeric(action
										.getParameter("file_extension"))
								&& (Integer.parseInt(action
								.getParameter("file_extension")) == 12
								|| Integer
								.parseInt(action
										.getParameter("file_extension")) == 14
								|| Integer
								.parseInt(action
										.getParameter("file_extension")) == 15
								|| Integer
								.parseInt(action
										.getParameter("file_extension")) == 17 || Integer
								.parseInt(action
										.getParameter("file_extension")) == 16))) {
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), DownloadPanel.class);
						intent.putExtra("download_data", (Parcelable) data);
						getActivity().startActivity(intent);
					}
				} else {
					// Binding with ApplicationInit.baseContext lets this path run even when
					// getActivity() is null.
					if (getActivity() != null
							&& getActivity() instanceof TextViewerActivity) {
						Intent intent = new Intent(
								getActivity(),
								NewDownloadPanel.class);
						intent.putExtra("download_data", (Parcelable) data);
						getActivity().startActivity(intent);
					} else {
						ServiceManager
								.getInstance()
								.bindService(
										ApplicationInit.baseContext,
										DownloadManagerService.class,
										null,
										new DownloadServiceConnection() {
											@Override
											public void onConnectedListener() {
												try {
													getService().addTask(data);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
											}
										},
										Context.BIND_AUTO_CREATE, true);
					}
				}
			}

			break;
		}
	}

}
