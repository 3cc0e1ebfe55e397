/*
 * Shows an audio album's chapter list as rows in a RecyclerView and routes taps on each row to
 * playback, a pay or confirmation flow, a chapter detail screen, or a download. The host page
 * feeds pages of chapters through addAll and addMore, sets the album with setmAlbumDetailBean and
 * the book and place ids with initData. Each bound row then reads the player's current voice,
 * stored preferences and the download record to pick its name style and icons. A play state
 * listener and per-row download listeners redraw rows as playback and downloads change. Purchase
 * results come back through buySucessRefreshUi, which rewrites chapter licenses and rebinds every
 * row.
 */
package com.taldatec.changduvoice.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.emoji.VerticalImageSpan;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.voice.VoicePlayer;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.album.AlbumDetailActivity;
import com.taldatec.changduvoice.album.WholeBuyDialog;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.detail.PayTipDialog;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.VoiceConfirmationRequest;
import com.taldatec.changduvoice.detail.request.VoicePayRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each row reads shared adapter state (book id, place id, album bean, loading view) when it is
 * bound or clicked, so initData and setmAlbumDetailBean must run before rows can start requests or
 * show the cover and pay icons.
 */
public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CataLogBean.ItemsBean> mCateLogList = new ArrayList<>();
    /**
     * Read once when the adapter is built, so an account change afterwards does not reach the
     * read-marker keys built in bindHolder.
     */
    private UserData userData = DbBusiness.getInstance().getUserData();
    private AlbumDetailBean mAlbumDetailBean;
    private String mBookId;
    /**
     * Passed unchanged into every confirmation, pay, playback and jump call this adapter makes.
     */
    private int mPlaceId;
    /**
     * Asset GIF shown by downloadState while a chapter is waiting or downloading.
     */
    private String downloadingGifUrl = "file:///android_asset/catalog_downloading.gif";
    /**
     * May stay null; every use is guarded, and the silent gold-member or auto-pay path in
     * requestVoiceConfirmation runs only when it is set.
     */
    private LoadingView mLoadingView;

    public AlbumDetailAdapter(Context context) {
        this.mContext = context;
        // Registered once per adapter, under this class name as both keys, so playback changes
        // anywhere in the app rebind all visible rows.
        OnPlayStateChangeListener();
    }

    /**
     * Sets the ids used in every download key, preference key and request. Before this call
     * mBookId is null, so the current-voice check in bindHolder cannot match and built keys embed
     * the text "null".
     */
    public void initData(String bookId, int placeId, LoadingView loadingView) {
        this.mLoadingView = loadingView;
        this.mBookId = bookId;
        this.mPlaceId = placeId;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_album_detail, parent, false);
        return new CateLogHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A failing release is caught and printed so that super.onViewRecycled still runs and the
        // holder can be reused.
        try {
            if (holder instanceof CateLogHolder) {
                ((CateLogHolder) holder).release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CateLogHolder) holder).bindHolder(position);
    }

    /**
     * 确认加载内容
     */
    private void requestVoiceConfirmation(String voiceIndex) {
        // Without the album bean the request is dropped outright; the loading view is not touched
        // in that case.
        if (mAlbumDetailBean == null || mContext == null) {
            return;
        }

        if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // Asks the server whether this chapter needs confirmation before play; the 0 argument is
        // passed as is.
        VoiceConfirmationRequest request = new VoiceConfirmationRequest(mBookId, voiceIndex, 0, mPlaceId);
        request.request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.VoiceConfirmationResponseObject object) {
                if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // Only the first bean of the response is used; an empty response leaves
                    // nothing to play or pay and the loading view already shows finished.
                    final VoiceConfirmationBean voiceConfirmationBean = object.getResponseObject().get(0);
                    voiceConfirmationBean.setUserAction(true);
                    // Three outcomes: with confirmation needed and book pay type 2 the chapter
                    // plays as an audition; with confirmation needed otherwise it is either paid
                    // silently or sent to the pay tip dialog; with no confirmation it plays
                    // directly.
                    if (voiceConfirmationBean.isNeedConfirm() && voiceConfirmationBean.getBookPayType() == 2) {
                        voiceConfirmationBean.setAuditionsAction(true);
                        VoiceBusiness.playVoice(voiceConfirmationBean);
                    } else if (voiceConfirmationBean.isNeedConfirm()) {
                        boolean isAutoPay = false;
                        if (!TextUtils.isEmpty(voiceConfirmationBean.getBookId())) {
                            // The auto-pay choice is stored per book id in the local database; a
                            // missing book id or missing record counts as not auto-paying.
                            AutoPay autoPay = DbBusiness.getInstance().getAutoPay(voiceConfirmationBean.getBookId());
                            if (autoPay != null) {
                                isAutoPay = autoPay.getAutoPay();
                            }
                        }

                        // Gold members and books with auto pay are paid without asking, when a
                        // loading view exists; otherwise the pay tip dialog is shown.
                        if ((PreferenceUtil.getBoolean(mContext, "isGoldMember", false) ||
                                isAutoPay) && mLoadingView != null) {
                            VoiceBusiness.requestPay(mContext, voiceConfirmationBean, mLoadingView, false, mPlaceId, new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {
                                @Override
                                public void onResponse(ResponseObjects.VoicePayResponseObject object) {
                                    // A successful silent payment is broadcast so listening
                                    // screens can refresh licenses, for example through
                                    // buySucessRefreshUi.
                                    EventBus.getDefault().post(new BuySucessEvent(voiceConfirmationBean.getBookId(), voiceConfirmationBean.getVoice_index(), voiceConfirmationBean.getBookPayType()));
                                }

                                @Override
                                public void onError(ResponseThrowable e) {

                                }
                            });
                        } else {
                            // This dialog path also runs for gold members or auto-pay books when
                            // no loading view was given.
                            PayTipDialog.showDialog(mContext, voiceConfirmationBean, false, false, mPlaceId);
                        }

                    } else {
                        VoiceBusiness.playVoice(voiceConfirmationBean);
                    }
                }

            }

            @Override
            public void onError(ResponseThrowable e) {
                if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(mContext, e);
            }
        });
    }

    //播放状态改变时刷新列表数据
    private void OnPlayStateChangeListener() {
        // Every play, pause, error and completion rebinds all rows, which also refreshes the
        // current-voice snapshot each row captures in bindHolder.
        VoiceManager.getInstance().addOnPlayStateChangeListener(AlbumDetailAdapter.class.getName(), AlbumDetailAdapter.class.getName(), new VoicePlayer.OnPlayStateChangeListener() {
            @Override
            public void onPlaying() {
                notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                notifyDataSetChanged();
            }

            @Override
            public void onError() {
                notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * 替换列表数据并刷新
     */
    public void addAll(CataLogBean cataLogBean, int chapterSeq) {
        // A null catalog leaves the current list and listeners untouched.
        if (cataLogBean == null) return;
        // Drops every download listener recorded under the activity class before the list is
        // replaced, so rows of the old page stop receiving download callbacks keyed by their old
        // positions.
        DownloadCallBackBinder.clearListenerRecord(AlbumDetailActivity.class);
        mCateLogList.clear();
        // Notifies once with the list empty, then again after the new items are added.
        notifyDataSetChanged();
        List<CataLogBean.ItemsBean> items = cataLogBean.getItems();
        // When chapterSeq is 2 the page is reversed before display; Collections.reverse changes
        // the very list object returned by getItems, not a copy.
        if (chapterSeq == 2) {
            Collections.reverse(items);
        }
        mCateLogList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void addMore(CataLogBean cataLogBean, int chapterSeq) {
        if (cataLogBean == null) return;
        // Unlike addAll, existing listeners and rows are kept and the new page is appended; with
        // chapterSeq 2 each page is reversed on its own, so pages [1,2,3] then [4,5,6] display as
        // 3,2,1,6,5,4.
        List<CataLogBean.ItemsBean> items = cataLogBean.getItems();
        if (chapterSeq == 2) {
            Collections.reverse(items);
        }
        mCateLogList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCateLogList.size();
    }

    /**
     * One chapter row; mPos keeps the bound position so release can rebuild the same listener tag
     * that bindHolder registered.
     */
    class CateLogHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlVoice;
        private ImageView ivVoiceStatus;
        private TextView tvName, tvUpdateTime, tvPlayTimeLength;
        private LinearLayout llCategory, llDownloadStatus;
        private ImageView ivDownloadStatus, ivStatus;
        private CircleImageView ivVoiceCover;
        private int mPos;

        public CateLogHolder(View itemView) {
            super(itemView);
            rlVoice = itemView.findViewById(R.id.rl_voice);
            ivVoiceCover = itemView.findViewById(R.id.iv_voice_cover);
            ivVoiceStatus = itemView.findViewById(R.id.iv_voice_status);
            llCategory = itemView.findViewById(R.id.ll_category);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUpdateTime = itemView.findViewById(R.id.tv_update_time);
            tvPlayTimeLength = itemView.findViewById(R.id.tv_play_time_length);
            ivDownloadStatus = itemView.findViewById(R.id.iv_download_status);
            ivStatus = itemView.findViewById(R.id.iv_status);
            llDownloadStatus = itemView.findViewById(R.id.ll_download_status);
        }

        /**
         * The order of the steps below matters: license icons are set first, a gold member then
         * overrides them, and a stored download state overrides both, so a finished download
         * always shows the downloaded icon.
         */
        public void bindHolder(final int position) {
            this.mPos = position;
            final CataLogBean.ItemsBean itemsBean = mCateLogList.get(position);
            if (itemsBean != null && mContext != null) {
                // Snapshot of the voice the player currently holds, used both for the row's look
                // and inside the click handler; it is refreshed only when the row is bound again.
                final VoiceData voiceData = VoiceManager.getInstance().getCurrentVoiceData();
                String url = "";
                // The cover is only loaded when the album has one; otherwise the view keeps
                // whatever it showed before.
                if (mAlbumDetailBean != null && !TextUtils.isEmpty(mAlbumDetailBean.getCover())) {
                    url = mAlbumDetailBean.getCover();
                    GlideImageLoader.getInstance().loadImage(mContext, ivVoiceCover, url, R.drawable.default_detail);
                }
                tvUpdateTime.setText(itemsBean.getUpdateTime());

                // Length is in whole seconds and formatted as minutes and zero-padded seconds, for
                // example 125 gives 2 and 5 and shows 2:05, while 600 shows 10:00.
                int min = itemsBean.getLength() / 60;
                int sec = itemsBean.getLength() % 60;
                String time = min + (sec < 10 ? ":0" : ":") + sec;
                tvPlayTimeLength.setText(time);


                rlVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.ALBUM_DETAIL_PLAY);
                        // A tap on the chapter the player already holds toggles: pause while
                        // playing, otherwise resume as below. A tap on any other chapter always
                        // starts it.
                        if (voiceData != null && TextUtils.equals(voiceData.getBookId(), mBookId) && TextUtils.equals(voiceData.getVoice_index(), itemsBean.getIndex())) {
                            if (VoiceManager.getInstance().isPlaying()) {
                                VoiceManager.getInstance().pause();
                            } else {
                                // Downloaded chapters play from the local file with the album's
                                // name and cover, falling back to empty strings when the album
                                // bean is missing; other chapters go through the server
                                // confirmation flow.
                                if (VoiceDownloadUtil.isDownloaded(mBookId, itemsBean.getIndex())) {
                                    String bookName = "", cover = "";
                                    if (mAlbumDetailBean != null) {
                                        bookName = mAlbumDetailBean.getBookName();
                                        cover = mAlbumDetailBean.getCover();
                                    }
                                    VoiceBusiness.playLocalVoice(mBookId, itemsBean.getIndex(), bookName, itemsBean.getName(), cover, mPlaceId, true, false);
                                } else {
                                    requestVoiceConfirmation(itemsBean.getIndex());
                                }
                            }
                        } else {
                            if (VoiceDownloadUtil.isDownloaded(mBookId, itemsBean.getIndex())) {
                                String bookName = "", cover = "";
                                if (mAlbumDetailBean != null) {
                                    bookName = mAlbumDetailBean.getBookName();
                                    cover = mAlbumDetailBean.getCover();
                                }
                                VoiceBusiness.playLocalVoice(mBookId, itemsBean.getIndex(), bookName, itemsBean.getName(), cover, mPlaceId, true, false);
                            } else {
                                requestVoiceConfirmation(itemsBean.getIndex());
                            }
                        }
                    }
                });

                // The highlighted look needs both the same book and the same chapter index as the
                // player's current voice, and the player actually playing.
                if (voiceData != null && TextUtils.equals(voiceData.getBookId(), mBookId) && TextUtils.equals(voiceData.getVoice_index(), itemsBean.getIndex())) {
                    if (VoiceManager.getInstance().isPlaying()) {
                        // The placeholder word is fully covered by an image span, so the row shows
                        // the playing icon, a space, then the chapter name in blue.
                        SpannableStringBuilder builder = new SpannableStringBuilder("playing");

                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_album_playing);
                        // An ImageSpan needs bounds on its drawable before it can draw; the
                        // intrinsic size keeps the icon unscaled.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);

                        builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(" ");
                        builder.append(itemsBean.getName());

                        ivVoiceStatus.setImageResource(R.drawable.icon_album_play);
                        tvName.setTextColor(mContext.getResources().getColor(R.color.color_32a6ff));
                        tvName.setText(builder);
                    } else {
                        // Read-marker key built from account, book id and chapter index; it stays
                        // empty when there is no logged-in account. A true stored value greys the
                        // name, otherwise it is drawn black.
                        String key = "";
                        if (userData != null && !TextUtils.isEmpty(userData.getAccount())) {
                            key = "isLookCatelog" + userData.getAccount() + mBookId + itemsBean.getIndex();
                        }
                        boolean isLook = PreferenceUtil.getBoolean(mContext, key, false);
                        if (isLook) {
                            tvName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                        } else {
                            tvName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                        }
                        ivVoiceStatus.setImageResource(R.drawable.icon_album_stop);
                        tvName.setText(itemsBean.getName());
                    }
                } else {
                    // Same read-marker styling as the paused case above, used for rows that are
                    // not the player's current chapter.
                    String key = "";
                    if (userData != null && !TextUtils.isEmpty(userData.getAccount())) {
                        key = "isLookCatelog" + userData.getAccount() + mBookId + itemsBean.getIndex();
                    }
                    boolean isLook = PreferenceUtil.getBoolean(mContext, key, false);
                    if (isLook) {
                        tvName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                    } else {
                        tvName.setTextColor(mContext.getResources().getColor(R.color.custom_black));
                    }
                    ivVoiceStatus.setImageResource(R.drawable.icon_album_stop);
                    tvName.setText(itemsBean.getName());
                }

                llCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.ALBUM_DETAIL_CLICK_CHAPTER);
                        // Tapping the category area opens the book detail screen at this chapter
                        // instead of playing it.
                        JumpUtil.startBookDetailAppointIndex(mContext, mBookId, itemsBean.getIndex(), true, mPlaceId);
                    }
                });

                // License "1" rows show either a status icon (when the album is not fully bought
                // and its pay type is 2) or the pay icon; other licenses show the second status
                // icon or the plain download icon under the same album test.
                if (TextUtils.equals(itemsBean.getLicense(), "1")) {
                    if (mAlbumDetailBean != null && !mAlbumDetailBean.isFullBuy() && mAlbumDetailBean.getPayType() == 2) {
                        ivDownloadStatus.setVisibility(View.GONE);
                        ivStatus.setVisibility(View.VISIBLE);
                        ivStatus.setImageResource(R.drawable.icon_free_auditions_three);
                    } else {
                        ivDownloadStatus.setVisibility(View.VISIBLE);
                        ivDownloadStatus.setImageResource(R.drawable.icon_album_pay);
                        ivStatus.setVisibility(View.GONE);
                    }
                } else {
                    if (mAlbumDetailBean != null && !mAlbumDetailBean.isFullBuy() && mAlbumDetailBean.getPayType() == 2) {
                        ivDownloadStatus.setVisibility(View.GONE);
                        ivStatus.setVisibility(View.VISIBLE);
                        ivStatus.setImageResource(R.drawable.icon_catelog_frees);
                    } else {
                        ivDownloadStatus.setVisibility(View.VISIBLE);
                        ivDownloadStatus.setImageResource(R.drawable.icon_album_download);
                        ivStatus.setVisibility(View.GONE);
                    }
                }

                // Gold members always see the download icon, replacing whatever status or pay icon
                // was chosen above.
                boolean isGoldMember = PreferenceUtil.getBoolean(mContext, "isGoldMember", false);
                if (isGoldMember) {
                    ivDownloadStatus.setImageResource(R.drawable.icon_album_download);
                    ivDownloadStatus.setVisibility(View.VISIBLE);
                    ivStatus.setVisibility(View.GONE);
                }

                // A stored download record for this chapter sets the icon from its last saved
                // state, so progress survives scrolling and restarts.
                VoiceDownloadRecord voiceDownloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, itemsBean.getIndex()));
                if (voiceDownloadRecord != null) {
                    DownloadInfo downloadInfo = voiceDownloadRecord.getDownloadInfo();
                    if (downloadInfo != null) {
                        DownState downState = downloadInfo.getState();
                        downloadState(downState);
                    }
                }
            }


            // Registered on every bind under the download key plus a tag of this class name and
            // the position, scoped to the activity class; release and addAll remove these records.
            DownloadCallBackBinder.addDownloadListener(VoiceDownloadUtil.getDownloadKey(mBookId, itemsBean.getIndex()), AlbumDetailAdapter.class.getName() + position, AlbumDetailActivity.class, new DownloadListener() {
                @Override
                public void onProgressChange(double progress) {

                }

                @Override
                public void onStateChange(DownState state) {
                    downloadState(state);
                }

                @Override
                public void onError(ResponseThrowable e) {
                    // Errors change only the icon and show a toast; the row's state is redrawn
                    // from the record on the next bind.
                    ivDownloadStatus.setImageResource(R.drawable.catalog_download_error);
                    Toast.makeText(mContext, R.string.download_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String path) {
                    ivDownloadStatus.setImageResource(R.drawable.icon_album_downloaded);
                }

            });

            llDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chapter and its download record are read again at click time, so a
                    // download finished after binding is reported as already downloaded instead of
                    // starting again.
                    CataLogBean.ItemsBean bean = mCateLogList.get(position);
                    boolean isDownloaded = false;
                    VoiceDownloadRecord voiceDownloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, bean.getIndex()));
                    if (voiceDownloadRecord != null) {
                        DownloadInfo downloadInfo = voiceDownloadRecord.getDownloadInfo();
                        if (downloadInfo != null) {
                            DownState downState = downloadInfo.getState();
                            isDownloaded = DownState.FINISH == downState;
                        }
                    }
                    if (isDownloaded) {
                        Toast.makeText(mContext, R.string.download_downloaded, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the reported event differs by license; both cases hand off to
                        // downloadOrPlayVoice with the same arguments.
                        if (TextUtils.equals(itemsBean.getLicense(), "1")) {
                            UmengEvent.onEvent(mContext, ActionEvent.ALBUM_DETAIL_CHAPTER_BUY);
                        } else {
                            UmengEvent.onEvent(mContext, ActionEvent.ALBUM_DETAIL_DOWNLOAD);
                        }
                        VoiceBusiness.downloadOrPlayVoice(mContext, mBookId, bean.getIndex(), true, mPlaceId, true);

                    }
                }
            });
        }


        //下载状态
        public void downloadState(DownState state) {
            // FINISH, ERROR and other states clear any Glide request on the view first, so a
            // still-loading downloading GIF cannot later replace the static icon set here.
            switch (state) {
                case FINISH:
                    Glide.clear(ivDownloadStatus);
                    ivDownloadStatus.setImageResource(R.drawable.icon_album_downloaded);
                    break;
                case DOWN:
                case WAIT:
                    // DOWN and WAIT both show the animated downloading GIF from the app assets.
                    GlideImageLoader.getInstance().loadImage(mContext, ivDownloadStatus, downloadingGifUrl, true);
                    break;
                case ERROR:
                    Glide.clear(ivDownloadStatus);
                    ivDownloadStatus.setImageResource(R.drawable.catalog_download_error);
                    break;
                default:
                    Glide.clear(ivDownloadStatus);
                    ivDownloadStatus.setImageResource(R.drawable.icon_album_download);
                    break;

            }

        }

        //移除下载监听
        public void release() {
            // The position check guards against the list having shrunk since this row was bound,
            // for example after addAll; a stale position that is still in range removes the record
            // for whatever chapter now sits there.
            if (mPos < mCateLogList.size()) {
                CataLogBean.ItemsBean itemsBean = mCateLogList.get(mPos);
                if (itemsBean != null) {
                    DownloadCallBackBinder.clearSingleListenerRecord(VoiceDownloadUtil.getDownloadKey(mBookId, itemsBean.getIndex()), AlbumDetailAdapter.class.getName() + mPos, AlbumDetailActivity.class);
                }
            }
        }
    }

    /**
     * The bean's cover, pay type and full-buy flag feed every row's look, so all rows are rebound
     * when it changes.
     */
    public void setmAlbumDetailBean(AlbumDetailBean albumDetailBean) {
        this.mAlbumDetailBean = albumDetailBean;
        notifyDataSetChanged();
    }


    /**
     * 免费试听：已下载则直接播放本地数据，没有则请求网络
     */
    public void freeAuditions() {


        // An empty list leaves nothing to play, so the call does nothing.
        if (mCateLogList == null || mCateLogList.size() <= 0) {
            return;
        }

        //当前试听有记录的话去当前index试听
        CataLogBean.ItemsBean itemsBean = getFreeAuditionsRecord();
        //没有则试听第一条数据
        if (itemsBean == null) {
            itemsBean = mCateLogList.get(0);
        }

        // Same play-or-confirm choice as a row tap: the local file if downloaded, otherwise the
        // server confirmation flow.
        boolean isDownloaded = VoiceDownloadUtil.isDownloaded(mBookId, itemsBean.getIndex());
        if (isDownloaded) {
            String bookName = "", cover = "";
            if (mAlbumDetailBean != null) {
                bookName = mAlbumDetailBean.getBookName();
                cover = mAlbumDetailBean.getCover();
            }
            VoiceBusiness.playLocalVoice(mBookId, itemsBean.getIndex(), bookName, itemsBean.getName(), cover, mPlaceId, true, false);
        } else {
            requestVoiceConfirmation(itemsBean.getIndex());
        }
    }

    //获取记录的免费试听数据
    private CataLogBean.ItemsBean getFreeAuditionsRecord() {
        // The remembered index is stored per book id; an empty value means no audition was
        // recorded.
        String key = "recordFreeAuditionsIndex" + mBookId;
        String index = PreferenceUtil.getString(mContext, key);
        if (TextUtils.isEmpty(index)) {
            return null;
        }
        for (int i = 0; i < mCateLogList.size(); i++) {
            CataLogBean.ItemsBean item = mCateLogList.get(i);
            // The recorded chapter is returned only if it is still in the loaded list with license
            // "0". For example a stored index of 12 whose item now has license "1" gives null, so
            // freeAuditions falls back to the first chapter.
            if (TextUtils.equals(item.getIndex(), index)) {
                if (TextUtils.equals(item.getLicense(), "0")) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * 请求全本购买信息
     */
    public void wholeBuy() {

        if (mAlbumDetailBean == null || mContext == null || mCateLogList == null || mCateLogList.size() <= 0) {
            return;
        }

        if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // The first loaded chapter's index stands in for the whole book in the confirmation
        // request, which is why an empty list returns early.
        String voiceIndex = mCateLogList.get(0).getIndex();
        VoiceConfirmationRequest request = new VoiceConfirmationRequest(mBookId, voiceIndex, 0, mPlaceId);
        request.request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.VoiceConfirmationResponseObject object) {
                if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(object)) {
                    final VoiceConfirmationBean voiceConfirmationBean = object.getResponseObject().get(0);
                    // Only book pay type 2 continues; any other pay type ends here with the
                    // loading view already finished and nothing shown.
                    if (voiceConfirmationBean.getBookPayType() == 2) {
                        boolean isAutoPay = false;
                        if (!TextUtils.isEmpty(voiceConfirmationBean.getBookId())) {
                            AutoPay autoPay = DbBusiness.getInstance().getAutoPay(voiceConfirmationBean.getBookId());
                            if (autoPay != null) {
                                isAutoPay = autoPay.getAutoPay();
                            }
                        }
                        // Without auto pay the user chooses in the whole-buy dialog; with auto pay
                        // the book is paid at once using the confirmed bean's book id, index and
                        // pay type.
                        if (!isAutoPay) {
                            WholeBuyDialog.showDialog(mContext, voiceConfirmationBean, mPlaceId);
                        } else {
                            VoicePayRequest voicePayRequest = new VoicePayRequest(voiceConfirmationBean.getBookId(), voiceConfirmationBean.getVoice_index(), voiceConfirmationBean.getBookPayType(), mPlaceId);
                            voicePayRequest.request(new DefaultHttpListener<ResponseObjects.VoicePayResponseObject>() {
                                @Override
                                public void onResponse(ResponseObjects.VoicePayResponseObject object) {
                                    // The account is refreshed after any pay response, and the
                                    // purchase event is posted only when the response is not
                                    // empty.
                                    AccountBusiness.login();
                                    if (!ResponseObjectUtil.isEmpty(object)) {
                                        EventBus.getDefault().post(new BuySucessEvent(voiceConfirmationBean.getBookId(), voiceConfirmationBean.getVoice_index(), voiceConfirmationBean.getBookPayType()));
                                    }
                                }

                                @Override
                                public void onError(ResponseThrowable e) {
                                    if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                                    showServerErrorMessage(mContext, e);
                                    // Error code 10011 additionally opens the recharge screen
                                    // after the server message is shown.
                                    if (e.code == 10011) {
                                        Intent intent = new Intent(mContext, RechargeActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                if (mLoadingView != null) mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                showServerErrorMessage(mContext, e);
            }
        });
    }

    /**
     * 刷新整本购买多条数据或单条数据UI
     */
    public void buySucessRefreshUi(List<String> indexs, int bookPayType) {
        // Book pay type 2 turns every license "1" chapter into license "2" and ignores the index
        // list; other pay types change only the listed chapters, for example indexes 3 and 5
        // update chapter 3 from "1" to "2" while chapter 5 with license "0" stays as it is.
        if (bookPayType == 2) {
            for (int i = 0; i < mCateLogList.size(); i++) {
                CataLogBean.ItemsBean itemsBean = mCateLogList.get(i);
                if (TextUtils.equals(itemsBean.getLicense(), "1")) {
                    itemsBean.setLicense("2");
                }
            }
        } else if (indexs != null) {
            for (int i = 0; i < indexs.size(); i++) {
                String index = indexs.get(i);
                for (int j = 0; j < mCateLogList.size(); j++) {
                    CataLogBean.ItemsBean itemsBean = mCateLogList.get(j);
                    if (TextUtils.equals(index, itemsBean.getIndex())) {
                        if (TextUtils.equals(itemsBean.getLicense(), "1")) {
                            itemsBean.setLicense("2");
                        }
                    }
                }
            }
        }
        // Rebinds every row so the icon choice in bindHolder picks up the changed licenses.
        notifyDataSetChanged();
    }
}
