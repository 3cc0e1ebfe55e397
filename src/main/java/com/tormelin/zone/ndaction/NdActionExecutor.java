/*
 * Turns URLs and saved reading records into NdAction entities and runs the matching action, with
 * fallbacks for two special about:blank commands and for a caller callback. Most dispatch paths
 * parse a URL with NdAction.Entity.parse and tag the entity with a click id, or with bookmark,
 * note or history data plus an open type. They then pass it to the private executeNdAction, which
 * skips a repeat of the same entity within two seconds using static state shared by every
 * executor. The static helpers build and run download, readuserdo and SMS actions directly,
 * without that check.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dravonia.lib.R;
import com.tormelin.common.URLEmender;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.netprotocol.NdDataConst;

import java.util.Timer;
import java.util.TimerTask;

public class NdActionExecutor {
	private static final String SEPARATOR_URL = "?";
	private static final String SEPARATOR_PARAMETER = "&";
	
	private static final String DO_ACTION = "about:blank?do";
	private static final String DO_ACTION_SMSSEND = "smssend";
	private static final String DO_ACTION_BACKTOCLIENT = "backtoclient";
	
	private static final String PARAMETER_SPNO = "&spno=";
	private static final String PARAMETER_TEXT = "&text=";
	
	/**
	 * Entity of the most recently executed action. It is static, so it is shared by all executors,
	 * and the timer task clears it two seconds later unless a newer action has replaced the timer.
	 */
	private static NdAction.Entity lastEntity;
	/**
	 * Timer armed for each executed action. While it is non-null, an equal entity with the same
	 * execute type counts as a duplicate; it is replaced under the NdActionExecutor class lock.
	 */
	private static Timer delayTimer;
	
	/**
	 * Activity handed to the actions this executor creates; it is null after
	 * finishActivityRelease.
	 */
	private Activity activity;
	
	/**
	 * Open type for entities opened from a bookmark; the note and history overloads below use 2
	 * and 0.
	 */
	public static final int OPEN_BOOKMARK = 1;
	
	private NdActionExecutor(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Rejects null data before any of its fields are read, and defaults checkWifi to true.
	 */
	public static void executeDownloadNdAction(Activity activity, DownloadData downloadData) {
		if (downloadData == null) {
			throw new NullPointerException("DownloadData is null");
		}
		
		executeDownloadNdAction(activity, true, downloadData);
	}
	
	public static void executeDownloadNdAction(Activity activity, boolean checkWifi, DownloadData downloadData) {
		
		executeDownloadNdAction(activity, checkWifi, downloadData.getDownloadUrl(), downloadData.getName(), downloadData.getType(), downloadData.getBookId(), downloadData.getMode());
	}
	
	/**
	 * Runs a DownloadNdAction immediately; the two-second duplicate guard in executeNdAction does
	 * not apply here.
	 */
	public static void executeDownloadNdAction(Activity activity, boolean checkWifi, String downloadUrl, String name, int type, String bookId, int bookMode) {
		NdAction ndAction = new DownloadNdAction();
		ndAction.setActivity(activity);
		NdAction.Entity entity = DownloadNdAction.createNdActionEntity(checkWifi, downloadUrl, name, type, bookId, bookMode);
		ndAction.execute(entity);
	}
	
	public static NdActionExecutor createNdActionExecutor(Activity activity){
		
		return new NdActionExecutor(activity);
	}
	
	/**
	 * 选择目标
	 * @param url
	 * @param isBookShelf
	 * @return
	 */
	public boolean dispatch(WebView wb, String url, NdAction.ActionCallBack acb, NdActionHandler handler, boolean isBookShelf){
		// Passes localBookId 0, so the entity gets clickId "0".
		return dispatch(wb,url,acb,handler,isBookShelf,0l);
	}
	public boolean dispatch(String url,boolean isBookShelf){
		// With no WebView, callback or handler given, a URL that nothing handles simply returns
		// false.
		return dispatch(null,url,null,null,isBookShelf);
	}
	
	/**
	 * 选择目标
	 * @param url
	 * @param isBookShelf
	 * @return
	 */
	public boolean dispatch(WebView wb, String url, NdAction.ActionCallBack acb, NdActionHandler handler, boolean isBookShelf,long localBookId){
		// A URL that parses to an entity goes through the duplicate guard, and any other URL is
		// checked for about:blank commands. If neither handles it and both a WebView and a
		// callback are present, the callback's answer becomes the result.
		boolean dispatched = false;
		NdAction.Entity entity = NdAction.Entity.parse(url);
		if (entity != null) {
			// Stored as a string; for example, localBookId 42 becomes "42".
			entity.setParameter("clickId", localBookId + "");
			dispatched = executeNdAction(wb,entity, handler, isBookShelf);
		} else {
			dispatched = parseSpecialUrl(wb,url);
		}
		if(!dispatched&&wb!=null&&acb!=null){
			return acb.onDispatched(wb, url);
		}
		return dispatched;
	}
	
	/**
	 * 用于打开书签
	 * @param bookmark
	 * @return
	 */
	public boolean dispatch(BookMarkData bookmark) {
		boolean dispatched = false;
		// A chapter URL that does not parse yields false without running anything.
		NdAction.Entity entity = NdAction.Entity.parse(bookmark.getChapterURL());
		if (entity != null) {
			entity.setBookMarkData(bookmark);
			entity.setOpenType(OPEN_BOOKMARK);
			dispatched = executeNdAction(entity);
		} 
		
		return dispatched;
	}
	
	/**
	 * 用于打开笔记
	 * @param note
	 * @return
	 */
	public boolean dispatch(BookNoteData note) {
		boolean dispatched = false;
		NdAction.Entity entity = NdAction.Entity.parse(note.getChapterURL());
		if (entity != null) {
			entity.setBookNoteData(note);
			// 2 marks a note, where bookmarks use OPEN_BOOKMARK (1) and history uses 0.
			entity.setOpenType(2);
			dispatched = executeNdAction(entity);
		} 
		
		return dispatched;
	}
	
	/**
	 * 用于打开历史记录
	 * @param history
	 * @return
	 */
	public boolean dispatch(HistoryData history) {
		boolean dispatched = false;
		NdAction.Entity entity = NdAction.Entity.parse(history.getChapterURL());
		if (entity != null) {
			entity.setHistoryData(history);
			entity.setOpenType(0);
			dispatched = executeNdAction(entity);
		} 
		
		return dispatched;
	}
	
	public void ndRecharge() {
	    BaseCommonStruct payParams = new BaseCommonStruct();
	    payParams.obj1 = activity;
	    payParams.iPara = -1;
	    // Hands the activity and iPara -1 to CommonInterfaceManager under ids 1 and 10001; the
	    // result is not checked.
	    CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10001, payParams);
	}
	
	public boolean executeNdAction(NdAction.Entity entity){
		// Runs with no WebView or handler and with isBookShelf false, but still through the
		// two-second duplicate guard.
		if(entity!=null)
			return executeNdAction(null, entity, null, false);
		else 
			return false;
	}
	
	/**
	 * 
	 * @param anEntity
	 * @param isBookShelf 是否是书架
	 * @return true表示执行成功或两秒内重复操作被忽略，false表示执行失败
	 */
	private boolean executeNdAction(WebView wb,NdAction.Entity anEntity, NdActionHandler ndActionHandler, boolean isBookShelf) {
			
		// 如果是reload的action，不阻止重复执行  
		// 如果lastEntity 等于 entity，并且在2秒内执行了，就不再执行这个action
		final NdAction.Entity last = lastEntity;
		// The action runs when it is "reload", or when no timer is armed, nothing ran before, the
		// entity differs from the last one, or its execute type differs. Because && binds tighter
		// than ||, the reload test is a single operand. Otherwise, for example when the same link
		// is tapped twice within two seconds, control falls through to return true without
		// executing.
		if (anEntity != null && anEntity.getAction() != null && anEntity.getAction().equals("reload") 
				|| (delayTimer == null || last == null || !last.equals(anEntity) || (last.getExecuteType() != anEntity.getExecuteType()))) {
			// Each run gets its own timer, so its task can tell whether it is still the current
			// one.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					synchronized (NdActionExecutor.class) {
						// A newer action may have replaced delayTimer. Only the current timer's
						// task clears lastEntity, so a later action's two-second window is not cut
						// short.
						if (delayTimer == timer) {
							cancelTimer();
							lastEntity = null;
						}
					}
				}
			};

			// The timer is armed before execution, so even a failing or throwing action blocks an
			// identical repeat for two seconds.
			synchronized (NdActionExecutor.class) {
				lastEntity = anEntity;
				cancelTimer();
				delayTimer = timer;
				timer.schedule(task, 2000);
			}

			try {
				NdAction ndAction = NdAction.createNdAction(activity, anEntity.getAction());
				// Only an execute result of 0 counts as success; a null result from createNdAction
				// gives false.
				if (ndAction != null && ndAction.execute(wb, anEntity, ndActionHandler, isBookShelf) == 0) {
					return true;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			return false;

		}

		// A duplicate within the window is reported as handled.
		return true;
	} 
	
	/**
	 * action=readuserdo上传接口
	 * @param context
	 * @param url
	 * @param readUserDoTypeValue
	 * @param params 上传可选参数集合
	 * @param listener
	 * @return
	 */
	public static boolean executeReaduserdo(Activity context, String url, String readUserDoTypeValue, Bundle params, ReaduserdoNdAction.OnReadUserDoListener listener) {
		
		return executeReaduserdo(context, url, readUserDoTypeValue, params, listener, 0);
	}
	public static boolean executeReaduserdo(Activity context, String url, String readUserDoTypeValue, Bundle params, ReaduserdoNdAction.OnReadUserDoListener listener, int isBatchFlag) {
		// Returns true whenever the URL parses, whether or not the parameter mapping below
		// succeeds.
		boolean executeReaduserdo = false;
		NdAction.Entity entity = NdAction.Entity.parse(url);

		if (entity != null) {
			// A flag of -1 overrides everything else. Otherwise a value equal to the
			// batch_buy_button_1 string gives 2, any other non-empty value gives 0, and an empty
			// value leaves the entity unchanged.
			if(isBatchFlag == -1){
				entity.setIsButtonGouMai(-1);
			}else if(!TextUtils.isEmpty(readUserDoTypeValue)){
				if(readUserDoTypeValue.equals(context.getResources().getString(R.string.batch_buy_button_1))){
					entity.setIsButtonGouMai(2);
				}else{
					entity.setIsButtonGouMai(0);
				}
			}
			// readuserdo_type decides which parameter key receives readUserDoTypeValue; for
			// SEARCH_FILTER the Bundle is attached instead.
			String readuserdoType = entity.getParameter("readuserdo_type");
			try {
				if(!TextUtils.isEmpty(readuserdoType)){
					if(NdDataConst.FrameUserDoType.FAVORITE.value == Integer.parseInt(readuserdoType) || NdDataConst.FrameUserDoType.FLOWER.value == Integer.parseInt(readuserdoType) || NdDataConst.FrameUserDoType.EGG.value == Integer.parseInt(readuserdoType)){
						entity.setParameter("state_type", readUserDoTypeValue);
					}else if(NdDataConst.FrameUserDoType.REVERT_COMMENT.value == Integer.parseInt(readuserdoType) || NdDataConst.FrameUserDoType.REVERT_REVERT.value == Integer.parseInt(readuserdoType)  || NdDataConst.FrameUserDoType.OUTER_COMMENT.value == Integer.parseInt(readuserdoType) || NdDataConst.FrameUserDoType.COMMENT_NEW.value == Integer.parseInt(readuserdoType)){
						entity.setParameter("nick_name", readUserDoTypeValue);
					}else if(NdDataConst.FrameUserDoType.TICKET.value == Integer.parseInt(readuserdoType) || NdDataConst.FrameUserDoType.HASTEN.value == Integer.parseInt(readuserdoType)){
						entity.setParameter("res_type", readUserDoTypeValue);
					}else if(NdDataConst.FrameUserDoType.FEEDBACK.value == Integer.parseInt(readuserdoType)){
						entity.setParameter("conent", readUserDoTypeValue);
					}else if(NdDataConst.FrameUserDoType.AUTO_PAY.value == Integer.parseInt(readuserdoType)){
						entity.setParameter("auto_action_url", readUserDoTypeValue);
					}else if (NdDataConst.FrameUserDoType.SEARCH_FILTER.value == Integer.parseInt(readuserdoType)){
						entity.setArgs(params);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ReaduserdoNdAction readUserDoAction = new ReaduserdoNdAction();
			readUserDoAction.setActivity(context);
			readUserDoAction.setOnReadUserDoListener(listener);
			readUserDoAction.execute(entity);

			executeReaduserdo = true;
		}
		
		return executeReaduserdo;
	}
	
	private boolean parseSpecialUrl(WebView wb, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Lowercased and trimmed only for matching; parameter values are read from the original
		// url, so their case is kept.
		String u = url.toLowerCase();
		u = u.trim();
		if (u.startsWith(DO_ACTION)) {
			// smssend is tested before backtoclient, so a URL containing both sends the SMS.
			if (u.contains(DO_ACTION_SMSSEND)) {
				final String textUrl = u.substring(u.indexOf(SEPARATOR_URL)+1);
				// Phone and text come from the &spno= and &text= parameters, with surrounding
				// punctuation stripped by URLEmender.
				smsSend(getActivity(),URLEmender.withoutForeAftInterpunction(getParameter(url, PARAMETER_SPNO)),URLEmender.withoutForeAftInterpunction(getParameter(url, PARAMETER_TEXT)));
				return true;
				
			} else if (u.contains(DO_ACTION_BACKTOCLIENT)) {
				// Needs an activity that finishActivityRelease has not yet cleared.
				getActivity().finish();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Finds the first case-insensitive occurrence of paramName and returns the value after it, up
	 * to the next "&" or the end, in its original case. Returns "" when either argument is empty
	 * or the name is absent.
	 */
	public static String getParameter(String paramString, String paramName) {
		String value = "";
		if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramString)) {
			String name = paramName.toLowerCase();
			String s = paramString.toLowerCase();
			int index = s.indexOf(name);
			if (index >= 0) {
				// Example: in "x?do&spno=106&text=Hi" with name "&spno=", the search starts after
				// the name and stops at "&text=", giving "106". For "&text=" no "&" follows, so
				// the rest, "Hi", is taken.
				int lastIndex = s.indexOf(SEPARATOR_PARAMETER, index +name.length());
				if (lastIndex >= 0 && lastIndex > index) {
					value = paramString.substring(index+name.length(), lastIndex).trim();
				} else {
					value = paramString.substring(index+name.length()).trim();
				}
			}
		}
		
		return value;
	}
	
	public static int smsSend(Activity activity, String paramPhone, String paramContent) {
		// Builds a standalone paysmssend entity; the content goes under the key conent, the same
		// key the FEEDBACK mapping fills.
		NdAction.Entity entity = new NdAction.Entity(null);
		entity.setAction("paysmssend");
		entity.setParameter("phone", paramPhone);
		entity.setParameter("conent", paramContent);
		
		NdAction smsSendAction = new PaySmsSendNdAction();
		smsSendAction.setActivity(activity);		
		// Returns the action's own result code, where dispatch turns a 0 into true.
		return smsSendAction.execute(entity);
	}
	
	public static boolean isLogin(Activity context) {
		return true;
	}

	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Clears the static timer shared by all executors; both calls in this class are made while
	 * holding the class lock.
	 */
	public void cancelTimer() {
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	public void finishActivityRelease() {
		// Drops the Activity reference; afterwards getActivity, parseSpecialUrl and newly created
		// actions see null.
		this.activity = null;
	}
	
}
