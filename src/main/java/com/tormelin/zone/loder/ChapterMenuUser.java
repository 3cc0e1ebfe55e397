/*
 * Drives the chapter-menu button (the right_view2 view) on a book's chapter screen, which either
 * shows batch-download progress or opens the purchase and download menus. The owning activity
 * builds the object, calls init(), and registers the three listeners; each menu choice is then
 * reported back through them as a style code, where 0 to 2 are the batch options and 3 carries a
 * single chapter href. Progress reports from any thread go through the three public progress
 * methods, which post messages to the internal handler, and only the handler touches the button.
 * Purchases of a whole book call the data pullover synchronously and, on success, write a shelf
 * entry file.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.text.DetailBuyChapterPopupWindow;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.DayNight;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.tormelin.utils.dialog.DialogViewUtil;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterLoader;
import com.tormelin.zone.novelzone.TROChapterActivity;

import java.io.File;

/**
 * 类描述：章节目录button（章节目录和批量下载的按钮）
 */
public class ChapterMenuUser {

	/**
	 * Message codes for the handler. The values only need to differ from each other.
	 */
	private static final int KEY_CODE_HANDLER_SHOW_BATCHDOWNLOAD = 1200;
	private static final int KEY_CODE_HANDLER_HIDE_BATCHDOWNLOAD = 1300;
	private static final int KEY_CODE_HANDLER_UPDATE_BATCHDOWNLOAD = 1400;
	private DataPullover mDataPullover;
	private String bookId;
	private String bookName;
	private int resType;
	private Activity activity;
	private ROChapterLoader loader;

	private AlertDialog alertDialog;
	private TextView rightView;
	private TextView gift_double_pay;
	private LinearLayout layout_gift_pay;

	private OnDownloadChapterListener downloadChapterListener;
	private OnStopDownloadListener stopDownloadListener;
	private OnDeleteChapterListener deleteChapterListener;

	public void destroy() {
		dismissDialog();
	}

	/**
	 * Stores the references and builds no views. The handler field is created here with the
	 * default Handler constructor, so it binds to the constructing thread's Looper, and that
	 * thread must have one.
	 */
	public ChapterMenuUser(Activity activity, String bookId, int resType,
			String bookName, ROChapterLoader loader, DataPullover pullover) {
		this.activity = activity;
		this.bookId = bookId;
		this.resType = resType;
		this.bookName = bookName;
		this.loader = loader;
		mDataPullover = pullover;
	}

	/**
	 * initView leaves the button GONE, and showMenu then makes it visible, so this order ends with
	 * a visible button that matches the current download state.
	 */
	public void init() {
		initData();
		initView();
		showMenu();
	}

	/**
	 * While a batch download runs, the button shows the percentage text and a progress frame.
	 * Otherwise it shows no text and the day or night menu drawable for the current mode.
	 */
	public void showMenu() {
		if (rightView != null) {
			rightView.setVisibility(View.VISIBLE);
			boolean isLoading = ChapterMenuUserHelper.isChapterLoading();
			int tts = ChapterMenuUserHelper.getTotalPercent();
			rightView.setText(isLoading ? getProgressText(tts) : "");
			rightView.setBackgroundResource(isLoading ? getProgressResID(tts)
					: DayNight
							.getResource("drawable", "changdu_shelf_menu",
									R.drawable.changdu_shelf_menu_selector,
									SettingContent.getInstance().getDayMode()));
		}
	}

	/**
	 * keepSpace chooses INVISIBLE, which keeps the button's layout slot, over GONE, which
	 * collapses it.
	 */
	public void hideMenu(boolean keepSpace) {
		if (rightView != null) {
			rightView.setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
		}
	}

	/**
	 * style is the batch option index (0 to 2) or 3 for a single chapter, and in that case count
	 * holds the chapter href.
	 */
	public interface OnDownloadChapterListener {
		void onDownloadChapter(int style, String count,
				ROChapterActivity.ClickInfo clickInfo);

		void onPrepare();

		void onRefresh();
	}

	public void setOnDownloadChapterListener(
			OnDownloadChapterListener downloadChapterListener) {
		this.downloadChapterListener = downloadChapterListener;
	}

	public interface OnStopDownloadListener {
		void onStopDownloading(int style, String count);
	}

	public void setOnStopDownloadListener(
			OnStopDownloadListener stopDownloadListener) {
		this.stopDownloadListener = stopDownloadListener;
	}

	public interface OnDeleteChapterListener {
		void onDeleteChapter();
	}

	public void setOnDeleteChapterListener(
			OnDeleteChapterListener deleteChapterListener) {
		this.deleteChapterListener = deleteChapterListener;
	}

	/**
	 * Always passes true, so a tap on the button skips the whole-book purchase branches of
	 * showChapterMenu and opens the chapter popup whenever no download is running.
	 */
	private View.OnClickListener ccClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.right_view2) {
				showChapterMenu(true);
			} 
		}
	};

	/**
	 * 用于单章节半章购买的点击监听
	 */
	private View.OnClickListener saleItemListener = new View.OnClickListener() {

		// doPaySale checks connectivity through DownloadHelper. This extra check uses the
		// activity's ConnectivityManager and closes a TROChapterActivity host when there is no
		// network.
		@Override
		public void onClick(View v) {
			doSaleItemClick(v, null);

			if(!isNetworkConnected()) {

				finishTROChapterActivity();
			}
		}
	};

	/**
	 * 多章节广告模式的点击监听
	 */
	private View.OnClickListener mOnAdvancerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set by the popup on each option view. A view without an AdvancerTag is
			// ignored.
			Object tag = v.getTag();
			if (tag != null && tag instanceof ChapterMenuHelper.AdvancerTag) {
				ChapterMenuHelper.AdvancerTag advancerTag = (ChapterMenuHelper.AdvancerTag) tag;
				// Each index is passed on unchanged as the download style. On failure, indexes 0
				// and 1 show the toast and close a TROChapterActivity host, while index 2 only
				// shows the toast.
				switch (advancerTag.index) {
				case 0:
					dismissDialog();
					if (DownloadHelper.isConnected()) {
						if (downloadChapterListener != null)
							downloadChapterListener.onDownloadChapter(0,
									null, null);
					} else {
						ToastHelper
								.shortToastText(R.string.common_message_netConnectFail);

						finishTROChapterActivity();
					}
					break;
				case 1:
					dismissDialog();
					if (DownloadHelper.isConnected()) {
						if (downloadChapterListener != null)
							downloadChapterListener.onDownloadChapter(1,
									null, null);
					} else {
						ToastHelper
								.shortToastText(R.string.common_message_netConnectFail);
						finishTROChapterActivity();
					}
					break;
				case 2:
					dismissDialog();
					if (DownloadHelper.isConnected()) {
						if (downloadChapterListener != null)
							downloadChapterListener.onDownloadChapter(2,
									null, null);
					} else
						ToastHelper
								.shortToastText(R.string.common_message_netConnectFail);
					break;
				default:
					break;
				}
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the shared download percent again rather than taking it from the message.
			case KEY_CODE_HANDLER_SHOW_BATCHDOWNLOAD:
				if (rightView != null) {
					int tts = ChapterMenuUserHelper.getTotalPercent();
					rightView.setText(getProgressText(tts));
					rightView.setBackgroundResource(getProgressResID(tts));
				}
				break;
			case KEY_CODE_HANDLER_HIDE_BATCHDOWNLOAD:
				// A message that carries no MsgTag is handled like showPercent false, and the idle
				// look is restored at once.
				MsgTag tag = msg.obj instanceof MsgTag ? (MsgTag) msg.obj : null;
				if (tag != null && tag.showPercent) {
					if (rightView != null) {
						rightView.setText(getProgressText(100));
						rightView.setBackgroundResource(getProgressResID(100));
					}
					// Shows the 100% frame for 300 ms before the idle drawable comes back, so the
					// user sees the download finish.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (rightView != null) {
								rightView.setText("");
								rightView.setBackgroundResource(DayNight
										.getResource(
												"drawable",
												"changdu_shelf_menu",
												R.drawable.changdu_shelf_menu_selector,
												SettingContent.getInstance()
														.getDayMode()));
							}
						}
					}, 300);
				} else {
					if (rightView != null) {
						rightView.setText("");
						rightView.setBackgroundResource(DayNight
								.getResource(
										"drawable",
										"changdu_shelf_menu",
										R.drawable.changdu_shelf_menu_selector,
										SettingContent.getInstance()
												.getDayMode()));
					}
				}
				break;
			case KEY_CODE_HANDLER_UPDATE_BATCHDOWNLOAD:
				// arg1 carries the percent set by setBatchDownloadProgress. For example, 0 or less
				// is re-posted as a show message that reads the shared percent, and 100 or more
				// hides the progress without the 100% flash. A value such as 40 sets the text and
				// frame 3 (40 / 12.5 = 3.2).
				int value = msg.arg1;
				if (value <= 0) {
					showBatchDownloadProgressBar();
				} else if (value >= 100) {
					hideBatchDownloadProgressBar(false);
				} else {
					if (rightView != null) {
						rightView.setText(getProgressText(value));
						rightView.setBackgroundResource(getProgressResID(value));

						// The button is made visible again only when the host is a ContentActivity
						// that allows progress, so a progress update does not undo hideMenu in any
						// other host.
						if (activity instanceof ContentActivity
								&& ((ContentActivity) activity)
										.canShowProgress()) {
							rightView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	public void showGiftMoneyPay() {
		if (loader != null && layout_gift_pay != null) {
			if (gift_double_pay != null) {

			}
		}
	}

	/**
	 * 显示菜单
	 * 
	 * @param isMenuItem
	 *            是否点击了菜单项
	 */
	public void showChapterMenu(boolean isMenuItem) {

		// Does nothing without a pullover, even though the popup path does not use it, so the menu
		// needs the pullover to open.
		if (mDataPullover != null) {
			boolean isLoading = ChapterMenuUserHelper.isChapterLoading();
			if (!isLoading) {// 没有下载章节显示popWindow
				dismissDialog();
				if (loader == null) {
					return;
				}

				// A value of 0 from isFullBook, or a call from the menu item, always opens the
				// chapter popup. Only other callers reach the whole-book branches.
				if (loader.isFullBook() == 0 || isMenuItem) {// 判断点击方式和购买方式
					showChapterDialog(true);
				} else {
					if (loader.getIsButtonGouMai() == 1 && loader.isFull()) {// 全本购
						showAllChapterDialog();
					} else if (loader.getIsButtonGouMai() == 2
							|| loader.isFullBook() == 2) {// 直接购买整本
						// The request URL is built from the BookId parameter and protocol code
						// 20011, then fetched synchronously through the pullover. A resultState of
						// 10000 counts as success.
						StringBuilder sb = new StringBuilder();
						NetWriter writer = new NetWriter();
						writer.append("BookId", bookId);
						sb.append(writer.url(20011));
						ProtocolData.BuyFullBookResponse response = (ProtocolData.BuyFullBookResponse) mDataPullover
								.getNdData(DataPullover.Protocol.ACT, 7001,
										sb.toString(),
										ProtocolData.BuyFullBookResponse.class);
						if (response != null
								&& response.resultState == 10000) {
							if (response.book != null) {
								createOnlineBook(response.book);
								ToastHelper.shortToastText(activity
										.getResources().getString(
												R.string.batch_buy_all_success));
							} else
								ToastHelper.shortToastText(activity
										.getResources().getString(
												R.string.batch_buy_all_fail));
						} else {
							ToastHelper.shortToastText(R.string.changdu_network_error);
						}
						// The activity closes after any outcome of the direct purchase, including
						// a network error.
						if (activity != null)
							activity.finish();
					} else {// 正常购买
						showChapterDialog(true);
					}
				}

			} else {

				dismissDialog();

				// While chapters are downloading, this two-item dialog replaces the popup. Item 0
				// stops the download with style 0, item 1 deletes the downloaded chapters, and any
				// choice or cancel then closes a TROChapterActivity host.
				alertDialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.button_menu)
						.setItems(R.array.guest_delete_download,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										switch (which) {
										case 0:
											dismissDialog();
											if (stopDownloadListener != null)
												stopDownloadListener
														.onStopDownloading(
																0,
																null);
											break;
										case 1:
											dismissDialog();
											// 删除下载章节
											if (deleteChapterListener != null)
												deleteChapterListener
														.onDeleteChapter();
											break;
										default:
											break;
										}

										finishTROChapterActivity();
									}
								})
						.setNegativeButton(R.string.changdu_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

										finishTROChapterActivity();
									}
								}).create();
				alertDialog.show();

			}
		}
	}

	/**
	 * Only a TROChapterActivity host is closed. Other hosts stay open after these menu actions.
	 */
	private void finishTROChapterActivity() {
		if (activity != null && activity instanceof TROChapterActivity) {
			activity.finish();
		}
	}

	/**
	 * The popup is not kept in a field, so dismissDialog cannot close it. Its option views send
	 * events back through saleItemListener and mOnAdvancerClickListener.
	 */
	private void showChapterDialog(boolean fromMenu) {
		 new DetailBuyChapterPopupWindow(activity, bookId,saleItemListener, mOnAdvancerClickListener, resType,isBookIsMulity()).showPopFromBottom();
	}

	/**
	 * Shows the whole-book price inside a scrollable text view, in a two-button confirm dialog
	 * where button 1 is cancel and button 2 is confirm.
	 */
	private void showAllChapterDialog() {
		TextView tv = new TextView(activity);
		ScrollView scrollView = new ScrollView(activity);
		tv.setTextColor(activity.getResources().getColor(R.color.common_black));
		tv.setTextSize(20);
		tv.setPadding(10, 10, 10, 10);
		tv.setText(activity.getResources().getString(R.string.batch_buy_all_book,
				loader.fullPrice()));
		tv.setScrollContainer(true);
		scrollView.addView(tv);
		final DialogViewUtil dialog = new DialogViewUtil(activity,
				R.string.batch_buy_all, scrollView, R.string.changdu_cancel,
				R.string.label_confirm);
		dialog.show();
		dialog.setClicklistener(new DialogViewUtil.ClickListenerInterface() {

			@Override
			public void doButton1(int id) {
				// Cancelling both closes the dialog and finishes the activity.
				dialog.dismiss();
				// 确认框消失,activity结束
				activity.finish();
			}

			@Override
			public void doButton2(int id) {
				StringBuilder sb = new StringBuilder();
				NetWriter writer = new NetWriter();
				writer.append("BookId", bookId);
				sb.append(writer.url(20011));
				ProtocolData.BuyFullBookResponse response = (ProtocolData.BuyFullBookResponse) mDataPullover
						.getNdData(DataPullover.Protocol.ACT, 7001, sb.toString(),
								ProtocolData.BuyFullBookResponse.class);
				if (response != null) {
					// 10000 means success. 10011 is handed to the common interface manager with
					// the activity and iPara -1, and any other state shows the server's errMsg.
					// After all three cases the activity finishes. A null response only shows the
					// failure toast and leaves the activity open.
					if (response.resultState == 10000) {
						if (response.book != null) {
							createOnlineBook(response.book);
							ToastHelper.shortToastText(activity.getResources()
									.getString(R.string.batch_buy_all_success));
						} else
							ToastHelper.shortToastText(activity.getResources()
									.getString(R.string.batch_buy_all_fail));
					} else if (response.resultState == 10011) {
						BaseCommonStruct common = new BaseCommonStruct();
						common.obj1 = activity;
						common.iPara = -1;
						CommonInterfaceManager.INSTANCE.CommonInterfaceID(
								1, 10001,
								common);
					} else {
						ToastHelper.shortToastText(response.errMsg);
					}
					if (activity != null)
						activity.finish();
				} else {
					ToastHelper.shortToastText(activity.getResources().getString(
							R.string.batch_buy_all_fail));
				}
			}
		});
	}

	/**
	 * Picks the shelf directory. If the local library path equals the external one, the external
	 * path is used, otherwise the memory path. An empty local path is kept as is, so the File is
	 * then resolved against that empty parent.
	 */
	private void createOnlineBook(ProtocolData.Response_8002_Book book) {
		File file;
		String shelcePath = StorageUtils.getLocalLibPath();
		if (!TextUtils.isEmpty(shelcePath)) {
			if (shelcePath.equals(StorageUtils.getExternalLibPath())) {
				shelcePath = StorageUtils.getExternalLibPath();
			} else {
				shelcePath = StorageUtils.getMemoryLibPath();
			}
		}
		file = new File(shelcePath, book.bookName + ".ndl");
		// An existing .ndl file with the same book name is never overwritten. Only a newly created
		// one has its shelf flag cleared.
		if (!file.exists()) {// 在书架查看file文件是否存在，不存在则创建
			CDLUtil.createNdl(false, book.bookName, String.valueOf(book.bookId),
					5, book.readOnlineHref, -1,
					0, false, book.authComment);
			BookShelfItemHelper.forceBookShelfItemFlagNone(file, true);

		}
	}

	// 单章半章购买的点击监听
	public void doSaleItemClick(View v, ROChapterActivity.ClickInfo clickInfo) {
		// Ignores views whose tag is not a MulityWMLInfo, which is why the listener can pass a
		// null ClickInfo.
		Object tag = v.getTag();
		if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
			ProtocolData.MulityWMLInfo info = (ProtocolData.MulityWMLInfo) tag;
			doPaySale(info, clickInfo);
		}
	}

	private void doPaySale(final ProtocolData.MulityWMLInfo info,
			ROChapterActivity.ClickInfo clickInfo) {
		// A missing info or an empty href ends the call quietly, before the dialog is dismissed.
		if (info == null || TextUtils.isEmpty(info.href))
			return;
		dismissDialog();
		if (DownloadHelper.isConnected()) {
			if (downloadChapterListener != null) {
				// Style 3 marks a single-chapter purchase, and the href is passed in the count
				// argument.
				downloadChapterListener.onDownloadChapter(3,
						info.href, clickInfo);
			}
		} else {
			ToastHelper
					.shortToastText(R.string.common_message_netConnectFail);
		}
	}

	/**
	 * Closes only the alert dialog built in showChapterMenu, and only while it is showing.
	 */
	private void dismissDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * These three methods only post messages, so they can be called from download threads. The
	 * handler then changes rightView on its own thread.
	 */
	public void showBatchDownloadProgressBar() {
		if (handler != null)
			handler.sendEmptyMessage(KEY_CODE_HANDLER_SHOW_BATCHDOWNLOAD);
	}

	public void hideBatchDownloadProgressBar(boolean showFinish) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(
					KEY_CODE_HANDLER_HIDE_BATCHDOWNLOAD, new MsgTag(showFinish)));
	}

	public void setBatchDownloadProgress(int percent) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(
					KEY_CODE_HANDLER_UPDATE_BATCHDOWNLOAD, percent, 0));
	}

	/**
	 * Clamps to the 0 to 100 range before formatting. For example, -5 shows 0 and 130 shows 100.
	 */
	private String getProgressText(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}
		return ApplicationInit.baseContext.getString(
				R.string.batch_download_progress, percent);
	}

	/**
	 * Maps the percent onto frames 0 to 8 in steps of 12.5, with the int cast cutting off the
	 * fraction. For example, 50 gives 4, 99 gives 7 and 100 gives 8. Anything from -12.5 to just
	 * under 12.5 gives frame 0. A value of 112.5 or more, or below -12.5, falls to the default and
	 * returns the waitting_0 drawable.
	 */
	public static int getProgressResID(int percent) {
		int id = R.drawable.changdu_download_waitting_0;
		switch ((int) (percent / 12.5)) {
		case 0:
			id = R.drawable.changdu_download_big_waitting_0;
			break;
		case 1:
			id = R.drawable.changdu_download_big_waitting_1;
			break;
		case 2:
			id = R.drawable.changdu_download_big_waitting_2;
			break;
		case 3:
			id = R.drawable.changdu_download_big_waitting_3;
			break;
		case 4:
			id = R.drawable.changdu_download_big_waitting_4;
			break;
		case 5:
			id = R.drawable.changdu_download_big_waitting_5;
			break;
		case 6:
			id = R.drawable.changdu_download_big_waitting_6;
			break;
		case 7:
			id = R.drawable.changdu_download_big_waitting_7;
			break;
		case 8:
			id = R.drawable.changdu_download_big_waitting_8;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * Sent as msg.obj with the hide message, and showPercent decides whether the 100% frame
	 * flashes before the reset.
	 */
	private class MsgTag {
		public boolean showPercent;

		public MsgTag(boolean show) {
			showPercent = show;
		}
	}

	private void initView() {
		boolean isLoading = ChapterMenuUserHelper.isChapterLoading();
		// The button comes from the activity's layout and may be absent. Every later use of
		// rightView checks for null.
		rightView = (TextView) activity.findViewById(R.id.right_view2);
		if (rightView != null) {
			int tts = ChapterMenuUserHelper.getTotalPercent();
			rightView.setText(isLoading ? getProgressText(tts) : "");
			rightView.setBackgroundResource(isLoading ? getProgressResID(tts)
					: DayNight
							.getResource("drawable", "changdu_shelf_menu",
									R.drawable.changdu_shelf_menu_selector,
									SettingContent.getInstance().getDayMode()));
			rightView.setOnClickListener(ccClickListener);
			rightView.setVisibility(View.GONE);
		}
		// Both gift views are looked up here and are null if the layout lacks them.
		gift_double_pay = (TextView) activity
				.findViewById(R.id.gift_double_pay);
		layout_gift_pay = (LinearLayout) activity
				.findViewById(R.id.layout_gift_pay);

	}

	private void initData() {

	}

	public String getBookId() {
		return bookId;
	}
	
	public int getResType() {
		return resType;
	}

	/**
	 * Returns true when there is no loader, so the popup then opens in its multi-chapter mode.
	 */
	public boolean isBookIsMulity(){

		if (loader != null) {
			return loader.isBookIsMulity();
		}
		return true;
	}


	/**
	 * Returns false when there is no activity or no active network, and otherwise reports
	 * isAvailable on the active network.
	 */
	public boolean isNetworkConnected() {
		if (activity != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
					.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
