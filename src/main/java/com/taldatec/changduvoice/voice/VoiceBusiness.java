/*
 * Connects the app's chapter screens, headset buttons and network changes to the shared
 * VoiceManager player. init registers a completion listener, a progress listener, a
 * play-permission callback and a headset listener, so init must run before auto-advance, progress
 * saving or headset control take effect. Online chapters go through a confirmation request, then
 * are played, downloaded, paid for automatically or sent to a pay dialog; a paid chapter comes
 * back through the pay request and ends in the same playVoice or downloadVoice paths. Downloaded
 * chapters are rebuilt from local download records and played from their files. Resume positions
 * are stored per chapter under a bookId:index key, and the static lastProgress limits how often
 * they are written.
 */
package com.taldatec.changduvoice.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.eventbus.AddVoiceDownloadEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.utils.LogUtil;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.voice.ClockManager;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoiceNotification;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.VoiceApp;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.album.DownloadTipsDialog;
import com.taldatec.changduvoice.album.bean.BatchDownLoadResult;
import com.taldatec.changduvoice.album.request.VoiceBatchPayRequest;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.db.VoiceProgress;
import com.taldatec.changduvoice.detail.PayTipDialog;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.VoiceConfirmationRequest;
import com.taldatec.changduvoice.detail.request.VoicePayRequest;
import com.taldatec.changduvoice.downloadmanager.OffLineHistoryRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.setting.NoWifiControlDialog;
import com.taldatec.changduvoice.setting.SettingsPresenter;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.download.DownloadManager;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * All members are static, so each listener below is a single app-wide instance and the class is
 * used without creating objects.
 */
public class VoiceBusiness {

    /**
     * Last position written to the progress table, shared by both progress callbacks; saveProgress
     * compares against it to skip small moves. It is one value for all chapters, so the first save
     * after a chapter change is compared with the previous chapter's value.
     */
    private static int lastProgress;
    /**
     * Registered in init; only onComplete does work, and it drives auto-advance when a chapter
     * ends.
     */
    private static VoicePlayer.OnPlayStateChangeListener listener = new VoicePlayer.OnPlayStateChangeListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onComplete() {
            VoiceData voiceData = VoiceManager.getInstance()
                    .getCurrentVoiceData();
            // Every next-chapter path below is keyed by book id and chapter index, so a chapter
            // missing either one simply stops at its end.
            if (voiceData != null && !TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())) {
                // An audition ends with a toast and no advance, so a trial chapter never rolls
                // into the next one.
                if (voiceData.isAuditionsAction()) {
                    Toast.makeText(VoiceApp.mCtx, VoiceApp.mCtx.getString(R.string.auditions_end), Toast.LENGTH_SHORT).show();
                    return;
                }
                UserData userData = DbBusiness.getInstance().getUserData();
                if (userData != null && !TextUtils.isEmpty(userData.getAccount())) {
                    // Marks this chapter as finished for this account in preferences, under
                    // isLookCatelog followed by account, book id and index; this step is skipped
                    // when no account is stored.
                    String key = "isLookCatelog" + userData.getAccount() + voiceData.getBookId() + voiceData.getVoice_index();
                    PreferenceUtil.putBoolean(VoiceApp.mCtx, key, true);
                }
                // With clock type 1 the clock task is finished instead of starting the next
                // chapter.
                if (ClockManager.getInstance().getClockType() == 1) {
                    ClockManager.getInstance().clockTaskFinish();
                } else {
                    // Computed before branching, but only the online branch below reads it.
                    String nextChapterIndex = findDownloadedNextChapter(voiceData.getBookId(), voiceData.getVoice_index());
                    // Chapters started from the download manager continue in download-list order
                    // and never ask the server.
                    if (voiceData.isFromDownloadManager()) {
                        playPreOrNextLocalVoice(voiceData.getBookId(), voiceData.getVoice_index(), false, false);
                    } else {
                        // When the network is off and a downloaded chapter lies ahead, that file
                        // plays; otherwise the server is asked for the next chapter, which may
                        // play directly, pay automatically or show the pay dialog.
                        if (!TextUtils.isEmpty(nextChapterIndex) && !Utility.isNetWorkEnabled(VoiceApp.mCtx)) {
                            playNextLocalVoice(voiceData.getBookId(), nextChapterIndex);
                        } else {
                            playPreOrNextVoice(VoiceApp.mCtx, voiceData.getBookId(), voiceData.getVoice_index(), voiceData.getPlaceId(), false, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onError() {

        }
    };
    private static VoicePlayer.VoiceProgressListener voiceProgressListener = new VoicePlayer.VoiceProgressListener() {
        @Override
        public void onProgress(String voiceKey, int position) {
            // Throttled write; saveProgress decides whether this position is stored.
            saveProgress(voiceKey, position, false);
        }

        @Override
        public void onProgressComplete(String voiceKey, int position) {
            if (!TextUtils.isEmpty(voiceKey)) {
                // Completion bypasses the throttle and stores the complete flag, so later plays of
                // this chapter start at 0, because playVoice and playLocalVoice ignore completed
                // progress.
                VoiceProgress progress = new VoiceProgress(voiceKey, position, true);
                DbBusiness.getInstance().insertOrReplaceVoiceProgress(progress);
                lastProgress = position;
                LogUtil.i("更新进度结束：progress:" + position + ",key:" + voiceKey);
            }
        }
    };

    //查找下一个已下载的章节，没有则返回空
    private static String findDownloadedNextChapter(String bookId, String index) {
        // Returns the first downloaded chapter among the next twenty, as a string, or an empty
        // string when none is found, an argument is empty or the index is not an integer. Example:
        // index 7 checks 8 through 27, and with only 9 and 12 downloaded it returns 9.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(index))
            return "";
        int currentVoiceIndex = 0;
        String result = "";
        try {
            currentVoiceIndex = Integer.valueOf(index);
            //检查后面20个章节中是否有下载过
            for (int i = 1; i <= 20; i++) {
                int voiceIndex = currentVoiceIndex + i;
                if (VoiceDownloadUtil.isDownloaded(bookId, voiceIndex + "")) {
                    result = voiceIndex + "";
                    return result;
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Looks up the record whose index equals the given one as a string in the book's download list
     * and plays it as a user action, resuming saved progress; nothing happens if the book or
     * chapter has no record. isDownLoad is passed as false, so a chapter started this way keeps
     * advancing through the online path afterwards.
     */
    public static void playNextLocalVoice(String bookId, String index) {
        BookDownloadRecord bookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(bookId);
        if (bookDownloadRecord == null || bookDownloadRecord.getVoiceDownloadedList() == null) return;
        List<VoiceDownloadRecord> voiceList = bookDownloadRecord.getVoiceDownloadedList();
        for (int i = 0; i < voiceList.size(); i++) {
            VoiceDownloadRecord voiceData = voiceList.get(i);
            if (voiceData != null && TextUtils.equals(voiceData.getVoice_index(), index)) {
                playLocalVoice(voiceData.getBookId(), voiceData.getVoice_index(), bookDownloadRecord.getBookName(), voiceData.getVoice_name(),
                        bookDownloadRecord.getCover(), 0, true, false);
                break;
            }
        }
    }

    /**
     * Must run once before playback so completion, progress, network and headset handling work;
     * the class name serves as both registration keys for the play-state listener.
     */
    public static void init() {
        VoiceManager.getInstance().addOnPlayStateChangeListener(
                VoiceBusiness.class.getName(),
                VoiceBusiness.class.getName(),
                listener);
        VoiceManager.getInstance().setVoiceProgressListener(voiceProgressListener);
        VoiceManager.getInstance().setPlayControlCallback(playControlCallback);
        LineControl.getInstance().registerMediaButtonEventListener(onLineControlListener);
    }

    /**
     * Writes only when the position moved at least 10 from lastProgress in either direction, or
     * when complete is set. Example: last saved 100, then 105 is skipped and 110 is written and
     * becomes the new base. An empty key writes nothing and leaves lastProgress unchanged.
     */
    private static void saveProgress(String voiceKey, int progress, boolean complete) {
        if (Math.abs(progress - lastProgress) >= 10 || complete) {
            if (!TextUtils.isEmpty(voiceKey)) {
                VoiceProgress voiceProgress = new VoiceProgress(voiceKey, progress, false);
                DbBusiness.getInstance().insertOrReplaceVoiceProgress(voiceProgress);
                lastProgress = progress;
                LogUtil.i("更新进度：progress:" + progress + ",key:" + voiceKey);
            }
        }
    }

    /**
     * Asks the server to confirm chapter index with type 0, then either plays it as an audition,
     * pays automatically, shows the pay dialog, downloads it or plays it. isUserClick is copied
     * onto the confirmed chapter so later steps carry it. On a server error the message is shown
     * and nothing else happens.
     */
    public static void downloadOrPlayVoice(final Context context, final String bookId, final String index, final boolean isDown, int placeId, final boolean isUserClick) {
        new VoiceConfirmationRequest(bookId, index, 0, placeId)
                .request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.VoiceConfirmationResponseObject responseObject) {
                        if (!ResponseObjectUtil.isEmpty(responseObject)) {
                            final VoiceConfirmationBean voiceData = responseObject.getResponseObject().get(0);
                            voiceData.setUserAction(isUserClick);
                            // Only for play requests: a chapter that needs confirmation and has
                            // book pay type 2 plays as an audition instead of asking for payment.
                            if (!isDown && voiceData.isNeedConfirm() && voiceData.getBookPayType() == 2) {
                                //进入的时候点击试听，直接播放
                                voiceData.setAuditionsAction(true);
                                playVoice(voiceData);
                            } else {
                                if (voiceData.isNeedConfirm()) {
                                    // Auto-pay comes from the book's AutoPay row and stays false
                                    // when there is none; the isGoldMember preference also skips
                                    // the dialog.
                                    boolean autoPay = false;
                                    if (!TextUtils.isEmpty(voiceData.getBookId())) {
                                        AutoPay autoPayData = DbBusiness.getInstance().getAutoPay(voiceData.getBookId());
                                        if (autoPayData != null) {
                                            autoPay = autoPayData.getAutoPay();
                                        }
                                    }
                                    boolean isGoldMember = PreferenceUtil.getBoolean(context, "isGoldMember", false);
                                    if (autoPay || isGoldMember) {
                                        // By the time this listener runs, requestPay has already
                                        // played or downloaded the chapter; the BuySucessEvent
                                        // then announces the purchase with the original index. Pay
                                        // errors need no extra step here because requestPay
                                        // already shows them.
                                        requestPay(context, voiceData, null, isDown, placeId, new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {
                                            @Override
                                            public void onResponse(ResponseObjects.VoicePayResponseObject voicePayResponseObject) {
                                                EventBus.getDefault().post(new BuySucessEvent(voiceData.getBookId(), index, voiceData.getBookPayType()));
                                            }

                                            @Override
                                            public void onError(ResponseThrowable throwable) {

                                            }
                                        });
                                    } else {
                                        // Payment is left to the dialog; its third argument is
                                        // false here and true in playPreOrNextVoice.
                                        PayTipDialog.showDialog(context, voiceData, false, isDown, placeId);
                                    }
                                } else {
                                    // No confirmation needed, so the chapter is downloaded or
                                    // played directly.
                                    if (isDown) {
                                        downloadVoice(context, voiceData);
                                    } else {
                                        playVoice(voiceData);
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void onError(final ResponseThrowable throwable) {
                        showServerErrorMessage(context, throwable);
                    }
                });
    }


    /**
     * Asks the server for the chapter before index (type 1) or after it (type 2). The result is
     * never marked as a user action and is never treated as an audition. formHeadSet only changes
     * error handling.
     */
    public static void playPreOrNextVoice(final Context context, String bookId, final String index, int placeId, boolean isPrevious, final boolean formHeadSet) {
        int type = 1;
        if (isPrevious) {
            type = 1;
        } else {
            type = 2;
        }
        new VoiceConfirmationRequest(bookId, index, type, placeId)
                .request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.VoiceConfirmationResponseObject responseObject) {
                        if (!ResponseObjectUtil.isEmpty(responseObject)) {
                            final VoiceConfirmationBean voiceData = responseObject.getResponseObject().get(0);
                            voiceData.setUserAction(false);
                            if (voiceData.isNeedConfirm()) {
                                boolean autoPay = false;
                                if (!TextUtils.isEmpty(voiceData.getBookId())) {
                                    AutoPay autoPayData = DbBusiness.getInstance().getAutoPay(voiceData.getBookId());
                                    if (autoPayData != null) {
                                        autoPay = autoPayData.getAutoPay();
                                    }
                                }
                                boolean isGoldMember = PreferenceUtil.getBoolean(context, "isGoldMember", false);
                                if (autoPay || isGoldMember) {
                                    // Auto-pay with no listener: requestPay plays the paid chapter
                                    // by itself.
                                    requestPay(context, voiceData, null, false, placeId, null);
                                } else {
                                    PayTipDialog.showDialog(context, voiceData, true, false, placeId);
                                }
                            } else {
                                playVoice(voiceData);
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseThrowable throwable) {
                        showServerErrorMessage(context, throwable);
                        // For headset requests, error code 10001 also pauses playback if something
                        // is playing.
                        if (formHeadSet && throwable.code == 10001) {
                            if (VoiceManager.getInstance().isPlaying()) {
                                VoiceManager.getInstance().pause();
                            }
                        }
                    }
                });
    }

    /**
     * Moves by position in the book's download list, not by index arithmetic: with downloaded
     * indices 3, 5 and 8 and current 5, next plays 8 and previous plays 3. Only the first record
     * matching index is used. Neighbours play as user actions marked as from the download manager,
     * so their auto-advance stays local. When no neighbour exists and isNotice is set, playback is
     * paused; headset calls set it, completion does not.
     */
    private static void playPreOrNextLocalVoice(String bookId, String index, boolean preVoice, boolean isNotice) {
        boolean isExit = false;
        BookDownloadRecord bookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(bookId);
        if (bookDownloadRecord != null) {
            List<VoiceDownloadRecord> voiceRecords = bookDownloadRecord.getVoiceDownloadedList();
            for (int i = 0; i < voiceRecords.size(); i++) {
                VoiceDownloadRecord record = voiceRecords.get(i);
                if (!TextUtils.isEmpty(record.getVoice_index()) && record.getVoice_index().equals(index)) {
                    if (preVoice) {
                        if (i > 0) {
                            isExit = true;
                            if (i - 1 < voiceRecords.size()) {
                                VoiceDownloadRecord preRecord = voiceRecords.get(i - 1);
                                playLocalVoice(preRecord.getBookId(), preRecord.getVoice_index(), bookDownloadRecord.getBookName(), preRecord.getVoice_name(),
                                        bookDownloadRecord.getCover(), 0, true, true);
                            }
                        }
                    } else {
                        if (i + 1 < voiceRecords.size()) {
                            isExit = true;
                            VoiceDownloadRecord nextRecord = voiceRecords.get(i + 1);
                            playLocalVoice(nextRecord.getBookId(), nextRecord.getVoice_index(), bookDownloadRecord.getBookName(), nextRecord.getVoice_name(),
                                    bookDownloadRecord.getCover(), 0, true, true);
                        }
                    }
                    break;
                }
            }
        }
        if (isNotice && !isExit && VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().pause();
        }
    }


    /**
     * Buys one chapter; loadingView, when given, shows loading until either result arrives. On
     * success the account is reloaded and the user-action flag of voiceData is copied onto the
     * returned chapter, which comes from the response rather than from voiceData; that chapter is
     * then downloaded or played depending on isDown. The caller's listener runs after this
     * handling, even when the response is empty.
     */
    public static void requestPay(Context context, final VoiceConfirmationBean voiceData, final LoadingView loadingView, final boolean isDown, int placeId, final DefaultHttpListener<ResponseObjects.VoicePayResponseObject> voicePayResponseObjectDefaultHttpListener) {
        if (loadingView != null) {
            loadingView.setState(LoadingView.STATE_CODE_LOADING);
        }
        new VoicePayRequest(voiceData.getBookId(), voiceData.getVoice_index(), voiceData.getBookPayType(), placeId)
                .request(new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.VoicePayResponseObject responseObject) {
                        if (loadingView != null) {
                            loadingView.setState(LoadingView.STATE_CODE_FINISH);
                        }
                        AccountBusiness.login();//请求成功后，请求账户数据
                        if (!ResponseObjectUtil.isEmpty(responseObject)) {
                            VoiceData data = responseObject.getResponseObject().get(0);
                            data.setUserAction(voiceData.isUserAction());
                            if (isDown) {
                                downloadVoice(context, data);
                            } else {
                                playVoice(data);
                            }
                        }
                        if (voicePayResponseObjectDefaultHttpListener != null) {
                            voicePayResponseObjectDefaultHttpListener.onResponse(responseObject);
                        }
                    }

                    @Override
                    public void onError(ResponseThrowable throwable) {
                        if (loadingView != null) {
                            loadingView.setState(LoadingView.STATE_CODE_FINISH);
                        }
                        showServerErrorMessage(context, throwable);
                        // Error code 10011 opens the recharge screen after the message.
                        if (throwable.code == 10011) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        if (voicePayResponseObjectDefaultHttpListener != null) {
                            voicePayResponseObjectDefaultHttpListener.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Builds playback data for a downloaded chapter that points at its local file URI;
     * setLocal(true) lets canPlay and networkChange allow it on any network. isNow becomes the
     * user-action flag and isDownLoad the from-download-manager flag that selects the local
     * auto-advance path.
     */
    public static void playLocalVoice(String bookId, String index, String bookName, String voiceName, String voiceImg, int placeId, boolean isNow, boolean isDownLoad) {
        VoiceData data = new VoiceData();
        data.setBookId(bookId);
        data.setVoice_name(voiceName);
        data.setCover(voiceImg);
        data.setVoice_index(index);
        data.setBookName(bookName);
        data.setVoice_url(VoiceDownloadUtil.getDownloadFileUri(bookId, index));
        data.setPlaceId(placeId);
        data.setUserAction(isNow);
        data.setFromDownloadManager(isDownLoad);
        data.setLocal(true);
        // Resumes from the position saved under bookId:index unless that chapter is marked
        // complete, in which case it starts at 0.
        int lastPosition = 0;
        if (!TextUtils.isEmpty(data.getBookId()) && !TextUtils.isEmpty(data.getVoice_index())) {
            String voiceKey = data.getBookId() + ":" + data.getVoice_index();
            VoiceProgress progress = DbBusiness.getInstance().getVoiceProgress(voiceKey);
            if (progress != null && !progress.getComplete()) {
                lastPosition = progress.getProgress();
            }
        }
        recordFreeAuditionsIndex(VoiceApp.mCtx, data);
        // Stores the chapter as the current voice data before it is prepared.
        DbBusiness.getInstance().insertObject("KEY_VOICE_DATA", data);
        VoiceManager.getInstance().prepare(data, lastPosition);
        // Reports the offline play to the server with no listener, so its result is not handled.
        new OffLineHistoryRequest(data.getBookId(), data.getVoice_index()).request(null);
    }

    /**
     * Same preparation as playLocalVoice, for data that already carries its URL. Play type 1 first
     * resets the clock when the clock type is 1.
     */
    public static void playVoice(VoiceData voiceData) {
        if(voiceData != null && voiceData.getPlayType() == 1){
            if(ClockManager.getInstance().getClockType() == 1){
                ClockManager.getInstance().resetClockType();
            }
        }
        int lastPosition = 0;
        if(voiceData != null ){
            // The URL is the progress key only when book id or index is missing; otherwise the key
            // matches the bookId:index form used elsewhere.
            String voiceKey = voiceData.getVoice_url();
            if (!TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())) {
                voiceKey = voiceData.getBookId() + ":" + voiceData.getVoice_index();
            }
            VoiceProgress progress = DbBusiness.getInstance().getVoiceProgress(voiceKey);
            if (progress != null && !progress.getComplete()) {
                lastPosition = progress.getProgress();
            }
        }
        // Runs for null data too; recordFreeAuditionsIndex ignores null.
        recordFreeAuditionsIndex(VoiceApp.mCtx, voiceData);
        DbBusiness.getInstance().insertObject("KEY_VOICE_DATA", voiceData);
        VoiceManager.getInstance().prepare(voiceData, lastPosition);
    }

    /**
     * On a mobile network with getNoWifiControl false, a live Activity gets a confirmation dialog
     * first; any other context, a finishing Activity or any other network starts the download at
     * once.
     */
    public static void downloadVoice(final Context context, final VoiceData voiceData) {
        boolean isNoControlDownload = SettingsPresenter.getNoWifiControl(VoiceApp.mCtx);
        if (Utility.isMobileNet(VoiceApp.mCtx) && !isNoControlDownload && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            new DownloadTipsDialog(context, new DownloadTipsDialog.OnDownLoadListener() {
                @Override
                public void download() {
                    startDownLoad(context, voiceData);
                }
            }).show();
        } else {
            startDownLoad(context, voiceData);
        }
    }

    /**
     * The toast goes through RunOnUiThreadUtils so it can be shown from any calling thread; it
     * appears even when the data lacks a book id or index and nothing is queued.
     */
    private static void startDownLoad(final Context context, VoiceData voiceData) {
        RunOnUiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.download_add, Toast.LENGTH_SHORT).show();
            }
        });
        if (voiceData != null && !TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())) {
            String key = VoiceDownloadUtil.getDownloadKey(voiceData.getBookId(), voiceData.getVoice_index());
            // The download record is stored under the same key given to DownloadManager, which
            // ties the queued task to its record.
            CommonDbBusiness.getInstance().insertDownloadRecord(key, voiceData);
            DownloadManager.getInstance().startDownload(voiceData.getVoice_url(),
                    VoiceDownloadUtil.getDownloadPath(voiceData.getBookId(), voiceData.getVoice_index()), null, key);
            // Tells subscribers that a download was added.
            EventBus.getDefault().post(new AddVoiceDownloadEvent());
        }
    }

    /**
     * Set in init. Non-local playback is refused on a mobile network while getNoWifiControl is
     * false, and the no-wifi dialog is shown; local files and other networks always play.
     */
    private static VoicePlayer.PlayControlCallback playControlCallback = new VoicePlayer.PlayControlCallback() {
        @Override
        public boolean canPlay() {
            if (Utility.isMobileNet(VoiceApp.mCtx) && !SettingsPresenter.getNoWifiControl(VoiceApp.mCtx)) {
                if (VoiceManager.getInstance().getCurrentVoiceData() != null && VoiceManager.getInstance().getCurrentVoiceData().isLocal()) {
                    return true;
                } else {
                    NoWifiControlDialog.showDialog(VoiceApp.mCtx);
                    return false;
                }
            }
            return true;
        }

        @Override
        public void networkChange(int netType) {
            // When the network changes to type 1 during non-local playback and the same setting is
            // false, playback pauses and the dialog shows; local playback continues.
            if (netType == 1 && !SettingsPresenter.getNoWifiControl(VoiceApp.mCtx) && VoiceManager.getInstance().isPlaying()) {
                if (VoiceManager.getInstance().getCurrentVoiceData() != null && VoiceManager.getInstance().getCurrentVoiceData().isLocal()) {

                } else {
                    VoiceManager.getInstance().pause();
                    NoWifiControlDialog.showDialog(VoiceApp.mCtx);
                }
            }
        }
    };

    /**
     * Headset button handling registered in init: one press toggles play and pause, two presses go
     * to the next chapter, three to the previous one.
     */
    private static LineControl.OnLineControlListener onLineControlListener = new LineControl.OnLineControlListener() {
        @Override
        public void onClick() {
            if (VoiceManager.getInstance().getCurrentVoiceData() != null) {
                if (VoiceManager.getInstance().isPlaying()) {
                    VoiceManager.getInstance().pause();
                } else {
                    VoiceManager.getInstance().play();
                }
            }
        }

        @Override
        public void onDoubleClick() {
            VoiceData voiceData = VoiceManager.getInstance()
                    .getCurrentVoiceData();
            // Skipping is refused for play type 1 and for data without a book id or index.
            if (voiceData != null && !TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())
                    && voiceData.getPlayType() != 1) {
                if (voiceData.isFromDownloadManager()) {
                    // isNotice and formHeadSet are true here, so reaching the end of the list or
                    // error 10001 pauses playback.
                    playPreOrNextLocalVoice(voiceData.getBookId(), voiceData.getVoice_index(), false, true);
                } else {
                    playPreOrNextVoice(VoiceApp.mCtx, voiceData.getBookId(), voiceData.getVoice_index(), voiceData.getPlaceId(), false, true);
                }
            }
        }

        @Override
        public void onThreeClick() {
            VoiceData voiceData = VoiceManager.getInstance()
                    .getCurrentVoiceData();
            if (voiceData != null && !TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())
                    && voiceData.getPlayType() != 1) {
                if (voiceData.isFromDownloadManager()) {
                    playPreOrNextLocalVoice(voiceData.getBookId(), voiceData.getVoice_index(), true, true);
                } else {
                    playPreOrNextVoice(VoiceApp.mCtx, voiceData.getBookId(), voiceData.getVoice_index(), voiceData.getPlaceId(), true, true);
                }
            }
        }
    };

    /**
     * Batch version of requestPay: on success the account is reloaded, the chapters in the
     * result's download list are queued through batchDownloadVoice, and then the caller's listener
     * runs. Errors are handled as in requestPay, including the recharge screen for code 10011.
     */
    public static void requestBatchPay(final Context context, String currentIndex, String bookId, final DefaultHttpListener<ResponseObjects.VoiceBatchPayResponseObject> voicePayResponseObjectDefaultHttpListener,
                                       final BatTaskListener onBatTaskListener) {
        new VoiceBatchPayRequest(bookId, currentIndex)
                .request(new DefaultHttpListener<ResponseObjects.VoiceBatchPayResponseObject>() {
                    @Override
                    public void onResponse(ResponseObjects.VoiceBatchPayResponseObject responseObject) {
                        AccountBusiness.login();//请求成功后，请求账户数据
                        if (!ResponseObjectUtil.isEmpty(responseObject)) {
                            BatchDownLoadResult data = responseObject.getResponseObject().get(0);
                            if (data != null) {
                                // onBatTaskListener must be non-null here because
                                // batchDownloadVoice calls it without checking.
                                batchDownloadVoice(context, data.getDownList(), onBatTaskListener);
                            }
                        }
                        if (voicePayResponseObjectDefaultHttpListener != null) {
                            voicePayResponseObjectDefaultHttpListener.onResponse(responseObject);
                        }
                    }

                    @Override
                    public void onError(ResponseThrowable throwable) {
                        showServerErrorMessage(context, throwable);
                        if (throwable.code == 10011) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        if (voicePayResponseObjectDefaultHttpListener != null) {
                            voicePayResponseObjectDefaultHttpListener.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Queues each chapter on a new background thread, so onStart, onError and onFinish run on that
     * thread and not on the UI thread. Entries missing a book id or index are skipped. A null or
     * empty list queues nothing and posts no toast or event, yet onStart and onFinish are still
     * called.
     */
    public static void batchDownloadVoice(final Context context, final List<VoiceConfirmationBean> voiceDatList, final BatTaskListener onBatTaskListener) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                onBatTaskListener.onStart();

                try {
                    if (voiceDatList != null && voiceDatList.size() > 0) {

                        for (int i = 0; i < voiceDatList.size(); i++) {

                            VoiceData voiceData = voiceDatList.get(i);

                            if (voiceData != null && !TextUtils.isEmpty(voiceData.getBookId()) && !TextUtils.isEmpty(voiceData.getVoice_index())) {
                                String key = VoiceDownloadUtil.getDownloadKey(voiceData.getBookId(), voiceData.getVoice_index());
                                CommonDbBusiness.getInstance().insertDownloadRecord(key, voiceData);
                                DownloadManager.getInstance().startDownload(voiceData.getVoice_url(),
                                        VoiceDownloadUtil.getDownloadPath(voiceData.getBookId(), voiceData.getVoice_index()), null, key);
                            }
                        }

                        // Toast must be posted to the UI thread because this loop runs on the
                        // worker thread.
                        RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.download_add, Toast.LENGTH_SHORT).show();
                            }
                        });

                        EventBus.getDefault().post(new AddVoiceDownloadEvent());
                    }
                } catch (Throwable throwable) {
                    // Any throwable from queueing is reported here, and onFinish still runs
                    // afterwards.
                    onBatTaskListener.onError(throwable);
                }

                onBatTaskListener.onFinish();
            }
        }.start();

    }

    /**
     * Keeps one index per book under recordFreeAuditionsIndex plus the book id; playVoice and
     * playLocalVoice call it on each play, so it is overwritten with the latest chapter started.
     */
    public static void recordFreeAuditionsIndex(Context mCtx, VoiceData data) {
        if (data != null)
            PreferenceUtil.putString(mCtx, "recordFreeAuditionsIndex" + data.getBookId(), data.getVoice_index());
    }

    /**
     * Closes the playback notification before releasing the player.
     */
    public static void release() {
        VoiceNotification.getInstance().close();
        VoiceManager.getInstance().release();
    }
}
