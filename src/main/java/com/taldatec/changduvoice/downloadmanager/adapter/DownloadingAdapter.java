/*
 * Shows the voice chapters still downloading, read from the database through CommonDbBusiness,
 * with each row bound to live download progress. Each bound row registers a DownloadListener with
 * DownloadCallBackBinder under a tag made of the DownloadManagerActivity class name plus the row
 * position. Recycling a row removes that listener, and every reload clears the listeners kept for
 * that activity class. notifyState switches between DELETE mode, where check marks are hidden, and
 * a selection mode, where tapping a row flips a flag stored on its record. notifyCheck rebuilds
 * checkedDownloadingList from those flags and asks the fragment to refresh, and a finished
 * download calls refresh to reload the list.
 */
package com.taldatec.changduvoice.downloadmanager.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.eventbus.DownloadingNumRefresh;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.VoiceApp;
import com.taldatec.changduvoice.album.DownloadTipsDialog;
import com.taldatec.changduvoice.downloadmanager.DownloadManagerActivity;
import com.taldatec.changduvoice.downloadmanager.DownloadingFragment;
import com.taldatec.changduvoice.setting.SettingsPresenter;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.net.utils.DownloadFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //下载中列表
    private List<VoiceDownloadRecord> allVoiceDownloadingRecordList = new ArrayList<>();
    //选中的下载中列表
    private List<VoiceDownloadRecord> checkedDownloadingList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Starts in DELETE mode, so rows show no check mark and take no selection taps until
     * notifyState sets another value.
     */
    private int mState = DownLoadOptEvent.DELETE;
    private DownloadingFragment mDownloadingFragment;

    public DownloadingAdapter(Activity activity, DownloadingFragment fragment) {
        this.mDownloadingFragment = fragment;
        mActivity = activity;
        getData();
    }

    /**
     * Reloads the records and clears the listeners kept for DownloadManagerActivity.class, the
     * same owner class every row passes when it adds its listener. It then posts the new count on
     * EventBus; for example, three records post 3.
     */
    private void getData() {
        List<VoiceDownloadRecord> downloadRecords =
                CommonDbBusiness.getInstance().getVoiceDownloadingRecordList();
        if (downloadRecords != null) {
            // An empty read empties the list too, so a finished last download leaves no row;
            // a null (failed) read keeps the current list.
            this.allVoiceDownloadingRecordList = downloadRecords;
        }
        DownloadCallBackBinder.clearListenerRecord(DownloadManagerActivity.class);
        // The count is read after the assignment above, so it reflects the reloaded list, or the
        // old one if the read returned null.
        EventBus.getDefault().post(new DownloadingNumRefresh(getItemCount()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching to the parent, because RecyclerView attaches each
        // row itself.
        return new DownloadedViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_downloading_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadedViewHolder) {
            ((DownloadedViewHolder) holder).setContent(position);
        }
    }

    @Override
    public int getItemCount() {
        if (allVoiceDownloadingRecordList == null) {
            return 0;
        }
        // Before any successful read this is the initial empty ArrayList, giving 0.
        return allVoiceDownloadingRecordList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Failures while removing the row's listener are caught and printed, so
        // super.onViewRecycled is always reached.
        try {
            if (holder instanceof DownloadedViewHolder) {
                ((DownloadedViewHolder) holder).release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Rebuilds the checked list from the per-record flags in list order, not in tap order: with
     * rows A, B and C, tapping C and then A gives [A, C].
     */
    private void notifyCheck() {
        int i;
        checkedDownloadingList.clear();
        for (i = 0; i < allVoiceDownloadingRecordList.size(); i++) {
            VoiceDownloadRecord record = allVoiceDownloadingRecordList.get(i);
            if (record.isChecked()) {
                checkedDownloadingList.add(record);
            }
        }
        // The instanceof test is also false for null, so the fragment is only refreshed when one
        // was passed in.
        if (mDownloadingFragment instanceof DownloadingFragment) {
            mDownloadingFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every record and collects them all, so the checked list ends up the same size as the
     * full list.
     */
    public void selectAll() {
        checkedDownloadingList.clear();
        for (int i = 0; i < allVoiceDownloadingRecordList.size(); i++) {
            VoiceDownloadRecord record = allVoiceDownloadingRecordList.get(i);
            record.setChecked(true);
            checkedDownloadingList.add(record);
        }
        if (mDownloadingFragment instanceof DownloadingFragment) {
            mDownloadingFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the checked list first, then unsets each flag, so the list and the flags agree before
     * the fragment reads them.
     */
    public void deselectAll() {
        checkedDownloadingList.clear();
        for (int i = 0; i < allVoiceDownloadingRecordList.size(); i++) {
            if (allVoiceDownloadingRecordList.get(i).isChecked()) {
                allVoiceDownloadingRecordList.get(i).setChecked(false);
            }
        }
        if (mDownloadingFragment instanceof DownloadingFragment) {
            mDownloadingFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * 对应的适配的状态
     *
     * @param state 状态
     */
    public void notifyState(int state) {
        this.mState = state;
        // Only the return to DELETE mode clears every flag and the checked list, so the next
        // selection mode starts with nothing chosen. Switching into any other mode keeps the
        // existing flags.
        if (mState == DownLoadOptEvent.DELETE && allVoiceDownloadingRecordList != null) {
            for (int i = 0; i < allVoiceDownloadingRecordList.size(); i++) {
                allVoiceDownloadingRecordList.get(i).setChecked(false);
            }
            checkedDownloadingList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新数据列表
     */
    public void refresh() {
        // getData must run before notifyCheck, so the checked list is rebuilt from the reloaded
        // records and not from the ones just replaced.
        getData();
        notifyCheck();
    }

    /**
     * 获取选中的下载列表
     *
     * @return List<VoiceDownloadRecord>
     */
    public List<VoiceDownloadRecord> getCheckedDownloadingList() {
        // Returns the live list, not a copy. Its contents change on the next notifyCheck,
        // selectAll, deselectAll or notifyState(DELETE).
        return checkedDownloadingList;
    }

    /**
     * One holder is reused across positions, and fileSize and fileSizeStr are reset on each
     * bind.
     */
    class DownloadedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout btn_download;
        private ImageView ivDownload;
        private RelativeLayout rlDownloading;
        private TextView tvDownload;
        private TextView tvName;
        private TextView tvChapter;
        private ProgressBar pbDownload;
        private TextView tvDownloadedSize;
        private ImageView ivCheck;
        /**
         * Total bytes of the bound download, 0 while unknown. The progress callback fills it in
         * lazily, and fileSizeStr holds its formatted text.
         */
        private long fileSize = 0;
        private String fileSizeStr = null;

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            rlDownloading = (RelativeLayout) itemView.findViewById(R.id.rl_downloading);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
            btn_download = (LinearLayout) itemView.findViewById(R.id.right_bar);
            ivDownload = (ImageView) itemView.findViewById(R.id.iv_download);
            tvDownload = (TextView) itemView.findViewById(R.id.tv_download);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvChapter = (TextView) itemView.findViewById(R.id.tv_chapter);
            pbDownload = (ProgressBar) itemView.findViewById(R.id.pb_download);
            tvDownloadedSize = (TextView) itemView.findViewById(R.id.tv_downloaded_size);
        }

        public void setContent(final int position) {
            final VoiceDownloadRecord voiceDownloadRecord = allVoiceDownloadingRecordList.get(position);
            if (voiceDownloadRecord == null) {
                return;
            }
            BookDownloadRecord bookDownloadRecord = voiceDownloadRecord.getBookDownloadRecord();
            if (bookDownloadRecord != null) {
                tvName.setText(bookDownloadRecord.getBookName());//书名
            } else {
                tvName.setText("");
            }
            tvChapter.setText(voiceDownloadRecord.getVoice_name());//章节名称

            final DownloadInfo downloadInfo = voiceDownloadRecord.getDownloadInfo();
            fileSize = 0;
            fileSizeStr = null;
            if (downloadInfo != null) {
                downloadState(downloadInfo.getState());//下载状态
                if (downloadInfo.getFileSize() != 0) {
                    fileSize = downloadInfo.getFileSize();
                    // The multiplication happens in long before the division. For example, 512
                    // bytes read of 2048 gives 51200 / 2048 = 25. Dividing first would round every
                    // partial download down to 0.
                    int progress = (int) (downloadInfo.getReadLength() * 100 / downloadInfo.getFileSize());//进度
                    pbDownload.setProgress(progress);
                } else {
                    pbDownload.setProgress(0);
                }
            } else {
                // A record with no download info is drawn as waiting with empty progress.
                downloadState(DownState.WAIT);
                pbDownload.setProgress(0);
            }

            // A known size is formatted and also cached in fileSizeStr for the progress callback.
            // Otherwise the record's stored voice size text is shown.
            final String totalSizeText = fileSize == 0 ? voiceDownloadRecord.getVoice_size() : (fileSizeStr = DownloadFileUtils.getMemorySizeString(fileSize));

            final long fileProgressSize = downloadInfo != null ? downloadInfo.getReadLength() : 0;
            // Fills the downloaded-versus-total label, using 0 downloaded bytes when there is no
            // download info.
            tvDownloadedSize.setText(mActivity.getString(R.string.downloadmanager_downloading_size, DownloadFileUtils.getMemorySizeString(fileProgressSize), totalSizeText));

            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //事件统计
                    if (voiceDownloadRecord.getDownloadInfo() != null && voiceDownloadRecord.getDownloadInfo().getState() == DownState.DOWN) {
                        //暂停
                        UmengEvent.onEvent(mActivity, ActionEvent.SIGLE_PAUSE);
                        // The state is checked on the record's current download info, which the
                        // call also receives.
                        DownloadCallBackBinder.executeDownloadBtn(voiceDownloadRecord.getDownloadInfo());
                    } else {
                        // Covers every case except an active download, including records with no
                        // download info. It logs a start event and starts or resumes the download.
                        UmengEvent.onEvent(mActivity, ActionEvent.SIGLE_DOWNLOADING);
                        boolean isDownLoadWithOutWIFI = SettingsPresenter.getNoWifiControl(VoiceApp.mCtx);
                        // The confirmation dialog appears only on a mobile network, when the
                        // no-Wi-Fi setting is off, and while the activity is alive. In every other
                        // case the download starts at once.
                        if (Utility.isMobileNet(VoiceApp.mCtx) && !isDownLoadWithOutWIFI && mActivity != null && !mActivity.isFinishing()) {
                            //移动网络下先弹窗确认
                           DownloadTipsDialog downloadTipsDialog = new DownloadTipsDialog(
                                    mActivity, new DownloadTipsDialog.OnDownLoadListener() {
                                @Override
                                public void download() {
                                    // The download info is read again when the user confirms,
                                    // rather than taken from when the row was bound.
                                    DownloadCallBackBinder.executeDownloadBtn(voiceDownloadRecord.getDownloadInfo());
                                }
                            });
                            downloadTipsDialog.show();
                        }else{
                            DownloadCallBackBinder.executeDownloadBtn(voiceDownloadRecord.getDownloadInfo());
                        }
                    }
                }
            });

            //下载监听
            DownloadCallBackBinder.addDownloadListener(voiceDownloadRecord.getKey(), DownloadManagerActivity.class.getName() + position, DownloadManagerActivity.class, new DownloadListener() {
                // This listener writes straight into this holder's views and is found again by the
                // same key and position tag, which release rebuilds. onStateChange redraws the
                // icon and label, then calls setSwich on the fragment when one exists.
                @Override
                public void onStateChange(DownState state) {
                    //下载状态更新
                    downloadState(state);
                    if (mDownloadingFragment != null)
                        mDownloadingFragment.setSwich();
                }

                @Override
                public void onProgressChange(double fileProgress) {
                    // fileProgress is a percentage from 0 to 100, used both for the bar and to
                    // work out the downloaded bytes.
                    pbDownload.setProgress((int) fileProgress);
                    //进度更新
                    if (fileSize == 0) {
                        // When the size was unknown at bind time, it is read from the download
                        // info captured at bind and formatted once.
                        if (downloadInfo != null) {
                            fileSize = downloadInfo.getFileSize();//总大小
                            fileSizeStr = DownloadFileUtils.getMemorySizeString(fileSize);
                        }
                    }
                    // For example, a fileSize of 2,000,000 bytes at 37.5 percent gives 750,000
                    // bytes downloaded.
                    long currentSize = (long) (fileSize * fileProgress / 100);
                    String currentSizeText = DownloadFileUtils.getMemorySizeString(currentSize);//已下载大小
                    tvDownloadedSize.setText(mActivity.getString(R.string.downloadmanager_downloading_size, currentSizeText, fileSizeStr));
                }

                // A finished chapter leaves this list because refresh reloads it from the database
                // and reposts the count.
                @Override
                public void onSuccess(String filePath) {
                    //下载成功，刷新列表
                    refresh();
                }

                // Nothing is done on error, so the row keeps its last state and progress.
                @Override
                public void onError(ResponseThrowable throwable) {

                }
            });
            // DELETE mode also removes the row's click listener, so a reused view keeps no
            // selection handler from an earlier bind in selection mode.
            if (mState == DownLoadOptEvent.DELETE) {
                ivCheck.setVisibility(View.GONE);
                rlDownloading.setOnClickListener(null);
            } else {
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setImageResource(voiceDownloadRecord.isChecked() ? R.drawable.pay_selected : R.drawable.pay_noselect);

                rlDownloading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection event is logged only when a row goes from unchecked to
                        // checked, not when it is unchecked.
                        if (!voiceDownloadRecord.isChecked()) {
                            UmengEvent.onEvent(mActivity, ActionEvent.MY_DOWNLOAD_SELECT);
                        }
                        //被选中的状态反转
                        voiceDownloadRecord.setChecked(!voiceDownloadRecord.isChecked());
                        //通知适配器刷新当前操作按钮以及刷新数据
                        notifyCheck();
                    }
                });
            }
        }


        /**
         * 状态
         */
        public void downloadState(DownState state) {
            // A state with no case here leaves the icon and label as they were, since the holder
            // is reused across rows.
            switch (state) {
                case WAIT:
                    ivDownload.setImageResource(R.drawable.download_wait);
                    tvDownload.setText(R.string.download_wait);
                    break;
                case DOWN:
                    ivDownload.setImageResource(R.drawable.download_downloading);
                    tvDownload.setText(R.string.download_downloading);
                    break;
                case PAUSE:
                    ivDownload.setImageResource(R.drawable.download_pause);
                    tvDownload.setText(R.string.download_pause);
                    break;
                case ERROR:
                    ivDownload.setImageResource(R.drawable.download_error);
                    tvDownload.setText(R.string.download_error);
                    break;
            }
        }

        public void release() {
            // The tag must be the class name plus the same position used when the listener was
            // added, or the listener is not found: the layout position is the bound one, while the
            // adapter position is -1 once notifyDataSetChanged has run.
            int position = this.getLayoutPosition();
            // A position at or past the end of the list, as after a reload that shortened it,
            // skips the removal.
            if (position < allVoiceDownloadingRecordList.size()) {
                VoiceDownloadRecord voiceDownloadRecord = allVoiceDownloadingRecordList.get(position);
                if (voiceDownloadRecord != null) {
                    DownloadCallBackBinder.clearSingleListenerRecord(voiceDownloadRecord.getKey(), DownloadManagerActivity.class.getName() + position, DownloadManagerActivity.class);
                }
            }
        }
    }
}
