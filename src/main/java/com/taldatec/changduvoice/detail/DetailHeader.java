/*
 * Drives the header of the book detail page: it shows the current chapter's cover, text, download
 * icon and player controls, and turns taps into chapter playback. setDetailData fills the views
 * and sets the chapter, and the play, previous and next taps then either play a downloaded file
 * from the book's download list (mFrom 1) or ask the server to confirm the chapter, which may lead
 * to playback, an automatic payment or a payment dialog. The views are bound to the shared
 * VoiceManager under this class's name, and EventBus events (voice state, purchase, share dialog,
 * sleep clock) rebind or refresh them. The instance registers with EventBus when it is built, and
 * onDestroy must be called to unregister it and release the player views.
 */
package com.taldatec.changduvoice.detail;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.eventbus.ClockStateChangeEvent;
import com.solrovia.commonlib.eventbus.ShareDialogShowEvent;
import com.solrovia.commonlib.eventbus.VoiceStateChangeEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.voice.ClockManager;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.bridge.umengshare.ShareBean;
import com.taldatec.bridge.umengshare.UmengShareInterface;
import com.taldatec.bridge.umengshare.UmengShareManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.detail.bean.RewardList;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.GetRewardListRequest;
import com.taldatec.changduvoice.detail.request.ShareRequest;
import com.taldatec.changduvoice.detail.request.VoiceConfirmationRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailHeader implements View.OnClickListener {
    private ImageView ivBook;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvAnchor;
    private TextView tvStatus;
    private SeekBar mSeekBar;
    private TextView tvPayTime;
    private TextView tvTime;
    private ImageView btnPre;
    private ImageView btnPlay;
    private ImageView btnNext;
    private ImageView ivCatalog;
    private ImageView ivClock;
    private TextView tvCommentCount;
    private TextView tvWriteComment;
    private TextView tvSend;
    private ImageView btn_gift;

    /**
     * Host activity; used for inflating, strings, toasts and dialogs, and cast to DetailActivity
     * only after an instanceof check.
     */
    private BaseActivity mActivity;
    private String mBookId;
    /**
     * Consumed once by play(), which resets it to false, so only the first play() after
     * construction or reset can start playback on its own.
     */
    private boolean mAutoPlay = false;
    private CataLogDiaLog mCataLogDiaLog;
    private ClockDiaLog mClockDiaLog;
    private VoiceManager mVoiceManager;
    private View headView = null;
    private ImageView downloadIV;
    private DetailBean mDetailBean;

    private LoadingView mLoadingView;
    /**
     * Chapter the header currently shows; it is used to build the download key, as the anchor for
     * server requests and local skipping, and to match against the player's current voice.
     */
    private String mChapterIndex;

    private int placeId;
    /**
     * Entry mode; 1 selects playback from the local download list, while 2 and 3 each change how
     * play(), the skip buttons and the event handlers match the player's current voice.
     */
    private int mFrom;
    /**
     * Downloaded chapters of this book, loaded only when mFrom is 1; playLocal walks this list by
     * position, so its order sets what previous and next mean.
     */
    private List<VoiceDownloadRecord> mVoiceDownloadedRecord;
    private ImageView ivSpeed;
    private LinearLayout llNoComment;
    /**
     * Mirrors the last ShareDialogShowEvent so openShare does not open a second share dialog over
     * one that is already visible.
     */
    private boolean isShareDialogShow = false;
    private ImageView ivBackPlay;
    private ImageView ivForwardPlay;
    /**
     * Set by play() in modes 1 and 2 when the player is already running; onVoiceState then follows
     * chapter changes even when the chapter no longer matches mChapterIndex.
     */
    private boolean currentPagePlaying = false;


    /**
     * The fields are assigned before initView because it builds the catalog dialog from mBookId
     * and placeId.
     */
    public DetailHeader(BaseActivity activity, String bookId, boolean autoPlay, int placeId, int from) {
        this.mActivity = activity;
        this.mBookId = bookId;
        this.placeId = placeId;
        this.mFrom = from;

        mAutoPlay = autoPlay;
        // initView must run before initListener, since initListener sets listeners on views that
        // initView looks up.
        initView();
        initListener();

        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.setFromDownload(from == 1 ? true : false);
        }

        // Only download mode loads the stored chapter list; in every other mode
        // mVoiceDownloadedRecord stays null and playLocal does nothing.
        if (from == 1) {
            BookDownloadRecord bookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(mBookId);
            if (bookDownloadRecord != null) {
                mVoiceDownloadedRecord = bookDownloadRecord.getVoiceDownloadedList();
            }
        }
    }

    /**
     * Re-targets this header at another book without inflating the views again; the catalog dialog
     * is not rebuilt, only its download flag is updated here, and setDetailData later hands it the
     * new detail.
     */
    public void reset(String bookId, boolean autoPlay, int placeId, int from) {
        this.mBookId = bookId;
        this.placeId = placeId;
        this.mFrom = from;
        mAutoPlay = autoPlay;

        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.setFromDownload(from == 1);
        }
        // Cleared first so a list left from a previous download-mode book cannot be used when the
        // new mode is not 1 or the new book has no record.
        mVoiceDownloadedRecord = null;
        if (from == 1) {
            BookDownloadRecord bookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(mBookId);
            if (bookDownloadRecord != null) {
                mVoiceDownloadedRecord = bookDownloadRecord.getVoiceDownloadedList();
            }
        }
    }


    private void initView() {
        // Registers for the @Subscribe handlers below; onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);
        mVoiceManager = VoiceManager.getInstance();
        // Inflated with no parent, so the caller places the view from getHeadView into its own
        // layout.
        headView = mActivity.getLayoutInflater().inflate(R.layout.activity_detail_header, null);
        ivBook = (ImageView) headView.findViewById(R.id.iv_book);
        tvName = (TextView) headView.findViewById(R.id.tv_name);
        tvAuthor = (TextView) headView.findViewById(R.id.tv_author);
        tvAnchor = (TextView) headView.findViewById(R.id.tv_anchor);
        tvStatus = (TextView) headView.findViewById(R.id.tv_status);
        mSeekBar = (SeekBar) headView.findViewById(R.id.seekBar);
        tvPayTime = (TextView) headView.findViewById(R.id.tv_pay_time);
        tvTime = (TextView) headView.findViewById(R.id.tv_time);
        btnPre = (ImageView) headView.findViewById(R.id.btn_pre);
        btnPlay = (ImageView) headView.findViewById(R.id.btn_play);
        btnNext = (ImageView) headView.findViewById(R.id.btn_next);
        ivCatalog = (ImageView) headView.findViewById(R.id.iv_catalog);
        ivClock = (ImageView) headView.findViewById(R.id.iv_clock);

        // Built here with the constructor's book id and place id.
        mCataLogDiaLog = new CataLogDiaLog(mActivity, mBookId, placeId);
        mClockDiaLog = new ClockDiaLog(mActivity);

        btnPlay.setOnClickListener(this);

        llNoComment = (LinearLayout) headView.findViewById(R.id.ll_no_comment);
        tvCommentCount = (TextView) headView.findViewById(R.id.tv_comment_count);
        tvWriteComment = (TextView) headView.findViewById(R.id.tv_write_comment);
        tvSend = (TextView) headView.findViewById(R.id.tv_send);
        btn_gift = (ImageView) headView.findViewById(R.id.btn_gift);
        btn_gift.setOnClickListener(this);

        // Until setDetailData supplies the real status, the status line is filled from a
        // placeholder string.
        String place = mActivity.getString(R.string.int_string);
        String playStatus = mActivity.getString(R.string.play_status, place);
        tvStatus.setText(playStatus);

        downloadIV = (ImageView) headView.findViewById(R.id.iv_download);
        downloadIV.setOnClickListener(this);
        ivSpeed = (ImageView) headView.findViewById(R.id.iv_speed);

        ivBackPlay = (ImageView) headView.findViewById(R.id.iv_back_play);
        ivForwardPlay = (ImageView) headView.findViewById(R.id.iv_forward_play);
    }


    // op: 0 = current chapter, 1 = previous downloaded chapter, 2 = next downloaded chapter
    private void playLocal(int op) {
        // Finds the entry whose voice index equals mChapterIndex and plays it or a neighbour by
        // list position; with the list [a, b, c] and mChapterIndex b, op 1 plays a and op 2 plays
        // c, while with mChapterIndex a, op 1 only shows the first-chapter toast. If no entry
        // matches, nothing happens, and mChapterIndex is not changed here; onVoiceState updates it
        // when a state event for this book arrives.
        if (mVoiceDownloadedRecord == null) return;
        for (int i = 0; i < mVoiceDownloadedRecord.size(); i++) {
            VoiceDownloadRecord voiceDownloadRecord = mVoiceDownloadedRecord.get(i);
            if (!TextUtils.isEmpty(voiceDownloadRecord.getVoice_index()) && voiceDownloadRecord.getVoice_index().equals(mChapterIndex)) {
                if (op == 0) {
                    // Uses mDetailBean for the book name and cover, so the header needs
                    // setDetailData to have run before local playback.
                    VoiceBusiness.playLocalVoice(voiceDownloadRecord.getBookId(), voiceDownloadRecord.getVoice_index(), mDetailBean.getBookName(), voiceDownloadRecord.getVoice_name(), mDetailBean.getCover(), placeId, true, true);
                    break;
                } else if (op == 1) {
                    if (i - 1 >= 0) {
                        voiceDownloadRecord = mVoiceDownloadedRecord.get(i - 1);
                        VoiceBusiness.playLocalVoice(voiceDownloadRecord.getBookId(), voiceDownloadRecord.getVoice_index(), mDetailBean.getBookName(), voiceDownloadRecord.getVoice_name(), mDetailBean.getCover(), placeId, true, true);
                    } else {
                        Toast.makeText(mActivity, R.string.chapter_is_first, Toast.LENGTH_SHORT).show();
                    }
                    break;
                } else if (op == 2) {
                    if (i + 1 < mVoiceDownloadedRecord.size()) {
                        voiceDownloadRecord = mVoiceDownloadedRecord.get(i + 1);
                        VoiceBusiness.playLocalVoice(voiceDownloadRecord.getBookId(), voiceDownloadRecord.getVoice_index(), mDetailBean.getBookName(), voiceDownloadRecord.getVoice_name(), mDetailBean.getCover(), placeId, true, true);
                    } else {
                        Toast.makeText(mActivity, R.string.chapter_is_end, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
            }
        }
    }


    /**
     * Asks the server about the chapter relative to mChapterIndex, where type is 0 for the current
     * chapter, 1 for previous and 2 for next, as passed from play() and onClick. The reply's first
     * bean decides the path: audition playback, automatic payment, a payment dialog, or plain
     * playback. Nothing is sent until setDetailData has stored a detail.
     */
    private void requestVoiceConfirmation(int type) {
        if (mDetailBean == null) return;
        if (mLoadingView != null) {
            mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        }
        new VoiceConfirmationRequest(mBookId, mChapterIndex, type, placeId).request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.VoiceConfirmationResponseObject response) {
                if (mLoadingView != null)
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(response)) {
                    // Only the first element of the response list is read.
                    VoiceConfirmationBean voiceConfirmation = response.getResponseObject().get(0);
                    // Flags the bean as started by the user before it goes on to playback or
                    // payment.
                    voiceConfirmation.setUserAction(true);
                    // A chapter that needs confirmation on a book with pay type 2 is still played,
                    // marked as an audition.
                    if (voiceConfirmation.isNeedConfirm() && voiceConfirmation.getBookPayType() == 2) {
                        voiceConfirmation.setAuditionsAction(true);
                        // The server's voice index replaces the local one, so a later next or
                        // previous is counted from the chapter actually returned, not from the one
                        // asked about.
                        mChapterIndex = voiceConfirmation.getVoice_index();
                        VoiceBusiness.playVoice(voiceConfirmation);
                        bindView();
                    } else if (voiceConfirmation.isNeedConfirm()) {
                        // With no book id in the reply, autoPayCheck stays false and only the
                        // membership preference can trigger automatic payment.
                        AutoPay autoPay = null;
                        boolean autoPayCheck = false;
                        if (!TextUtils.isEmpty(voiceConfirmation.getBookId())) {
                            autoPay = DbBusiness.getInstance().getAutoPay(voiceConfirmation.getBookId());
                            if (autoPay != null)
                                autoPayCheck = autoPay.getAutoPay();
                        }

                        // Automatic payment needs a loading view as well; without setmLoadingView
                        // this always falls through to the payment dialog.
                        if ((PreferenceUtil.getBoolean(mActivity, "isGoldMember", false) || autoPayCheck) && mLoadingView != null) {
                            VoiceBusiness.requestPay(mActivity, voiceConfirmation, mLoadingView, false, placeId, null);
                        } else {
                            PayTipDialog.showDialog(mActivity, voiceConfirmation, false, false, placeId);
                        }
                    } else {
                        mChapterIndex = voiceConfirmation.getVoice_index();
                        VoiceBusiness.playVoice(voiceConfirmation);
                        bindView();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                if (mLoadingView != null)
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(mActivity, error);
            }
        });
    }

    /**
     * Play, gift and download listeners are set in initView; this adds the remaining header
     * controls.
     */
    private void initListener() {
        btnPre.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivCatalog.setOnClickListener(this);
        ivClock.setOnClickListener(this);
        ivBook.setOnClickListener(this);
        tvWriteComment.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivSpeed.setOnClickListener(this);
    }

    /**
     * A null detail is ignored and leaves the previous content in place.
     */
    public void setDetailData(DetailBean detailBean) {
        if (detailBean == null) return;
        this.mDetailBean = detailBean;

        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.setDetailData(mDetailBean);
        }
        // The chapter index must be set before initDownloadBtn below, which builds its download
        // key from it.
        mChapterIndex = mDetailBean.getChapterIndex();
        GlideImageLoader.getInstance().loadImage(mActivity, ivBook, mDetailBean.getCover(), R.drawable.default_detail);
        CommonTitleBar.setTitle(mActivity, StringUtil.nullToString(mDetailBean.getBookName()));
        tvName.setText(mDetailBean.getChapterName());
        tvAuthor.setText(mDetailBean.getAuthor());
        String anchor = StringUtil.nullToString(mDetailBean.getSounder());
        if (!TextUtils.isEmpty(mDetailBean.getSounder())) {
            tvAnchor.setText(anchor);
            tvAnchor.setVisibility(View.VISIBLE);
        } else {
            tvAnchor.setVisibility(View.GONE);
        }
        Resources resources = mActivity.getResources();
        String playStatus = resources.getString(R.string.play_status);
        // The status string is a format with one placeholder, filled with the detail's status.
        tvStatus.setText(String.format(playStatus, mDetailBean.getStatus()));
        initDownloadBtn();
        refreshClockBtn();
    }

    /**
     * Rebuilds the download icon for the current book and chapter: it drops the listeners recorded
     * for DetailActivity, shows the state stored in the database, then listens for further changes
     * on the new download key. Because the old listeners are removed first, only the chapter shown
     * here updates the icon.
     */
    private void initDownloadBtn() {
        DownloadCallBackBinder.clearListenerRecord(DetailActivity.class);
        // Cancels any pending Glide load, such as the downloading animation, so it cannot replace
        // the static icon set next.
        Glide.clear(downloadIV);
        downloadIV.setImageResource(R.drawable.detail_download);
        VoiceDownloadRecord downloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, mChapterIndex));
        if (downloadRecord != null) {
            DownloadInfo downloadInfo = downloadRecord.getDownloadInfo();
            if (downloadInfo != null)
                downloadState(downloadInfo.getState());
        }
        DownloadCallBackBinder.addDownloadListener(VoiceDownloadUtil.getDownloadKey(mBookId, mChapterIndex), DetailActivity.class.getName(), DetailActivity.class, new DownloadListener() {
            @Override
            public void onStateChange(DownState state) {
                downloadState(state);
            }

            @Override
            public void onProgressChange(double progress) {
            }

            @Override
            public void onError(ResponseThrowable error) {
                downloadIV.setImageResource(R.drawable.detail_error);
                Toast.makeText(mActivity, R.string.download_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String filePath) {
                downloadIV.setImageResource(R.drawable.detail_downloaded);
            }
        });
    }

    /**
     * Decides on entry whether to attach to what the player is already doing or to start this
     * page's chapter. Modes 1 and 2 only attach when book and chapter both match and never send a
     * request; mode 3 attaches on a full match and otherwise requests the chapter when autoPlay is
     * set; any other mode resumes on a matching book alone. For example, in mode 3 with the player
     * on chapter 5 of this book, mChapterIndex 6 and autoPlay true, it requests chapter 6.
     */
    public synchronized void play() {
        if (mVoiceManager == null || TextUtils.isEmpty(mBookId)) {
            return;
        }
        VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
        if (mFrom == 2 || mFrom == 1) {
            if (voiceData != null && mBookId.equals(voiceData.getBookId()) && mChapterIndex.equals(voiceData.getVoice_index())) {
                bindView();
                if (mAutoPlay && !mVoiceManager.isPlaying()) {
                    mVoiceManager.play();
                }
                if (mVoiceManager.isPlaying()) {
                    currentPagePlaying = true;
                }
            }
        } else if (mFrom == 3) {
            if (voiceData != null && mBookId.equals(voiceData.getBookId()) && mChapterIndex.equals(voiceData.getVoice_index())) {
                bindView();
                if (mAutoPlay && !mVoiceManager.isPlaying()) {
                    mVoiceManager.play();
                }
            } else {
                if (mAutoPlay) {
                    requestVoiceConfirmation(0);
                }
            }
        } else {
            // Here a matching book is enough to resume, but the views are bound only while playing
            // and on the same chapter.
            if (voiceData != null && mBookId.equals(voiceData.getBookId())) {
                if (mAutoPlay && !mVoiceManager.isPlaying()) {
                    mVoiceManager.play();
                }
                if (mVoiceManager.isPlaying() && mChapterIndex.equals(voiceData.getVoice_index())) {
                    bindView();
                }
            } else {
                if (mAutoPlay) {
                    requestVoiceConfirmation(0);
                }
            }
        }
        // Cleared on every path, so a later play() call cannot auto-start again.
        mAutoPlay = false;
    }

    /**
     * Any count of zero or less shows the empty-comments block, for example 0 gives the formatted
     * count "0" and the block visible.
     */
    public void setComment(int commentCount) {
        Resources resources = mActivity.getResources();
        String commentStr = resources.getString(R.string.comment_count);
        tvCommentCount.setText(String.format(commentStr, String.valueOf(commentCount)));
        if (commentCount > 0) {
            llNoComment.setVisibility(View.GONE);
        } else {
            llNoComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches this header to the shared VoiceManager under the key DetailHeader.class.getName(),
     * which onVoiceState, onResume and onDestroy use to release it. The manager drives the
     * progress text, seek bar and buttons passed in, and the state listener registered under the
     * same key swaps the play icon.
     */
    public void bindView() {
        initDownloadBtn();
        // The icon is set from the current state right away, since the listener below only reacts
        // to later state changes.
        if (mVoiceManager.isPlaying()) {
            btnPlay.setImageResource(R.drawable.selector_play);
        } else {
            btnPlay.setImageResource(R.drawable.selector_stop);
        }
        mVoiceManager.bindView(DetailHeader.class.getName(), ivBackPlay, tvPayTime, tvTime, mSeekBar, btnPlay, ivForwardPlay);


        mVoiceManager.addOnPlayStateChangeListener(DetailHeader.class.getName(), DetailHeader.class.getName(), new VoicePlayer.OnPlayStateChangeListener() {
            @Override
            public void onError() {
                // Error, pause and completion all disable the back and forward buttons; onPlaying
                // leaves them as they are.
                btnPlay.setImageResource(R.drawable.selector_stop);
                ivBackPlay.setImageResource(R.drawable.icon_unback_paly);
                ivBackPlay.setClickable(false);
                ivForwardPlay.setImageResource(R.drawable.icon_unforward_play);
                ivForwardPlay.setClickable(false);
            }

            @Override
            public void onPlaying() {
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_PLAY);
                btnPlay.setImageResource(R.drawable.selector_play);

            }

            @Override
            public void onPause() {
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_STOP);

                btnPlay.setImageResource(R.drawable.selector_stop);
                ivBackPlay.setImageResource(R.drawable.icon_unback_paly);
                ivBackPlay.setClickable(false);
                ivForwardPlay.setImageResource(R.drawable.icon_unforward_play);
                ivForwardPlay.setClickable(false);
            }

            @Override
            public void onComplete() {
                btnPlay.setImageResource(R.drawable.selector_stop);
                ivBackPlay.setImageResource(R.drawable.icon_unback_paly);
                ivBackPlay.setClickable(false);
                ivForwardPlay.setImageResource(R.drawable.icon_unforward_play);
                ivForwardPlay.setClickable(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Filled only by the download case, from the stored download record of the current
        // chapter.
        boolean isDownloaded = false;
        boolean isDownloading = false;
        switch (v.getId()) {
            case R.id.tv_write_comment:
                if (mActivity != null && mActivity instanceof DetailActivity) {
                    UmengEvent.onEvent(mActivity, ActionEvent.WANT_COMMENT);
                    ((DetailActivity) mActivity).commentVisible("", false,"");
                }
                break;
            case R.id.tv_send:
                if (mActivity != null && mActivity instanceof DetailActivity) {
                    UmengEvent.onEvent(mActivity, ActionEvent.DEFAULT_COMMENT);
                    Resources r = mActivity.getResources();
                    String defaultCommentTip = r.getString(R.string.default_comment);
                    ((DetailActivity) mActivity).commentVisible(defaultCommentTip, true,defaultCommentTip);
                }
                break;
            case R.id.btn_gift:
                UmengEvent.onEvent(mActivity, ActionEvent.EXCEPTIONAL);
                startReward();
                break;
            case R.id.btn_pre:
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_PRE);
                // In modes other than 1, 2 and 3 the anchor chapter follows the player when it is
                // on the same book, so previous and next count from what is actually playing.
                if (mFrom != 3 && mFrom != 1 && mFrom != 2) {
                    VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
                    if (voiceData != null && !TextUtils.isEmpty(mBookId)
                            && mBookId.equals(voiceData.getBookId())) {
                        mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                    }
                }
                // Download mode skips within the local list; every other mode asks the server with
                // type 1.
                if (mFrom == 1) {
                    playLocal(1);
                } else {
                    requestVoiceConfirmation(1);
                }
                break;
            case R.id.btn_play:
                if (mFrom == 1) {
                    playLocal(0);
                } else {
                    requestVoiceConfirmation(0);
                }
                break;
            case R.id.btn_next:
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_NEXT);
                if (mFrom != 3 && mFrom != 1 && mFrom != 2) {
                    VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
                    if (voiceData != null && !TextUtils.isEmpty(mBookId)
                            && mBookId.equals(voiceData.getBookId())) {
                        mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                    }
                }
                if (mFrom == 1) {
                    playLocal(2);
                } else {
                    requestVoiceConfirmation(2);
                }
                break;
            case R.id.iv_catalog:
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_LOOK_CATALOG);
                if (mCataLogDiaLog != null && !mActivity.isFinishing()) {
                    mCataLogDiaLog.show();
                }
                break;
            // The return also skips the analytics event when no detail has been loaded yet.
            case R.id.iv_book:
                if (mDetailBean == null)
                    return;
                UmengEvent.onEvent(mActivity, ActionEvent.PLAY_PAGE_COVER);
                JumpUtil.startAlbumDetail(mActivity, mBookId, placeId);
                break;
            case R.id.iv_clock:
                if (mClockDiaLog != null && !mActivity.isFinishing()) {
                    // Refreshes the clock dialog before it is shown so it reflects the current
                    // clock state.
                    mClockDiaLog.refresh();
                    mClockDiaLog.show();
                }
                break;
            case R.id.iv_download:
                VoiceDownloadRecord downloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, mChapterIndex));
                if (downloadRecord != null) {
                    DownloadInfo downloadInfo = downloadRecord.getDownloadInfo();
                    if (downloadInfo != null) {
                        // Only FINISH and DOWN stop a new download; WAIT, ERROR, other states or
                        // no record at all fall through to downloadOrPlayVoice.
                        if (downloadInfo.getState() == DownState.FINISH) {
                            isDownloaded = true;
                        } else if (downloadInfo.getState() == DownState.DOWN) {
                            isDownloading = true;
                        }
                    }
                }

                if (isDownloaded) {
                    Toast.makeText(mActivity, R.string.download_downloaded, Toast.LENGTH_SHORT).show();
                } else if (isDownloading) {
                    Toast.makeText(mActivity, R.string.download_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    VoiceBusiness.downloadOrPlayVoice(mActivity, mBookId, mChapterIndex, true, placeId, true);
                }
                break;
            case R.id.iv_speed:
                if (mActivity != null && !mActivity.isFinishing()) {
                    SpeedDiaLog speedDiaLog = new SpeedDiaLog(mActivity);
                    speedDiaLog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a download state to the icon: ERROR and FINISH get static images, WAIT and DOWN both
     * get the animated asset, and any other state gets the plain download image. Static cases
     * clear Glide first so an animation still running cannot override them.
     */
    public void downloadState(DownState state) {
        switch (state) {
            case ERROR:
                Glide.clear(downloadIV);
                downloadIV.setImageResource(R.drawable.detail_error);
                break;
            case WAIT:
            case DOWN:
                GlideImageLoader.getInstance().loadImage(mActivity, downloadIV, downloadingGifUrl, true);
                break;
            case FINISH:
                Glide.clear(downloadIV);
                downloadIV.setImageResource(R.drawable.detail_downloaded);
                break;
            default:
                Glide.clear(downloadIV);
                downloadIV.setImageResource(R.drawable.detail_download);
                break;
        }

    }

    /**
     * Loaded through GlideImageLoader as an animated image from the app's assets.
     */
    private final String downloadingGifUrl = "file:///android_asset/catalog_downloading.gif";

    /**
     * Fetches the reward list and shows the reward dialog only while the activity is alive; a
     * failed request is dropped without a message.
     */
    private void startReward() {
        new GetRewardListRequest().request(new DefaultHttpListener<ResponseObjects.GetRewardListResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.GetRewardListResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    RewardList rewardList = response.getResponseObject().get(0);
                    if (mActivity != null && !mActivity.isFinishing()) {
                        BottomStyleDialog bottomStyleDialog = new BottomStyleDialog(mActivity, rewardList, mBookId);
                        bottomStyleDialog.show();
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
            }
        });
    }

    /**
     * Created on first share and reused afterwards; dialogDismiss works only once it exists.
     */
    private UmengShareManager umengShareManager;

    /**
     * Fetches share content for the current book and chapter; the loading view is finished after
     * openShare is called, and also on error.
     */
    public void getShareData() {
        if (mLoadingView != null)
            mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new ShareRequest(mBookId, mChapterIndex).request(new DefaultHttpListener<ResponseObjects.ShareResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.ShareResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    ShareBean shareResponse = response.getResponseObject().get(0);
                    if (shareResponse != null) {
                        openShare(shareResponse);
                    }
                }
                if (mLoadingView != null)
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
            }

            @Override
            public void onError(ResponseThrowable error) {
                if (mLoadingView != null)
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(mActivity, error);
            }
        });
    }

    /**
     * Ignored while a share dialog is visible, as tracked by onShareDialogShowEvent.
     */
    private void openShare(ShareBean shareBean) {
        if (isShareDialogShow)
            return;
        if (umengShareManager == null)
            umengShareManager = new UmengShareManager(mActivity);
        umengShareManager.setShareData(shareBean)
                .setShareListener(new UmengShareInterface() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.share_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.share_fail), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.share_cancle), Toast.LENGTH_LONG).show();
                    }
                })
                .showDialog();
    }


    public View getHeadView() {
        return headView;
    }

    /**
     * Optional; while it is null, requests run without a loading state and automatic payment is
     * never attempted.
     */
    public void setmLoadingView(LoadingView mLoadingView) {
        this.mLoadingView = mLoadingView;
    }


    /**
     * Forwards the page index to the catalog dialog; nothing happens once onDestroy has cleared
     * the dialog.
     */
    public void setChapterPageIndex(int index) {
        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.setChapterPageIndex(index);
        }
    }


    /**
     * Called on the main thread whenever the voice state changes. It releases the player views
     * first, then rebinds only if the current voice belongs to this book. In modes 1 and 2 a
     * change not made by the user is followed only when this page was playing or the chapter still
     * matches; any other case follows every change on the same book. The catalog is refreshed in
     * all cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceState(VoiceStateChangeEvent event) {
        VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
        if (mVoiceManager != null) {
            mVoiceManager.releaseView(DetailHeader.class.getName());
        }
        if ((mFrom == 2 || mFrom == 1) && !event.isUserClick()) {
            if (voiceData != null && !TextUtils.isEmpty(mBookId)
                    && mBookId.equals(voiceData.getBookId())) {
                if (currentPagePlaying || mChapterIndex.equals(voiceData.getVoice_index())) {
                    // Adopts the player's chapter as the header's own, so title, detail and
                    // download icon all move to the new chapter.
                    mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                    tvName.setText(voiceData.getVoice_name());
                    mDetailBean.setChapterIndex(mChapterIndex);
                    mDetailBean.setChapterName(voiceData.getVoice_name());
                    bindView();
                }

            }
        } else {
            if (voiceData != null && !TextUtils.isEmpty(mBookId)
                    && mBookId.equals(voiceData.getBookId())) {
                mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                tvName.setText(voiceData.getVoice_name());
                if (mDetailBean != null) {
                    mDetailBean.setChapterIndex(mChapterIndex);
                    mDetailBean.setChapterName(voiceData.getVoice_name());
                }
                bindView();
            }
        }

        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.refreshCataLog();
        }
    }

    /**
     * Reacts only to full-book purchases (pay type 2) of this same book, marking the detail as
     * fully bought and unlocking the catalog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent buySucessEvent) {
        if (buySucessEvent != null && !TextUtils.isEmpty(buySucessEvent.bookId) && buySucessEvent.bookId.equals(mBookId) && buySucessEvent.bookPayType == 2) {
            if (mCataLogDiaLog != null) {
                mDetailBean.setFullBuy(true);
                mCataLogDiaLog.buyAll();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShowEvent(ShareDialogShowEvent shareDialogShowEvent) {
        if (shareDialogShowEvent != null) {
            if (shareDialogShowEvent.isShow()) {
                isShareDialogShow = true;
            } else {
                isShareDialogShow = false;
            }
        }
    }

    /**
     * Refreshes the clock dialog and the clock icon, but only while the dialog exists, which it no
     * longer does after onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClockStateChangeEvent(ClockStateChangeEvent event) {
        if (mClockDiaLog != null) {
            mClockDiaLog.refresh();
            refreshClockBtn();
        }
    }

    /**
     * The clock icon is selected for any clock type other than 0.
     */
    public void refreshClockBtn() {
        if (ivClock != null) {
            if (ClockManager.getInstance().getClockType() == 0)
                ivClock.setSelected(false);
            else
                ivClock.setSelected(true);
        }
    }

    public void dialogDismiss() {
        if (umengShareManager != null) {
            umengShareManager.dialogDismiss();
        }
    }

    /**
     * Unregisters from EventBus, hands the player views back and drops the dialogs. In download
     * mode the current voice has its download-manager flag cleared and is stored back in the
     * manager. The manager field is nulled, so a later play() returns at once.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mVoiceManager != null) {
            VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
            if (mFrom == 1 && voiceData != null) {
                voiceData.setFromDownloadManager(false);
                mVoiceManager.setmVoiceData(voiceData);
            }
            mVoiceManager.releaseView(DetailHeader.class.getName());
            mVoiceManager = null;

        }
        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.dismiss();
            mCataLogDiaLog = null;
        }
        if (mClockDiaLog != null) {
            mClockDiaLog.dismiss();
            mClockDiaLog = null;
        }
    }

    /**
     * Rebinds the header to the player when the player's current voice is this book and chapter;
     * both branches test the same condition. On any mismatch the progress display is cleared and
     * play shows its stopped icon. Does nothing until a detail has been loaded.
     */
    public void onResume() {
        if (mDetailBean == null)
            return;
        VoiceData voiceData = mVoiceManager.getCurrentVoiceData();
        if (mVoiceManager != null) {
            mVoiceManager.releaseView(DetailHeader.class.getName());
        }
        boolean bindSuccess = false;
        if (mFrom == 2 || mFrom == 1) {
            if (voiceData != null && !TextUtils.isEmpty(mBookId)
                    && mBookId.equals(voiceData.getBookId()) && !TextUtils.isEmpty(mChapterIndex)
                    && mChapterIndex.equals(voiceData.getVoice_index())) {
                mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                tvName.setText(voiceData.getVoice_name());
                mDetailBean.setChapterIndex(mChapterIndex);
                mDetailBean.setChapterName(voiceData.getVoice_name());
                bindView();
                bindSuccess = true;
            }
        } else {
            if (voiceData != null && !TextUtils.isEmpty(mBookId)
                    && mBookId.equals(voiceData.getBookId())
                    && !TextUtils.isEmpty(mChapterIndex)
                    && mChapterIndex.equals(voiceData.getVoice_index())) {
                mChapterIndex = mVoiceManager.getCurrentVoiceData().getVoice_index();
                tvName.setText(voiceData.getVoice_name());
                mDetailBean.setChapterIndex(mChapterIndex);
                mDetailBean.setChapterName(voiceData.getVoice_name());
                bindView();
                bindSuccess = true;
            }
        }

        // On a mismatch this object becomes the play button's listener again, so a tap goes
        // through onClick and starts this page's chapter.
        if (!bindSuccess) {
            tvPayTime.setText(null);
            tvTime.setText(null);
            mSeekBar.setProgress(0);
            btnPlay.setImageResource(R.drawable.selector_stop);
            btnPlay.setOnClickListener(this);
        }

        // Refreshed on every resume, whether or not the player could be bound.
        if (mCataLogDiaLog != null) {
            mCataLogDiaLog.refreshCataLog();
        }
    }
}
