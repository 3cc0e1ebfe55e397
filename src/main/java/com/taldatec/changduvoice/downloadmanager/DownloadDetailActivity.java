/*
 * Shows one book's downloaded chapters and lets the user select and delete them. onCreate reads
 * the book id from the intent, wires the views and clicks, then setView loads the book record from
 * the database, fills the header (cover, name, latest chapter count, downloaded count, total size)
 * and gives the chapter list to ChapterAdapter. The trash icon and the cancel text switch mState
 * between browsing (DELETE) and selection (CANCLE) modes, and refreshUi sets the controls from a
 * selection count. Deletion goes through DownloadManager with a batch listener whose onFinish
 * reloads everything on the UI thread, and a DownloadSucess event on EventBus reloads the chapter
 * list.
 */
package com.taldatec.changduvoice.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.BookDownloadRecord;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.DownLoadOptEvent;
import com.solrovia.commonlib.eventbus.DownloadSucess;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.downloadmanager.adapter.ChapterAdapter;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.core.download.DownloadManager;
import com.taldatec.net.utils.DownloadFileUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：下载详情
 */

public class DownloadDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; startDownloadDetailActivity writes the book id under it and onCreate reads
     * it back, so both must use this constant.
     */
    private static final String BOOK_ID = "BOOK_ID";
    private XRecyclerView recyclerView;
    private TextView tvSelect;
    private TextView tvDelete;
    private ChapterAdapter mAdapter;
    private ImageView ivDelete;
    private TextView tvCancle;
    private LinearLayout llButtom;
    /**
     * DELETE means browsing: trash icon shown, no bottom bar. CANCLE means selection: bottom bar
     * and cancel text shown. refreshUi reads this to pick which controls are visible.
     */
    private int mState = DownLoadOptEvent.DELETE;
    private LoadingView mLoadingView;

    //书籍的基本信息
    private ImageView ivBook;
    private TextView tvName;
    private TextView tvChapterNum;
    private TextView tvDownloadedNum;
    private TextView tvDownloadedSize;
    private ImageView commonBack;
    private View downloadDetail;
    /**
     * Loaded in setView and replaced in onDownloadSucess. It supplies the list given to the
     * adapter and the list size the cancel click passes to refreshUi.
     */
    private BookDownloadRecord mBookDownloadRecord;
    private String mBookId;
    /**
     * Latest chapter count from the stored book detail. It stays 0 while no detail is stored, and
     * setView only overwrites it when a detail exists.
     */
    private int newestIndex;


    /**
     * Opens this screen for one book by putting its id under BOOK_ID.
     */
    public static void startDownloadDetailActivity(Context context, String bookId) {
        Intent intent = new Intent(context, DownloadDetailActivity.class);
        intent.putExtra(BOOK_ID, bookId);
        context.startActivity(intent);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);
        // If the extra is absent, mBookId is null and setView looks the record up with null.
        mBookId = getIntent().getStringExtra(BOOK_ID);
        initView();
        initListener();
        setView();
        // Registration happens after the first load. An event posted before this point is not
        // delivered, but setView has just read the current record.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops onDownloadSucess from being delivered to an activity that is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        downloadDetail = findViewById(R.id.ll_download_detail);
        commonBack = (ImageView) findViewById(R.id.common_back);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);
        ivBook = (ImageView) findViewById(R.id.iv_book);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvChapterNum = (TextView) findViewById(R.id.tv_chapter_num);
        tvDownloadedNum = (TextView) findViewById(R.id.tv_downloaded_num);
        tvDownloadedSize = (TextView) findViewById(R.id.tv_downloaded_size);
        llButtom = (LinearLayout) findViewById(R.id.ll_buttom);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        // The delete label is a format string filled with the selected count, so it starts at "0"
        // before anything is checked.
        tvDelete.setText(String.format(getString(R.string.delete), "0"));
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        mAdapter = new ChapterAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is off. The list changes only through setView, refresh and
        // onDownloadSucess.
        recyclerView.setPullRefreshEnabled(false);
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        commonBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        downloadDetail.setOnClickListener(this);
    }

    /**
     * 设置基本的书籍数据
     */
    private void setView() {
        // The record is re-read on every call, including from the delete listener's onFinish, so
        // header and list match the database after a delete.
        mBookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(mBookId);
        if (!TextUtils.isEmpty(mBookDownloadRecord.getCover())) {
            GlideImageLoader.getInstance().loadImage(this, ivBook, mBookDownloadRecord.getCover(), R.drawable.default_list);
        }
        tvName.setText(mBookDownloadRecord.getBookName());
        List<VoiceDownloadRecord> voiceList = mBookDownloadRecord.getVoiceDownloadedList();
        // A null list counts as zero downloaded chapters.
        int voiceCount = voiceList == null ? 0 : voiceList.size();
        DetailBean detailBean = DbBusiness.getInstance().getDetailObject(mBookId);
        if (detailBean != null) {
            // For example, a stored detail with chapter count 120 shows 120 in the update line.
            // With no detail the line is hidden and newestIndex keeps its previous value.
            newestIndex = detailBean.getChapterNum();
            tvChapterNum.setText(getString(R.string.downloadmanager_update_num, newestIndex));
        } else {
            tvChapterNum.setVisibility(View.GONE);
        }
        tvDownloadedNum.setText(getString(R.string.downloadmanager_downloaded_num, voiceCount));
        // Total bytes of the downloaded chapters. Chapters without DownloadInfo add nothing. For
        // example, sizes of 10 MB and 5 MB plus one chapter without info sum to 15 MB, which
        // DownloadFileUtils turns into display text.
        long size = 0;
        if (voiceList != null) {
            for (VoiceDownloadRecord voice : voiceList) {
                DownloadInfo downloadInfo = voice.getDownloadInfo();
                if (downloadInfo != null) {
                    size += downloadInfo.getFileSize();
                }
            }
        }
        tvDownloadedSize.setText(getString(R.string.downloadmanager_detail_size, DownloadFileUtils.getMemorySizeString(size)));
        // The list is read from the record again here rather than reusing voiceList, and it may be
        // null.
        mAdapter.setData(mBookDownloadRecord.getVoiceDownloadedList());

    }

    /**
     * Sets the delete count, the select-all label and the mode controls. For example, isSelectAll
     * true, selectNum 3 and listSize 5 in CANCLE mode show a count of 3, the cancel-all label, the
     * bottom bar and the cancel text, and hide the trash icon. A listSize of 0 hides all three
     * controls and closes the screen, since no chapters are left.
     */
    public void refreshUi(boolean isSelectAll, int selectNum, int listSize) {
        tvDelete.setText(String.format(getString(R.string.delete), String.valueOf(selectNum)));
        tvSelect.setText(getString(isSelectAll ? R.string.cancle_all : R.string.select_all));
        if (listSize > 0) {
            if (mState == DownLoadOptEvent.DELETE) {
                llButtom.setVisibility(View.GONE);
                tvCancle.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                llButtom.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
            }
        } else {
            ivDelete.setVisibility(View.GONE);
            llButtom.setVisibility(View.GONE);
            tvCancle.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * 删除提醒
     */
    public void deleteconfirm() {
        if (isFinishing()) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        final List<VoiceDownloadRecord> checkedList = mAdapter.getCheckedDownloadingList();
        if (checkedList != null && checkedList.size() > 0) {
            if (PreferenceUtil.getBoolean(this, "deleteDownLoadTips")) {
                DownloadManager.getInstance().deleteVoiceDownloadRecordList(checkedList, onBatTaskListener);
            } else {
                final DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(this, getString(R.string.delete_tips));
                deleteConfirmDialog.setmOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                    @Override
                    public void confirm() {
                        DownloadManager.getInstance().deleteVoiceDownloadRecordList(checkedList, onBatTaskListener);
                        deleteConfirmDialog.dismiss();
                    }
                });
                deleteConfirmDialog.show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_delete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Batch-delete listener given to DownloadManager. Each callback posts its view changes through
     * RunOnUiThreadUtils so they run on the UI thread whichever thread calls it.
     */
    BatTaskListener onBatTaskListener = new BatTaskListener() {
        @Override
        public void onStart() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onFinish() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: setView reloads the record from the database, refresh then
                    // pushes that fresh list and calls notifyCheck, and the loading indicator is
                    // cleared last.
                    setView();
                    refresh();
                    if (mLoadingView != null) {
                        mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    }
                }
            });
        }
    };

    /**
     * Pushes the current record's list to the adapter again and calls notifyCheck. It does not
     * read the database, so a caller that needs fresh data must call setView first.
     */
    private void refresh() {
        if (mBookDownloadRecord != null && mAdapter != null) {
            mAdapter.setData(mBookDownloadRecord.getVoiceDownloadedList());
            mAdapter.notifyCheck();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Redraws the rows on return so status changes made while the screen was hidden show
            // up.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                finish();
                break;
            case R.id.iv_delete:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_DUSTBIN);
                // Enters selection mode: the mode is stored for refreshUi, the adapter is told,
                // and the header swaps the trash icon for the cancel text.
                mState = DownLoadOptEvent.CANCLE;
                mAdapter.notifyState(DownLoadOptEvent.CANCLE);
                tvCancle.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                refresh();
                break;
            case R.id.ll_download_detail:
                // Tapping the book header opens this book's album detail page.
                UmengEvent.onEvent(this, ActionEvent.DOWNLOADED_CLICK_TITLE);
                //跳转详情页面
                String position = newestIndex == 0 ? null : String.valueOf(newestIndex);
                JumpUtil.startAlbumDetail(this, mBookId, 0);
                break;
            case R.id.tv_cancle:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_CANCLE);
                // Leaves selection mode and clears the count through refreshUi. If the list is
                // empty at this point, refreshUi closes the screen.
                mState = DownLoadOptEvent.DELETE;
                mAdapter.notifyState(DownLoadOptEvent.DELETE);
                tvCancle.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
                if (mBookDownloadRecord != null && mBookDownloadRecord.getVoiceDownloadedList() != null) {
                    refreshUi(false, 0, mBookDownloadRecord.getVoiceDownloadedList().size());
                }
                break;
            case R.id.tv_delete:
                UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_DELETE);
                deleteconfirm();
                break;
            case R.id.tv_select:
                // The current label decides the direction. If it reads select-all, every chapter
                // is selected; otherwise all are deselected.
                if (TextUtils.equals(tvSelect.getText(), getResources().getString(R.string.select_all))) {
                    UmengEvent.onEvent(this, ActionEvent.MY_DOWNLOAD_SELECT_ALL);
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselectAll();
                }
                break;
        }
    }

    /**
     * Runs on the main thread. It reloads the record, calls resetVoiceList on it, and refills the
     * adapter. The header counts and size are not recomputed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSucess(DownloadSucess downloadSucess){
        mBookDownloadRecord = CommonDbBusiness.getInstance().getBookDownloadRecord(mBookId);
        mBookDownloadRecord.resetVoiceList();
        mAdapter.setData(mBookDownloadRecord.getVoiceDownloadedList());
    }

}
