/*
 * Backs the chapter list of one downloaded book, where each row shows a chapter's name and size
 * and, outside the default DELETE state, a check mark. The owning activity hands in records with
 * setData, and row taps, selectAll, deselectAll and notifyState all change the records' own
 * checked flags. Each of these then rebuilds checkedDownloadingList from those flags, reports the
 * counts back through refreshUi and redraws every row. The mode in mState decides what a tap does:
 * open the chapter's book detail, or toggle its selection.
 */
package com.taldatec.changduvoice.downloadmanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.downloadmanager.DownloadDetailActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.utils.DownloadFileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
    private DownloadDetailActivity mActivity;
    private List<VoiceDownloadRecord> mData;
    /**
     * Rebuilt from the records' checked flags on every selection change and cleared on leaving
     * selection mode, so it mirrors mData rather than keeping its own state.
     */
    private List<VoiceDownloadRecord> checkedDownloadingList = new ArrayList<>();
    /**
     * Read once when the adapter is built; setContent uses its account to build the per-chapter
     * "looked at" preference key.
     */
    private UserData userData = DbBusiness.getInstance().getUserData();
    /**
     * DELETE is the default browsing mode, with check marks hidden and taps opening the chapter;
     * any other value turns rows into selectable items.
     */
    private int mState = DownLoadOptEvent.DELETE;

    public ChapterAdapter(DownloadDetailActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_chapter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, final int position) {
        holder.setContent(mData.get(position));
    }


    @Override
    public int getItemCount() {
        if (mData == null)
            return 0;
        return mData.size();
    }

    public void setData(List<VoiceDownloadRecord> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * mData is read directly here and in selectAll and deselectAll, so setData must come first.
     * The all-checked flag compares sizes: 5 records with 5 checked gives true, and an empty list
     * also gives true (0 == 0).
     */
    public void notifyCheck() {
        checkedDownloadingList.clear();
        boolean isAllChecked = false;
        for (int i = 0; i < mData.size(); i++) {
            VoiceDownloadRecord record = mData.get(i);
            if (record.isChecked()) {
                checkedDownloadingList.add(record);
            }
        }
        if (mActivity != null) {
            isAllChecked = mData.size() == checkedDownloadingList.size() ? true : false;
            mActivity.refreshUi(isAllChecked, checkedDownloadingList.size(), getItemCount());
        }
        notifyDataSetChanged();
    }

    /**
     * Checks every record and puts all of them into the checked list, so refreshUi always gets
     * equal checked and total counts here.
     */
    public void selectAll() {
        checkedDownloadingList.clear();
        boolean isAllChecked = false;
        for (int i = 0; i < mData.size(); i++) {
            VoiceDownloadRecord record = mData.get(i);
            record.setChecked(true);
            checkedDownloadingList.add(record);
        }
        if (mActivity != null) {
            isAllChecked = mData.size() == checkedDownloadingList.size() ? true : false;
            mActivity.refreshUi(isAllChecked, checkedDownloadingList.size(), getItemCount());
        }
        notifyDataSetChanged();
    }

    /**
     * The checked list is cleared before the loop and never refilled, so refreshUi receives 0
     * checked, and all-checked is true only when mData is empty.
     */
    public void deselectAll() {
        checkedDownloadingList.clear();
        boolean isAllChecked = false;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isChecked()) {
                mData.get(i).setChecked(false);
            }
        }
        if (mActivity != null) {
            isAllChecked = mData.size() == checkedDownloadingList.size() ? true : false;
            mActivity.refreshUi(isAllChecked, checkedDownloadingList.size(), getItemCount());
        }
        notifyDataSetChanged();
    }

    /**
     * Going back to DELETE clears every record's flag as well as the list, so later selection
     * starts empty; other states keep the existing flags.
     */
    public void notifyState(int state) {
        mState = state;
        if (mState == DownLoadOptEvent.DELETE && mData != null) {
            checkedDownloadingList.clear();
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {

        View llChapter;
        private ImageView ivCheck;
        private TextView tvName;
        private TextView tvSize;

        public ChapterViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            llChapter = view.findViewById(R.id.ll_chapter);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSize = (TextView) view.findViewById(R.id.tv_size);
        }

        public void setContent(final VoiceDownloadRecord voiceDownloadRecord) {
            if (voiceDownloadRecord == null) {
                return;
            }
            // Chapters the user has already looked at are shown greyed out
            String akey = "";
            if(userData!=null&&!TextUtils.isEmpty(userData.getAccount())){
                akey = "isLookCatelog"+userData.getAccount()+voiceDownloadRecord.getBookId()+voiceDownloadRecord.getVoice_index();
            }
            if(PreferenceUtil.getBoolean(mActivity, akey, false)){
                tvName.setTextColor(mActivity.getResources().getColor(R.color.color_bbbbbb));
            }else {
                tvName.setTextColor(mActivity.getResources().getColor(R.color.color_333333));
            }
            tvName.setText(voiceDownloadRecord.getVoice_name());
            DownloadInfo downloadInfo = voiceDownloadRecord.getDownloadInfo();
            // A known file size of the download wins and is formatted from its byte count;
            // otherwise the record's own size text is shown as stored.
            if (downloadInfo != null && downloadInfo.getFileSize() != 0) {
                tvSize.setText(DownloadFileUtils.getMemorySizeString(downloadInfo.getFileSize()));
            } else {
                tvSize.setText(voiceDownloadRecord.getVoice_size());
            }
            if (mState == DownLoadOptEvent.DELETE) {
                ivCheck.setVisibility(View.GONE);
            } else {
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setImageResource(voiceDownloadRecord.isChecked() ? R.drawable.pay_selected : R.drawable.pay_noselect);
            }

            llChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState == DownLoadOptEvent.DELETE) {
                        UmengEvent.onEvent(mActivity, ActionEvent.DOWNLOAED_CLICK);
                        JumpUtil.startBookDetailFromDownload(mActivity, voiceDownloadRecord.getBookId(), voiceDownloadRecord.getVoice_index());
                    } else {
                        // The select event is logged only for unchecked-to-checked taps; the
                        // toggle then goes through notifyCheck so the activity's counters update.
                        if (!voiceDownloadRecord.isChecked()) {
                            UmengEvent.onEvent(mActivity, ActionEvent.MY_DOWNLOAD_SELECT);
                        }
                        voiceDownloadRecord.setChecked(!voiceDownloadRecord.isChecked());
                        notifyCheck();
                    }
                }
            });

        }
    }

    /**
     * Returns the adapter's own list, so a caller sees later clears and rebuilds rather than a
     * snapshot.
     */
    public List<VoiceDownloadRecord> getCheckedDownloadingList() {
        return checkedDownloadingList;
    }
}
