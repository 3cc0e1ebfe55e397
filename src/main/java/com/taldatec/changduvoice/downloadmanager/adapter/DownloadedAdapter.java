/*
 * Lists every book that has at least one downloaded chapter, with its cover, name, chapter count
 * and total downloaded size. Records are loaded from the shared download database when the adapter
 * is built and again on each refresh. In the default DELETE state a tap opens the book's download
 * detail screen; in any other state taps toggle the book's checked flag. Every selection change
 * rebuilds checkedBookList from those flags, asks the fragment to refresh its UI, and redraws the
 * list. The fragment can read the current selection through getCheckedBookList.
 */
package com.taldatec.changduvoice.downloadmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.downloadmanager.DownloadDetailActivity;
import com.taldatec.changduvoice.downloadmanager.DownloadedFragment;
import com.taldatec.net.utils.DownloadFileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.DownloadedViewHolder> {
    private Context mContext;
    /**
     * Holds only books whose downloaded chapter list is non-empty after getData; the row position
     * indexes straight into it.
     */
    private List<BookDownloadRecord> allBookDownloadRecord = new ArrayList<>();
    /**
     * Derived from the checked flags in allBookDownloadRecord and rebuilt on each change, so it is
     * empty after any reload until flags are set again.
     */
    private List<BookDownloadRecord> checkedBookList = new ArrayList<>();
    private DownloadedFragment mDownloadedFragment;
    /**
     * Mirrors ChapterAdapter: DELETE hides check marks and makes taps navigate, and any other
     * state makes taps select.
     */
    private int mState = DownLoadOptEvent.DELETE;

    public DownloadedAdapter(Context context,DownloadedFragment downloadedFragment) {
        mDownloadedFragment = downloadedFragment;
        this.mContext = context;
        getData();
    }

    /**
     * Replaces the list with a new one on each call. resetVoiceList runs before the size test so
     * the downloaded list it checks is rebuilt for that record, and a book with zero downloaded
     * chapters is left out.
     */
    private void getData() {
        allBookDownloadRecord = new ArrayList<>();
        List<BookDownloadRecord> allBookDownloadRecords = CommonDbBusiness.getInstance().getAllBookDownloadRecord();
        if (allBookDownloadRecords != null && !allBookDownloadRecords.isEmpty()) {
            for (BookDownloadRecord downloadRecord : allBookDownloadRecords) {
                downloadRecord.resetVoiceList();
                if (downloadRecord.getVoiceDownloadedList().size() != 0) {
                    allBookDownloadRecord.add(downloadRecord);
                }
            }
        }
    }

    @Override
    public DownloadedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloaded_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadedViewHolder holder, int position) {
        holder.setContent(allBookDownloadRecord.get(position));
    }

    @Override
    public int getItemCount() {
        if (allBookDownloadRecord == null) {
            return 0;
        }
        return allBookDownloadRecord.size();
    }

    /**
     * Reloading swaps in freshly loaded records, so notifyCheck afterwards rebuilds the checked
     * list from their flags and tells the fragment.
     */
    public void refresh() {
        getData();
        notifyCheck();
    }

    /**
     * The instanceof test also fails when the fragment is null, so refreshUi is skipped rather
     * than called on nothing; the fragment takes no counts and reads the selection itself.
     */
    private void notifyCheck() {
        checkedBookList.clear();
        for (int i = 0; i < allBookDownloadRecord.size(); i++) {
            BookDownloadRecord record = allBookDownloadRecord.get(i);
            if (record.isChecked()) {
                checkedBookList.add(record);
            }
        }
        if (mDownloadedFragment instanceof DownloadedFragment) {
            mDownloadedFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * Every book ends up both flagged and in checkedBookList, so the selection count equals
     * getItemCount.
     */
    public void selectAll() {
        checkedBookList.clear();
        for (int i = 0; i < allBookDownloadRecord.size(); i++) {
            BookDownloadRecord record = allBookDownloadRecord.get(i);
            record.setChecked(true);
            checkedBookList.add(record);
        }
        if (mDownloadedFragment instanceof DownloadedFragment) {
            mDownloadedFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * Only flags that are set get cleared; the checked list was already emptied, so refreshUi sees
     * no selection.
     */
    public void deselectAll() {
        checkedBookList.clear();
        for (int i = 0; i < allBookDownloadRecord.size(); i++) {
            if (allBookDownloadRecord.get(i).isChecked()) {
                allBookDownloadRecord.get(i).setChecked(false);
            }
        }
        if (mDownloadedFragment instanceof DownloadedFragment) {
            mDownloadedFragment.refreshUi();
        }
        notifyDataSetChanged();
    }

    /**
     * Leaving selection mode for DELETE drops both the list and every flag, so stale checks do not
     * reappear when selection mode is entered again.
     */
    public void notifyState(int state) {
        mState = state;
        if (mState == DownLoadOptEvent.DELETE) {
            checkedBookList.clear();
            if (allBookDownloadRecord != null) {
                for (int i = 0; i < allBookDownloadRecord.size(); i++) {
                    allBookDownloadRecord.get(i).setChecked(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    class DownloadedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llDownloaded;
        private ImageView ivCheck;
        private ImageView ivBook;
        private TextView tvName;
        private TextView tvDownloadedNum;
        private TextView tvDownloadedSize;

        public DownloadedViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            llDownloaded = (LinearLayout) view.findViewById(R.id.ll_downloaded);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            ivBook = (ImageView) view.findViewById(R.id.iv_book);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDownloadedNum = (TextView) view.findViewById(R.id.tv_downloaded_num);
            tvDownloadedSize = (TextView) view.findViewById(R.id.tv_downloaded_size);
        }

        public void setContent(final BookDownloadRecord bookDownloadRecord) {
            // Glide loads the cover with default_list as placeholder; with no cover URL the same
            // drawable is set directly so a recycled row does not keep an old cover.
            if (!TextUtils.isEmpty(bookDownloadRecord.getCover())) {
                GlideImageLoader.getInstance().loadImage(mContext, ivBook, bookDownloadRecord.getCover(), R.drawable.default_list);
            } else {
                ivBook.setImageResource(R.drawable.default_list);
            }
            tvName.setText(bookDownloadRecord.getBookName());
            List<VoiceDownloadRecord> voiceDownloadedLists = bookDownloadRecord.getVoiceDownloadedList();
            int downloadedNum = voiceDownloadedLists == null ? 0 : voiceDownloadedLists.size();
            tvDownloadedNum.setText(mContext.getString(R.string.downloadmanager_downloaded_num, downloadedNum));
            // Adds up the file sizes of the downloaded chapters in bytes, e.g. chapters of 1, 2
            // and 3 MB give 6 MB, then formats the total as one string.
            long size = 0;
            for (VoiceDownloadRecord voiceDownloadRecord : voiceDownloadedLists) {
                size += voiceDownloadRecord.getDownloadInfo().getFileSize();
            }
            tvDownloadedSize.setText(DownloadFileUtils.getMemorySizeString(size));
            if (mState == DownLoadOptEvent.DELETE) {
                ivCheck.setVisibility(View.GONE);
            } else {
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setImageResource(bookDownloadRecord.isChecked() ? R.drawable.pay_selected : R.drawable.pay_noselect);
            }

            llDownloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In DELETE state the tap logs an event and opens the detail screen by book
                    // id; otherwise the select event is logged only when the book goes from
                    // unchecked to checked.
                    if (mState == DownLoadOptEvent.DELETE) {
                        UmengEvent.onEvent(mContext, ActionEvent.MINE_DOWNLOADED);
                        DownloadDetailActivity.startDownloadDetailActivity(mContext, bookDownloadRecord.getId());
                    } else {
                        if (!bookDownloadRecord.isChecked()) {
                            UmengEvent.onEvent(mContext, ActionEvent.MY_DOWNLOAD_SELECT);
                        }
                        bookDownloadRecord.setChecked(!bookDownloadRecord.isChecked());
                        notifyCheck();
                    }
                }
            });
        }
    }

    /**
     * Returns the adapter's live list, not a copy, so it changes with later selection updates and
     * reloads.
     */
    public List<BookDownloadRecord> getCheckedBookList() {
        return checkedBookList;
    }
}
