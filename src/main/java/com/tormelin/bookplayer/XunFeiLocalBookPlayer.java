/*
 * Speaks PlayData text through the iFlytek speech synthesizer, using either its local engine or
 * its cloud engine. beginPlay creates the synthesizer lazily. Its init callback then calls
 * playerWork, which sets engine, voice, speed and pitch and starts speaking, rebuilding the
 * synthesizer on failure up to two times. Synthesis callbacks are forwarded to the inherited
 * playerListener on the UI thread. Pause, resume and cancel update playState and drive mTts
 * directly. When the speech component is missing, it offers a cached APK for install or starts a
 * download through the download action.
 */
package com.tormelin.bookplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.util.Utils;
import com.tormelin.utils.dialog.DialogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class XunFeiLocalBookPlayer extends SimulateBookPlayer {
    private static String TAG = "XunFeiTts";
    // 语记设置
    public static final String DEFAULT_SETTING_NAME = "com.iflytek.vflynote.activity.setting.speaker.SpeakerSetting";

    private SpeechSynthesizer mTts;
    /**
     * A value of 1 selects the cloud engine in playerWork, getVOICE_NAME and getSpeakerList; any
     * other value uses the local engine.
     */
    private int mTtsType = 0;
    private String mVoiceName = "xiaoyan";
    /**
     * Counts consecutive startSpeaking failures; it is reset to zero on success and allows two
     * rebuilds before giving up.
     */
    private int mReTryCnt = 0;
    private ITTSInitedFinish mObs;

    private CharSequence[] speakerEntries;
    private CharSequence[] speakerValues;
    private Map<String, String> mSpeakerAlias;

    /**
     * Read once from BookPlayerHelper when the player is built; setSpeed keeps this field and the
     * stored preference in step.
     */
    private int speed = BookPlayerHelper.getBookPlaySpeed();

    /**
     * Cloud speaker names and parameters, loaded from resources at construction and used unchanged
     * as the speaker list when mTtsType is 1.
     */
    private String[] cloudSpeakerEntries = ApplicationInit.baseContext
            .getResources().getStringArray(R.array.player_name_list);
    private String[] cloudSpeakerValues = ApplicationInit.baseContext
            .getResources().getStringArray(R.array.player_name_list_param);

    public XunFeiLocalBookPlayer(BaseActivity activity) {
        super(activity);
        initSpeakerAlias();
        mReTryCnt = 0;
    }

    /**
     * 初始化语音合成对象
     */
    public void initTTS() {
        // Creates a synthesizer only when none exists; readiness is reported later through
        // mTtsInitListener, not on return. If creation throws, mTts stays null.
        if (null == mTts) {
            try {
                mTts = SpeechSynthesizer.createSynthesizer(
                        ApplicationInit.baseContext, mTtsInitListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTtsType(int type) {
        mTtsType = type;
    }

    public int getTtsType() {
        return mTtsType;
    }

    public void setSpeed(int speed) {
        BookPlayerHelper.setBookPlaySpeed(speed);
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Dismisses the waiting indicator that beginPlay shows before calling initTTS.
            hideWaiting();

            if (code == 0) {
                // 初始化成功，之后可以调用startSpeaking方法
                if (mObs != null) {
                    mObs.ttsInited();
                }
                // needPlay is inherited. When it is set, a synthesizer created by beginPlay or by
                // a playerWork retry starts speaking at once; otherwise init only sets it for next
                // time.
                if(needPlay){
                    playerWork();
                }else{
                    needPlay  = true;
                }
                if (mObs != null) {
                    mObs.notifyPlayStart();
                }
            } else if (code == 21001) {
                // 未安装语音+组件
                downloadAndInstallXunFei(SystemConst.VIAFLY_URL);
            } else {
                // 初始化失败
                String errInfo = "init speak error : "
                        + code;
                Log.e(TAG, errInfo);
                ToastHelper.shortToastText(R.string.error_iflytek_init);
                // Destroying and clearing mTts makes the next beginPlay create a new synthesizer
                // instead of reusing the failed one.
                if (null != mTts) {
                    // 销毁合成对象
                    mTts.destroy();
                    mTts = null;
                }
                onActionChanged(770);
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // Each callback is posted to the UI thread, and playerListener is checked inside the
            // Runnable, so a listener cleared before it runs is not called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onSpeakBegin();
                    }
                }

            });
        }

        @Override
        public void onSpeakPaused() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onSpeakPaused();
                    }
                }

            });
        }

        @Override
        public void onSpeakResumed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onSpeakResumed();
                    }
                }

            });
        }

        @Override
        public void onBufferProgress(final int progress,

                                      final int beginPos, final int endPos,

                                      final String info) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (playerListener != null) {
                        playerListener.onBufferProgress(progress,
                                beginPos, endPos, info);
                    }
                }

            });

        }

        @Override
        public void onSpeakProgress(final int progress, final int beginPos,
                                     final int endPos) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != playerListener) {
                        playerListener.onSpeakProgress(progress,
                                beginPos, endPos);
                    }
                }

            });

        }

        @Override
        public void onCompleted(final SpeechError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != playerListener) {
                        playerListener.onCompleted(error);
                    }
                }

            });

        }

        // Engine events are ignored and not forwarded to playerListener.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    };

    public void setTtsInitObserver(ITTSInitedFinish obs) {
        mObs = obs;
    }

    public void setVOICE_NAME(String name) {
        mVoiceName = name;
    }

    /**
     * Returns the stored role name from BookPlayerHelper: the online one when mTtsType is 1, the
     * local one otherwise.
     */
    public String getVOICE_NAME() {
        if (mTtsType == 1) {
            return BookPlayerHelper.getOnlinePlayRoleName();
        } else {
            return BookPlayerHelper.getLocalPlayRoleName();
        }
    }

    /**
     * Speech is stopped before the synthesizer is destroyed. force also runs the inherited
     * onPlayerFinishDestroy. Clearing mObs keeps a later init from notifying the old observer.
     */
    public void onDestroy(boolean force) {
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
            mTts = null;
        }
        if (force) {
            onPlayerFinishDestroy();
        }
        mObs = null;
    }

    @Override
    public void beginPlay() {

        // Without a synthesizer, playback is deferred: initTTS leads to onInit, which calls
        // playerWork if needPlay is set.
        if (mTts == null) {
            showWaiting(true,0);
            initTTS();
        } else {
            playerWork();
        }
    }

    private void playerWork() {
        // 设置引擎和语音名称
        if (mTts != null) {
            playState = PLAY_STATE_PLAYING;
            if (mTtsType == 1) {
                // Cloud mode needs a connection. Without one, it stores play mode 1, sets mTtsType
                // to 0 and the voice to xiaoyan, so later calls also stay local, then notifies
                // onPlayerChangedListener.
                if (DownloadHelper.isConnected()) {
                    // 设置为在线引擎
                    mTts.setParameter("engine_type", "cloud");
                    mTts.setParameter("voice_name", mVoiceName);
                } else {
                    ToastHelper.shortToastText(R.string.error_iflytek_online_no_connect);
                    BookPlayerHelper
                            .setBookPlayMode(1);
                    // 设置为本地引擎
                    mTts.setParameter("engine_type", "local");
                    mTtsType = 0;
                    mVoiceName = "xiaoyan";
                    mTts.setParameter("voice_name", mVoiceName);
                    if (onPlayerChangedListener != null) {
                        onPlayerChangedListener.onNetWorkChanged();
                    }
                }
            } else {
                // 设置为本地引擎
                mTts.setParameter("engine_type", "local");
                mTts.setParameter("voice_name", mVoiceName);
            }
            // Speed is passed as a string, so 50 becomes "50"; pitch is always "50".
            mTts.setParameter("speed", "" + getSpeed());
            mTts.setParameter("pitch", "50");

            // The preset is nonzero, so if startSpeaking throws (including when playData is null),
            // the failure branch below still runs.
            int code = 21004;
            try {
                code = mTts.startSpeaking(playData.getContent(), mTtsListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (code != 0) {
                // 失败调用
                String errInfo = "start speak error : "
                        + code;
                Log.e(TAG, errInfo);
                if (null != mTts) {
                    mTts.destroy();
                    mTts = null;
                }
                // A failure at count 0 rebuilds the synthesizer and sets the count to 1. A second
                // failure switches cloud mode to local, rebuilds, and sets it to 2. A third shows
                // the error toast and reports action 770. After a rebuild, playback resumes only
                // through onInit, subject to needPlay.
                if (mReTryCnt < 2) {
                    if (mReTryCnt==1&&mTtsType == 1) {
                        mTtsType = 0;
                    }
                    initTTS();
                    mReTryCnt++;
                } else {
                    ToastHelper.shortToastText(R.string.error_iflytek_init);
                    onActionChanged(770);
                }
            }else{
                // A successful start clears the counter, so later failures get fresh retries.
                mReTryCnt = 0;
            }
        }
    }

    @Override
    public void pausePlay() {
        // playState changes even when mTts is null, so the state can differ from the engine when
        // no synthesizer exists.
        playState = PLAY_STATE_PAUSED;
        if (mTts != null) {
            mTts.pauseSpeaking();
        }

    }

    @Override
    public void resumePlay() {
        playState = PLAY_STATE_PLAYING;
        if (mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    @Override
    public void cancelPlay() {
        playState = PLAY_STATE_STOP;
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        // Unlike pausing, cancelling also resets playData.
        if (null != playData) {
            playData.reset();
        }

    }

    /**
     * 获取发音人列表。
     */
    public void getSpeakerList() {
        // Cloud mode takes the resource lists. Local mode needs a synthesizer and reads its
        // local_speakers parameter.
        if (mTtsType == 1) {
            speakerEntries = cloudSpeakerEntries;
            speakerValues = cloudSpeakerValues;
        } else {
            if (mTts == null) {
                return;
            }
            try {
                String speaker_str = mTts.getParameter("local_speakers");

                // A returned "20999" clears both lists to null.
                if ("20999".equalsIgnoreCase(speaker_str)) {
                    speakerEntries = null;
                    speakerValues = null;
                    return;
                }

                // Parses semicolon-separated "value:label" pairs. "xiaoyan:A;xiaofeng:B" gives
                // values [xiaoyan, xiaofeng, add-role value] and entries [alias of A, alias of B,
                // add-role label]. An item without a colon leaves null slots at its index. A null
                // parameter string throws at split, and the catch leaves the previous arrays.
                String[] speaker_list = speaker_str.split(";");
                String[] speaker_params;

                speakerEntries = new CharSequence[speaker_list.length + 1];
                speakerValues = new CharSequence[speaker_list.length + 1];

                for (int i = 0; i < speaker_list.length; i++) {
                    speaker_params = speaker_list[i].split(":");
                    if (speaker_params.length > 1) {
                        speakerEntries[i] = getSpeakerAlias(speaker_params[1]);
                        speakerValues[i] = speaker_params[0];
                    }
                }
                // The extra last slot, beyond the parsed speakers, holds the add-role label.
                speakerEntries[speaker_list.length] = ApplicationInit.baseContext.getString(R.string.iflytek_add_role);
                speakerValues[speaker_list.length] = "";
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Works like a map lookup done by linear scan. It returns the mapped name, or the input
     * unchanged when no key matches, or "" for null.
     */
    private String getSpeakerAlias(String alias) {
        if (alias == null)
            return "";
        for (Map.Entry<String, String> entry : mSpeakerAlias.entrySet()) {
            if (alias.equals(entry.getKey())) {
                alias = entry.getValue();
                break;
            }
        }
        return alias;
    }

    private void initSpeakerAlias() {

        // Names and parameters are paired by index. The loop stops at the shorter array, so extra
        // names get no entry; a repeated name keeps the last parameter.
        String[][] aliasResource = {
                ApplicationInit.baseContext.getResources().getStringArray(
                        R.array.all_player_name_list),
                ApplicationInit.baseContext.getResources().getStringArray(
                        R.array.all_player_name_list_param)};

        mSpeakerAlias = new HashMap<String, String>();

        for (int i = 0; i < aliasResource[0].length; i++) {
            if (i >= aliasResource[1].length) {
                break;
            }
            mSpeakerAlias.put(aliasResource[0][i], aliasResource[1][i]);
        }

    }

    public CharSequence[] getSpeakerEntries() {
        return speakerEntries;
    }

    public CharSequence[] getSpeakerValues() {
        return speakerValues;
    }

    /**
     * Returns false when the utility lookup throws a NullPointerException; other exceptions are
     * not caught here.
     */
    public boolean isAppInstalled() {
        boolean installed = false;
        try {
            installed = SpeechUtility.getUtility().checkServiceInstalled();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return installed;
    }

    @Override
    public void downloadAndInstallApp() {
        // Passing null makes downloadAndInstallXunFei fall back to the component URL that
        // SpeechUtility reports.
        downloadAndInstallXunFei(null);
    }

    private void downloadAndInstallXunFei(String url) {
        String apkZipPath = BookPlayerHelper.getIflytekApkPath();
        final File apkFile = new File(apkZipPath);

        // A non-empty file at the helper's APK path is offered for install. Otherwise any empty
        // leftover is deleted and a download starts at once.
        if (apkFile.isFile() && apkFile.length() > 0) {
            showInstallDialog(apkFile);
        } else {
            apkFile.delete();

            // 立即开始直接下载。
            String remoteUrl = SpeechUtility.getUtility().getComponentUrl();
            // A caller's URL, such as SystemConst.VIAFLY_URL from onInit, wins; the component URL
            // is used only when it is null or empty.
            if (TextUtils.isEmpty(url)) {
                url = remoteUrl;
            }
            String appName = ApplicationInit.baseContext
                    .getString(R.string.iflytek2);

            DownloadData dlData = new DownloadData();
            dlData.setDownloadUrl(url);
            dlData.setName(appName);
            dlData.setType(17);
            executeDownloadNdAction(true, dlData);
        }
    }

    private void showInstallDialog(final File apkFile) {

        // Button 2 installs the cached APK. Button 1 deletes it and downloads again from the
        // component URL, ignoring any URL passed to downloadAndInstallXunFei.
        DialogUtil util = new DialogUtil(activity,
                R.string.title_listen_dialog, R.string.xunfei_install_info,
                R.string.xunfei_install_clear, R.string.xunfei_install_continue);
        util.setClicklistener(new DialogUtil.ClickListenerInterface() {

            @Override
            public void doButton2() {
                Utils.installApp(activity, apkFile.getAbsolutePath());

            }

            @Override
            public void doButton1() {
                apkFile.delete();

                // 立即开始直接下载。
                String url = SpeechUtility.getUtility().getComponentUrl();
                String appName = ApplicationInit.baseContext
                        .getString(R.string.iflytek2);

                DownloadData dlData = new DownloadData();
                dlData.setDownloadUrl(url);
                dlData.setName(appName);
                dlData.setType(17);
                executeDownloadNdAction(true, dlData);
            }
        });
        util.show();
    }
}
