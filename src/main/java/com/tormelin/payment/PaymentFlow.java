/*
 * Runs the purchase of one PaymentEntity as a chain of Handler messages, followed by the download
 * of the item. Each step is a message whose what is a token: start() posts TOKEN_START, nextStep()
 * adds 100 to the current token and skipToStep() jumps to any token. With these, START leads to
 * LOGIN (5100), then PREPARE_PAYMENT (5200), then PAYMENT. The async purchase result is stored in
 * a shared Bundle by skipResult and read again by later steps such as PURCHASED, the error dialogs
 * and HALT. Subclasses take part through onPrepare, onInvalidate, onPurchased and onHalt. Dialog
 * buttons and async callbacks drive the flow forward by posting the next token.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPurchaseData;
import com.tormelin.util.MathUtils;
import com.tormelin.util.Utils;
import com.tormelin.zone.SingleShopHelper;
import com.tormelin.zone.loder.ChapterMenuHelper;
import com.tormelin.zone.loder.ChapterMenuUser;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.util.regex.Matcher;

public abstract class PaymentFlow extends Handler {

	/***** 工作环境 ******/
	private Activity activity;

	/**
	 * Meaningful only after start(); calling nextStep() before that posts MIN_VALUE+100, which no
	 * case handles.
	 */
	public int token = Integer.MIN_VALUE;// 令牌
	/**
	 * The working tokens are 100 apart, so nextStep() from TOKEN_START (5000) lands on TOKEN_LOGIN
	 * (5100), and from there on TOKEN_PREPARE_PAYMENT (5200).
	 */
	private static final int TOKEN_STEP = 100;// 令牌递增值

	/**
	 * Bundle key for the latest ResultMessage, read back by the steps that show results or finish
	 * the flow.
	 */
	public static final String CODE_RESULT_MESSAGE = "code_result_message";

	/** start work */
	public static final int TOKEN_START = 5000;// 开始工作

	public static final int TOKEN_PREPARE_PAYMENT = 5200;// 获取消费所需条件

	public static final int TOKEN_PAYMENT = 5300;// 消费

	public static final int TOKEN_PAYMENT_FAIL = 5400;// 消费失败

	public static final int TOKEN_PURCHASED = 5500;// 已经购买

	public static final int TOKEN_MESSAGE_DISPENSE = 5600;// 信息分配

	public static final int TOKEN_CONFIRM_2_91BALANCE = 5700;

	public static final int TOKEN_PASSWORD = 5800;// 输入密码

	public static final int TOKEN_BALANCE_PAYMENT = 5900;// 执行余额消费

	public static final int TOKEN_MESSAGE_PAYMENT = 6000;

	/** need login */
	public static final int TOKEN_LOGIN = 5100;// 登录状态

	// 登录result
	public static final int REQUEST_CODE_LOGIN = 7040;

	/** data result **/
	public static final int TOKEN_DATA_MESSAGE = 6200;

	// 消费返回的dispatch错误
	public static final int TOKEN_ERROR_MESSAGE_DISPENSE = 6300;

	// 下载
	public static final int TOKEN_ND_ACTION_DOWNLOAD = 6800;

	// 充值
	public static final int TOKEN_ND_RECHARGE = 6400;

	/**
	 * Shows the result's dispatch message as a toast, or a generic download-fail text, then halts.
	 */
	public static final int TOKEN_DISPENSE_ERROR = 6100;

	/**
	 * Reached from skipResult for any result code it does not map, and after a retry limit is used
	 * up.
	 */
	public static final int TOKEN_ERROR_UNKNOWN = 6500;

	// 充值失败
	public static final int TOKEN_RECHARGE_ERROR = 6600;

	// 消费失败
	public static final int TOKEN_PAYMENT_ERROR = 6700;

	/** 返回的错误码 **/
	public static final int DISPENSE_XML_CHAPTERS_ERROR = 10001;

	/**
	 * Compared with the numeric code of a -12 result; it triggers one retry through TOKEN_LOGIN.
	 */
	public static final int DISPENSE_XML_LOGIN = 10003;

	/**
	 * Compared with the numeric code of a -12 result; it triggers one trip through
	 * TOKEN_ND_RECHARGE.
	 */
	public static final int DISPENSE_XML_ND_RECHARGE = 10011;

	/**
	 * Handed to chapterMenuUser.doSaleItemClick when the charge button of the chapter dialog is
	 * pressed.
	 */
	private ROChapterActivity.ClickInfo clickInfo;

	/**
	 * Required for the chapter dialog; PREPARE_PAYMENT creates one for resource type 6 if none was
	 * set.
	 */
	private ChapterMenuUser chapterMenuUser;

	/** stop work */
	public static final int TOKEN_END = 4800;// 完成工作

	/**
	 * Reads the stored result, or uses code -90 when there is none, resets the retry counters and
	 * reports to onHalt.
	 */
	public static final int TOKEN_HALT = 4900;// 停止工作

	/**
	 * Shared with every step and callback; the flow changes its price state, resource type and
	 * result message as it runs.
	 */
	private PaymentEntity entity;// 实体

	/**
	 * Price state captured at construction. TOKEN_PAYMENT_ERROR checks this value, not the current
	 * one, to decide whether to show a retry dialog.
	 */
	private int situationPurchase;// 目前商品状态（购买前）

	/**
	 * Holds only the chapter dialog; the AlertDialogs built by the other steps are not kept.
	 */
	private AlertDialog dialog;// 消费提示框

	/**
	 * Each counter is reset to zero on START, END and HALT, so each run gets its own retries.
	 */
	private int countRecharge = 0;

	private int countLogin = 0;

	/**
	 * A limit of 1: the first login code gives 0<1, so the flow goes to LOGIN and the count
	 * becomes 1; a second one gives 1<1, which is false, so the flow goes to ERROR_UNKNOWN.
	 */
	private static final int DEFAULT_COUNT_LOGIN = 1;

	private static final int DEFAULT_COUNT_RECHARGE = 1;

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so all steps and
	 * dialogs run on that thread.
	 */
	public PaymentFlow(Activity varActivity, PaymentEntity varEntity) {
		super();
		initPaymentFlow(varActivity, varEntity);
	}

	public abstract void onHalt(ResultMessage result, PaymentEntity paymentEntity);

	/**
	 * Returning true ends the flow at once with onInvalidate, without paying and without changing
	 * the price state.
	 */
	public abstract boolean onPrepare(PaymentEntity paymentEntity);

	/**
	 * Called after TOKEN_END marks the item purchased, when onPrepare returns true, and when a
	 * download arrives for an item already purchased.
	 */
	public abstract void onInvalidate(PaymentEntity paymentEntity);

	/**
	 * Called when a type-6 purchase goes on to download, or when the success dialog is cancelled.
	 */
	public abstract void onPurchased(ResultMessage result, PaymentEntity paymentEntity);

	// NdAction充值后回调
	public abstract void onNdRechargeCallBack();

	/**
	 * 初始化值
	 */
	private void initPaymentFlow(Activity varActivity, PaymentEntity varEntity) {
		this.activity = varActivity;
		this.entity = varEntity;
		// Captured once here; only download(true) and the success-dialog cancel update it later.
		this.situationPurchase = entity.getPriceState();
	}

	/**
	 * 访问开始
	 */
	public void start() {
		// Posting is asynchronous, so the START step runs on the next pass of the Looper, not
		// inside this call.
		token = TOKEN_START;
		sendEmptyMessage(token);
	}

	private void clearCount() {
		countLogin = 0;
		countRecharge = 0;
	}

	/**
	 * 设置下一个执行的工作
	 */
	public void nextStep() {
		token += TOKEN_STEP;
		sendEmptyMessage(token);
	}

	/**
	 * 跳过一些步骤
	 */
	public void skipToStep(int steps) {
		// The token field is updated too, so a later nextStep() continues from the new step.
		token = steps;
		sendEmptyMessage(token);
	}

	/* 结束操作 */
	public void end() {
		token = TOKEN_END;
		sendEmptyMessage(token);
	}

	/***
	 * 消费提示的信息
	 * 
	 * @param activity
	 * @param fromRoChapter
	 * @param price
	 * @param buyMessageFormat
	 * @param buyMessageValue
	 * @return String
	 */
	public static String getContent(Activity activity, String fromRoChapter, String price, String buyMessageFormat, String buyMessageValue) {
		String hintIntegral = "";
		// Used as the default text; only the "true" marker replaces it. If the format is null in
		// that case, the result is null.
		hintIntegral = activity.getString(R.string.pay_need, price);
		if ("true".equals(fromRoChapter))
			hintIntegral = getBuymessage(buyMessageFormat, buyMessageValue);
		return hintIntegral;
	}

	/**
	 * Does nothing unless chapterMenuUser is set; PREPARE_PAYMENT makes sure it is set before
	 * calling this.
	 */
	private void showChapterDialog(DataPullover dataPullover, String content, int payType) {
		ChapterMenuHelper.OnCheckClickListener checkClickListener = new ChapterMenuHelper.OnCheckClickListener() {

			@Override
			public void onCheckClick(View v, boolean isChecked) {
				// The checkbox is stored inverted in the temporary flag and only saved to the
				// lasting flag on confirm.
				Utils.setPurchaseNoHintTmp(!isChecked);
			}
		};
		ChapterMenuHelper.OnConfirmClickListener confirmClickListener = new ChapterMenuHelper.OnConfirmClickListener() {

			@Override
			public void onConfirmClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				// Checked box: the temporary flag is false, so the lasting flag becomes false. The
				// next type-6 PREPARE_PAYMENT then sees !isPurchaseNoHint() and pays without
				// showing the dialog.
				Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
				skipToStep(TOKEN_PAYMENT);
			}
		};
		ChapterMenuHelper.OnCancelClickListener cancelClickListener = new ChapterMenuHelper.OnCancelClickListener() {

			@Override
			public void onCancelClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				Utils.setPurchaseNoHintTmp(true);
				// Cancelling sets the lasting flag to true, so the dialog appears again next time.
				Utils.setPurchaseNoHint(true);
				skipToStep(TOKEN_HALT);
			}
		};
		View.OnClickListener chargeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				Utils.setPurchaseNoHintTmp(true);
				Utils.setPurchaseNoHint(true);
				// Halts this flow before handing the click to the chapter menu, so the charge path
				// does not continue the purchase.
				skipToStep(TOKEN_HALT);
				if (chapterMenuUser != null) {
					chapterMenuUser.doSaleItemClick(v, clickInfo);
				}
			}
		};
		// Resets the flags before showing the dialog: the box starts unchecked, and the dialog
		// stays enabled unless confirm saves otherwise.
		Utils.setPurchaseNoHintTmp(false);

		Utils.setPurchaseNoHint(true);
		if (chapterMenuUser != null) {
			// Closes any earlier chapter dialog so that only one is tracked in the field.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			dialog = ChapterMenuHelper.showHintBuyTip(activity, content, checkClickListener, confirmClickListener, cancelClickListener, chargeClickListener, dataPullover, chapterMenuUser.getBookId(), chapterMenuUser.getResType(), payType, chapterMenuUser.isBookIsMulity());
			// On dismissal this listener posts TOKEN_HALT.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (PaymentFlow.this.dialog != null)
						PaymentFlow.this.dialog.dismiss();
					skipToStep(TOKEN_HALT);
				}
			});
		}
	}

	/**
	 * 根据返回结果跳转到对应步骤
	 * 
	 * @param msg
	 */
	private void skipResult(ResultMessage msg) {
		// Stored before the jump so the target step can read the same result from the bundle.
		bundle.putParcelable(CODE_RESULT_MESSAGE, msg);
		int token;
		// Codes map to steps: 0→END, 10000→PURCHASED, -12→dispatch handling, -14→recharge-failed
		// dialog, -90→HALT, and anything else→ERROR_UNKNOWN.
		switch (msg.getResult()) {
		case 0:
			token = PaymentFlow.TOKEN_END;
			break;
		case 10000:
			token = PaymentFlow.TOKEN_PURCHASED;
			break;
		case -12:
			token = TOKEN_ERROR_MESSAGE_DISPENSE;
			break;
		case -14:
			// 充值
			token = TOKEN_RECHARGE_ERROR;
			break;
		case -90:
			token = PaymentFlow.TOKEN_HALT;
			break;
		default:
			token = TOKEN_ERROR_UNKNOWN;
			break;
		}
		skipToStep(token);
	}

	private void download(boolean varJump) {
		/*** 下载 ****/
		if (varJump) {
			// 标记为已购买
			situationPurchase = PaymentEntity.STATE_PRICE_PURCHASED;
			// The local snapshot and the entity are both marked purchased before onPurchased runs,
			// so later steps see the new state.
			entity.setPriceState(PaymentEntity.STATE_PRICE_PURCHASED);
			ResultMessage result = bundle.getParcelable(CODE_RESULT_MESSAGE);
			if (result == null)
				result = new ResultMessage(-90);
			onPurchased(result, entity);
		}
		// The task gets the stored result; its outcome comes back through skipResult, and download
		// details come back through doInBackground.
		ResultMessage result = bundle.getParcelable(CODE_RESULT_MESSAGE);
		PaymentFlowHelper.createDownloadAsyncTask(activity, entity, destineRelativeDirectory, new PaymentFlowHelper.PaymentFlowCallBack() {

			@Override
			public void onResultMessage(ResultMessage result) {
				skipResult(result);
			}

			@Override
			public void doInBackground(String downloadUrl, String name, int type) {
				DownloadData downloadData = new DownloadData();
				// A purchased type-12 item takes its URL from NdDataHelper by item id instead of
				// the one given; if that URL is missing or empty, a network toast is shown and
				// nothing is posted.
				if (entity.getPriceState() == PaymentEntity.STATE_PRICE_PURCHASED && entity.getResourceType() == 12) {
					NdPurchaseData purchaseServerData = NdDataHelper.getPurchaseData(entity.getItemId());
					if (purchaseServerData == null || TextUtils.isEmpty(purchaseServerData.downloadUrl)) {
						ToastHelper.shortToastText(R.string.changdu_network_error);
						return;
					}
					downloadData.setDownloadUrl(purchaseServerData.downloadUrl);
				} else {
					downloadData.setDownloadUrl(downloadUrl);
				}
				downloadData.setBookId(entity.getBookId());
				downloadData.setName(name);
				downloadData.setType(type);
				// Posting through the handler hands the data to TOKEN_ND_ACTION_DOWNLOAD on the
				// handler's thread.
				PaymentFlow.this.sendMessage(obtainMessage(TOKEN_ND_ACTION_DOWNLOAD, downloadData));
			}
		}).execute(result);
	}

	/***
	 * 处理消息 <br>
	 * 查询消费所需的条件 <br>
	 * 执行消费工作
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case TOKEN_END:
			// TOKEN_END is the only step that marks the item purchased before notifying.
			entity.setPriceState(PaymentEntity.STATE_PRICE_PURCHASED);
			clearCount();
			onInvalidate(entity);
			break;
		case TOKEN_HALT:
			ResultMessage result = bundle.getParcelable(CODE_RESULT_MESSAGE);
			if (result == null)
				result = new ResultMessage(-90);
			clearCount();
			onHalt(result, entity);
			break;
		case TOKEN_START:
			clearCount();
			if (onPrepare(entity)) {
				// The field is set without posting, so TOKEN_END's marking step does not run on
				// this path.
				token = TOKEN_END;
				onInvalidate(entity);
			} else {
				nextStep();
			}
			break;
		case TOKEN_LOGIN:
			// Free or already purchased items skip the prompt and go straight to PAYMENT; other
			// states continue to PREPARE_PAYMENT (5200).
			if (entity.getPriceState() != PaymentEntity.STATE_PRICE_FREE && entity.getPriceState() != PaymentEntity.STATE_PRICE_PURCHASED) {
				nextStep();
			} else {
				skipToStep(TOKEN_PAYMENT);
			}
			break;
		case TOKEN_PREPARE_PAYMENT:
			// A prompt is shown only for chargeable items with the hint flag set; everything else
			// pays without asking.
			if (entity.getPaymentHite() == PaymentEntity.TAG_PAYMENT_HITE && entity.getPriceState() == PaymentEntity.STATE_PRICE_CHARGE) {
				if (entity.getResourceType() == 6) {
					// When the lasting no-hint flag is false, type 6 pays without showing the
					// chapter dialog.
					if (!Utils.isPurchaseNoHint()) {
						skipToStep(TOKEN_PAYMENT);
						break;
					}
					if (chapterMenuUser == null) {
						chapterMenuUser = new ChapterMenuUser(activity, entity.getBookId(), entity.getResourceType(), entity.getName(), new ROChapterLoader(), new DataPullover());

					}
					showChapterDialog(new DataPullover(), getContent(activity, entity.getFromRoChapter(), entity.getPrice(), entity.getBuymessageformat(), entity.getBuymessagevalue()), 1);
					break;
				}
				String content = getContent(activity, entity.getFromRoChapter(), entity.getPrice(), entity.getBuymessageformat(), entity.getBuymessagevalue());
				// A non-empty pay message overrides the built text.
				if (!TextUtils.isEmpty(entity.getPayMessage()))
					content = entity.getPayMessage();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.hite_humoral).setMessage(content).setPositiveButton(R.string.button_pay, expenseHintPositiveOnClickListener).setNegativeButton(R.string.changdu_cancel, expenseHintNegativeOnClickListener);
				// Pressing back on this prompt halts the flow.
				builder.setOnKeyListener(onKeyListener);
				builder.show();
			} else {
				skipToStep(TOKEN_PAYMENT);
			}
			break;
		case TOKEN_PAYMENT:
			// The entity goes to the purchase task; when the result comes back it is routed
			// through skipResult.
			PaymentFlowHelper.createPurchasedAsyncTask(new PaymentFlowHelper.PaymentFlowCallBack() {

				@Override
				public void onResultMessage(ResultMessage result) {
					// Only an entity with no resource type (0) takes the type from the result, and
					// the download directory is derived from it too.
					if (result != null && entity.getResourceType() == 0) {
						int type = result.getResourceType();
						entity.setResourceType(type);
						destineRelativeDirectory = DownloadData.getDirectoryByBookType(type);
					}
					// A null result posts no step; only the waiting indicator is hidden.
					if (result != null) {
						entity.setResultMsg(result.getReturnmsg());
						skipResult(result);
					}
					if (activity instanceof BaseActivity) {
						((BaseActivity) activity).hideWaiting();
					}
				}

				@Override
				public void doInBackground(String downloadUrl, String name, int type) {
				}
			}).execute(entity);
			break;
		case TOKEN_PAYMENT_FAIL:
			PaymentFlowHelper.AlertDialogCreater builderFail = new PaymentFlowHelper.AlertDialogCreater(activity);
			ResultMessage resultFail = bundle.getParcelable(CODE_RESULT_MESSAGE);
			builderFail.registerPositiveListener(R.string.try_again, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 跳转依然要做是否购买过的判断
					skipToStep(TOKEN_PREPARE_PAYMENT);
					dialog.dismiss();
				}
			});
			builderFail.registerNegativeListener(R.string.common_button_cancel_2, expenseHintNegativeOnClickListener);
			// Built from the stored failure result under the payment-again text.
			AlertDialog.Builder alertPaymentFail = builderFail.createAlertDialogBuilder(R.string.hite_humoral, resultFail, R.string.payment_again);
			alertPaymentFail.show();
			break;
		case TOKEN_PURCHASED:
			boolean varJump = false;
			// Chargeable items other than type 6 get a success dialog: confirm downloads, cancel
			// marks purchased without downloading. Type 6 downloads with varJump=true, and all
			// other cases download with false.
			if (entity.getPriceState() == PaymentEntity.STATE_PRICE_CHARGE && entity.getResourceType() != 6) {
				// Chapter data is parsed from the entity before the dialog is built.
				PaymentFlowHelper.parsePurchaseCharpters(entity);
				PaymentFlowHelper.AlertDialogCreater builder = new PaymentFlowHelper.AlertDialogCreater(activity);
				ResultMessage result1 = bundle.getParcelable(CODE_RESULT_MESSAGE);
				builder.registerPositiveListener(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// If the top activity is the book shop, or a magazine_online page directly
						// above the book shop, the download is deferred to SingleShopHelper and
						// not run at once.
						BaseActivity topActivity = ActivityManager.getInstance().peek(1);
						if (topActivity != null && topActivity.getActivityType().equals(BaseActivity.ActivityType.bookshop)) {
							SingleShopHelper.getInstance().setNeedToDownload(true);
						} else if (topActivity != null && topActivity.getActivityType().equals(BaseActivity.ActivityType.magazine_online)) {
							BaseActivity secondActivity = ActivityManager.getInstance().peek(2);
							if (secondActivity != null && secondActivity.getActivityType().equals(BaseActivity.ActivityType.bookshop)) {
								SingleShopHelper.getInstance().setNeedToDownload(true);
							}
						}
						download(true);
					}
				});
				builder.registerNegativeListener(R.string.common_button_cancel_2, onPurchasedOnClickListener);
				AlertDialog.Builder alertSuccess = builder.createAlertDialogBuilder(R.string.hite_humoral, result1, R.string.payment_seccuss);
				try {
					alertSuccess.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				if (entity.getResourceType() == 6) {
					varJump = true;
				}
				download(varJump);
			}
			break;
		case TOKEN_DISPENSE_ERROR:
			ResultMessage dispense = bundle.getParcelable(CODE_RESULT_MESSAGE);
			// Falls back to a generic download-fail text when the dispatch message is empty.
			String dispenseMessage = dispense.getDispatchMessage();
			if (!TextUtils.isEmpty(dispenseMessage))
				Toast.makeText(activity, dispenseMessage, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, R.string.changdu_download_fail, Toast.LENGTH_SHORT).show();
			skipToStep(TOKEN_HALT);
			break;
		case TOKEN_ERROR_UNKNOWN:
			result = bundle.getParcelable(CODE_RESULT_MESSAGE);
			PaymentFlowHelper.hintUnknownError(result);
			skipToStep(TOKEN_HALT);
			break;
		case TOKEN_ERROR_MESSAGE_DISPENSE:
			result = bundle.getParcelable(CODE_RESULT_MESSAGE);
			// Only result -12 with a numeric code gets retry handling. For example, a first code
			// 10003 posts LOGIN; a repeat posts ERROR_UNKNOWN. A null or non -12 result halts.
			if (result != null) {
				int resultCode = result.getResult();
				if (resultCode == -12) {
					String returnCode = result.getCode();
					if (MathUtils.isNumeric(returnCode)) {
						int code = Integer.parseInt(returnCode);
						switch (code) {
						// 登录
						case DISPENSE_XML_LOGIN:
							if (countLogin < DEFAULT_COUNT_LOGIN) {
								skipToStep(TOKEN_LOGIN);
								countLogin++;
							} else {
								skipToStep(TOKEN_ERROR_UNKNOWN);
							}
							break;
						case DISPENSE_XML_ND_RECHARGE:
							if (countRecharge < DEFAULT_COUNT_RECHARGE) {
								skipToStep(TOKEN_ND_RECHARGE);
								countRecharge++;
							} else {
								skipToStep(TOKEN_ERROR_UNKNOWN);
							}
							break;
						default:
							skipToStep(TOKEN_ERROR_UNKNOWN);
							break;
						}
					} else {
						skipToStep(TOKEN_ERROR_UNKNOWN);
					}
				} else {
					skipToStep(TOKEN_HALT);
				}
			} else {
				skipToStep(TOKEN_HALT);
			}
			break;
		case TOKEN_ND_RECHARGE:
			// HALT is only queued here, so the recharge call below runs first, within this same
			// handling pass.
			skipToStep(TOKEN_HALT);
			// 推送充值框
			BaseCommonStruct params1 = new BaseCommonStruct();
			params1.obj1 = activity;
			params1.iPara = -1;
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, params1);
			break;
		case TOKEN_RECHARGE_ERROR:
			PaymentFlowHelper.AlertDialogCreater rechargeResult = new PaymentFlowHelper.AlertDialogCreater(activity);
			ResultMessage rechargeResultEntity = bundle.getParcelable(CODE_RESULT_MESSAGE);
			rechargeResult.registerPositiveListener(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming the failed-recharge dialog is the only way this branch ends the
					// flow.
					skipToStep(TOKEN_HALT);
				}
			});
			AlertDialog.Builder builder = rechargeResult.createAlertDialogBuilder(R.string.hite_humoral, rechargeResultEntity, R.string.recharge_session_fail);
			builder.show();
			break;
		case TOKEN_PAYMENT_ERROR:
			// Uses the state captured at construction. A chargeable item gets a retry dialog; any
			// other state retries PAYMENT at once.
			if (situationPurchase == PaymentEntity.STATE_PRICE_CHARGE) {
				// 消费
				PaymentFlowHelper.AlertDialogCreater paymentResult = new PaymentFlowHelper.AlertDialogCreater(activity);
				ResultMessage paymentResultEntity = bundle.getParcelable(CODE_RESULT_MESSAGE);
				paymentResult.registerPositiveListener(R.string.try_again, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 消费处理
						skipToStep(TOKEN_PAYMENT);
						dialog.dismiss();
					}
				});
				paymentResult.registerNegativeListener(R.string.common_button_cancel_2, expenseHintNegativeOnClickListener);
				AlertDialog.Builder builderError = paymentResult.createAlertDialogBuilder(R.string.hite_humoral, paymentResultEntity, R.string.pay_fail);
				builderError.show();

			} else {
				skipToStep(TOKEN_PAYMENT);
			}
			break;
		case TOKEN_ND_ACTION_DOWNLOAD:
			// The caller is told to refresh before the download starts, but only for purchased
			// items.
			if (entity.getPriceState() == PaymentEntity.STATE_PRICE_PURCHASED) {
				onInvalidate(entity);
			}
			if (msg.obj != null && msg.obj instanceof DownloadData) {
				// The deferral flag is used up once: the data is parked with SingleShopHelper and
				// the flag is cleared.
				if (SingleShopHelper.getInstance().needToDownload()) {
					SingleShopHelper.getInstance().setNeedToDownload(false);
					SingleShopHelper.getInstance().setDownloadData((DownloadData) msg.obj);
				} else {
					NdActionExecutor.executeDownloadNdAction(activity, ((DownloadData) msg.obj));
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the ResultMessage from the latest skipResult; it is never cleared, so each read sees
	 * the most recent one, or null before any result exists.
	 */
	private Bundle bundle = new Bundle();// 传递信息

	/**
	 * Passed to the download task; set by the setter or derived from the purchase result when the
	 * type was 0.
	 */
	private String destineRelativeDirectory;// 文件存储目录

	/**
	 * 设置文件目录
	 * 
	 * @param destineRelativeDirectory
	 *            目录
	 */
	public void setDestineRelativeDirectory(String destineRelativeDirectory) {
		this.destineRelativeDirectory = destineRelativeDirectory;
	}

	/**
	 * Saves the temporary no-hint choice as the lasting one, then pays.
	 */
	private DialogInterface.OnClickListener expenseHintPositiveOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
			skipToStep(TOKEN_PAYMENT);
		}
	};

	/**
	 * Shared by the payment prompt and the failure and error dialogs: it sets both hint flags to
	 * true and halts.
	 */
	private DialogInterface.OnClickListener expenseHintNegativeOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, int id) {
			dialog.cancel();
			Utils.setPurchaseNoHintTmp(true);
			Utils.setPurchaseNoHint(true);
			skipToStep(TOKEN_HALT);

		}
	};

	/**
	 * Returns false so the dialog still handles the back key after the flow has been halted.
	 */
	public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Utils.setPurchaseNoHintTmp(true);
				Utils.setPurchaseNoHint(true);
				skipToStep(TOKEN_HALT);
			}
			return false;
		}
	};

	/**
	 * Cancelling the success dialog records the purchase and reports it without starting a
	 * download.
	 */
	private DialogInterface.OnClickListener onPurchasedOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, int id) {
			dialog.cancel();
			situationPurchase = PaymentEntity.STATE_PRICE_PURCHASED;
			entity.setPriceState(PaymentEntity.STATE_PRICE_PURCHASED);
			ResultMessage result = bundle.getParcelable(CODE_RESULT_MESSAGE);
			if (result == null)
				result = new ResultMessage(-90);
			onPurchased(result, entity);
		}
	};

	/**
	 * 截取字符串并且把正确的值添入
	 * 
	 * @param buyMessageFormat
	 * @param buyMessageValue
	 * @return String
	 */
	public static String getBuymessage(String buyMessageFormat, String buyMessageValue) {
		// Splits the values on "_" and replaces each {i} with part i. Example: "pay {0} for {1}"
		// with "30_5 chapters" gives "pay 30 for 5 chapters". Placeholders with no matching part
		// stay unchanged, and an empty format or value returns the format as given.
		String tempStr = buyMessageFormat;
		if (!TextUtils.isEmpty(buyMessageFormat) && !TextUtils.isEmpty(buyMessageValue)) {
			String[] messageValueArray = buyMessageValue.split("_");
			if (messageValueArray != null && messageValueArray.length > 0) {
				for (int i = 0; i < messageValueArray.length; i++) {
					// 值按字面替换，避免 $ 或 \ 被当作分组引用
					tempStr = tempStr.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(messageValueArray[i]));
				}
			}
		}
		return tempStr;
	}

	/**
	 * Must be set before PREPARE_PAYMENT to reuse an existing chapter menu user; otherwise type 6
	 * builds its own.
	 */
	public void setChapterMenuUser(ChapterMenuUser chapterMenuUser) {
		this.chapterMenuUser = chapterMenuUser;
	}

	/**
	 * Only used by the charge button of the chapter dialog.
	 */
	public void setClickInfo(ROChapterActivity.ClickInfo clickInfo) {
		this.clickInfo = clickInfo;
	}
}
