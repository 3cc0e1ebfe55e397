/*
 * RecyclerView adapter for a book's chapter catalog; each row shows the chapter title, a playing
 * marker, and a lock, download or free-listen icon. Rows arrive through setCataLogList,
 * addFirstCatalogList (prepend) or addCatalogList (append). setDetailData supplies the book
 * details that decide the pay type, the full-purchase state and the current chapter. Each bound
 * row registers a download listener keyed by book id and chapter index, which updates its icon
 * live; onViewRecycled removes it again through release. Taps either play or download the chapter
 * through VoiceBusiness, while buyAll and setLicensePayed change chapter licenses from "1"
 * (locked) to "2" and redraw the list.
 */
package com.taldatec.changduvoice.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class CataLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setCataLogList and
     * addFirstCatalogList replace this reference instead of copying into it.
     */
    private List<CataLogBean.ItemsBean> mCataLogList = new ArrayList<>();

    private DetailBean mDetailBean;

    /**
     * Set by buyAll and never cleared; while it is true, bindHolder changes every license "1" to
     * "2".
     */
    private boolean mBuyAll;

    private String mBookId;

    /**
     * Passed through unchanged to the VoiceBusiness play and download calls.
     */
    private int mPlaceId;

    /**
     * Animated asset shown on ivState while a chapter is waiting or downloading.
     */
    private String downloadingGifUrl = "file:///android_asset/catalog_downloading.gif";

    /**
     * Becomes true only through setCataLogList and is forwarded to playLocalVoice.
     */
    private boolean mFromDownload;


    public CataLogAdapter(Context mContext, String mBookId, int mPlaceId) {
        this.mContext = mContext;
        this.mBookId = mBookId;
        this.mPlaceId = mPlaceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_catalog_list, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Removes the row's download listener before the view is reused, so it stops receiving
        // updates for the chapter it showed before; a failure here is only logged, and recycling
        // continues.
        try {
            if (holder != null && holder instanceof MoreViewHolder) {
                ((MoreViewHolder) holder).release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MoreViewHolder) holder).bindHolder(position);
    }

    public void setCataLogList(List<CataLogBean.ItemsBean> mCataLogList) {
        this.mFromDownload = true;
        this.mCataLogList = mCataLogList;
        notifyDataSetChanged();
    }


    /**
     * Prepends a page: the current items are appended to the new page's own list, and that list
     * becomes the adapter list. For example, current chapters [5, 6] and a page [3, 4] give [3, 4,
     * 5, 6]. The page's list is changed in place, and a null page is ignored.
     */
    public void addFirstCatalogList(CataLogBean mCataLogList) {
        if (mCataLogList != null) {
            List<CataLogBean.ItemsBean> mNewCataLogList = mCataLogList.getItems();
            mNewCataLogList.addAll(this.mCataLogList);
            this.mCataLogList = mNewCataLogList;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page's items to the end of the current list; a null page is ignored.
     */
    public void addCatalogList(CataLogBean mCataLogList) {
        if (mCataLogList != null) {
            this.mCataLogList.addAll(mCataLogList.getItems());
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh any rows; the new details take effect on the next bind.
     */
    public void setDetailData(DetailBean mDetailBean) {
        this.mDetailBean = mDetailBean;
    }

    @Override
    public int getItemCount() {
        return mCataLogList.size();
    }

    /**
     * Marks the whole book as bought, both here and in the details, then rebinds every row so
     * bindHolder clears the locks.
     */
    public void buyAll() {
        mBuyAll = true;
        if (mDetailBean != null) {
            mDetailBean.setFullBuy(mBuyAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlocks the first chapter with a matching index and license "1", unless no details are set
     * or the pay type is 2. Only such a change refreshes the list and ends the loop.
     */
    public void setLicensePayed(String index) {
        if (TextUtils.isEmpty(index)) {
            return;
        }
        if (mCataLogList != null) {
            for (CataLogBean.ItemsBean bean : mCataLogList) {
                if (bean != null && index.equals(bean.getIndex())) {
                    if ("1".equals(bean.getLicense())) {
                        if (mDetailBean != null && mDetailBean.getPayType() != 2) {
                            bean.setLicense("2");
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Row holder that keeps the bound position and download key for release, and handles taps on
     * the row and on its download icon.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llCatalog;
        ImageView ivNote;
        TextView tvTitle;
        ImageView ivState;
        ImageView ivState2;
        private int mPos;
        private String mDownloadKey;
        private boolean isLock;

        public MoreViewHolder(View itemView) {
            super(itemView);
            llCatalog = (LinearLayout) itemView.findViewById(R.id.ll_catalog);
            ivNote = (ImageView) itemView.findViewById(R.id.iv_note);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state);
            ivState2 = (ImageView) itemView.findViewById(R.id.iv_state2);
        }

        public void bindHolder(int pos) {
            // mPos and mDownloadKey are kept so release() removes the listener registered here.
            mPos = pos;
            // Cleared on every bind because holders are reused across chapters.
            isLock = false;
            final CataLogBean.ItemsBean bean = mCataLogList.get(pos);
            mDownloadKey = VoiceDownloadUtil.getDownloadKey(mBookId, bean.getIndex());
            llCatalog.setOnClickListener(this);
            // The position is stored as a tag; onClick reads it back for taps on both the row and
            // the download icon.
            llCatalog.setTag(pos);
            tvTitle.setText(bean.getName());
            boolean isPlaying = VoiceManager.getInstance().isPlaying(mBookId, bean.getIndex());
            if (isPlaying) {
                ivNote.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.catalog_play));
            } else {
                ivNote.setVisibility(View.GONE);
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.tag_noselected));
            }
            // The chapter the details name as current also gets the playing color, even when it is
            // not playing.
            if (mDetailBean != null && !TextUtils.isEmpty(mDetailBean.getChapterIndex()) && mDetailBean.getChapterIndex().equals(bean.getIndex())) {
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.catalog_play));
            }
            // Starts from the download icon; the license check below may replace it with the lock.
            ivState.setImageResource(R.drawable.catalog_download);
            String license = bean.getLicense();
            // License "1" is the locked state. A playing chapter (when the pay type is not 2), or
            // any chapter after buyAll, is unlocked in place by setting the bean to "2". Otherwise
            // the lock icon is shown, and isLock skips the download-state lookup below.
            if (!TextUtils.isEmpty(license) && license.equals("1")) {
                if (isPlaying && mDetailBean != null && mDetailBean.getPayType() != 2) {
                    bean.setLicense("2");
                } else if (mBuyAll) {
                    bean.setLicense("2");
                } else {
                    ivState.setImageResource(R.drawable.catalog_lock);
                    isLock = true;
                }
            }
            // For pay type 2 without a full purchase, the download icon is hidden and the second
            // icon marks the chapter as an audition or as free. The test uses license as read
            // before the branch above, so a chapter just changed to "2" in this bind still gets
            // the audition icon.
            if (mDetailBean != null && !mDetailBean.isFullBuy() && mDetailBean.getPayType() == 2) {
                ivState.setVisibility(View.GONE);
                ivState2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(license) && license.equals("1")) {
                    ivState2.setImageResource(R.drawable.icon_free_auditions_three);
                } else {
                    ivState2.setImageResource(R.drawable.icon_catelog_frees);
                }
            } else {
                ivState.setVisibility(View.VISIBLE);
                ivState2.setVisibility(View.GONE);
            }

            //增加黄金会员的下载免费权限 如果是金币会员的话  则设置为可下载图标
            if (PreferenceUtil.getBoolean(mContext, "isGoldMember", false)) {
                // Gold membership overrides the icons chosen above with a visible download icon;
                // isLock keeps the value set above.
                ivState.setImageResource(R.drawable.catalog_download);
                ivState.setVisibility(View.VISIBLE);
                ivState2.setVisibility(View.GONE);
            }
            // For an unlocked chapter, a stored download record sets the icon from its saved
            // state, so a finished or running download shows right away.
            if (!isLock) {
                VoiceDownloadRecord voiceDownloadRecord = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, bean.getIndex()));
                if (voiceDownloadRecord != null) {
                    DownloadInfo downloadInfo = voiceDownloadRecord.getDownloadInfo();
                    if (downloadInfo != null) {
                        downloadState(downloadInfo.getState());
                    }
                }
            }
            ivState.setOnClickListener(this);
            // Live download updates for this chapter; onProgressChange is empty, so the icon
            // changes only on state changes, errors and success.
            DownloadCallBackBinder.addDownloadListener(VoiceDownloadUtil.getDownloadKey(mBookId, bean.getIndex()),
                    CataLogAdapter.class.getName() + pos, DetailActivity.class,
                    new DownloadListener() {
                        @Override
                        public void onStateChange(DownState state) {
                            downloadState(state);
                        }

                        @Override
                        public void onError(ResponseThrowable errorThrowable) {
                            ivState.setImageResource(R.drawable.catalog_download_error);
                            Toast.makeText(mContext, R.string.download_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String downloadPath) {
                            ivState.setImageResource(R.drawable.catalog_downloaded);
                        }

                        @Override
                        public void onProgressChange(double progress) {

                        }
                    });
        }

        public void release() {
            // The list may have been replaced or shortened since this row was bound, so the key
            // saved at bind time is used.
            if (mDownloadKey != null) {
                DownloadCallBackBinder.clearSingleListenerRecord(
                        mDownloadKey,
                        CataLogAdapter.class.getName() + mPos, DetailActivity.class);
                mDownloadKey = null;
            }
        }

        /**
         * WAIT and DOWN show the animated asset. Every other state first clears any Glide request
         * on ivState, so a pending load of the animation cannot overwrite the static icon set
         * next.
         */
        public void downloadState(DownState downState) {
            switch (downState) {
                case WAIT:
                case DOWN:
                    GlideImageLoader.getInstance().loadImage(mContext, ivState, downloadingGifUrl, true);
                    break;
                case FINISH:
                    Glide.clear(ivState);
                    ivState.setImageResource(R.drawable.catalog_downloaded);
                    break;
                case ERROR:
                    Glide.clear(ivState);
                    ivState.setImageResource(R.drawable.catalog_download_error);
                    break;
                // Any other state shows the plain download icon.
                default:
                    Glide.clear(ivState);
                    ivState.setImageResource(R.drawable.catalog_download);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_catalog://目录项点击事件
                    // Reads the position saved by bindHolder, so the chapter is the one this row
                    // last displayed.
                    int position = (int) llCatalog.getTag();
                    CataLogBean.ItemsBean bean = mCataLogList.get(position);
                    String lisence = bean.getLicense();
                    if (!TextUtils.isEmpty(lisence) && lisence.equals("1")) {
                        UmengEvent.onEvent(mContext, ActionEvent.PAY_CATALOG_CLICK);//锁的埋点
                    } else {
                        UmengEvent.onEvent(mContext, ActionEvent.FREE_CATALOG_CLICK);//试听 免费 免听的埋点
                    }

                    // Locked chapters and chapters not yet downloaded go to downloadOrPlayVoice
                    // with the flag false, whereas the download icon passes true; an unlocked,
                    // downloaded chapter plays from local storage.
                    if ("1".equals(lisence) || !VoiceDownloadUtil.isDownloaded(mBookId, bean.getIndex())) {
                        VoiceBusiness.downloadOrPlayVoice(mContext, mBookId, bean.getIndex(), false, mPlaceId, true);
                    } else {
                        //已下载则直接本地播放
                        String bookName = "";
                        // An empty book name and cover are passed when no details are set.
                        String bookCover = "";
                        if (mDetailBean != null) {
                            bookName = mDetailBean.getBookName();
                            bookCover = mDetailBean.getCover();
                        }
                        VoiceBusiness.playLocalVoice(mBookId, bean.getIndex(), bookName, bean.getName(), bookCover, mPlaceId, true, mFromDownload);
                    }
                    break;
                case R.id.iv_state: //下载按钮点击事件
                    UmengEvent.onEvent(mContext, ActionEvent.CATEALOG_DOWNLOAD);//目录下载点击埋点
                    // The download icon carries no tag of its own, so the position comes from the
                    // row's tag.
                    int position1 = (int) llCatalog.getTag();
                    CataLogBean.ItemsBean itemBean = mCataLogList.get(position1);

                    // Only a record in state FINISH counts as downloaded. A missing record,
                    // missing info or any other state starts downloadOrPlayVoice with the flag
                    // true, even for a locked chapter.
                    boolean downloadedBean = false;
                    VoiceDownloadRecord record = CommonDbBusiness.getInstance().getVoiceDownloadRecord(VoiceDownloadUtil.getDownloadKey(mBookId, itemBean.getIndex()));
                    if (record != null) {
                        DownloadInfo downloadInfo = record.getDownloadInfo();
                        if (downloadInfo != null) {
                            downloadedBean = downloadInfo.getState() == DownState.FINISH;
                        }
                    }
                    if (downloadedBean) {
                        Toast.makeText(mContext, R.string.download_downloaded, Toast.LENGTH_SHORT).show();
                    } else {
                        VoiceBusiness.downloadOrPlayVoice(mContext, mBookId, itemBean.getIndex(), true, mPlaceId, true);
                    }
                    break;
            }
        }
    }
}
